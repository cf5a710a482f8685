/*
 * Callback that draws a gradient into a rectangle, with a source offset and flip.
 */
package unnamed;

public interface Painter
{
	void drawGradient(Graphics g, int x, int y, int width, int height, int srcX, int srcY, boolean flip);
}
