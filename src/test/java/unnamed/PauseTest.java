/*
 * Opens the pause menu in the first level with the left soft key, with BACK, and by leaving the
 * app. It walks the menu's rows: resume, help with its return to the pause menu, and quit. The
 * quit question is dismissed by BACK and confirmed by the soft key, which, with no points scored,
 * goes straight to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest extends GameTest {

    @Test
    public void leftSoftKeyOpensThePauseMenuAndResumeClosesIt() throws Exception {
        openFirstLevel();
        run("tap 15 305");
        waitUntil("the pause menu opens", () -> LevelMenu.inMenu);
        // Row taps are sent only after whenMenuDrawn, since the menu ignores them before it is
        // drawn.
        whenMenuDrawn("tap 270 121");
        waitUntil("resume closes the menu", () -> !LevelMenu.inMenu);
        run("wait 800", "key 4");
        waitUntil("BACK opens the pause menu", () -> LevelMenu.inMenu);
        whenMenuDrawn("wait 800");
        // keyPressed is called on the player directly, twice with code 1 after the menu is drawn.
        // The pending action must still be 42 afterwards.
        for (int i = 0; i < 2; i++) {
            game().player.keyPressed((byte) 1);
            run("wait 300");
        }
        assertEquals("the selection stays on its row once drawn", 42, game().level.pendingAction);
        run("key 4");
        waitUntil("BACK closes it", () -> !LevelMenu.inMenu);
    }

    @Test
    public void leavingTheAppInPlayOpensThePauseMenu() throws Exception {
        openFirstLevel();
        assertFalse(LevelMenu.inMenu);
        // pause and resume go through the activity's onPause and onResume. The game must come back
        // in its pause menu with the mixer silent.
        run("pause", "wait 500", "resume", "wait 800");
        assertTrue(LevelMenu.inMenu);
        assertFalse(game().mixer.isPlaying(-1));
    }

    @Test
    public void helpReturnsToThePauseMenuAndQuitWithoutPointsReturnsToTheMainMenu() throws Exception {
        openFirstLevel();
        run("tap 15 305");
        waitUntil("the pause menu opens", () -> LevelMenu.inMenu);
        whenMenuDrawn("tap 270 187");
        waitUntil("help shows", () -> state() == 11);
        run("wait 800", "key 4");
        waitUntil("BACK returns to the pause menu", () -> LevelMenu.inMenu && game().screenMode == 1);
        whenMenuDrawn("tap 270 220");
        waitUntil("quit asks", () -> game().player.waitingForInput);
        // Key 4 is BACK. It must back out of the question and leave the pause menu open.
        whenQuestionIn("key 4");
        waitUntil("BACK backs out of the question", () -> !game().player.waitingForInput && LevelMenu.inMenu);
        whenMenuDrawn("tap 270 220");
        waitUntil("quit asks again", () -> game().player.waitingForInput);
        whenQuestionIn("tap 15 305");
        waitUntil("the main menu shows", () -> state() == 7 && game().screenMode == 0);
    }
}
