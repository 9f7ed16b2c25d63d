/*
 * Builds a tag editor filled by voice: a fake editor from view_custom_tag_panel with a clear
 * button, with the TinyVoiceInputView root below it. Text reaches the editor through a
 * SearchInputConnection registered as the IME service's fake input connection. Its filter caps the
 * total at seven characters. Becoming visible registers the connection again, and becoming hidden
 * empties the editor and releases the current fake connection. Confirm and cancel come from the
 * voice view through setOnConfirmListener.
 */
package com.baidu.input.ime.aremotion.voiceinput;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.fakeview.FakeEditorView;
import com.baidu.input.fakeview.FakeInputConnection;
import com.baidu.input.fakeview.OnFilterListener;
import com.baidu.input.ime.searchservice.SearchInputConnection;
import com.baidu.input.inputconnection.InputConnectionEvent;
import com.baidu.input.pub.Global;

public class CustomTagByVoicePanel extends LinearLayout {
    private FakeEditorView et;
    private TinyVoiceInputView voiceView;

    private SearchInputConnection inputConnection;

    public CustomTagByVoicePanel(Context context) {
        super(context);
        init();
    }

    public CustomTagByVoicePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters: the editor must be found before initInputConnection binds the connection to
     * it, and voiceView must exist before setOnConfirmListener is called.
     */
    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_tag_panel, this, true);
        et = (FakeEditorView) findViewById(R.id.edit_text);
        initInputConnection();
        voiceView = new TinyVoiceInputView(getContext());
        findViewById(R.id.clear).setOnClickListener(v -> clearText());
        addView(voiceView.getRootView(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public String getTag() {
        return et.getText().toString();
    }

    public void setOnConfirmListener(TinyVoiceInputView.IOnConfirm onConfirm) {
        voiceView.setOnConfirmListener(onConfirm);
    }

    public void initInputConnection() {
        if (inputConnection == null) {
            // The connection is created once and reused. The TextView passed in is a new one that
            // is never added to the layout.
            inputConnection = new SearchInputConnection(et, new TextView(getContext()), true) {
                @Override
                protected void onClearText(boolean isResponse) {
                    // This calls the connection's own clearText(boolean), not the panel's
                    // no-argument clearText.
                    clearText(isResponse);
                }
            };
            inputConnection.setFilterListener(new OnFilterListener() {
                @Override
                public String filterText(String res, String suffix) {
                    if (!TextUtils.isEmpty(res)) {
                        ExtractedText beforeExtractedText = inputConnection != null ? inputConnection.getExtractedText(new ExtractedTextRequest(), 0) : null;
                        String beforeText = null;
                        int strLen = 0;  //当前字符串长度
                        if (beforeExtractedText != null) {
                            beforeText = String.valueOf(beforeExtractedText.text);
                            strLen = TextUtils.isEmpty(beforeText) ? 0 : beforeText.length();
                            // Text that already ends in the suffix is counted without it, so the
                            // suffix does not count against the limit.
                            if (!TextUtils.isEmpty(suffix) && beforeText.endsWith(suffix)) {
                                beforeText = beforeText.substring(0, beforeText.length() - suffix.length());
                                strLen = beforeText.length();
                            }
                        }

                        //待输入的长度
                        if (res.length() + strLen > 7) {
                            //输入的截断
                            int newStrLen = 7 - strLen + 1;
                            // newStrLen is below zero only when more than eight characters exist;
                            // then the editor is cleared and, for example, 9 existing chars give
                            // back their first 6. Otherwise the input is cut so the total is 7,
                            // with no toast here.
                            if (newStrLen < 0) {//已经超过
                                int index = TextUtils.getOffsetBefore(beforeText, 7);//已经输入的合适字符结尾位置
                                // This resolves to the panel's clearText(), which sends clear_text
                                // through the current fake connection.
                                clearText();
                                res = beforeText.substring(0, index);
                            } else {
                                int index = TextUtils.getOffsetBefore(res, newStrLen);//待输入合适的字符结尾位置
                                res = res.substring(0, index);
                            }
                        }
                    }
                    return res;
                }
            });
        }
        // This runs on every call, not just the first, so showing the panel again re-registers the
        // same connection.
        Global.imeService.setFakeInputConnection(inputConnection);

        // InputConnectionEvent(1) is posted only while the current connection is not yet a fake
        // one. releaseInputConnection posts event 0.
        if (!(Global.imeService.getCurrentInputConnection() instanceof FakeInputConnection)) {
            InnerEventBus.getInstance().post(
                    new InputConnectionEvent(1)
            );
        }
    }

    private void clearText(){
        if(Global.imeService.getCurrentInputConnection() instanceof FakeInputConnection) {
            ((FakeInputConnection) Global.imeService
                    .getCurrentInputConnection())
                    .performPrivateCommand("clear_text", null);
        }
    }

    /**
     * Does nothing unless the current connection is fake. It does not call
     * setFakeInputConnection(null).
     */
    public void releaseInputConnection() {
        if(Global.imeService.getCurrentInputConnection() instanceof FakeInputConnection) {
            ((FakeInputConnection) Global.imeService
                    .getCurrentInputConnection()).clearText(false);
            InnerEventBus.getInstance().post(
                    new InputConnectionEvent(0));
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == VISIBLE) {
            initInputConnection();
        } else {
            // The editor is emptied before release, so a hidden panel returns an empty tag.
            et.setText("");
            releaseInputConnection();
        }
        super.onVisibilityChanged(changedView, visibility);
    }
}
