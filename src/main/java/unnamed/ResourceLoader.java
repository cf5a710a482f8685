package unnamed;

import java.io.InputStream;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class ResourceLoader
{
    private ResourceLoader()
    {
    }

    /**
     * Creates a player for the given stream.
     */
    public static PlayerControl open ( final InputStream in , final String mimeType )
    {
		return MediaFactory.open ( in , mimeType );
    }

    /**
     * Creates a player for the given resource.
     */
    public static PlayerControl open ( final String resourceId )
    {
		 return MediaFactory.createSource ( resourceId );
    }
}
