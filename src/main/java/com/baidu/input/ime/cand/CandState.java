/*
 * Keeps the candidate-bar state of the input method. It asks the native engine in Global.imeCore
 * for candidates, keeps their count and source mode in a CandCoreOutput, and copies a window of
 * them into CoreString arrays for display. queryCandidates, refreshCandidates, switchMode and the
 * set...Mode methods write output.count and output.mode, and fillCandidatesFull reads both. In
 * core mode it also reads the sourceMap layout that updateSources builds, which puts the
 * input-text, operating, cloud and -18 slots ahead of plain core indexes. Query strings from
 * loadQueries feed mode 4, and suggested words plus several global flags decide whether the bar is
 * shown.
 */
package com.baidu.input.ime.cand;

import com.baidu.ActionLogger;
import android.support.v4.util.ArrayMap;
import com.baidu.ServiceLocator3;
import com.baidu.aiboard.ImeService;
import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.input.R;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.MathUtils;
import com.baidu.input.emojis.EmojiCoreStringParser;
import com.baidu.input.emojis.EmojiInvertManager;
import com.baidu.input.emojis.YanLxManager;
import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.ime.IImeState;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.InputStatMac;
import com.baidu.input.ime.SymFilterHelper;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.editor.popupdelegate.MoreEmojiIconDisplayDelegate;
import com.baidu.input.ime.event.OperatingBean;
import com.baidu.input.ime.event.OperatingCandidateGlobal;
import com.baidu.input.ime.event.OperatingCandidateManager;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.ocr.ui.OcrCandView;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * As an IImeState, reset and copy touch only the CandCoreOutput. The display arrays, query
 * strings, source map and flags are left alone, and resetState is the fuller reset.
 */
public class CandState implements IImeState {
    private ImeService imeService;
    private SuggestedWords suggestedWords;
    /**
     * Display window of 17 slots, filled by fillCandStrings or fillCandidates. Readers treat the
     * first null as the end, and resetCandStrings replaces it with a fresh 17-slot array.
     */
    private CoreString[] candStrings = new CoreString[17];
    /**
     * Copy of the first displayed candidate when copyFirst is set, or of a string passed to
     * setCurrentString. It is created in the constructor and then copied into rather than
     * replaced.
     */
    private CoreString currentString;
    /**
     * Last command passed to queryCandidates on its non-first path. resetState sets it to -1, and
     * hasPendingQuery treats any value of 0 or more as pending, including the default 0 before the
     * first reset.
     */
    private int pendingCmd;
    // Maps a candidate position to its source: negative values are special slots, others are core indexes
    private byte[] sourceMap;
    /**
     * Number of leading display positions that are mapped through sourceMap. Positions at or past
     * it map to core index nextIndex + (position - fixedCount).
     */
    private byte fixedCount;
    /**
     * First core index not yet placed in sourceMap; it is the base for every position beyond
     * fixedCount.
     */
    private byte nextIndex;
    /**
     * Length of the sourceMap prefix, up to and including the first run of core slots, from the
     * last updateSources call. It is reused when key43Level is 2 so that the slots after it keep
     * their positions.
     */
    private int savedCount;
    /**
     * Strings read from the engine by loadQueries or loadQueriesFromCore for mode 4. Entries after
     * the last kept one may be null, which fillCandidatesFull treats as the end of the list.
     */
    private CoreString[] queryStrings;
    /**
     * URL candidates for modes 10 and 11, read once from R.array.CANDURL and then cached.
     */
    private String[] urlStrings;
    /**
     * When set, resetState also resets the candidate handler, and updateSuggestionFlag keeps
     * suggestions hidden.
     */
    private boolean suppressed = false;
    private CandCoreOutput output = new CandCoreOutput();
    /**
     * Symbol keymap selector for reorderSymbols: 1 picks keymap 30, 2 picks keymap 31, and any
     * other value skips the reorder.
     */
    private int symMode;
    private int symPos;
    private boolean forceSymbolReorder;
    /**
     * Cached visibility decision, written by updateSuggestionFlag, updateVisibility and
     * clearSuggestions.
     */
    private boolean showCandidates;
    private boolean slideMode;
    private boolean highlighted;
    private boolean gridMode;
    private int columns;
    private int rows;

    public CandState(ImeService imeService) {
        this.currentString = new CoreString();
        this.imeService = imeService;
    }

    public void setSuggestedWords(SuggestedWords suggestedWords) {
        // Recomputing the flag here makes new suggestions show at once unless suppressed.
        this.suggestedWords = suggestedWords;
        this.updateSuggestionFlag();
    }

    public SuggestedWords getSuggestedWords() {
        return this.suggestedWords;
    }

    @Override
    public void reset() {
        this.output.reset();
    }

    /**
     * Fuller reset than reset(): it clears the pending command, the output, the current string's
     * value, the operating bean and the suggestions. The candidate handler is reset only while
     * suppressed.
     */
    public void resetState() {
        this.pendingCmd = -1;
        this.output.reset();
        if (this.isSuppressed() && this.imeService.candidateView.candHandler != null) {
            this.imeService.candidateView.candHandler.resetCandidateState(true);
        }
        if (this.currentString != null) {
            this.currentString.value = null;
        }
        this.clearOperating();
        this.clearSuggestions();
    }

    /**
     * True only for a null or zero-length array. The arrays created here always have 17 slots, so
     * a window with no candidates still reads as not empty.
     */
    public boolean isCandEmpty() {
        return this.candStrings == null || this.candStrings.length == 0;
    }

    /**
     * An out-of-range n, a null entry, or an entry whose isOccupted is false all count as empty.
     * Only the upper bound of n is checked, so callers pass n >= 0.
     */
    public boolean isSlotEmpty(int n) {
        return this.candStrings == null || n >= this.candStrings.length || this.candStrings[n] == null || !this.candStrings[n].isOccupted();
    }

    public CoreString getCandString(int n) {
        // Returns null for n past the end. Only the upper bound is checked, so callers pass n >=
        // 0.
        return this.candStrings != null && n < this.candStrings.length ? this.candStrings[n] : null;
    }

    public CoreString[] getCandStrings() {
        return this.candStrings;
    }

    /**
     * Counts slots, not filled candidates. With the 17-slot arrays used here it returns 17.
     */
    public int getCandCount() {
        return this.isCandEmpty() ? 0 : this.candStrings.length;
    }

    /**
     * Fills a scratch 17-slot array with copyFirst set, then copies it into candStrings up to the
     * first null. Entries carrying flag 128 or 256 are dropped and the rest are packed together.
     * Returns how many were dropped: for example, [A, B(flag 256), C, null] leaves candStrings as
     * [A, C, null, ...] and returns 1.
     */
    public final int fillCandStrings(int start, int flags) {
        CoreString[] array = new CoreString[17];
        this.fillCandidates(array, start, flags, true, Global.imeService.inputEventHandler.getInputBarState());
        int filtered = 0;
        // Clearing every slot first leaves nulls after the kept entries, so readers stop at the
        // right place.
        for (int i = 0; i < this.candStrings.length; ++i) {
            this.candStrings[i] = null;
        }
        int kept = 0;
        int j = 0;
        while (j < array.length && array[j] != null) {
            if (!array[j].hasFlag((short) 128) && !array[j].hasFlag((short) 256)) {
                this.candStrings[kept++] = array[j];
            } else {
                ++filtered;
            }
            ++j;
        }
        return filtered;
    }

    /**
     * Fills candStrings in place. Unlike fillCandStrings, no flagged entries are dropped.
     */
    public final void fillCandidates(int start, int flags, boolean loadDetails, InputBarState inputBarState, boolean copyFirst) {
        this.fillCandidatesFull(this.candStrings, start, flags, loadDetails, inputBarState, copyFirst);
    }

    /**
     * Variant that fills a caller's array and always copies its first slot into currentString.
     */
    public final void fillCandidates(CoreString[] array, int start, int flags, boolean loadDetails, InputBarState inputBarState) {
        this.fillCandidatesFull(array, start, flags, loadDetails, inputBarState, true);
    }

    /**
     * Fills array with candidates starting at display position start for the current output mode. loadDetails
     * loads core details into extraList first. Bit 1 of flags drops the -27 slot and changes yan
     * handling; bit 2 builds the minor-bar list. copyFirst copies slot 0 into currentString. The modes
     * handled inline null every slot past the last candidate, so readers stop at the first null.
     */
    public final void fillCandidatesFull(CoreString[] array, int start, int flags, boolean loadDetails, InputBarState inputBarState, boolean copyFirst) {
        List<CoreString> list = null;
        // Finds the core index of display position start the same way the mode 1 loop does, and a
        // special slot (a negative value) falls back to core index 0. For example, with fixedCount
        // 3 and nextIndex 1, start 5 maps to 1 + (5 - 3) = 3.
        if (loadDetails) {
            int sourceIndex;
            if (start < this.fixedCount) {
                sourceIndex = this.sourceMap[start];
            } else {
                sourceIndex = this.nextIndex + (start - this.fixedCount);
            }
            if (sourceIndex < 0) {
                sourceIndex = 0;
            }
            // Details for array.length entries are read from that core index into
            // output.extraList, which the mode 1 default branch consumes in order.
            this.loadCharInfo(array.length, sourceIndex, this.imeService.inputStat.inputType);
        }
        int length = array.length;
        boolean skipSpace = MathUtils.containsFlag(flags, 1);
        boolean buildMinorList = MathUtils.containsFlag(flags, 2);

        switch (this.output.mode) {
            // Fixed symbol list. output.count becomes the list length, replacing the 9 set by
            // setFixedMode, and each slot's index is its position in the list.
            case 3: {
                String[] stringArray = Global.fixedSymbols;
                this.output.count = stringArray.length;
                int position = start;
                for (byte slot = 0; slot < length; ++slot) {
                    if (position < this.output.count) {
                        array[slot] = new CoreString();
                        array[slot].value = stringArray[position];
                        array[slot].index = position;
                        ++position;
                    } else {
                        array[slot] = null;
                    }
                }
                break;
            }
            // Recent symbols, filled by the manager from position start.
            case 6: {
                Global.recentSymbolManager.fillStrings(array, start);
                break;
            }
            case 8: {
                EmojiCoreStringParser.fillStrings(array, start);
                break;
            }
            // Core candidates, interleaved with the special slots laid out by updateSources.
            case 1: {
                if (buildMinorList) {
                    list = new ArrayList<CoreString>();
                    this.addMinorCandidates(list);
                }
                // One scratch string is reused for every slot and copied into a new CoreString per
                // slot, so array entries never share it.
                final CoreString coreString = new CoreString();
                // skipped counts dropped candidates. extraIndex walks extraList in order
                // regardless of sourceIndex.
                int skipped = 0;
                int extraIndex = 0;
                int position = start;
                for (byte slot = 0; slot < length; ++slot) {
                    if (position < this.output.count) {
                        int sourceIndex;
                        if (position < this.fixedCount) {
                            sourceIndex = this.sourceMap[position];
                        } else {
                            sourceIndex = this.nextIndex + (position - this.fixedCount);
                        }
                        switch (sourceIndex) {
                            // -28 is the cloud slot. It starts as a copy of Global.coreString;
                            // when a cloud result exists it takes the result word and writes value
                            // and index back to Global.coreString, and a type 6 result is also
                            // handed to YanLxManager.
                            case -28: {
                                array[slot] = new CoreString();
                                array[slot].copy(Global.coreString);
                                final CloudOutputService result = CloudDataManager.getInstance().getResult();
                                if (result != null) {
                                    array[slot].value = result.word;
                                    array[slot].index = -28;
                                    if (Global.coreString == null) {
                                        Global.coreString = new CoreString();
                                    }
                                    Global.coreString.value = array[slot].value;
                                    Global.coreString.index = array[slot].index;
                                    if (result.type == 6 && result.word != null) {
                                        YanLxManager.getInstance().setInput(array[slot]);
                                    }
                                }
                                break;
                            }
                            // -27 is the operating-bean slot, shown as a single space unless bit 1
                            // of flags is set.
                            case -27: {
                                if (!skipSpace) {
                                    coreString.value = " ";
                                    coreString.index = -27;
                                    array[slot] = new CoreString();
                                    array[slot].copy(coreString);
                                    break;
                                }
                                ++position;
                                ++skipped;
                                // Skip pattern: slot is rewound so the next candidate reuses this
                                // slot, and position is advanced here because continue bypasses the ++position
                                // at the end of the loop body. skipped counts the skip and is
                                // subtracted from output.count after the loop.
                                --slot;
                                continue;
                            }
                            // -20 shows the typed input-bar text, with flag 1 set when the engine
                            // reports a count above zero for that text.
                            case -20: {
                                coreString.value = inputBarState.getInputTextOrEmpty();
                                if (Global.imeCore.getCtCount(coreString) > 0) {
                                    coreString.setFlag((short) 1);
                                }
                                coreString.index = -20;
                                array[slot] = new CoreString();
                                array[slot].copy(coreString);
                                break;
                            }
                            // -18 shows a copy of Global.coreString unless feature flag 9 is on,
                            // in which case the slot is left as it was.
                            case -18: {
                                if (!Global.featureFlags[9]) {
                                    array[slot] = new CoreString();
                                    array[slot].copy(Global.coreString);
                                }
                                break;
                            }
                            // Plain core index: takes the next extraList entry loaded by
                            // loadCharInfo and checks that it is available.
                            default: {
                                if (extraIndex < this.output.extraList.size()) {
                                    coreString.copy(this.output.extraList.get(extraIndex));
                                    extraIndex++;
                                }
                                if (coreString.isAvailable()) {
                                    coreString.index = sourceIndex;
                                    if (coreString.isCsFastInput() && Global.fastInputManager != null) {
                                        Global.fastInputManager.applyTo(coreString);
                                    }
                                    // Emoji candidates are kept only if the picture manager
                                    // resolves them or, failing that, the emoji package manager
                                    // matches them and has a resource for the value.
                                    if (coreString.isEmoji() || coreString.isCsEmojiLX()) {
                                        boolean resolved = false;
                                        if (AbsEmojiPicsManager.getInstance() != null) {
                                            resolved = EmojiCoreStringParser.resolveEmoji(coreString, false);
                                        }
                                        if (!resolved && Global.emojiPkgManager != null) {
                                            resolved = Global.emojiPkgManager.matches(coreString) && Global.emojiPkgManager.hasResource(coreString.value);
                                        }
                                        if (!resolved) {
                                            // An unresolved emoji is dropped with the same rewind
                                            // used for the space slot.
                                            --slot;
                                            ++position;
                                            ++skipped;
                                            continue;
                                        }
                                    } else if (coreString.isYan() || coreString.isYanLX()) {
                                        // A yan candidate that YanLxManager cannot resolve is
                                        // dropped the same way.
                                        if (!YanLxManager.getInstance().resolveCandidate(coreString, skipSpace)) {
                                            --slot;
                                            ++position;
                                            ++skipped;
                                            continue;
                                        }
                                        // When bit 1 of flags is clear, a resolved yan candidate has
                                        // flag 128 swapped for 256 if the minor bar is in use.
                                        // fillCandStrings drops entries carrying either flag, and
                                        // with bit 2 set a weight-3 copy goes to the minor list.
                                        if (!skipSpace) {
                                            if (buildMinorList) {
                                                final CoreString copy = new CoreString();
                                                copy.copy(coreString);
                                                copy.mWeight = 3;
                                                list.add(copy);
                                                coreString.removeFlag((short) 128);
                                                coreString.setFlag((short) 256);
                                            } else if (ServiceLocator3.getState().isMinorCandEnabled()) {
                                                coreString.removeFlag((short) 128);
                                                coreString.setFlag((short) 256);
                                            }
                                        }
                                    } else {
                                        // Any other candidate gets flag 1 when it is a contact,
                                        // the engine mode is not 6 and it is not LX.
                                        if (inputBarState.getEngineMode() != 6 && !coreString.isLX() && coreString.isAvailable()
                                                && coreString.isContact()) {
                                            coreString.setFlag((short) 1);
                                        }
                                    }
                                    array[slot] = new CoreString();
                                    array[slot].copy(coreString);
                                    break;
                                }
                                // An unavailable entry ends the list. output.count is cut to this
                                // position, so every later iteration takes the else branch and
                                // nulls its slot.
                                this.output.count = position;
                                array[slot] = null;
                                break;
                            }
                        }
                        // Reached by every branch that filled or nulled a slot; the skip branches
                        // advanced position themselves.
                        ++position;
                    } else {
                        array[slot] = null;
                    }
                }
                // Dropped candidates are taken off the total so the count matches what can be
                // shown. For example, a count of 10 with two unresolved emojis leaves 8.
                this.output.count -= skipped;
                break;
            }
            // Query strings from loadQueries. The count is their array length, and a null entry
            // left by filtering ends the list.
            case 4: {
                if (buildMinorList) {
                    list = new ArrayList<CoreString>();
                    this.addMinorCandidates(list);
                }
                this.output.count = ((this.queryStrings == null) ? 0 : this.queryStrings.length);
                int position = start;
                int skipped = 0;
                for (byte slot = 0; slot < length; ++slot) {
                    // In some app types, single-heart candidates are stepped over without using a
                    // slot or lowering the count.
                    while (this.isHeartAt(position)) {
                        ++position;
                    }
                    if (position < this.output.count) {
                        if (this.queryStrings[position] != null) {
                            array[slot] = new CoreString();
                            array[slot].copy(this.queryStrings[position]);
                            array[slot].index = position;
                            if (array[slot].isContact()) {
                                array[slot].setFlag((short) 1);
                            }
                            if (array[slot].isCsFastInput() && Global.fastInputManager != null) {
                                Global.fastInputManager.applyTo(array[slot]);
                            }
                            if (array[slot].isYan() || array[slot].isYanLX()) {
                                if (!YanLxManager.getInstance().resolveCandidate(array[slot], skipSpace)) {
                                    // Here the rewind is not followed by continue. The for loop's
                                    // ++slot brings slot back, and position was already advanced,
                                    // so the next query string lands in the same slot.
                                    --slot;
                                    ++position;
                                    ++skipped;
                                } else {
                                    if (!skipSpace) {
                                        if (buildMinorList) {
                                            final CoreString copy = new CoreString();
                                            copy.copy(array[slot]);
                                            copy.mWeight = 3;
                                            list.add(copy);
                                            array[slot].removeFlag((short) 128);
                                            array[slot].setFlag((short) 256);
                                        } else if (ServiceLocator3.getState().isMinorCandEnabled()) {
                                            array[slot].removeFlag((short) 128);
                                            array[slot].setFlag((short) 256);
                                        }
                                    }
                                    ++position;
                                }
                            } else if (array[slot].isEmoji() || array[slot].isCsEmojiLX()) {
                                boolean resolved = false;
                                if (AbsEmojiPicsManager.getInstance() != null) {
                                    resolved = EmojiCoreStringParser.resolveEmoji(array[slot], false);
                                }
                                if (!resolved && Global.emojiPkgManager != null) {
                                    resolved = Global.emojiPkgManager.matches(array[slot]) && Global.emojiPkgManager.hasResource(array[slot].value);
                                }
                                if (!resolved) {
                                    --slot;
                                    ++position;
                                    ++skipped;
                                } else {
                                    ++position;
                                }
                            } else {
                                ++position;
                            }
                        } else {
                            // A null query string marks the end of the kept entries. The count is
                            // cut to this position and position is not advanced, so every later
                            // slot is nulled.
                            this.output.count = position;
                            array[slot] = null;
                        }
                    } else {
                        array[slot] = null;
                    }
                }
                this.output.count -= skipped;
                break;
            }
            // Unknown modes, including mode 0 after reset, show nothing.
            default: {
                this.output.count = 0;
                for (byte slot = 0; slot < length; ++slot) {
                    array[slot] = null;
                }
                if (buildMinorList) {
                    list = null;
                }
                break;
            }
            // Emoji packages: the manager fills the slots and its return value becomes the count.
            // With no manager the count stays 0 and the array is not touched.
            case 14: {
                this.output.count = 0;
                if (Global.emojiPkgManager != null) {
                    this.output.count = Global.emojiPkgManager.fillStrings(array, start, Global.emojiType, Global.emojiSubType);
                }
                break;
            }
            // The text symbol manager is asked for type 3 here, type 2 in mode 12 and type 1 in
            // mode 13. switchMode sets mode 15 together with a type 3 count.
            case 15: {
                this.output.count = 0;
                if (Global.textSymbolManager != null) {
                    this.output.count = Global.textSymbolManager.fillStrings((byte) 3, array, start);
                }
                break;
            }
            // Both URL modes show the same list, and every entry gets index -19 rather than its
            // position.
            case 11:
            case 10: {
                if (this.urlStrings == null) {
                    this.urlStrings = imeService.getResources().getStringArray(R.array.CANDURL);
                }
                this.output.count = this.urlStrings.length;
                int position = start;
                for (byte slot = 0; slot < length; ++slot) {
                    if (position < this.output.count) {
                        array[slot] = new CoreString();
                        array[slot].value = this.urlStrings[position];
                        array[slot].index = -19;
                        ++position;
                    } else {
                        array[slot] = null;
                    }
                }
                break;
            }
            // Raw mode shows the input bar's raw string, after applyUpperCase, as the single
            // candidate with index -15. output.count is not set here, so it keeps the 1 written by
            // setRawMode.
            case 7: {
                inputBarState.applyUpperCase();
                array[0] = new CoreString();
                array[0].value = inputBarState.getRawString();
                array[0].index = -15;
                array[1] = null;
                break;
            }
            case 12: {
                this.output.count = 0;
                if (Global.textSymbolManager != null) {
                    this.output.count = Global.textSymbolManager.fillStrings((byte) 2, array, start);
                }
                break;
            }
            case 13: {
                this.output.count = 0;
                if (Global.textSymbolManager != null) {
                    this.output.count = Global.textSymbolManager.fillStrings((byte) 1, array, start);
                }
                break;
            }
        }
        // The handler is told to reset after every fill, whatever the mode.
        if (imeService.candidateView.candHandler != null) {
            imeService.candidateView.candHandler.resetCandidateState(false);
        }
        // With bit 2 set, the minor list is adjusted by YanLxManager and handed to the minor bar;
        // it holds the entries from addMinorCandidates and the yan copies added above. Action 298
        // is logged only when the list has entries. In modes other than 1 and 4 the list stays
        // null.
        if (buildMinorList) {
            YanLxManager.getInstance().adjustCandidates(list);
            if (imeService.candidateView.candHandler != null && imeService.candidateView.candHandler.minorCandHandler != null) {
                imeService.candidateView.candHandler.minorCandHandler.setCandidates(list);
                if (!CollectionUtil.isEmpty(list)) {
                    ActionLogger.getInstance().logAction(298);
                }
            }
        }
        // currentString mirrors the first slot of the array just filled, including the scratch
        // array passed in by fillCandStrings.
        if (copyFirst) {
            this.currentString.copy(array[0]);
        }
    }

    /**
     * Adds weight-1 cloud entries to the minor list in two ways. With key43Level 2 and feature
     * flag 9 off, it adds a copy of Global.coreString. With flag 9 on and the last submitted words
     * matching, it adds the cloud word itself, writes it back to Global.coreString, and gives a
     * type 6 result to YanLxManager instead of the list. Any emoji invert string is appended last.
     */
    private void addMinorCandidates(final List<CoreString> list) {
        if (ImePref.key43Level == 2 && !Global.featureFlags[9]) {
            final CloudOutputService result = CloudDataManager.getInstance().getResult();
            if (result != null && result.isNeedInsert2MinorCand()) {
                final CoreString copy = new CoreString();
                copy.copy(Global.coreString);
                copy.mWeight = 1;
                list.add(copy);
            }
        }
        if (Global.featureFlags[9] && CloudDataManager.getInstance().matchAssociateCoreString(CloudDataManager.lastSubmitWords)) {
            final CloudOutputService result = CloudDataManager.getInstance().getResult();
            if (result != null && result.isNeedInsert2MinorCand()) {
                final CoreString copy = new CoreString();
                copy.copy(Global.coreString);
                copy.mWeight = 1;
                if (result != null) {
                    copy.value = result.word;
                    copy.index = -28;
                    if (Global.coreString == null) {
                        Global.coreString = new CoreString();
                    }
                    Global.coreString.value = copy.value;
                    Global.coreString.index = copy.index;
                    if (result.type == 6 && result.word != null) {
                        YanLxManager.getInstance().setInput(copy);
                    } else {
                        list.add(copy);
                    }
                } else if (copy.isAvailable()) {
                    list.add(copy);
                }
            }
        }
        final CoreString invertString = EmojiInvertManager.getInvertString();
        if (invertString != null) {
            list.add(invertString);
        }
    }

    /**
     * Splits a correction string on ')' into pieces of the form pinyin(short. Only the first piece
     * keeps a short form; later pieces, and pieces without '(', get startPos and endPos of -1. For
     * example, "ni(n)hao(h)" gives {ni, n} and {hao, null}, and input without ')' returns null.
     */
    private final PinyinHolder[] parsePinyin(String s) {
        if (s != null && s.length() > 0 && s.contains(")")) {
            final String[] split = s.split("\\)");
            if (split != null && split.length > 0) {
                final PinyinHolder[] array = new PinyinHolder[split.length];
                for (int i = 0; i < split.length; ++i) {
                    array[i] = new PinyinHolder();
                    final String piece = split[i];
                    final int index = piece.indexOf("(");
                    if (index >= 0 && index < piece.length()) {
                        array[i].pinyin = piece.substring(0, index);
                        if (index != piece.length() - 1 && i < 1) {
                            final String substring = piece.substring(index + 1);
                            if (substring.length() > 0) {
                                array[i].shortPinyin = substring.substring(0, substring.length() - 0);
                            } else {
                                array[i].shortPinyin = null;
                            }
                        } else {
                            array[i].shortPinyin = null;
                            array[i].startPos = -1;
                            array[i].endPos = -1;
                        }
                    }
                    else {
                        array[i].pinyin = piece;
                        array[i].shortPinyin = null;
                        array[i].startPos = -1;
                        array[i].endPos = -1;
                    }
                }
                return array;
            }
        }
        return null;
    }

    /**
     * Reads queryStrings, not candStrings. Returns true only for a lone '♥' when the app type
     * detector reports type 2 or 3.
     */
    public final boolean isHeartAt(final int n) {
        final String candValue = this.getCandValue(n);
        if (candValue != null) {
            switch (Global.appTypeDetector.getType()) {
                case 2:
                case 3: {
                    return candValue.length() == 1 && candValue.charAt(0) == '♥';
                }
            }
        }
        return false;
    }

    /**
     * Only a non-positive pos is examined, and that path also overwrites output.count with the
     * engine count. No candidates gives true; exactly one gives true when its value is empty or
     * all ASCII digits; two or more give false. For example, a single "123" returns true and "12a"
     * returns false.
     */
    public final boolean isNumericInput(int pos) {
        if (pos <= 0) {
            this.output.count = Global.imeCore.PlCount(0);
            switch (this.output.count) {
                case 0: {
                    return true;
                }
                case 1: {
                    final CoreString coreString = new CoreString();
                    Global.imeCore.getStrWithMode(coreString, 0);
                    boolean b = true;
                    if (coreString.value != null && coreString.value.length() > 0) {
                        pos = 0;
                        while (pos < coreString.value.length()) {
                            if (coreString.value.charAt(pos) < '0' || coreString.value.charAt(pos) > '9') {
                                b = false;
                            }
                            ++pos;
                        }
                    }
                    return b;
                }
            }
        }
        return false;
    }

    public int getCount() {
        return this.output.count;
    }

    /**
     * Suggested words count too, so this can be true while output.count is 0.
     */
    public boolean hasCandidates() {
        return this.output.count > 0 || (this.suggestedWords != null && this.suggestedWords.size() > 0);
    }

    public void incrementCount() {
        ++this.output.count;
    }

    public void hintFirstCandidate() {
        // Under feature flag 4, a non-empty list puts the candidate view into touch mode 2.
        if (Global.featureFlags[4] && this.output.count > 0 && this.imeService.candidateView != null) {
            this.imeService.candidateView.setTouchMode((byte) 2, true);
        }
    }

    /**
     * Loads details for a full window of candStrings.length entries, which is 17 here.
     */
    public void fillCharInfoFor(final int startIndex, final byte inputType) {
        this.loadCharInfo(this.candStrings.length, startIndex, inputType);
    }

    /**
     * Always appends exactly count entries to extraList, so entry k belongs to core index startIndex + k.
     * Entries are filled only while both i and the core index are below output.count; the rest
     * stay empty. The core lock is taken per candidate.
     */
    public void loadCharInfo(final int count, final int startIndex, final byte inputType) {
        this.output.extraList.clear();
        int coreIndex = startIndex;
        // For example, count 17, startIndex 3 and output.count 10 fill entries 0 to 6 with core
        // indexes 3 to 9, and entries 7 to 16 stay empty.
        for (int i = 0; i < count; ++i) {
            final CoreString coreString = new CoreString();
            this.output.extraList.add(coreString);
            if (i < this.output.count && coreIndex < this.output.count && Global.imeCore != null) {
                synchronized (Global.imeCore) {
                    Global.imeCore.getStrWithMode(coreString, coreIndex);
                    coreString.index = coreIndex;
                    // A pinyin correction string takes precedence. Otherwise, for input type 34 in
                    // the first window with a one-character value, the handwriting pinyin of that
                    // character is attached.
                    final String plKpFindChCor = Global.imeCore.PlKpFindChCor(coreString.index);
                    if (plKpFindChCor != null) {
                        coreString.chcor = this.parsePinyin(plKpFindChCor);
                    } else if (inputType == 34 && startIndex == 0 && coreString.value != null && coreString.value.length() == 1) {
                        final byte[] hwPinyin = Global.imeCore.PlGetHWPinyin(coreString.value.charAt(0), 0);
                        coreString.setPinyin(hwPinyin == null ? null : new String(hwPinyin));
                    }
                    ++coreIndex;
                }
            }
        }
    }

    /**
     * Rebuilds the sourceMap prefix in a fixed order: input-text slot -20, operating slot -27,
     * cloud slot -28, a run of plain core indexes, slot -18, then one more core index. Adding -20
     * also sets output.count to 1, and adding -28 raises it by one.
     */
    public final void updateSources(final boolean b, final InputBarState state) {
        if (this.sourceMap == null) {
            this.sourceMap = new byte[16];
        }
        // fixedCount restarts at 0. The sourceMap array itself is reused and is only overwritten
        // up to the new fixedCount.
        this.fixedCount = 0;
        // Only fully confirmed input that has text gets its own slot, ahead of everything else.
        if (state.isAllConfirmed() && state.hasInputText()) {
            this.sourceMap[this.fixedCount++] = -20;
            this.output.count = 1;
        }
        if (OperatingCandidateGlobal.hasCurrentBean()) {
            this.sourceMap[this.fixedCount++] = -27;
        }
        final boolean minorCandEnabled = ServiceLocator3.getState().isMinorCandEnabled();
        final CloudOutputService result = CloudDataManager.getInstance().getResult();
        // cloudToMinor means the cloud result goes to the minor bar, so no -28 slot is reserved.
        final boolean cloudToMinor = result != null ? (minorCandEnabled && result.isNeedInsert2MinorCand()) : minorCandEnabled;
        // The cloud slot needs all of these: feature flag 9, either b or a cloud result whose type
        // is not 2, a match against the last submitted words, and the result not routed to the
        // minor bar. Adding it also closes the more-emoji popup and turns off its compact mode.
        if (Global.featureFlags[9] && (b || (result != null && result.type != 2)) && CloudDataManager.getInstance().matchAssociateCoreString(CloudDataManager.lastSubmitWords) && !cloudToMinor) {
            this.sourceMap[this.fixedCount++] = -28;
            ++this.output.count;
            if (MoreEmojiIconDisplayDelegate.isShowing()) {
                MoreEmojiIconDisplayDelegate.dismissIfShowing();
                MoreEmojiIconDisplayDelegate.sCompactMode = false;
                this.imeService.candidateView.postInvalidate();
            }
        }
        // By default exactly one core index follows the special slots. With key43Level 2, a saved
        // length and the same trigger as the cloud slot, the previous length is reused instead.
        // For example, after -20 alone fixedCount is 1, so the loop adds core index 0 and stops at
        // 2.
        int savedCount = this.fixedCount + 1;
        if (ImePref.key43Level == 2 && this.savedCount > 0 && (b || (result != null && result.type != 2))) {
            savedCount = this.savedCount;
        }
        // Each pass stores nextIndex at position fixedCount and advances both. If savedCount is
        // already reached, nothing is added and nextIndex stays 0.
        for (this.nextIndex = 0; this.fixedCount < savedCount; this.sourceMap[this.fixedCount++] = this.nextIndex++) {}
        this.savedCount = this.fixedCount;
        // -18 is reserved only on the key43Level 2 path, when the cloud result is not going to the
        // minor bar and feature flag 9 is off.
        if (!cloudToMinor && ImePref.key43Level == 2 && (b || (result != null && result.type != 2))) {
            if (this.nextIndex > 0) {
                final CoreString coreString = new CoreString();
                synchronized (Global.imeCore) {
                    Global.imeCore.getStrWithMode(coreString, this.nextIndex);
                }
            }
            if (!Global.featureFlags[9]) {
                this.sourceMap[this.fixedCount++] = -18;
            }
        }
        // One more core index always closes the prefix. Continuing the example with -18 added,
        // sourceMap is [-20, 0, -18, 1], fixedCount is 4 and nextIndex is 2, so display position 5
        // maps to core index 3.
        this.sourceMap[this.fixedCount++] = this.nextIndex++;
    }

    /**
     * n 0 switches to recent symbols (mode 6) and n 3 to text symbols (mode 15). Other values
     * query the engine in engine mode 6 and switch to core mode 1 through setCoreCount. The source
     * layout is rebuilt afterwards in every case.
     */
    public final void switchMode(final int n, final InputBarState state) {
        switch (n) {
            case 0: {
                this.output.count = Global.recentSymbolManager.getCount();
                this.output.mode = 6;
                break;
            }
            case 3: {
                this.output.mode = 15;
                this.output.count = 0;
                if (Global.textSymbolManager != null) {
                    this.output.count = Global.textSymbolManager.getCount((byte) 3);
                }
                break;
            }
            default: {
                synchronized (Global.imeCore) {
                }
                synchronized (Global.imeCore) {
                    final int queryCmd;
                    // Command mapping: 1 and 2 pass through and larger values drop by one, so n 4
                    // sends 3.
                    switch (n) {
                        case 1: {
                            queryCmd = 1;
                            break;
                        }
                        case 2: {
                            queryCmd = 2;
                            break;
                        }
                        default: {
                            queryCmd = n - 1;
                            break;
                        }
                    }
                    state.setEngineMode((byte) 6);
                    state.queryEngineRaw(queryCmd);
                    if (this.forceSymbolReorder) {
                        this.reorderSymbols();
                    }
                    this.setCoreCount();
                    break;
                }
            }
        }
        this.updateSources(false, state);
    }

    /**
     * Builds symbol rows from the keymap that symMode selects and passes them to the engine. This
     * happens only when the list state's mode equals symMode and symMode is not 0.
     */
    private void reorderSymbols() {
        int length = 0;
        final int mode = Global.imeService.inputEventHandler != null && Global.imeService.inputEventHandler.getListState() != null
                ? Global.imeService.inputEventHandler.getListState().getMode() : 0;
        final KeymapLoader keymapLoader = null;
        KeymapLoader keymapLoader2;
        if (this.symMode == 1) {
            keymapLoader2 = KeymapLoaderWrapper.getKeymapLoader(30);
        }
        else {
            keymapLoader2 = keymapLoader;
            if (this.symMode == 2) {
                keymapLoader2 = KeymapLoaderWrapper.getKeymapLoader(31);
            }
        }
        char[][] arrays = null;
        if (keymapLoader2 != null) {
            final SymParams build = new SymParams(keymapLoader2.keys).build();
            arrays = build.getSymbols();
            length = build.getLength();
        }
        if (mode == this.symMode && this.symMode != 0 && arrays != null) {
            Global.imeCore.PlSymImportReorder(this.symMode, this.symPos, arrays, length);
        }
    }

    public void setSymbolMode(final int symMode, final int symPos) {
        this.symMode = symMode;
        this.symPos = symPos;
    }

    public void setForceSymbolReorder(final boolean forceSymbolReorder) {
        this.forceSymbolReorder = forceSymbolReorder;
    }

    public boolean isForceSymbolReorder() {
        return this.forceSymbolReorder;
    }

    /**
     * With b set, this is a plain refresh with command 42 at position 0, and pendingCmd is left as
     * it is. Otherwise pendingCmd is recorded and sent with command 41, and the more-emoji
     * animation is skipped. Both paths read the new count from the engine.
     */
    public final void queryCandidates(final int pendingCmd, final boolean b) {
        if (b) {
            synchronized (Global.imeCore) {
                Global.imeCore.PlQueryCmd(0, 42);
                this.output.count = Global.imeCore.PlCount(0);
            }
        } else {
            this.pendingCmd = pendingCmd;
            synchronized (Global.imeCore) {
                MoreEmojiIconDisplayDelegate.sSkipAnimation = true;
                Global.imeCore.PlQueryCmd(pendingCmd, 41);
                this.output.count = Global.imeCore.PlCount(0);
            }
        }
    }

    /**
     * Recounts from zero: b runs queryCandidates, then the operating and cloud extras are added,
     * so with b false the count is just the extras. A positive count, or b2, switches to core mode
     * and refreshes the input state, closing the more-candidate view in display mode 1. Otherwise
     * the input handler is reset.
     */
    public final void refreshCandidates(final boolean b, final int n, final boolean b2) {
        this.output.count = 0;
        if (b) {
            this.queryCandidates(n, b2);
        }
        this.addExtraCount();
        YanLxManager.getInstance().reset();
        if (this.output.count > 0 || b2) {
            this.output.mode = 1;
            this.imeService.inputEventHandler.refreshInputState();
            if (this.imeService.inputStat.candDisplayMode == 1 && this.imeService.moreCandidateView.isShowing()) {
                this.imeService.moreCandidateView.dismiss();
            }
        } else {
            this.imeService.inputEventHandler.resetState();
        }
    }

    /**
     * Re-queries with command 41 at position 0. It returns true and enters core mode only when the
     * engine has candidates; otherwise the mode is left alone.
     */
    public final boolean queryAndRefresh() {
        this.output.count = 0;
        synchronized (Global.imeCore) {
            Global.imeCore.PlQueryCmd(0, 41);
            this.output.count = Global.imeCore.PlCount(0);
        }
        if (this.output.count > 0) {
            this.output.mode = 1;
            this.imeService.inputEventHandler.refreshInputState();
            return true;
        }
        return false;
    }

    /**
     * Adds one for an active operating bean and one for a cloud result, the extras that
     * updateSources may lay out as the -27 and -28 slots.
     */
    public void addExtraCount() {
        if (OperatingCandidateGlobal.hasCurrentBean()) {
            ++this.output.count;
        }
        if (CloudDataManager.getInstance().getResult() != null) {
            ++this.output.count;
        }
    }

    public boolean hasPendingQuery() {
        return this.pendingCmd >= 0;
    }

    /**
     * Engine count plus the extras, without changing mode.
     */
    public void refreshCountFromCore() {
        this.output.count = Global.imeCore.PlCount(0);
        this.addExtraCount();
    }

    /**
     * Enters core mode with the bare engine count and no extras.
     */
    public void setCoreCount() {
        this.output.count = Global.imeCore.PlCount(0);
        this.output.mode = 1;
    }

    public void setCount(final int count) {
        this.output.count = count;
    }

    /**
     * Runs the b-true path of queryCandidates, where the -2 argument is not used, then adds the
     * extras and enters core mode.
     */
    public void cancelPending() {
        if (this.hasPendingQuery()) {
            this.queryCandidates(-2, true);
            this.addExtraCount();
            this.output.mode = 1;
        }
    }

    /**
     * These single-count modes are provisional. Filling mode 10 or 11 replaces the count with the
     * URL list length.
     */
    public void setUrlListMode() {
        this.output.count = 1;
        this.output.mode = 10;
    }

    public void setSecondUrlMode() {
        this.output.count = 1;
        this.output.mode = 11;
    }

    public void setRawMode() {
        this.output.count = 1;
        this.output.mode = 7;
    }

    public void setQueryMode() {
        this.output.count = ((this.queryStrings != null) ? this.queryStrings.length : 0);
        this.output.mode = 4;
    }

    /**
     * The 9 is provisional; filling mode 3 replaces it with the length of Global.fixedSymbols.
     */
    public void setFixedMode() {
        this.output.count = 9;
        this.output.mode = 3;
    }

    public void clearCount() {
        this.output.count = 0;
    }

    public byte getMode() {
        return this.output.mode;
    }

    public void clearOperating() {
        OperatingCandidateGlobal.setCurrentBean(null);
    }

    /**
     * An operating bean that matches the candidate's value becomes current only when a quick
     * network check reports a network type above 0.
     */
    public void checkOperatingBean(final CoreString coreString) {
        final OperatingBean beanByKeyword = OperatingCandidateManager.getInstance().getBeanByKeyword(coreString.value);
        if (beanByKeyword != null) {
            NetworkStateUtils.updateNetworkStateQuick(this.imeService);
            if (Global.networkType > 0) {
                OperatingCandidateGlobal.setCurrentBean(beanByKeyword);
            }
        }
    }

    public boolean hasOperating() {
        return OperatingCandidateGlobal.hasCurrentBean();
    }

    public String getCandValue(final int n) {
        final CoreString queryString = this.getQueryString(n);
        return (queryString != null) ? queryString.value : null;
    }

    /**
     * Bounds-checked in both directions, so any n outside the array returns null.
     */
    public CoreString getQueryString(final int n) {
        return (this.queryStrings != null && n >= 0 && this.queryStrings.length > n) ? this.queryStrings[n] : null;
    }

    public void clearQueries() {
        this.queryStrings = null;
    }

    public boolean hasNoQueries() {
        return this.queryStrings == null;
    }

    /**
     * Loads query strings up to the engine count. The invert message fires when bit 0 of n agrees
     * with b, the minor bar is on and EmojiInvertManager.clearIfEnabled returns true. With b false
     * the count is capped at 15, and strings with a picture path are dropped in place.
     */
    public void loadQueries(final boolean b, final int n) {
        if (Global.imeCore != null) {
            synchronized (Global.imeCore) {
                final byte[] array = new byte[1];
                Global.imeCore.findBytes(array, 0, 9);
                int count = Global.imeCore.PlCount(0);
                if ((((n & 0x1) != 0x0 && b) || ((n & 0x1) == 0x0 && !b))
                        && ServiceLocator3.getState().isMinorCandEnabled() && EmojiInvertManager.clearIfEnabled()) {
                    EmojiInvertManager.sendDelayedMessage(1);
                }
                if (count > 0) {
                    if (!b) {
                        count = Math.min(count, 15);
                    }
                    this.queryStrings = new CoreString[count];
                    int kept = 0;
                    // A rejected string is overwritten by the next one in the same slot, so kept
                    // entries are packed at the front and the slot after them is nulled. For
                    // example, four strings where the second has a picture give [s0, s2, s3,
                    // null].
                    for (int index = 0; index < count; ++index) {
                        this.queryStrings[kept] = new CoreString();
                        Global.imeCore.getStrWithMode(this.queryStrings[kept], index);
                        if (b || AbsEmojiPicsManager.getInstance() == null || AbsEmojiPicsManager.getInstance().getPathIndex(this.queryStrings[kept].value) <= -1) {
                            ++kept;
                        }
                    }
                    if (kept < count) {
                        this.queryStrings[kept] = null;
                    }
                }
                else {
                    // With no candidates, the handwriting query is triggered when b is set, and
                    // the query list is cleared either way.
                    if (b) {
                        Global.queryHandWritingCmd();
                    }
                    this.clearQueries();
                }
            }
        }
    }

    /**
     * Unlike loadQueries, this queries with command 42 and keeps every string, with no cap or
     * filter.
     */
    public void loadQueriesFromCore() {
        if (Global.imeCore == null) {
            this.clearQueries();
            return;
        }
        synchronized (Global.imeCore) {
            Global.imeCore.PlQueryCmd(0, 42);
            final int count = Global.imeCore.PlCount(0);
            if (count > 0) {
                this.fillQueries(count);
            }
            else {
                this.clearQueries();
            }
        }
    }

    private void fillQueries(final int count) {
        this.queryStrings = new CoreString[count];
        for (int i = 0; i < count; ++i) {
            this.queryStrings[i] = new CoreString();
            Global.imeCore.getStrWithMode(this.queryStrings[i], i);
        }
    }

    public void setSavedCount(final int savedCount) {
        this.savedCount = savedCount;
    }

    public void clearSuggestions() {
        this.showCandidates = false;
        this.suggestedWords = null;
    }

    /**
     * Suggestions show only for a non-empty list while not suppressed.
     */
    void updateSuggestionFlag() {
        this.showCandidates = (this.suggestedWords != null && !this.suggestedWords.isEmpty() && !this.suppressed);
    }

    /**
     * Decides visibility in three stages. Feature flag 4 forces it on; otherwise it depends on
     * candidates or suggestions existing and n not being 6. If still hidden, showCandAlways,
     * active input with the bar enabled, or a supported input type 40 with hints and the bar
     * enabled can turn it on. Finally, with b false it stays on only when the minor bar is enabled
     * and stat is active.
     */
    public void updateVisibility(final int n, final boolean b, InputStatMac stat) {
        if (Global.featureFlags[4]) {
            this.showCandidates = true;
        }
        else {
            this.showCandidates = this.hasCandidates() && n != 6;
        }
        if (!this.showCandidates) {
            if (Global.showCandAlways) {
                this.showCandidates = true;
            }
            else if (stat.hasInput()) {
                this.showCandidates = Global.candBarEnabled;
            }
            else if (Global.isSupported() && stat.inputType == 40) {
                this.showCandidates = ImePref.isHintEnabled() && Global.candBarEnabled;
            }
        }
        if (this.showCandidates && !b && (!ServiceLocator3.getState().isMinorCandEnabled() || !stat.isActive())) {
            this.showCandidates = false;
        }
    }

    /**
     * OCR or smart-reply panels count as showing even when showCandidates is false.
     */
    public boolean isShowingCandidates() {
        return this.showCandidates || this.isOtherPanelShowing();
    }

    public boolean isOtherPanelShowing() {
        return OcrCandView.getInstance().isOcrActive() || SmartReplyManager.getInstance().isReplyShowing();
    }

    public CoreString getCurrentString() {
        return this.currentString;
    }

    /**
     * Copies into the existing instance, so holders of getCurrentString see the change.
     */
    public void setCurrentString(final CoreString coreString) {
        if (this.currentString != null) {
            this.currentString.copy(coreString);
        }
    }

    /**
     * The typed text becomes the current string's value, as InputBarState.fillCandidate does.
     */
    public void setInput(final String input) {
        this.currentString.value = input;
    }

    public void resetCandStrings() {
        this.candStrings = new CoreString[17];
    }

    public String getFirstQueryValue() {
        return (this.queryStrings != null && this.queryStrings.length > 0) ? this.queryStrings[0].value : null;
    }

    public boolean isSuppressed() {
        return this.suppressed;
    }

    public void setSuppressed(final boolean suppressed) {
        this.suppressed = suppressed;
    }

    /**
     * Only the output (count, mode, extras and nijigen chars) is copied. Arrays, the source map
     * and flags stay this object's own.
     */
    public void copyFrom(final CandState candState) {
        if (candState != null) {
            this.output.copy(candState.output);
        }
    }

    @Override
    public void copy(IImeState state) {
        // Other IImeState types are ignored.
        if (state instanceof CandState) {
            copyFrom((CandState) state);
        }
    }

    /**
     * Stores the engine's nijigen characters in the output, so copyFrom carries them along.
     */
    public void fetchNijigen() {
        if (Global.imeCore != null) {
            synchronized (Global.imeCore) {
                this.output.nijigenChars = Global.imeCore.PlKeywordFindNijigen();
            }
        }
    }

    public char[] getNijigenChars() {
        return this.output.nijigenChars;
    }

    public CoreString getFirstString() {
        final CoreString coreString = new CoreString();
        synchronized (Global.imeCore) {
            Global.imeCore.getStrWithMode(coreString, 0);
            return coreString;
        }
    }

    /**
     * Returns up to 16 engine strings. Reading stops at the first unavailable one, and the
     * remaining entries stay null.
     */
    public String[] getStringsArray() {
        String[] array = new String[16];
        final CoreString coreString = new CoreString();
        synchronized (Global.imeCore) {
            for (int i = 0; i < 16; ++i) {
                Global.imeCore.getStrWithMode(coreString, i);
                if (!coreString.isAvailable()) {
                    break;
                }
                array[i] = coreString.value;
            }
            return array;
        }
    }

    public boolean isExpanded() {
        return Global.candDisplayMode == 2;
    }

    /**
     * Core mode with at least one candidate.
     */
    public boolean isComposing() {
        return this.output.mode == 1 && this.output.count > 0;
    }

    /**
     * Modes 3, 6, 12, 13 and 15 list symbols instead of words.
     */
    public boolean isSymbolCand() {
        switch (this.output.mode) {
            case 3:
            case 6:
            case 12:
            case 13:
            case 15:
                return true;
            default:
                return false;
        }
    }

    public boolean hasCurrentCoreString() {
        return this.currentString != null && this.currentString.value != null;
    }

    /**
     * Commits the first displayed candidate's text; nothing happens when slot 0 is empty.
     */
    public void commitDefault() {
        final CoreString first = this.getCandString(0);
        if (first != null && first.value != null) {
            this.imeService.inputEventHandler.commitText(first.value);
        }
    }

    /**
     * Commits the input-bar text as typed, then fully resets this state.
     */
    public void commitEncase() {
        this.imeService.inputEventHandler.commitText(this.imeService.inputEventHandler.getInputBarState().getInputTextOrEmpty());
        this.resetState();
    }

    public boolean isSlideMode() {
        return this.slideMode;
    }

    public void setSlideMode(final boolean slideMode) {
        this.slideMode = slideMode;
    }

    public void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setGridMode(final boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setColumns(final int columns, final int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * Removes the core candidate at index n from the user words and reloads the count.
     */
    public void deleteAt(final int n) {
        if (Global.imeCore == null) {
            return;
        }
        final CoreString target = new CoreString();
        // Reading the word and deleting it happen inside one lock on the engine, and the count
        // with extras is reloaded afterwards.
        synchronized (Global.imeCore) {
            Global.imeCore.getStrWithMode(target, n);
            if (target.value != null) {
                // The word is sent to the engine as UTF-8 bytes.
                Global.imeCore.PlDeleteUsWord(target.value.getBytes(java.nio.charset.StandardCharsets.UTF_8), n, true);
            }
        }
        this.refreshCountFromCore();
    }

    /**
     * Turns keymap keys into rows of up to four chars for the engine's symbol reorder. getLength
     * gives the number of filled rows.
     */
    class SymParams
    {
        private KeyParam[] keys;
        private char[][] symbols;
        private int length;

        public SymParams(final KeyParam[] keys) {
            this.keys = keys;
        }

        public int getLength() {
            return this.length;
        }

        public char[][] getSymbols() {
            return this.symbols;
        }

        /**
         * Keys whose textValueId has 0xF in bits 16 to 23 are skipped. Other keys give their low
         * 16 bits as a char, and only chars that isWordCharacter accepts are kept. Each kept char
         * yields one null-padded row, or more than one for '(' and '…'.
         */
        public SymParams build() {
            this.length = 0;
            this.symbols = null;
            if (this.keys != null) {
                final ArrayMap<Character, Character> pairMap = new SymFilterHelper().getPairedBrackets();
                this.symbols = new char[this.keys.length][4];
                for (int i = 0; i < this.keys.length; ++i) {
                    boolean b = false;
                    if (this.keys[i] != null) {
                        b = ((this.keys[i].textValueId & 0xFF0000) != 0xF0000);
                    }
                    if (b) {
                        final char c = (char) (this.keys[i].textValueId & 0xFFFF);
                        if (!InputEventHandler.isWordCharacter(c, false)) {
                            continue;
                        }
                        // A char that is a key in the paired-bracket map gets its partner as the
                        // second char of its row.
                        boolean paired = false;
                        final Iterator<Map.Entry<Character, Character>> iterator = pairMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            final Map.Entry<Character, Character> entry = iterator.next();
                            if (c == entry.getKey().charValue()) {
                                this.symbols[this.length][0] = c;
                                this.symbols[this.length][1] = entry.getValue().charValue();
                                paired = true;
                                break;
                            }
                        }
                        if (!paired) {
                            // When '(' is not in the map, it gives a "()" row followed by a lone
                            // "(" row.
                            if ('(' == c) {
                                this.symbols[this.length][0] = c;
                                this.symbols[this.length][1] = ')';
                                this.symbols[this.length][2] = '\0';
                                this.symbols[this.length][3] = '\0';
                                ++this.length;
                                this.symbols[this.length][0] = c;
                                this.symbols[this.length][1] = '\0';
                            }
                            else if ('…' == c) {
                                this.symbols[this.length][0] = c;
                                this.symbols[this.length][1] = c;
                                this.symbols[this.length][2] = '\0';
                                this.symbols[this.length][3] = '\0';
                                ++this.length;
                                this.symbols[this.length][0] = '.';
                                this.symbols[this.length][1] = '.';
                                this.symbols[this.length][2] = '.';
                                this.symbols[this.length][3] = '\0';
                                ++this.length;
                                this.symbols[this.length][0] = c;
                                this.symbols[this.length][1] = '\0';
                            }
                            else {
                                this.symbols[this.length][0] = c;
                                this.symbols[this.length][1] = '\0';
                            }
                        }
                        // Shared tail: it pads and counts the last row written above, so each row
                        // is counted once.
                        this.symbols[this.length][2] = '\0';
                        this.symbols[this.length][3] = '\0';
                        ++this.length;
                    }
                }
                pairMap.clear();
            }
            return this;
        }
    }

    /**
     * Holds the count and mode that the filling and query methods read and write, plus the detail
     * list from loadCharInfo and the nijigen chars.
     */
    public class CandCoreOutput implements IImeState
    {
        /**
         * Number of candidates available in the current mode, including special slots in core
         * mode.
         */
        private int count;
        /**
         * Source selector read by fillCandidatesFull: 1 core, 3 fixed symbols, 4 query strings, 6
         * recent symbols, 7 raw input, 8 emoji parser, 10 and 11 URLs, 12, 13 and 15 text symbols,
         * 14 emoji packages. Mode 0 after reset shows nothing.
         */
        private byte mode;
        /**
         * Details for consecutive core indexes, rebuilt by loadCharInfo and consumed in order by
         * the mode 1 fill.
         */
        private List<CoreString> extraList;
        private char[] nijigenChars;

        public CandCoreOutput() {
            this.extraList = new ArrayList<CoreString>();
        }

        @Override
        public void reset() {
            this.count = 0;
            this.mode = 0;
            this.nijigenChars = null;
            this.extraList.clear();
        }

        /**
         * Each detail string is copied into a new CoreString and the nijigen array is cloned.
         * Input that is not a CandCoreOutput is ignored.
         */
        public void copy(final IImeState imeState) {
            if (imeState != null && imeState instanceof CandCoreOutput) {
                final CandCoreOutput candCoreOutput = (CandCoreOutput) imeState;
                this.extraList.clear();
                for (int i = 0; i < candCoreOutput.extraList.size(); ++i) {
                    final CoreString coreString = new CoreString();
                    coreString.copy(candCoreOutput.extraList.get(i));
                    this.extraList.add(coreString);
                }
                if (candCoreOutput.nijigenChars != null) {
                    this.nijigenChars = candCoreOutput.nijigenChars.clone();
                }
                else {
                    this.nijigenChars = null;
                }
                this.count = candCoreOutput.count;
                this.mode = candCoreOutput.mode;
            }
        }
    }
}
