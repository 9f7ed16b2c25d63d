/*
 * Search bar view: it inflates the editor, a category label, a translation bar and close, clear,
 * OCR and ACS buttons. It also installs a SearchInputConnection over the editor and label as the
 * input service's fake input connection. Editor and label changes fan out to registered
 * SearchTextUpdateListener objects, and SearchTypeChangeEvent from the event bus switches between
 * the translation and the normal layout. Button visibility is recomputed from whether the editor
 * is empty, and release() reverses the connection, listener and bus setup made during
 * construction.
 */
package com.baidu.input.ime.searchservice.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.widget.Space;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.fakeview.FakeEditorView;
import com.baidu.input.fakeview.FakeInputConnection;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.ocr.OcrHelper;
import com.baidu.input.ime.searchservice.SearchInputConnection;
import com.baidu.input.ime.searchservice.acs.AcsTouchWordsSearch;
import com.baidu.input.ime.searchservice.event.SearchTypeChangeEvent;
import com.baidu.input.ime.searchservice.facade.editor.SearchEditorFacade;
import com.baidu.input.ime.searchservice.utils.DrawableUtils;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.inputconnection.InputConnectionEvent;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

import java.util.ArrayList;
import java.util.List;

public class SearchEditorBar extends LinearLayout implements View.OnClickListener, IPostEvent {

    private LinearLayout editorLayout;
    private List<SearchTextUpdateListener> updateListeners;
    private SearchEditor editor;
    private TextView closeButton;
    private ImageView clearButton, ocrButton, acsButton;
    private ImageView editorDivider;
    private SearchEditorFacade editorFacade;
    private SearchInputConnection inputConnection;
    private SearchEditorTranslateBar translateBar;
    private TextView classifyText;
    private Space leftSpace;

    /**
     * Read only by initStyle: 0 selects search_editor_bkg_1 and 1 selects search_editor_bkg_2.
     */
    private int backgroundStyle = 0;

    /**
     * Filled by initStyle from SearchEditorFacade getters; textColor and strokeColor become the
     * two state colors of the close, ACS and OCR buttons.
     */
    private int cursorColor, emphasisColor, emphasisWidth, strokeColor, textColor;

    @Override
    public void onEvent(IEvent e) {
        if (e instanceof SearchTypeChangeEvent) {
            updateButtonVisibility(TextUtils.isEmpty(editor.getOwnText()));
            // search type 5 is translation
            if (((SearchTypeChangeEvent) e).getType() == 5) {
                translateBar.setVisibility(VISIBLE);
                classifyText.setVisibility(GONE);
                editor.setImeOptions(EditorInfo.IME_ACTION_GO);
                leftSpace.setVisibility(GONE);
            } else {
                translateBar.setVisibility(GONE);
                classifyText.setVisibility(VISIBLE);
                editor.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                leftSpace.setVisibility(VISIBLE);
            }
        }
    }

    private void updateButtonVisibility(boolean isEmpty) {
        // Empty text removes the clear button; on API 16 and up the ACS button is shown for a
        // whitelisted editor package, but this branch never hides it.
        if (isEmpty) {
            if (RomUtil.isSdkAtLeast16()) {
                if (AcsTouchWordsSearch.isWhitelisted(Global.getEditorPackageName())) {
                    acsButton.setVisibility(VISIBLE);
                }

                if (isOcrSearchType()) {
                    ocrButton.setVisibility(VISIBLE);
                } else {
                    ocrButton.setVisibility(GONE);
                }
                clearButton.setVisibility(GONE);

            } else {
                if (isOcrSearchType()) {
                    ocrButton.setVisibility(VISIBLE);
                    clearButton.setVisibility(GONE);
                } else {
                    ocrButton.setVisibility(GONE);
                    clearButton.setVisibility(INVISIBLE);
                }
            }
        } else {
            // Any text hides OCR and ACS and shows clear.
            ocrButton.setVisibility(GONE);
            acsButton.setVisibility(GONE);
            clearButton.setVisibility(VISIBLE);
        }
    }

    public SearchEditorBar(Context context) {
        this(context, null);
    }

    public SearchEditorBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchEditorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setLayerType(LAYER_TYPE_NONE, null);
        // Views are inflated before initStyle because initStyle writes to closeButton, acsButton,
        // ocrButton and editor.
        inflateViews(context);
        initStyle(ImePref.nightMode);
        // One SearchBarListener serves as both text watcher and cursor listener for the editor.
        SearchBarListener searchBarListener = new SearchBarListener();
        editor.addTextChangedListener(searchBarListener);

        editor.setSearchEditorCursorListener(searchBarListener);
        // Category label changes reach listeners as onTextUpdated; the editor's own changes go
        // through SearchBarListener instead.
        classifyText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updateListeners != null) {
                    for (SearchTextUpdateListener searchTextUpdateListener : updateListeners) {
                        searchTextUpdateListener.onTextUpdated(s);
                    }
                }
            }
        });
        editor.setLongClickable(true);
        // Long press opens the keymap popup with handler 36, and returning true consumes the
        // event.
        editor.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (Global.keymapPopupView != null) {
                    Global.keymapPopupView.setPopupHandler((byte) 36);
                    Global.keymapPopupView.showPopup(Global.imeService.getKeymapViewManager().getKeymapView(), false);
                }
                return true;
            }
        });
        // The watchers attached above check updateListeners for null, so a change firing before
        // this line is dropped rather than throwing.
        updateListeners = new ArrayList<>();
        // The fake input connection is created and installed only when the input service exists.
        if (Global.imeService != null) {
            if (inputConnection == null) {
                inputConnection = new SearchInputConnection(editor, classifyText, true);
            }
            Global.imeService.setFakeInputConnection(inputConnection);
        }

        // Paired with the unregister call in release().
        InnerEventBus.getInstance().register(this, SearchTypeChangeEvent.class, false, 0, ThreadMode.MainThread);
        // Skips this layout's own onDraw; child views still draw.
        setWillNotDraw(true);
    }

    /**
     * Reads colors from a new SearchEditorFacade, applies the current background style and builds
     * pressed-state drawables for ACS, on API 16 and up only, and for OCR; the editor then gets
     * the cursor color, the literal 14 and the emphasis values.
     */
    private void initStyle(boolean isNightTheme) {
        editorFacade = new SearchEditorFacade();
        cursorColor = editorFacade.getCursorColor();
        emphasisColor = editorFacade.getBackgroundColor();
        emphasisWidth = editorFacade.getHintColor();
        strokeColor = editorFacade.getSelectionColor();
        textColor = editorFacade.getTextColor();

        setEditorBackgroundStyle(backgroundStyle);
        closeButton.setTextColor(DrawableUtils.createColorStateList(textColor, strokeColor));

        if (RomUtil.isSdkAtLeast16()) {
            StateListDrawable acsDrawable = DrawableUtils.createPressedStateDrawable(getContext(), R.drawable.search_service_acs_btn, textColor, strokeColor);
            acsButton.setImageDrawable(acsDrawable);
        }

        StateListDrawable ocrDrawable = DrawableUtils.createPressedStateDrawable(getContext(), R.drawable.icon_ocr_search, textColor, strokeColor);
        ocrButton.setImageDrawable(ocrDrawable);

        editor.setStyle(cursorColor, 14, emphasisColor, emphasisWidth);
    }

    private void inflateViews(Context context) {
        inflate(context, R.layout.search_editor, this);
        editorLayout = (LinearLayout) findViewById(R.id.search_editor_layout);
        // The bar itself takes SEARCH_EDITOR_ID, so lookups by that id find this view.
        setId(R.id.SEARCH_EDITOR_ID);
        closeButton = (TextView) findViewById(R.id.close_search_btn);
        closeButton.setOnClickListener(this);
        classifyText = (TextView) findViewById(R.id.classify);
        translateBar = (SearchEditorTranslateBar) findViewById(R.id.translate_layout);
        translateBar.setOnClickListener(this);
        editor = (SearchEditor) findViewById(R.id.editor);
        acsButton = (ImageView) findViewById(R.id.acs_button);
        ocrButton = (ImageView) findViewById(R.id.ocr_button);
        ocrButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(this);

        if (isOcrSearchType()) {
            ocrButton.setVisibility(VISIBLE);
        }

        // enableWhitelist runs before the check, and the ACS click listener is attached only when
        // the button is shown here.
        if (RomUtil.isSdkAtLeast16()) {
            AcsTouchWordsSearch.enableWhitelist();
            if (AcsTouchWordsSearch.isWhitelisted(Global.getEditorPackageName())) {
                acsButton.setVisibility(VISIBLE);
                acsButton.setOnClickListener(this);
            }
        } else {
            // Below API 16 the clear button starts INVISIBLE instead of taking its layout default.
            clearButton.setVisibility(INVISIBLE);
        }
        editorDivider = (ImageView) findViewById(R.id.editor_divider);
        leftSpace = (Space) findViewById(R.id.layout_left_space);

        requestFocus();
    }

    /**
     * Always returns true; the same listener can be added twice and is then called twice per
     * event.
     */
    public boolean addSearchUpdateLisner(SearchTextUpdateListener searchTextUpdateListener) {
        if (updateListeners == null) {
            updateListeners = new ArrayList<>();
        }
        updateListeners.add(searchTextUpdateListener);

        return true;
    }


    /**
     * Returns false only when the list was never created; it returns true even if the listener was
     * not in it.
     */
    public boolean removeSearchUpdateListener(SearchTextUpdateListener searchTextUpdateListener) {
        if (updateListeners == null) {
            return false;
        }
        updateListeners.remove(searchTextUpdateListener);

        return true;
    }

    public boolean removeAllSearchUpdateListener() {
        if (updateListeners == null) {
            return false;
        }
        updateListeners.clear();

        return true;
    }

    public CharSequence getText() {
        return editor.getText();
    }

    /**
     * Null or empty content leaves the editor untouched; otherwise its own text is cleared and the
     * content committed through the input connection with newCursorPosition 1, placing the cursor
     * after it. After release() nulls the connection, the text is only cleared.
     */
    public void setContent(CharSequence content) {
        if (!TextUtils.isEmpty(content)) {
            editor.getOwnText().clear();
            if (inputConnection != null) {
                inputConnection.commitText(content, 1);
            }
        }
    }

    /**
     * Listeners are cleared before the text is emptied, so any text callback from clearing reaches
     * no listener. The fake connection is detached and InputConnectionEvent(0) posted only when
     * the service exists, and child views are removed last.
     */
    public void release() {
        updateListeners.clear();
        inputConnection = null;
        editorFacade = null;
        if (Global.imeService != null) {
            Global.imeService.setFakeInputConnection(null);
            if (Global.imeService.inputEventHandler != null) {
                Global.imeService.inputEventHandler.clearState();
            }
            InnerEventBus.getInstance().post(new InputConnectionEvent(0));
        }

        editor.getOwnText().clear();
        editor.updateText(0, false);
        InnerEventBus.getInstance().unregister(this, SearchTypeChangeEvent.class);

        removeAllViews();
    }

    public void hideCursor() {
        if (editor != null) {
            // The selection is moved to the end of the text before the cursor is hidden.
            editor.setSelection(getText().length());
            editor.hideCursor();
        }
    }

    /**
     * Bridges editor callbacks to the bar: text edits drive the background style and button
     * visibility, and cursor events go to the input service and to listeners.
     */
    class SearchBarListener implements TextWatcher, FakeEditorView.SearchEditorCursorListener {
        private SearchBarListener() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //no-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //no-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts as cleared only when both the editor and the category label are empty; then
            // the background returns to style 0 and listeners get onTextCleared.
            if (TextUtils.isEmpty(s) && TextUtils.isEmpty(classifyText.getText())) {
                setEditorBackgroundStyle(0);
                if (updateListeners != null) {
                    for (SearchTextUpdateListener searchTextUpdateListener : updateListeners) {
                        searchTextUpdateListener.onTextCleared();
                    }
                }
                updateButtonVisibility(true);
            } else {
                updateButtonVisibility(false);
            }
            // Focus is requested again after each change so the bar keeps input focus.
            requestFocus();
        }

        @Override
        public void onTextCursorMoved(int start, CharSequence text) {
            // Moving the cursor restores background style 0 and passes the current text to
            // listeners as onTextReset.
            setEditorBackgroundStyle(0);
            if (updateListeners != null) {
                for (SearchTextUpdateListener searchTextUpdateListener : updateListeners) {
                    searchTextUpdateListener.onTextReset(text);
                }
            }
        }

        @Override
        public void onSearch(CharSequence word) {
            // A non-empty word switches to background style 1 and passes the word together with
            // the category label text to each listener.
            if (!TextUtils.isEmpty(word)) {
                setEditorBackgroundStyle(1);

                if (updateListeners != null) {
                    for (SearchTextUpdateListener updateListener : updateListeners) {
                        updateListener.onTextWithHint(word, classifyText.getText());
                    }
                }
            }
        }

        @Override
        public void onCursorUpdated(int left, int top, int right, int bottom, int baseLine, int currentNumber) {
            // Forwards the cursor geometry to the input service when one exists.
            if (Global.imeService != null)
                Global.imeService.onUpdateSelection(left, top, right, bottom, baseLine, currentNumber);
        }

        @Override
        public void onTouchReleased() {
            if (updateListeners != null) {
                for (SearchTextUpdateListener searchTextUpdateListener : updateListeners) {
                    searchTextUpdateListener.onCursorMoved();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ocr_button:
                // Search type 5 captures editor info and opens the bank-card camera, type 1 opens
                // the type-2 OCR camera, and any other type does nothing.
                if (GlobalSetting.getSearchType() == 5) {
                    OcrHelper.captureEditorInfo();
                    OcrHelper.startBankCardCamera(getContext(), true);
                    ActionLogger.getInstance().logAction(684);
                } else if (GlobalSetting.getSearchType() == 1) {
                    OcrHelper.startOcrCameraType2(getContext(), true);
                    ActionLogger.getInstance().logAction(686);
                }
                break;
            case R.id.close_search_btn:

                // Clears the text through the fake connection before calling clickSearch on the
                // service.
                if (Global.imeService != null) {
                    Global.imeService.getFakeInputConnection().performPrivateCommand("clear_text", null);
                    Global.imeService.clickSearch();
                }
                break;
            case R.id.clear_button:

                // An InputConnectionEvent(1) is posted first only when the current connection is
                // not a FakeInputConnection; text and category are then cleared by private
                // commands and the empty-state buttons restored.
                if (Global.imeService != null &&!(Global.imeService.getCurrentInputConnection() instanceof FakeInputConnection)){
                    InnerEventBus.getInstance().post(new InputConnectionEvent(1));
                }
                Global.imeService.getFakeInputConnection().performPrivateCommand("clear_text", null);
                Global.imeService.getFakeInputConnection().performPrivateCommand("clear_category", null);
                updateButtonVisibility(true);
                break;
            case R.id.translate_layout:
                // Opens the keymap popup with handler 45 over the keymap view, only when both the
                // popup view and the service exist.
                if (Global.keymapPopupView != null && Global.imeService != null) {
                    Global.keymapPopupView.setPopupHandler((byte) 45);
                    Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
                    ActionLogger.getInstance().logAction(654);
                }
                break;
            case R.id.acs_button:
                ActionLogger.getInstance().logAction(428);
                // The service's system state is reset before the touch-word search starts for the
                // current editor package.
                if (Global.imeService != null) {
                    Global.imeService.resetSysState();
                }
                new AcsTouchWordsSearch(getContext(), Global.getEditorPackageName())
                .onAcsClicked();
                break;
            default:
                break;
        }
    }

    public void setEditorBackgroundStyle(int style) {
        // Other values leave the background unchanged.
        switch (style) {
            case 0:
                applyEditorBackground(R.drawable.search_editor_bkg_1);
                break;
            case 1:
                applyEditorBackground(R.drawable.search_editor_bkg_2);
                break;
            default:
                break;
        }
    }

    /**
     * The resource is read twice: as a drawable to get its nine-patch padding, and as a raw bitmap
     * whose nine-patch chunk builds a new NinePatchDrawable for the editor layout. The divider
     * then takes the same top and bottom padding.
     */
    private void applyEditorBackground(int id) {
        Rect padding = new Rect();
        DrawableUtils.getDrawable(getContext(), id).getPadding(padding);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        NinePatch ninePatch = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);
        NinePatchDrawable drawable = new NinePatchDrawable(getResources(), ninePatch);
        DrawableUtils.setViewBackground(editorLayout, drawable);
        editorDivider.setPadding(0, padding.top, 0, padding.bottom);
    }

    public void setHintTextByType(int type){
        editor.setHintByType(type);
    }

    /**
     * With the translation bar visible, its measured width is added and 8dp subtracted, e.g.
     * offset 120px, bar 200px and density 2 give 120 + 200 - 16 = 304; with no editor the result
     * is 0.
     */
    public int getCursorOffset() {
        if (editor != null) {
            if (translateBar.getVisibility() == View.VISIBLE) {
                return (int) (editor.getCursorOffset() + translateBar.getMeasuredWidth() - DensityUtils2.dpToPx(8.0F));
            }
            return editor.getCursorOffset();
        }
        return 0;

    }

    public void updateTranslateType(String sourceType, String targetType) {
        // Sets the source and target labels shown in the translation bar.
        translateBar.setTranslateText(sourceType, targetType);
    }

    // search types 5 (translation) and 1 support OCR input
    private boolean isOcrSearchType() {
        return GlobalSetting.getSearchType() == 5 || GlobalSetting.getSearchType() == 1;
    }

}
