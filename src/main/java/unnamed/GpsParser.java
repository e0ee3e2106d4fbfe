/*
 * Turns one NMEA sentence into a GeoPoint, or returns null when it is not a usable fix. Only
 * $GPRMC and $GPGGA are read. RMC gives position, speed and course, and GGA gives position and
 * altitude. Each kind leaves its extra values in static fields that the other kind reuses, so
 * every point carries the latest speed, course and altitude seen from either. Coordinates become
 * decimal degrees only after every field has parsed.
 */
package unnamed;

// this static class pulls GPS position fixes out of an NMEA string.
public final class GpsParser {

	/**
	 * Last GGA altitude, rounded to a whole number. RMC points report it, and it is 0 until a GGA
	 * fix arrives.
	 */
	private static int altitude = 0;

	private static double speedKmh = -1;

	private static float course = Float.NaN;

	public static String lastSpeedText = "";

	/**
	 * Converts the magnitude and restores the sign, so floor always sees a positive value:
	 * -4807.038 gives -(48.1173), not a split at floor(-48.07) = -49.
	 */
	private static double nmeaToDegrees(final double x)
	{
		if(x >= 0)
			return convertNmeaCoord(x);

		return -convertNmeaCoord(-x);
	}

	/**
	 * Reads ddmm.mmm as degrees and minutes: 4807.038 gives x1 = 48, x3 = 4800, x2 = 7.038 and a
	 * result of 48 + 7.038/60 ≈ 48.1173.
	 */
	private static double convertNmeaCoord(final double x)
	{
		final double x1 = Math.floor(x / 100);
		System.out.println("x1=" + x1);
		final double x3 = x1 * 100;
		System.out.println("x3=" + x3); 
		final double x2 = x - x3;
		System.out.println("x2=" + x2); 
		return x1 + x2 / 60;
	}


	public static GeoPoint parseSentence(final String sentence)
	{
		AppContext.incrementCounter();

		int atl = altitude;

		final Tokenizer st = new Tokenizer(sentence, ",");
		double lat, lng;
		try {
			final String type = st.next();
			if(type.equals("$GPRMC")) {
				st.next(); // skip time
				final String valid = st.next();
				if(!valid.equals("A"))
					throw new Exception("invalid");
				// The value is parsed negated and flipped back for N, so north is positive and any
				// other letter gives a negative value.
				lat = -Double.parseDouble(st.next()); // latitude
				final String ns = st.next();
				if(ns.equalsIgnoreCase("n"))
					lat = -lat;
				lng = -Double.parseDouble(st.next()); // longitude
				final String ew = st.next();
				if(ew.equalsIgnoreCase("e"))
					lng = -lng;
				lastSpeedText = st.next();
				final double knots = Double.parseDouble(lastSpeedText);
				// Keeps the raw text plus the parsed value: "5.50" becomes "5.50,5.5".
				lastSpeedText = lastSpeedText + "," + knots; 
				// Knots × 1.852 gives km/h, and the further / 3600 gives km per second: 10 knots
				// gives about 0.00514.
				speedKmh = knots * 1.852 / 3600; // km/s
				final String cog = st.next();
				course = Float.parseFloat(cog);
			} else if(type.equals("$GPGGA")) {
				st.next(); // skip time
				lat = -Double.parseDouble(st.next()); // latitude
				final String ns = st.next();
				if(ns.equalsIgnoreCase("n"))
					lat = -lat;
				lng = -Double.parseDouble(st.next()); // longitude
				final String ew = st.next();
				if(ew.equalsIgnoreCase("e"))
					lng = -lng;

				final String fixQuality = st.next();
				if(fixQuality.equals("0"))
					throw new Exception("invalid");

				// Skips the satellite count and dilution fields that sit between fix quality and
				// altitude in GGA.
				st.next();
				st.next();

				// Rounds half up: 123.5 gives 124 and -2.5 gives -2. The result is kept for later
				// RMC points.
				altitude = atl = (int)Math.floor(0.5 + Double.parseDouble(st.next()));
				System.out.println("atl=" + atl);
			} else {
				throw new Exception("invalid type");
			}
		} catch (final Exception e) {
			// Any parse failure, rejected status or unknown type yields null. Static fields
			// already assigned keep their new values.
			return null;
		}

		lat = nmeaToDegrees(lat);
		lng = nmeaToDegrees(lng);


		final GeoPoint p = new GeoPoint(lat, lng, atl);
		p.speed = speedKmh;
		p.heading = course;

		return p;
	}


}
