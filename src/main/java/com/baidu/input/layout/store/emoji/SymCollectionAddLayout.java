/*
 * Hosts the screen for adding an entry to the "collection" text-symbol package, or editing one in
 * it. When attached, it reads the Activity's "key" extra. A null extra means add mode; otherwise
 * the extra holds the current text, then a separator, then the entry's index, and the editor is
 * prefilled with the text. The OK button runs isValidText and then savaSymCollection, which
 * reloads the stored package, inserts or replaces the entry, writes it back with the metadata
 * built by intiCollectionInfo, and then closes the Activity. run() raises the soft keyboard for
 * the editor, so it needs onAttachedToWindow to have looked the editor up first.
 */
package com.baidu.input.layout.store.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.manager.FilesManager;
import com.baidu.ActionLogger;

import java.util.Arrays;
import java.util.List;

public class SymCollectionAddLayout extends LinearLayout implements Runnable {

    private EditText editText;
    private TextView lengthHint = null;
    private String lengthHintText = null;
    private int index = -1;
    private String editingText = null;

    private SymPkgInfo collectionInfo;

    public SymCollectionAddLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SymCollectionAddLayout(Context context) {
        super(context);
    }

    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The metadata must exist before any save, since savaSymCollection hands collectionInfo to
        // the package writer.
        intiCollectionInfo();
        // A null extra selects add mode, and editingText stays the flag that the click handlers
        // and savaSymCollection check to tell adding from editing.
        editingText = ((Activity) getContext()).getIntent().getStringExtra("key");
        lengthHintText = getResources().getString(R.string.sym_collection_lenght);

        editText = (EditText) findViewById(R.id.sym_collection);
        editText.showContextMenu();
        lengthHint = (ImeTextView) findViewById(R.id.sym_collection_lenght);
        lengthHint.setVisibility(View.GONE);
        // Caps typed or pasted input at 300 characters, the same overall bound that isValidText
        // checks.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(300)});
        if (editingText != null) {
            // the part after the last separator holds the item's index
            String prefix = editingText.substring(editingText
                    .lastIndexOf(SYMCollectionWrapper.separator));
            editingText = editingText.replace(prefix, "");

            // For an extra of "abc" followed by the separator and "3", the prefix is the separator
            // plus "3", the text left is "abc", and the index parsed after removing the separator
            // and trimming is 3. A tail that is not a number makes Integer.valueOf throw.
            index = Integer.valueOf(prefix.replace(SYMCollectionWrapper.separator, "").trim());

            editText.setText(editingText);
            // Places the cursor after the prefilled text.
            editText.setSelection(editingText.length());
        }

        Button button = (Button) findViewById(R.id.ok);
        button.setTypeface(TypefaceUtils.getInstance().getTypeface());

        ColorStateList csList = getResources().getColorStateList(
                R.color.sym_collection_btncolor_selector);
        // Without a color list both buttons keep their default text colors.
        if (csList != null) {
            button.setTextColor(csList);
        }
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action is logged only in add mode.
                if (editingText == null) {
                    ActionLogger
                            .getInstance()
                            .record(216);
                }
                // On rejection isValidText has already shown a toast, and the screen stays open so
                // the text can be corrected.
                if (isValidText(editText.getText().toString())) {
                    // The save, with its toast, runs before the Activity finishes. The exit plays
                    // the scale-out animation and no enter animation.
                    savaSymCollection(editText.getText().toString());
                    ((Activity) getContext()).finish();
                    ((Activity) getContext()).overridePendingTransition(0, R.anim.sym_scale_out);
                }
            }
        });

        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setTypeface(TypefaceUtils.getInstance().getTypeface());

        if (csList != null) {
            cancel.setTextColor(csList);
        }
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editingText == null) {
                    ActionLogger
                            .getInstance()
                            .record(218);
                }
                ((Activity) getContext()).finish();
            }
        });
    }

    /**
     * Returns true only for text that is neither null nor blank, has at most 50 characters if on
     * one line or at most 50 line breaks if multi-line, and is at most 300 characters in all. Each
     * rejection shows its own toast.
     */
    private boolean isValidText(String text) {
        boolean isContentValid = false;
        if (text == null) {
            showToast(R.string.sym_collection_noll_tip);
        } else if (text.trim().length() == 0) {
            showToast(R.string.sym_collection_noll_tip);
        } else {
            int nameLength = text.length();
            boolean isMultiLine = text.indexOf("\n") != -1;
            if (!isMultiLine) {
                if (nameLength > 50) {
                    showToast(R.string.sym_collection_too_long_tip);
                    return false;
                }
            } else {
                String[] split = text.split("\n");
                if (split == null || split.length == 0) {
                    showToast(R.string.sym_collection_noll_tip);
                    return false;
                } else {
                    // For "a\nb\nc", nameLength is 5 and the joined line is 3 long, so the 2 line
                    // breaks pass.
                    String line = text.replaceAll("\n", "");
                    int lineLength = line.length();
                    // the difference is the number of line breaks
                    if (nameLength - lineLength > 50) {
                        showToast(R.string.sym_collection_too_long_tip);
                        return false;
                    }
                }
            }

            // This check covers both branches, so a multi-line text with few breaks can still be
            // up to 300 characters long.
            if (nameLength > 300) {
                showToast(R.string.sym_collection_too_long_tip);
            } else {
                isContentValid = true;
            }
        }
        return isContentValid;
    }

    private void showToast(int id) {
        ToastUtil.showTextRes(getContext(), id, Toast.LENGTH_SHORT);
    }

    /**
     * Rebuilds the whole entry list from the stored package instead of changing it in place. The
     * old entries are copied as an array of their texts. In add mode the new text goes first and
     * the rest shift down by one; in edit mode it overwrites the slot at index. When nothing is
     * stored yet, the result is just the new text, whatever the mode.
     */
    public void savaSymCollection(String data) {
        SymPkgInfo pkgInfo = TextSymbolManager.loadPkg(getContext(),
                "collection", false);
        String[] oldArray = null;
        if (pkgInfo != null && pkgInfo.mList != null) {
            int size = pkgInfo.mList.size();
            oldArray = new String[pkgInfo.mList.size()];
            for (int i = 0; i < size; i++) {
                oldArray[i] = pkgInfo.mList.get(i).text;
            }
        }

        String[] newArray;
        if (oldArray == null || oldArray.length == 0) {
            newArray = new String[1];
            newArray[0] = data;
        } else {
            if (editingText == null) {
                newArray = new String[oldArray.length + 1];
                System.arraycopy(oldArray, 0, newArray, 1, oldArray.length);
                newArray[0] = data;
            } else {
                oldArray[index] = data;
                newArray = oldArray;
            }
        }

        // Arrays.asList wraps the array as a fixed-size list, and that full list is written to the
        // file at the "collection" path.
        List<String> array = Arrays.asList(newArray);
        TextSymbolManager.savePkgInfo(FilesManager.getInstance()
                .getFilePath("collection"), array, 0, collectionInfo);
        if (editingText == null) {
            showToast(R.string.sym_collection_add_succ_tip);
        } else {
            showToast(R.string.sym_collection_edit_succ_tip);
        }
    }

    /**
     * Fills collectionInfo with fixed metadata: name and category "collection", IME code and
     * version "0", and a UID that is the string form of the collection's id in the default emoji
     * set.
     */
    public void intiCollectionInfo() {
        collectionInfo = new SymPkgInfo();
        collectionInfo = new SymPkgInfo();
        collectionInfo.mName = "collection";
        collectionInfo.mCate = collectionInfo.mName;
        collectionInfo.mImeCode = "0";
        collectionInfo.mVesion = "0";
        collectionInfo.mUID = "" + EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION.getId();
    }

}
