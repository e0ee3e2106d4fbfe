/*
 * Reads NMEA sentences from a stream connection on a low-priority background thread and keeps the
 * last position parsed from them. The constructor opens the connection and starts the thread,
 * which ends when running is cleared by stop() or by a read error. The thread and getPosition()
 * share position and positionTime under lock.
 */
package unnamed;

import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class GpsReader implements Locatable, Runnable {

    /** serial or file reader handle */
    private InputStreamReader reader = null;
    
    /** connection handle */
    private StreamConnection conn = null;

    /**
     * Volatile, so clearing it in stop() is seen by the reader thread.
     */
    volatile private boolean running = false;
    
    private Object lock = new Object();
    
    private GeoPoint position = null;
    
    private long positionTime=0;
    
    /**
     * GPS position
     * 
     * @param s - connection string
     */
    public GpsReader(String url) throws Exception {
          try {
                conn = (StreamConnection) Connector.open(url, Connector.READ);
                reader = new InputStreamReader(conn.openInputStream());
                
                Thread t = new Thread(this);
                t.setPriority(Thread.MIN_PRIORITY);
                
                System.out.println("l4");
                // If opening fails, running stays false and getPosition() always returns null.
                running = true;
                t.start();
          }catch (Exception e) {
                System.out.println("l8");
          }

    }

    /**
     * stop reading and close the connection
     */
    public final void stop() {
        running = false;
          try {
              if (reader != null) reader.close();
              if (conn != null) conn.close();
            } catch (Exception e) {
          }
    }

    public final GeoPoint getPosition() {
    	if(!running){
    		return null;
    	}
        synchronized (lock) {
        	// With positionTime 10000 ms behind now the position is returned; at 25000 ms it is
        	// null.
        	long now = System.currentTimeMillis();
        	// position older than 20 s is not valid
        	if(now-positionTime > 20000){
        		return(null);
        	}
            return(position);	
        }
    }

    /**
     * run GPS reading thread, parse NMEA sentences
     */
    public final void run() {

        // monitor stream
        while (running) {

            try {
              
        	  int read;
        	  String line = new String();
	          // Reads one character at a time until a carriage return (13) ends the sentence.
	          while (running && ((read = reader.read())!= 13)) {
	            if (read != -1){
	            	// Set on the first byte read and never cleared.
	            	received = true;
	            }
	            line = line + (char) read;
	          }                
	
	          Thread.sleep(10);

	          // remove the first and the last character
	          String sentence = line.substring(1, line.length() - 1);
	          if(running){
		  			GeoPoint parsed = GpsParser.parseSentence(sentence);
		  			// Sentences that do not parse leave the last good position and its time in
		  			// place.
		  			synchronized (lock) {
		  	               if(parsed != null){
		  		               this.position = parsed;
		  		               this.positionTime = parsed.timestamp;	
		  	               }
		  	        }
	          }
            } catch(Exception e) {
                // Any error closes the stream and clears running, so the loop ends.
                this.stop();
            }
        }
    }

    /**
     * @return true = data has been received
     */
    public final boolean isReady() {
        return(received);
    }
    
    private boolean received = false;
}
