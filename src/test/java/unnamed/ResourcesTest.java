/*
 * Loads the shipped resource blocks through Resources, TileMap and AnimatedSprite and checks the
 * sizes and shapes the game relies on. Every listed sprite set must load with at least as many
 * frames as its callers index. The listed images must load, and the tile maps must have the
 * expected tileIds counts and an animation that ends on time. Each sound entry must be byte data
 * with more than a WAV header's bytes, and the string block must parse to exactly its stored size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shipped resource blocks read back through Resources as the game loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** sprite set id, frames its callers index */
    private static final int[][] SPRITE_SETS = {
        {1025, 1}, {1026, 51}, {2049, 2}, {2050, 1}, {2051, 30}, {2052, 1}, {2053, 7}, {2054, 18},
        {3072, 18}, {3073, 3}, {3074, 7}, {3075, 4}, {4096, 7}, {4097, 1}, {4098, 6}, {5121, 18},
        {5122, 7}, {5123, 23}, {5124, 1}, {5125, 9}, {5126, 20}, {6144, 18}, {7169, 5}, {7170, 4},
        {7171, 1}, {7172, 6}, {7173, 1}, {10240, 7}};

    @Test
    public void everySpriteSetOfAChunkedBlockReadsIntoFramesWithTheirBitmap() {
        for (int[] set : SPRITE_SETS) {
            Frame[] frames = Resources.loadSpriteSet(set[0]);
            assertNotNull("sprite set " + set[0], frames);
            assertTrue("frames of " + set[0], frames.length >= set[1]);
            // The first frame's decoded bitmap must be at least as wide as that frame's width.
            assertTrue("bitmap of " + set[0], frames[0].bitmap.getWidth() >= frames[0].width);
        }
    }

    @Test
    public void imagesTileMapsAndSoundsRead() {
        for (int id : new int[] {2062, 6146, 10242, 12288, 12289, 12290}) {
            assertNotNull("image " + id, Resources.getImage(id));
        }
        // Maps 1024 and 5120 each have one tileIds entry and the game-over map 7168 has two.
        assertEquals(1, TileMap.load(1024).tileIds.length);
        assertEquals(1, TileMap.load(5120).tileIds.length);
        TileMap gameOver = TileMap.load(7168);
        assertEquals(2, gameOver.tileIds.length);
        // The sprites are attached before the AnimatedSprite is built from the map.
        gameOver.setSprites(Resources.loadSpriteSet(7173));
        AnimatedSprite animation = new AnimatedSprite(gameOver);
        animation.loadFrame(0);
        // The animation starts with a loop count of 1. Advancing 40 ms keeps it running, and a
        // further 100 ms must end it, so advance returns false and the count reaches 0.
        assertEquals(1, animation.getLoopCount());
        assertTrue(animation.advance(40));
        assertTrue(!animation.advance(100) && animation.getLoopCount() == 0);
        for (int id = 8192; id <= 8197; id++) {
            assertNull("sounds are packed, so played from bytes", Resources.getString(id));
            assertEquals("wav", 1, Resources.getByte(id));
            // A canonical WAV header is 44 bytes, so more than 44 means at least one sample byte
            // follows it.
            assertTrue(Resources.getBytes(id).length > 44);
        }
    }

    @Test
    public void thePlainStringBlockHoldsEveryTextTheGameReads() throws Exception {
        // The stream is walked by hand: a 16-bit count, then for each string a 16-bit length and
        // that many bytes. size starts at 2 for the count and adds 2 + length per string, so with
        // 77 empty strings it would be 2 + 77 * 2 = 156. Equality with getSize proves no bytes are
        // left over or missing.
        DataInputStream in = Resources.openStream(9216);
        int count = in.readShort();
        assertTrue(count >= 77);
        int size = 2;
        for (int i = 0; i < count; i++) {
            int length = in.readShort();
            in.skipBytes(length);
            size += 2 + length;
        }
        assertEquals(Resources.getSize(9216), size);
    }
}
