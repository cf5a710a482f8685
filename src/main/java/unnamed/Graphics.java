package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class Graphics {

    private static final Rect clipTmp;
    private static final RectF roundRectTmp;
    private static final Rect boundsTmp;
    private static final Rect srcRectTmp;
    private static final Path trianglePath;
    public static final PathEffect noEffect;
    private static final Matrix savedMatrix;
    private static final Matrix[] flipMatrices;
    private static char[] unusedChars = new char[256];
    private static final Matrix tmpMatrix;
    public static final PathEffect dashedEffect;
    private static final PorterDuffXfermode srcXfermode;

    private Canvas canvas;
    private int unusedOffsetA = 0;
    protected int unusedOffsetB = 0;
    public int translateX, translateY;
    private TextFont font;
    private Paint paint = new Paint();

    public Graphics(Canvas canvas) {
        paint.setAntiAlias(false);
        paint.setDither(false);
        paint.setFilterBitmap(false);
        setCanvas(canvas);

        AppHost.register(this);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        // Text is drawn with the font's own paint, so the color is copied into it by setColor and
        // setFont.
        final Paint _paint = font.getPaint();

        _paint.setStyle(Paint.Style.FILL);
        final Paint.Align oldAlign = _paint.getTextAlign();

        setAlignment(_paint, anchor);

        y += verticalOffset(anchor, font.getHeight());

        y += font.getAscent();

        canvas.drawText(data, offset, length, x, y, _paint);
        // The caller's alignment is put back, because the font paint is shared.
        _paint.setTextAlign(oldAlign);
    }

    /**
     * Anchor bit 8 aligns to the right edge and bit 1 centers; a width of 10 gives -10 or -5.
     * Otherwise the offset is 0, which is left alignment.
     */
    static int horizontalOffset(final int anchor, final int width) {
        int offset = 0;


        if (anchor != 0) {
            if ((anchor & 8) != 0) {
                offset = -width;
            } else if ((anchor & 1) != 0) {
                offset = -width >> 1;
            }
        }
        return offset;
    }

    /**
     * Anchor bit 32 aligns to the bottom, and bits 2 or 64 center vertically. For a height of 20
     * the offset is -20 or -10.
     */
    static int verticalOffset(final int anchor, final int height) {
        int offset = 0;

        if (anchor != 0) {
            if ((anchor & 32) != 0) {
                offset = -height;
            } else if ((anchor & 2) != 0 || (anchor & 64) != 0) {
                offset = -height >> 1;
            }
        }
        return offset;
    }

    /**
     * After a flip or rotation the image lies outside its target box, and this translation moves
     * it back. The value for transform must be in 0 to 7, matching the entries of flipMatrices.
     */
    protected static void applyTransform(final int transform, final Matrix matrix, final int left,
            final int top, final int width, final int height) {
        float dx = 0.0F;
        float dy = 0.0F;
        switch (transform) {
            case 5:
                dx = left;
                dy = top;
                dx += height;
                dx += top;
                dy -= left;
                break;
            case 1:
                dy += top << 1;
                dy += height;
                break;
            case 2:
                dx += left << 1;
                dx += width;
                break;

            case 4:
                dx = left;
                dy = top;
                dx -= top;
                dy -= left;
                break;

            case 7:
                dx = left;
                dy = top;
                dx += height;
                dx += top;
                dy += width;
                dy += left;
                break;

            case 3:
                dx += left << 1;
                dx += width;
                dy += top << 1;
                dy += height;
                break;

            case 6:
                dx = left;
                dy = top;
                dx -= top;
                dy += width;
                dy += left;
                break;

            case 0:
                dx = dy = 0.0F;
                break;

            default:
                throw new IllegalArgumentException("Invalid transformation: " + transform);
        }
        matrix.postTranslate(dx, dy);
    }

    /**
     * Draws the whole image at the given position, aligned by the anchor.
     *
     * @param img     the image to draw
     * @param upperx  the x coordinate of the anchor point
     * @param uppery  the y coordinate of the anchor point
     * @param anchor  the anchor point for positioning
     */
    public void drawImage(Image img, int upperx, int uppery, int anchor) {
        int left = upperx;
        int top = uppery;
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, left, top, anchor);
    }

    /**
     * Draws a line segment from (x1, y1) to (x2, y2) in the current color.
     *
     * @param upperx  the x coordinate of the start point
     * @param uppery  the y coordinate of the start point
     * @param lowerx  the x coordinate of the end point
     * @param lowery  the y coordinate of the end point
     */
    public void drawLine(int upperx, int uppery, int lowerx, int lowery) {
        if (canvas == null) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        // The end point is extended by one pixel along the line, so that it is drawn too.
        canvas.drawLine(upperx, uppery, lowerx + Integer.signum(lowerx - upperx), lowery + Integer.signum(lowery - uppery), paint);
    }

    /**
     * Draws the outline of the specified rectangle in the current color.
     *
     * @param x       the x coordinate of the rectangle to be drawn.
     * @param y       the y coordinate of the rectangle to be drawn.
     * @param width   the width of the rectangle to be drawn.
     * @param height  the height of the rectangle to be drawn.
     */
    public void drawRect(int x, int y, int width, int height) {
        if (canvas == null) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        boundsTmp.set(x, y, x + width, y + height);
        canvas.drawRect(boundsTmp, paint);
    }

    public void drawRegion(Image img,
                           int srcX, int srcY,
                           int width, int height,
                           int transform,
                           int x, int y,
                           int anchor) {
        // Clipping is only needed when drawing with alpha.
        final boolean clipping = getAlpha() != 255;
        // Remember the current clip in absolute coordinates
        if (clipping) {
            canvas.getClipBounds(boundsTmp);
            final int currentX = Graphics.this.translateX;
            final int currentY = Graphics.this.translateY;
            clipTmp.set(currentX + boundsTmp.left, currentY + boundsTmp.top, currentX + boundsTmp.right, currentY + boundsTmp.bottom);
        }
        int left = x + horizontalOffset(anchor, width);
        int top = y + verticalOffset(anchor, height);
        final boolean pushed = applyMatrix(transform, left, top, width, height);
        if (!clipping) {
            srcRectTmp.set(left, top, left + width, top + height);
            boundsTmp.set(srcX, srcY, srcX + width, srcY + height);
            canvas.drawBitmap(img.getBitmap(), boundsTmp, srcRectTmp, paint);
        } else {
            canvas.clipRect(left, top, left + width, top + height);
            // The whole drawable is drawn, shifted by the source origin, and the clip cuts out the
            // requested region.
            left -= srcX;
            top -= srcY;
            BitmapDrawable drawable = img.getDrawable();
            drawable.setAlpha(getAlpha());
            drawable.setBounds(left, top, left + img.getWidth(), top + img.getHeight());
            drawable.draw(canvas);
        }

        // put original matrix back, if necessary
        if (pushed) {
            // savedMatrix is static and shared, so drawRegion must not be re-entered between save
            // and restore.
            canvas.setMatrix(savedMatrix);
        }

        // put original clip
        if (clipping) {
            replaceClip();
        }
    }

    /**
     * Fills the specified rectangle with the current color.
     * The left and right edges of the rectangle are at <code>x</code> and <code>x &nbsp;+ width</code>.
     * The top and bottom edges are at <code>y</code> and <code>y &nbsp;+ height</code>.
     *
     * @param upperx the <i>x</i> coordinate of the rectangle to be filled.
     * @param uppery the <i>y</i> coordinate of the rectangle to be filled.
     * @param width  the width of the rectangle to be filled.
     * @param height the height of the rectangle to be filled.
     */
    public void fillRect(int upperx, int uppery, int width, int height) {
        if (canvas == null) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(upperx, uppery, upperx + width, uppery + height, paint);
    }

    /**
     * Fills the specified rectangle with a linear gradient from <code>colorUp</code> to
     * <code>colorDown</code>, running horizontally or vertically.
     */
    public void fillRectGradient(int x, int y, int width,
                                 int length, int colorUp,
                                 int colorDown, boolean horizontal) {

        int x1, y1, x2, y2;
        if (horizontal) {
            x1 = x;
            y1 = y;
            x2 = x + width;
            y2 = y;
        } else {
            x1 = x;
            y1 = y;
            x2 = x;
            y2 = y + length;
        }
        final LinearGradient fillGradient = new LinearGradient(x1, y1, x2, y2, colorUp, colorDown, Shader.TileMode.REPEAT);

        final Shader oldShader = paint.getShader();
        paint.setShader(fillGradient);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + length, paint);

        paint.setShader(oldShader);
    }

    /**
     * Fills the specified rounded corner rectangle with the current color.
     *
     * @param upperx    the <em>x</em> coordinate of the rectangle to be filled.
     * @param uppery    the <em>y</em> coordinate of the rectangle to be filled.
     * @param width     the width of the rectangle to be filled.
     * @param height    the height of the rectangle to be filled.
     * @param arcWidth  the horizontal radius of the corners.
     * @param arcHeight the vertical radius of the corners.
     */
    public void fillRoundRect(int upperx, int uppery, int width, int height, int arcWidth, int arcHeight) {
        if (canvas == null) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        roundRectTmp.set(upperx, uppery, upperx + width, uppery + height);
        canvas.drawRoundRect(roundRectTmp, arcWidth, arcHeight, paint);
    }

    /**
     * Fills the specified triangle with the current color.
     *
     * @param x1 the <em>x</em> coordinate of the first vertex of the triangle.
     * @param y1 the <em>y</em> coordinate of the first vertex of the triangle.
     * @param x2 the <em>x</em> coordinate of the second vertex of the triangle.
     * @param y2 the <em>y</em> coordinate of the second vertex of the triangle.
     * @param x3 the <em>x</em> coordinate of the third vertex of the triangle.
     * @param y3 the <em>y</em> coordinate of the third vertex of the triangle.
     */
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        if (canvas == null) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        trianglePath.reset();
        trianglePath.setLastPoint(x1, y1);
        trianglePath.lineTo(x2, y2);
        trianglePath.lineTo(x3, y3);
        canvas.drawPath(trianglePath, paint);
    }

    public int getAlpha() {
        return paint.getAlpha();
    }

    public int getClipHeight() {
        int result = 0;
        if (canvas != null) {
            canvas.getClipBounds(boundsTmp);
            result = boundsTmp.height();
        }
        return result;
    }

    public int getClipY() {
        int result = 0;
        if (canvas != null) {
            canvas.getClipBounds(boundsTmp);
            result = boundsTmp.top;
        }
        return result;
    }

    public int getColor() {
        if (canvas == null) {
            return 0;
        }
        // The alpha byte is dropped, so the caller gets 0xRRGGBB.
        return paint.getColor() & 0x00FFFFFF;
    }

    public TextFont getFont() {
        return font;
    }

    private boolean applyMatrix(int transform, int left, int top, int width, int height) {
        final boolean matrixSet = transform != 0;
        if (matrixSet) {
            // process transformation
            canvas.getMatrix(savedMatrix);
            final Matrix finalMatrix = getTransformMatrix(transform, left, top, width, height);
            canvas.concat(finalMatrix);
        }
        return matrixSet;
    }

    public static Matrix getTransformMatrix(final int transform, final int left, final int top,
            final int width, final int height) {
        // transform & 7 guards the array index, but applyTransform still throws for values outside
        // 0 to 7.
        tmpMatrix.set(flipMatrices[transform & 7]);
        applyTransform(transform, tmpMatrix, left, top, width, height);
        return tmpMatrix;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * Sets the current clip to the rectangle given by the specified coordinates,
     * replacing the previous clipping area.
     *
     * @param x      the x coordinate of the new clip rectangle.
     * @param y      the y coordinate of the new clip rectangle.
     * @param width  the width of the new clip rectangle.
     * @param height the height of the new clip rectangle.
     */
    public void setClip(int x, int y, int width, int height) {
        if (canvas == null) {
            return;
        }

        // Clip regions are set in absolute canvas coordinates, so the accumulated translation is
        // added first.
        x += translateX;
        y += translateY;
        clipTmp.set(x, y, x + width, y + height);

        replaceClip();
    }

    private void replaceClip() {
        // Newer Android levels cannot replace a clip, so the clip lives in one save level: it is
        // dropped, set again in absolute coordinates, and the kept matrix is put back.
        canvas.getMatrix(savedMatrix);
        canvas.restoreToCount(1);
        canvas.save();
        canvas.clipRect(clipTmp);
        canvas.setMatrix(savedMatrix);
    }

    /**
     * Sets the current color to the specified RGB values.
     * All subsequent rendering operations will use this specified color.
     *
     * @param red   the red component of the color being set in
     *              the range (0..255).
     * @param green the green component of the color being set
     *              in the range (0..255).
     * @param blue  the blue component of the color being set in
     *              the range (0..255).
     */
    public void setColor(int red, int green, int blue) {
        if (canvas == null) {
            return;
        }

        setColor(blue + (green << 8) + (red << 16));
    }

    /**
     * Sets the current color to the specified RGB value.
     * All subsequent rendering operations will use this specified color.
     *
     * @param RGB the color as 0xRRGGBB.
     */
    public void setColor(int RGB) {
        if (canvas == null) {
            return;
        }

        // Forces full opacity, which also overrides any alpha set earlier with setAlpha.
        RGB |= 0xFF << 24;

        paint.setColor(RGB);
        font.getPaint().setColor(RGB);
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
        resetState();
    }

    /**
     * Sets the font for all subsequent text rendering operations.
     * If font is <code>null</code> its value is set to <code>TextFont.getDefault()</code>.
     *
     * @param font the specified font.
     */
    public void setFont(TextFont font) {
        if (canvas == null) {
            return;
        }

        if (font == null) {
            this.font = TextFont.getDefault();
        } else {
            this.font = font;
        }
        // Set the color of the font paint to the current colour
        this.font.getPaint().setColor(paint.getColor());
    }

    /**
     * Translates the origin of the graphics context to the point
     * <code>(x, y)</code> in the current coordinate system. All coordinates
     * used in subsequent rendering operations on this graphics context will
     * be relative to this new origin.
     *
     * @param x the <i>x</i> coordinate of the new translation origin.
     * @param y the <i>y</i> coordinate of the new translation origin.
     */
    public void translate(int x, int y) {
        if (canvas == null) {
            return;
        }

        translateX += x;
        translateY += y;

        canvas.translate(x, y);
    }

    static {
        boundsTmp = new Rect();
        clipTmp = new Rect();
        flipMatrices = new Matrix[8];
        dashedEffect = new DashPathEffect(new float[]{2.0F, 2.0F}, 0.0F);
        noEffect = null;
        roundRectTmp = new RectF();
        srcRectTmp = new Rect();
        trianglePath = new Path();
        savedMatrix = new Matrix();
        tmpMatrix = new Matrix();
        srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        Matrix matrix = null;
        // Index i is a transform code: 0 none, 1 vertical flip, 2 horizontal flip, 3 rotate 180, 5
        // rotate 90, 6 rotate 270, 4 and 7 mirror and then rotate.
        for (int i = 7; i >= 0; i--) {
            matrix = new Matrix();
            matrix.setScale(1.0F, 1.0F);
            flipMatrices[i] = matrix;
            switch (i) {
                case 0:
                default:
                    break;

                case 2:
                    matrix.setScale(-1F, 1.0F);
                    break;

                case 1:
                    matrix.setScale(1.0F, -1F);
                    break;

                case 5:
                    matrix.setRotate(90F);
                    break;

                case 3:
                    matrix.setRotate(180F);
                    break;

                case 6:
                    matrix.setRotate(270F);
                    break;

                case 7:
                    matrix.setScale(-1F, 1.0F);
                    matrix.postRotate(90F);
                    break;

                case 4:
                    matrix.setScale(-1F, 1.0F);
                    matrix.postRotate(270F);
                    break;
            }
        }
    }

    private static void setAlignment(Paint paint, int anchor) {
        // Bit 4 or no bits means left; otherwise bit 8 means right and bit 1 means center. With
        // none of these set, the alignment stays as it was.
        if (anchor == 0 || ((anchor & 4) != 0)) {
            paint.setTextAlign(Paint.Align.LEFT);
        } else if ((anchor & 8) != 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
        } else if ((anchor & 1) != 0) {
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    private void resetState() {
        // A new canvas starts fully unclipped, untranslated, in black and with the default font.
        clipTmp.set(0, 0, canvas.getWidth(), canvas.getHeight());
        replaceClip();

        // Reset font
        font = TextFont.getDefault();

        // Reset color
        paint.setColor(Color.BLACK);

        // Reset path effect
        paint.setPathEffect(Graphics.noEffect);

        translateX = translateY = 0;

        savedMatrix.reset();
        canvas.setMatrix(savedMatrix);
    }
}
