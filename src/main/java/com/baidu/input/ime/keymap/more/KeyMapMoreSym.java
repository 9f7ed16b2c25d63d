/*
 * Keeps one "fixed" flag per symbol tab and stores the flags in packed option bytes. onInit loads
 * the flags, then reapplies the saved tab selection through onSubListSelect. onSubListSelect
 * switches the candidate mode, copies the tab's flag into fixedSelect and featureFlags[6], and
 * lays out the grid. onScrollStateChanged(true) flips the current tab's flag and writes all flags
 * back. symbolStates is assigned the Global.symbolFixedFlags array itself, so both names share one
 * array.
 */
package com.baidu.input.ime.keymap.more;

import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;

public final class KeyMapMoreSym extends KeyMapCand {
    protected boolean[] symbolStates;
    private boolean persistEnabled;

    @Override
    protected final void onInit() {
        loadStates();
        subList.setSelectedIndex(listState.getSelectedIndex());
        onSubListSelect(listState.getSelectedIndex());
    }

    @Override
    public final void onSubListSelect(int index) {
        listState.setSelectedIndex(index);
        switch (index) {
            case 3:
                // Choosing tab 3 also bumps option counter 316.
                Global.option.addCount((short) 316);
                break;
            default:
                break;
        }
        if (listState.hasItems()) {
            candState.switchMode(listState.getSelectedIndex(), inputEventHandler.getInputBarState());
        }
        if (Global.symbolFixedFlags != null) {
            // symbolStates is only assigned in loadStates when Global.symbolFixedFlags is
            // non-null, so this null check also guards that array.
            fixedSelect = symbolStates[index];
        }
        Global.featureFlags[6] = fixedSelect;
        onLayoutReady();
    }

    // Each option byte from slot 181 on keeps two states:
    // the even index in the low bits, the odd index in bits 4-5.
    private void loadStates() {
        persistEnabled = true;
        if (Global.symbolFixedFlags != null) {
            symbolStates = Global.symbolFixedFlags;
            int len = Global.symbolFixedFlags.length;
            if (Global.featureFlags[64]) {
                persistEnabled = false;
                for (int i = 0; i < len; i++)
                    symbolStates[i] = true;
            } else {
                // A zero at option byte 180 means no flags have been stored yet. The length is
                // recorded there and the array's current contents are written out instead of being
                // read.
                if (Global.option.getByte(180) == 0) {
                    Global.option.setByte(180, len);
                    saveStates();
                    return;
                }

                for (int i = 0; i < len; i++) {
                    boolean state;
                    // For example, i = 5 reads byte 183 and takes bits 4-5. A flag is true only
                    // when its two bits equal exactly 1.
                    byte value = Global.option.getByte(181 + (i >> 1));
                    if ((i & 1) == 1) {
                        value &= 0x30;
                        value >>= 4;
                    } else value &= 0x03;
                    state = (value == 1);
                    symbolStates[i] = state;
                }
            }
            Global.featureFlags[64] = false;
        }
    }

    private void saveStates() {
        if (symbolStates != null && persistEnabled) {
            // At most 32 flags are written, which fills option bytes 181 to 196. Entries beyond
            // that stay in memory only.
            int len = Math.min(symbolStates.length, 32);
            for (int i = 0; i < len; i++) {
                int index = i >> 1;
                byte value = Global.option.getByte(181 + index);
                int state = symbolStates[i] ? 1 : 0;
                if ((i & 1) == 1) {
                    // Keeps the other index's half of the byte and replaces this index's half. For
                    // example, i = 3 set true with the stored byte 0x01 gives 0x01 | 0x10 = 0x11.
                    value &= 0x03;
                    state <<= 4;
                } else
                    value &= 0x30;
                state |= value;
                Global.option.setByte(181 + index, state);
            }
        }
    }

    @Override
    public final void onScrollStateChanged(boolean state) {
        if (state) {
            // Only a true argument toggles. The new value goes to the selected tab's flag, to
            // storage, and to featureFlags[6].
            fixedSelect = !fixedSelect;
            if (symbolStates != null)
                symbolStates[listState.getSelectedIndex()] = fixedSelect;
            saveStates();
            Global.featureFlags[6] = fixedSelect;
        }
    }

    @Override
    protected void dispatchWordEvent(AccessibilityHelper.IWordEventDispatcher dispatcher, CoreString word, int LDB_key) {
        dispatcher.dispatchWordEvent(listState.getSelectedIndex(), word, LDB_key);//index
    }
}
