package unnamed;

import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class GpsReader implements Locatable, Runnable {

    /** serial or file reader handle */
    private InputStreamReader reader = null;
    
    /** connection handle */
    private StreamConnection conn = null;

    volatile private boolean running = false;
    
    private Object lock = new Object();
    
    private GeoPoint gp = null;
    
    private long tt=0;
    
    /**
     * GPS position
     * 
     * @param s - connection string
     */
    public GpsReader(String s) throws Exception {
          try {
                conn = (StreamConnection) Connector.open(s, Connector.READ);
                reader = new InputStreamReader(conn.openInputStream());
                
                Thread t = new Thread(this);
                t.setPriority(Thread.MIN_PRIORITY);
                
                System.out.println("l4");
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
        	long cT = System.currentTimeMillis();
        	// position older than 20 s is not valid
        	if(cT-tt > 20000){
        		return(null);
        	}
            return(gp);	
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
	          while (running && ((read = reader.read())!= 13)) {
	            if (read != -1){
	            	recieved = true;
	            }
	            line = line + (char) read;
	          }                
	
	          Thread.sleep(10);

	          // remove the first and the last character
	          String ss = line.substring(1, line.length() - 1);
	          if(running){
		  			GeoPoint gp2 = GpsParser.parseSentence(ss);
		  			synchronized (lock) {
		  	               if(gp2 != null){
		  		               this.gp = gp2;
		  		               this.tt = gp2.timestamp;	
		  	               }
		  	        }
	          }
            } catch(Exception e) {
                this.stop();
            }
        }
    }

    /**
     * @return true = data has been received
     */
    public final boolean isReady() {
        return(recieved);
    }
    
    private boolean recieved = false;
}
