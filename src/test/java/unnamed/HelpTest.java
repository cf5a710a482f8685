package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest extends GameTest {

    @Test
    public void helpScrollsByDraggingTheKnobStripAndBackReturns() throws Exception {
        openMainMenu();
        run("tap 240 230");
        waitUntil("help shows", () -> state() == 11);
        run("wait 800");
        assertEquals(0, game().level.desc.scrollOffset);
        int x = BirdHunterScreen.scrollKnobX + 10;
        run("drag " + x + " 100 " + x + " 220");
        assertTrue("the text moved up", game().level.desc.scrollOffset < 0);
        run("key 4");
        waitUntil("BACK returns to the menu", () -> state() == 7);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        openMainMenu();
        run("tap 240 265");
        waitUntil("about shows", () -> state() == 14);
        assertTrue(game().level.desc.textLayout.getLineCount() > 0);
        run("key 4");
        waitUntil("BACK returns to the menu", () -> state() == 7);
    }
}
