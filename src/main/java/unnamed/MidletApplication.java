package unnamed;

import android.app.Activity;

import com.javaground.android.AndroidBridgeActivity;

import java.util.Map;

public abstract class MidletApplication {

	private Map properties;

	public MidletApplication() {
		AppHost.register(this);
		// Runs during construction, so getProperty falls back to the bridge activity map unless
		// properties were already set.
		MediaFactory.init(getProperty("MIDlet-Name"), getProperty("MIDlet-Version"));
	}

	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);

	/**
	 * Calling of this method requests the application to exit this MIDlet.
	 */
	public final void exitApp() {
		// Does nothing when no activity is registered.
		Activity activity = AppHost.getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * Sets the property map used by {@link #getProperty(String)}.
	 * 
	 * @param p
	 *            the property <code>Map</code>
	 */
	public final void setProperties(Map p) {
		properties = p;
	}

	/**
	 * Null keys throw; the first call without a map loads one from AndroidBridgeActivity and
	 * caches it.
	 */
	public final String getProperty(String key) {
		if (key == null) {
			throw new NullPointerException("The key must not be null");
		}
		if (properties == null) {
			properties = AndroidBridgeActivity.S();
		}
		return (String) properties.get(key);
	}
}
