/*
 * Rendering goes into an offscreen RGB_565 bitmap sized to this view, and draw() copies that
 * bitmap onto the host surface in one locked pass. getDrawer() must run before draw(), because
 * draw() reads the buffer without creating it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class BufferedSurfaceView extends CanvasScreen
{
    private Image buffer;
    private Canvas canvas;
    private Rect bounds;
    boolean opaque;

    protected BufferedSurfaceView(boolean opaque)
    {
        this.opaque = opaque;
        bounds = new Rect();
        AppHost.register(this);
    }

    private void ensureBuffer(int width, int height)
    {
        if (buffer != null)
        {
            if (buffer.getWidth() != width || buffer.getHeight() != height)
            {
                // The old bitmap is recycled before the new size replaces it, so its pixel memory
                // is freed at once rather than when the object is collected.
                buffer.getBitmap().recycle();
            }
            else
            {
                return;
            }
        }
        buffer = Image.createBlank(width, height, Bitmap.Config.RGB_565);
    }

    protected Graphics getDrawer()
    {
        if (buffer == null ||
            buffer.getHeight() != getHeight() ||
            buffer.getWidth() != getWidth())
        {
            ensureBuffer(getWidth(), getHeight());
        }
        return buffer.getGraphics();
    }

    public void draw()
    {
        SurfaceHolder holder = AppHost.getSurfaceHolder();
        if (holder != null)
        {
            canvas = holder.lockCanvas();
            // lockCanvas yields null while the surface is unavailable, and the frame is then
            // skipped.
            if (canvas != null)
            {
                canvas.drawBitmap(buffer.getBitmap(), 0, 0, null);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

}
