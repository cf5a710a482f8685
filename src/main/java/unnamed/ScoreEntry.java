package unnamed;

/**
 * One table row; the default name is empty rather than null.
 */
public class ScoreEntry
{
	public String playerName = "";
	public int score = 0;

	/**
	 * Clears the entry contents.
	 */
	public void clear()
	{
		// After clear the name is null, so callers that compare names must check for null first.
		playerName = null;
		score = 0;
	}
}
