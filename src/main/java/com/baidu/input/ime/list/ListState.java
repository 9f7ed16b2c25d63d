/*
 * Holds the item list shown in the input method's list panel, together with a mode byte and a
 * selected index that getSelectedItem reads as 1-based. updateItems picks a core list command from
 * the input bar and candidate state, asks the core how many entries it has, and fills both items
 * and the parallel Global.listItemLocks array. handleInputState then sends core commands for the
 * selected entry, and may clear the selection. copy takes the whole state from another ListState.
 * Every core read or write in updateItems is done while holding the Global.imeCore monitor.
 */
package com.baidu.input.ime.list;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.IImeState;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.toucheffect.SoundUtils;
import com.baidu.input.manager.TranslateManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeCore;
import com.baidu.input.pub.StrGroup;

public class ListState implements IImeState {
    private ImeService imeService;

    private String[] items;
    private int itemCount;
    private byte mode;
    /**
     * Used 1-based by getSelectedItem and handleInputState (entry selectedIndex - 1), so 0 means
     * nothing is selected.
     */
    private int selectedIndex;

    public ListState(ImeService service) {
        this.imeService = service;
    }

    /**
     * Only mode and the items are cleared; selectedIndex keeps its value.
     */
    public void reset() {
        this.mode = 0;
        this.setItems((String[])null);
    }

    /**
     * Stores the caller's array itself without copying it; itemCount follows its length, or
     * becomes 0 for null.
     */
    public final void setItems(String[] items) {
        if(items == null) {
            this.items = null;
            this.itemCount = 0;
        } else {
            this.items = items;
            this.itemCount = this.items.length;
        }

    }

    public String[] getItems() {
        return this.items;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    /**
     * Asks the emoji package manager to resync and apply pending changes, then sizes the array as
     * category count plus one. For example, 4 categories give 5 slots with slot 4 set to "+", and
     * slots 0 to 3 stay null.
     */
    public final void initItems() {
        Global.emojiPkgManager.needsResync(true);
        Global.emojiPkgManager.applyPendingChanges(true);
        this.itemCount = Global.emojiPkgManager.categoryOrder.size() + 1;
        this.items = new String[this.itemCount];
        this.items[this.itemCount - 1] = "+";
    }

    public final boolean hasItems() {
        return this.items != null && this.itemCount > 0;
    }

    /**
     * Returns an index for the caller. Engine mode 1 sends command 34, then queries the selected
     * entry with 31 in mode 1 or 33 otherwise, and returns that result. Engine mode 2 sends 61 for
     * the selected entry, clears the selection and returns 0. Any other mode returns selectedIndex
     * unchanged.
     */
    public final int handleInputState(InputBarState inputBarState) {
        int engineMode = inputBarState.getEngineMode();
        int selectedIndex;

        switch(engineMode) {
        case 1:
            selectedIndex = this.selectedIndex;
            Global.imeCore.PlQueryCmd(0, 34);
            if(this.selectedIndex > 0) {
                selectedIndex = Global.imeCore.PlQueryCmd(this.selectedIndex - 1, this.mode == 1 ? 31 : 33);
                // Only a mode 1 result strictly between 0 and 64 triggers the composition steps.
                // Any other result is still returned, but the selection is left as it was.
                if(this.mode == 1 && selectedIndex > 0 && selectedIndex < 64) {
                    inputBarState.addCompositionEvent(this.selectedIndex, selectedIndex);

                    if(inputBarState.getMode() == 0) {
                        SoundUtils.playKeySound();
                    }

                    // Puts the cursor after the last character of the rebuilt display text.
                    if(inputBarState.isComposing()) {
                        String displayText = inputBarState.buildDisplayText(true);
                        inputBarState.setCursorFromText(displayText, displayText.length());
                    }

                    this.selectedIndex = 0;
                    inputBarState.setUndoPending(true);
                }
            }
            break;
        case 2:
            if(this.selectedIndex > 0) {
                if(Global.imeCore != null) {
                    Global.imeCore.PlQueryCmd(this.selectedIndex - 1, 61);
                }

                this.selectedIndex = 0;
            }
            selectedIndex = 0;
            break;
        default:
            selectedIndex = this.selectedIndex;
            break;
        }

        return selectedIndex;
    }

    /**
     * Sets the mode and the core command. In engine mode 1 with inputType 2, a symbolListType of 1
     * gives mode 2 and command 6; any other type gives mode 1 and command 5. Otherwise, in engine
     * mode 1 with no heart at the selection, an unconfirmed special gives mode 1 and command 5,
     * and its absence gives mode 2 and command 6. A heart at the selection gives mode 0 and no
     * query (-1). Every other engine mode gives mode 0 and command 1.
     */
    public final void updateItems(InputBarState inputBarState, CandState candState) {
        int cmd;
        int count = 0;

        int engineMode = inputBarState.getEngineMode();
        if (engineMode == 1) {
            if (imeService.inputStat != null && 2 == imeService.inputStat.inputType) {
                if (ImePref.symbolListType == 1) {
                    mode = 2;
                    cmd = 6;
                } else {
                    mode = 1;
                    cmd = 5;
                }
            } else if (!candState.isHeartAt(selectedIndex)) {
                if (inputBarState.hasUnconfirmedSpecial()) {
                    mode = 1;
                    cmd = 5;
                } else {
                    mode = 2;
                    cmd = 6;
                }
            } else {
                mode = 0;
                cmd = -1;
            }
        } else {
            mode = 0;
            cmd = 1;
        }

        if(cmd != -1) {
            synchronized(Global.imeCore) {
                count = Global.imeCore.PlCount(cmd);
            }
        }

        // Zero entries null out both items and the lock array, and itemCount is not updated;
        // hasItems still reports false because items is null.
        if(count > 0) {
            CoreString coreString1 = new CoreString();

            int handleId;
            if(inputBarState.getEngineMode() == 6) {
                // Slots 0 and 3 hold fixed entries; the core's items fill the rest. A single core
                // item leaves no slot 3, so only slot 0 is added then.
                count += count > 1 ? 2 : 1;
                this.items = new String[count];
                Global.listItemLocks = new boolean[count];
                this.items[0] = StrGroup.symbolList[0];
                Global.listItemLocks[0] = false;
                // For example, a core count of 3 becomes 5. Slot 0 gets symbolList[0], slot 3 gets
                // symbolList[2], and slots 1, 2 and 4 get core entries 0, 1 and 2.
                if (count > 3) {
                    this.items[3] = StrGroup.symbolList[2];
                    Global.listItemLocks[3] = false;
                }
                synchronized(Global.imeCore) {
                    // handleId counts core entries on its own, so the fixed slots use up no core
                    // index.
                    handleId = 0;
                    for(int i=0;i<count ;i++){
                        if (i != 0 && i != 3) {
                            Global.imeCore.PlGetStr(coreString1, handleId++, cmd);
                            // Only this branch runs the core text through the translation lookup.
                            if (TranslateManager.getInstance().isEnglish()) {
                                coreString1.value = TranslateManager.getInstance().getValue(coreString1.value);
                            }
                            this.items[i] = coreString1.value;
                            Global.listItemLocks[i] = coreString1.isListItemLock();
                        }
                    }
                } 

            } else {
                // items[i] and listItemLocks[i] always describe the same core entry i.
                this.items = new String[count];
                Global.listItemLocks = new boolean[count];
                ImeCore imeCore = Global.imeCore;
                synchronized(imeCore) {
                    for(int i=0;i<count ;i++){
                        Global.imeCore.PlGetStr(coreString1, i, cmd);
                        this.items[i] = coreString1.value;
                        Global.listItemLocks[i] = coreString1.isListItemLock();
                    }
                } 
            }

            this.itemCount = count;
        } else {
            this.items = null;
            Global.listItemLocks = null;
        }

    }

    /**
     * Tests selectedIndex in the range 0 to length - 1, the 0-based view, unlike getSelectedItem.
     */
    public boolean hasSelection() {
        return this.items != null && this.selectedIndex >= 0 && this.selectedIndex < this.items.length;
    }

    /**
     * 1-based: selectedIndex 1 returns items[0], and selectedIndex equal to the length returns the
     * last item. A value of 0 or below, or one past the length, returns null.
     */
    public String getSelectedItem() {
        return this.items != null && this.selectedIndex > 0 && this.selectedIndex <= this.items.length?this.items[this.selectedIndex - 1]:null;
    }

    public byte getMode() {
        return this.mode;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getCurrentIndex() {
        return this.selectedIndex;
    }

    /**
     * Returns the count, not the highest valid index.
     */
    public int getLastIndex() {
        return this.itemCount;
    }

    /**
     * Anything that is not a ListState is ignored. An empty or null source array sets this one to
     * null; otherwise the array is cloned, a shallow copy of the references. Global.listItemLocks
     * is not touched.
     */
    public void copy(IImeState src) {
        if(src != null && src instanceof ListState) {
            ListState other = (ListState)src;
            if(other.items != null && other.items.length > 0) {
                this.items = other.items.clone();
            } else if(this.items != null) {
                this.items = null;
            }

            this.itemCount = other.itemCount;
            this.mode = other.mode;
            this.selectedIndex = other.selectedIndex;
        }

    }

    public interface TabIndex {
    }
}
