package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class Resources {
    private static char keyChar;
    private static int dataOffset;
    static byte[] counts;
    static short[] params;
    static boolean[] bitFlags;
    private static final ResourceArchive source;

    private Resources() {
    }
    public static Image createImage(final byte[] imgData, final int imgOffset, final int imgLength) {
        ensureInit();
        final Image image = Image.createImage(imgData, imgOffset, imgLength);
        ensureInit();
        return image;
    }
    public static void swapPatch(final byte[] bytes, final int offset, final byte[] buffer) {
        if (buffer == null) {
            return;
        }
        final DataInputStream inputStream = wrapStream(bytes, offset, bytes.length - offset);
        try {
            if (seekChunk(inputStream) == -1) {
                return;
            }
            for (int i = 0, o = offset + Resources.dataOffset; i < buffer.length; ++i, ++o) {
                final byte tmp = bytes[o];
                bytes[o] = buffer[i];
                buffer[i] = tmp;
            }
        }
        catch (Exception ex) {}
    }
    public static Frame[] loadSprites(final int id, final byte[] data) {
        final DataInputStream openStream = openStream(id);
        return parseSprites(id, data, openStream, null);
    }

    private static Frame[] parseSprites(final int id, final byte[] data, final DataInputStream header, DataInputStream bitmapStream) {
        Frame[] frames;
        try {
            Resources.keyChar = (char)((id & 0xFC00) | header.readChar());
            header.readByte();
            final byte[] buffer = new byte[header.readShort() - 4];
            final char layoutBits = header.readChar();
            final char countBits = header.readChar();
            header.readFully(buffer);
            if (Resources.bitFlags == null) {
                ensureInit();
                Resources.bitFlags = new boolean[20];
                Resources.counts = new byte[10];
                Resources.params = new short[10];
            }
            int mask = 32768;
            for (int i = 0; i < 4; ++i) {
                Resources.bitFlags[i + 16] = ((countBits & mask) != 0x0);
                mask >>= 1;
            }
            final int frameCount = countBits & '\u0fff';
            for (int j = 0; j < 16; ++j) {
                Resources.bitFlags[j] = ((layoutBits >> j & '\u0001') == 0x0);
            }
            int slot = 0;
            int flagIndex = 5;
            for (int k = 0; k < 3; ++k) {
                final int groupSize = (k == 0) ? 2 : 4;
                for (int l = 0; l < groupSize; ++l) {
                    final byte[] counts = Resources.counts;
                    int index = slot++;
                    int width = 0;
                    if (Resources.bitFlags[k]) {
                        final boolean[] bitFlags = Resources.bitFlags;
                        final int flag = flagIndex;
                        flagIndex = flag + 1;
                        if (bitFlags[flag]) {
                            width = 2;
                        }
                        else {
                            width = 1;
                        }
                    }
                    counts[index] = (byte)width;
                }
            }
            ensureInit();
            final Frame[] result = new Frame[frameCount];
            for (int i = 0; i < frameCount; ++i) {
                result[i] = new Frame();
            }
            Frame.loadBitmap(result, Resources.keyChar, data, bitmapStream);
            for (int frameIndex = 0; frameIndex < frameCount; ++frameIndex) {
                int position = 0;
                for (int param = 0; param < Resources.params.length; ++param) {
                    int value = 0;
                    final int shift = Resources.counts[param] - 1;
                    if (shift >= 0) {
                        final int at = position + (frameIndex << shift);
                        if (shift == 0) {
                            value = buffer[at];
                            if (param > 1 && param != 6 && param != 7) {
                                value &= 0xFF;
                            }
                        }
                        else {
                            value = ((buffer[at] & 0xFF) << 8 | (buffer[at + 1] & 0xFF));
                        }
                        position = at + (frameCount - frameIndex << shift);
                    }
                    Resources.params[param] = (short)value;
                }
                result[frameIndex].load(Resources.params);
            }
            frames = result;
        }
        catch (Exception ex) {
            frames = null;
        }
        return frames;
    }

    public static Frame[] loadSpriteSet(final int id) {
        return loadSprites(id, null);
    }

    public static DataInputStream openStream(final int key) {
        final DataInputStream inputStream = Resources.source.openStream(key);
        if (inputStream.markSupported()) {
            inputStream.mark(0);
        }
        return inputStream;
    }

    public static byte getByte(final int id) {
        return Resources.source.getAttribute(id);
    }

    static String getString(final int id) {
        return Resources.source.getResourceName(id);
    }

    public static TileMap getTileMap(final int id) {
        return TileMap.load(id);
    }

    // Walks PNG chunks; returns the length of the PLTE chunk, or -1 once IEND is reached.
    private static int seekChunk(final DataInputStream inputStream) throws IOException {
        inputStream.skipBytes(8);
        Resources.dataOffset = 8;
        int chunkLength;
        while (true) {
            chunkLength = inputStream.readInt();
            final int chunkType = inputStream.readInt();
            Resources.dataOffset += 8;
            if (1347179589 == chunkType) {
                break;
            }
            if (1229278788 == chunkType) {
                return -1;
            }
            inputStream.skipBytes(chunkLength + 4);
            Resources.dataOffset += chunkLength + 4;
        }
        return chunkLength;
    }

    public static Image loadImage(final int id, final byte[] data) {
        return Resources.source.readImage(id, data);
    }

    public static DataInputStream wrapStream(final byte[] data, final int offset, final int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    public static void clearCache() {
        Resources.source.reset();
    }

    public static void ensureInit() {
    }

    public static byte[] getBytes(final int id) {
        return Resources.source.getBytes(id);
    }

    public static Image getImage(final int id) {
        return loadImage(id, null);
    }

    public static int getSize(final int id) {
        return Resources.source.getSize(id);
    }

    static {
        Resources.dataOffset = 0;
        source = new ChunkedResourcePack();
    }
}
