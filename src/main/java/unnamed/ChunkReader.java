/*
 * Reads one tagged chunk from a big-endian data stream: a four-character id packed into an int,
 * then a length, a version and that many body bytes, which are kept in memory for toByteArray.
 * read() picks the chunk type from the id and throws IOException for any id it does not list.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChunkReader
{

    public static final int FILE_MARKER = fourCc('%', 'R', 'P', '%');
    public static final int CHUNK_ID_INDEX = fourCc('V', 'F', 'S', 'O');
    public static final int CHUNK_ID_FILE_SIZES = fourCc('F', 'S', 'L', 'M');
    public static final int CHUNK_ID_HEADER = fourCc('R', 'P', 'H', 'e');
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream bufferStream = new DataOutputStream(buffer);
    private final int chunkId;
    protected int version = 1;

    public ChunkReader(int id,
                       DataInputStream stream)
            throws IOException
    {
        chunkId = id;
        // dataLength bytes are read in full. A short stream makes readFully throw EOFException.
        int dataLength = stream.readInt();
        version = stream.readInt();
        byte[] sample = new byte[dataLength];
        stream.readFully(sample);
        bufferStream.write(sample);
    }


    /**
     * Writes the low byte first, so the text comes out in the reverse order of the fourCc
     * arguments: fourCc('R','P','H','e') prints as "eHPR".
     */
    public static String idToString(int id)
    {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++)
        {
            bytes[i] = (byte)((id >> (i * 8)) & 0xFF);
        }
        return new String(bytes);
    }

    /**
     * Packs the first character into the high byte. This matches the int that
     * DataInputStream.readInt returns for the same four bytes in file order.
     */
    public static int fourCc(char c0, char c1, char c2, char c3)
    {
        return (((int)c0) << 24) | (((int)c1) << 16) | (((int)c2) << 8) | ((int)c3);
    }


    /**
     * Reads the id, then parses the body by id; an unknown id throws. FILE_MARKER is not
     * accepted here.
     */
    public static ChunkReader read(DataInputStream stream)
            throws IOException
    {
        int id = stream.readInt();
        if (CHUNK_ID_INDEX == id)
        {
            return new MediaEntry(stream);
        }
        else if (CHUNK_ID_HEADER == id)
        {
            return new ChunkReader(CHUNK_ID_HEADER, stream);
        }
        if (CHUNK_ID_FILE_SIZES == id)
        {
            return new ChunkReader(CHUNK_ID_FILE_SIZES, stream);
        }
        throw new IOException("Unknown RP chunk id '" + idToString(id) + "'");
    }

    public byte[] toByteArray()
    {
        return buffer.toByteArray();
    }



    public boolean hasChunkId(int chunkId)
    {
        return this.chunkId == chunkId;
    }


}
