/*
 * Runs the high-score name entry screen, with a 12-key on-screen keypad, and keeps a table of up
 * to eight name and score entries in persisted record 1. startEntry begins text entry. handleTouch
 * turns a tapped key into a keypad code in game.pendingAction, which TextEntryBase reads as input.
 * update runs each frame and, once entry ends, pollName inserts the name, sorts the table by score
 * and saves it. paint stores the key screen positions that handleTouch hit-tests, so a paint must
 * happen before touches map to the right keys. drawScreen shows the saved table.
 */
package unnamed;

public class HighScoreScreen extends TextEntryBase
{
	public static Frame[] sprites;
	public static int maxNameLength = 8;

	public ScoreEntry[] entries;
	/**
	 * Key offsets from the keyboard sprite's top-left corner. Index i matches sprites[i + 6] and
	 * the keycode that handleTouch assigns to key i.
	 */
	private int[] columnX = { 0, 57, 116, 174, 227, 288, 0, 57, 116, 235, 182, 296 };
	private int[] rowY = { -12, -12, -10, -11, -11, -11, 43, 44, 44, 44, 44, 44 };
	/**
	 * Absolute key positions, rewritten by every paint and read by handleTouch for hit-testing.
	 */
	private int[] keyX, keyY;
	private int entryCount = 8;

	private long lastBlinkTime;

	public String name;
	int spacing = 2;
	public int score = 0;
	int lastNameLength = 0;

	/**
	 * selectedKey is the index of the key shown as pressed, or -100 when none is; paint leaves
	 * that key undrawn while keyHeld is set.
	 */
	int keyCode = 0, selectedKey = 0;
	boolean keyHeld = false;
	private GameScreen game;
	public boolean dirty = false;
	/**
	 * Set by a touch and consumed by TextEntryBase.updateEntry, so each touch deletes at most one
	 * character.
	 */
	public boolean clearPending = false;

	public HighScoreScreen(GameScreen game, int n)
	{
		super(game);
		this.keyX = new int[12];
		this.keyY = new int[12];
		this.game = game;
		entries = new ScoreEntry[entryCount];
		// The table is filled from storage as soon as the screen is built.
		loadScores();
	}

	/**
	 * The sprite set is loaded only while it is null, but the resource cache is cleared on every
	 * call.
	 */
	public static void loadSprites()
	{
		if (sprites == null)
			sprites = Resources.loadSpriteSet(0x1800);
		Resources.clearCache();
	}

	/**
	 * Scans the slots in order. The first empty slot takes the new entry. A slot with the same
	 * name is overwritten only when the new score is equal or higher, and the scan stops there.
	 * Reaching the last slot without a match or a gap puts the new entry in that slot if its score
	 * is higher. Example: a full table whose last score is 300, given an unseen name with 450,
	 * stores it in slot 7 and the sort then moves it up. Each path that sets saved also sets
	 * screenState 10.
	 */
	public void insertEntry(String name, int score)
	{
		boolean saved = false;
		for (int i = 0; i < entries.length; ++i)
		{
			if (entries[i] == null)
			{
				entries[i] = new ScoreEntry();
				entries[i].playerName = name;
				entries[i].score = score;
				loadSprites();
				game.level.screenState = 10;
				saved = true;
				break;
			}
			else if (!entries[i].playerName.equals(name))
			{
				if (i == entries.length - 1)
				{
					if (entries[i].score < score)
					{
						entries[i].playerName = name;
						entries[i].score = score;
					}
					loadSprites();
					game.level.screenState = 10;
					saved = true;
				}
			}
			else
			{
				loadSprites();
				if (entries[i].score <= score)
				{
					entries[i].playerName = name;
					entries[i].score = score;
					game.level.screenState = 10;
				}
				else
				{
					game.level.screenState = 10;
				}
				saved = true;
				break;
			}
		}

		// A descending sort, so a new entry in the last or a free slot moves to its rank.
		sortEntries(false);

		if (saved)
			saveScores();
	}

	/**
	 * Starts a fresh, empty name with the cursor shown and the blink timer restarted; the score is
	 * kept for pollName.
	 */
	public void startEntry(int scoreValue)
	{
		loadSprites();
		lastBlinkTime = System.currentTimeMillis();
		cursorVisible = true;
		score = scoreValue;
		start("");
	}

	public void pollName()
	{
		name = getOriginalText();
		// The empty check runs first, so charAt(0) is never read on an empty string. A name that
		// is empty or starts with a space restarts entry instead of being saved.
		if (name.equals("") || " ".equals("" + name.charAt(0)))
		{
			start("");
		}
		else
		{
			insertEntry(name.trim(), score);
			game.level.currentIndex = 0;
		}
	}

	public void loadScores()
	{
		// The read cursor is a static field on GameScreen, so it is reset before this record is
		// parsed.
		GameScreen.readPos = 0;
		GameScreen.dataBuffer = game.readPersistedData(1);
		if (GameScreen.dataBuffer != null)
		{
			// Record layout: an int page number, then a string and an int score for each slot. The
			// score is read only when the string is non-empty and the slot is still empty.
			GameBoard.startPage = GameScreen.readInt();
			for (int i = 0; i < entries.length; ++i)
			{
				String name = GameScreen.readString();

				if ((!name.equals("")) && (entries[i] == null))
				{
					entries[i] = new ScoreEntry();
					entries[i].playerName = name;
					entries[i].score = GameScreen.readInt();
				}
			}
		}
		else
		{
			// With no stored record, any existing entries are cleared in place rather than
			// removed.
			for (int i = 0; i < entries.length; i++)
			{
				if (entries[i] != null)
				{
					entries[i].clear();
				}
			}
		}
	}

	public void saveScores()
	{
		GameScreen.writePos = 0;
		// The whole record goes into a fresh 512-byte buffer through GameScreen's shared static
		// writer, so writePos must start at 0.
		GameScreen.writeBuffer = new byte[512];

		GameScreen.writeInt(GameBoard.startPage);

		// Only non-null slots are written, in array order, which after sortEntries(false) is
		// highest score first.
		for (int i = 0; i < entries.length; ++i)
		{
			if (entries[i] != null)
			{
				GameScreen.writeString(entries[i].playerName);
				GameScreen.writeInt(entries[i].score);
			}
		}

		game.writePersistedData(1, GameScreen.writeBuffer);
	}

	public void releaseSprites()
	{
		sprites = null;
	}

	public void render(Graphics g)
	{
		paint(g);
	}

	public void drawScreen(Graphics g)
	{
		int y = GameScreen.centerY - (sprites[3].getHeight(0) >> 1);
		game.level.drawCenteredText(g, 14, GameScreen.centerX, 2);
		game.setItems(game.level.normalFont);
		int h = game.getUiHeight();

		sprites[3].draw(g, GameScreen.centerX - (sprites[3].getWidth(0) >> 1), y, 0);

		int entryX = GameScreen.centerX - (sprites[3].getWidth(0) >> 1);
		int entryY = GameScreen.centerY - (sprites[3].getHeight(0) >> 1);
		int entryRightX = GameScreen.centerX + (sprites[3].getWidth(0) >> 1);

		// Names are drawn 125 pixels in from the left edge of the table sprite, and scores 125
		// pixels in from its right edge.
		game.drawString(g, game.getString(24).toUpperCase(), entryX + 125, entryY + 40, game.lineHeight);
		String points = game.getString(25);
		// Drops the last two characters of string 25 for the column header, so that string needs
		// at least two characters.
		game.drawString(g, game.getString(25).substring(0, points.length() - 2).toUpperCase(), entryRightX - 125, entryY + 40,
			   game.buttonHeight);

		// Rows start one UI line plus 10 pixels below the header, with one UI line between rows.
		entryY += h + 10;
		// An empty first slot shows message 66 instead of the rows.
		if (entries[0] == null)
		{
			game.drawString(g, game.getString(66), GameScreen.centerX, GameScreen.centerY - h, game.fontHeight);
		}
		else
		{
			for (int i = 0; i < entries.length; i++)
			{
				if (entries[i] != null)
				{
					entryX = GameScreen.centerX - (sprites[3].getWidth(0) >> 1);
					game.drawString(g, entries[i].playerName, entryX + 125, h * i + entryY + 40, game.lineHeight);
					entryX = GameScreen.centerX + (sprites[3].getWidth(0) >> 1);
					game.drawString(g, entries[i].score + "", entryX - 125, h * i + entryY + 40, game.buttonHeight);
				}
			}
		}

		if (game.level.backToTitle)
		{
			game.level.drawMessagePair(g, 76, 6);
		}
		else
		{
			game.level.drawMessagePair(g, 76, 7);
		}

	}

	/**
	 * An exchange sort that compares every pair (i, j > i) and skips pairs with a null, so null
	 * slots keep their places. Descending example: [100, 300, 200] becomes [300, 100, 200] at i=0,
	 * then [300, 200, 100] at i=1.
	 */
	public void sortEntries(boolean ascending)
	{
		int i, j;

		if (!ascending)
		{
			for (i = 0; i < entries.length; ++i)
			{
				for (j = i + 1; j < entries.length; ++j)
				{
					if (entries[i] != null && entries[j] != null)
					{
						if (entries[i].score < entries[j].score)
						{
							ScoreEntry temp = entries[i];
							entries[i] = entries[j];
							entries[j] = temp;
						}
					}
				}
			}
		}
		else
		{
			for (i = 0; i < entries.length; ++i)
			{
				for (j = i + 1; j < entries.length; ++j)
				{
					if (entries[i] != null && entries[j] != null)
					{
						if (entries[i].score > entries[j].score)
						{
							ScoreEntry temp = entries[i];
							entries[i] = entries[j];
							entries[j] = temp;
						}
					}
				}
			}
		}
	}

	public void handleTouch(int x, int y)
	{
		// Both flags are set before the length check, so even an ignored touch arms one deletion;
		// handleRelease clears them. name must already have been set by update.
		clearPending = true;
		keyHeld = true;
		keyCode = -1000;

		if (name.length() > maxNameLength)
		{
			keyHeld = false;
			return;
		}

		// A key that misses resets pendingAction and selectedKey to -100, and the first key that
		// hits returns at once. So a touch that misses every key ends with both at -100.
		for (int i = 0; i < keyX.length; ++i)
		{
			if (game.isInside(x, y, keyX[i], keyY[i], sprites[i + 6].getWidth(0), sprites[i + 6].getHeight(0)))
			{
				// map the on-screen key to its keypad code ('1'..'9', '*', '0', '#')
				switch (i)
				{
					case 0:
						keyCode = 49;
						break;
					case 1:
						keyCode = 50;
						break;
					case 2:
						keyCode = 51;
						break;
					case 3:
						keyCode = 52;
						break;
					case 4:
						keyCode = 53;
						break;
					case 5:
						keyCode = 54;
						break;
					case 6:
						keyCode = 55;
						break;
					case 7:
						keyCode = 56;
						break;
					case 8:
						keyCode = 57;
						break;
					case 9:
						keyCode = 42;
						break;
					case 10:
						keyCode = 48;
						break;
					case 11:
						keyCode = 35;
						break;
					default:
						keyCode = -100;
						break;
				}

				if (keyCode != -100)
				{
					game.pendingAction = keyCode;
					selectedKey = i;
					return;
				}
				else
				{
					game.pendingAction = -100;
					selectedKey = -100;
				}
			}
			else
			{
				game.pendingAction = -100;
				selectedKey = -100;
			}
		}
	}

	public void paint(Graphics g)
	{
		// Layout: header sprite 5 is centered, and keyboard sprite 4 starts 2 pixels above the
		// header's bottom edge.
		int headerX = GameScreen.centerX - (sprites[5].getWidth(0) >> 1);
		int headerY =
			GameScreen.centerY - (sprites[5].getHeight(0) >> 1) - (sprites[4].getHeight(0) >> 1);

		int kbX = GameScreen.centerX - (sprites[4].getWidth(0) >> 1);
		int kbY = headerY + sprites[5].getHeight(0) - 2;

		int[] realX = { kbX + columnX[0], kbX + columnX[1], kbX + columnX[2], kbX + columnX[3],
						kbX + columnX[4], kbX + columnX[5], kbX + columnX[6], kbX + columnX[7],
						kbX + columnX[8], kbX + columnX[9], kbX + columnX[10], kbX + columnX[11] };
		int[] realY = { kbY + rowY[0], kbY + rowY[1], kbY + rowY[2], kbY + rowY[3], kbY + rowY[4],
						kbY + rowY[5], kbY + rowY[6], kbY + rowY[7], kbY + rowY[8], kbY + rowY[9],
						kbY + rowY[10], kbY + rowY[11] };
		// Publishes this frame's key positions for handleTouch.
		for (int i = 0; i <= 11; i++)
		{
			keyX[i] = realX[i];
			keyY[i] = realY[i];
		}
		
		game.setItems(game.level.normalFont);
		int h = game.getUiHeight();

		int highscoreY = headerY + (sprites[0].getHeight(0) >> 2);

		sprites[5].draw(g, headerX, headerY - 10, 0);
		// Sprite 0 is the score panel; message 22 is drawn near its top and the score near its
		// bottom.
		sprites[0].draw(g, GameScreen.centerX - (sprites[0].getWidth(0) >> 1) - 5, highscoreY - 10, 0);
		g.setColor(0);

		game.setItems(game.level.menuFont);
		String youGotString = game.getString(22);

		game.drawString(g, youGotString, GameScreen.centerX - (game.getTextWidth(youGotString) >> 1),
			   highscoreY + (game.getUiHeight() >> 1) - 10, game.lineHeight);
		String scoreString = score + "";
		game.drawString(g, scoreString, GameScreen.centerX - (game.getTextWidth(scoreString) >> 1),
			   highscoreY + sprites[0].getHeight(0) - (game.getUiHeight() << 1) - 10, game.lineHeight);

		game.setItems(game.level.normalFont);
		g.setColor(0x808080);
		game.drawString(g, game.getString(23), GameScreen.centerX, highscoreY + sprites[0].getHeight(0) +
			   (game.getUiHeight() >> 1) - 10 - 5, game.fontHeight);
		g.setColor(0);
		// The name box is twice the width of message 23 and two UI lines tall, centered
		// horizontally.
		g.drawRect(GameScreen.centerX - game.getTextWidth(game.getString(23)), highscoreY + sprites[0].getHeight(0) +
				   (game.getUiHeight() >> 1) - 10 + h, game.getTextWidth(game.getString(23)) << 1, game.getUiHeight() << 1);

		int textX = GameScreen.centerX - game.getTextWidth(game.getString(23));
		int textY = highscoreY + (game.getUiHeight() << 1) + sprites[0].getHeight(0) +
				   (game.getUiHeight() >> 1) - 10 - 5 - 10;

		if (name != null && game != null)
		{
			game.drawString(g, name, textX + 4, textY + 5, game.lineHeight);
		}

		// The cursor is a 2-pixel bar drawn just after the name's current width.
		if (cursorVisible)
			GameScreen.fillRectangle(g, (GameScreen.centerX - game.getTextWidth(game.getString(23))) + 4 +
							 game.getTextWidth(name), textY + 5, 2, game.getUiHeight());

		game.drawString(g, game.getString(58), GameScreen.centerX,
			   headerY + sprites[5].getHeight(0) - (game.getUiHeight() << 1) + 3 - 10, game.fontHeight);

		sprites[4].draw(g, kbX, kbY - 10, 0);

		for (int i = 0; i < keyX.length; i++)
		{
			if (keyHeld)
			{
				if (i != selectedKey)
					sprites[i + 6].draw(g, keyX[i] - 1, (keyY[i] + 1), 0);
			}
			else
			{
				sprites[i + 6].draw(g, keyX[i] - 1, (keyY[i] + 1), 0);
			}
		}

		// The left softkey shows label 8 once some text is typed and label 76 while the name is
		// empty.
		if (game.level.backToTitle)
		{
			if (name.length() > 0)
				game.level.drawMessagePair(g, 8, 6);
			else
				game.level.drawMessagePair(g, 76, 6);
		}
		else
		{
			if (name.length() > 0)
				game.level.drawMessagePair(g, 8, 7);
			else
				game.level.drawMessagePair(g, 76, 7);
		}

	}

	public void handleRelease(int x, int y)
	{
		keyHeld = false;
		clearPending = false;
	}

	/**
	 * updateEntry returns true only while entry is active, so the name, length and blink logic run
	 * only during entry. A text longer than maxNameLength records its length; once it drops to
	 * maxNameLength or fewer, entry restarts with the current text, which resets multi-tap state.
	 * Example: 9 characters, then one deleted, restarts entry with 8.
	 */
	public void update()
	{
		if (updateEntry())
		{
			name = getText();

			if (name.length() > maxNameLength)
			{
				lastNameLength = name.length();
			}
			else
			{
				if (lastNameLength > name.length())
				{
					lastNameLength = 0;
					start(name);
				}
			}

			if (!isActive())
			{
				pollName();
			}

			// The cursor hides 500 ms after it was last shown and reappears with a fresh timestamp
			// after 1000 ms, so it blinks once per second.
			if ((System.currentTimeMillis() - lastBlinkTime) > 500 && cursorVisible)
			{
				cursorVisible = false;
			}
			else if ((System.currentTimeMillis() - lastBlinkTime) > 1000)
			{
				lastBlinkTime = System.currentTimeMillis();
				cursorVisible = true;
			}
		}

		// Cleared on every call, whether or not entry is active.
		dirty = false;
	}
}
