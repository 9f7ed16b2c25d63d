/*
 * Builds a search bar from the search_bar layout. It holds an EditText with a left search icon and
 * a right clear icon, plus an image button whose pressed look is made from its normal bitmap.
 * Touches, text edits, the IME search key and button clicks all go to one WidgetListener, which
 * turns them into SEARCH_ACTION_* codes for the registered OnActionListener. A two-value state,
 * input or history, decides what the button does and whether the field is emptied or focused. Text
 * the bar writes itself skips the text watcher, so only user edits report input or history
 * actions.
 */
package com.baidu.input.layout.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.pub.Global;

/**
 * 定制的搜索栏
 *
 */
public class SearchBar extends RelativeLayout {
    /**
     * 搜索事件的处理接口
     *
     */
    public interface OnActionListener {
        /**
         * Receives the bar and an action code from 1 to 4; notifySearchAction drops any other
         * value before calling this.
         */
        void onSearchAction(SearchBar sender, int action);
    }

    /**
     * One instance is the touch, click, editor-action and text listener for both child views, so
     * all handlers share mState and the icon resource fields of the enclosing bar.
     */
    class WidgetListener implements TextWatcher, OnClickListener, OnTouchListener, TextView.OnEditorActionListener {

        private WidgetListener() {
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public boolean onTouch(View view, MotionEvent motion) {
            if (view instanceof EditText) {
                searchInput.setCursorVisible(true);
                switch (motion.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (searchInput != null &&
                                !TextUtils.isEmpty(searchInput.getText())) {
                            int x = (int) motion.getX();
                            Drawable drawable = mContext.getResources().getDrawable(clearIconRes);
                            int startWidth = drawable.getIntrinsicWidth();
                            // Hit width is the icon's intrinsic width in pixels plus 5.
                            // With width 20 and a 300 px view, any x above 300 - 25 =
                            // 275 clears the text.
                            int endWidth = startWidth + 5;

                            // 点击落在右侧清除图标区域时清空输入
                            if (x > (view.getWidth() - endWidth)) {
                                // Clearing runs onTextChanged on this same watcher, which removes
                                // the clear icon and reports SEARCH_ACTION_HISTORY before
                                // SEARCH_ACTION_CLEAR is reported below.
                                searchInput.setText("");
                                int inputType = searchInput.getInputType();
                                // The touch is passed to the EditText by hand while its input type
                                // is TYPE_NULL, and then the saved type is restored. Returning
                                // true afterwards stops the framework from delivering the same
                                // event a second time.
                                searchInput.setInputType(InputType.TYPE_NULL);
                                searchInput.onTouchEvent(motion);
                                searchInput.setInputType(inputType);
                                notifySearchAction(SearchBar.SEARCH_ACTION_CLEAR);
                                return true;
                            }
                        }
                        // Other actions, and UP events left of the icon or on empty text, return
                        // false so the EditText handles them as usual.
                        break;
                }
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            // In input state a click switches to history, which focuses the field, and reports
            // SEARCH_ACTION_HISTORY. In history state it only reports SEARCH_ACTION_SEARCH.
            switch (mState) {
                case STATE_INPUT:
                    setState(STATE_HISTORY);
                    notifySearchAction(SearchBar.SEARCH_ACTION_HISTORY);
                    break;
                case STATE_HISTORY:
                    notifySearchAction(SearchBar.SEARCH_ACTION_SEARCH);
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean retval = false;
            // Only the IME search key is consumed. Text that trims to empty, such as "   ", is
            // swallowed with no action and the keyboard stays up.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchStr = view.getText().toString().trim();
                if (!TextUtils.isEmpty(searchStr)) {
                    notifySearchAction(SearchBar.SEARCH_ACTION_SEARCH);
                    hideSoft();
                }
                retval = true;
            }
            return retval;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs for user edits and for any setText made while the watcher is attached;
            // setSearchEditText detaches it, so its writes never reach here.
            if (!TextUtils.isEmpty(s)) {
                searchInput.setCompoundDrawablesWithIntrinsicBounds(searchIconRes, 0, clearIconRes, 0);
                notifySearchAction(SearchBar.SEARCH_ACTION_INPUT);
            } else {
                searchInput.setCompoundDrawablesWithIntrinsicBounds(searchIconRes, 0, 0, 0);
                notifySearchAction(SearchBar.SEARCH_ACTION_HISTORY);
            }
        }

    }

    /**
     * A 4x5 ColorMatrix in row order: red, green and blue pass through unchanged and alpha is
     * multiplied by 0.7. An opaque pixel with alpha 255 is therefore drawn with alpha about 178.
     */
    private static final float[] colorMatrixValues = {1f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, 0.7f, 0};

    private static final int SEARCH_ACTION_INPUT = 2;

    private Context mContext;
    /**
     * Starts at 0, which is neither state, so the first setState call from reset always takes
     * effect.
     */
    private int mState;
    private int lastBackgroundId = 0;
    private StateListDrawable stateBackground;
    private WidgetListener widgetListener = new WidgetListener();
    private int searchIconRes = 0;
    private int clearIconRes = 0;
    private InputMethodManager inputMethodManager;
    private OnActionListener searchListener;

    private ImageView searchButton;
    private EditText searchInput;

    private static final int STATE_INPUT = 1;
    private static final int STATE_HISTORY = 2;

    /**
     * 输入为空或重置
     */
    private static final int SEARCH_ACTION_HISTORY = 1;

    /**
     * 进行搜索
     */
    private static final int SEARCH_ACTION_SEARCH = 3;

    /**
     * 清除输入内容
     */
    private static final int SEARCH_ACTION_CLEAR = 4;

    private void setShowSearchBtn(boolean isShow) {
        if (isShow)
            searchButton.setVisibility(View.VISIBLE);
        else
            searchButton.setVisibility(View.GONE);
    }

    /**
     * Type 1 hides the search button and switches the clear icon; 0 and any other value change
     * nothing. The new clear icon appears only at the next text change or setSearchEditText call.
     */
    public void setSearchBarType(int type) {
        switch (type) {
            case 1:
                setShowSearchBtn(false);
                clearIconRes = R.drawable.banner_search_close_tag;
            case 0:
            default:
                break;
        }
    }

    public void setTextSize(int unit, int size) {
        searchInput.setTextSize(unit, size);
    }

    public void setTextColor(int color) {
        searchInput.setTextColor(color);
    }

    public void setHintColor(int color) {
        searchInput.setHintTextColor(color);
    }

    public void setDrawablePadding(int drawablePadding) {
        searchInput.setCompoundDrawablePadding(drawablePadding);
    }

    /**
     * Replaces all four compound drawables, so a clear icon already shown disappears until the
     * next text change.
     */
    public void setSearchIcon(int searchIcon) {
        searchIconRes = searchIcon;
        searchInput.setCompoundDrawablesWithIntrinsicBounds(searchIconRes, 0, 0, 0);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBar(Context context) {
        this(context, null);
    }

    @SuppressLint("NewApi")
    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.search_bar, this);

        searchButton = (ImageView) findViewById(R.id.search_button);

        searchButton.setBackgroundDrawable(buildBackground(R.id.search_button, context));
        searchButton.setImageDrawable(buildIcon(R.id.search_button, context));
        searchButton.setScaleType(ImageView.ScaleType.CENTER);
        searchInput = (EditText) findViewById(R.id.search_input);

        searchButton.setOnClickListener(widgetListener);
        searchInput.setOnEditorActionListener(widgetListener);
        searchInput.setOnTouchListener(widgetListener);
        searchInput.addTextChangedListener(widgetListener);

        searchInput.setCursorVisible(false);

        Context appContext = getContext();
        inputMethodManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 按 R.styleable.SearchBar 中的属性下标读取
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.SearchBar);
        searchIconRes = array.getResourceId(0, 0);
        boolean bCursor = array.getBoolean(1, false);
        // Defaults are raw pixels: padding 12 and text size 18. The text size is applied with
        // COMPLEX_UNIT_PX, so it is not scaled.
        int padding = (int) array.getDimension(2, 12);
        int hintColor = array.getColor(3, Color.GRAY);
        int searchInputTextColor = array.getColor(4, getResources().getColor(R.color.search_bar_default_text_color));
        int searchInputTextSize = array.getDimensionPixelSize(6, 18);
        boolean isShowSearchBtn = array.getBoolean(7, true);
        if (isShowSearchBtn)
            searchButton.setVisibility(VISIBLE);
        else
            searchButton.setVisibility(GONE);

        // The colour at index 8 is used only when index 9 is explicitly false; otherwise the
        // layout's own background stays.
        boolean isUseDefaultBackgroudColor = array.getBoolean(9, true);
        if (!isUseDefaultBackgroudColor) {
            int searchInputBackgroudColor = array.getColor(8, Color.WHITE);
            searchInput.setBackgroundColor(searchInputBackgroudColor);
        }

        if (searchIconRes != 0)
            searchInput.setCompoundDrawablesWithIntrinsicBounds(searchIconRes, 0, 0, 0);

        searchInput.setCursorVisible(bCursor);
        searchInput.setCompoundDrawablePadding(padding);
        searchInput.setTextColor(searchInputTextColor);
        searchInput.setHintTextColor(hintColor);
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchInputTextSize);
        // Set after the attributes, so every bar starts with close_tag as its clear icon.
        clearIconRes = R.drawable.close_tag;

        reset();
        array.recycle();
    }

    /**
     * 根据不同的id，创建对应相应的背景色相
     *
     */
    private Drawable buildBackground(int imgId, Context context) {
        // The result is cached by id, so a repeated id returns the same instance. An id with no
        // case gives an empty StateListDrawable.
        if (lastBackgroundId != imgId) {
            lastBackgroundId = imgId;
            stateBackground = new StateListDrawable();
            Drawable normal = null;
            Drawable pressed = null;

            switch (imgId) {
                case R.id.search_button:
                    normal = context.getResources().getDrawable(R.drawable.button_background);
                    pressed = context.getResources().getDrawable(R.drawable.button_background_pressed);
                    break;
            }

            if (normal != null && pressed != null) {
                // The pressed entry goes first because StateListDrawable picks the first matching
                // set, and the empty set matches every state.
                stateBackground.addState(new int[]{android.R.attr.state_pressed}, pressed);
                stateBackground.addState(new int[]{}, normal);
            }
        }

        return stateBackground;
    }

    /**
     * Builds a new StateListDrawable on each call. The normal drawable must be a BitmapDrawable
     * because of the cast below; other ids give an empty list.
     */
    private Drawable buildIcon(int imgId, Context context) {
        StateListDrawable stateDrawable = new StateListDrawable();

        Drawable normal = null;

        switch (imgId) {
            case R.id.search_button:
                normal = context.getResources().getDrawable(R.drawable.search_button);
                break;
        }

        if (normal != null) {
            Paint grayPaint = new ImeBasePaint();
            BitmapDrawable backDrawable = (BitmapDrawable) normal;
            Bitmap srcBitmap = backDrawable.getBitmap();

            Bitmap pressedBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrixValues);
            grayPaint.setColorFilter(colorMatrixFilter);

            Canvas canvas = new Canvas(pressedBitmap);
            canvas.drawBitmap(srcBitmap, 0, 0, grayPaint);

            BitmapDrawable pressed = new BitmapDrawable(context.getResources(), pressedBitmap);

            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
            stateDrawable.addState(new int[]{}, normal);
        }

        return stateDrawable;
    }

    /**
     * 重置控件状态
     */
    public void reset() {
        // Reports SEARCH_ACTION_HISTORY even when the state was already history.
        setState(STATE_HISTORY);
        notifySearchAction(SEARCH_ACTION_HISTORY);
    }

    /**
     * 回退时的控件状态
     */
    public void goBack() {
        // This clearing goes through the text watcher, so when text was present the listener gets
        // SEARCH_ACTION_HISTORY from onTextChanged and again from reset.
        searchInput.setText("");
        searchInput.setCursorVisible(false);
        reset();
    }

    public void setCursorVisible(boolean visible) {
        searchInput.setCursorVisible(visible);
    }

    public void setSearchActionListener(OnActionListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * 获取搜索的关键字
     */
    public String getKeyword() {
        Editable text = searchInput.getText();
        String keyword = "";
        if (text != null && text.length() != 0) {
            keyword = text.toString();
        }
        return keyword;
    }

    /**
     * 设置搜索控件中的关键字
     */
    public void setKeyword(String keyword) {
        // Does nothing if already in history state. The text is then written with the watcher
        // detached, so no INPUT action is reported.
        setState(STATE_HISTORY);
        setSearchEditText(keyword);
    }

    /**
     * 获得搜索的提示文字
     */
    public String getHint() {
        return searchInput.getHint() == null ? "" : searchInput.getHint().toString();
    }

    /**
     * 设置搜索的提示文字
     */
    public void setHint(String prompt) {
        searchInput.setHint(prompt);
    }

    /**
     * 退出搜索状态
     */
    public void quitSearch() {
        // Entering input state empties the field silently and drops its focus. If the bar is
        // already in input state, only the keyboard is hidden.
        setState(STATE_INPUT);
        hideSoft();
    }

    /**
     * 显示键盘
     */
    public void showSoft() {
        inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏键盘
     */
    public void hideSoft() {
        // Hides the keyboard through Global.imeService rather than inputMethodManager, and only
        // while that service exists and shows its input view.
        if (Global.imeService != null
                && Global.imeService.isInputViewShown()) {
            Global.imeService.hideSoft(true);
        }
    }

    private void setState(int newState) {
        // Values outside 1..2 and the current state are ignored. Each real change sets both the
        // field and the button to VISIBLE, whatever they were before.
        if (newState < STATE_INPUT || newState > STATE_HISTORY)
            return;
        if (mState != newState) {
            mState = newState;
            switch (mState) {
                case STATE_INPUT:
                    searchInput.setVisibility(VISIBLE);
                    setSearchEditText("");
                    searchInput.clearFocus();
                    searchButton.setVisibility(VISIBLE);
                    break;
                case STATE_HISTORY:
                    searchInput.setVisibility(VISIBLE);
                    searchInput.requestFocus();
                    searchButton.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    private void setSearchEditText(String text) {
        // The watcher is detached so this write reports no action, and it is added back at the
        // end.
        searchInput.removeTextChangedListener(widgetListener);
        searchInput.setText(text);
        // The clear icon is set only for non-empty text.
        searchInput.setCompoundDrawablesWithIntrinsicBounds(searchIconRes, 0, TextUtils.isEmpty(text) ? 0 : clearIconRes, 0);
        // Puts the cursor after the last character, for example at 3 for "abc", or at 0 for null
        // or empty text.
        searchInput.setSelection(text != null ? text.length() : 0);
        searchInput.addTextChangedListener(widgetListener);
    }

    private void notifySearchAction(int action) {
        // Only codes 1 to 4 pass; with no listener set, the action is dropped.
        if (action < SEARCH_ACTION_HISTORY || action > SEARCH_ACTION_CLEAR)
            return;
        if (searchListener != null)
            searchListener.onSearchAction(this, action);
    }

    public void requestSearchFocus() {
        searchInput.requestFocus();
    }

    public void releaseSearchFocus() {
        searchInput.clearFocus();
    }
}
