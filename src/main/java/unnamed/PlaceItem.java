/*
 * Declares what every map place provides: type, projected point, geographic location, zoom
 * updates, painting on a map or at a given spot, detail display, binary saving and GPX export.
 */
package unnamed;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public interface PlaceItem {

	public int getType();
	
	public CachedPoint getProjected();

	public void setZoom(int value) throws Exception;
	
	public void paint(
			BaseCanvas map, 
			Graphics g, 
			int x0, 
			int y0, 
			int width);
	
	public void showDetails();

	public void save(DataOutputStream dataOut) 
			throws Exception;

	public GeoPoint getLocation();

	public boolean isVisible();

	public boolean[] getFlags();

	public void paintAt(
			Graphics g, 
			int x00, 
			int y00,
			boolean isSelected);

	public String getTitle();

	public String toGpx();

}
