/*
 * Opens the main menu and checks that key 4 toggles between the menu (state 7) and the exit
 * question (state 16). Tapping 40,300 in the question must finish the activity and end the game
 * thread within three seconds. The second test presses key 6 twice on the level and expects
 * pendingAction 13.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {

    @Test
    public void startsToTheMenuAndLeavesThroughTheExitQuestion() throws Exception {
        openMainMenu();
        // The thread is captured before leaving, so it can still be joined after the activity
        // finishes.
        Thread gameThread = GameCanvas.getThread();
        run("key 4");
        waitUntil("the exit question shows", () -> state() == 16);
        run("key 4");
        waitUntil("BACK returns to the menu", () -> state() == 7);
        run("key 4");
        waitUntil("the exit question shows again", () -> state() == 16);
        run("tap 40 300");
        waitUntil("the activity finishes", () -> host.activity.isFinishing());
        gameThread.join(3000);
        assertFalse(gameThread.isAlive());
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void theMenuSelectionStaysOnItsRowOnceDrawn() throws Exception {
        openMainMenu();
        for (int i = 0; i < 2; i++) {
            game().level.onKeyPressed((byte) 6);
            // Each press is followed by a 300 ms wait so the game can draw before the next press.
            run("wait 300");
        }
        assertEquals(13, game().level.pendingAction);
    }
}
