/*
 * Plots elevation against time from a TrackRecorder over an index window from firstIndex to
 * lastIndex, with a cursor index the user moves. paint recomputes the scale and point list when
 * the window differs from the recorded last-drawn bounds, or when it follows the latest sample and
 * new samples have arrived. computeScale picks rounded y limits and label precision and lays out
 * the plot rectangle. buildPoints maps samples to pixels. Zoom and pan reshape the window around
 * the cursor and are synchronized with paint. followLatest ties the window's end to the newest
 * sample until the user moves the end away from it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GraphView
    extends Widget
{
    private static final Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public TrackRecorder series;
    private int firstIndex = 0;
    private int lastIndex = 0;
    /**
     * Sample index marked by the dotted cross-hair. Pan moves it and zoom centres on it.
     */
    public int cursor;
    
    private double minY;
    private double maxY;
    private double minX;
    private double maxX;
    private boolean followLatest = true;
    /**
     * Cached ln 10, so base-10 logs are MathUtils.ln(x) / ln10.
     */
    private double ln10;
    /**
     * Axis end labels, set by computeScale from the rounded limits.
     */
    public String yMinLabel;
    public String xMinLabel;
    public String yMaxLabel;
    public String xMaxLabel;
    
    /**
     * Plot rectangle in canvas pixels, set by computeScale. plotBottom is the x-axis row, and the
     * area extends plotHeight rows upward from it.
     */
    public int plotLeft;
    public int plotWidth;
    public int plotBottom;
    public int plotHeight;
    
    private int lastDrawnFirst = 0;
    private int lastDrawnLast = 0;
    private Vector points = new Vector();
    /**
     * Count of consecutive repeated pan steps; a step that is not a repeat resets it to 0.
     */
    private int scrollRepeat = 0;
    // pairs of (repeat count threshold, step multiplier)
    private int[] scrollSteps = new int[] { 0, 4, 3, 8, 12, 16 };
    
    /**
     * Starts with the whole series and the cursor midway. lastIndex is size() here, one past the
     * last sample, but computeScale resets it to size()-1 on the first paint while followLatest
     * holds.
     */
    public GraphView(TrackRecorder series)
        throws Exception
    {
        this.series = series;
        firstIndex = 0;
        lastIndex = series.size();
        cursor = (firstIndex + lastIndex) / 2;
        ln10 = MathUtils.ln(10.0D);
    }
    
    /**
     * Maps each sample in the window to pixels with rounding, using the current limits. Samples
     * that land in the same x column are merged into one point whose y is the running integer
     * mean. For example, y values 10, 20 and 30 in one column give 15, then (2*15+30)/3 = 20.
     */
    private void buildPoints()
    {
        points.removeAllElements();
        IntPoint previous = new IntPoint(-1, -1);
        double scaleX = (double)plotWidth / (maxX - minX);
        double scaleY = (double)plotHeight / (maxY - minY);
        int count = 0;
        
        for (int index = firstIndex; index <= lastIndex; index++)
        {
            int x = plotLeft + (int)(scaleX * (series.getTimeSeconds(index) - minX) + 0.5D);
            int y = plotBottom - (int)(scaleY * (series.getElevation(index) - minY) + 0.5D);
            
            if (x != previous.x)
            {
                count = 1;
                previous = new IntPoint(x, y);
                points.addElement(previous);
            }
            else
            {
                previous.y = (count * previous.y + y) / (count + 1);
                ++count;
            }
        }
    }
    
    private void computeScale()
        throws Exception
    {
        // Picks up samples appended since the last paint.
        if (followLatest)
            lastIndex = series.size() - 1;
        
        minX = series.getTimeSeconds(firstIndex);
        maxX = series.getTimeSeconds(lastIndex);
        
        double minValue = series.getElevation(firstIndex);
        double maxValue = series.getElevation(firstIndex);
        
        for (int index = firstIndex; index <= lastIndex; index++)
        {
            double value = series.getElevation(index);
            
            if (value < minValue)
                minValue = value;
            
            if (value > maxValue)
                maxValue = value;
        }
        
        // A flat window is widened one unit each way until min is below max; for example, 100 and
        // 100 become 99 and 101.
        for (; minValue >= maxValue; maxValue += 1.0D)
            minValue -= 1.0D;
        
        // Pads by 10% of each magnitude and rounds outward to a power of ten near the range. For
        // example, 120..180 becomes 108..198, with range 90 and log10 1.95, so the exponent is 1
        // and the spacing 10, giving minY 100 and maxY 200.
        minValue -= Math.abs(minValue) * 0.1D;
        maxValue += Math.abs(maxValue) * 0.1D;
        double range = maxValue - minValue;
        double exponent = MathUtils.ln(range) / ln10;
        boolean isPositive = true;
        
        if (exponent < 0.0D)
            isPositive = false;
        
        int yExponent = (int)Math.floor(Math.abs(exponent));
        
        if (!isPositive)
            yExponent = -yExponent;
        
        double spacing = MathUtils.pow(10.0D, yExponent);
        minY = floorTo(minValue, spacing);
        maxY = ceilTo(minValue + range, spacing);
        yMinLabel = AppContext.formatDouble(minY, -yExponent);
        yMaxLabel = AppContext.formatDouble(maxY, -yExponent);
        
        double spanX;
        // A window of one sample, or with times that do not increase, gets a 0.01 s span, so
        // scaleX stays finite.
        if ((spanX = maxX - minX) <= (double)0)
        {
            spanX = 0.01D;
            maxX = minX + spanX;
        }
        
        double logX = MathUtils.ln(spanX) / ln10;
        boolean isXPositive = true;
        
        if (logX < 0.0D)
            isXPositive = false;
        
        // One more digit than the span's power of ten. For example, a 3600 s span has log10 3.56,
        // which gives 4, so the labels use precision -4.
        int xExponent = (int)Math.floor(1.0D + Math.abs(logX));
        
        if (!isXPositive)
            xExponent = -xExponent;
        
        xMinLabel = AppContext.formatDouble(minX, -xExponent);
        xMaxLabel = AppContext.formatDouble(maxX, -xExponent);
        // The left margin fits the wider y label plus a 2-pixel gap and a 3-pixel tick, and is at
        // least half the centred x-min label. The right margin leaves half the x-max label.
        plotLeft = posX + Math.max(labelFont.stringWidth(yMinLabel), labelFont.stringWidth(yMaxLabel)) + 2 + 3;
        plotLeft = Math.max(plotLeft, posX + labelFont.stringWidth(xMinLabel) / 2 + 1);
        plotWidth = posX + width - plotLeft - 1 - labelFont.stringWidth(xMaxLabel) / 2;
        // The bottom leaves a label row, the gap and the tick. The top leaves one font height for
        // the y-max label centred on the top line.
        plotBottom = posY + height - labelFont.getHeight() - 2 - 3;
        plotHeight = plotBottom - posY - labelFont.getHeight();
    }
    
    /**
     * Largest multiple of step not above value; for example, floorTo(108, 10) = 100.
     */
    private static double floorTo(double value, double step)
    {
        double scale = Math.floor(value / step);
        
        while (scale > (value / step))
            scale -= 1.0D;
        
        return scale * step;
    }
    
    /**
     * Smallest multiple of step not below value; for example, ceilTo(198, 10) = 200.
     */
    private static double ceilTo(double value, double step)
    {
        double scale = Math.floor(value / step);
        
        while (scale < (value / step))
            scale += 1.0D;
        
        return scale * step;
    }
    
    /**
     * Halves each side of the window around the cursor. For example, window 0..100 with cursor 40
     * becomes 20..70. A window that shrinks to one index is widened left by one, and a negative
     * start shifts the whole window right by one. If the end is no longer the newest sample,
     * following stops.
     */
    public final synchronized void zoomIn()
    {
        int leftSpan = cursor - firstIndex;
        int rightSpan = lastIndex - cursor;
        lastIndex = cursor + rightSpan / 2;
        firstIndex = cursor - leftSpan / 2;
        
        if (firstIndex == lastIndex)
            --firstIndex;
        
        if (firstIndex < 0)
        {
            ++firstIndex;
            ++lastIndex;
        }
        
        if (lastIndex != series.size() - 1)
            followLatest = false;
    }
    
    /**
     * Doubles each side around the cursor, clamped to the series. For example, 20..70 with cursor
     * 40 becomes 0..100 when there are at least 101 samples. Covering the whole series turns
     * following back on.
     */
    public final synchronized void zoomOut()
    {
        int leftSpan = cursor - firstIndex;
        int rightSpan = lastIndex - cursor;
        firstIndex = cursor - leftSpan * 2;
        lastIndex = cursor + rightSpan * 2;
        
        if (firstIndex < 0)
            firstIndex = 0;
        
        int count = series.size();
        
        if (lastIndex > (count - 1))
            lastIndex = count - 1;
        
        if ((lastIndex == (count - 1)) && (firstIndex == 0))
            followLatest = true;
    }
    
    /**
     * Moves the cursor right by the scroll multiplier times the samples per pixel, with at least 1
     * sample per pixel. For example, a 200-sample span over 100 pixels moves it 2 samples per
     * step. Past the window end, the end advances by half the span, clamped to the last sample,
     * and the cursor is clamped too. Deriving firstIndex from lastIndex keeps the span unchanged.
     */
    public final synchronized void panForward(boolean repeat)
    {
        int span = lastIndex - firstIndex;
        int scale = span / plotWidth;
        
        if (scale < 1)
            scale = 1;
        
        int step = scale * nextScrollStep(repeat);
        int count = series.size();
        cursor += step;
        
        if (cursor > lastIndex)
        {
            int extra = span / 2;
            
            if (extra == 0)
                extra = 1;
            
            lastIndex += extra;
            
            if (lastIndex > (count - 1))
                lastIndex = count - 1;
            
            if (cursor > lastIndex)
                cursor = lastIndex;
        }
        
        firstIndex = lastIndex - span;
    }
    
    /**
     * The mirror of panForward. The start moves back by half the span, clamped at 0, and lastIndex
     * is derived so the span is kept.
     */
    public final synchronized void panBackward(boolean repeat)
    {
        int span = lastIndex - firstIndex;
        int scale = span / plotWidth;
        
        if (scale < 1)
            scale = 1;
        
        int step = scale * nextScrollStep(repeat);
        cursor -= step;
        
        if (cursor < firstIndex)
        {
            int extra = span / 2;
            
            if (extra == 0)
                extra = 1;
            
            firstIndex -= extra;
            
            if (firstIndex < 0)
                firstIndex = 0;
            
            if (cursor < firstIndex)
                cursor = firstIndex;
        }
        
        lastIndex = firstIndex + span;
        
        if (lastIndex != series.size() - 1)
            followLatest = false;
    }
    
    /**
     * Draws the background, a dotted grid with y ticks, x ticks, the four corner labels, the red
     * curve, and a dotted cross-hair at the cursor's point, then the axes on top. Exceptions are
     * printed, not thrown, so painting returns normally.
     */
    public final synchronized void paint(Graphics g)
    {
        try
        {
            if ((firstIndex != lastDrawnFirst) || (lastIndex != lastDrawnLast) || (followLatest && !(lastIndex == series.size() - 1)))
            {
                computeScale();
                buildPoints();
            }
            
            g.setColor(13953262);
            g.fillRect(plotLeft, plotBottom - plotHeight, plotWidth, plotHeight);
            g.setColor(30107);
            g.setFont(labelFont);
            int ticks = 5;
            
            for (int i = 0; i <= ticks; i++)
            {
                // Five equal bands, so with plotHeight 100 the lines fall at plotBottom, -20, -40,
                // -60, -80 and -100.
                int y = plotBottom - plotHeight * i / ticks;
                g.drawLine(plotLeft, y, plotLeft - 3, y);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(plotLeft, y, plotLeft + plotWidth, y);
                g.setStrokeStyle(Graphics.SOLID);
            }
            
            int xTicks = 3;
            
            for (int i = 0; i <= xTicks; i++)
            {
                int x = plotLeft + plotWidth * i / xTicks;
                g.drawLine(x, plotBottom, x, plotBottom + 3);
            }
            
            g.setColor(0);
            g.drawString(xMinLabel, plotLeft, plotBottom + 3 + 1, Graphics.HCENTER | Graphics.TOP);
            g.drawString(xMaxLabel, plotLeft + plotWidth, plotBottom + 3 + 1, Graphics.HCENTER | Graphics.TOP);
            g.drawString(yMinLabel, plotLeft - 3 - 1, plotBottom - labelFont.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
            g.drawString(yMaxLabel, plotLeft - 3 - 1, plotBottom - plotHeight - labelFont.getHeight() / 2, Graphics.RIGHT | Graphics.TOP);
            double scaleX = (double)plotWidth / (maxX - minX);
            g.setColor(0xff0000);
            
            for (int i = 0; i < points.size(); i++)
            {
                IntPoint point = (IntPoint)points.elementAt(i);
                
                if (i < points.size() - 1)
                {
                    IntPoint nextPoint = (IntPoint)points.elementAt(i + 1);
                    AppContext.drawThickLine(g, point.x, point.y, nextPoint.x, nextPoint.y, 2);
                }
                
                // Computed the same way as buildPoints, so an exact column match marks the merged
                // point that holds the cursor sample.
                int cursorX = plotLeft + (int)(scaleX * (series.getTimeSeconds(cursor) - minX) + 0.5D);
                
                if (point.x == cursorX)
                {
                    g.setColor(0);
                    g.setStrokeStyle(Graphics.DOTTED);
                    g.drawLine(plotLeft, point.y, point.x, point.y);
                    g.drawLine(point.x, point.y, point.x, plotBottom);
                    g.setStrokeStyle(Graphics.SOLID);
                    g.setColor(0xff0000);
                }
            }
            
            // Axes are drawn last, two pixels wide, over the grid and curve.
            g.setColor(30107);
            g.drawLine(plotLeft, plotBottom, plotLeft, plotBottom - plotHeight);
            g.drawLine(plotLeft + 1, plotBottom, plotLeft + 1, plotBottom - plotHeight);
            g.drawLine(plotLeft, plotBottom, plotLeft + plotWidth, plotBottom);
            g.drawLine(plotLeft, plotBottom - 1, plotLeft + plotWidth, plotBottom - 1);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns the multiplier of the last pair whose threshold the repeat count exceeds. After the
     * increment, repeats 1 to 3 give 4, 4 to 12 give 8, and 13 onward give 16. A step that is not
     * a repeat gives 1 and resets the count.
     */
    private int nextScrollStep(boolean repeat)
    {
        int step = 1;
        
        if (repeat)
        {
            ++scrollRepeat;
            
            for (int i = 0; i < scrollSteps.length; i += 2)
            {
                if (scrollRepeat > scrollSteps[i])
                    step = scrollSteps[i + 1];
            }
        }
        else
            scrollRepeat = 0;
        
        return step;
    }
}
