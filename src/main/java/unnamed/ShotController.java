/*
 * Runs one shot of a game where a ball is aimed and fired into a grid of tiles: aiming, charging,
 * flight under a constant downward pull, tile hits, bounces and the end-of-level check. Key and
 * pointer input set direction, and pressing or releasing starts the charge, which pulse swings
 * between 1 and 40; fire turns that charge into the speed turnRate. Each update splits speed and
 * direction into velocity, scans the grid cells ahead through getTilesAhead, findHitPoint and
 * handleHit, moves the ball, then recomputes speed and direction from the velocity. Sparks,
 * markers and chained blocks live in static vectors shared by every instance, so init clears them
 * for all, and paint draws the arrow, the effects and the cue.
 */
package unnamed;

import java.util.Vector;

public class ShotController
{
    /**
     * Holds the ball's speed in fixed-point pixels per update, despite its name. fire and
     * releaseShot set it from pulseStep, updateDirection recomputes it from the velocity each
     * flying update, bounce scales it by 6/7 and resetShot drops it to the raw value 4.
     */
    int turnRate = FixedPoint.toFixed(35);
    /**
     * Fixed-point degrees measured clockwise from straight up on screen: xComponent and yComponent
     * turn 0 into (0, -len), 90 into (len, 0), 180 into (0, len) and 270 into (-len, 0). init
     * overwrites this starting value with savedDirection.
     */
    int direction = FixedPoint.toFixed(40);
    public int imageFrame = 3;
    /**
     * Movement per update in fixed-point pixels. updateVelocity or followGuide rebuilds it on
     * every flying update, and update adds its floor to centerX and centerY.
     */
    int velocityX = FixedPoint.toFixed(0);
    int velocityY = FixedPoint.toFixed(0);
    /**
     * True while the ball is at rest or being aimed. fire and releaseShot clear it for the flight
     * and resetShot sets it again. Together with canAim it decides which point updatePosition
     * keeps fixed.
     */
    public boolean inPlay = true;
    /**
     * update copies this into delayFrames on every tick. A ball that lands on a top face
     * (cushionSide 3) stops instead of bouncing once turnRate is at or below delayFrames.
     */
    private int baseDelay = FixedPoint.toFixed(4);
    /**
     * Charge level that pulse swings between pulseMin and maxPullBack. fire copies it into
     * turnRate, so a charge of 25 launches at 25 pixels per update, and updateArrow and pulse
     * scale the drawn arrow by it.
     */
    int pulseStep = 1;
    int pulseMin = 1;
    boolean pulseGrowing = true;
    /**
     * The ball's tip, at the far end of the segment that runs from originX/originY along
     * direction. updatePosition derives it from the origin while aiming and from centerX/centerY
     * in flight.
     */
    int ballX = 100;
    int ballY = 300;
    /**
     * Pivot of the aiming segment. The constructor and setOrigin set it, and pointerMoved measures
     * the pointer's angle from it.
     */
    int originX = 0;
    int originY = 0;
    /**
     * Midpoint of the segment. In flight, update moves this point by the velocity and
     * updatePosition places the origin and the ball on either side of it.
     */
    int centerX = 100;
    int centerY = 300;
    /**
     * Segment length in pixels at rest and in flight (extraPower more while aiming). It is also
     * the distance past the left, right and bottom screen edges at which checkOutOfBounds ends the
     * shot.
     */
    private int sizeMargin = 20;
    /**
     * Top of the charge range; releaseShot sets pulseStep straight to it for a full-power shot.
     */
    int maxPullBack = 40;
    /**
     * Equals 1.5 in fixed point. updateVelocity adds it along 180 degrees, so every flying update
     * pushes the ball 1.5 pixels further down and acts as gravity.
     */
    int speedScale = FixedPoint.divide(FixedPoint.toFixed(15), FixedPoint.toFixed(10));
    /**
     * updateArrow divides this by doubleStep (2), which places the shaft edges 3 pixels to either
     * side of the centre line; offsetScale + 1 gives 3.5 for the head.
     */
    int offsetScale = 6;
    /**
     * Scratch geometry reused on each update rather than allocated. ballSweep holds the ball's
     * path for the tick, cueSweep a spark's path, cueSweepArea a marker's path and pocketSweep the
     * candidate face line inside findHitPoint.
     */
    LineSegment ballSweep = new LineSegment();
    Point2 ballStart = new Point2();
    Point2 ballEnd = new Point2();
    LineSegment cueSweep = new LineSegment();
    LineSegment cueSweepArea = new LineSegment();
    Point2 sweepStart = new Point2();
    Point2 sweepEnd = new Point2();
    Point2 rayStart = new Point2();
    Point2 rayEnd = new Point2();
    LineSegment pocketSweep = new LineSegment();
    Point2 cornerStart = new Point2();
    Point2 cornerEnd = new Point2();
    /**
     * Result of the latest findHitPoint, where (-1, -1) means no face was crossed.
     * LineSegment.intersectSegments replaces this reference, so the field holds whatever object
     * that call returned.
     */
    Point2 aimTarget = new Point2();
    /**
     * handleHit sets this only when a tile breaks and lets the ball pass. When a ball hit leaves
     * it false, update stops scanning and returns before moving the ball for that tick.
     */
    boolean hitDuringMove = false;
    /**
     * Direction that init restores. fire and releaseShot store the aimed direction here, so the
     * next shot starts from the last aim.
     */
    private int savedDirection = 4;
    private double[] powerCurve = new double[]{0.0D, 8.7E-2D, 0.173D, 0.258D, 0.342D, 0.422D, 0.5D, 0.573D, 0.642D, 0.707D, 0.766D, 0.819D, 0.866D, 0.906D, 0.939D, 0.965D, 0.984D, 0.996D, 0.999D};
    /**
     * Level titles matched by isSpecialLevel. On those levels, a bounce off an 'l' tile also moves
     * the ball back to the hit point through placeAtHit.
     */
    private String[] menuTitles = new String[]{"Parallel", "D in the D"};
    /**
     * startAiming copies hasBonus into this flag, and it stays set for the flight. While set,
     * update scans the sorted 5x5 neighbourhood instead of the block ahead, adds two side rays,
     * and ends the shot at the first solid hit instead of bouncing.
     */
    private boolean bonusModeFlag = false;
    /**
     * Stays 1 while the bonus ball flies under gravity. update switches it to 2 once bonusCounter
     * passes two thirds of pulseStep while the ball is descending; from then on followGuide drives
     * the ball and updateDirection is skipped.
     */
    private int bonusPhase = 1;
    private int bonusCounter = 0;
    /**
     * A '5' tile sets this. While set, drawBall and paint hide the ball and the aiming arrow,
     * until init clears it.
     */
    private boolean lockShot = false;
    /**
     * Set when fire or releaseShot finds the aim exactly vertical. updateVelocity then saves the
     * real horizontal velocity in savedWidth and replaces it with the raw value 4.
     */
    private boolean straightShot = false;
    /**
     * Pointer flow: 0 or 1 while dragging to aim, 2 after the first release starts the charge, 3
     * after the second release fires. When retrying, paused or game over, both pointer handlers
     * reset it to 0; init also resets it.
     */
    public int aimState = 0;

    /**
     * Fixed-point 90, 180, 270 and 360 degrees, set in the static block. Every quadrant test in
     * the class compares direction with them.
     */
    static int quarterTurn;
    static int halfTurn;
    static int threeQuarterTurn;
    static int fullTurn;
    static int doubleStep;
    static int halfTurnCopy;

    /**
     * Static, so every instance shares the same sparks, markers and chained blocks. update
     * consumes them, and the end-of-level check in update waits until all three are empty.
     */
    static Vector projectiles;
    static Vector markers;
    static Vector pendingBlocks;
    /**
     * Drawing offsets with 19 entries, one per 5-degree step from 0 to 90, indexed by the angle
     * within the quadrant. drawBall swaps the X and Y tables in the quadrants that it mirrors.
     */
    private static final byte[] cueOffsetX;
    private static final byte[] cueOffsetY;
    private static final byte[] targetOffsetX;
    private static final byte[] targetOffsetY;
    /**
     * Seven-entry offsets: the dot tables place the bonus ball sprite for frame bonusCounter % 7,
     * and the spin tables shift the start and end of the two extra bonus rays, indexed by
     * spinIndex.
     */
    private static final byte[] dotOffsetX;
    private static final byte[] dotOffsetY;
    private static final byte[] spinOffsetX;
    private static final byte[] spinOffsetY;
    private static final byte[] spinOffsetX2;
    private static final byte[] spinOffsetY2;
    /**
     * Added to sizeMargin while aiming, so the aimed segment is 27 pixels long instead of 20.
     */
    private static int extraPower;
    /**
     * Frame and sprite index of the cue drawn at the origin. drawBall updates them only while
     * aiming, so during a flight the cue keeps its last aimed pose.
     */
    private static int buttonAngle;
    private static int buttonIndex;
    /**
     * A '5' hit starts the flash. paint counts flashCount up to flashLimit and then clears
     * flashing, so with a limit of 9 a flash lasts ten paints.
     */
    public static int flashCount;
    public static int flashLimit;
    public static boolean flashing;
    /**
     * Shots taken on this level: fire and releaseShot add one unless boardHit or retrying is set.
     * checkLevelEnd allows another shot while this stays below the level's height.
     */
    static int levelCount;
    /**
     * Screen position where drawBall last placed the origin cue while aiming. followGuide steers
     * the bonus ball toward this point.
     */
    private static int targetX;
    private static int targetY;
    /**
     * Static, so a single 60 ms throttle on rotateLeft and rotateRight covers all instances
     * together.
     */
    private static long lastTickTime;
    public static int frameTick;
    /**
     * Tiles broken on this level. checkLevelEnd converts it into a percentage stored as the
     * level's rows and compares it with the level's width.
     */
    static int hitCount;
    static boolean paused;
    static boolean gameOver;
    static boolean canAim;
    static boolean hintShown;
    /**
     * Step counter for a scripted sequence. While it is non-zero, fire shows text id resultState +
     * 47 and advances it, releasing a full-power shot once it passes 3, and update sweeps the aim
     * back and forth on its own.
     */
    public static int resultState;
    public static boolean retrying;
    public static boolean menuOpen;
    public static boolean bonusActive;
    /**
     * Lets an 'l' hit stop the sound at most once per second.
     */
    public static long lastHitTime;
    public static boolean hasBonus;
    /**
     * update resets this to baseDelay on every tick; hasSupportAbove raises it by one raw unit, so
     * a supported ball comes to rest at a marginally higher speed.
     */
    private int delayFrames;
    /**
     * Arrow corners filled in by updateArrow, pulse and updatePosition. Points 1 to 4 form the
     * shaft as two triangles and points 5 to 7 form the head; paint fills all three triangles.
     */
    int arrowX1;
    int arrowY1;
    int arrowX2;
    int arrowY2;
    int arrowX3;
    int arrowY3;
    int arrowX4;
    int arrowY4;
    int arrowX5;
    int arrowY5;
    int arrowX6;
    int arrowY6;
    int arrowX7;
    int arrowY7;
    /**
     * handleHit sets this when the ball meets a solid face. The next update reflects the ball off
     * activeBall and then clears it.
     */
    boolean pendingShot;
    /**
     * checkNearTile sets this when the ball lies inside a nearby tile's rectangle; findHitPoint
     * then tests all four faces whatever the direction. Each flying update clears it at the end.
     */
    boolean nearBall;
    /**
     * The face findHitPoint tested last: 1 left, 2 right, 3 top, 4 bottom. bounce reads it to
     * choose the mirror axis, and handleHit uses 3 to decide whether a landing ball comes to rest.
     */
    int cushionSide;
    /**
     * Set when the ball stops on a 'j' or 'k' tile or at a bonus-mode wall. update then runs
     * checkResetHit on each at-rest tick until resetTimer passes 5, which takes six updates.
     */
    boolean resetPending;
    int resetTimer;
    public Image cueImage;
    public Image cueImageAlt;
    public Image cueImageThird;
    /**
     * The vector from origin to ball, recomputed by updatePosition and placeAtHit from direction
     * and segment length.
     */
    private int spriteWidth;
    private int spriteHeight;
    public boolean aimReady;
    Actor currentBall;
    private int savedWidth;
    /**
     * Cell map of the current level, keyed by column * 256 + row. Several methods reload it before
     * calling getTile, which reads whichever map was loaded last.
     */
    IntHashMap ballMap;
    private boolean visible;
    /**
     * The tile whose face caused pendingShot; the next update bounces off it and resets its
     * variant.
     */
    private Actor activeBall;
    /**
     * Created on the first phase-2 bonus update; startAiming sets it back to null for each bonus
     * shot.
     */
    private Projectile guideLine;
    private int bonusTimer;
    /**
     * Advanced once per followGuide call and wrapped at 7; it selects the end offsets of the two
     * extra bonus rays.
     */
    private int spinIndex;
    private GameScreen game;
    /**
     * Direction of the automatic aim sweep that update runs while resultState is set.
     */
    boolean sweepClockwise;

    /**
     * Stores the game and the pivot, then calls init, which also empties the static effect vectors
     * shared with any other instance.
     */
    public ShotController(GameScreen game, int x, int y)
    {
        this.game = game;
        this.originX = x;
        this.originY = y;
        this.init();
    }

    // Intersects the path with the open sides of the tile; sets cushionSide to the side that was hit.
    private Point2 findHitPoint(Actor tile, LineSegment path, int angle)
    {
        if (this.game.player.currentLevel != null)
        {
            // (-1, -1) marks no hit. The left face is always tried first, and every later face
            // only while aimTarget still holds (-1, -1).
            this.aimTarget.set(-1, -1);
            this.ballMap = this.game.player.currentLevel.getCells();
            // A face is skipped only when both this tile and the cell across that face are
            // obstacles, so a face buried between two obstacles is never tested.
            Actor neighbour = this.getTile(tile.positionX - 1, tile.row);
            if (!this.isObstacle(tile) || !this.isObstacle(neighbour))
            {
                // The left face is tested for directions up to 180 degrees, which all have a
                // rightward component, or for any direction when nearBall is set.
                if (this.nearBall || angle >= 4 && angle <= halfTurn)
                {
                    for (int step = 0; step < 6; step += 2)
                    {
                        if (this.aimTarget.x != -1 && this.aimTarget.y != -1)
                        {
                            this.aimTarget.x -= step;
                            break;
                        }

                        this.cornerStart.set(tile.x + step, tile.y);
                        this.cornerEnd.set(tile.x + step, tile.y + 26);
                        this.pocketSweep.setEndpoints(this.cornerStart, this.cornerEnd);
                        this.aimTarget = LineSegment.intersectSegments(path, this.pocketSweep);
                        // Written on every attempt, but later faces are skipped after a hit, so on
                        // return it names the face that was hit.
                        this.cushionSide = 1;
                    }
                }
            }

            neighbour = this.getTile(tile.positionX, tile.row - 1);
            if (!this.isObstacle(tile) || !this.isObstacle(neighbour))
            {
                // The top face is tested for directions from 90 to 270 degrees, the ones moving
                // down, or for any direction when nearBall is set.
                if (this.nearBall || angle >= quarterTurn && angle <= threeQuarterTurn)
                {
                    if (this.aimTarget.x == -1 && this.aimTarget.y == -1)
                    {
                        // Eight horizontal lines from 0 to 14 pixels below the top edge, 20 pixels
                        // wide. A crossing is pulled upward by the next step, so a hit on the
                        // first line ends 2 pixels above the tile.
                        for (int step = 0; step < 15; step += 2)
                        {
                            if (this.aimTarget.x != -1 && this.aimTarget.y != -1)
                            {
                                this.aimTarget.y -= step;
                                break;
                            }

                            this.cornerStart.set(tile.x, tile.y + step);
                            this.cornerEnd.set(tile.x + 20, tile.y + step);
                            this.pocketSweep.setEndpoints(this.cornerStart, this.cornerEnd);
                            this.aimTarget = LineSegment.intersectSegments(path, this.pocketSweep);
                            this.cushionSide = 3;
                        }
                    }
                }
            }

            neighbour = this.getTile(tile.positionX, tile.row + 1);
            if (!this.isObstacle(tile) || !this.isObstacle(neighbour))
            {
                // The bottom face is tested for directions of 270 degrees and above or 90 and
                // below, which move up, or for any direction when nearBall is set.
                if (this.nearBall || angle >= threeQuarterTurn || angle <= quarterTurn)
                {
                    if (this.aimTarget.x == -1 && this.aimTarget.y == -1)
                    {
                        for (int step = 0; step < 6; step += 2)
                        {
                            if (this.aimTarget.x != -1 && this.aimTarget.y != -1)
                            {
                                Point2 hit = this.aimTarget;
                                hit.y += step;
                                break;
                            }

                            this.cornerStart.set(tile.x, tile.y + 26 - step);
                            this.cornerEnd.set(tile.x + 20, tile.y + 26 - step);
                            this.pocketSweep.setEndpoints(this.cornerStart, this.cornerEnd);
                            this.aimTarget = LineSegment.intersectSegments(path, this.pocketSweep);
                            this.cushionSide = 4;
                        }
                    }
                }
            }

            neighbour = this.getTile(tile.positionX + 1, tile.row);
            if (!this.isObstacle(tile) || !this.isObstacle(neighbour))
            {
                // The right face is tested for directions from 180 to 360 degrees, which move
                // left, or for any direction when nearBall is set.
                if (this.nearBall || angle >= halfTurn && angle <= fullTurn)
                {
                    if (this.aimTarget.x == -1 && this.aimTarget.y == -1)
                    {
                        for (int step = 0; step < 9; step += 3)
                        {
                            if (this.aimTarget.x != -1 && this.aimTarget.y != -1)
                            {
                                Point2 hit = this.aimTarget;
                                hit.x += step;
                                break;
                            }

                            this.cornerStart.set(tile.x + 20 - step, tile.y);
                            this.cornerEnd.set(tile.x + 20 - step, tile.y + 26);
                            this.pocketSweep.setEndpoints(this.cornerStart, this.cornerEnd);
                            this.aimTarget = LineSegment.intersectSegments(path, this.pocketSweep);
                            this.cushionSide = 2;
                        }
                    }
                }
            }
        }

        return this.aimTarget;
    }

    /**
     * Applies one hit on a tile. byBall is true for the ball and false for a spark or a marker;
     * chained marks a replay from pendingBlocks. Inactive tiles are ignored. Pressed tiles and 'l'
     * act as walls that stop or deflect the ball, 'j' and 'k' end the shot, and the listed
     * breakable types deactivate and let the ball pass.
     */
    private void handleHit(Actor tile, boolean byBall, Position spark, Marker marker, boolean chained)
    {
        if (tile.isActive())
        {
            // Pressed tiles are solid: they absorb sparks and markers, and the ball either rests
            // or bounces.
            if (tile.isPressed())
            {
                if (!byBall)
                {
                    if (spark != null)
                        projectiles.removeElement(spark);

                    if (marker != null)
                        markers.removeElement(marker);

                }
                else
                {
                    // Moves the ball to the crossing found by findHitPoint and rebuilds the
                    // segment behind it.
                    this.ballX = this.aimTarget.x;
                    this.ballY = this.aimTarget.y;
                    this.placeAtHit();
                    if (this.bonusModeFlag)
                    {
                        this.resetPending = true;
                        this.resetShot();
                    }
                    else if (this.cushionSide == 3 && this.turnRate <= this.delayFrames)
                    {
                        this.pendingShot = false;
                        this.resetShot();
                    }
                    else
                    {
                        // Otherwise the reflection is deferred: the next update calls bounce using
                        // this tile and cushionSide.
                        this.activeBall = tile;
                        this.pendingShot = true;
                    }
                }
            }
            else
            {
                switch (tile.getType())
                {
                    // Plain breakable types: the ball keeps going (hitDuringMove), and each type
                    // adds its own effect below.
                    case '1':
                    case '3':
                    case '8':
                    case '9':
                    case 'a':
                        ++hitCount;
                        this.hitDuringMove = true;
                        tile.deactivate();
                        if (tile.getType() == '9')
                        {
                            LevelMenu.dualView = true;
                        }

                        if (tile.getType() == '8')
                        {
                            ShotController.hasBonus = true;
                        }

                        if (tile.getType() == 'a')
                        {
                            this.spawnMarker(tile);
                        }

                        // These three raise the level's height. checkLevelEnd compares the height
                        // with levelCount, so each one grants one more shot.
                        if (tile.getType() == '9' || tile.getType() == '3' || tile.getType() == '8')
                        {
                            this.game.player.getCurrentLevel().setHeight(this.game.player.getCurrentLevel().getHeight() + 1);
                        }
                        break;
                    // Breaks into eight sparks, which fly for five updates and can break further
                    // tiles.
                    case '2':
                        ++hitCount;
                        this.hitDuringMove = true;
                        tile.deactivate();
                        this.spawnSparks(tile);
                        if (LevelMenu.levelId == '\u143e')
                        {
                            this.game.player.paintFlag = true;
                        }
                        break;
                    // Starts the flash, hides the ball through lockShot and ends the shot;
                    // hitDuringMove stays false, so update's scan stops. Every active tile in the
                    // surrounding 5x5 block is queued and replayed as a chained hit on the next
                    // update, so adjacent '5' tiles spread the blast one ring per update.
                    case '5':
                    {
                        flashCount = 0;
                        flashing = true;
                        this.lockShot = true;
                        ++hitCount;
                        tile.deactivate();
                        this.resetShot();

                        Actor[] around = this.getNeighbours(tile.x, tile.y, false);

                        for (int index = 0; index < around.length; ++index)
                        {
                            if (around[index] != null && around[index].isActive())
                            {
                                pendingBlocks.addElement(around[index]);
                            }
                        }

                        if (marker != null)
                        {
                            markers.removeElement(marker);
                        }

                        if (LevelMenu.levelId == '\u143e')
                        {
                            this.game.player.paintFlag = true;
                        }
                        break;
                    }
                    // Breaks and, unless chained, turns neighbouring breakable tiles into pressed
                    // tiles, which then act as walls. Other '6' tiles are left alone.
                    case '6':
                    {
                        ++hitCount;
                        this.hitDuringMove = true;
                        tile.deactivate();
                        Actor[] around = this.getNeighbours(tile.x, tile.y, false);
                        if (!chained)
                        {
                            for (int index = 0; index < around.length; ++index)
                            {
                                if (this.isBreakable(around[index]) && around[index].getType() != '6')
                                {
                                    around[index].setPressed(true);
                                }
                            }
                        }
                        break;
                    }
                    // A ball hit stops the ball at the crossing, ends the shot and starts the
                    // resetPending scan, and a spark is removed. The tile is deactivated in every
                    // case, chained or not, but a marker is left in flight.
                    case 'j':
                        if (byBall && !this.inPlay)
                        {
                            this.game.stopSound();
                        }

                        if (chained)
                        {
                        }
                        else if (byBall)
                        {
                            this.resetPending = true;
                            this.ballX = this.aimTarget.x;
                            this.ballY = this.aimTarget.y;
                            this.placeAtHit();
                            this.resetShot();
                        }
                        else if (spark != null)
                        {
                            projectiles.removeElement(spark);
                        }

                        tile.deactivate();
                        break;
                    // Like 'j', except that the tile stays active, a chained hit changes nothing,
                    // and markers are removed as well as sparks.
                    case 'k':
                        if (byBall && !this.inPlay)
                        {
                            this.game.stopSound();
                        }

                        if (chained)
                        {
                            return;
                        }

                        if (byBall)
                        {
                            this.resetPending = true;
                            this.ballX = this.aimTarget.x;
                            this.ballY = this.aimTarget.y;
                            this.placeAtHit();
                            this.resetShot();
                        }
                        else
                        {
                            if (spark != null)
                            {
                                projectiles.removeElement(spark);
                            }

                            if (marker != null)
                            {
                                markers.removeElement(marker);
                            }
                        }
                        break;
                    // A permanent wall that is never deactivated. A ball hit stops the sound at
                    // most once per second while visible, then rests or bounces like a pressed
                    // tile, recording through setVariant whether it bounced and from which face.
                    case 'l':
                        if (byBall && this.visible && (lastHitTime == 0L || System.currentTimeMillis() - lastHitTime > 1000L))
                        {
                            lastHitTime = System.currentTimeMillis();
                            this.game.stopSound();
                        }

                        if (chained)
                        {
                            return;
                        }

                        if (!byBall)
                        {
                            if (spark != null)
                            {
                                projectiles.removeElement(spark);
                            }

                            if (marker != null)
                            {
                                markers.removeElement(marker);
                            }
                        }
                        else
                        {
                            this.ballX = this.aimTarget.x;
                            this.ballY = this.aimTarget.y;
                            this.placeAtHit();
                            if (this.bonusModeFlag)
                            {
                                this.resetPending = true;
                                this.resetShot();
                            }
                            else if (this.cushionSide == 3 && this.turnRate <= this.delayFrames)
                            {
                                this.pendingShot = false;
                                this.resetShot();
                                tile.setVariant(false, this.cushionSide);
                            }
                            else
                            {
                                this.activeBall = tile;
                                this.pendingShot = true;
                                tile.setVariant(true, this.cushionSide);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Places the spark's tail 7 pixels behind its head along its direction, in top and index,
     * which paint uses as the other end of the spark's line. Heading 90 degrees at x 50, the tail
     * sits at 43.
     */
    private void updateTrail(Position spark)
    {
        int dx = FixedPoint.floor(this.xComponent(spark.direction, FixedPoint.toFixed(7)));
        int dy = FixedPoint.floor(this.yComponent(spark.direction, FixedPoint.toFixed(7)));
        spark.top = spark.x - dx;
        spark.index = spark.y - dy;
    }

    /**
     * Selection sort on positionY, ascending, which getNeighbours and getTilesAhead fill with each
     * tile's distance. Ties go to the later tile because of <=. A null in the current slot is
     * never swapped out, since every comparison needs both entries non-null.
     */
    private void sortByDistance(Actor[] tiles)
    {
        for (int current = 0; current < tiles.length - 1; ++current)
        {
            int nearest = current;

            for (int other = current + 1; other < tiles.length; ++other)
            {
                if (tiles[other] != null && tiles[nearest] != null && tiles[other].positionY <= tiles[nearest].positionY)
                {
                    nearest = other;
                }
            }

            Actor swap = tiles[current];
            tiles[current] = tiles[nearest];
            tiles[nearest] = swap;
        }

    }

    /**
     * Checks the three cells two rows above the tile and the two cells diagonally above it. If any
     * is solid, delayFrames rises by one raw unit and the method returns true. The cell directly
     * above is not checked, and without a level the result is false.
     */
    private boolean hasSupportAbove(Actor tile)
    {
        boolean found;
        if (this.game.player.currentLevel != null)
        {
            this.ballMap = this.game.player.currentLevel.getCells();
            int row = tile.row;
            int column = tile.positionX;
            if (!this.isSolid(this.getTile(column - 1, row - 2)) && !this.isSolid(this.getTile(column, row - 2)) && !this.isSolid(this.getTile(column + 1, row - 2)) && !this.isSolid(this.getTile(column - 1, row - 1)))
            {
                ++column;
                if (!this.isSolid(this.getTile(column, row - 1)))
                {
                    return false;
                }
            }

            this.delayFrames = this.baseDelay + 1;
            found = true;
        }
        else
        {
            found = false;
        }

        return found;
    }

    /**
     * Solid means an active 'l' tile or an active pressed tile.
     */
    private boolean isSolid(Object cell)
    {
        Actor tile = (Actor) cell;
        return tile != null && tile.isActive() && (tile.getType() == 'l' || tile.isPressed());
    }

    /**
     * Returns the 25 cells of the 5x5 block around the pixel (x, y), column by column; empty cells
     * are null and so is every cell when there is no level. The probe Actor only supplies the
     * grid's pixel offset, and when (x - offsetX) is 125, columns 4 to 8 are read. With sort set,
     * each tile's positionY is overwritten with its distance and the array is ordered nearest
     * first.
     */
    private Actor[] getNeighbours(int x, int y, boolean sort)
    {
        Actor[] tiles = new Actor[25];
        if (this.game.player.currentLevel != null)
        {
            this.ballMap = this.game.player.currentLevel.getCells();
            Actor probe = new Actor(0, 0, '0');
            int column = (x - probe.offsetX) / 20;
            int row = (y - probe.offsetY) / 26;
            int index = 0;

            for (int c = column - 2; c <= column + 2; ++c)
            {
                for (int r = row - 2; r <= row + 2; ++r)
                {
                    tiles[index] = this.getTile(c, r);
                    ++index;
                }
            }

            if (sort)
            {
                for (int k = 0; k < tiles.length; ++k)
                {
                    if (tiles[k] != null)
                    {
                        int dx = FixedPoint.toFixed(tiles[k].x) - FixedPoint.toFixed(x);
                        int dy = FixedPoint.toFixed(tiles[k].y) - FixedPoint.toFixed(y);
                        // Pixel distance through fixed-point square root: a tile 30 pixels right
                        // of and 40 pixels below (x, y) gets 50.
                        tiles[k].positionY = FixedPoint.floor(FixedPoint.sqrt(FixedPoint.multiply(dx, dx) + FixedPoint.multiply(dy, dy)));
                    }
                }
            }

            if (sort)
            {
                this.sortByDistance(tiles);
            }
        }

        return tiles;
    }

    // Collects the tiles in the quadrant the angle points into; size 1..4 gives a 2x2..5x5 block.
    private Actor[] getTilesAhead(int x, int y, boolean sort, int size, int angle)
    {
        Actor[] tiles = null;
        if (this.game != null && this.game.player != null && this.game.player.currentLevel != null)
        {
            this.ballMap = this.game.player.currentLevel.getCells();
            // Block sizes 1 to 4 need 4, 9, 16 and 25 slots.
            if (size == 1)
            {
                tiles = new Actor[4];
            }
            else if (size == 2)
            {
                tiles = new Actor[9];
            }
            else if (size == 3)
            {
                tiles = new Actor[16];
            }
            else if (size == 4)
            {
                tiles = new Actor[25];
            }

            this.game.player.currentLevel.getCells();
            // Built only to read the grid's pixel offset, so that (x, y) maps to a column 20
            // pixels wide and a row 26 pixels tall.
            Actor probe = new Actor(0, 0, '0');
            int column = (x - probe.offsetX) / 20;
            int row = (y - probe.offsetY) / 26;
            int index = 0;

            int slot;
            // Up-right quadrant, up to 90 degrees: starting from the ball's own cell, columns
            // increase and rows decrease.
            if (angle >= 4 && angle <= quarterTurn)
            {
                tiles[0] = this.getTile(column, row);
                tiles[1] = this.getTile(column, row - 1);
                tiles[2] = this.getTile(column + 1, row);
                // index tracks the next free slot: 4 after the 2x2 block, 9 after 3x3, 16 after
                // size 3, and 24 after size 4, which leaves the last of the 25 slots null.
                index = index + 1;
                index = index + 1;
                index = index + 1;
                index = index + 1;
                tiles[3] = this.getTile(column + 1, row - 1);
                if (size > 1)
                {
                    ++index;
                    tiles[4] = this.getTile(column, row - 2);
                    tiles[5] = this.getTile(column + 1, row - 2);
                    tiles[6] = this.getTile(column + 2, row);
                    tiles[7] = this.getTile(column + 2, row - 1);
                    index = index + 1;
                    index = index + 1;
                    index = index + 1;
                    index = index + 1;
                    tiles[8] = this.getTile(column + 2, row - 2);
                }

                if (size >= 3)
                {
                    slot = index++;
                    tiles[slot] = this.getTile(column, row - 3);
                    slot = index++;
                    tiles[slot] = this.getTile(column + 1, row - 3);
                    slot = index++;
                    tiles[slot] = this.getTile(column + 2, row - 3);

                    for (int k = 0; k < 4; ++k)
                    {
                        tiles[index] = this.getTile(column + 3, row - k);
                        ++index;
                    }
                }

                if (size >= 4)
                {
                    slot = index++;
                    tiles[slot] = this.getTile(column, row - 4);
                    slot = index++;
                    tiles[slot] = this.getTile(column + 1, row - 4);
                    slot = index++;
                    tiles[slot] = this.getTile(column + 2, row - 4);

                    for (int k = 0; k < 5; ++k)
                    {
                        tiles[index] = this.getTile(column + 4, row - k);
                        ++index;
                    }
                }
            }
            else if (angle > quarterTurn && angle <= halfTurn)
            {
                tiles[0] = this.getTile(column, row);
                tiles[1] = this.getTile(column, row + 1);
                tiles[2] = this.getTile(column + 1, row);
                index = index + 1;
                index = index + 1;
                index = index + 1;
                index = index + 1;
                tiles[3] = this.getTile(column + 1, row + 1);
                if (size > 1)
                {
                    ++index;
                    tiles[4] = this.getTile(column + 1, row + 2);
                    tiles[5] = this.getTile(column, row + 2);
                    tiles[6] = this.getTile(column + 2, row);
                    tiles[7] = this.getTile(column + 2, row + 1);
                    index = index + 1;
                    index = index + 1;
                    index = index + 1;
                    index = index + 1;
                    tiles[8] = this.getTile(column + 2, row + 2);
                }

                if (size >= 3)
                {
                    slot = index++;
                    tiles[slot] = this.getTile(column, row + 3);
                    slot = index++;
                    tiles[slot] = this.getTile(column + 1, row + 3);
                    slot = index++;
                    tiles[slot] = this.getTile(column + 2, row + 3);

                    for (int k = 0; k < 4; ++k)
                    {
                        tiles[index] = this.getTile(column + 3, row + k);
                        ++index;
                    }
                }

                if (size >= 4)
                {
                    slot = index++;
                    tiles[slot] = this.getTile(column, row + 4);
                    slot = index++;
                    tiles[slot] = this.getTile(column + 1, row + 4);
                    slot = index++;
                    tiles[slot] = this.getTile(column + 2, row + 4);

                    for (int k = 0; k < 5; ++k)
                    {
                        tiles[index] = this.getTile(column + 4, row + k);
                        ++index;
                    }
                }
            }
            else if (angle > halfTurn && angle <= threeQuarterTurn)
            {
                tiles[0] = this.getTile(column, row);
                tiles[1] = this.getTile(column, row + 1);
                tiles[2] = this.getTile(column - 1, row);
                index = index + 1;
                index = index + 1;
                index = index + 1;
                index = index + 1;
                tiles[3] = this.getTile(column - 1, row + 1);
                if (size > 1)
                {
                    ++index;
                    tiles[4] = this.getTile(column, row + 2);
                    tiles[5] = this.getTile(column - 1, row + 2);
                    tiles[6] = this.getTile(column - 2, row);
                    tiles[7] = this.getTile(column - 2, row + 1);
                    index = index + 1;
                    index = index + 1;
                    index = index + 1;
                    index = index + 1;
                    tiles[8] = this.getTile(column - 2, row + 2);
                }

                if (size >= 3)
                {
                    slot = index++;
                    tiles[slot] = this.getTile(column, row + 3);
                    slot = index++;
                    tiles[slot] = this.getTile(column - 1, row + 3);
                    slot = index++;
                    tiles[slot] = this.getTile(column - 2, row + 3);

                    for (int k = 0; k < 4; ++k)
                    {
                        tiles[index] = this.getTile(column - 3, row + k);
                        ++index;
                    }
                }

                if (size >= 4)
                {
                    slot = index++;
                    tiles[slot] = this.getTile(column, row + 4);
                    slot = index++;
                    tiles[slot] = this.getTile(column - 1, row + 4);
                    slot = index++;
                    tiles[slot] = this.getTile(column - 2, row + 4);

                    for (int k = 0; k < 5; ++k)
                    {
                        tiles[index] = this.getTile(column - 4, row + k);
                        ++index;
                    }
                }
            }
            else if (angle > threeQuarterTurn && angle <= fullTurn)
            {
                tiles[0] = this.getTile(column, row);
                tiles[1] = this.getTile(column, row - 1);
                tiles[2] = this.getTile(column - 1, row);
                index = index + 1;
                index = index + 1;
                index = index + 1;
                index = index + 1;
                tiles[3] = this.getTile(column - 1, row - 1);
                if (size > 1)
                {
                    ++index;
                    tiles[4] = this.getTile(column, row - 2);
                    tiles[5] = this.getTile(column - 1, row - 2);
                    tiles[6] = this.getTile(column - 2, row);
                    tiles[7] = this.getTile(column - 2, row - 1);
                    index = index + 1;
                    index = index + 1;
                    index = index + 1;
                    index = index + 1;
                    tiles[8] = this.getTile(column - 2, row - 2);
                }

                if (size >= 3)
                {
                    slot = index++;
                    tiles[slot] = this.getTile(column, row - 3);
                    slot = index++;
                    tiles[slot] = this.getTile(column - 1, row - 3);
                    slot = index++;
                    tiles[slot] = this.getTile(column - 2, row - 3);

                    for (int k = 0; k < 4; ++k)
                    {
                        tiles[index] = this.getTile(column - 3, row - k);
                        ++index;
                    }
                }

                if (size >= 4)
                {
                    slot = index++;
                    tiles[slot] = this.getTile(column, row - 4);
                    slot = index++;
                    tiles[slot] = this.getTile(column - 1, row - 4);
                    slot = index++;
                    tiles[slot] = this.getTile(column - 2, row - 4);

                    for (int k = 0; k < 5; ++k)
                    {
                        tiles[index] = this.getTile(column - 4, row - k);
                        ++index;
                    }
                }
            }

            // Same distance fill as getNeighbours, so that a sort visits near tiles first.
            if (sort)
            {
                for (int k = 0; k < tiles.length; ++k)
                {
                    if (tiles[k] != null)
                    {
                        int dx = FixedPoint.toFixed(tiles[k].x) - FixedPoint.toFixed(x);
                        int dy = FixedPoint.toFixed(tiles[k].y) - FixedPoint.toFixed(y);
                        tiles[k].positionY = FixedPoint.floor(FixedPoint.sqrt(FixedPoint.multiply(dx, dx) + FixedPoint.multiply(dy, dy)));
                    }
                }
            }

            if (sort)
            {
                this.sortByDistance(tiles);
            }
        }

        return tiles;
    }

    /**
     * Horizontal part of a vector of the given length and angle, worked out per quadrant so each
     * trig call receives 0 to 90 degrees. The effect is sin(angle) * length, positive to the
     * right: 45 degrees with length 20 gives about 14.1, and 270 gives -20.
     */
    private int xComponent(int angle, int length)
    {
        int result = 4;
        if (angle >= 0 || angle >= 4)
        {
            if (angle <= quarterTurn)
            {
                return FixedPoint.multiply(cosDegrees(quarterTurn - angle), length);
            }
        }

        if (angle > quarterTurn && angle <= halfTurn)
        {
            result = FixedPoint.multiply(sinDegrees(halfTurn - angle), length);
        }
        else if (angle > halfTurn && angle <= threeQuarterTurn)
        {
            result = FixedPoint.multiply(FixedPoint.multiply(FixedPoint.toFixed(-1), cosDegrees(threeQuarterTurn - angle)), length);
        }
        else if (angle > halfTurn && angle <= fullTurn)
        {
            result = FixedPoint.multiply(FixedPoint.multiply(FixedPoint.toFixed(-1), sinDegrees(fullTurn - angle)), length);
        }

        return result;
    }

    /**
     * The new marker then flies in updateMarkers and breaks tiles in its path.
     */
    private void spawnMarker(Actor tile)
    {
        markers.addElement(new Marker(tile.x, tile.y));
    }

    /**
     * Draws the cue at the origin and the ball at ballX/ballY for the direction rounded down to 5
     * degrees. The angle within a quadrant picks the sprite index (0, 9, 1, 2 up to 17, with 90
     * and 270 giving 18), and the quadrant picks frame 0, 5, 3 or 6 and which offset table feeds
     * which axis.
     */
    private void drawBall(Graphics g)
    {
        int iconIndex = 0;
        // Integer division truncates to the 5-degree step: 47.3 degrees becomes 45, and 358
        // becomes 355.
        int angle = FixedPoint.floor(this.direction) / 5 * 5;
        if (angle == 360)
        {
            angle = 0;
        }

        switch (angle)
        {
            case 0:
            case 180:
            case 360:
                iconIndex = 0;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 0;
                    iconIndex = 0;
                }
                break;
            case 5:
            case 95:
            case 185:
            case 275:
                iconIndex = 9;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 9;
                }
                break;
            case 10:
            case 100:
            case 190:
            case 280:
                iconIndex = 1;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 1;
                }
                break;
            case 15:
            case 105:
            case 195:
            case 285:
                iconIndex = 2;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 2;
                }
                break;
            case 20:
            case 110:
            case 200:
            case 290:
                iconIndex = 3;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 3;
                    iconIndex = 3;
                }
                else
                {
                    iconIndex = 3;
                }
                break;
            case 25:
            case 115:
            case 205:
            case 295:
                iconIndex = 4;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 4;
                }
                break;
            case 30:
            case 120:
            case 210:
            case 300:
                iconIndex = 5;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 5;
                    iconIndex = 5;
                }
                else
                {
                    iconIndex = 5;
                }
                break;
            case 35:
            case 125:
            case 215:
            case 305:
                iconIndex = 6;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 6;
                    iconIndex = 6;
                }
                else
                {
                    iconIndex = 6;
                }
                break;
            case 40:
            case 130:
            case 220:
            case 310:
                iconIndex = 7;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 7;
                }
                break;
            case 45:
            case 135:
            case 225:
            case 315:
                iconIndex = 8;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 8;
                }
                break;
            case 50:
            case 140:
            case 230:
            case 320:
                iconIndex = 10;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 10;
                }
                break;
            case 55:
            case 145:
            case 235:
            case 325:
                iconIndex = 11;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 11;
                }
                break;
            case 60:
            case 150:
            case 240:
            case 330:
                iconIndex = 12;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 12;
                }
                break;
            case 65:
            case 155:
            case 245:
            case 335:
                iconIndex = 13;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 13;
                }
                break;
            case 70:
            case 160:
            case 250:
            case 340:
                iconIndex = 14;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 14;
                }
                break;
            case 75:
            case 165:
            case 255:
            case 345:
                iconIndex = 15;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 15;
                }
                break;
            case 80:
            case 170:
            case 260:
            case 350:
                iconIndex = 16;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 16;
                }
                break;
            case 85:
            case 175:
            case 265:
            case 355:
                iconIndex = 17;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 17;
                }
                break;
            case 90:
            case 270:
                iconIndex = 18;
                if (this.inPlay && canAim)
                {
                    buttonIndex = 18;
                }
                break;
        }

        // Only the first quadrant (0 to 90 inclusive) uses this step, so 90 reads the last of the
        // 19 offsets.
        int step = angle / 5;
        int ballLeft;
        int ballTop;
        int frame;
        // Second quadrant: frame 5 with the X and Y tables swapped against the sprite width. At
        // 135 degrees the offset index is 9.
        if (angle > 90 && angle < 180)
        {
            int offset = (angle - 90) / 5;
            ballLeft = this.ballX - (LevelMenu.iconSprites[iconIndex].getWidth(5) - cueOffsetY[offset]);
            ballTop = this.ballY - cueOffsetX[offset];
            if (this.inPlay && canAim)
            {
                targetX = this.originX - (LevelMenu.buttonSprites[buttonIndex].getWidth(5) - targetOffsetY[offset]);
                targetY = this.originY - targetOffsetX[offset];
            }

            frame = 5;
        }
        else if (angle >= 180 && angle <= 270)
        {
            int offset = (angle - 180) / 5;
            ballLeft = this.ballX - (LevelMenu.iconSprites[iconIndex].getWidth(3) - cueOffsetX[offset]);
            ballTop = this.ballY - (LevelMenu.iconSprites[iconIndex].getHeight(3) - cueOffsetY[offset]);
            if (this.inPlay && canAim)
            {
                targetX = this.originX - (LevelMenu.buttonSprites[buttonIndex].getWidth(3) - targetOffsetX[offset]);
                targetY = this.originY - (LevelMenu.buttonSprites[buttonIndex].getHeight(3) - targetOffsetY[offset]);
            }

            frame = 3;
        }
        else if (angle > 270 && angle < 360)
        {
            int offset = (angle - 270) / 5;
            ballLeft = this.ballX - cueOffsetY[offset];
            ballTop = this.ballY - (LevelMenu.iconSprites[iconIndex].getHeight(6) - cueOffsetX[offset]);
            if (this.inPlay && canAim)
            {
                targetX = this.originX - targetOffsetY[offset];
                targetY = this.originY - (LevelMenu.buttonSprites[buttonIndex].getHeight(6) - targetOffsetX[offset]);
            }

            frame = 6;
        }
        else
        {
            ballLeft = this.ballX - cueOffsetX[step];
            ballTop = this.ballY - cueOffsetY[step];
            if (this.inPlay && canAim)
            {
                targetX = this.originX - targetOffsetX[step];
                targetY = this.originY - targetOffsetY[step];
            }

            frame = 0;
        }

        // Out of aiming, buttonAngle and buttonIndex keep their last values, so the cue at the
        // origin stays in its aimed pose.
        if (this.inPlay && canAim)
        {
            buttonAngle = frame;
        }

        LevelMenu.buttonSprites[buttonIndex].draw(g, targetX - LevelMenu.buttonSprites[buttonIndex].getX(buttonAngle), targetY - LevelMenu.buttonSprites[buttonIndex].getY(buttonAngle), buttonAngle);
        // The ball is hidden during a flash unless canAim is set, and during game over, pause or
        // lockShot. The bonus ball replaces it in flight.
        if ((!flashing || canAim) && !gameOver && !paused && !this.lockShot)
        {
            if (this.bonusModeFlag && (!this.inPlay || !canAim))
            {
                this.drawBonusBall(g);
            }
            else
            {
                LevelMenu.iconSprites[iconIndex].draw(g, ballLeft - LevelMenu.iconSprites[iconIndex].getX(frame), ballTop - LevelMenu.iconSprites[iconIndex].getY(frame), frame);
            }
        }
    }

    /**
     * Vertical part of a vector, -cos(angle) * length in effect. Screen y grows downward, so 0
     * degrees with length 20 gives -20 and 180 gives +20.
     */
    private int yComponent(int angle, int length)
    {
        int result = 4;
        if (angle >= 0 || angle >= 4)
        {
            if (angle <= quarterTurn)
            {
                return FixedPoint.multiply(FixedPoint.multiply(FixedPoint.toFixed(-1), sinDegrees(quarterTurn - angle)), length);
            }
        }

        if (angle > quarterTurn && angle <= halfTurn)
        {
            result = FixedPoint.multiply(cosDegrees(halfTurn - angle), length);
        }
        else if (angle > halfTurn && angle <= threeQuarterTurn)
        {
            result = FixedPoint.multiply(sinDegrees(threeQuarterTurn - angle), length);
        }
        else if (angle > halfTurn && angle <= fullTurn)
        {
            result = FixedPoint.multiply(FixedPoint.multiply(FixedPoint.toFixed(-1), cosDegrees(fullTurn - angle)), length);
        }

        return result;
    }

    /**
     * Splits the speed along direction and adds the constant downward pull of speedScale. Speed 10
     * at 90 degrees gives a velocity of (10, 1.5).
     */
    private void updateVelocity()
    {
        this.velocityX = this.xComponent(this.direction, this.turnRate) + this.xComponent(halfTurnCopy, this.speedScale);
        if (this.straightShot)
        {
            this.savedWidth = this.velocityX;
            this.velocityX = 4;
        }

        this.velocityY = this.yComponent(this.direction, this.turnRate) + this.yComponent(halfTurnCopy, this.speedScale);
    }

    /**
     * Eight sparks from the tile's centre (half of 20 by 26), headed at the raw value 4, then 45,
     * 90, 135, 180, 230, 270 and 315 degrees, each with length 20. The loop then refreshes the
     * trail of every spark in the shared vector, older ones included.
     */
    private void spawnSparks(Actor tile)
    {
        projectiles.addElement(new Position(tile.x + 10, tile.y + 13, 4, FixedPoint.toFixed(20)));
        projectiles.addElement(new Position(tile.x + 10, tile.y + 13, FixedPoint.toFixed(45), FixedPoint.toFixed(20)));
        projectiles.addElement(new Position(tile.x + 10, tile.y + 13, FixedPoint.toFixed(90), FixedPoint.toFixed(20)));
        projectiles.addElement(new Position(tile.x + 10, tile.y + 13, FixedPoint.toFixed(135), FixedPoint.toFixed(20)));
        projectiles.addElement(new Position(tile.x + 10, tile.y + 13, FixedPoint.toFixed(180), FixedPoint.toFixed(20)));
        projectiles.addElement(new Position(tile.x + 10, tile.y + 13, FixedPoint.toFixed(230), FixedPoint.toFixed(20)));
        projectiles.addElement(new Position(tile.x + 10, tile.y + 13, FixedPoint.toFixed(270), FixedPoint.toFixed(20)));
        projectiles.addElement(new Position(tile.x + 10, tile.y + 13, FixedPoint.toFixed(315), FixedPoint.toFixed(20)));

        for (int index = 0; index < projectiles.size(); ++index)
        {
            this.updateTrail((Position) projectiles.elementAt(index));
        }

    }

    /**
     * Steps through the seven bonus ball sprites as bonusCounter grows; frame 9, for example,
     * shows sprite 2 at offsets (4, 11).
     */
    private void drawBonusBall(Graphics g)
    {
        int frame = this.bonusCounter % 7;
        byte spriteIndex;
        switch (frame)
        {
            case 0:
                spriteIndex = 0;
                break;
            case 1:
                spriteIndex = 1;
                break;
            case 2:
                spriteIndex = 2;
                break;
            case 3:
                spriteIndex = 3;
                break;
            case 4:
                spriteIndex = 4;
                break;
            case 5:
                spriteIndex = 5;
                break;
            case 6:
                spriteIndex = 6;
                break;
            default:
                spriteIndex = 0;
        }

        LevelMenu.cursorSprites[spriteIndex].draw(g, this.ballX - dotOffsetX[frame], this.ballY - dotOffsetY[frame], 0);
    }

    // 3754936 is 180/pi in 16.16 fixed point.
    private int atanDegrees(int value)
    {
        return FixedPoint.multiply(FixedPoint.atan(value), 3754936);
    }

    /**
     * Each marker travels along the shared Marker.direction with a step that grows by Marker.UNIT
     * per update, so it speeds up. Its ray starts at the marker's bottom centre. Markers are
     * visited from the end because hits and the off-screen test remove them.
     */
    private void updateMarkers()
    {
        for (int index = markers.size() - 1; index >= 0; --index)
        {
            Marker marker = (Marker) markers.elementAt(index);
            marker.rotationY = this.xComponent(Marker.direction, marker.rotationX);
            marker.rotationZ = this.yComponent(Marker.direction, marker.rotationX);
            marker.rotationX += Marker.UNIT;
            this.rayStart.set(marker.x + 10, marker.y + 26);
            this.rayEnd.set(marker.x + 10 + FixedPoint.floor(marker.rotationY), marker.y + 26 + FixedPoint.floor(marker.rotationZ));
            this.cueSweepArea.setEndpoints(this.rayStart, this.rayEnd);
            Actor[] tiles;
            // The scan block grows with the step so that a long step cannot jump past tiles: under
            // 13 pixels a 2x2 block, under 26 a 3x3, under 52 a 4x4, otherwise a 5x5.
            if (FixedPoint.floor(marker.rotationX) < 13)
            {
                tiles = this.getTilesAhead(marker.x, marker.y, false, 1, Marker.direction);
            }
            else if (FixedPoint.floor(marker.rotationX) < 26)
            {
                tiles = this.getTilesAhead(marker.x, marker.y, false, 2, Marker.direction);
            }
            else if (FixedPoint.floor(marker.rotationX) < 52)
            {
                tiles = this.getTilesAhead(marker.x, marker.y, false, 3, Marker.direction);
            }
            else
            {
                tiles = this.getTilesAhead(marker.x, marker.y, false, 4, Marker.direction);
            }

            this.currentBall = null;

            for (int k = 0; k < tiles.length; ++k)
            {
                Actor tile = tiles[k];
                if (tile != null && tile.isActive())
                {
                    this.findHitPoint(tile, this.cueSweepArea, Marker.direction);
                    if (this.aimTarget.x != -1 || this.aimTarget.y != -1)
                    {
                        this.hitDuringMove = false;
                        this.handleHit(tile, false, null, marker, false);
                        boolean counted = this.hitDuringMove;
                    }
                }
            }

            marker.x += FixedPoint.floor(marker.rotationY);
            marker.y += FixedPoint.floor(marker.rotationZ);
            // Removed once its top is a full row height below the screen bottom.
            if (marker.y > GameScreen.screenHeight + 26)
            {
                markers.removeElement(marker);
            }
        }

    }

    /**
     * Obstacles are active 'l', 'j' or 'k' tiles or active pressed tiles; findHitPoint skips any
     * face shared by two of them.
     */
    private boolean isObstacle(Actor tile)
    {
        return tile != null && tile.isActive() && (tile.getType() == 'l' || tile.getType() == 'j' || tile.getType() == 'k' || tile.isPressed());
    }

    /**
     * Converts the asin result from radians to degrees with the same factor as atanDegrees.
     */
    private int asinDegrees(int value)
    {
        return FixedPoint.multiply(FixedPoint.asin(value), 3754936);
    }

    /**
     * Horizontal part of the vector rotated 90 degrees anticlockwise from direction, -cos(angle) *
     * length in effect, which points to the left of travel. Heading 0, it gives -length, to the
     * left.
     */
    private int perpX(int angle, int length)
    {
        int result = 4;
        if (angle >= 0 || angle >= 4)
        {
            if (angle <= quarterTurn)
            {
                return FixedPoint.multiply(FixedPoint.multiply(FixedPoint.toFixed(-1), cosDegrees(angle)), length);
            }
        }

        if (angle > quarterTurn && angle <= halfTurn)
        {
            result = FixedPoint.multiply(sinDegrees(angle - quarterTurn), length);
        }
        else if (angle > halfTurn && angle <= threeQuarterTurn)
        {
            result = FixedPoint.multiply(cosDegrees(angle - halfTurn), length);
        }
        else if (angle > halfTurn && angle <= fullTurn)
        {
            result = FixedPoint.multiply(FixedPoint.multiply(FixedPoint.toFixed(-1), sinDegrees(angle - threeQuarterTurn)), length);
        }

        return result;
    }

    /**
     * Moves each spark by Position.DEFAULT_LIMIT along its direction, testing the 2x2 block ahead
     * along the way. Iterating from the end keeps the remaining indices valid when handleHit
     * removes the current spark or appends new ones after a '2' tile breaks.
     */
    private void updateSparks()
    {
        for (int index = projectiles.size() - 1; index >= 0; --index)
        {
            Position spark = (Position) projectiles.elementAt(index);
            spark.width = this.xComponent(spark.direction, Position.DEFAULT_LIMIT);
            spark.depth = this.yComponent(spark.direction, Position.DEFAULT_LIMIT);
            this.sweepStart.set(spark.x, spark.y);
            this.sweepEnd.set(spark.x + FixedPoint.floor(spark.width), spark.y + FixedPoint.floor(spark.depth));
            this.cueSweep.setEndpoints(this.sweepStart, this.sweepEnd);
            Actor[] tiles = this.getTilesAhead(spark.x, spark.y, false, 1, spark.direction);
            this.currentBall = null;
            if (tiles != null)
            {
                for (int k = 0; k < tiles.length; ++k)
                {
                    Actor tile = tiles[k];
                    if (tile != null && tile.isActive())
                    {
                        this.findHitPoint(tile, this.cueSweep, spark.direction);
                        if (this.aimTarget.x != -1 || this.aimTarget.y != -1)
                        {
                            this.hitDuringMove = false;
                            this.handleHit(tile, false, spark, null, false);
                            boolean counted = this.hitDuringMove;
                        }
                    }
                }
            }

            spark.x += FixedPoint.floor(spark.width);
            spark.y += FixedPoint.floor(spark.depth);
            // Sparks live five updates; removing an already removed spark does nothing.
            ++spark.left;
            this.updateTrail(spark);
            if (spark.left >= 5)
            {
                projectiles.removeElement(spark);
            }
        }

    }

    /**
     * Breakable means any active tile except 'l', 'j' and 'k'; '6' hits press only these.
     */
    private boolean isBreakable(Actor tile)
    {
        return tile != null && tile.isActive() && tile.getType() != 'l' && tile.getType() != 'j' && tile.getType() != 'k';
    }

    // 1143 is pi/180 in 16.16 fixed point.
    private int cosDegrees(int angle)
    {
        return FixedPoint.cos(FixedPoint.multiply(1143, angle));
    }

    /**
     * Vertical part of the same left-hand perpendicular, -sin(angle) * length in effect. Heading
     * 90, it gives -length, pointing up.
     */
    private int perpY(int angle, int length)
    {
        int result = 4;
        if (angle >= 0 || angle >= 4)
        {
            if (angle <= quarterTurn)
            {
                return FixedPoint.multiply(FixedPoint.multiply(FixedPoint.toFixed(-1), sinDegrees(angle)), length);
            }
        }

        if (angle > quarterTurn && angle <= halfTurn)
        {
            result = FixedPoint.multiply(FixedPoint.multiply(FixedPoint.toFixed(-1), cosDegrees(angle - quarterTurn)), length);
        }
        else if (angle > halfTurn && angle <= threeQuarterTurn)
        {
            result = FixedPoint.multiply(sinDegrees(angle - halfTurn), length);
        }
        else if (angle > halfTurn && angle <= fullTurn)
        {
            result = FixedPoint.multiply(cosDegrees(angle - threeQuarterTurn), length);
        }

        return result;
    }

    /**
     * Replays every queued tile as a chained hit. Tiles appended during the loop by chained '5'
     * hits sit past the starting index, so they wait for the next update. A tile queued twice does
     * nothing the second time once a '5' or '6' hit has deactivated it.
     */
    private void processPendingBlocks()
    {
        for (int index = pendingBlocks.size() - 1; index >= 0; --index)
        {
            Actor tile = (Actor) pendingBlocks.elementAt(index);
            this.handleHit(tile, false, null, null, true);
            pendingBlocks.removeElement(tile);
        }

    }

    private int sinDegrees(int angle)
    {
        return FixedPoint.sin(FixedPoint.multiply(1143, angle));
    }

    /**
     * Scans a fixed 12 by 9 grid for the first active tile whose rectangle, widened by one pixel,
     * contains the ball, and replays it as a ball hit. It runs for a few updates after a shot ends
     * on a 'j' or 'k' tile.
     */
    private void checkResetHit()
    {
        if (this.game.player.currentLevel != null)
        {
            this.ballMap = this.game.player.currentLevel.getCells();

            for (int column = 0; column < 12; ++column)
            {
                for (int row = 0; row < 9; ++row)
                {
                    Actor tile = this.getTile(column, row);
                    if (tile != null && tile.isActive() && this.ballX >= tile.x && this.ballX <= tile.x + 20 + 1 && this.ballY >= tile.y && this.ballY <= tile.y + 26 + 1)
                    {
                        this.handleHit(tile, true, null, null, false);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Bonus phase 2: a Projectile aimed from the ball to the origin cue's position at speed
     * pulseStep + 20 supplies each update's movement. It also advances spinIndex, which moves the
     * ends of the side rays.
     */
    private void followGuide()
    {
        if (this.guideLine == null)
        {
            this.guideLine = new Projectile();
            this.guideLine.aimAt(new Point2(this.ballX, this.ballY), new Point2(targetX, targetY), this.pulseStep + 20, 0);
            this.guideLine.setRunning(true);
            this.guideLine.setPaused(true);
        }

        this.guideLine.update(FixedMath.parseFixed("0.1"));
        this.velocityX = FixedPoint.toFixed(this.guideLine.moveDelta.x);
        this.velocityY = FixedPoint.toFixed(this.guideLine.moveDelta.y);
        ++this.spinIndex;
        if (this.spinIndex > dotOffsetX.length - 1)
        {
            this.spinIndex = 0;
        }

    }

    /**
     * Ends a shot. The ball counts as at rest (inPlay) but canAim stays false, so updatePosition
     * keeps it around centerX/centerY where it stopped, and update's end-of-level check can run.
     */
    private void resetShot()
    {
        if (retrying)
        {
            retrying = false;
            this.game.player.scrollX = GameScreen.screenWidth;
        }
        frameTick = 0;
        this.turnRate = 4;
        this.inPlay = true;
        this.updatePosition();
    }

    /**
     * Mirrors direction across the face in cushionSide and keeps 6/7 of the speed. At 45 degrees,
     * a left-face hit gives 315 and any other face gives 135; at 225 degrees, a right-face hit
     * gives 135 and any other gives 315. Speed 35 falls to 30.
     */
    private void bounce()
    {
        if (this.direction >= 4 && this.direction <= quarterTurn)
        {
            if (this.cushionSide == 1)
            {
                this.direction = fullTurn - this.direction;
            }
            else
            {
                this.direction = halfTurn - this.direction;
            }

            this.turnRate = FixedPoint.multiply(this.turnRate, FixedPoint.divide(FixedPoint.toFixed(6), FixedPoint.toFixed(7)));
        }
        else if (this.direction > quarterTurn && this.direction <= halfTurn)
        {
            if (this.cushionSide == 1)
            {
                this.direction = threeQuarterTurn - (this.direction - quarterTurn);
            }
            else
            {
                this.direction = quarterTurn - (this.direction - quarterTurn);
            }

            this.turnRate = FixedPoint.multiply(this.turnRate, FixedPoint.divide(FixedPoint.toFixed(6), FixedPoint.toFixed(7)));
        }
        else if (this.direction > halfTurn && this.direction <= threeQuarterTurn)
        {
            if (this.cushionSide == 2)
            {
                this.direction = quarterTurn + (threeQuarterTurn - this.direction);
            }
            else
            {
                this.direction = threeQuarterTurn + (threeQuarterTurn - this.direction);
            }

            this.turnRate = FixedPoint.multiply(this.turnRate, FixedPoint.divide(FixedPoint.toFixed(6), FixedPoint.toFixed(7)));
        }
        else if (this.direction >= threeQuarterTurn && this.direction <= fullTurn)
        {
            if (this.cushionSide == 2)
            {
                this.direction = fullTurn - this.direction;
            }
            else
            {
                this.direction = threeQuarterTurn - (this.direction - threeQuarterTurn);
            }

            this.turnRate = FixedPoint.multiply(this.turnRate, FixedPoint.divide(FixedPoint.toFixed(6), FixedPoint.toFixed(7)));
        }

    }

    /**
     * Builds the arrow from direction, pulseStep and the segment vector. Aimed at 90 degrees with
     * charge 1, the vector is (27, 0): the shaft runs from the ball at originX + 27 to 16 pixels
     * beyond it, 3 pixels either side of the line, and the head spans from 14 to 28 pixels past
     * the ball.
     */
    private void updateArrow()
    {
        int sideX = FixedPoint.floor(this.perpX(this.direction, FixedPoint.divide(FixedPoint.toFixed(this.offsetScale), doubleStep)));
        int sideY = FixedPoint.floor(this.perpY(this.direction, FixedPoint.divide(FixedPoint.toFixed(this.offsetScale), doubleStep)));
        int pullX = this.spriteWidth * (this.pulseStep + 11) / 20;
        int pullY = this.spriteHeight * (this.pulseStep + 11) / 20;
        this.arrowX1 = this.ballX + sideX + pullX;
        this.arrowY1 = this.ballY + sideY + pullY;
        this.arrowX2 = (this.ballX - sideX) + pullX;
        this.arrowY2 = this.ballY - sideY + pullY;
        this.arrowX3 = this.originX + sideX + this.spriteWidth;
        this.arrowY3 = this.originY + sideY + this.spriteHeight;
        this.arrowX4 = this.originX - sideX + this.spriteWidth;
        this.arrowY4 = this.originY - sideY + this.spriteHeight;
        int headX = FixedPoint.floor(this.perpX(this.direction, FixedPoint.divide(FixedPoint.toFixed(this.offsetScale + 1), doubleStep)));
        int headY = FixedPoint.floor(this.perpY(this.direction, FixedPoint.divide(FixedPoint.toFixed(this.offsetScale + 1), doubleStep)));
        this.arrowX6 = this.ballX + 2 * headX + this.spriteWidth * (this.pulseStep + 10) / 20;
        this.arrowY6 = this.ballY + 2 * headY + this.spriteHeight * (this.pulseStep + 10) / 20;
        this.arrowX7 = this.ballX - 2 * headX + this.spriteWidth * (this.pulseStep + 10) / 20;
        this.arrowY7 = this.ballY - 2 * headY + this.spriteHeight * (this.pulseStep + 10) / 20;
    }

    /**
     * Recomputes the segment vector from direction at 27 pixels while aiming, otherwise 20. Aiming
     * pivots on the origin: with origin (100, 300) at 90 degrees, the ball is at (127, 300) and
     * the centre at (113, 300). Otherwise the centre stays fixed and the origin and ball sit half
     * a vector on either side of it.
     */
    private void updatePosition()
    {
        if (this.inPlay)
        {
            this.spriteWidth = FixedPoint.floor(this.xComponent(this.direction, FixedPoint.toFixed(this.sizeMargin + extraPower)));
            this.spriteHeight = FixedPoint.floor(this.yComponent(this.direction, FixedPoint.toFixed(this.sizeMargin + extraPower)));
        }
        else
        {
            this.spriteWidth = FixedPoint.floor(this.xComponent(this.direction, FixedPoint.toFixed(this.sizeMargin)));
            this.spriteHeight = FixedPoint.floor(this.yComponent(this.direction, FixedPoint.toFixed(this.sizeMargin)));
        }

        if (this.inPlay && canAim)
        {
            this.centerX = this.originX + this.spriteWidth / 2;
            this.centerY = this.originY + this.spriteHeight / 2;
            this.ballX = this.originX + this.spriteWidth;
            this.ballY = this.originY + this.spriteHeight;
            if (frameTick % 2 == 0 || !this.aimReady)
            {
                this.arrowX5 = this.ballX + this.spriteWidth;
                this.arrowY5 = this.ballY + this.spriteHeight;
            }
        }
        else
        {
            this.ballX = this.centerX + this.spriteWidth / 2;
            this.ballY = this.centerY + this.spriteHeight / 2;
            this.originX = this.centerX - this.spriteWidth / 2;
            this.originY = this.centerY - this.spriteHeight / 2;
        }

    }

    /**
     * Places the segment so its tip lies on ballX/ballY. A ball at (150, 200) heading 90 degrees
     * gives the centre (140, 200) and the origin (130, 200).
     */
    private void placeAtHit()
    {
        this.spriteWidth = FixedPoint.floor(this.xComponent(this.direction, FixedPoint.toFixed(this.sizeMargin)));
        this.spriteHeight = FixedPoint.floor(this.yComponent(this.direction, FixedPoint.toFixed(this.sizeMargin)));
        this.centerX = this.ballX - this.spriteWidth / 2;
        this.centerY = this.ballY - this.spriteHeight / 2;
        this.originX = this.centerX - this.spriteWidth / 2;
        this.originY = this.centerY - this.spriteHeight / 2;
    }

    /**
     * A normal shot ends once the ball is 20 pixels past the left, right or bottom edge and no
     * sparks remain; the top edge isn't tested, so a rising ball comes back down under speedScale.
     * A bonus shot ends when its guide projectile finishes and no sparks remain.
     */
    private void checkOutOfBounds()
    {
        if (this.bonusModeFlag)
        {
            if (this.guideLine != null && this.guideLine.isFinished() && projectiles.size() == 0)
            {
                this.resetShot();
            }
        }
        else if ((this.ballY >= GameScreen.screenHeight + this.sizeMargin || this.ballX <= -this.sizeMargin || this.ballX >= GameScreen.screenWidth + this.sizeMargin) && projectiles.size() == 0)
        {
            this.resetShot();
        }

    }

    /**
     * Turns the velocity back into speed and direction. Velocity (10, 1.5) gives speed about
     * 10.11; since both parts are positive, the ratio 10 / 10.11 gives an asin of about 81.5, and
     * subtracting that from 180 gives a direction of about 98.5 degrees. Velocity (10, -10) takes
     * the first branch and gives 45.
     */
    private void updateDirection()
    {
        this.turnRate = FixedPoint.sqrt(FixedPoint.multiply(this.velocityX, this.velocityX) + FixedPoint.multiply(this.velocityY, this.velocityY));
        if (this.turnRate < 4)
        {
            this.turnRate = FixedPoint.multiply(FixedPoint.toFixed(-1), this.turnRate);
        }

        int absX = FixedPoint.abs(this.velocityX);
        int absY = FixedPoint.abs(this.velocityY);
        if (this.turnRate != 4)
        {
            int ratio = 0;
            if (this.turnRate != 0)
            {
                ratio = FixedPoint.divide(absY, this.turnRate);
            }

            if (this.velocityX >= 4 && this.velocityY < 4 || this.velocityX < 4 && this.velocityY >= 4)
            {
                if (this.turnRate != 0)
                {
                    ratio = FixedPoint.divide(absY, this.turnRate);
                }

                if (ratio > FixedPoint.toFixed(1))
                {
                    ratio = FixedPoint.toFixed(1);
                }

                this.direction = this.asinDegrees(ratio);
            }
            else
            {
                if (this.turnRate != 0)
                {
                    ratio = FixedPoint.divide(absX, this.turnRate);
                }

                if (ratio > FixedPoint.toFixed(1))
                {
                    ratio = FixedPoint.toFixed(1);
                }

                this.direction = this.asinDegrees(ratio);
            }

            if (this.velocityX >= 4 && this.velocityY < 4)
            {
                this.direction = quarterTurn - this.direction;
            }
            else if (this.velocityX >= 4 && this.velocityY > 4)
            {
                this.direction = halfTurn - this.direction;
            }
            else if (this.velocityX < 4 && this.velocityY >= 4)
            {
                this.direction = threeQuarterTurn - this.direction;
            }
            else
            {
                this.direction = fullTurn - this.direction;
            }

        }
    }

    /**
     * Turns the aim 5 degrees anticlockwise at most once per 60 ms, only while aiming and not
     * paused. At exactly 5 degrees it lands on the raw value 4; below that it wraps by adding 360.
     */
    private void rotateLeft()
    {
        if (!paused && System.currentTimeMillis() - lastTickTime >= 60L)
        {
            lastTickTime = System.currentTimeMillis();
            if (this.inPlay && canAim)
            {
                if (this.direction == FixedPoint.toFixed(5))
                {
                    this.direction = 4;
                }
                else
                {
                    this.direction -= FixedPoint.toFixed(5);
                    if (this.direction < 4)
                    {
                        this.direction = fullTurn + this.direction;
                    }
                }
            }

        }
    }

    /**
     * Turns the aim 5 degrees clockwise at most once per 60 ms, only while aiming and not paused.
     * 355 wraps to the raw value 4, and anything past 360 wraps by subtracting it.
     */
    private void rotateRight()
    {
        if (!paused && System.currentTimeMillis() - lastTickTime >= 60L)
        {
            lastTickTime = System.currentTimeMillis();
            if (this.inPlay && canAim)
            {
                if (this.direction == FixedPoint.toFixed(355))
                {
                    this.direction = 4;
                }
                else
                {
                    this.direction += FixedPoint.toFixed(5);
                    if (this.direction > fullTurn)
                    {
                        this.direction -= fullTurn;
                    }
                }
            }

        }
    }

    /**
     * Starts the charge. In dual view it points the side boards 20 degrees to either side,
     * wrapping across 0 and 360, and returns without starting the charge if they don't exist yet.
     * It then captures the bonus state, takes the first pulse step and sets aimReady, after which
     * every update advances the pulse.
     */
    private void startAiming()
    {
        if (this.inPlay)
        {
            this.updatePosition();
            if (LevelMenu.dualView)
            {
                if (this.game.player.boardLeft == null)
                {
                    return;
                }

                this.game.player.boardLeft.direction = this.direction - FixedPoint.toFixed(20);
                this.game.player.boardRight.direction = this.direction + FixedPoint.toFixed(20);
                if (this.game.player.boardLeft.direction < 4)
                {
                    this.game.player.boardLeft.direction = fullTurn + this.game.player.boardLeft.direction;
                }

                if (this.game.player.boardRight.direction > fullTurn)
                {
                    this.game.player.boardRight.direction = this.game.player.boardRight.direction - fullTurn;
                }

                this.game.player.boardLeft.updatePosition();
                this.game.player.boardRight.updatePosition();
            }

            if (ShotController.hasBonus)
            {
                this.bonusModeFlag = true;
                this.bonusTimer = 0;
                this.bonusCounter = 0;
                this.bonusPhase = 1;
                this.guideLine = null;
            }
            else
            {
                this.bonusModeFlag = false;
            }

            this.pulse();
            this.aimReady = true;
        }
    }

    /**
     * Launches the ball unless a scripted sequence is running. checkNearTile runs first, so a ball
     * starting inside a tile tests all faces on its first scan. The charge becomes the speed, the
     * side boards in dual view launch with the same speed, and the aim is saved for the next shot.
     */
    private void fire()
    {
        this.checkNearTile();
        if (resultState != 0)
        {
            if (this.game.level.slideOffset == 0)
            {
                this.game.level.resetSlide();
                // Shows text resultState + 47 only once the slide has returned to offset 0, then
                // moves to the next step; past step 3, releaseShot fires at full charge and clears
                // resultState.
                this.game.level.desc.setTextById(resultState + 47, GameScreen.screenWidth - (this.game.level.ctlShadow << 1), this.game.level.scrollSpeed);
                ++resultState;
            }

            if (resultState > 3)
            {
                this.releaseShot();
            }
        }
        else if (this.inPlay && canAim)
        {
            canAim = false;
            if (!this.game.level.playScreen.boardHit && !retrying)
            {
                ++levelCount;
            }

            this.inPlay = false;
            this.turnRate = FixedPoint.toFixed(this.pulseStep);
            if (this.game.pendingSound)
            {
                if (this.bonusModeFlag)
                {
                    this.game.playSound(1);
                }
                else
                {
                    this.game.playSound(1);
                }
            }

            if (LevelMenu.dualView)
            {
                this.game.player.boardLeft.turnRate = FixedPoint.toFixed(this.pulseStep);
                this.game.player.boardRight.turnRate = FixedPoint.toFixed(this.pulseStep);
                this.game.player.boardRight.inPlay = false;
                this.game.player.boardLeft.inPlay = false;
                this.game.player.showSecondary = true;
                LevelMenu.dualView = false;
            }

            if (ShotController.hasBonus)
            {
                ShotController.hasBonus = false;
            }

            this.savedDirection = this.direction;
            // A vertical aim is nudged to 5 degrees and straightShot is set, which makes
            // updateVelocity replace the horizontal speed.
            if (this.direction != FixedPoint.toFixed(0) && this.direction != 4)
            {
                this.straightShot = false;
            }
            else
            {
                this.direction = FixedPoint.toFixed(5);
                this.straightShot = true;
            }

            this.aimReady = false;
        }
    }

    public int getLevelCount()
    {
        return levelCount;
    }

    public int getHitCount()
    {
        return hitCount;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public boolean isFrozen()
    {
        return false;
    }

    public boolean isGameOver()
    {
        return gameOver;
    }

    /**
     * Key 21 is mapped to 8 first. The rotate keys also change the volume, and rotation happens
     * only outside a scripted sequence; key 16 advances the level, and key 29 resets it.
     */
    public void keyPressed(byte key)
    {
        if (key == 21)
        {
            key = 8;
        }

        if (key != 0 && !gameOver)
        {
            switch (key)
            {
                case 1:
                case 2:
                case 18:
                case 20:
                    this.game.lowerVolume();
                    if (resultState == 0)
                    {
                        this.rotateLeft();
                    }
                    break;
                case 5:
                case 6:
                case 22:
                case 24:
                    this.game.raiseVolume();
                    if (resultState == 0)
                    {
                        this.rotateRight();
                    }
                    break;
                case 8:
                case 21:
                    if (resultState == 0 && !paused)
                    {
                        // Key press starts the charge; the matching release in keyReleased fires.
                        this.startAiming();
                    }
                    break;
                case 16:
                    if (!retrying && resultState == 0)
                    {
                        this.game.player.advanceLevel();
                    }
                    break;
                case 29:
                    if (resultState == 0)
                    {
                        Level level = this.game.player.getCurrentLevel();
                        this.resetShot();
                        if (paused)
                        {
                            // When the level had already finished, this takes back the score that
                            // checkLevelEnd added.
                            this.game.player.pendingChoice -= level.getRows();
                        }

                        this.game.player.resetLevel();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Draws, in order: spark trails as black lines and marker sprites, the red arrow while aiming
     * and on screen, the cue images beside the start sprite, the ball through drawBall, and then
     * the flash counter step.
     */
    public void paint(Graphics g)
    {
        if (this.visible)
        {
            for (int index = 0; index < projectiles.size(); ++index)
            {
                Position spark = (Position) projectiles.elementAt(index);
                g.setColor(0, 0, 0);
                g.drawLine(spark.x, spark.y, spark.top, spark.index);
            }

            for (int index = 0; index < markers.size(); ++index)
            {
                Marker marker = (Marker) markers.elementAt(index);
                LevelMenu.menuSprites[24].draw(g, marker.x, marker.y, 0);
            }
        }

        if ((!flashing || canAim) && !gameOver && !paused && !this.lockShot && this.inPlay && canAim && this.visible && this.ballY <= GameScreen.screenHeight + this.sizeMargin)
        {
            g.setColor(216, 28, 45);
            g.fillTriangle(this.arrowX1, this.arrowY1, this.arrowX2, this.arrowY2, this.arrowX3, this.arrowY3);
            g.setColor(216, 28, 45);
            g.fillTriangle(this.arrowX2, this.arrowY2, this.arrowX3, this.arrowY3, this.arrowX4, this.arrowY4);
            g.setColor(216, 28, 45);
            g.fillTriangle(this.arrowX5, this.arrowY5, this.arrowX6, this.arrowY6, this.arrowX7, this.arrowY7);
        }

        if (this.visible)
        {
            if (!this.game.player.paintFlag)
            {
                Actor probe = new Actor(0, 0, '0');
                // imageFrame counts 3, 2, 1, 0, then resets to 3. Frame 3 draws nothing, so the
                // three images show on three of every four paints.
                if (this.imageFrame < 0)
                {
                    this.imageFrame = 3;
                }

                if (this.cueImage == null)
                {
                    this.cueImage = Resources.getImage(12288);
                }

                if (this.cueImageAlt == null)
                {
                    this.cueImageAlt = Resources.getImage(12289);
                }

                if (this.cueImageThird == null)
                {
                    this.cueImageThird = Resources.getImage(12290);
                }

                // On the listed level ids only the start sprite is drawn, with no images, and
                // imageFrame is left as it is.
                if (LevelMenu.levelId == 5133 && !retrying
                        || LevelMenu.levelId == 5134
                        || LevelMenu.levelId == 5139
                        || LevelMenu.levelId == 5141
                        || LevelMenu.levelId == 5142
                        || LevelMenu.levelId == 5143
                        || LevelMenu.levelId == 5145
                        || LevelMenu.levelId == 5152
                        || LevelMenu.levelId == 5157
                        || LevelMenu.levelId == 5158
                        || LevelMenu.levelId == 5159
                        || LevelMenu.levelId == 5162
                        || LevelMenu.levelId == 5165
                        || LevelMenu.levelId == 5167
                        || LevelMenu.levelId == 5169
                        || LevelMenu.levelId == 5171
                        || LevelMenu.levelId == 5174
                        || LevelMenu.levelId == 5176)
                {
                    LevelMenu.buttonSprites[19].draw(g, LevelLoader.startX + probe.offsetX, probe.offsetY + LevelLoader.startY, 0);
                }
                else
                {
                    LevelMenu.buttonSprites[19].draw(g, LevelLoader.startX + probe.offsetX, LevelLoader.startY + probe.offsetY, 0);
                    switch (this.imageFrame)
                    {
                        case 0:
                            g.drawImage(this.cueImage, LevelLoader.startX + probe.offsetX + (LevelMenu.buttonSprites[19].getWidth(0) >> 1) - 2 - 0, LevelLoader.startY + probe.offsetY + LevelMenu.buttonSprites[19].getHeight(0), 20);
                            g.drawImage(this.cueImage, LevelLoader.startX + probe.offsetX + (LevelMenu.buttonSprites[19].getWidth(0) >> 1) + 8, probe.offsetY + LevelLoader.startY + LevelMenu.buttonSprites[19].getHeight(0), 20);
                            break;
                        case 1:
                            g.drawImage(this.cueImageAlt, LevelLoader.startX + probe.offsetX + (LevelMenu.buttonSprites[19].getWidth(0) >> 1) - 2 - 0, LevelLoader.startY + probe.offsetY + LevelMenu.buttonSprites[19].getHeight(0), 20);
                            g.drawImage(this.cueImageAlt, LevelLoader.startX + probe.offsetX + (LevelMenu.buttonSprites[19].getWidth(0) >> 1) + 8, probe.offsetY + LevelLoader.startY + LevelMenu.buttonSprites[19].getHeight(0), 20);
                            break;
                        case 2:
                            g.drawImage(this.cueImageThird, LevelLoader.startX + probe.offsetX + (LevelMenu.buttonSprites[19].getWidth(0) >> 1) - 2 - 0, LevelLoader.startY + probe.offsetY + LevelMenu.buttonSprites[19].getHeight(0), 20);
                            g.drawImage(this.cueImageThird, LevelLoader.startX + probe.offsetX + (LevelMenu.buttonSprites[19].getWidth(0) >> 1) + 8, probe.offsetY + LevelLoader.startY + LevelMenu.buttonSprites[19].getHeight(0), 20);
                            break;
                        default:
                            break;
                    }

                    --this.imageFrame;
                }
            }
        }

        if (!this.game.player.paintFlag)
        {
            this.drawBall(g);
        }

        if (flashing && flashCount < flashLimit)
        {
            ++flashCount;
        }
        else
        {
            flashCount = 0;
            flashing = false;
        }

    }

    public void setPaused(boolean value)
    {
        paused = value;
    }

    /**
     * Releasing key 8 (or 21) fires; during a scripted sequence, the rotate keys scroll its text
     * up or down instead.
     */
    public void keyReleased(byte key)
    {
        if (key == 21)
        {
            key = 8;
        }

        if (!gameOver && !paused)
        {
            switch (key)
            {
                case 1:
                case 18:
                    if (resultState != 0)
                    {
                        this.game.level.desc.scroll(true);
                    }
                    break;
                case 6:
                case 24:
                    if (resultState != 0)
                    {
                        this.game.level.desc.scroll(false);
                    }
                    break;
                case 8:
                case 21:
                    this.fire();
                    break;
                default:
                    break;
            }
        }

    }

    public void setGameOver(boolean value)
    {
        gameOver = value;
    }

    public void setVisible(boolean value)
    {
        this.visible = value;
    }

    /**
     * Cells are keyed by column * 256 + row, so column 3, row 5 is key 773.
     */
    Actor getTile(int column, int row)
    {
        return (Actor) this.ballMap.get((column << 8) + row);
    }

    /**
     * Aims at the pointer while dragging. The angle to the pointer comes from atan per quadrant,
     * is floored to whole degrees, wrapped above 360 and snapped down to a multiple of 5. A
     * pointer 30 right and 30 above the origin gives 45 degrees; 10 right and 30 below gives 71.6
     * + 90, which becomes 160.
     */
    public void pointerMoved(int x, int y)
    {
        if (LevelMenu.levelId == '\u143e')
        {
            boolean painted = this.game.player.paintFlag;
        }

        if (retrying || paused || gameOver)
        {
            this.aimState = 0;
            return;
        }

        switch (this.aimState)
        {
            case 0:
            case 1:
                if (this.inPlay && canAim)
                {
                    int dx = FixedPoint.abs(FixedPoint.toFixed(x - this.originX));
                    int dy = FixedPoint.abs(FixedPoint.toFixed(y - this.originY));
                    FixedPoint.toFixed(this.originX - x);
                    FixedPoint.toFixed(this.originY - y);
                    // Up-right: the angle is measured from vertical as atan(dx / dy); a pointer
                    // level with the origin gives 90.
                    if (x >= this.originX && y <= this.originY)
                    {
                        if (y == this.originY)
                        {
                            this.direction = ShotController.quarterTurn;
                        }
                        else if (dy != 0)
                        {
                            this.direction = this.atanDegrees(FixedPoint.divide(dx, dy));
                        }
                    }
                    else if (x >= this.originX && y > this.originY)
                    {
                        if (x == this.originX)
                        {
                            this.direction = ShotController.halfTurn;
                        }
                        else if (dx != 0)
                        {
                            this.direction = this.atanDegrees(FixedPoint.divide(dy, dx)) + ShotController.quarterTurn;
                        }
                    }
                    else if (x < this.originX && y > this.originY)
                    {
                        if (y == this.originY)
                        {
                            this.direction = ShotController.threeQuarterTurn;
                        }
                        else if (dy != 0)
                        {
                            this.direction = this.atanDegrees(FixedPoint.divide(dx, dy)) + ShotController.halfTurn;
                        }
                    }
                    else if (x < this.originX && y <= this.originY)
                    {
                        if (x == this.originX)
                        {
                            this.direction = 4;
                        }
                        else if (dx != 0)
                        {
                            this.direction = this.atanDegrees(FixedPoint.divide(dy, dx)) + ShotController.threeQuarterTurn;
                        }
                    }

                    this.direction = FixedPoint.floor(this.direction);
                    if (this.direction > 360)
                    {
                        this.direction -= 360;
                    }

                    this.direction = this.direction / 5 * 5;
                    this.direction = FixedPoint.toFixed(this.direction);
                    this.aimState = 1;
                }
                break;
            default:
                break;
        }

    }

    /**
     * True when the current level's title matches one of menuTitles; update then lets an 'l'
     * bounce reposition the ball.
     */
    public boolean isSpecialLevel()
    {
        String title = this.game.player.getCurrentLevel().getTitle();
        if (title != null)
        {
            for (int index = 0; index < this.menuTitles.length; ++index)
            {
                if (title.equals(this.menuTitles[index]))
                {
                    return true;
                }
            }

            return false;
        }
        else
        {
            return false;
        }
    }

    public void setLevelCount(int value)
    {
        levelCount = value;
    }

    /**
     * First release after dragging starts the charge and the second fires. While retrying, any
     * release fires through keyReleased and closes the menu.
     */
    public void pointerReleased(int x, int y)
    {
        if (retrying)
        {
            menuOpen = false;
            this.keyReleased((byte) 8);
        }

        if (retrying || paused || gameOver)
        {
            this.aimState = 0;
            return;
        }

        switch (this.aimState)
        {
            case 1:
                this.startAiming();
                this.aimState = 2;
                break;
            case 2:
                this.fire();
                this.aimState = 3;
                break;
            default:
                break;
        }

    }

    public void setHitCount(int value)
    {
        hitCount = value;
    }

    public void setOrigin(int x, int y)
    {
        this.originX = x;
        this.originY = y;
    }

    /**
     * Prepares a new shot: the aim returns to savedDirection, the charge restarts at 1, canAim is
     * restored, and the shared effect vectors are emptied for every instance.
     */
    void init()
    {
        this.aimState = 0;
        this.resetPending = false;
        this.lockShot = false;
        this.sweepClockwise = true;
        this.aimReady = false;
        this.inPlay = true;
        frameTick = 0;
        this.pulseStep = 1;
        this.direction = this.savedDirection;
        canAim = true;
        this.nearBall = false;
        markers.removeAllElements();
        projectiles.removeAllElements();
        pendingBlocks.removeAllElements();
        resultState = 0;
    }

    /**
     * Counts the active target tiles, the same eight types whose hits count toward hitCount;
     * checkLevelEnd treats 0 as a cleared level. Every value in the cell map is assumed non-null.
     */
    public int countTargets()
    {
        int count = 0;
        IntHashMap cells = this.game.player.getCurrentLevel().getCells();
        Actor[] tiles = new Actor[cells.size()];
        cells.copyValues(tiles);

        for (int index = 0; index < tiles.length; ++index)
        {
            Actor tile = tiles[index];
            if ((tile.getType() == '5' || tile.getType() == '8' || tile.getType() == '3' || tile.getType() == '6' || tile.getType() == '1' || tile.getType() == 'a' || tile.getType() == '2' || tile.getType() == '9') && tile.isActive())
            {
                ++count;
            }
        }

        return count;
    }

    /**
     * Scores and resolves a finished shot. With 6 hits and 8 columns, the level's rows become 75.
     * If shots remain and all targets are gone, or hitCount has reached the level's width, the
     * level is won: the score is added and the controller pauses. With shots left it prepares the
     * next boards; otherwise the game ends unless boardHit is set.
     */
    public void checkLevelEnd()
    {
        if (!paused)
        {
            Level level = this.game.player.getCurrentLevel();
            if (level != null && level.getCols() != 0)
            {
                level.setRows(this.getHitCount() * 100 / level.getCols());
            }

            if (level != null && this.game.level.playScreen != null && this.game.level != null && this.game != null)
            {
                if (levelCount < level.getHeight() && !this.game.level.playScreen.boardHit)
                {
                    if (this.countTargets() == 0)
                    {
                        this.game.player.pendingChoice += level.getRows();
                        paused = true;
                        // With no hits, the session check runs only on level 5133.
                        if (hitCount <= 0)
                        {
                            if (LevelMenu.levelId == 5133)
                            {
                                this.game.player.checkSession(LevelMenu.levelId);
                            }
                        }
                        else
                        {
                            this.game.player.checkSession(LevelMenu.levelId);
                        }

                        if (LevelMenu.levelId == '\u143e')
                        {
                            this.game.player.sliding = true;
                        }

                        this.game.player.showSecondary = false;
                    }
                    else
                    {
                        this.game.player.showSecondary = false;
                        this.game.player.createBoards();
                    }
                }
                else if (hitCount >= level.getWidth())
                {
                    this.game.player.pendingChoice += level.getRows();
                    paused = true;
                    if (hitCount <= 0)
                    {
                        if (LevelMenu.levelId == 5133)
                        {
                            this.game.player.checkSession(LevelMenu.levelId);
                        }
                    }
                    else
                    {
                        this.game.player.checkSession(LevelMenu.levelId);
                    }

                    if (LevelMenu.levelId == '\u143e')
                    {
                        this.game.player.sliding = true;
                    }

                    this.game.player.showSecondary = false;
                }
                else if (!this.game.level.playScreen.boardHit)
                {
                    gameOver = true;
                    this.game.player.scrollX = GameScreen.screenWidth;
                    this.game.player.scrollStep = 0;
                    this.game.player.showSecondary = false;
                }
                else
                {
                    this.game.player.showSecondary = false;
                    this.game.player.createBoards();
                }

                // Both outcomes clear the bonus and dual-view state so that none of it carries
                // over; a win plays sound 5 and a game over plays sound 4.
                if (paused)
                {
                    if (this.game.pendingSound)
                    {
                        this.game.playSound(5);
                    }

                    this.bonusModeFlag = false;
                    ShotController.hasBonus = false;
                    this.game.player.showSecondary = false;
                    LevelMenu.dualView = false;
                    this.game.player.pendingReset = false;
                }
                else if (gameOver)
                {
                    this.game.stopSound();
                    if (this.game.pendingSound)
                    {
                        this.game.playSound(4);
                    }

                    this.bonusModeFlag = false;
                    ShotController.hasBonus = false;
                    this.game.player.showSecondary = false;
                    LevelMenu.dualView = false;
                    this.game.player.pendingReset = false;
                }
            }
        }

    }

    /**
     * Moves the charge one step toward maxPullBack or pulseMin and reverses at either end, so it
     * runs 1, 2 up to 40 and back down. The arrow head tip follows: at charge 1 with a 27-pixel
     * vector it sits 28 pixels past the ball, at 40 it sits 81 past.
     */
    public void pulse()
    {
        if (this.pulseGrowing)
        {
            ++this.pulseStep;
            if (this.pulseStep >= this.maxPullBack)
            {
                this.pulseGrowing = false;
            }
        }
        else
        {
            --this.pulseStep;
            if (this.pulseStep <= this.pulseMin)
            {
                this.pulseGrowing = true;
            }
        }

        this.arrowX5 = this.ballX + this.spriteWidth * (this.pulseStep + 20) / 20;
        this.arrowY5 = this.ballY + this.spriteHeight * (this.pulseStep + 20) / 20;
    }

    /**
     * One tick: effects, then the scripted aim, then the flight, then the end-of-level check, then
     * arrow and charge upkeep. A solid hit returns early, skipping the move and everything after
     * it for that tick.
     */
    public void update()
    {
        this.delayFrames = this.baseDelay;
        if (this.visible)
        {
            if (projectiles.size() > 0)
            {
                this.updateSparks();
            }

            if (markers.size() > 0)
            {
                this.updateMarkers();
            }
        }

        if (this.visible && pendingBlocks.size() > 0)
        {
            this.processPendingBlocks();
        }

        if (!this.isFrozen())
        {
            // With resultState 0 nothing happens here. Steps 2 and 3 start aiming once the sweep
            // reaches 35 degrees (step 2 also sets 35 itself); otherwise the aim sweeps between
            // about 90 and 350 degrees.
            if (resultState != 1 && (FixedPoint.floor(this.direction) == 35 || resultState == 0))
            {
                if (resultState == 2)
                {
                    this.direction = FixedPoint.toFixed(35);
                    this.startAiming();
                }
                else if (resultState == 3)
                {
                    this.startAiming();
                }
            }
            else if (this.sweepClockwise)
            {
                this.rotateRight();
                if (FixedPoint.floor(this.direction) >= 90 && FixedPoint.floor(this.direction) <= 100)
                {
                    this.sweepClockwise = false;
                }
            }
            else
            {
                this.rotateLeft();
                if (this.direction <= 4 || FixedPoint.floor(this.direction) >= 350)
                {
                    this.sweepClockwise = true;
                }
            }
        }

        if (!this.inPlay)
        {
            // Applies the bounce queued by a hit on the previous tick. After an 'l' hit, the
            // segment is repositioned only on special levels, and after a top-face landing only
            // when hasSupportAbove finds a solid cell above.
            if (this.pendingShot)
            {
                this.bounce();
                if (this.activeBall.getType() != 'l' || this.isSpecialLevel())
                {
                    if (this.cushionSide != 3 || this.hasSupportAbove(this.activeBall))
                    {
                        this.placeAtHit();
                    }
                }

                this.pendingShot = false;
                this.activeBall.setVariant(false, this.cushionSide);
            }

            if (this.bonusModeFlag && this.bonusPhase == 2)
            {
                this.followGuide();
            }
            else
            {
                this.updateVelocity();
            }

            if (!retrying)
            {
                Actor[] tiles;
                // Bonus mode tests the whole sorted 5x5 neighbourhood. Otherwise the block ahead
                // grows with speed so the step cannot skip tiles: under 10 pixels 2x2, under 20
                // 3x3, under 40 4x4, else 5x5.
                if (this.bonusModeFlag)
                {
                    tiles = this.getNeighbours(this.ballX, this.ballY, true);
                }
                else if (FixedPoint.floor(this.turnRate) < 10)
                {
                    tiles = this.getTilesAhead(this.ballX, this.ballY, false, 1, this.direction);
                }
                else if (FixedPoint.floor(this.turnRate) < 20)
                {
                    tiles = this.getTilesAhead(this.ballX, this.ballY, false, 2, this.direction);
                }
                else if (FixedPoint.floor(this.turnRate) < 40)
                {
                    tiles = this.getTilesAhead(this.ballX, this.ballY, false, 3, this.direction);
                }
                else
                {
                    tiles = this.getTilesAhead(this.ballX, this.ballY, false, 4, this.direction);
                }

                // The bonus ball also sweeps two side rays besides the centre ray.
                for (int ray = 0; ray < 3 && (this.bonusModeFlag || ray <= 0); ++ray)
                {
                    this.currentBall = null;
                    if (ray == 0)
                    {
                        this.ballStart.set(this.ballX, this.ballY);
                        this.ballEnd.set(this.ballX + FixedPoint.floor(this.velocityX), this.ballY + FixedPoint.floor(this.velocityY));
                        this.ballSweep.setEndpoints(this.ballStart, this.ballEnd);
                    }
                    else if (ray == 1)
                    {
                        this.ballStart.set(this.ballX + spinOffsetX[0], this.ballY + spinOffsetY[0]);
                        this.ballEnd.set(this.ballX + FixedPoint.floor(this.velocityX) + spinOffsetX[this.spinIndex], this.ballY + FixedPoint.floor(this.velocityY) + spinOffsetY[this.spinIndex]);
                        this.ballSweep.setEndpoints(this.ballStart, this.ballEnd);
                    }
                    else if (ray == 2)
                    {
                        this.ballStart.set(this.ballX + spinOffsetX2[0], this.ballY + spinOffsetY2[0]);
                        this.ballEnd.set(this.ballX + FixedPoint.floor(this.velocityX) + spinOffsetX2[this.spinIndex], this.ballY + FixedPoint.floor(this.velocityY) + spinOffsetY2[this.spinIndex]);
                        this.ballSweep.setEndpoints(this.ballStart, this.ballEnd);
                    }

                    // The first tile crossed that doesn't break ends the tick here; breakable
                    // tiles set hitDuringMove, so scanning continues through them.
                    for (int index = 0; index < tiles.length; ++index)
                    {
                        this.currentBall = tiles[index];
                        if (this.currentBall != null && this.currentBall.isActive())
                        {
                            this.findHitPoint(this.currentBall, this.ballSweep, this.direction);
                            if (this.aimTarget.x != -1 || this.aimTarget.y != -1)
                            {
                                this.hitDuringMove = false;
                                this.handleHit(this.currentBall, true, null, null, false);
                                if (!this.hitDuringMove)
                                {
                                    if (this.bonusModeFlag)
                                    {
                                        ++this.bonusCounter;
                                    }

                                    return;
                                }
                            }
                        }
                    }
                }
            }

            // Only reached when nothing solid was hit; the move uses whole pixels through floor.
            this.centerX += FixedPoint.floor(this.velocityX);
            this.centerY += FixedPoint.floor(this.velocityY);
            if (!this.bonusModeFlag || this.bonusPhase == 1)
            {
                this.updateDirection();
            }

            this.checkOutOfBounds();
            this.nearBall = false;
        }
        else if (this.resetPending)
        {
            this.checkResetHit();
            ++this.resetTimer;
            if (this.resetTimer > 5)
            {
                this.resetTimer = 0;
                this.resetPending = false;
            }
        }

        // The end-of-level check runs only when every board involved is at rest with no reset scan
        // pending, a shot has been fired, all effects are finished, and the player reports ready.
        if ((this.game.player.showSecondary && this.game.player.boardLeft != null && this.game.player.boardLeft.inPlay && this.game.player.boardRight.inPlay && this.game.player.board.inPlay && !this.game.player.board.resetPending && !this.game.player.boardLeft.resetPending && !this.game.player.boardRight.resetPending || (!this.game.player.showSecondary || this.game.player.boardLeft == null) && this.game.player.board.inPlay && !this.game.player.board.resetPending)
                && !canAim && pendingBlocks.size() <= 0 && projectiles.size() <= 0 && markers.size() <= 0 && !flashing && this.game.player.ready)
        {
            this.checkLevelEnd();
        }

        // Runs on every tick so the segment follows direction changes from input or the scripted
        // sweep.
        this.updatePosition();
        if (this.inPlay && canAim)
        {
            if (this.visible)
            {
                if (frameTick % 2 == 0 || !this.aimReady)
                {
                    this.updateArrow();
                }
            }
        }

        if (this.aimReady)
        {
            if (this.visible)
            {
                if (frameTick % 2 == 0 || !this.aimReady)
                {
                    this.pulse();
                }
            }
        }

        // The bonus counter drives the ball's sprite frame and, below, the switch to guided
        // flight.
        if (this.bonusModeFlag && !this.inPlay)
        {
            ++this.bonusCounter;
        }

        // Guided flight starts once the ball is descending after enough ticks: with charge 30,
        // after more than 20 counts.
        if (this.bonusCounter > this.pulseStep * 2 / 3 && this.velocityY > 0 && this.bonusModeFlag)
        {
            this.bonusPhase = 2;
        }

    }

    /**
     * Fires a full-power shot for the scripted sequence, like fire without checkNearTile or sound,
     * and always clears resultState.
     */
    public void releaseShot()
    {
        this.pulseStep = this.maxPullBack;
        if (this.inPlay && canAim)
        {
            canAim = false;
            if (!this.game.level.playScreen.boardHit && !retrying)
            {
                ++levelCount;
            }

            this.inPlay = false;
            this.turnRate = FixedPoint.toFixed(this.pulseStep);
            if (LevelMenu.dualView)
            {
                this.game.player.boardLeft.turnRate = FixedPoint.toFixed(this.pulseStep);
                this.game.player.boardRight.turnRate = FixedPoint.toFixed(this.pulseStep);
                this.game.player.boardRight.inPlay = false;
                this.game.player.boardLeft.inPlay = false;
                this.game.player.showSecondary = true;
                LevelMenu.dualView = false;
            }

            if (ShotController.hasBonus)
            {
                ShotController.hasBonus = false;
            }

            this.savedDirection = this.direction;
            if (this.direction != FixedPoint.toFixed(0) && this.direction != 4)
            {
                this.straightShot = false;
            }
            else
            {
                this.straightShot = true;
                this.direction = FixedPoint.toFixed(5);
            }

            this.aimReady = false;
        }

        resultState = 0;
    }

    /**
     * Advances the charge for pointer play, where aimState 2 means a charge is in progress.
     */
    public void tickCharge()
    {
        if (this.aimState == 2)
        {
            this.pulse();
        }

    }

    /**
     * Sets nearBall when the ball lies inside any cell of its 5x5 neighbourhood, so the first scan
     * tests every face.
     */
    public void checkNearTile()
    {
        Actor[] tiles = this.getNeighbours(this.ballX, this.ballY, false);

        for (int index = 0; index < tiles.length; ++index)
        {
            if (tiles[index] != null && this.ballX >= tiles[index].x && this.ballX <= tiles[index].x + 20 && this.ballY >= tiles[index].y && this.ballY <= tiles[index].y + 26)
            {
                this.nearBall = true;
                break;
            }
        }

    }

    /**
     * Sets the shared angle constants, effect vectors and offset tables; extraPower makes the
     * aimed segment 27 pixels long, and flashLimit gives the ten-paint flash.
     */
    static
    {
        quarterTurn = FixedPoint.toFixed(90);
        halfTurn = FixedPoint.toFixed(180);
        threeQuarterTurn = FixedPoint.toFixed(270);
        fullTurn = FixedPoint.toFixed(360);
        doubleStep = FixedPoint.toFixed(2);
        halfTurnCopy = FixedPoint.toFixed(180);
        projectiles = new Vector();
        markers = new Vector();
        pendingBlocks = new Vector();
        cueOffsetX = new byte[]{4, 5, 8, 10, 12, 14, 15, 17, 18, 19, 21, 22, 23, 24, 24, 25, 25, 25, 25};
        cueOffsetY = new byte[]{0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 2, 2, 4};
        targetOffsetX = new byte[]{2, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        targetOffsetY = new byte[]{15, 15, 15, 15, 14, 13, 12, 11, 10, 9, 8, 6, 6, 5, 4, 3, 2, 2, 1};
        dotOffsetX = new byte[]{19, 3, 4, 16, 14, 13, 16};
        dotOffsetY = new byte[]{12, 19, 11, 3, 12, 17, 11};
        spinOffsetX = new byte[]{-18, 0, 15, 15, 0, -12, -16};
        spinOffsetY = new byte[]{-10, -19, -10, 8, 15, -8, -4};
        spinOffsetX2 = new byte[]{16, 16, -1, -15, -14, 1, 11};
        spinOffsetY2 = new byte[]{-9, 10, 17, 8, -10, -17, -11};
        extraPower = 7;
        flashCount = 0;
        flashLimit = 9;
        flashing = false;
        lastTickTime = 0L;
        frameTick = 0;
        hintShown = false;
        resultState = 0;
        retrying = false;
        menuOpen = false;
        bonusActive = false;
        lastHitTime = 0L;
    }
}
