/*
 * Covers the high score table: opening it from the menu and backing out, key-by-key name entry,
 * the insertion rules of insertEntry, and a full run. The run wins the first level, quits with
 * points, enters a name, and restarts the activity to check that the name is still at the top.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoreTest extends GameTest {

    @Test
    public void theTableOpensFromTheMenuAndBackReturns() throws Exception {
        openMainMenu();
        run("tap 240 195");
        waitUntil("the table shows", () -> state() == 10);
        run("key 4");
        waitUntil("BACK returns to the menu", () -> state() == 7);
    }

    @Test
    public void theStarKeySwitchesToLowercaseAndANameAtTheLengthLimitIsKept() throws Exception {
        openMainMenu();
        TextEntryBase entry = new TextEntryBase(game());
        entry.start("");
        // '*' switches to lowercase, so 2 and 3 give 'a' and 'd'. updateEntry runs after each key,
        // as the game loop would, so alternating keys build "adadadad".
        entry.handleKey('*');
        entry.updateEntry();
        for (int i = 0; i < HighScoreScreen.maxNameLength; i++) {
            entry.handleKey(i % 2 == 0 ? '2' : '3');
            entry.updateEntry();
        }
        assertEquals("adadadad", entry.getText());
        // A key past maxNameLength leaves the text as it was.
        entry.handleKey('2');
        assertEquals("adadadad", entry.getOriginalText());
    }

    @Test
    public void aNameKeepsItsBestScoreAndANewNameReplacesTheLastRowOnlyWhenItBeatsIt() throws Exception {
        openMainMenu();
        HighScoreScreen table = game().level.highScoreScreen;
        // Every row is filled with falling scores 100, 90, 80 and so on, so P3 holds 70 in row 3.
        for (int i = 0; i < table.entries.length; i++) {
            table.insertEntry("P" + i, 100 - 10 * i);
        }
        // A lower score for a name already listed does not replace it, so P3 keeps 70.
        table.insertEntry("P3", 20);
        assertEquals(70, table.entries[3].score);
        // A better score for the same name moves it: 95 places P3 in row 1, between P0's 100 and
        // P1's 90.
        table.insertEntry("P3", 95);
        assertEquals("P3", table.entries[1].playerName);
        assertEquals(95, table.entries[1].score);
        int last = table.entries.length - 1;
        int lowest = table.entries[last].score;
        // A score below the last row's is dropped. One point above it replaces the last row.
        table.insertEntry("NEW", lowest - 5);
        assertEquals(lowest, table.entries[last].score);
        table.insertEntry("NEW", lowest + 1);
        assertEquals("NEW", table.entries[last].playerName);
    }

    @Test
    public void quittingWithPointsEntersANameThatIsSavedAcrossStarts() throws Exception {
        openFirstLevel();
        playToTheEnd();
        waitUntil("the level is won", () -> game().player.board.isPaused());
        openNextLevel();
        // pendingChoice is read here as the points the saved table is later expected to show in
        // row 0.
        int points = game().player.pendingChoice;
        run("wait 1500", "tap 15 305");
        waitUntil("the pause menu opens", () -> LevelMenu.inMenu);
        whenMenuDrawn("tap 270 220");
        waitUntil("quit asks", () -> game().player.waitingForInput);
        whenQuestionIn("tap 15 305");
        waitUntil("save asks", () -> game().player.confirmPending);
        whenQuestionIn("tap 15 305");
        waitUntil("the name entry shows", () -> state() == 9);
        // These taps hit on-screen letter keys, as the waits that follow confirm A and then D.
        run("tap 149 209");
        waitUntil("A is entered", () -> "A".equals(game().level.highScoreScreen.name));
        run("tap 208 209");
        waitUntil("D is entered", () -> "AD".equals(game().level.highScoreScreen.name));
        run("tap 40 300");
        waitUntil("the table shows", () -> state() == 10);
        assertEquals(points, game().level.highScoreScreen.entries[0].score);
        // restart destroys and recreates the activity, so the table seen next is read back from
        // storage.
        run("restart");
        openMainMenu();
        run("tap 240 195");
        waitUntil("the table shows", () -> state() == 10);
        assertEquals("AD", game().level.highScoreScreen.entries[0].playerName);
    }
}
