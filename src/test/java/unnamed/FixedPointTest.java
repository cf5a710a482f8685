/*
 * Checks the fixed-point helpers in 16.16 form, where 65536 stands for 1.0. It tests atan against
 * Math.atan, sqrt of zero, and the degree angle between two Motions. It also checks that a level
 * shot's display clip has its top at the on-screen landing point.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The fixed-point maths that aiming and the ball's flight rest on.
 */
public class FixedPointTest {

    @Test
    public void atanNearOneAndTheSquareRootOfZero() {
        // 64512/65536 is about 0.984. The tolerance 4588 is about 0.07 in fixed-point units.
        assertEquals(Math.atan(64512 / 65536.0) * 65536, FixedPoint.atan(64512), 4588);
        assertEquals(0, FixedPoint.sqrt(0));
    }

    @Test
    public void aLevelAimPointsStraightLeftOrRightAndTheClipSitsOnTheGroundSpot() {
        Motion from = new Motion();
        Motion right = new Motion();
        right.x = 100;
        Motion left = new Motion();
        left.x = -100;
        assertEquals(0, Projectile.pointAngle(from, right));
        assertEquals(180, Projectile.pointAngle(from, left));

        Projectile ball = new Projectile();
        ball.aimAt(new Point2(100, 100), new Point2(250, 100), 40, 1000);
        Rectangle clip = new Rectangle();
        ball.updateDisplay(clip);
        // The ground spot is sampled at time 1000, the same value that was passed last to aimAt.
        Motion ground = ball.pointAtTime(1000);
        ground.angle = 0;
        assertEquals(Projectile.toScreen(ground).y, clip.y);
    }
}
