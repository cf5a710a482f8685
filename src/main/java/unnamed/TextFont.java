/*
 * Wraps an Android Paint configured from integer face, style and size codes, and hands out one
 * shared instance per combination through a static cache keyed by face | style | size. The
 * constructor sets the typeface before the style, because setStyle builds on paint.getTypeface().
 * Metric queries refill a per-instance FontMetricsInt or Rect instead of allocating new ones, and
 * toString builds its text once.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public final class TextFont
{
    /**
     * Holds every font created here; the code never removes entries.
     */
    private static IntHashtable cache;

    private String description;

    private Paint paint;

    private int face;
    private int style;
    private int size;

    private Paint.FontMetricsInt metrics;
    private Rect bounds;

    private char[] charBuffer;

    static
    {
        cache = new IntHashtable(5);
    }

    private TextFont(int face, int style, int size)
    {
        this.paint = new Paint();
        setFace(face);
        setStyle(style);
        setSize(size);
        this.face = face;
        this.style = style;
        this.size = size;
        this.metrics = new Paint.FontMetricsInt();
        this.bounds = new Rect();
        this.charBuffer = new char[1];
        AppHost.register(this);
    }

    public static TextFont getDefault()
    {
        // Key 0 is face 0, style 0, size 0, the same key getFont(0, 0, 0) uses, so both return the
        // same instance.
        TextFont font = (TextFont)cache.get(0);
        if (font == null)
        {
            font = new TextFont(0,
                                0,
                                0);
            cache.put(0,
                      font);
        }
        return font;
    }

    private void setFace(int face)
    {
        switch (face)
        {
            case 32:
                paint.setTypeface(Typeface.MONOSPACE);
                break;
            case 64:
                paint.setTypeface(Typeface.SANS_SERIF);
                break;
            case 0:
                paint.setTypeface(Typeface.SERIF);
                break;
            default:
                throw new IllegalArgumentException("Font face is not a known type");
        }
    }

    private void setStyle(int style)
    {
        // Style 0 resets to NORMAL. A style with only the underline bit keeps the typeface that
        // setFace chose.
        if (style == 0)
        {
            paint.setTypeface(Typeface.create(paint.getTypeface(),
                                              Typeface.NORMAL));
        }
        else
        {
            // Underline is independent of the bold and italic bits, so style 5 gives bold
            // underlined text.
            if ((style & 4) ==
                 4)
            {
                paint.setUnderlineText(true);
            }
            boolean isBold =
                       (style & 1) ==
                        1;
            boolean isItalic =
                        (style & 2) ==
                         2;
            if (isBold && isItalic)
            {
                paint.setTypeface(Typeface.create(paint.getTypeface(),
                                                  Typeface.BOLD_ITALIC));
            }
            else if (isBold)
            {
                paint.setTypeface(Typeface.create(paint.getTypeface(),
                                                  Typeface.BOLD));
            }
            else if (isItalic)
            {
                paint.setTypeface(Typeface.create(paint.getTypeface(),
                                                  Typeface.ITALIC));
            }
        }
    }

    private String styleName(int style)
    {
        String styleName;
        // Only single-bit values have names; a combined style such as 3 prints as STYLE_PLAIN.
        switch (style)
        {
            case 1:
                styleName = "STYLE_BOLD";
                break;
            case 2:
                styleName = "STYLE_ITALIC";
                break;
            case 4:
                styleName = "STYLE_UNDERLINED";
                break;
            case 0:
            default:
                styleName = "STYLE_PLAIN";
                break;
        }
        return styleName;
    }

    private String sizeName(int size)
    {
        String sizeName;
        switch (size)
        {
            case 8:
            default:
                sizeName = "SIZE_SMALL";
                break;
            case 0:
                sizeName = "SIZE_MEDIUM";
                break;
            case 16:
                sizeName = "SIZE_LARGE";
                break;
        }
        return sizeName;
    }

    private String faceName(int face)
    {
        String faceName;
        switch (face)
        {
            case 32:
                faceName = "FACE_MONOSPACE";
                break;
            case 64:
                faceName = "FACE_PROPORTIONAL";
                break;
            case 0:
            default:
                faceName = "FACE_SYSTEM";
                break;
        }
        return faceName;
    }

    public static TextFont getFont(int face, int style, int size)
    {
        // The codes use separate bits (style 1, 2, 4; size 8, 16; face 32, 64), so the OR is
        // unique per combination. For example, face 64, style 1, size 16 gives key 81.
        int key = face | style | size;
        TextFont font = (TextFont)cache.get(key);
        if (font == null)
        {
            // A font is built only on a cache miss. An unknown face throws here, before anything
            // is stored.
            font = new TextFont(face, style, size);
            cache.put(key, font);
        }
        return font;
    }

    private void setSize(int size)
    {
        // Maps the size codes to text sizes of 12, 16 and 22 pixels. Any other code keeps the
        // Paint's default text size.
        if (size == 8)
        {
            paint.setTextSize(12);
        }
        else if (size == 0)
        {
            paint.setTextSize(16);
        }
        else if (size == 16)
        {
            paint.setTextSize(22);
        }
    }

    public int getAscent()
    {
        paint.getFontMetricsInt(metrics);
        // Android reports ascent as negative (above the baseline), so it is negated to give a
        // positive distance.
        return -metrics.ascent;
    }

    public int measureWidth(char[] characters, int offset, int count)
    {
        // getTextBounds gives the tight box around the drawn glyphs, which can differ from the
        // advance width that measureText returns.
        paint.getTextBounds(characters, offset, count, bounds);
        return bounds.width();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof TextFont))
        {
            return false;
        }
        // Compares the same three codes that form hashCode and the cache key, so equal fonts share
        // a hash.
        if (((TextFont)obj).face != face)
        {
            return false;
        }
        if (((TextFont)obj).style != style)
        {
            return false;
        }
        if (((TextFont)obj).size != size)
        {
            return false;
        }
        return true;
    }

    public int getHeight()
    {
        paint.getFontMetricsInt(metrics);
        // For example, ascent -15, descent 4 and leading 1 give 4 + 15 + 1 = 20.
        return metrics.descent - metrics.ascent + metrics.leading;
    }

    protected Paint getPaint()
    {
        return paint;
    }

    @Override
    public int hashCode()
    {
        return face | style | size;
    }

    @Override
    public String toString()
    {
        // Built once on first use. Face, style and size never change after construction, so the
        // stored text stays correct.
        if (description == null)
        {
            StringBuilder buffer = new StringBuilder();
            buffer.append("Font.getFont(").append("Font.")
                  .append(faceName(face)).append(", Font.")
                  .append(styleName(style)).append(", Font.")
                  .append(sizeName(size))
                  .append(")");
            description = buffer.toString();
        }
        return description;
    }
}
