/*
 * Wraps an Android MediaPlayer for one sound, loaded either from a resource id or from a file
 * path, and keeps its own PlayerState beside it. Most player calls run only when
 * PlayerAction.canRunOn(this) allows them and are followed by applyAction, which moves the state
 * only if the target state lists the current one as a valid predecessor. The constructor registers
 * with AppHost, creates the player and attaches one shared listener. play() rebuilds the player
 * after its first use, then sets the source, looping and preparation before starting. The listener
 * and the seek notifier receive this instance and can move its state through changeState and
 * resetPlayer.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

public class SoundPlayer implements SoundHandler {

    private final MediaPlayerListener listener;
    final MediaSource host;

    private final boolean isMidi;

    public SoundPlayer(MediaSource host, String contentType, int resourceId) {
        this(host, contentType, null, resourceId);
    }

    public SoundPlayer(MediaSource host, String contentType, String dataPath) {
        this(host, contentType, dataPath, 0);
    }

    /**
     * The listener must exist before configure() runs, because configure() attaches it to the new
     * player; initPlayer() has to come first so that there is a player to configure.
     */
    private SoundPlayer(final MediaSource host, String contentType, String dataPath,
            int resourceId) {
        AppHost.register(this);
        this.host = host;
        this.contentType = contentType;
        this.dataPath = dataPath;
        this.resourceId = resourceId;
        // Any content type containing "mid" in any letter case counts as MIDI.
        this.isMidi = contentType.toLowerCase().contains("mid");
        listener = new MediaPlayerListener(this);
        initPlayer();
        configure();
    }

    /**
     * Starts as Idle, so the close() inside the first initPlayer() finds no player and does
     * nothing.
     */
    PlayerState state = PlayerState.Idle;
    MediaPlayer mediaPlayer;
    private boolean needsReset;
    private final String contentType;
    private final String dataPath;
    private final int resourceId;

    /**
     * Does nothing if the state already equals the target; otherwise the move happens only when
     * target.validNext contains the current state. changeState passes a null action, so from Error
     * every such call is ignored, while from PlaybackCompleted it is not blocked by the stop rule.
     */
    private synchronized void tryTransition(PlayerState target, PlayerAction action) {
        if (state != target) {
            // An error state can only be left by a reset; a completed playback ignores stop
            boolean ignoreRule = state == PlayerState.Error && action != PlayerAction.reset
                || state == PlayerState.PlaybackCompleted && action == PlayerAction.stop;
            if (!ignoreRule) {
                if (target.validNext.contains(state)) {
                    setState(target);
                }
            }
        }
    }

    private synchronized void setState(PlayerState target) {
        PlayerState old = this.state;
        state = target;

    }

    private void applyAction(PlayerAction playerAction) {
        tryTransition(playerAction.targetState, playerAction);
    }

    /**
     * Returns false without asking the player when the action is not allowed, which lets the wait
     * loop in stop() end.
     */
    private boolean isPlaying() {
        boolean isPlaying = false;
        if (PlayerAction.isPlaying.canRunOn(this)) {
            isPlaying = mediaPlayer.isPlaying();
        }
        return isPlaying;
    }
    
    final void runSeek() {
        seekAction.signal();
    }

    private void setLooping(boolean b) {
        if (PlayerAction.setLooping.canRunOn(this)) {
            mediaPlayer.setLooping(b);
        }
    }

    /**
     * The state transition is applied before the blocking prepare call, and the result is whether
     * the state is Prepared afterwards. An IOException is rethrown unchecked through sneakyThrow.
     */
    private boolean prepare() {
        try {
            boolean good = false;
            if (PlayerAction.prepare.canRunOn(this)) {
                applyAction(PlayerAction.prepare);
                traceCall();
                mediaPlayer.prepare();
                traceStep("prepare");
                good = state == PlayerState.Prepared;
            }
            return good;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The stream is closed in the finally block even if setDataSource throws, and the state moves
     * only after the call succeeds. The result reports whether the state is Initialized, also when
     * the call was skipped.
     */
    private boolean setDataSource(String path) {
        try {
            if (PlayerAction.setDataSource.canRunOn(this)) {
                traceCall();
                FileInputStream fileInputStream = new FileInputStream(path);
                try {
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                } finally {
                    fileInputStream.close();
                }
                traceStep("setDataSource");
                applyAction(PlayerAction.setDataSource);
            }
            return state == PlayerState.Initialized;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Any earlier player is released first. MediaPlayer.create returns a player that is already
     * prepared, so the state is set directly to Prepared and bypasses tryTransition; a path-based
     * player instead goes through the newInstance action.
     */
    private void initPlayer() {
        close();
        if (dataPath == null) {
            this.mediaPlayer = MediaPlayer.create(AppHost.getActivity(), resourceId);
            state = PlayerState.Prepared;
        } else {
            this.mediaPlayer = new MediaPlayer();
            applyAction(PlayerAction.newInstance);
        }
    }

    /**
     * Runs again after every new instance and after each reset, so the stream type and all three
     * callbacks are always attached to the current player.
     */
    private void configure() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.setOnSeekCompleteListener(listener);
        mediaPlayer.setOnErrorListener(listener);
    }

    @Override
    public int getStateCode() {
        return state.getStateCode();
    }

    /**
     * runSeek() signals this notifier, which is named after the seekTo operation.
     */
    Notifier seekAction = new SoundPlayerNotifier(this, "seekTo");

    private static void traceCall() {
    }

    private void log(String str) {
    }

    private static void traceStep(String step) {
    }

    /**
     * The player reference is cleared before the release action is applied, so a second close()
     * stops at the null check.
     */
    @Override
    public void close() {
        if (mediaPlayer != null && PlayerAction.release.canRunOn(this)) {
            traceCall();
            mediaPlayer.release();
            traceStep("release");
            mediaPlayer = null;
            applyAction(PlayerAction.release);
        }
    }

    /**
     * Busy-waits, yielding the thread, until isPlaying() reports false, and only then records the
     * stop. Returns true only when the stop action was allowed.
     */
    @Override
    public boolean stop() {
        boolean changed = false;
        if (PlayerAction.stop.canRunOn(this)) {
            traceCall();
            mediaPlayer.stop();
            traceStep("stop");
            traceCall();
            while (isPlaying()) {
                log("isPlaying()=true, waiting until mediaPlayer stops...");
                Thread.yield();
            }
            traceStep("until isPlaying becomes false");
            applyAction(PlayerAction.stop);
            changed = true;
        }
        return changed;
    }

    /**
     * The first call uses the player built by the constructor; every later call builds a fresh
     * one, because needsReset is set even when start fails. The results of setDataSource and
     * prepare are not checked, since start is itself guarded by canRunOn. Returns whether the
     * state ended as Started.
     */
    @Override
    public boolean play(boolean looping) {
        if (needsReset) {
            initPlayer();
            configure();
        }
        setDataSource(dataPath);
        setLooping(looping);
        prepare();
        boolean ok = false;
        if (PlayerAction.start.canRunOn(this)) {
            traceCall();
            mediaPlayer.start();
            traceStep("start");
            applyAction(PlayerAction.start);
            ok = state == PlayerState.Started;
        }
        needsReset = true;
        return ok;
    }

    @Override
    public String toString() {
        return "state: " + state + ", toString:" + mediaPlayer;
    }

    /**
     * Returns true whenever the state is Idle afterwards, including the case where reset was not
     * allowed but the player was already idle.
     */
    final boolean resetPlayer() {
        if (PlayerAction.reset.canRunOn(this)) {
            mediaPlayer.reset();
            configure();
            applyAction(PlayerAction.reset);
        }
        return state == PlayerState.Idle;
    }

    /**
     * Only MEDIA_ERROR_SERVER_DIED gets its own message; every other code falls back to the
     * generic text.
     */
    final String getErrorMessage(int what) {
        String msg="Unspecified media player error.";
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            msg="Media server died.";
        }
        return msg;
    }

    final void changeState(PlayerState target) {
        tryTransition(target, null);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" to satisfy flow
        // analysis.
        throw (T) thrown;
    }
}
