/*
 * Runs the screen for adding or editing one entry of the user's own lazy corpus, taking its
 * starting state from the host activity's intent when attached. An intent value containing the
 * collection separator is split into the entry text, which fills the edit field, and a trailing
 * list index that marks an edit. Any other value is parsed as an edit mode, defaulting to 1, and
 * the screen adds a new entry. OK validates the text, writes the corpus through savaLazyCorpus and
 * closes the activity, cancel only closes it, and both log mode-dependent action codes. run shows
 * the soft keyboard and needs onAttachedToWindow to have set editText first.
 */
package com.baidu.input.lazy;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ThemeColors;
import com.baidu.input.ImeLazyCorpusAddActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.layout.store.emoji.SYMCollectionWrapper;
import com.baidu.ActionLogger;

import java.io.File;
import java.util.ArrayList;

public class LazyCorpusAddLayout extends LinearLayout implements Runnable {

    private TextView lengthCounter = null;
    private String lengthFormat = null;
    /**
     * Created on first use in updateLengthCounter and reused for every later highlight.
     */
    private ForegroundColorSpan counterSpan;

    private EditText editText;
    /**
     * Position of the edited entry in the corpus list; stays -1 for a new entry.
     */
    private int index = -1;
    private int editMode;
    /**
     * Null for a new entry, otherwise the text being edited; the buttons and savaLazyCorpus branch
     * on it.
     */
    private String originalText = null;

    public LazyCorpusAddLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyCorpusAddLayout(Context context) {
        super(context);

    }

    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view must be hosted directly by an Activity; the cast fails for any other context.
        Activity activity = (Activity) getContext();
        originalText = activity.getIntent().getStringExtra("key");

        lengthFormat = getResources().getString(R.string.sym_collection_lenght);

        editText = (EditText) findViewById(R.id.sym_collection);
        lengthCounter = (ImeTextView) findViewById(R.id.sym_collection_lenght);

        // Caps input at 200 characters, the same limit used by the counter and validateInput.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes from the full current length on each change, so pasted text is
                // counted at once.
                updateLengthCounter(s.length(), 200);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        int length = 0;
        // Edit case: for text T followed by the separator and 3, indexSuffix is the separator plus
        // 3, originalText becomes T and index becomes 3; lastIndexOf keeps any earlier separator
        // inside T.
        if (originalText != null && originalText.lastIndexOf(SYMCollectionWrapper.separator) != -1) {
            String indexSuffix = originalText.substring(originalText.lastIndexOf(SYMCollectionWrapper.separator));
            originalText = originalText.substring(0, originalText.length() - indexSuffix.length());
            // Throws NumberFormatException if what follows the separator is not a number after
            // trimming.
            index = Integer.valueOf(indexSuffix.replace(SYMCollectionWrapper.separator, "").trim());
            editText.setText(originalText);
            length = originalText.length();
            editText.setSelection(originalText.length());
        } else {
            // A missing extra makes Integer.valueOf(null) throw, as does non-numeric text; both
            // fall back to mode 1.
            try {
                editMode = Integer.valueOf(originalText);
            } catch (Exception e) {
                editMode = 1;
            }
            originalText = null;
        }
        // Needed for the add case, where no text change fires to draw the counter.
        updateLengthCounter(length, 200);

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        Button button_ok = (Button) findViewById(R.id.ok);
        button_ok.setTypeface(TypefaceUtils.getInstance().getTypeface());

        ColorStateList csl = getResources().getColorStateList(R.color.sym_collection_btncolor_selector);
        if (HwTheme.isActive()) {
            button_ok.setTextColor(ThemeColors.getFgColor());
        } else {
            if (csl != null) {
                button_ok.setTextColor(csl);
            }
        }
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new entry in mode 1 and any mode 2 log different codes; an edit leaves
                // editMode at 0 and logs nothing.
                if (originalText == null && editMode == 1) {
                    ActionLogger.getInstance().logAction(356);
                } else if (editMode == 2) {
                    ActionLogger.getInstance().logAction(278);
                }

                if (validateInput(editText.getText().toString())) {
                    if (ImeLazyCorpusAddActivity.isClipPasted()) {
                        ActionLogger.getInstance().logAction(670);
                    }
                    // Once validation passes the activity closes with the scale-out animation even
                    // if the write fails; savaLazyCorpus shows its own toast.
                    savaLazyCorpus(editText.getText().toString());
                    ((Activity) getContext()).finish();
                    ((Activity) getContext()).overridePendingTransition(0, R.anim.sym_scale_out);
                }
            }
        });

        Button button_cancel = (Button) findViewById(R.id.cancel);
        button_cancel.setTypeface(TypefaceUtils.getInstance().getTypeface());

        if (HwTheme.isActive()) {
            button_cancel.setTextColor(ThemeColors.getFgColor());
        } else {
            if (csl != null) {
                button_cancel.setTextColor(csl);
            }
        }
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (originalText == null && editMode == 1) {
                    ActionLogger.getInstance().logAction(358);
                } else if (editMode == 2) {
                    ActionLogger.getInstance().logAction(280);
                }
                ((Activity) getContext()).finish();
            }
        });
    }

    /**
     * From 190 characters up, colors red as many leading characters as the length has digits: at
     * 195 the span covers characters 0 to 3. This assumes lengthFormat puts the current length
     * first.
     */
    private void updateLengthCounter(int length, int maxLength) {
        SpannableString target = new SpannableString(String.format(lengthFormat, length, maxLength));

        if (190 <= length) {
            if (counterSpan == null) {
                counterSpan = new ForegroundColorSpan(0xFFFF0000);
            }

            int start = 0;
            int end = ("" + length).length();

            target.setSpan(counterSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        lengthCounter.setText(target);
    }

    /**
     * Rejects null or whitespace-only text with the empty tip and over 200 characters with the
     * too-long tip; leading and trailing spaces are kept in what is saved.
     */
    private boolean validateInput(String content) {
        if (content == null) {
            showToast(R.string.sym_collection_noll_tip);
            return false;
        }

        if (content.trim().length() == 0) {
            showToast(R.string.sym_collection_noll_tip);
            return false;
        }

        if (content.length() > 200) {
            showToast(R.string.sym_collection_too_long_tip);
            return false;
        }

        return true;
    }

    private void showToast(int resId) {
        ToastUtil.showTextRes(getContext(), resId, Toast.LENGTH_SHORT);

    }

    /**
     * Loads the user's corpus from its corpus path and writes the whole list back to its ini path;
     * a null load returns with no toast. New text goes to index 0 so it is listed first, while an
     * edit replaces the text at index in place, which needs that position to still exist.
     */
    public void savaLazyCorpus(String text) {
        LazyInfo.Content content = null;
        LazyInfo funcInfo = null;
        LazyCorpusManger.getInstance();
        funcInfo = LazyCorpusParse.loadInfo(
                LazyCorpusManger.getCorpusPath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()), true);
        if (funcInfo == null) {
            return;
        }
        // Gives the add branch a list to insert into when none was loaded.
        if (funcInfo.contents == null || funcInfo.contents.size() == 0) {
            funcInfo.contents = new ArrayList<>();
        }
        if (originalText == null) {
            content = new LazyInfo.Content();
            content.text = text;
            funcInfo.contents.add(0, content);
        } else {
            content = funcInfo.contents.get(index);
            content.text = text;
        }
        File file = new File(LazyCorpusManger.getCorpusIniPath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()));
        // A plain file sitting at the parent directory's path is removed so mkdirs can create the
        // directory.
        if (file.getParentFile().exists() && file.getParentFile().isFile()) {
            file.getParentFile().delete();
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (LazyCorpusParse.saveInfo(LazyCorpusManger.getCorpusIniPath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()), funcInfo)) {
            if (originalText == null) {
                showToast(R.string.lazy_add_succ_tip);
            } else {
                showToast(R.string.lazy_edit_succ_tip);
            }
            // After a successful save the backup helper's stored remote record is deleted.
            LazyCorpusBackupRequestManager.getInstance().clearHelperState();
        } else {
            showToast(R.string.lazy_edit_fail_tip);
        }
    }
}
