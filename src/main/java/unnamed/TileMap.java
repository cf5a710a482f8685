/*
 * Reads a packed tile-map resource, then draws or measures groups of sprite frames described by
 * it. load reads every table field by field across all entries, using a short integer code
 * (readUnsigned, readSigned), and packs several fields into each int. The static stream is set
 * only while load runs. Each rangeStarts entry names a run of tileRefs, and each tileRef packs a
 * frame index, x and y offsets and two flip bits. draw and getBounds walk one run and index
 * sprites, so setSprites must be called first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class TileMap {
    private static DataInputStream stream;
    int id;
    int[] tileIds;
    int[] tileOffsets;
    byte[] tileData;
    int[] tileFlags;
    char[] indexMap;
    int[] rangeStarts;
    int[] tileRefs;
    Frame[] sprites;
    int[] pointData;
    char[] pointX;
    char[] extraData;
    static int[] scratch;

    TileMap() {
    }

    /**
     * Bytes 0 to 254 are the value itself; 255 means the real value follows as an unsigned 16-bit
     * char.
     */
    private static int readUnsigned() throws IOException {
        final int read = TileMap.stream.read();
        return (read == 255) ? TileMap.stream.readChar() : read;
    }

    /**
     * Transform bit 4 swaps the axes, bit 2 mirrors x and bit 1 mirrors y. Mirroring maps a box
     * onto the negative side of the origin: x 3 with width 10 and transform 2 gives -13.
     */
    public static int offsetX(final int x, final int y, final int width, final int height, final int transform) {
        int result;
        if ((transform & 0x4) != 0x0) {
            if ((transform & 0x1) == 0x0) {
                result = y;
            }
            else {
                result = -(y + height);
            }
        }
        else if ((transform & 0x2) == 0x0) {
            result = x;
        }
        else {
            result = -(x + width);
        }
        return result;
    }

    /**
     * Each entry gets the running start in its high 16 bits and its own count in the low bits.
     * Counts 3 and 2 give 0x00000003 and 0x00030002, and the method returns 5.
     */
    private static int readCounts(final int[] ranges) throws IOException {
        int total = 0;
        for (int i = 0; i < ranges.length; ++i) {
            final int unsigned = readUnsigned();
            ranges[i] = (total << 16 | unsigned);
            total += unsigned;
        }
        return total;
    }

    /**
     * A signed byte; -128 means the real value follows as a signed 16-bit short.
     */
    private static int readSigned() throws IOException {
        final short value = TileMap.stream.readByte();
        return (value == -128) ? TileMap.stream.readShort() : value;
    }

    /**
     * Vertical twin of offsetX: with bit 4 set the result comes from x, mirrored by bit 2;
     * otherwise from y, mirrored by bit 1.
     */
    public static int offsetY(final int x, final int y, final int width, final int height, final int transform) {
        int result;
        if ((transform & 0x4) != 0x0) {
            if ((transform & 0x2) == 0x0) {
                result = x;
            }
            else {
                result = -(x + width);
            }
        }
        else if ((transform & 0x1) == 0x0) {
            result = y;
        }
        else {
            result = -(y + height);
        }
        return result;
    }

    /**
     * ORs three fields into each value above bits already set: an unsigned index in bits 22 to 31,
     * and two signed values kept to 10 bits each, in bits 12 to 21 and bits 2 to 11.
     */
    private static void readHighBits(final int[] values) throws IOException {
        final int length = values.length;
        for (int i = 0; i < length; ++i) {
            values[i] |= readUnsigned() << 22;
        }
        for (int j = 0; j < length; ++j) {
            values[j] |= readSigned() << 22 >>> 10;
        }
        for (int k = 0; k < length; ++k) {
            values[k] |= readSigned() << 22 >>> 20;
        }
    }

    static TileMap load(final int id) {
        final TileMap tileMap = new TileMap();
        try {
            stream = Resources.openStream(id);
            tileMap.id = id;
            // One leading byte is read and discarded.
            stream.read();
            final int tileCount = stream.readChar();
            tileMap.tileIds = new int[tileCount];
            tileMap.tileOffsets = new int[tileCount];
            final int dataCount = readCounts(tileMap.tileIds);
            int index = 0;
            while (index < tileCount) {
                // Low 6 bits of a signed value are added at bits 10 to 15, above the count from
                // readCounts.
                tileMap.tileIds[index] |= (readSigned() & 0x3F) << 10;
                ++index;
            }
            tileMap.tileData = new byte[dataCount];
            tileMap.tileFlags = new int[dataCount];
            for (int i = 0; i < dataCount; ++i) {
                final int value = readUnsigned();
                tileMap.tileData[i] = (byte)value;
                // The low byte goes into tileData and the rest into tileFlags, which readHighBits
                // then extends.
                tileMap.tileFlags[i] = value >> 8;
            }
            readHighBits(tileMap.tileFlags);
            final int rangeCount = stream.readChar();
            tileMap.indexMap = new char[rangeCount];
            tileMap.rangeStarts = new int[rangeCount];
            final int refCount = readCounts(tileMap.rangeStarts);
            tileMap.tileRefs = new int[refCount];
            int bitsLeft = 0;
            int packed = 0;
            // The flip bits are packed four to a byte, most significant pair first; byte 0xB4
            // yields 2, 3, 1, 0.
            for (int j = 0; j < refCount; ++j) {
                if (bitsLeft == 0) {
                    packed = readUnsigned();
                    bitsLeft = 8;
                }
                bitsLeft -= 2;
                tileMap.tileRefs[j] = (packed >> bitsLeft & 0x3);
            }
            readHighBits(tileMap.tileRefs);
            int pointCount = 0;
            int range = 0;
            while (range < rangeCount) {
                final int count = readUnsigned();
                // A second count is ORed in from bit 8, and indexMap records where this range's
                // points begin in pointData.
                tileMap.rangeStarts[range] |= count << 8;
                tileMap.indexMap[range] = (char)pointCount;
                pointCount += count;
                ++range;
            }
            tileMap.pointData = new int[pointCount];
            tileMap.pointX = new char[pointCount];
            for (int k = 0; k < pointCount; ++k) {
                // pointData packs two signed values into bits 21 to 31 and bits 10 to 20, with an
                // unsigned value ORed into the low bits.
                tileMap.pointData[k] = readSigned() << 21;
            }
            for (int l = 0; l < pointCount; ++l) {
                tileMap.pointData[l] |= readSigned() << 21 >>> 11;
            }
            for (int i = 0; i < pointCount; ++i) {
                tileMap.pointData[i] |= readUnsigned();
            }
            for (int i = 0; i < pointCount; ++i) {
                // Each pointX value combines two unsigned values: the first shifted left 6 and the
                // second ORed in.
                tileMap.pointX[i] = (char)(readUnsigned() << 6);
            }
            for (int i = 0; i < pointCount; ++i) {
                tileMap.pointX[i] |= (char)readUnsigned();
            }
            final int extraCount = stream.readChar();
            tileMap.extraData = new char[extraCount];
            for (int i = 0; i < extraCount; ++i) {
                tileMap.extraData[i] = (char)readUnsigned();
            }
        }
        catch (Exception ex) {}
        // The stream is closed and the static reference cleared even after a read failure; a
        // failure leaves the rest of the map unset and the partly filled map is still returned.
        try { stream.close(); } catch (Exception ex) {}
        stream = null;
        return tileMap;
    }

    /**
     * Writes x, y, width and height of the union of the run's transformed frame boxes into
     * bounds[0..3]. An empty run leaves bounds[0] and bounds[1] at Integer.MAX_VALUE, with size 0.
     */
    public void getBounds(final int index, final int transform, final int[] bounds) {
        final int range = this.rangeStarts[index];
        int ref = range >>> 16;
        final int end = ref + (range & 0xFF);
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        while (ref < end) {
            final int packed = this.tileRefs[ref++];
            final int flip = packed & 0x3;
            // The caller's transform is XORed with each ref's own flip bits, so the two flips
            // combine.
            final int combined = transform ^ flip;
            final Frame frame = this.sprites[packed >>> 22];
            final int baseX = frame.offsetX + (packed << 10 >> 22);
            final int baseY = (packed << 20 >> 22) + frame.offsetY;
            final int left = offsetX(baseX, baseY, frame.width, frame.height, combined);
            final int top = offsetY(baseX, baseY, frame.width, frame.height, combined);
            // When bit 4 swaps the axes, the frame's width and height swap places in the box.
            final int right = left + (((combined & 0x4) == 0x0) ? frame.width : frame.height);
            final int bottom = top + (((combined & 0x4) == 0x0) ? frame.height : frame.width);
            minX = Math.min(minX, left);
            minY = Math.min(minY, top);
            maxX = Math.max(maxX, right);
            maxY = Math.max(maxY, bottom);
        }
        bounds[0] = minX;
        bounds[1] = minY;
        bounds[2] = ((minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE) ? 0 : (maxX - minX));
        bounds[3] = ((minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE) ? 0 : (maxY - minY));
    }

    /**
     * Draws every frame of one run at x, y. Each ref's offsets come from bits 12 to 21 and 2 to 11
     * of its packed value.
     */
    public void draw(final Graphics graphics, final int index, final int x, final int y, final int transform) {
        final int range = this.rangeStarts[index];
        int ref = range >>> 16;
        final int end = ref + (range & 0xFF);
        while (ref < end) {
            final int packed = this.tileRefs[ref];
            final int dx = packed << 10 >> 22;
            final int dy = packed << 20 >> 22;
            final Frame frame = this.sprites[packed >>> 22];
            // Frames are shared between refs, so the ref's offset is added only for this draw and
            // then subtracted again.
            frame.offsetX += dx;
            frame.offsetY += dy;
            frame.draw(graphics, x, y, (packed & 0x3) ^ transform);
            frame.offsetX -= dx;
            frame.offsetY -= dy;
            ++ref;
        }
    }

    public void setSprites(final Frame[] sprites) {
        this.sprites = sprites;
    }

    static {
        TileMap.scratch = new int[4];
    }
}
