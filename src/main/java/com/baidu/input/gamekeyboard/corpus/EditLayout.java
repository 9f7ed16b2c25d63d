/*
 * A panel for creating or editing one corpus entry, with a title, an editor, a
 * remaining-characters counter and close, cancel and confirm buttons. Outside tiny voice state it
 * installs a SearchInputConnection as the IME's fake input connection, so keyboard input lands in
 * the editor; a filter caps the text at 30 characters. setMessage loads the text and picks a build
 * or edit title from the edit index. Each button reports to the OnEditListener and then releases
 * the connection and editor, except a blank confirm. The view registers itself with
 * GameCorpusSetting when built.
 */
package com.baidu.input.gamekeyboard.corpus;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.fakeview.FakeInputConnection;
import com.baidu.input.fakeview.OnFilterListener;
import com.baidu.input.gamekeyboard.GameCorpusPresenter;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.gamekeyboard.widget.GameCorpusEditor;
import com.baidu.input.ime.searchservice.SearchInputConnection;
import com.baidu.input.inputconnection.InputConnectionEvent;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;

public class EditLayout extends RelativeLayout implements View.OnClickListener {

    private View cancelView;
    private View confirmView;
    private View closeView;
    private ImeTextView titleView;
    private GameCorpusEditor editor;
    private ImeTextView limitTipView;
    private OnEditListener listener;
    private String message;
    private int mType;
    /**
     * Created only by initInputConnection, which initView calls only outside tiny voice state;
     * while it is null, setMessage can neither fill nor clear the editor.
     */
    private SearchInputConnection inputConnection;

    public EditLayout(Context context) {
        this(context, null);
    }

    public EditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setTitle(getContext().getString(R.string.game_corpus_title,
                getContext().getString(R.string.build)));
    }

    public void setListener(OnEditListener listener) {
        this.listener = listener;
    }

    public void setTitle(String s) {
        if (titleView != null) {
            titleView.setText(s);
        }
    }

    /**
     * The text goes in through the input connection's commitText and not through the editor
     * directly. An empty message sends the private command clear_text instead. Edit index 0 means
     * a new entry, with the close button hidden; any other index means editing an existing entry.
     */
    public void setMessage(String message) {
        if (editor != null) {
            this.message = message;
            if (!TextUtils.isEmpty(message)) {
                if (inputConnection != null) {
                    inputConnection.commitText(message, 0);
                }
            } else if (inputConnection != null) {
                inputConnection.performPrivateCommand("clear_text", null);
            }
            mType = GameCorpusSetting.getEditIndex();
            if (mType == 0) {
                // build
                closeView.setVisibility(GONE);
                setTitle(getContext().getString(R.string.game_corpus_title,
                        getContext().getString(R.string.build)));
            } else {
                // edit
                closeView.setVisibility(VISIBLE);
                setTitle(getContext().getString(R.string.game_corpus_title,
                        getContext().getString(R.string.edit)));
            }
        }
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.layout_game_corpus_edit_float, this);
        titleView = (ImeTextView) view.findViewById(R.id.tv_title);
        editor = (GameCorpusEditor) view.findViewById(R.id.et_content);
        editor.setCursorColor(0xffffffff);
        editor.setHint(null);
        editor.setImeOptions(EditorInfo.IME_ACTION_NONE);
        limitTipView = (ImeTextView) view.findViewById(R.id.tv_limit_tip);

        cancelView = view.findViewById(R.id.tv_cancel);
        confirmView = view.findViewById(R.id.tv_confirm);
        View bottomView = view.findViewById(R.id.ll_bottom);
        closeView = view.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        final LayoutParams contentParams = (LayoutParams) editor.getLayoutParams();
        final LayoutParams bottomParams = (LayoutParams) bottomView.getLayoutParams();

        /**
         * 类功能:非大语音状态，不是软键盘，需要自定义输入框，以处理输入信息
         */
        if (GameCorpusPresenter.isTinyVoiceState()) {
            view.setBackgroundResource(0);
            contentParams.height = (int) DensityUtils2.dpToPxPrecise(79.5);
            bottomParams.height = (int) DensityUtils2.dpToPxPrecise(33.3);
            editor.setBackgroundResource(R.drawable.bg_image_game_corpus_float);
        } else {
            view.setBackgroundResource(R.drawable.game_corpus_edit_stroke);
            contentParams.height = (int) DensityUtils2.dpToPxPrecise(53.3);
            editor.setBackgroundResource(R.drawable.bg_image_game_corpus_edit);
            initInputConnection();
        }

        editor.setLayoutParams(contentParams);
        editor.setPadding(
                GameCorpusPresenter.getRowPadding(), GameCorpusPresenter.getRowPadding(),
                GameCorpusPresenter.getRowPadding(), GameCorpusPresenter.getRowPadding());
        editor.setTypeface(TypefaceUtils.getInstance().getTypeface());

        setTextChangedListener();

        // Focus is requested and the layout is registered with GameCorpusSetting only after the
        // editor and listeners are ready.
        requestFocus();
        GameCorpusSetting.setEditLayout(this);
    }

    private void setTextChangedListener() {
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 28 characters shows 2. Anything over 30 shows 0, and 26 or fewer
                // hides the counter.
                int length = s.length();
                if (length > 26) {
                    // 超过了临界值，需要显示当前最大可输入字数
                    limitTipView.setVisibility(VISIBLE);
                    int remain = 30 - length >= 0 ? 30 - length : 0;
                    limitTipView.setText(String.valueOf(remain));
                } else {
                    limitTipView.setText(null);
                    limitTipView.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Close and cancel both reset the candidates and release. Close also passes the editor's
        // current text and the focus index, while cancel passes nothing.
        switch (v.getId()) {
            case R.id.iv_close:
                GameCorpusPresenter.resetCandidates();
                if (listener != null) {
                    listener.onClose(editor.getText().toString(),
                            GameCorpusSetting.getFocusIndex());
                }
                release();
                break;
            case R.id.tv_cancel:
                GameCorpusPresenter.resetCandidates();
                if (listener != null) {
                    listener.onCancel();
                }
                release();
                break;
            case R.id.tv_confirm:
                onConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * Input that is empty or only whitespace shows a toast and leaves the panel and its connection
     * in place; valid text is reported along with the original message before release.
     */
    public void onConfirm() {
        if (editor != null) {
            String result = editor.getOwnText().toString();
            if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(result.trim())) {
                GameCorpusPresenter.resetCandidates();
                if (listener != null) {
                    listener.onEditConfirm(result, message);
                }
                release();
            } else {
                KeyboardToastCompat.showToast(R.string.sym_collection_noll_tip, false);
            }
        }
    }

    /**
     * 释放 InputConnection 和 EditText
     */
    public void release() {
        releaseInputConnection();
        if (editor != null) {
            editor.release();
        }
    }


    public void dismiss() {
        InnerEventBus.getInstance().post(new InputConnectionEvent(0));
    }

    /**
     * Acts only when the IME's current connection is a FakeInputConnection: it clears that
     * connection's text and posts InputConnectionEvent(0).
     */
    public void releaseInputConnection() {
        final InputConnection inputConnection = Global.imeService.getCurrentInputConnection();
        if (inputConnection instanceof FakeInputConnection) {
            ((FakeInputConnection) inputConnection).clearText(false);
            InnerEventBus.getInstance().post(new InputConnectionEvent(0));
        }
    }

    /**
     * Reuses an existing SearchInputConnection on later calls. It posts InputConnectionEvent(1)
     * only when, after setFakeInputConnection, the IME's current connection is still not fake. The
     * local variable below hides the field of the same name.
     */
    public void initInputConnection() {
        if (inputConnection == null) {
            inputConnection = new SearchInputConnection(editor, new TextView(getContext()), true);
            inputConnection.setFilterListener(new OnTextLengthLimitListener());
        }
        Global.imeService.setFakeInputConnection(inputConnection);
        InputConnection inputConnection = Global.imeService.getCurrentInputConnection();
        if (!(inputConnection instanceof FakeInputConnection)) {
            InnerEventBus.getInstance().post(new InputConnectionEvent(1));
        }
    }

    public void hideCursor() {
        if (editor != null) {
            editor.hideCursor();
        }
    }

    /**
     * 自定义的输入监听
     */
    class OnTextLengthLimitListener implements OnFilterListener {

        /**
         * The existing length is the extracted editor text minus any trailing composing text. For
         * example, 25 existing characters plus a 10-character commit gives 35 > 30, so dValue = 6,
         * getOffsetBefore gives 5, and 5 characters are kept. With 35 existing characters, dValue
         * = -4, so the box is cleared and the first 29 characters of the old text are returned.
         * With exactly 31 existing, dValue = 0 and an empty string comes back.
         */
        @Override
        public String filterText(String cText, String curCompose) {
            if (!TextUtils.isEmpty(cText)) {
                ExtractedText extractedText = null;
                if (inputConnection != null) {
                    extractedText = inputConnection.getExtractedText(
                            new ExtractedTextRequest(), 0);
                }
                String ownText = null;
                int length = 0;

                if (extractedText != null) {
                    ownText = String.valueOf(extractedText.text);
                    length = TextUtils.isEmpty(ownText) ? 0 : ownText.length();
                    // 去掉composing中的内容
                    if (!TextUtils.isEmpty(curCompose) && ownText.endsWith(curCompose)) {
                        ownText = ownText.substring(0, ownText.length() - curCompose.length());
                        length = ownText.length();
                    }
                }

                // 总长度计算
                if (cText.length() + length > 30) {
                    // 超长
                    int dValue = 30 - length + 1;
                    if (dValue < 0) {
                        dValue = TextUtils.getOffsetBefore(ownText, 30);
                        // 将自己输入框的内容删掉
                        clearText();
                        // 以后用自己输入框的截取即可
                        cText = ownText.substring(0, dValue);
                    } else {
                        // 本次输入超长了
                        dValue = TextUtils.getOffsetBefore(cText, dValue);
                        cText = cText.substring(0, dValue);
                    }
                }
            }
            return cText;
        }

        /**
         * Clears through the IME's current connection, and only when that connection is a
         * FakeInputConnection.
         */
        private void clearText() {
            InputConnection inputConnection = Global.imeService.getCurrentInputConnection();
            if (inputConnection instanceof FakeInputConnection) {
                ((FakeInputConnection) inputConnection).performPrivateCommand("clear_text", null);
            }
        }
    }

    /**
     * onEditConfirm receives the new text and the message last passed to setMessage; onClose
     * receives the editor text and GameCorpusSetting's focus index.
     */
    public interface OnEditListener {
        void onCancel();

        void onEditConfirm(String result, String message);

        void onClose(String text, int index);
    }

}
