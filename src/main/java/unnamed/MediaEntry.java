/*
 * Parses an index chunk of a media resource into a flat int table with four slots per entry: kind,
 * tag, offset and one more int. The constructor reads the chunk bytes big-endian: a version, a
 * count, then 12-byte records. Getters look up an entry by index, and getExtension maps the
 * entry's kind to a file extension through one static table shared by all instances.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MediaEntry extends ChunkReader {
	private final int tableVersion;
	private final int entryCount;
	private final int[] entries;
	private static IntHashMap extensionTable;

    public MediaEntry(DataInputStream in) throws IOException {
        super(CHUNK_ID_INDEX, in);
        DataInputStream input =new DataInputStream(new ByteArrayInputStream(toByteArray()));
        tableVersion =input.readInt();
        entryCount = input.readInt();
        // Four slots are reserved per entry; for example, 3 entries need 12 ints. A negative count
        // throws NegativeArraySizeException.
        entries=new int[entryCount<<2];
        int i=0;
        for (int entry=0;entry<entryCount;entry++) {
        	// readByte sign-extends, so a stored kind above 127 comes out negative, which is why
        	// the extension table has negative keys.
        	int value=input.readByte();
        	entries[i+0]=value;
        	// This byte is read only to skip it, because the next read overwrites value.
        	value=input.readByte();
        	// readChar yields an unsigned 16-bit tag in the range 0 to 65535.
        	value=input.readChar();
        	entries[i+1]=value;
        	value=input.readInt();
        	entries[i+2]=value;
        	value=input.readInt();
        	entries[i+3]=value;
        	i+=4;
        }
    }
    
    private static IntHashMap buildExtensionTable()
    {
        // The table is built on first use and then reused.
        if(extensionTable == null)
        {
        	extensionTable = new IntHashMap(128);
        	extensionTable.put(0, "mid");
        	extensionTable.put(1, "wav");
        	extensionTable.put(2, "mp3");
        	extensionTable.put(3, "amr");
        	extensionTable.put(4, "aac");
        	extensionTable.put(5, "au");
        	extensionTable.put(6, "qcp");
        	extensionTable.put(7, "ott");
        	extensionTable.put(8, "jts");
        	extensionTable.put(9, "imy");
        	extensionTable.put(10, "mmf");
        	extensionTable.put(11, "cmx");
        	extensionTable.put(12, "adp");
        	extensionTable.put(14, "3gp");
        	extensionTable.put(15, "3g2");
        	extensionTable.put(16, "263");
        	extensionTable.put(17, "264");
        	extensionTable.put(18, "mpg");
        	extensionTable.put(19, "mp4");
        	extensionTable.put(20, "rv");
        	extensionTable.put(21, "wmv");
        	extensionTable.put(22, "mov");
        	extensionTable.put(23, "wbxml");
        	extensionTable.put(24, "gif");
        	extensionTable.put(25, "caf");
        	extensionTable.put(26, "ogg");
        	extensionTable.put(27, "wma");
        	extensionTable.put(28, "m4a");
        	// Kinds -1 and -12 map to "rp", the same as the fallback in getExtension.
        	extensionTable.put(-1, "rp");
        	extensionTable.put(-3, "png");
        	extensionTable.put(-4, "jpg");
        	extensionTable.put(-6, "utf");
        	extensionTable.put(-7, "txt");
        	extensionTable.put(-12, "rp");
        }
        
        return extensionTable;
    }
    
    
    
    private int entryBase(int index)
    {
        // Only the low ten bits of the index are kept, so indices wrap modulo 1024; for example,
        // index 1025 reads entry 1. A masked index at or beyond entryCount throws
        // ArrayIndexOutOfBoundsException.
        return (index & 1023) << 2;
    }
    
    public int getOffset(int index)
    {
        int base = entryBase(index);
        return entries[base + 2];
    }
    
    public int getTag(int index)
    {
        int base = entryBase(index);
        return entries[base + 1];
    }
    
    public int getKind(int index)
    {
        int base = entryBase(index);
        return entries[base + 0];
    }
   
    public String getExtension(int index)
    {
        int kind = getKind(index);
        IntHashMap table = buildExtensionTable();
        String ext = (String)table.get(kind);

        // A kind with no entry in the table, such as 13, falls back to "rp".
        if(ext == null)
            ext = "rp";

        return ext;
    }

}
