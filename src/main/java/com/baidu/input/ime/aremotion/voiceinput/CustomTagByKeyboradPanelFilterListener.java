/*
 * Limits keyboard input into the tag editor to seven characters in total. filterText measures the
 * panel connection's current text, leaving out a trailing suffix, and trims the incoming text to
 * fit, with a toast. If the existing text is already longer than eight characters, it clears the
 * editor and returns the start of that text instead.
 */
package com.baidu.input.ime.aremotion.voiceinput;

import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.baidu.input.R;
import com.baidu.input.fakeview.OnFilterListener;
import com.baidu.input.pub.KeyboardToastCompat;

class CustomTagByKeyboradPanelFilterListener implements OnFilterListener {
    CustomTagByKeyboradPanel panel;

    @Override
    public String filterText(String res, String suffix) {
        CustomTagByKeyboradPanel thisObj = panel;
        if (!TextUtils.isEmpty(res)) {
            ExtractedText beforeExtractedText = thisObj.inputConnection != null ? thisObj.inputConnection.getExtractedText(new ExtractedTextRequest(), 0) : null;
            String beforeText = null;
            int strLen = 0;
            if (beforeExtractedText != null) {
                beforeText = String.valueOf(beforeExtractedText.text);
                strLen = TextUtils.isEmpty(beforeText) ? 0 : beforeText.length();
                if (!TextUtils.isEmpty(suffix) && beforeText.endsWith(suffix)) {
                    beforeText = beforeText.substring(0, beforeText.length() - suffix.length());
                    strLen = beforeText.length();
                }
            }

            //待输入的长度
            if (res.length() + strLen > 7) {
                //输入的截断
                int newStrLen = 7 - strLen + 1;
                // This branch is reached only when more than eight characters exist, so beforeText
                // is non-null here. Nine existing characters are cleared, and their first 6 are
                // returned.
                if (newStrLen < 0) {//已经超过
                    int index = TextUtils.getOffsetBefore(beforeText, 7);//已经输入的合适字符结尾位置
                    panel.clearText();
                    res = beforeText.substring(0, index);
                } else {
                    // The +1 in newStrLen offsets getOffsetBefore stepping back one char. With 5
                    // chars present and "abcd" arriving, newStrLen is 3 and index is 2, so "ab"
                    // brings the total to 7.
                    int index = TextUtils.getOffsetBefore(res, newStrLen);//待输入合适的字符结尾位置
                    KeyboardToastCompat.showToast(R.string.aremotion_voice_input_max, false);
                    res = res.substring(0, index);
                }
            }
        }
        return res;
    }
}
