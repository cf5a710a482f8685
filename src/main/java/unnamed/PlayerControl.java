/*
 * Playback controls for a media player: looping, pause, resume, seek, state, start, stop, close.
 */
package unnamed;

public interface PlayerControl
{
	void setLoop(int count);

	void pause();

	void resume();

	void close();

	long seek(long time);

	int getState();

	void start();

	void stop();
}
