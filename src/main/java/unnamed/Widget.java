package unnamed;

/**
 * Base defaults report -1 for size and false for isShown until a subclass overrides them.
 */
public abstract class Widget {

	Widget() {
		super();
	}

	public int getHeight() {
		return -1;
	}

	public int getWidth() {
		return -1;
	}

	public boolean isShown() {
		return false;
	}

	/**
	 * Does nothing by default; subclasses may override.
	 * 
	 * @param w
	 *            the new width
	 * @param h
	 *            the new height
	 */
	protected void onSizeChanged(int w, int h) {
	}

}
