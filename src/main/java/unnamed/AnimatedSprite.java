/*
 * Plays a keyframed animation stored in a TileMap and moves the sprite by the change in each
 * segment's packed offset. loadFrame unpacks an animation record, advance consumes elapsed time
 * and updates x and y, and paint draws the tile of the keyframe that advance last chose. Segment
 * data lives at dataOffset plus the segment number in tileFlags and tileData, with durations
 * looked up in extraData, and loadFrame must run before advance.
 */
package unnamed;

public class AnimatedSprite extends Drawable {
    private TileMap data;
    private short index = -1;
    public byte layer = -1;
    private short currentFrame;
    private short frameIndex;
    private char frameCount;
    private char dataOffset;
    private short prevDx, prevDy;
    private char lastTime;
    private byte loopCount;
    private byte phase;
    public byte flip;
    public short x, y;
    public short prevX, prevY;

    public AnimatedSprite() {}

    public AnimatedSprite(TileMap data) {
        this.data = data;
    }

    public void setData(TileMap data) {
        this.data = data;
    }

    @Override
    public void draw(Graphics g, int dx, int dy, int flip) {
        this.x += dx;
        this.y += dy;
        this.flip ^= flip;
        paint(g);
        this.x -= dx;
        this.y -= dy;
        this.flip ^= flip;
    }

    /**
     * tileIds[id] packs the segment count in bits 0 to 9, a signed loop count in bits 10 to 15
     * where a negative count repeats without end, and the start of the segment data in the top 16
     * bits.
     */
    public void loadFrame(int id) {
        index = (short)id;
        int version = data.tileIds[id];
        frameCount = (char)(version & 0x3ff);
        dataOffset = (char)(version >>> 16);
        loopCount = (byte)(version << 16 >> 26);
        startSegment(0);
        prevDx = 0;
        prevDy = 0;
    }

    /**
     * Each tileFlags entry packs a frame id in bits 22 to 31, signed 10-bit x and y offsets in
     * bits 12 to 21 and 2 to 11, and an interpolate flag in bits 0 and 1.
     */
    public void startSegment(int segment) {
        int flags = data.tileFlags[dataOffset + segment];
        lastTime = 0;
        prevDx = (short)(flags << 10 >> 22);
        prevDy = (short)(flags << 20 >> 22);
        frameIndex = (short)segment;
        currentFrame = frameIndex;
        phase = (byte)(data.tileData[dataOffset + currentFrame] >> 6 & 3);
    }

    public boolean advance(int delta) {
        if (loopCount == 0) {
            prevX = x;
            prevY = y;
            return false;
        } else if (frameCount == 0) {
            return false;
        }

        // With lastTime 30, delta 50 and durations 40 then 100, the loop leaves segment 0 and
        // stops 40 units into segment 1.
        int animTime = lastTime + delta;
        short lastKeyframe = frameIndex;
        int segmentDuration;
        while (true) {
            segmentDuration = data.extraData[data.tileData[dataOffset + frameIndex] & 0x3f];
            if (animTime < segmentDuration) break;

            animTime -= segmentDuration;
            if (++frameIndex == frameCount) {
                if (loopCount > 0 && --loopCount == 0) {
                    frameIndex--;
                    animTime = segmentDuration;
                    break;
                }
                frameIndex = 0;
                // Offsets are measured from the loop start, so wrapping rebases the stored offset
                // to keep the next difference relative to where the sprite now stands.
                int tailFlags = data.tileFlags[dataOffset + (frameCount - 1)];
                prevDx -= tailFlags << 10 >> 22;
                prevDy -= tailFlags << 20 >> 22;
            }

            int nextPhase = data.tileData[dataOffset + frameIndex] >> 6 & 3;
            // A segment of lower phase than one reached since the last paint is not chosen for
            // display, and reaching phase 3 stops the catch-up.
            if (phase > nextPhase) continue;
            phase = (byte)nextPhase;
            lastKeyframe = frameIndex;
            if (nextPhase == 3) break;
        }

        int currentFlags = data.tileFlags[dataOffset + frameIndex];
        int targetDx = currentFlags << 10 >> 22;
        int targetDy = currentFlags << 20 >> 22;
        if ((currentFlags & 3) > 0 && loopCount != 0 && (frameIndex + 1 != frameCount || loopCount != 1)) {
            int loopDx = 0;
            int loopDy = 0;
            int nextFrame;
            if (frameIndex + 1 == frameCount) {
                loopDx = targetDx;
                loopDy = targetDy;
                nextFrame = 0;
            } else {
                nextFrame = frameIndex + 1;
            }
            int nextFlags = data.tileFlags[nextFrame + dataOffset];
            // Fraction through the segment in 12-bit fixed point: animTime 5 of duration 10 gives
            // 2048, so an x offset of 10 heading to 20 becomes 15.
            int lerp = (animTime << 12) / segmentDuration;
            targetDy += (loopDy + (nextFlags << 20 >> 22) - targetDy) * lerp >> 12;
            targetDx += (loopDx + (nextFlags << 10 >> 22) - targetDx) * lerp >> 12;
        }

        int outDx = targetDx - prevDx;
        int outDy = targetDy - prevDy;
        lastTime = (char)animTime;
        prevDx = (short)targetDx;
        prevDy = (short)targetDy;
        currentFrame = lastKeyframe;
        prevX = x;
        prevY = y;
        // Flip bit 4 swaps the axes, bit 2 negates the x offset and bit 1 the y offset, wherever
        // each one lands.
        if (flip == 0) {
            x += outDx;
            y += outDy;
        } else if ((flip & 4) == 0) {
            x += (flip & 2) == 0 ? outDx : -outDx;
            y += (flip & 1) == 0 ? outDy : -outDy;
        } else {
            x += (flip & 1) == 0 ? outDy : -outDy;
            y += (flip & 2) == 0 ? outDx : -outDx;
        }
        return loopCount != 0;
    }

    public int getIndex() {
        return index;
    }

    public int getLoopCount() {
        return loopCount < 0 ? -1 : loopCount;
    }

    public int getFrameId() {
        return data.tileFlags[dataOffset + currentFrame] >>> 22;
    }

    @Override
    public void paint(Graphics g) {
        if (data != null && frameCount != 0) {
            int frameId = data.tileFlags[dataOffset + currentFrame] >>> 22;
            data.draw(g, frameId, x, y, flip);
            phase = 0;
        }
    }

    public void setX(int x) {
        this.x = (short)x;
    }

    public void setY(int y) {
        this.y = (short)y;
    }
}
