/*
 * Holds an x, y position plus three rotations in 16.16 fixed point, each starting at zero.
 */
package unnamed;

public class Marker
{
    static final int direction = FixedPoint.toFixed(180);
    static final int UNIT = FixedPoint.toFixed(1);
    int rotationX = FixedPoint.toFixed(0);
    int rotationY = FixedPoint.toFixed(0);
    int rotationZ = FixedPoint.toFixed(0);

    int x, y;

    public Marker(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
