/*
 * Key map for international layouts that loads a template keymap into the loader registry before
 * binding, disables fling and classifies swipes by slope and distance. The constructor resolves
 * the bind type and stores any template loader under it before calling bindKeymapLoader, so
 * binding sees the template. Touch regions shrink to a single pixel at the touch point.
 */
package com.baidu.input.ime.keymap;

import android.graphics.Rect;

import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.TemplateManager;
import com.baidu.input.pub.Global;

public class KeyMapIntl extends KeyMap {
    public KeyMapIntl(int type) {
        // Fields are set directly; the type is not passed to the base constructor.
        this.requestedKeymapType = (byte) type;
        this.initDone = false;
        byte bindkeymapType = resolveKeymapType(this.requestedKeymapType);
        if (shouldLoadTemplate()) {
            KeymapLoader kl = TemplateManager.getInstance().loadKeymap(Global.mKeyboardExt);
            if (kl != null) {
                KeymapLoaderWrapper.setKeymapLoader(bindkeymapType, kl);
            }
        }
        bindKeymapLoader(bindkeymapType);
    }

    private boolean shouldLoadTemplate() {
        // The lookup result is not used; the method returns true in every case.
        if (KeymapLoaderWrapper.getKeymapLoader(resolveKeymapType(this.requestedKeymapType)) == null) {}
        return true;
    }

    @Override
    public void clean() {
        super.clean();
    }

    @Override
    protected boolean isFlingEnabled() {
        return false;
    }

    @Override
    protected byte computeSwipeDirection() {
        int slope;
        Rect drwRect = this.keys[this.pressedKeyIndex].drawRect;
        // The slope is |dy| * 256 / dx; a touch directly above or below the center uses |dy| *
        // 256, which avoids dividing by zero.
        if (this.downX == drwRect.centerX()) {
            slope = Math.abs((this.downY - drwRect.centerY()) << 8);
        } else {
            slope = Math.abs(((this.downY - drwRect.centerY()) << 8) / (this.downX - drwRect.centerX()));
        }
        // A horizontal swipe must cover 35 scaled pixels, e.g. 105 at scale 3; a vertical swipe
        // must cover half the key height.
        int minFlingDist = (int) (Global.getScale() * 35.0f);
        int minDistY = drwRect.height() >> 1;
        if (this.downX < drwRect.centerX()) {
            // Below 208 (dy/dx under about 0.81) the move counts as horizontal; e.g. dx 100 and dy
            // 50 give 128.
            if (slope < 208) {
                if (this.downX + minFlingDist < this.lastDownX) {
                    return (byte) 1;
                }
            } else if (this.downY > this.lastDownY + minDistY) {
                return (byte) 4;
            } else {
                if (this.downY + minDistY < this.lastDownY) {
                    return (byte) 0;
                }
            }
        } else if (slope < 208) {
            if (this.lastDownX + minFlingDist < this.downX) {
                return (byte) 3;
            }
        } else if (this.downY > this.lastDownY + minDistY) {
            return (byte) 4;
        } else {
            if (this.downY + minDistY < this.lastDownY) {
                return (byte) 0;
            }
        }
        // 2 is returned when no threshold is passed.
        return (byte) 2;
    }

    @Override
    protected void setTouchRegion(int goodX, int goodY) {
        this.touchRegion.left = goodX;
        this.touchRegion.top = goodY;
        // A 1x1 region at the touch point.
        this.touchRegion.right = goodX + 1;
        this.touchRegion.bottom = goodY + 1;
    }
}
