/*
 * Playback contract addressing sounds by id and channels by number, with pan, volume, enable and
 * shutdown control.
 */
package unnamed;

/**
 * Interface for sound playback.
 */
public interface Sound
{
    void play(int soundId);

    void playChannel(int soundId, int channel);

    void playWithPan(int soundId, int channel, int pan, int volume);

    boolean isPlaying(int channel);

    void setChannelVolume(int channel, int volume);

    void setEnabled(boolean enabled);

    void shutdown();
}
