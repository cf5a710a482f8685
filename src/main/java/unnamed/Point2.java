package unnamed;

/**
 * A point in screen space, the 2D counterpart of Motion.
 */
public class Point2
{
    public int x;
    public int y;

    /**
     * Starts at (0, 0), the same state reset() gives.
     */
    public Point2()
    {
    }

    public Point2(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void set(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the two values, so later changes to other do not reach this point.
     */
    public void copyFrom(Point2 other)
    {
        x = other.x;
        y = other.y;
    }

    public void reset()
    {
        x = 0;
        y = 0;
    }
}
