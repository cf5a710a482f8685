/*
 * On the level page, state 8, a tap on a locked cell leaves the page and the player unset. A tap
 * on the first cell loads level 5133 in state 20, and a further tap starts play. BACK returns to
 * the main menu, state 7.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LevelSelectTest extends GameTest {

    @Test
    public void lockedCellOpensNothingAndTheFirstCellOpensPlay() throws Exception {
        openMainMenu();
        run("tap 240 125");
        waitUntil("the level page shows", () -> state() == 8);
        // The 1500 ms wait gives a wrongly opened level time to show before the state is checked.
        run("tap 255 70", "wait 1500");
        assertEquals(8, state());
        assertNull(game().player);
        run("tap 80 70");
        waitUntil("the first level loads", () -> state() == 20 && game().player != null);
        assertEquals(5133, LevelMenu.levelId);
        run("wait 1500", "tap 240 160");
        waitUntil("play starts", () -> game().screenMode == 1);
    }

    @Test
    public void backOnTheLevelPageReturnsToTheMenu() throws Exception {
        openMainMenu();
        run("tap 240 125");
        waitUntil("the level page shows", () -> state() == 8);
        run("key 4");
        waitUntil("BACK returns to the menu", () -> state() == 7);
    }
}
