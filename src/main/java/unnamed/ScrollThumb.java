package unnamed;

public final class ScrollThumb extends FrameItem
{
    public ScrollThumb(final BaseCanvas canvas)
    {
        super(canvas);
    }

    /**
     * Passes the drag to FrameItem and always reports it as handled.
     */
    public final boolean drag(
        int x, int y)
    {
        super.drag(x, y);
        return true;
    }
}
