/*
 * Runs MediaSource over Robolectric's shadow MediaPlayer, using sound entry 8192 written to a
 * temporary WAV file. One test reaches the SoundPlayer behind the source through reflection and
 * checks its state after each of start, stop, restart, an injected error and close. The other
 * makes the shadow refuse the file and expects start to throw MediaException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * MediaSource and SoundPlayer on Robolectric's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    private MediaSource source(boolean known) throws Exception {
        File file = File.createTempFile("sound", ".wav");
        Files.write(file.toPath(), Resources.getBytes(8192));
        // The provider decides whether the shadow player can load the path: MediaInfo(400, 0)
        // gives a 400 ms duration with no preparation delay, while null makes loading fail.
        ShadowMediaPlayer.setMediaInfoProvider(path -> known ? new ShadowMediaPlayer.MediaInfo(400, 0) : null);
        return new MediaSource(file.getPath(), "audio/x-wav", 0, true);
    }

    @Test
    public void startStopAndStartAgainFollowThePlayerStates() throws Exception {
        MediaSource source = source(true);
        // handler is private, so reflection is the only way the test reads the SoundPlayer's
        // state.
        java.lang.reflect.Field handler = MediaSource.class.getDeclaredField("handler");
        handler.setAccessible(true);
        SoundPlayer player = (SoundPlayer) handler.get(source);
        source.setLoop(-1);
        source.start();
        assertEquals(PlayerState.Started, player.state);
        // getState returns 400, the same value as the duration the provider reported.
        assertEquals(400, source.getState());
        source.stop();
        assertEquals(PlayerState.Stopped, player.state);
        source.start();
        assertEquals(PlayerState.Started, player.state);
        // Firing the error listener with what 1 and extra 0 simulates a playback failure while
        // playing.
        shadowOf(player.mediaPlayer).invokeErrorListener(1, 0);
        assertEquals(PlayerState.Error, player.state);
        source.close();
        assertEquals(PlayerState.End, player.state);
    }

    @Test
    public void mediaThatCannotBeLoadedIsReportedAsAnError() throws Exception {
        MediaSource source = source(false);
        assertThrows(MediaException.class, source::start);
    }
}
