/*
 * Builds tiny PNG files byte by byte in memory and checks that PngDecoder turns them into bitmaps
 * with the expected ARGB pixels. png writes the signature, IHDR, an optional PLTE and tRNS, one
 * IDAT holding the deflated filter and sample bytes, and IEND. Each chunk goes through chunk,
 * which frames it with its length and a CRC-32. decode hands the whole array to the decoder and
 * unwraps the resulting bitmap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * PNG images as PngDecoder, Image's fallback decoder, reads them: greyscale, filtered palette rows,
 * truecolour with tRNS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PngDecoderTest {

    @Test
    public void greyWithoutAPaletteAndFilteredPaletteRowsAndTruecolourWithTransparency() throws IOException {
        // Colour type 0 with filter byte 0 and one row of two samples: 0x00 must read as opaque
        // black and 0xff as opaque white.
        Bitmap grey = decode(png(2, 1, 0, null, null, 0, 0x00, 0xff));
        assertEquals(0xff000000, grey.getPixel(0, 0));
        assertEquals(0xffffffff, grey.getPixel(1, 0));

        // Indices 1 2 / 2 0, the first row Sub-filtered, the second Up-filtered.
        byte[] red = {(byte) 0xff, 0, 0}, green = {0, (byte) 0xff, 0}, blue = {0, 0, (byte) 0xff};
        // Traced: row 0 has Sub filter 1 over raw 1,1, so the second index is 1+1 = 2. Row 1 has
        // Up filter 2 over raw 1,0xfe, which adds the row above: 1+1 = 2 and (0xfe+2) & 0xff = 0.
        Bitmap palette = decode(png(2, 2, 3, concat(red, green, blue), null, 1, 1, 1, 2, 1, 0xfe));
        assertEquals(0xff00ff00, palette.getPixel(0, 0));
        assertEquals(0xff0000ff, palette.getPixel(1, 0));
        assertEquals(0xff0000ff, palette.getPixel(0, 1));
        assertEquals(0xffff0000, palette.getPixel(1, 1));

        // Colour type 2 with a six-byte tRNS chunk present; the single red pixel 0xff,0,0 must
        // still come out fully opaque.
        Bitmap rgb = decode(png(1, 1, 2, null, new byte[6], 0, 0xff, 0, 0));
        assertEquals(0xffff0000, rgb.getPixel(0, 0));
    }

    private static Bitmap decode(byte[] data) {
        // Offset 0 and the array's length make the decoder read the whole PNG.
        return new PngDecoder(data, 0, data.length).toBitmap().getBitmap();
    }

    /** An 8-bit PNG of the given colour type; rows hold each row's filter byte and data. */
    private static byte[] png(int width, int height, int colorType, byte[] plte, byte[] trns, int... rows) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // The fixed eight-byte PNG signature, written big-endian as one long.
        data.writeLong(0x89504e470d0a1a0aL);
        // Width and height are four-byte big-endian fields with only the low byte set, so both
        // must stay below 256; then bit depth 8, the colour type, and compression, filter and
        // interlace methods of 0.
        chunk(data, "IHDR", new byte[] {0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, (byte) colorType, 0, 0, 0});
        if (plte != null) {
            chunk(data, "PLTE", plte);
        }
        if (trns != null) {
            chunk(data, "tRNS", trns);
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        // Closing the deflater finishes the zlib stream, so the IDAT body is only complete after
        // this block ends.
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            for (int b : rows) {
                deflate.write(b);
            }
        }
        chunk(data, "IDAT", pixels.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * A chunk is the body's length, the four-byte type, the body, then a CRC-32 computed over type
     * and body but not the length.
     */
    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        // The CRC is an unsigned 32-bit value held in a long; the int cast keeps its low 32 bits,
        // which writeInt emits big-endian.
        out.writeInt((int) crc.getValue());
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
