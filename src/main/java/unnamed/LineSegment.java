/*
 * Holds a segment as two Point2 endpoints and offers intersection tests in FixedMath fixed point.
 * intersectLines returns the parameters of the crossing rather than a point: x is the fraction
 * along ab and y the fraction along cd. intersectSegments turns those parameters into a point.
 * Both methods use (-1,-1) to mean no intersection.
 */
package unnamed;

public class LineSegment

{

public Point2 start = new Point2();

public Point2 end = new Point2();

 

public LineSegment()

{

reset();

}

 

public static Point2 intersectLines(LineSegment ab, LineSegment cd)

{

Point2 intersection = new Point2();

intersection.set(-1,-1); // Assume there is no intersection

 

//((dy34)(dx12)-(dy12)(dx34))

//((dx34)(y1-y3)-(dy34)(x1-x3)) / ((dy34)(dx12)-(dy12)(dx34))

int d = 0;

// This is the cross-product denominator. It is zero when the lines are parallel, and the result
// then keeps its -1 parameters, which lie outside [0, 4096].
d = ( cd.end.y - cd.start.y ) * FixedMath.toFixed ( ab.end.x - ab.start.x ) -

( cd.end.x - cd.start.x ) * FixedMath.toFixed ( ab.end.y - ab.start.y );

 

if ( d != 0 )

{

int t1 = ( cd.end.x - cd.start.x ) * FixedMath.toFixed( ab.start.y - cd.start.y );

int t2 = ( cd.end.y - cd.start.y ) * FixedMath.toFixed( ab.start.x - cd.start.x );

int t3 = ( ab.end.x - ab.start.x ) * FixedMath.toFixed( ab.start.y - cd.start.y );

int t4 = ( ab.end.y - ab.start.y ) * FixedMath.toFixed( ab.start.x - cd.start.x );

 

// The numerators and d each carry one toFixed factor, which cancel, and divide then rescales the
// quotient, so each parameter comes out with 4096 meaning 1.0.
intersection.x = FixedMath.divide ( t1 - t2, d );

intersection.y = FixedMath.divide ( t3 - t4, d );

}

 

return intersection;

}

 

public static Point2 intersectSegments(LineSegment ab, LineSegment cd)

{

Point2 intersection = new Point2();

Point2 intersectionTransform = new Point2();

intersection.set(-1,-1); // Assume there is no intersection

 

intersectionTransform = intersectLines ( ab, cd );

 

// Both line parameters must lie in [0, 1] (fixed point 4096 == 1.0)

if ( intersectionTransform.x >= 0 && intersectionTransform.x <= 4096 &&

intersectionTransform.y >= 0 && intersectionTransform.y <= 4096 )

{

// The point is start plus the parameter times the span, rounded by fromFixed. For example, a
// parameter of 2048 (0.5) on an x span of 0 to 10 gives 5.
intersection.x = ab.start.x + FixedMath.fromFixed( intersectionTransform.x * ( ab.end.x - ab.start.x ) );

intersection.y = ab.start.y + FixedMath.fromFixed( intersectionTransform.x * ( ab.end.y - ab.start.y ) );

}

 

return intersection;

}

 

public void setEndpoints(Point2 start, Point2 end)

{

this.start.copyFrom(start);

this.end.copyFrom(end);

}

 

public void reset()

{

start.reset();

end.reset();

}

}
