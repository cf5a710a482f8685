/*
 * Holds plain integer layout and movement fields; the constructor fills only x, y and direction,
 * taking direction from previousDepth.
 */
package unnamed;

public class Position {

    final static int DEFAULT_LIMIT = FixedPoint.toFixed(15);

    public Position(int x, int y, int previousDepth, int incomingDepth) {
        this.x = x;
        this.y = y;
        this.direction = previousDepth;
    }

    int left;
    int top;
    int index;
    int width;
    int depth;
    int x;
    int y;
    int direction;

}
