/*
 * Mutable x, y and angle triple, zeroed on construction. add accumulates a delta in place, and
 * copyFrom overwrites all three.
 */
package unnamed;

public class Motion
{
    public int x;
    public int y;
    public int angle;

    public Motion()
    {
        reset();
    }

    public void copyFrom(Motion another)
    {
        x = another.x;
        y = another.y;
        angle = another.angle;
    }

    public void add(Motion delta)
    {
        x += delta.x;
        y += delta.y;
        angle += delta.angle;
    }

    public void reset()
    {
        x = 0;
        y = 0;
        angle = 0;
    }
}
