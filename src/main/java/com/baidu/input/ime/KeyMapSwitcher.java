/*
 * Tracks two language slots for a two-language keyboard switch and turns slot presses into switch
 * result codes, all held as static state shared across calls. reloadInputTypes fills inputTypes
 * from the language setting. selectByKey then picks activeSlot (1 or 2, 0 for none) and
 * availableMask, and updateSelection or resolveSwitchCode turn a pressed slot into result code 1
 * or 0x6B. setPendingSlot must run before setInputType, which writes a type into that slot and
 * moves the enabled language through inputStat. setInputStat must be called before any method that
 * reads inputStat other than reloadInputTypes, or that method dereferences null.
 */
package com.baidu.input.ime;

import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.LanguageCompat;
import com.baidu.input.ime.params.enumtype.KeymapNameMode;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;

public final class KeyMapSwitcher {
    private static InputStatMac inputStat;
    private static byte activeSlot;
    private static byte pendingSlot;
    public static byte availableMask;
    public static int resultCode;
    private static int selectedKey;
    /**
     * Slots here are 0-based while activeSlot is 1-based, so activeSlot - 1 indexes this array.
     */
    private static InputType[] inputTypes = new InputType[2];

    public static final void setInputStat(InputStatMac stat) {
        inputStat = stat;
    }

    public static final void reloadInputTypes() {
        if (inputStat != null) inputStat.refresh();
        ILanguageSetting lang = LanguageManager.getInstance().getLanguageSetting(Global.appContext);
        for (int i = 0; i < 2; ++i)
            inputTypes[i] = lang.getTypeAt(i);
    }

    public static final void selectByKey(byte key) {
        // If either slot is empty the types are reloaded first, because the layout checks below
        // dereference both entries.
        if (inputTypes[0] == null || inputTypes[1] == null)
            reloadInputTypes();
        // Only keys below '1', plus '5', go on to matching; every other key leaves the state as it
        // was.
        if (key >= '1' && key != '5') return;

        // The first slot whose layout matches wins, so if both types match the key, slot 1 is
        // chosen.
        if (LanguageCompat.matchesLayout(key, inputTypes[0].getType()))
            KeyMapSwitcher.activeSlot = 1;
        else if (LanguageCompat.matchesLayout(key, inputTypes[1].getType()))
            KeyMapSwitcher.activeSlot = 2;
        else
            KeyMapSwitcher.activeSlot = 0;
        KeyMapSwitcher.availableMask = 3;
        selectedKey = -1;
        // With feature 54 on and an active type code of 0x2030000, the slot is not kept active and
        // only narrows the mask.
        boolean inSimplified = Global.featureFlags[54]
                && KeyMapSwitcher.activeSlot > 0
                && inputTypes[KeyMapSwitcher.activeSlot - 1].getType() == 0x2030000;
        if (inSimplified) {
            // activeSlot 1 leaves mask 1 and activeSlot 2 leaves mask 2; updateSelection gates
            // slot 1 on bit 0x2 and slot 2 on bit 0x1, so the matched slot is masked out and the
            // other stays selectable.
            KeyMapSwitcher.availableMask &= KeyMapSwitcher.activeSlot;
            KeyMapSwitcher.activeSlot = 0;
        }
        // When the keymap is not switchable, the matched type is linked in the language setting at
        // once.
        if (!Global.isKeymapSwitchable() && KeyMapSwitcher.activeSlot != 0)
            LanguageManager.getInstance().getLanguageSetting(Global.appContext)
                    .linkToLanguage(inputTypes[KeyMapSwitcher.activeSlot - 1]);
    }

    public static final void updateSelection(int code) {
        // A repeat of the last accepted code is ignored; selectedKey holds the code after the
        // launcher mapping below, so it is 1 or 2.
        if (code == selectedKey) return;
        selectedKey = -1;
        resultCode = 0;
        // the two launcher icon positions map to slot 1 and slot 2
        if (code == FLauncherManager.getInstance().getSpecialIconIndex())
            code = 1;
        else if (code == FLauncherManager.getInstance().getSpecialIconIndex() + 1)
            code = 2;
        // Codes other than 1 and 2 fall through with resultCode 0 and leave the selection cleared.
        switch (code) {
            case 1:
                if ((availableMask & 0x2) == 0) break;
                // Pressing the already active slot gives 1 only outside primaryMode 0x30 and
                // alternate mode; every other accepted press gives 0x6B.
                if (code == activeSlot) {
                    if (inputStat.primaryMode != 0x30
                            && !inputStat.isAlternateMode())
                        resultCode = 1;
                    else resultCode = 0x6B;
                } else resultCode = 0x6B;
                break;
            case 2:
                if ((availableMask & 0x1) == 0) break;
                if (code == activeSlot) {
                    if (inputStat.primaryMode != 0x30
                            && !inputStat.isAlternateMode())
                        resultCode = 1;
                    else resultCode = 0x6B;
                } else resultCode = 0x6B;
                break;
        }
        // Only an accepted press is remembered, so a rejected code is evaluated again on the next
        // call.
        if (resultCode != 0)
            selectedKey = code;
    }

    public static final String getTypeName(int index, KeymapNameMode mode) {
        if (mode == KeymapNameMode.SIMPLE_MODE)
            return inputTypes[index].getName();
        else
            return LanguageCompat.typeToName(inputTypes[index]);
    }

    /**
     * Linear scan over the eight language indexes for the first whose code equals the slot's type,
     * or -1 when none does.
     */
    public static final int getTypeIndex(int index, KeymapNameMode mode) {
        int type = inputTypes[index].getType();
        for (int i = 0; i < 8; i++) {
            if (LanguageCompat.getInputTypeCode(i) == type)
                return i;
        }
        return -1;
    }

    public static final boolean isActiveSlot(int index) {
        return activeSlot == index;
    }

    /**
     * raw is 1-based here (1 or 2), since it indexes inputTypes[raw - 1].
     */
    public static final int resolveSwitchCode(int raw) {
        // The current slot outside primaryMode 0x30 needs no switch, so 1 is returned without
        // touching inputStat.
        if (inputStat.primaryMode != 0x30
                && raw == activeSlot)
            return 1;
        int typeCode = inputTypes[raw - 1].getType();
        int found = -1;
        // The scan does not stop at a match, so if several indexes share the code, the last one is
        // selected.
        for (byte i = 0; i < 8; i++) {
            int mapped = LanguageCompat.getInputTypeCode(i);
            if (mapped == typeCode) found = i;
        }
        if (found != -1)
            inputStat.selectLanguage((byte) found);
        // 0x6B is returned even when no index matched and no language was selected.
        return 0x6B;
    }

    public static final void setPendingSlot(int raw) {
        // Stores the 1-based slot as the 0-based index setInputType writes to.
        pendingSlot = (byte) (raw - 1);
    }

    public static boolean isKeymapEnabled() {
        return Global.option != null
                && !Global.option.getFlag(1937)
                && !Global.option.hasTag(2);
    }

    /**
     * Replaces the type in pendingSlot, persisting its locale and moving the enabled language in
     * inputStat from the old index to the new one.
     */
    public static final void setInputType(InputType type) {
        if (type == null) return;
        byte oldIdx = inputTypes[pendingSlot] == null ? -1
                : LanguageCompat.getInputTypeIndex(inputTypes[pendingSlot].getType());
        byte newIdx = LanguageCompat.getInputTypeIndex(type.getType());
        // Both the old and new types must map to a language index, so an empty slot (oldIdx -1) is
        // never filled here and nothing is written.
        if (oldIdx == -1 || newIdx == -1) return;
        LanguageManager.getInstance().getLanguageSetting(Global.appContext)
                .setValueAt(pendingSlot, type.getLocale());
        inputStat.setLanguageEnabled(oldIdx, false);
        inputStat.setLanguageEnabled(newIdx, true);
        inputTypes[pendingSlot] = type;
        // With both slots set, language flag 8 is enabled exactly when slot 0's index exceeds slot
        // 1's; indexes 3 and 0 enable it, 0 and 3 disable it.
        if (inputTypes[0] != null && inputTypes[1] != null) {
            byte idx0 = LanguageCompat.getInputTypeIndex(
                    inputTypes[0].getType());
            byte idx1 = LanguageCompat.getInputTypeIndex(
                    inputTypes[1].getType());
            inputStat.setLanguageEnabled((byte) 8, idx0 > idx1);
        }
        // When the new type maps to index 1, the keymap id follows the other slot; pendingSlot + 1
        // & 1 parses as (pendingSlot + 1) & 1, so slot 0 gives 1 and slot 1 gives 0.
        if (newIdx == 1) {
            InputType inactive = inputTypes[pendingSlot + 1 & 1];
            byte inactiveIdx = LanguageCompat.getInputTypeIndex(
                    inactive == null ? -1 : inactive.getType());
            // A missing or unmappable other slot yields -1 and leaves the keymap id unchanged.
            if (inactiveIdx != -1) {
                inputStat.setKeymapId(InputStatMac.toKeymap(inactiveIdx,
                        inputStat.isAltLayout(inactiveIdx)));
            }
        }
    }

    public static final InputType getActiveType() {
        return (inputTypes == null || activeSlot <= 0
                || inputTypes[activeSlot - 1] == null)
                ? null : inputTypes[activeSlot - 1];
    }

    /**
     * activeSlot % 2 is the other slot's 0-based index: activeSlot 1 gives inputTypes[1],
     * activeSlot 2 gives inputTypes[0].
     */
    public static final InputType getInactiveType() {
        return (inputTypes == null || activeSlot <= 0
                || inputTypes[activeSlot % 2] == null)
                ? null : inputTypes[activeSlot % 2];
    }

    /**
     * Unlike resolveSwitchCode, raw here is already 0-based; an empty or unmappable slot yields 0.
     */
    public static final byte getSlotKeymapCode(int raw) {
        byte idx = (inputTypes == null || inputTypes[raw] == null) ? -1
                : LanguageCompat.getInputTypeIndex(inputTypes[raw].getType());
        return idx == -1 ? (byte) 0
                : toKeymapCode(idx);
    }

    public static final byte getCurrentKeymapCode() {
        return toKeymapCode(inputStat.toLanguage(inputStat.getKeymapType()));
    }

    /**
     * Indexes 0, 2 and 3 have a second code when isAltLayout is true; index 2 gives 13 with the
     * alternate layout and 12 without.
     */
    public static final byte toKeymapCode(byte code) {
        boolean state = inputStat.isAltLayout(code);
        switch (code) {
            case 0:
                return state ? (byte) 11 : (byte) 10;
            case 2:
                return state ? (byte) 13 : (byte) 12;
            case 3:
                return state ? (byte) 3 : (byte) 2;
            case 4:
                return 1;
            case 5:
                return 21;
            case 6:
                return 16;
            case 7:
                return 17;
        }
        // Index 1 and any index not listed land here, giving 6 or 4 by layout.
        return state ? (byte) 6 : (byte) 4;
    }
}
