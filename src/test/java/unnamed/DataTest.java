package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shipped strings and levels as the running game reads them.
 */
public class DataTest extends GameTest {

    @Test
    public void everyStringIdExistsAndEveryLevelHasAStartAndEnoughTargets() throws Exception {
        // Resources holds one block at a time for every thread, so the records are read once the
        // main menu has finished loading and the game thread loads nothing more.
        openMainMenu();
        // Every string id from 0 to 76 must be nonempty. Every level from 5133 to 5182 must start
        // at column 20.
        for (int id = 0; id <= 76; id++) {
            assertTrue("string " + id, game().getString(id).length() > 0);
        }
        assertTrue(game().getString(25).length() > 2);
        for (int id = 5133; id <= 5182; id++) {
            // Resetting to -1 makes a load that never sets the start fail the check.
            LevelLoader.startX = -1;
            Level level = new LevelLoader().loadLevel(id, game())[0];
            assertEquals("start of " + id, 20, LevelLoader.startX);
            assertTrue("targets of " + id, level.getCols() >= level.getWidth() && level.getHeight() > 0);
        }
    }
}
