/*
 * Loads emoticons from a properties resource where each line holds a keyword, a space and an image
 * name, then loads that PNG. Every line fills the keywords and images lists with matching indexes.
 * Only a line whose image differs from the previous line also adds to the picker lists.
 * replaceEmoticons puts one marker character in place of each keyword, and drawEmoticon uses the
 * same index to find the image.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds constant table of emoticons, and their keywords.
 */
public final class EmoticonTable {
    /**
     * keywords and images are parallel and indexed by file line; uniqueImages and uniqueKeywords
     * are indexed by picker position.
     */
    private Vector keywords, images, labels, uniqueKeywords, uniqueImages;
    /**
     * These hold the largest height and width among the loaded images.
     */
    public int maxHeight, maxWidth;
    
    public EmoticonTable() throws Exception {
    	keywords = new Vector(5, 5);
    	images = new Vector(5, 5);
    	labels = new Vector(5, 5);
    	uniqueKeywords = new Vector(5, 5);
    	uniqueImages = new Vector(5, 5);
    	maxHeight = 0;
    	maxWidth = 0;
    	
    	// state records the last step reached, and filename the last line or path, so the failure
    	// message shows where loading stopped.
    	int state = 1;
    	String filename = "";
    	
    	try {
    		state = 2;
    		final InputStream db = getClass().getResourceAsStream("/emoticons/emoticon.properties");
    		state = 3;
    		final InputStreamReader tableStream = new InputStreamReader(db);
    		state = 4;
    		final StringBuffer tx = new StringBuffer();
    		state = 5;
    		String prevFilename = null;
    		state = 6;
    		while (true) {
    			int ch = tableStream.read();
    			state = 7;
    			if (ch == -1) break;
    			// A line is handled only when a line break ends it, so each entry needs a trailing
    			// line break; empty lines and lines with no space are skipped.
    			if (ch == '\n' || ch == '\r') {
    				state = 8;
    				if (tx.length() > 0) {
        				state = 9;
    					final String tx2 = tx.toString();
        				filename = tx2;
        				state = 10;
    					int sp = tx2.indexOf(' ');
        				state = 11;
    					if (sp != -1) {
            				state = 12;
    						// The keyword is the text before the first space, and the image name
    						// is everything after it.
    						String keyword = tx2.substring(0, sp);
            				state = 13;
    						keywords.addElement(keyword);
            				state = 14;
    						String file = tx2.substring(sp + 1, tx2.length());
            				state = 15;
    						String imagePath = "/emoticons/" + file + ".png";
            				state = 16;
    						filename = imagePath;
    						
    						Image currentImage = Image.createImage(imagePath);
        					state = 17;
    						images.addElement(currentImage);
    						
        					state = 18;
    						maxHeight = Math.max(maxHeight, currentImage.getHeight());
        					maxWidth = Math.max(maxWidth, currentImage.getWidth());
        					
        					state = 19;
        					state = 20;
    						// This compares against the previous line only, so a repeat of an
    						// image that is not on the next line is added to the picker again.
    						if (!imagePath.equals(prevFilename)) {
    	    					state = 21;
    							// only the first keyword of an image goes
    							// to the picker tables
    							uniqueImages.addElement(currentImage);
    	    					state = 22;
    							labels.addElement(file.replace('_', ' '));
    	    					state = 23;
    							uniqueKeywords.addElement(keyword);
    	    					state = 24;
    						}
    						
        					state = 25;
    						prevFilename = imagePath;
    					}
    				}
        			state = 26;
    				tx.setLength(0);
    			} else {
        			state = 27;
        			tx.append((char)ch);
        			state = 28;
    			}
    		}
    	} catch (final Exception ex) {
    		ex.printStackTrace();
    		Assert.check(false, "Unable to load emoticons, db=" + state + " file=" + filename);
    	}
    }
    
    public final String replaceEmoticons(final String src) throws Exception {
    	String temp = src;
    	int pos;
    	for (int i = 0; i < keywords.size(); i++) {
			String keyword = (String)keywords.elementAt(i);
    		while ((pos = temp.indexOf(keyword)) != -1) {
    			// Keyword index i becomes the character (char)(-i-3), so index 0 maps to 0xFFFD
    			// and index 1 to 0xFFFC. Keywords are matched in file order, so an earlier keyword
    			// takes any text that a later one also contains.
    			int c = -i - 2 - 1;
    			temp = replaceRange(temp, pos, keyword.length(), (char)c);
    		}
    	}
    	return temp;
    }

    /**
     * Replaces range of characters.
     * 
     * @param len length of the replaced range
     */
    private static String replaceRange(final String src, final int start, final int len, final char replacement) throws Exception {
    	Assert.check(replacement <= 0xFFFF, "internal error 200504231025");
    	return src.substring(0, start) + replacement + src.substring(start + len, src.length());
    }
    
    /**
     * Draws emoticon to the position.
     * Used index is database index, not user-displayed unique index.
     * @return Width of the image
     */
    public final int drawEmoticon(int index, final Graphics g, final int x, final int y, final boolean draw) {
    	// The width is returned even when draw is false, so callers can measure text without
    	// drawing.
    	final Image image = (Image)images.elementAt(index);
    	if (draw) {
    		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    	}
    	return image.getWidth();
    }
    
    /**
     * Uses index, that is same as the one which is visible in the emoticon picker.
     */
    public final void drawUniqueEmoticon(int index, final Graphics g, final int x, final int y) {
    	g.drawImage((Image)uniqueImages.elementAt(index), x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Gets the label for the emoticon.
     * This is plain keyword currently.
     */
    public final String getLabel(final int index) {
    	return (String)uniqueKeywords.elementAt(index);
    }
    
    public final int getUniqueCount() {
    	return uniqueImages.size();
    }
    
    public final int getImageCount() {
    	return images.size();
    }
}
