/*
 * A Player that delegates playback to a SoundPlayer, built either from a raw resource id or from a
 * file path. Its state is the handler's state code, or 100 when there is no handler.
 */
package unnamed;

import java.io.File;

public class MediaSource extends Player
{
	private final SoundHandler handler;
	private final String path;
	private final boolean deleteOnClose;
	
	protected MediaSource(int resource, final String type, int id)
	{
		super(type, id);
		path = null;
		deleteOnClose = false;
		handler = new SoundPlayer(this, type, resource);
	}

	protected MediaSource(final String path, final String type, int id,
			boolean deleteOnClose)
	{
		super(type, id);
		this.path = path;
		this.deleteOnClose = deleteOnClose;
		handler = new SoundPlayer(this, type, path);
	}

	@Override
	protected void doDeallocate()
	{
		
	}

	@Override
	protected void doStartPlayback()
	{
		// 400 is the Started code, so a start while already playing does not restart playback.
		if (getState() != 400)
		{
			// A loop count of -1 means play continuously.
			handler.play(loopCount == -1);
		}
	}

	@Override
	protected void doStopPlayback()
	{
		handler.stop();
	}

	@Override
	public void setLoop(int count)
	{
		validateLoopCount(count);
		loopCount = count;
	}

	@Override
	protected void doClose()
	{
		boolean closed = false;
		// 0 is the End code, so an already closed handler is not closed again, and a temp file is
		// deleted only when this call closes it.
		if (getState() != 0)
		{
			handler.close();
			closed = true;
		}
		if (closed && deleteOnClose)
		{
			new File(path).delete();
		}
	}

	@Override
	public long seek(long time)
	{
		// Validates the time without moving playback; an invalid time reports 0.
		try
		{
			validateMediaTime(time);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			time = 0;
		}
		return time;
	}

	@Override
	public int getState()
	{
		return handler != null ? handler.getStateCode() : 100;
	}
}
