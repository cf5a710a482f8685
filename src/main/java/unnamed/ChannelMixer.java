/*
 * Mixes sounds by keeping one PlayerControl per slot in players and mapping each channel to a slot
 * through assignments (queued) and activeChannels (started). Loading goes through playWithPan or
 * startNamedSync: the player is opened, replaces any earlier player in that slot and is left
 * paused. playChannel only queues a slot on a channel by priority. The later run() call stops what
 * the channel had, starts the queued slot from position zero and moves it into activeChannels.
 * shutdown sets disposed, after which the synchronized entry points and isPlaying do nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Plays sounds on a fixed number of channels through PlayerControl players.
 */
public class ChannelMixer implements Sound, Runnable
{

    /**
     * Shared with the host: its soundEnabled flag gates all playback, and the constructor stores
     * this mixer in host.mixer.
     */
    private GameCanvas host;

    private int channelCount;

    /**
     * Indexed by slot (the sound id). A null entry means nothing is loaded there, which is what
     * isLoaded checks.
     */
    private Object[] players;

    private int[] startTimes;

    /**
     * Indexed by slot, not by channel. playChannel compares these values to decide whether a new
     * sound may take over a channel.
     */
    private int[] priorities;

    /**
     * assigns sound ids to channel ids
     */
    private int[] assignments;

    /**
     * Per channel, the slot that run() last started, or -1. play() reads it to find which player
     * to stop.
     */
    private int[] activeChannels;

    private int bufferSize = 1025;

    /**
     * Volatile so that isPlaying, which is not synchronized, sees a shutdown() made on another
     * thread.
     */
    private volatile boolean disposed;

    private int[] volumes;

    /**
     * All per-channel arrays have channelCount entries; -1 in assignments or activeChannels means
     * empty. Registers itself as the host's mixer, so run() is driven from there.
     */
    public ChannelMixer(GameCanvas host, int channelCount)
    {
        this.host = host;
        this.channelCount = channelCount;
        this.players = new Object[this.channelCount];
        this.startTimes = new int[this.channelCount];
        this.priorities = new int[this.channelCount];
        this.assignments =
                new int[this.channelCount];
        this.activeChannels = new int[this.channelCount];
        this.volumes = new int[this.channelCount];
        for (int i = 0; i < assignments.length; i++)
        {
            assignments[i] = -1;
            activeChannels[i] = -1;
            activeChannels[i] = -1;
            volumes[i] = 100;
        }
        host.mixer = this;
    }

    /**
     * Checks if the given channel holds a stream.
     */
    private boolean isStreamed(int channel)
    {
        return true;
    }

    /**
     * Pins a channel into 0..channelCount-1. With 4 channels, 7 becomes 3 and -2 becomes 0.
     */
    private int clampChannel(int channel)
    {
        return Math.max(0, Math.min(channel, activeChannels.length - 1));
    }

    /**
     * Returns the slot started on the clamped channel, or -1 when run() has started nothing there.
     */
    private int getActiveChannel(int channel)
    {
        channel = clampChannel(channel);
        channel = activeChannels[channel];
        return channel;
    }

    private void releaseAll()
    {
    }

    private boolean isReady()
    {
        return isEnabled();
    }

    private void startFromLocator(int source, int type, byte data,
                                   String locator, int times)
    {
        String schemePrefix = schemePrefix(type);
        if (locator == null || locator.length() <= 0)
        {
            startFromResource(source, schemePrefix, times);
        }
        else
        {
            startFromResource(source, schemePrefix + locator, times);
        }
    }

    private void startFromResource(int source, String locator, int times)
    {
        try
        {
            // The new player is opened before the old one is closed, so a failed open leaves the
            // slot's previous player in place. Every Throwable is swallowed, and the caller gets
            // no signal.
            PlayerControl mp = ResourceLoader.open(locator);
            if (players[source] != null) closePlayer(source);
            players[source] = mp;
            beginPlayback(source, mp, times);
        }
        catch (Throwable th)
        {
        }
    }

    /**
     * The player is resumed, set to loop by times and then paused by holdPlayback. It sits paused
     * until startPlayer runs it.
     */
    private void beginPlayback(
            int source, PlayerControl player, int times)
    {
        prepare(player);
        player.resume();
        player.setLoop(times);
        holdPlayback(source, player, times);
    }

    private void loadBytes(int source, byte[] data, byte type, int times)
    {
    }

    private void prepare(PlayerControl player)
    {
    }

    private void holdPlayback(
            int source, PlayerControl player, int times)
    {
        player.pause();
    }

    private void releaseBytes(int source, byte[] data, byte type, int times)
    {
    }


    private void release(PlayerControl player)
    {
    }


    private void startFromBytes(int source, byte[] data, byte type, int times)
    {
        startFromStream(source, data, type, times);
    }


    private void startFromStream(int source, byte[] data, byte type, int times)
    {
        try
        {
            // Follows the same order as startFromResource, with the bytes wrapped in a stream and
            // the MIME type taken from mimeTypeOf(type).
            PlayerControl mp = ResourceLoader.open(new ByteArrayInputStream(data),
                                                 mimeTypeOf(type));
            if (players[source] != null) closePlayer(source);
            players[source] = mp;
            beginPlayback(source, mp, times);
        }
        catch (Throwable th)
        {
        }
    }


    private void onStartSynth(int source)
    {
        return;
    }

    private void onStopSynth(int source)
    {
        return;
    }

    private void onReleaseSynth(int source)
    {
        return;
    }

    private boolean isSynthPlaying(int source)
    {
        return false;
    }

    private void onStartStreamed(int source)
    {
        return;
    }


    private void onStopStreamed(int source)
    {
        return;
    }

    private void onReleaseStreamed(int source)
    {
        return;
    }

    private boolean isStreamPlaying(int channel)
    {
        return false;
    }


    private void startPlayer(int source)
    {
        PlayerControl mp = (PlayerControl) players[source];
        try
        {
            // Rewinds to 0 before start, so a sound played earlier restarts from its beginning.
            // Any failure, including an empty slot, is swallowed.
            mp.seek(0);
            mp.start();
        }
        catch (Throwable e)
        {
        }
    }


    private void stopPlayer(int source)
    {
        // Stopping keeps the player loaded, unlike closePlayer. An empty slot is skipped.
        PlayerControl player = (PlayerControl) players[source];
        if (player != null)
        {
            try
            {
                player.stop();
            }
            catch (Throwable th)
            {
            }
        }
    }

    private void onUnload(int source)
    {
    }

    private void unloadPlayer(int source)
    {
        onUnload(source);
        closePlayer(source);
    }

    private void closePlayer(int source)
    {
        // Requires a player in the slot. releaseSlot reaches here only from freeChannel after
        // isLoaded, and the load paths check for null first.
        PlayerControl player = (PlayerControl) players[source];
        release(player);
        player.close();
        players[source] = null;
    }

    private boolean isPlayerStarted(int source)
    {
        PlayerControl player = (PlayerControl) players[source];

        return player !=
               null &&
               player.getState() ==
               400
        ;
    }

    private boolean isSampled(int source)
    {
        return true;
    }

    private boolean isSynthesized(int source)
    {
        return true;
    }

    public void clearChannel(int channel)
    {
        return;
    }

    /**
     * Checks if the channel is playing, asking the sampled, synthesized
     * and streamed modules in that order.
     *
     * @param channel channel of which we want to know if it's playing or not.
     *
     * @return true if the channel is playing, otherwise false
     */
    public boolean isChannelPlaying(int channel)
    {
        // isSampled returns true for every slot, so the answer comes from isPlayerStarted.
        return isSampled(channel) ? isPlayerStarted(channel) :
               isSynthesized(channel) ? isSynthPlaying(channel) :
               isStreamed(channel) ? isStreamPlaying(channel) : false;
    }

    /**
     * Each per-slot dispatcher (stop, release, start, load) tries the sampled branch first.
     * Because isSampled is always true, the player methods do the work.
     */
    void stopSlot(int channel)
    {
        if (isSampled(channel))
        {
            stopPlayer(channel);
        }
        else if (isSynthesized(channel))
        {
            onStopSynth(channel);
        }
        else if (isStreamed(channel))
        {
            onStopStreamed(channel);
        }
    }

    void releaseSlot(int slot)
    {
        if (isSampled(slot))
        {
            unloadPlayer(slot);
        }
        else if (isSynthesized(slot))
        {
            onReleaseSynth(slot);
        }
        else if (isStreamed(slot))
        {
            onReleaseStreamed(slot);
        }
    }

    /**
     * Frees the channel; -1 frees all channels.
     *
     * @param channel channel to be cleared
     */
    public void freeChannel(int channel)
    {
        // With -1, every slot index below channelCount is freed by recursion. Only the single-slot
        // branch touches the arrays.
        if (channel == -1)
        {
            if (disposed)
            {
                releaseAll();
            }
            for (int i = 0; i < channelCount; i++)
            {
                freeChannel(i);
            }
        }
        else if (isLoaded(channel))
        {
            // Any channel still queued with this slot is cleared first, so a later run() cannot
            // start a sound whose player is gone.
            for (int i = 0; i < assignments.length; i++)
            {
                if (assignments[i] == channel)
                {
                    assignments[i] = -1;
                }
            }
            releaseOne(channel);
            clearChannel(channel);
        }
    }

    /**
     * If the sound is loaded to the channel or not
     *
     *
     * @param channel channel to check if the sound is loaded
     *
     * @return true if the channel holds a sound
     */
    public boolean isLoaded(int channel)
    {
        // channel must be a valid slot index. It is not clamped, so an index outside the players
        // array throws.
        return players[channel] != null;
    }

    public int getChannelCount()
    {
        return activeChannels.length;
    }

    void stopOne(int channel)
    {
        stopSlot(channel);
    }

    void releaseOne(int channel)
    {
        releaseSlot(channel);
    }

    /**
     * Stops the sound on the channel; a negative channel stops all channels.
     */
    @Override
    public void play(int channel)
    {
        // A negative value stops every channel through the single-channel path.
        if (channel < 0)
        {
            for (int i = 0; i < getChannelCount(); i++)
            { play(i); }
        }
        else
        {
            channel = clampChannel(channel);
            // The queue entry is dropped even when nothing is active, so a pending sound on this
            // channel will not start.
            assignments[channel] = -1;
            // The clamped channel is replaced by its active slot, so stopOne receives a slot index
            // rather than a channel.
            if ((channel = getActiveChannel(channel)) < 0)
            {
                return;
            }
            stopOne(channel);
        }
    }

    void setType(int channel, byte data)
    {
        return;
    }

    void assignType(int channel, byte data)
    {
        setType(channel, data);
    }

    void configure(int channel, byte type, int delay, int priority)
    {
        assignType(channel, type);
        // The values are stored per slot. The priority saved here is what playChannel later
        // compares.
        startTimes[channel] = delay;
        priorities[channel] = priority;
    }

    /**
     * sets the selected channel to play
     */
    @Override
    public void playChannel(int channel, int soundId)
    {
        // Nothing is queued while sound is off, after shutdown, or when the slot has no player.
        if (!isReady() || !isLoaded(soundId))
        { return; }
        channel = clampChannel(channel);
        // A sound takes the channel when the queued slot is empty or no higher in priority, and
        // the active slot is empty, stopped or no higher; ties go to the newcomer. For example,
        // against a queued priority of 3, a sound of priority 5 or 3 replaces it and one of 2 does
        // not.
        if (assignments[channel] < 0 ||
            priorities[assignments[channel]] <= priorities[soundId])
        {
            if (activeChannels[channel] < 0 ||
                !isPlaying(activeChannels[channel]) ||
                priorities[activeChannels[channel]] <= priorities[soundId])
            {
                assignments[channel] = soundId;
            }
        }
    }

    public void startNamed(int channel, int schemeType, byte type, String url,
                             int times, int priority)
    {
        configure(channel, type, times, priority);
        startFromLocator(channel, schemeType, type, url, times);
    }

    @Override
    public synchronized void playWithPan(int uniqueId,
                                      int sound,
                                      int times,
                                      int priority)
    {
        if (disposed) { return; }
        String locator = Resources.getString(sound);
        if (locator != null)
        {
            startNamedSync(uniqueId,
                       1,
                       Resources.getByte(sound),
                       locator,
                       times,
                       priority);
        }
        else
        {
            configureAndStart(uniqueId,
                    Resources.getBytes(sound),
                    Resources.getByte(sound),
                    times,
                    priority);
        }
    }

    void startData(int channel, byte[] data, byte type, int times, int priority)
    {
        if (isSampled(channel))
        {
            startFromBytes(channel, data, type, times);
        }
        else if (isSynthesized(channel))
        {
            loadBytes(channel, data, type, times);
        }
        else if (isStreamed(channel))
        {
            releaseBytes(channel, data, type, times);
        }
    }

    void configureAndStart(int channel, byte[] data, byte type, int times, int priority)
    {
        configure(channel, type, times, priority);
        startData(channel, data, type, times, priority);
    }

    public synchronized void startNamedSync(int channel, int schemeType,
                                              byte data, String url,
                                              int times, int priority)
    {
        if (!disposed)
        {
            startNamed(channel, schemeType, data, url, times, priority);
        }
    }

    /**
     * returns true if the sound is playing
     */
    @Override
    public boolean isPlaying(int channel)
    {
        // Checked first, so after shutdown every query returns false without touching released
        // players.
        if (disposed) { return false; }
        // -1 asks whether any slot in 0..channelCount-1 is playing.
        if (channel == -1)
        {
            for (int i = 0; i <  channelCount; i++)
            {
                if (isPlaying(i))
                {
                    return true;
                }
            }
            return false;
        }
        if (isLoaded(channel))
        {
            return isChannelPlaying(channel);
        }
        else
        {
            return false;
        }
    }

    String  mimeTypeOf(byte data)
    {
        // Maps the type byte to the MIME type passed to ResourceLoader. For example, 2 gives
        // "audio/mpeg", and any code not listed falls back to "audio/midi".
        return data == 14 ? "video/3gp" :
               data == 16 ? "video/h263-2000" :
               data == 17 ? "video/h264" :
               data == 19 ? "video/mpeg4" :
               data == 1 ? "audio/x-wav" :
               data == 2 ? "audio/mpeg" :
               data == 3 ? "audio/amr" :
               data == 4 ? "audio/aac" :
               data == 7 ? "application/vnd.nokia.ringing-tone" :
               data == 9 ? "audio/imelody" :
               data == 26 ? "audio/ogg" :
               data == 27 ? "audio/x-ms-wma" : "audio/midi";
    }

    public boolean isEnabled()
    {
        // ensureInit(false) runs on every check, before the host's soundEnabled flag is read.
        host.ensureInit(false);
            return !disposed && host.soundEnabled;
    }

    String schemePrefix(int schemeType)
    {
        return schemeType == 1 ? "apk://" : "";
    }

    /**
     * Starts the sound in the slot with the module matching its type.
     */
    void dispatchStart(int slot, int priority)
    {
        if (isSampled(slot))
        {
            startPlayer(slot);
        }
        else if (isSynthesized(slot))
        {
            onStartSynth(slot);
        }
        else if (isStreamed(slot))
        {
            onStartStreamed(slot);
        }
    }

    void dispatchRun(int channel, int priority)
    {
        dispatchStart(channel, priority);
    }

    @Override
    public synchronized void run()
    {
        if(isReady())
        {
            for (int i = 0; i < getChannelCount(); i++)
            {
                // This local holds the queued slot id, not a priority.
                int priority = assignments[i];
                if (priority < 0)
                {
                    continue;
                }
                // play(i) stops the channel's previous active slot and clears its queue entry, so
                // each queued sound starts only once. dispatchRun then starts the queued slot, and
                // activeChannels records it.
                play(i);
                dispatchRun(priority, i);
                activeChannels[i] = priority;
            }
        }
    }

    @Override
    public void setChannelVolume(int channel, int soundId)
    {
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Only a real change stops all channels, stores the flag on the host and calls
        // ensureInit(true). Setting the current value does nothing.
        if (isEnabled() != enabled)
        {
            play(-1);
            host.soundEnabled = enabled;
            host.ensureInit(true);
        }
    }

    @Override
    public synchronized void shutdown()
    {
        if (!disposed)
        {
            // disposed is set before freeing, so playWithPan and startNamedSync calls waiting on
            // the same lock see it and return without loading.
            disposed = true;
            freeChannel(-1);
        }
    }
}
