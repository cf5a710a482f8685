package unnamed;

public class Position2
{
    /**
     * 180.0 in Q16.16; UNIT is 1.0.
     */
    static final int direction = FixedPoint.toFixed(180);
    static final int UNIT = FixedPoint.toFixed(1);
    int rotationX = FixedPoint.toFixed(0);
    int rotationY = FixedPoint.toFixed(0);
    int rotationZ = FixedPoint.toFixed(0);

    int x, y;

    public Position2(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
