package com.baidu.input.gif;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Animated GIF drawable. The file is parsed once; frames are composed on demand into one bitmap
 * of the logical screen size, following each frame's disposal method.
 */
public class GifDrawable extends FrameDrawable implements Runnable {

    private static final int MAX_STACK_SIZE = 4096;
    private static final int MIN_DELAY_MS = 20;
    private static final int DEFAULT_DELAY_MS = 100;

    private final byte[] data;
    private final List<Frame> frames = new ArrayList<>();
    private final List<AnimationListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private int width;
    private int height;
    private int[] globalColorTable;
    /**
     * From the NETSCAPE2.0 block: 0 repeats forever; a file without the block plays once.
     */
    private int loopCount = 1;

    private int[] pixels;
    private int[] savedPixels;
    private Bitmap bitmap;
    private int currentFrame = -1;
    private int loopsDone;
    private float speed = 1.0F;
    private boolean running;
    private boolean finished;
    private boolean recycled;

    public GifDrawable(String filePath) throws IOException {
        this(readAll(new FileInputStream(filePath)));
    }

    public GifDrawable(Resources res, int resId) throws IOException {
        this(readAll(res.openRawResource(resId)));
    }

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(readAll(assets.open(assetName)));
    }

    private GifDrawable(byte[] data) throws IOException {
        this.data = data;
        parse();
        if (frames.isEmpty() || width <= 0 || height <= 0) {
            throw new IOException("Not a GIF or no frames");
        }
        pixels = new int[width * height];
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        renderFrame(0);
    }

    /**
     * The decoder is plain Java and needs nothing from the platform, so it works everywhere.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * @return the drawable, or null when the resource is missing or is not a GIF
     */
    public static GifDrawable create(Resources res, int resId) {
        try {
            return new GifDrawable(res, resId);
        } catch (IOException | Resources.NotFoundException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public int getNumberOfFrames() {
        return frames.size();
    }

    public int getCurrentFrameIndex() {
        return currentFrame;
    }

    /**
     * Loops to play; 0 repeats forever.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /**
     * Playback speed factor: 2 halves each frame's delay.
     */
    public void setSpeed(float speed) {
        if (speed > 0) {
            this.speed = speed;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void seekToFrame(int index) {
        if (recycled || index < 0 || index >= frames.size()) {
            return;
        }
        renderFrame(index);
        invalidateSelf();
    }

    public void restart() {
        reset();
        start();
    }

    @Override
    public void start() {
        if (recycled || running || frames.size() < 2) {
            return;
        }
        running = true;
        scheduleNext();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isPlaying() {
        return running && !finished;
    }

    @Override
    public void run() {
        if (!running || recycled) {
            return;
        }
        advanceFrame();
        invalidateSelf();
        if (finished) {
            running = false;
        } else {
            scheduleNext();
        }
    }

    private void scheduleNext() {
        int delay = frames.get(Math.max(currentFrame, 0)).delayMs;
        scheduleSelf(this, SystemClock.uptimeMillis() + (long) (delay / speed));
    }

    /**
     * Moves to the next frame; after the last frame of the last loop the drawable stays on it,
     * reports finished and tells its listeners once.
     */
    @Override
    public void advanceFrame() {
        if (recycled || finished) {
            return;
        }
        int next = currentFrame + 1;
        if (next >= frames.size()) {
            loopsDone++;
            if (loopCount > 0 && loopsDone >= loopCount) {
                finished = true;
                for (AnimationListener listener : new ArrayList<>(listeners)) {
                    listener.onAnimationStep();
                }
                return;
            }
            next = 0;
        }
        renderFrame(next);
    }

    @Override
    public boolean addListener(AnimationListener listener) {
        return listener != null && !listeners.contains(listener) && listeners.add(listener);
    }

    @Override
    public void removeListener(AnimationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void reset() {
        if (recycled) {
            return;
        }
        loopsDone = 0;
        finished = false;
        renderFrame(0);
        invalidateSelf();
    }

    @Override
    public void recycle() {
        stop();
        recycled = true;
        if (bitmap != null) {
            bitmap.recycle();
        }
        pixels = null;
        savedPixels = null;
    }

    @Override
    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recycled && bitmap != null) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    // ---- composing ----

    /**
     * Frames depend on the ones before them, so going back starts again from the first frame.
     */
    private void renderFrame(int index) {
        if (index <= currentFrame || currentFrame < 0) {
            java.util.Arrays.fill(pixels, 0);
            savedPixels = null;
            currentFrame = -1;
        }
        while (currentFrame < index) {
            if (currentFrame >= 0) {
                dispose(frames.get(currentFrame));
            }
            currentFrame++;
            Frame frame = frames.get(currentFrame);
            if (frame.disposal == 3) {
                savedPixels = pixels.clone();
            }
            drawFrame(frame);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private void dispose(Frame frame) {
        if (frame.disposal == 2) {
            for (int y = frame.y; y < Math.min(frame.y + frame.h, height); y++) {
                int start = y * width + frame.x;
                int end = y * width + Math.min(frame.x + frame.w, width);
                java.util.Arrays.fill(pixels, start, end, 0);
            }
        } else if (frame.disposal == 3 && savedPixels != null) {
            System.arraycopy(savedPixels, 0, pixels, 0, pixels.length);
        }
    }

    private void drawFrame(Frame frame) {
        int[] colors = frame.colorTable != null ? frame.colorTable : globalColorTable;
        if (colors == null) {
            return;
        }
        byte[] indices = decodeLzw(frame);
        int pass = 1;
        int inc = 8;
        int line = 0;
        for (int i = 0; i < frame.h; i++) {
            int row = i;
            if (frame.interlaced) {
                while (line >= frame.h) {
                    pass++;
                    switch (pass) {
                        case 2:
                            line = 4;
                            break;
                        case 3:
                            line = 2;
                            inc = 4;
                            break;
                        default:
                            line = 1;
                            inc = 2;
                            break;
                    }
                }
                row = line;
                line += inc;
            }
            int y = frame.y + row;
            if (y >= height) {
                continue;
            }
            int src = i * frame.w;
            int dst = y * width + frame.x;
            int count = Math.min(frame.w, width - frame.x);
            for (int x = 0; x < count; x++) {
                int index = indices[src + x] & 0xFF;
                if (index != frame.transparentIndex && index < colors.length) {
                    pixels[dst + x] = colors[index];
                }
            }
        }
    }

    /**
     * Variable-length-code LZW as the GIF format defines it.
     */
    private byte[] decodeLzw(Frame frame) {
        int pixelCount = frame.w * frame.h;
        byte[] out = new byte[pixelCount];
        byte[] block = frame.readImageData(data);
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] stack = new byte[MAX_STACK_SIZE + 1];

        int dataSize = frame.lzwMinCodeSize;
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }
        int datum = 0;
        int bits = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        int bi = 0;
        while (pi < pixelCount) {
            if (top == 0) {
                if (bits < codeSize) {
                    if (bi >= block.length) {
                        break;
                    }
                    datum += (block[bi++] & 0xFF) << bits;
                    bits += 8;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                if (code > available || code == endOfInformation) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                if (oldCode == -1) {
                    stack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                if (code == available) {
                    stack[top++] = (byte) first;
                    code = oldCode;
                }
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xFF;
                stack[top++] = (byte) first;
                if (available < MAX_STACK_SIZE) {
                    prefix[available] = (short) oldCode;
                    suffix[available] = (byte) first;
                    available++;
                    if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                        codeSize++;
                        codeMask += available;
                    }
                }
                oldCode = inCode;
            }
            top--;
            out[pi++] = stack[top];
        }
        return out;
    }

    // ---- parsing ----

    private int pos;

    private void parse() throws IOException {
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("Not a GIF");
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        readByte();
        readByte();
        if ((packed & 0x80) != 0) {
            globalColorTable = readColorTable(2 << (packed & 7));
        }
        int disposal = 0;
        int transparentIndex = -1;
        int delay = DEFAULT_DELAY_MS;
        boolean done = false;
        while (!done && pos < data.length) {
            int code = readByte();
            switch (code) {
                case 0x2C: {
                    Frame frame = new Frame();
                    frame.x = readShort();
                    frame.y = readShort();
                    frame.w = readShort();
                    frame.h = readShort();
                    int flags = readByte();
                    frame.interlaced = (flags & 0x40) != 0;
                    if ((flags & 0x80) != 0) {
                        frame.colorTable = readColorTable(2 << (flags & 7));
                    }
                    frame.lzwMinCodeSize = readByte();
                    frame.dataStart = pos;
                    skipSubBlocks();
                    frame.disposal = disposal;
                    frame.transparentIndex = transparentIndex;
                    frame.delayMs = delay;
                    if (frame.w > 0 && frame.h > 0 && frame.lzwMinCodeSize < 12) {
                        frames.add(frame);
                    }
                    disposal = 0;
                    transparentIndex = -1;
                    delay = DEFAULT_DELAY_MS;
                    break;
                }
                case 0x21: {
                    int label = readByte();
                    if (label == 0xF9) {
                        readByte();
                        int flags = readByte();
                        disposal = (flags >> 2) & 7;
                        int hundredths = readShort();
                        delay = hundredths * 10 < MIN_DELAY_MS ? DEFAULT_DELAY_MS : hundredths * 10;
                        int index = readByte();
                        transparentIndex = (flags & 1) != 0 ? index : -1;
                        skipSubBlocks();
                    } else if (label == 0xFF) {
                        int start = pos;
                        boolean netscape = readByte() == 11 && start + 9 <= data.length
                                && new String(data, start + 1, 8, "US-ASCII").equals("NETSCAPE");
                        pos = start;
                        if (netscape) {
                            pos += 12;
                            if (readByte() >= 3 && readByte() == 1) {
                                loopCount = readShort();
                            }
                            pos = start;
                        }
                        skipSubBlocks();
                    } else {
                        skipSubBlocks();
                    }
                    break;
                }
                case 0x3B:
                default:
                    done = true;
                    break;
            }
        }
    }

    private int[] readColorTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size && pos + 2 < data.length; i++) {
            int r = data[pos++] & 0xFF;
            int g = data[pos++] & 0xFF;
            int b = data[pos++] & 0xFF;
            table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private void skipSubBlocks() {
        int size;
        do {
            size = readByte();
            pos += size;
        } while (size > 0 && pos < data.length);
    }

    private int readByte() {
        return pos < data.length ? data[pos++] & 0xFF : 0;
    }

    private int readShort() {
        return readByte() | (readByte() << 8);
    }

    private static final class Frame {
        int x;
        int y;
        int w;
        int h;
        boolean interlaced;
        int[] colorTable;
        int transparentIndex;
        int disposal;
        int delayMs;
        int lzwMinCodeSize;
        int dataStart;

        /**
         * Joins the image's data sub-blocks.
         */
        byte[] readImageData(byte[] data) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int p = dataStart;
            while (p < data.length) {
                int size = data[p++] & 0xFF;
                if (size == 0) {
                    break;
                }
                out.write(data, p, Math.min(size, data.length - p));
                p += size;
            }
            return out.toByteArray();
        }
    }
}
