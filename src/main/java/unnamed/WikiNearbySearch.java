/*
 * Finds Wikipedia entries near the map centre and collects them as DescribedPlace objects in the
 * public results vector, with maxDistance holding the largest distance seen. search runs the query
 * and shows a notice when nothing was found, but returns true either way. The query converts the
 * map centre's tile and pixel position at the current zoom to latitude and longitude. It then
 * fetches the XML reply and parses up to five entry elements.
 */
package unnamed;

import java.util.Vector;

/**
 * Searches Wikipedia entries near the map position.
 */
public final class WikiNearbySearch {
	
	public double maxDistance = 0;
	public Vector results = new Vector();

	public WikiNearbySearch() 
			throws Exception {
	}
	
	public final boolean search() 
			throws Exception {
		queryNearby();
		
		if (results.size() == 0) {
			AppContext.showNotice(
					UiStrings.infoUnavailable[AppContext.languageIndex]);
		}
		return true;
	}
	
	/**
	 * Get Wikipedia entries near the map position.
	 */
	private final void queryNearby() {
	
		// Project map coordinate to geographic coordinate
		double longitude = CachedPoint.toLongitude(
        		AppContext.settings.area.tileX,
        		AppContext.settings.area.getPixelX(),
        		AppContext.settings.zoom);
        double latitude = CachedPoint.toLatitude(
              		AppContext.settings.area.tileY,
              		AppContext.settings.area.getPixelY(),
              		AppContext.settings.zoom);

        GeoPoint origin = 
            new GeoPoint(latitude, longitude, 0);
		
		HttpFetcher fetcher = new HttpFetcher();
		// The dialog opens before the try and is closed after it, so it closes both on success and
		// after a caught failure.
		ProgressForm progress = new ProgressForm(
			UiStrings.retrievingInfo[AppContext.languageIndex], 
			0, null);
		String xml = null;
		try {
			byte[] b = fetcher.fetchWithRetry(
					null,
					"/findNearbyWikipedia?" +
					"lat=" + latitude + 
					"&lng=" + longitude,
					true,
					AppContext.geoNamesServers);
                        
            // Holds xml, change to UTF-8 so we can have xml with westerner characters.
            xml = new String(b, "UTF-8");
			
			System.out.println("xml=" + xml);
			
			XmlParser entryParser = new XmlParser(xml);
			
			// Loop over all results: advance to next entry (if any)
			int entryIndex = 0;
			// Only entries actually added count toward the limit of five; entries skipped by
			// continue or failing in the inner catch do not.
			while (!(xml = entryParser.getTagValue("entry")).equals("") && entryIndex < 5) {
				try {
					XmlParser p = new XmlParser(xml);
					String title = "";
					String summary = "";
					title = p.getTagValueAndReset("title");
					summary = p.getTagValueAndReset("summary");
	
					String latis = p.getTagValueAndReset("lat");
					String longis = p.getTagValueAndReset("lng");
					double lat = 0;
					double lng = 0;
					// An entry needs both coordinates and at least a title or a summary.
					if (latis.equals("") || longis.equals("") || (summary.equals("") && title.equals(""))) {
						continue;
					}
					lat = Double.parseDouble(latis);
					lng = Double.parseDouble(longis);
					
					GeoPoint point = new GeoPoint(lat, lng, 0);
					double distance = AppContext.distanceAndBearing(
							origin, point)[0] / 1000;
		            if (distance > maxDistance) {
		            	maxDistance = distance;
		            }
					
		            DescribedPlace wp = new DescribedPlace(
							point,
							AppContext.settings.zoom,
							title,
							summary);
	
		            // Add place to list of results.
					results.addElement(wp);
					
					entryIndex++;
				}
				catch (Exception e) {
					// Log error but continue retrieving results.
					e.printStackTrace();
				}
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		progress.close();
	}
	
}
