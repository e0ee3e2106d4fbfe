/*
 * Saves the current points of interest and recorded track as a GPX 1.0 file on the device file
 * system. The constructor does all the work. It shows a progress dialog, opens the file through
 * the file connection API, replaces any existing file and passes the output stream to writeGpx.
 * writeGpx builds the whole XML document in memory from AppContext.poiStore and
 * AppContext.recordedTrack, then writes it in one call.
 */
package unnamed;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class GpxWriter {

    /**
     * Write GPS data to a GPX file.
     */
    public GpxWriter(
    		String fileName, 
    		boolean includeWaypoints,
    		boolean includeTrack) 
    		throws Exception {

    	/* Show progress dialog to indicate to user that saving the track is
	    busy. */
	    ProgressForm progress = new ProgressForm(
	    	UiStrings.savingTrackLabel[AppContext.languageIndex], 
	        0, null);

	    // Both start as null so the finally block closes only what was actually opened if
	    // Connector.open, create or openOutputStream throws.
	    FileConnection conn = null;
        OutputStream outStream = null;
	    try {
	    conn = (FileConnection) Connector.open(
	        "file:///" + fileName, Connector.READ_WRITE);

	    //delete file if it already exists
	    if (conn.exists())
	        conn.delete(); 
	    // An existing file is deleted first because FileConnection.create fails when the file
	    // already exists.
	    conn.create(); 
        outStream = 
        	conn.openOutputStream(); 
        
        // The file name doubles as the track name written into the GPX name element.
        writeGpx(outStream, fileName, includeWaypoints, includeTrack);
	    } finally {
	    
	    // The dialog is closed even when writing fails, and the stream is closed before its
	    // connection.
	    progress.close();
	    
	    if (outStream != null) outStream.close();
	    if (conn != null) conn.close();
	    }

	}
    
    /**
     * Builds, in this order, the XML declaration and gpx root, a time element, optional waypoint
     * text, an optional trk element with one trkseg, and the closing root tag; nothing reaches the
     * stream until the final write.
     */
    private static void writeGpx(
        OutputStream outStream,
        String description, 
        boolean includeWaypoints, 
        boolean includeTrack
    ) throws Exception {
        StringBuffer buf = new StringBuffer();

        buf.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" " + 
            "standalone=\"yes\"?>\n" + 
            "<gpx version=\"1.0\" creator=\"NavFunPro - " + 
            "http://www.navapp.example\" xmlns:xsi=" + 
            "\"http://www.w3.org/2001/XMLSchema-instance\" " + 
            "xmlns=\"http://www.topografix.com/GPX/1/0\" " + 
            "xmlns:topografix=\"http://www.topografix.com/GPX/" + 
            "Private/TopoGrafix/0/2\" xsi:schemaLocation=\"" + 
            "http://www.topografix.com/GPX/1/0 http://www.topografix." + 
            "com/GPX/1/0/gpx.xsd http://www.topografix.com/GPX/Private" + 
            "/TopoGrafix/0/2 http://www.topografix.com/GPX/Private/" + 
            "TopoGrafix/0/2/topografix.xsd\">\n");
        // Write current GMT time.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Calendar.MONTH counts from 0, hence the +1 below; the Z suffix marks the fields as UTC,
        // matching the GMT zone above.
        calendar.setTime(new Date());
        buf.append("<time>" + 
        		(calendar.get(Calendar.YEAR)) + "-" + 
        		AppContext.padNumber((calendar.get(Calendar.MONTH) + 1), 2) + "-" + 
        		AppContext.padNumber(calendar.get(Calendar.DAY_OF_MONTH), 2) + 
        		"T" + 
        		AppContext.padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2) + ":" + 
        		AppContext.padNumber(calendar.get(Calendar.MINUTE), 2) + ":" + 
        		AppContext.padNumber(calendar.get(Calendar.SECOND), 2) + "Z" +
        		"</time>" + 
        		"\n");

        // Waypoints go before the track, the element order the GPX schema expects.
        if (includeWaypoints) {
            buf.append(AppContext.poiStore.exportText());
        }

        if (includeTrack) {
	        // Track
	        buf.append("<trk>\n");
	        buf.append("<name>");
	        // Escaping turns a name such as a&b<c into a&amp;b&lt;c, so the document stays well
	        // formed.
	        buf.append(escapeXml(description));
	        buf.append("</name>\n<trkseg>\n");
	
	        // Points
	        buf.append(AppContext.recordedTrack.toGpx());
	
	        buf.append("</trkseg>\n</trk>\n");
        }

        // Complete document
        buf.append("</gpx>");

        outStream.write(buf.toString().getBytes());
    }

    /**
     * Escape characters that have a special meaning in XML text.
     */
    public static String escapeXml(String text) {
        // A null input yields null rather than an empty string.
        if (text == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

}
