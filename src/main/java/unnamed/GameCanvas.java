/*
 * Runs a game on its own loop thread and gives it input, timing, rendering, string tables and
 * persistence. The constructor starts `run()`, which waits for `showNotify`, initialises, then
 * loops until `state` becomes 4. Each pass applies pending resizes, handles lifecycle requests
 * that `changeState` leaves in `pendingState`, throttles, calls `updateGame`, runs the mixer, then
 * renders through `paint` inside a centred viewport. Key events fill one of two 64-entry flag
 * arrays under `lock`, and `swapBuffers` exposes them as the frame's snapshot. Static helpers read
 * and write big-endian values through the shared `dataBuffer`/`readPos` and
 * `writeBuffer`/`writePos` pairs.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class GameCanvas extends BufferedSurfaceView implements Runnable {

    /**
     * Values used here: 0 after construction, 3 while the loop runs, 4 once destroyed, which ends
     * the loop and blocks further requests.
     */
    private static volatile byte state;
    /**
     * Set by `showNotify` and polled by `run()`, so no initialisation happens before the view is
     * first shown.
     */
    private static volatile boolean startRequested;
    /**
     * The read helpers consume this buffer from `readPos`, and the write helpers fill
     * `writeBuffer` from `writePos`. Callers must assign the arrays and positions; a read or write
     * past the end throws `ArrayIndexOutOfBoundsException`.
     */
    public static byte[] dataBuffer;
    public static byte[] writeBuffer;
    public static int readPos;
    public static int writePos;
    private static Painter renderer;
    public static GameCanvas instance;
    static Thread thread;
    private static int viewWidth;
    private static int viewHeight;
    /**
     * Maps key index 1..63 to a platform key code. Index 0 is never matched, because `dispatchKey`
     * starts at 1. Several indices share a code (index 1 and index 30 both hold -1), so one press
     * can set several flags.
     */
    private static final int[] keyCodes = new int[64];
    /**
     * Selects the press-count bits, so `hasKeyFlag` reports only presses counted in the current
     * frame, not keys that are merely held.
     */
    private static byte keyMask = 63;
    private static int keyCodesReady;
    private long lastFrameTime;
    ChannelMixer mixer;
    private boolean initDone;
    boolean soundEnabled;
    private boolean paused;
    private boolean flagD;
    private boolean needsRepaint;
    private byte[] stringData;
    private char[] stringOffsets;
    private String[] strings;
    private TextPainter ui;
    private boolean dirty;
    private boolean wasDirty;
    private boolean resetTiming;
    /**
     * Kept within -500..500 by `throttle`; positive values are lead time still to be slept off.
     */
    private int lagAccumulator;
    /**
     * The clip size and the centring offsets are derived in `setViewport` from the requested size
     * and the cached view size.
     */
    private int clipWidth;
    private int clipHeight;
    private int offsetX;
    private int offsetY;
    /**
     * A per-frame copy of `repaintPending`, taken just before rendering; it decides whether
     * `renderFrame` paints the bars around the viewport.
     */
    private volatile boolean letterbox;
    private volatile boolean repaintPending;
    private volatile long stateChangeTime;
    private boolean forceFrame;
    private Object lock;
    /**
     * Holds the snapshot that `hasKeyFlag` reads for the current frame. Key events accumulate in
     * `previousFlags` until `swapBuffers` exchanges the two arrays.
     */
    private byte[] currentFlags;
    private byte[] previousFlags;
    private int cursorA;
    private int cursorB;
    private int cursorC;
    private final Object paintLock;
    /**
     * Last value computed by `throttle`, capped at `maxDelay`.
     */
    private int frameDelay;
    private int minDelay;
    private int maxDelay;
    private int minDelayConfig;
    private int maxDelayConfig;
    /**
     * A value of -1 or any non-positive value means the full view size in that dimension.
     */
    private int requestedWidth;
    private int requestedHeight;
    private volatile int pendingState;
    /**
     * Starts at 2. `processState` sets it to 1 while a lifecycle request is handled, which stops
     * update and render except for forced frames, and sets it back to 2 after a request 2 is
     * consumed.
     */
    private int mode;
    private long startTime;
    protected MidletApplication host;

    static {
        keyCodes[1] = -1;
        keyCodes[2] = -3;
        keyCodes[3] = 35;
        keyCodes[4] = -8;
        keyCodes[5] = -4;
        keyCodes[6] = -2;
        keyCodes[7] = -8;
        keyCodes[8] = -5;
        keyCodes[9] = -10;
        keyCodes[10] = '*';
        keyCodes[11] = -16;
        keyCodes[12] = -17;
        keyCodes[13] = -13;
        keyCodes[14] = -14;
        keyCodes[15] = -9;

        // digit keys '0'..'9'
        for (int i = 0; i < 10; ++i) {
            // Index 16+i gets code 48+i, so index 16 maps to '0' (48) and index 25 to '9' (57).
            keyCodes[i + 16] = i + 48;
        }

        keyCodes[27] = -6;
        keyCodes[29] = -7;
        keyCodes[30] = -1;
        keyCodes[31] = -2;
        keyCodes[32] = -3;
        keyCodes[33] = -4;
        keyCodes[34] = -5;
        keyCodes[35] = -23;
        keyCodes[36] = -20;
        keyCodes[37] = -21;
        keyCodes[39] = -22;
        keyCodes[40] = -15;
        keyCodesReady = 1;
    }

    /**
     * Starts the loop thread before `onCreate` and `updateSize`. This is allowed because `run()`
     * spins on `startRequested` until `showNotify`. `updateDelays` turns the defaults into
     * `minDelay` 10 and `maxDelay` 100.
     */
    public GameCanvas(MidletApplication host) {
        super(false);
        cursorC = 1;
        cursorB = 1;
        cursorA = 1;
        currentFlags = new byte[64];
        previousFlags = new byte[64];
        minDelayConfig = 10;
        maxDelayConfig = 100;
        frameDelay = 10;
        minDelay = 10;
        maxDelay = 100;
        requestedWidth = -1;
        requestedHeight = -1;
        pendingState = -1;
        mode = 2;
        this.lock = new Object();
        this.paintLock = new Object();
        this.setActive(true);
        this.startTime = System.currentTimeMillis();
        instance = this;
        this.host = host;
        state = 0;
        startRequested = false;
        thread = new Thread(this);
        thread.start();
        this.updateDelays();
        this.onCreate();
        this.updateSize();
    }

    public static Image createRgbImage(int[] rgb, int width, int height, boolean processAlpha) {
        Resources.ensureInit();
        Image image = Image.createRGBImage(rgb, width, height, processAlpha);
        Resources.ensureInit();
        return image;
    }

    /**
     * A code of 0 is ignored. Each index mapped to the code gets the event, under `lock` so it
     * cannot interleave with `swapBuffers` or `clearBuffers`. A press is skipped for an index
     * whose held bit (64) is already set, so key auto-repeat does not add to the count. A release
     * is always passed to `setFlag`.
     */
    private void dispatchKey(int keyCode, boolean pressed) {
        if (keyCode != 0) {
            synchronized (lock) {
                if (pressed) {
                    dirty = true;
                }

                int keyIndex;
                for (keyIndex = 1; keyIndex < 64; ++keyIndex) {
                    if (keyCodes[keyIndex] == keyCode && (!pressed || (previousFlags[keyIndex] & 64) == 0)) {
                        setFlag(keyIndex, pressed);
                    }
                }

            }
        }
    }

    public static void appendInt(StringBuffer buffer, int value) {
        appendPadded(buffer, value, 0);
    }

    public static void appendPadded(StringBuffer buffer, int value, int minDigits) {
        appendIntAt(buffer, value, minDigits, buffer.length());
    }

    /**
     * Each digit is inserted at the same `position`, least significant first, so later digits land
     * in front and the number reads in order. For example, with value 42 and minDigits 4, '2' is
     * inserted, then '4', giving "42"; the quotient reaches 0 with minDigits at 2, so two '0's
     * make "0042". Values of 65536 or more use `StringBuffer.insert` and get no padding.
     */
    public static void appendIntAt(StringBuffer buffer, int value, int minDigits, int position) {
        if (value < 0) {
            buffer.insert(position, '-');
            ++position;
            value = -value;
        }

        if (value < 65536) {
            do {
                // 52429 * n >>> 19 equals n / 10 for values below 65536
                int quotient = 52429 * value >>> 19;
                // quotient*8 + quotient*2 is quotient*10, so this is the remainder plus 48, the
                // digit's character code.
                buffer.insert(position, (char) (value - ((quotient << 3) + (quotient << 1)) + 48));
                --minDigits;
                if (quotient == 0) {
                    while (minDigits > 0) {
                        --minDigits;
                        buffer.insert(position, '0');
                    }

                    return;
                }

                value = quotient;
            } while (true);
        } else {
            buffer.insert(position, value);
        }
    }

    public static void setThread(Thread newThread) {
        thread = newThread;
    }

    /**
     * Big-endian: the high byte goes first, matching `readShort`; `writePos` advances by 2.
     */
    public static void writeShort(short value) {
        writeBuffer[writePos] = (byte) (value >> 8);
        ++writePos;
        writeBuffer[writePos] = (byte) value;
        ++writePos;
    }

    private boolean hasFlag(byte key, byte mask) {
        return (flagFor(key) & mask) != 0;
    }

    // low 6 bits count the presses, 0x40 marks held, 0x80 marks released
    private void setFlag(int index, boolean pressed) {
        // The press count saturates at 63. A release keeps the count and only swaps the held bit
        // for the released bit, so a press and release inside one frame still counts: 0x00 becomes
        // 0x41 on press and 0x81 on release. A release for a key that isn't held changes nothing.
        int count = (byte) (previousFlags[index] & 63);
        if (pressed) {
            if (count < 63) {
                ++count;
            }

            previousFlags[index] = (byte) (count | 64);
            dirty = true;
        } else if ((previousFlags[index] & 64) != 0) {
            previousFlags[index] = (byte) (count | 128);
        }

    }

    public static void fillRectangle(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public static void drawGradient(Graphics g, int x, int y, int width, int height,
            int startColor, int endColor) {
        getRenderer().drawGradient(g, x, y, width, height, startColor, endColor, false);
    }

    /**
     * Zero or negative waits are skipped. An interrupt ends the sleep early without being
     * reported.
     */
    public static void pause(int millis) {
        if (millis > 0) {
            if (millis >= 50) {
                Thread.yield();
            }

            try {
                Thread.sleep((long) millis);
            } catch (InterruptedException e) {
            }

        }
    }

    /**
     * Big-endian, 4 bytes, matching `readInt`.
     */
    public static void writeInt(int value) {
        writeBuffer[writePos] = (byte) (value >> 24);
        ++writePos;
        writeBuffer[writePos] = (byte) (value >> 16);
        ++writePos;
        writeBuffer[writePos] = (byte) (value >> 8);
        ++writePos;
        writeBuffer[writePos] = (byte) value;
        ++writePos;
    }

    /**
     * Maps 0 to unspecified (-1), 1 to portrait (1) and 2 to landscape (0), using Android's
     * `ActivityInfo` orientation constants. Any other value changes nothing and returns false.
     */
    private boolean setOrientation(int orientation) {
        boolean applied = false;
        switch (orientation) {
            case 0:
                AppHost.getActivity().setRequestedOrientation(-1);
                applied = true;
                break;
            case 1:
                AppHost.getActivity().setRequestedOrientation(1);
                applied = true;
                break;
            case 2:
                AppHost.getActivity().setRequestedOrientation(0);
                applied = true;
        }

        return applied;
    }

    /**
     * Returns the key itself for 1..63 and -1 for anything else, so `flagFor` reports 0 for
     * out-of-range keys.
     */
    private int toKeyIndex(int key) {
        if (key == 0) {
            return -1;
        } else if (key >= 64) {
            return -1;
        } else if (key < 0) {
            return -1;
        } else {
            return key < 0 ? 63 - key : key;
        }
    }

    private int mapKey(int keyCode) {
        return keyCode;
    }

    private void onKeyAction(int keyCode) {
    }

    private void beforeSwap() {
    }

    private void afterSwap() {
    }

    private void onFrameSwapped() {
    }

    private void onInit() {
    }

    private void onLoadResources() {
    }

    private void onViewportChanged() {
    }

    private void onStateChanged() {
    }

    /**
     * Reorders the two configured values so `minDelay` never exceeds `maxDelay`, whichever setter
     * ran last, then clamps min to at least 0 and max to at least 1. For example, configured 120
     * and 30 give `minDelay` 30 and `maxDelay` 120.
     */
    private void updateDelays() {
        minDelay = Math.min(minDelayConfig, maxDelayConfig);
        minDelay = Math.max(minDelay, 0);
        maxDelay = Math.max(minDelayConfig, maxDelayConfig);
        maxDelay = Math.max(maxDelay, 1);
    }

    private long now() {
        return System.currentTimeMillis();
    }

    // keeps the frame rate near minDelay by sleeping off accumulated lead time
    private void throttle() {
        long time = now();
        // Set after state changes and hidden passes, so a long gap is not treated as a slow frame.
        if (resetTiming) {
            resetTiming = false;
            frameDelay = minDelay;
            lagAccumulator = 0;
        } else {
            int elapsed = (int) (time - lastFrameTime);
            int target;
            // `target` is the frame length aimed for, at least `minDelay`. Since `elapsed` is then
            // clamped to 0, `diff` is the time this frame came in early, or 0 if it was on time or
            // late.
            if (elapsed < minDelay) {
                target = minDelay;
            } else {
                target = elapsed;
            }

            if (elapsed < 0) {
                elapsed = 0;
            }

            int diff = target - elapsed;
            if (diff > 250) {
                diff = 250;
            } else if (diff < -250) {
                diff = -250;
            }

            lagAccumulator += diff;
            if (lagAccumulator > 500) {
                lagAccumulator = 500;
            } else if (lagAccumulator < -500) {
                lagAccumulator = -500;
            }

            // For example, with `minDelay` 10 and frames of 4 ms, 6 is added each frame. After
            // seven frames the accumulator is 42: 4 is added to make 46, the thread sleeps 46/8 =
            // 5 ms, and the measured gap since the last frame (say 9) is subtracted, leaving 37.
            if (lagAccumulator > 40) {
                lagAccumulator += elapsed;
                pause(lagAccumulator / 8);
                time = now();
                lagAccumulator += -Math.max((int) (time - lastFrameTime), 0);
            }

            // `getFrameDelay` callers see at most `maxDelay`, however long the frame actually
            // took.
            if (target > maxDelay) {
                frameDelay = maxDelay;
            } else {
                frameDelay = target;
            }
        }

        lastFrameTime = time;
    }

    private final void onUpdate() {
    }

    private void onCreate() {
    }

    private void onPreUpdate() {
    }

    private void onPostInit() {
    }

    /**
     * Runs on the loop thread after `onSizeChanged` set `needsRepaint`, so resize work never
     * happens on the UI callback.
     */
    private void handleRepaint() {
        if (needsRepaint) {
            if (updateSize()) {
                requestState(4);
            }

            needsRepaint = false;
            onRestore();
        }
    }

    /**
     * Caches the size in the statics, then reapplies the last requested viewport so the clip and
     * offsets follow the new size.
     */
    private boolean updateSize() {
        int width = getWidth();
        int height = getHeight();
        viewWidth = width;
        viewHeight = height;
        setViewport(requestedWidth, requestedHeight);
        return true;
    }

    /**
     * `state` is set to 4 first, so the loop and any later `requestState(3)` stop before caches
     * and the mixer are released.
     */
    private void destroy() {
        state = 4;

        Resources.clearCache();

        if (mixer != null) {
            mixer.shutdown();
        }

    }

    private void processState() {
        // pendingState holds a lifecycle request from the UI thread: 1 means start, 2 means
        // pause, and -1 means none. Changes are made while synchronized on the thread object, so
        // requests are not lost between the check and the reset.
        while (pendingState != -1) {
            // On the first pass of a request, state 1 clears input and resets timing. `forceFrame`
            // lets this loop pass still update and render once despite mode 1.
            if (mode != 1) {
                this.requestState(1);
                mode = 1;
                forceFrame = true;
            }

            Thread current;
            if ((current = thread) == null) {
                break;
            }

            synchronized (current) {
                // A request 1 is consumed at once but leaves mode at 1, so the loop stays
                // suspended until a request 2 arrives.
                if (pendingState == 1) {
                    pendingState = -1;
                }
            }

            // A request 2 is held while the view is hidden.
            while (pendingState == 2 && !isShown()) {
                pause(50);
            }

            // Once shown, the request waits until 750 ms after `changeState` recorded it. It is
            // consumed under the thread's monitor, with a recheck because `changeState` may have
            // replaced it, and `continue` then re-tests the loop condition. Only after that does
            // mode return to 2 and the game resume.
            while (pendingState == 2 && isShown()) {
                if ((int) (System.currentTimeMillis() - stateChangeTime) < 750) {
                    pause(250);
                } else {
                    synchronized (current) {
                        if (pendingState != 2) {
                            continue;
                        }

                        pendingState = -1;
                    }

                    this.requestState(2);
                    mode = 2;
                    this.requestState(5);
                }
            }
        }

    }

    private final void onLoopStart() {
    }

    /**
     * Creates one shared renderer on first use; the static helpers reuse it.
     */
    public static Painter getRenderer() {
        if (renderer == null) {
            renderer = new TaggedComponent();
        }

        return renderer;
    }

    public static byte readByte() {
        return dataBuffer[readPos++];
    }

    public static short readShort() {
        // Java evaluates operands left to right, so the first byte read becomes the high byte.
        // Masking the low byte avoids sign extension: bytes 0xFF 0xFE give -2.
        return (short) (dataBuffer[readPos++] << 8 | dataBuffer[readPos++] & 255);
    }

    public static char readChar() {
        return (char) readShort();
    }

    public static int readInt() {
        return dataBuffer[readPos++] << 24 | (dataBuffer[readPos++] & 255) << 16 | (dataBuffer[readPos++] & 255) << 8 | dataBuffer[readPos++] & 255;
    }

    public static long readLong() {
        // The second int is masked to 32 bits so its sign does not overwrite the high word.
        return (long) readInt() << 32 | (long) readInt() & 4294967295L;
    }

    public static String readString() {
        // The length is an unsigned 16-bit prefix. Each following byte becomes one char 0..255,
        // the inverse of `writeString`.
        char length = readChar();
        char[] chars = new char[length];

        int i;
        for (i = 0; i < length; ++i) {
            chars[i] = (char) (dataBuffer[readPos + i] & 255);
        }

        readPos += length;
        return new String(chars);
    }

    /**
     * The inverse of `setOrientation`: landscape (0) gives 2, portrait (1) gives 1, and any other
     * setting gives 0.
     */
    private int readOrientation() {
        int orientation;
        switch (AppHost.getActivity().getRequestedOrientation()) {
            case 0:
                orientation = 2;
                break;
            case 1:
                orientation = 1;
                break;
            default:
                orientation = 0;
        }

        return orientation;
    }

    /**
     * When an orientation is locked, it is requested, then polled every 20 ms until it takes
     * effect or 250 ms pass; the remaining time waits for `onSizeChanged` to set `needsRepaint`.
     */
    private void applyOrientation() {
        boolean portrait;
        boolean locked;
        if ("PORTRAIT".equalsIgnoreCase("NONE")) {
            locked = true;
            portrait = true;
        } else if ("LANDSCAPE".equalsIgnoreCase("NONE")) {
            portrait = false;
            locked = true;
        } else {
            portrait = false;
            locked = false;
        }

        if (locked) {
            int target;
            if (portrait) {
                target = 1;
            } else {
                target = 2;
            }

            setOrientation(target);

            long deadline = System.currentTimeMillis() + 250L;

            do {
                if (System.currentTimeMillis() >= deadline) {
                    return;
                }

                pause(20);
            } while (getCurrentOrientation() != target);

            if (target != 0) {
                while (System.currentTimeMillis() < deadline && !needsRepaint) {
                    pause(20);
                }
            }

        }
    }

    private void onRestore() {
    }

    private void loadStrings() {
        // `strings` must be null while decoding so `getString` reads the raw bytes. The raw arrays
        // are dropped only after every entry is decoded. The entry count is one less than the
        // offset table length.
        strings = null;
        if (stringData != null) {
            String[] loaded = new String[stringOffsets.length - 1];

            for (int i = 0; i < loaded.length; ++i) {
                loaded[i] = getString(i);
            }

            strings = loaded;
            stringData = null;
            stringOffsets = null;
        }
    }

    public static void writeChar(char value) {
        writeShort((short) value);
    }

    private final void beforeOnTick() {
    }

    public static Thread getThread() {
        return thread;
    }

    /**
     * Used before the loop starts. If a request is pending, it polls every 100 ms and returns as
     * soon as a request 2 is pending, consuming it. Any other pending value keeps it waiting until
     * that changes or `state` reaches 4.
     */
    private void waitForExit() {
        if (pendingState != -1) {
            while (state != 4) {
                synchronized (thread) {
                    if (pendingState == 2) {
                        pendingState = -1;
                        return;
                    }
                }

                pause(100);
            }

        }
    }

    /**
     * Reads the frame snapshot, not the array that key events are filling.
     */
    private byte flagFor(byte key) {
        int index = toKeyIndex(key);
        return index >= 0 ? currentFlags[index] : 0;
    }

    /**
     * Writes a char length prefix, then one byte per char. Only the low 8 bits are kept, so only
     * chars 0..255 survive `readString`.
     */
    public static void writeString(String value) {
        int length = value.length();
        writeChar((char) length);

        for (int i = 0; i < length; ++i) {
            writeBuffer[writePos] = (byte) value.charAt(i);
            ++writePos;
        }

    }

    private void renderFrame(Graphics g) {
        if (g == null) {
            // With no Graphics, nothing is drawn and the next frame gets a repaint.
            repaintPending = true;
        } else {
            // When the viewport is smaller than the view, bars are painted around it if requested,
            // and the origin moves so `paint` draws from 0,0 of the centred area.
            boolean offset = getViewWidth() != clipWidth || getViewHeight() != clipHeight;
            if (offset) {
                if (letterbox) {
                    // The bottom bar is rounded up and the top bar (`offsetY`) rounded down, so
                    // the two cover the whole gap. For example, a view 800 high with clip 719
                    // gives a top bar of 40 and a bottom bar of 41.
                    int barHeight = viewHeight - clipHeight + 1 >>> 1;
                    g.setColor(-16777216);
                    if (barHeight > 0) {
                        if (offsetY > 0) {
                            g.fillRect(0, 0, viewWidth, offsetY);
                        }

                        g.fillRect(0, viewHeight - barHeight, viewWidth, barHeight);
                    }

                    // The side bars only span the clip's rows, because the top and bottom bars
                    // already cover the full width.
                    int barWidth = viewWidth - clipWidth + 1 >>> 1;
                    if (barWidth > 0) {
                        if (offsetX > 0) {
                            g.fillRect(0, offsetY, offsetX, clipHeight);
                        }

                        g.fillRect(viewWidth - barWidth, offsetY, barWidth, clipHeight);
                    }
                }

                g.translate(offsetX, offsetY);
            }

            setClipRegion(g);
            paint(g);
        }
    }

    /**
     * Remembers the request so `updateSize` can reapply it after a resize. Non-positive sizes mean
     * the full view, and the clip is centred by halving the size difference.
     */
    public void setViewport(int width, int height) {
        repaintPending = true;
        requestedWidth = width;
        requestedHeight = height;
        int fullWidth = getViewWidth();
        int fullHeight = getViewHeight();
        if (width <= 0) {
            width = fullWidth;
        }

        if (height <= 0) {
            height = fullHeight;
        }

        clipWidth = width;
        clipHeight = height;
        offsetX = fullWidth - width;
        offsetY = fullHeight - height;
        // Adding 1 before the arithmetic shift makes negative odd differences round toward zero:
        // -81 becomes -80, then -40.
        if (offsetX < 0) {
            ++offsetX;
        }

        if (offsetY < 0) {
            ++offsetY;
        }

        offsetX >>= 1;
        offsetY >>= 1;
        onViewportChanged();
    }

    final void onPointerPressed(int x, int y, int arg3, long arg4) {
    }

    public void saveState(OutputStream state) {
    }

    @Override
    public final void hideNotify() {
        changeState(1);
    }

    @Override
    public final void showNotify() {
        changeState(2);
        startRequested = true;
    }

    @Override
    protected void keyPressed(int keyCode) {
        keyCode = mapKey(keyCode);
        dispatchKey(keyCode, true);
        onKeyAction(keyCode);
        super.keyPressed(keyCode);
    }

    @Override
    protected void keyReleased(int keyCode) {
        keyCode = mapKey(keyCode);
        dispatchKey(keyCode, false);
        super.keyReleased(keyCode);
    }

    public abstract void updateGame();

    /**
     * Request 3 destroys the canvas and exits the host only once, guarded by state 4. Requests 0,
     * 1 and 2 clear input, reset throttling and force a repaint. Other values are not handled
     * here.
     */
    public void requestState(int request) {
        if (request == 3) {
            if (state == 4) {
                return;
            }

            destroy();
            host.exitApp();
        }

        if (request == 0 || request == 1 || request == 2) {
            repaintPending = true;
            resetTiming = true;
            clearBuffers();
            onStateChanged();
        }
    }

    final void onPointerReleased(int x, int y, int arg3, long arg4) {
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        getUi().drawString(g, text, x, y, anchor);
    }

    public void loadState(InputStream state) {
    }

    /**
     * Reads the private file named for `space` one byte at a time into a buffer sized from
     * `available()`, or 1024 if that is 0. An error while opening or reading returns null.
     */
    public byte[] readPersistedData(int space) {
        String name = "JgDataPersistence" + space;
        byte[] data;

        try {
            BufferedInputStream in = new BufferedInputStream(AppHost.getActivity().openFileInput(name));
            int available = in.available();
            ByteArrayOutputStream out = new ByteArrayOutputStream(available <= 0 ? 1024 : available);
            data = null;

            try {
                do {
                    int read;
                    if ((read = in.read()) == -1) {
                        break;
                    }

                    out.write(read);
                } while (true);
                data = out.toByteArray();
            } catch (IOException e) {
            }

            in.close();
            out.close();
        } catch (IOException e) {
            data = null;
        }

        return data;
    }

    /**
     * Without a decoded table, the entry is taken from the raw bytes between consecutive offsets
     * and decoded as UTF-8; a decoding error returns null.
     */
    public final String getString(int index) {
        String result = null;
        char start;
        if (strings != null) {
            result = strings[index];
        } else {
            start = stringOffsets[index];
            int length = stringOffsets[index + 1] - start;
            if (stringOffsets[0] != 0) {
                length -= 2;
            }

            try {
                result = new String(stringData, start, length, "UTF-8");
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * The resource format is a short count, then, for each entry, a short length followed by that
     * many bytes. The byte array is the resource size minus two bytes per offset slot. For
     * example, three 5-byte strings make a 23-byte resource, giving 4 offsets (0, 5, 10, 15) and
     * 15 data bytes. Any exception leaves the tables as far as they were filled. An id of -1 only
     * clears them.
     */
    public final void loadStringTable(int resourceId) {
        strings = null;
        stringData = null;
        stringOffsets = null;
        Resources.ensureInit();
        if (resourceId != -1) {
            try {
                DataInputStream in = Resources.openStream(resourceId);
                stringOffsets = new char[in.readShort() + 1];
                stringData = new byte[Resources.getSize(resourceId) - (stringOffsets.length << 1)];
                int i = 0;
                char offset = '\0';

                while (i < stringOffsets.length - 1) {
                    stringOffsets[i] = offset;
                    short length;
                    if ((length = in.readShort()) > 0) {
                        in.readFully(stringData, offset, length);
                    }

                    offset += length;
                    ++i;
                }

                stringOffsets[i] = offset;
                in.close();
            } catch (Exception e) {
            }

            loadStrings();
        }
    }

    public void setFontIndex(int style) {
        getUi().setStyle(style);
    }

    /**
     * Either setter can be called first; `updateDelays` reconciles the pair.
     */
    public void setMaxDelay(int delay) {
        maxDelayConfig = delay;
        updateDelays();
    }

    public void setMinDelay(int delay) {
        minDelayConfig = delay;
        updateDelays();
    }

    /**
     * Ignored once `state` is 4. Only requests 1 and 2 are deferred to the loop thread, through
     * `pendingState` under the thread's monitor, which `processState` and `waitForExit` also lock.
     * `stateChangeTime` feeds the 750 ms wait in `processState`.
     */
    public void changeState(int newState) {
        if (state != 4) {
            if (newState == 3) {
                this.requestState(newState);
            } else if (newState != 1 && newState != 2) {
                this.requestState(newState);
            } else {
                // State 3 is the running state set by run(). In that state, either kind of request
                // sends signal -1 to the mixer before it is recorded.
                if (state == 3) {
                    if (newState == 1) {
                        if (mixer != null) {
                            mixer.play(-1);
                        }
                    } else if (mixer != null) {
                        mixer.play(-1);
                    }
                }

                if (thread == null) {
                    pendingState = newState;
                    stateChangeTime = System.currentTimeMillis();
                } else {
                    synchronized (thread) {
                        pendingState = newState;
                        stateChangeTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    final void onPointerDragged(int x, int y, int arg3, long arg4) {
    }

    public void paintGradient(Graphics g, int x, int y, int width, int height,
            int startColor, int endColor) {
        drawGradient(g, x, y, width, height, startColor, endColor);
    }

    public int getUiHeight() {
        return getUi().getHeight();
    }

    /**
     * Key events have been filling `previousFlags`; the swap makes that array the frame's
     * snapshot. The new event array keeps only the held bit. Keys pressed this frame also get the
     * held bit in the snapshot. A press and release within the frame (0x81) becomes 0xC1 in the
     * snapshot and 0x00 for input. A key held on (0x41) becomes 0x40 for input, so later frames
     * report it held but with no new press.
     */
    public void swapBuffers() {
        synchronized (this.lock) {
            this.beforeSwap();
            byte[] swap = this.currentFlags;
            this.currentFlags = this.previousFlags;
            this.previousFlags = swap;

            for (int i = 0; i < 64; ++i) {
                this.previousFlags[i] = (byte) (this.currentFlags[i] & 64);
                if ((this.currentFlags[i] & 63) != 0) {
                    this.currentFlags[i] = (byte) (this.currentFlags[i] | 64);
                }
            }

            this.wasDirty = this.dirty;
            this.dirty = false;
            this.cursorA = 1;
            this.cursorB = 1;
            this.cursorC = 1;
            this.onFrameSwapped();
            this.afterSwap();
        }
    }

    /**
     * Keys held in the snapshot get a released-only entry (count 0) for input, so they report no
     * press next frame. Their eventual release event is ignored, and a new press counts from
     * scratch. Index 0 is left as is.
     */
    public void clearBuffers() {
        synchronized (lock) {
            for (int i = 1; i < 64; ++i) {
                if ((currentFlags[i] & 64) != 0) {
                    previousFlags[i] = -128;
                } else {
                    previousFlags[i] = 0;
                }

                currentFlags[i] = 0;
            }

            dirty = false;
            wasDirty = false;
            cursorA = 1;
            cursorB = 1;
            cursorC = 1;
        }
    }

    public int getFrameDelay() {
        return frameDelay;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void requestRepaint() {
        repaintPending = true;
    }

    void onPrepare() {
    }

    /**
     * The first call, from here or `setPaused`, sets `paused` to true through `ensureInit`.
     */
    public final boolean isPaused() {
        this.ensureInit(false);
        return paused;
    }

    public int getCurrentOrientation() {
        return readOrientation();
    }

    public TextPainter getUi() {
        if (ui == null) {
            ui = new TextPainter();
        }

        return ui;
    }

    public int getStringWidth(String text, int offset, int length) {
        return getUi().getStringWidth(text, offset, length);
    }

    public void setItems(Frame[] frames) {
        getUi().setGlyphs(frames);
    }

    public abstract void paint(Graphics g);

    /**
     * A null array deletes the file and returns whether a file was removed. Otherwise the file is
     * overwritten with mode 0 (`MODE_PRIVATE`), and any I/O error returns false.
     */
    public boolean writePersistedData(int space, byte[] data) {
        boolean success = true;
        String name = "JgDataPersistence" + space;
        if (data != null) {
            try {
                FileOutputStream out = AppHost.getActivity().openFileOutput(name, 0);

                try {
                    out.write(data);
                } catch (IOException e) {
                    success = false;
                }

                out.close();
            } catch (IOException e) {
                success = false;
            }
        } else {
            success = AppHost.getActivity().deleteFile(name);
        }

        return success;
    }

    /**
     * True when key index 1..63 has at least one press counted in the current frame snapshot.
     */
    public boolean hasKeyFlag(byte key) {
        return hasFlag(key, keyMask);
    }

    /**
     * Runs on the UI thread, so it only sets flags; `handleRepaint` does the resize on the loop
     * thread.
     */
    @Override
    protected void onSizeChanged(int width, int height) {
        requestRepaint();
        needsRepaint = true;
    }

    public int measureText(String text) {
        getUi().setKernPending(true);
        return getUi().measureString(text, 0, text.length());
    }

    @Override
    protected void pointerPressed(int x, int y) {
        onPointerPressed(x, y, 0, 0L);
        super.pointerPressed(x, y);
    }

    public int getTextWidth(String text) {
        return getStringWidth(text, 0, text.length());
    }

    @Override
    protected void pointerReleased(int x, int y) {
        onPointerReleased(x, y, 0, 0L);
        super.pointerReleased(x, y);
    }

    @Override
    protected void pointerDragged(int x, int y) {
        onPointerDragged(x, y, 0, 0L);
        super.pointerDragged(x, y);
    }

    @Override
    public final void run() {
        // The loop waits until showNotify has run at least once before any initialisation.
        while (!startRequested) {
            pause(50);
        }

        applyOrientation();
        onLoadResources();
        onPostInit();
        onInit();
        // Consumes a request 2 recorded by `showNotify` before the loop starts, so the first loop
        // pass doesn't suspend for it.
        waitForExit();
        needsRepaint = false;
        updateSize();
        // State 3 marks the loop as running, and changeState relies on it to signal the mixer.
        state = 3;
        // Clears input and resets timing so the first frame doesn't count startup time.
        requestState(0);
        System.gc();
        System.runFinalization();
        System.gc();
        System.runFinalization();

        while (state != 4) {
            handleRepaint();
            forceFrame = false;
            onLoopStart();
            processState();
            // A forced frame runs the update and render even when the view is hidden or in mode 1,
            // but the mixer is skipped for it below.
            if (isShown() && mode != 1 || forceFrame) {
                throttle();
                beforeOnTick();
                onPreUpdate();
                onPrepare();
                updateGame();
                // updateGame may finish the app, so the state is checked again before the mixer or
                // rendering touch released resources.
                if (state == 4) {
                    return;
                }

                if (mixer != null && isShown() && mode != 1 && !forceFrame) {
                    onUpdate();
                    mixer.run();
                }

                if (state == 4) {
                    return;
                }

                if (isShown() && mode != 1 || forceFrame) {
                    // The bars are painted only on frames after a repaint request (resize,
                    // viewport change, state change or a null Graphics).
                    letterbox = repaintPending;
                    repaintPending = false;
                    renderFrame(getDrawer());
                    draw();
                }
            } else {
                // Hidden or suspended passes sleep and reset timing, so the gap is not counted as
                // a slow frame on resume.
                pause(100);
                resetTiming = true;
            }

            Thread.yield();
        }

        // Clears the static reference once the loop ends through destruction.
        if (state == 4) {
            instance = null;
        }

    }

    /**
     * Synchronized so that only the first caller sets the defaults, even if threads race.
     */
    synchronized void ensureInit(boolean force) {
        if (!this.initDone) {
            this.initDone = true;
            this.soundEnabled = true;
            this.paused = true;
            this.flagD = true;
        }
    }

    public final void setPaused(boolean paused) {
        if (isPaused() != paused) {
            this.paused = paused;
            ensureInit(true);
        }
    }

    public boolean shouldClose(boolean force) {
        return false;
    }

    /**
     * Set after `translate`, so the clip covers exactly the centred viewport.
     */
    public void setClipRegion(Graphics g) {
        g.setClip(0, 0, clipWidth, clipHeight);
    }
}
