package unnamed;

/**
 * Checked exception for score handling.
 */
public class ScoreException extends Exception {
	/**
     * Default constructor.
     */
    public ScoreException() {
    }
    
    /**
     * @param string The message for the new exception.
     */
    public ScoreException(String string) 
    {
		super(string);
	}
}
