/*
 * Reuses DescribedPlace for position, name and comment, and replaces only the icon, the type code
 * and the flags. The flag array is created once per marker and returned itself, so changes by
 * callers persist.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// placemark item of type 8 with a fixed set of flags.
public final class TrackPointMarker extends DescribedPlace {

	private boolean [] visibleFlags;


	public TrackPointMarker(final GeoPoint p, final int zoom, final String name, final String comment)
		throws Exception
	{
		super(p, zoom, name, comment);
		visibleFlags = new boolean [] { 
			false,
			true, 
			false,
			false,
			false,
		};
	}

	public final Image getIcon()
	{
		return AppContext.flagIcon; 
	}

	public final int getType()
	{
		return 8;
	}

	public final boolean [] getFlags()
	{
		return visibleFlags;
	}
}
