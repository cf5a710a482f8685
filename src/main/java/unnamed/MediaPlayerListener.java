/*
 * Routes one MediaPlayer's completion, error and seek callbacks to its SoundPlayer owner, and
 * ignores any callback whose player is no longer owner.mediaPlayer. Completion and errors update
 * the owner's state and notify the host's listeners, while seek completion signals
 * owner.seekAction.
 */
package unnamed;

import android.media.MediaPlayer;

class MediaPlayerListener
        implements MediaPlayer.OnCompletionListener,
                   MediaPlayer.OnErrorListener,
                   MediaPlayer.OnSeekCompleteListener
{
    final SoundPlayer owner;

    MediaPlayerListener(SoundPlayer owner)
    {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if (mp == this.owner.mediaPlayer) {
            this.owner.changeState(PlayerState.PlaybackCompleted);
            owner.host.notifyListeners("endOfMedia", -1L);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        if (mp == owner.mediaPlayer)
        {
            owner.changeState(PlayerState.Error);
            owner.runSeek();
            String message = owner.getErrorMessage(what);
            owner.host.notifyListeners("error", message);
            // Tells the media player that we've handled the error,
            // to prevent onCompletion from being called.
            return true;
        }
        // Errors from any other player return false, so MediaPlayer follows its default error
        // handling.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        if (mp == owner.mediaPlayer)
        {
            owner.seekAction.signal();
        }
    }
}
