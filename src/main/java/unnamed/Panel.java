/*
 * Declares an abstract widget whose subclasses must implement showing and hiding.
 */
package unnamed;

public abstract class Panel extends Widget
{

    /**
     * Shows.
     */
    public abstract void show();

    /**
     * Hides.
     */
    public abstract void hide();
}
