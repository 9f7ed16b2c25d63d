/*
 * Keeps process-wide static state about the entrance that opened the voice panel, plus a touch
 * point, a pending flag and a free-standing flag. Setting an entrance from the voice set (0, 1, 2,
 * 5, 6 or 11) raises the pending flag. The flag stays raised until clearPending, even if another
 * entrance is set later. isPendingVoice therefore re-checks the current entrance as well as the
 * flag. setPoint stores coordinates and forces entrance 0, and −1 means no entrance.
 */
package com.baidu.input.ime.editor.popupdelegate;

public final class VoicePanelEntranceManager {

    /**
     * isEntranceNone treats any negative value as no entrance, not only the −1 that clearEntrance
     * sets.
     */
    private static int sEntrance = -1;
    private static int []point = new int[2];
    private static boolean ispend = false;
    private static boolean isFlag = false;

    public static int getEntrance() {
        return sEntrance;
    }

    public static void setEntrance(int entrance) {
        sEntrance = entrance;
        // Setting a non-voice entrance, clearEntrance included, leaves ispend as it was.
        if (isVoiceEntrance()) {
            ispend = true;
        }
    }

    public static void setPoint(int x, int y) {
        setEntrance(0);
        point[0] = x;
        point[1] = y;
    }

    public static boolean isEntranceNone() {
        return sEntrance < 0;
    }

    public static void clearEntrance() {
        setEntrance(-1);
    }

    public static int getPointX() {
        return point[0];
    }

    public static int getPointY() {
        return point[1];
    }

    public static boolean isPendingVoice() {
        return (isVoiceEntrance() && ispend);
    }

    public static boolean isPendingFirst() {
        return sEntrance == 0 && ispend;
    }

    private static boolean isVoiceEntrance() {
        // The voice set includes 5 but not 4, while the input set below includes 4 but not 5; the
        // other members are shared.
        return (sEntrance == 0 || sEntrance == 2 || sEntrance == 1
                        || sEntrance == 5 || sEntrance == 6 || sEntrance == 11);
    }

    public static void clearPending() {
        ispend = false;
    }

    public static boolean isInputEntrance() {
        return (sEntrance == 0 || sEntrance == 2 || sEntrance == 1
                        || sEntrance == 4 || sEntrance == 6 || sEntrance == 11);
    }

    public static boolean getFlag() {
        return isFlag;
    }

    public static void setFlag(boolean flag) {
        isFlag = flag;
    }

    public static boolean isSpecialEntrance() {
        return sEntrance == 10;
    }

}
