package com.baidu.input.pub;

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

    public String value;
    public int index = -1;
    public int type;
    public short flag;
    public PinyinHolder[] chcor;

    public boolean isAvailable() {
        return value != null && value.length() > 0;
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

    public void copy(CoreString other) {
        value = other.value;
        index = other.index;
        type = other.type;
        flag = other.flag;
        chcor = other.chcor;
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
