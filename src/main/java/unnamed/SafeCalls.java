/*
 * Provides static helpers that pass input, size and visibility events on to a CanvasScreen, so
 * callers may hand in a null screen without checking it first.
 */
package unnamed;

/**
 * Each method forwards to the matching CanvasScreen callback only when the component is
 * not null, otherwise does nothing.
 */
public class SafeCalls 

{

public static void keyPressed (CanvasScreen theComponent, int keyCode)

{

// The key code is passed through unchanged, with no mapping through KeyMapper.
if (theComponent != null)

theComponent.keyPressed( keyCode );

}

 

/**
 * This method maps to onSizeChanged, unlike the others, which keep the callback's name.
 */
public static void sizeChanged (CanvasScreen theComponent, int width, int height)

{

if (theComponent != null)

theComponent.onSizeChanged(width, height);

}

public static void showNotify (CanvasScreen theComponent)

{

if (theComponent != null)

theComponent.showNotify();

}

 

public static void keyReleased (CanvasScreen theComponent, int keyCode)

{

if (theComponent != null)

theComponent.keyReleased( keyCode );

}

 

public static void pointerReleased (CanvasScreen theComponent, int x, int y)

{

if (theComponent != null)

theComponent.pointerReleased( x, y );

}

 

public static void hideNotify (CanvasScreen theComponent)

{

if (theComponent != null)

theComponent.hideNotify();

}

 

/**
 * Pointer coordinates are passed through exactly as given, with no scaling or offset.
 */
public static void pointerPressed(CanvasScreen theComponent, int x, int y)

{

if (theComponent != null)

theComponent.pointerPressed( x, y );

}

 

public static void pointerDragged (CanvasScreen theComponent, int x, int y)

{

if (theComponent != null)

theComponent.pointerDragged( x, y );

}

}
