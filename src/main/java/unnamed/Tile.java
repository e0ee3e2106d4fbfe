/*
 * Holds one map tile, identified by column, row, zoom and map type, and turns it into a drawable
 * image. load() fills raw bytes from an on-device tile cache, from HTTP servers, or both,
 * depending on the cache mode. getImage() later decodes those bytes once, keeps the image and
 * drops the bytes. All tiles share static state: URL prefixes fetched once from the server, the
 * cache layout read by checkCache(), which must succeed before any cache read happens, and lazily
 * drawn placeholder images.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Represents a single map tile in the app
// Handles fetching, loading from cache, and rendering
public final class Tile {
    private int zoom;
    private int tileX;
    private int tileY;
    private int mapType;

    /**
     * Raw encoded image bytes from the cache or the network; null until loaded, and null again
     * once getImage decodes them.
     */
    private byte[] tileData;
    public long lastUsed = 0;

    private Image cachedImage = null;
    /**
     * True while cachedImage may still be replaced by decoding newly loaded bytes; set false once
     * a decode attempt finishes.
     */
    private boolean imageStale = true;

    private static final Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static String mapsPrefix = null;
    private static String earthPrefix = null;
    private static String terrainPrefix = null;

    private static Image errorImage = null;
    private static Image emptyImage = null;

    /**
     * Cache layout from cache.conf; the -1 start values keep loadFromCache disabled until
     * checkCache parses a valid file.
     */
    private static int hashSize = -1;
    private static int tilesPerFile = -1;

    /**
     * Indexed by mapType to form the cache directory name, e.g. type 1 at zoom 5 reads from
     * GoogleSat_5/.
     */
    public String[] typeNames = {"GoogleMap", "GoogleSat", "GoogleTer"};

    public final void clear() {
        cachedImage = null;
        tileData = null;
    }

    public final String toString() {
        return "x=" + tileX + " y=" + tileY + " zoom=" + zoom + " type=" + mapType;
    }

    public final TileKey toKey() {
        return new TileKey(tileX, tileY, zoom, mapType);
    }

    public Tile() {
        tileX = 0;
        tileY = 0;
        zoom = 0;
        mapType = 0;
    }

    public Tile(TileKey key) {
        tileX = key.x;
        tileY = key.y;
        zoom = key.zoom;
        mapType = key.type;
    }

    /**
     * Compares the TileKey built from coordinates, zoom and type, so cached image and bytes play
     * no part.
     */
    public final boolean equals(Object other) {
        if (other instanceof Tile) {
            Tile tile = (Tile) other;
            return toKey().equals(tile.toKey());
        }
        return false;
    }

    private static void fetchPrefixes() throws Exception {
        try {
            HttpFetcher client = new HttpFetcher();
            String text = "/fastmaps_server/fastmaps_server?cmd=getprefix";
            byte[] response = client.fetchWithRetry(
                null, text, false, AppContext.fastmapsServers
            );
            text = new String(response);
            Tokenizer tok = new Tokenizer(text, " ");
            System.out.println("s=" + text);
            // The reply is space-separated; the first token is skipped and the next three are the
            // map, satellite and terrain prefixes, in that order.
            tok.next();
            mapsPrefix = tok.next();
            System.out.println("maps_prefix=" + mapsPrefix);
            earthPrefix = tok.next();
            System.out.println("earth_prefix=" + earthPrefix);
            terrainPrefix = tok.next();
            System.out.println("terrain_prefix=" + terrainPrefix);
            // Saved to settings so the catch branch can reuse the last known prefixes when the
            // server cannot be reached.
            AppContext.settings.mapsPrefix = mapsPrefix;
            AppContext.settings.earthPrefix = earthPrefix;
            AppContext.settings.terrainPrefix = terrainPrefix;
            AppContext.settings.save();
        } catch (Exception e) {
            System.out.println("/fastmaps_server/fastmaps_server?cmd=getprefix)   down");
            mapsPrefix = AppContext.settings.mapsPrefix;
            earthPrefix = AppContext.settings.earthPrefix;
            terrainPrefix = AppContext.settings.terrainPrefix;
        }

    }

    public final void load() throws Exception {
        boolean loaded = false;
        // cacheMode 0 goes straight to the network, 1 tries the cache and falls back to the
        // network, and 2 reads the cache only; the network is skipped whenever the app is offline.
        if (AppContext.settings.cacheMode > 0) {
            loaded = this.loadFromCache();
        }

        if (!loaded && AppContext.settings.cacheMode < 2 && AppContext.online) {
            this.loadByType();
        }

    }

    private void loadByType() throws Exception {
        // Type 1 loads satellite, type 0 loads road map, and every other value is treated as
        // terrain.
        if (mapType == 1) {
            this.loadEarth();
        } else if (mapType == 0) {
            this.loadMaps();
        } else {
            this.loadTerrain();
        }

    }

    private void loadMaps() throws Exception {
        // Prefixes are fetched lazily on the first network load.
        if (mapsPrefix == null) {
            fetchPrefixes();
        }

        HttpFetcher client = new HttpFetcher();

        try {
            System.gc();
            // The zoom sent is 17 minus the tile zoom, so tile zoom 5 is requested as zoom=12.
            String path = mapsPrefix + "&x=" + tileX + "&y=" + tileY + "&zoom=" + (17 - zoom);
            tileData = client.fetchWithRetry(
                null, path, true, AppContext.tileServers
            );
        } catch (Exception e) {
            tileData = null;
            // Any download failure clears the bytes and is rethrown as a localized network error
            // message.
            throw new Exception(UiStrings.mapNetworkError[AppContext.languageIndex]);
        }

    }

    private void loadTerrain() throws Exception {
        if (terrainPrefix == null) {
            fetchPrefixes();
        }

        HttpFetcher client = new HttpFetcher();

        try {
            System.gc();
            // Same query layout as road maps, but built on the terrain prefix and sent to the
            // terrain servers.
            String path = terrainPrefix + "&x=" + tileX + "&y=" + tileY + "&zoom=" + (17 - zoom);
            tileData = client.fetchWithRetry(
                null, path, true, AppContext.terrainServers
            );
        } catch (Exception e) {
            tileData = null;
            throw new Exception(UiStrings.mapNetworkError[AppContext.languageIndex]);
        }

    }

    // Builds the quadtree key: 't' followed by one of q/r/t/s per zoom level
    private static String quadKey(int x, int y, int levels) {
        // Coordinates outside the 2^levels grid yield the string "error" instead of a key.
        int size = MathUtils.intPow(2, levels);
        if (x >= 0 && x < size && y >= 0 && y < size) {
            String key = "";
            char[] quadrants = new char[]{'q', 'r', 't', 's'};

            for (int level = levels; level >= 1; --level) {
                int column = x % 2;
                // Each level takes the low bits of x and y: (0,0) gives q, (1,0) r, (0,1) t and
                // (1,1) s. The letter is prepended because bits are read from the finest level
                // upward.
                char quadrant = quadrants[y % 2 * 2 + column];
                key = quadrant + key;
                x /= 2;
                y /= 2;
            }

            // Example: x=1, y=2, levels=2 gives r, then t, so the key is tr and the result is ttr.
            return 't' + key;
        } else {
            return "error";
        }
    }

    private void loadEarth() throws Exception {
        if (earthPrefix == null) {
            fetchPrefixes();
        }

        HttpFetcher client = new HttpFetcher();

        try {
            System.gc();
            // Satellite tiles are addressed by quadtree key rather than by x, y and zoom.
            String path = earthPrefix + "&t=" + quadKey(tileX, tileY, zoom);
            tileData = client.fetchWithRetry(
                null, path, true, AppContext.satelliteServers
            );
        } catch (Exception e) {
            tileData = null;
            throw new Exception(UiStrings.mapNetworkError[AppContext.languageIndex]);
        }

    }

    public final Image getImage() {
        // A decoded image is reused, and a placeholder is also kept while no new bytes have
        // arrived.
        if (cachedImage != null) {
            if (!imageStale) {
                return cachedImage;
            }
            if (tileData == null) {
                return cachedImage;
            }
        }

        if (tileData == null) {
            // The shared loading image is stored but imageStale stays true, so bytes loaded later
            // still get decoded on a later call.
            cachedImage = getLoadingImage();
        } else {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(tileData);
            DataInputStream dataStream = new DataInputStream(byteStream);
            try {
                cachedImage = Image.createImage(tileData, 0, tileData.length);
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    dataStream.close();
                    byteStream.close();
                } catch (Exception closeError) {
                }

                System.out.println("make white picture");
                // Bytes that fail to decode are replaced by the shared not-available placeholder.
                cachedImage = getErrorImage();
            }

            imageStale = false;
            // Bytes are dropped after a decode attempt, so refreshing the image needs a new
            // load().
            tileData = null;
        }

        return cachedImage;
    }

    private static Image getErrorImage() {
        if (errorImage == null) {
            errorImage = createPlaceholder(UiStrings.notAvailableLabel[AppContext.languageIndex]);
        }

        return errorImage;
    }

    public static Image getLoadingImage() {
        if (emptyImage == null) {
            emptyImage = createPlaceholder(UiStrings.loadingLabel[AppContext.languageIndex]);
        }

        return emptyImage;
    }

    private static Image createPlaceholder(String label) {
        // Placeholders are tile-sized, filled, outlined and labelled at the centre; the getters
        // draw each one once and every tile shares it.
        Image image = Image.createImage(CachedPoint.tileWidth(), CachedPoint.tileHeight());
        Graphics graphics = image.getGraphics();
        graphics.setColor(11843258);
        graphics.fillRect(0, 0, CachedPoint.tileWidth(), CachedPoint.tileHeight());
        graphics.setColor(5592664);
        graphics.drawRect(0, 0, CachedPoint.tileWidth(), CachedPoint.tileHeight());
        graphics.setColor(0);
        graphics.setFont(labelFont);
        graphics.drawString(label, image.getWidth() / 2, image.getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
        return image;
    }

    public static boolean checkCache(String path) {
        FileConnection connection = null;
        DataInputStream stream = null;
        boolean ret = false;
        System.out.println("fsCHeckPath " + path);

        try {
            // The path must end with a separator because cache.conf is appended directly; the file
            // is read byte by byte as single-byte characters.
            connection = (FileConnection) Connector.open("file:///" + path + "cache.conf", Connector.READ);
            stream = connection.openDataInputStream();
            StringBuffer buffer = new StringBuffer();

            int read;
            while ((read = stream.read()) != -1) {
                buffer.append((char) read);
            }

            String conf = buffer.toString();

            try {
                System.out.println("'" + AppContext.extractLine(conf, "hash_size=") + "'");
                hashSize = Integer.parseInt(AppContext.extractLine(conf, "hash_size="));
                System.out.println("s=" + conf);
                System.out.println("'" + AppContext.extractLine(conf, "tiles_per_file=") + "'");
                tilesPerFile = Integer.parseInt(AppContext.extractLine(conf, "tiles_per_file="));
                // Only the one-tile-per-file layout is accepted; any other value shows a notice
                // and leaves the cache unusable.
                if (tilesPerFile != 1) {
                    AppContext.showNotice(UiStrings.wrongTileFilesError[AppContext.languageIndex]);
                } else {
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppContext.showNotice(UiStrings.cacheConfInvalidError[AppContext.languageIndex]);
            }
        } catch (Exception e) {
            // A failure to open or read the file is reported as an invalid cache directory.
            AppContext.showNotice(UiStrings.invalidGMapMakerDirError[AppContext.languageIndex]);
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }

        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }

        return ret;
    }

    private boolean loadFromCache() {
        boolean ret = false;

        // Both checks fail until checkCache has succeeded, so the cache is skipped and false is
        // returned.
        if (hashSize >= 1 && tilesPerFile == 1) {
            StringBuffer path = null;
            FileConnection connection = null;
            DataInputStream stream = null;

            try {
                path = new StringBuffer();
                path.append(AppContext.settings.cachePath);
                path.append(typeNames[this.mapType]);
                path.append("_");
                path.append(this.zoom);
                path.append("/");
                if (hashSize > 1) {
                    // With hash_size 10, tile x=3, y=7 goes to bucket (768+7)%10 = 5, giving e.g.
                    // GoogleMap_5/5/3_7.mgm; with hash_size 1 there is no bucket directory.
                    int bucket = (256 * this.tileX + this.tileY) % hashSize;
                    path.append(bucket);
                    path.append("/");
                }

                path.append(this.tileX);
                path.append("_");
                path.append(this.tileY);
                path.append(".mgm");
                String fileName = path.toString();
                System.out.println("Retrieve file " + fileName);
                connection = (FileConnection) Connector.open("file:///" + fileName, Connector.READ);
                stream = connection.openDataInputStream();
                // The buffer is sized from the file length and filled completely; any failure,
                // including a missing file or a mapType outside typeNames, leaves ret false.
                tileData = new byte[(int) connection.fileSize()];
                stream.readFully(tileData);
                ret = true;
            } catch (Exception e) {
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }

        System.out.println("ret=" + ret);
        return ret;
    }
}
