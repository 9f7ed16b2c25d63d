/*
 * Event asking the IME to open a voice entry, but only while the request still matches the live
 * editor. showDelegate compares each filter that was set (package name, editor id, input type)
 * with the current IME state. If they all match, it records an entrance value and either sends a
 * key to the input handler or opens the tiny voice entry. A null or empty package and negative ids
 * match anything.
 */
package com.baidu.input.ime.searchservice.event;

import android.text.TextUtils;

import com.baidu.input.eventbus.IEvent;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;

public class DelegateShowReqEvent implements IEvent {
    public static final byte TYPE_VOICE = 0;
    public static final byte TYPE_TINY_VOICE = 1;

    private byte mDelegateType;
    private String mPackageName;
    private int mEditorId;
    private int mInputType;
    private boolean mIsImmeStartVoice;

    /**
     * Type -1 matches neither TYPE_VOICE nor TYPE_TINY_VOICE, so showDelegate does nothing for an
     * event built this way.
     */
    public DelegateShowReqEvent() {
        this((byte) -1);
    }

    public DelegateShowReqEvent(byte type) {
        this(type, null, -1, -1, false);
    }

    public DelegateShowReqEvent(byte type, String packageName, int editorId, int inputType,
                                boolean isImmeStartVoice) {
        this.mDelegateType = type;
        this.mPackageName = packageName;
        this.mEditorId = editorId;
        this.mInputType = inputType;
        this.mIsImmeStartVoice = isImmeStartVoice;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    public byte getDelegateType() {
        return this.mDelegateType;
    }

    public void showDelegate() {
        // Example: new DelegateShowReqEvent(TYPE_VOICE) has a null package and -1 for both the
        // editor id and the input type, so all three tests pass and the voice branch runs.
        if ((TextUtils.isEmpty(this.mPackageName) || this.mPackageName.equals(Global.getCurrentPackageName()))
                && (this.mEditorId < 0 || Global.imeService.fieldId == this.mEditorId)
                && (this.mInputType < 0 || ImeBaseGlobal.getInputType() == this.mInputType)) {
            if (this.mDelegateType == TYPE_VOICE) {
                if (Global.imeService != null && Global.imeService.inputEventHandler != null) {
                    // The entrance value recorded before the key is sent depends on whether voice
                    // should start immediately.
                    if (!this.mIsImmeStartVoice) {
                        VoicePanelEntranceManager.setEntrance(4);
                    } else {
                        VoicePanelEntranceManager.setEntrance(6);
                    }
                    Global.imeService.inputEventHandler.handleKey(72);
                }
            } else if (this.mDelegateType == TYPE_TINY_VOICE) {
                if (Global.imeService != null) {
                    VoicePanelEntranceManager.setEntrance(10);
                    Global.imeService.clickTinyVoice(true);
                }
            }
        }
    }
}
