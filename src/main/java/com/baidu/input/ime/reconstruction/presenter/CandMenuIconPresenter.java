package com.baidu.input.ime.reconstruction.presenter;

import android.graphics.Bitmap;

import com.baidu.input.ime.reconstruction.source.CandIconSource;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;

import java.util.List;

/**
 * The menu slots of the candidate bar, filled from the logo menu order. Where the keymaps are not
 * switchable, the special entry (3848) takes two slots, one for each input mode (3841, 3842), and
 * the entries behind it move one slot on.
 */
public class CandMenuIconPresenter {
    /**
     * Slots on one page of the bar.
     */
    private static final int ICON_COUNT = 4;
    /**
     * Slots of the strip.
     */
    private static final int SLOT_COUNT = 7;
    private static final int MODE_ICON_OFFSET = 9;

    public static int getIconCount() {
        return ICON_COUNT;
    }

    /**
     * Slots that can show an entry on the first page: the page plus the one the special entry adds.
     */
    public static int getMaxIconCount() {
        return ICON_COUNT + 1;
    }

    public static int getMenuIconCount() {
        List<Short> codes = FLauncherManager.getInstance().getMenuIcons();
        int count = codes == null ? 0 : codes.size();
        if (isSpecialSplit(FLauncherManager.getInstance().getSpecialIconIndex())) {
            count++;
        }
        return Math.min(count, SLOT_COUNT);
    }

    private static boolean isSpecialSplit(int specialIndex) {
        return specialIndex > -1 && !Global.isKeymapSwitchable();
    }

    public short getIconType(int slot) {
        int special = getSpecialIconIndex();
        if (isSpecialSplit(special)) {
            if (slot == special) {
                return 3841;
            } else if (slot == special + 1) {
                return 3842;
            } else if (slot > special + 1) {
                slot--;
            }
        }
        List<Short> codes = FLauncherManager.getInstance().getMenuIcons();
        if (codes == null || slot < 0 || slot >= codes.size()) {
            return 0;
        }
        return codes.get(slot);
    }

    public int getSpecialIconIndex() {
        return FLauncherManager.getInstance().getSpecialIconIndex();
    }

    /**
     * The slot of the second input mode, or -1 where the special entry is not split.
     */
    public int getSecondIconIndex() {
        int special = getSpecialIconIndex();
        return isSpecialSplit(special) ? special + 1 : -1;
    }

    public Bitmap getModeBitmap(int modeIndex) {
        return modeIndex < 0 ? null : CandIconSource.getInstance().getIcon(MODE_ICON_OFFSET + modeIndex);
    }

    public Bitmap getBadgeBitmap(int index) {
        return CandIconSource.getInstance().getIcon(index);
    }
}
