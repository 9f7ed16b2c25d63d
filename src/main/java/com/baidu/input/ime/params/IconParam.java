package com.baidu.input.ime.params;

import android.graphics.Rect;

import com.baidu.input.ime.params.anim.AbsAnimPainterBinder;
import com.baidu.input.ime.params.anim.AnimTargetSet;
import com.baidu.input.ime.params.patch.StyleIndex;

/**
 * An icon of the candidate bar or of the key hint. Keys: 0x60 the face style, 0x61 the background
 * style, 0x62 the cover style, 0x45 size "w,h", 0x46 offset "x,y", 0x47 anchor "x,y", 0x48
 * padding "l,t,r,b", 0x49 place (1 to 9 of a 3x3 grid), 0x4a alignment, 0x4b key code, 0x4c text,
 * 0x4d dynamic icon id (0: static), 0x4e linked extra icon index, 0x4f no press animation, 0x52
 * when it is enabled (see isEnabledFor).
 */
public class IconParam extends IniParam {

    public int[] size = new int[2];
    public int[] offset = new int[2];
    public int[] bounds = new int[2];
    public int[] padding = new int[4];
    public StyleIndex textStyle;
    public StyleIndex bgStyle;
    public StyleIndex coverStyle;
    public byte place;
    public byte alignType;
    public int keyCode;
    public String text;
    public boolean isDynamic;
    public boolean useLinkedIcon;
    public boolean noPressAnim;
    private short dynamicId;
    private short linkedIndex;
    private byte enableMode;
    private final AnimTargetSet[] anims = new AnimTargetSet[2];
    private final Rect animBounds = new Rect();
    private AbsAnimPainterBinder binder;
    private byte managerType;

    @Override
    public void applyField(int field, byte[] data, int len) {
        switch (field) {
            case 0x45:
                size = parseIntList(data, len, 2);
                break;
            case 0x46:
                offset = parseSignedIntList(data, len, 2);
                break;
            case 0x47:
                bounds = parseIntList(data, len, 2);
                break;
            case 0x48:
                padding = parseIntList(data, len, 4);
                break;
            case 0x49:
                place = (byte) parseDecimal(data, len);
                break;
            case 0x4a:
                alignType = (byte) parseDecimal(data, len);
                break;
            case 0x4b:
                keyCode = parseCharCode(data, len);
                break;
            case 0x4c:
                text = new String(data, 0, len, java.nio.charset.StandardCharsets.UTF_8);
                break;
            case 0x4d:
                dynamicId = (short) parseDecimal(data, len);
                isDynamic = dynamicId != 0;
                break;
            case 0x4e:
                linkedIndex = (short) parseDecimal(data, len);
                useLinkedIcon = linkedIndex > 0;
                break;
            case 0x4f:
                noPressAnim = parseDecimal(data, len) != 0;
                break;
            case 0x52:
                enableMode = (byte) parseDecimal(data, len);
                break;
            case 0x60:
            case 0x61:
            case 0x62: {
                StyleIndex style = new StyleIndex(KeymapLoader.resFetcher, parseDecimal(data, len));
                if (field == 0x60) {
                    textStyle = style;
                } else if (field == 0x61) {
                    bgStyle = style;
                } else {
                    coverStyle = style;
                }
                break;
            }
            default:
                break;
        }
    }

    public short getDynamicId() {
        return dynamicId;
    }

    public short getLinkedIndex() {
        return linkedIndex;
    }

    /**
     * enableMode 0: always; 1: only while the keyboard is active; 2: only while it is not.
     */
    public boolean isEnabledFor(boolean active) {
        return enableMode == 0 || (enableMode == 1) == active;
    }

    /**
     * Builds the press animation once the skin is loaded, with the painter of the last play.
     */
    public void init() {
        prepareAnim((byte) 0);
    }

    public void shiftY(int dy) {
        bounds[1] += dy;
        for (AnimTargetSet anim : anims) {
            if (anim != null) {
                anim.offset(0, dy);
            }
        }
    }

    public AnimTargetSet getAnim(byte type) {
        return anims[type];
    }

    public boolean isAnimReady(byte type) {
        return anims[type] != null;
    }

    /**
     * Builds the animation of type (0: press, 1: show) that the face style gives for its event.
     */
    public void prepareAnim(byte type) {
        if (textStyle == null || binder == null) {
            return;
        }
        AnimTargetSet.Builder builder = new AnimTargetSet.Builder();
        builder.setEventConfigByType(type);
        builder.setEventType(managerType);
        builder.setMainStyle(textStyle, animBounds);
        builder.setPainterBinder(binder);
        anims[type] = builder.build();
    }

    public void play(byte type, byte managerType, Rect rect, AbsAnimPainterBinder binder) {
        this.binder = binder;
        this.managerType = managerType;
        animBounds.set(rect);
        if (!isAnimReady(type)) {
            prepareAnim(type);
        }
        setAnimState(type, (byte) 1);
    }

    /**
     * state 0 resets the animation of type, 1 (re)starts it, 2 stops it.
     */
    public void setAnimState(byte type, byte state) {
        AnimTargetSet anim = anims[type];
        if (anim == null) {
            return;
        }
        if (state == 0) {
            anim.reset();
        } else if (state == 1) {
            anim.restart();
        } else {
            anim.stop();
        }
    }

    public void resetState() {
        for (byte type = 0; type < anims.length; type++) {
            setAnimState(type, (byte) 2);
            setAnimState(type, (byte) 0);
        }
    }
}
