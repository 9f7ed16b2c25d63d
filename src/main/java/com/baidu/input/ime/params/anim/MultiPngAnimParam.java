/*
 * Loads a multi-image frame animation described by an INI-style file. AnimatedPngLoader parses the
 * loop count, frame count, reverse mode, frame paths and durations. loadFrames then resolves each
 * path against the file's directory and decodes the bitmaps, which are handed out with their
 * durations.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.input.ime.params.AbsIniLoader;

import java.io.UnsupportedEncodingException;

public class MultiPngAnimParam extends FrameAnimParam {
    public int loopCount = 1;
    public boolean reverse = false;
    public boolean infinite = false;
    private Bitmap[] frameBitmaps;
    private int[] mFrameDurations;
    private String[] framePaths;

    public MultiPngAnimParam(String path) {
        super(path);
        loadFrames();
    }

    private void loadFrames() {
        AnimatedPngLoader loader = new AnimatedPngLoader();
        loader.load(path);
        // The loader's loopCount starts at 0, so a file without an 's' entry leaves loopCount at 0
        // here, and getDuration then returns 0.
        loopCount = loader.loopCount;
        // Only a value of 1 enables reverse.
        reverse = loader.reverseMode == 1;
        infinite = loader.infinite;
        int frames = loader.frameTotal;
        framePaths = loader.framePaths;
        mFrameDurations = loader.frameDurations;
        frameBitmaps = new Bitmap[frames];
        // Keeps everything up to and including the last '/', or an empty prefix when there is
        // none; for example, "skin/anim/a.ini" with the entry " f1.png " gives "skin/anim/f1.png".
        String bp = path.substring(0, path.lastIndexOf('/') + 1);
        for (int j = 0; j < frames; ++ j) {
            if (framePaths[j] != null) {
                framePaths[j] = bp + framePaths[j].trim();
            }
            // A file that cannot be decoded leaves a null slot in frameBitmaps.
            frameBitmaps[j] = BitmapFactory.decodeFile(framePaths[j]);
        }
    }

    /**
     * Sum of the frame durations times loopCount; for example, 100, 100 and 200 ms with loopCount
     * 2 give 800. An infinite animation has loopCount 0 and so reports 0.
     */
    @Override
    public int getDuration() {
        int interval = 0;
        if (mFrameDurations != null) {
            int total = 0;
            for (int d : mFrameDurations) {
                total += d;
            }
            interval = loopCount * total;
        }
        return interval;
    }

    public Bitmap[] getFrameBitmaps() {
        return frameBitmaps;
    }

    public int[] getFrameDurations() {
        return mFrameDurations;
    }

    static class AnimatedPngLoader extends AbsIniLoader {
        private int frameTotal;
        private boolean infinite = false;
        private int[] frameDurations;
        private int loopCount;
        private String[] framePaths;
        private int reverseMode;

        @Override
        protected void onSectionBegin(int entryTotal) {
        }

        /**
         * The 'n' entry allocates the frame arrays, so frame entries must come after it. Frame
         * entries use a 1-based sectionIndex.
         */
        @Override
        protected void onIntValue(int secType, int key, int length) {
            // Entries are handled only in the two section types below; other sections and unknown
            // keys are ignored.
            switch(secType) {
            case 0x414E49:
                switch(key) {
                case 's':
                    loopCount = parseIntValue(length);
                    // Infinite only when the value's parse yields 0 and its text is exactly INF.
                    if (loopCount == 0 && length == 3
                            && valueBuffer[0] == 'I'
                            && valueBuffer[1] == 'N'
                            && valueBuffer[2] == 'F') {
                        infinite = true;
                    }
                    break;
                case 'n':
                    frameTotal = parseIntValue(length);
                    framePaths = new String[frameTotal];
                    frameDurations = new int[frameTotal];
                    break;
                case 't':
                    reverseMode = parseIntValue(length);
                    break;
                }
                break;
            case 0x465241: {
                switch(key) {
                case 1:
                    try {
                        // Entries for indexes above frameTotal are skipped, and a path that fails
                        // to decode as UTF-8 stays null.
                        if (sectionIndex <= frameTotal) {
                            framePaths[sectionIndex - 1] = new String(valueBuffer, 0,
                                    length, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                    }
                    break;
                case 'r':
                    if (sectionIndex <= frameTotal) {
                        frameDurations[sectionIndex - 1] = parseIntValue(length);
                    }
                    break;
                }
            }
            break;
            }
        }

        /**
         * Without file data no parsing happens, so every field keeps its default and no frames
         * load.
         */
        public void load(String path) {
            fileData = loadFile(skinType, path, (byte) 0);
            if (fileData != null) {
                parseIni(fileData, true);
            }
        }
    }

}
