/*
 * Serves resources packed into numbered blocks; an id holds the block above its low ten bits and
 * the entry index in them, so 3 << 10 | 5 = 3077 is entry 5 of block 3. ensureLoaded reads a block
 * file through openBlockStream and load into sizes, attributes and data, and entries are then cut
 * from data at the sum of earlier sizes, or read from their own part files when no block data was
 * loaded. currentBlock is static and shared by every instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * A resource archive with optional block data.
 */
public class ResourceArchive {

	/* shared buffer for building resource paths */
	    private static StringBuffer pathBuffer = new StringBuffer(8);
	    protected byte[] attributes;
	    protected static int currentBlock = -1;
	    protected int[] sizes;
	    protected byte[] data;
	    protected boolean fullyLoaded;
	    protected boolean hasBlockData;
	    protected boolean unusedFlag;

	    public DataInputStream openStream(int resourceId) {
	        ensureLoaded(resourceId);
	        int i = resourceId & 0x3ff;
	        // getOffset and getBlockBytes get the masked index, whose block bits are zero, so
	        // their ensureLoaded returns at once.
	        int j = getOffset(i);
		    byte[] entryData = getBlockBytes(i);
		    return Resources.wrapStream(entryData, j, sizes[i]);
	    }

	    public byte getAttribute(int resourceId) {
	        ensureLoaded(resourceId);
	        return attributes[resourceId & 0x3ff];
	    }

	    public String getResourceName(int resourceId) {
	        // Null when entries live inside block data and have no file of their own.
	        if (fullyLoaded) return null;
		    int i = resourceId >> 10;
		    return resourcePath(i, resourceId & 0x3ff);
	    }

	    public DataInputStream openBlockStream(int i) {
	        // Both flags must be set before load runs, so that it also reads the data array.
	        fullyLoaded = true;
		    hasBlockData = true;
		    return openResourceStream(resourcePath(i, -1));
	    }

	    public int getOffset(int i) {
	        ensureLoaded(i);
	        i &= 0x3ff;
	        // With sizes {100, 50, 20}, index 2 starts at 100 + 50 = 150; without block data each
	        // entry is its own array and starts at 0.
	        if (!fullyLoaded)
	            return 0;
	        int j = 0;
		    while (--i >= 0)
	            j += sizes[i];
	        return j;
	    }

	    void onReset() {

	    }

	    public byte[] getBlockBytes(int i) {
	        ensureLoaded(i);
		    if (fullyLoaded) {
	            return data;
	        } else {
	            return getBytes(i);
	        }
	    }

	    public void ensureLoaded(int i) {
	        int j = i >> 10;
	        // Block 0 and the loaded block need no work; currentBlock takes the new block whether
	        // or not loading succeeded.
	        if (j == 0 || j == currentBlock) return;
	        reset();
	        if (j > 0) {
	            try {
	                Resources.ensureInit();
		            DataInputStream datainputstream = openBlockStream(j);
	                if (datainputstream != null) {
			            load(datainputstream);
			            datainputstream.close();
	                }
	                Resources.ensureInit();
	                Resources.ensureInit();
	            } catch (Exception exception) { }
		        currentBlock = j;
	        }
	    }

	    protected String resourcePath(int block, int i) {
		    return buildResourcePath(block, i, null);
	    }

	    public Image readImage(int i, byte[] patch) {
	        ensureLoaded(i);
	        int resourceId = i & 0x3ff;
		    byte[] block = getBlockBytes(resourceId);
		    int offset = getOffset(resourceId);
		    // The same swapPatch call runs before and after createImage.
		    Resources.swapPatch(block, offset, patch);
		    Image image = Resources.createImage(block, offset, sizes[resourceId]);
		    Resources.swapPatch(block, offset, patch);
		    return image;
	    }

	    public void reset() {
            sizes = null;
            attributes = null;
            data = null;
            currentBlock = -1;
            onReset();
            Resources.ensureInit();
            System.gc();
            System.runFinalization();
	    }

	    protected void readEntry(int i, byte[] array) {
	        DataInputStream datainputstream = openResourceStream(resourcePath(currentBlock, i));
	        try {
			    datainputstream.readFully(array, 0, array.length);
	        } catch (Exception exception) {
	            throw new RuntimeException(exception.toString());
	        } finally {
			    try {
	                datainputstream.close();
	            } catch (Exception ignored) { }
	        }
	    }

	    public boolean load(DataInputStream datainputstream) {
	        reset();
		    currentBlock = 0;
		    try {
	            // + binds before <<, so a set low bit gives (1 + 1) << 1 = 4 bytes per size and a
	            // clear one 2; readChar gives the unsigned entry count.
	            int i = (datainputstream.read() & 1) + 1 << 1;
			    int j = datainputstream.readChar();
			    byte[] array = new byte[i * j];
			    datainputstream.readFully(array);
			    sizes = new int[j];
			    int k = 0;
				int l = 0;
	            do {
		            if (l >= j)
	                    break;
		            // Big-endian: 2-byte sizes 0x01 0x2C give 0x01 << 8 | 0x2C = 300.
		            for (int i1 = i - 1; i1 >= 0; i1--)
	                    sizes[l] |= (array[k++] & 0xff) << (i1 << 3);

					l++;
	            } while (true);
			    attributes = new byte[j];
			    datainputstream.readFully(attributes);
	            // After one attribute byte per entry come, only with block data, an int length and
	            // that many bytes; any error resets and returns false.
	            if (hasBlockData) {
				    data = new byte[datainputstream.readInt()];
				    datainputstream.readFully(data);
	            }
	            return true;
	        } catch (Exception exception) {
	            reset();
	        }
	        return false;
	    }

	    public byte[] getBytes(int resourceId) {
	        ensureLoaded(resourceId);
	        resourceId &= 0x3ff;
	        Resources.ensureInit();
		    byte[] array = new byte[sizes[resourceId]];
		    if (fullyLoaded)
	            System.arraycopy(data, getOffset(resourceId), array, 0, array.length);
	        else
	            readEntry(resourceId, array);
	        return array;
	    }

	    public int getSize(int i) {
	        ensureLoaded(i);
	        return sizes[i & 0x3ff];
	    }

	    public DataInputStream openResourceStream(String s) {
	        // "RP3.RP" becomes "/res/raw/rp3.rp"; a missing resource gives null.
	        String s1 = s.toLowerCase();
	        if (!s1.startsWith("/res/raw")) {
	            StringBuffer buf = pathBuffer;
	            buf.setLength(0);
	            buf.append("/res/raw");
	            if (!s1.startsWith("/")) buf.append("/");
	            buf.append(s1);
	            s1 = buf.toString();
	        }
	        InputStream inputstream = getClass().getResourceAsStream(s1);
	        if (inputstream != null) return new DataInputStream(inputstream);
	        return null;
	    }

	    /**
	     * Builds /res/raw/rp, the block, then part and the entry index unless part is -1, then a
	     * dot and the extension, rp by default. The buffer is shared, so only the returned string
	     * stays valid.
	     */
	    protected String buildResourcePath(int block, int part, String extension) {
	        StringBuffer buf = pathBuffer;
	        buf.setLength(0);
	        buf.append("/res/raw");
	        buf.append('/');
	        buf.append("rp");
	        GameCanvas.appendInt(buf, block);
	        if (part != -1) {
	            buf.append("part");
	            GameCanvas.appendInt(buf, part);
	        }
	        buf.append('.');
	        if (extension == null) extension = "rp";
	        buf.append(extension);
	        return buf.toString();
	    }

}
