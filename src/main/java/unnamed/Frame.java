package unnamed;

import java.io.DataInputStream;

/**
 * Sprite frame data and drawing.
 */
public class Frame extends Drawable
{
    private static int lookupKey = 55524;

    /** Offset X */
    public short offsetX;
    /** Offset Y */
    public short offsetY;
    /** Width */
    public short width;
    /** Height */
    public short height;
    /** Pivot X */
    public short pivotX;
    /** Pivot Y */
    public short pivotY;
    /** Image index */
    public short imageIndex;
    /** Duration */
    public short duration;
    /** Mirror flag */
    public byte mirror;
    /** Source X offset */
    short srcX;
    /** Source Y offset */
    short srcY;
    /** Source bitmap */
    Image bitmap;

    /**
     * Create empty frame
     */
    Frame() {}

    /**
     * Load bitmap for frames
     */
    static void loadBitmap(Frame[] frames, int bitmapIndex, byte[] data, DataInputStream stream)
    {
        Image bitmap = Resources.loadImage(bitmapIndex, data);
        for(int i = 0; i < frames.length; i++)
        {
            // Every frame shares the same loaded bitmap instance.
            frames[i].bitmap = bitmap;
        }
    }
    /**
     * Check if transform has flag
     */
    public static boolean hasTransform(int transform)
    {
        return (transform & 4) != 0;
    }
    /**
     * Replace each frame with a copy, unless the first frame is already composite
     */
    public static void removeTransforms(Frame[] frames)
    {
        // Copies are made only when the first frame is not composite; each slot is then replaced
        // with a FadingDrawable copy.
        if(frames.length > 0 && !frames[0].isComposite())
        {
            for(int i = 0; i < frames.length; i++)
            {
                frames[i] = frames[i].copyFrame();
            }
            return;
        }
    }

    /**
     * Copy frame data to another frame
     */
    void copyTo(Frame target)
    {
        target.offsetX = this.offsetX;
        target.offsetY = this.offsetY;
        target.width = this.width;
        target.height = this.height;
        target.pivotX = this.pivotX;
        target.pivotY = this.pivotY;
        target.imageIndex = this.imageIndex;
        target.duration = this.duration;
        // Source coordinates and bitmap are not copied here; copySource and copyBitmap handle
        // those.
        target.mirror = this.mirror;
    }

    /**
     * Draw frame
     */
    @Override
    public void draw(Graphics g, int x, int y, int transform)
    {
        x += getX(transform);
        y += getY(transform);

        int w = width;
        int h = height;
        int srcXPos = srcX;
        int srcYPos = srcY;

        // Frames with zero or negative size draw nothing.
        if(w > 0 && h > 0)
        {
            g.drawRegion(bitmap, srcXPos, srcYPos, w, h, transform, x, y, 0x14);
        }
    }

    /**
     * Load frame from short array
     */
    void load(short[] data)
    {
        offsetX = data[0];
        offsetY = data[1];
        srcX = data[2];
        srcY = data[3];
        width = data[4];
        height = data[5];
        pivotX = data[6];
        pivotY = data[7];
        imageIndex = (short)(data[8] & 0x7FFF);
        duration = data[9];
        // Bit 15 of data[8] is the mirror flag and the low 15 bits are the image index; for
        // example, 0x8003 gives index 3 and mirror 1.
        mirror = (byte)((data[8] & 0xFFFF) >>> 15);
    }

    /**
     * Copy frame
     */
    public Frame copyFrame()
    {
        Resources.ensureInit();
        return new FadingDrawable(this);
    }

    /**
     * Check if composite
     */
    public boolean isComposite()
    {
        return false;
    }
    /**
     * Get x offset
     */
    public int getX(int transform)
    {
        // Bit 4 swaps axes, so x comes from the y offset and bit 1 flips it; otherwise bit 2 flips
        // x. A flip negates offset plus extent: offsetX 2 and width 10 give -12.
        return (transform & 4) != 0 ? (transform & 1) == 0 ? (int)offsetY : -(offsetY + height) : (transform & 2) == 0 ? (int)offsetX : -(offsetX + width);
    }
    /**
     * Get y offset
     */
    public int getY(int transform)
    {
        // This mirrors getX: under an axis swap, y comes from the x offset and bit 2 flips it.
        return (transform & 4) != 0 ? (transform & 2) == 0 ? (int)offsetX : -(offsetX + width) : (transform & 1) == 0 ? (int)offsetY : -(offsetY + height);
    }
    /**
     * Get width
     */
    public int getWidth(int transform)
    {
        // Under the axis-swap bit, width and height trade places.
        return (transform & 4) == 0 ? (int)width : (int)height;
    }
    /**
     * Get height
     */
    public int getHeight(int transform)
    {
        return (transform & 4) == 0 ? (int)height : (int)width;
    }

    /**
     * Return a copy with the transform applied
     */
    public Frame withTransform(int transform)
    {
        Frame f = copyFrame();
        // The base applyTransform does nothing, so the transform changes the copy only when a
        // subclass overrides it.
        f.applyTransform(transform);
        return f;
    }
    /**
     * Apply transform (does nothing in the base class)
     */
    public void applyTransform(int transform) {}

    /**
     * Copy source coordinates
     */
    void copySource(Frame target)
    {
        target.srcX = srcX;
        target.srcY = srcY;
    }
    /**
     * Copy bitmap
     */
    void copyBitmap(Frame target)
    {
        target.bitmap = bitmap;
    }
}
