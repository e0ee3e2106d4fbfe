/*
 * Holds the application's shared state as static fields and offers static helpers used across the
 * program. init must run before most of them. It first records the MIDlet, display, run-status
 * callback and command queue, then loads strings, emoticons and icons. Next it loads settings,
 * whose language index picks the localized text that formatText and the message helpers read, and
 * then the points of interest, recent lists and tile cache while a progress form is shown. It ends
 * by creating the location, track, buddy, polling, alarm and speed-camera objects. The other
 * helpers cover screen switching, string formatting, light tag scraping of XML-like text, URL
 * encoding and flat-earth distance estimates.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AppContext {

	public static boolean debugEnabled;
	
	public static final String nullTextA=null;
	public static final String nullTextB=null;

	public static CommandQueue commandQueue;
	
	static {
		debugEnabled = false;
	}
	
	public static final String[] geoNamesServers = new String[] {
			"ws.geonames.org"
	};
		
	public static final String[] yahooServers = new String[] {
			"local.yahooapis.com"
	};
	
	public static final String[] mapsServers = new String[] {
			"maps.google.com"
	};

	public static void incrementCounter() { ++counter; }
	public static String getLogText() { return logText; }

	/**
	 * Captured when the class is first initialized, which happens before init runs.
	 */
	public static long startTimeMillis = System.currentTimeMillis();
	
	public static String statusText;

	public static String appVersion;
	
	private static String logText = "";
	
	private static int counter = 0;

	public static LocationManager locationManager;
	public static TrackRecorder recordedTrack;
	public static TrackRecorder loadedTrack;
	public static BuddyTracker buddyTracker;
	public static PollThread pollThread;
	public static ToneAlarm toneAlarm;
	public static SpeedCamService speedCamService;
	public static TileCache tileCache;
	public static Settings settings;
	public static RecentList recentLists;
	public static PointOfInterestStore poiStore;
	public static RunStatus runStatus;
	public static MIDlet midlet;

	public static String lastChatContact=null;	
	/**
	 * Shared between threads; addMessage locks on this Vector itself, so code that iterates it can
	 * hold the same lock to see a consistent list.
	 */
	public static Vector messages = new Vector();
	public static int textColor=0;
	
	/**
	 * Appends at the tail and removes the oldest entry once the size passes 35, so at most 35
	 * messages are kept; for example, the 36th call drops the first message that was added.
	 */
	public static final void addMessage(String s) {
		System.out.println("addMessage called s="+s);
		synchronized (messages) {
			messages.addElement(s);
			if(messages.size()>35) {
				messages.removeElementAt(0);
			}	
		}
	}
	
	/**
	 * Built when AppContext is first loaded, so it exists before init runs.
	 */
	public static MarqueeBar marqueeBar = new MarqueeBar();
	
	public static PlaceItem selectedItem = null;
	
	public static DirectionsWidget directionsWidget = null;
	
	public static int defaultColor = 14349049;
	
	/**
	 * The order of steps matters: the progress form reads UiStrings, the language index from
	 * settings and googleLogo, so strings, icons and settings must all be loaded first.
	 */
	public static void init(MIDlet midlet, Display d, RunStatus callback, CommandQueue commandQueue) throws Exception {
		// A fresh lock object is made on each init call; before that, lock is null and cannot be
		// synchronized on.
		lock = new Object();
		
		runStatus = callback;
		AppContext.midlet = midlet;
		AppContext.commandQueue = commandQueue;
		
		display = d;

		UiStrings.loadStrings();

		emoticons = new EmoticonTable();
		
		AppContext.loadImages();
		
		settings = new Settings();
		settings.load();
		System.out.println("MYSTORAGE_GENERIC.passwd=***");
		// languageIndex stays 0 until this copy, so any formatText call made earlier uses the
		// first language's patterns.
		AppContext.languageIndex = settings.languageIndex;
		ProgressForm progress = new ProgressForm(UiStrings.loadingResources[AppContext.languageIndex], 2000, AppContext.googleLogo);
		
		poiStore = new PointOfInterestStore();
		poiStore.load();

		recentLists = new RecentList();
		recentLists.loadAll();
		
		tileCache=new TileCache();
		
		// The progress form covers only the stores and the tile cache; the services created below
		// start after it has stopped.
		progress.stopProgress();
		
		locationManager = new LocationManager();
		// The recording track takes the zoom level that settings has just loaded.
		recordedTrack = new TrackRecorder(settings.zoom);
		loadedTrack = new TrackRecorder();
		buddyTracker = new BuddyTracker();
		pollThread = new PollThread();
		
		System.out.println("MYSTORAGE_GENERIC.passwd=***");
		toneAlarm = new ToneAlarm();

		speedCamService = new SpeedCamService();
	}

	/**
	 * Sets the screen, then polls every 100 ms until the Display reports it as current. The method
	 * is synchronized on the class, so concurrent screen switches run one after another. If
	 * getCurrent never returns d, the loop does not end.
	 */
	public static synchronized void show(Displayable d) {
		display.setCurrent(d);
		while (display.getCurrent() != d) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {			
			}
		}
	}
	
	/**
	 * Performs the same wait as the Displayable overload. Java picks this overload at compile time
	 * whenever the argument's static type is InputCanvas.
	 */
	public static synchronized void show(InputCanvas canvas) {
		// clear any held key state before the canvas becomes current
		canvas.keyReleased(0);
		display.setCurrent(canvas);
		while (display.getCurrent() != canvas) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {			
			}
		}
	}
	
	/**
	 * Passes a timeout of -1; the MessageDialog is built for its side effects, and no reference to
	 * it is kept.
	 */
	public static void showNotice(String s) {
		openMessageDialog(s, -1);
	}
	
	private static void openMessageDialog(String s, int timeout) {
		new MessageDialog(s, timeout, null);
	}
	
	/**
	 * Scans left to right. At each match it appends the replacement and jumps past the match, so
	 * replaced text is not scanned again: find "aa", replace "a" in "aaaa" gives "aa". The
	 * argument order is (find, replace, str), unlike XmlParser.replaceAll.
	 */
	public static String replaceAll(String find,String replace,String str) {
		StringBuffer r = new StringBuffer();
		for(int i=0;i<str.length();i++) {
			if(str.startsWith(find, i)) {
				r.append(replace);
				i+=find.length();
				i--;
			} else r.append(str.charAt(i));
		}
		return r.toString();
	}


	
	public static int languageIndex = 0;
	
	public static Display display;
	public static Image[] pencilIcons = new Image[2];
    public static Image[] pencilIconsAlt = new Image[2];    
	public static Image[] onlineIcons = new Image[2];
	public static Image addressIcon;
	public static Image inverseAddressIcon;
	
	public static Image folderUpIcon;
	public static Image folderIcon;
	public static Image fileIcon;
	public static Image driveIcon;
	
	public static Image googleLogo;
	public static Image yahooLogo;
	
	public static Image businessIcon;
	public static Image wikiIcon;
	public static Image weatherIcon;
	public static Image trackpointIcon;
	public static Image waypointIcon;
	public static Image waypoint2Icon;
	
	public static Image gpsRedIcon;
	public static Image gpsOkIcon;
	public static Image recordingIcon;
	public static Image recordingOffIcon;
	
	public static Image compassIcon;
	public static Image northIcon;
	public static Image southIcon;
	public static Image westIcon;
	public static Image eastIcon;
	
	public static Image flagIcon;
	public static Image wptIcon;
	public static Image speedCamIcon2;
	public static Image speedCamIcon;
	public static Image speedCamErrorIcon;
	
	public static Image arrowRightIcon;
	public static Image arrowLeftIcon;
	
	public static Image zoomInIcon;
	public static Image zoomOutIcon;

	public static Image targetIcon;
	public static Image target2Icon;
	
	public static Image starIcon;
	public static Image hashIcon;
	
	public static Image dashboardOnOffIcon;
	public static Image menuIcon;
	
	/**
	 * Loads each icon from the /icons resource folder. Any exception is caught here, printed and
	 * handed to Assert.check with false, so what the caller sees depends on that method.
	 */
	private static void loadImages() throws Exception {
		try {
			// onlineIcons has two slots, so this reads online0.png and online1.png.
			for(int i=0;i<onlineIcons.length;i++) {
				String path = "/icons/online"+i+".png";
				onlineIcons[i] = Image.createImage(path);
			}
									
			folderUpIcon = Image.createImage("/icons/folderhigher.png");
			folderIcon = Image.createImage("/icons/folder.png");
			fileIcon = Image.createImage("/icons/file.png");
			driveIcon = Image.createImage("/icons/drive.png");
			
			addressIcon = Image.createImage("/icons/address.png");
			inverseAddressIcon = Image.createImage("/icons/inverse_address.png");

			yahooLogo = Image.createImage("/icons/pow_yahoo.png");
			googleLogo = Image.createImage("/icons/pow_google.png");

			businessIcon = Image.createImage("/icons/business.png");
			wikiIcon = Image.createImage("/icons/wiki.png");
			weatherIcon = Image.createImage("/icons/wheather.png");
			trackpointIcon = Image.createImage("/icons/trackpoint.png");
			waypointIcon = Image.createImage("/icons/waypoint.png");
			waypoint2Icon = Image.createImage("/icons/waypoint2.png");
			pencilIcons[0] = Image.createImage("/icons/pencil2.png");
			pencilIcons[1] = Image.createImage("/icons/pencil3.png");
			pencilIconsAlt[0] = Image.createImage("/icons/pencil.png");
			pencilIconsAlt[1] = Image.createImage("/icons/pencil1.png");
			
			gpsRedIcon = Image.createImage("/icons/gps_red.png");
			gpsOkIcon = Image.createImage("/icons/gps_ok.png");
			recordingIcon = Image.createImage("/icons/recording.png");
			recordingOffIcon = Image.createImage("/icons/recording_nok.png");
			Image recordingTrackIcon = Image.createImage("/icons/trackrecording.png");
			compassIcon = Image.createImage("/icons/compass.png");
			northIcon = Image.createImage("/icons/n.png");
			southIcon = Image.createImage("/icons/s.png");
			westIcon = Image.createImage("/icons/w.png");
			eastIcon = Image.createImage("/icons/e.png");
			Image globeIcon = Image.createImage("/icons/globe.png");
			
			flagIcon = Image.createImage("/icons/flag.png");
			wptIcon = Image.createImage("/icons/wpt.png");
			targetIcon = Image.createImage("/icons/target.png");
			target2Icon = Image.createImage("/icons/target2.png");
			speedCamIcon2 = Image.createImage("/icons/speedcamicon2.png");
			speedCamIcon = Image.createImage("/icons/speedcamicon.png");
			speedCamErrorIcon = Image.createImage("/icons/speedcamiconerror.png");
			
			arrowRightIcon = Image.createImage("/icons/arrow_right.png");
			arrowLeftIcon = Image.createImage("/icons/arrow_left.png");

			zoomInIcon = Image.createImage("/icons/zoomin.png");
			zoomOutIcon = Image.createImage("/icons/zoomout.png");
			
			Image foxyTagIcon = Image.createImage("/icons/foxytag.png");
			starIcon = Image.createImage("/icons/star.png");
			hashIcon = Image.createImage("/icons/hash.png");
			
			dashboardOnOffIcon = Image.createImage("/icons/dashboard_onoff.png");
			menuIcon = Image.createImage("/icons/menu.png");
		} catch (Exception e) {
			e.printStackTrace();
			Assert.check(false, "Failed to load resources");
		}
		
	}
		
	public static boolean loading = false;
	
	public static final String[] tileServers = new String[] {	
		"mt0.google.com", "mt1.google.com", "mt2.google.com"
	};

	public static final String[] terrainServers = new String[] {	
		"mt0.google.com", "mt1.google.com", "mt2.google.com"
	};

	public static final String[] satelliteServers = new String[] {
		"khm0.google.com", "khm1.google.com", "khm2.google.com"
	};

	public static final String[] fastmapsServers = new String[] {	
		"frc2.mapservice.example", "frc1.mapservice.example"
	};

	/**
	 * Stays null until init assigns it.
	 */
	public static Object lock=null;


	/**
	 * Keeps the low 8 bits of each char as one byte, then decodes those bytes as UTF-8. This turns
	 * text read one byte per char back into real characters; for example, the two chars 0xC3 0xA9
	 * become é. If decoding throws, the input is returned unchanged.
	 */
	public static String toUtf8(String text)  {
		byte[] tmp = new byte[text.length()];

		for (int i=0; i<text.length(); i++) {
			tmp[i] = (byte)text.charAt(i);
		}

		try {
			return new String(tmp,"UTF-8");
		} catch(Exception e) {}
		return text;
	}

	/**
	 * Converts the number to its decimal text and defers to the String overload.
	 */
	public static String formatText(String[] urlPattern, int value) {
		return formatText(urlPattern, new StringBuffer().append(value).toString());
	}
	
	/**
	 * Picks the pattern for the current language and replaces only the first %x% with value; for
	 * example, "ab%x%cd" with "5" gives "ab5cd". A pattern without %x% makes indexOf return -1,
	 * and substring then throws.
	 */
	public static String formatText(String[] urlPattern, String value) {
		String input = urlPattern[AppContext.languageIndex];
		return new StringBuffer(String.valueOf(input.substring(0, input.indexOf("%x%")))).append(value).append(input.substring(input.indexOf("%x%")+3, input.length())).toString();
    }

	/**
	 * Converts the elapsed milliseconds to whole seconds, clamps a future timestamp to 0, and
	 * picks the first unit whose upper bound is not reached, truncating the result. For example,
	 * 7,500 s is at least 3,600 but below 86,400, so the hours pattern gets 7500/60/60 = 2.
	 */
	public static String formatElapsed(long lastUpdateTime) {
		int dSecondsSinceLastUpdate = (int) ((System.currentTimeMillis() - lastUpdateTime) / 1000);
		if (dSecondsSinceLastUpdate < 0) {
			dSecondsSinceLastUpdate = 0;
		}

		if (dSecondsSinceLastUpdate < 60) {
			return formatText(UiStrings.lastUpdateSeconds, dSecondsSinceLastUpdate);
		} else if (dSecondsSinceLastUpdate < 60*60) {
			return formatText(UiStrings.lastUpdateMinutes, dSecondsSinceLastUpdate / 60);
		} else if (dSecondsSinceLastUpdate < 60*60*24) {
			return formatText(UiStrings.lastUpdateHours, dSecondsSinceLastUpdate / 60 / 60);
		} else {
			return formatText(UiStrings.lastUpdateDays, dSecondsSinceLastUpdate / 60 / 60 / 24);
		}		
	}

	/**
	 * Fills the box except its top and bottom rows, then draws those two rows one pixel shorter at
	 * each end, so the four corner pixels are left unpainted.
	 */
	public static void drawBox(Graphics g1, int x, int y, int w, int h) {
		g1.fillRect(x, y+1, w , h-2);
		g1.drawLine(x+1, y, x+w-2, y);
		g1.drawLine(x+1, y+h-1, x+w-2, y+h-1);
	}

	/**
	 * Collects every value written as <tagName="value"> in s, in order. Only that exact form is
	 * matched; for example, tagName "a" on <a="1"><a="2"> yields "1" and "2". Parsing stops at the
	 * first opening that has no following quote-bracket.
	 */
	public static Vector parseAttributes(String tagName, String s) {
		Vector values = new Vector();
		int i = 0;
		while(i<s.length()) {
			String tag = "<"+tagName+"=\"";
			int j = s.indexOf(tag, i);
			if(j==-1) {
				i = s.length();
			} else {
				i=parseAttributeValue(s, j+tag.length(), values);
			}
		}
		return values;
	}
	
	/**
	 * Returns the body of each <tagName>...</tagName> and an empty string for each <tagName />, in
	 * document order, taking whichever form comes first after the index. For example, "<b>x</b><b
	 * /><b>y</b>" gives "x", "" and "y". Openings that carry attributes are not matched, and a
	 * body ends at the first closing tag of that name.
	 */
	public static Vector parseTagElements(String tagName, String s) {
		Vector values = new Vector();
		int i = 0;
		while(i<s.length()) {
			String tagA = "<"+tagName+">";
			String tagB = "<"+tagName+" />";
			int j = s.indexOf(tagA, i);
			int k = s.indexOf(tagB, i);
			if(j==-1 && k==-1) {
				i = s.length();
			} else if (j!=-1 && k==-1) {
				i=parseElementBody(s, j+tagA.length(), values, tagName);
			} else if (j==-1 && k!=-1) {
				System.out.println("skip1 "+tagName);
				values.addElement("");
				i=k+tagB.length();
			} else if (j<k) {
				i=parseElementBody(s, j+tagA.length(), values, tagName);
			} else {
				System.out.println("skip2 "+tagName);
				values.addElement("");
				i=k+tagB.length();
			}
		}
		return values;
	}

	/**
	 * Returns the index of the closing quote-bracket so that the caller resumes its search there.
	 * When there is none, it returns s.length(), which ends the caller's loop without adding a
	 * value.
	 */
	private static int parseAttributeValue(String s, int i, Vector values) {
		int ret = s.indexOf("\">", i);
		if(ret==-1) {
			return s.length();
		}
		values.addElement(stripCdata(s.substring(i, ret)));
		return ret;
	}

	/**
	 * Works like parseAttributeValue, but ends the value at the first matching closing tag, and
	 * the value is returned with any CDATA wrapper removed.
	 */
	private static int parseElementBody(String s, int i, Vector values, String tagName) {
		int ret = s.indexOf("</"+tagName+">", i);
		if(ret==-1) {
			return s.length();
		}
		values.addElement(stripCdata(s.substring(i, ret)));
		return ret;
	}
	
	/**
	 * Removes the wrapper only when the value starts with the CDATA opener. It always drops the
	 * last three characters, which are the closing ]]> when the value ends with it. Leading
	 * whitespace prevents the match.
	 */
	private static String stripCdata(String s) {
		if(s.startsWith("<![CDATA[")) {
			return s.substring("<![CDATA[".length(), s.length()-"]]>".length());
		}
		return s;
	}

	/**
	 * Encodes the UTF-8 bytes of text. ASCII digits and letters are copied as they are, and every
	 * other byte becomes % plus two lowercase hex digits, so '-', '.', '_' and space (%20) are
	 * escaped too. If UTF-8 is unavailable, it returns the literal "coding_error".
	 */
	public static String urlEncode(String text) {
		StringBuffer b = new StringBuffer();
		
		byte[] tmp = null;
		try {
			tmp = text.getBytes("UTF-8");
        } catch (Exception e) {	
			return "coding_error";
        }

        for (int i=0; i<tmp.length; i++) {
			int charcode = (int)tmp[i];
	
			// 48 = 0, 57 = 9
			// 65 = A, 90 = Z
			// 97 = a, 122 = z
			if (charcode < 48 || charcode > 57) {
				if (charcode < 65 || charcode > 90) {
					if (charcode < 97 || charcode > 122) {
						
						// Java bytes are signed, so 0xC3 arrives as -61; adding 256 gives 195, and
						// toHexString then yields "c3" instead of the sign-extended "ffffffc3".
						if (charcode < 0) charcode += 256;
						String tmp2 = Integer.toHexString(charcode);
						// A byte below 16, such as 10 (newline), gives a single hex digit "a", so
						// it is padded to "0a".
						if (tmp2.length() == 1) tmp2 = "0" + tmp2;

						b.append(new StringBuffer("%").append(tmp2).toString());
						continue;
					}
				}
			}
	
			b.append((char)charcode);
		}
		return b.toString(); 
	}
	
	/**
	 * Maps a server error code to localized text, inserting the email, password, pin or buddy name
	 * that the code concerns. Code 0 yields the untranslated literal "ok", codes 3 and 4 share one
	 * text, and any unlisted code, such as 12, goes through serverErrorCode with the number
	 * itself.
	 */
	public static String errorMessage(int errorCode, String email, String password, String pin, String buddy) {
		String s;
		switch(errorCode) {
			case 0: s = "ok"; break;
			case 1: s = AppContext.formatText(UiStrings.invalidEmailError, email); break;
			case 2: s = AppContext.formatText(UiStrings.alreadyExistsEmailError, email); break;
			case 3: s = AppContext.formatText(UiStrings.invalidPasswordError, password); break;
			case 4: s = AppContext.formatText(UiStrings.invalidPasswordError, password); break;
			case 5: s = AppContext.formatText(UiStrings.invalidNicknameError, buddy); break;
			case 6: s = AppContext.formatText(UiStrings.nicknameExistsError, buddy); break;
			case 7: s = AppContext.formatText(UiStrings.userNotExistError, buddy); break;
			case 8: s = AppContext.formatText(UiStrings.pincodeFormatError, pin); break;
			case 9: s = AppContext.formatText(UiStrings.incorrectPincodeError, pin); break;
			case 10: s = AppContext.formatText(UiStrings.notInBuddyListError, buddy); break;
			case 16: s = AppContext.formatText(UiStrings.alreadyInBuddyListError, buddy); break;
			default: 
				s = AppContext.formatText(UiStrings.serverErrorCode, errorCode);
		}
		return s;
	}
	
	/**
	 * Left-pads number with zeros up to padding digits, with the digit count worked out for values
	 * 0 to 9999. For example, (7, 3) gives "007", and (42, 2) gives "42" because no zeros are
	 * needed.
	 */
	public static String padNumber(int number, int padding) {
		StringBuffer formattedNumber = new StringBuffer();
		int numDigits = 1;
		if (number >= 1000) { numDigits = 4; }
		else if (number >= 100) { numDigits = 3; }
		else if (number >= 10) { numDigits = 2; }
		for (int j = 0; j < padding - numDigits; j++) {
			formattedNumber.append('0');
		}
		formattedNumber.append(number);
		return formattedNumber.toString();
	}

	public static EmoticonTable emoticons;

	/**
	 * Draws a 4x4 ring with open corners: two-pixel bars on the top and bottom rows and on the
	 * left and right columns, with (x, y) as the top-left of its box.
	 */
	public static void drawDegreeSign(Graphics g, int x, int y) {
		g.drawLine(x+2, y, x+1, y);
		g.drawLine(x+2, y+3, x+1, y+3);

		g.drawLine(x, y+1, x, y+2);
		g.drawLine(x+3, y+1, x+3, y+2);
	}
	
	/**
	 * Only when condition is true does it ask the exit question and block in waitForOk. It then
	 * makes next current again whatever the answer, and returns that answer. With condition false,
	 * it returns false without showing anything.
	 */
	public static boolean confirmExit(boolean condition, Displayable next) throws Exception {
		if (condition) {
			MessageForm msgForm = new MessageForm(UiStrings.exitConfirmation[AppContext.languageIndex]);
			boolean ret = msgForm.waitForOk();
			AppContext.show(next);
			
			return ret;
		}
		return false;
	}

	/**
	 * Draws thicks squared copies of the line, each shifted by (i, j) inside a thicks-by-thicks
	 * square to the lower right. For example, thicks 3 draws nine lines, and 0 or less draws none.
	 */
	public static void drawThickLine(Graphics graphics, int x, int y, int x2, int y2, int thicks) {
		for (int i=0; i<thicks; i++) {
			for (int j=0; j<thicks; j++) {
				graphics.drawLine(x+i, y+j, x2+i, y2+j);			
			}
		}
	}
	
	/**
	 * Truncates, without rounding, the decimal text of in to sizeUnderDecimalPoint digits after
	 * the point, or drops the fraction when that is 0 or less. For example, 3.14159 with 2 gives
	 * "3.14", and with 0 gives "3". Exponent forms keep two mantissa fraction digits, or one if
	 * the second would reach the E, plus the whole exponent: "1.2345E10" becomes "1.23E10".
	 */
	public static String formatDouble(double in, int sizeUnderDecimalPoint) {
		String s = new StringBuffer().append(in).toString();
		int i = s.indexOf(".");
		int j = s.indexOf("E");
		if(j!=-1) {
			if(i==-1) {
				return s;
			}
			String part1=s;
			part1 = s.substring(0, i + 3);
			if(part1.indexOf('E')!=-1) {
				part1 = s.substring(0, i + 2);
			}
			String part2 = s.substring(j, s.length());
			System.out.println("part1+part2");
			return new StringBuffer(String.valueOf(part1)).append(part2).toString();
		}
		
		if(i==-1) {
			return s;
		}	
		if(sizeUnderDecimalPoint<=0) {
			return s.substring(0,i);
		}
		int k = i+sizeUnderDecimalPoint + 1;
		if(k>s.length()) {
			k=s.length();
		}
		return s.substring(0,k);
	}
	
	/**
	 * Estimates the distance in metres on a flat projection. The latitude difference is scaled by
	 * a 4.0007e7 m meridian circumference, and the longitude difference by the 4.0075e7 m equator
	 * times the cosine of point1's latitude; 0.01 degrees of latitude alone gives about 1111 m.
	 * The negated deltas give the north and east parts of the vector from point1 to point2 for
	 * MathUtils.atan2. A null input yields {0, 0}.
	 */
	public static double[] distanceAndBearing(GeoPoint point1, GeoPoint point2) {
		if(point1==null || point2==null) {
			return new double[] {0.0, 0.0 };
		}
		double latitudeDelta = point1.latitude - point2.latitude;
		double latitudeDistance = latitudeDelta / 360. * (4.0007e7);

		double longitudeDelta = point1.longitude - point2.longitude;
		double longitudeDistance = Math.cos(point1.latitude/180.0*Math.PI) * (4.0075e7) * longitudeDelta / 360.;
		double distance = Math.sqrt(longitudeDistance*longitudeDistance+latitudeDistance*latitudeDistance);
			
		double alpha = MathUtils.atan2(-latitudeDistance, -longitudeDistance);			

		return new double[] { distance, alpha }; 
	}

	/**
	 * Uses the same flat-projection distance as distanceAndBearing, without the angle; a null
	 * input gives 0.
	 */
	public static double distance(GeoPoint point1, GeoPoint point2) {
		if(point1==null || point2==null) {
			return 0;
		}
		double latitudeDelta = point1.latitude - point2.latitude;
		double latitudeDistance = latitudeDelta / 360. * (4.0007e7);

		double longitudeDelta = point1.longitude - point2.longitude;
		double longitudeDistance = Math.cos(point1.latitude/180.0*Math.PI) * (4.0075e7) * longitudeDelta / 360.;
		return Math.sqrt(longitudeDistance*longitudeDistance+latitudeDistance*latitudeDistance);
	}
	
	private static boolean isNonWhitespace(char c) {
		if(c==' ' || c=='\n' || c=='\r' || c=='\t') {
			return false;
		}
		return true;
	}
	
	/**
	 * Strips only leading and trailing spaces, tabs, CR and LF. An empty or all-whitespace string
	 * leaves k below i and returns "".
	 */
	public static String trim(String text) {
		int i = 0; 
		int j = text.length();
		int k = j - 1;		
		while (i<j) { if (isNonWhitespace(text.charAt(i))) { break; } i++; } 
		while (k>=0) { if (isNonWhitespace(text.charAt(k))) { break; } k--; } 
		
		if (i<=k) {
			return text.substring(i, k+1);
		}
		return "";
	}

	/**
	 * Returns the rest of the line after the first occurrence of prefix, up to the nearer of LF,
	 * CR or the end of text, trimmed. For example, "x=" in "a\nx= 42\r\n" gives "42". It returns
	 * null when prefix is absent, which differs from an empty value.
	 */
	public static String extractLine(String text, String prefix) {
		int i = text.indexOf(prefix);
		if (i==-1) {
		   return null;
		}

		int j = text.indexOf("\n", i);
		int k = text.indexOf("\r", i);

		System.out.println("j="+j);
		System.out.println("k="+j);

		if (j==-1) { j = text.length(); }
		if (k==-1) { k = text.length(); }

		int l = Math.min(j, k);
		System.out.println(text.substring(i+prefix.length(), l));
		return AppContext.trim(text.substring(i+prefix.length(), l));
	}

	public static boolean online=true;

}
