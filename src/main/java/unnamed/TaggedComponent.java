/*
 * Adds only a private TAG constant, set to null, to GradientRenderer.
 */
package unnamed;

public class TaggedComponent extends GradientRenderer {
	private static final String TAG = null;

}
