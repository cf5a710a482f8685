/*
 * Builds PlayerControl objects backed by MediaSource. open copies a stream into a numbered temp
 * file in the app's cache directory and marks it for deletion on close. createSource maps a
 * locator to a file path, a stream URL or a raw resource. init must run before open, since it sets
 * cacheDir; nextId numbers every source created after it.
 */
package unnamed;

import com.javaground.android.AndroidBridgeActivity;

import java.io.File;
import java.io.InputStream;

public class MediaFactory
{
	private static int nextId;
	private static File cacheDir;

	private static String[] audioMimeTypes = new String[] {
			"audio/x-ms-wma", "audio/amr", "audio/midi", "audio/x-wav",
			"audio/sp-midi", "audio/mpeg" };
	private static String[] schemes = new String[] { "apk", "file" };

	public static PlayerControl open(InputStream inputStream, String mimeType)
	{
		// The cache directory was emptied by init, so it may need recreating.
		if (!cacheDir.exists())
		{
			cacheDir.mkdirs();
			cacheDir.exists();
		}
		final int id = nextId++;
		final File toFile = new File(cacheDir, "media" + id + ".tmp");
		try
		{
			// A failed copy is swallowed, and a source is still returned for the path.
			FileUtils.copyToFile(inputStream, toFile);
		}
		catch (Exception ignore)
		{
		}
		return new MediaSource(toFile.getPath(), mimeType, id, true);
	}

	/**
	 * Deletes the directory's direct children and then the directory itself; it does nothing when
	 * the file is not a directory.
	 */
	private static void deleteRecursive(File file)
	{
		if (file.isDirectory())
		{
			for (File child : file.listFiles())
			{
				child.delete();
			}
			file.delete();
		}
	}

	/**
	 * The cache path is the activity cache directory plus "/<sanitized appID>/media"; leftover
	 * files are cleared and numbering restarts at 0.
	 */
	public static void init(String appName, String appID)
	{
		nextId = 0;
		AndroidBridgeActivity activity = AppHost.getActivity();
		final String subPath = "/" + FileUtils.sanitizeDefault(appID) + "/media";
		cacheDir = new File(activity.getCacheDir() + subPath);
		clearCache();
	}

	public static void clear()
	{
		clearCache();
	}

	private static void clearCache()
	{
		deleteRecursive(cacheDir);
	}

	public static PlayerControl createSource(String locator)
	{
		String scheme = locator.substring(0, Math.min(7, locator.length())).toLowerCase();
		String mimeType = FileUtils.getExtension(locator);
		String path = null;
		MediaSource source = null;
		if (scheme.startsWith("file://"))
		{
			path = locator.substring("file://".length());
		}
		else if (scheme.startsWith("http://") || scheme.startsWith("rtsp://"))
		{
			path = locator;
		}
		else if (scheme.startsWith("apk://"))
		{
			locator = locator.substring("apk://".length());
		}
		// anything without a file or stream location is loaded from the raw resources
		if (path == null)
		{
			if (locator.startsWith("/"))
			{
				locator = locator.substring(1);
			}
			final String RES_RAW_PATH = "res/raw/";
			if (locator.startsWith(RES_RAW_PATH))
			{
				locator = locator.substring(RES_RAW_PATH.length());
			}
			// The resource name is the text before the first dot, lowercased. Example:
			// "/res/raw/Theme.mid" becomes "theme".
			int extOffset = locator.indexOf('.');
			String resId = extOffset >= 0 ? locator.substring(0, extOffset)
					: locator;
			resId = resId.toLowerCase();
			AndroidBridgeActivity activity = AppHost.getActivity();
			source = new MediaSource(activity.getResources()
					.getIdentifier(resId, "raw",
							activity.getPackageName()),
					mimeType, nextId++);
		}
		return source == null ? new MediaSource(path, mimeType, nextId++,
				false) : source;
	}
}
