/*
 * Drives a game canvas that forwards frames, touches and back-key presses to one of two screens: a
 * BirdHunterScreen in level (screenMode 0) or a LevelMenu in player (screenMode 1).
 * requestState(0) measures the view in landscape, creates the back buffer once, reads application
 * properties, builds the ambient sprites and, in mode 0, creates level; ids 1 to 5 handle pause,
 * redraw, stopping sound, shake and resume before the superclass sees every id. Each updateGame
 * call swaps buffers and, once ready, runs tick, which turns key flag 15 and stored touches into
 * key codes and pendingAction values and then advances the active screen. The pointer handlers
 * rotate portrait coordinates into landscape, store the touch and let handlePointer choose an
 * action. State is shared through the static sizes here and through statics on LevelMenu and
 * ShotController.
 */
package unnamed;

import game.GameMIDlet;

public class GameScreen extends GameCanvas {

	/**
	 * Set in requestState(0). After the swap there, screenWidth is never smaller than
	 * screenHeight, so the pointer handlers and paintGame can treat a differing getWidth() as
	 * portrait.
	 */
	public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    /**
     * Plain public statics: nothing in this class reads them.
     */
    public static int maxColor = 252;
    public static int defaultBrightness = 33;
    /**
     * True only while tick handles key flag 15, so other code can tell that a back-key state
     * change is in progress.
     */
    public static boolean updating = false;
    public BirdHunterScreen level;
    public LevelMenu player;
    public int volume;
    boolean soundMuted;
    boolean soundPaused;
    public int touchX;
    public int touchY;
    private Sound soundManager;
    int pointerX;
    int pointerY;
    public Sprite[] ambientSounds;
    /**
     * requestState(4) sets it to 7 and paintGame counts it down without going below zero, by up to
     * two per frame: 7, 5, 3, 1, 0 on the normal draw path.
     */
    int shakeTimer;
    Graphics graphics;
    /**
     * Off-screen image of screenWidth by screenHeight. paintGame draws into it through graphics
     * when the canvas is portrait or forceRedraw is set, then copies it to the screen.
     */
    Image backBuffer;
    int soundChannel;
    private final int padTop = 6;
    public final int padLeft = 3;
    public final int padRight = 4;
    public final int padBottom = 5;
    public final int originX = 0;
    public int fontHeight = 17;
    public int lineHeight = 20;
    public int buttonHeight = 24;
    public int largeFontHeight = 36;
    public int bigPadding = 40;
    /**
     * 0 sends update and paint to level; 1 sends them to player. Any other value makes both skip.
     */
    public byte screenMode = 0;
    public boolean pendingSound = false;
    public boolean soundRequested = false;
    public boolean clearBackground = true;
    /**
     * Values handlePointer stores in pointerAction for the soft key or zone that was pressed;
     * release and drag reset pointerAction to NONE.
     */
    public final int LEFT = 0;
    public final int RIGHT = 1;
    public final int DIR_UP = 2;
    public final int DIR_DOWN = 3;
    public final int DIR_FIRE = 4;
    public final int DIR_SPECIAL = 5;
    public final int DIR_EXTRA = 6;
    public final int NONE = 7;
    public int pointerAction = NONE;
    public boolean pointerHeld = false;
    /**
     * Key code chosen by handlePointer in mode 0. tick hands it to level.onKeyPressed on the third
     * tick after the press; -100 cancels.
     */
    public int pendingAction = 0;
    public boolean pointerDown = false;
    public boolean menuActive = false;
    public final int STATE_PLAY = 1;
    public final int STATE_PAUSE = 2;
    public final int STATE_MENU = 3;
    /**
     * Plain public state: nothing in this class reads it.
     */
    public int selectedItem = 1;
    public boolean wasPressed = false;
    private final int ZONE_A = 0;
    private final int ZONE_B = 1;
    private final int ZONE_C = 2;
    private int loadStep = 0;
    private int drawStep = 0;
    public boolean canvasReady = true;
    private long lastTickTime = 0;
    public final int FRAME_SKIP = 3;
    private int idleTicks = 0;
    public boolean forceRedraw = false;
    boolean gamePaused;
    long stateRequestTime = 0;
    boolean firstRun = true;
    boolean hasTouch = false;
    /**
     * touchFrames counts ticks since a press on the hasTouch path. touchPhase steps 0 to 3 while a
     * mode-1 touch is pending.
     */
    public int touchFrames = 0;
    public int touchPhase = 0;
    /**
     * Copy of the last level.pendingAction that tick or handleMenuSelect derived from a menu row.
     */
    public int lastLevelState = -100;
    public int scrollOffset = 0;
    final int MAX_ITEMS = 3;
    private boolean ready = false;
    public boolean showHint = false;
    /**
     * Y of the previous drag. pointerDragged compares against it to choose a scroll direction;
     * -100 means no drag yet.
     */
    int lastY = -100;
    int lastMenuState = -100;
    private final int scrollZoneWidth = 50;
    /**
     * These soft-key rectangles are computed once, when the instance is built, from the static
     * sizes in effect at that moment. Nothing in this class changes them afterwards.
     */
    public int leftKeyX = 0;
    public int leftKeyY = screenHeight - 50;
    public int leftKeyWidth = 100;
    public int leftKeyHeight = 50;
    public int rightKeyX = screenWidth - 100;
    public int rightKeyY = screenHeight - 50;
    public int rightKeyWidth = 100;
    public int rightKeyHeight = 50;
    public int leftAltX = 0;
    public int leftAltY = screenHeight - 50;
    public int leftAltWidth = 50;
    public int leftAltHeight = -50;
    public int rightAltX = screenWidth - 100;
    public int rightAltY = screenHeight - 50 - (screenHeight + 60);
    public int rightAltWidth = 50;
    public int rightAltHeight = -50;
    public boolean keysVisible = false;
    /**
     * The constructor sets both fields to the same MIDlet.
     */
    public GameMIDlet midlet;
    public GameMIDlet activeMidlet;
    
	/**
	 * Starts paused and sets ready. While ready is false, paint draws only the
	 * unsupported-device text and updateGame only waits for key flag 15 to exit.
	 */
	public GameScreen(GameMIDlet midletInstance) {
		super(midletInstance);
		
		midlet = midletInstance;
        setPaused(true);
        activeMidlet = midletInstance;
        loadStep = 0;
        menuActive = false;
        ready = true;
	}
	
	/**
	 * Runs once per MIDlet. The needsPropertyLoad flag is cleared first, so later requestState(0)
	 * calls skip the reads.
	 */
	private void loadAppProperties() {
        if (midlet.needsPropertyLoad) {
            midlet.needsPropertyLoad = false;
            midlet.readProperty("Subscription-URL");
            midlet.prepareProperties();
            GameMIDlet.moreGamesUrl = midlet.readProperty("more_games_url");
            // A missing or empty URL turns the more-games option off.
            if (GameMIDlet.moreGamesUrl == null || GameMIDlet.moreGamesUrl.equals("")) {
                midlet.hasMoreGames = false;
            } else {
                midlet.hasMoreGames = true;
            }

            GameMIDlet.appName = midlet.readProperty("MIDlet-Name");
            // Fallbacks keep appName and appVersion non-null when the descriptor lacks them.
            if (GameMIDlet.appName == null) {
                GameMIDlet.appName = "BirdHunterPro";
            }
            GameMIDlet.vendorName = "Example Studio";
            GameMIDlet.appVersion = midlet.readProperty("MIDlet-Version");
            if (GameMIDlet.appVersion == null) {
                GameMIDlet.appVersion = "1.0.0";
            }
            GameMIDlet.forcedLocale = midlet.readProperty("Force-Locale");
            midlet.readProperty("Demo-Mode");
        }
    }

	private boolean isTouchLeft(int x, int y) {
		return false;
	}

	private boolean isTouchSpecial(int x, int y) {
		return false;
	}

	private boolean isTouchRight(int x, int y) {
		return false;
	}

	private boolean isTouchFire(int x, int y) {
		return false;
	}

	   /**
	    * Paints one frame, shaking the origin while ShotController.flashing is set. Then it keeps
	    * the level.desc scroll arrows in step with the result state.
	    */
	   private void paintGame(Graphics g) {

	       //checking shaking
		   
		   if (ShotController.flashing) {
	            
			   // When both canvas sides differ from the landscape sizes, the view is portrait and
			   // the shake moves along x; otherwise it moves along y. The offset is flashLimit
			   // minus flashCount, and its sign flips with the parity of flashCount. For example,
			   // a limit of 6 gives +4 at count 2 and -3 at count 3.
			   if (screenWidth != getWidth() && screenHeight != getHeight()) {
		        if (ShotController.flashCount % 2 == 0) {
		                 g.translate(ShotController.flashLimit - ShotController.flashCount, 0);
		            } else {
		            	 g.translate((ShotController.flashLimit - ShotController.flashCount) * -1, 0);
		            }

		        } else {
		            if (ShotController.flashCount % 2 == 0) {
		                g.translate(0, ShotController.flashLimit - ShotController.flashCount);
		            } else {
		                g.translate(0, (ShotController.flashLimit - ShotController.flashCount) * -1);
		            }

		        }

		    } else
		    		g.translate(0, 0);
		   
		   // end of checking shaking
		   
	        try {
	            // canvasReady stays true after a direct draw and becomes false after a back-buffer
	            // copy.
	            canvasReady = true;
	            drawStep = getWidth();
	            if (level != null) {
	                level.showOverlay = false;
	            }
	            if (clearBackground) {
	                g.setColor(0);
	                g.fillRect(0, 0, screenWidth, screenHeight);
	            }
	            // This is the back-buffer path. The screen paints into graphics, and backBuffer is
	            // then drawn onto g with transform 5 at y = lineHeight. forceRedraw lasts for one
	            // frame only.
	            if ((screenWidth != getWidth() && screenHeight != getHeight()) || forceRedraw) {
	                forceRedraw = false;
	                if (screenMode == 0) {
	                    level.paint(graphics);
	                } else if (screenMode == 1) {
	                    player.paint(graphics);
	                }
	                g.setClip(0, 0, screenWidth, screenWidth);
	                g.drawRegion(backBuffer, 0, 0, backBuffer.getWidth(), backBuffer.getHeight(), 5, 0, 0, lineHeight);
	                canvasReady = false;
	            } else {
	            	
	            	if (shakeTimer != 0){
					   shakeTimer--;
					   }
					   
					   if (screenMode == 0) {
	                    level.paint(g);

	                } else if (screenMode == 1) {
	                    player.paint(g);
	                }

	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	        // buttonLatched is armed while outside states 11 and 14 with resultState 0. On
	        // entering 11 or 14, or on a nonzero resultState, it sets the level.desc arrows to
	        // down-only once and then disarms.
	        if(level.screenState == 11 || level.screenState == 14)
	        {
	        	if (buttonLatched)
				{
	        		if(level != null && level.desc !=null)
	        		{
	        			level.desc.showDownArrow = true;
	        			level.desc.showUpArrow = false;
	                    buttonLatched = false;
	        		}
	        	}   
	        }else
	        {
	        	if(ShotController.resultState==0)
	        		buttonLatched = true;
		        
		        else
		        {
					if (buttonLatched){
						level.desc.showDownArrow = true;
						level.desc.showUpArrow = false;
		                buttonLatched = false;
					}
					
				}
	        }

	        if (shakeTimer != 0){
				 shakeTimer--;
				 }
	    }

	@Override
	public void updateGame() {
		// Buffers are swapped every frame, even before the screen is ready.
		swapBuffers();
		if(ready){
			tick();
		} else if (hasKeyFlag((byte) 15)) {
			stopSoundAndExit();
		}

	}
	
	//Controlling game state and input
	    byte menuIndex = -1;
	    public	boolean leftHeld = false;
		public boolean rightHeld = false;
		public boolean touchPending = false;
		public boolean inGameOver = false;
		public boolean pointerMoved = false;
		/**
		 * One-shot latch for the desc arrow reset in paintGame.
		 */
		boolean buttonLatched = false;

	    /**
	     * Runs one game step. It handles key flag 15, does first-run setup, moves pending touches
	     * through their frame counters, updates the active screen, then ticks the board.
	     */
	    public void tick() {
	    	
	    	if (level != null && hasKeyFlag((byte) 15)) {
	            updating = true;
	            // In mode 0 with state above 3: states 14, 8, 10 and 9 send key 29 and return to
	            // state 7. State 11 does the same unless LevelMenu.inMenu, where it only sends the
	            // key. States 4 to 6 exit, state 16 returns to 7, and state 7 opens state 16 with
	            // text 18.
	            if (screenMode == 0 && level.screenState > 3) {
	                if (level.screenState == 14 || level.screenState == 8 || level.screenState == 10 || level.screenState == 9) {
	                	level.onKeyPressed((byte) 29);
	                    level.screenState = 7;
	                } else if (level.screenState == 11) {
	                    if (LevelMenu.inMenu) {
	                    	level.onKeyPressed((byte) 29);
	                    } else {
	                    	level.onKeyPressed((byte) 29);
	                        level.screenState = 7;
	                    }
	                } else if (level.screenState == 5 || level.screenState == 4 || level.screenState == 6) {
	                    System.gc();
	                    changeState(3);
	                } else if (level.screenState == 16) {
	                    level.screenState = 7;
	                } else if (level.screenState == 7) {
	                    level.screenState = 16;
	                    level.desc.resetScroll();
	                    // The text width is two thirds of the screen, e.g. (480 << 1) / 3 = 320.
	                    level.desc.setTextById(18, ((screenWidth << 1) / 3), level.scrollSpeed);
	                }
	            } else {
	                // States 0, 1 and 3 exit. Otherwise key flag 15 acts only in mode 1 while the
	                // board is live: not sliding, resultState 0, and not paused, over or frozen.
	                if (level.screenState == 3 || level.screenState == 1 || level.screenState == 0) {
	                    System.gc();
	                    changeState(3);
	                } else if (player != null) {

	                    if (screenMode == 1 && player.board != null && !player.sliding && ShotController.resultState == 0 && !player.board.isPaused() && !player.board.isGameOver() && !player.board.isFrozen()) {

	                        if (player.hideBoard) {
	                        	if (player.confirmPending) {
	                        		System.out.println("hiiiiiiiiiiiiiiiiiiiiiii");
	                        		player.cancelConfirm();
	                        	} else if (player.waitingForInput) {
	                        		player.clearPrompt();
	                        	} else {
	                        		// ignoreInput makes the next press skip board.pointerMoved;
	                        		// handlePointer clears it at its end unless screenState is 20.
	                        		player.closeMenu();
	                        		ignoreInput = true;
	                        	}
	                        } else {
	                            if (player.confirmPending) {
	                            	player.cancelConfirm();
	                            } else {
	                                LevelMenu.inMenu = true;
	                            }
	                        }

	                    }

	                }
	            }
	            updating = false;
	        }
	    	
	    	// firstRun stays set until level exists, so this block is retried on every tick until
	    	// then. In a mode other than 0 it runs level.init ten times and builds the menus,
	    	// string table and player.
	    	if (firstRun) {
	            if (screenMode != 0) {
	                if (level != null) {
	                    for (int i = 0; i < 10; i++) {
	                        level.init();
	                    }
	                    level.createMenus();

	                    loadStringTable(9216);
	                    player = new LevelMenu(this, 5133);

	                }
	            }
	            if (level != null) {
	                firstRun = false;
	            }
	        }

	          // For a mode-1 touch, touchPhase advances once per tick: 0, 1, 2, 3, then back to 0.
	          // Phase 0 maps the touched row to pendingAction 40 + row, so row 2 gives 42. Phase 3
	          // runs handleMenuSelect when the board is hidden and ends the touch.
	          if (touchPending && (screenMode == 1) && level != null && player != null) {
	        	  if (touchPhase == 3) {
	        		  
	        		  if (player.hideBoard) {
	        			  handleMenuSelect();
		              }
	        		  
	        		  touchPending = false;
                  }
              
               if (touchPhase == 0) {
            	   
            	   if (player.hideBoard) {
		        	   findMenuIndex();
		           }
            	   
                   switch (menuIndex) {
                       case 0:
                           level.pendingAction = 40;
                           break;
                       case 1:
                           level.pendingAction = 41;
                           break;
                       case 2:
                           level.pendingAction = 42;
                           break;
                       case 3:
                           level.pendingAction = 43;
                           break;
                   }
                   lastLevelState = level.pendingAction;
               }

               if (touchPhase < 3) {
                  touchPhase++;
               } else {
                   touchPhase = 0;
               }
           }
	         
	         // Timeline of a press: on the first tick touchFrames is 0, so the main-menu or
	         // language handler runs. On the third tick the counter reaches 3, the stored key goes
	         // to level in mode 0, and the touch is cleared.
	         if (hasTouch && level != null) {
	             if (touchFrames == 0) {

	                 if (level.screenState == 7) {
	                     level.handleMainMenuTouch();
	                 } else if (level.screenState == 4) {
	                     level.handleLanguageTouch();
	                 }
	             }
	             touchFrames++;


	             if (touchFrames == 3) {
	                
	            	 if (screenMode == 0) {
	            		 level.onKeyPressed((byte) pendingAction);
	                 }
	            	 
	                 pointerMoved = false;

	                 touchFrames = 0;
	                 hasTouch = false;
	                 level.touchedLangRow = -1;
	             }
	         }

	           update();
	         
	         // While the board is shown, frameTick cycles through 0 to 5.
	         if (player != null && player.board != null &&  !player.hideBoard) {
	              player.board.frameTick++;
                  if (player.board.frameTick >= 6) {
                	  player.board.frameTick = 0;
                  }
             }

	         // inGameOver simply mirrors whether level is in state 7.
	         if (level != null) {
	             if (level.screenState == 7) {
	            	 inGameOver = true;
	             } else {
	            	 inGameOver = false;
	             }
	         }

	          // Charging pauses while a touch is pending or the board is hidden.
	          if (player != null && player.board != null && !touchPending  && !player.hideBoard) {
	              player.board.tickCharge();
	          }

	         // touchX and touchY keep the last press, so while it sits on a soft-key corner this
	         // cancels level.pendingAction on every tick.
	         if (isTouchPause(touchX, touchY) || isTouchMenu(touchX, touchY)) {
	        	 level.pendingAction = -100;
	         }
	    }
	    
	    /**
	     * The LevelMenu position is reset to the A pair every tick and switched to the B pair only
	     * when level.update leaves state 8.
	     */
	    private void update() {
	        LevelMenu.xPos = LevelMenu.xPosA;
	        LevelMenu.yPos = LevelMenu.yPosA;
	        if (screenMode == 0) {
	            level.update(0);
	            if (level.screenState == 8) {
	                LevelMenu.xPos = LevelMenu.xPosB;
	                LevelMenu.yPos = LevelMenu.yPosB;
	            }
	        } else if (screenMode == 1) {
	            player.update();
	        }

	        if (ambientSounds != null) {
	            for (int i = 0; i < ambientSounds.length; i++) {
	                if (ambientSounds[i].isActive()) {
	                    ambientSounds[i].update();
	                } else {
	                    // An idle ambient sprite respawns only on a tick where
	                    // Actor.randomBelow(500) returns 99.
	                    if (Actor.randomBelow(500) == 99) {
	                        ambientSounds[i].spawn();
	                    }
	                }
	            }
	        }
	    }        

		public boolean ignoreInput = false;

	   /**
	    * Runs only while LevelMenu.inMenu. Rows 0 to 3 map to pendingAction 40 to 43, and row 3
	    * also sets quitRequested. The action runs at once when the board is hidden and no prompt
	    * or confirm is open.
	    */
	   public void handleMenuSelect() {

	        if (LevelMenu.inMenu) {
	            menuIndex = -1;
	            findMenuIndex();

	            if (menuIndex >= 0) {
	                switch (menuIndex) {
	                    case 0:
	                        level.pendingAction = 40;
	                        break;
	                    case 1:
	                        level.pendingAction = 41;
	                        break;
	                    case 2:
	                        level.pendingAction = 42;
	                        System.out.println("GAME STATE CHANGING TO MENU IN CANVAS");
	                        break;
	                    case 3:
                            level.pendingAction = 43;
                            level.quitRequested = true;
                            break;
	                }

	                lastLevelState = level.pendingAction;
	                if (player.hideBoard && !player.waitingForInput && !player.confirmPending) {
	                	 player.handleMenuAction();
	            	 }
	               
	            }
	        }
	    }

	    /**
	     * Hit test for the menu list. Rows start at menuTop with a pitch of itemHeight + maxRows,
	     * and x must lie between menuX and itemWidth. For example, with top 100, height 40 and
	     * maxRows 10, a y of 165 falls in row 1 (150 to 190), while 195 hits no row.
	     */
	    public void findMenuIndex() {

	        if (touchY >= LevelMenu.menuTop && touchY <= LevelMenu.menuTop + (LevelMenu.columnCount * (LevelMenu.itemHeight + LevelMenu.maxRows)) && touchX >= LevelMenu.menuX && touchX <= LevelMenu.itemWidth) {
	            for (byte index = 0; index < LevelMenu.columnCount; index++) {
	                if (touchY >= LevelMenu.menuTop + (LevelMenu.itemHeight + LevelMenu.maxRows) * index  && touchY <= LevelMenu.menuTop + (LevelMenu.itemHeight + LevelMenu.maxRows) * index + LevelMenu.itemHeight) {
	                    menuIndex = index;
	                    return;
	                }
	            }
	        }
	    }

	    /**
	     * The mixer is created only once. Each call sets the channels again.
	     */
	    public void createSoundManager() {
	        if (soundManager == null) {
	            soundManager = new ChannelMixer(this, 6);

	        }
	        // Each of the six channels is loaded with its own resource id, with both pan arguments
	        // set to 1.
	        soundManager.playWithPan(0, 8193, 1, 1);

	        soundManager.playWithPan(1, 8194, 1, 1);
			soundManager.playWithPan(2, 8196, 1, 1);
	        soundManager.playWithPan(3, 8195, 1, 1);
	        soundManager.playWithPan(4, 8192, 1, 1);
	        soundManager.playWithPan(5, 8197, 1, 1);

	        soundManager.setEnabled(true);
	    }

	    /**
	     * soundManager must already exist: it is used here without a null check. The order is stop
	     * playback, release the mixer, then leave through changeState(3).
	     */
	    public void stopSoundAndExit() {
			soundManager.play(-1);
	        soundManager.shutdown();
	        System.gc();
	        changeState(3);
	    }	
	
	
	@Override
	public void requestState(int screenId) {
		 switch (screenId) {

		 case 0:

		        // A portrait view is swapped so that width is the longer side. For example, 240 by
		        // 320 becomes 320 by 240, with the centre at 160, 120.
		        screenWidth = getViewWidth();
		        screenHeight = getViewHeight();
	            System.out.println("screen widt : " +screenWidth);
		        if (screenHeight > screenWidth) {
		            screenWidth = getViewHeight();
		            screenHeight = getViewWidth();
		        }

		        centerX = screenWidth >> 1;
		        centerY = screenHeight >> 1;

		        if (backBuffer == null) {
		            backBuffer = Image.createImage(screenWidth, screenHeight);
		            graphics = backBuffer.getGraphics();
		        }
		        loadAppProperties();

		        // Three fresh sprites are built on every size request, replacing any earlier ones.
		        ambientSounds = new Sprite[3];
		        for (int i = 0; i < ambientSounds.length; i++) {
		            ambientSounds[i] = new Sprite();
		        }
		        soundMuted = false;
		        soundPaused = false;
		        setMaxDelay(100);
		        setMinDelay(40);

		        if (screenMode == 0) {
		            level = new BirdHunterScreen(this);
		        }
		        shouldClose(true);

		        shakeTimer = 0;

		        break;

		 // Pause. In mode 1 this cancels a ready aim. If the board is live, it stops sound and
		 // opens the menu with pendingAction 40, the same value as menu row 0.
		 case 1:
			 if (screenMode == 1) {
	                if (player != null && player.board != null) {
	                    if (player.board.aimReady) {
	                        player.board.aimReady = false;
	                        player.board.pulseStep = player.board.pulseMin;
	                    }
	                }

	                if (player != null && player.board != null && level != null) {
	                    if (!player.board.isGameOver() && !player.board.isFrozen() && ShotController.resultState == 0 && !player.board.isPaused() && !LevelMenu.inMenu && !ShotController.retrying) {
	                        stopSound();
	                        LevelMenu.inMenu = true;
	                        player.cursorX = -221;
	                        player.game.level.pendingAction = 40;
	                    }
	                }
	            }
			 
			 // The time of the request is kept, and the mixer is stopped and disabled whatever the
			 // mode.
			 stateRequestTime = System.currentTimeMillis();
			 if (soundManager != null) {
	           soundManager.play(-1);
	           soundManager.setEnabled(false);
	        }
			 break;
		 case 2:
			 
			 // The next paint takes the back-buffer path, and the scroll state saved by
			 // pointerDragged is restored into level.
			 forceRedraw = true;
			 level.pendingAction = lastMenuState;
			 break;

		 // Resume. It restarts the state timer in level states 1 and 3 and replays sound 0 in
		 // state 7 if soundRequested was set. In mode 1 it records soundRequested as the inverse
		 // of hideBoard.
		 case 5:
			 
			 if (screenMode == 0 && (level.screenState == 1 || level.screenState == 3)) {
		            long currentTimeMillis = System.currentTimeMillis();
		            level.stateStartT = currentTimeMillis;
		        }

		        if (screenMode == 0 && level != null && level.screenState == 7) {
		            if (soundRequested) {
		                playSound(0);
		            }
		        } else if (screenMode == 1 && player != null) {
		          if(player.hideBoard)
		        	  soundRequested = false;
		          else
		        	  soundRequested = true; 
		        }
		        break;

		 case 3:

		        if (midlet != null) {
		            if (soundManager != null) {
				    	soundManager.play(-1);
		                
		            }
		        }
		        break;
		           	
		 case 4:
		     shakeTimer = 7;
		     break;

		 default:
		     break;
		 
		 
		 
		 }
		 // Every id, including unhandled ones, reaches the superclass after the local handling.
		 super.requestState(screenId);
	}

	 public void stopSound() {
    	 if (soundManager != null) {
	            soundManager.play(-1);
	            soundManager.setEnabled(false);
		        }
    	} 
    /**
     * The mixer is created on first use. Channel 0 is started only when idle, so repeated calls do
     * not restart a running track.
     */
    public void playSound(int id) {
    	 if (soundManager == null) {
    		 createSoundManager();
	        }
	        if (!soundManager.isPlaying(0)) {
	            soundManager.setEnabled(true);
	            soundManager.playChannel(0, id);
	            soundChannel = id;
	    	}
    	}
	    public void raiseVolume() {

	        // The volume moves in steps of 30 and is clamped to 0 to 100, so 80 rises to 100 and
	        // 20 falls to 0. soundManager must exist before either method is called.
	        volume += 30;
	        if (volume > 100) {
	            volume = 100;
	        }
	        soundManager.setChannelVolume(0, volume);
	    }

	    public void lowerVolume() {
	        volume -= 30;
	        if (volume < 0) {
	            volume = 0;
	        }
	        soundManager.setChannelVolume(0, volume);
	    }

	    @Override
	    public void paint(Graphics g) {
	        if (!ready) {
	            g.translate(0, 0);
	            g.setColor(0);
	            fillRectangle(g, 0, 0, screenWidth, screenHeight << 1);
	            g.setColor(16777215);
	            setFontIndex(2);
	            drawString(g, "Sorry! This build is meant ", centerY, centerX - getUiHeight() * 2, fontHeight);
	            drawString(g, "for G1 device.", centerY, centerX - getUiHeight(), fontHeight);
	            drawString(g, "Please download the", centerY, centerX, fontHeight);
	            drawString(g, "Droid build.", centerY, centerX + getUiHeight(), fontHeight);
	            drawString(g, "Press back key to exit", centerY, centerX + getUiHeight() * 2, fontHeight);
	        } else {
	            paintGame(g);
	        }
	    }

	    /**
	     * Both edges count as inside, so a width of 10 from x = 0 accepts x from 0 to 10.
	     */
	    public boolean isInside(int pointX, int pointY, int x, int y, int width, int height) {
	        return pointX >= x && pointX <= x + width && pointY >= y && pointY <= y + height;
	    }

		int lastX = -100;

		@Override
		public void pointerPressed(int x, int y) {

			// A portrait press (x, y) becomes (y, screenHeight - x). For example, with
			// screenHeight 240, the point (30, 200) becomes (200, 210).
			if (getWidth() != screenWidth) { // Handle portrait mode.
				int temp = x;
				x = y;
				y = screenHeight - temp; // Flip screen position axis;
			}
			pointerX = x; // Store pointer values in pointerX and pointerY
			pointerY = y;
			pointerMoved = true;

			touchX = x;
			touchY = y;
			touchPending = true;
			hasTouch = true;

			// A back reset is allowed only when the press lands in state 9.
			if (level != null) {
				if (level.screenState == 9)
					level.allowBackReset = true;
				else
					level.allowBackReset = false;
			}

			touchX = x;
			touchY = y;
			handlePointer(x, y);

			pointerDown = true;

			// With an eight-character high-score name, a press in either bottom corner hides the
			// hint and any other press shows it. The corner limits are fixed pixel values.
			if (level != null && level.highScoreScreen != null
							&& level.screenState == 9 && level.highScoreScreen.name.length() == 8) {
				if ((x > 360 && y > 260)) {
					showHint = false;
				} else if ((x > 0 && x < 120) && y > 260) {
					showHint = false;
				} else {
					showHint = true;
				}
			}
		}

		/**
		 * In mode 1, a release off the soft keys with the board shown goes to the board. Otherwise
		 * the soft keys become key codes 27, 29, 1, 6, 2 and 5. With the menu closed, any other
		 * release first ends a slide with key 21 and then reaches the board.
		 */
		@Override
		protected void pointerReleased(int x, int y) {
			if (getWidth() != screenWidth) { // Handle portrait mode.
				int temp = x;
				x = y;
				y = screenHeight - temp; // Flip screen position axis;
			}
			lastX = x;
			pointerDown = false;
			pointerAction = NONE;

			if (screenMode == 1 && player != null && player.board != null){
				boolean A = isTouchMenu(x, y) || isTouchPause(x, y) || isTouchLeft(x, y) || isTouchSpecial(x, y);

				if (!player.hideBoard && !A && player != null && player.board != null) { 
					if (!ignoreInput) {
						player.board.pointerReleased(x, y);
					}
				} else {
					 if (isTouchMenu(x, y) && (!LevelMenu.inMenu || player.waitingForInput || player.confirmPending)) { 
						 player.keyPressed((byte) 27);
					 } else if (isTouchPause(x, y)) { 
						 player.keyPressed((byte) 29); 
					 } else if ((LevelMenu.inMenu || ShotController.retrying) && isTouchRight(x, y)) {
						 player.keyPressed((byte) 1); 
					 } else if ((LevelMenu.inMenu || ShotController.retrying) && isTouchFire(x, y)) {
						 player.keyPressed((byte) 6); 
					 } else {
						 
						if (isTouchLeft(x, y)) {
							player.keyPressed((byte) 2);
						} else if (isTouchSpecial(x,y)) {
							player.keyPressed((byte) 5);
						} else {
							 if (!LevelMenu.inMenu) {
								if (player.sliding) {
									player.keyPressed((byte) 21);
								}
								if (player != null && player.board != null && !ignoreInput) {
				                    player.board.pointerReleased(x, y);
				                }
							 }
						 }
					 }
				}
			} else if (level != null) { 
				
				// In mode 0 only the menu corner, in states 7 and 4, and the high-score screen
				// react to a release.
				if (isTouchMenu(x, y)) {
					if(level.screenState == 7 || level.screenState == 4 ){
						level.pendingAction = -100;
					}
				} else if (isTouchPause(x, y) || isTouchRight(x, y) || isTouchFire(x, y) || (level.screenState == 8 && isTouchLeft(x, y)) || (level.screenState == 8 && isTouchSpecial(x, y))) {
		            // no release action for these zones
		        } else if (level.screenState == 9 && level.highScoreScreen != null) {
		            level.highScoreScreen.handleRelease(x, y);
		        }

			}
		}

		/**
		 * Bottom-left soft key: x up to leftButtonWidth and y within buttonHeight of the bottom.
		 * For example, with screenHeight 240 and buttonHeight 30, y must be at least 210.
		 */
		public boolean isTouchMenu(int x, int y) {
			return x <= level.leftButtonWidth && y >= screenHeight- level.buttonHeight;
		}

		/**
		 * Bottom-right soft key: x from rightButtonX onward, in the same bottom strip.
		 */
		public boolean isTouchPause(int x, int y) {
			return x >= level.rightButtonX && y >= (screenHeight- level.buttonHeight);
		}

	    @Override
	    protected void pointerDragged(int x, int y) { 
	    	if (getWidth() != screenWidth) { // Handle portrait mode.
	    		int temp = x;
	    		x = y;
	    		y = screenHeight - temp; // Flip screen position axis;
	    		} 
		    
	    	pointerAction = NONE;
		   
	    	// While level.pendingAction is 15, 16 or 42, that value is saved for requestState(2).
	    	// A drag inside the 50-pixel column right of scrollKnobX scrolls the text by more than
	    	// one pixel per step: scroll(false) when moving down, scroll(true) when moving up.
	    	if (level != null && level.desc != null && 
	    			(level.pendingAction == 15 || 
	    			 level.pendingAction == 16 || 
	    			 level.pendingAction == 42)) 
	    	{ 
	    		lastMenuState = level.pendingAction; 
	    		
	    		if (x > BirdHunterScreen.scrollKnobX && x < (BirdHunterScreen.scrollKnobX + 50) && y > 0 && y < screenHeight) { 
	    			level.desc.scrollEnabled = true; 
	    			if ((y - lastY) > 1) { 
	    				level.desc.scroll(false); 
	    			} 
	    			
	    			if ((y - lastY) < -1) { 
	    				level.desc.scroll(true); 
	    			} 
	    		} else {
	    			level.desc.scrollEnabled = false; 
	    		} 
	    	} 
	    		
	    	lastY = y; 
	    	lastX = x;
	    	
	    	// With the menu open, drags stop here. Otherwise they reach the board only in mode 1,
	    	// off the soft keys, with the board shown and ignoreInput clear.
	    	if (player != null && LevelMenu.inMenu) { 
	    		return; 
	    	}
			boolean A = false; 
			if (player != null && player.board != null) { 
				boolean B = isTouchMenu(x, y) || isTouchPause(x, y) || isTouchLeft(x, y) || isTouchSpecial(x, y); 
				A = B; 
			}
	    	if ((player != null && player.board != null) && (!player.hideBoard && !A)) { 
	    		boolean B = screenMode == 1 && !LevelMenu.inMenu; 
	    		if (B && !ignoreInput) { 
	    			player.board.pointerMoved(x, y); 
	    		} 
	    	} 
	    }
	    
	    /**
	     * Origin of the latest press, set on each call to handlePointer.
	     */
	    public int dragX = -100;
		public int dragY = -100;
		boolean dragging = false;

		/**
		 * Press handler. It records the drag origin and sets pendingAction, which tick
		 * delivers three frames later.
		 */
		public void handlePointer(int x, int y) {
			dragX = x;
			dragY = y;
			touchPending = true;

			// After a shot result, presses are recorded but ignored while the board is still
			// sliding in.
			if ((player != null && player.board != null && ShotController.resultState > 0) && (player.slideOffset > 0)) {
				return;
			}

			if (screenMode == 1 && player != null && player.board != null) { 
				boolean A = isTouchMenu(x, y) || isTouchPause(x, y)|| isTouchLeft(x, y) || isTouchSpecial(x, y); 
				boolean B = screenMode == 1;
				boolean C = player != null && player.board != null; 
				if (B && C) { 
					// A press on the open board aims through pointerMoved. Level 5182 with
					// paintFlag set also sends key 21.
					if (!A && !LevelMenu.inMenu && !player.hideBoard) { 
						if (!ignoreInput) { 
							player.board.pointerMoved(x, y); 
						} 
						if (LevelMenu.levelId == 5182 &&  player.paintFlag) { 
							player.keyPressed((byte) 21); 
						}
					} else if (isTouchMenu(x, y) && (!LevelMenu.inMenu
							|| player.waitingForInput || player.confirmPending)) {
						pointerAction = DIR_FIRE; 
						// With no result showing, the menu key is held as 27. Otherwise each press
						// shows text 47 + resultState and advances it: 1 shows 48 and becomes 2, 3
						// shows 50 and becomes 4, which releases the shot.
						if (ShotController.resultState == 0) { 
							player.keyHeld((byte) 27);
						} else  { 
							level.resetSlide();
							level.desc.setTextById(47 + ShotController.resultState, (screenWidth - (level.ctlShadow << 1)), level.scrollSpeed); 
							ShotController.resultState++; 
							if (ShotController.resultState > 3) { 
								player.board.releaseShot(); 
							} 
						}
					} else if (isTouchPause(x, y)) { 
						pointerAction = DIR_SPECIAL; 
						// The pause key follows the same result-text stepping, but holds key 29
						// when no result is showing.
						if (ShotController.resultState == 0) { 
							player.keyHeld((byte) 29); 
						} else { 
							level.resetSlide();
							level.desc.setTextById(47 + ShotController.resultState, (screenWidth - (level.ctlShadow << 1)), level.scrollSpeed); 
							ShotController.resultState++;
							
							if (ShotController.resultState > 3) {
								player.board.releaseShot(); 
							} 
						} 
					} else if ((LevelMenu.inMenu || ShotController.retrying) && isTouchRight(x, y)) {
						
						pointerAction = DIR_UP; 
						player.keyHeld((byte) 1); 
					} else if ((LevelMenu.inMenu || ShotController.retrying) && isTouchFire(x, y)) {
						pointerAction = DIR_DOWN;
						player.keyHeld((byte) 6); 
					} else { 
						if (isTouchLeft(x, y)) { 
							pointerAction = LEFT; player.keyHeld((byte) 2); 
						} else if (isTouchSpecial(x,y)) {
							pointerAction = RIGHT;
							player.keyHeld((byte) 5);
						}else { 
							if (player != null && !LevelMenu.inMenu && !ignoreInput) {
								pointerAction = DIR_EXTRA;
								if (player.hideBoard && player.board != null) { 
									if (!A)	{ 
									} 
								} 
							} 
						} 
					} 
				} 
			} else { // game play 
				// In mode 0, any press unhides the board.
				if(player != null){
			          player.hideBoard = false;
			        } 
				if (isTouchMenu(x, y)) { 
					if (level != null) { 
						// In state 6 the menu corner goes straight to the menu. States 4 and 7
						// cancel with -100, and every other state queues key 27.
						if (level.screenState != 6) {
							if(level.screenState == 4 || level.screenState == 7 ){
								pendingAction = -100;
								level.pendingAction = -100;
							} else {
								pointerAction = DIR_FIRE;
								pendingAction = 27; 
							}
						} else {
							level.gotoMenu();
						}
					}
				} else if (isTouchPause(x, y)) { 
					if (level != null) { 
						if (level.screenState != 6) { 
							pointerAction = DIR_SPECIAL; pendingAction = 29; 
						} else { 
							level.gotoMenu();
							pendingAction = -100;
							level.pendingAction = -100;
						}
					}
				} else if (isTouchRight(x, y)) { 
					pointerAction = DIR_UP; 
					pendingAction = 1; 
				} else if (isTouchFire(x, y)) {
					pointerAction = DIR_DOWN; 
					pendingAction = 6; 
				} else if (level.screenState == 8 && isTouchLeft(x, y)) { 
					pointerAction = LEFT; 
					pendingAction = 2; 
				} else if (level.screenState == 8 && isTouchSpecial(x, y)) { 
					pointerAction = RIGHT; 
					pendingAction = 5; 
				} else if (level.screenState == 9 && level.highScoreScreen != null) { 
					level.highScoreScreen.handleTouch(x,y); 
				} else {
					// A press outside every zone queues key 8.
					pendingAction = 8; 
				} 
			} 
			// In state 20, a press anywhere on screen sends key 8 at once instead of waiting three
			// ticks, and ignoreInput is kept. In every other state ignoreInput is cleared here, so
			// it affects only one press.
			if (level.screenState == 20 && isInside(x, y,0,0, screenWidth, screenHeight)) {
				pendingAction = 8;
				level.onKeyPressed((byte) pendingAction);
			} else {
				ignoreInput = false;
			}
		}
}
