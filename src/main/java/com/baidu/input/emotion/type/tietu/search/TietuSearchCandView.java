/*
 * Replaces the candidate bar with a tietu search bar made of a fake editor fed by its own input
 * connection, a clear button, a close/search button and a horizontal row of suggested keywords.
 * onAttach moves the keyboard's candidate view into this bar, loads suggestions, sets the height
 * to keyboard plus bar and routes typed text into the editor, and onDetach undoes these steps. A
 * search adds a result view to the shared candidate container below the bar and hides the moved
 * candidate view. Emptying the text or releasing a touch on the editor returns to suggestions. The
 * inputEmpty and searching flags decide what the close button says and does.
 */
package com.baidu.input.emotion.type.tietu.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ServiceLocator2;
import com.baidu.StatisticsManager2;
import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.cocomodule.input.IBaseInput;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.cocomodule.IEmotion;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.data.manager.tietu.TieTuManager;
import com.baidu.input.emotion.type.IEmotionType;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.emotion.view.KeyMapView;
import com.baidu.input.emotion.view.cand.IEmotionCandView;
import com.baidu.input.ime.searchservice.SearchInputConnection;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.fakeview.FakeEditorView;
import com.baidu.input.inputconnection.InputConnectionEvent;
import com.baidu.input.view.container.IViewContainer;
import com.baidu.input.view.container.ViewContainer;

/**
 * 说明: 表情搜索模块容器View
 */
public class TietuSearchCandView extends KeyMapView implements IEmotionCandView {

    /**
     * This is the height of the search bar. onAttach adds it to the keyboard height, and the
     * result view is pushed this far down so the bar stays visible above it.
     */
    public static final int barHeight = PixelUtils.dip2px(Global.getAppContext(), 49.0F);

    private FakeEditorView editor;
    private ImageView clearButton;
    private TextView closeButton;
    private RecyclerView suggestList;
    private TietuSearchAdapter adapter;
    private TietuSearchResultView resultView;
    private View panelView;

    private TieTuManager manager;
    private SearchInputConnection inputConnection;
    /**
     * Together with searching, this picks the close button's action: text present and not
     * searching means search, and any other state means close.
     */
    private boolean inputEmpty = true;
    private boolean searching = false;

    public TietuSearchCandView(Context context) {
        super(context);
    }

    public TietuSearchCandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        initViews();
        manager = new TieTuManager();
    }

    private void initViews() {
        inflate(mContext, R.layout.fake_search_view, this);
        // search view bg
        setBackgroundColor(0xFFDEE0E4);
        // The 1dp bottom padding leaves a strip of the background colour below the content.
        setPadding(0, 0, 0, PixelUtils.dip2px(getContext(), 1.0F));

        editor = (FakeEditorView) findViewById(R.id.fake_input_view);
        editor.setInputType(2000);

        setupSearchListener();

        closeButton = (TextView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(view -> {
            // Examples: empty text closes, and typed text whose results are already showing also
            // closes. Typed text that has not been searched yet runs the search, saves the text as
            // history and reloads the suggestions.
            if (inputEmpty || searching) {
                closeSearch();
            } else {
                startSearch();
                manager.saveSearchHistory(editor.getText().toString());
                getCommendatory();
            }
        });

        suggestList = (RecyclerView) findViewById(R.id.suggest_emotion);
        suggestList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        adapter = new TietuSearchAdapter(mContext);
        suggestList.setAdapter(adapter);
        adapter.setOnItemClickListener((view, position) -> {
            // The editor is cleared first, then the keyword is committed through the input
            // connection service, which bindInputConnection has pointed at the editor, and then it
            // is searched.
            clearInput();
            // The keyword is read back from the tapped chip, which the adapter passes in as the
            // view.
            String text = (String) ((TextView) view).getText();
            ServiceLocator2.get(IBaseInput.class).getInputConnectionService().commitText(text);
            startSearch();
            manager.saveSearchHistory(text);
            logSuggestionClick(text, position);
        });

        clearButton = (ImageView) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(v -> {
            clearInput();
            getCommendatory();
            Emotion.getManager().getInputController().refreshKeyboard();
        });

        resultView = new TietuSearchResultView(mContext);
    }

    private void logSuggestionClick(String content, int pos) {
        if (Macro.ACTION_LOG_ENABLED) {
            StatisticsManager2.getInstance().record(50229, content + "_" + pos);
        }
    }

    private void setupSearchListener() {
        SearchListener listener = new SearchListener();
        editor.setSearchEditorCursorListener(listener);
        editor.addTextChangedListener(listener);
    }

    /**
     * The connection is created once and reused across attaches. Each attach registers it again as
     * the fake input connection, so keyboard input goes to the editor until unbindInputConnection
     * clears it.
     */
    private void bindInputConnection() {
        if (inputConnection == null) {
            inputConnection = new SearchInputConnection(editor, new TextView(mContext), true);
        }

        ServiceLocator2.get(IBaseInput.class).setFakeInputConnection(inputConnection);
    }

    private void unbindInputConnection() {
        ServiceLocator2.get(IBaseInput.class).setFakeInputConnection((InputConnection) null);
    }

    @Override
    public void onTypeSwitch(IEmotionType type, Bundle bundle) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onCreate(Emotion emotionManager, Bundle bundle) {

    }

    @Override
    public void onAttach() {
        IKeyboardInputController controller = Emotion.getManager().getInputController();
        panelView = controller.getCandView();
        // The moved candidate view is shown while candidates exist and hidden otherwise. INVISIBLE
        // keeps its space, so the layout does not shift.
        controller.addCandModeListener(hasCandView -> {
            if (hasCandView) {
                panelView.setVisibility(View.VISIBLE);
            } else {
                panelView.setVisibility(View.INVISIBLE);
            }

        });

        // add view
        attachPanel();
        suggestList.setVisibility(View.VISIBLE);

        InnerEventBus.getInstance().post(new InputConnectionEvent(1));
        getCommendatory();
        // The view is the keyboard height plus barHeight tall because the bar sits above the
        // keyboard. For example, a 600px keyboard with a 147px bar gives 747px.
        getLayoutParams().height = Global.keyboardHeight + TietuSearchCandView.barHeight;
        ServiceLocator2.get(IPanel.class).getKeymapViewManager().registerScrollView(suggestList);

        bindInputConnection();
    }

    @Override
    public void onDetach() {
        detachPanel();
        // Emptying the keyword row means an old list is not shown at the next attach before fresh
        // suggestions arrive.
        adapter.setSuggestions(null, false);
        InnerEventBus.getInstance().post(new InputConnectionEvent(0));
        // This also removes any result view left in the container from a search.
        Emotion.getKeymapViewManager().getContainerView().removeView(resultView);
        Emotion.getManager().finishInput();
        unbindInputConnection();
    }

    @Override
    public void onDestroy() {

    }

    private void getCommendatory() {
        // The manager's callback is posted to the main looper before it touches any views. A null
        // result leaves the current suggestions unchanged.
        manager.loadCommendatory(result -> new Handler(Looper.getMainLooper())
                .post(() -> {
                    if (result != null) {
                        adapter.setSuggestions(result.getItems(), result.isHistoryPresent());
                        // Scrolling back shows the first entry, which may be the history chip.
                        suggestList.scrollToPosition(0);
                    }
                }));
    }

    private void logSearch(String keywords) {
        if (Macro.ACTION_LOG_ENABLED) {
            StatisticsManager2.getInstance().record(50224, keywords);
        }
    }

    private void startSearch() {
        // The flag is set before updateCloseButton runs, so the button switches to close while
        // results are shown.
        searching = true;
        attachResultView();
        // This hides the moved candidate view, which overlays the keyword row, so it does not
        // cover the bar while results are up.
        panelView.setVisibility(INVISIBLE);
        resultView.performSearch();
        updateCloseButton();
    }

    private void showSuggestions() {
        // Leaving search removes the results, shows the keyword row again and redraws it from the
        // adapter's current list.
        detachResultView();
        suggestList.setVisibility(VISIBLE);
        adapter.notifyDataSetChanged();
        searching = false;
        updateCloseButton();
    }

    private void attachPanel() {
        // The view starts hidden, and the cand-mode listener makes it visible when candidates
        // appear.
        panelView.setVisibility(INVISIBLE);

        // A view can have only one parent, so it is taken out of its current parent first;
        // otherwise addView would throw.
        ViewParent tmpParent = panelView.getParent();
        if (tmpParent instanceof ViewGroup) {
            ((ViewGroup) tmpParent).removeView(panelView);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Aligning it to the top of the keyword row makes the candidates overlay the suggestions
        // instead of pushing them down.
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.suggest_emotion);
        addView(panelView, params);
    }

    private void detachPanel() {
        clearInput();
        // The view is removed only if it is still a child of this bar. It is then made visible
        // again, because attachPanel left it invisible.
        if (panelView.getParent() == this) {
            removeView(panelView);
        }
        panelView.setVisibility(VISIBLE);
    }

    private void attachResultView() {
        IViewContainer container = ViewContainer.getViewContainer("KEY_CAND");
        // This check stops repeated searches from adding the same view twice.
        if (resultView.getParent() != container) {
            // The result view takes the full screen width and the candidate plus keyboard height,
            // and it is pushed down by barHeight to sit under the search bar.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Global.screenWidth,
                    Global.candHeight + Global.keyboardHeight);
            params.setMargins(0, TietuSearchCandView.barHeight, 0, 0);
            container.addView(resultView, params);
        }
    }

    private void detachResultView() {
        IViewContainer container = ViewContainer.getViewContainer("KEY_CAND");
        container.removeView(resultView);
    }

    private void clearInput() {
        // bindInputConnection must have run first, because it creates inputConnection. Both the
        // text and the category are cleared.
        inputConnection.performPrivateCommand("clear_text", null);
        inputConnection.performPrivateCommand("clear_category", null);
    }

    private void closeSearch() {
        // This returns to the regular emotion candidate and soft views, then switches the emotion
        // manager to type 2.
        ServiceLocator2.get(IPanel.class).getViewSwitchManager().switchCandView(IEmotion.class, "cand/emotion", null);
        ServiceLocator2.get(IPanel.class).getViewSwitchManager().switchSoftView(IEmotion.class, "soft/emotion", null);
        Emotion.getManager().switchToType(2);
    }

    private void updateCloseButton() {
        // Only typed text that has not been searched yet shows the search label, and every other
        // state shows close, matching the close button's action.
        if (!inputEmpty && !searching) {
            closeButton.setText(R.string.bt_search);
        } else {
            closeButton.setText(R.string.bt_close);
        }
    }

    private void setInputEmpty(boolean value) {
        if (value) {
            // INVISIBLE keeps the clear button's space, so the bar's layout does not change size.
            clearButton.setVisibility(INVISIBLE);
        } else {
            clearButton.setVisibility(VISIBLE);
        }
        inputEmpty = value;
        updateCloseButton();
    }

    class SearchListener
            implements TextWatcher, FakeEditorView.SearchEditorCursorListener {

        private SearchListener() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence chars, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Emptying the editor also leaves search mode, so deleting the last character brings
            // the suggestions back.
            if (TextUtils.isEmpty(editable)) {
                setInputEmpty(true);
                showSuggestions();
            } else {
                setInputEmpty(false);
            }
            requestFocus();
        }

        @Override
        public void onTextCursorMoved(int pos, CharSequence charSequence) {

        }

        @Override
        public void onSearch(CharSequence keywords) {
            manager.saveSearchHistory(keywords.toString());
            startSearch();
            getCommendatory();

            logSearch(keywords.toString());
        }

        @Override
        public void onCursorUpdated(int candStart, int candEnd, int composingStart, int composingEnd, int composingEncodeStart, int composingEncodeEnd) {

        }

        @Override
        public void onTouchReleased() {
            // Releasing a touch on the editor returns to the keyword row, even while results are
            // showing.
            showSuggestions();
        }
    }
}
