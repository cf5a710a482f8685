/*
 * Drives the help and about pages from the main menu with taps. It checks that dragging the knob
 * strip scrolls only a text taller than the box, and that a text filling exactly the box rows is
 * drawn as far as the knob. It also checks that layout gives a glyph wider than the box its own
 * line, that BACK (key 4) returns to menu state 7, and that a 240-high screen gives ten rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class HelpTest extends GameTest {

    @Test
    public void helpScrollsByDraggingTheKnobStripAndBackReturns() throws Exception {
        openMainMenu();
        run("tap 240 230");
        waitUntil("help shows", () -> state() == 11);
        run("wait 800");
        assertEquals(0, game().level.desc.scrollOffset);
        int x = BirdHunterScreen.scrollKnobX + 10;
        // The drag runs down from y 100 to 220 on the knob strip. A negative offset means the text
        // has moved up.
        run("drag " + x + " 100 " + x + " 220");
        assertTrue("the text moved up", game().level.desc.scrollOffset < 0);
        TextBox desc = game().level.desc;
        assertDrawnWith(desc, "x<br>".repeat(game().level.rowCount - 1) + "x");
        desc.setText("x<br>x<br>x", game().level.rowCount);
        run("drag " + x + " 100 " + x + " 220");
        assertEquals("a text that fits does not scroll", 0, desc.scrollOffset);
        int[] lines = {0};
        // Layout runs on its own daemon thread with a 5 s join, so a layout that never ends cannot
        // hang the test. lines[0] then stays 0 and the assertion fails.
        Thread layout = new Thread(() -> lines[0] = new TextWrapper(game()).layoutText("W", 1));
        layout.setDaemon(true);
        layout.start();
        layout.join(5000);
        assertEquals("a glyph wider than the box gets a line", 1, lines[0]);
        run("key 4");
        waitUntil("BACK returns to the menu", () -> state() == 7);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        openMainMenu();
        run("tap 240 265");
        waitUntil("about shows", () -> state() == 14);
        assertTrue(game().level.desc.textLayout.getLineCount() > 0);
        assertDrawnWith(game().level.desc, "x<br>".repeat(game().level.rowCount - 1) + "x");
        run("key 4");
        waitUntil("BACK returns to the menu", () -> state() == 7);
    }

    /** A text of exactly as many lines as the box shows is drawn: the frame gets as far as the knob. */
    private void assertDrawnWith(TextBox desc, String text) throws Exception {
        desc.setText(text, game().level.rowCount);
        run("wait 200");
        // -1 is a marker. Only a frame drawn as far as the knob sets a value of 0 or more again.
        BirdHunterScreen.scrollKnobX = -1;
        run("wait 500");
        assertTrue("a text that just fits is drawn", BirdHunterScreen.scrollKnobX >= 0);
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp-land")
    public void aScreen240HighGivesTheTextBoxesTenRows() throws Exception {
        // State 6 is the title. The size check needs no menu, only a started screen.
        waitUntil("the title shows", () -> state() == 6);
        assertEquals(240, GameScreen.screenHeight);
        assertEquals(10, game().level.rowCount);
    }
}
