/*
 * A dialog for typing or editing one text entry. setMessage stores the text and calls refresh,
 * which fills the EditText, picks the add or edit title, and posts a request to raise the soft
 * keyboard with the cursor at the end. setMessage may run before onCreate: refresh skips while the
 * views are null, and onCreate applies the stored text once the views exist. Confirm rejects blank
 * input with a toast and otherwise passes the typed text and the originally set text to the
 * listener; cancel only notifies the listener.
 */
package com.baidu.input.gamekeyboard.corpus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;

public class GameCorpusEditDialog extends Dialog {
    /**
     * The counter shows this limit minus the current length, floored at zero.
     */
    private static final int TIP_MAX_LIMIT = 30;
    private View confirmBtn;
    private View cancelBtn;
    private TextView titleTv, limitNumTv;
    private EditText messageEt;
    /**
     * Keeps the text given to setMessage so onConfirm can report which entry was being edited next
     * to the new text; stays null when nothing was set.
     */
    private String editStr;
    private String titleStr;
    private String messageStr;
    /**
     * Optional; both buttons check for null. Neither button dismisses the dialog here, so the
     * listener decides when it closes.
     */
    private OnClickListener mOnClickListener;

    public GameCorpusEditDialog(Context context) {
        this(context, R.style.gameCorpusDialog);
    }

    public GameCorpusEditDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_corpus_add_dialog);
        setCanceledOnTouchOutside(false);
        // initView must run first because initData and initEvent dereference the view fields it
        // assigns.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageEt.getText().toString();
                // The trim check catches whitespace-only input, e.g. "   " is not empty but trims
                // to "", so it shows the toast. The untrimmed text is what reaches onConfirm.
                if (TextUtils.isEmpty(message) || TextUtils.isEmpty(message.trim())) {
                    ToastUtil.showText(getContext(), getContext().getResources().getString(R.string.sym_collection_noll_tip), android.widget.Toast.LENGTH_SHORT);
                } else {
                    if (mOnClickListener != null) {
                        mOnClickListener.onConfirm(message, editStr);
                    }
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onCancel();
                }
            }
        });
    }

    public final void showSoft() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(messageEt, 0);
    }

    private void initData() {
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }

        if (messageStr != null) {
            messageEt.setText(messageStr);
        }
    }

    private void initView() {
        confirmBtn = findViewById(R.id.tv_confirm);
        cancelBtn = findViewById(R.id.tv_cancel);

        titleTv = findViewById(R.id.tv_title);
        messageEt = findViewById(R.id.et_content);
        limitNumTv = findViewById(R.id.tv_limit_tip);
        setTextChangedListener();
        refresh();
    }

    private void setTextChangedListener() {
        messageEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                //keep blank
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // keep blank
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int n = editable.length();
                // Example: length 28 shows "2", length 32 shows "0", and length 26 or less hides
                // the counter.
                if (n > 26) {
                    limitNumTv.setVisibility(View.VISIBLE);
                    int numberCount = 0;
                    if (TIP_MAX_LIMIT - n >= 0) {
                        numberCount = TIP_MAX_LIMIT - n;
                    }
                    limitNumTv.setText(String.valueOf(numberCount));
                } else {
                    limitNumTv.setText(null);
                    limitNumTv.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setTitle(String message) {
        if (titleTv != null) {
            // A null or empty message gets the add title; any other text gets the edit title
            // formatted with the edit string.
            if (TextUtils.isEmpty(message)) { // 添加
                titleTv.setText(getContext().getString(R.string.add_game_corpus));
            } else {
                String emptyStr = getContext().getString(R.string.edit);
                titleTv.setText(getContext().getString(R.string.game_corpus_title, emptyStr));
            }
        }
    }

    public void setMessage(String message) {
        this.messageStr = message;
        // The same text becomes both the displayed text and the original value reported on
        // confirm.
        this.editStr = message;
        refresh();
    }

    private void refresh() {
        // messageEt is null until onCreate runs initView, so an early call only stores the text.
        if (messageEt != null) {
            messageEt.setText(messageStr);
            setTitle(messageStr);
            // Posted to the EditText's queue so the keyboard request and cursor placement run
            // after the new text is applied.
            messageEt.post(new Runnable() {
                @Override
                public void run() {
                    showSoft();
                    if (!TextUtils.isEmpty(messageStr)) {
                        // Puts the cursor after the last character, e.g. "hello" selects position
                        // 5.
                        messageEt.setSelection(messageStr.length());
                    }
                }
            });
        }
    }
    public interface OnClickListener {

        /**
         * message is the current field text; editStr is the text originally passed to setMessage,
         * or null if none was set.
         */
        void onConfirm(String message, String editStr);

        void onCancel();

    }
}
