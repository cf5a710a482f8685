/*
 * Wraps a copy of another Frame and draws it at an adjustable alpha. applyTransform sets that
 * alpha instead of a transform, and an alpha of 0 hides the frame entirely.
 */
package unnamed;

class FadingDrawable extends Frame {
    private short alpha = 255;
    
	FadingDrawable(Frame original) {
			original.copyTo(this);
			original.copyBitmap(this);
			original.copySource(this);
	}
	
	@Override
	public void draw(Graphics graphics, int x, int y, int transform) {
		if (alpha != 0) {
			
			x += getX(transform);
			y += getY(transform);
			
			final Image bitmap = this.bitmap;
			final short sx = this.srcX, sy = srcY;
			final int currentAlpha = graphics.getAlpha();
			// Changes the graphics alpha only when it differs, and restores the caller's alpha
			// afterwards.
			if (currentAlpha != alpha) {
				graphics.setAlpha(alpha);
				graphics.drawRegion(bitmap, sx, sy, width, height, transform, x, y, 20);
				graphics.setAlpha(currentAlpha);
			} else {
				graphics.drawRegion(bitmap, sx, sy, width, height, transform, x, y, 20);
			}
		}
	}
	@Override
	public Frame copyFrame() {
		// Returns this same instance, so any later copy shares its alpha.
		return this;
	}
	@Override
	public boolean isComposite() {
		return true;
	}
	@Override
	public void applyTransform(int transform) {
		alpha = (short) transform;
	}
};
