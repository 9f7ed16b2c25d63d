package com.baidu.input.gamekeyboard;

import com.baidu.input.gamekeyboard.corpus.EditGameCorpusWindow;
import com.baidu.input.gamekeyboard.corpus.EditLayout;

/**
 * The type Game corpus setting.
 */
public class GameCorpusSetting {

    /** whether corpus enabled. */
    private static boolean corpusEnabled;

    /** whether history enabled. */
    private static boolean historyEnabled;

    /** whether whitelist ready. */
    private static boolean whitelistReady;

    /** current uid. */
    private static String currentUid;

    /** current selected index. */
    private static int selectionIndex;

    /** default record type. */
    private static int recordType = 3;

    /** default tab type. */
    private static int tabType = 3;

    /** default popup mode type. */
    private static int modeType = 0;

    /** default edit entry index. */
    private static int editIndex = 0;

    /** default focus edit entry index. */
    private static int focusIndex = -1;

    /** the edit window instance. */
    private static EditGameCorpusWindow editWindow;

    /**
     * Held statically like editWindow, so the layout stays referenced until it is replaced or set
     * to null.
     */
    private static EditLayout editLayout;

    /** Set corpus enabled.
     *
     * @param enabled the enabled
     */
    public static void setCorpusEnabled(boolean enabled) {
        corpusEnabled = enabled;
    }

    /** Get corpus enabled.
     *
     * @return the boolean
     */
    public static boolean getCorpusEnabled() {
        return corpusEnabled;
    }

    /** Set history enabled.
     *
     * @param enabled the enabled
     */
    public static void setHistoryEnabled(boolean enabled) {
        historyEnabled = enabled;
    }

    /** Get history enabled.
     *
     * @return the boolean
     */
    public static boolean getHistoryEnabled() {
        return historyEnabled;
    }

    /** Set whitelist ready.
     *
     * @param ready the ready
     */
    public static void setWhitelistReady(boolean ready) {
        whitelistReady = ready;
    }

    /** Get whitelist ready.
     *
     * @return the boolean
     */
    public static boolean getWhitelistReady() {
        return whitelistReady;
    }

    /** Set current uid.
     *
     * @param uid the uid
     */
    public static void setCurrentUid(String uid) {
        // Set from the current package name and used as the key for corpus loads, saves and stat
        // events.
        currentUid = uid;
    }

    /** Get current uid.
     *
     * @return the string
     */
    public static String getCurrentUid() {
        return currentUid;
    }

    /** Set selection index.
     *
     * @param index the index
     */
    public static void setSelectionIndex(int index) {
        selectionIndex = index;
    }

    /** Get selection index.
     *
     * @return the int
     */
    public static int getSelectionIndex() {
        return selectionIndex;
    }

    /** Set record type.
     *
     * @param type the type
     */
    public static void setRecordType(int type) {
        // Updates memory only, while GameCorpusPresenter.setRecordType also persists the value.
        // The default 3 matches the presenter's stored default.
        recordType = type;
    }

    /** Get record type.
     *
     * @return the int
     */
    public static int getRecordType() {
        return recordType;
    }

    /** Set tab type.
     *
     * @param type the type
     */
    public static void setTabType(int type) {
        // Tab types follow GameCorpusPresenter.onTabSelected: 1 to 4.
        tabType = type;
    }

    /** Get tab type.
     *
     * @return the int
     */
    public static int getTabType() {
        return tabType;
    }

    /** Set edit window.
     *
     * @param window the window
     */
    public static void setEditWindow(EditGameCorpusWindow window) {
        // This static reference outlives the window unless it is cleared with null.
        editWindow = window;
    }

    /** Get edit window.
     *
     * @return EditGameCorpusWindow
     */
    public static EditGameCorpusWindow getEditWindow() {
        return editWindow;
    }

    /** Set mode type.
     *
     * @param type the type
     */
    public static void setModeType(int type) {
        // Set to 1 when an edit window opens.
        modeType = type;
    }

    /** Get mode type.
     *
     * @return the int
     */
    public static int getModeType() {
        return modeType;
    }

    public static void setEditLayout(EditLayout layout) {
        editLayout = layout;
    }

    public static EditLayout getEditLayout() {
        return editLayout;
    }

    /** Set edit index.
     *
     * @param index the index
     */
    public static void setEditIndex(int index) {
        editIndex = index;
    }

    /** Get edit index.
     *
     * @return the int
     */
    public static int getEditIndex() {
        return editIndex;
    }

    /** Set focus index.
     *
     * @param index the index
     */
    public static void setFocusIndex(int index) {
        // -1 means no entry has focus, and the presenter sets it when a new entry starts.
        focusIndex = index;
    }

    /** Get focus index.
     *
     * @return the int
     */
    public static int getFocusIndex() {
        return focusIndex;
    }

}
