/*
 * Looks up the street address of the map centre. It requests a route page from the maps servers
 * with the centre as both start and destination, then reads the text between the start and arrival
 * markers. A found address is kept in result as a ReverseAddressResult; otherwise a notice is
 * shown. A progress form stays up for the whole request.
 */
package unnamed;

public final class ReverseGeocoder {

    public ReverseAddressResult result = null;

    /**
     * look up the address of the current map center
     * 
     * @return always true (the address can be read from result, null if nothing was found)
     */
    public final boolean findAddress() {
        System.out.println("run inverse");
        // set busy
        ProgressForm bi = new ProgressForm(UiStrings.retrievingInfo[AppContext.languageIndex], 0, AppContext.googleLogo);
        try {
            double centerLon = CachedPoint.toLongitude(AppContext.settings.area.tileX, AppContext.settings.area.getPixelX(), AppContext.settings.zoom);
            double centerLat = CachedPoint.toLatitude(AppContext.settings.area.tileY, AppContext.settings.area.getPixelY(), AppContext.settings.zoom);
            HttpFetcher c = new HttpFetcher();
            c.sendBrowserHeaders = false;
            // start and destination are both the map center
            String centerStr = centerLat + "%2C" + centerLon;
            String html = new String(c.fetchWithRetry(null, "/maps?site=local&source=mobileproducts&output=mobile&site=local" +
                    "&btnG=Routebeschrijving" +
                    "&saddr=" + centerStr +
                    "&daddr=" + centerStr, true, AppContext.mapsServers), "ISO-8859-1");
            System.out.println("html=" + html);
            XmlParser x = new XmlParser(html);
            x = new XmlParser(x.readBetween("Start from", "Arrive at"));
            // The first three text nodes are taken as address, city and postcode. An empty address
            // leaves result unchanged.
            String addr = x.readNextText();
            String city = x.readNextText();
            String postcode = x.readNextText();
            System.out.println("address=" + addr);
            if (!addr.equals("")) {
                result = new ReverseAddressResult(new GeoPoint(centerLat, centerLon, 0),
                		AppContext.settings.zoom,
                                  addr, city, "", "", postcode);
            }
        } catch (Exception e) {
            // Any failure is only printed; the progress form is still closed below.
            e.printStackTrace();
        }
        // reset busy
        bi.close();        
        if (result == null) {
        	AppContext.showNotice(UiStrings.infoUnavailable[AppContext.languageIndex]);
        }

        return true;

    }
}
