/*
 * Loads a GPX file: the constructor clears the loaded track and streams the file through
 * XmlStreamParser, which calls startDocument, startElement, characters, endElement and endDocument
 * on this object. A small state machine tracks position: 0 outside points, 1 inside wpt, 2 and 3
 * in its name and desc, 5 inside rtept, 6 inside trkpt, 7 in a trkpt desc. Waypoints go to the POI
 * store; route and track points are appended to the loaded track, and a track point's desc also
 * adds a note. Every stored point widens the bounding box that getCenter and getDistanceKm read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class GpxParser {
    private int state;
    private int waypointCount;
    public GeoPoint currentPoint;
    public String name;
    public String desc;
    public String trackDesc;
    private GeoPoint minPoint;
    private GeoPoint maxPoint;

    /**
     * Returns null when lat or lon is missing or not a number; the element still drives the state
     * changes but stores nothing.
     */
    private static GeoPoint parsePoint(Hashtable attrs) {
        GeoPoint p = null;
        try {
            String lat = (String) attrs.get("lat");
            if (lat == null) {
                throw new Exception();
            }
            double latD = Double.parseDouble(lat);
            String lon = (String) attrs.get("lon");
            if (lon == null) {
                throw new Exception();
            }
            double lonD = Double.parseDouble(lon);
            p = new GeoPoint(latD, lonD, 0);
        } catch (Exception e) {
        }
        return p;
    }

    public final GeoPoint getCenter() {
        if (this.minPoint == null || this.maxPoint == null) {
            return null;
        }
        return GeoPoint.midpoint(this.minPoint, this.maxPoint);
    }

    /**
     * Distance between the box corners: the first element of distanceAndBearing divided by 1000,
     * or 0 before any point.
     */
    public final double getDistanceKm() {
        if (this.minPoint == null || this.maxPoint == null) {
            return 0;
        }
        return AppContext.distanceAndBearing(this.minPoint, this.maxPoint)[0] / 1000.0;
    }

    /**
     * Exceptions from opening or parsing propagate to the caller. After parsing, notices report
     * the number of waypoints added and an empty track.
     */
    public GpxParser(String fileName) throws Exception{

        ProgressForm pf = new ProgressForm(UiStrings.loadingTrackLabel[AppContext.languageIndex], 0,
                null);
        System.out.println("GPXReader " + fileName);
        FileConnection fc =
                (FileConnection) Connector.open("file:///" + fileName,
                Connector.READ);
        DataInputStream dis = fc.openDataInputStream();
        AppContext.loadedTrack.clearAll();
        XmlStreamParser.parse(this, new InputStreamReader(dis));
        pf.close();
        if (this.waypointCount > 0) {
            AppContext.showNotice(AppContext.formatText(UiStrings.waypointsAddedNotice,
                    this.waypointCount));
        }
        if (AppContext.loadedTrack.size() == 0) {
            AppContext.showNotice(UiStrings.invalidTrackFileError[AppContext.languageIndex]);
        }
        dis.close();
        fc.close();
    }

    /**
     * Only elements relevant to the current state switch it; others, including tags nested inside
     * name or desc, are ignored.
     */
    public final void startElement(String element, Hashtable attrs)
            throws Exception{

        switch (this.state) {
            case 0:
                if (element.equals("wpt")) {
                    this.state = 1;
                    this.currentPoint = parsePoint(attrs);
                    this.name = "";
                    this.desc = "";
                }
                if (element.equals("rtept")) {
                    this.state = 5;
                    this.currentPoint = parsePoint(attrs);
                }
                if (element.equals("trkpt")) {
                    this.state = 6;
                    this.currentPoint = parsePoint(attrs);
                    // Cleared for each track point so a desc from an earlier point is not reused.
                    this.trackDesc = null;
                }
                break;
            case 1:
                if (element.equals("name")) {
                    this.state = 2;
                }
                if (element.equals("desc")) {
                    this.state = 3;
                }
                break;
            case 6:
                if (element.equals("desc")) {
                    this.state = 7;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closing tags return to the enclosing state; a point is stored only when its wpt, rtept or
     * trkpt closes, after its child text is known.
     */
    public final void endElement(String element) throws Exception{

        switch (this.state) {
            case 1:
                if (element.equals("wpt")) {
                    this.state = 0;
                    if (this.currentPoint != null) {
                        GpxWaypoint data =
                                new GpxWaypoint(
                                this.currentPoint,
                                AppContext.settings.zoom,
                                this.name,
                                this.desc);
                        AppContext.poiStore.addItem(data);
                        // Only waypoints count toward the notice; route and track points do not.
                        ++this.waypointCount;
                        this.minPoint = GeoPoint.min(this.minPoint,
                                this.currentPoint);
                        this.maxPoint = GeoPoint.max(this.maxPoint,
                                this.currentPoint);
                    }
                }
                break;
            case 2:
                if (element.equals("name")) {
                    this.state = 1;
                }
                break;
            case 3:
                if (element.equals("desc")) {
                    this.state = 1;
                }
                break;
            case 5:
                if (element.equals("rtept")) {
                    this.finishPoint();
                    this.state = 0;
                }
                break;
            case 6:
                if (element.equals("trkpt")) {
                    this.finishPoint();
                    this.state = 0;
                }
                break;
            case 7:
                if (element.equals("desc")) {
                    this.state = 6;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Appends the current point to the loaded track, creating the recorder if absent, widens the
     * bounding box, and adds a note when a desc was captured.
     */
    private void finishPoint() throws Exception{

        if (this.currentPoint != null) {
            if (AppContext.loadedTrack == null) {
                AppContext.loadedTrack = new TrackRecorder();
            }
            AppContext.loadedTrack.addPoint(
                    new TrackPoint(this.currentPoint,
                    AppContext.settings.zoom),
                    1.0,
                    1.0);
            this.minPoint = GeoPoint.min(this.minPoint, this.currentPoint);
            this.maxPoint = GeoPoint.max(this.maxPoint, this.currentPoint);
            if (this.trackDesc != null) {
                TrackNote wp = new TrackNote(
                        this.currentPoint,
                        AppContext.settings.zoom,
                        this.trackDesc);
                AppContext.poiStore.addItem(wp);
            }
        }
    }

    public final void startDocument() throws Exception{

        System.out.println("startDocument ");
    }

    public final void endDocument() throws Exception{

        System.out.println("endDocument ");
    }

    /**
     * Stores text only in the name and desc states; each call replaces the previous value of that
     * field.
     */
    public final void characters(String chars) throws Exception{

        switch (this.state) {
            case 2:
                this.name = chars;
                break;
            case 3:
                this.desc = chars;
                break;
            case 7:
                this.trackDesc = chars;
                break;
            default:
                break;
        }
    }
}
