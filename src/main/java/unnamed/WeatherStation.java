/*
 * A weather report for a place, shown as a list row, an info box, a map icon and a details dialog,
 * and exported as a GPX waypoint with a description. The constructor turns the raw report strings
 * into localized display texts once. Wind speed becomes a Beaufort name, the direction gets one of
 * eight compass names, and clouds and condition are joined into the comment. A speed or direction
 * that fails to parse prints its stack trace and leaves only the label. Weather points are not
 * stored, and setZoom rebuilds the projected point.
 */
package unnamed;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WeatherStation extends Widget implements PlaceItem {
	public String name;
	private String time, comment, windSpeedText, windDirectionText, temperatureText;
	private CachedPoint projected;
	private GeoPoint position; 
	/**
	 * Upper bounds of forces 0 to 11: a speed below beaufortLimits[k] is at most force k, and a
	 * speed of 64 or more is force 12.
	 */
	private int[] beaufortLimits = {1, 4, 7, 11, 16, 22, 28, 34, 41, 48, 56, 64 };
	public boolean[] flags;
	
	public String getTitle() { return name; }
	public int getType() { return 6; }	
	 
	public void save(DataOutputStream out) throws Exception {		
		// Passes false to Assert.check, so any call reports that weather points are not written.
		Assert.check(false, "Wheather opint are not stored");    	
	}
	public WeatherStation(
    		GeoPoint position, int zoom, String stationName,  String dateTime, String clouds, String weatherCondition, String windSpeed, String windDirection, String temperature) throws Exception {
		flags = new boolean[] {true, true, false, true, true};
		this.position = position;
		this.projected = new 	CachedPoint(position.latitude, position.longitude, zoom);
		height = Math.max(defaultFont.getHeight(),  getIcon().getHeight()) + 4;
		
		windSpeedText = UiStrings.windSpeedLabel[AppContext.languageIndex];
		try {
			double speed = Double.parseDouble(windSpeed);
			// Counting down leaves beaufort at the smallest k whose limit exceeds the speed: 12.5
			// is not below 11 but is below 16, so it is force 4, while 70 stays at 12.
			int beaufort =  12;
			for (int k = 11; k >= 0; k--) {
				if (speed < beaufortLimits[k]) beaufort = k;
			}
			windSpeedText += UiStrings.windSpeedNames[beaufort][AppContext.languageIndex];
		} catch (Exception e) {
        	e.printStackTrace();
		}
		windDirectionText = UiStrings.windDirectionLabel[AppContext.languageIndex];
		try {
			// one of eight compass sectors, 45 degrees each
			int sector = (int)((Double.parseDouble(windDirection) + 22.5) / 45) % 8;
			// The raw direction text is kept in front of the sector name.
			windDirectionText += windDirection + UiStrings.windDirectionNames[sector][AppContext.languageIndex];
		} catch (Exception e) {
        	e.printStackTrace();
		}
		
		this.name = stationName;
		this.time = dateTime;
		this.temperatureText = UiStrings.tempCelsiusLabel[AppContext.languageIndex] + temperature;
		this.comment = clouds;
		// The separator is added only when both parts are non-empty, so "Overcast" and "Rain" give
		// "Overcast, Rain", while an empty clouds text gives just "Rain".
		if (!clouds.equals("") && !weatherCondition.equals("")) this.comment += ", ";
		this.comment += weatherCondition;
	}
	public void setZoom(int zoom) throws Exception {
		this.projected = new CachedPoint(position.latitude, position.longitude, zoom);
	}
	
	public CachedPoint getProjected() {
		return projected;
	}



	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font defaultFont = Font.getDefaultFont();

	public void paint(BaseCanvas canvas, Graphics g, int x, int y, int w) {
		g.setColor(0x759b);
		// Three small-font rows: temperature, wind speed and the hint to select for details.
		AppContext.drawBox(g, x, y, w, font.getHeight()* 3);
		g.setClip(x, y, w - 2, font.getHeight() * 3);
		g.setFont(font);
		g.setColor(0xffffff);
		g.drawString(temperatureText, x + 2, y, Graphics.LEFT +  Graphics.TOP);
		g.drawString(windSpeedText, x + 2, y + 1 * font.getHeight(), Graphics.LEFT +  Graphics.TOP);
		g.drawString(UiStrings.selectOkForDetails[AppContext.languageIndex], x + 2, y + 2 * font.getHeight(), Graphics.LEFT +  Graphics.TOP);
	}
	public void paint(Graphics g) {
		g.drawImage(getIcon(), posX + 2, posY + height / 2, Graphics.LEFT + Graphics.VCENTER);		
        int w = 2;
       
		w += getIcon().getWidth() + 2;
		g.setColor(0);
        g.setFont(defaultFont);
        g.drawString(name,  posX + w, posY +  (height - font.getHeight())/2, 
                               Graphics.LEFT | Graphics.TOP);
        if (selected == 1) {
            g.drawRect(posX +1, posY + 1, width - 2, height - 2);
        }
	}	        
	private String describe() {		
		// The lines are name, time, an empty line, comment, temperature, wind speed and wind
		// direction; the details dialog and the GPX description both use this text.
		return name + 
		"\n" + time +
		"\n" +  
		"\n" + comment + 
		"\n" + temperatureText +
		"\n" + windSpeedText +
		"\n" + windDirectionText;
	}
	public void showDetails(){
		new MessageDialog(describe(), -1, null);
	}
	public boolean isVisible() {
		return true;
	}
	public boolean[] getFlags() {
		return flags;
	}
	public void paintAt(Graphics g,  int x, int y, 
			boolean providerItem) {		
		g.drawImage(getIcon(), x, y, Graphics.HCENTER | Graphics.VCENTER );
	}
	public GeoPoint getLocation() {
		return position;
	}
	public String toGpx() {
		StringBuffer sb = new StringBuffer();
    	
    	// The same wpt element as for user waypoints, plus a desc element holding the escaped
    	// description with its line breaks.
    	sb.append("<wpt lat=\"").
    		append(position.latitude).
    		append("\" lon=\"").
    		append(position.longitude).
    		append("\">").
    		append(" <name>").
    		append(GpxWriter.escapeXml(name)).
    		append("</name>").
    		append(" <desc>"). 
    		append(GpxWriter.escapeXml(describe())).
    		append("</desc>").		    	
    		append("</wpt>\n");
    	
    	return sb.toString();    	
	}
	private static Image getIcon() {
		return AppContext.weatherIcon; 
	}
}
