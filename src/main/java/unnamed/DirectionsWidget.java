/*
 * Fetches driving directions from the current position to a fixed destination, using a maps
 * server, and shows them in a small box. refresh() limits how often fetchDirections runs.
 * fetchDirections builds the request, cuts the first four list items into a TextBox and flattens
 * the whole route into summary. Both are replaced under the object lock that paint also takes, so
 * drawing never sees a half-built TextBox. contains() tests against the origin recorded by the
 * last paint call, and showSummary opens the full text in a dialog.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DirectionsWidget {
    private GeoPoint destination;
    private int width;
    private String summary;
    /**
     * Starts at (0,0,0) while lastUpdateTime starts at zero, so the first refresh fetches unless
     * the device is within 15 units of that point.
     */
    private GeoPoint lastLocation = new GeoPoint(0.0,0.0,0); 
    private BaseCanvas owner;
    private TextBox lines;
    private long lastUpdateTime = 0;
    private Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    private int originX = 0, originY = 0;
    public final void refresh() {
        // at most every 3 seconds, and only after moving more than 15 units
        if (System.currentTimeMillis() - lastUpdateTime > 3000) {
            GeoPoint l2 = AppContext.locationManager.getPosition();
            double[] vec = AppContext.distanceAndBearing(lastLocation,l2);
            // vec[0] is the distance from distanceAndBearing. lastLocation and lastUpdateTime
            // change only after a fetch, so a device that has not moved rechecks on every call
            // once 3000 ms have passed.
            if (vec[0] > 15.0) {
                fetchDirections(l2);
                lastLocation = l2;
                lastUpdateTime = System.currentTimeMillis();
            }
        }
    }    
    private void fetchDirections(GeoPoint l2) {
        // The four slots are preset to empty strings so that the TextBox code below still gets
        // four lines when the fetch fails or no route is found.
        String[] l = new String[4]; 
        String ct = null;
        
        System.out.println("Do request.........");
        for (int i=0;i<4;i++) {
            l[i] = "";
        }
        String html  = "";
        try {
            HttpFetcher http = new HttpFetcher();
            http.sendBrowserHeaders = false;
            
            // %2C is a URL-encoded comma, giving "lat%2Clon" as the query value.
            String p1 = new StringBuffer().append(l2.latitude).append("%2C").append(l2.longitude).toString();
            String p2 = new StringBuffer().append(destination.latitude).append("%2C").append(destination.longitude).toString();
            html = new String(http.fetchWithRetry(null,new StringBuffer().append("/maps?site=local&source=mobileproducts&output=mobile&site=local&btnG=Routebeschrijving&saddr=").
                append(p1).append("&daddr=").append(p2)
                .toString(),true,AppContext.mapsServers),"ISO-8859-1");
            System.out.println(new StringBuffer().append("html=").append(html).toString());
            XmlParser xp1 = new XmlParser(html);
                            
            // The route is the text between these two markers. An empty result means no route
            // section, which takes the else branch.
            String dirs = xp1.readBetweenAndReset("Start from","<form method");
            if (!dirs.equals("")) {
                XmlParser xp2 = new XmlParser(dirs);
                for (int i=0;i<4;i++) {
                    l[i] = XmlParser.extractText(xp2.getTagValue("li"));
                }
                String ht = new StringBuffer("Current Pos. ").append(dirs).toString();
                // Tags are turned into newlines or spaces before extractText so that list items
                // and table rows stay apart in the summary.
                ht = XmlParser.replaceAll(ht,"<li>","\n");
                ht = XmlParser.replaceAll(ht,"</tr>","\n");
                ht = XmlParser.replaceAll(ht,"</td>"," ");
                ht = XmlParser.replaceAll(ht,"<ol>","\n");
                ct = XmlParser.extractText(ht);
            } else {
                l[0] = ct = "Direction not available.";
            }
        } catch (Exception e) {
            e.printStackTrace();
            synchronized(this) {
                l[0] = ct = new StringBuffer("Error retrieving Google-directions ").append(e.getMessage()).toString();                
            }
        }
        synchronized(this) { 
            try {
                // The TextBox is inset 2 pixels and made 4 pixels narrower than the widget.
                lines = new TextBox(owner,2,0,width - 4,100,l[0],font);        
                for (int i=1;i<4;i++) {
                    lines.addLine(l[i]);
                }       
                summary = ct;
                for (int i=0;i<4;i++) {
                    System.out.println(new StringBuffer().append("lines=").append(l[i]).toString());
                }
                System.out.println(new StringBuffer().append("ct=").append(summary).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public final boolean contains(int x,int y) {
        // The bounds are strict and four font lines high. They use the origin set by paint, which
        // is (0,0) before the first paint.
        if (x > originX && x < originX + width && y > originY 
            && y < originY + font.getHeight() * 4) {
            return true;
        }
        return false;
    }
    public DirectionsWidget(BaseCanvas pv,int width,GeoPoint destination) throws Exception {
        owner = pv;
        this.width = width;
        this.destination = destination;
        // The progress form stays up while the first refresh blocks on the network.
        ProgressForm pf = new ProgressForm(UiStrings.retrievingInfoTip[AppContext.languageIndex],
            0,AppContext.googleLogo);
        refresh();
        pf.close();
    }
    public final void paint(Graphics g,int x,int y) {
        int w = this.width; 
        originX = x;
        originY = y;
        g.setColor(0x82fcf5);
        AppContext.drawBox(g,x,y,w,font.getHeight() * 4);
        // The clip ends 2 pixels short of the right edge so text does not overdraw the border.
        g.setClip(x,y,w-2,font.getHeight() * 4);
        g.setFont(font);
        g.setColor(0);
        for (int i=0;i<4;i++) {
            synchronized(this) {  
                if (lines != null) {
                    // Line i is drawn one font height below line i-1.
                    lines.drawLine(g,y + i*font.getHeight(),i);
                }
            }
        }        
    }
    public final void showSummary() {
        // StringBuffer.append shows a null summary as "null".
        new MessageDialog(new StringBuffer().append(summary).toString(),-1,null);
    }
}
