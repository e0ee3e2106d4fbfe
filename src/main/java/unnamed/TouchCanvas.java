package unnamed;

public final class TouchCanvas extends FrameItem
{
    public TouchCanvas(final BaseCanvas canvas)
    {
        super(canvas);
    }

    public final boolean drag(
        int x, int y)
    {
        super.drag(x, y);
        return true;
    }
}
