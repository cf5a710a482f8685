package unnamed;

/// 
/// Base class for drawable objects such as Frame.
/// 
public abstract class Drawable
{
    protected Drawable() {}
    /// 
    /// Draws the object at the specified position and transform.
    /// 
    public abstract void draw(Graphics g, int x, int y, int transform);
    
    /// 
    /// Paints the object at origin (0,0) with no transform.
    /// 
    public void paint(Graphics g)
    {
        // Transform 0 sets no swap or flip bits, so the object is drawn untransformed at the
        // origin.
        draw(g, 0, 0, 0);
    }
}
