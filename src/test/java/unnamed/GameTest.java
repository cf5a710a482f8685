package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.javaground.android.Play;

/**
 * Runs the program as the start example does and drives it through script lines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {

    protected final Play host = new Play();

    @Before
    public void startProgram() {
        LevelMenu.inMenu = false; // as in a new process; the field is static
        host.start();
    }

    @After
    public void stopProgram() {
        // An activity that already finished, for example by quitting, is not torn down again.
        if (!host.activity.isFinishing()) {
            host.controller.pause().stop().destroy();
        }
    }

    protected GameScreen game() {
        return (GameScreen) GameCanvas.instance;
    }

    protected int state() {
        GameScreen game = game();
        // -1 means no game or no level yet.
        return game == null || game.level == null ? -1 : game.level.screenState;
    }

    protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Each wait is capped at 40 seconds. The condition is read once more, so the assertion
        // reports the final state.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.waitFor(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    protected void run(String... lines) throws Exception {
        for (String line : lines) {
            host.run(line);
        }
    }

    /** From the main menu through the level page into the first level's play, tutorial read. */
    protected void openFirstLevel() throws Exception {
        openMainMenu();
        run("tap 240 125");
        waitUntil("the level page shows", () -> state() == 8);
        run("tap 80 70");
        waitUntil("the level opens", () -> game().player != null && game().player.board != null);
        run("wait 2000", "tap 240 160");
        // At most 8 tutorial pages are confirmed. The loop stops as soon as resultState is 0.
        for (int page = 0; page < 8 && ShotController.resultState != 0; page++) {
            whenQuestionIn("tap 15 305");
        }
        waitUntil("play starts", () -> !ShotController.retrying && game().screenMode == 1);
    }

    /** The targets still standing, right column first. */
    protected java.util.List<Actor> targets() {
        java.util.List<Actor> standing = new java.util.ArrayList<>();
        // Scans 12 columns by 9 rows from the right. A cell key is column shifted by 8 plus row:
        // column 3, row 2 is 770.
        for (int x = 11; x >= 0; x--) {
            for (int y = 0; y < 9; y++) {
                Actor actor = (Actor) game().player.getCurrentLevel().getCells().get((x << 8) + y);
                if (actor != null && actor.isActive() && actor.getType() != '4' && actor.getType() != 'k') {
                    standing.add(actor);
                }
            }
        }
        return standing;
    }

    /** Shoots at the standing targets in turn until the level is won; a lost level restarts and is played again. */
    protected void playToTheEnd() throws Exception {
        ShotController board = game().player.board;
        // At most 45 shots. The index is taken modulo the current count, so a shrinking list still
        // yields a target.
        for (int shot = 0; !board.isPaused() && shot < 45; shot++) {
            waitUntil("the board is ready to aim", () -> !board.isGameOver() && board.aimState == 0 && board.inPlay);
            shootAt(targets().get(shot % targets().size()));
        }
    }

    /** Aims at the actor (the first touch), shoots (the second), and waits until the ball is spent. */
    protected void shootAt(Actor actor) throws Exception {
        ShotController board = game().player.board;
        int shots = board.getLevelCount();
        // The touch point is 9 pixels right of and 12 below the actor's x and y.
        String at = " " + (actor.x + 9) + " " + (actor.y + 12);
        run("drag" + at + at, "wait 300", "tap" + at);
        // A rising level count with the board back at aim state 0 means the ball is spent.
        waitUntil("the shot is spent", () -> board.isPaused() || board.isGameOver()
                || board.getLevelCount() > shots && board.aimState == 0 && board.inPlay);
    }

    /** Once the result panel has come to rest, the left soft key opens the next level. */
    protected void openNextLevel() throws Exception {
        LevelMenu player = game().player;
        // At rest the panel's left edge is at centerX minus half its width: centerX 240 and width
        // 200 give 140.
        waitUntil("the result panel is in", () -> player.scrollX <= GameScreen.centerX - (player.uiSprites[8].getWidth(0) >> 1));
        run("tap 15 305");
        // 5134 is the level after 5133, the first of the range DataTest checks.
        waitUntil("the next level opens", () -> LevelMenu.levelId == 5134);
    }

    /** The pause menu takes row taps and BACK only once it has been drawn. */
    protected void whenMenuDrawn(String line) throws Exception {
        waitUntil("the pause menu is drawn", () -> game().player.hideBoard);
        run(line);
    }

    /** A question or tutorial page takes its keys only once it has slid in. */
    protected void whenQuestionIn(String line) throws Exception {
        waitUntil("the text box is in", () -> game().level.slideOffset == 0);
        run(line);
    }

    /** From start to the main menu. */
    protected void openMainMenu() throws Exception {
        waitUntil("the title shows", () -> state() == 6);
        run("tap 240 160");
        waitUntil("the main menu shows", () -> state() == 7);
    }
}
