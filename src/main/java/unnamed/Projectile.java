/*
 * Models a ball that flies, lands and may keep bouncing, converting its ground-plane position to
 * screen coordinates each tick. set, reached through launch, aimAt or relaunch, derives speeds,
 * total flight time and the landing point from distance, power and angle. update advances time by
 * delta scaled by timeStep, recomputes position and per-tick deltas, and snaps to the landing
 * point at totalTime. With repeating on, a finished flight restarts from the landing point through
 * relaunch, and simulate computes a resting position for that chain. updateDisplay sizes clipRect
 * from the current height against the static scaleFactor.
 */
package unnamed;

/**
 * Projectile state in a ground-plane space (Motion x, y, with angle used as height) that is
 * projected to screen space (Point2) through toScreen and toGround. The scale factor is static, so
 * every instance shares the value last written by resetClip.
 */
public class Projectile {
    private static int scaleFactor;
    private boolean finished;
    private boolean repeating;
    private boolean trailEnabled;
    private boolean running;
    private boolean paused;
    /**
     * Counts landings. update increments it each time a flight reaches totalTime, and reset and
     * launch clear it, so with repeating on it counts hops.
     */
    private int finishCount;
    /**
     * Calls left before pushHistory records the next point. It restarts at 4, so one call in five
     * is kept.
     */
    private int historyTimer;
    private int expectedRange;
    /**
     * Set per flight from the squared vertical speed, using the same formula as
     * computeSpeedSquared. relaunch and simulate scale it by drag to size the next hop.
     */
    private int timeLeft;
    private int areaWidth;
    private int areaHeight;
    private int minLimit;
    private int maxLimit;
    /**
     * The current height divided by scaleFactor. offset is that ratio applied to areaWidth, and
     * updateDisplay shrinks the clip width by it.
     */
    private int stepRatio;
    private int offset;
    /**
     * Acts as launch speed. setDistance splits it by the cosine and sine of power into horizSpeed
     * and vertSpeed, then splits horizSpeed by the heading into xStep and yStep.
     */
    private int distance;
    private int horizSpeed;
    private int vertSpeed;
    private int xStep;
    private int yStep;
    /**
     * Heading on the ground plane, unlike Motion.angle, which holds height.
     */
    private int angle;
    private int power;
    /**
     * Runs from 0 to totalTime in the same units as startTime. halfTime is half of totalTime.
     */
    private int time;
    private int totalTime;
    private int halfTime;
    private int dampingLimit;
    private int drag;
    private int timeStep;
    /**
     * Flight time of the current flight plus every predicted hop, written by simulate.
     */
    private int travelled;
    /**
     * Time spent in flight. update advances it only until the flight finishes, trimmed by any
     * overshoot.
     */
    private int elapsed;
    private Point2 screenPos;
    /**
     * Screen position of endPoint, the ground point where the current flight lands.
     */
    private Point2 landingPos;
    private Point2 origin;
    /**
     * Screen movement of ballBounds during the last update. It is zeroed on landing.
     */
    public Point2 moveDelta;
    /**
     * Screen position where simulate places the ball at rest. It equals landingPos when repeating
     * is off.
     */
    private Point2 drawPos;
    private Motion currentPoint;
    private Motion endPoint;
    private Motion originPoint;
    /**
     * Ground and height change of currentPoint during the last update.
     */
    private Motion deltaPoint;
    private Motion simPoint;
    public Rectangle ballBounds;
    public Rectangle clipRect;
    /**
     * The three most recent sampled screen positions, newest at index 0. Filled only while
     * trailEnabled is on.
     */
    private Point2[] history;

    /**
     * Every point and rectangle is allocated before reset runs, because reset calls methods on
     * each of them. reset also runs resetClip, so constructing any instance rewrites the shared
     * scaleFactor.
     */
    public Projectile() {
        screenPos = new Point2();
        landingPos = new Point2();
        origin = new Point2();
        moveDelta = new Point2();
        drawPos = new Point2();
        currentPoint = new Motion();
        endPoint = new Motion();
        originPoint = new Motion();
        deltaPoint = new Motion();
        simPoint = new Motion();
        ballBounds = new Rectangle();
        clipRect = new Rectangle();
        history = new Point2[3];
        for (int i = 0; i < history.length; i++) {
            history[i] = new Point2();
        }
        this.reset();
    }

    public static int computeRange(final int distance, final int power) {
        // Evaluates sqrt(10 / sin(2 · power) · distance) in FixedMath and converts it back to an
        // int. aimAt passes the ground distance to its target here and hands the result to launch
        // as the distance argument, which setDistance treats as the launch speed.
        return FixedMath.fromFixed(FixedMath.sqrt(FixedMath.divide(FixedMath.toFixed(10), FixedMath.sin(FixedMath.toFixed(power << 1))) * distance));
    }

    public static int computeHeight(final int energy, final int power) {
        // Evaluates 2 · sqrt(5 · energy) / sin(power). relaunch passes the drag-scaled timeLeft as
        // energy and stops the chain when the result is not positive.
        return FixedMath.fromFixed(FixedMath.divide(FixedMath.sqrt(FixedMath.toFixed(5) * energy) << 1, FixedMath.sin(FixedMath.toFixed(power))));
    }

    public static int computeSpeedSquared(final int speed, final int power) {
        // Squares the vertical part of speed and scales it by multiply(1024, 819), exactly as set
        // computes timeLeft from vertSpeed. resetClip stores the value for speed 40 at power 70,
        // the highest power setPowerAndAngle allows.
        final int vertical = FixedMath.sin(FixedMath.toFixed(power)) * speed;
        return FixedMath.fromFixed(FixedMath.multiply(FixedMath.multiply(vertical, vertical), FixedMath.multiply(1024, 819)));
    }

    public static int pointDistance(final Motion from, final Motion to) {
        final int dx = to.x - from.x;
        final int dy = to.y - from.y;
        final int dz = 0;
        // Height is ignored (dz is 0), and MathUtil.sqrt rounds to the nearest integer, so points
        // (0,0) and (3,4) give 5.
        return MathUtil.sqrt(dx * dx + dy * dy + dz);
    }

    public static int pointAngle(final Motion from, final Motion to) {
        final int dx = to.x - from.x;
        int dy = to.y - from.y;
        int result = 0;
        if (dx == 0 && dy == 0) {
            result = 0;
        } else {
            // A zero dy is replaced by a small fixed-point value so the slope is never exactly
            // zero. A zero dx divides by the same small value instead of by zero.
            if (dy == 0) {
                dy = FixedMath.parseFixed("0.005");
            }
            long slope;
            if (dx == 0) {
                final int epsilon = FixedMath.parseFixed("0.005");
                slope = FixedMath.divide(FixedMath.toFixed(dy), epsilon);
            } else {
                // A replaced dy is already fixed-point.
                slope = (to.y == from.y ? dy : FixedMath.toFixed(dy)) / dx;
            }
            final int atanDegrees = FixedMath.atanDegrees(slope);
            // The atan result is shifted by 737280 before conversion when y increases and
            // atanDegrees is at most 205, or when y decreases and it is at least 205. Otherwise an
            // atan of exactly 0 is resolved by x alone, giving 180 when the target lies at smaller
            // x and else 0, and any other value is converted as is.
            resolved: {
                if (to.y > from.y) {
                    if (atanDegrees <= 205) {
                        result = FixedMath.fromFixed(atanDegrees + 737280);
                        break resolved;
                    }
                } else if (to.y < from.y && atanDegrees >= 205) {
                    result = FixedMath.fromFixed(atanDegrees + 737280);
                    break resolved;
                }
                if (atanDegrees == 0) {
                    if (from.x > to.x) {
                        result = 180;
                    } else {
                        result = 0;
                    }
                } else {
                    result = FixedMath.fromFixed(atanDegrees);
                }
            }
        }
        return result;
    }

    /**
     * Maps a screen point into the ground plane. This is the counterpart of toScreen, using the
     * constant 5793 where toScreen uses 2896.
     */
    public static Motion toGround(final Point2 point) {
        final Motion motion = new Motion();
        motion.x = point.x + point.y;
        motion.y = -FixedMath.fromFixed(point.y * 5793);
        motion.angle = 0;
        return motion;
    }

    public static int scaleByFactor(final int value) {
        // Divides value by the static scaleFactor in fixed point, so the result depends on the
        // last resetClip by any instance.
        return FixedMath.divide(FixedMath.toFixed(value), FixedMath.toFixed(Projectile.scaleFactor));
    }

    public static int computeMagnitude(final int distance, final int power, final int angle) {
        final int powerFixed = FixedMath.toFixed(power);
        final int angleFixed = FixedMath.toFixed(angle);
        // cos(power) · distance is the horizontal speed. It is split by the heading into x and y
        // parts, as in setDistance.
        final int horizontal = FixedMath.cos(powerFixed) * distance;
        final int xPart = FixedMath.multiply(horizontal, FixedMath.cos(angleFixed));
        final int yPart = FixedMath.multiply(horizontal, FixedMath.sin(angleFixed));
        // The flight time uses the same expression as set's totalTime. The result is therefore the
        // ground length from launch to landing, without the origin offset, rounded by
        // MathUtil.sqrt.
        final int flightTime = MathUtil.abs(FixedMath.multiply(FixedMath.sin(powerFixed) * distance, 819));
        final int xDistance = FixedMath.fromFixed(FixedMath.multiply(xPart, flightTime));
        final int yDistance = FixedMath.fromFixed(FixedMath.multiply(yPart, flightTime));
        return MathUtil.sqrt(yDistance * yDistance + xDistance * xDistance);
    }

    public static Point2 toScreen(final Motion motion) {
        final Point2 point = new Point2();
        // The scaled ground y shifts screen x and, together with the height in angle, sets screen
        // y. A point at height h has a screen y h greater than the same point at height 0, which
        // updateDisplay takes off again.
        final int fromFixed = FixedMath.fromFixed(motion.y * 2896);
        point.x = motion.x + fromFixed;
        point.y = -(fromFixed - motion.angle);
        return point;
    }

    public void setOrigin(final int x, final int y) {
        this.origin.x = x;
        this.origin.y = y;
        // originPoint must change together with origin, because pointAtTime, set and update offset
        // every ground point by it.
        this.originPoint = toGround(this.origin);
    }

    public void setPowerAndAngle(final int power, final int angle) {
        int clampedPower;
        // Power is clamped into 0..70. An angle above 360 loses 360 once, so 370 becomes 10 but
        // 800 becomes 440, and negative angles pass unchanged.
        if (power < 0) {
            clampedPower = 0;
        } else if (power <= 70) {
            clampedPower = power;
        } else {
            clampedPower = 70;
        }
        int clampedAngle;
        if (angle > 360) {
            clampedAngle = angle - 360;
        } else {
            clampedAngle = angle;
        }
        this.power = clampedPower;
        this.angle = clampedAngle;
    }

    public void updateDisplay(final Rectangle region) {
        // The clip is square and its width is areaWidth minus offset, bounded by minLimit and
        // areaWidth. With areaWidth 20 and minLimit 4, an offset of 18 gives width 2, raised to 4,
        // and a negative offset is capped at 20.
        this.stepRatio = scaleByFactor(this.currentPoint.angle);
        this.offset = FixedMath.fromFixed(this.areaWidth * this.stepRatio);
        if (this.time <= this.halfTime) {
            region.width = this.areaWidth - this.offset;
        } else {
            region.width = this.areaWidth - this.offset;
        }
        if (region.width < this.minLimit) {
            region.width = this.minLimit;
        } else if (region.width > this.areaWidth) {
            region.width = this.areaWidth;
        }
        region.height = region.width;
        region.x = this.screenPos.x;
        // The clip is drawn at the shadow position. screenPos already adds the height, so
        // taking it off gives the ground spot.
        region.y = this.screenPos.y - this.currentPoint.angle;
    }

    public void setOriginPoint(final Point2 point) {
        this.origin.copyFrom(point);
        this.originPoint = Projectile.toGround(this.origin);
    }

    public void aimAt(final Point2 from, final Point2 target, final int power, final int startTime) {
        this.setOrigin(from.x, from.y);
        // Distance and heading are measured between ground-plane points, not screen points.
        final int pointDistance = pointDistance(Projectile.toGround(from), Projectile.toGround(target));
        final int pointAngle = pointAngle(Projectile.toGround(from), Projectile.toGround(target));
        this.launch(from, computeRange(pointDistance, power), power, pointAngle, startTime);
    }

    public void launch(final Point2 originPoint, final int distance, final int power, final int angle, final int startTime) {
        this.elapsed = 0;
        this.finishCount = 0;
        // Drag, damping and time step go back to the same defaults reset uses, so values from an
        // earlier shot do not carry over. setOriginPoint must come before set, which offsets every
        // point by originPoint. simulate must follow set, since it starts from set's endPoint,
        // landingPos, totalTime and timeLeft.
        this.setDampingLimit(3070);
        this.setDrag(1638);
        this.setTimeStep(8192);
        this.setOriginPoint(originPoint);
        this.set(distance, power, angle, startTime);
        this.simulate();
    }

    /**
     * No checks are made. updateDisplay bounds the clip width by minLimit and areaWidth, and set
     * sizes ballBounds to areaWidth by areaHeight.
     */
    public void setBounds(final int areaWidth, final int areaHeight, final int minLimit, final int maxLimit) {
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.minLimit = minLimit;
        this.maxLimit = maxLimit;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void simulate() {
        this.drawPos.reset();
        this.simPoint.reset();
        // Without repeating the result is the single flight: drawPos is the landing point and
        // travelled is totalTime.
        this.travelled = this.totalTime;
        this.simPoint.copyFrom(this.endPoint);
        this.drawPos.copyFrom(this.landingPos);
        if (this.repeating) {
            // Follows the remaining bounces to find where the ball comes to rest.
            final int angle = this.angle;
            final int power = this.power;
            int remaining = this.timeLeft;
            final int powerFixed = FixedMath.toFixed(power);
            final int angleFixed = FixedMath.toFixed(angle);
            final int sinPower = FixedMath.sin(powerFixed);
            // bounceFactor and the hop steps stay fixed for the whole chain, because power and
            // angle do not change between hops.
            final int bounceFactor = FixedMath.divide(FixedMath.toFixed(20), FixedMath.multiply(sinPower, sinPower));
            final int hopStepX = FixedMath.multiply(FixedMath.cos(powerFixed), FixedMath.cos(angleFixed));
            final int hopStepY = FixedMath.multiply(FixedMath.cos(powerFixed), FixedMath.sin(angleFixed));
            int hopDistance = this.distance;
            while (remaining > 0) {
                // Each pass multiplies remaining by drag before sizing the hop, so the hops shrink
                // along with remaining.
                remaining = FixedMath.fromFixed(remaining * this.drag);
                final int hop = FixedMath.fromFixed(FixedMath.sqrt(bounceFactor * remaining));
                hopDistance += hop;
                // hopTime uses the same flight-time expression as set, with hop in place of the
                // launch speed.
                final int hopTime = MathUtil.abs(FixedMath.multiply(819, sinPower) * hop);
                this.travelled += hopTime;
                this.simPoint.x += FixedMath.fromFixed(FixedMath.multiply(hopStepX, hopTime) * hop);
                this.simPoint.y += FixedMath.fromFixed(hop * FixedMath.multiply(hopStepY, hopTime));
                this.simPoint.angle = 0;
            }
            this.drawPos = Projectile.toScreen(this.simPoint);
        }
    }

    public void setDistance(final int distance) {
        // The speeds are derived from the current power and angle fields, so set calls
        // setPowerAndAngle before this.
        final int powerFixed = FixedMath.toFixed(this.power);
        final int angleFixed = FixedMath.toFixed(this.angle);
        this.distance = distance;
        this.horizSpeed = this.distance * FixedMath.cos(powerFixed);
        this.vertSpeed = FixedMath.sin(powerFixed) * this.distance;
        this.xStep = FixedMath.multiply(this.horizSpeed, FixedMath.cos(angleFixed));
        this.yStep = FixedMath.multiply(this.horizSpeed, FixedMath.sin(angleFixed));
    }

    public Motion pointAtTime(final int t) {
        final Motion motion = new Motion();
        motion.reset();
        // Outside 0..totalTime the point comes back reset, without originPoint added. Height
        // follows t · (vertSpeed − 5t) and is floored at 0.
        if (t >= 0 && t <= this.totalTime) {
            motion.x = FixedMath.fromFixed(FixedMath.multiply(this.xStep, t));
            motion.y = FixedMath.fromFixed(FixedMath.multiply(this.yStep, t));
            motion.angle = FixedMath.fromFixed(FixedMath.multiply(t, this.vertSpeed - t * 5));
            if (motion.angle < 0) {
                motion.angle = 0;
            }
            motion.add(this.originPoint);
        }
        return motion;
    }

    public void setDampingLimit(final int limit) {
        // Clamps to 1229..4096. A limit of 500 becomes 1229 and 5000 becomes 4096.
        int dampingLimit = 1229;
        if (limit > 4096) {
            dampingLimit = 4096;
        } else if (limit >= 1229) {
            dampingLimit = limit;
        }
        this.dampingLimit = dampingLimit;
    }

    public void setDrag(final int value) {
        // Clamps to 819..2867. A value of 500 becomes 819 and 3000 becomes 2867.
        int drag = 819;
        if (value >= drag) {
            if (value > 2867) {
                drag = 2867;
            } else {
                drag = value;
            }
        }
        this.drag = drag;
    }

    public void setTimeStep(final int value) {
        // Clamps to 8192..16384. Smaller values fall back to 8192.
        int timeStep = 8192;
        if (value >= timeStep) {
            if (value > 16384) {
                timeStep = 16384;
            } else {
                timeStep = value;
            }
        }
        this.timeStep = timeStep;
    }

    public void pushHistory(final Point2 point) {
        // A push restarts the timer at 4 and the next four calls only count it down. Calls 1, 6,
        // 11 and so on therefore record a point.
        if (this.historyTimer <= 0) {
            this.shiftHistory();
            this.history[0].copyFrom(point);
            this.historyTimer = 4;
        } else {
            --this.historyTimer;
        }
    }

    public void relaunch() {
        // The next hop's speed comes from the drag-scaled timeLeft. The origin moves to the
        // landing point, and the hop starts at time 0 with the same power and angle. A result of 0
        // or less marks the ball finished, and the chain stops.
        final int nextDistance = computeHeight(FixedMath.fromFixed(this.timeLeft * this.drag), this.power);
        if (nextDistance > 0) {
            this.setOriginPoint(this.landingPos);
            this.distance = nextDistance;
            this.set(this.distance, this.power, this.angle, 0);
        } else {
            this.finished = true;
        }
    }

    public void resetClip() {
        // The clip returns to the full area and the ratio fields are cleared; the next
        // updateDisplay recomputes both from the current height.
        this.clipRect.set(0, 0, this.areaWidth, this.areaHeight);
        Projectile.scaleFactor = Projectile.computeSpeedSquared(40, 70);
        this.stepRatio = 0;
        this.offset = 0;
    }

    public void shiftHistory() {
        // Copies from the end backwards so each slot is read before it is overwritten. Index 2's
        // old point is dropped, and index 0 keeps its value until pushHistory replaces it.
        for (int i = 2; i > 0; --i) {
            this.history[i].copyFrom(this.history[i - 1]);
        }
    }

    public void resetHistoryTimer() {
        this.historyTimer = 4;
    }

    public void setRepeating(final boolean repeating) {
        this.repeating = repeating;
    }

    public void setTrailEnabled(final boolean trailEnabled) {
        this.trailEnabled = trailEnabled;
    }

    public void setRunning(final boolean running) {
        this.running = running;
    }

    public void setPaused(final boolean paused) {
        this.paused = paused;
    }

    /**
     * Points are reset before setOrigin recomputes originPoint. setBounds runs before resetClip,
     * which sizes clipRect from areaWidth and areaHeight. setDistance(0) can precede
     * setPowerAndAngle because a zero distance makes every speed 0.
     */
    public void reset() {
        this.running = false;
        this.paused = false;
        this.time = 0;
        this.elapsed = 0;
        this.totalTime = 0;
        this.travelled = 0;
        this.timeLeft = 0;
        this.expectedRange = 0;
        this.finishCount = 0;
        this.screenPos.reset();
        this.currentPoint.reset();
        this.landingPos.reset();
        this.endPoint.reset();
        this.origin.reset();
        this.originPoint.reset();
        this.moveDelta.reset();
        this.deltaPoint.reset();
        this.drawPos.reset();
        this.simPoint.reset();
        this.finished = false;
        this.setTrailEnabled(false);
        this.setRepeating(false);
        this.setOrigin(0, 0);
        this.setDistance(0);
        this.setPowerAndAngle(0, 0);
        this.setBounds(4, 4, 1, 1);
        this.resetClip();
        this.setDrag(1638);
        this.setDampingLimit(3070);
        this.setTimeStep(8192);
        this.ballBounds.set(0, 0, 4, 4);
        this.resetHistoryTimer();
    }

    public void set(final int distance, final int power, final int angle, final int startTime) {
        this.time = 0;
        this.totalTime = 0;
        this.finished = false;
        this.screenPos.reset();
        this.currentPoint.reset();
        this.endPoint.reset();
        this.landingPos.reset();
        this.moveDelta.reset();
        this.deltaPoint.reset();
        if (this.trailEnabled) {
            this.resetHistoryTimer();
        }
        // setPowerAndAngle must run before setDistance, which reads the clamped power and angle.
        this.setPowerAndAngle(power, angle);
        this.setDistance(distance);
        // totalTime is vertSpeed scaled by 819, taken as absolute.
        this.totalTime = MathUtil.abs(FixedMath.multiply(this.vertSpeed, 819));
        this.halfTime = this.totalTime >> 1;
        // A startTime below 205 or past totalTime is ignored and the flight starts at 0. An
        // accepted start also sets elapsed to that time.
        if (startTime >= 205 && startTime <= this.totalTime) {
            this.time = startTime;
            this.elapsed = this.time;
        }
        // This is computeSpeedSquared applied to vertSpeed: the amount relaunch and simulate draw
        // from for later hops.
        this.timeLeft = FixedMath.fromFixed(FixedMath.multiply(FixedMath.multiply(this.vertSpeed, this.vertSpeed), FixedMath.multiply(1024, 819)));
        // The landing point is the position at totalTime plus originPoint, with height forced to
        // 0.
        this.endPoint.x = FixedMath.fromFixed(FixedMath.multiply(this.xStep, this.totalTime));
        this.endPoint.y = FixedMath.fromFixed(FixedMath.multiply(this.yStep, this.totalTime));
        this.endPoint.angle = 0;
        this.endPoint.add(this.originPoint);
        this.landingPos = Projectile.toScreen(this.endPoint);
        this.currentPoint = this.pointAtTime(this.time);
        this.screenPos = Projectile.toScreen(this.currentPoint);
        this.expectedRange = Projectile.computeMagnitude(this.distance, this.power, this.angle);
        // ballBounds is sized to the area, then moved to the start position. resetClip comes
        // before updateDisplay so the first clip starts from the full area.
        this.ballBounds.set(0, 0, this.areaWidth, this.areaHeight);
        this.resetClip();
        this.updateDisplay(this.clipRect);
        this.ballBounds.x=(this.screenPos.x);
        this.ballBounds.y=(this.screenPos.y);
    }

    public void update(final int delta) {
        if (this.running) {
            // delta is scaled by timeStep in fixed point before it is added to time.
            final int step = FixedMath.multiply(this.timeStep, delta);
            this.time += step;
            if (!this.finished) {
                this.elapsed = step + this.elapsed;
            }
            // The overshoot is taken back out of elapsed, so elapsed counts only flight time. With
            // totalTime 100, time 90 and a step of 20, time becomes 110 and elapsed gains 20 then
            // loses 10; time is set to 100.
            if (!this.finished && this.time >= this.totalTime) {
                this.elapsed -= this.time - this.totalTime;
                this.time = this.totalTime;
                this.finished = true;
                this.currentPoint.copyFrom(this.endPoint);
                this.screenPos.copyFrom(this.landingPos);
                this.deltaPoint.reset();
                this.moveDelta.reset();
                this.resetClip();
                if (this.trailEnabled) {
                    this.resetHistoryTimer();
                }
                this.ballBounds.x=(this.screenPos.x);
                this.ballBounds.y=(this.screenPos.y);
                ++this.finishCount;
            }
            if (!this.finished) {
                // moveDelta and deltaPoint first hold the previous screen and ground positions.
                // They become differences only after the new position is computed, so this order
                // must be kept.
                this.moveDelta.set(this.ballBounds.x, this.ballBounds.y);
                this.deltaPoint.copyFrom(this.currentPoint);
                this.currentPoint.x = FixedMath.fromFixed(FixedMath.multiply(this.xStep, this.time));
                this.currentPoint.y = FixedMath.fromFixed(FixedMath.multiply(this.yStep, this.time));
                this.currentPoint.angle = FixedMath.fromFixed(FixedMath.multiply(this.time, this.vertSpeed - this.time * 5));
                this.currentPoint.add(this.originPoint);
                this.screenPos = Projectile.toScreen(this.currentPoint);
                this.deltaPoint.x = this.currentPoint.x - this.deltaPoint.x;
                this.deltaPoint.y = this.currentPoint.y - this.deltaPoint.y;
                this.deltaPoint.angle = this.currentPoint.angle - this.deltaPoint.angle;
                this.ballBounds.x=(this.screenPos.x);
                this.ballBounds.y=(this.screenPos.y);
                this.moveDelta.x = this.ballBounds.x - this.moveDelta.x;
                this.moveDelta.y = this.ballBounds.y - this.moveDelta.y;
                if (this.trailEnabled) {
                    this.pushHistory(this.screenPos);
                }
            }
            // Landing and relaunch can happen in the same call, so the next hop starts at time 0
            // in the tick that ended the previous one.
            if (this.repeating && this.finished) {
                this.relaunch();
            }
            this.updateDisplay(this.clipRect);
        }
    }
}
