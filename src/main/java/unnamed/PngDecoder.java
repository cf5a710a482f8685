/*
 * Turns PNG bytes into an Image in two steps. First the constructor scans the chunk list twice:
 * once to read the header, palette and transparency and to total the IDAT sizes, then again to
 * inflate the compressed data into scanlines. toBitmap then unfilters the rows, expands palette,
 * grey or RGB(A) samples into ARGB ints and hands them to GameCanvas.createRgbImage. Every read
 * goes through the static GameCanvas.dataBuffer and readPos, which the private helpers wrap, so
 * each entry point aims that shared cursor at its input and restores the caller's buffer and
 * position afterwards.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Decodes a PNG held in a byte array into ARGB pixels. All reads go through the static GameCanvas
 * cursor, so each entry point saves and restores its buffer and position.
 */
public class PngDecoder
{
   /**
    * These are compared with readLong and readInt results, so each holds the big-endian value of
    * the signature bytes or of a chunk type.
    */
   private static final long PNG_SIGNATURE = -8552249625308161526L;
   private static final int CT_TRUECOLOR = 2;
   private static final int CT_GREY_ALPHA = 4;
   private static final int CT_TRUECOLOR_ALPHA = 6;
   private static final int IHDR = 1229472850;
   private static final int IDAT = 1229209940;
   private static final int IEND = 1229278788;
   private static final int PLTE = 1347179589;
   private static final int TRNS = 1951551059;
   public int height;
   public int width;
   /**
    * Sized by readHeader as height rows, each one filter byte plus the row bytes. decodePixels
    * sets it to null once it has been used.
    */
   public byte[] scanlines;
   /**
    * Raw PLTE bytes, three per entry; decodePixels merges them into palette and then drops them.
    */
   public byte[] paletteData;  // RGB data
   private byte bitDepth;
   private byte colorType;
   private byte compressionMethod;
   private byte filterMethod;
   private byte interlaceMethod;
   /**
    * 2 for grey with alpha, 3 for truecolour, 4 for truecolour with alpha and 1 otherwise. It is
    * also the distance to the left neighbour in the unfilter steps.
    */
   private byte bytesPerPixel; //< 1 - 4
   /**
    * Samples per byte for palette and grey images; bit depth 4 gives 2.
    */
   private int pixelsPerByte;
   /**
    * Set for grey-alpha and RGBA images, or when any tRNS entry is below 255, and passed on to
    * createRgbImage.
    */
   private boolean hasAlpha;
   /**
    * ARGB entries indexed by sample value. Alpha, and grey for greyscale, come from readHeader and
    * readTransparency; decodePixels ORs in the RGB.
    */
   private int[] palette;

   /**
    * Parses the chunks in bytes[offset, offset + length) and inflates the image data into
    * scanlines. The shared GameCanvas data buffer and read position are restored on exit, even when parsing
    * fails.
    */
   public PngDecoder (final byte[] bytes, final int offset, final int length)
   {
      // Saved so that the finally block can put back the caller's cursor.
      final byte[] oldBytes = getBytes ();
      final int oldOffset = getOffset ();
      setBytes (bytes);
      setOffset (offset);

      try
      {
         // The signature bytes are skipped without being compared.
         readLong (); // signature

         final int startPos = getOffset ();
         int endPos = 0;
         int dataBlocks = 0;
         byte[] output = null;
         int total = 0;

         // pass 1 reads the header, palette and transparency and sums up the IDAT sizes,
         // pass 2 inflates the image data (joining several IDAT chunks first)
         for (int pass = 1; pass <= 2; ++pass)
         {
            // eof limits the scan to the given slice, so a chunk list without IEND stops there.
            final int eof = offset + length;
            setOffset (startPos);
            boolean endOfChunkStream = false;

            while (!endOfChunkStream && getOffset () < eof)
            {
               // Each chunk is a length, a type, the data and a CRC. After a handler runs,
               // advanceOffset skips the data and the CRC is read and discarded, so every handler
               // must leave readPos at the start of the data.
               final int chunkLength = readInt ();
               final int chunkType = readInt ();

               if (pass == 1)
               {
                  if (chunkType == IHDR)
                  {
                     readHeader (chunkLength);
                  }
                  else if (chunkType == PLTE)
                  {
                     // Copied from bytes at the shared offset; during the scan that is the same
                     // array the cursor reads.
                     paletteData = new byte[chunkLength];
                     System.arraycopy (bytes, getOffset (), paletteData, 0, chunkLength);
                  }
                  else if (chunkType == IDAT)
                  {
                     // Counted so that pass 2 knows whether the data can be inflated in place or
                     // must be joined first.
                     ++dataBlocks;
                     total += chunkLength;
                  }
                  else if (chunkType == TRNS && colorType == 3)
                  {
                     // Palette alphas only (colour type 3); the palette is created in readHeader,
                     // so tRNS is only handled after IHDR.
                     readTransparency (chunkLength);
                  }
                  else if (chunkType == IEND)
                  {
                     endOfChunkStream = true;
                  }
               }
               else if (pass == 2)
               {
                  if (chunkType == IDAT)
                  {
                     // A single IDAT is inflated straight from the input at the current offset.
                     // Several are copied end to end into output, so IDATs of 8192 and 500 bytes
                     // fill output[0..8191] and output[8192..8691].
                     if (dataBlocks == 1)
                     {
                        inflateData (chunkLength);
                     }
                     else
                     {
                        if (output == null)
                        {
                           output = new byte[total];
                        }

                        System.arraycopy (getBytes (), getOffset (), output, endPos, chunkLength);
                        endPos += chunkLength;
                     }
                  }
                  else if (chunkType == IEND)
                  {
                     endOfChunkStream = true;
                  }
               }

               advanceOffset (chunkLength);
               readInt (); // crc32
            }
         }

         // The joined data is inflated by aiming the shared cursor at output; the finally block
         // then restores the caller's buffer.
         if (output != null)
         {
            setBytes (output);
            setOffset (0);
            inflateData (total);
         }
      }
      catch (Exception e)
      {
         // Any failure, including a read past the end of the array, is rethrown as a
         // RuntimeException that carries only the original exception's text.
         final String error = e.toString ();
         throw new RuntimeException (error);
      }
      finally
      {
         setBytes (oldBytes);
         setOffset (oldOffset);
      }
   }

   public static boolean isSignature (final byte[] buffer, final int offset, final int length)
   {
      final byte[] oldBytes = getBytes ();
      final int oldOffset = getOffset ();

      setBytes (buffer);
      setOffset (offset);

      // More than eight bytes are required. length is tested first, so nothing is read from a
      // slice that is too short.
      final boolean b = length > 8 && readLong () == PNG_SIGNATURE;

      setBytes (oldBytes);
      setOffset (oldOffset);

      return b;
   }

   private void readHeader (final int length)
   {
      width = readInt ();
      height = readInt ();

      bitDepth = readByte ();
      colorType = readByte ();
      compressionMethod = readByte ();
      filterMethod = readByte ();
      interlaceMethod = readByte ();

      // Colour types 4, 2 and 6 get 2, 3 and 4 bytes per pixel; palette, grey and any other type
      // get 1.
      bytesPerPixel = colorType == CT_GREY_ALPHA ? (byte) 2 : colorType == CT_TRUECOLOR ? (byte) 3 : colorType ==
            CT_TRUECOLOR_ALPHA ? (byte) 4 : (byte) 1;

      if (bytesPerPixel == 1)
      {
         // E.g. bitDepth 4 gives 16 entries, opaque black until the PLTE colours are merged;
         // greyscale (colour type 0) gets its grey ramp here instead.
         palette = new int[1 << bitDepth];

         for (int i = 0; i < palette.length; ++i)
         {
            // Greyscale ramps evenly from black to white, so bit depth 2 gives 0, 85, 170 and 255
            // per channel. Other types start as opaque black.
            palette[i] |= 0xFF000000 | (colorType == 0 ? i * 255 / (palette.length - 1) * 0x010101 : 0);
         }

         // Bit depth 2 packs 4 samples into each byte.
         pixelsPerByte = 8 / bitDepth;
      }
      else
      {
         hasAlpha = bytesPerPixel == 4 || bytesPerPixel == 2;
         // bitDepth now counts bits per pixel; 8-bit RGBA becomes 32. decodePixels therefore takes
         // its non-palette path, and decodeScanlines reads 4 * width bytes per row.
         bitDepth *= bytesPerPixel;
      }

      advanceOffset (-13); // back to the start of the chunk data, the caller skips the whole chunk

      int bytesPerRow;

      if (bytesPerPixel > 0)
      {
         bytesPerRow = width * bytesPerPixel;
      }
      else
      {
         bytesPerRow = (width + pixelsPerByte - 1) / pixelsPerByte;
      }

      ++bytesPerRow; // the first byte of a row holds its filter type
      scanlines = new byte[bytesPerRow * height];
   }

   private void readTransparency (final int length)
   {
      for (int i = 0; i < length; ++i)
      {
         // getByte reads relative to readPos, so the cursor stays at the start of the data for the
         // caller's skip. Entry i takes byte i as its alpha and keeps its colour bits.
         final int alpha = getByte (i) & 0xFF;
         palette[i] = (alpha << 24) | (palette[i] & 0x00FFFFFF);

         if (alpha != 255)
         {
            hasAlpha = true;
         }
      }
   }

   private int[] decodePixels ()
   {
      final int[] pixels = new int[width * height];

      if (bitDepth <= 8)
      {
         decodeScanlines (pixels, 0, 0);
         // Rows are unfiltered first, then the PLTE colours are ORed into entries that already
         // hold their alpha. With PLTE bytes 255, 128, 0, an opaque entry 0 becomes 0xFFFF8000.
         final int colorCount = paletteData == null ? 0 : paletteData.length / 3;
         int p = 0;

         for (int i = 0; i < colorCount; ++i, p += 3)
         {
            palette[i] |= ((paletteData[p] & 0xFF) << 16) | ((paletteData[p + 1] & 0xFF) << 8) | (paletteData[p + 2] &
                  0xFF);
         }

         paletteData = null;

         Resources.ensureInit ();

         if (bitDepth == 8)
         {
            // q walks pixels and i walks scanlines, which holds one filter byte and then width
            // index bytes per row.
            for (int q = 0, i = 0, y = 0; y < height; ++y)
            {
               // decodeScanlines has already undone the filter, so its byte is skipped.
               ++i; //skip filter
               for (int x = 0; x < width; ++x, ++q, ++i)
               {
                  pixels[q] = palette[scanlines[i] & 0xFF];
               }
            }
         }
         else //bitDepth is 1,2 or 4
         {
            // Samples are read from the high bits down: bit depth 2 shifts by 6, 4, 2 and 0 with
            // mask 3. The break drops the padding samples in a row's last byte.
            final int bitShift = 8 - bitDepth;
            final int mask = (1 << bitDepth) - 1;

            for (int q = 0, i = 0, y = 0; y < height; ++y)
            {
               ++i; //skip filter
               for (int x = 0; x < width; ++i)
               {
                  final byte packed = scanlines[i];

                  for (int shr = bitShift; shr >= 0; shr -= bitDepth)
                  {
                     pixels[q++] = palette[(packed >> shr) & mask];
                     ++x;

                     if (x >= width)
                     {
                        break;
                     }
                  }
               }
            }
         }
      }
      else
      {
         // Grey-alpha, RGB and RGBA rows are turned into ARGB directly inside decodeScanlines.
         decodeScanlines (pixels, 0, 0);
      }

      // scanlines is released here, so a second decode of the same object has no data to read.
      scanlines = null;
      return pixels;
   }

   /**
    * Compute the Paeth predictor.
    * @param a Pixel left of the current position
    * @param b Pixel above the current position
    * @param c Pixel upper left of the current position
    * @return Paeth predictor (one of a, b, or c)
    */
   private static int paethPredictor (final int a, final int b, final int c)
   {
      // With a 10, b 20 and c 15, p is 15 and the distances are 5, 5 and 0, so c is chosen.
      final int p = a + b - c;        // initial estimate
      final int pa = Math.abs (p - a);      // distances to a, b, c
      final int pb = Math.abs (p - b);
      final int pc = Math.abs (p - c);

      // return nearest of a, b, c,
      // breaking ties in order a, b, c.
      if ((pa <= pb) && (pa <= pc))
      {
         return a;
      }
      else if (pb <= pc)
      {
         return b;
      }
      else
      {
         return c;
      }
   }

   private static void unfilterPaeth (final byte[] line, final byte[] previousLine, final int length, final int bytesPerPixel)
   {
      // For the first pixel the left and upper-left neighbours count as 0, so the predictor
      // reduces to the byte above.
      for (int n = 0; n < bytesPerPixel; n++)
      {
         line [n] = (byte) ((line [n] & 0xFF) + (previousLine [n] & 0xFF));
      }

      for (int n = bytesPerPixel; n < length; n++)
      {
         line [n] = (byte) ((line [n] & 0xFF) + paethPredictor (line [n - bytesPerPixel] & 0xFF, previousLine [n] & 0xFF,
               previousLine [n - bytesPerPixel] & 0xFF));
      }
   }

   private static void unfilterUp (final byte[] line, final byte[] previousLine, final int length)
   {
      for (int n = 0; n < length; n++)
      {
         line [n] = (byte) ((line [n] & 0xFF) + (previousLine [n] & 0xFF));
      }
   }

   private static void unfilterAverage (final byte[] line, final byte[] unfilteredPreviousLine, final int length, final int bytesPerPixel)
   {
      for (int i = 0; i < bytesPerPixel; ++i)
      {
         // With no left neighbour, only half the byte above is added. Later bytes add the floored
         // mean of left and above, so left 200 and above 101 add 150.
         line [i] = (byte) ((line [i] & 0xFF) + (unfilteredPreviousLine [i] & 0xFF) / 2);
      }

      for (int q = bytesPerPixel; q < length; ++q)
      {
         line [q] = (byte) ((line [q] & 0xFF) + ((line [q - bytesPerPixel] & 0xFF) + (unfilteredPreviousLine [q] & 0xFF)) / 2);
      }
   }

   private static void unfilterSub (final byte[] line, final int length, final int bytesPerPixel)
   {
      // The first pixel has no left neighbour and keeps its stored value. Bytes are updated in
      // order, so each one adds a neighbour that is already restored.
      for (int i = bytesPerPixel; i < length; ++i)
      {
         line [i] = (byte) ((line [i] & 0xFF) + (line [i - bytesPerPixel] & 0xFF));
      }
   }

   /**
    * Unfilters rows of width * bitDepth bits, rounded up to whole bytes. The zeroed first
    * "previous" row serves row 0, and the two buffers are swapped instead of reallocated. Rows of
    * palette and grey images are written back unfiltered for decodePixels.
    */
   private void decodeScanlines (final int[] buffer, int offset, int pixelIndex)
   {
      // Row size in bytes, rounded up: width 5 at bit depth 4 needs 3 bytes, and 8-bit RGB
      // (bitDepth 24) needs 3 * width.
      final int scanlineLength = (width * bitDepth + 7) >> 3;
      byte[] previousScanline = new byte[scanlineLength], currentScanline = new byte[scanlineLength];

      for (int y = 0; y < height; y++)
      {
         // offset walks scanlines, reading a filter byte and then scanlineLength data bytes. The
         // byte is signed, so values of 128 and up arrive negative and are rejected too.
         final int filterType = scanlines [offset++];

         switch (filterType)
         {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            {
               System.arraycopy (scanlines, offset, currentScanline, 0, scanlineLength);
               break;
            }

            default:
            {
               throw new RuntimeException ("invalid filter:" + filterType);
            }
         }

         switch (filterType)
         {
            case 1:
            {
               unfilterSub (currentScanline, scanlineLength, bytesPerPixel);
               break;
            }

            case 2:
            {
               unfilterUp (currentScanline, previousScanline, scanlineLength);
               break;
            }

            case 3:
            {
               unfilterAverage (currentScanline, previousScanline, scanlineLength, bytesPerPixel);
               break;
            }

            case 4:
            {
               unfilterPaeth (currentScanline, previousScanline, scanlineLength, bytesPerPixel);
               break;
            }

            default:
            {
               break;
            }
         }

         if (bytesPerPixel == 2)
         {
            // Grey with alpha: the grey byte is copied into all three colour channels.
            for (int j = 0, x = 0; x < width; j += 2, ++x, ++pixelIndex)
            {
               final int alpha = currentScanline [j + 1] & 0xFF;
               final int grey = currentScanline [j] & 0xFF;
               buffer [pixelIndex] = (alpha << 24) | (grey << 16) | (grey << 8) | grey;
            }
         }
         else if (bytesPerPixel == 3)
         {
            // No alpha byte is written; hasAlpha is false for this colour type.
            for (int j = 0, x = 0; x < width; j += 3, ++x, ++pixelIndex)
            {
               buffer [pixelIndex] = ((currentScanline [j] & 0xFF) << 16) | ((currentScanline [j + 1] & 0xFF) << 8) |
                  (0xFF & currentScanline [j + 2]);
            }
         }
         else if (bytesPerPixel == 1)
         {
            // Palette and grey rows are written back over their filtered bytes, after the filter
            // byte, for decodePixels to index.
            System.arraycopy (currentScanline, 0, scanlines, offset, scanlineLength);
         }
         else
         {
            // RGBA bytes are reordered into ARGB.
            for (int j = 0, x = 0; x < width; j += 4, ++x, ++pixelIndex)
            {
               buffer [pixelIndex] = ((currentScanline [j + 3] & 0xFF) << 24) | ((currentScanline [j] & 0xFF) << 16) |
                  ((currentScanline [j + 1] & 0xFF) << 8) |
                  (0xFF & currentScanline [j + 2]);
            }
         }

         offset += scanlineLength;

         // The current row becomes the next row's previous row. The old buffer is fully
         // overwritten by the next copy, so reusing it loses nothing.
         final byte[] temp = previousScanline;
         previousScanline = currentScanline;
         currentScanline = temp;
      }
   }

   public void inflateData (final int dataLen)
   {
      Resources.ensureInit ();

      // Reads dataLen bytes from the shared buffer at readPos without moving readPos; the caller
      // skips the chunk afterwards.
      final ByteArrayInputStream bais = new ByteArrayInputStream (
         getBytes (), getOffset (), dataLen
      );

      final InputStream zinc = new InflaterInputStream (bais);

      try
      {
         // Inflation stops once scanlines is full or the stream ends. Short data leaves the
         // remaining bytes at zero, which reads as filter type 0.
         for (int remain = scanlines.length, pos = 0; ; )
         {
            final int read = zinc.read (scanlines, pos, remain);
            if (read == -1)
            {
               break;
            }
            pos += read;
            remain -= read;
            if (remain <= 0)
            {
               break;
            }
         }

         zinc.close ();
      }
      catch (final IOException ex)
      {
         throw new RuntimeException (ex);
      }
   }

   public Image toBitmap ()
   {
      // Must be called after the constructor. decodePixels frees scanlines, so each decoder yields
      // only one image.
      return GameCanvas.createRgbImage (decodePixels (), width, height, hasAlpha);
   }

   private static void setBytes (final byte[] buffer)
   {
      GameCanvas.dataBuffer = buffer;
   }

   private static void advanceOffset (final int delta)
   {
      GameCanvas.readPos += delta;
   }

   /**
    * index is relative to readPos, and readPos does not move.
    */
   private static byte getByte (final int index)
   {
      return GameCanvas.dataBuffer[GameCanvas.readPos + index];
   }

   private static byte[] getBytes ()
   {
      return GameCanvas.dataBuffer;
   }

   private static int getOffset ()
   {
      return GameCanvas.readPos;
   }

   private static byte readByte ()
   {
      return GameCanvas.readByte ();
   }

   private static int readInt ()
   {
      return GameCanvas.readInt ();
   }

   private static long readLong ()
   {
      return GameCanvas.readLong ();
   }

   private static void setOffset (final int position)
   {
      GameCanvas.readPos = position;
   }
}
