package unnamed;

import com.javaground.android.AndroidBridgeActivity;

/**
 * Process-wide singleton tied to one MidletApplication, registered with AppHost on creation.
 */
public class ScreenManager
{
    private static ScreenManager instance;

    private MidletApplication owner;
    private View2 canvasScreen;
    private Panel overlayScreen;

    private ScreenManager()
    {
        AppHost.register(this);
    }

    private MidletApplication getOwner()
    {
        return owner;

    }
    public static ScreenManager getInstance(MidletApplication owner)
    {
        // A request for a different owner discards the old instance and builds a new one.
        if (instance != null && instance.getOwner() != owner)
        {
            instance = null;
        }
        if (instance == null)
        {
            instance = new ScreenManager();
            instance.setOwner(owner);
        }
        return instance;
    }

    /**
     * A View2 hides and drops any overlay. The first View2 becomes the content view; later View2
     * calls only pause the existing canvas and do not replace it. Any other Widget must be a
     * Panel, or the cast throws.
     */
    public void setScreen(Widget screen)
    {
        if (screen instanceof View2)
        {
            if (overlayScreen != null)
            {
                overlayScreen.hide();
                overlayScreen = null;
            }
            View2 widget = (View2)screen;
            if (canvasScreen == null)
            {
                canvasScreen = widget;
                final AndroidBridgeActivity activity = AppHost.getActivity();
                activity.a(widget);
                activity.setContentView(AppHost.getView());
            }
            else
            {
                canvasScreen.onPause();
            }
        }
        else
        {
            if (canvasScreen != null)
            {
                canvasScreen.onStart();
            }
            overlayScreen = ( Panel)screen;
            overlayScreen.show();
        }
    }

    public void setOwner(MidletApplication owner)
    {
        this.owner = owner;
    }
}
