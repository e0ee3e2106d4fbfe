/*
 * Shows a form for a business search around the map centre and collects matching places into the
 * public results vector. The constructor builds the query, recent-item and radius fields, sends
 * all commands to AppContext.commandQueue and displays the form. run then reads commands from that
 * queue until a successful search, cancel, exit or a zero run status ends it. A search first
 * queries a local search web service. Only when that reply has no Longitude elements does it
 * scrape a mobile local search page instead. Both paths append PlaceResult objects and raise
 * maxDistance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Search for businesses near the map position.
 */
public final class SearchForm extends Form {
	/**
	 * This command is static and shared by all instances. It serves both as the hyperlink item's
	 * default command and as a form command, so either route reaches the same branch in run.
	 */
	private static final Command selectCommand = 
		new Command(UiStrings.selectRecentBusiness[AppContext.languageIndex], Command.SCREEN, 1); 

	private final Command searchCommand = 
		new Command(UiStrings.okLabel[AppContext.languageIndex], Command.SCREEN, 2);
	private final Command cancelCommand = 
		new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 5);
	private final Command exitCommand = 
		new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 6);

	private TextField queryField;
	private TextField radiusField;
	private double defaultRadius;
	
	/**
	 * Both search paths write these; maxDistance holds the largest first element of
	 * distanceAndBearing, divided by 1000, among the added results.
	 */
	public double maxDistance = 0;
	private GeoPoint origin;
	public Vector results = new Vector();

	public SearchForm(double radius) 
			throws Exception {
		super("NavFunPro");
		defaultRadius = radius;

		queryField = new TextField(
				UiStrings.businessExampleHint[AppContext.languageIndex],
				"", 
				1000, 
				TextField.ANY);

		// Distance unit 0 selects the kilometre label, and any other value the mile label.
		String label = (AppContext.settings.distanceUnit == 0 ? 
				UiStrings.radiusKmLabel: 
				UiStrings.radiusMiLabel)[AppContext.languageIndex];
		radiusField = new TextField(
				label, 
				new StringBuffer().append(radius).toString(), 
				20, 
				TextField.DECIMAL);

		Item recentItem = new StringItem(
	            "", 
	            UiStrings.selectRecentBusiness[AppContext.languageIndex], 
	            Item.HYPERLINK);
		recentItem.setDefaultCommand(selectCommand);
		addCommand(selectCommand);
		recentItem.setItemCommandListener(AppContext.commandQueue);
		
		addCommand(searchCommand);
		addCommand(cancelCommand);
		addCommand(exitCommand);
		
		append(queryField);
		append(recentItem);
		append(radiusField);

		// Form commands and the hyperlink item's command share one queue, which is the only input
		// run reads.
		setCommandListener(AppContext.commandQueue);
		AppContext.show(this);
	}

	/**
	 * Run the search form and collect results.
	 */
	public final boolean run() 
			throws Exception {
		// The query box is cleared on each run, while the radius field keeps its last value.
		queryField.setString("");
		
		Command c;
		
		// Exit or a zero AppContext.runStatus.status ends the loop with false, and cancel returns
		// true without searching.
		while ((c = AppContext.commandQueue.nextCommand()) != exitCommand &&
				AppContext.runStatus.status != 0) {

			if (c == cancelCommand) {
				return true;
			}
			else if (c == searchCommand) {
				searchByQuery(queryField.getString());
				
				// Only a search that found places is recorded in recent list slot 4 and ends the
				// form with true; otherwise a notice is shown and the loop goes on.
				if (results.size() != 0) {
		        	// Add query to recent history
		        	RecentSearches recentBusinesses = AppContext.recentLists.find(4);
		        	recentBusinesses.add(queryField.getString());

					return true;
				}
				else {
					AppContext.showNotice(
						UiStrings.infoUnavailable[AppContext.languageIndex]);
				}
			}
			else if (c == selectCommand) {
				// Slot 4 is the same recent list that a successful search adds its query to.
				RecentSearchesScreen recentScreen = 
					new RecentSearchesScreen(
					    UiStrings.selectRecentBusiness[AppContext.languageIndex], 
					    AppContext.recentLists.find(4));
				int clicked = recentScreen.waitForChoice();
			    // A choice of 0 leaves the form with false, and 2 copies the chosen entry into the
			    // query box; any other value only shows the form again.
			    if (clicked == 0) {
			    	return false;
			    }
			    
			    // Put selected item in query box
			    if (clicked == 2) {
			    	queryField.setString(recentScreen.getSelected());
			    }
			    AppContext.show(this);
			}
			
			// A short pause between reads of the command queue.
			Thread.sleep(100);
		}
		return false;
	}
	
	/**
	 * Query local search by user input and find nearby places.
	 */
	private void searchByQuery(String searchQuery) {
		
		// Project map coordinate to geographic coordinate
        double longitude = CachedPoint.toLongitude(
        		AppContext.settings.area.tileX,
        		AppContext.settings.area.getPixelX(),
        		AppContext.settings.zoom);
        double latitude = CachedPoint.toLatitude(
              		AppContext.settings.area.tileY,
              		AppContext.settings.area.getPixelY(),
              		AppContext.settings.zoom);

        // The origin is the map centre, converted from tile and pixel position at the current
        // zoom, and every result distance is measured from it.
        origin = 
            new GeoPoint(latitude, longitude, 0);

        double radius = 0;
        try {
        	// An empty or non-numeric radius falls back to the radius given to the constructor.
        	radius = Double.parseDouble(radiusField.getString());
        }
        catch (Exception e) {
        	radius = defaultRadius;
        }
        // The request radius is in miles, so a kilometre entry is divided by 1.609344; for
        // example, 5 km becomes about 3.107.
        if (AppContext.settings.distanceUnit == 0) {
        	// Convert from kilometers to miles
        	radius = radius / 1.609344;
        }
		
		HttpFetcher fetcher = new HttpFetcher();
		String xml = null;
		ProgressForm progress = null;

		try {
			progress = new ProgressForm(
				UiStrings.retrievingInfo[AppContext.languageIndex], 0, 
				AppContext.yahooLogo);

			byte[] b = fetcher.fetchWithRetry(
					null,
					"/LocalSearchService/V3/localSearch?" +
					"appid=YOUR_APP_ID" +
					"&latitude=" + latitude +
					"&longitude=" + longitude +
					"&radius=" + radius +
					"&query=" + AppContext.urlEncode(searchQuery) +
					"&results=5",
					true,
					AppContext.yahooServers);
			
            xml = new String(b, "UTF-8");
			
			progress.close();
			
			System.out.println("xml.size=" + xml.length());
			
			// Parse Longitude and Latitude, and check if any results found.
			Vector longitudes = AppContext.parseTagElements("Longitude", xml);
			// An empty Longitude list counts as no results and triggers the fallback search.
			if (longitudes.size() > 0) {
				Vector latitudes = AppContext.parseTagElements("Latitude", xml);
				Vector titles = AppContext.parseTagElements("Title", xml);
				Vector addresses = AppContext.parseTagElements("Address", xml);
				Vector cities = AppContext.parseTagElements("City", xml);
				Vector states = AppContext.parseTagElements("State", xml);
				Vector telephones = AppContext.parseTagElements("Phone", xml);
				Vector ratings = AppContext.parseTagElements("AverageRating", xml);
				Vector reviews = AppContext.parseTagElements("LastReviewIntro", xml);
	
				// Every tag list is read at the same index i. A shorter list throws, the outer
				// catch logs it, and places added before that stay in results.
				for (int i = 0; i < longitudes.size(); i++) {
					double lng = Double.parseDouble((String) longitudes.elementAt(i));
					double lat = Double.parseDouble((String) latitudes.elementAt(i));
					String title = (String) titles.elementAt(i);
					String address = (String) addresses.elementAt(i);
					String city = (String) cities.elementAt(i);
					String state = (String) states.elementAt(i);
					String telephone = (String) telephones.elementAt(i);
					String rating = (String) ratings.elementAt(i);
					String review = (String) reviews.elementAt(i);
					
					System.out.println("title1=" + title);
					
					GeoPoint point = new GeoPoint(lat, lng, 0);
					
		            PlaceResult wp = new PlaceResult(
							point,
							AppContext.settings.zoom,
							title,
							address,
							city,
							state,
							telephone,
							rating,
							review);
					
		            // Add place to list of results.
					results.addElement(wp);
					
		            double distance = AppContext.distanceAndBearing(
							origin, point)[0] / 1000;
		            if (distance > maxDistance) {
		            	maxDistance = distance;
		            }
				}
			}
			else {
				// No results, fall back to the mobile local search.
				searchFallback(longitude, latitude, searchQuery);
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
			if (progress != null) progress.close();
		}
		// An empty result list leads to a notice, whether the search came back empty or failed and
		// was caught.
		if (results.size() == 0) {
			AppContext.showNotice(
					UiStrings.infoUnavailable[AppContext.languageIndex]);
		}
	}
	
	/**
	 * Scrapes a mobile local search page, treating the text between successive links that start
	 * with /m as one entry. Exceptions from the fetch propagate to the catch in searchByQuery.
	 */
	private void searchFallback(double longitude, double latitude, String searchQuery)
            throws Exception
  {
		ProgressForm progress = new ProgressForm(
				UiStrings.retrievingInfo[AppContext.languageIndex], 0, 
				AppContext.googleLogo);

		// Fetch without browser headers
		HttpFetcher fetcher2 = new HttpFetcher();
		fetcher2.sendBrowserHeaders = false;
		
		byte[] b = fetcher2.fetchWithRetry(
                null,
                "/m?site=local&q=" + AppContext.urlEncode(searchQuery) +
                    "&near=" + latitude + "%2C" + longitude,
                true,
                AppContext.mapsServers);
		
        // Holds xml, change to UTF-8 so we can have xml with westerner characters.
        String xml = new String(b, "UTF-8");
		
		progress.close();

		XmlParser entryParser = new XmlParser(xml);
		int entryIndex = 0;
		// Skip the part before the first entry
		entryParser.readBetween("<a href=\"/m", "<a href=\"/m");
		String phone = null;

		// The loop stops at the first empty chunk or after five chunks, and entryIndex counts
		// chunks read, including ones later skipped.
		while (!(xml = entryParser.readBetween("<a href=\"/m", "<a href=\"/m")).equals("") && 
				entryIndex < 5) {
			entryIndex++;
			XmlParser p = new XmlParser(xml);

			// Local phone number without country code.
			phone = p.readBetween("<a href=\"wtai://wp/mc;",
					"\"");
			// An empty match means the entry has no local phone link, so a fresh parser retries
			// with the tel: form; phone stays empty when neither exists.
			if (phone.equals("")) {
				// International number with country code.
				p = new XmlParser(xml);
				phone = p.readBetween("<a href=\"tel:",
						"\"");
			}

			// Location is given in microdegrees after 'latlng='
			p = new XmlParser(xml);
			// A fresh parser is needed because each readBetween moves forward. Latitude lies
			// between latlng= and the first %2C, and longitude runs up to the next %2C.
			String latis = p.readBetween("latlng=", "%2C");
			String longis = p.readBetween("%2C", "%2C");
			// Moving past the end of the link tag lets the three readNextText calls return title,
			// address and city in that order.
			p.readBetween("%2C", ">");
			p.advance();

			System.out.println("latis=" + latis +
					" longis=" + longis);
			
			if (latis == null || longis == null) {
				continue;
			}
			
			double lat = 0;
			double lng = 0;
			try {
				// Dividing by 1000000 turns microdegrees into degrees; for example, 10500000
				// becomes 10.5.
				lat = Double.parseDouble(latis) / 1000000;
				lng = Double.parseDouble(longis) / 1000000;

				String title = p.readNextText();
				String address = p.readNextText();
				String city = p.readNextText();
				
				System.out.println("title=" + title);
				
	            // The page gives no state, rating or review, so those are passed as empty strings.
	            PlaceResult wp = new PlaceResult(
						new GeoPoint(lat, lng, 0),
						AppContext.settings.zoom,
						title,
						address,
						city,
						"",
						phone,
						"",
						"");
				
	            // Add place to list of results.
				results.addElement(wp);
				
	            double distance = AppContext.distanceAndBearing(
						origin, new GeoPoint(lat, lng, 0))[0] / 1000;
	            if (distance > maxDistance) {
	            	maxDistance = distance;
	            }
			}
			catch (Exception e) {
				// Ignore this place but continue retrieving places.
			}
		}				
	}
	
}
