/*
 * Shows a caller-supplied content view above a tag editor with clear and confirm buttons, and
 * takes over the input method's keymap so typing fills that editor. initInputConnection must run
 * before typing. It registers a keymap interceptor that moves the keymap view into this panel on
 * the first hide request. It also routes input through a SearchInputConnection whose filter caps
 * the tag at 7 characters. releaseInputConnection undoes this and runs whenever the panel is
 * hidden or detached, and getTag reads back the editor text.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.cocomodule.input.IBaseInput;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.util.EmotionToastUtil;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.ime.searchservice.SearchInputConnection;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.fakeview.FakeEditorView;
import com.baidu.input.fakeview.FakeInputConnection;
import com.baidu.input.ime.viewmanager.KeymapViewManager;
import com.baidu.input.inputconnection.InputConnectionEvent;

/**
 * 自定义标签输入面板，内嵌键盘进行输入
 */
public class CustomTagByKeyboradPanel extends LinearLayout implements TextWatcher {

    /**
     * Reset by releaseInputConnection so the next hide request moves the keymap into the panel
     * again.
     */
    private boolean keymapShown;
    private FrameLayout contentContainer;
    private ViewGroup.LayoutParams contentLayoutParams;
    private FakeEditorView editor;
    private View clearButton;
    private View confirmButton;
    private android.view.View.OnClickListener confirmClickListener;
    private SearchInputConnection searchInputConnection;
    private IKeyboardInputController.OnKeymapChangeInterceptor keymapInterceptor;
    private IKeyboardInputController inputController;

    public CustomTagByKeyboradPanel(Context context, View contentView, int width, int height) {
        super(context);

        setOrientation(VERTICAL);

        contentContainer = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_custom_tag_panel,
                null);
        contentLayoutParams = new ViewGroup.LayoutParams(width, height);
        // The content view sits at index 0 of the container; replaceContent relies on that and
        // reuses these layout params.
        contentContainer.addView(contentView, 0, contentLayoutParams);
        addView(contentContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        inputController = ServiceLocator2.getService(IInputCore.class).createInputController();
        // The editor and buttons come from the inflated container and are found after it is added
        // to this panel.
        editor = (FakeEditorView) findViewById(R.id.edit_text);
        editor.addTextChangedListener(this);
        editor.setInputType(1952);
        editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editor.setSearchEditorCursorListener(new FakeEditorView.SearchEditorCursorListener() {
            @Override
            public void onSearch(CharSequence text) {
                // The editor's search action is handled as a tap on the confirm button.
                confirmButton.performClick();
            }

            @Override
            public void onTextCursorMoved(int position, CharSequence text) {

            }

            @Override
            public void onCursorUpdated(int selStart, int selEnd, int oldSelStart, int oldSelEnd, int candidatesStart,
                    int candidatesEnd) {

            }

            @Override
            public void onTouchReleased() {

            }
        });

        clearButton = findViewById(R.id.clear);
        // Refreshes the keyboard first, then clears through the fake input connection rather than
        // the editor directly.
        clearButton.setOnClickListener(v -> {
            if (inputController != null) {
                inputController.refreshKeyboard();
            }
            clearText();
        });

        confirmButton = findViewById(R.id.btn_confirm);
        keymapInterceptor = new IKeyboardInputController.OnKeymapChangeInterceptor() {
            @Override
            public boolean shouldInterceptShow() {
                return false;
            }

            @Override
            public boolean shouldInterceptHide() {
                // Only the first hide request after initInputConnection moves the keymap. It
                // resets the view switcher, moves the keymap to this panel in its current state,
                // detaches its view and appends it below the editor at full width, with
                // Global.screenWidth as its height. Returning true blocks each hide while the
                // interceptor is registered.
                if (!keymapShown) {
                    ServiceLocator2.getService(IPanel.class).getViewSwitchManager().reset();
                    KeymapViewManager keymapViewManager = ServiceLocator2.getService(IPanel.class)
                            .getKeymapViewManager();
                    keymapViewManager.moveKeymap(CustomTagByKeyboradPanel.this, keymapViewManager.getKeymapState());
                    View keymapView = keymapViewManager.getKeymapView();
                    removeFromParent(keymapView);
                    addView(keymapView, ViewGroup.LayoutParams.MATCH_PARENT, Global.screenWidth);
                    keymapShown = true;
                }
                return true;
            }
        };
        confirmButton.setOnClickListener(view -> {
            // 判断字符是否超过7，设置toast
            String tagName = getTag();
            // The toast only warns; the confirm listener runs either way with the over-long text.
            if (!TextUtils.isEmpty(tagName) && tagName.length() > 7) {
                ToastUtil.showTextRes(getContext(), R.string.aremotion_voice_input_max, Toast.LENGTH_SHORT);
            }
            if (confirmClickListener != null) {
                confirmClickListener.onClick(view);
            }
        });
    }

    public void replaceContent(View contentView) {
        // Replaces index 0 only, keeping the editor row and the original width and height.
        contentContainer.removeViewAt(0);
        contentContainer.addView(contentView, 0, contentLayoutParams);
    }

    public void setOnConfirmClick(OnClickListener listener) {
        confirmClickListener = listener;
    }

    public void initInputConnection() {
        inputController.addKeymapInterceptor(keymapInterceptor);

        // Created once and kept, so repeated calls reuse the same connection and filter.
        if (searchInputConnection == null) {
            searchInputConnection = new SearchInputConnection(editor, new TextView(getContext()), true);
            searchInputConnection.setFilterListener((text, compose) -> {
                if (!TextUtils.isEmpty(text)) {
                    ExtractedText extractedText = (searchInputConnection != null) ? searchInputConnection
                            .getExtractedText(new ExtractedTextRequest(), 0) : null;
                    String commitString = null;
                    int currentLength = 0;
                    if (extractedText != null) {
                        // The extracted text includes any composing text at its end; that part is
                        // cut off so only committed characters count, e.g. "abcdefg" with
                        // composing "fg" counts 5.
                        commitString = String.valueOf(extractedText.text);
                        currentLength = TextUtils.isEmpty(commitString) ? 0 : commitString.length();
                        if (!TextUtils.isEmpty(compose)) {
                            if (commitString.endsWith(compose)) {
                                commitString = commitString.substring(0, commitString.length() - compose.length());
                                currentLength = commitString.length();
                            }
                        }
                    }

                    if (Macro.DEBUG) {
                        BDLog.d("onLimitText, input text is " + text + ", extractedText is (commit=" + commitString
                                + ", composing=" + compose + "), commitNum is " + currentLength);
                    }

                    if (text.length() + currentLength > 7) {
                        // Room left plus one, passed to getOffsetBefore so a surrogate pair isn't
                        // split: with 5 committed and input "xyz", addCount is 3 and offset 2, so
                        // "xy" is kept for a total of 7. At 8 committed, addCount is 0 and the
                        // input becomes empty.
                        int addCount = 7 - currentLength + 1;
                        // 如果已经超出7个字则同时删除自身
                        if (addCount < 0) {
                            // With more than 8 committed characters the editor is cleared and its
                            // first 7 committed characters return as the new input, e.g. 10
                            // committed gives offset 7.
                            int offset = TextUtils.getOffsetBefore(commitString, 7 + 1);
                            clearText();
                            text = commitString.substring(0, offset);
                        } else {
                            int offset = TextUtils.getOffsetBefore(text, addCount);
                            EmotionToastUtil.showToast(R.string.aremotion_voice_input_max, false);
                            text = text.substring(0, offset);
                        }
                    }
                }

                return text;
            });
        }

        ServiceLocator2.getService(IBaseInput.class).setFakeInputConnection(searchInputConnection);
        // The event is posted only when the current connection isn't already a fake one.
        if (!(Emotion.getIme().getCurrentInputConnection() instanceof FakeInputConnection)) {
            InnerEventBus.getInstance().post(new InputConnectionEvent(1));
        }
        inputController.showLanguageLayout();
        // Prefs and cloud input are switched off while the panel owns the keyboard.
        inputController.setPrefEnabled(false);
        inputController.setCloudInputEnabled(false);
    }

    private void clearText() {
        if (Emotion.getIme().getCurrentInputConnection() instanceof FakeInputConnection) {
            ((FakeInputConnection) Emotion.getIme().getCurrentInputConnection())
                    .performPrivateCommand("clear_text", null);
        }
    }

    public void releaseInputConnection() {
        keymapShown = false;
        // Tears down only while a fake connection is current; keymapShown is reset either way.
        if (Emotion.getIme().getCurrentInputConnection() instanceof FakeInputConnection) {
            ((FakeInputConnection) Emotion.getIme().getCurrentInputConnection()).clearText(false);
            InnerEventBus.getInstance().post(new InputConnectionEvent(0));
            inputController.addKeymapInterceptor(null);
            inputController.restoreAndClear(false);
        }
    }

    @Override
    public String getTag() {
        return editor.getText().toString();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Any change away from visible releases the connection before the superclass handles the
        // change.
        if (visibility != View.VISIBLE) {
            releaseInputConnection();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseInputConnection();
        super.onDetachedFromWindow();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean empty = TextUtils.isEmpty(s);
        // The clear button is shown only while the editor has text.
        clearButton.setVisibility(empty ? GONE : VISIBLE);
    }

    private void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
