/*
 * Measures and draws text in one of two modes. In glyph mode it uses an array of Frame objects
 * that findGlyph searches by a key kept in pivotX, while a few fixed indices also carry metrics in
 * their duration fields. In font mode it uses a TextFont chosen by style. setGlyphs switches to
 * glyph mode and setStyle drops the glyphs and switches to font mode. String-based calls copy
 * their text into one static char buffer and then go through the char-array methods, so every
 * instance shares that buffer.
 */
package unnamed;

/**
 * Handles the glyphs and the drawing of text.
 */
public class TextPainter
{
    public TextPainter()
    {
    }
    
    /**
     * In glyph mode the glyph array reference and the alignment are taken over; otherwise the
     * style and, only if one was set, the 24-bit color.
     */
    public TextPainter(TextPainter source)
    {
        if (source.hasGlyphTable())
        {
            setGlyphs(source.getGlyphs());
            setAlignment(source.getAlignment());
        }
        else
        {
            setStyle(source.style);
            if (source.hasColor)
                setTextColor(source.color);
        }
    }

    /**
     * Set only by setTextColor; font-mode drawing changes the Graphics color only when this is
     * true.
     */
    private boolean hasColor;

    /**
     * The color of the text in RGB format. It is masked to 24 bits so that it
     * can be compared with the masked value of {@code g.getColor()}.
     */
    private int color;

    private TextFont font = TextFont.getFont(0, 0, 0);
    
    /**
     * Index into styleBytes; setStyle accepts only values that fit that six-entry table.
     */
    private int style = 1;
    
    /**
     * When set, the next height measurement subtracts the smallest top offset
     * of the measured glyphs. The flag is cleared once it has been used.
     */
    private boolean kernPending;

    /**
     * Glyph mode reads glyphs[1].duration, font mode asks the font, and with neither the ascent is
     * 0.
     */
    public int getAscent()
    {
        int a = 0;
        if (glyphs != null)
            a = glyphs[1].duration;
        else
            if (font != null)
                a = font.getAscent();
        return a;
    }
    
    private Frame[] glyphs;

    /**
     * Used by drawChars as the transform code, and only in glyph mode.
     */
    private int alignment;

    /**
     * Sums advances only; unlike measureString, no leading or kerning is involved.
     */
    public int getStringWidth(String s, int offset, int length)
    {
        copyToCharBuffer(s, offset, length);
        return measureChars(charBuffer, 0, length);
    }
    
    public void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        int length = s.length();
        copyToCharBuffer(s, 0, length);
        drawChars(g, charBuffer, 0, length, x, y, anchor);
    }

    public void drawString(Graphics g, String s, int offset, int length, int x, int y, int anchor)
    {
        copyToCharBuffer(s, offset, length);
        drawChars(g, charBuffer, 0, length, x, y, anchor);
    }
    
    /**
     * Returns the horizontal offset of the glyph at the given index, or 0.
     */
    private int getCharOffset(char[] chars, int optionalOffset)
    {
        short offset = 0;
        if (glyphs != null && optionalOffset < chars.length)
        {
            Frame glyph = findGlyph(chars[optionalOffset]);
            if (glyph != null)
            {
                offset = glyph.offsetX;
            }
        }
        return offset;
    }

    /**
     * Returns the right edge of the last glyph found: the advance before it plus its offsetX and
     * width. A missing glyph only adds the default advance. For example, two glyphs with advance
     * 5, where the last has offsetX 1 and width 4, give 5+1+4=10. A negative leading edge of -2
     * adds 2, giving 12. Font mode falls back to measureChars.
     */
    private int getCharsWidth(char[] chars, int offset, int limit, int optionalOffset)
    {
        int spaceWidth = 0;
        if (glyphs != null)
        {
            int charsLength = offset + limit;
            int terminatorOffset = 0;
            while (offset < charsLength)
            {
                Frame glyph = findGlyph(chars[offset]);
                if (glyph != null)
                {
                    terminatorOffset = spaceWidth + glyph.offsetX + glyph.width;
                    spaceWidth += glyph.imageIndex;
                }
                else
                {
                    spaceWidth += glyphs[2].duration;
                }
                offset++;
            }
            return optionalOffset < 0 ? terminatorOffset - optionalOffset : terminatorOffset;
        }
        return measureChars(chars, offset, limit);
    }

    /**
     * Shared by all instances and overwritten by every string call; it only grows, never shrinks.
     */
    private static char[] charBuffer;
    
    /**
     * A new array is allocated without copying the old contents, which is fine because callers
     * fill it right after.
     */
    private void ensureCharBuffer(int minCapacity)
    {
        if (charBuffer == null || charBuffer.length < minCapacity)
            charBuffer = new char[minCapacity];
    }

    /**
     * Copies the string into {@code charBuffer} so that it can be the source of
     * character data.
     */
    private void copyToCharBuffer(String source, int offset, int length)
    {
        ensureCharBuffer(length);
        // String.getChars throws IndexOutOfBoundsException if offset or length fall outside the
        // string.
        source.getChars(offset, offset + length, charBuffer, 0);
    }

    /**
     * Measures the height of the glyphs between the two indices.
     * 
     * @param kernOffset
     *            A "kerning" offset, which tells you how many pixels to
     *            subtract off the height of the tallest glyph.
     */
    private int measureHeight(char[] textArray, int length, int lastIndex, int kernOffset)
    {
        int t = 0;
        if (glyphs != null)
        {
            while (length < lastIndex)
            {
                Frame frame = findGlyph(textArray[length]);
                if (frame != null)
                {
                    int d = frame.offsetY + frame.height;
                    if (t < d)
                    {
                        t = d;
                    }
                }
                length++;
            }
            t -= kernOffset;
        }
        else
        {
            if (font != null)
                t = font.getHeight();
        }
        return t;
    }

    /**
     * Reads glyphs[6].duration; a non-zero value makes drawChars anchor by summed advances instead
     * of ink width.
     */
    private int getSpaceWidth()
    {
        return glyphs != null ? glyphs[6].duration : 0;
    }
    
    /**
     * Lazily created table indexed by style; each byte is split by the masks 0x60, 0x07 and 0x18
     * into the three arguments of TextFont.getFont.
     */
    private static byte[] styleBytes;

    /**
     * Glyph mode reads glyphs[0].duration, otherwise the font height, or 0 without a font.
     */
    public int getHeight()
    {
        return glyphs != null ? glyphs[0].duration : (font != null ? font.getHeight() : 0 );
    }
    
    /**
     * A pending kern is used once and cleared, so only the first measurement after
     * setKernPending(true) subtracts the minimum top offset.
     */
    public int measureCharsWithLeading(char[] chars, int offset, int limit)
    {
        int kern;
        if (kernPending)
        {
            kernPending = false;
            kern = getMinTop(chars, offset, limit);
        }
        else
        {
            kern = 0;
        }
        return measureHeight(chars, offset, offset + limit, kern);
    }
    
    /**
     * In glyph mode the width is the sum of each glyph's imageIndex, with glyphs[2].duration for a
     * missing one: a glyph with advance 6 plus one missing glyph where glyphs[2] is 4 gives 10. In
     * font mode an empty range returns 0 without asking the font.
     */
    public int measureChars(char[] chars, int offset, int limit)
    {
        int spaceWidth = 0;
        if (glyphs != null)
        {
            limit += offset;
            while (offset < limit)
            {
                Frame glyph = findGlyph(chars[offset]);
                if (glyph != null)
                    spaceWidth += glyph.imageIndex;
                else
                    spaceWidth += glyphs[2].duration;
                offset++;
            }
        }
        else
        {
            if (limit != 0 && font != null)
                spaceWidth = font.measureWidth(chars, offset, limit);
        }
        return spaceWidth;
    }
    
    public boolean hasGlyphTable()
    {
        return glyphs != null;
    }

    public Frame[] getGlyphs()
    {
        return glyphs;
    }

    /**
     * Anchor bit 0x40 shifts by the ascent and 0x20 by the full height, along an axis and
     * direction chosen by the transform code. Anchor bits 9 then shift along the text by width >>
     * (anchor & 1): the full width, or half when bit 1 is set. For example, width 11 with bit 1
     * shifts by 5, and in the flipped transforms by -((11&1)+5) = -6. The width is summed advances
     * when hasSpacing() is true, otherwise ink width.
     */
    public void drawChars(Graphics g, char[] textArray, int offset, int limit, int x, int y, int anchor)
    {

        int currentTransform = glyphs != null ? alignment : 0;
        boolean mustRotate = Frame.hasTransform(currentTransform);
        boolean mustFlip = currentTransform == 3
                || currentTransform == 6;
        int topOffset = 0;
        if ((anchor & 0x40) != 0)
        {
            topOffset = getAscent();
        }
        else if ((anchor & 0x20) != 0)
        {
            topOffset = getHeight();
        }
        if (currentTransform == 3)
        {
            y += topOffset;
        }
        else if (currentTransform == 5)
        {
            x += topOffset;
        }
        else if (currentTransform == 6)
        {
            x -= topOffset;
        }
        else
        {
            y -= topOffset;
        }
        if ((anchor & 9) != 0)
        {
            int spaceWidth;
            {
                int leadingEdge = getCharOffset(textArray, offset);
                if (hasSpacing())
                    spaceWidth = measureChars(textArray, offset, limit);
                else
                    spaceWidth = getCharsWidth(textArray, offset, limit, leadingEdge);
                int shift = spaceWidth >> (anchor & 1);
                if (mustFlip)
                {
                    shift = -((spaceWidth & (anchor & 1)) + shift);
                }
                if (mustRotate)
                {
                    y -= shift;
                }
                else
                {
                    x -= shift;
                }
            }
        }
        // Each glyph is drawn at the current pen position, and the pen then moves by its advance:
        // negated when flipped and along y when rotated. A missing glyph moves the pen by the
        // default advance without drawing.
        if (glyphs != null)
        {
            limit += offset;
            while (offset < limit)
            {
                int spaceWidth = 0;
                Frame glyph = findGlyph(textArray[offset]);
                if (glyph != null)
                {
                    glyph.draw(g, x, y, currentTransform);
                    spaceWidth += glyph.imageIndex;
                }
                else
                {
                    spaceWidth = glyphs[2].duration;
                }
                if (mustFlip)
                {
                    spaceWidth = -spaceWidth;
                }
                if (mustRotate)
                {
                    y += spaceWidth;
                }
                else
                {
                    x += spaceWidth;
                }
                offset++;
            }
        }
        else
        {
            // Font mode always has transform 0, so the anchor has already been applied to x and y
            // above and a fixed anchor is passed. The font is set only if it differs, and the
            // previous color, compared as 24 bits, is restored after drawing.
            if (limit != 0 && font != null)
            {
                if (g.getFont() != font)
                    g.setFont(font);
                int oldColor = 0;
                if (hasColor)
                {
                    oldColor = g.getColor() & 0xffffff;
                    if (oldColor != color)
                        g.setColor(color);
                }
                g.drawChars(textArray, offset, limit, x, y, 20);
                if (hasColor && oldColor != color)
                    g.setColor(oldColor);
            }
        }
    }

    /**
     * When glyphs[3].duration is 255, the array is converted in place once and the marker is set
     * to 0 so later calls skip it. A running short total adds each frame's offsetX<<8 plus the low
     * byte of offsetY and stores it as the search key in pivotX, while the old pivot moves into
     * the offsets. For example, increments of 10 and 2 give keys 10 and 12.
     */
    public void setGlyphs(Frame[] glyphs)
    {
        this.glyphs = glyphs;
        if (this.glyphs != null && glyphs[3].duration == 255)
        {
            glyphs[3].duration = 0;
            short kern = 0;
            for (int i = 0; i < glyphs.length; i++)
            {
                Frame frame = glyphs[i];
                kern += frame.offsetX << 8;
                kern += frame.offsetY & 0xff;
                frame.offsetX = frame.pivotX;
                frame.offsetY = frame.pivotY;
                frame.pivotX = kern ;
            }
        }
    }

    /**
     * Binary search that requires pivotX keys, compared as chars, to ascend through the whole
     * array; returns null when the key is absent or in font mode.
     */
    public Frame findGlyph(char key)
    {
        Frame glyph = null;
        if (glyphs != null)
        {
            // Binary search over the glyphs, which are sorted by their key
            int lower = 0;
            int upper = glyphs.length - 1;
            while (lower <= upper)
            {
                int point = (upper + lower) >> 1;
                char gkey = (char) glyphs[point].pivotX;
                if (gkey < key)
                {
                    lower = point + 1;
                }
                else
                {
                    if (gkey <= key)
                    {
                        glyph = glyphs[point];
                        break;
                    }
                    else
                    {
                        upper = point - 1;
                    }
                }
            }
        }
        return glyph;
    }

    /**
     * Measures height, not width, and may use up a pending kern.
     */
    public int measureString(String s, int offset, int length)
    {
        copyToCharBuffer(s, offset, length);
        return measureCharsWithLeading(charBuffer, 0, length);
    }

    void setTextColor(int newValue)
    {
        color = 0xffffff & newValue;
        hasColor = true;
    }

    /**
     * Always drops the glyph table, even for an unchanged style, but looks up the font only when
     * the style changes. If the exact font is missing, it tries the other values 0, 32 and 64 of
     * the 0x60 field. If all of them fail, font stays null and measuring and drawing fall back to
     * 0 or nothing.
     */
    public void setStyle(int style)
    {
        glyphs = null;
        if (this.style != style)
        {
            this.style = style;
            if (styleBytes == null)
            {
                styleBytes = new byte[]
                { 0x08, 0, 0x10, 0x09, 0x01, 0x11 };
            }
            int b = styleBytes[style];
            font = TextFont.getFont(b & 0x60, b & 7, b & 0x18);
            if (font == null)
            {
                int f = b & 0x60;
                for (int i = 0; i <= 64; i += 32)
                {
                    if (i != f)
                    {
                        font = TextFont.getFont(i, b & 7, b & 0x18);
                        if (font != null)
                        {
                            break;
                        }
                    }
                }
            }
        }
    }

    public int measureChar(char c)
    {
        ensureCharBuffer(1);
        charBuffer[0] = c;
        return measureChars(charBuffer, 0, 1);
    }
    
    /**
     * Returns the smallest offsetY among the glyphs found, or 0 if none of the characters has a
     * glyph.
     */
    private int getMinTop(char[] chars, int offset, int limit)
    {
        int kern = Integer.MAX_VALUE;
        int lastChar = limit + offset;
        while (offset < lastChar)
        {
            Frame currentChar = findGlyph(chars[offset]);
            if (currentChar != null && kern > currentChar.offsetY)
            {
                kern = currentChar.offsetY;
            }
            offset++;
        }
        if (kern == Integer.MAX_VALUE)
            kern = 0;
        return kern;
    }

    public boolean hasSpacing()
    {
        return getSpaceWidth() != 0;
    }

    public int getAlignment()
    {
        return alignment;
    }

    /**
     * The value becomes the transform code that drawChars uses in glyph mode.
     */
    public void setAlignment(int style)
    {
        alignment = style;
    }

    /**
     * Arms a one-time kern for the next measureCharsWithLeading or measureString call.
     */
    public void setKernPending(boolean state)
    {
        kernPending = state;
    }
}
