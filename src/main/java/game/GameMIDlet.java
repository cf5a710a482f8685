/*
 * Entry MIDlet of the game. The constructor stores the MIDlet-Version property in the static
 * versionText. startApp builds the GameScreen on its first call and hands it to the ScreenManager
 * on every call. destroyApp moves the screen to state 3. The static fields hold app-wide text
 * settings, with lang and locale starting as "en".
 */
package game;

import unnamed.GameScreen;
import unnamed.MidletApplication;
import unnamed.ScreenManager;

/**
 * The MIDlet that the bridge activity starts: builds the game screen once and shows it.
 */
public class GameMIDlet extends MidletApplication {

	public static String moreGamesUrl;
	public static String appName;
	public static String vendorName;
	public static String appVersion;
	public static String forcedLocale;
	public static String lang = "en";
	public static String locale = "en";
	public static String versionText;

	public boolean needsPropertyLoad = true;
	public boolean hasMoreGames;
	public boolean onlineEnabled = false;
	public boolean exitLinkEnabled = true;

	private GameScreen screen;

	public GameMIDlet() {
		versionText = getProperty("MIDlet-Version");
	}

	public String readProperty(String key) {
		return getProperty(key);
	}

	public void prepareProperties() {
	}

	public void startApp() {
		// The guard makes a repeated start reuse the existing screen instead of building a new
		// one.
		if (screen == null) {
			screen = new GameScreen(this);
		}
		ScreenManager.getInstance(this).setScreen(screen);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		// This needs startApp to have run first, because screen is only assigned there.
		screen.changeState(3);
	}
}
