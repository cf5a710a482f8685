/*
 * Stores the newest instance statically; a reset drops its char and byte buffers.
 */
package unnamed;

public class TextBuffer extends ResourceArchive
{
	public static TextBuffer instance;
	private char[] chars;
	private byte[] bytes;

	public TextBuffer()
	{
		instance = this;
	}

	@Override
	void onReset()
	{
		chars = null;
		bytes = null;
	}
}
