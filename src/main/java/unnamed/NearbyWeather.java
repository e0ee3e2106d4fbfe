/*
 * Looks up the weather station nearest the map cursor and keeps it with its distance from the
 * cursor. update() runs fetchWeather(), which converts the cursor's tile and pixel position to
 * latitude and longitude and requests a JSON answer over HTTP while a progress screen is shown. It
 * cuts each field out of the text and builds a WeatherStation; update() then shows a notice if
 * station is still null.
 */
package unnamed;

public final class NearbyWeather {
  /**
   * Both fields are assigned only when the answer holds a usable position, so a later failed
   * lookup leaves any earlier station and distance in place.
   */
  public double distance = 0.0d;
  public PlaceItem station = null;

  /**
   * Create an empty lookup; update() fetches the weather.
   */
  public NearbyWeather()
      throws Exception {
  }

  /* Fetch the nearest weather station and report when none was found */
  public final boolean update()
      throws Exception {
    fetchWeather();
    if (station == null) {
      AppContext.showNotice(UiStrings.infoUnavailable[AppContext.languageIndex]);
    }
    // True is returned whether or not a station was found; a missing station is signalled only by
    // the notice.
    return true;
  }

  private void fetchWeather() {
    double longitude = CachedPoint.toLongitude(AppContext.settings.area.tileX, AppContext.settings.area.getPixelX(), AppContext.settings.zoom);
    double latitude = CachedPoint.toLatitude(AppContext.settings.area.tileY, AppContext.settings.area.getPixelY(), AppContext.settings.zoom);

    GeoPoint cursorLocation = new GeoPoint(latitude, longitude, 0);

    HttpFetcher httpFetcher = new HttpFetcher();

    /** Show status screen. */
    ProgressForm pf = new ProgressForm(UiStrings.retrievingInfo[AppContext.languageIndex], 0, null);
    try {
      byte[] httpData = null;
      String url = null;
      String urlMiddle = null;

      /* This format specifies the position */
      urlMiddle = "lat=" + latitude + "&lng=" + longitude;

      //URL
      url = "/findNearByWeatherJSON?";

      httpData = httpFetcher.fetchWithRetry(null, url + urlMiddle, true, AppContext.geoNamesServers);
      String json = new String(httpData, "UTF-8");
      System.out.println("xml=" + json);
      XmlParser parser = new XmlParser(json);
      try {
        // Each field is cut out between its own start marker and end delimiter: quoted values end
        // at a quote, while windDirection, lng and lat are bare numbers ending at the next comma.
        // An "n/a" cloud or condition value becomes an empty string.
        String clouds = parser.readBetweenAndReset("\"clouds\":\"", "\"");
        if (clouds.equals("n/a")) {
          clouds = "";
        }
        String weatherCondition = parser.readBetweenAndReset("\"weatherCondition\":\"", "\"");
        if (weatherCondition.equals("n/a")) {
          weatherCondition = "";
        }
        String windDirection = parser.readBetweenAndReset("\"windDirection\":", ",");
        String lng = parser.readBetweenAndReset("\"lng\":", ",");
        String lat = parser.readBetweenAndReset("\"lat\":", ",");
        String windSpeed = parser.readBetweenAndReset("\"windSpeed\":\"", "\"");
        String datetime = parser.readBetweenAndReset("\"datetime\":\"", "\"");
        String temperature = parser.readBetweenAndReset("\"temperature\":\"", "\"");
        String stationName = parser.readBetweenAndReset("\"stationName\":\"", "\"");
        // Without both coordinates no station is built and update() reports the information as
        // unavailable. Otherwise the first element of distanceAndBearing is divided by 1000, so
        // 2500 becomes 2.5.
        if (!lat.equals("") && !lng.equals("")) {
          double weatherLat = Double.parseDouble(lat);
          double weatherLon = Double.parseDouble(lng);
          GeoPoint weatherLocation = new GeoPoint(weatherLat, weatherLon, 0);
          this.station=new WeatherStation(weatherLocation,AppContext.settings.zoom, stationName, datetime, clouds, weatherCondition, windSpeed, windDirection, temperature);
            this.distance = AppContext.distanceAndBearing(cursorLocation, weatherLocation)[0] / 1000;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
    // Both try blocks catch every exception, so the progress screen is also closed after a failed
    // fetch or parse.
    pf.close();
  }
}
