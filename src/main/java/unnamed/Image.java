/*
 * Wraps an Android Bitmap for drawing; each static factory, from a size, pixels, bytes, a stream
 * or a /res/raw path, ends in the protected constructor. Mutable bitmaps also get a Canvas and
 * Graphics for drawing into the image, while Graphics.drawRegion reads the bitmap for opaque draws
 * and the lazily built drawable when alpha is set.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.javaground.android.AndroidBridgeActivity;

import java.io.IOException;
import java.io.InputStream;

public class Image {
    private Bitmap bitmap;
    private BitmapDrawable drawable;
    private Canvas canvas;
    private Graphics graphics;

    /**
     * canvas and graphics stay null for immutable bitmaps, so getGraphics suits mutable images
     * such as those from createBlank.
     */
    protected Image(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap.isMutable()) {
            this.canvas = new Canvas(this.bitmap);
            this.graphics = new Graphics(canvas);
        }

        AppHost.register(this);
    }

    /**
     * A bitmap created from a size is mutable; it starts white rather than transparent.
     */
    public static Image createBlank(final int width, final int height, final Bitmap.Config config) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        bitmap.eraseColor(Color.WHITE);
        return new Image(bitmap);
    }

    /**
     * Returns true at the first pixel whose top byte is not 0xFF, such as 0x80FF0000; an empty
     * array gives false.
     */
    public static boolean hasAlpha(final int[] rgb) {
        for (int i = rgb.length - 1; i >= 0; i--) {
            final int current = rgb[i] & 0xFF000000;

            if (!(current == 0XFF000000)) {
                return true;
            }
        }

        return false;
    }

    public static Image createImage(final int width, final int height) {
        return createBlank(width, height, Bitmap.Config.RGB_565);
    }

    public static Image createImage(final InputStream inputstream) {
        final byte[] bytes = AndroidBridgeActivity.a(inputstream);
        return Image.createImage(bytes, 0, bytes.length);
    }

    /**
     * "logo.png" and "/logo.png" both become "/res/raw/logo.png", and a path already under
     * /res/raw is kept. The stream is closed even when decoding throws.
     */
    public static Image createImage(final String path) throws IOException {
        final String fullPath = path.startsWith("/res/raw") ? path
                : "/res/raw" + (path.startsWith("/") ? "" : "/") + path;
        final InputStream inputstream = Image.class.getResourceAsStream(fullPath);
        if (inputstream == null) {
            throw new IOException("Image.createImage failed, resource not found: " + fullPath);
        }

        try {
            return Image.createImage(inputstream);
        } finally {
            try {
                inputstream.close();
            } catch (final IOException e) {
            }
        }
    }

    public static Image createImage(final byte[] data, final int offset, final int length) {
        final int dataLength = data.length;
        // Offset 10 and length 100 on a 105-byte array give 110 > 105 and throw.
        if (offset + length > dataLength) {
            throw new ArrayIndexOutOfBoundsException("Failed to create image, invalid offset/length: " + offset + " + " + length + " > " + dataLength);
        }
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
       
        Image result;
        if (bitmap != null) {
            result = new Image(bitmap);
        } else if (PngDecoder.isSignature(data, offset, length)) {
          
            // Reached only when the platform decoder returns null and the bytes start with a PNG
            // signature.
            result = new PngDecoder(data, offset, length).toBitmap();
        } else {
            throw new IllegalArgumentException("Failed to decode image!");
        }
        return result;
    }

    public static Image createRGBImage(final int[] rgb, final int width, final int height, boolean processAlpha) {
        // Opaque pixels fall back to RGB_565 even when processAlpha is asked for.
        processAlpha = processAlpha ? hasAlpha(rgb) : processAlpha;
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(rgb, width, height, processAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        } catch (final Throwable e) {
            System.out.println("Exception in createRGBImage: " + (rgb == null ? null : (rgb.length + " " + width + " " + height)));
            e.printStackTrace();
        }
       
        return new Image(bitmap);
    }

    public Graphics getGraphics() {
        // setCanvas resets clip, font, color, translation and matrix, so nothing set through an
        // earlier call carries over.
        this.graphics.setCanvas(canvas);
        return this.graphics;
    }

    protected BitmapDrawable getDrawable() {
        // Built once and shared; drawRegion sets its alpha and bounds before every draw.
        if (drawable == null) {
            drawable = new BitmapDrawable(bitmap);
            drawable.setDither(false);
            drawable.setAntiAlias(false);
            drawable.setFilterBitmap(false);
        }
        return drawable;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getHeight() {
        return this.bitmap.getHeight();
    }

    public int getWidth() {
        return this.bitmap.getWidth();
    }
}
