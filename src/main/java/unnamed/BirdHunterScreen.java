/*
 * Drives the game's front end as a state machine keyed by screenState. The states cover a staged
 * loading bar, timed intro images, a language list, a bobbing title, the main menu, scrolling help
 * and about text, high-score screens, sliding message panels and a splash image, and the play
 * state is handed to a GameBoard. The owner calls update each tick to run timers and background
 * scrolling, paint to draw the current state, and onKeyPressed for input; input in turn runs
 * processState or handleBack to change state. pendingAction carries the highlighted menu action or
 * language id between the touch handlers, painters and processState. Sprite sets are loaded lazily
 * into fields and released by nulling them and calling Resources.clearCache, while stateStartT is
 * one timestamp shared by several timers.
 */
package unnamed;

import game.GameMIDlet;

public class BirdHunterScreen {
    /**
     * Reloaded on every call to loadMechanicsResources and drawn centred by paintSplash in state
     * 20.
     */
    public static Image splashImage;
    /**
     * Rewritten by paintHowToPlay and paintAbout on every frame with the x of the scroll knob they
     * draw.
     */
    public static int scrollKnobX = 0;

    private AnimatedSprite sprite;
    private String[] languageNames;
    private String[] selectLabels;
    public MainMenu mainMenu;
    public GameBoard playScreen;
    public HighScoreScreen highScoreScreen;
    /**
     * Indexed by layer number and sized six by loadMechanicsResources; scrollBackground and
     * drawBackground index them by layerFrames position, so that sprite set must have no more than
     * six frames.
     */
    public int[] layerX;
    public int[] layerY;
    /**
     * Ten start points built in loadMechanicsResources from the bird sprite size; cursorPosY
     * values all lie below the bottom edge of the screen.
     */
    public int[] cursorPosX;
    public int[] cursorPosY;
    public Frame[] textFont;
    public Frame[] langFrames;
    public Frame[] menuFrames;
    public Frame[] buttonFrames;
    public Frame[] highlightFont;
    public Frame[] normalFont;
    private Frame[] layerFrames;
    public Frame[] overlayFrames;
    public Frame[] softKeyFrames;
    public Frame[] menuFont;
    private Frame[] introFrames;
    private Frame[] cloudFrames;
    private Frame[] birdFrames;
    public Image backBuffer;
    public Image logoImage;
    public Image cursorTile;
    private TileMap effectTiles;
    private TileMap langTiles;
    public TextBox desc;
    boolean textBoxActive;

    /**
     * Per paint: 0 loading bar, 1 and 19 intro frame 1, 3 intro frame 0, 4 language list, 5, 12
     * and 16 the sliding speech panel, 6 title, 7 main menu, 8 play board, 9 and 10 high scores,
     * 11 help text, 14 about text, 18 bottom text box, 20 splash image; any other value paints
     * only the clip reset.
     */
    public int screenState = 0;
    /**
     * -100 means no choice, 12 to 17 are main menu rows 0 to 5 as set by handleMainMenuTouch, and
     * 9216 to 9221 are language ids in the same order as languageNames and applyPendingAction.
     */
    public int pendingAction = -100;
    private int pendingIndex = -1;

    /**
     * Fill width in pixels of the loading bar, drawn from x 132; init steps set it to fixed
     * values, and renderLoading grows it by 2 per frame once it reaches 80.
     */
    private int progress = 0;
    /**
     * 0 means the first loading frame has not run yet, 1 to 9 are pending init steps, and any
     * value above 9 means every step has run.
     */
    private int initStep = 0;

    /**
     * Shared by the timed intro states, the title bob in updateScrollPanel and drawBlinkingPrompt,
     * so each of these restarts the others' clock when it resets it.
     */
    public long stateStartT = 0L;

    /**
     * Milliseconds that state 3 and states 1 and 19 stay on screen before update moves on.
     */
    public int introDuration = 2500;
    public int splashDuration = 2500;
    /**
     * The prompt shows its first frame for cursorBlink ms and its second frame for a tenth of
     * that, 2000 ms and 200 ms with these values.
     */
    private int cursorBlink = 2000;
    private boolean cursorState = false;

    /**
     * The title moves one pixel each time more than titleSpeed << 2 ms have passed, 120 ms with
     * the value 30.
     */
    public int titleSpeed = 30;
    public boolean backToTitle = false;
    public int prevAction = -1;

    public int maxItems = 6;
    int counter = 0;
    int itemCount = 0;
    public int tickDelay = 10;
    public int clickDelay = 15;

    public int currentIndex = 0;

    /**
     * Set by init step 9 from the screen height and passed to desc.setText as the row count for
     * help and about text.
     */
    public int rowCount = 0;
    public int scrollSpeed = 3;
    public int scrollY;
    public int ctlShadow = 4;

    /**
     * Code entry in state 14 fills these seven slots in order; keyIndex is the next free slot and
     * keyTimer the time of the last accepted key, 0 while the buffer is empty.
     */
    short[] keyBuffer = new short[7];
    short keyIndex = 0;
    public boolean infiniteMode = false;
    /**
     * Digit keys are stored as their value 0 to 9 and '#' as its char value 35, so these arrays
     * use the same encoding as keyBuffer.
     */
    short[] cheatNumbers = {1, 4, 7, 4, 7, 6, '#'};
    short[] resetNumbers = {3, 4, 7, 4, 7, 6, '#'};
    long keyTimer = 0L;
    String msg = "";

    /**
     * Updated each time soft keys or HUD icons are drawn, so they describe the buttons last
     * painted.
     */
    public int leftButtonWidth = 0;
    public int rightButtonX = 0;
    public int buttonHeight = 25;

    public boolean showOverlay = false;
    boolean resetPending = false;
    int[] m1 = null;
    int[] m2 = null;

    public boolean allowBackReset = false;
    boolean scrollingDown = false;

    int title_y = 0;
    int title_offset = 0;

    public int ascPaddingRow = 20;
    public int panelOffsetX = 140;
    public int panelWidth = 250;
    public int descPaddingRow = 40;
    public int interpStepRow = 10;
    public boolean showContent = false;

    /**
     * Horizontal shift of the sliding panels; resetSlide sets it to the screen width, each painter
     * subtracts 20 per frame down to 0, and several handlers act only once it is 0.
     */
    public int slideOffset = 0;
    /**
     * A quarter of the screen width, used to narrow and offset the speech panel; a 240 wide screen
     * gives 60.
     */
    public int factor = GameScreen.screenWidth / 4;
    public int highlightHintRow = -100;
    public int menuWidth = 210;
    /**
     * Centres the 210 pixel language list horizontally; with centerX 120 it starts at x 15.
     */
    public int menuX = GameScreen.centerX - menuWidth / 2;
    public int menuHeight = 35;
    public int menuLines = 6;
    public int menuGap = 10;
    /**
     * The six rows of 35 plus gap 10 span 270 pixels, so the list starts 135 above centre; with
     * centerY 160, menuY is 25 and the last row ends at 25 + 5 * 45 + 35 = 285.
     */
    public int menuY = GameScreen.centerY - (menuHeight * menuLines + menuGap * menuLines) / 2;

    boolean introShown = false;
    boolean toggleCtl = false;
    boolean redrawFooter = false;
    int scrollTimer = 0;
    /**
     * -1 means no main menu row is hit; handleMainMenuTouch sets it and onKeyPressed puts it back
     * to -1 in state 7 before running processState.
     */
    public byte hintRow = -1;
    /**
     * Holds the last language row the pointer hit and keeps that value when a later touch lands in
     * a gap or outside the list.
     */
    public byte touchedLangRow = -1;
    public byte lastLangRow = -1;
    boolean needsLangSprites = true;
    public boolean quitRequested = false;

    private GameScreen parent;

    /**
     * Stores the owner and starts in the loading state; nothing is loaded here, since paint and
     * update drive loading one frame at a time.
     */
    public BirdHunterScreen(GameScreen parent) {
        progress = 0;
        this.parent = parent;
        screenState = 0;
    }

    private void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * Maps a hint code to a HUD sprite index, choosing the pressed variant of codes 2, 3 and 4
     * when the pointer action matches; any other non-zero code is used as the index directly. Code
     * 0 draws nothing and sets highlightHintRow to -100, the left icon sits at LevelMenu.xPos[0]
     * near the bottom, and the right one near the bottom right corner.
     */
    private void drawHintIcon(Graphics g, int hint, boolean isLeft) {
        if (hint == 0) {
            highlightHintRow = -100;
        } else {
            switch (hint) {
                case 2:
                    if (parent.pointerAction == parent.DIR_SPECIAL) {
                        hint = 15;
                    } else {
                        hint = 7;
                    }
                    rightButtonX = GameScreen.screenWidth - LevelMenu.hudSprites[7].getWidth(0);
                    break;
                case 3:
                    if (parent.pointerAction == parent.DIR_FIRE) {
                        hint = 11;
                        break;
                    }
                    hint = 3;
                    break;
                case 4:
                    if (parent.pointerAction == parent.DIR_FIRE) {
                        hint = 17;
                        break;
                    }
                    hint = 16;
                    break;
                default:
                    break;
            }
            highlightHintRow = hint;
            if (isLeft) {
                int x = LevelMenu.xPos[0];
                int y = GameScreen.screenHeight - (LevelMenu.hudSprites[hint].getHeight(0) + 2);
                LevelMenu.hudSprites[hint].draw(g, x, y, 0);
            } else {
                int x = LevelMenu.xPos[1];
                LevelMenu.hudSprites[hint].draw(g, GameScreen.screenWidth - LevelMenu.hudSprites[7].getWidth(0) - 10,
                        GameScreen.screenHeight - LevelMenu.hudSprites[7].getWidth(0) - 2, 0);
            }
        }
    }

    /**
     * Loads the intro sprite set only when it is not already held, so repeated calls cost nothing.
     */
    private void loadIntroImages() {
        if (introFrames == null) {
            introFrames = Resources.loadSpriteSet(7170);
        }
    }

    /**
     * Runs one loading step per call and then advances initStep, even for a step with no case.
     * renderLoading calls it once per frame, so loading is spread over nine frames with the bar
     * value set per step and the resource cache cleared after most steps.
     */
    private void runInitStep() {
        switch (initStep) {
            case 1:
                parent.clearBackground = false;
                break;
            case 2:
                // Mechanics resources load here only when screenMode is 1; otherwise update loads
                // them when leaving state 1.
                if (parent.screenMode == 1) {
                    loadMechanicsResources();
                }
                progress = 30;
                Resources.clearCache();
                break;
            case 3:
                progress = 40;
                Resources.clearCache();
                break;
            case 4:
                parent.setItems(menuFont);
                progress = 50;
                Resources.clearCache();
                break;
            case 5:
                parent.setItems(textFont);
                progress = 55;
                Resources.clearCache();
                break;
            case 6:
                currentIndex = 0;
                progress = 60;
                Resources.clearCache();
                break;
            case 7:
                progress = 65;
                Resources.clearCache();
                break;
            case 8:
                progress = 70;
                Resources.clearCache();
                break;
            case 9:
                // Button frames are kept if already loaded, but the menu frames are loaded again
                // on every run of this step.
                if (buttonFrames == null) {
                    buttonFrames = Resources.loadSpriteSet(2054);
                }
                menuFrames = Resources.loadSpriteSet(7171);
                resetSprite();
                if (desc == null) {
                    desc = new TextBox(parent);
                }
                if (LevelMenu.spareSprites == null) {
                    LevelMenu.spareSprites = Resources.loadSpriteSet(4097);
                }
                Resources.clearCache();
                progress = 80;
                // rowCount is 13 for heights above 240, 8 below 176 and 10 from 176 up to 240.
                if (GameScreen.screenHeight > 240) {
                    rowCount = 13;
                    break;
                }
                if (GameScreen.screenHeight < 176) {
                    rowCount = 8;
                    break;
                }
                if (GameScreen.screenHeight <= 240) {
                    rowCount = 10;
                }
                break;
            default:
                break;
        }
        initStep++;
    }

    /**
     * Forwards the key to the play board only in state 8; in every other state the key has no
     * effect.
     */
    private void scrollPlayUp() {
        switch (screenState) {
            case 8:
                playScreen.onKey(2);
                break;
            default:
                break;
        }
    }

    /**
     * Same as scrollPlayUp, but sends key code 5 to the board.
     */
    private void scrollPlayDown() {
        switch (screenState) {
            case 8:
                playScreen.onKey(5);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the back key per state. Screens opened from the main menu return to state 7 with
     * pendingAction set to the row that opened them, for example 15 from help and 16 from about,
     * so that row stays selected. States with a sliding panel react only after slideOffset has
     * reached 0.
     */
    private void handleBack() {
        switch (screenState) {
            // Leaving the speech panel drops the intro, effect and cloud sprites before moving to
            // the title state, and restarts the shared timer.
            case 5:
                if (slideOffset == 0) {
                    parent.pendingSound = false;
                    introFrames = null;
                    screenState = 6;
                    stateStartT = System.currentTimeMillis();
                    effectTiles = null;
                    cloudFrames = null;
                    Resources.clearCache();
                    resetSprite();
                }
                break;
            case 7:
                // Leaving the main menu exits only while GameScreen.updating is true; scores are
                // saved first so the exit does not lose them.
                if (GameScreen.updating) {
                    if (quitRequested) {
                        quitRequested = !quitRequested;
                    }
                    if (highScoreScreen != null) {
                        highScoreScreen.saveScores();
                    }
                    parent.stopSound();
                    resetSlide();
                    parent.stopSoundAndExit();
                }
                break;
            case 8:
                screenState = 7;
                pendingAction = 12;
                break;
            case 10:
                screenState = 7;
                // backToTitle chooses whether the menu returns with the play row (12) or the
                // high-score row (14) selected; it is cleared here so the next visit starts from
                // the default.
                if (backToTitle) {
                    pendingAction = 12;
                } else {
                    pendingAction = 14;
                }
                highScoreScreen.releaseSprites();
                backToTitle = false;
                break;
            case 11:
                // While LevelMenu.inMenu is set, back from help switches the owner to screenMode 1
                // with action 42 and stays in state 11 rather than returning to the menu.
                if (LevelMenu.inMenu) {
                    showContent = false;
                    parent.screenMode = 1;
                    pendingAction = 42;
                    break;
                }
                screenState = 7;
                pendingAction = 15;
                break;
            case 12:
                if (slideOffset == 0) {
                    screenState = 7;
                    pendingAction = 17;
                }
                break;
            case 14:
                screenState = 7;
                pendingAction = 16;
                break;
            case 16:
                if (slideOffset == 0) {
                    screenState = 7;
                }
                break;
            case 18:
                if (slideOffset == 0) {
                    // Releases the language and intro resources before the menu is shown again.
                    clearScreens();
                    screenState = 7;
                    pendingAction = 12;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets GameMIDlet.lang only when pendingAction holds a language id 9216 to 9221, in the same
     * order as languageNames; any other value leaves the language unchanged.
     */
    private void applyPendingAction() {
        switch (pendingAction) {
            case 9216:
                GameMIDlet.lang = "en";
                break;
            case 9217:
                GameMIDlet.lang = "fr";
                break;
            case 9218:
                GameMIDlet.lang = "it";
                break;
            case 9219:
                GameMIDlet.lang = "de";
                break;
            case 9220:
                GameMIDlet.lang = "es";
                break;
            case 9221:
                GameMIDlet.lang = "ptbr";
                break;
            default:
                break;
        }
    }

    /**
     * Drops the language list sprites as well as everything clearIntroResources drops.
     */
    private void clearScreens() {
        clearIntroResources();
        langFrames = null;
        langTiles = null;
    }

    private void clearIntroResources() {
        introFrames = null;
        effectTiles = null;
        cloudFrames = null;
        sprite = null;
    }

    /**
     * Draws a rounded text box above the bottom soft key row, sliding it in from the right by 20
     * pixels per frame.
     */
    private void paintTextBox(Graphics g) {
        drawBackground(g, backBuffer);

        slideOffset -= 20;
        if (slideOffset < 0) {
            slideOffset = 0;
        }

        sprite.paint(g);

        parent.setItems(textFont);

        int h = parent.getUiHeight();
        // The box is three text lines plus two line-and-gap margins, rounded up to even so halving
        // centres it exactly; with line height 15, h2 is 45 + 34 = 79, bumped to 80.
        int h2 = (h * 3) + ((h + 2) << 1);
        if (h2 % 2 != 0) {
            h2++;
        }

        int y = GameScreen.screenHeight - (h + 4 + h2);

        g.setColor(0x000000);
        g.fillRoundRect(slideOffset + 1, y, GameScreen.screenWidth - 2, h2, 10, 10);

        g.setColor(0xFFFFFF);
        // The white inner box is inset by ctlShadow so a dark rim of the black box shows around
        // it.
        g.fillRoundRect(slideOffset + 2 + 1, y + 2, GameScreen.screenWidth - 2 - ctlShadow, h2 - ctlShadow, 5, 5);

        int x = slideOffset + (GameScreen.centerX - (desc.getTextLineCount() >> 1));

        int textY = GameScreen.screenHeight - ((h2 >> 1) + (h + 2));

        desc.drawText(g, x, textY, GameScreen.screenWidth, h * 3, 5, 3);

        // drawText may narrow the clip, so it is reset to the full screen before the soft keys are
        // drawn.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        parent.setItems(textFont);

        int footerHeight = parent.getUiHeight();
        int footerY = GameScreen.screenHeight - (footerHeight + 4);

        // Soft keys appear only once the box has finished sliding; the left key is shown only when
        // online features are enabled.
        if (slideOffset == 0) {
            if (parent.midlet.onlineEnabled) {
                drawDialogText(g, parent.getString(61), parent.getString(6));
            } else {
                drawDialogText(g, null, parent.getString(6));
            }
        }
    }

    /**
     * Loads the logo on first use and centres it; shift binds more loosely than minus, so (240 -
     * 200) >> 1 gives x 20 on a 240 wide screen with a 200 wide logo.
     */
    private void paintTitle(Graphics g) {
        if (logoImage == null) {
            System.out.println("BirdHunterProCanvas.SCREEN_WIDTH :----> " + GameScreen.screenWidth);
            logoImage = Resources.getImage(2062);
        }
        g.drawImage(logoImage, GameScreen.screenWidth - logoImage.getWidth() >> 1,
                GameScreen.screenHeight - logoImage.getHeight() >> 1, 20);
        if (screenState == 6) {
            parent.setItems(textFont);
            // The caption sits two lines above the bottom and moves with title_offset, which
            // updateScrollPanel swings up and down.
            title_y = title_offset + (GameScreen.screenHeight - (parent.getUiHeight() << 1));
            parent.drawString(g, parent.getString(57), GameScreen.centerX, title_y, parent.fontHeight);
        }
    }

    /**
     * Up and down keys act per state: the language list steps pendingAction, the main menu moves
     * focus, the board gets key 1 or 6, and help and about scroll their text.
     */
    private void moveSelection(boolean up) {
        if (up) {
            switch (screenState) {
                case 4:
                    pendingAction--;
                    // Stepping up from the first language 9216 gives 9215, which wraps to the last
                    // id 9221; stepping down past 9221 wraps to 9216.
                    if (pendingAction < 9216) {
                        pendingAction = 9221;
                    }
                    break;
                case 7:
                    mainMenu.setFocused(up);
                    mainMenu.onShow();
                    break;
                case 8:
                    playScreen.onKey(1);
                    break;
                case 11:
                case 14:
                    desc.scroll(up);
                    break;
                default:
                    break;
            }
        } else {
            switch (screenState) {
                case 4:
                    pendingAction++;
                    if (pendingAction > 9221) {
                        pendingAction = 9216;
                    }
                    break;
                case 7:
                    mainMenu.setFocused(up);
                    mainMenu.onShow();
                    break;
                case 8:
                    playScreen.onKey(6);
                    break;
                case 11:
                case 14:
                    desc.scroll(up);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The first frame only clears the screen and moves initStep to 1; each later frame draws the
     * bar outline and fill and runs one init step while any remain.
     */
    private void renderLoading(Graphics g) {
        if (initStep == 0) {
            fillBackground(g, 0x000000);
            initStep++;
        } else {
            fillBackground(g, 0x000000);
            g.setColor(0xFFFFFF);
            // The outline starts at x 130 and is screenWidth - 262 wide, 165 on a 427 wide screen,
            // leaving the same margin on both sides.
            g.drawRect(130, GameScreen.centerY - 10, GameScreen.screenWidth - 262, 8);

            g.setColor(9744895);
            g.fillRect(132, GameScreen.centerY - 10 + 2, progress, 4);

            // Init steps stop at 80, so from then on the bar grows by 2 per frame until update
            // sees it pass its threshold.
            if (progress >= 80) {
                progress += 2;
            }

            if (initStep <= 9) {
                init();
            }
        }
    }

    /**
     * Builds the language sprite and tile map once, then draws six rows, each made of three button
     * pieces with the language name on top. The pressed pieces are used only when the row is
     * selected and the pointer has moved, while the highlight font follows the selection alone.
     */
    private void paintLangMenu(Graphics g) {
        drawBackground(g, backBuffer);

        if (needsLangSprites) {
            needsLangSprites = false;

            langFrames = Resources.loadSpriteSet(2055);
            langTiles = Resources.getTileMap(2048);
            sprite = null;
            langTiles.setSprites(langFrames);
            sprite = new AnimatedSprite(langTiles);
        }

        parent.setItems(textFont);
        parent.getUiHeight();
        int row = 0;

        // langId and row advance together, so row is always langId - 9216 and indexes
        // languageNames in the same order.
        for (int langId = 9216; langId < 9222; langId++) {
            // The button starts left of the list centre by a whole left piece plus half a middle
            // piece, so left piece, middle piece and the right piece drawn at the centre plus half
            // a middle piece join up around the centre.
            int x = menuX + (menuWidth >> 1) - buttonFrames[6].width - (buttonFrames[7].width >> 1);

            if (pendingAction == langId && parent.pointerMoved) {
                buttonFrames[9].draw(g, x, menuY + (menuHeight + menuGap) * row, 0);
            } else {
                buttonFrames[6].draw(g, x, menuY + (menuHeight + menuGap) * row, 0);
            }

            int x_left = menuX - (buttonFrames[6].width >> 1);

            // The body runs once and draws the single middle piece right after the left piece.
            for (int i = 0; i <= 0; i++) {
                if (pendingAction == langId && parent.pointerMoved) {
                    buttonFrames[10].draw(g, buttonFrames[6].width + x, menuY + (menuHeight + menuGap) * row, 0);
                } else {
                    buttonFrames[7].draw(g, buttonFrames[6].width + x, menuY + (menuHeight + menuGap) * row, 0);
                }
            }

            if (pendingAction == langId && parent.pointerMoved) {
                buttonFrames[11].draw(g, menuX + (menuWidth >> 1) + (buttonFrames[7].width >> 1),
                        menuY + (menuHeight + menuGap) * row, 0);
            } else {
                buttonFrames[8].draw(g, menuX + (menuWidth >> 1) + (buttonFrames[7].width >> 1),
                        menuY + (menuHeight + menuGap) * row, 0);
            }

            int x_right = buttonFrames[8].width + x_left;

            // While a language row is highlighted, pendingAction holds its id in 9216..9221.
            if (pendingAction == langId) {
                parent.setItems(highlightFont);
                parent.drawString(g, "" + languageNames[row], (menuWidth >> 1) + menuX,
                        menuY + (menuHeight + menuGap) * row + 3, parent.fontHeight);
            } else {
                parent.setItems(normalFont);
                parent.drawString(g, languageNames[row], (menuWidth >> 1) + menuX,
                        menuY + (menuHeight + menuGap) * row + 3, parent.fontHeight);
            }
            row++;
        }
    }

    /**
     * Draws the help screen: a title, a frame, a scroll bar with a knob at the right of the frame,
     * and the text box with its soft key, then marks showContent so other code knows the text is
     * shown.
     */
    private void paintHowToPlay(Graphics g) {
        drawBackground(g, backBuffer);

        HighScoreScreen.loadSprites();

        // The scroll knob offset is scrollOffset scaled from the total scrollable text height onto
        // the track height. When every line fits, the knob stays at the top.
        int pos = desc.textLayout.getLineCount() <= desc.visibleLines ? 0
                : HighScoreScreen.sprites[1].getHeight(0) * desc.scrollOffset
                / (desc.lineHeight * (desc.textLayout.getLineCount() - desc.visibleLines));

        // For example, a 100 pixel track, 20 lines with 10 visible, line height 12 and
        // scrollOffset 60 give pos = 100 * 60 / (12 * 10) = 50.
        int footerY = GameScreen.centerY - (HighScoreScreen.sprites[3].getHeight(0) >> 1);
        drawCenteredText(g, 15, GameScreen.centerX, 2);

        HighScoreScreen.sprites[3].draw(g, GameScreen.centerX - (HighScoreScreen.sprites[3].getWidth(0) >> 1), footerY - 3, 0);
        int x = GameScreen.centerX - (HighScoreScreen.sprites[3].getWidth(0) >> 1) - 10;
        int barOffsetY = (HighScoreScreen.sprites[3].getHeight(0) >> 1) - (HighScoreScreen.sprites[1].getHeight(0) >> 1);
        int frameTop = GameScreen.centerY - (HighScoreScreen.sprites[3].getHeight(0) >> 1);
        int w2 = HighScoreScreen.sprites[2].getWidth(2) >> 1;
        HighScoreScreen.sprites[3].getWidth(0);
        HighScoreScreen.sprites[1].getWidth(0);
        HighScoreScreen.sprites[1].getX(1);
        // The bar x is the frame's right edge, measured from 10 pixels left of the frame, less
        // three bar widths and the bar sprite's frame 1 offset.
        int barX = x + HighScoreScreen.sprites[3].getWidth(0) - HighScoreScreen.sprites[1].getWidth(0) * 3
                - HighScoreScreen.sprites[1].getX(1);
        int y = barOffsetY + frameTop;
        int hintX = scrollKnobX = barX - w2;
        HighScoreScreen.sprites[1].draw(g, barX, y, 0);
        // The knob is drawn pos pixels above the bar top, further raised by the bar width.
        HighScoreScreen.sprites[2].draw(g, hintX, y - pos - HighScoreScreen.sprites[1].getWidth(0), 0);

        desc.drawBox(g);
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        // 76 on the left means no left soft key, so only the right key with string 7 is drawn.
        drawMessagePair(g, 76, 7);
        showContent = true;
    }

    /**
     * Draws the about screen with the same frame, bar, knob and single soft key as paintHowToPlay,
     * under title string 16; unlike the help screen it leaves showContent unchanged.
     */
    private void paintAbout(Graphics g) {
        drawBackground(g, backBuffer);

        HighScoreScreen.loadSprites();

        // The knob position is computed the same way as in paintHowToPlay.
        int pos = desc.textLayout.getLineCount() <= desc.visibleLines ? 0
                : HighScoreScreen.sprites[1].getHeight(0) * desc.scrollOffset
                / (desc.lineHeight * (desc.textLayout.getLineCount() - desc.visibleLines));

        int footerY = GameScreen.centerY - (HighScoreScreen.sprites[3].getHeight(0) >> 1);
        drawCenteredText(g, 16, GameScreen.centerX, 2);

        HighScoreScreen.sprites[3].draw(g, GameScreen.centerX - (HighScoreScreen.sprites[3].getWidth(0) >> 1), footerY - 3, 0);
        int x = GameScreen.centerX - (HighScoreScreen.sprites[3].getWidth(0) >> 1) - 10;
        int barOffsetY = (HighScoreScreen.sprites[3].getHeight(0) >> 1) - (HighScoreScreen.sprites[1].getHeight(0) >> 1);
        int frameTop = GameScreen.centerY - (HighScoreScreen.sprites[3].getHeight(0) >> 1);
        int w2 = HighScoreScreen.sprites[2].getWidth(2) >> 1;
        HighScoreScreen.sprites[3].getWidth(0);
        HighScoreScreen.sprites[1].getWidth(0);
        HighScoreScreen.sprites[1].getX(1);
        int barX = x + HighScoreScreen.sprites[3].getWidth(0) - HighScoreScreen.sprites[1].getWidth(0) * 3
                - HighScoreScreen.sprites[1].getX(1);
        int y = barOffsetY + frameTop;
        int hintX = scrollKnobX = barX - w2;
        HighScoreScreen.sprites[1].draw(g, barX, y, 0);
        HighScoreScreen.sprites[2].draw(g, hintX, y - pos - HighScoreScreen.sprites[1].getWidth(0), 0);

        desc.drawBox(g);
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        drawMessagePair(g, 76, 7);
    }

    /**
     * Alternates between two button frames, 2000 ms on the first and 200 ms on the second with
     * cursorBlink 2000, timing itself with the shared stateStartT.
     */
    public void drawBlinkingPrompt(Graphics g, int xCtl, int yCtl) {
        if (System.currentTimeMillis() - stateStartT > cursorBlink && !cursorState) {
            stateStartT = System.currentTimeMillis();
            cursorState = true;
        } else if (System.currentTimeMillis() - stateStartT > (cursorBlink / 10) && cursorState) {
            stateStartT = System.currentTimeMillis();
            cursorState = false;
        }

        if (!cursorState) {
            buttonFrames[1].draw(g, xCtl, yCtl, 0);
        } else {
            buttonFrames[2].draw(g, xCtl, yCtl, 0);
        }
    }

    /**
     * Draws a brown text panel centred on the screen that slides in from the right, a blinking
     * prompt above its right side, an optional button image on the left and, once the slide ends,
     * either two soft keys or one centred string. Passing 76 as a left or right text id leaves
     * that soft key out.
     */
    public void drawSpeechBubble(Graphics g, int leftText, int rightText, int centerStrId, int imageIndex, int align) {
        buttonHeight = softKeyFrames[4].height;

        if (imageIndex == 0 && parent.screenMode == 0) {
            drawBackground(g, backBuffer);
        }

        slideOffset -= 20;
        if (slideOffset < 0) {
            slideOffset = 0;
        }

        parent.setItems(textFont);

        int h = parent.getUiHeight();
        // The panel holds seven text lines plus two line-and-gap margins, rounded up to even; line
        // height 15 gives 105 + 34 = 139, bumped to 140.
        int h2 = (h * 7) + ((h + 2) << 1);
        if (h2 % 2 != 0) {
            h2++;
        }

        int y = GameScreen.centerY - (h2 >> 1);

        g.setColor(0x000000);
        // With factor 60 on a 240 wide screen the black panel starts at x slideOffset + 11 and is
        // 208 wide; the brown fill sits inside it, inset by ctlShadow.
        g.fillRoundRect(slideOffset + 1 + factor / 2 - 20, y, GameScreen.screenWidth - 2 - factor + 30, h2, 1, 1);
        g.setColor(0x986846);
        g.fillRoundRect(slideOffset + 2 + 1 + factor / 2 - 20, y + 2,
                GameScreen.screenWidth - 2 - ctlShadow - factor + 30, h2 - ctlShadow, 0, 0);

        int x = slideOffset + (GameScreen.centerX - (desc.getTextLineCount() >> 1));

        int textY = GameScreen.centerY;

        desc.drawText(g, x + 2, textY, GameScreen.screenWidth - factor, h * 7, align, 7);

        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        int promptBase = GameScreen.centerY - (h2 >> 1);
        // The prompt is placed near the panel's top right corner and moves with slideOffset, so it
        // slides in together with the panel.
        drawBlinkingPrompt(g, GameScreen.screenWidth - buttonFrames[1].getWidth(0) - factor / 2 + slideOffset + 10,
                promptBase - (buttonFrames[1].getHeight(0) >> 1) - 20);

        if (imageIndex != 0) {
            buttonFrames[imageIndex].draw(g, 2, GameScreen.centerY - (buttonFrames[imageIndex].getHeight(0) >> 1), 0);
        }

        parent.setItems(textFont);
        parent.getUiHeight();

        int screenHeight = GameScreen.screenHeight;

        if (slideOffset == 0) {
            // 76 as the centre id selects the soft key layout; any other id draws that string
            // centred near the bottom instead.
            if (centerStrId == 76) {
                String leftStr = parent.getString(leftText);
                String rightStr = parent.getString(rightText);

                if (leftText != 76 && rightText != 76) {
                    if (parent.getTextWidth(leftStr) > parent.getTextWidth(rightStr)) {
                        parent.getTextWidth(leftStr);
                    } else {
                        parent.getTextWidth(rightStr);
                    }
                }

                if (leftText != 76) {
                    // A soft key is a left cap, one middle piece and a right cap; the group width
                    // counts two caps on the assumption that both caps share one width.
                    int groupWidth = softKeyFrames[1].width * 1 + softKeyFrames[0].width * 2;
                    int labelX = groupWidth >> 1;
                    parent.getTextWidth(leftStr);
                    int lineHeight = parent.getUiHeight();
                    int labelY = GameScreen.screenHeight - (softKeyFrames[1].height >> 1) - lineHeight;
                    int buttonY = labelY - (softKeyFrames[1].height - lineHeight) / 2;

                    // The pressed pieces 3, 4 and 5 are used only while the pointer is down with
                    // the fire action; otherwise the plain pieces 0, 1 and 2 are drawn.
                    if (parent.pointerDown) {
                        if (parent.pointerAction == parent.DIR_FIRE) {
                            softKeyFrames[3].draw(g, -5, buttonY, 0);
                        } else {
                            softKeyFrames[0].draw(g, -5, buttonY, 0);
                        }
                    } else {
                        softKeyFrames[0].draw(g, -5, buttonY, 0);
                    }

                    int partX = softKeyFrames[0].width;

                    // The loop runs once, drawing one middle piece and advancing partX past it to
                    // where the right cap goes.
                    for (int i = 0; i <= 0; i++) {
                        if (parent.pointerDown) {
                            if (parent.pointerAction == parent.DIR_FIRE) {
                                softKeyFrames[4].draw(g, partX - 5, buttonY, 0);
                            } else {
                                softKeyFrames[1].draw(g, partX - 5, buttonY, 0);
                            }
                        } else {
                            softKeyFrames[1].draw(g, partX - 5, buttonY, 0);
                        }
                        partX += softKeyFrames[1].width;
                    }

                    if (parent.pointerDown) {
                        if (parent.pointerAction == parent.DIR_FIRE) {
                            partX -= 5;
                            softKeyFrames[5].draw(g, partX, buttonY, 0);
                        } else {
                            partX -= 5;
                            softKeyFrames[2].draw(g, partX, buttonY, 0);
                        }
                    } else {
                        partX -= 5;
                        softKeyFrames[2].draw(g, partX, buttonY, 0);
                    }

                    parent.drawString(g, leftStr, labelX, labelY, parent.fontHeight);
                    leftButtonWidth = groupWidth;
                }

                if (rightText != 76) {
                    int textWidth = parent.getTextWidth(rightStr);
                    int lineHeight = parent.getUiHeight();
                    int labelY = GameScreen.screenHeight - 15 - lineHeight;
                    int groupWidth = softKeyFrames[1].width * 1 + softKeyFrames[0].width * 2;
                    int labelX = GameScreen.screenWidth - (groupWidth >> 1);
                    // The key is placed so the label sits at its centre; with groupWidth 90 on a
                    // 240 wide screen labelX is 195, and a 40 pixel label gives buttonX 195 - 25 =
                    // 170.
                    int buttonX = labelX - (groupWidth - textWidth) / 2;
                    int buttonY = labelY - (softKeyFrames[1].height - lineHeight) / 2;

                    // The right key shows its pressed pieces only for the special pointer action,
                    // which keeps the two keys' pressed states apart.
                    if (parent.pointerDown) {
                        if (parent.pointerAction == parent.DIR_SPECIAL) {
                            softKeyFrames[3].draw(g, buttonX, buttonY, 0);
                        } else {
                            softKeyFrames[0].draw(g, buttonX, buttonY, 0);
                        }
                    } else {
                        softKeyFrames[0].draw(g, buttonX, buttonY, 0);
                    }

                    int partX = softKeyFrames[0].width;

                    for (int i = 0; i <= 0; i++) {
                        if (parent.pointerDown) {
                            if (parent.pointerAction == parent.DIR_SPECIAL) {
                                softKeyFrames[4].draw(g, buttonX + partX, buttonY, 0);
                            } else {
                                softKeyFrames[1].draw(g, buttonX + partX, buttonY, 0);
                            }
                        } else {
                            softKeyFrames[1].draw(g, buttonX + partX, buttonY, 0);
                        }
                        partX += softKeyFrames[1].width;
                    }

                    if (parent.pointerDown) {
                        if (parent.pointerAction == parent.DIR_SPECIAL) {
                            softKeyFrames[5].draw(g, partX + buttonX, buttonY, 0);
                        } else {
                            softKeyFrames[2].draw(g, partX + buttonX, buttonY, 0);
                        }
                    } else {
                        softKeyFrames[2].draw(g, partX + buttonX, buttonY, 0);
                    }

                    parent.drawString(g, rightStr, labelX, labelY, parent.fontHeight);
                    rightButtonX = buttonX;
                    // Nothing follows the right key, so returning here skips only the end of the
                    // method.
                    return;
                }
            } else {
                parent.drawString(g, parent.getString(centerStrId), GameScreen.centerX + 10,
                        screenHeight - (parent.getUiHeight() << 1), GameScreen.defaultBrightness);
            }
        }
    }

    /**
     * Paints the scene: overlay frame 0 as the base, then background layers from the last down to
     * layer 1, then every ambient sound's render, then the two corner overlays. showOverlay is set
     * at the start, so the corner overlays are drawn on every call.
     */
    public void drawBackground(Graphics g, Image image) {
        showOverlay = true;
        overlayFrames[0].draw(g, 0, 0, 0);

        for (byte layer = (byte) (layerFrames.length - 1); layer > 0; layer--) {
            layerFrames[layer].draw(g, layerX[layer], layerY[layer], 0);
        }

        for (int i = 0; i < parent.ambientSounds.length; i++) {
            parent.ambientSounds[i].render(g);
        }

        if (showOverlay) {
            overlayFrames[1].draw(g, 0, 0, 0);
            overlayFrames[2].draw(g, GameScreen.screenWidth - overlayFrames[2].width,
                    GameScreen.screenHeight - overlayFrames[2].height, 0);
        }
    }

    /**
     * Draws up to two soft keys at the bottom corners; a null label leaves that key out. The
     * pieces and pressed rules match drawSpeechBubble, but here the right label is drawn 10 pixels
     * further right.
     */
    public void drawDialogText(Graphics g, String leftText, String rightText) {
        parent.setItems(textFont);

        if (leftText != null && rightText != null) {
            if (parent.getTextWidth(leftText) > parent.getTextWidth(rightText)) {
                parent.getTextWidth(leftText);
            } else {
                parent.getTextWidth(rightText);
            }
        }

        int state = screenState;

        if (screenState == 9) {
            parent.getTextWidth(parent.getString(8));
        }

        if (leftText != null) {
            int groupWidth = softKeyFrames[1].width * 1 + softKeyFrames[0].width * 2;
            int labelX = groupWidth >> 1;
            parent.getTextWidth(leftText);
            int lineHeight = parent.getUiHeight();
            int labelY = GameScreen.screenHeight - (softKeyFrames[1].height >> 1) - lineHeight;
            int buttonY = labelY - (softKeyFrames[1].height - lineHeight) / 2;

            if (parent.pointerDown) {
                if (parent.pointerAction == parent.DIR_FIRE) {
                    softKeyFrames[3].draw(g, -5, buttonY, 0);
                } else {
                    softKeyFrames[0].draw(g, -5, buttonY, 0);
                }
            } else {
                softKeyFrames[0].draw(g, -5, buttonY, 0);
            }

            int partX = softKeyFrames[0].width;

            for (int i = 0; i <= 0; i++) {
                if (parent.pointerDown) {
                    if (parent.pointerAction == parent.DIR_FIRE) {
                        softKeyFrames[4].draw(g, partX - 5, buttonY, 0);
                    } else {
                        softKeyFrames[1].draw(g, partX - 5, buttonY, 0);
                    }
                } else {
                    softKeyFrames[1].draw(g, partX - 5, buttonY, 0);
                }
                partX += softKeyFrames[1].width;
            }

            if (parent.pointerDown) {
                if (parent.pointerAction == parent.DIR_FIRE) {
                    partX -= 5;
                    softKeyFrames[5].draw(g, partX, buttonY, 0);
                } else {
                    partX -= 5;
                    softKeyFrames[2].draw(g, partX, buttonY, 0);
                }
            } else {
                partX -= 5;
                softKeyFrames[2].draw(g, partX, buttonY, 0);
            }

            parent.drawString(g, leftText, labelX, labelY, parent.fontHeight);
            // The left key's width is recorded whenever it is drawn; rightButtonX likewise holds
            // the right key's x after the right branch.
            leftButtonWidth = groupWidth;
        }

        if (rightText != null) {
            int textWidth = parent.getTextWidth(rightText);
            int lineHeight = parent.getUiHeight();
            int labelY = GameScreen.screenHeight - 15 - lineHeight;
            int groupWidth = softKeyFrames[1].width * 1 + softKeyFrames[0].width * 2;
            int labelX = GameScreen.screenWidth - (groupWidth >> 1);
            int buttonX = labelX - (groupWidth - textWidth) / 2;
            int buttonY = labelY - (softKeyFrames[1].height - lineHeight) / 2;

            if (parent.pointerDown) {
                if (parent.pointerAction == parent.DIR_SPECIAL) {
                    softKeyFrames[3].draw(g, buttonX, buttonY, 0);
                } else {
                    softKeyFrames[0].draw(g, buttonX, buttonY, 0);
                }
            } else {
                softKeyFrames[0].draw(g, buttonX, buttonY, 0);
            }

            int partX = softKeyFrames[0].width;

            for (int i = 0; i <= 0; i++) {
                if (parent.pointerDown) {
                    if (parent.pointerAction == parent.DIR_SPECIAL) {
                        softKeyFrames[4].draw(g, buttonX + partX, buttonY, 0);
                    } else {
                        softKeyFrames[1].draw(g, buttonX + partX, buttonY, 0);
                    }
                } else {
                    softKeyFrames[1].draw(g, buttonX + partX, buttonY, 0);
                }
                partX += softKeyFrames[1].width;
            }

            if (parent.pointerDown) {
                if (parent.pointerAction == parent.DIR_SPECIAL) {
                    softKeyFrames[5].draw(g, partX + buttonX, buttonY, 0);
                } else {
                    softKeyFrames[2].draw(g, partX + buttonX, buttonY, 0);
                }
            } else {
                softKeyFrames[2].draw(g, partX + buttonX, buttonY, 0);
            }

            parent.drawString(g, rightText, labelX + 10, labelY, parent.fontHeight);
            rightButtonX = buttonX;
        }
    }

    /**
     * Creates the board and main menu only if missing, so existing instances and their state are
     * kept.
     */
    public void createMenus() {
        if (playScreen == null) {
            playScreen = new GameBoard(parent);
        }
        if (mainMenu == null) {
            mainMenu = new MainMenu(parent);
        }
    }

    /**
     * Loads the scenery, the sky gradient and the bird positions once, guarded by layerFrames
     * being null; the overlay, cursor tile and soft key sets each load once on their own checks.
     */
    public void loadMechanicsResources() {
        splashImage = Resources.getImage(6146);

        if (layerFrames == null) {
            layerFrames = Resources.loadSpriteSet(2052);

            // Layers 1 and 4 start at the centre, 2 and 5 at a quarter width, and 0 and 3 at x 0;
            // with centerX 120 that is 120 and 60.
            int[] xs = new int[6];
            xs[1] = GameScreen.centerX;
            xs[2] = GameScreen.centerX >> 1;
            xs[4] = GameScreen.centerX;
            xs[5] = GameScreen.centerX >> 1;
            layerX = xs;

            int[] ys = new int[6];
            ys[1] = 30;
            ys[2] = 40;
            ys[3] = 100;
            ys[5] = 20;
            layerY = ys;

            // The back buffer is an off-screen image filled once with a vertical gradient between
            // two fixed sky colours.
            backBuffer = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);

            parent.paintGradient(backBuffer.getGraphics(), 0, 0,
                    GameScreen.screenWidth, GameScreen.screenHeight,
                    0x2EABFF, 0xC9E9FF);

            birdFrames = Resources.loadSpriteSet(2050);

            int h = birdFrames[0].getHeight(0);
            int w = birdFrames[0].getWidth(0) << 1;

            // w is twice the bird frame width, so most start points are shifted a whole bird pair
            // left of fractions of the screen width.
            cursorPosX = new int[]{
                    GameScreen.centerX + (GameScreen.centerX >> 1), GameScreen.screenWidth - w,
                    GameScreen.centerX >> 2, GameScreen.centerX - (GameScreen.centerX >> 1),
                    GameScreen.centerX - w, GameScreen.centerX + (GameScreen.centerX >> 1) - w,
                    GameScreen.screenWidth - (w >> 1), (GameScreen.centerX >> 2) - w,
                    GameScreen.centerX - (GameScreen.centerX >> 1) - w, GameScreen.centerX - w
            };

            // Each start point sits below the screen by a power-of-two multiple of the bird
            // height; with h 10 the offsets are 20, 40, 80, 160, 10, 320, 5, 640, 1280 and 2560.
            cursorPosY = new int[]{
                    GameScreen.screenHeight + (h << 1), GameScreen.screenHeight + (h << 2),
                    GameScreen.screenHeight + (h << 3), GameScreen.screenHeight + (h << 4),
                    GameScreen.screenHeight + h, GameScreen.screenHeight + (h << 5),
                    GameScreen.screenHeight + (h >> 1), GameScreen.screenHeight + (h << 6),
                    GameScreen.screenHeight + (h << 7), (h << 8) + GameScreen.screenHeight
            };
        }

        if (overlayFrames == null) {
            overlayFrames = Resources.loadSpriteSet(3073);
        }

        if (cursorTile == null) {
            cursorTile = Resources.getImage(10242);
        }

        if (softKeyFrames == null) {
            softKeyFrames = Resources.loadSpriteSet(7172);
        }

        Resources.clearCache();
    }

    /**
     * Puts the animated sprite back to its first frame; does nothing while no sprite exists.
     */
    public void resetSprite() {
        if (sprite != null) {
            sprite.loadFrame(0);
        }
    }

    /**
     * Empties the code entry buffer so the next digit starts a new code.
     */
    protected void clearInputBuffer() {
        keyTimer = 0L;
        keyIndex = 0;
        for (int i = 0; i < keyBuffer.length; i++) {
            keyBuffer[i] = 0;
        }
    }

    /**
     * Restarts the slide-in: the text box scroll goes back to the top and slideOffset to the full
     * width, so at 20 pixels per frame a 240 wide panel takes 12 frames to arrive. The player's
     * own scroll is reset too when a player exists; desc must already exist, which init step 9
     * ensures.
     */
    public void resetSlide() {
        desc.resetScroll();
        slideOffset = GameScreen.screenWidth;

        if (parent.player != null) {
            parent.player.scrollX = GameScreen.screenWidth;
        }

        if (parent.player != null) {
            parent.player.scrollStep = 0;
        }
    }

    public void gotoMenu() {
        if (mainMenu == null) {
            mainMenu = new MainMenu(parent);
        }

        screenState = 7;

        clearScreens();
    }

    /**
     * Applies the choice held in pendingAction, or the touch state, for the current screen.
     * onKeyPressed calls it after a select-type key, so actions fire on key press rather than on
     * every tick.
     */
    public void processState() {
        switch (screenState) {
            case 4:
                handleLanguageTouch();
                // A touched language row loads that string table and language, then shows the
                // speech panel with text 2 sliding in at two thirds of the screen width, 160 on a
                // 240 wide screen.
                if (touchedLangRow >= 0) {
                    System.out.println("langID------> " + (int) touchedLangRow);
                    parent.loadStringTable(pendingAction);
                    applyPendingAction();
                    Resources.clearCache();
                    screenState = 5;
                    resetSlide();
                    desc.setTextById(2, (GameScreen.screenWidth << 1) / 3, scrollSpeed);
                }
                break;
            case 5:
                introShown = true;
                // The speech panel gives way to the title only once it has finished sliding in;
                // sound 0 starts and the shared timer restarts.
                if (slideOffset == 0) {
                    parent.pendingSound = true;
                    parent.playSound(0);
                    screenState = 6;
                    stateStartT = System.currentTimeMillis();
                    Resources.clearCache();
                    resetSprite();
                }
                break;
            case 6:
                gotoMenu();
                // gotoMenu has already set state 7, so this branch only reloads the English string
                // table when a language row was touched earlier.
                if (touchedLangRow >= 0) {
                    System.out.println("langID------> " + (int) touchedLangRow);
                    pendingAction = 9216;
                    parent.loadStringTable(pendingAction);
                    Resources.clearCache();
                    screenState = 7;
                }
                break;
            case 7:
                // Touch hit testing runs first so the switch below sees the action for the row
                // under the pointer, or -100 when none is hit.
                handleMainMenuTouch();

                switch (pendingAction) {
                    case 12:
                        // Starting play reuses an existing board with its cursor reset, and clears
                        // the board's hit and wrap flags.
                        LevelMenu.inMenu = false;
                        parent.setItems(menuFont);
                        if (playScreen == null) {
                            playScreen = new GameBoard(parent);
                        } else {
                            playScreen.resetCursor();
                        }

                        screenState = 8;

                        parent.stopSound();
                        playScreen.boardHit = false;
                        playScreen.wrap = false;
                        break;
                    case 13:
                        // Toggles sound on and off; a 427 pixel wide screen plays sound 1 and any
                        // other width sound 3.
                        parent.pendingSound = !parent.pendingSound;

                        if (parent.pendingSound) {
                            if (GameScreen.screenWidth == 427) {
                                parent.playSound(1);
                            } else {
                                parent.playSound(3);
                            }
                        } else {
                            parent.stopSound();
                        }
                        break;
                    case 14:
                        HighScoreScreen.loadSprites();
                        screenState = 10;
                        parent.stopSound();
                        break;
                    case 15: {
                        System.out.println("HOW TO PLAY:  ");
                        screenState = 11;
                        parent.stopSound();
                        resetSlide();
                        String text = parent.getString(0);
                        TextBox.showDownArrow = true;
                        TextBox.showUpArrow = false;
                        desc.setText(text, rowCount);
                        break;
                    }
                    case 16: {
                        screenState = 14;
                        parent.stopSound();
                        resetSlide();
                        // The about text joins strings 75, 36, the version text, 37 and 38; both
                        // scroll arrows are set for a list that starts at the top.
                        String text = parent.getString(75) + " "
                                + parent.getString(36) + GameMIDlet.versionText
                                + parent.getString(37) + parent.getString(38);
                        TextBox.showDownArrow = true;
                        TextBox.showUpArrow = false;
                        desc.setText(text, rowCount);
                        break;
                    }
                    case 17:
                        screenState = 12;
                        parent.stopSound();
                        // When the exit link is enabled a background thread is started with this
                        // screen and the application exits; otherwise only state 12 is entered.
                        if (parent.midlet.exitLinkEnabled) {
                            new Thread(new OwnerRunnable(this)).start();
                            parent.stopSoundAndExit();
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Each select key in play sends key 8 to the board and empties the code buffer.
            case 8:
                parent.stopSound();

                playScreen.onKey(8);

                for (int i = 0; i < keyBuffer.length; i++) {
                    keyBuffer[i] = 0;
                }
                textBoxActive = false;
                break;
            case 12:
                if (slideOffset == 0 && slideOffset == 0 && parent.midlet.exitLinkEnabled) {
                    new Thread(new TaskRunner(this)).start();
                    parent.stopSoundAndExit();
                }
                break;
            case 16:
                if (slideOffset == 0) {
                    parent.stopSoundAndExit();
                }
                break;
            case 18:
                // Runs only once the text box has finished sliding and online features are
                // enabled; it restarts the slide and loads text 20.
                if (slideOffset == 0 && parent.midlet.onlineEnabled) {
                    resetPending = false;
                    screenState = 18;
                    parent.stopSound();
                    resetSlide();
                    desc.setTextById(20, (GameScreen.screenWidth << 1) / 3, scrollSpeed);
                }
                break;
            case 20:
                playScreen.onKey(8);
                parent.screenMode = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Finds the language row under the pointer: a row is hit only within its 35 pixel button, so a
     * touch in a 10 pixel gap matches nothing. With menuY 25, row 2 spans y 115 to 150.
     */
    public void handleLanguageTouch() {
        if (parent.pointerX >= menuX && parent.pointerX <= menuX + menuWidth
                && parent.pointerY >= menuY
                && parent.pointerY <= menuY + menuLines * (menuHeight + menuGap)) {
            for (byte i = 0; i < menuLines; i++) {
                if (parent.pointerY >= menuY + (menuHeight + menuGap) * i
                        && parent.pointerY <= menuY + (menuHeight + menuGap) * i + menuHeight) {
                    touchedLangRow = i;
                    lastLangRow = touchedLangRow;
                    break;
                }
            }
        }

        // Any hit, current or earlier, maps row i to language id 9216 + i and remembers it in
        // prevAction.
        if (touchedLangRow >= 0) {
            switch (touchedLangRow) {
                case 0:
                    pendingAction = 9216;
                    break;
                case 1:
                    pendingAction = 9217;
                    break;
                case 2:
                    pendingAction = 9218;
                    break;
                case 3:
                    pendingAction = 9219;
                    break;
                case 4:
                    pendingAction = 9220;
                    break;
                case 5:
                    pendingAction = 9221;
                    break;
                default:
                    break;
            }
            prevAction = pendingAction;
        }
    }

    public void handleMainMenuTouch() {
        // The 90 px offset matches the vertical shift of the main menu list on screen. The outer
        // bound uses titleWidth in place of rowSpacing, while the row test below uses rowSpacing.
        if (parent.pointerX >= mainMenu.titleX && parent.pointerX <= mainMenu.titleX + mainMenu.titleWidth
                && parent.pointerY >= mainMenu.titleY + 90
                && parent.pointerY <= mainMenu.titleY + 90
                + mainMenu.rowLimit * (mainMenu.titleHeight + mainMenu.titleWidth)) {
            for (byte i = 0; i < mainMenu.rowLimit; i++) {
                if (parent.pointerY >= mainMenu.titleY + 90 + (mainMenu.titleHeight + mainMenu.rowSpacing) * i
                        && parent.pointerY <= mainMenu.titleY + 90
                        + (mainMenu.titleHeight + mainMenu.rowSpacing) * i + mainMenu.titleHeight) {
                    hintRow = i;
                    break;
                }
            }
        }

        // No hit row clears the selection; a hit row maps rows 0 to 5 to actions 12 to 17.
        if (hintRow < 0) {
            System.out.println("you are hereeeeeeeeeeeeeeee");
            pendingAction = -100;
        } else {
            redrawFooter = false;

            switch (hintRow) {
                case 0:
                    pendingAction = 12;
                    break;
                case 1:
                    pendingAction = 13;
                    break;
                case 2:
                    pendingAction = 14;
                    break;
                case 3:
                    pendingAction = 15;
                    break;
                case 4:
                    pendingAction = 16;
                    break;
                case 5:
                    pendingAction = 17;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves layers 0 and 1 by 3, 2 and 3 by 2, and 4 and 5 by 1 pixel per tick for a parallax
     * effect; a layer past the right edge wraps to just off the left edge, so a 100 wide layer at
     * x 241 restarts at -100.
     */
    public void scrollBackground() {
        for (byte i = 0; i < layerFrames.length; i++) {
            switch (i) {
                case 0:
                case 1:
                    layerX[i] += 3;
                    break;
                case 2:
                case 3:
                    layerX[i] += 2;
                    break;
                case 4:
                case 5:
                    layerX[i]++;
                    break;
                default:
                    break;
            }

            if (layerX[i] > GameScreen.screenWidth) {
                layerX[i] = -layerFrames[i].getWidth(0);
            }
        }
    }

    /**
     * Advances the panel sprite by 30 per call until its loop count reaches 0. In the title and
     * text box states the animation then restarts; in any other state it switches to the title
     * with English selected.
     */
    void updateScrollPanel(int state) {
        if (sprite.getLoopCount() == 0) {
            if (state != 6 && state != 18) {
                screenState = 6;
                pendingAction = 9216;
            } else {
                resetSprite();
            }
        } else {
            sprite.advance(30);
        }

        // On the title the caption bobs between about half a line above its rest position and just
        // below it, one pixel per step; the direction flips when a bound is crossed.
        if (state == 6) {
            if (scrollingDown) {
                if (title_offset < -(parent.getUiHeight() >> 1)) {
                    scrollingDown = false;
                }

                if (System.currentTimeMillis() - stateStartT > (titleSpeed << 2)) {
                    title_offset--;
                    stateStartT = System.currentTimeMillis();
                }
            } else {
                if (title_offset > 0) {
                    scrollingDown = true;
                }

                if (System.currentTimeMillis() - stateStartT > (titleSpeed << 2)) {
                    title_offset++;
                    stateStartT = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Records the HUD button extents from HUD sprite 7 before drawing, so the left and right hints
     * are placed against those sizes.
     */
    public void drawHudIcons(Graphics g, int leftHint, int rightHint) {
        leftButtonWidth = LevelMenu.hudSprites[7].getWidth(0);
        rightButtonX = GameScreen.screenWidth - LevelMenu.hudSprites[7].getWidth(0);
        buttonHeight = LevelMenu.hudSprites[7].getHeight(0);
        drawHintIcon(g, leftHint, true);
        drawHintIcon(g, rightHint, false);
    }

    /**
     * Centres a string on centerX by moving left half its measured width in the selected items
     * font; a 100 pixel string at centre 120 starts at x 70.
     */
    public void drawCenteredText(Graphics g, int strId, int centerX, int yPos) {
        String text = parent.getString(strId);
        parent.setItems(MainMenu.selectedItems);
        parent.drawString(g, text, centerX - (parent.getTextWidth(text) >> 1), yPos, parent.lineHeight);
    }

    /**
     * 76 on either side means no key there; the button height is then taken from the soft key
     * middle piece.
     */
    public void drawMessagePair(Graphics g, int leftText, int rightText) {
        drawDialogText(g, leftText != 76 ? parent.getString(leftText) : null,
                rightText != 76 ? parent.getString(rightText) : null);
        buttonHeight = softKeyFrames[4].height;
    }

    /**
     * Handles a key in three layers: state 14 first collects code digits, then state 9 feeds
     * high-score name entry, and otherwise navigation keys act at once while select and back keys
     * run processState or handleBack. While a code message is up, textBoxActive holds back all
     * other handling.
     */
    public void onKeyPressed(byte key) {
        if (screenState == 20) {
            parent.screenMode = 1;
        }

        if (screenState == 14) {
            // Key 53, the '5' key, or key 8 dismisses a shown code message; a key that completes a
            // code sets the message again below.
            if ((key == 53 || key == 8) && textBoxActive) {
                textBoxActive = false;
            }

            // 100 marks a key that is not part of a code
            short digit = 100;
            // Digits 0 to 9 are stored as their value and '#' as 35; 100 marks any other key,
            // which is not stored.
            if (key >= 48 && key <= 57) {
                digit = (short) (key - 48);
            } else if (key == 35) {
                digit = (short) key;
            }

            // A key is stored only while slots remain and it comes within 1000 ms of the previous
            // one, or starts an empty buffer; update clears the buffer after 1000 ms without a
            // key.
            if (digit != 100 && (System.currentTimeMillis() - keyTimer <= 1000L || keyTimer == 0L)
                    && keyIndex < keyBuffer.length) {
                keyBuffer[keyIndex] = digit;
                keyTimer = System.currentTimeMillis();
                keyIndex++;

                // The full buffer is compared with the enabling code when the mode is off and with
                // the disabling code when it is on; a match toggles infiniteMode and shows a
                // message. With no match keyIndex stays at 7, so further keys are ignored until
                // the idle timeout empties the buffer.
                if (keyIndex == keyBuffer.length) {
                    if (!infiniteMode) {
                        int currentKey;
                        // The loop stops at the first differing slot, so currentKey reaches the
                        // buffer length only when all seven match.
                        for (currentKey = 0; currentKey < keyBuffer.length
                                && keyBuffer[currentKey] == cheatNumbers[currentKey]; currentKey++) {
                        }

                        if (currentKey == keyBuffer.length) {
                            infiniteMode = true;
                            textBoxActive = true;
                            msg = parent.getString(67);
                            return;
                        }
                    }

                    if (infiniteMode) {
                        int currentKey;
                        for (currentKey = 0; currentKey < keyBuffer.length
                                && keyBuffer[currentKey] == resetNumbers[currentKey]; currentKey++) {
                        }

                        if (currentKey == keyBuffer.length) {
                            infiniteMode = false;
                            textBoxActive = true;
                            msg = parent.getString(63);
                            return;
                        }
                    }
                }
            }
        }

        if (!textBoxActive) {
            if (screenState == 9) {
                // Key 29 with allowBackReset leaves name entry for the main menu with the play row
                // selected and the high-score sprites released.
                if (key == 29 && allowBackReset) {
                    currentIndex = 0;
                    parent.player.pendingChoice = 0;

                    screenState = 7;
                    pendingAction = 12;
                    highScoreScreen.releaseSprites();

                    backToTitle = false;
                } else if (highScoreScreen.name != null) {
                    if (highScoreScreen.name.length() <= HighScoreScreen.maxNameLength) {
                        highScoreScreen.handleKey(key);
                    }

                    // The name is committed only when it is full length, the touch lands on the
                    // menu area and no hint is showing; the score is then inserted and saved, and
                    // the list is shown.
                    if (parent.isTouchMenu(parent.touchX, parent.touchY)
                            && highScoreScreen.name.length() == HighScoreScreen.maxNameLength
                            && !parent.showHint) {
                        screenState = 10;
                        highScoreScreen.insertEntry(highScoreScreen.name, highScoreScreen.score);
                        highScoreScreen.saveScores();
                    }
                }
            } else {
                // '2' and key 1 move up, '8' and key 6 move down, '4' and key 2 scroll the board
                // up, '6' and key 5 scroll it down; each of these returns at once without running
                // processState.
                switch (key) {
                    case 1:
                    case 50:
                        moveSelection(true);
                        return;
                    case 2:
                    case 52:
                        scrollPlayUp();
                        return;
                    case 5:
                    case 54:
                        scrollPlayDown();
                        return;
                    case 6:
                    case 56:
                        moveSelection(false);
                        return;
                    case 8:
                        // Key 8 is ignored while a panel or text box is sliding or showing; in
                        // other states it falls through to processState.
                        if (screenState != 5 && screenState != 16 && screenState != 12 && screenState != 18) {
                            break;
                        }
                        return;
                    case 27:
                        break;
                    case 29:
                        pendingAction = -100;
                        // Back is ignored within 2000 ms of the player's last update, so a back
                        // press right after play activity does nothing.
                        if (parent.player != null && parent.player.lastUpdate != 0L
                                && System.currentTimeMillis() - parent.player.lastUpdate <= 2000L) {
                            return;
                        }
                        handleBack();
                        return;
                    default:
                        return;
                }

                // Key 27 on the title does nothing; other select keys clear the menu row and
                // action in state 7 first, so processState acts only on what the touch handler
                // finds.
                if (screenState != 6 || key != 27) {
                    if (screenState == 7) {
                        hintRow = -1;
                        pendingAction = -100;
                    }

                    processState();
                    parent.clearBuffers();
                }
            }
        }
    }

    /**
     * Resets the clip, clears pointerHeld and draws the current state; states with no case leave
     * the screen as it is.
     */
    public void paint(Graphics g) {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        parent.pointerHeld = false;
        switch (screenState) {
            case 0:
                renderLoading(g);
                break;
            case 1:
            case 19:
                fillBackground(g, 0xFFFFFF);
                // Once introShown is set, frame 1 is drawn 11 pixels lower with frames 2 and 3 on
                // top of it.
                if (introShown) {
                    introFrames[1].draw(g, GameScreen.centerX - (introFrames[1].getWidth(0) >> 1),
                            GameScreen.centerY - (introFrames[1].getHeight(0) >> 1) + 11, 0);
                    introFrames[2].draw(g, 0, 0, 0);
                    introFrames[3].draw(g, 0, 0, 0);
                    break;
                }
                introFrames[1].draw(g, GameScreen.centerX - (introFrames[1].getWidth(0) >> 1),
                        GameScreen.centerY - (introFrames[1].getHeight(0) >> 1), 0);
                break;
            case 3:
                fillBackground(g, 0xFFFFFF);
                introFrames[0].draw(g, GameScreen.centerX - (introFrames[0].getWidth(0) >> 1),
                        GameScreen.centerY - (introFrames[0].getHeight(0) >> 1), 0);
                break;
            case 4:
                introShown = true;
                paintLangMenu(g);
                break;
            case 5:
                drawSpeechBubble(g, 3, 4, 76, 0, 5);
                break;
            case 6:
                paintTitle(g);
                break;
            case 7:
                mainMenu.draw(g);
                break;
            case 8:
                if (screenState != 9) {
                    playScreen.paint(g);
                }
                break;
            case 9:
                drawBackground(g, backBuffer);
                highScoreScreen.render(g);
                break;
            case 10:
                drawBackground(g, backBuffer);
                highScoreScreen.drawScreen(g);
                break;
            case 11:
                paintHowToPlay(g);
                break;
            case 12:
                drawSpeechBubble(g, 3, 4, 76, 0, 5);
                break;
            case 14:
                paintAbout(g);
                break;
            case 16:
                drawSpeechBubble(g, 3, 4, 76, 0, 5);
                break;
            case 18:
                paintTextBox(g);
                break;
            case 20:
                paintSplash(g);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the bar at 10 before the step runs; steps that set no value of their own, such as step
     * 1, leave it at 10.
     */
    public void init() {
        progress = 10;
        runInitStep();
    }

    /**
     * Draws the splash image centred with string 46 below it, on a fill in whatever colour the
     * graphics context already holds.
     */
    public void paintSplash(Graphics g) {
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        g.drawImage(splashImage, GameScreen.centerX, GameScreen.centerY, 3);

        parent.drawString(g, parent.getString(46), GameScreen.centerX,
                GameScreen.centerY + (GameScreen.centerY >> 1) + 30, GameScreen.defaultBrightness);
    }

    /**
     * Draws main menu item 3 at the top centre in every state except play, high scores, help,
     * about and the text box, and only once the menu exists.
     */
    public void paintMenuOverlay(Graphics g) {
        switch (screenState) {
            case 8:
            case 10:
            case 11:
            case 14:
            case 18:
                break;
            default:
                if (mainMenu != null) {
                    mainMenu.drawItem(g, 3, GameScreen.centerX, 0);
                }
                break;
        }
    }

    /**
     * Advances the current state by one tick: the loading and intro states move on by progress or
     * elapsed time, and the others scroll the background and update their own screen.
     */
    public void update(int delta) {
        switch (screenState) {
            case 0:
                // Loading finishes only after all nine init steps have run and the bar value has
                // passed screenWidth - 265. Once progress reaches 80, renderLoading adds 2 per
                // frame, so the bar keeps growing until this threshold is crossed.
                if (progress > GameScreen.screenWidth - 265 && initStep > 9) {
                    loadIntroImages();

                    if (menuFont == null) {
                        menuFont = Resources.loadSpriteSet(4096);
                    }

                    if (LevelMenu.hudSprites == null) {
                        LevelMenu.hudSprites = Resources.loadSpriteSet(3072);
                    }

                    if (textFont == null) {
                        textFont = Resources.loadSpriteSet(2053);
                    }

                    if (highlightFont == null) {
                        highlightFont = Resources.loadSpriteSet(10240);
                    }

                    if (normalFont == null) {
                        normalFont = Resources.loadSpriteSet(3074);
                    }

                    Resources.clearCache();
                    screenState = 1;
                    stateStartT = System.currentTimeMillis();
                }
                break;
            case 1:
                if (System.currentTimeMillis() - stateStartT > splashDuration) {
                    if (languageNames == null) {
                        // Order matters: row i of the list is language id 9216 + i, which
                        // applyPendingAction maps to a language code.
                        languageNames = new String[]{"ENGLISH", "FRAN\u00c7AIS", "ITALIANO", "DEUTSCH", "ESPA\u00d1OL",
                                "PORTUGUES BR"};
                    }

                    if (selectLabels == null) {
                        selectLabels = new String[]{"Select", "S\u00e9lectionnez", "Seleziona", "W\u00e4hlen Sie",
                                "Seleccione", "Select"};
                    }

                    if (introFrames == null) {
                        introFrames = Resources.loadSpriteSet(7170);
                    }

                    // Scenery, overlays and soft keys are loaded before the language and title
                    // states that draw them.
                    loadMechanicsResources();

                    screenState = 3;
                    stateStartT = System.currentTimeMillis();
                }
                break;
            case 3:
                if (System.currentTimeMillis() - stateStartT > introDuration) {
                    // This step runs once, after introDuration, and builds what the title needs:
                    // the high-score screen, the sound manager and the cloud sprite placed 141
                    // left of and 71 above the centre.
                    if (highScoreScreen == null) {
                        highScoreScreen = new HighScoreScreen(parent, currentIndex);
                    }

                    parent.createSoundManager();

                    if (sprite == null) {
                        sprite = new AnimatedSprite();
                    }

                    if (cloudFrames == null) {
                        cloudFrames = Resources.loadSpriteSet(1025);
                        effectTiles = Resources.getTileMap(1024);
                        effectTiles.setSprites(cloudFrames);
                        int spriteX = GameScreen.centerX - 141;
                        int spriteY = GameScreen.centerY - 71;

                        sprite.setX(spriteX);
                        sprite.setY(spriteY);

                        sprite.setData(effectTiles);
                    }

                    resetSprite();
                    stateStartT = System.currentTimeMillis();

                    // English is selected and loaded as the default before the title shows; sound
                    // 0 starts along with it.
                    pendingAction = 9216;
                    parent.loadStringTable(pendingAction);
                    applyPendingAction();

                    Resources.clearCache();

                    introShown = true;

                    parent.pendingSound = true;
                    parent.playSound(0);

                    screenState = 6;
                }
                break;
            // Play updates the board and then falls into the shared case below, so the background
            // keeps scrolling during play.
            case 8:
                playScreen.update();
                // falls through to scroll the background
            case 4:
            case 5:
            case 10:
            case 11:
            case 12:
            case 16:
                scrollBackground();
                break;
            case 6:
            case 18:
                scrollBackground();
                updateScrollPanel(screenState);
                break;
            case 7:
                scrollBackground();
                mainMenu.update();
                break;
            case 9:
                scrollBackground();
                highScoreScreen.update();
                break;
            case 14:
                scrollBackground();
                // Empties a partly typed code after 1000 ms without a key; a keyTimer of 0 means
                // nothing is being typed.
                if (System.currentTimeMillis() - keyTimer > 1000L && keyTimer != 0L) {
                    clearInputBuffer();
                }
                break;
            case 19:
                // State 19 shows the intro frame for splashDuration and then stops sound and
                // exits.
                if (System.currentTimeMillis() - stateStartT > splashDuration) {
                    parent.stopSoundAndExit();
                }
                break;
            default:
                break;
        }
    }
}
