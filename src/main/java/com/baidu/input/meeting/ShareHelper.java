/*
 * Shows a share dialog for a note and builds the note's plain-text body from voiceprint beans.
 * Only one dialog is tracked, and a new request first dismisses the one on screen.
 */
package com.baidu.input.meeting;

import android.text.TextUtils;
import android.view.View;

import com.baidu.input.meeting.bean.VoicePrintBean;
import com.baidu.input.meeting.share.NoteShareDialog;
import com.baidu.input.meeting.share.NoteShareHandler;

import java.util.List;

/**
 * 笔记分享的帮助类
 */

public class ShareHelper {
    private NoteShareDialog shareDialog;

    /**
     * 显示分享对话框
     */
    public void showShareDialog(View parent, String title, String content) {
        if (isShowing()) {
            shareDialog.dismiss();
        }
        // A new dialog is created on each call rather than reused.
        shareDialog = new NoteShareDialog(parent.getContext());
        shareDialog.show(parent, buildShareContent(title, content));
    }

    /**
     * 销毁对话框
     */
    public void dismiss() {
        if (isShowing()) {
            shareDialog.dismiss();
        }
    }

    private boolean isShowing() {
        return shareDialog != null && shareDialog.isShown();
    }

    private NoteShareHandler.ShareContent buildShareContent(String title, String content) {
        NoteShareHandler.ShareContent shareContent = new NoteShareHandler.ShareContent();
        shareContent.title = title;
        shareContent.description = content;
        return shareContent;
    }

    /**
     * Writes each speaker's nickname and text on separate lines, skipping any that are empty.
     */
    public String buildShareText(List<VoicePrintBean> voicePrintBeans, String title) {
        StringBuilder sb = new StringBuilder();
        boolean isEmpty = true;

        for (VoicePrintBean vo : voicePrintBeans) {
            if (!TextUtils.isEmpty(vo.getNickName())) {
                sb.append(vo.getNickName()).append('\n');
            }
            if (!TextUtils.isEmpty(vo.getContent())) {
                sb.append(vo.getContent()).append('\n');
                isEmpty = false;
            }
        }
        // If no bean had text the result is empty, even when nicknames were written. For a single
        // bean with nickname A and no content, the result is "".
        if (isEmpty) {
            sb.setLength(0);
        }
        return sb.toString();
    }
}
