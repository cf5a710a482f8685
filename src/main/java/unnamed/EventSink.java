package unnamed;

/**
 * Receives named events from a MediaPlayer2.
 */
public interface EventSink
{
    void onEvent(MediaPlayer2 sender, String eventName, Object args);
}
