package unnamed;

/**
 * The sound engine behind a MediaSource: play starts it, looping or not, and stop stops it; each
 * returns whether it took effect.
 */
public interface SoundHandler {

	boolean play(boolean looping);

	int getStateCode();

	boolean stop();

	void close();

}
