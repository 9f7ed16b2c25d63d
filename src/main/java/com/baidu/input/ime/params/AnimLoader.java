package com.baidu.input.ime.params;

import com.baidu.input.ime.params.anim.AnimParam;
import com.baidu.input.ime.params.anim.FrameAnimParam;
import com.baidu.input.ime.params.anim.IAnimParam;
import com.baidu.input.ime.params.anim.RandomInt;
import com.baidu.input.ime.params.patch.IResFetcher;

/**
 * Reads anim.ini beside default.css into anims, indexed by the number of each "[ANIMn]" section;
 * styles name them by that number. The header key 28 gives the highest number. In a section, key 1
 * is the type (0 to 6 a transform animation, 7 a combination of the animations listed by key 12
 * and combined by key 13, 8 a frame animation read from the file of key 11), keys 2 to 6 the
 * duration, repeat count, reverse flag, interpolator and delay, keys 7 and 8 the start and end
 * values, 9 the plain values, 10 the interpolator array and 14 the group.
 */
public class AnimLoader extends AbsIniLoader {

    private static final int SECTION = 0x414e49;
    private static final int HEADER = 4672591;

    private final String basePath;
    private String resDir;
    private IAnimParam[] anims;
    private int[][] children;
    private byte[] comboTypes;
    private int[][] startValues;
    private int[][] endValues;

    public AnimLoader(byte eState, String basePath) {
        skinType = eState;
        this.basePath = basePath;
    }

    public final void load(IResFetcher fetcher) {
        resDir = fetcher == null ? basePath : fetcher.getCssPath();
        fileData = loadFile(skinType, basePath + "anim.ini", (byte) 0);
        if (fileData == null) {
            return;
        }
        parseIni(fileData, false);
        fileData = null;
        if (anims == null) {
            return;
        }
        // Combinations are built last, once every animation they list exists.
        for (int i = 1; i < anims.length; i++) {
            if (children[i] != null) {
                AnimParam[] parts = new AnimParam[children[i].length];
                for (int j = 0; j < parts.length; j++) {
                    IAnimParam part = getAnim(children[i][j]);
                    parts[j] = part instanceof AnimParam ? (AnimParam) part : null;
                }
                anims[i] = AnimParam.createCombo(comboTypes[i], parts);
            }
        }
        children = null;
        comboTypes = null;
    }

    @Override
    protected void onIntValue(int section, int key, int len) {
        if (section == HEADER) {
            if (key == 28) {
                int count = parseIntValue(len) + 1;
                anims = new IAnimParam[count];
                children = new int[count][];
                comboTypes = new byte[count];
                startValues = new int[count][];
                endValues = new int[count][];
            }
            return;
        }
        if (section != SECTION || anims == null || sectionIndex <= 0 || sectionIndex >= anims.length) {
            return;
        }
        int i = sectionIndex;
        if (key == 1) {
            int type = parseIntValue(len);
            if (type >= 0 && type < 7) {
                anims[i] = AnimParam.createParam((byte) type);
            } else if (type == 7) {
                children[i] = new int[0];
            }
            return;
        }
        if (key == 11) {
            anims[i] = FrameAnimParam.createFromPath(resDir + new String(valueBuffer, 0, len));
            return;
        }
        if (key == 12) {
            children[i] = readList(len);
            return;
        }
        if (key == 13) {
            comboTypes[i] = (byte) parseIntValue(len);
            return;
        }
        if (!(anims[i] instanceof AnimParam)) {
            return;
        }
        AnimParam param = (AnimParam) anims[i];
        switch (key) {
            case 2:
                param.setBaseDuration(parseIntValue(len));
                break;
            case 3:
                param.setRepeatCount(parseIntValue(len));
                break;
            case 4:
                param.setReverse((byte) parseIntValue(len));
                break;
            case 5:
                param.setInterpolatorType((byte) parseIntValue(len));
                break;
            case 6:
                param.setDelay(parseIntValue(len));
                break;
            case 7:
                startValues[i] = readList(len);
                param.setRandomStart(toRandom(startValues[i], 1f));
                break;
            case 8:
                endValues[i] = readList(len);
                param.setRandomEnd(toRandom(endValues[i], 1f));
                break;
            case 9:
                param.setIntValues(readList(len));
                break;
            case 10:
                param.setIntArray(readList(len));
                break;
            case 14:
                param.setGroup((byte) parseIntValue(len));
                break;
            default:
                break;
        }
    }

    private int[] readList(int len) {
        int count = 1;
        for (int k = 0; k < len; k++) {
            if (valueBuffer[k] == ',') {
                count++;
            }
        }
        return readInts(len, count);
    }

    private static RandomInt[] toRandom(int[] values, float scale) {
        RandomInt[] result = new RandomInt[values.length];
        for (int k = 0; k < values.length; k++) {
            result[k] = new RandomInt((int) (values[k] * scale));
        }
        return result;
    }

    /**
     * Scales the start and end values of the translations (type 2), which are in pixels.
     */
    public final void applyScale(float scale) {
        if (anims == null) {
            return;
        }
        for (int i = 1; i < anims.length; i++) {
            if (anims[i] instanceof AnimParam && ((AnimParam) anims[i]).paramType == 2) {
                AnimParam param = (AnimParam) anims[i];
                if (startValues[i] != null) {
                    param.setRandomStart(toRandom(startValues[i], scale));
                }
                if (endValues[i] != null) {
                    param.setRandomEnd(toRandom(endValues[i], scale));
                }
            }
        }
    }

    public IAnimParam getAnim(int id) {
        return anims != null && id > 0 && id < anims.length ? anims[id] : null;
    }

    public final void clean() {
        anims = null;
        children = null;
        comboTypes = null;
        startValues = null;
        endValues = null;
        loaded = false;
    }
}
