package unnamed;

/**
 * Simple region class with x, y, width, height and reset method.
 */
public class Rectangle
{
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;

    public Rectangle()
    {
        // Fields already start at zero, so this call restores the same all-zero state that reset()
        // gives.
        reset();
    }

    public void reset()
    {
        set(0, 0, 0, 0);
    }

    /**
     * No check is made; negative width or height are stored as given.
     */
    public void set(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
