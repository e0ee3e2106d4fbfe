/*
 * Browses the device file system through the JSR-75 FileConnection API. It lists the roots when
 * path is empty and a folder's entries otherwise, and returns the user's choice from a blocking
 * loop. runDialog polls the shared command queue, key state and pointer presses every 100 ms.
 * Folder picks go through activateSelection, which changes path and calls onSizeChanged to rebuild
 * the header, resize the list and start a reload. In save mode a name box under the list holds
 * fileName, and drawContent records its bounds for pointer hits in runDialog.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FileBrowser extends BaseCanvas implements FileSystemListener {
	/**
	 * Labels are looked up by the language index when the browser is constructed; the priorities
	 * order the menu, with Exit last.
	 */
	private final Command openCommand = new Command(UiStrings.openLabel[AppContext.languageIndex], Command.SCREEN, 1);	    	
	private final Command selectCommand	= new Command(UiStrings.selectLabel[AppContext.languageIndex], Command.SCREEN, 1);	    	
	private final Command okCommand = new Command(UiStrings.okLabel[AppContext.languageIndex], Command.SCREEN, 2);	    	
	private final Command saveCommand = new Command(UiStrings.saveLabel[AppContext.languageIndex], Command.SCREEN, 2);	    	
	private final Command cancelCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 3);	    		
	private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 5);	    	
	
	/**
	 * Rebuilt by every setPath for the current size; its line count sets the header height and so
	 * where the list starts.
	 */
	private TextBox pathView=null; 
	public String path = new String("");
	private boolean saveMode; 
	/**
	 * browseOnly adds OK in open mode and keeps the name box from being edited.
	 */
	private boolean browseOnly;
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private ScrollList pagedList = null;
	/**
	 * While set, a second refresh returns at once and activateSelection ignores list picks.
	 */
	private boolean refreshing = false;
    
    public final void refresh() {
    	if (refreshing) {
    		return;
    	}
    	refreshing = true;
        loadDirectory();
    	refreshing = false;
    }
    
    /**
     * Name part of the result, joined to path by getFullPath; preset from the saved name in save
     * mode.
     */
    private String fileName;
    private boolean boxFocused = false;
    /**
     * Written by drawContent only in save mode; in open mode they stay zero, so the strict pointer
     * test in runDialog (x > 0 and x < 0) never matches.
     */
    private int boxX =0, boxY = 0, boxWidth = 0, boxHeight = 0;
    private int listHeight; 
    /**
     * Builds the commands for the mode, presets name and folder from AppContext.settings, listens
     * for root changes until runDialog ends, routes commands to the shared queue, then shows the
     * canvas.
     */
    public FileBrowser(boolean saveMode, boolean browseOnly) {
    	super(false);
    	this.saveMode = saveMode;
    	this.browseOnly = browseOnly;
    	// The 5 pixel span is a placeholder; onSizeChanged sets the real list height.
    	pagedList = new ScrollList(false, 5, this);
    	if (saveMode) {
    		addCommand(saveCommand);
    		addCommand(selectCommand);
    	} else {
    		if (browseOnly) {
    			addCommand(okCommand);
    		}
    		addCommand(openCommand);
    	}
        addCommand(cancelCommand);
        addCommand(exitCommand);
        this.fileName = saveMode ? AppContext.settings.savePath : "";        
    	// Going through setPath creates the header box that painting and onSizeChanged read.
    	setPath(AppContext.settings.lastPath);
    	FileSystemRegistry.addFileSystemListener(this);
        setCommandListener(AppContext.commandQueue);
    	AppContext.show(this);    	
    }    
    
    /**
     * One DriveItem per root; if listing fails the message is shown and entries already added
     * remain.
     */
    private void loadRoots() {        
    	pagedList.clear();
    	try {
    		Enumeration e = FileSystemRegistry.listRoots();
    		while(e.hasMoreElements()) {
    			String u = (String)e.nextElement();                    	            
    			pagedList.add(new DriveItem(u, width - 4,  this));
    		}
    	} catch (Exception e) {
    		AppContext.showNotice(e.getMessage()); 		
    	}
     }
    
    private void startRefresh() {
    	System.out.println("n width=" + width);
		new ThreadStarter(this);
    }
    
    
    /**
     * On any failure the message is shown and the browser falls back to the root list, whose
     * loadRoots clears the partial listing first.
     */
    private void loadDirectory() {        
    	if (pagedList == null) {
    		return;
    	}
    	pagedList.clear();
    	if (path.equals("")) {
    		loadRoots();
    	} else {
    		Enumeration dir = null;
    		try {
    			// first entry leads back to the parent folder
    			ParentFolderItem parentEntry =new ParentFolderItem(width - 4,  this); 
    			pagedList.add(parentEntry);
    			FileConnection fc = (FileConnection)Connector.open( "file:///" + path , Connector.READ);
    			dir = fc.list("*",true);
    			while(dir.hasMoreElements()) {
    				// Names ending in a slash are folders, everything else a file.
    				String s = (String)dir.nextElement();
    				BaseItem i = 
    					s.endsWith("/")?
    						new FolderItem(s,  width - 4, this):
    							new FileItem(s,  width - 4, this); 
    				pagedList.add(i);
    			}
    			fc.close();
    		} catch (Exception e) {
    			AppContext.showNotice(e.getMessage()); 		
    			setPath("");
    			loadRoots();
    		}    		
    	}    
    	repaintNow();	
    }
    
    
    /**
     * For example C:/docs/ and a.txt give C:/docs/a.txt.
     */
    public final String getFullPath() {       
        return path + fileName;
    }
    
    /**
     * Synchronized with painting so drawContent never sees the header box being swapped; path
     * changes even if building the box fails.
     */
    private synchronized void setPath(String p ) {
    	path = p;
    	try {
			pathView = new TextBox(this, 0, 0, width, height, path, font);
		
    	} catch (Exception e) {
    		e.printStackTrace();    		
    	}    	
    }
    
    /**
     * Searches backwards from the character before the trailing slash. For C:/docs/img/ (length
     * 12) the search starts at index 10 and finds the slash at 7, giving C:/docs/; for C:/ nothing
     * matches and the root list path "" results.
     */
    private  static String parentPath(String path) {
        int end = path.length()-2;
        while (end > 0) {
            if (path.charAt(end) == '/') {
                return path.substring(0, end+1);
            }
            end--;
        }
        return "";
    }
    
    /**
     * With a 12 pixel font and two path lines the header pw is 28, so the list gets height minus
     * 30 in open mode and 24 less again in save mode for the name row; setVisibleSpan also returns
     * the cursor to the first entry.
     */
    public final synchronized void onSizeChanged() throws Exception {
    	setPath(path);
    	int h=pathView.lineCount(); 
    	int pw = (font.getHeight() * h) + 4;
    	listHeight = !saveMode? 
    			height- pw -2:
    				height- pw -2 - 8 - font.getHeight() - 4;
    	pagedList.setVisibleSpan(listHeight);
        // The list sits 2 pixels inside the frame drawn at y pw + 2.
        pagedList.setPosition(2, pw +4);
        startRefresh();
    }
    
    /**
     * Paints back to front: background, list frame, name row, then the header band over the top pw
     * pixels with the path lines, and the list last.
     */
    public final synchronized void drawContent(Graphics g)  throws Exception {
    	System.out.println("height2=" + height);
    	int h=pathView.lineCount(); 
    	int pw = (font.getHeight() * h) + 4;
    	g.setFont(font); 

    	g.setColor(AppContext.defaultColor);
    	g.fillRect(0, 0, width, height);    	    	
    	g.setColor(AppContext.textColor);
    	g.drawRect(0, pw + 2, width - 1,listHeight +4);
    	
    	
    	if (saveMode ) {        	
            // This local shadows the field, which keeps one pixel less as the drawn rectangle
            // height.
            int boxHeight = font.getHeight() + 4;
        	
            g.drawString(UiStrings.fileLabel[AppContext.languageIndex], 2, height - boxHeight + 2, Graphics.TOP | Graphics.LEFT);        	
            int xAfterLabel = font.stringWidth(UiStrings.fileLabel[AppContext.languageIndex]) + 4;
            this.boxX = xAfterLabel; this.boxY = height -  boxHeight;
            this.boxWidth = width-1 ; this.boxHeight = boxHeight-1;
            g.drawRect(boxX, boxY, 
            		   boxWidth, this.boxHeight);
            g.setClip(xAfterLabel + 2, height - boxHeight, width - 4, boxHeight);
            g.drawString(fileName, 
            		    xAfterLabel + 2, height - boxHeight + 2, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, width, height);       
            if (boxFocused && !browseOnly) {
            	g.drawRect(boxX+1, boxY + 1, boxWidth - 2,  this.boxHeight - 2);
            }
    	}          

        g.setColor(0xffff80);
        g.fillRect(0, 0, width, pw);
        for (int i = 0; i < h; i++) {
        	pathView.drawLine(g,  (i * font.getHeight()) + 2, i);
        }      
        pagedList.paint(g);    
    }
   
    /**
     * Blocks until a result is set: 0 for exit, shutdown or a cancelled name editor, 1 for a
     * picked file, Save with a non-empty name or OK, 2 for Cancel. Later checks in one pass
     * override earlier ones. Only result 1 updates the remembered folder.
     */
    public final int  runDialog() throws Exception {
        int retVal = -1;    	
        repaintNow();
		if (saveMode) {
			AppContext.showNotice(UiStrings.fileBrowserHelp[AppContext.languageIndex]);
			repaintNow();
		}
        
        while (retVal == -1) {
            
            if (pagedList != null) {
                Command c = AppContext.commandQueue.nextCommand();
                ScreenPoint p = null;
                updateKeyState();
                // A tap completed on a list entry activates it and takes focus off the name box.
                if (pagedList.consumeSelection() >= 0){
                    boxFocused = false;
                	activateSelection();
                }
                // A press inside the name box focuses it and opens the editor; a press elsewhere
                // only clears that focus.
                if ((p = takePendingPress()) != null) {	
                	if (p.screenX > boxX && p.screenX < boxX + boxWidth && 
                			p.screenY >boxY && p.screenY < boxY + boxHeight) {
                		boxFocused = true;
                        activateSelection(); 
                	} else {
                		boxFocused = false;
                	}
                	repaintNow();
	            }                
                
	            
                if (AppContext.confirmExit(c == exitCommand, this) || (AppContext.runStatus.status == 0)) {
                    retVal = 0;                    
                }

                if (c == saveCommand && !fileName.equals("")) {
                	AppContext.settings.save();
                    retVal = 1;                    
                }
                if (c == cancelCommand) {
                	AppContext.settings.save(); 
                    retVal = 2;
                }
                if (c == openCommand) {
                    retVal = activateSelection();
                }            	
                if (c == this.okCommand) {
                   retVal = 1;
                }
                if (c == selectCommand) {
                    retVal = activateSelection();
                }
                boolean navKeyHandled = false; 
                // DOWN on the last entry moves focus to the name box instead of scrolling and UP
                // gives it back; LEFT or RIGHT on an editable focused box opens the editor.
                switch (mapKeyCode(pressedKey)) {
                
                    case Canvas.DOWN: 
                        navKeyHandled = true;
                        if (pagedList.cursor == pagedList.size() - 1) {
                        	boxFocused = true;
                        } else {                                                    
                        	pagedList.moveDown();                    
                        }
                        repaintNow();
                        break;
                    case Canvas.UP:
                        navKeyHandled = true;
                        if (boxFocused) {
                        	boxFocused = false;
                        } else {
                            pagedList.moveUp();
                        }
                        repaintNow();
                        break;
                    case Canvas.FIRE:           
                    	
                        navKeyHandled = true;
                        retVal = activateSelection();
                        keyReleased(0);
                        break;                
                    case Canvas.RIGHT:
                    case Canvas.LEFT:
                        navKeyHandled = true;
                    	if (boxFocused && ! browseOnly) {                               
                            if (!promptFileName()) {
                            	retVal = 0;
                            }
                    	}
                        break;
            	}	
                
                // a digit typed while the name box has focus opens the name editor
                if (navKeyHandled == false && 
                        boxFocused && !browseOnly && pressedKey >= '0' && pressedKey <= '9') {
                        if (promptFileName() == false) {
                        	retVal = 0;
                        }
                }
            }   
            // Sets the polling rate for commands, keys and taps.
            Thread.sleep(100);
        }
        FileSystemRegistry.removeFileSystemListener(this);
        if (retVal == 1) {
            AppContext.settings.lastPath = path;
        }
        return retVal;
    }
    /**
     * Returns -1 to keep looping, 0 if the name editor was cancelled, 1 for a chosen file in open
     * mode. Folder, drive and parent entries change path and relayout; in save mode a file's name
     * is copied into the box, which takes focus.
     */
    private int activateSelection() throws Exception {
    	int retVal = -1; 
    	if (boxFocused && !browseOnly) {                               
            if (!promptFileName()) {
            	retVal = 0;
            }
    	} else if (!refreshing){
            BaseItem item = (BaseItem)pagedList.selectedItem();
            if (item instanceof ParentFolderItem) {
            	setPath(parentPath(path));
            	onSizeChanged();            		
            } else if (item instanceof FolderItem || item instanceof DriveItem) {
            		setPath((path + item.label));
            		onSizeChanged();
            } else {
            	fileName = item.label;
            	if (!saveMode) {
            		retVal = 1;                		
            	} else {
            		boxFocused = true;		                		                        	
            		repaintNow();
            	}
            	
            }                	
    	}                    	
    	return retVal;
    }
    /**
     * Choice 0 returns false, which callers turn into result 0; choice 2 takes the typed text; any
     * other keeps the old name.
     */
    private boolean promptFileName() throws Exception {
    	TextInputForm t = new TextInputForm(UiStrings.nameLabel[AppContext.languageIndex], fileName);
    	int i = t.waitForChoice();
    	if ( i == 0) {
    		return false;			            		
    	} else if (i == 2) {
    		fileName = t.getText();
    		repaintNow();
    	}
    	AppContext.show(this);
    	return true;		                    			
    }

    /**
     * Any root being added or removed returns the browser to the root list and starts a reload.
     */
    public final synchronized void rootChanged(int changeType, String rootName) {
    	path = "";		 
        startRefresh();
    	repaintNow();    	
    }
    public final boolean isListFocused() {
    	if (boxFocused) {
    		return false;
    	} else {
    		return true;
    	}
    }
}
