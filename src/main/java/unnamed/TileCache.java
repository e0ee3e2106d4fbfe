package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * map tile cache
 * 
 */
public final class TileCache implements Runnable {
	
	/**
	 * Loads the three icons used for image type 3; a missing resource fails the constructor. Keeps
	 * 4 tiles until setViewSize is called.
	 */
	public TileCache() throws Exception {
		for (int i = 0; i < 3; i++) {
			icons[i] = Image.createImage("/icons/raster" + (i + 1) + ".png");
		}
		minTiles = 4;
		this.start();
		
	}
	
    /**
     * start the loading thread
     */
    public final void start() {
		// Guard so repeated calls do not start a second loader; after an Error stops the thread,
		// start() runs a new one.
		if (running == false) {
			// run thread
			Thread t = new Thread(this);
			t.setPriority(Thread.MIN_PRIORITY);
			running = true;
			t.start();
		}
    }

    /*
     * set view size so that the cache knows the minimum number of tiles to keep in memory
     */
    public final void setViewSize(int dx, int dy) {
		// Tiles covering the view plus two extra per axis; with 100x100 tiles a 240x320 view needs
		// (2+2)*(3+2)=20.
		minTiles = (dx/CachedPoint.tileWidth() + 2) * (dy/CachedPoint.tileHeight() + 2);
    }

    /*
     * set display for reload
     */
    public MapScreen listener = null;
    
    public final void clearListener() {
    	listener = null;
    }
    
    /** cached tiles: <TileKey, Tile> */
    private Hashtable tileMap = new Hashtable();

    /** minimum tiles to keep in memory */
    private int minTiles;

	/** max number of sequential errors */
	private static int errorLimit = 20;
	private int errorCount = errorLimit;

    /**
     * clean image cache
     */
    private void trimCache() {
    	
        Runtime rt = Runtime.getRuntime();
        System.out.println("free bytes=" + rt.freeMemory());
        System.out.println("min_number_of_tiles=" + minTiles);
        System.out.println("MyConstants.MYSTORAGE_GENERIC.max_tiles=" + AppContext.settings.maxTiles);

    	// Eviction stops at the larger of maxTiles and minTiles, so a small maxTiles cannot evict
    	// tiles needed for the view.
    	while (tileMap.size() > AppContext.settings.maxTiles
                	&& tileMap.size() > minTiles
    			) {

            synchronized(tileMap) {
                /* find oldest entry */
                Tile oldestEntry = null;
                for(Enumeration ee = tileMap.elements(); ee.hasMoreElements(); ) {
                	Tile mti = (Tile) ee.nextElement();
                    if(oldestEntry==null || mti.lastUsed < oldestEntry.lastUsed) {
                            oldestEntry = mti;            
                    }
                }

                /* remove oldest entry */
                System.out.println("remove " + oldestEntry);
                // Least recently used tile is cleared, then removed by its key.
                oldestEntry.clear();
                tileMap.remove(oldestEntry.toKey());
                System.out.println("images.size=" + tileMap.size());
            }
        } 
    }

    /** 1 week in ms */
    private static long maxAge = (7 * (24 * 60 * 60 * 1000)) ;

    /** default icons */
    private Image icons[] = new Image[3];

    /**
     * get image from cache, queue it for loading if missing or outdated
     * 
     * @param x
     * @param y
     * @param z
     * @param imageType
     * @return cached image or null
     */
    public final Image getImage(int x, int y, int z, int imageType) {

    	// image type 3 uses the default icons
    	if (imageType == 3) {
    		// Type 3 never touches the cache or queue; the icon is picked by z modulo 3.
    		return icons[z % 3];
    	}
    	
        TileKey tk = new TileKey(x, y, z, imageType);
        Object imageContainer = null;
        synchronized (tileMap) {
        	imageContainer = tileMap.get(tk);
        }
        Tile imgTile = null;
        if(imageContainer != null) {
            imgTile = (Tile)imageContainer;
            /* return item - update timestamp */
            if((imgTile.getImage() != null) || (imgTile.lastUsed + maxAge >= System.currentTimeMillis())) {
                imgTile.lastUsed = System.currentTimeMillis();
                return imgTile.getImage();
            }
            System.out.println("getImage (" + x + "," + y + "," + z + " reload");
            synchronized (tileMap) {
            	TileKey coord = imgTile.toKey();
            	System.out.println("c5");
            	tileMap.remove(coord);
            }
            // A stale entry is dropped and a fresh tile queued under the same key.
            imgTile = new Tile(tk);
        } else {
        	imgTile = new Tile(tk);
        } 

        enqueue(imgTile);

        // Null means queued; the listener is refreshed after loading so the caller repaints.
        return null;
    }
    
    // load queue
    private Vector queue = new Vector();

    // enque for loading
    private void enqueue(Tile tile) {
    	// Duplicates are found with equals, so repeated paints do not queue the same tile twice.
    	synchronized (queue) {
    		for (int ii = 0; ii < queue.size(); ii++) {
    			if (tile.equals(queue.elementAt(ii))) {
    				return;
    			}
    		}
    		queue.addElement(tile);
    	}
    }
    
    private boolean isCached(Tile tile) {
        Object imageContainer = null;
        synchronized (tileMap) {
        	imageContainer = tileMap.get(tile.toKey());
        }
    	if (imageContainer != null) {
            Tile imgTile = (Tile) imageContainer;
            // Unlike getImage, a tile counts as cached only with an image and within maxAge, so
            // the loader reloads expired entries.
            if ((imgTile.getImage() != null) && (imgTile.lastUsed + maxAge >= System.currentTimeMillis())) {
            	return true;
            } else {
            	return false;
            }
        } else {
        	return false;
        }
    }
    
    public final void clearQueue() {
    	synchronized (queue) {
    		queue.removeAllElements();
    	}
    }
    
    private Tile peekQueue() {
    	Tile tile = null;
    	synchronized (queue) {
    		if (queue.size() > 0) {
    			tile = ((Tile) queue.elementAt(0));
    		} 
    	}
    	return tile;
    }
    
    private void dequeue() {
    	synchronized (queue) {
    		if (queue.size() > 0) {
    			queue.removeElementAt(0);
    		}
    	}
    }
    
    
    private void store(Tile tile) {
        // remove obsolete entries
        trimCache();
        // Trim runs before the put, so the map may hold one tile above the limit afterwards.
        tile.lastUsed = System.currentTimeMillis();
        // store
        synchronized (tileMap) {
        	tileMap.put(tile.toKey(), tile);
        }
    }
    
    // loading counter
    private int loadCount = 0;

    private boolean running = false;
    
    //
    // load queued images
    // 

    /**
     * run thread: load queued tiles and store them in the cache
     */
    public final void run() {
    	
    	while(running) {

    		try {

    			// stop loading 90 min after start unless debug is enabled
    			if (!AppContext.debugEnabled && System.currentTimeMillis() > (AppContext.startTimeMillis + 5400000L)) {
    				// 5,400,000 ms is 90 min; after that, queued tiles are not loaded unless debug
    				// is on.
    				continue;
    			}

    			Tile tile = null;

    			if ((tile = peekQueue()) != null) {
    				// dequeue
    				dequeue();
    				
    				if(!isCached(tile)) {

    					// Listener copied first so a clearListener during the load cannot cause a
    					// null dereference below.
    					MapScreen lst = listener;
    					
    					loadCount++;

    					// If load throws, the tile is already dequeued and not stored; the next
    					// getImage queues it again.
    					tile.load();

    					// store (cache) image
    					store(tile);

    					if (lst != null) {
                        	// repaint display
                        	lst.refresh(); 
    					}
    				}
    				
    				Thread.sleep(100);
    			} else {
    				// wait and retry later
    				Thread.sleep(300);
    			}
    		}
        	catch(Throwable t) {
                    if(t instanceof Exception){
                            errorCount = (errorCount > errorLimit) ? 0 : errorCount + 1;
                    	t.printStackTrace();
                        /* wait for network */
                        try{ Thread.sleep(300); }catch(Exception e){}
                    } else {
                        // Errors such as running out of memory stop the loader; exceptions only
                        // pause it for 300 ms.
                        running = false;
                    }
                }
            }
    }
}
