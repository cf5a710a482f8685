package unnamed;

import com.javaground.android.AndroidBridgeActivity;

/**
 * Process-wide singleton tied to one MidletApplication, registered with AppHost on creation.
 */
public class ScreenManager
{
    private static ScreenManager instance;

    private MidletApplication owner;
    private CanvasScreen canvasScreen;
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
     * A CanvasScreen hides and drops any overlay. The first CanvasScreen becomes the content view;
     * later CanvasScreen calls only show the existing canvas again and do not replace it. Any other
     * Widget hides the canvas and must be a Panel, or the cast throws.
     */
    public void setScreen(Widget screen)
    {
        if (screen instanceof CanvasScreen)
        {
            if (overlayScreen != null)
            {
                overlayScreen.hide();
                overlayScreen = null;
            }
            CanvasScreen widget = (CanvasScreen)screen;
            if (canvasScreen == null)
            {
                canvasScreen = widget;
                final AndroidBridgeActivity activity = AppHost.getActivity();
                activity.a(widget);
                activity.setContentView(AppHost.getView());
            }
            else
            {
                canvasScreen.showNotify();
            }
        }
        else
        {
            if (canvasScreen != null)
            {
                canvasScreen.hideNotify();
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
