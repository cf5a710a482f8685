package unnamed;

/**
 * Each method forwards to the named View2 callback only when the component is not null, otherwise
 * does nothing.
 */
public class SafeCalls 

{

public static void setSelection (View2 theComponent, int index)

{

if (theComponent != null)

theComponent.onAction( index );

}

 

public static void setPosition (View2 theComponent, int x, int y)

{

if (theComponent != null)

theComponent.onSizeChanged(x, y);

}

public static void notifyChanged (View2 theComponent)

{

if (theComponent != null)

theComponent.onPause();

}

 

public static void setLevel (View2 theComponent, int amount)

{

if (theComponent != null)

theComponent.onTick( amount );

}

 

public static void setSize (View2 theComponent, int w, int h)

{

if (theComponent != null)

theComponent.onResize( w, h );

}

 

public static void notifyDone (View2 theComponent)

{

if (theComponent != null)

theComponent.onStart();

}

 

public static void setLocation(View2 theComponent, int newX, int newY)

{

if (theComponent != null)

theComponent.onMove( newX, newY );

}

 

public static void setBounds (View2 theComponent, int newX, int newY)

{

if (theComponent != null)

theComponent.onZoom( newX, newY );

}

}
