package unnamed;

/**
 * Playback control; setLooping2 returns a boolean result.
 */
public interface Player2 {

	boolean setLooping2(boolean looping);

	int getPosition();

	boolean isPlaying2();

	void close();

}
