/*
 * Provides a search box from the search_view layout, with a text field, text and image search
 * buttons and a clear button. Every text edit goes through onQueryChanged, which shows or hides
 * the clear button. It calls the OnSearchViewListener only when the text differs from the last
 * value seen. Submits come from the IME action, which skips empty text, or from either search
 * button, which does not. Clearing empties the field, which reports the empty query, and then
 * calls the close listener.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;

public class SearchView extends LinearLayout {
    private EditText searchInput;
    private ImageView searchButtonImage;
    private TextView searchButtonText;
    private ImageView clearButton;
    private boolean clearButtonVisible = true;

    private CharSequence currentQuery;
    private CharSequence lastQuery;

    private OnSearchViewListener queryListener;
    private OnClickListener closeListener;

    public enum SearcAction {
        CLICK_BUTTON, IME_BUTTON;
    }

    public interface OnSearchViewListener {
        boolean onQueryTextChange(String newText);

        boolean onQuerySubmit(String query, SearcAction action);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SearchView(Context context) {
        this(context, null);
    }

    private void initViews(Context context, AttributeSet attrs) {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.search_view, this, true);

        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(editorActionListener);

        searchButtonText = (TextView) findViewById(R.id.search_button);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        clearButton.setOnClickListener(clickListener);
        // The clear button starts hidden; attribute 22 set to true shows it before any text is
        // typed.
        clearButton.setVisibility(View.GONE);
        searchButtonText.setOnClickListener(clickListener);
        searchButtonImage = (ImageView) findViewById(R.id.search_button_image);
        searchButtonImage.setOnClickListener(clickListener);

        if (attrs != null) {
            TypedArray arrtays = context.obtainStyledAttributes(attrs, R.styleable.SearchView);
            // Only attributes actually set are visited, each passed to initAttr with its index.
            int typeCount = arrtays.getIndexCount();
            for (int i = 0; i < typeCount; i++) {
                initAttr(arrtays.getIndex(i), arrtays);
            }
            arrtays.recycle();
        }
    }

    // attr 为 R.styleable.SearchView 中的属性下标
    public void initAttr(int attr, TypedArray array) {
        // attr is compared with raw indexes; indexes other than 10, 15 and 17 to 22 are ignored.
        if (attr == 17)
            searchInput.setHint(array.getString(attr));
        else if (attr == 18) {
            int imeOp = array.getInt(18, -1);
            // The default -1 leaves the current IME options unchanged, and the same rule applies
            // to the input type below.
            if (imeOp != -1)
                searchInput.setImeOptions(imeOp);
        } else if (attr == 19) {
            int inputType = array.getInt(19, -1);
            if (inputType != -1)
                searchInput.setInputType(inputType);
        } else if (attr == 15)
            searchInput.setBackgroundDrawable(array.getDrawable(attr));
        else if (attr == 21)
            clearButton.setImageDrawable(array.getDrawable(attr));
        else if (attr == 22) {
            // When false, updateClearVisibility never touches the button again, so it stays
            // hidden.
            clearButtonVisible = array.getBoolean(attr, true);
            clearButton.setVisibility(clearButtonVisible ? View.VISIBLE : View.GONE);
        } else if (attr == 10)
            searchButtonImage.setImageDrawable(array.getDrawable(attr));
        else if (attr == 20)
            searchButtonText.setText(array.getString(attr));
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs for every change, including setText from clearQuery and setQueryText.
            onQueryChanged(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Fires for every editor action id, not only search, and always reports the action as
            // handled.
            submitByIme();
            return true;
        }
    };

    private void onQueryChanged(CharSequence newText) {
        currentQuery = searchInput.getText();
        updateClearVisibility();

        if (queryListener != null) {
            // currentQuery is the live Editable and lastQuery a String copy, so the comparison is
            // by content: replacing "ab" with "ab" reports nothing. The first change compares
            // against null and is always reported.
            if (!TextUtils.equals(currentQuery, lastQuery)) {
                queryListener.onQueryTextChange(currentQuery.toString());
            }
        }
        // Updated even with no listener, so a listener added later hears only of changes from the
        // current text onward.
        lastQuery = currentQuery.toString();
    }

    private void submitByIme() {
        CharSequence sb = searchInput.getText();
        if (!TextUtils.isEmpty(sb)) {
            if (this.queryListener != null) {
                queryListener.onQuerySubmit(sb.toString(), SearcAction.IME_BUTTON);
            }
        }
    }

    private void updateClearVisibility() {
        final boolean visible = !TextUtils.isEmpty(searchInput.getText());
        if (clearButtonVisible) {
            clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == searchButtonText || v == searchButtonImage) {
                submitByButton();
            } else if (v == clearButton) {
                clearQuery(v);
            }
        }
    };

    /**
     * Unlike submitByIme, this sends the text even when it is empty.
     */
    private void submitByButton() {
        if (queryListener != null) {
            queryListener.onQuerySubmit(searchInput.getText().toString(), SearcAction.CLICK_BUTTON);
        }
    }

    private void clearQuery(View v) {
        // Through textWatcher, the query listener gets "" first, if the text was not already
        // empty. The close listener then receives the clear button view.
        searchInput.setText("");
        if (closeListener != null) {
            closeListener.onClick(v);
        }
    }

    public void setQueryText(String text) {
        searchInput.setText(text);
        // The cursor moves to the end only for non-empty text; after "abc" it sits at 3.
        if (!TextUtils.isEmpty(text)) {
            //设置光标
            searchInput.setSelection(text.length());
        }
    }

    public void setOnQueryTextListener(OnSearchViewListener listener) {
        this.queryListener = listener;
    }

    public void setOnCloseListener(OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    public EditText getmInputEdit() {
        return searchInput;
    }

    public ImageView getClearInput() {
        return clearButton;
    }

    public ImageView getSearchButtonImageView() {
        return searchButtonImage;
    }

    public TextView getSearchButtonTextView() {
        return searchButtonText;
    }
}
