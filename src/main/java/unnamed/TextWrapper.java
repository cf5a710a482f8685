/*
 * Breaks a string into lines that fit a pixel width and draws them with a TextPainter. layout
 * stores the text, font and width, measures each character, and ends a line at a newline, at the
 * end of the text, or at the last space, '@' or '-' before an overflow; each line is saved as a
 * start/length pair in lineRanges. render reads those pairs, skips lines above the clip and stops
 * below it. reset, which the constructor calls, sets breakChars before any layout, and render does
 * nothing until layout has supplied text.
 */
package unnamed;

public class TextWrapper {
    private String text;
    private short[] lineRanges;
    private char[] breakChars;
    private int maxWidth;
    private TextPainter font;
    private int lineHeight;
    private int leading;
    /**
     * render treats 255 as no recolouring and only tints glyphs when the value differs.
     */
    private int colorIndex = 255;
    private GameCanvas host;
    private static final char[] separators;

    public TextWrapper(final GameCanvas host) {
        this.host = host;
        this.reset();
    }

    /**
     * render calls this with the font's glyph frames; it removes existing transforms first, then
     * applies the colour to each frame.
     */
    private static void setAllFrames(final Frame[] frames, final int color) {
        Frame.removeTransforms(frames);
        for (int i = 0; i < frames.length; ++i) {
            frames[i].applyTransform(color);
        }
    }

    /**
     * Returns the line count. Both passes run the same scan, so the array sized by the first pass
     * is filled exactly by the second: two shorts per line, start then length.
     */
    public int layout(final TextPainter font, final String text, final int maxWidth) {
        this.text = text;
        this.maxWidth = maxWidth;
        final int length = text.length();
        this.font = font;
        this.lineHeight = this.font.getHeight();
        short[] lineRanges = null;
        // first pass counts the lines, second pass fills the ranges
        for (int i = 0; i < 2; ++i) {
            int count = 0;
            for (int pos = 0; pos < length;) {
                int width = 0;
                int start = pos;
                boolean lineBreak = false;
                int advance;
                while (true) {
                    // The line grows one character at a time until the width would overflow, the
                    // text ends, or a newline appears; advance is the number of characters to skip
                    // after this line.
                    if (width <= maxWidth && pos < length) {
                        char ch = text.charAt(pos);
                        // One leading space per line is skipped by moving start past it, so a
                        // wrapped line does not begin with the space it broke on.
                        if (start == pos && ch == ' ') {
                            ++start;
                            if (++pos >= length) {
                                advance = 1;
                                break;
                            }
                            ch = text.charAt(pos);
                        }
                        if (ch != '\n' && ch != '\r') {
                            final int charWidth = this.font.measureChar(ch);
                            // A character that would overflow the width ends the line before it; a
                            // single glyph wider than maxWidth gets a line of its own.
                            if (width + charWidth > maxWidth && pos > start) {
                                advance = 1;
                                break;
                            }
                            ++pos;
                            width += charWidth;
                        }
                        else {
                            int newlineLength;
                            // CRLF counts as a single break of two characters; a lone CR or LF
                            // counts as one.
                            if (ch == '\r' && pos + 1 < length && text.charAt(pos + 1) == '\n') {
                                newlineLength = 2;
                            }
                            else {
                                newlineLength = 1;
                            }
                            advance = newlineLength;
                            lineBreak = true;
                            break;
                        }
                    }
                    else {
                        advance = 1;
                        break;
                    }
                }
                // The line stopped on width, not on a newline or the end of the text, so it is cut
                // back to the last break character inside it.
                if (!lineBreak && pos < length) {
                    int breakAt = -1;
                    for (int j = 0; j < this.breakChars.length; ++j) {
                        final char c = this.breakChars[j];
                        final int lastIndexOf = StringUtil.lastIndexOf(text, c, start + 1, pos);
                        // The rightmost candidate wins, except a hyphen followed directly by a
                        // digit, so text such as -5 stays whole.
                        if (breakAt < lastIndexOf && (c != '-' || lastIndexOf + 1 >= length || !Character.isDigit(text.charAt(lastIndexOf + 1)))) {
                            breakAt = lastIndexOf;
                        }
                    }
                    // At a space, the line ends before the space and advance 1 skips it. At '@' or
                    // '-', the character stays on this line and the next line starts right after
                    // it. For example, if "hello wor" fits, "hello world" gives the range (0,5)
                    // and the next line starts at 6.
                    if (breakAt != -1 && breakAt > start && breakAt < pos) {
                        if (text.charAt(breakAt) == ' ') {
                            pos = breakAt;
                            lineBreak = true;
                        }
                        else {
                            pos = breakAt + 1;
                        }
                    }
                }
                if (lineRanges != null) {
                    lineRanges[count] = (short)start;
                    lineRanges[count + 1] = (short)(pos - start);
                }
                count += 2;
                // Without a newline, the next line starts exactly at pos; after a newline, advance
                // steps over its one or two characters.
                if (!lineBreak) {
                    advance = 0;
                }
                pos += advance;
            }
            if (lineRanges == null) {
                lineRanges = new short[count];
            }
        }
        this.lineRanges = lineRanges;
        return this.getLineCount();
    }

    public void render(final Graphics graphics, final int x, final int y, final int anchor) {
        if (this.text == null) {
            return;
        }
        if (this.font.hasGlyphTable() && this.colorIndex != 255) {
            setAllFrames(this.font.getGlyphs(), this.colorIndex);
        }
        int lineX;
        // Bit 0x1 places the x passed to drawString at the centre of the wrap width and bit 0x8 at
        // its right edge; the same anchor goes to drawString.
        if ((anchor & 0x1) == 0x1) {
            lineX = (this.maxWidth >> 1) + x;
        }
        else if ((anchor & 0x8) == 0x8) {
            lineX = this.maxWidth + x;
        }
        else {
            lineX = x;
        }
        final int clipY = graphics.getClipY();
        final int clipHeight = graphics.getClipHeight();
        int firstLine = 0;
        final int lineHeight = this.getLineHeight();
        final int clipBottom = clipY + clipHeight;
        int lineY = y;
        // Lines above the clip are skipped by arithmetic. With y 0, clipY 50 and line height 12,
        // firstLine is 4 and drawing starts at y 48.
        if (lineY < clipY) {
            firstLine = (clipY - lineY) / lineHeight;
            lineY = lineY + firstLine * lineHeight;
        }
        // Stops after the last line or once a line would start below the clip bottom; empty
        // ranges, such as blank lines, are skipped.
        for (int length = this.lineRanges.length, i = firstLine << 1; i < length && lineY <= clipBottom; i += 2, lineY += lineHeight) {
            final short start = this.lineRanges[i];
            final short count = this.lineRanges[i + 1];
            if (count > 0) {
                this.font.drawString(graphics, this.text, start, count, lineX, lineY, anchor);
            }
        }
    }

    public int layoutText(final String s, final int width) {
        // Uses a new TextPainter built from the host's UI and returns the line count, like layout.
        return this.layout(new TextPainter(this.host.getUi()), s, width);
    }

    public int getMaxWidth() {
        return this.maxWidth;
    }

    public int getLineCount() {
        // Two entries per line, so half the array length; this is zero after reset.
        return this.lineRanges.length >> 1;
    }

    public int getLineHeight() {
        // The vertical step between lines.
        return this.lineHeight + this.leading;
    }

    public void reset() {
        this.text = null;
        this.leading = 0;
        this.lineHeight = 0;
        this.maxWidth = 0;
        this.font = null;
        this.lineRanges = new short[0];
        this.breakChars = TextWrapper.separators;
    }

    static {
        separators = new char[] { ' ', '@', '-' };
    }
}
