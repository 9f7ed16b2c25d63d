/*
 * Base view for a card-style list of items that can be expanded in place for editing or checked in
 * bulk for deletion, with recognised symbols in the text shown as tappable links. The constructor
 * calls init and then setupViews, which wires the list, footer, title bars and listeners, so those
 * child views must exist by then. handleIntent starts a DataLoader that reads items off the main
 * thread through dataOpt; onLoadFinished resets the load flags, fills or refreshes the adapter and
 * calls register, while onExit leaves selection mode and calls unRegister. The adapter, the
 * checked set selectedItems, and the symbolResultMap cache filled by SymbolRecogRunnable and read
 * by the link spans and copy helper are shared across these paths. Subclasses supply the adapter,
 * the item accessors and the register/unRegister pair.
 */
package com.baidu.input.ime.front;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.homemanager.HomeKeyManager;
import com.baidu.input.ime.front.clipboard.IDataMoreOpt;
import com.baidu.input.ime.front.expandable.ExpandableFooterView;
import com.baidu.input.ime.front.expandable.ExpandableLayoutItemStatus;
import com.baidu.input.ime.front.expandable.ExpandableLayoutListView;
import com.baidu.input.ime.front.note.IDataOpt;
import com.baidu.input.ime.front.recognition.RecognitionManager;
import com.baidu.input.ime.front.recognition.SymbolData;
import com.baidu.input.ime.front.recognition.SymbolResult;
import com.baidu.input.ime.front.utils.ClipUtils;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class AbsExpandableListView<T> extends RelativeLayout implements View.OnClickListener, IQuickView {
    /**
     * Pixels per density-independent unit, read in init; the "more" popup width is 100 times this
     * value.
     */
    protected float density;

    protected final Context mContext;
    /**
     * Replacement item list held back while a row is being edited; notifyDataSetChangedByModified
     * applies and clears it once inEditMode is false, and each finished load clears it.
     */
    protected List<T> pendingData;

    protected String[] names;
    protected List<IDataMoreOpt<T>> moreOptions;
    protected ListView moreListView;
    protected PopupWindow morePopupWindow;
    protected PopupWindow secondaryPopupWindow;
    protected MoreReference moreReference;
    /**
     * Time of the latest adapter refresh, stamped by notifyDataSetChanged and by the first adapter
     * creation in refreshListView.
     */
    protected long lastUpdateTime;

    /**
     * Pairs an item with the view the "more" popup drops down under; the chosen option receives
     * the item.
     */
    public class MoreReference {
        T item;
        View anchorView;

        protected MoreReference() {}
    }

    private View.OnClickListener leftClickListener, rightClickListener, centerClickListener;

    protected ExpandableFooterView footerView;
    protected ExpandableLayoutListView listView;
    protected AbsExpandableAdapter adapter;
    protected int type;
    protected IDataOpt<T> dataOpt = null;
    /**
     * Items checked in selection mode, matched by equals/hashCode, so equal items count once; the
     * adapter's check state, the counter text and the delete action all read this set.
     */
    protected final HashSet<T> selectedItems = new HashSet<>();
    /**
     * Recognition results keyed by the exact text that was analysed; null results are stored too,
     * so the containsKey check in SymbolRecogRunnable skips any text already tried.
     */
    protected final Map<String, SymbolResult> symbolResultMap = new HashMap<>();
    /**
     * True from the end of a row's expand animation until the next load finishes; it gates
     * back-key and home-key closing and defers pendingData.
     */
    protected boolean inEditMode = false;
    protected boolean unusedFlag = false;

    /**
     * Selection-mode state machine; changeMode does nothing unless the state really changes, and
     * each switch, on or off, empties the checked set and refreshes the counter before swapping
     * the title bars.
     */
    protected IActionMode actionMode = new IActionMode() {
        private boolean selected = false;

        public void changeMode(boolean selected) {
            if (this.selected != selected) {
                this.selected = selected;
                selectedItems.clear();
                updateSelectedText();
                if (!this.selected) {
                    unselectedTitleBar.setVisibility(View.VISIBLE);
                    selectedTitleBar.setVisibility(View.GONE);
                } else {
                    unselectedTitleBar.setVisibility(View.GONE);
                    selectedTitleBar.setVisibility(View.VISIBLE);
                }
                // setChoiceMode exists only from API 11, so older systems keep the list's default
                // choice mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    listView.setChoiceMode(selected ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                            ExpandableLayoutListView.CHOICE_MODE_MULTIPLE : 2) : ExpandableLayoutListView.CHOICE_MODE_NONE);
                }
            }
        }

        public boolean isActionMode() {
            return this.selected;
        }
    };

    public interface IActionMode {
        boolean isActionMode();

        void changeMode(boolean selected);
    }

    /**
     * Set when pendingData is applied, cleared by each load; with a non-zero target id it decides
     * whether handleIntent reloads when asked not to.
     */
    private boolean dataChanged = false;
    private boolean dataLoaded = false;
    /**
     * One-shot flag: when true, the next item click skips toggling its check, and the click
     * handler then resets it to false.
     */
    protected boolean suppressItemClick = false;

    public AbsExpandableListView(Context context) {
        this(context, null);
    }

    public AbsExpandableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init runs before setupViews, so density is known before any view work.
     */
    public AbsExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
        setupViews();
    }

    /**
     * Back is handled in priority order: leave selection mode first, else hide the soft input,
     * else close the row being edited; only when none applies does the default handling run.
     */
    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (actionMode.isActionMode()) {
                        actionMode.changeMode(false);
                        notifyDataSetChanged();
                        return true;
                    } else if (FrontUtils.isInputViewShown()) {
                        FrontUtils.hideSoft();
                        return true;
                    } else if (inEditMode) {
                        close();
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public IActionMode getMode() {
        return actionMode;
    }

    public int getType() {
        return type;
    }

    /**
     * Reload rule: a null intent or a true "extra_load_data" extra always reloads; with the extra
     * false, a reload happens only when the "id" extra is non-zero and dataChanged is set.
     * Example: extra false, id 42, dataChanged false gives no reload, but targetId stays 42 for
     * go2Edit.
     */
    public void handleIntent(Intent intent) {
        if (2 == getType() && isGlobalEnabled()) {
            Global.option.addCount((short) 524);
            Global.option.addCount((short) 536);
        }
        // deal with popupwindow
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
        // Defaults to loading, so an intent without the extra behaves like a full reload.
        boolean loadData = true;
        if (intent != null) {
            loadData = intent.getBooleanExtra("extra_load_data", true);
            // targetId is only replaced when an intent is given; a null intent keeps the earlier
            // target.
            targetId = intent.getLongExtra("id", 0);
        }

        if (loadData) {
            // dataOpt is handed to the task as its single argument; loadList reads only the first
            // argument.
            new DataLoader().execute(dataOpt);
        } else {
            if (0 != targetId && isDataChanged()) {
                new DataLoader().execute(dataOpt);
            }
        }
    }

    private boolean isGlobalEnabled() {
        return Global.isInitialized();
    }

    public void init() {
        density = getResources().getDisplayMetrics().density;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Routes title-bar clicks by view id; an icon and its text twin share a branch so both reach
     * the same caller-set listener before the type-specific counters run.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
            case R.id.text_left:
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
                // Type 2 counts through Global.option only when Global is initialised; type 1 logs
                // through ActionLogger.
                if (2 == getType()) {
                    if (isGlobalEnabled()) {
                        Global.option.addCount((short) 450);
                    }
                } else if (1 == getType()) {
                    ActionLogger.getInstance().logAction(200);
                }
                break;
            case R.id.btn_center:
            case R.id.text_center:
                if (centerClickListener != null) {
                    centerClickListener.onClick(v);
                }
                break;
            case R.id.btn_right:
                if (rightClickListener != null) {
                    rightClickListener.onClick(v);
                }
                if (1 == getType()) {
                    ActionLogger.getInstance().logAction(198);
                }
                break;
            case R.id.btn_close:
                // Closing selection mode is followed by a refresh so checkboxes drawn by the
                // adapter disappear.
                if (actionMode.isActionMode()) {
                    actionMode.changeMode(false);
                    notifyDataSetChanged();
                }
                break;
            case R.id.btn_delete:
                // Delete only works in selection mode; an empty selection shows a toast instead of
                // the confirm dialog.
                if (actionMode.isActionMode()) {
                    if (selectedItems.size() == 0) {
                        ToastUtil.showTextRes(mContext, R.string.front_list_selected_null, Toast.LENGTH_SHORT);
                    } else {
                        if (2 == getType()) {
                            if (isGlobalEnabled()) {
                                Global.option.addCount((short) 452);
                            }
                        } else if (1 == getType()) {
                            ActionLogger.getInstance().logAction(196);
                        }

                        // The selection is read again when confirm is pressed, so the items
                        // deleted are those checked at that moment, converted by the subclass
                        // toArray.
                        showAlertDialog(mContext,
                                R.drawable.icon, "", mContext.getString(R.string.front_list_delete_warning),
                                null, R.string.bt_confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int which) {
                                        if (selectedItems.size() > 0)
                                            dataOpt.deleteNotes(toArray(selectedItems));
                                    }
                                }, R.string.bt_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
                break;
        }
    }

    public void onConfigureChaned(Configuration newConfig) {

    }

    /**
     * Teardown order: leave selection mode, clear the set and counter, redraw, then unRegister and
     * drop the tracked list dialog.
     */
    public void onExit() {
        actionMode.changeMode(false);
        selectedItems.clear();
        updateSelectedText();
        notifyDataSetChanged();
        unRegister();
        dismissAlertDialog();
    }

    /**
     * Only the dialog stored by the list-style showAlertDialog is tracked; the confirm dialog from
     * the other overload is not stored here.
     */
    private void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Returns the list to its initial expand state and scrolls to the top.
     */
    public void reset() {
        listView.reset();
        listView.setSelection(0);
    }

    public void setCenterIcon(int resId) {
        ((ImageView) findViewById(R.id.btn_center)).setImageResource(resId);
    }

    public void setCenterOnClickListener(View.OnClickListener clickListener) {
        this.centerClickListener = clickListener;
    }

    public void setCenterText(int resId) {
        ((ImeTextView) findViewById(R.id.text_center)).setText(resId);
    }

    public void setCenterColor(int color) {
        ((ImeTextView) findViewById(R.id.text_center)).setTextColor(color);
    }

    public void setUnSelectedtitleBarBackground(int resid) {
        findViewById(R.id.unSelectedtitleBar).setBackgroundResource(resid);
    }

    public void setSelectedtitleBarBackground(int resid) {
        findViewById(R.id.selectedtitleBar).setBackgroundResource(resid);
    }

    public void setLeftIcon(int resId) {
        ((ImageView) findViewById(R.id.btn_left)).setImageResource(resId);
    }

    public void setLeftOnClickListener(View.OnClickListener clickListener) {
        this.leftClickListener = clickListener;
    }

    public void setLeftText(int resId) {
        ((ImeTextView) findViewById(R.id.text_left)).setText(resId);
    }

    public void setRightIcon(int resId) {
        ((ImageView) findViewById(R.id.btn_right)).setImageResource(resId);
    }

    public void setRightOnClickListener(View.OnClickListener clickListener) {
        this.rightClickListener = clickListener;
    }

    /**
     * Looks up all child views by id, so the layout must already be attached to this view when the
     * constructor reaches here.
     */
    public void setupViews() {
        // Touches not taken by a child stop at the root view instead of passing through to what
        // lies behind it.
        findViewById(R.id.root).setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        unselectedTitleBar = (ViewGroup) findViewById(R.id.unSelectedtitleBar);
        selectedTitleBar = (ViewGroup) findViewById(R.id.selectedtitleBar);
        selectedTextView = ((ImeTextView) findViewById(R.id.selectedText));

        listView = (ExpandableLayoutListView) findViewById(R.id.listview);

        errorHintView = ((ImeTextView) findViewById(R.id.err_hint));
        footerView = new ExpandableFooterView(mContext);
        // The footer is added before any adapter is set in refreshListView and is not selectable.
        listView.addFooterView(footerView, null, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listView.setChoiceMode(ExpandableLayoutListView.CHOICE_MODE_NONE);
        }
        // In selection mode a tap toggles the row's check, then redraws and updates the counter;
        // outside selection mode taps only reset the suppress flag here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!suppressItemClick) {
                    if (actionMode.isActionMode()) {
                        adapter.setItemChecked(position, !adapter.isItemChecked(position));
                        notifyDataSetChanged();
                        updateSelectedText();
                    }
                }
                suppressItemClick = false;
            }
        });

        // A long press enters selection mode if needed and toggles the pressed row, so the first
        // long press checks that row; returning true stops a normal click from following.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // When long clicks are disabled the event is left unconsumed.
                if (listView.isLongClickable()) {
                    if (actionMode.isActionMode()) {
                        adapter.setItemChecked(position, !adapter.isItemChecked(position));
                    } else {
                        actionMode.changeMode(true);
                        adapter.setItemChecked(position, !adapter.isItemChecked(position));
                    }
                    notifyDataSetChanged();
                    updateSelectedText();
                    return true;
                }
                return false;
            }
        });
        listView.setLongClickable(true);

        listView.setExpandListener(new ExpandableLayoutListView.IExpandListener() {

            // On expand, the row's input field takes focus, is filled from the adapter, and the
            // soft keyboard is requested only if focus succeeded.
            public void onExpandStart(View view, int position) {
                View inputView = view.findViewById(R.id.input);
                if (inputView != null && inputView.requestFocus()) {
                    if (inputView instanceof EditText && adapter != null) {
                        // The stored cursor is clamped to the text: for "hello" a stored cursor of
                        // 9 or of -1 becomes 5, the end of the text.
                        int cursorPos = adapter.getItemCursorPosition(position);

                        // setText comes before setSelection because a selection must lie inside
                        // the text the field holds.
                        if (cursorPos < 0 || adapter.getItemText(position).length() < cursorPos) {
                            cursorPos = adapter.getItemText(position).length();
                        }

                        ((EditText) inputView).setText(adapter.getItemText(position));

                        ((EditText) inputView).setSelection(cursorPos);
                    }

                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
                    if (getType() == 1) {
                        ActionLogger.getInstance().logAction(178);
                    }
                }

            }

            // Repeats the fill after the animation so the field shows the adapter's text and
            // cursor even when focus failed at the start; it then marks the view as editing.
            public void onExpandEnd(View view, int position) {
                View inputView = view.findViewById(R.id.input);
                if (inputView instanceof EditText && adapter != null) {
                    int cursorPos = adapter.getItemCursorPosition(position);

                    if (cursorPos < 0 || adapter.getItemText(position).length() < cursorPos) {
                        cursorPos = adapter.getItemText(position).length();
                    }

                    ((EditText) inputView).setText(adapter.getItemText(position));

                    ((EditText) inputView).setSelection(cursorPos);
                }
                footerView.onItemExpanded();
                inEditMode = true;
            }

        });
        // When the list collapses a row by itself, the same path as a manual close runs so the
        // edit ends normally.
        listView.setAutoCollapseListener(new ExpandableLayoutListView.IAutoCollapseListener() {
            public void onAutoCollapse() {
                AbsExpandableListView.this.close();
            }
        });

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.text_left).setOnClickListener(this);

        findViewById(R.id.btn_center).setOnClickListener(this);
        findViewById(R.id.text_center).setOnClickListener(this);

        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);

    }

    /**
     * Ends editing by pressing the expanded row's finish button, leaving saving and collapsing to
     * that button's own handler.
     */
    public void close() {
        if (inEditMode && adapter != null) {
            int count = adapter.getCount();
            int position = listView.getPosition();
            if (position >= 0 && position < count) {
                // Converts the adapter position to a child index among the visible rows: position
                // 7 with first visible 5 gives child 2; a row scrolled off screen yields null and
                // nothing happens.
                View view = listView.getChildAt(position
                        - listView.getFirstVisiblePosition());
                if (view != null) {
                    view.findViewById(R.id.btn_content_finish).performClick();
                }
            }
        }
    }

    /**
     * Newlines are filtered before the cache lookup, so a cached result is found only if
     * recognition ran on the same filtered text.
     */
    protected void copyWithExtractVerification(String content) {
        if (TextUtils.isEmpty(content)) return;
        content = filterNewline(content);
        SymbolData symbolData = getShortcutFromMap(content);
        // When the best match is a verification-type symbol, only that symbol's text is copied
        // rather than the whole content.
        if (symbolData != null && SymbolData.SymbolType.VERIFICATION == symbolData.getType()) {
            content = symbolData.getContent();
        }
        ClipUtils.copyText(mContext, content);
        ToastUtil.showTextRes(mContext.getApplicationContext(), R.string.float_quickinput_copy_content_suceesd, Toast.LENGTH_SHORT);
    }

    protected String filterNewline(String in) {
        return FrontUtils.filterNewline(in);
    }

    protected void finish() {
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    /**
     * Returns the caret position when the selection is collapsed, the text length when a range is
     * selected, and -1 for a null field.
     */
    protected int getCursorIndex(EditText editView) {
        if (editView == null) {
            return -1;
        } else {
            int begin = editView.getSelectionStart();
            int end = editView.getSelectionEnd();
            if (begin == end) {
                return begin;
            } else {
                return editView.getText().toString().length();
            }
        }
    }

    /**
     * Selection ends may be reversed, so they are ordered first: ends 8 and 3 give the text from 3
     * to 8; an empty, negative or too-long range, empty text or a null field gives null.
     */
    protected String getSelectedText(EditText editView) {
        if (editView != null) {
            String text = editView.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                int it1 = editView.getSelectionStart();
                int it2 = editView.getSelectionEnd();
                int start = Math.min(it1, it2);
                int end = Math.max(it1, it2);
                if (start >= 0 && end > start && end <= text.length()) {
                    return text.substring(start, end);
                }
            }
        }
        return null;
    }

    protected void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * The TextView's text is cast to Spannable, so it must have been set as spannable text; each
     * symbol gets its own span instance so pressed state is kept per link.
     */
    protected void markSymbols(TextView symbolView, List<SymbolData> symbols) {
        if (symbols != null && symbols.size() > 0) {
            Spannable body = (Spannable) symbolView.getText();
            for (int i = 0; i < symbols.size(); i++) {
                SymbolData data = symbols.get(i);
                if (data != null) {
                    body.setSpan(getClickableSpan(), data.getStart(), data.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            symbolView.setHighlightColor(Color.RED);
        }
    }

    /**
     * Refreshes the rows and then the footer and empty hint, so every redraw also re-evaluates
     * whether the list is empty.
     */
    protected void notifyDataSetChanged() {
        if (adapter != null) {
            lastUpdateTime = System.currentTimeMillis();
            adapter.notifyDataSetChanged();
            updateFooterView();
        }
    }

    /**
     * While a row is being edited nothing is redrawn and pendingData stays queued, so the open
     * editor is not rebuilt underneath the user; a later call outside edit mode applies it.
     */
    protected void notifyDataSetChangedByModified() {
        if (!inEditMode) {
            if (pendingData != null) {
                adapter.setItems(pendingData);
                pendingData = null;
                dataChanged = true;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Every load scrolls to the top and leaves selection mode, which also clears the checked set;
     * the adapter is created once and refilled afterwards.
     */
    protected void refreshListView(List<T> data) {
        reset();
        actionMode.changeMode(false);

        if (adapter == null) {
            adapter = instantiateAdapter(data);
            lastUpdateTime = System.currentTimeMillis();
            listView.setAdapter(adapter);
            updateFooterView();
        } else {
            adapter.setItems(data);
            notifyDataSetChanged();
        }
    }

    private long targetId;

    /**
     * Opens the item whose id matches targetId: after 200 ms the list is searched with note2ID and
     * scrolled to the match, and after another 200 ms the row is clicked once laid out at its new
     * place.
     */
    public void go2Edit() {
        if (0 != targetId && null != adapter && null != adapter.getItemList() && adapter.getItemList().size() > 0) {
            postDelayed(new Runnable() {
                public void run() {
                    List<T> list = adapter.getItemList();
                    for (int i = 0; i < list.size(); i++) {
                        final T data = list.get(i);
                        // Only the first match is used, and nothing is opened if a row is already
                        // being edited.
                        if (targetId == note2ID(data)) {
                            if (!inEditMode) {
                                listView.setSelection(i);


                                final int position = i;
                                final int count = adapter.getCount();
                                if (position >= 0 && position < count) {
                                    postDelayed(new Runnable() {
                                        public void run() {
                                            // getChildAt counts from the first visible row, so the
                                            // row must be on screen after the scroll; otherwise
                                            // view is null and no click happens.
                                            View view = listView.getChildAt(position
                                                    - listView.getFirstVisiblePosition());
                                            if (view != null) {
                                                listView.performItemClick(view, position, adapter.getItemId(position));
                                            }
                                        }
                                    }, 200);
                                }
                            }
                            break;
                        }
                    }
                    // The target is cleared after the search whether or not a match was found, so
                    // each id is tried once.
                    targetId = 0;
                }
            }, 200);
        }
    }

    /**
     * AsyncTask that reads the list in the background and applies it on the main thread through
     * onLoadFinished.
     */
    public class DataLoader extends
            AsyncTask<IDataOpt<T>, Integer, List<T>> {

        protected DataLoader() {
        }

        protected List<T> loadList(IDataOpt<T>... dataOpt) {
            return dataOpt[0].list();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Flags are reset before refreshListView so a load always leaves edit mode and clears
         * pending changes; register is then called after each finished load.
         */
        protected void onLoadFinished(List<T> list) {
            super.onPostExecute(list);
            pendingData = null;
            dataChanged = false;
            dataLoaded = true;
            inEditMode = false;
            footerView.refreshState();
            refreshListView(list);
            register();
        }

        @Override
        protected List<T> doInBackground(IDataOpt<T>... params) {
            return loadList(params);
        }

        @Override
        protected void onPostExecute(List<T> result) {
            onLoadFinished(result);
        }

        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }

    }

    protected abstract AbsExpandableAdapter instantiateAdapter(List<T> items);

    /**
     * Converts the checked set for dataOpt.deleteNotes.
     */
    protected abstract T[] toArray(Collection<T> selectedItems);

    /**
     * Called after each finished load; unRegister is called from onExit.
     */
    protected abstract void register();

    protected abstract void unRegister();

    /**
     * Id compared with targetId in go2Edit.
     */
    protected abstract long note2ID(T item);

    protected abstract String note2Content(T item);

    protected abstract String note2Source(T item);

    protected abstract String note2Md5(T item);

    /**
     * Called with true before each shortcut action runs.
     */
    protected abstract void fillCSrc(boolean force);

    /**
     * Holds a private copy of the items with a parallel list of expand states, one per item; row
     * ids are plain positions.
     */
    public abstract class AbsExpandableAdapter extends BaseAdapter {
        public class SymbolRecogRunnable implements Runnable {
            final String content;

            public SymbolRecogRunnable(String content) {
                this.content = content;
            }

            /**
             * Recognises the text once, caches the result even when null, and sorts the symbols by
             * start in place so the binary search in the link span works; a redraw is posted to
             * the main thread only when symbols were found.
             */
            public void run() {
                if (!symbolResultMap.containsKey(content)) {
                    RecognitionManager manager = RecognitionManager.getInstance(mContext);
                    SymbolResult symbols = manager.recognize(content);
                    symbolResultMap.put(content, symbols);

                    if (symbols != null) {
                        List<SymbolData> list = symbols.getSymbols();

                        if (list != null && list.size() != 0) {
                            Collections.sort(list, SymbolData.startOrder);
                            post(new Runnable() {
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        }

        /**
         * setItems copies the elements in, so later changes to the caller's list do not reach the
         * adapter.
         */
        private final ArrayList<T> items = new ArrayList<T>();
        private final List<ExpandableLayoutItemStatus> itemStatuses = new ArrayList<ExpandableLayoutItemStatus>();

        public AbsExpandableAdapter(List<T> items) {
            super();
            setItems(items);
        }

        public int getCount() {
            return this.items.size();
        }

        public T getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public abstract int getItemCursorPosition(int position);

        public abstract String getItemText(int position);

        /**
         * Check state follows the item itself, not the position, so it survives reordering as long
         * as the item is still equal.
         */
        public boolean isItemChecked(int position) {
            T item = getItem(position);
            return selectedItems.contains(item);
        }

        public void setItemChecked(int position, boolean checked) {
            T item = getItem(position);
            if (checked) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
        }

        protected ArrayList<T> getItemList() {
            return items;
        }

        /**
         * If the status list has drifted from the item count, all statuses are rebuilt fresh,
         * dropping any open state.
         */
        protected ExpandableLayoutItemStatus getItemStatus(int position){
            if (this.itemStatuses.size() != this.items.size()) {
                this.itemStatuses.clear();
                for(int i = 0; i < this.items.size(); i++){
                    ExpandableLayoutItemStatusImp itemStatus = new ExpandableLayoutItemStatusImp();
                    this.itemStatuses.add(itemStatus);
                }
            }

            return this.itemStatuses.get(position);
        }

        /**
         * Every refill replaces all statuses with fresh ones, so no row stays expanded after new
         * data arrives; null or empty input leaves the adapter empty.
         */
        protected void setItems(List<T> items) {
            this.items.clear();
            this.itemStatuses.clear();
            if (items != null && items.size() != 0) {
                for (int i = 0; i < items.size(); i++) {
                    this.items.add(items.get(i));
                    ExpandableLayoutItemStatusImp itemStatus = new ExpandableLayoutItemStatusImp();
                    this.itemStatuses.add(itemStatus);
                }
            }
        }

        /**
         * A fresh status is closed, enabled and marked as closed by the user.
         */
        public class ExpandableLayoutItemStatusImp implements ExpandableLayoutItemStatus {
            private boolean opened = false;
            private boolean enabled = true;
            private boolean closedByUser = true;

            protected ExpandableLayoutItemStatusImp(){}

            public boolean isCloseByUserOfData() {
                return closedByUser;
            }

            public boolean isEnabledOfData() {
                return enabled;
            }

            public boolean isOpenedOfData() {
                return opened;
            }

            public void setCloseByUserOfData(boolean closedByUser) {
                this.closedByUser = closedByUser;
            }

            public void setEnabledOfData(boolean enabled) {
                this.enabled = enabled;
            }

            public void setOpenedOfData(boolean opened) {
                this.opened = opened;
            }
        }
    }

	/**
	 * Lookups use the exact text as key; text never recognised, or recognised with no result,
	 * gives null.
	 */
	protected List<SymbolData> getSymbolDatasFromMap(String content){
	    SymbolResult result = symbolResultMap.get(content);
	    return result != null ? result.getSymbols() : null;
	}

	protected SymbolData getShortcutFromMap(String content){
	    SymbolResult result = symbolResultMap.get(content);
	    return result != null ? result.getBestMatch() : null;
	}

    /**
     * For a telephone symbol the user first picks one of the shortcut's options from a list
     * dialog; any other type runs its action directly with the shortcut.
     */
    protected void shortcutOpt(Context context, final SymbolData data, final SymbolData shortcut){
        if(SymbolData.SymbolType.TELPHONE == data.getType()){
            CharSequence[] dialogitems = new CharSequence[shortcut
                    .getShortcutOpts().length];
            for (int i = 0; i < dialogitems.length; i++) {
                dialogitems[i] = mContext.getString(shortcut
                        .getShortcutOpts()[i]
                        .getTitleRes(mContext));
            }
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fillCSrc(true);
                    shortcut
                            .getShortcutOpts()[which].performAction(
                            mContext,
                            shortcut);
                    dialog.dismiss();
                }
            };
            showAlertDialog(mContext, dialogitems, listener);
        }else{
            fillCSrc(true);
            data.performAction(context, shortcut);
        }
    }

    /**
     * The themed Builder constructor needs API 11; the dialog is kept in alertDialog so onExit can
     * dismiss it, and only the latest one is tracked.
     */
    @TargetApi(11)
    protected AlertDialog showAlertDialog(final Context context, final CharSequence[] items, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setItems(items, listener);
        builder.setCancelable(true);
        alertDialog = builder.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

            }
        });
        alertDialog.setCancelable(true);
        AcgfontUtils.showDialog(alertDialog);
        return alertDialog;
    }

    /**
     * When the context is not an Activity, this view's window token is passed so the dialog can
     * attach to a window.
     */
    protected AlertDialog showAlertDialog(final Context context, int iconResId,
                                          String title, String message, View customView,
                                          int postiveText, DialogInterface.OnClickListener postiveClickListener,
                                          int negativeText, DialogInterface.OnClickListener negaitveClickListener) {
        IBinder token = null;
        AlertDialog d = null;
        if (!(mContext instanceof Activity)) {
            token = getWindowToken();
        }

        d = FrontUtils.createDialog(context, token, iconResId, title, message,
                customView, postiveText, postiveClickListener, negativeText,
                negaitveClickListener);
        d.show();

        return d;

    }

    private AlertDialog alertDialog;
	private ViewGroup unselectedTitleBar;
	private ViewGroup selectedTitleBar;
	private TextView selectedTextView;
	private TextView errorHintView;

    /**
     * A home-key broadcast closes the row being edited; other broadcasts and home presses outside
     * edit mode are ignored.
     */
    protected BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(HomeKeyManager.isHomeKeyIntent(intent) && inEditMode){
				close();
			}
		}
	};

    // 在锚点视图下方弹出“更多”选项列表
    protected void showMoreListPopupWindow(String[] moreArrays, List<IDataMoreOpt<T>> optList, MoreReference reference) {
        // The list and popup are created on the first call and reused afterwards.
        if (moreListView == null) {
            moreListView = new ListView(mContext);
            moreListView.setBackgroundResource(R.drawable.front_item_card);
            ArrayAdapter adapter = new ArrayAdapter(mContext, R.layout.listitem_more, R.id.content, moreArrays);
            moreListView.setAdapter(adapter);
            moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions past the end of the option list only dismiss the popup.
                    if (optList != null && position < optList.size()) {
                        optList.get(position).performOpt(mContext, reference.item);
                    }
                    if (morePopupWindow != null && morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                    }
                }
            });
            ColorDrawable drawable = new ColorDrawable(0xffe5e5e5);
            moreListView.setDivider(drawable);
            moreListView.setDividerHeight(1);
        }
        if (morePopupWindow == null) {
            // Width is 100 dp in pixels, so a density of 2 gives 200 px; the height wraps the
            // list.
            morePopupWindow = new PopupWindow(moreListView, (int) (100 * density), LayoutParams.WRAP_CONTENT, true);
            // A background is set so that outside touches and back dismiss the popup.
            morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            morePopupWindow.setFocusable(true);
            morePopupWindow.setOutsideTouchable(true);
            morePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (morePopupWindow != null && morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                    }
                }
            });
        }
        morePopupWindow.showAsDropDown(reference.anchorView, 0, 0);


    }

	/**
	 * With no items, the list and footer are hidden and the error hint is shown instead; nothing
	 * changes before an adapter exists.
	 */
	protected void updateFooterView() {
		if(adapter != null){
			if (adapter.getItemList() == null || adapter.getItemList().size() <= 0) {
				footerView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				errorHintView.setVisibility(View.VISIBLE);
			} else {
				footerView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				errorHintView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The count comes from the checked set, so it must be called after every change to it.
	 */
	protected void updateSelectedText() {
		selectedTextView.setText(String.format(
				mContext.getString(R.string.front_list_selected_text), selectedItems.size()));
	}

    private ClickableSpan getClickableSpan() {
		return new PressableClickableSpan();
    }

    class PressableClickableSpan extends ClickableSpan implements
            Pressable {
        boolean pressed;

        /**
         * Uses the TextView's selection as the clicked range, falling back to this span's own
         * bounds when the selection is out of range, and stops if the text is not spannable or the
         * range is still invalid.
         */
        public void onClick(View widget) {
            TextView view = (TextView) widget;
            int start = view.getSelectionStart();
            int end = view.getSelectionEnd();
            String content = view.getText().toString();
            int length = content.length();
            if (start < 0 || start > length || end > length || end < 0) {
                CharSequence message = view.getText();
                if (!(message instanceof Spannable)) {
                    return;
                }
                Spannable body = (Spannable) message;
                start = body.getSpanStart(this);
                end = body.getSpanEnd(this);
            }
            if (0 > start || start > length || end > length || end < 0) {
                return;
            }
            // The symbol list is found by the full displayed text, so it must match the text that
            // was recognised.
            List<SymbolData> symbols = getSymbolDatasFromMap(content);
            if (symbols == null || symbols.size() == 0) {
                return;
            }
            // symbolsArray已经排序过
            SymbolData template = symbols.get(0);
            // A probe symbol is built from the clicked range with the first symbol's type so it
            // can be compared inside the sorted list.
            final SymbolData selected = new SymbolData(start, end, content.substring(start, end),
                    template.getType(), template.getSubType());
            // The list was sorted in place with SymbolData.startOrder before the refresh was
            // posted, and binarySearch needs that same comparator to give a valid result. A
            // negative index means no symbol compares equal to the clicked range, and the click is
            // then ignored.
            int index = Collections.binarySearch(symbols, selected, SymbolData.startOrder);
            // An index is accepted only if the found symbol also ends where the click ends: a link
            // spanning 4 to 15 matches a click range of 4 to 15 but not 4 to 12.
            if (-1 < index) {
                ActionLogger.getInstance().logAction(182);
                SymbolData data = symbols.get(index);
                if (data == null) {
                    return;
                }
                if (data.getEnd() == selected.getEnd()) {
                    final int len = data.getShortcutOpts().length;
                    CharSequence[] items = new CharSequence[len];
                    for (int i = 0; i < len; i++) {
                        items[i] = mContext.getString(data
                                .getShortcutOpts()[i]
                                .getTitleRes(mContext));
                    }
                    final SymbolData fshortcut = data;
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Indexes past the option count only close the dialog.
                            if (which < len) {
                                fillCSrc(true);
                                fshortcut
                                        .getShortcutOpts()[which]
                                        .performAction(mContext, fshortcut);
                            }
                            dialog.dismiss();
                        }
                    };
                    showAlertDialog(mContext, items, listener);
                }
            }
        }

        /**
         * Link color depends on the pressed state, and the underline is turned off.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            if (isPressed()) {
                ds.setColor(0x724392db);
            } else {
                ds.setColor(0xff4392db);
            }
            ds.setUnderlineText(false);
        }

        @Override
        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

        public boolean isPressed() {
            return pressed;
        }

        /**
         * Clears the pressed state so the link draws in its normal color again.
         */
        @Override
        public void reset() {
            this.pressed = false;
        }
    }

}
