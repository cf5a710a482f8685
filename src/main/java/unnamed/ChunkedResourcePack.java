package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/* Resource pack stored in a chunked RP file. */
public class ChunkedResourcePack extends TextBuffer
{
	private ChunkReader[] chunks;
	private MediaEntry indexChunk;
	private boolean openingPack;

	/**
	 * Joins the files resourcePath(index, 1..n) into data. The file-size chunk holds the total size,
	 * the file count, then each size; the sizes must not sum past the total.
	 */
	private void readChunkData(final int index) throws IOException
	{
		final ChunkReader chunk = getChunk(ChunkReader.CHUNK_ID_FILE_SIZES);
		final DataInputStream chunkData = new DataInputStream(new ByteArrayInputStream(chunk.toByteArray()));
		// the data is already loaded
		fullyLoaded = true;
		// read size values
		data = new byte[chunkData.readInt()];
		final int[] fileSizes = new int[chunkData.readInt()];

		for (int i = 0; i < fileSizes.length; ++i)
		{
			fileSizes[i] = chunkData.readInt();
		}

		for (int offset = 0, i = 0; i < fileSizes.length; ++i)
		{
			// read the raw data
			final DataInputStream in = openResourceStream(resourcePath(index, i + 1));

			try
			{
				in.readFully(data, offset, fileSizes[i]);
			}
			finally
			{
				in.close();
			}

			// process the next chunk
			offset += fileSizes[i];
		}
	}

	private boolean hasChunk(final int key)
	{
		return findChunk(key) != null;
	}

	private ChunkReader findChunk(final int key)
	{
		ChunkReader chunk = null;
		for (int x = 0, length = chunks.length; x < length; ++x)
		{
			if ((chunk = chunks[x]).hasChunkId(key))
			{
				return chunk;
			}
		}
		return null;
	}

	private void loadIndexChunk() throws IOException
	{
		// load the resource name index
		fullyLoaded = false;
		indexChunk = (MediaEntry) getChunk(ChunkReader.CHUNK_ID_INDEX);
	}

	private void verifyHeader(final DataInputStream in) throws IOException
	{
		// check magic
		final int marker = in.readInt();
		if (marker != ChunkReader.FILE_MARKER)
		{
			// Both markers are shown as little-endian four-character codes.
			throw new IOException("Invalid chunked RP file marker, expecting '" + getString(ChunkReader.FILE_MARKER) + "' instead of '" + getString(marker) +
										  "'");
		}

		// check version
		final char version = in.readChar();
		// The version is a 16-bit char and must be 4.
		if (version != 4)
		{
			throw new IOException("Invalid RP version, expecting '4' instead of '" + version + "'");
		}
	}

	private void readChunkTable(final DataInputStream in) throws IOException
	{
		// read the chunk count
		chunks = new ChunkReader[in.readChar()];

		// read the chunk headers
		for (int i = 0; i < chunks.length; ++i)
		{
			chunks[i] = ChunkReader.read(in);
		}
	}

	private void closeQuietly(final DataInputStream in)
	{
		try
		{
			in.close();
		}
		// never mind...
		catch (final Exception ignored)
		{
		}
	}

	// little-endian four character code
	private static String getString(final int value)
	{
		// E.g. 0x44434241 gives "ABCD".
		final byte[] data = new byte[4];
		for (int i = 0; i < 4; ++i)
		{
			data[i] = (byte) ((value >> (i * 8)) & 0xFF);
		}
		return new String(data);
	}

	@Override
	public String getResourceName(final int id)
	{
		ensureLoaded(id);
		String name;
		if (indexChunk != null)
		{
			final int fileIndex = indexChunk.getTag(id);
			final String extension = indexChunk.getExtension(id);
			name = buildResourcePath(currentBlock, fileIndex, extension);
		}
		else
		{
			name = super.getResourceName(id);
		}
		return name;
	}

	@Override
	public DataInputStream openBlockStream(final int index)
	{
		// Drops the chunk state of the previously opened block.
		chunks = null;
		indexChunk = null;

		DataInputStream retval;
		// Only indices 1-8 and 10-13 are packs. Index 0 shifts by -1, which tests bit 31, which is
		// not set; all other indices go to the superclass.
		if ((index <= 32 ? (1 << index - 1 & 0x1EFF) != 0 : false))
		{
			// open the RP file
			final String resourcePath = resourcePath(index, 0);
			openingPack = true;
			final DataInputStream rp = openResourceStream(resourcePath);
			openingPack = false;

			try
			{
				// process the RP
				verifyHeader(rp);
				readChunkTable(rp);

				final ChunkReader chunk = getChunk(ChunkReader.CHUNK_ID_HEADER);
				hasBlockData = false;
				load(new DataInputStream(new ByteArrayInputStream(chunk.toByteArray())));

				if (hasChunk(ChunkReader.CHUNK_ID_INDEX))
				{
					// load the resource name index
					loadIndexChunk();
				}
				else
				{
					readChunkData(index);
				}

				// close the RP
				closeQuietly(rp);
				chunks = null;
				// The pack has been loaded into this object, so no stream is returned.
				retval = null;
			}
			catch (final Exception e)
			{
				closeQuietly(rp);
				e.printStackTrace();
				throw new RuntimeException(e.toString());
			}
		}
		else
		{
			retval = super.openBlockStream(index);
		}
		return retval;
	}

	public ChunkReader getChunk(final int key) throws IOException
	{
		final ChunkReader chunk = findChunk(key);
		if (chunk == null)
		{
			throw new IOException("Missing RP chunk '" + ChunkReader.idToString(key) + "'");
		}
		return chunk;
	}

	@Override
	public Image readImage(int mapId, byte[] startOffset)
	{
		ensureLoaded(mapId);

		Image retval = null;

		// use the indexed information to find the resource we look for
		if (startOffset == null && indexChunk != null)
		{
			// Only the low 10 bits select the index entry.
			mapId &= 0x3FF;

			// An offset of 0 means the resource is a whole file, so it is loaded directly as an
			// image.
			if (indexChunk.getOffset(mapId) == 0)
			{
				try
				{
					retval = Image.createImage(buildResourcePath(currentBlock, indexChunk.getTag(mapId), indexChunk.getExtension(mapId)));
				}
				catch (IOException e)
				{
					throw new RuntimeException(e.toString());
				}
			}
		}

		// use the default behavior if we have no index
		return (retval == null) ? super.readImage(mapId, startOffset) : retval;
	}

	@Override
	protected void readEntry(final int index, byte[] block)
	{
		if (indexChunk != null)
		{
			final DataInputStream in = openResourceStream(getResourceName(index));
			try
			{
				// skip to the entry
				final int offset = indexChunk.getOffset(index);
				// A non-zero offset locates the entry inside a shared file.
				if (offset != 0)
				{
					in.skipBytes(offset);
				}
				// grab the resource data
				in.readFully(block, 0, block.length);
			}
			catch (final Exception e)
			{
				closeQuietly(in);
				throw new RuntimeException(e.toString());
			}

			closeQuietly(in);

		}
		else
		{
			// fallback to the default
			super.readEntry(index, block);
		}
	}
}
