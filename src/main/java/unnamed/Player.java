/*
 * Base for media players: subclasses report the state code through getState and do the work in the
 * do* hooks, while start, stop and close check that code first and then tell each EventSink in
 * listeners through notifyListeners. Codes follow stateName, from 0 closed up to 400 started; hook
 * failures become "error" events, and start also rethrows them as a MediaException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/*
 * Base player with state checks and listener notification.
 */
public abstract class Player implements PlayerControl {

    private List unusedListeners = new ArrayList();
    protected final String contentType;
    /**
     * Starts at 1, so a source plays once until setLoop changes it; -1 loops forever.
     */
    protected volatile int loopCount = 1;

    private final List listeners = new ArrayList();

    protected final int uid;

    protected Player(String str, int uid) {
        this.contentType = str;
        this.uid = uid;
    }

    private void setState(int newState) {
    }

    /**
     * Any code without a name, such as 500, gives "Unknown".
     */
    public static String stateName(int state) {
        String str = "Unknown";
        switch (state) {
            default:
                break;

            case 100:
                str = "UNREALIZED";
                break;

            case 200:
                str = "REALIZED";
                break;

            case 300:
                str = "PREFETCHED";
                break;

            case 400:
                str = "STARTED";
                break;

            case 0:
                str = "CLOSED";
                break;
        }
        return str;
    }

    protected void fail(Exception exception) {
        failWith(exception, null);
    }

    /**
     * The message joins the cause, the detail if any and toString, e.g. "java.io.IOException:
     * timeout on Player mimeType:..., state:STARTED, object@...".
     */
    protected void failWith(Exception exception, String detail) {
        throw Player.<RuntimeException>rethrow(new MediaException(exception.toString()
                + (detail == null ? "" : " " + detail) + " on " + this));
    }

    /**
     * Listeners are read under the list's lock but called after it is released, one directly and
     * several through a copy, so a callback that changes the list does not disturb the loop.
     */
    protected void notifyListeners(String eventName, Object args) {
        EventSink eventsink = null;
        List list = null;
        synchronized (listeners) {
            int count = listeners.size();
            if (count == 1) {
                eventsink = (EventSink) listeners.get(0);
            } else if (count > 1) {
                list = new ArrayList(listeners);
            }
        }
        if (eventsink != null) {
            eventsink.onEvent(this, eventName, args);
        } else if (list != null) {
            for (Object listener : list) {
                ((EventSink) listener).onEvent(this, eventName, args);
            }
        }
    }

    protected abstract void doDeallocate();

    protected abstract void doStartPlayback();

    protected abstract void doStopPlayback();

    protected abstract void doClose();

    /**
     * Allowed only while neither closed nor started; 0 is the one rejected count, so -1 passes.
     */
    protected void validateLoopCount(int loopCount) {
        if (getState() == 0) {
            throw new IllegalStateException("CLOSED state does not support setLoopCount");
        }
        if (getState() == 400) {
            throw new IllegalStateException("STARTED state does not support setLoopCount");
        }
        if (loopCount == 0) {
            throw new IllegalArgumentException("loop count invalid: " + loopCount);
        }
    }

    @Override
    public void close() {
        // Each step has its own try, so a failing stop or deallocate is sent as an "error" event
        // and the later steps still run; a closed player is left alone.
        if (getState() != 0) {
            try {
                stop();
            } catch (Exception e) {
                notifyListeners("error", e);
            }
            try {
                doDeallocate();
            } catch (Exception e) {
                notifyListeners("error", e);
            }
            try {
                doClose();
            } catch (Exception e) {
                notifyListeners("error", e);
            }
            setState(0);
            notifyListeners("closed", null);
        }
    }

    /**
     * Unrealized (100) and closed (0) players reject a media time; every other state passes.
     */
    protected void validateMediaTime(long mediaTime) {
        if (getState() == 100) {
            throw new IllegalStateException("UNREALIZED state does not support setMediaTime");
        }
        if (getState() == 0) {
            throw new IllegalStateException("CLOSED state does not support setMediaTime");
        }
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public abstract int getState();

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void start() {
        // Does nothing, and sends no event, when already started.
        if (getState() != 400) {
            try {
                doStartPlayback();
                setState(400);
                notifyListeners("started", Integer.valueOf(0));
            } catch (Exception e) {
                notifyListeners("error", e);
                // Listeners are told about the error before it is rethrown as a MediaException.
                fail(e);
            }
        }
    }

    @Override
    public void stop() {
        // Only a started player is stopped; unlike start, a failing doStopPlayback is only sent as
        // an "error" event, not thrown.
        if (getState() == 400) {
            try {
                doStopPlayback();
                setState(300);
                notifyListeners("stopped", Long.valueOf(-1L));
            } catch (Exception e) {
                notifyListeners("error", e);
            }
        }
    }

    @Override
    public String toString() {
        // identityHashCode tells apart players with the same type and state.
        return "Player mimeType:" + getContentType() + ", state:" + stateName(getState()) + ", object@"
                + System.identityHashCode(this);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original Throwable leaves unchanged while the caller's T is
        // RuntimeException and needs no throws clause.
        throw (T) thrown;
    }
}
