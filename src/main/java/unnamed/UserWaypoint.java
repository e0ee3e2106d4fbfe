/*
 * A named point the user stores, shown as a row in lists, as an info box and as an icon on the
 * map, and written out as GPX. It is read from and written to data streams as the name followed by
 * the GeoPoint. Its projected marker for the current zoom is held in a CachedPoint that setZoom
 * rebuilds. A waypoint read from a stream has no marker until setZoom is called, so getProjected
 * returns null before that.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UserWaypoint extends Widget implements PlaceItem {

    public String name;
    private CachedPoint marker;
    private GeoPoint position;
    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    private static final Font defaultFont = Font.getDefaultFont();
    /**
     * getFlags hands out this same array, so a caller that changes an entry changes it for this
     * waypoint.
     */
    public boolean[] flags = new boolean[] {true,false,false,true,true};
    public final String getTitle() { return name; }
    public final int getType() {
        return 3;
    }    
    /**
     * Reads the name as UTF and then the GeoPoint, the order save writes them in.
     */
    public UserWaypoint(DataInputStream dis) throws Exception {
        super();
        this.name = dis.readUTF();
        marker = null;
        position = new GeoPoint(dis);
        // Row height is the taller of the default font and the waypoint icon plus 4 pixels; for
        // example, a 16 px font and a 12 px icon give 20.
        height = Math.max(defaultFont.getHeight(), AppContext.waypointIcon.getHeight()) + 4;
    }
    /**
     * Only the name and position are written; the marker is rebuilt from the position by setZoom.
     */
    public final void save(DataOutputStream dos) throws Exception {
        dos.writeUTF(name);
        position.write(dos);
    }
    public UserWaypoint(GeoPoint p,int zoom,String n) throws Exception {
        super();
        this.position = p;
        marker = new CachedPoint(p.latitude, p.longitude,zoom);
		this.name = n;
        height = Math.max(defaultFont.getHeight(), AppContext.waypointIcon.getHeight()) + 4;
    }        
    public final void setZoom(int zoom) throws Exception {
        marker = new CachedPoint(position.latitude, position.longitude,zoom);
    }
    public final CachedPoint getProjected() {
        return marker;
    }
    public final void paint(BaseCanvas p,Graphics g,int x,int y,int w) {
        g.setColor(0x759b);
		// Two small-font lines: the name, and below it the formatted first entry of
		// distanceAndBearing from the current position to this waypoint.
		AppContext.drawBox(g,x,y,w,smallFont.getHeight() * 2);
		g.setClip(x,y,w-2,smallFont.getHeight() * 2);
		g.setFont(smallFont);
		g.setColor(0xffffff);
		g.drawString(name,x+2,y,Graphics.TOP|Graphics.LEFT);
		String s = PositionInfo.formatDistanceLabel(AppContext.distanceAndBearing(AppContext.locationManager.getPosition(),position)[0]);
		g.drawString(s,x+2,y + smallFont.getHeight(),Graphics.TOP|Graphics.LEFT);
    }
    public final void paint(Graphics g) {
        g.drawImage(AppContext.waypointIcon,posX+2,posY + height / 2,Graphics.VCENTER|Graphics.LEFT);
        // The name starts 2 pixels past the icon, which itself sits 2 pixels from the row's left
        // edge.
        int x1 = 2 + getIcon().getWidth() + 2;
        g.setColor(0);
        g.setFont(defaultFont);
        g.drawString(name,posX+x1,posY + (height-smallFont.getHeight()) / 2,Graphics.TOP|Graphics.LEFT);
        // A selected row gets a frame inset by one pixel.
        if (selected == 1) {
            g.drawRect(posX + 1,posY + 1,width-2,height-2);
        }
    }
    public final void showDetails() {}
    private static Image getIcon() {
        return AppContext.waypointIcon;
    }
    public final boolean isVisible() {
        return true;
    }
    public final String toString() {
        return new StringBuffer().append(name).append(" ").append(position.toString()).toString();
    }
    public final boolean[] getFlags() { return flags; }
    public final void paintAt(Graphics g,int x,int y,boolean stableColors) {
        g.drawImage(getIcon(),x,y,Graphics.VCENTER|Graphics.HCENTER);
    }
    public final GeoPoint getLocation() { return position; }
    // GPX waypoint element for this point
    public final String toGpx() {
        // Builds one wpt element with the raw latitude and longitude as attributes and the name
        // passed through GpxWriter.escapeXml, ending in a newline so elements come one per line.
        return new StringBuffer().append("<wpt lat=\"").append(position.latitude).append("\" lon=\"").append(position.longitude)
			.append("\">").append(" <name>").append(GpxWriter.escapeXml(name))
			.append("</name>").append("</wpt>\n").toString();
    }
}
