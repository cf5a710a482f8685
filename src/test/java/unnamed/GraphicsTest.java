/*
 * Draws into blank ARGB Images through their Graphics and reads pixels back; a blank image reads
 * as opaque white, 0xffffffff. The first test shows that setClip replaces the clip rather than
 * intersecting it, that the clip is given in translated coordinates, and that an alpha drawRegion
 * leaves the clip as it was set. The second test compares drawChars with Canvas.drawText drawn
 * with the same paint.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The clip that Graphics sets, as the text boxes and the fading frames draw with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

    @Test
    public void setClipReplacesTheClipAfterTranslateAndAnAlphaDrawPutsItBack() {
        Image screen = Image.createBlank(100, 80, Bitmap.Config.ARGB_8888);
        Bitmap pixels = screen.getBitmap();
        Graphics g = screen.getGraphics();
        // The clip spans 10..30 on both axes, so the red fill reaches (15,15) while (5,5) and
        // (35,35) stay white.
        g.setClip(10, 10, 20, 20);
        g.setColor(0xff0000);
        g.fillRect(0, 0, 100, 80);
        assertEquals(0xffff0000, pixels.getPixel(15, 15));
        assertEquals(0xffffffff, pixels.getPixel(5, 5));
        assertEquals(0xffffffff, pixels.getPixel(35, 35));

        // If setClip intersected, this clip would stay 10..30, the blue fill at 0..10 would be cut
        // off and (5,5) would stay white.
        g.setClip(0, 0, 100, 80);
        g.setColor(0x0000ff);
        g.fillRect(0, 0, 10, 10);
        assertEquals(0xff0000ff, pixels.getPixel(5, 5));

        g.translate(40, 30);
        // After translate(40,30), this clip covers bitmap pixels 40..60 across and 30..50 down.
        g.setClip(0, 0, 20, 20);
        Image sprite = Image.createBlank(10, 10, Bitmap.Config.ARGB_8888);
        g.setAlpha(128);
        g.drawRegion(sprite, 0, 0, 10, 10, 0, 0, 0, 20);
        g.setAlpha(255);
        // The clip is reported in translated coordinates, 0 rather than 30, and the alpha draw has
        // not changed it.
        assertEquals(0, g.getClipY());
        assertEquals(20, g.getClipHeight());
        g.setColor(0x00ff00);
        // In translated coordinates this covers the whole bitmap, but only the clip turns green.
        // (55,45) is inside it, (5,5) keeps its blue and (65,35) lies right of x 60 and stays
        // white.
        g.fillRect(-40, -30, 100, 80);
        assertEquals(0xff00ff00, pixels.getPixel(55, 45));
        assertEquals(0xff0000ff, pixels.getPixel(5, 5));
        assertEquals(0xffffffff, pixels.getPixel(65, 35));
    }

    @Test
    public void drawCharsFillsTheGlyphs() {
        Image text = Image.createBlank(60, 40, Bitmap.Config.ARGB_8888);
        Graphics g = text.getGraphics();
        g.setFont(TextFont.getFont(0, 1, 16));
        g.drawChars("HM".toCharArray(), 0, 2, 2, 2, 20);
        Bitmap filled = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        filled.eraseColor(0xffffffff);
        Paint paint = new Paint(g.getFont().getPaint());
        paint.setStyle(Paint.Style.FILL);
        // drawText takes a baseline, so the top y of 2 plus the font's ascent matches drawChars at
        // anchor 20, MIDP's TOP|LEFT.
        new Canvas(filled).drawText("HM", 2, 2 + g.getFont().getAscent(), paint);
        assertTrue(filled.sameAs(text.getBitmap()));
    }
}
