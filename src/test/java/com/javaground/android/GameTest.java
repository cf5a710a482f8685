package com.javaground.android;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.GameCanvas;
import unnamed.GameScreen;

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
        host.start();
    }

    @After
    public void stopProgram() {
        if (!host.activity.isFinishing()) {
            host.controller.pause().stop().destroy();
        }
    }

    protected GameScreen game() {
        return (GameScreen) GameCanvas.instance;
    }

    protected int state() {
        GameScreen game = game();
        return game == null || game.level == null ? -1 : game.level.screenState;
    }

    protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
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

    /** From start to the main menu. */
    protected void openMainMenu() throws Exception {
        waitUntil("the title shows", () -> state() == 6);
        run("tap 240 160");
        waitUntil("the main menu shows", () -> state() == 7);
    }
}
