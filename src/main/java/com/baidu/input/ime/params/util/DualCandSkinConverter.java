/*
 * Adjusts candidate and keymap geometry through static helpers that share state from Global and
 * ServiceLocator3 rather than holding any of their own. shrinkSkinRects scales a CandParam
 * vertically by 0.7, and adjustKeymapHeight stretches the keymap loaded for id 33 toward the
 * current view panel's height while dualCandType is nonzero. releaseKeymapLoader cleans the loader
 * cached under 33 and drops it. clampCandOffset raises a candidate panel offset to a minimum.
 */
package com.baidu.input.ime.params.util;

import android.graphics.Rect;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.pub.Global;

public class DualCandSkinConverter {

    public static void shrinkSkinRects(CandParam param) {
        if (param.bounds != null) {
            // Only the vertical edges are scaled, and the cast truncates: top 100 becomes 70, and
            // bottom 145 becomes 101 (101.5 cut down).
            param.bounds.top = (int) (param.bounds.top * 0.7f);
            param.bounds.bottom = (int) (param.bounds.bottom * 0.7f);
        }
        if (param.loader != null) {
            param.loader.resizeIcons(1.0f, 0.7f, 1.0f);
        }
    }

    public static void adjustKeymapHeight(KeymapLoader loader, byte id) {
        // Only the loader for id 33 is touched, and only while dualCandType is nonzero;
        // dualCandType values other than 1 and 2 leave the layout unscaled.
        if (id == 33 && Global.imeService.inputStat.dualCandType != 0) {
            float scale;
            int kmH = loader.panel.bounds.height();
            int vpH = Global.imeService.softKeyboardView.keymap.panel.bounds.height();
            switch (Global.imeService.inputStat.dualCandType) {
                case 1:
                    // Type 1 fits the keymap height to the view panel height plus candExtraHeight:
                    // vpH 600, extra 60 and kmH 500 give 1.32. The scale can also be below 1,
                    // which shrinks the keymap. keymapType 36 keeps 1.0.
                    scale = Global.imeService.inputStat.keymapType != 36 ? (float) (vpH + Global.candExtraHeight) / kmH : 1.0f;
                    loader.scaleLayout(1.0f, scale);
                    break;
                case 2:
                    // Type 2 only ever enlarges: vpH 600, topOffset 40 and kmH 700 give about
                    // 0.91, so nothing is scaled.
                    scale = (float) (vpH + Global.topOffset) / kmH;
                    if (scale > 1.0f) {
                        loader.scaleLayout(1.0f, scale);
                    }
                    break;
            }
        }
    }

    public static void releaseKeymapLoader() {
        // clean runs before the slot is cleared, so the loader is released before it stops being
        // reachable through the wrapper.
        if (KeymapLoaderWrapper.getKeymapLoader(33) != null) {
            KeymapLoaderWrapper.getKeymapLoader(33).clean();
            KeymapLoaderWrapper.setKeymapLoader(33, null);
        }
    }

    public static int clampCandOffset(int offset, int candPanelOffset) {
        // Only offset mode 2 with needsCandOffset is clamped: topOffset 30 plus candBaseOffset 20
        // lifts a panel offset of 40 to 50, while 60 is returned unchanged.
        if (ServiceLocator3.getState().needsCandOffset() && offset == 2) {
            int minOffsetY = Global.topOffset + Global.candBaseOffset;
            if (minOffsetY > candPanelOffset) {
                candPanelOffset = minOffsetY;
            }
        }
        return candPanelOffset;
    }
}
