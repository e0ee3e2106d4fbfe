/*
 * A named place with a free-text description at a GeoPoint. It can be read from and written to a
 * data stream, drawn as a list row, drawn as a map icon or as a three-line info box, and exported
 * as a GPX waypoint. The map projection is cached in mapPoint for one zoom level and rebuilt by
 * setZoom. Subclasses change only the icon and the type number.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DescribedPlace extends Widget implements PlaceItem {
    public String name;
    private String description;
    private CachedPoint mapPoint;
    private GeoPoint coordinate;
    private final static Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private final static Font defaultFont = Font.getDefaultFont();
    /**
     * Flags 0, 1, 3 and 4 start on and flag 2 stays off; getFlags returns this same array.
     */
    public boolean[] enabledFlags = new boolean[5];
    {
    	enabledFlags[0] = true;
    	enabledFlags[1] = true;
    	enabledFlags[3] = true;
    	enabledFlags[4] = true;
    }
    
    public final String getTitle() {
    	return name;
    }
    
    public int getType() {
    	return 5;
    }
    
    /**
     * Reads name, description and coordinate in the order save writes them, so the two must change
     * together.
     */
    public DescribedPlace(final DataInputStream dis) throws Exception {
        name = dis.readUTF();
        description = dis.readUTF();
        // No projection yet: getProjected returns null until setZoom is called.
        mapPoint = null;
        coordinate = new GeoPoint(dis);
        // getIcon is overridable, so the row height follows the subclass's icon: the taller of
        // icon and font, plus 4.
        height = Math.max(defaultFont.getHeight(), getIcon().getHeight()) + 4;
    }
    
    public final void save(final DataOutputStream dos) throws Exception {
        dos.writeUTF(name);
        dos.writeUTF(description);
        coordinate.write(dos);
    }
    
    public DescribedPlace(final GeoPoint coordinate, final int zoom, final String name, final String description) throws Exception {
    	this.coordinate = coordinate;
        this.mapPoint = new CachedPoint(coordinate.latitude, coordinate.longitude, zoom);
        this.name = name;
        this.description = description;
        height = Math.max(defaultFont.getHeight(), getIcon().getHeight()) + 4;
    }
    
    public final void setZoom(int zoom) throws Exception {
    	this.mapPoint = new CachedPoint(coordinate.latitude, coordinate.longitude, zoom);
    }
    
    public final CachedPoint getProjected() {
    	return mapPoint;
    }
    
    public final void paint(BaseCanvas canvas, Graphics g, int x, int y, int boxWidth) {
    	g.setColor(0x00759B);
    	AppContext.drawBox(g, x, y, boxWidth, (titleFont.getHeight() * 3));
        
        // The clip stops 2 pixels short of the box's right edge, so long names are cut off before
        // they reach it.
        g.setClip(x, y, boxWidth - 2, (titleFont.getHeight() * 3));
        
        g.setFont(titleFont);
        g.setColor(0xffffff);
        
        g.drawString(name, x + 2, y, Graphics.LEFT | Graphics.TOP);
        // Element 0 of distanceAndBearing is the distance from the current position, formatted
        // with a unit.
        g.drawString(PositionInfo.formatDistanceLabel(AppContext.distanceAndBearing(AppContext.locationManager.getPosition(), coordinate)[0]), x + 2, y + titleFont.getHeight() * 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(UiStrings.selectOkForDetails[AppContext.languageIndex], x + 2, y + titleFont.getHeight() * 2, Graphics.LEFT | Graphics.TOP);
    }

    public final void paint(Graphics g) {
        g.drawImage(getIcon(), posX + 2, posY + height / 2, Graphics.LEFT | Graphics.VCENTER);
        // The text starts after a 2-pixel margin, the icon width and a 2-pixel gap.
        final int tx = 2 + getIcon().getWidth() + 2;

        g.setColor(0);
        g.setFont(defaultFont);
        g.drawString(name, posX + tx, posY + (height - titleFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        
        if (selected == 1)
            g.drawRect(posX + 1, posY + 1, width - 2, height - 2);
    }
    
    private String buildDescription() {
    	return name + "\n\n" + description;
    }
    
    public final void showDetails() {
    	new MessageDialog(buildDescription(), -1, null);
    }
    
    public Image getIcon() {
    	return AppContext.wikiIcon;
    }
    
    public final boolean isVisible() {
    	return true;
    }
    
    public boolean[] getFlags() {
    	return enabledFlags;
    }
    
    public final void paintAt(Graphics g, int x, int y, boolean isSelected) {
		g.drawImage(getIcon(), x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    public final GeoPoint getLocation() {
    	return coordinate;
    }
    
    /**
     * Coordinates are written as plain doubles; the description element holds the name, a blank
     * line and then the description.
     */
    public final String toGpx() {
    	return "<wpt lat=\"" + coordinate.latitude + "\" lon=\"" + coordinate.longitude + "\">" +
    	" <name>" + escapeXml(name) + "</name>" + 
    	" <desc>" + escapeXml(buildDescription()) + "</desc>" +
    	"</wpt>\n";
    }
    
    // escapes the characters that would break the surrounding XML element
    private static String escapeXml(final String s) {
    	// A null input gives null, which the string concatenation in toGpx writes out as the text
    	// "null".
    	if (s == null) return null;
    	// Each character is copied as is, except <, > and &. For example, "a<b & c" becomes
    	// "a&lt;b &amp; c".
    	final StringBuffer sb = new StringBuffer();
    	for (int i = 0; i < s.length(); i++) {
    		final char ch = s.charAt(i);
    		if (ch == '<') sb.append("&lt;");
    		else if (ch == '>') sb.append("&gt;");
    		else if (ch == '&') sb.append("&amp;");
    		else sb.append(ch);
    	}
    	return sb.toString();
    }
}
