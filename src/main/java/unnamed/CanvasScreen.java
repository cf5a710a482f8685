/*
 * Abstract widget base whose key, pointer, show, hide and resize hooks are empty for subclasses to
 * override, while width, height and visibility come from the view returned by AppHost.getView
 * rather than from the widget itself.
 */
package unnamed;

import android.util.AndroidRuntimeException;
import android.view.View;

/**
 * Base class for UI view widgets.
 */
public abstract class CanvasScreen extends Widget
{
    private static boolean initialized = false;

    protected CanvasScreen() {}

    protected void hideNotify() {}

    protected void showNotify() {}

    protected void keyPressed(int keyCode) {}

    protected void keyReleased(int keyCode) {}

    @Override
    protected void onSizeChanged(int newW, int newH) {}

    protected void pointerPressed(int x, int y) {}

    protected void pointerReleased(int x, int y) {}

    protected void pointerDragged(int x, int y) {}

    public void setActive(boolean focus)
    {
        if(focus)
        {
            // Any AndroidRuntimeException from applyFocus is swallowed, so setActive never throws
            // it; passing false does nothing.
            try
            {
                AppHost.getActivity().applyFocus();
            }
            catch(AndroidRuntimeException ex)
            {
            }
        }
    }

    @Override
    public int getHeight()
    {
        return AppHost.getView().getHeight();
    }

    @Override
    public int getWidth()
    {
        return AppHost.getView().getWidth();
    }

    @Override
    public boolean isShown()
    {
        View v = AppHost.getView();
        // A view counts as shown only if it is visible and both dimensions are positive, so a
        // visible view of height 0 is not shown.
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }
}
