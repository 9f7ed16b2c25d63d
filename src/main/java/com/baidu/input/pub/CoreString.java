package com.baidu.input.pub;

import android.util.SparseArray;

import com.baidu.input.ime.cand.PinyinHolder;

/**
 * A string that the input core hands out (a candidate, an association, a contact, ...): its text,
 * its index in the core's list, the kind the core gives it, flag bits, and the pinyin shown with
 * it.
 */
public class CoreString {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_LX = 1;
    public static final int TYPE_YAN = 2;
    public static final int TYPE_YAN_LX = 3;
    public static final int TYPE_TOP_KP = 4;
    public static final int TYPE_TOP_CHCHOR = 5;
    public static final int TYPE_EMOJI = 6;
    public static final int TYPE_EMOJI_LX = 7;
    public static final int TYPE_FAST_INPUT = 8;
    public static final int TYPE_CONTACT = 9;
    public static final int TYPE_BW_OLD_DEF = 10;
    public static final int TYPE_CONTRACT_ASSOCIATE = 11;
    public static final int TYPE_PHRASE = 12;
    public static final int TYPE_SYM_LX = 13;
    public static final int TYPE_CS_XHY = 14;
    public static final int TYPE_TOP_PRED = 15;
    public static final int TYPE_GRAM_CJ = 16;
    public static final int TYPE_CLOUD_CACHE = 17;
    public static final int TYPE_HIDDEN = 18;
    public static final int TYPE_LIST_LOCK = 19;

    /** Extra 0: the cloud mark of the word (0 none, 1 with trigger, 2 without). */
    public static final int EXTRA_CLOUD_MARK = 0;

    private static final int PINYIN_MAX = 10;

    public String value;
    public int index = -1;
    public int type;
    public short flag;
    public PinyinHolder[] chcor;
    public int mWeight;
    private SparseArray<Byte> extras;

    public boolean isAvailable() {
        return value != null && value.length() > 0;
    }

    public boolean isOccupted() {
        return value != null;
    }

    public boolean isVisible() {
        return type != TYPE_HIDDEN;
    }

    public boolean isCommittableWord() {
        return isAvailable() && isVisible();
    }

    public void reset() {
        value = null;
        index = -1;
        type = TYPE_NORMAL;
        flag = 0;
        chcor = null;
        mWeight = 0;
        extras = null;
    }

    public Byte getExtra(int key, byte defValue) {
        return extras == null ? Byte.valueOf(defValue) : extras.get(key, defValue);
    }

    public void putExtra(int key, byte extra) {
        if (extras == null) {
            extras = new SparseArray<Byte>();
        }
        extras.put(key, extra);
    }

    public boolean hasFlag(short bit) {
        return (flag & bit) != 0;
    }

    public void setFlag(short bit) {
        flag |= bit;
    }

    public void removeFlag(short bit) {
        flag &= ~bit;
    }

    /**
     * A null source, the empty slot past the last candidate that CandState copies from, empties
     * this string.
     */
    public void copy(CoreString other) {
        if (other == null) {
            reset();
            return;
        }
        value = other.value;
        index = other.index;
        type = other.type;
        flag = other.flag;
        chcor = other.chcor;
        mWeight = other.mWeight;
        extras = other.extras == null ? null : other.extras.clone();
    }

    /**
     * The kind and the index in the core's list, as "type,index".
     */
    public String getWordInfo() {
        return type + "," + index;
    }

    /**
     * The first pinyin of the string as bytes: [0..[10]) the letters (at most 10), [10] their
     * count, [11] the tone (0 without one), [12] the index of the letter that carries it.
     */
    public byte[] getPinyin() {
        byte[] pys = new byte[PINYIN_MAX + 3];
        String py = chcor != null && chcor.length > 0 && chcor[0] != null ? chcor[0].pinyin : null;
        if (py == null) {
            return pys;
        }
        int count = 0;
        for (int i = 0; i < py.length(); i++) {
            char ch = py.charAt(i);
            if (ch >= '1' && ch <= '4') {
                pys[PINYIN_MAX + 1] = (byte) (ch - '0');
            } else if (count < PINYIN_MAX) {
                pys[count++] = (byte) ch;
            }
        }
        pys[PINYIN_MAX] = (byte) count;
        pys[PINYIN_MAX + 2] = (byte) tonedLetter(pys, count);
        return pys;
    }

    // The tone sits on a or e when there is one, on o of "ou", else on the last vowel.
    private static int tonedLetter(byte[] letters, int count) {
        int last = 0;
        for (int i = 0; i < count; i++) {
            char ch = (char) letters[i];
            if (ch == 'a' || ch == 'e' || (ch == 'o' && i + 1 < count && letters[i + 1] == 'u')) {
                return i;
            }
            if ("iouv".indexOf(ch) >= 0) {
                last = i;
            }
        }
        return last;
    }

    /**
     * True when the string is made of Chinese characters only.
     */
    public boolean isCh() {
        if (!isAvailable()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (Character.UnicodeScript.of(value.charAt(i)) != Character.UnicodeScript.HAN) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the string starts with a Latin letter.
     */
    public boolean isEn() {
        if (!isAvailable()) {
            return false;
        }
        char first = value.charAt(0);
        return (first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z');
    }

    /**
     * A word of the core's lists may be shortened to fit its cell; emoji, yan and the slots the
     * program inserts (negative index) may not.
     */
    public boolean canLimit() {
        return index >= 0 && !isEmoji() && !isCsEmojiLX() && !isYan() && !isYanLX();
    }

    /**
     * A word that the core holds in its dictionaries can be deleted from them.
     */
    public boolean canDel() {
        return index >= 0 && (type == TYPE_NORMAL || type == TYPE_LX || type == TYPE_CONTACT);
    }

    public boolean isContractAssociate() {
        return type == TYPE_CONTRACT_ASSOCIATE;
    }

    public boolean isPhrase() {
        return type == TYPE_PHRASE;
    }

    public boolean isSymLX() {
        return type == TYPE_SYM_LX;
    }

    public boolean isCsXHY() {
        return type == TYPE_CS_XHY;
    }

    public boolean isTopPred() {
        return type == TYPE_TOP_PRED;
    }

    public boolean isGramCJ() {
        return type == TYPE_GRAM_CJ;
    }

    public boolean isCloudCache() {
        return type == TYPE_CLOUD_CACHE;
    }

    public boolean need2MarkCloudCache() {
        return isCloudCache() || getExtra(EXTRA_CLOUD_MARK, (byte) 0) != 0;
    }

    public boolean isListItemLock() {
        return type == TYPE_LIST_LOCK;
    }

    /**
     * Shows the whole pinyin over the string; null clears it.
     */
    public void setPinyin(String pinyin) {
        if (pinyin == null) {
            chcor = null;
            return;
        }
        PinyinHolder holder = new PinyinHolder();
        holder.pinyin = pinyin;
        holder.startPos = 0;
        holder.endPos = value != null ? value.length() : 0;
        chcor = new PinyinHolder[]{holder};
    }

    public boolean isLX() {
        return type == TYPE_LX;
    }

    public boolean isYan() {
        return type == TYPE_YAN;
    }

    public boolean isYanLX() {
        return type == TYPE_YAN_LX;
    }

    public boolean isTopKp() {
        return type == TYPE_TOP_KP;
    }

    public boolean isTopChChor() {
        return type == TYPE_TOP_CHCHOR;
    }

    public boolean isEmoji() {
        return type == TYPE_EMOJI;
    }

    public boolean isCsEmojiLX() {
        return type == TYPE_EMOJI_LX;
    }

    public boolean isCsFastInput() {
        return type == TYPE_FAST_INPUT;
    }

    public boolean isContact() {
        return type == TYPE_CONTACT;
    }

    public boolean isBW_OldDef() {
        return type == TYPE_BW_OLD_DEF;
    }
}
