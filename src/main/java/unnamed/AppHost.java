package unnamed;

import android.view.SurfaceHolder;
import android.view.View;

import com.javaground.android.AndroidBridgeActivity;

public class AppHost {

    private static AndroidBridgeActivity activity;
    /**
     * Volatile so that getSurfaceHolder sees the latest value from other threads; setSurfaceHolder
     * may set it to null.
     */
    private static volatile SurfaceHolder surfaceHolder;
    private static volatile int	mode;
    private static View view;

    /**
     * Registers an object with the host; currently does nothing.
     *
     * @param obj the object to register
     */
    public static void register(Object obj) {

    }

    public static void release() {

    }

    /**
     * Retrieves activity
     *
     * @return the current activity
     */
    public static AndroidBridgeActivity getActivity() {
        return AppHost.activity;
    }

    /**
     * Sets the activity.
     *
     * @param a the activity
     */
    public static void setActivity(AndroidBridgeActivity a) {
        AppHost.activity = a;
    }

    /**
     * Returns the surface holder bound to the application.
     *
     * @return active surface holder
     */
    public static synchronized SurfaceHolder getSurfaceHolder() {
        return AppHost.surfaceHolder;
    }

    /**
     * Sets the surface holder bound to the application. May be <code>null</code>.
     *
     * @param sh active surface holder
     */
	public static synchronized void setSurfaceHolder(SurfaceHolder sh) {
		AppHost.surfaceHolder = sh;
	}


    public static synchronized void setMode(int mode) {
        AppHost.mode = mode;
    }

    public static View getView() {
        return AppHost.view;
    }

	public static void setView(View view) {
		AppHost.view = view;
	}

}
