package unnamed;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WeatherStation extends Widget implements PlaceItem {
	public String name;
	private String time, comment, latText, lonText, elevationText;
	private CachedPoint tile;
	private GeoPoint position; 
	private int[] thresholds = {1, 4, 7, 11, 16, 22, 28, 34, 41, 48, 56, 64 };
	public boolean[] flags;
	
	public String getTitle() { return name; }
	public int getType() { return 6; }	
	 
	public void save(DataOutputStream out) throws Exception {		
		Assert.check(false, "Wheather opint are not stored");    	
	}
	public WeatherStation(
    		GeoPoint position, int fontSize, String desc,  String u, String cmt, String blk, String blk2, String blk3, String temp) throws Exception {
		flags = new boolean[] {true, true, false, true, true};
		this.position = position;
		this.tile = new 	CachedPoint(position.latitude, position.longitude, fontSize);
		height = Math.max(def.getHeight(),  getIcon().getHeight()) + 4;
		
		latText = UiStrings.windSpeedLabel[AppContext.languageIndex];
		try {
			double speed = Double.parseDouble(blk2);
			int li =  12;
			for (int k = 11; k >= 0; k--) {
				if (speed < thresholds[k]) li = k;
			}
			latText += UiStrings.windSpeedNames[li][AppContext.languageIndex];
		} catch (Exception e) {
        	e.printStackTrace();
		}
		lonText = UiStrings.windDirectionLabel[AppContext.languageIndex];
		try {
			// one of eight compass sectors, 45 degrees each
			int wix = (int)((Double.parseDouble(blk3) + 22.5) / 45) % 8;
			lonText += blk3 + UiStrings.windDirectionNames[wix][AppContext.languageIndex];
		} catch (Exception e) {
        	e.printStackTrace();
		}
		
		this.name = desc;
		this.time = u;
		this.elevationText = UiStrings.tempCelsiusLabel[AppContext.languageIndex] + temp;
		this.comment = cmt;
		if (!cmt.equals("") && !blk.equals("")) this.comment += ", ";
		this.comment += blk;
	}
	public void setZoom(int fontSize) throws Exception {
		this.tile = new CachedPoint(position.latitude, position.longitude, fontSize);
	}
	
	public CachedPoint getProjected() {
		return tile;
	}



	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font def = Font.getDefaultFont();

	public void paint(BaseCanvas parent2, Graphics tgr, int offset, int yOffset, int layoutWidth) {
		tgr.setColor(0x759b);
		AppContext.drawBox(tgr, offset, yOffset, layoutWidth, font.getHeight()* 3);
		tgr.setClip(offset, yOffset, layoutWidth - 2, font.getHeight() * 3);
		tgr.setFont(font);
		tgr.setColor(0xffffff);
		tgr.drawString(elevationText, offset + 2, yOffset, Graphics.LEFT +  Graphics.TOP);
		tgr.drawString(latText, offset + 2, yOffset + 1 * font.getHeight(), Graphics.LEFT +  Graphics.TOP);
		tgr.drawString(UiStrings.selectOkForDetails[AppContext.languageIndex], offset + 2, yOffset + 2 * font.getHeight(), Graphics.LEFT +  Graphics.TOP);
	}
	public void paint(Graphics g) {
		g.drawImage(getIcon(), posX + 2, posY + height / 2, Graphics.LEFT + Graphics.VCENTER);		
        int w = 2;
       
		w += getIcon().getWidth() + 2;
		g.setColor(0);
        g.setFont(def);
        g.drawString(name,  posX + w, posY +  (height - font.getHeight())/2, 
                               Graphics.LEFT | Graphics.TOP);
        if (selected == 1) {
            g.drawRect(posX +1, posY + 1, width - 2, height - 2);
        }
	}	        
	private String describe() {		
		return name + 
		"\n" + time +
		"\n" +  
		"\n" + comment + 
		"\n" + elevationText +
		"\n" + latText +
		"\n" + lonText;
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
