/*
 * Reads three text descriptions from the input directory, turns each line into the binary entry
 * the game reads, and writes files for each block. Every resource id splits into a block (id >>
 * 10) and an entry (id & 0x3ff). put and putAttr fill the two static maps together. Sprite sets
 * and fonts also store their sheet PNG under an extra entry in the same block, counting up from
 * 900. main writes blocks only after all three files are read, in ascending block order, because
 * any line may add to any block.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Writes the game's resource blocks (rp{B}part0.rp + rp{B}part1.rp, and rp9.rp) from the plain
 * description in tools/data: resources.txt (sprite sets, glyph fonts, images, tile maps, sounds),
 * strings.txt (string table 9216) and levels.txt (the 50 level records).
 *
 * Run: java tools/DataGen.java tools/data src/main/resources/res/raw
 */
public class DataGen {

    /**
     * Box labels and glyph fonts load DejaVu fonts from this fixed path, so generation needs those
     * TTF files there.
     */
    static final String FONT_DIR = "/usr/share/fonts/truetype/dejavu/";
    /** block -> (entry -> bytes) */
    static TreeMap<Integer, TreeMap<Integer, byte[]>> blocks = new TreeMap<>();
    /** block -> (entry -> attribute byte) */
    static TreeMap<Integer, TreeMap<Integer, Integer>> attributes = new TreeMap<>();
    /** next free entry per block for sheet images */
    static TreeMap<Integer, Integer> nextSheet = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        File in = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        // Each line is a kind, an id and kind-specific arguments; blank and # lines are skipped
        // and an unknown kind stops the run.
        for (String line : Files.readAllLines(new File(in, "resources.txt").toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\s+");
            int id = Integer.parseInt(f[1]);
            switch (f[0]) {
                case "sprites": put(id, spriteSet(id, f, 2)); break;
                // Any fifth token, whatever it says, makes the font bold.
                case "font": put(id, font(id, Integer.parseInt(f[2]), color(f[3]), f.length > 4)); break;
                case "image": put(id, png(box(f[2]))); break;
                case "tiles": put(id, tileMap(f)); break;
                // Sound entries carry attribute 1; put gives every other entry 0.
                case "sound": putAttr(id, sound(Integer.parseInt(f[2]), Integer.parseInt(f[3])), 1); break;
                default: throw new IOException("unknown kind: " + line);
            }
        }
        put(9216, strings(Files.readAllLines(new File(in, "strings.txt").toPath(), StandardCharsets.UTF_8)));
        // Level records take consecutive ids from 5133, one per non-comment line, stored as raw
        // ASCII bytes.
        int level = 5133;
        for (String line : Files.readAllLines(new File(in, "levels.txt").toPath())) {
            if (!line.isEmpty() && !line.startsWith("#")) put(level++, line.getBytes(StandardCharsets.US_ASCII));
        }
        for (int block : blocks.keySet()) writeBlock(out, block);
    }

    static void put(int id, byte[] data) {
        putAttr(id, data, 0);
    }

    static void putAttr(int id, byte[] data, int attribute) {
        // For example id 9216 goes to block 9, entry 0, and id 2053 to block 2, entry 5; a
        // repeated id replaces the earlier entry.
        blocks.computeIfAbsent(id >> 10, b -> new TreeMap<>()).put(id & 0x3ff, data);
        attributes.computeIfAbsent(id >> 10, b -> new TreeMap<>()).put(id & 0x3ff, attribute);
    }

    static Color color(String hex) {
        // substring(1) drops the leading '#'; the remaining hex digits give RGB and this Color
        // constructor makes the colour opaque.
        return new Color(Integer.parseInt(hex.substring(1), 16));
    }

    /** "WxH#RRGGBB", or "WxH#RRGGBB:WORD" for a box with a black word in its middle */
    static BufferedImage box(String spec) throws IOException {
        // For "32x16#ff0000:GO", wh becomes {"32","16"} and colorWord becomes {"#ff0000","GO"}, so
        // the word is drawn; without ':' only the fill is drawn.
        String[] wh = spec.substring(0, spec.indexOf('#')).split("x");
        String[] colorWord = spec.substring(spec.indexOf('#')).split(":");
        BufferedImage image = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color(colorWord[0]));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        if (colorWord.length > 1) {
            try {
                g.setFont(Font.createFont(Font.TRUETYPE_FONT, new File(FONT_DIR + "DejaVuSans-Bold.ttf")).deriveFont(12f));
            } catch (java.awt.FontFormatException e) {
                throw new IOException(e);
            }
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.BLACK);
            FontMetrics fm = g.getFontMetrics();
            // The word is centred horizontally by its measured width, and the baseline (height +
            // ascent - descent) / 2 centres the text box vertically.
            g.drawString(colorWord[1], (image.getWidth() - fm.stringWidth(colorWord[1])) / 2,
                    (image.getHeight() + fm.getAscent() - fm.getDescent()) / 2);
        }
        g.dispose();
        return image;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** the entry of a block that holds a sprite set's sheet, counting up from 900 */
    static int sheetEntry(int id, byte[] sheet) {
        int block = id >> 10;
        // merge starts a block's counter at 1 and adds 1 for each later sheet, so sheets land at
        // entries 900, 901 and so on, and the sheet is stored before its entry is returned.
        int entry = nextSheet.merge(block, 1, Integer::sum) + 899;
        put((block << 10) | entry, sheet);
        return entry;
    }

    /**
     * Frames "WxH#RRGGBB" (or "WxH" for the next hue), each an optional "N*" repeat, side by side
     * in one sheet; every frame is a solid box.
     */
    static byte[] spriteSet(int id, String[] f, int from) throws IOException {
        List<String> frames = new ArrayList<>();
        for (int i = from; i < f.length; i++) {
            // Only a token that starts with digits then '*' repeats, so "3*8x8" gives three
            // frames; otherwise star stays -1 and substring(0) keeps the whole token.
            int star = f[i].matches("\\d+\\*.*") ? f[i].indexOf('*') : -1;
            int n = star < 0 ? 1 : Integer.parseInt(f[i].substring(0, star));
            for (int k = 0; k < n; k++) {
                String s = f[i].substring(star + 1);
                // a frame without a colour takes the next hue, so neighbouring frames differ
                frames.add(s.contains("#") ? s : s + String.format("#%06x", Color.HSBtoRGB(frames.size() * 0.137f, 0.65f, 0.9f) & 0xffffff));
            }
        }
        // height starts at 1 and the width is raised to at least 1 below, so even an empty frame
        // list yields a valid image.
        int width = 0, height = 1;
        for (String s : frames) {
            BufferedImage b = box(s);
            width += b.getWidth();
            height = Math.max(height, b.getHeight());
        }
        BufferedImage sheet = new BufferedImage(Math.max(width, 1), height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        int[][] params = new int[frames.size()][];
        int x = 0;
        for (int i = 0; i < frames.size(); i++) {
            // Each frame is drawn at the running x offset, and its parameters record that offset
            // at index 2 and its size at indexes 4 and 5.
            BufferedImage b = box(frames.get(i));
            g.drawImage(b, x, 0, null);
            params[i] = new int[] {0, 0, x, 0, b.getWidth(), b.getHeight(), 0, 0, 0, 1};
            x += b.getWidth();
        }
        g.dispose();
        // The sheet is stored first so that frameData can reference its entry number.
        return frameData(sheetEntry(id, png(sheet)), params);
    }

    /**
     * A glyph font: the printable ASCII characters drawn with DejaVu Sans in one colour; the
     * frames carry line height, ascent and the missing-glyph advance in the first durations.
     */
    static byte[] font(int id, int size, Color color, boolean bold) throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT_DIR + (bold ? "DejaVuSans-Bold.ttf" : "DejaVuSans.ttf")))
                .deriveFont((float) size);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = probe.createGraphics();
        FontMetrics fm = pg.getFontMetrics(font);
        // The line height is ascent plus descent without leading; the sheet is as wide as the 95
        // advances of characters 32 to 126 added together.
        int lineHeight = fm.getAscent() + fm.getDescent();
        int width = 0;
        for (char c = 32; c < 127; c++) width += fm.charWidth(c);
        BufferedImage sheet = new BufferedImage(width, lineHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(color);
        int[][] params = new int[95][];
        int x = 0;
        for (char c = 32; c < 127; c++) {
            int advance = fm.charWidth(c);
            g.drawString(String.valueOf(c), x, fm.getAscent());
            // The last parameter of the first four frames carries a metric: space holds the line
            // height, '!' the ascent, '"' the space advance, '#' 255, and every other frame 0.
            int meta = c == 32 ? lineHeight : c == 33 ? fm.getAscent() : c == 34 ? fm.charWidth(' ') : c == 35 ? 255 : 0;
            // Index 1 is 32 for the space frame and 1 for the others; the advance is stored both
            // as the glyph width and again at index 8.
            params[c - 32] = new int[] {0, c == 32 ? 32 : 1, x, 0, advance, lineHeight, 0, 0, advance, meta};
            x += advance;
        }
        g.dispose();
        pg.dispose();
        return frameData(sheetEntry(id, png(sheet)), params);
    }

    /** Resources.parseSprites layout with every parameter two bytes wide, column-major. */
    static byte[] frameData(int imageEntry, int[][] params) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header: the sheet entry, a zero byte, then the number of bytes that follow, which is the
        // two 2-byte fields plus 10 two-byte values per frame, hence 4 + 20n.
        out.writeShort(imageEntry);
        out.writeByte(0);
        out.writeShort(4 + params.length * 20);
        out.writeShort(0);
        out.writeShort(params.length);
        // Column-major order: every frame's parameter 0, then every frame's parameter 1, and so
        // on, so three frames give ten runs of three values.
        for (int p = 0; p < 10; p++) {
            for (int[] frame : params) out.writeShort(frame[p]);
        }
        return bytes.toByteArray();
    }

    /**
     * "tiles ID LOOP:FRAME,FRAME... ..." : one animation per argument, each frame one piece
     * showing that sprite of the map's set, each segment lasting 100 ms.
     */
    static byte[] tileMap(String[] f) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        List<int[]> anims = new ArrayList<>();
        int segments = 0, frames = 0;
        // A token "1:0,1,2" is loop count 1 with sprites 0, 1 and 2; frames ends as the highest
        // sprite index plus one, so each referenced sprite gets a frame record.
        for (int i = 2; i < f.length; i++) {
            String[] parts = f[i].split(":");
            String[] list = parts[1].split(",");
            int[] anim = new int[list.length + 1];
            anim[0] = Integer.parseInt(parts[0]);
            for (int k = 0; k < list.length; k++) {
                anim[k + 1] = Integer.parseInt(list[k]);
                frames = Math.max(frames, anim[k + 1] + 1);
            }
            segments += list.length;
            anims.add(anim);
        }
        out.writeByte(0);
        out.writeShort(anims.size());
        // Per animation: its segment count, then its loop count with only the low six bits kept.
        for (int[] a : anims) out.writeByte(a.length - 1);
        for (int[] a : anims) out.writeByte(a[0] & 0x3f);
        // Each segment gets one zero byte here, its sprite index below, then two more zero bytes,
        // written as parallel arrays in segment order.
        for (int s = 0; s < segments; s++) out.writeByte(0);
        for (int[] a : anims) for (int k = 1; k < a.length; k++) out.writeByte(a[k]);
        for (int s = 0; s < segments * 2; s++) out.writeByte(0);
        out.writeShort(frames);
        // Per frame: the byte 1, then one zero byte per four frames rounded up (five frames take
        // two), then frame i's sprite index i, two zero bytes and one more.
        for (int i = 0; i < frames; i++) out.writeByte(1);
        for (int i = 0; i < (frames + 3) / 4; i++) out.writeByte(0);
        for (int i = 0; i < frames; i++) out.writeByte(i);
        for (int i = 0; i < frames * 2; i++) out.writeByte(0);
        for (int i = 0; i < frames; i++) out.writeByte(0);
        // One duration entry of 100, the 100 ms that every segment lasts.
        out.writeShort(1);
        out.writeByte(100);
        return bytes.toByteArray();
    }

    /** 8 kHz 8-bit mono WAV with a square tone of the given pitch and length. */
    static byte[] sound(int hertz, int millis) throws IOException {
        // At 8000 samples per second there are 8 per millisecond, so 250 ms gives 2000 one-byte
        // samples.
        int samples = 8 * millis;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        // WAV fields are little-endian while DataOutputStream writes big-endian, so each value is
        // byte-reversed first; the RIFF size counts the 36 header bytes after it plus the data.
        out.writeInt(Integer.reverseBytes(36 + samples));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // The format fields in order: PCM (1), one channel, 8000 Hz, a byte rate of 8000, a block
        // align of 1 and 8 bits per sample.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples));
        // The parity of i * hertz * 2 / 8000 flips every 4000 / hertz samples. At 400 Hz the level
        // changes every 10 samples, a 20-sample period, alternating 160 and 96 around the unsigned
        // midpoint 128.
        for (int i = 0; i < samples; i++) out.writeByte((i * hertz * 2 / 8000) % 2 == 0 ? 160 : 96);
        return bytes.toByteArray();
    }

    /** "N: text" lines; GameCanvas.loadStringTable reads s16 count, then s16 length + UTF-8 each. */
    static byte[] strings(List<String> lines) throws IOException {
        TreeMap<Integer, String> table = new TreeMap<>();
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            int colon = line.indexOf(':');
            // The number before the first ':' is the string's index; only one space after the
            // colon is removed, so any further spaces stay in the text.
            table.put(Integer.parseInt(line.substring(0, colon)), line.substring(colon + 1).replaceFirst("^ ", ""));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count runs up to the highest index, and missing indexes are written as empty strings
        // so each string keeps its position.
        int count = table.lastKey() + 1;
        out.writeShort(count);
        for (int i = 0; i < count; i++) {
            byte[] text = table.getOrDefault(i, "").getBytes(StandardCharsets.UTF_8);
            out.writeShort(text.length);
            out.write(text);
        }
        return bytes.toByteArray();
    }

    /**
     * Block 9 is a plain archive (rp9.rp); every other block is a packed chunked pack: part0 holds
     * the RPHe and FSLM chunks, part1 the entries joined in index order.
     */
    static void writeBlock(File dir, int block) throws IOException {
        TreeMap<Integer, byte[]> entries = blocks.get(block);
        // Entries missing below the highest index are written with length 0. The header is a byte
        // 1, the count, a four-byte length per entry, then one attribute byte per entry.
        int count = entries.lastKey() + 1;
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        h.writeByte(1);
        h.writeShort(count);
        for (int i = 0; i < count; i++) {
            byte[] e = entries.getOrDefault(i, new byte[0]);
            h.writeInt(e.length);
            data.write(e);
        }
        // Every block in blocks also has an attribute map, because putAttr fills both maps
        // together.
        for (int i = 0; i < count; i++) h.writeByte(attributes.get(block).getOrDefault(i, 0));
        // Block 9 appends the total data length and the data to the header and writes it all as
        // one file.
        if (block == 9) {
            h.writeInt(data.size());
            data.writeTo(h);
            write(new File(dir, "rp9.rp"), header.toByteArray());
            return;
        }
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(pack);
        // After the magic and two shorts, each chunk is a four-byte tag, its body length, an int
        // 1, then the body. The FSLM body is the data length, 1, and the data length again.
        p.writeBytes("%RP%");
        p.writeShort(4);
        p.writeShort(2);
        p.writeBytes("RPHe");
        p.writeInt(header.size());
        p.writeInt(1);
        header.writeTo(p);
        p.writeBytes("FSLM");
        p.writeInt(12);
        p.writeInt(1);
        p.writeInt(data.size());
        p.writeInt(1);
        p.writeInt(data.size());
        write(new File(dir, "rp" + block + "part0.rp"), pack.toByteArray());
        // part1 is the bare concatenation of entries; their offsets follow from the lengths in
        // part0's header.
        write(new File(dir, "rp" + block + "part1.rp"), data.toByteArray());
    }

    static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
