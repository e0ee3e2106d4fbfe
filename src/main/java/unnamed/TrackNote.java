/*
 * A named map point, type code 10, drawn as the track-point icon and listed as its name wrapped
 * over at most four rows. The name lives only in memory: save refuses through Assert.check, and
 * toGpx exports the point as a waypoint. setZoom reprojects the point, and getProjected returns
 * the latest projection.
 */
package unnamed;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrackNote extends Widget implements PlaceItem {
  public String name;
  private CachedPoint projected;
  private GeoPoint position;
  private int labelLines = 4;
  
  private BaseCanvas lastCanvas = null;
  private TextBox nameBox = null;
  private static final Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); 
  private static final Font textFont = Font.getDefaultFont();
  

  public boolean flags[]={true,true,false,false,true};

  public TrackNote(GeoPoint p,int zoom,String naming) throws Exception {
    position = p;
    projected = new CachedPoint(p.latitude, p.longitude, zoom);
    // Row height is the taller of the default font and the icon, plus 4 pixels.
    height = Math.max(textFont.getHeight(),getIcon().getHeight())+4;
    name = naming;
  }
  public int getType() { return 10; }
  public String getTitle() { return name; }
  public GeoPoint getLocation() { return position; }
  public void setZoom(int zoom) throws Exception { projected = new CachedPoint(position.latitude, position.longitude, zoom); }
  public CachedPoint getProjected() { return projected; }
  
  public void save(DataOutputStream out) throws Exception {
  	Assert.check(false,"Wheather opint are not stored");
  }
  
  public String toGpx() {
    
    StringBuffer txt = new StringBuffer();
    txt.append("<wpt");
    txt.append(" lat=\"").append(position.latitude).append("\"");
    txt.append(" lon=\"").append(position.longitude).append("\"").append(">");
    txt.append(" <name>").append(GpxWriter.escapeXml(name)).append("</name>");
    // The escaped name fills both name and desc.
    txt.append(" <desc>").append(GpxWriter.escapeXml(name)).append("</desc>");
    txt.append("</wpt>\n");
    return txt.toString();
  }
  
  
  public boolean isVisible() { return true; }
  public boolean[] getFlags() { return flags; }
  

  /**
   * Drawing without a canvas and width is unsupported; the failed check is caught and only
   * printed.
   */
  public void paint(Graphics g) { try { Assert.check(false,"not inlist "); } catch (Exception ee) {ee.printStackTrace();} }

  public void paint(BaseCanvas canvas, Graphics g, int x, int y, int w) {
    g.setColor(8584437);
	try {
		// The wrapping box is built on first use and rebuilt whenever another canvas paints. Its
		// height of 100 never limits anything, because only its rows are drawn.
		if (nameBox == null || lastCanvas != canvas) {
			lastCanvas = canvas;
			nameBox = new TextBox(canvas, 2, 0, w - 4, 100, this.name, labelFont);
		}
		// The label is four small-font rows high. With a 12-pixel font that is 48 pixels, and rows
		// past the fourth are not drawn.
		AppContext.drawBox(g, x, y, w, labelFont.getHeight() * labelLines);
		g.setClip(x, y, w - 2, labelFont.getHeight() * labelLines);

		g.setFont(labelFont); g.setColor(0);
      
      	for(int i=0; i < labelLines; i++) {
			if (i >= nameBox.lineCount()) break;
			synchronized (this) {
		  	if (nameBox != null)  nameBox.drawLine(g, y + i * labelFont.getHeight(), i);
		}
      }
    } catch (Exception e) { e.printStackTrace(); }
  }

  public void showDetails() {
    new MessageDialog(name,-1,null); 
  }

  public void paintAt(Graphics g, int x, int y, boolean selected) {
    g.drawImage(getIcon(), x, y, Graphics.HCENTER|Graphics.VCENTER);
  }

  private static Image getIcon() {
    return AppContext.trackpointIcon;
  }
}
