/*
 * Runs the level-play screen of the game: it loads the level pair and sprite sets, owns the main
 * ShotController board (plus two optional side boards), and splits input, ticking and drawing
 * between normal play and an in-game pause menu. The constructor calls init, which loads the
 * levels and sprites and creates the board. After that, keyPressed and keyHeld either drive the
 * menu (pendingAction codes 40 to 43) or pass keys to the board. update advances the board, the
 * game-over animation and the title scroll, and paint draws the same states in layers. Most of the
 * flow state sits in shared static fields and in GameScreen and its level object. Changing one
 * flag (inMenu, sliding, waitingForInput, confirmPending, hideBoard) changes what all of these
 * methods do.
 */
package unnamed;

import game.GameMIDlet;

public class LevelMenu {

	/**
	 * Static and shared by every instance. Play runs from 5133 to 5182, and the HUD shows levelId
	 * - 5133 + 1, so 5133 reads as 1 and 5182 as 50.
	 */
	public static int levelId;
	public static Frame[] menuSprites;
  public static Frame[] iconSprites;
  public static Frame[] buttonSprites;
  public static Frame[] fontSprites;

  public static Frame[] cursorSprites;
  public static Frame[] spareSprites;
  public static Frame[] hudSprites;
  public static boolean dualView = false;
  public static boolean inMenu = false;
  public static int[] xPosA = { 10, 558, 10, 558, 558, 558 };
  public static int[] yPosA = { 144, 144, 311, 311, 100, 200 };
  public static int[] xPosB = { 10, 558, 10, 558, 10, 558 };
  public static int[] yPosB = { 76, 76, 311, 311, 199, 199 };
  /**
   * The array is assigned, not copied, so xPos and yPos start as the A tables themselves, and
   * writing through them changes xPosA and yPosA.
   */
  public static int[] xPos = xPosA;
  public static int[] yPos = yPosA;

	/**
	 * Recomputed on each drawOptions call, so this start value only holds before the menu is first
	 * drawn.
	 */
	public static int menuX = 30;
  public static int menuTop = 0;

  public static int columnCount = 4;
  public static int itemHeight = 0;
  public static int itemWidth = 0;
  public static int maxRows = 3;
  /**
   * Passed to drawMenuItem as the count of middle segments, so each menu button is left cap, one
   * segment and right cap.
   */
  public static int rowCount = 1;
  private AnimatedSprite scroller;
  public ShotController board;
  public ShotController boardLeft;
  public ShotController boardRight;
  public Level currentLevel;
  public Level nextLevel;
  public Frame[] uiSprites;
  public Frame[] pieceSprites;
  public Frame[] bgSprites;
  String text;

  private TileMap pieceAnimation;
  private TileMap backgroundAnimation;
  private AnimatedSprite backgroundScroller;
  public boolean ready;
  int frames = 0;
  long holdStart = 0;
  long blinkTime = 0;
  public byte blinkPeriod = 100;
  /**
   * X of the sliding result panel or level title. It is reset to screenWidth + 100 to start off
   * screen to the right, then moved left 20 px a step until it reaches its centred position.
   */
  public int scrollX = GameScreen.screenWidth;
  /**
   * Counts the ticks the frozen-state title has stayed centred. update stops holding it after 13.
   */
  public int scrollStep = 0;
  /**
   * Added to the board origin in both init and createBoards, so the board lands 3 px left and 7 px
   * up of the loader start point plus the actor offsets.
   */
  private int offsetX = -3;
  private int offsetY = -7;
  public boolean showSecondary = false;
  public boolean pendingReset = false;
  /**
   * Copied into game.level.currentIndex when the confirm prompt is accepted. Zero means no entry,
   * and it is also printed in the bottom HUD after string 25.
   */
  public int pendingChoice = 0;
  private int spare = 0;
  /**
   * The two stages of the exit prompt. waitingForInput is the first question, and confirmPending
   * is the second confirmation that confirmSelection moves to.
   */
  public boolean confirmPending = false;
  public boolean waitingForInput = false;
  public boolean sliding = false;
  public boolean paintFlag = false;

  /**
   * Header slide-in offset. drawHeader lowers it 20 px a call, stopping at 0, and enterLevel puts
   * it back to screenWidth.
   */
  public int slideOffset = GameScreen.screenWidth;

  public long lastCheck = 0;
  public long lastUpdate = 0;
  boolean cursorVisible = false;
  /**
   * Kept below threshold (26) so menu up/down keys are ignored until drawOptions puts the cursor
   * at its real column. keyPressed writes -221 again each time the menu is opened.
   */
  int cursorX = -221;
  int cursorY = 0;
  int threshold = 26;
  public boolean hideBoard = false;
	/**
	 * Owning game.
	 */
	public GameScreen game;

  /**
   * game must be assigned before init runs, because init calls game methods and passes game to the
   * level loader and the board.
   */
  public LevelMenu(GameScreen game, int id) {
    this.game = game;
    init(id);
  }

  /**
   * Draws one three-part button: a left cap, width middle segments, then a right cap. Frames 15 to
   * 17 are used when instant is true. Frames 9 to 11 are used when the pointer has moved, the
   * pending action matches lastLevelState and menuIndex equals row. Otherwise frames 6 to 8 are
   * used. The selected parameter has no effect here; drawOptions marks the chosen row through
   * instant.
   */
  private void drawMenuItem(Graphics g, int x, int y, int width, boolean selected,
                            String label, int w, int h, String align, int itemId, int row, boolean instant) {
  	if (instant) game.level.buttonFrames[16].draw(g, x, y, 0); else if (game.pointerMoved && game.level.pendingAction == game.lastLevelState && game.menuIndex == row) game.level.buttonFrames[9].draw(g, x, y, 0); else game.level.buttonFrames[6].draw(g, x, y, 0);
	   // ox walks right across the button and ends at its right edge, which the centred label then
	   // uses.
	   int ox = x + game.level.buttonFrames[6].width;
	   for (int i = 0; i < width; i++) {
	     if (instant) game.level.buttonFrames[15].draw(g, ox, y, 0); else {
	 if(game.pointerMoved && game.level.pendingAction == game.lastLevelState && game.menuIndex == row) game.level.buttonFrames[10].draw(g, ox, y, 0); else game.level.buttonFrames[7].draw(g, ox, y, 0);
	     }
	     ox += game.level.buttonFrames[7].width;
	   }

	   if (instant) game.level.buttonFrames[17].draw(g, ox, y, 0); else if (game.pointerMoved && game.level.pendingAction == game.lastLevelState && game.menuIndex == row) game.level.buttonFrames[11].draw(g, ox, y, 0); else game.level.buttonFrames[8].draw(g, ox, y, 0);

	   ox += game.level.buttonFrames[8].width;
	   // Centring uses the full button width: with ox - x = 200 and a 80 px label, the text starts
	   // at x + 60. Vertically it is centred on the segment height and lifted 5 px. Other
	   // alignments indent the label by a fixed 30 px.
	   if (align.equals("center")) game.drawString(g, label, x + (ox - x - w)/2,
	       y + (game.level.buttonFrames[7].height - h)/2 - 5, game.lineHeight);
	 	else game.drawString(g, label, x + 30, y + (game.level.buttonFrames[7].height - h)/2 - 5, game.lineHeight);
	 	if (game.pointerDown && game.level.pendingAction == itemId) {
	     byte index = game.menuIndex;
	 	}

	}

  private void drawPanel(Graphics g, int x, int y, int width) {
  	game.level.drawSpeechBubble(g, x, y, width, 0, 4);
  }


/**
 * Painted only on the last level (5182) while paintFlag is set. While sliding it moves the box in
 * from the right 20 px a frame, draws strings 52 and 53 shifted by the same offset, and shows the
 * prompt string 57 only once the offset reaches 0.
 */
private void drawHeader(Graphics g) {
	if (sliding) {
  		slideOffset = slideOffset - 20;
  		if (slideOffset < 0) {
  		slideOffset = 0;
  	}
  }

  game.setItems(MainMenu.normalItems);

  int lineH = game.getUiHeight();

  int h1 = game.level.buttonFrames[12].getHeight(0) << 1;
  int h2 = lineH * 2;
  // + binds tighter than <<, so this is (lineH + 2) * 2; lineH 20 gives 44.
  int h3 = lineH + 2 << 1;
  int totalHeight = (h1 + h2 + h3);

  // An odd total is padded by one so halving it for the top edge divides evenly.
  if (totalHeight % 2 != 0) {
  	totalHeight++; // pad to keep parity
  }

  int centerY = GameScreen.centerY - (totalHeight >> 1);

  // Background box, only while sliding in
  if (sliding) {
  	g.setColor(0); // Black border
  	// The outer box is inset by factor/2 on each side and pushed right by slideOffset. The inner
  	// fill is inset another 2 px on every side, so a black 2 px border stays visible.
  	g.fillRoundRect(game.level.factor / 2 + slideOffset + 1, centerY,
  									GameScreen.screenWidth - 2 - game.level.factor,
                    totalHeight, 10, 10);
    // Inner background
    g.setColor(0xE5BC78);
    g.fillRoundRect(slideOffset + 1 + 2 + game.level.factor / 2, centerY + 2,
    								GameScreen.screenWidth - 2 - 4 - game.level.factor,
                    totalHeight - 4, 5, 5);
  }

 text = game.getString(52);
 int x1 = (GameScreen.centerX - (game.getTextWidth(text) >> 1));
 int y1 = GameScreen.centerY - lineH;

 game.drawString(
 	g,
 	text,
 	slideOffset + GameScreen.centerX,
 	y1,
 	17
 );

 text = game.getString(53);
 int w2 = (game.getTextWidth(text) >> 1);
 int x2 = (GameScreen.centerX - w2);
 int y2 = y1 + lineH;

 game.drawString(g, text,
         slideOffset + GameScreen.centerX,
         y2, 17);

  int startY = GameScreen.centerY - (totalHeight >> 1);

  // The icon hugs the right edge minus factor/2 and moves with slideOffset, so it slides in
  // together with the box.
  int starX = GameScreen.screenWidth
                  - game.level.buttonFrames[1].getWidth(0)
                  - game.level.factor / 2
                  +slideOffset;

  // Centred vertically on the top edge of the box by subtracting half its height.
  game.level.drawBlinkingPrompt(g, starX,
               startY - (game.level.buttonFrames[1].getHeight(0) >> 1));

  // Prompt, shown once the box has slid in
  if (sliding) {
  	game.setItems(game.level.textFont);
  	lineH=game.getUiHeight();
  	int continueY = GameScreen.screenHeight-(game.getUiHeight()<<1);

  	if (slideOffset == 0) {
  		String continueText = game.getString(57);
		  game.drawString(g, continueText, GameScreen.centerX,
			  continueY, GameScreen.defaultBrightness);
  	}

  }
}

  /**
   * Lays out the pause menu: a title button two item heights above menuTop (a third of the screen
   * height), then four rows for string ids 40 to 43. Those ids equal the pendingAction codes that
   * handleMenuAction switches on. The row matching pendingAction gets the highlight font and the
   * highlight frames.
   */
  private void drawOptions(Graphics g) {
     menuX = GameScreen.centerX - (game.level.buttonFrames[6].width) - (game.level.buttonFrames[8].width>>1);

     // While hideBoard is set, update skips the board; only closeMenu clears it again.
     hideBoard = true;
     // Writing the real column here is what raises cursorX above threshold and unlocks menu
     // navigation in keyPressed.
     cursorX = GameScreen.centerX - (game.level.buttonFrames[6].width) - (game.level.buttonFrames[8].width>>1);
     String title = game.getString(68);
     menuTop = GameScreen.screenHeight / 3;
     itemHeight = game.level.buttonFrames[6].height;

     itemWidth = game.level.buttonFrames[6].width*2 + game.level.buttonFrames[7].width*3;
     game.setItems(game.level.menuFont);
     drawMenuItem(g, cursorX, menuTop - itemHeight*2, rowCount, false, title, game.getTextWidth(title), game.measureText(title), "center", -1, -10, true);

	 int row = 0;
     for (int j = 40; j <= 43; j++) {
       String text = game.getString(j);
       // The sound row (41) gets string 62 or 64 appended, depending on game.pendingSound.
       if (j == 41) {
       		if (game.pendingSound) {
       			text += game.getString(62);
       		} else {
       			text += game.getString(64);
       		}
       }
       if( game.level.pendingAction == j){
		   game.setItems(game.level.highlightFont);
		   // Rows stack by the left-cap height, so row n sits at menuTop + n * capHeight.
		   drawMenuItem(g, cursorX, menuTop + game.level.buttonFrames[6].height * row, rowCount, true, text, game.getTextWidth(text), game.measureText(text), "center", j, row, false);
       } else {
        	game.setItems(game.level.menuFont);
		    	drawMenuItem(g, cursorX, menuTop + game.level.buttonFrames[6].height * row, rowCount, false, text, game.getTextWidth(text), game.measureText(text), "center", j, row, false);
       }

	  row++;
     }

  }

/**
 * Shown in place of the option list while either exit prompt is active.
 */
private void drawBanner(Graphics g) {
	  game.level.drawSpeechBubble(g, 3, 4, 76, 0, 5);
}

  /**
   * The null check is needed because scroller only exists after loadSprites has built it.
   */
  public void resetInput() {
    if (scroller != null) scroller.loadFrame(0);
    frames = 0;
    holdStart = 0;
  }

  /**
   * Resets the header slide and reloads the level. On the first level (5133) it also queues intro
   * text 47 + resultState, advances resultState for the next visit, and sets retrying. retrying
   * hides level cells and the HUD in paint and blocks height changes in keyHeld.
   */
  public void enterLevel(int id) {
    slideOffset = GameScreen.screenWidth;
    levelId = id;
    resetLevel();
    if (levelId == 5133) {
      game.level.resetSlide();
      game.level.desc.setTextById(47 + ShotController.resultState,
                               GameScreen.screenWidth - (game.level.ctlShadow << 1),
                               game.level.scrollSpeed);
      ShotController.resultState++;
      ShotController.retrying = true;
    }
  }

  /**
   * Runs its body at most once every 5000 ms, or on the first call while lastCheck is 0, and only
   * when there is no board or ShotController is paused. If the next level's page number equals
   * startPage, that page is unlocked: levelId 5140 gives 5141 - 5133 = 8, so startPage 8 becomes
   * 9. At the last level it clamps to 5182 and page 50.
   */
  public void checkSession(int elapsed) {
    long now = System.currentTimeMillis();

    if (now - lastCheck >= 5000 || lastCheck == 0) {
      lastCheck = System.currentTimeMillis();
      if (board == null || ShotController.paused) {
        GameMIDlet midlet = game.midlet;
        if (levelId+1-5133==GameBoard.startPage){
          GameBoard.startPage++;
        }
        // clamp at the last level
        if(levelId+1 >5182){
          levelId=5182;
          GameBoard.startPage=50;
        }
        game.level.playScreen.resetCursor();
        scrollX = GameScreen.screenWidth + 100;
        frames=0; holdStart=0;
      }
    }
  }


  /**
   * Each sprite set is loaded only while its field is null, so repeated calls reuse what is
   * already loaded. The static sets are shared by every instance. The resource cache is cleared
   * only after every load.
   */
  public void loadSprites() {

    if (uiSprites == null) uiSprites = Resources.loadSpriteSet(5125);

    if (pieceSprites == null) {
      pieceSprites = Resources.loadSpriteSet(5124);
      pieceAnimation = Resources.getTileMap(5120);
      pieceAnimation.setSprites(pieceSprites);
      // The piece scroller is built here, which is why resetInput guards against it being null.
      scroller = new AnimatedSprite();
      scroller.setData(pieceAnimation);
      resetInput();
    }

    if (bgSprites == null) {
      bgSprites = Resources.loadSpriteSet(7173);
            backgroundAnimation = Resources.getTileMap(7168);
      backgroundAnimation.setSprites(bgSprites);

      backgroundScroller = new AnimatedSprite();
      // horizontal shift of the background depends on the screen width
      int rx = 0;
      if(GameScreen.screenWidth == 427) {
        rx = (GameScreen.centerX)>>1;
      }
				if(GameScreen.screenWidth == 480) {
					rx = (GameScreen.centerX)>>2;
				}

				if(GameScreen.screenWidth == 533) {
					rx = (GameScreen.centerX)>>2;
				}

				if(GameScreen.screenWidth == 569) {
					rx = (GameScreen.centerX)>>3;
        }

      backgroundScroller.setX(-rx);
      backgroundScroller.setData(backgroundAnimation);
      backgroundScroller.loadFrame(0);
      resetInput();
    }
    if (menuSprites == null) {
      menuSprites = Resources.loadSpriteSet(2051);
    }

    if (fontSprites == null) {
      fontSprites = Resources.loadSpriteSet(5121);
    }

    if (iconSprites == null) {
      iconSprites = Resources.loadSpriteSet(5123);
    }

    if (buttonSprites == null) {
      buttonSprites = Resources.loadSpriteSet(5126);
    }


    if (cursorSprites == null) {
      cursorSprites = Resources.loadSpriteSet(5122);
    }
    if (hudSprites == null) {
      hudSprites = Resources.loadSpriteSet(3072);
    }
    // Restarts the bonus/dual indicator blink cycle that paint measures from blinkTime.
    blinkTime = System.currentTimeMillis();
    Resources.clearCache();
  }

  /**
   * Does nothing until init has created the board. It re-inits the board and places it at the
   * loader start point plus fixed and actor offsets. In dual view it builds two extra controllers
   * at the same origin; otherwise it nulls them so paint and update skip them.
   */
  public void createBoards() {
    new LevelLoader();
    if (board != null) {
      board.init();
      Actor p1 = new Actor(0, 0, '0');
      int ox = LevelLoader.startX + 20 + p1.offsetX + offsetX;
      int oy = LevelLoader.startY + 26 + p1.offsetY + offsetY;
      board.setOrigin(ox, oy);
      board.setVisible(true);
      if (dualView) {
				boardLeft = new ShotController(game, ox, oy);
				boardRight = new ShotController(game, ox, oy);
				boardLeft.init();
				boardLeft.setOrigin(ox, oy);
				boardRight.init();
				boardRight.setOrigin(ox, oy);
      } else {
      	boardLeft = null;
				boardRight = null;
      }
    }
  }

  /**
   * Reloads the current levelId from scratch. ready is false while the level pair, board counters
   * and flags are rebuilt. dualView is cleared before createBoards, so the side boards are always
   * dropped here. The result panel is parked off screen so it can slide in again.
   */
  public void resetLevel() {
    ready = false;
    paintFlag = false;
    game.stopSound();
    ShotController.flashing = false;
    dualView = false;
    pendingReset = false;
    LevelLoader ll =
    new LevelLoader();
    Level[] levels = ll.loadLevel(levelId, game);
    currentLevel = levels[0];
    nextLevel = levels[1];

    if (board != null) {
    	ShotController.hasBonus = false;
      board.setHitCount(0);
      board.setLevelCount(0);
      board.setPaused(false);
      board.setGameOver(false);
      scrollX = GameScreen.screenWidth + 100;
      scrollStep = 0;
    }
    createBoards();
    inMenu = false;
    confirmPending = false;
    waitingForInput = false;
    resetInput();
    game.stopSound();
    ready = true;
  }

  /**
   * Moves to the next id, clamped at 5182 with startPage forced to 50. While sliding, only the
   * level data and counters change; flags, input and boards are kept.
   */
  public void advanceLevel() {
    levelId++;
	// clamp at the last level
	if(levelId>5182){
		levelId=5182;
		GameBoard.startPage=50;
	}
    LevelLoader ll = new LevelLoader();
    Level[] levels = ll.loadLevel(levelId, game);
    currentLevel = levels[0];
    nextLevel = levels[1];

    if (board != null) {

      board.setHitCount(0);
      board.setLevelCount(0);
      board.setPaused(false);
      board.setGameOver(false);
      scrollX = GameScreen.screenWidth + 100;
      scrollStep = 0;
    }
    game.stopSound();
    if (!sliding) {
    	ShotController.flashing = false;
			dualView = false;
			pendingReset = false;
			resetInput();
			createBoards();
			if (board != null) {
				board.setPaused(false);
			}
    }
  }

  /**
   * Ignored until the level's description slide has finished (slideOffset 0), so a key pressed
   * during the slide-in cannot close the prompt.
   */
  public void clearPrompt() {
   if(game.level.slideOffset==0){
    waitingForInput = false;
    confirmPending = false;
   }
  }

  /**
   * Leaves the menu and goes back to play: index and choice reset to 0, screen mode 0, screen
   * state 7 and pending action 12. This is the same exit as a zero-choice confirm.
   */
  public void cancelConfirm() {
    if(game.level.slideOffset==0){
          game.level.currentIndex=0;
          pendingChoice = 0;
          game.screenMode = 0;
          game.level.screenState=7;
          game.level.pendingAction=12;
          inMenu = false;
          waitingForInput = false;
          confirmPending = false;
    }
  }

  /**
   * Two-stage confirm, each stage only once the description slide is at 0. Stage one with a
   * nonzero pendingChoice moves to confirmPending and shows text 39; with zero it exits like
   * cancelConfirm. Stage two copies the choice into currentIndex: nonzero starts high-score entry
   * (state 9), zero goes to state 10, and both set backToTitle.
   */
  public void confirmSelection() {
    long now = System.currentTimeMillis();
    lastUpdate = now;
    if (waitingForInput) {
    	if(game.level.slideOffset==0){
      waitingForInput = false;
      if (pendingChoice != 0) {
        confirmPending = true;
        game.level.resetSlide();
        game.level.desc.setTextById(39,
                                 (GameScreen.screenWidth << 1) / 3,
                                 game.level.scrollSpeed);
      } else {
        game.level.currentIndex=0;
        pendingChoice = 0;
        game.screenMode = 0;
        game.level.screenState=7;
        game.level.pendingAction=12;
        inMenu = false;
        waitingForInput = false;
        confirmPending = false;
      }
    	}
    } else if (confirmPending) {
    	if(game.level.slideOffset==0){
      game.level.currentIndex=pendingChoice;
      pendingChoice = 0;
      game.screenMode = 0;
      if (game.level.currentIndex!= 0) {
        game.level.backToTitle=true;
        game.setItems(game.level.normalFont);
        game.level.highScoreScreen.startEntry(game.level.currentIndex);
        game.level.screenState=9;
      } else{
		  game.level.backToTitle=true;
		  game.level.screenState=10;
      }
        inMenu = false;
			confirmPending = false;
    }
    }
  }

  /**
   * Acts on the option highlighted in drawOptions. 42 opens screen state 11 with text 0. 41
   * toggles sound, playing sound 1 on 427-wide screens and sound 3 otherwise. 40 resumes and sets
   * ignoreInput. 43 opens the exit prompt (text 54) with resultState reset. Any other code does
   * nothing.
   */
  public void handleMenuAction() {
	  System.out.println("IN RESUMEEEEEEEEEEEEEEEEEe");
        switch(game.level.pendingAction){
                        case 42:
                        inMenu=true;
                        game.gamePaused = false;
                        game.screenMode=0;
                        game.level.screenState=11;
                        game.level.resetSlide();
                        String s=game.getString(0);
                        game.level.desc.setText(s,game.level.rowCount);
                        break;
                        case 41://sound
                        inMenu=true;
                        game.pendingSound = !game.pendingSound;
                        if (game.pendingSound) {
                        	if (GameScreen.screenWidth == 427){
		                          game.playSound(1);
                        	} else game.playSound(3);
                        } else {
                          game.stopSound();
                        }
                        break;

                        case 40://resume
                        closeMenu();
                        game.ignoreInput=true;
                        break;
                        case 43:
                        inMenu=true;
                        ShotController.resultState=0;
                        waitingForInput = true;
                        game.level.resetSlide();
                        game.level.desc.setTextById(54,(GameScreen.screenWidth << 1)/3, game.level.scrollSpeed);
                        break;
                        default:
                        break;
        }
  }

  public void closeMenu() {
    inMenu = false;
    hideBoard = false;
    confirmPending = false;
    waitingForInput = false;
  }

  public Level getCurrentLevel() {
    return currentLevel;
  }

  /**
   * In the menu: keys 24/6 step down, wrapping from 43 to 40, and keys 18/1 step up, wrapping from
   * 40 to 43. Both are blocked during prompts or before the cursor is placed. Key 29 backs out of
   * a prompt and key 27 confirms. Out of the menu, every key is first passed to board.keyReleased.
   */
  public void keyPressed(byte key) {
    if (inMenu) {

      switch (key) {
        case 24:
        case 6:
          if (!waitingForInput && !confirmPending && cursorX >= threshold) {
            if (++game.level.pendingAction>43)
        	    game.level.pendingAction=40;
          }
          return;
        case 18:
        case 1:
          if (!waitingForInput && !confirmPending && cursorX >= threshold) {
            if (--game.level.pendingAction<40 )
        	  game.level.pendingAction=43;
          }
          return;
        case 21:
        case 8:
          break;
        case 29:
          if (waitingForInput) {
          	System.out.println("1111111111111111111111111111");
            clearPrompt();
          } else if (confirmPending) {
            cancelConfirm();
          }
          return;
        case 27:
          confirmSelection();
          break;
        default:
          return;
      }
      if (waitingForInput || confirmPending || cursorX < threshold) {
        System.out.println("222222222222222222222222222222");
      }

    } else if (board != null) {
      board.keyReleased(key);
      // During a slide, keys 21 or 8 stop the high-score screen, unpause, end the slide and go
      // straight to the second-stage confirm prompt.
      if (sliding) {
      	if (key == 21 || key == 8) {
      		game.level.highScoreScreen.stop(false);
      		board.setPaused(false);
      		paintFlag = false;
      		sliding = false;
      		ShotController.resultState = 0;
      		confirmPending = true;
      		inMenu = true;
      		game.level.resetSlide();
      		game.level.desc.setTextById(39, (GameScreen.screenWidth << 1)/3,
        game.level.scrollSpeed);
      	}
      } else

        switch (key) {
          case 21:
          case 27:
          case 8:
            if (board.isPaused()) {
              // A paused board advances only after the result panel has finished sliding to its
              // centred spot; earlier presses are dropped.
              if (scrollX <= GameScreen.centerX - (uiSprites[8].getWidth(0) >> 1)) {
                game.stopSound();
                GameMIDlet midlet = game.midlet;
                advanceLevel();
                board.update();
                scrollX = GameScreen.screenWidth + 100;
                scrollStep = 0;
                game.level.highScoreScreen.stop(false);
              }
            } else {
							// Key 27 opens the pause menu only during normal play: resultState 0,
							// not game over, not frozen and not retrying. pendingAction 40
							// preselects resume.
							if ((key == 27) && ShotController.resultState == 0) {
								if (!board.isGameOver() && !board.isFrozen() && (key != 21 && key != 8) && !ShotController.retrying) {
									inMenu = true;
									game.stopSound();
									cursorX = -221;
									game.level.pendingAction=40;

								}
							}
						}
						break;

          case 29:
            // Restart needs the board unfrozen and scrollX at or left of the centred panel
            // position.
            if (!board.isFrozen() && scrollX <= GameScreen.centerX - (uiSprites[8].getWidth(0) >> 1)) {
              resetLevel();
              game.level.highScoreScreen.stop(false);
            }
            break;

          default:
            break;
        }

    }
  }

  /**
   * Runs only outside the menu and slide. Key 3 lowers the level height, never below 1, and key 10
   * raises it without a limit; both work only in infinite mode and not while retrying. Every key
   * is then sent to board.keyPressed, except key 29 on a paused board, which is passed only when
   * the panel is exactly centred.
   */
  public void keyHeld(byte key) {
    if (!inMenu && !sliding) {
      switch (key) {
        case 3:
          if (currentLevel.height > 1 && !ShotController.retrying &&
          game.level.infiniteMode) {
            currentLevel.height--;
          }
          break;
        case 10:
          if (!ShotController.retrying && game.level.infiniteMode) {
            currentLevel.height++;
          }
          break;
        default:
          break;
      }

        if (board != null) {
          if (key == 29 ) {
            if (board.isPaused()) {
              int x = scrollX;
              if (x == GameScreen.centerX - (uiSprites[8].getWidth(0) >> 1))
                board.keyPressed(key);
            } else
              board.keyPressed(key);

          } else
            board.keyPressed(key);
        }
      }
  }


  /**
   * Draws in layers: background, the last-level header, level cells, the board and optional side
   * boards, the blinking indicator, and then either the menu or the current play state (result
   * panel, game-over animation, frozen title, result bubble or HUD icons). The bottom HUD text
   * comes last.
   */
  void paint(Graphics g) {
    if (game.level != null) game.level.drawBackground(g, game.level.backBuffer);
    if( levelId == 5182 && paintFlag)
         	drawHeader(g);

    if (currentLevel != null && currentLevel.getRows() != 100 && !ShotController.retrying) {
    	IntHashMap m = currentLevel.getCells();
    	// The cell map is copied into a fresh array on every frame so it can be walked by index.
    	Actor[] allCells = new Actor[m.size()];
  		m.copyValues(allCells);
        for (int j = 0; j < allCells.length; j++) allCells[j].draw(g);
    }

    if (board != null) {
      if (currentLevel != null && currentLevel.getRows() != 100) board.paint(g);

      if (showSecondary && !ShotController.canAim && boardLeft != null && boardRight != null && currentLevel.getRows() != 100) {
        boardLeft.paint(g);
        boardRight.paint(g);
      }

      int w = game.level.buttonFrames[3].getWidth(0);
      int h = game.level.buttonFrames[3].getHeight(0);

      long now = System.currentTimeMillis();
      if (dualView) {
        w = game.level.buttonFrames[3].getWidth(0);
        h = game.level.buttonFrames[3].getHeight(0) ;
        game.level.buttonFrames[3].draw(g, GameScreen.screenWidth - (w + 1) - 30, 1, 0);

      } else if (ShotController.hasBonus) {
        w = game.level.buttonFrames[4].getWidth(0);
        h = game.level.buttonFrames[4].getHeight(0);
        game.level.buttonFrames[4].draw(g, GameScreen.screenWidth - (w + 1) - 30 - game.level.buttonFrames[4].offsetX, 1 - game.level.buttonFrames[4].offsetY, 0);
      }

      if (dualView || ShotController.hasBonus) {
        long elapsed = now - blinkTime;
        // With blinkPeriod 100, the red frame shows for the first 200 ms, stays hidden until 400
        // ms, and then blinkTime is reset: a 400 ms cycle.
        if (elapsed < blinkPeriod << 1) {
          g.setColor(0x00FF0000);
          g.drawRect(GameScreen.screenWidth - (w + 2) - 30, 1, w, game.level.buttonFrames[3].getHeight(0) - 1);
        } else if (now - blinkTime > blinkPeriod << 2) {
          blinkTime = System.currentTimeMillis();
        }
      }

      if (inMenu) {
        if (waitingForInput || confirmPending) {
          drawBanner(g);
        } else {
        	drawOptions(g);
        }
      } else {
        game.setItems(MainMenu.normalItems);
		if (!sliding){
			if (board.isPaused()) {
				// scroll in the result panel
				uiSprites[8].draw(g, scrollX, GameScreen.centerY - (uiSprites[8].getHeight(0) >> 1), 0);
				// The panel moves 20 px each paint and is snapped to the centre, so it never
				// overshoots; the texts appear only after it arrives.
				scrollX -= 20;
				if (scrollX <= GameScreen.centerX - (uiSprites[8].getWidth(0) >> 1)) {
					scrollX = GameScreen.centerX - (uiSprites[8].getWidth(0) >> 1);
					int startY = GameScreen.centerY - (game.getUiHeight() << 1);
					text = game.getString(29);
					game.drawString(g, text, GameScreen.centerX - (
					game.getTextWidth(text) >> 1), startY, game.lineHeight);
					text = game.getString(30);
					startY += game.getUiHeight();
					game.drawString(g, text, GameScreen.centerX - (
					game.getTextWidth(text) >> 1), startY, game.lineHeight);
					game.setItems(game.level.textFont);
					int rowCount = currentLevel.getRows();
					if (currentLevel != null) rowCount = currentLevel.getRows();
					// Shows string 31 followed by the row count and a percent sign.
					text = (game.getString(31) + rowCount) + '%';

					startY += game.getUiHeight() << 1;

					game.drawString(g, text, GameScreen.centerX - (
					game.getTextWidth(text) >> 1), startY, game.lineHeight);
				}
				// Exact equality holds only after the snap above, so the icons wait for the panel
				// to settle.
				if (scrollX == GameScreen.centerX - (uiSprites[8].getWidth(0) >> 1)) {
					game.level.drawHudIcons(g, 3, 2);
				}

			} else if (board.isGameOver()) {

				text = game.getString(32) + " " + game.getString(33);
				backgroundScroller.paint(g);
				int[] ny = new int[4];
				// getBounds fills ny for the current animation frame. The game-over text is placed
				// 40 px above ny[1] + ny[3], and 20 px further right on 480-wide screens.
				backgroundAnimation.getBounds(backgroundScroller.getFrameId(), 0, ny);
				int y = ny[1];
				int y_ = y + ny[3];
				if (GameScreen.screenWidth == 480) {
					game.drawString(g, text, GameScreen.centerX -
						(game.getTextWidth(text) >> 1) + 20, y_ - 40, game.lineHeight);
				} else {
					game.drawString(g, text, GameScreen.centerX -
						(game.getTextWidth(text) >> 1), y_ - 40, game.lineHeight);
				}
			} else if (board.isFrozen()) {
					int startY = GameScreen.centerY - (game.getUiHeight() >> 1);
					text = currentLevel.getTitle();
					if (scrollStep != 0 && scrollStep < 10) {
						game.drawString(g, text, scrollX, startY, game.lineHeight);
					} else {
						game.drawString(g, text, scrollX, startY, game.lineHeight);
					}
			}
			else if (ShotController.resultState != 0) {
				 drawPanel(g,76,76,46);
			} else if (!ShotController.retrying){
				game.level.drawHudIcons(g, 4, 2);
			}
			game.setItems(game.level.textFont);
			if(!ShotController.retrying){
				text = game.getString(26);
				if (currentLevel != null && board != null && game != null) {
					// Shows hits so far out of the level width, two text lines above the bottom
					// edge.
					game.drawString(g, (text + board.getHitCount()) + "/"+ currentLevel.getWidth(), GameScreen.centerX, GameScreen.screenHeight - (game.getUiHeight() << 1) + 1, game.lineHeight);
				}
			text = game.getString(25);
			game.drawString(g, text + this.pendingChoice, GameScreen.centerX, GameScreen.screenHeight - game.getUiHeight() , game.lineHeight);
			text = game.getString(29);
			game.level.playScreen.drawTitle(g, game.getTextWidth(text) - 30);
			// Level number on screen is levelId - 5133 + 1.
			game.drawString(g, text + (levelId-5133 + 1), GameScreen.centerX - game.getTextWidth(text) - 40, GameScreen.screenHeight - game.getUiHeight() , game.lineHeight);

       if (!game.level.playScreen.boardHit  && game.level.playScreen != null) {
        int x = game.level.playScreen.drawTitle(g, game.getTextWidth(text) - 30);
				if (!game.level.playScreen.boardHit) {
					if (currentLevel != null && board != null) {
						// Remaining count is the level height minus the board's level count.
						text = " = " + (currentLevel.getHeight() - board.getLevelCount());
					} else text = " = ";
					game.drawString(g, text , x, GameScreen.screenHeight - game.getUiHeight() , game.lineHeight);
				}
				}
    		}
      }
      }
   	}
  }


	/**
	 * Sets the static levelId, loads the current and next level, then the sprites. The board is
	 * created only on the first call, at the same origin formula that createBoards uses. On level
	 * 5133 it queues the intro text and sets retrying, as enterLevel does.
	 */
	public void init(int levelId) {
		ready = true;
		LevelMenu.levelId = levelId;
	 	game.stopSound();
		LevelLoader ll = new LevelLoader();
		Level[] levels = ll.loadLevel(LevelMenu.levelId, game);
		currentLevel = levels[0];
		nextLevel = levels[1];
		loadSprites();
		if (board == null)
		{
			Actor p1 = new Actor(0, 0, '0');
			int levelCount = ShotController.levelCount;
			board = new ShotController(game, LevelLoader.startX + 20 +
			new Actor(0, 0, '0').offsetX + offsetX, LevelLoader.startY + 26 + p1.offsetY + offsetY);
			board.setVisible(true);
		}
		if (LevelMenu.levelId == 5133) {

			game.level.resetSlide();
			game.level.desc.setTextById(47 + ShotController.resultState, (GameScreen.screenWidth) - (game.level.ctlShadow << 1),
			game.level.scrollSpeed);
			ShotController.resultState++;
			ShotController.retrying = true;

      }
	}


	public void update() {

    // The background scrolls on every tick, even in the menu or while paused.
    game.level.scrollBackground();

    // Board logic runs only during live play: not in the menu, not sliding and not paused.
    if (!inMenu && board != null && !sliding && !board.isPaused()) {

        if (board.isGameOver()) {
          // While the background scroller's loop count is 0, frame 0 switches to frame 1, and
          // frame 1 restarts the level and returns to frame 0. The animation advances 40 each
          // tick.
          if (backgroundScroller.getLoopCount() == 0) {
            if (backgroundScroller.getIndex() == 0) backgroundScroller.loadFrame(1);else
             if (backgroundScroller.getIndex() == 1) {
              resetLevel();
              board.update();
              backgroundScroller.loadFrame(0);

            }
          }
          backgroundScroller.advance(40);
        } else if (board.isFrozen()) {
          board.update();
          game.setItems(MainMenu.normalItems);
          if (text != null) {
            text = currentLevel.getTitle();
            // The title moves left 20 px a tick until it reaches its centred x. It then stays
            // there while scrollStep counts up to 13, and after that it keeps sliding left off
            // screen.
            if (scrollX <= GameScreen.centerX -
              (game.getTextWidth(text) >> 1) && scrollStep <
            13) {
              scrollStep++;
              scrollX = GameScreen.centerX - (game.getTextWidth(text) >> 1);
            } else scrollX -= 20;

            game.getTextWidth(text);
          }
        } else if(!hideBoard) {


          board.update();

          // Side boards tick only when showSecondary is set, aiming is off and both exist.
          if (showSecondary && !ShotController.canAim && boardLeft != null && boardRight != null) {
            if (boardLeft != null) boardLeft.update();

            if (boardRight != null) boardRight.update();
          }
        }
    }
  }
}
