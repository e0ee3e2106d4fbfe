/*
 * Holds Widgets laid out along one axis, with a cursor, a first visible index top and its pixel
 * offset visibleOffset, inside a viewport of visibleSpace pixels. moveUp and moveDown scroll just
 * enough to keep the cursor in view. The pointer handlers pick entries, and the owner collects a
 * completed tap through consumeSelection. paint also scrolls while the pen is held near an edge,
 * follows thumb drags and draws the visible items clipped. When content overflows it draws a bar
 * column, with chevrons and a thumb for vertical lists, whose width every instance shares through
 * getBarSize.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public  class ScrollList extends Widget {
    /**
     * Index of the selected item, read directly by the owner; 0 on an empty list.
     */
    public int cursor = 0;
    private int top = 0;
    /**
     * Sum of lengths plus spacing of the items before top; scrolling code changes it together with
     * top.
     */
    private int visibleOffset = 0;
    private Vector items = new Vector(10, 10);
    private TouchLayer touchLayer = null;
    private int visibleSpace = 0;
    private boolean horizontal = true;
    private int spacing = 0;
    private int barSpace = 0;
    /**
     * Uncapped content length, refreshed by totalLength(), which paint reruns when needLayout is
     * set.
     */
    private int totalLength = 0;
    /**
     * Thumb offset in pixels below the up chevron; a drag keeps it and sliderHeight from being
     * recomputed.
     */
    private int sliderPos = -1; 
    private int sliderHeight;
    /**
     * Static, so getBarSize reports the width set by whichever list painted last.
     */
    private static int  sliderWidth = 0;
    private boolean needLayout = false;
    public ChevronIcon upButton;
    public DownChevronIcon downButton;
    public ScrollThumb thumb; 
    public BaseCanvas parent;

    /**
     * penDown is the entry pressed while already selected; tappedIndex holds a completed tap until
     * consumeSelection takes it.
     */
    private int penDown = -1; 
    private int tappedIndex = -1;
    public boolean locked = false;
    public ScrollList(boolean horizontal, int visibleSpace, BaseCanvas parent) {
        this.horizontal = horizontal;
        this.visibleSpace = visibleSpace; 
        this.width = getTotalWidth();
        this.height = getTotalHeight();
        this.parent = parent;
        this.upButton = new ChevronIcon(parent);
        this.upButton.actionId = 9998;
        this.downButton = new DownChevronIcon(parent);
        this.downButton.actionId = 9997;
        this.thumb = new ScrollThumb(parent);
        this.touchLayer = new TouchLayer(parent, this);
    }
    public final synchronized int size() {
        return items.size();
    }
    public final synchronized Widget itemAt(int idx) {
        return (Widget)items.elementAt(idx);
    }
    
    /**
     * Along the axis the size is the content length capped at visibleSpace, across it the largest
     * item.
     */
    public final synchronized int getTotalWidth() {   
        this.width = horizontal ? totalLength(): maxCrossLength();
        return width; 
    }
    public final synchronized int getTotalHeight() {
        this.height =  !horizontal ? totalLength() : maxCrossLength();
        return height; 
    } 

    /**
     * Sums item lengths with spacing between them, stores the uncapped sum and returns it capped.
     * Items 20, 20 and 30 long with no spacing give 70, so with visibleSpace 50 the field is 70
     * and the result 50.
     */
    private int totalLength() {
        int  i; 
        int r = 0; 
        for (i = 0; i < items.size(); i++) {
            r += lengthOf(i) + spacing;
        }
        r = r - spacing;
        totalLength = r; 
        if (r > visibleSpace) {
            r = visibleSpace;
        }
        return r; 
    }
    private int maxCrossLength() {
        int i; 
        int r = 0; 
        for (i = 0; i < items.size(); i++) {
            if (crossLengthOf(i) > r) {
                r = crossLengthOf(i);
            }
        }
        return r;
    }

    private int lengthOf(int idx) {
        return horizontal ? ((Widget)items.elementAt(idx)).getTotalWidth()
                             : ((Widget)items.elementAt(idx)).getTotalHeight();
    }
    private int crossLengthOf(int idx) {          
        return !horizontal ? ((Widget)items.elementAt(idx)).getTotalWidth()
                             : ((Widget)items.elementAt(idx)).getTotalHeight();
    }
    /**
     * Each add re-measures every item and marks the layout stale for the next paint.
     */
    public final synchronized void add(Widget e) {
        items.addElement(e);
        this.width = getTotalWidth();
        this.height = getTotalHeight();
        this.needLayout = true;
        
    }
    public final synchronized Widget getItem(int idx) {
        return ((Widget)items.elementAt(idx));
    }
    public final synchronized void setVisibleSpan(int visibleSpace) {
        this.visibleSpace = visibleSpace;
        cursor = 0;
        top = 0;
        visibleOffset= 0;
        this.width = getTotalWidth();
        this.height = getTotalHeight();
    }
    public final synchronized Widget selectedItem() {
        if (items.size() > 0) {
            return (Widget)items.elementAt(cursor); 
        } else {
            return null; 
        }
    }
    public final synchronized void removeAt(int idx) {
        if (idx >= 0 && idx < items.size()) {
            remove((Widget)items.elementAt(idx));
        }
    }
    /**
     * Wherever the removed item was, the view steps back one item when scrolled and the cursor
     * steps back when above zero, keeping both in range of the shorter list.
     */
    public final synchronized void remove(Widget e) {
        if (items.contains(e)) {
            if (top > 0) {
                visibleOffset -= lengthOf(top - 1) + spacing;
                top--;
            }
            items.removeElement(e);
            if (cursor > 0) {
                cursor--;
            }
            this.width = getTotalWidth();
            this.height = getTotalHeight();
            
        }
        this.needLayout = true;
    }
    public final synchronized void clear() {
        items.removeAllElements();
        cursor = 0;
        top= 0;
        visibleOffset = 0;
        this.needLayout = true;
    }
    /**
     * oldCursor starts one ahead so the loop runs at least once. With the cursor at 0 and five
     * equal items filling the view, the cursor walks to 5, where top changes and the loop stops.
     */
    public final synchronized void pageDown() {
        int oldTop = top;
        int oldCursor = cursor+1;
        while (oldTop == top && oldCursor != cursor) {
            oldCursor = cursor;
            moveDown();
        }
    }
    
    public final synchronized void pageUp() {
        int oldTop = top;
        int oldCursor = cursor+1;
        while (oldTop == top && oldCursor != cursor) {
            oldCursor = cursor;
            moveUp();
        }
    }
    /**
     * A cursor scrolled out of view, for example by a thumb drag, first jumps to top; after
     * stepping, items leave the top until the cursor's far edge fits.
     */
    public final synchronized void moveDown() {
        if (!isCursorVisible() ) {
            cursor = top;
        }
        if (cursor < items.size()-1) {
            cursor++;
            while (!isCursorVisible()) {
                visibleOffset += lengthOf(top) + spacing;
                top++;                
            }
            

        }
    }    
    public final synchronized void moveUp() {
        if (!isCursorVisible() ) {
            cursor = top;
        } 
        if (cursor > 0) {
            cursor--;
            while (!isCursorVisible()) {
                visibleOffset -= lengthOf(top-1) + spacing;
                top--;                
            }            
        }
    }    
    /**
     * With 20 pixel items and span 50, top 0 and cursor 2 need 60 and fail; top 1 needs 40 and
     * passes.
     */
    private boolean isCursorVisible() {
        if (cursor < top) return false;
        int r = 0; 
        for (int i = top; i <= cursor; i++) {
            r += lengthOf(i) + spacing;
        }
        r = r - spacing;
        return (r <= visibleSpace);
    }
    /**
     * Read-and-clear, so each tap is reported once.
     */
    public final synchronized int consumeSelection() {
        int _selected = tappedIndex;
        tappedIndex = -1;
        return _selected;
    }

    
    /**
     * With posY 100, 20 pixel items and the pen at y 125, y goes 100, 120, 140, stopping at top +
     * 2, so the cursor lands on top + 1; a pen below the last item selects the last item.
     */
    private void seekTo(ScreenPoint p) {
        int y = posY; // used for intersection with pen
        
        for (cursor = top; y <= p.screenY && cursor < items.size(); y += lengthOf(cursor) + spacing, cursor++) {
        }
        cursor--;        	
    }    
    /**
     * A press moves the cursor under the pen but arms a tap only if that entry was already
     * selected, so the first tap selects and a second activates.
     */
    public final synchronized void onPointerPressed(ScreenPoint p) {
        if (locked) {
            return;
        }
        tappedIndex = -1;
        penDown = -1;
        int oldCursor = cursor; 
        seekTo(p);
        if (oldCursor == cursor) {
            penDown = cursor;
        }
    }
    /**
     * The tap completes only when the release lands on the armed entry.
     */
    public final synchronized void onPointerReleased(ScreenPoint p) {
        if (locked) {
            return;
        }
        seekTo(p);
        if (penDown >= 0 && cursor == penDown) {
            tappedIndex = penDown;
        }
        penDown = -1;
    }

    private long lastDragTime = 0;
    
    public synchronized void paint( Graphics g) {
        ScreenPoint p = null;
        boolean sliderDragged = false; 
        int sliderPenPos = -1;
        // holding the pen beyond the top or bottom edge keeps scrolling
        if (touchLayer.pressed) {        	
            ScreenPoint ptrPos = touchLayer.getTouchPoint();               
            sliderPenPos = ptrPos.screenY; 
            int delta = ptrPos.screenY - touchLayer.getPressPoint().screenY; 
            // Steps at most every 50 ms when the pen is within one itemSize of an edge and has
            // moved more than one itemSize toward it; repainting keeps it going while held.
            if (sliderPenPos > posY + height - parent.itemSize && delta > parent.itemSize) {                  
                if (System.currentTimeMillis() - this.lastDragTime > 50) {
                    this.lastDragTime = System.currentTimeMillis();                      
                    this.moveDown();
                }
                this.parent.repaintNow();
            } else if (sliderPenPos < posY + parent.itemSize &&  delta < -parent.itemSize) { 
                if (System.currentTimeMillis() - this.lastDragTime > 50) {
                    this.lastDragTime = System.currentTimeMillis();                      
                    this.moveUp();
                }
                this.parent.repaintNow();
            }
        }
        
        this.saveClip(g);

        // The bar takes one itemSize of width and vanishes when the content fits.
        barSpace = parent.itemSize;
        if (needLayout ) {
            this.totalLength();
        }
        if (totalLength <= visibleSpace) {
            barSpace = 0;
        }
        // A drag moves sliderPos, clamps it to the track between the chevrons and maps it to an
        // offset: totalLength 400, a 200 pixel track and sliderPos 50 give 100, and top becomes
        // the first item starting at or past 100.
        if ((p = thumb.getDragDelta()) != null && barSpace > 0) {
            sliderPos += p.screenY;          
            if (sliderPos < 0) sliderPos = 0; 
            if (sliderPos + sliderHeight > height - parent.itemSize * 2) {
                sliderPos = height - parent.itemSize * 2 - sliderHeight;
            }            
            int newOffset = totalLength * sliderPos / (height - 2 * parent.itemSize);
             
            top = 0;
            visibleOffset = 0;
            while (visibleOffset < newOffset && top < items.size() - 1) {
                visibleOffset += lengthOf(top) + spacing ;                 
                top++; 
            }
            sliderDragged = true; 
        }

        if (horizontal) { 
            g.setClip(posX, posY, width,  height - barSpace); 
        } else { 
            g.setClip(posX, posY, width - barSpace,  height); 
        }                
        int i = top;
        int offset = 0;
        g.setColor(0);
        
        // The last item drawn may be cut off at the list's bottom edge.
        while ((i < items.size()) && (offset < visibleSpace)) {
            Widget e = (Widget)items.elementAt(i);             
            if (horizontal) {
                e.setPosition(posX + offset, posY);
            } else {
                e.setPosition(posX, posY + offset);
            }
            int cropHeight = e.getTotalHeight();             
            if (e.posY + e.getTotalHeight() > this.posY + this.height) {
                cropHeight = (this.posY + this.height) - e.posY;
            }
            g.setClip(e.posX, e.posY, e.getTotalWidth() - barSpace, cropHeight);
            // While the pen is down the item under it is highlighted instead of the cursor.
            if (sliderPenPos == -1){                 
                e.setSelected( i == cursor);
            } else { 
                e.setSelected( sliderPenPos > e.posY && sliderPenPos < e.posY + cropHeight);
            }
            e.paint(g);
            
            offset += lengthOf(i) + spacing;
            i++;
        }      
        // The drawn length, capped at the span, sizes the thumb.
        if (offset > visibleSpace) {
            offset = visibleSpace;
        }
        
        
        
        this.restoreClip(g);
        touchLayer.setPosition(this.posX,  this.posY);
        touchLayer.width = width - barSpace;
        touchLayer.height = height;
        if (barSpace > 0) {
            sliderWidth = barSpace - 2;
            g.setColor(0);
            
            g.fillRect(posX + width - sliderWidth, posY,
            		   sliderWidth, height);
            if (!horizontal) {
            	upButton.setPosition(this.posX + width - sliderWidth, this.posY);
            	upButton.width = sliderWidth;
            	upButton.height = sliderWidth;
            	upButton.paint(g);
            	downButton.setPosition(this.posX + width - sliderWidth, this.posY + height - sliderWidth );
            	downButton.width = sliderWidth;
            	downButton.height = sliderWidth;
            	downButton.paint(g);
            	// A 172 pixel track with 200 of 800 pixels shown gives a 43 pixel thumb; a thumb
            	// narrower than the bar is widened to it and the track shortened by the
            	// difference.
            	int  avail= height - 2 * sliderWidth;
            	int newSliderSize = avail * offset / totalLength;
                if (newSliderSize < sliderWidth) {
                	avail = avail - (sliderWidth - newSliderSize);
                	newSliderSize = sliderWidth;
                }
                // while the thumb is dragged it keeps its own position and size
                if (!sliderDragged) { 
                    // Proportional to the scroll offset: visibleOffset 200 with totalLength 800 on
                    // that track gives 43.
                    sliderPos = avail * visibleOffset / totalLength;                    
                    sliderHeight = newSliderSize;
                }

                thumb.setPosition(this.posX + width - sliderWidth, this.posY + sliderWidth + sliderPos );
                thumb.height = newSliderSize;
                thumb.width = sliderWidth;
                thumb.paint(g);
            }

        } else { 
            sliderWidth = 0;
        }
    }
    /**
     * Zero when the last painted list needed no bar.
     */
    public static int getBarSize() { 
    	return sliderWidth;
    }
}
