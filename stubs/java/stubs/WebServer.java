/*
 * STAND-IN FOR THE OUTSIDE WEB SERVERS - NOT PART OF THE MIDLET.
 *
 * A small local HTTP server that replaces every outside web server NavFunPro talks to
 * (Google map/satellite/terrain tiles and mobile pages, Yahoo geocoding and local search,
 * GeoNames weather and Wikipedia, FoxyTag speed cameras, the fastmaps/buddy tracking server
 * and "own server" position uploads). Answers are computed from the request and from the
 * small text files in stubs/data (system property navfunpro.stubs.data). The phone JVM uses
 * it as its HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Run from the repository root:  java -cp CLASSES stubs.WebServer [port]   (default 8765)
 * Optional: -Dnavfunpro.stubs.users=FILE persists registered buddy-tracker users.
 */
package stubs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class WebServer {
    private static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
    private static final String[] TILE_HOSTS = {"mt0.google.com", "mt1.google.com", "mt2.google.com"};
    private static final String[] SAT_HOSTS = {"khm0.google.com", "khm1.google.com", "khm2.google.com"};
    private static final String[] FASTMAPS_HOSTS = {"frc1.mapservice.example", "frc2.mapservice.example"};
    private static final String[] MAPS_HOSTS = {"maps.google.com"}, YAHOO_HOSTS = {"local.yahooapis.com"};
    private static final String[] GEONAMES_HOSTS = {"ws.geonames.org"}, FOXYTAG_HOSTS = {"www.foxytag.com"};
    /** Tile URL prefixes handed out by cmd=getprefix (maps, satellite, terrain); no spaces allowed. */
    static final String MAP_PREFIX = "/mt?n=404&v=w2.99&hl=en", SAT_PREFIX = "/kh?n=404&v=32&hl=en",
            TERRAIN_PREFIX = "/mt?n=404&v=w2p.87&hl=en";
    private static final int MAP = 0, SATELLITE = 1, TERRAIN = 2;

    private static ServerSocket server;
    private static ExecutorService pool;
    private static final Map<String, User> USERS = new LinkedHashMap<String, User>();
    private static volatile boolean fontsOk = true;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("[webstub] stand-in web server on 127.0.0.1:" + port + " (data: " + dataDir() + ")");
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        if (server != null) return server.getLocalPort();
        loadUsers();
        final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final ExecutorService workers = Executors.newCachedThreadPool();
        server = ss;
        pool = workers;
        new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    workers.execute(() -> serve(s));
                } catch (Exception e) {
                    if (!ss.isClosed()) log("accept failed: " + e);
                }
            }
        }, "webstub-accept").start();
        return ss.getLocalPort();
    }

    public static synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException e) {
            // already closed
        }
        if (pool != null) pool.shutdownNow();
        server = null;
        pool = null;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static final class Resp {
        final int status; final String type; final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Resp text(String s) {
        return new Resp(200, "text/plain; charset=UTF-8", s.getBytes(UTF8));
    }

    private static Resp xml(String s) {
        return new Resp(200, "text/xml; charset=UTF-8", s.getBytes(UTF8));
    }

    private static Resp notFound(String why) {
        return new Resp(404, "text/plain; charset=UTF-8", ("404 not found: " + why + "\n").getBytes(UTF8));
    }

    private static void serve(Socket sock) {
        String requestLine = "";
        try {
            sock.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            requestLine = readLine(in);
            if (requestLine == null || requestLine.trim().isEmpty()) return;
            Map<String, String> headers = new HashMap<String, String>();
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            String[] parts = requestLine.trim().split(" +");
            String method = parts[0].toUpperCase(Locale.ROOT);
            String target = parts.length > 1 ? parts[1] : "/";
            byte[] body = new byte[0];
            String cl = headers.get("content-length");
            if (cl != null) {
                int n = Math.max(0, Math.min(1 << 20, Integer.parseInt(cl.trim())));
                new DataInputStream(in).readFully(body = new byte[n]);
            }
            String host = headers.containsKey("host") ? headers.get("host") : "";
            String path = target;
            if (target.regionMatches(true, 0, "http://", 0, 7)) {
                String rest = target.substring(7);
                int slash = rest.indexOf('/'), q = rest.indexOf('?');
                int cut = slash < 0 ? q : (q < 0 ? slash : Math.min(slash, q));
                host = cut < 0 ? rest : rest.substring(0, cut);
                path = cut < 0 ? "/" : (rest.charAt(cut) == '?' ? "/" + rest.substring(cut) : rest.substring(cut));
            }
            host = host.toLowerCase(Locale.ROOT).replaceAll(":\\d*$", "");
            String query = "";
            int q = path.indexOf('?');
            if (q >= 0) {
                query = path.substring(q + 1);
                path = path.substring(0, q);
            }
            Map<String, String> params = parseForm(query);
            if (method.equals("POST")) params.putAll(parseForm(new String(body, LATIN1)));
            Resp r;
            if (!method.equals("GET") && !method.equals("POST") && !method.equals("HEAD")) {
                r = new Resp(405, "text/plain", "405 method not allowed\n".getBytes(UTF8));
            } else {
                try {
                    r = route(host, path, params);
                } catch (Exception e) {
                    r = new Resp(500, "text/plain", ("500 " + e + "\n").getBytes(UTF8));
                    e.printStackTrace();
                }
            }
            OutputStream out = sock.getOutputStream();
            String head = "HTTP/1.1 " + r.status + " " + reason(r.status) + "\r\nContent-Type: " + r.type
                    + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(LATIN1));
            if (!method.equals("HEAD")) out.write(r.body);
            out.flush();
            log(requestLine + " -> " + r.status + " " + r.type.replaceAll(";.*", "") + " " + r.body.length + "b");
        } catch (Exception e) {
            log(requestLine + " -> failed: " + e);
        } finally {
            try {
                sock.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private static String reason(int status) {
        return status == 200 ? "OK" : status == 404 ? "Not Found" : status == 405 ? "Method Not Allowed" : "Error";
    }

    /** Reads one header line; accepts both CRLF and bare LF (the app's own proxy code sends LF). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (b.size() > 65536) throw new IOException("header line too long");
            b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        String s = new String(b.toByteArray(), LATIN1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void log(String s) {
        System.out.println("[webstub] " + s.replaceAll("(?i)((?:password|pin|key)=)[^&\\s]*", "$1***"));
    }

    /** A request is for one of the hosts, or for the stub itself (no proxy form, e.g. curl straight at it). */
    private static boolean at(String host, String[] hosts) {
        if (host.isEmpty() || host.equals("127.0.0.1") || host.equals("localhost")) return true;
        for (String h : hosts) if (h.equals(host)) return true;
        return false;
    }

    private static Resp route(String host, String path, Map<String, String> p) throws IOException {
        if (path.equals("/fastmaps_server/fastmaps_server") && at(host, FASTMAPS_HOSTS)) {
            return text("getprefix".equals(p.get("cmd")) ? "ok " + MAP_PREFIX + " " + SAT_PREFIX + " " + TERRAIN_PREFIX
                    : buddy(p));
        }
        if (path.equals("/mt") && at(host, TILE_HOSTS)) {
            Integer zoom = num(arg(p, "zoom")), z = p.containsKey("z") ? num(p.get("z")) : zoom == null ? null : 17 - zoom;
            String v = p.containsKey("v") ? p.get("v") : "w2.";
            return tile(v.startsWith("w2p") || v.startsWith("t") ? TERRAIN : MAP, num(p.get("x")), num(p.get("y")), z);
        }
        if (path.equals("/kh") && at(host, SAT_HOSTS)) {
            String t = arg(p, "t");
            if (!t.matches("t[qrts]{0,22}")) return noTile("bad quadtree key");
            int x = 0, y = 0;
            for (char c : t.substring(1).toCharArray()) {
                x = x * 2 + (c == 'r' || c == 's' ? 1 : 0);
                y = y * 2 + (c == 't' || c == 's' ? 1 : 0);
            }
            return tile(SATELLITE, x, y, t.length() - 1);
        }
        if (path.equals("/MapsService/V1/geocode") && at(host, YAHOO_HOSTS)) return geocode(p);
        if (path.equals("/LocalSearchService/V3/localSearch") && at(host, YAHOO_HOSTS)) return localSearch(p);
        if (path.equals("/m") && at(host, MAPS_HOSTS)) return mobileLocal(p);
        if (path.equals("/maps") && p.containsKey("saddr") && p.containsKey("daddr") && at(host, MAPS_HOSTS)) {
            return directions(p);
        }
        if (path.equals("/findNearByWeatherJSON") && at(host, GEONAMES_HOSTS)) return weather(p);
        if (path.equals("/findNearbyWikipedia") && at(host, GEONAMES_HOSTS)) return wikipedia(p);
        if (path.equals("/php/doget.php") && at(host, FOXYTAG_HOSTS)) return foxyTag(p);
        if (p.containsKey("lat") && p.containsKey("lon")) {
            log("own-server position upload to " + host + path + ": " + p);
            return text("ok ");
        }
        return notFound(host + path);
    }

    // ------------------------------------------------------------------ data helpers

    private static File dataDir() {
        return new File(System.getProperty("navfunpro.stubs.data", "stubs/data"));
    }

    /** Rows of a '|' separated data file with at least cols columns; '#' lines are comments. */
    private static List<String[]> rows(String name, int cols) {
        List<String[]> out = new ArrayList<String[]>();
        File f = new File(dataDir(), name);
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), UTF8))) {
            for (String l = r.readLine(); l != null; l = r.readLine()) {
                String[] row = l.trim().split("\\|", -1);
                if (!l.trim().isEmpty() && !l.trim().startsWith("#") && row.length >= cols) out.add(row);
            }
        } catch (IOException e) {
            log("cannot read data file " + f + ": " + e);
        }
        return out;
    }

    private static String arg(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static Integer num(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static double dbl(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Great-circle distance in metres. */
    static double dist(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Lower-case words with common street abbreviations and plural 's' folded. */
    static List<String> words(String s) {
        List<String> out = new ArrayList<String>();
        for (String w : s.toLowerCase(Locale.ROOT).replace("'", "").split("[^a-z0-9]+")) {
            if (w.isEmpty()) continue;
            w = w.equals("avenue") ? "ave" : w.equals("street") ? "st" : w.equals("circle") ? "cir"
                    : w.equals("west") ? "w" : w.equals("east") ? "e" : w;
            out.add(w.length() > 3 && w.endsWith("s") && !w.endsWith("ss") ? w.substring(0, w.length() - 1) : w);
        }
        return out;
    }

    /** Every query word equals (or, from 3 letters, starts) some word of the text. */
    static boolean matches(List<String> query, List<String> text) {
        if (query.isEmpty()) return false;
        for (String q : query) {
            boolean found = false;
            for (String t : text) found |= t.equals(q) || (q.length() >= 3 && t.startsWith(q));
            if (!found) return false;
        }
        return true;
    }

    /** Best place for an address text: all words match, fewest extra words wins. */
    private static String[] findPlace(String text) {
        List<String> q = words(text);
        String[] best = null;
        int bestSize = Integer.MAX_VALUE;
        for (String[] r : rows("places.txt", 8)) {
            List<String> w = words(r[0] + " " + r[1] + " " + r[2] + " " + r[3] + " " + r[4] + " " + r[5]);
            if (matches(q, w) && w.size() < bestSize) {
                best = r;
                bestSize = w.size();
            }
        }
        return best;
    }

    /** Nearest place with a street address within maxMetres of the point, or null. */
    private static String[] nearestPlace(double lat, double lon, double maxMetres) {
        String[] best = null;
        for (String[] r : rows("places.txt", 8)) {
            double d = dist(lat, lon, dbl(r[6], 0), dbl(r[7], 0));
            if (!r[1].isEmpty() && d <= maxMetres) {
                best = r;
                maxMetres = d;
            }
        }
        return best;
    }

    /** "lat,lon" or an address text; null when it cannot be resolved. */
    private static double[] point(String s) {
        if (s == null) return null;
        String[] ll = s.split(",");
        if (ll.length == 2 && !Double.isNaN(dbl(ll[0], Double.NaN)) && !Double.isNaN(dbl(ll[1], Double.NaN))) {
            return new double[] {dbl(ll[0], 0), dbl(ll[1], 0)};
        }
        String[] place = findPlace(s);
        return place == null ? null : new double[] {dbl(place[6], 0), dbl(place[7], 0)};
    }

    /** Rows sorted by distance from (lat, lon), each paired with its distance in metres. */
    private static List<Object[]> byDistance(List<String[]> rows, int latCol, double lat, double lon, double maxMetres) {
        List<Object[]> out = new ArrayList<Object[]>();
        for (String[] r : rows) {
            double d = dist(lat, lon, dbl(r[latCol], 999), dbl(r[latCol + 1], 999));
            if (d <= maxMetres) {
                out.add(new Object[] {r, d});
            }
        }
        Collections.sort(out, (a, b) -> Double.compare((Double) a[1], (Double) b[1]));
        return out;
    }

    private static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            b.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '"' ? "&quot;"
                    : c == '\'' ? "&#39;" : c > 255 ? "&#" + (int) c + ";" : String.valueOf(c));
        }
        return b.toString();
    }

    /** Yahoo element text: the app's tag reader does not decode entities, so markup goes in CDATA. */
    private static String cdata(String s) {
        return s.matches(".*[&<>].*") ? "<![CDATA[" + s + "]]>" : s;
    }

    private static String fmt(double v, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", v);
    }

    // ------------------------------------------------------------------ Yahoo

    private static final String YAHOO_ERROR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Error xmlns=\"urn:yahoo:api\">\n<Message>unable to parse location</Message>\n</Error>\n";

    private static Resp geocode(Map<String, String> p) {
        String loc = arg(p, "location");
        for (String k : new String[] {"street", "city", "state", "zip"}) loc += p.containsKey(k) ? " " + p.get(k) : "";
        String[] r = findPlace(loc);
        // Only addresses whose words all match a row of places.txt resolve, unlike a real
        // geocoder. Any other input gets the same fixed "unable to parse location" error.
        if (r == null) return xml(YAHOO_ERROR);
        return xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResultSet xmlns=\"urn:yahoo:maps\">\n<Result precision=\""
                + (r[1].isEmpty() ? "city" : "address") + "\"><Latitude>" + r[6] + "</Latitude><Longitude>" + r[7]
                + "</Longitude><Address>" + cdata(r[1]) + "</Address><City>" + cdata(r[2]) + "</City><State>"
                + cdata(r[3]) + "</State><Zip>" + cdata(r[4]) + "</Zip><Country>" + cdata(r[5])
                + "</Country></Result>\n</ResultSet>\n");
    }

    /** Businesses matching the query words, nearest first, within maxMetres of the centre. */
    private static List<Object[]> businesses(String query, double[] c, double maxMetres) {
        List<String> q = words(query);
        List<String[]> hits = new ArrayList<String[]>();
        for (String[] r : rows("businesses.txt", 11)) if (matches(q, words(r[0] + " " + r[1]))) hits.add(r);
        return c == null ? new ArrayList<Object[]>() : byDistance(hits, 8, c[0], c[1], maxMetres);
    }

    private static Resp localSearch(Map<String, String> p) {
        double[] c = p.containsKey("latitude") && p.containsKey("longitude")
                ? new double[] {dbl(p.get("latitude"), 0), dbl(p.get("longitude"), 0)} : point(p.get("location"));
        double radiusMiles = dbl(arg(p, "radius"), 10);
        int max = (int) Math.max(1, Math.min(20, dbl(arg(p, "results"), 10)));
        List<Object[]> hits = businesses(arg(p, "query"), c, radiusMiles * 1609.344);
        int n = Math.min(max, hits.size());
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResultSet xmlns=\"urn:yahoo:lcl\""
                + " totalResultsAvailable=\"" + hits.size() + "\" totalResultsReturned=\"" + n
                + "\" firstResultPosition=\"" + (n > 0 ? 1 : 0) + "\">\n");
        for (int i = 0; i < n; i++) {
            String[] r = (String[]) hits.get(i)[0];
            // Unlike the real service, the result id is derived from the business name's hash.
            // TotalReviews repeats the TotalRatings column, so both counts are always equal here.
            String id = String.valueOf(Math.abs(r[0].hashCode()));
            b.append("<Result id=\"").append(id).append("\"><Title>").append(cdata(r[0])).append("</Title><Address>")
                    .append(cdata(r[2])).append("</Address><City>").append(cdata(r[3])).append("</City><State>")
                    .append(cdata(r[4])).append("</State><Phone>").append(cdata(r[5])).append("</Phone><Latitude>")
                    .append(r[8]).append("</Latitude><Longitude>").append(r[9]).append("</Longitude><Rating>")
                    .append("<AverageRating>").append(r[6]).append("</AverageRating><TotalRatings>").append(r[7])
                    .append("</TotalRatings><TotalReviews>").append(r[7]).append("</TotalReviews><LastReviewIntro>")
                    .append(cdata(r[10])).append("</LastReviewIntro></Rating><Distance>")
                    .append(fmt((Double) hits.get(i)[1] / 1609.344, 2)).append("</Distance><Categories>");
            for (String cat : r[1].split(" ")) b.append("<Category>").append(cdata(cat)).append("</Category>");
            b.append("</Categories></Result>\n");
        }
        return xml(b.append("</ResultSet>\n").toString());
    }

    // ------------------------------------------------------------------ Google mobile pages

    private static Resp html(String title, String body) {
        return new Resp(200, "text/html; charset=ISO-8859-1", ("<html><head><title>" + esc(title)
                + "</title></head><body>\n" + body + "</body></html>\n").getBytes(LATIN1));
    }

    /** /m?site=local&q=..&near=lat,lon : up to 5 matching businesses within 50 km, nearest first. */
    private static Resp mobileLocal(Map<String, String> p) throws IOException {
        String q = arg(p, "q");
        List<Object[]> hits = businesses(q, point(p.get("near")), 50000);
        if (hits.isEmpty()) {
            return html("Google Maps", "<p>Your search - <b>" + esc(q) + "</b> - did not match any locations.</p>\n");
        }
        StringBuilder b = new StringBuilder("<div><a href=\"/m?site=local\">Google Maps</a> Local results for <b>")
                .append(esc(q)).append("</b></div>\n");
        for (int i = 0; i < Math.min(5, hits.size()); i++) {
            String[] r = (String[]) hits.get(i)[0];
            String phone = r[5].replaceAll("[^0-9+]", "");
            b.append("<div><a href=\"/m?site=local&amp;q=").append(esc(URLEncoder.encode(q, "UTF-8")))
                    .append("&amp;latlng=").append(Math.round(dbl(r[8], 0) * 1e6)).append("%2C")
                    .append(Math.round(dbl(r[9], 0) * 1e6)).append("%2C").append(Math.abs(r[0].hashCode()))
                    .append("&amp;mrt=yp\">").append(esc(r[0])).append("</a><br/>").append(esc(r[2])).append("<br/>")
                    .append(esc(r[3] + ", " + r[4])).append("<br/><a href=\"")
                    .append(phone.startsWith("+") ? "tel:" : "wtai://wp/mc;").append(phone).append("\">")
                    .append(esc(r[5])).append("</a> - ").append(fmt((Double) hits.get(i)[1] / 1000, 1))
                    .append(" km</div>\n");
        }
        return html("Google Maps", b.toString());
    }

    private static String km(double metres) {
        return metres < 1000 ? Math.round(metres / 10) * 10 + " m" : fmt(metres / 1000, 1) + " km";
    }

    private static String addressTable(String title, String[] place, double[] pt) {
        String[] lines = place != null ? new String[] {place[1], place[2] + ", " + place[3], place[4]}
                : new String[] {fmt(pt[0], 5) + ", " + fmt(pt[1], 5)};
        StringBuilder b = new StringBuilder("<table><tr><td></td></tr><tr><td><b>" + title + "</b></td></tr>");
        for (String l : lines) b.append(l.trim().isEmpty() ? "" : "<tr><td>" + esc(l) + "</td></tr>");
        return b.append("</table>").toString();
    }

    /**
     * /maps?...&saddr=lat%2Clon&daddr=lat%2Clon : a Manhattan-style (north/south, then east/west) route.
     * saddr == daddr is the app's reverse-address lookup: the nearest place within 1 km, else "not found".
     */
    private static Resp directions(Map<String, String> p) {
        double[] s = point(p.get("saddr")), d = point(p.get("daddr"));
        String form = "<form method=\"get\" action=\"/maps\"><input type=\"text\" name=\"saddr\" value=\""
                + esc(p.get("saddr")) + "\"/><input type=\"text\" name=\"daddr\" value=\"" + esc(p.get("daddr"))
                + "\"/><input type=\"submit\" name=\"btnG\" value=\"Get directions\"/></form>\n";
        if (s == null || d == null) {
            return html("Google Maps", "<p>We could not understand the location "
                    + esc(s == null ? p.get("saddr") : p.get("daddr")) + "</p>\n" + form);
        }
        String[] sp = nearestPlace(s[0], s[1], 1000), dp = nearestPlace(d[0], d[1], 1000);
        double total = dist(s[0], s[1], d[0], d[1]);
        if (total < 30 && sp == null) {
            return html("Google Maps", "<p>Sorry, we could not find an address at this location.</p>\n" + form);
        }
        StringBuilder steps = new StringBuilder("<ol>");
        // Unlike real directions, the route is always two straight legs: first along the start
        // longitude to the destination latitude, then along that latitude. The time assumes 25
        // km/h, so 5000 m of legs gives round(5000 / 25000 * 60) = 12 mins, and anything shorter
        // than a minute still shows 1.
        double ns = dist(s[0], s[1], d[0], s[1]), ew = dist(d[0], s[1], d[0], d[1]);
        String nsDir = d[0] >= s[0] ? "north" : "south", ewDir = d[1] >= s[1] ? "east" : "west";
        String from = sp == null ? "" : " on " + esc(sp[1].replaceFirst("^[0-9-]+ ", ""));
        String to = dp == null ? "" : " toward " + esc(dp[1].replaceFirst("^[0-9-]+ ", ""));
        if (total >= 30) {
            if (ns >= 20) {
                steps.append("<li>Head ").append(nsDir).append(from).append(" - ").append(km(ns)).append("</li>");
            }
            if (ew >= 20) {
                steps.append("<li>").append(ns >= 20 ? "Turn " + (nsDir.equals("north") == ewDir.equals("east")
                        ? "right" : "left") + " to go " : "Head ").append(ewDir).append(ns >= 20 ? to : from)
                        .append(" - ").append(km(ew)).append("</li>");
            }
            steps.append("<li>Your destination is ").append(dp == null ? "ahead" : "at " + esc(dp[1]))
                    .append(" - total ").append(km(ns + ew)).append(", about ")
                    .append(Math.max(1, Math.round((ns + ew) / 25000.0 * 60))).append(" mins</li>");
        }
        return html("Google Maps - Directions", addressTable("Start from", sp, s) + steps.append("</ol>")
                + addressTable("Arrive at", dp, d) + "\n" + form);
    }

    // ------------------------------------------------------------------ GeoNames

    /** Nearest weather station within radius km (default 100) in GeoNames' findNearByWeatherJSON form. */
    private static Resp weather(Map<String, String> p) {
        double lat = dbl(arg(p, "lat"), 999), lng = dbl(arg(p, "lng"), 999);
        List<Object[]> hits = byDistance(rows("weather.txt", 14), 2, lat, lng,
                1000 * dbl(arg(p, "radius"), 100));
        if (hits.isEmpty()) {
            return new Resp(200, "application/json", "{\"status\":{\"message\":\"no observation found\",\"value\":15}}"
                    .getBytes(UTF8));
        }
        String[] r = (String[]) hits.get(0)[0];
        // The observation time is not a real report time. It is the latest hh:51 UTC not after
        // now, so 10:40 gives 09:51 and 10:55 gives 10:51. The METAR text also fixes visibility at
        // 10SM and the cloud base at 030.
        long hour = 3600000L, now = System.currentTimeMillis(), obs = now / hour * hour + 51 * 60000L;
        Date when = new Date(obs > now ? obs - hour : obs);
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), metar = new SimpleDateFormat("ddHHmm");
        full.setTimeZone(TimeZone.getTimeZone("UTC"));
        metar.setTimeZone(TimeZone.getTimeZone("UTC"));
        long t = Math.round(dbl(r[8], 0)), dew = Math.round(dbl(r[9], 0));
        String observation = r[0] + " " + metar.format(when) + "Z " + String.format(Locale.ROOT, "%03d%02dKT",
                (int) dbl(r[12], 0), (int) dbl(r[11], 0)) + " 10SM " + r[6] + "030 " + (t < 0 ? "M" : "")
                + String.format("%02d", Math.abs(t)) + "/" + (dew < 0 ? "M" : "") + String.format("%02d", Math.abs(dew))
                + " Q" + r[13];
        String json = "{\"weatherObservation\":{\"clouds\":\"" + r[5] + "\",\"weatherCondition\":\"" + r[7]
                + "\",\"observation\":\"" + observation + "\",\"windDirection\":" + (int) dbl(r[12], 0)
                + ",\"ICAO\":\"" + r[0] + "\",\"elevation\":" + r[4] + ",\"cloudsCode\":\"" + r[6] + "\",\"lng\":" + r[3]
                + ",\"temperature\":\"" + r[8] + "\",\"dewPoint\":\"" + r[9] + "\",\"windSpeed\":\"" + r[11]
                + "\",\"humidity\":" + r[10] + ",\"stationName\":\"" + r[1] + "\",\"datetime\":\"" + full.format(when)
                + "\",\"lat\":" + r[2] + ",\"hectoPascAltimeter\":" + r[13] + "}}";
        return new Resp(200, "application/json", json.getBytes(UTF8));
    }

    /** Articles within radius km (default 10), nearest first, at most maxRows (default 5). */
    private static Resp wikipedia(Map<String, String> p) {
        double lat = dbl(arg(p, "lat"), 999), lng = dbl(arg(p, "lng"), 999);
        List<Object[]> hits = byDistance(rows("wikipedia.txt", 6), 1, lat, lng,
                1000 * dbl(arg(p, "radius"), 10));
        int max = (int) dbl(arg(p, "maxRows"), 5);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<geonames>\n");
        for (int i = 0; i < Math.min(max, hits.size()); i++) {
            String[] r = (String[]) hits.get(i)[0];
            b.append("<entry>\n<lang>en</lang>\n<title>").append(esc(r[0])).append("</title>\n<summary>")
                    .append(esc(r[5])).append("</summary>\n<feature>").append(esc(r[3])).append("</feature>\n")
                    .append("<countryCode>").append(esc(r[4])).append("</countryCode>\n<lat>").append(r[1])
                    .append("</lat>\n<lng>").append(r[2]).append("</lng>\n<wikipediaUrl>en.wikipedia.org/wiki/")
                    .append(esc(r[0].replace(' ', '_'))).append("</wikipediaUrl>\n<distance>")
                    .append(fmt((Double) hits.get(i)[1] / 1000, 4)).append("</distance>\n</entry>\n");
        }
        return xml(b.append("</geonames>\n").toString());
    }

    // ------------------------------------------------------------------ FoxyTag

    /** doget.php: newline-terminated lines; "TAG", count, then lat TAB lon TAB type TAB heading per camera. */
    private static Resp foxyTag(Map<String, String> p) {
        String cmd = arg(p, "cmd");
        if (!cmd.equals("init") && !cmd.equals("tagrequest")) return text("KO_CMD\n");
        boolean known = false;
        for (String[] u : rows("foxytag_users.txt", 2)) {
            known |= u[0].equals(p.get("username")) && u[1].equals(p.get("password"));
        }
        if (!known) return text("KO_LOGIN\n");
        List<String[]> cams = rows("speedcams.txt", 4);
        if (cmd.equals("init")) {
            return p.containsKey("version") ? text("OK_INIT\nINF\tWelcome " + p.get("username") + ": FoxyTag knows "
                    + cams.size() + " speed cameras.\\nDrive safely.\n") : text("KO_VERSION\n");
        }
        double lat = dbl(arg(p, "lat"), 0), lon = dbl(arg(p, "lon"), 0);
        // Unlike a real lookup, a position of exactly 0,0 is treated as no GPS fix and answered
        // with an ERR line rather than with cameras.
        if (lat == 0 && lon == 0) return text("ERR\tNo GPS position yet: cannot look up speed cameras.\n");
        List<Object[]> hits = byDistance(cams, 0, lat, lon, dbl(arg(p, "radius"), 5000));
        StringBuilder b = new StringBuilder("TAG\n" + hits.size() + "\n");
        for (Object[] h : hits) {
            String[] r = (String[]) h[0];
            b.append(r[0]).append('\t').append(r[1]).append('\t').append(r[2]).append('\t').append(r[3]).append('\n');
        }
        return text(b.toString());
    }

    // ------------------------------------------------------------------ buddy tracking (fastmaps_server)

    private static final class User {
        String email, password, nick, pin, lat = "", lon = "", alt = "", speed = "", heading = "";
        long posTime, created = System.currentTimeMillis();
        final LinkedHashSet<String> buddies = new LinkedHashSet<String>(); // e-mails of users this one follows
        final List<String> inbox = new ArrayList<String>();

        User(String email, String password, String nick, String pin) {
            this.email = email;
            this.password = password;
            this.nick = nick;
            this.pin = pin;
        }
    }

    private static User byNick(String nick) {
        for (User u : USERS.values()) if (u.nick.equalsIgnoreCase(nick)) return u;
        return null;
    }

    /** The value when it is a number, else def (the app parses these fields as numbers). */
    private static String number(String s, String def) {
        return Double.isNaN(dbl(s == null ? "" : s, Double.NaN)) ? def : s.trim();
    }

    private static String clean(String s) {
        return s == null ? "" : s.replaceAll("[|\r\n]", "").trim();
    }

    /**
     * Buddy tracking commands (cmd=register|login|license|pos|buddies|addbuddy|delbuddy|send|messages).
     * Answers: "error N", or "ok " followed by data: login "ok NICK"; buddies "ok " then one line per buddy
     * "\nnick|lat|lon|alt|ageSeconds|heading" (no position yet: "nick|||0|secondsSinceRegistered|");
     * messages "ok " then "\nfromNick|text" lines (newlines in text as \n); the rest just "ok ".
     */
    static String buddy(Map<String, String> p) {
        String cmd = clean(p.get("cmd")), email = clean(p.get("email")).toLowerCase(Locale.ROOT);
        String password = arg(p, "password"), nick = clean(p.get("nick"));
        String pin = clean(p.get("pin"));
        int at = email.indexOf('@');
        boolean emailOk = at >= 0 && email.indexOf('.', at) >= 0;
        synchronized (USERS) {
            if (cmd.equals("register")) {
                String err = !emailOk ? "error 1" : USERS.containsKey(email) ? "error 2"
                        : !nick.matches("[A-Za-z0-9_-]+") ? "error 5" : byNick(nick) != null ? "error 6"
                        : !pin.matches("[0-9]{4}") ? "error 8" : password.isEmpty() ? "error 4" : null;
                if (err != null) return err;
                User u = new User(email, password, nick, pin);
                USERS.put(email, u);
                saveUsers();
                return "ok ";
            }
            User u = USERS.get(email);
            String err = cmd.equals("license") ? "error 11" : cmd.equals("login") && !emailOk ? "error 1"
                    : u == null ? "error 7" : !u.password.equals(password) ? "error 3" : null;
            if (err != null) return err;
            StringBuilder b = new StringBuilder("ok "); // the app accepts only answers starting "ok "
            if (cmd.equals("login")) {
                return "ok " + u.nick;
            } else if (cmd.equals("pos")) {
                u.lat = number(p.get("lat"), "");
                u.lon = number(p.get("lon"), "");
                u.alt = number(p.get("alt"), "0");
                u.speed = number(p.get("speed"), "");
                u.heading = number(p.get("heading"), "");
                u.posTime = u.lat.isEmpty() || u.lon.isEmpty() ? 0 : System.currentTimeMillis();
            } else if (cmd.equals("buddies")) {
                for (String e : u.buddies) {
                    User f = USERS.get(e);
                    if (f != null) {
                        long age = (System.currentTimeMillis() - (f.posTime == 0 ? f.created : f.posTime)) / 1000;
                        b.append('\n').append(f.nick).append('|').append(f.posTime == 0 ? "||0|" + age + "|"
                                : f.lat + "|" + f.lon + "|" + f.alt + "|" + age + "|" + f.heading);
                    }
                }
            } else if (cmd.equals("addbuddy")) {
                User f = byNick(nick);
                err = !pin.matches("[0-9]{4}") ? "error 8" : f == null ? "error 7" : !f.pin.equals(pin)
                        ? "error 9" : u.buddies.contains(f.email) ? "error 16" : null;
                if (err != null) return err;
                u.buddies.add(f.email);
                saveUsers();
            } else if (cmd.equals("delbuddy")) {
                User f = byNick(nick);
                if (f == null || !u.buddies.remove(f.email)) return "error 10";
                saveUsers();
            } else if (cmd.equals("send")) {
                User f = byNick(clean(p.get("to")));
                if (f == null) return "error 7";
                String t = arg(p, "text");
                f.inbox.add(u.nick + "|" + t.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\\n"));
            } else if (cmd.equals("messages")) {
                for (String m : u.inbox) b.append('\n').append(m);
                u.inbox.clear();
            } else {
                return "error 12";
            }
            return b.toString();
        }
    }

    /** Users file: one user a line, URL-encoded fields: email password nick pin buddy-emails(comma separated). */
    private static void loadUsers() {
        String name = System.getProperty("navfunpro.stubs.users");
        if (name == null || !new File(name).exists()) return;
        synchronized (USERS) {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(name), UTF8))) {
                for (String l = r.readLine(); l != null; l = r.readLine()) {
                    String[] f = l.split(" ", -1);
                    if (f.length >= 5) {
                        User u = new User(decode(f[0]), decode(f[1]), decode(f[2]), decode(f[3]));
                        for (String e : decode(f[4]).split(",")) if (!e.isEmpty()) u.buddies.add(e);
                        USERS.put(u.email, u);
                    }
                }
            } catch (IOException e) {
                log("cannot read users file " + name + ": " + e);
            }
        }
    }

    private static void saveUsers() {
        String name = System.getProperty("navfunpro.stubs.users");
        if (name == null) return;
        try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(name), UTF8))) {
            for (User u : USERS.values()) {
                w.println(enc(u.email) + " " + enc(u.password) + " " + enc(u.nick) + " " + enc(u.pin) + " "
                        + enc(String.join(",", u.buddies)));
            }
        } catch (IOException e) {
            log("cannot write users file " + name + ": " + e);
        }
    }

    private static String enc(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }

    // ------------------------------------------------------------------ tiles

    /**
     * A tile the server does not have: an error text instead of an image, with status 200, since
     * MicroEmulator's HttpConnection (unlike a phone's) gives no body for a 4xx answer. The app shows
     * its "not available" tile for a body that is not an image.
     */
    private static Resp noTile(String why) {
        return text("no tile: " + why + "\n");
    }

    private static Resp tile(int type, Integer x, Integer y, Integer z) throws IOException {
        if (x == null || y == null || z == null || z < 0 || z > 22 || x < 0 || y < 0 || x >= (1 << z) || y >= (1 << z)) {
            return noTile("no such tile");
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Tiles are synthetic, not imagery. Each is drawn from seeded noise (water, land, shaded
        // relief with contour steps), grid lines at round longitudes and latitudes, dots for every
        // data-file feature, and a caption with the type, zoom and tile numbers. The same x, y and
        // z always give the same pixels.
        ImageIO.write(render(type, x, y, z), "png", png);
        return new Resp(200, "image/png", png.toByteArray());
    }

    /** Smooth value noise over global pixel coordinates, in [0,1): continuous across tile borders. */
    private static double noise(double gx, double gy, int z, double cell, int seed) {
        double fx = gx / cell, fy = gy / cell;
        long ix = (long) Math.floor(fx), iy = (long) Math.floor(fy);
        double ux = fx - ix, uy = fy - iy;
        ux = ux * ux * (3 - 2 * ux);
        uy = uy * uy * (3 - 2 * uy);
        double a = hash(ix, iy, z, seed), b = hash(ix + 1, iy, z, seed);
        double c = hash(ix, iy + 1, z, seed), d = hash(ix + 1, iy + 1, z, seed);
        return (a + (b - a) * ux) * (1 - uy) + (c + (d - c) * ux) * uy;
    }

    private static double hash(long x, long y, int z, int seed) {
        long h = x * 0x9E3779B97F4A7C15L + y * 0xC2B2AE3D27D4EB4FL + z * 0x165667B19E3779F9L + seed * 0x27D4EB2FL;
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 29)) * 0x94D049BB133111EBL;
        return ((h ^ (h >>> 32)) >>> 11) * 0x1.0p-53;
    }

    private static double lonToGx(double lon, int z) {
        return (lon + 180) / 360 * 256 * Math.pow(2, z);
    }

    private static double latToGy(double lat, int z) {
        double r = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * 256 * Math.pow(2, z);
    }

    private static double gyToLat(double gy, int z) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * gy / (256 * Math.pow(2, z))))));
    }

    private static double gxToLon(double gx, int z) {
        return gx / (256 * Math.pow(2, z)) * 360 - 180;
    }

    private static int mix(int c1, int c2, double t) {
        t = Math.max(0, Math.min(1, t));
        int r = (int) (((c1 >> 16) & 255) * (1 - t) + ((c2 >> 16) & 255) * t);
        int g = (int) (((c1 >> 8) & 255) * (1 - t) + ((c2 >> 8) & 255) * t);
        return (r << 16) | (g << 8) | (int) ((c1 & 255) * (1 - t) + (c2 & 255) * t);
    }

    private static double elevation(double gx, double gy, int z) {
        return noise(gx, gy, z, 90, 1) * 0.7 + noise(gx, gy, z, 23, 2) * 0.3;
    }

    static BufferedImage render(int type, int tx, int ty, int z) {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int py = 0; py < 256; py++) {
            for (int px = 0; px < 256; px++) {
                double gx = tx * 256.0 + px, gy = ty * 256.0 + py;
                double h = elevation(gx, gy, z), water = noise(gx, gy, z, 170, 3);
                int rgb;
                if (type == MAP) {
                    rgb = water > 0.8 ? 0xAAC6EE : h > 0.7 ? 0xC6E5B0 : 0xF2EFE9;
                } else if (type == SATELLITE) {
                    rgb = water > 0.8 ? mix(0x1C3148, 0x2A4A66, noise(gx, gy, z, 6, 4))
                            : mix(mix(0x2E4A26, 0x7C6B48, h), 0x101010, noise(gx, gy, z, 4, 5) * 0.45);
                } else {
                    // Relief shading compares each pixel's elevation with its upper-left
                    // neighbour's, times 25. A positive difference blends toward white and a
                    // negative one toward black, capped at 45 percent. A contour pixel is marked
                    // where h * 14 changes its integer step from the left or upper neighbour.
                    double shade = (h - elevation(gx - 1, gy - 1, z)) * 25;
                    rgb = mix(h < 0.45 ? mix(0x9CC48A, 0xE4DCA0, h / 0.45) : mix(0xE4DCA0, 0xB08860, (h - 0.45) / 0.4),
                            shade > 0 ? 0xFFFFFF : 0x000000, Math.min(0.45, Math.abs(shade)));
                    if ((int) (h * 14) != (int) (elevation(gx - 1, gy, z) * 14)
                            || (int) (h * 14) != (int) (elevation(gx, gy - 1, z) * 14)) {
                        rgb = mix(rgb, 0x8A6A40, 0.6);
                    }
                }
                img.setRGB(px, py, rgb);
            }
        }
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double west = gxToLon(tx * 256.0, z), east = gxToLon(tx * 256.0 + 256, z);
        double north = gyToLat(ty * 256.0, z), south = gyToLat(ty * 256.0 + 256, z);
        // The grid step is a 1, 2 or 5 multiple of a power of ten, giving about 2 to 10 lines
        // across a tile. For example, a 0.35-degree span gives 10^floor(log10(0.175)) = 0.1. Since
        // 0.35 / 0.1 = 3.5 is below 4, the step stays 0.1.
        double step = Math.pow(10, Math.floor(Math.log10((east - west) / 2)));
        step *= (east - west) / step >= 10 ? 5 : (east - west) / step >= 4 ? 2 : 1;
        Color line = type == MAP ? new Color(0xFFFFFF) : type == SATELLITE ? new Color(0xE0E060) : new Color(0x808080);
        Color label = type == SATELLITE ? Color.WHITE : Color.DARK_GRAY;
        // graticule ("streets" on the map): lines at round longitudes / latitudes
        for (double lon = Math.ceil(west / step) * step; lon < east; lon += step) {
            int px = (int) Math.round(lonToGx(lon, z) - tx * 256.0);
            g.setColor(line);
            g.setStroke(new BasicStroke(type == MAP ? 4 : 1));
            g.drawLine(px, 0, px, 255);
            g.setColor(label);
            text(g, fmt(lon, 6).replaceAll("\\.?0+$", ""), px + 3, 252, 9);
        }
        for (double lat = Math.ceil(south / step) * step; lat < north; lat += step) {
            int py = (int) Math.round(latToGy(lat, z) - ty * 256.0);
            g.setColor(line);
            g.setStroke(new BasicStroke(type == MAP ? 4 : 1));
            g.drawLine(0, py, 255, py);
            g.setColor(label);
            text(g, fmt(lat, 6).replaceAll("\\.?0+$", ""), 3, py - 3, 9);
        }
        g.setStroke(new BasicStroke(1));
        // features from the data files: places red, businesses orange, Wikipedia blue, cameras black, weather cyan
        Object[][] layers = {{"places.txt", 8, 6, 0, 0xD02020}, {"businesses.txt", 11, 8, 0, 0xF08000},
            {"wikipedia.txt", 6, 1, 0, 0x2050D0}, {"speedcams.txt", 4, 0, -1, 0x000000}, {"weather.txt", 14, 2, 1, 0x00A0C0}};
        for (Object[] layer : layers) {
            for (String[] r : rows((String) layer[0], (Integer) layer[1])) {
                int latCol = (Integer) layer[2], nameCol = (Integer) layer[3];
                int px = (int) Math.round(lonToGx(dbl(r[latCol + 1], 0), z) - tx * 256.0);
                int py = (int) Math.round(latToGy(dbl(r[latCol], 0), z) - ty * 256.0);
                if (px >= -200 && px < 261 && py >= -10 && py < 266) {
                    g.setColor(new Color((Integer) layer[4]));
                    g.fillOval(px - 4, py - 4, 9, 9);
                    if (z >= 12 && nameCol >= 0) {
                        g.setColor(type == SATELLITE ? Color.WHITE : Color.BLACK);
                        text(g, r[nameCol], px + 6, py + 4, 10);
                    }
                }
            }
        }
        g.setColor(new Color(0x999999));
        g.drawRect(0, 0, 255, 255);
        g.setColor(type == SATELLITE ? Color.WHITE : new Color(0x303030));
        text(g, new String[] {"MAP", "SAT", "TERRAIN"}[type] + " z" + z + " x" + tx + " y" + ty, 4, 14, 11);
        text(g, fmt(north, 5) + ", " + fmt(west, 5), 4, 27, 9);
        g.dispose();
        return img;
    }

    /** Draws text unless this machine has no usable fonts (headless JVMs without fontconfig). */
    private static void text(Graphics2D g, String s, int x, int y, int size) {
        if (!fontsOk) return;
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, size));
            g.drawString(s, x, y);
        } catch (Throwable t) {
            fontsOk = false;
            log("no fonts, tiles drawn without text: " + t);
        }
    }
}
