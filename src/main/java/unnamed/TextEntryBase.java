/*
 * Text entry built on MultiTapInput. start activates it, and updateEntry runs each frame while
 * active: it ticks the multi-tap timer, appends the new character, replaces the last one on a
 * repeat, deletes or finishes on request, and copies the committed text into originalText when
 * entry ends. handleKey stops entry once the name reaches maxNameLength. Touch input arrives
 * through game.level.highScoreScreen's held key and game.pendingAction.
 */
package unnamed;

public class TextEntryBase
{
	private String currentText;
	private boolean active;
	private String originalText;
	public static final String[] textModes = new String[] { "abc", "Abc", "ABC" };
	public MultiTapInput multiTap;
	public boolean cursorVisible;
	public GameScreen game;

	public TextEntryBase(GameScreen game)
	{
		this.game = game;
		multiTap = new MultiTapInput();
	}

	private boolean isKeyPressed(int k)
	{		
		// A touch keypad code counts as pressed while its key is held, and the fire pointer action
		// counts as code 27.
		if (game.level.highScoreScreen.keyHeld && game.pendingAction == k)
			return true;
		if (game.pointerAction == game.DIR_FIRE && k == 27)
			return true;
		
		return false;
	}

	public int handleKey(int k)
	{
		if (active)
		{
			k = multiTap.handleKey(k);

			// Once the text is full, entry stops when the multi-tap timeout runs out or a
			// different key is pressed.
			if (currentText.length() >= HighScoreScreen.maxNameLength)
			{
				if ((multiTap.timeLeft <= 0))
				{
					stop(false);
				}
				else if (multiTap.keyChanged)
				{
					multiTap.keyChanged = false;
					stop(false);
				}
			}
		}
		else if (isKeyPressed(35))
		{
			start(currentText);
		}
		else if (isKeyPressed(8) || isKeyPressed(27))
		{
			start(currentText);
		}

		return k;
	}

	public String getOriginalText()
	{
		return originalText;
	}

	public String getText()
	{
		return currentText;
	}

	public boolean updateEntry()
	{
		boolean updated = false;
		if (active) {
			multiTap.tick(game.getFrameDelay());
			char c = multiTap.getChar();
			// A newline, or code 8 or 27, commits the current text and ends entry.
			if (c == 10 || isKeyPressed(8) || isKeyPressed(27)) {
				originalText = currentText;
				active = false;
				multiTap.setEnabled(false);
			} else {
				if (c == 8 || c == 127 || isKeyPressed(35)) {
					// A non-empty text loses one character per touch, since clearPending is
					// consumed here; deleting on an empty text ends entry instead.
					if (currentText.length() > 0) {
						if (game.level.highScoreScreen.clearPending) {
							currentText = currentText.substring(0, currentText.length() - 1);
							game.level.highScoreScreen.clearPending = false;
						}
					} else {
						originalText = currentText;
						active = false;
						multiTap.setEnabled(false);
					}
				} else if (c != 32 && c > 32) {
					// Example: pressing '2' twice appends 'A' on the first frame, then replaces it
					// with 'B'.
					if (multiTap.isRepeat() && currentText.length()>0) {
						currentText = currentText.substring(0, currentText.length() - 1);
					}
					currentText += c;
				}
			}
			updated = true;
		}
		return updated;
	}

	public void start(String s)
	{
		active = true;
		originalText = s;
		currentText = originalText;
		multiTap.setEnabled(true);
	}

	/**
	 * sustain decides whether multi-tap stays enabled after the text is committed.
	 */
	public void stop(boolean sustain)
	{
		originalText = currentText;
		active = false;
		multiTap.setEnabled(sustain);
		cursorVisible = true;
	}

	public boolean isActive()
	{
		return active;
	}
}
