/*
 * Fills a rectangle with a two-color gradient through Graphics.fillRectGradient, in the direction
 * chosen by isVertical.
 */
package unnamed;

public class GradientRenderer implements Painter
{
    @Override
    public void drawGradient(Graphics graphics,
                             int x,
                             int y,
                             int width,
                             int height,
                             int startColor,
                             int endColor,
                             boolean isVertical)
    {
        // OR-ing with 0xFF000000 forces both colors fully opaque; 0x00336699 becomes 0xFF336699.
        graphics.fillRectGradient(x,
                                  y,
                                  width,
                                  height,
                                  startColor | 0xFF000000,
                                  endColor | 0xFF000000,
                                  isVertical);
    }

}
