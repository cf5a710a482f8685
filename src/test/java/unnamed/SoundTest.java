/*
 * Drives the game from the title screen (state 6) to the main menu (state 7) and taps the same
 * point twice. The first tap must leave no music playing and clear pendingSound. The second must
 * start track 3 and set pendingSound again.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest extends GameTest {

    @Test
    public void theMenuSoundRowTurnsMusicOffAndOn() throws Exception {
        waitUntil("the title shows", () -> state() == 6);
        waitUntil("the title music plays", () -> game().mixer.isPlaying(0));
        run("tap 240 160");
        waitUntil("the main menu shows", () -> state() == 7);
        // The 500 ms wait gives the game thread time to act on the tap before the mixer is
        // checked.
        run("tap 240 160", "wait 500");
        assertFalse(game().pendingSound);
        assertFalse(game().mixer.isPlaying(-1));
        run("tap 240 160");
        waitUntil("the music starts", () -> game().mixer.isPlaying(3));
        assertTrue(game().pendingSound);
    }
}
