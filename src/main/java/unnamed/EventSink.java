package unnamed;

/**
 * Receives named events from a PlayerControl.
 */
public interface EventSink
{
    void onEvent(PlayerControl sender, String eventName, Object args);
}
