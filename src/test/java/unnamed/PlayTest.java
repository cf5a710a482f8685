/*
 * Plays the first level through the test helpers. One aimed shot must raise the hit count, remove
 * exactly the hit targets and use one shot. Playing on wins the level into the next one. Setting
 * shot and hit counts directly checks checkLevelEnd: the level goes on while shots remain, and is
 * lost and restarted when shots run out one hit short.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends GameTest {

    @Test
    public void firstLevelPlaysToAHitAndIsWonIntoTheNextLevel() throws Exception {
        openFirstLevel();
        ShotController board = game().player.board;
        Level level = game().player.getCurrentLevel();
        // Level height is used as the shot budget and width as the hits needed, so 10 height with
        // 3 shots used leaves 7.
        int shotsLeft = level.getHeight() - board.getLevelCount();
        int targets = targets().size();
        shootAt(targets().get(4));
        waitUntil("a hit counts", () -> board.getHitCount() > 0);
        assertEquals(targets - board.getHitCount(), targets().size());
        assertEquals(shotsLeft - 1, level.getHeight() - board.getLevelCount());
        playToTheEnd();
        waitUntil("the result panel shows", () -> board.isPaused());
        openNextLevel();
        assertEquals(2, GameBoard.startPage);
    }

    @Test
    public void theLevelGoesOnWhileShotsAndTargetsRemainAndIsLostWhenShotsRunOutShortOfHits() throws Exception {
        openFirstLevel();
        ShotController board = game().player.board;
        Level level = game().player.getCurrentLevel();
        // One shot is left with every needed hit made, and checkLevelEnd must neither win nor
        // lose.
        board.setLevelCount(level.getHeight() - 1);
        board.setHitCount(level.getWidth());
        board.checkLevelEnd();
        assertFalse(board.isPaused() || board.isGameOver());
        // All shots are used with one hit missing, so the level is lost rather than won, and it
        // restarts with its 10 targets standing again.
        board.setLevelCount(level.getHeight());
        board.setHitCount(level.getWidth() - 1);
        board.checkLevelEnd();
        assertTrue(board.isGameOver());
        assertFalse(board.isPaused());
        waitUntil("the level restarts", () -> !board.isGameOver() && board.getLevelCount() == 0);
        assertEquals(10, targets().size());
    }
}
