/*
 * Shows a block of wrapped text that can scroll line by line. setText or setTextById replaces
 * "<br>" with newlines and wraps the text through a TextWrapper. drawText or drawBox then render
 * it inside a clip, shifted by scrollOffset. scroll moves that offset and sets the two static
 * arrow flags, which all instances share and drawText reads.
 */
package unnamed;

public class TextBox {
    public static boolean showUpArrow;
    public static boolean showDownArrow;
    public TextWrapper textLayout;
    public int visibleLines;
    public int lineHeight;
    public int scrollOffset;
    public boolean scrollEnabled;
    private int textWidth;
    /**
     * Index 0 is drawn above the text and index 1 below. Both are loaded in the constructor from
     * sprite set 2049.
     */
    private Frame[] arrowSprites;
    private GameScreen display;

    public TextBox(final GameScreen screen) {
        this.visibleLines = 10;
        this.lineHeight = 0;
        this.scrollOffset = 0;
        this.scrollEnabled = false;
        // Set at construction from GameScreen.centerX. setText wraps to this width, while
        // setTextById takes its own.
        this.textWidth = GameScreen.centerX / 2 + 40;
        this.resetScroll();
        if (this.arrowSprites == null) {
            this.arrowSprites = Resources.loadSpriteSet(2049);
        }
        this.display = screen;
    }

    public void drawText(final Graphics graphics, final int x, int y, final int width, final int height, final int anchor, final int maxLines) {
        // The text is lifted by half its height to centre it on y: with getUiHeight 12 and 4
        // lines, y moves up 24. From maxLines lines on, only maxLines count toward the lift.
        if (this.textLayout != null) {
            if (this.textLayout.getLineCount() < maxLines) {
                y -= this.display.getUiHeight() * this.textLayout.getLineCount() >> 1;
                graphics.setClip(x, y, width, height);
                this.textLayout.render(graphics, x, this.scrollOffset + y, anchor);
            } else {
                y -= this.display.getUiHeight() * maxLines >> 1;
                graphics.setClip(x, y, width, height);
                this.textLayout.render(graphics, x, this.scrollOffset + y, anchor);
            }
        }
        // Arrows appear only when the text has more lines than maxLines, and then only as the
        // flags last set by scroll allow.
        if (this.textLayout != null && this.textLayout.getLineCount() > maxLines) {
            if (TextBox.showUpArrow) {
                this.drawArrow(graphics, 0, x + (width >> 1), y, 0, true);
            }
            if (TextBox.showDownArrow) {
                this.drawArrow(graphics, 1, x + (width >> 1), y + height, 0, false);
            }
        }
    }

    public void drawArrow(final Graphics graphics, final int index, final int x, final int y, final int frame, final boolean above) {
        // The sprite's right edge sits at x. Above, its top is two sprite heights over y; below,
        // its top is one sprite height under y. The clip matches the sprite's rectangle.
        if (above) {
            graphics.setClip(x - this.arrowSprites[index].getWidth(frame), y - (this.arrowSprites[index].getHeight(frame) << 1), this.arrowSprites[index].getWidth(frame), this.arrowSprites[index].getHeight(frame));
            this.arrowSprites[index].draw(graphics, x - this.arrowSprites[index].getWidth(frame), y - (this.arrowSprites[index].getHeight(frame) << 1), frame);
        } else {
            graphics.setClip(x - this.arrowSprites[index].getWidth(frame), this.arrowSprites[index].getHeight(frame) + y, this.arrowSprites[index].getWidth(frame), this.arrowSprites[index].getHeight(frame));
            this.arrowSprites[index].draw(graphics, x - this.arrowSprites[index].getWidth(frame), this.arrowSprites[index].getHeight(frame) + y, frame);
        }
    }

    public void setText(final String s, final int visibleLines) {
        this.visibleLines = visibleLines;
        if (this.textLayout == null) {
            this.textLayout = new TextWrapper(this.display);
        } else {
            this.textLayout.reset();
        }
        this.display.setItems(this.display.level.textFont);
        // lineHeight is the font height plus 2, and scroll moves by this step.
        this.lineHeight = this.display.getUiHeight() + 2;
        final StringBuffer sb = new StringBuffer(s);
        StringUtil.replaceAll(sb, "<br>", "\n");
        this.textLayout.layoutText(sb.toString(), this.textWidth);
    }

    public void resetScroll() {
        this.scrollOffset = 0;
        this.scrollEnabled = false;
    }

    public int getTextLineCount() {
        return this.textLayout.getMaxWidth();
    }

    public void setTextById(final int textId, final int width, final int visibleLines) {
        // The wrap width is the given width less display.level.factor.
        final int textWidth = width - this.display.level.factor;
        this.visibleLines = visibleLines;
        if (this.textLayout == null) {
            this.textLayout = new TextWrapper(this.display);
        } else {
            this.textLayout.reset();
        }
        this.display.setItems(this.display.level.textFont);
        this.lineHeight = this.display.getUiHeight() + 2;
        final StringBuffer sb = new StringBuffer(this.display.getString(textId));
        System.out.println("buffer---------> " + sb);
        StringUtil.replaceAll(sb, "<br>", "\n");
        this.textLayout.layoutText(sb.toString(), textWidth);
    }

    public void scroll(final boolean up) {
        // Nothing moves until scrollEnabled is true, and resetScroll turns it off.
        if (this.scrollEnabled) {
            if (up) {
                // Scrolling up raises the offset toward 0, where it stops and only the down arrow
                // shows.
                this.scrollOffset += this.lineHeight;
                if (this.scrollOffset >= 0) {
                    this.scrollOffset = 0;
                    TextBox.showDownArrow = true;
                    TextBox.showUpArrow = false;
                } else {
                    TextBox.showUpArrow = true;
                    TextBox.showDownArrow = true;
                }
            } else {
                this.scrollOffset -= this.lineHeight;
                // When the text has fewer lines than visibleLines the offset stays at 0.
                if (this.scrollOffset <= -(this.lineHeight * (this.textLayout.getLineCount() - this.visibleLines))) {
                    TextBox.showDownArrow = false;
                    TextBox.showUpArrow = true;
                    this.scrollOffset = Math.min(0, -(this.lineHeight * (this.textLayout.getLineCount() - this.visibleLines)));
                } else {
                    TextBox.showUpArrow = true;
                    TextBox.showDownArrow = true;
                }
            }
        }
    }

    public void drawBox(final Graphics graphics) {
        // The box is visibleLines lines tall minus one font height, centred on GameScreen.centerX
        // and centerY. A negative scrollOffset moves the text up within the clip. textLayout is
        // used without a null check, so setText or setTextById must run first.
        final int boxHeight = this.lineHeight * this.visibleLines - this.display.getUiHeight();
        final int left = GameScreen.centerX - (this.textWidth >> 1);
        final int top = GameScreen.centerY - (boxHeight >> 1);
        graphics.setColor(0);
        graphics.setColor(16777215);
        graphics.setClip(left, top, this.textWidth, this.lineHeight * this.visibleLines - this.display.getUiHeight());
        this.textLayout.render(graphics, GameScreen.centerX - (this.textWidth >> 1), top + this.scrollOffset, 4);
    }
}
