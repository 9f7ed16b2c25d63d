/*
 * Activity-hosted list editor. It loads the "label" string array from the launching intent into a
 * multiline field, one item per line, and saves the edited text for the "langtype" language. Setup
 * happens in onAttachedToWindow, which also posts run() 200 ms later to raise the soft keyboard
 * for the field. Ok validates the lines with SubList.isValidItems, then either shows an error
 * toast or saves through CustomSubList.saveEntry and finishes the activity. Cancel finishes
 * without saving, enter inserts a line break, and the text watcher warns once when the field is
 * emptied.
 */
package com.baidu.input.ime.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.SubList;
import com.baidu.input.manager.TranslateManager;
import com.baidu.input.pub.Global;

/**
 * 自定义列表编辑界面。
 */
public final class ListEditorLayout extends LinearLayout implements TextWatcher,
        View.OnClickListener, Runnable {
    private String[] labels;
    private EditText editText;
    private Button okButton;
    private Button cancelButton;
    private Button enterButton;

    /**
     * The empty-field toast is shown only the first time the field becomes empty for this
     * instance.
     */
    private boolean warnOnEmpty = true;
    /**
     * -1 when the intent has no "langtype" extra. It is narrowed to byte when saved.
     */
    private int langType;
    
    /**
     * @param context context
     * @param attrs attrs
     */
    public ListEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    
        // The context must be an Activity, because the cast and its intent are used here.
        Intent i = ((Activity)getContext()).getIntent();
        labels = i.getStringArrayExtra("label");
        // Without labels nothing is set up: no text, no button listeners, and no delayed keyboard
        // request.
        if (labels == null)
            return;
    
        langType = i.getIntExtra("langtype", -1);
    
        editText = (EditText)findViewById(R.id.editor);
        editText.setInputType(1904);
        // No-extract mode keeps editing in this field rather than a fullscreen extract view.
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setGravity(Gravity.TOP);
        editText.setSingleLine(false);
        editText.addTextChangedListener(this);
    
        // Null entries are skipped, and a line break follows every entry except the last index.
        // Example: {"a", null, "b"} gives "a\nb", but {"a", "b", null} gives "a\nb\n", because "b"
        // is not at the last index.
        int count = labels.length;
        int k = count - 1;
        for (int m = 0; m < count; m++) {
            if (labels[m] == null)
                continue;
            if (m == k)
                editText.append(labels[m]);
            else
                editText.append(labels[m] + "\n");
        }
        okButton = (Button)findViewById(R.id.ok);
        cancelButton = (Button)findViewById(R.id.cancel);
        enterButton = (Button)findViewById(R.id.enter);
    
        // With compact margins, cancel gets 12 dp top and bottom margins, but only when its params
        // are LinearLayout params.
        if (Global.useCompactMargins) {
            ViewGroup.LayoutParams lp = cancelButton.getLayoutParams();
    
            if (lp instanceof LinearLayout.LayoutParams) {
                int margin = (int)(12 * getResources().getDisplayMetrics().density);
                ((LinearLayout.LayoutParams)lp).setMargins(0, margin, 0, margin);
                cancelButton.setLayoutParams(lp);
            }
        }
    
        if (TranslateManager.getInstance().isEnglish()) {
            okButton.setTextSize(8f);
            cancelButton.setTextSize(8f);
            enterButton.setTextSize(8f);
        }
    
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
    
        if (HwTheme.isActive()) {
            okButton.setTextColor(ThemeColors.getFgColor());
            cancelButton.setTextColor(ThemeColors.getFgColor());
            enterButton.setTextColor(ThemeColors.getFgColor());
        }
    
        // The delayed run() asks the input method manager to show the keyboard for the field.
        postDelayed(this, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                String[] tmp = null;
    
                // i stays 0 when the text is empty or split leaves no parts; "\n" splits to an
                // empty array. Such text skips validation and is saved. Only a failed isValidItems
                // gives -1 and the error toast.
                int i = 0;
                String s = editText.getText().toString();
                if (s != null && s.length() > 0 && (tmp = s.split("\n")) != null && tmp.length > 0)
                    i = SubList.isValidItems(tmp) ? 1 : -1;
                if (i < 0) {
                    ToastUtil.showTextRes(getContext(), R.string.listedit_invalid, Toast.LENGTH_SHORT);
                } else {
                    // Saves the full field text, not the split array.
                    CustomSubList.saveEntry((byte)langType, editText.getText().toString());
                    ((Activity)getContext()).finish();
                }
                break;
            case R.id.cancel:
                ((Activity)getContext()).finish();
                break;
            case R.id.enter:
                // Inserts a line break at the selection start. The case then falls into default,
                // which only breaks.
                i = editText.getSelectionStart();
                editText.getText().insert(i, "\n");
            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (editText.getText() == null) {
            return;
        }
        String curString = editText.getText().toString();
        // An empty field shows the reset toast, and only while warnOnEmpty is still true.
        if (curString == null || curString.length() == 0) {
            if (warnOnEmpty) {
                warnOnEmpty = false;
                ToastUtil.showTextRes(getContext(), R.string.listedit_rest, Toast.LENGTH_SHORT);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
}
