package unnamed;

/**
 * Checked exception for a failed media player call.
 */
public class MediaException extends Exception {
	/**
     * Default constructor.
     */
    public MediaException() {
    }
    
    /**
     * @param string The message for the new exception.
     */
    public MediaException(String string) 
    {
		super(string);
	}
}
