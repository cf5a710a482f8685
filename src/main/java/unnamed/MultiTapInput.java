/*
 * Turns phone keypad codes into characters. Repeated presses of one digit within 750 ms cycle
 * through its letters, '*' toggles case and '#' gives a space. handleKey stores the pending
 * character and tick publishes it, so per frame the order is handleKey, then tick, then getChar.
 * Enabling or disabling resets the state, starting in uppercase.
 */
package unnamed;

public class MultiTapInput
{
	/**
	 * Indexed by digit; each entry ends with the digit itself, so cycling past the letters yields
	 * the digit.
	 */
	private static final String[] keyLetters = { "0", "111", "abc2", "def3",
			"ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
	private int lastKey, previousKey;
	private boolean awaiting;
	private int caseMode;
	private char pendingChar;
	private int cycleIndex;
	private boolean repeated;
	public int timeLeft;
	private volatile boolean enabled = false;
	public boolean keyChanged = false;
	private int outCase;
	private char outChar;
	private boolean outRepeat;

	private int pressKey(int keyCode)
	{
		// '*' switches case, '#' gives a space, '0'..'9' cycle through their letters
		if (keyCode == 42)
		{
			nextCase();
			// Code 0 falls outside handleKey's accepted range, so '*' produces no character.
			keyCode = 0;
			cycleIndex = 0;
			timeLeft = 0;
		}
		else if (keyCode == 35)
		{
			keyCode = ' ';
			cycleIndex = 0;
			timeLeft = 0;
		}
		else if (keyCode >= 48 && keyCode <= 57)
		{
			String keyLetter = keyLetters[keyCode - 48];
			// Example: pressing '2' three times within 750 ms yields a, b, c; a fourth press gives
			// '2' and a fifth wraps to 'a'.
			if (keyCode == lastKey && timeLeft > 0)
			{
				cycleIndex++;
				if (cycleIndex >= keyLetter.length())
				{
					cycleIndex = 0;
				}
				// previousKey is lastKey as of the last tick, so repeated is set only for a second
				// press of the same key within the timeout; TextEntryBase then replaces the last
				// character.
				if (previousKey == keyCode)
				{
					repeated = true;
				}
			}
			else
			{
				lastKey = keyCode;
				cycleIndex = 0;
				keyChanged = true;
			}
			keyCode = keyLetter.charAt(cycleIndex);
			timeLeft = 750;
		}
		else
		{
			cycleIndex = 0;
			timeLeft = 0;
		}
		return keyCode;
	}

	private void nextCase()
	{
		caseMode++;
		// caseMode toggles between 0 (lowercase) and 1 (uppercase).
		if (caseMode > 1)
			caseMode = 0;
		awaiting = false;
	}

	public void reset()
	{
		awaiting = false;
		keyChanged = false;
		lastKey = 0;
		cycleIndex = 0;
		previousKey = 0;
		caseMode = 1;
		pendingChar = 0;
		repeated = false;
		outCase = 1;
		outChar = 0;
		outRepeat = false;
	}

	public char getChar()
	{
		return outChar;
	}

	public boolean isRepeat()
	{
		return outRepeat;
	}

	public int handleKey(int keyCode)
	{
		if (keyCode != 0 && enabled)
		{
			keyCode = pressKey(keyCode);
			// Accepts printable ASCII plus codes 8 and 10 and returns 0 to show the key was used;
			// any other code is returned unchanged.
			if ((keyCode >= ' ' && keyCode <= 127) || keyCode == 8
					|| keyCode == 10)
			{
				pendingChar = (char) keyCode;
				if ((pendingChar >= 'a' && pendingChar <= 'z')
						&& caseMode == 1)
				{
					pendingChar = (char) (pendingChar + 'A' - 'a');
				}
				if (timeLeft <= 0)
				{
					awaiting = false;
				}
				keyCode = 0;
			}
		}
		return keyCode;
	}

	public void tick(int ms)
	{
		if (enabled)
		{
			// Counts the cycle timeout down by the elapsed frame time, then hands over this
			// frame's character and repeat flag and clears them.
			if (timeLeft > 0)
			{
				timeLeft -= ms;
			}
			outCase = caseMode;
			outChar = pendingChar;
			pendingChar = 0;
			outRepeat = repeated;
			repeated = false;
			keyChanged = false;
			previousKey = lastKey;
		}
	}

	public void setEnabled(boolean enable)
	{
		enabled = enable;
		reset();
	}
}
