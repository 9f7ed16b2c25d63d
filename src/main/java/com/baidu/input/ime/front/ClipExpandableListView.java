/*
 * Shows clipboard records as an expandable list in a floating panel, on top of a base list class
 * that supplies the adapter, selection set, action mode, popups and a cache of recognised symbols.
 * init sets the record source and the "more" menu; the adapter's getView binds each Record to a
 * recycled row whose ViewHolder handles that row's buttons. Changes made here or elsewhere come
 * back as local broadcasts: the receiver patches a copy of the adapter's list when the reported
 * count agrees, and otherwise reloads everything with DataLoader. register and unRegister are
 * paired through unusedFlag. Many record actions end by passing the record to a
 * DeleteFlagRecordMoreOpt.
 */
package com.baidu.input.ime.front;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.homemanager.HomeKeyManager;
import com.baidu.input.ime.front.clipboard.DeleteFlagRecordMoreOpt;
import com.baidu.input.ime.front.clipboard.Record;
import com.baidu.input.ime.front.clipboard.RecordManager;
import com.baidu.input.ime.front.expandable.ExpandableLayoutItem;
import com.baidu.input.ime.front.note.Note;
import com.baidu.input.ime.front.note.NoteManager;
import com.baidu.input.ime.front.note.NoteUtils;
import android.support.v4.content.LocalBroadcastManager;
import com.baidu.input.ime.front.recognition.ISymbolOpt;
import com.baidu.input.ime.front.recognition.MoreSymbolOpt;
import com.baidu.input.ime.front.recognition.SymbolData;
import com.baidu.input.ime.front.utils.ClipManager;
import com.baidu.input.ime.front.utils.ClipUtils;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.CSrcGlobal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 剪贴板列表
 *
 */
public class ClipExpandableListView extends AbsExpandableListView<Record> {

    /** 最后一次保存到笔记的文本 */
    private Note lastNote;

    /**
     * Created on first use by deleteFlagRecord and then reused for every later call, so it stays
     * null until a row action first needs it.
     */
    private DeleteFlagRecordMoreOpt deleteFlagOpt;

    /**
     * 构造方法
     *
     * @param context
     *            context
     */
    public ClipExpandableListView(Context context) {
        super(context, null);
    }

    /**
     * 构造方法
     *
     * @param context
     *            context
     * @param attrs
     *            attrs
     */
    public ClipExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造方法
     *
     * @param context
     *            context
     * @param attrs
     *            attrs
     * @param defStyle
     *            defStyle
     */
    public ClipExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init() {
        super.init();
        type = 1;

        // Inflated with this view as the root, so the layout's children, including err_hint used
        // in setupViews, become children of this list view.
        LayoutInflater.from(mContext).inflate(R.layout.front_clip_expandable_list, this);
        // 设定数据操作类
        dataOpt = RecordManager.getInstance(mContext);

        // Labels and option objects are built in the same order (search, share, copy, save to
        // note, delete); when one list is edited, the other must change the same way to stay
        // aligned.
        names = new String[] {
                mContext.getString(R.string.bt_search),
                mContext.getString(R.string.bt_share),
                mContext.getString(R.string.bt_copy),
                mContext.getString(R.string.front_save_to_note),
                mContext.getString(R.string.bt_delete) };

        moreOptions = new ArrayList<>();
        moreOptions.add(new MoreSearch());
        moreOptions.add(new MoreShare());
        moreOptions.add(new MoreCopy());
        moreOptions.add(new MoreSaveToNote());
        moreOptions.add(new MoreDelete());
        // One shared holder: btn_more writes the anchor view and record into it before each popup,
        // so it always describes the most recent request.
        moreReference = new MoreReference();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        ImeTextView errHint = (ImeTextView) findViewById(R.id.err_hint);
        // Replaces the hint with the clipboard-specific empty-list message.
        errHint.setText(R.string.front_clip_empty);
    }

    @Override
    protected AbsExpandableAdapter instantiateAdapter(List<Record> itemList) {
        // Each call wraps the given list in a new ClipExpandableAdapter, whose getView builds rows
        // with the inner ViewHolder.
        return new ClipExpandableAdapter(itemList);
    }

    /**
     * These four mappings let the generic base class read a Record's md5, display content, source
     * text and id without knowing the record type.
     */
    @Override
    protected String note2Md5(Record note) {
        return note.getMd5();
    }

    @Override
    protected String note2Content(Record note) {
        return note.getContent();
    }

    @Override
    protected String note2Source(Record note) {
        return note.getSource();
    }

    @Override
    protected long note2ID(Record note) {
        return note.get_id();
    }

    @Override
    protected void register() {
        // 监听广播
        if (!unusedFlag) {
            // unusedFlag is true while the receivers are registered, so a second register call
            // does nothing and clipReceiver is never registered twice.
            IntentFilter intf = new IntentFilter();
            intf.addAction("INSERT_RECORD");
            intf.addAction("EDIT_RECORD");
            intf.addAction("DELETE_RECORDS");
            intf.addAction("CLEAN_RECORDS");
            intf.addAction("LIMIT_RECORDS");

            // Note actions are heard only so clipReceiver can confirm a save started by
            // MoreSaveToNote, which it matches against lastNote.
            intf.addAction("INSERT_NOTE");
            intf.addAction("EDIT_NOTE");
            // LocalBroadcastManager delivers only broadcasts sent inside this process, so only
            // in-app senders reach clipReceiver.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(clipReceiver, intf);
            HomeKeyManager.register(mContext, homeKeyReceiver);
            unusedFlag = true;
        }
    }

    @Override
    protected void fillCSrc(boolean searchResult) {
        // A search that comes from a stored record (searchResult true) is tagged AUTO, and one
        // typed in the edit box is tagged TEXT; the value becomes the global current source.
        CSrcGlobal.setCurrent(new CSrc(CSrc.SubdivisionSource.CLIPBOARD_FLOAT,
                searchResult ? CSrc.InputType.AUTO : CSrc.InputType.TEXT));
    }

    private void startSearch(String query, boolean searchResult) {
        fillCSrc(searchResult);
        // fillCSrc runs first so the source is already set when the target is started with the
        // query.
        IntentManager.startTarget(mContext, (byte) 53, query);
    }

    /**
     * Builds a drop-down list of recognised symbols under parent, one line per entry: the type's
     * label, a space, then the content. Choosing a line runs shortcutOpt on that entry and closes
     * the popup. A null or empty list returns before anything is built. The new popup replaces
     * secondaryPopupWindow, which btn_symbol checks so that a second tap closes it.
     */
    protected void showSymbolMoreListPopupWindow(View parent, final List<SymbolData> symbolDatas,
            int widthInPixels) {
        if (symbolDatas == null || symbolDatas.size() == 0) {
            return;
        }

        Context context = mContext;
        ListView listView = new ListView(context);
        listView.setBackgroundResource(R.drawable.front_item_card);

        List<String> strs = new ArrayList<String>();
        for (int i = 0; i < symbolDatas.size(); i++) {
            SymbolData symbolData = symbolDatas.get(i);
            // Telephone entries get the shared phone-or-save label instead of their type name,
            // matching the text shown on the row's symbol button.
            if (SymbolData.SymbolType.TELPHONE == symbolData.getType()) {
                String str = context.getString(R.string.front_shortcut_phone_or_save) + " "
                        + symbolData.getContent();
                strs.add(str);
            } else {
                String str = context.getString(symbolData.getType().getTypeName()) + " " + symbolData.getContent();
                strs.add(str);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.listitem_more,
                R.id.content, strs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes symbolDatas directly because the adapter's strings were built
                // from it in the same order.
                shortcutOpt(mContext, symbolDatas.get(position), symbolDatas.get(position));
                if (secondaryPopupWindow != null && secondaryPopupWindow.isShowing()) {
                    secondaryPopupWindow.dismiss();
                }
            }

        });
        // 添加分隔线
        Drawable divider = new ColorDrawable(-1710619);
        listView.setDivider(divider);
        // One density-independent pixel converted to pixels and truncated: density 2.0 gives 2 px,
        // and density 1.5 gives 1 px.
        listView.setDividerHeight((int) (1 * density));

        // The popup spans the requested width and wraps its height; the last argument makes it
        // focusable.
        secondaryPopupWindow = new PopupWindow(listView, widthInPixels, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        secondaryPopupWindow.setFocusable(true);
        secondaryPopupWindow.setOutsideTouchable(true);
        // A background drawable is set because PopupWindow relies on one for outside touches and
        // the back key to dismiss it on older platform releases.
        secondaryPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        secondaryPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (secondaryPopupWindow != null && secondaryPopupWindow.isShowing()) {
                    secondaryPopupWindow.dismiss();
                }
            }
        });
        // Zero offsets place the list directly below the anchor.
        secondaryPopupWindow.showAsDropDown(parent, 0, 0);
    }

    /**
     * Returns null, not an empty array, for a null or empty collection, so callers must check for
     * null; otherwise the collection is copied into an array of the same size, e.g. three records
     * give a Record[3].
     */
    @Override
    protected Record[] toArray(Collection<Record> collocation) {
        if (collocation == null || collocation.size() == 0) {
            return null;
        } else {
            Record[] items = new Record[collocation.size()];
            collocation.toArray(items);
            return items;
        }
    }

    /**
     * Acts only while unusedFlag is true, mirroring register, so a call without a prior register
     * does nothing and register can run again afterwards.
     */
    @Override
    protected void unRegister() {
        // 取消监听广播
        if (unusedFlag) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(clipReceiver);
            HomeKeyManager.unregister(mContext, homeKeyReceiver);
            unusedFlag = false;
        }
    }

    /**
     * 使用 DeleteFlagRecordMoreOpt 处理指定的剪贴板项。
     *
     * @param clipRecord
     *            需要处理的项。
     */
    private void deleteFlagRecord(Record clipRecord) {
        // Lazy creation: the single instance is kept in the field and reused for every later
        // record.
        if (deleteFlagOpt == null) {
            deleteFlagOpt = new DeleteFlagRecordMoreOpt();
        }
        deleteFlagOpt.performOpt(mContext, clipRecord);
    }

    /**
     * 包含剪贴板项的ViewHolder
     *
     */
    class ViewHolder implements View.OnClickListener {
        /**
         * view, id and position are rewritten by getView on every bind, so listeners created once
         * per row always act on the record currently shown in it.
         */
        View view;
        long id;
        int position;
        ClickableSpanTextView contentText;
        EditText inputEdit;
        TextView timeText;
        TextView symbolButton;
        ExpandableLayoutItem expandableItem;
        ImageView checkbox;
        View dividerView;
        View moreButton;
        View contentCopyButton, contentFinishButton, contentBaiduButton, contentShareButton;
        View currentMarkView;
        /**
         * The record bound to this row; every click branch below reads it, and it is replaced on
         * each getView call.
         */
        Record record;

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; an id with no case does nothing.
            switch (v.getId()) {
                case R.id.btn_share: {
                    // Shares the stored source, not the edit box text; empty source shows a
                    // failure toast and skips deleteFlagRecord.
                    String source = record.getSource();
                    if (!TextUtils.isEmpty(source)) {
                        IntentManager.startTarget(mContext, (byte) 57, source);
                        ClipExpandableListView.this.deleteFlagRecord(record);
                    } else {
                        ToastUtil.showTextRes(mContext, R.string.front_quickinput_share_fail,
                                Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case R.id.btn_copy: {
                    // Empty source does nothing at all, with no toast and no deleteFlagRecord.
                    String source = record.getSource();
                    if (!TextUtils.isEmpty(source)) {
                        ClipUtils.copyText(mContext, source);
                        ToastUtil.showTextRes(mContext.getApplicationContext(),
                                R.string.float_quickinput_copy_content_suceesd, Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case R.id.btn_content_copy: {
                    // Copies what is currently in the edit box, which may differ from the saved
                    // source; without an edit box getInputText returns null, which
                    // TextUtils.isEmpty treats as empty.
                    String source = getInputText();
                    if (!TextUtils.isEmpty(source)) {
                        ClipUtils.copyText(mContext, source);
                        ToastUtil.showTextRes(mContext.getApplicationContext(),
                                R.string.float_quickinput_copy_content_suceesd, Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case R.id.btn_content_baidu: {
                    // An empty box still starts a search with an empty query, and deleteFlagRecord
                    // runs in every case.
                    String keyword = getInputText();
                    if (!TextUtils.isEmpty(keyword)) {
                        // 优先取选中文字，如果没有选中，再取全选
                        String selectedText = getSelectedText(inputEdit);
                        if (!TextUtils.isEmpty(selectedText)) {
                            ClipExpandableListView.this.startSearch(selectedText, false);
                        } else {
                            ClipExpandableListView.this.startSearch(keyword, false);
                        }
                    } else {
                        ClipExpandableListView.this.startSearch("", false);
                    }
                    ClipExpandableListView.this.deleteFlagRecord(record);
                    break;
                }
                case R.id.btn_content_share: {
                    // Unlike the search button, empty text shows a failure toast and leaves the
                    // record unflagged.
                    String keyword = getInputText();
                    if (!TextUtils.isEmpty(keyword)) {
                        // 优先取选中文字，如果没有选中，再取全选
                        String selectedText = getSelectedText(inputEdit);
                        if (!TextUtils.isEmpty(selectedText)) {
                            IntentManager.startTarget(mContext, (byte) 57,
                                    selectedText);
                        } else {
                            IntentManager.startTarget(mContext, (byte) 57, keyword);
                        }
                        ClipExpandableListView.this.deleteFlagRecord(record);
                    } else {
                        ToastUtil.showTextRes(mContext, R.string.front_quickinput_share_fail,
                                Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case R.id.btn_content_finish: {
                    // 编辑完成
                    int index = getCursorIndex(inputEdit);
                    if (record != null && -1 != index) {
                        String content = getInputText();
                        // Clearing all the text deletes the record: its OptType is set to deleted
                        // before deleteNotes receives it.
                        if (TextUtils.isEmpty(content)) {
                            record.setOptType(Record.OptType.OPT_DELETED);
                            dataOpt.deleteNotes(new Record[] { record });
                            deleteFlagRecord(record);
                        } else if (!TextUtils.equals(content, record.getSource())) {
                            record.setSource(content);
                            record.setContent(null);
                            record.setMd5(null);
                            // Stored so getItemCursorPosition can restore the caret when the row
                            // is opened again.
                            record.setCursorPosition(index);
                            record.setOptType(Record.OptType.OPT_UPDATED);
                            dataOpt.editNote(record);
                            // For the record that is the current clipboard item, the new text is
                            // also copied to the clipboard, with
                            // ClipManager.setNotifyOnCopy(false) called just before the copy.
                            if (record.isCurrent()) {
                                ClipManager.setNotifyOnCopy(false);
                                ClipUtils.copyText(mContext, content);
                            }
                            deleteFlagRecord(record);
                        }
                    }
                    // Simulates a click on this row to toggle it, marks it as closed by the user,
                    // leaves edit mode and refreshes the footer, whether or not anything was
                    // saved.
                    if (expandableItem != null) {
                        listView.performItemClick(view, position, id);
                        expandableItem.setCloseByUserOfData(true);
                        inEditMode = false;
                        footerView.refreshState();
                    }
                    hideSoftKeyboard();
                    break;
                }
                // One direct shortcut runs at once; otherwise an empty list does nothing, one
                // entry runs directly, and several open the drop-down, which a second tap closes.
                case R.id.btn_symbol: {
                    ActionLogger.getInstance().addCount(180);
                    String showCotent = filterNewline(record.getSource());
                    SymbolData symbolOpt = getShortcutFromMap(showCotent);
                    if (symbolOpt != null) {
                        shortcutOpt(mContext, symbolOpt, symbolOpt);
                    } else {
                        List<SymbolData> symbolDatas = getSymbolDatasFromMap(showCotent);
                        if (symbolDatas == null || symbolDatas.size() == 0) {
                            break;
                        }
                        if (1 == symbolDatas.size()) {
                            shortcutOpt(mContext, symbolDatas.get(0), symbolDatas.get(0));
                        } else {
                            if (secondaryPopupWindow != null && secondaryPopupWindow.isShowing()) {
                                secondaryPopupWindow.dismiss();
                                break;
                            }
                            // Popup width is the row width minus 24 dp: a 720 px row at density
                            // 2.0 gives 672 px.
                            int width = (int) (view.getWidth() - 24 * density);
                            showSymbolMoreListPopupWindow(symbolButton, symbolDatas, width);
                        }

                    }
                    break;
                }
                case R.id.btn_more: {
                    ActionLogger.getInstance().addCount(184);
                    // Tapping while the menu is open only closes it, so the button toggles the
                    // popup.
                    if (morePopupWindow != null && morePopupWindow.isShowing()) {
                        morePopupWindow.dismiss();
                        break;
                    }

                    moreReference.anchorView = moreButton;
                    moreReference.item = record;
                    showMoreListPopupWindow(names, moreOptions, moreReference);
                    break;
                }
                case R.id.btn_search: {
                    // An empty source still starts a search with an empty query; deleteFlagRecord
                    // runs either way.
                    String keyword = record.getSource();
                    if (!TextUtils.isEmpty(keyword)) {
                        ClipExpandableListView.this.startSearch(keyword, true);
                    } else {
                        ClipExpandableListView.this.startSearch("", true);
                    }
                    ClipExpandableListView.this.deleteFlagRecord(record);
                    break;
                }
                case R.id.checkbox: {
                    if (record != null) {
                        // Toggles membership using Record's equals, then redraws the rows and
                        // updates the selection text so checkbox images and the count agree.
                        if (ClipExpandableListView.this.selectedItems.contains(record)) {
                            ClipExpandableListView.this.selectedItems.remove(record);
                        } else {
                            ClipExpandableListView.this.selectedItems.add(record);
                        }
                        notifyDataSetChanged();
                        updateSelectedText();
                    }
                    break;
                }
            }
        }

        private String getInputText() {
            // Returns null when the row has no edit box; every caller checks the result with
            // TextUtils.isEmpty.
            return inputEdit != null ? inputEdit.getText().toString() : null;
        }

        private void hideSoftKeyboard() {
            // Focus is cleared before the keyboard is hidden; the outer method is named explicitly
            // because this inner method of the same name would otherwise be called.
            if (inputEdit != null) {
                inputEdit.clearFocus();
                ClipExpandableListView.this.hideSoftKeyboard(inputEdit);
            }
        }
    }

    /**
     * 剪贴板列表数据适配器
     *
     */
    class ClipExpandableAdapter extends AbsExpandableAdapter {

        /**
         * One flag shared by all rows of this adapter: set on ACTION_DOWN and read on the same
         * gesture's UP or CANCEL, so only a disallow that was actually requested is undone.
         */
        boolean touchInterceptDisabled = false;

        /**
         * 构造方法
         *
         */
        public ClipExpandableAdapter(List<Record> inputs) {
            super(inputs);
        }

        @Override
        public int getItemCursorPosition(int groupPosition) {
            Record clipRecord = getItem(groupPosition);
            // Rows without a record report cursor position 0.
            return clipRecord != null ? clipRecord.getCursorPosition() : 0;
        }

        @Override
        public String getItemText(int groupPosition) {
            Record clipRecord = getItem(groupPosition);
            // Rows without a record report an empty string rather than null.
            return clipRecord != null ? clipRecord.getSource() : "";
        }

        /**
         * New rows get a ViewHolder stored as the view tag and their listeners wired once; every
         * call, new or recycled, rebinds the holder and refreshes expand state, enabled state,
         * text, symbol button, selection look and time.
         */
        @TargetApi(14)
        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final Record clipRecord = getItem(i);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_row_clip, null);
                holder = new ViewHolder();
                // Final copy for the anonymous listeners; they read rowHolder.position, which each
                // bind updates, so they follow the row's current item.
                final ViewHolder rowHolder = holder;

                holder.view = convertView;
                holder.expandableItem = (ExpandableLayoutItem) convertView.findViewById(R.id.row);
                holder.contentText = (ClickableSpanTextView) convertView
                        .findViewById(R.id.contentText);
                holder.inputEdit = (EditText) convertView.findViewById(R.id.input);
                holder.moreButton = convertView.findViewById(R.id.btn_more);
                holder.timeText = (ImeTextView) convertView.findViewById(R.id.timeText);
                holder.symbolButton = (ImeTextView) convertView.findViewById(R.id.btn_symbol);
                holder.dividerView = convertView.findViewById(R.id.divider);
                holder.contentCopyButton = convertView.findViewById(R.id.btn_content_copy);
                holder.contentFinishButton = convertView.findViewById(R.id.btn_content_finish);
                holder.contentBaiduButton = convertView.findViewById(R.id.btn_content_baidu);
                holder.contentShareButton = convertView.findViewById(R.id.btn_content_share);
                holder.currentMarkView = convertView.findViewById(R.id.mark_current);

                holder.contentCopyButton.setOnClickListener(holder);
                holder.contentBaiduButton.setOnClickListener(holder);
                holder.contentFinishButton.setOnClickListener(holder);
                holder.contentShareButton.setOnClickListener(holder);
                holder.moreButton.setOnClickListener(holder);
                holder.symbolButton.setOnClickListener(holder);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.checkbox.setOnClickListener(holder);

                // Passes the expandable item's enabled state on to the content text, so disabled
                // rows in edit mode do not react to taps on the text.
                holder.expandableItem.setEnableListener(new ExpandableLayoutItem.IEnableListener() {

                    @Override
                    public void setEnabled(boolean enabled) {
                        rowHolder.contentText.setEnabled(enabled);
                    }
                });
                // LinkMovementMethod lets clickable spans added by markSymbols receive taps.
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                holder.contentText.setAllowLongPress(true);
                holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // suppressItemClick is set before toggling; both branches flip the row's
                        // checked state, and the first long press outside action mode also
                        // switches action mode on.
                        suppressItemClick = true;
                        if (actionMode.isActionMode()) {
                            adapter.setItemChecked(rowHolder.position,
                                    !adapter.isItemChecked(rowHolder.position));
                        } else {
                            actionMode.changeMode(true);
                            adapter.setItemChecked(rowHolder.position,
                                    !adapter.isItemChecked(rowHolder.position));
                        }
                        notifyDataSetChanged();
                        updateSelectedText();
                        return true;
                    }
                });
                // When the input view is showing at touch-down, the list is asked not to intercept
                // the gesture, so drags stay with the edit box; returning false lets the EditText
                // still handle every event.
                holder.inputEdit.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchInterceptDisabled = false;
                                if (FrontUtils.isInputViewShown()) {
                                    touchInterceptDisabled = true;
                                    listView.requestDisallowInterceptTouchEvent(true);
                                }
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                if (touchInterceptDisabled) {
                                    listView.requestDisallowInterceptTouchEvent(false);
                                }
                                break;
                        }
                        return false;
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.record = clipRecord;
            holder.id = getItemId(i);
            holder.position = i;
            // Rebinding restores the item's stored status so a recycled row does not keep the
            // previous item's state.
            holder.expandableItem.setStatus(getItemStatus(i));
            // 如果实际展开和data展开不一致，立即改变
            if (holder.expandableItem.isOpened() ^ holder.expandableItem.isOpenedOfData()) {
                if (holder.expandableItem.isOpenedOfData()) {
                    holder.expandableItem.showNow();
                } else {
                    holder.expandableItem.hideNow();
                }
            }
            // Outside edit mode every row is enabled; in edit mode only the row at
            // listView.getPosition() stays enabled.
            if (!inEditMode) {
                holder.expandableItem.setEnabled(true);
            } else if (i != listView.getPosition()) {
                holder.expandableItem.setEnabled(false);
            } else {
                holder.expandableItem.setEnabled(true);
            }
            // The newline-filtered, length-limited text is both what the row shows and the key
            // into symbolResultMap.
            String showContent = filterNewline(clipRecord.getSource());
            showContent = FrontUtils.limitLength(showContent);
            // Multi-select mode shows plain text and hides the symbol button, divider and
            // current-item mark.
            if (actionMode.isActionMode()) {
                // 多选模式，不显示符号图标
                holder.contentText.setText(showContent);
                holder.symbolButton.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
                holder.currentMarkView.setVisibility(View.GONE);
            } else {
                // Text already recognised is set as SPANNABLE so markSymbols can add spans to it.
                if (symbolResultMap.containsKey(showContent)) {
                    holder.contentText.setText(showContent, TextView.BufferType.SPANNABLE);
                    List<SymbolData> symbolDatas = getSymbolDatasFromMap(showContent);
                    if (symbolDatas == null || symbolDatas.size() == 0) {
                        holder.symbolButton.setVisibility(View.GONE);
                        holder.dividerView.setVisibility(View.GONE);
                    } else {
                        // With no single shortcut, MoreSymbolOpt supplies the icon and title for
                        // the button.
                        ISymbolOpt showShortcut = getShortcutFromMap(showContent);
                        if (showShortcut == null) {
                            showShortcut = new MoreSymbolOpt();
                        }
                        holder.symbolButton.setVisibility(View.VISIBLE);
                        holder.dividerView.setVisibility(View.VISIBLE);
                        holder.symbolButton.setCompoundDrawablesWithIntrinsicBounds(
                                showShortcut.getIconRes(mContext), 0, 0, 0);
                        if (showShortcut instanceof SymbolData
                                && SymbolData.SymbolType.TELPHONE == ((SymbolData) showShortcut).getType()) {
                            holder.symbolButton.setText(R.string.front_shortcut_phone_or_save);
                        } else {
                            holder.symbolButton.setText(showShortcut.getTitleRes(mContext));
                        }
                    }
                    markSymbols(holder.contentText, symbolDatas);
                } else {
                    holder.contentText.setText(showContent);
                    holder.symbolButton.setVisibility(View.GONE);
                    holder.dividerView.setVisibility(View.GONE);
                    // Unrecognised text is shown plain while recognition runs on AsyncTask's
                    // default background executor; later binds of the same text take the branch
                    // above once the map holds it.
                    AsyncTask.execute(new SymbolRecogRunnable(showContent));
                }
                if (clipRecord.isCurrent()) {
                    holder.currentMarkView.setVisibility(View.VISIBLE);
                } else {
                    holder.currentMarkView.setVisibility(View.GONE);
                }
            }
            holder.contentText.setFocusable(false);
            if (actionMode.isActionMode()) {
                // 多选模式
                holder.expandableItem.findViewById(R.id.lv_selected).setVisibility(View.VISIBLE);
                holder.expandableItem.findViewById(R.id.lv_unselected).setVisibility(View.GONE);
                if (selectedItems.contains(clipRecord)) {
                    holder.checkbox.setImageResource(R.drawable.front_list_item_checkbox_on);
                    holder.contentText.setSelected(true);
                } else {
                    holder.checkbox.setImageResource(R.drawable.front_list_item_checkbox_off);
                    holder.contentText.setSelected(false);
                }
            } else {
                // 非多选模式
                holder.expandableItem.findViewById(R.id.lv_selected).setVisibility(View.GONE);
                holder.expandableItem.findViewById(R.id.lv_unselected).setVisibility(View.VISIBLE);
                holder.contentText.setSelected(false);
            }
            // Time is shown relative to lastUpdateTime rather than the current clock.
            holder.timeText.setText(FrontUtils.formatRelativeTime(mContext,
                    clipRecord.getUpdatedTime(), ClipExpandableListView.this.lastUpdateTime));
            return convertView;
        }

    }

    /** 广播接收器 */
    private BroadcastReceiver clipReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts arriving before the adapter exists are ignored.
            if (!TextUtils.isEmpty(action) && ClipExpandableListView.this.adapter != null) {
                // The first broadcast makes a shallow clone of the adapter's list; later ones keep
                // editing the same copy while it is non-null. The Record objects are shared, so
                // flag changes on them are seen by the adapter's list as well.
                if (null == pendingData) {
                    pendingData = (ArrayList<Record>) ClipExpandableListView.this.adapter
                            .getItemList().clone();
                }

                if ("INSERT_RECORD".equals(action)) {
                    Record clipRecord = intent.getParcelableExtra("extra_note");
                    int count = intent.getIntExtra("extra_count", 0);
                    // count is the total after the insert: with 5 pending records, 6 means a new
                    // record and 5 means one already listed was replaced; any other value triggers
                    // a full reload.
                    if (clipRecord != null
                            && (count == pendingData.size() + 1 || count == pendingData.size())) {
                        // 新插入项为当前复制项时，清除其他项的当前复制标记
                        if (clipRecord.isCurrent()) {
                            for (Record clipRecord2 : pendingData) {
                                if (clipRecord2.isCurrent()) {
                                    clipRecord2.setCurrent(false);
                                }
                            }
                        }
                        // A matching record is replaced in place and the method returns; if the
                        // loop finishes, i equals the size and the record is put at index 0, even
                        // when count equalled the size.
                        int i = 0;
                        for (i = 0; i < pendingData.size(); i++) {
                            if (clipRecord.equals(pendingData.get(i))) {
                                pendingData.set(i, clipRecord);
                                notifyDataSetChangedByModified();
                                return;
                            }
                        }
                        if (pendingData != null && pendingData.size() == i) {
                            pendingData.add(0, clipRecord);
                            notifyDataSetChangedByModified();
                        }

                    } else { // 数据不同步，重新加载全部数据
                        new DataLoader().execute(dataOpt);
                    }
                } else if ("EDIT_RECORD".equals(action)) {
                    Record clipRecord = intent.getParcelableExtra("extra_note");
                    int count = intent.getIntExtra("extra_count", 0);
                    // An edit needs count equal to the pending size; a record with no match
                    // changes nothing and does not reload.
                    if (clipRecord != null && count == pendingData.size()) {
                        // 修改后的项为当前复制项时，清除其他项的当前复制标记
                        if (clipRecord.isCurrent()) {
                            for (Record clipRecord2 : pendingData) {
                                if (clipRecord2.isCurrent()) {
                                    clipRecord2.setCurrent(false);
                                }
                            }
                        }
                        for (int i = 0; i < pendingData.size(); i++) {
                            if (clipRecord.equals(pendingData.get(i))) {
                                pendingData.set(i, clipRecord);
                                notifyDataSetChangedByModified();
                                return;
                            }
                        }
                    } else { // 数据不同步，重新加载全部数据
                        new DataLoader().execute(dataOpt);
                    }
                } else if ("DELETE_RECORDS".equals(action)) {
                    int count = intent.getIntExtra("extra_count", 0);
                    Parcelable[] clipRecords = intent
                            .getParcelableArrayExtra("extra_notes");
                    // count is what remains after deletion: with 5 pending and 2 deleted records,
                    // count must be 3, since 3 + 2 equals 5.
                    if (clipRecords != null && clipRecords.length > 0
                            && count + clipRecords.length == pendingData.size()) {
                        Record[] items = new Record[clipRecords.length];
                        for (int i = 0; i < items.length; i++) {
                            items[i] = (Record) clipRecords[i];
                            // 删除当前复制项时，清空剪贴板内容
                            if (items[i].isCurrent()) {
                                ClipUtils.copyText(mContext, " ");
                            }
                        }
                        // Removal uses Record's equals, both from the pending list and from the
                        // selection; any successful delete also ends action mode.
                        List<Record> removeList = Arrays.asList(items);
                        pendingData.removeAll(removeList);
                        selectedItems.removeAll(removeList); // 删除已选中集合里的对象

                        updateSelectedText();
                        if (actionMode.isActionMode()) {
                            actionMode.changeMode(false);
                        }
                        notifyDataSetChangedByModified();

                    } else { // 数据不同步，重新加载全部数据
                        new DataLoader().execute(dataOpt);
                    }
                } else if ("CLEAN_RECORDS".equals(action)
                        || "LIMIT_RECORDS".equals(action)) { // 删除所有剪贴板记录，
                    int deletedCount = intent.getIntExtra("extra_count", 0);
                    // Only the count is checked here; when it equals the pending size, the
                    // broadcast changes nothing.
                    if (deletedCount != pendingData.size()) {
                        // 数据不同步，重新加载全部数据
                        new DataLoader().execute(dataOpt);
                    }
                } else if ("INSERT_NOTE".equals(action)
                        || "EDIT_NOTE".equals(action)) {
                    Note note = intent.getParcelableExtra("extra_note");
                    // The success toast appears only for a note matching the last one saved from
                    // this list, by equals, by md5 or by source text; lastNote stays null until
                    // MoreSaveToNote runs.
                    if (note != null && lastNote != null
                            && (note.equals(lastNote) || TextUtils.equals(lastNote.getMd5(), note.getMd5())
                                    || TextUtils.equals(lastNote.getSource(), note.getSource()))) {
                        ToastUtil.showTextRes(mContext,
                                R.string.float_quickinput_note_content_suceesd, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    };

    /**
     * 保存到笔记
     *
     */
    class MoreSaveToNote extends DeleteFlagRecordMoreOpt {

        @Override
        public void performOptObject(Context context, Object object) {
            // The cast throws ClassCastException for anything other than a Record.
            performOpt(context, (Record) object);
        }

        @Override
        public void performOpt(Context context, Record item) {
            ActionLogger.getInstance().addCount(192);
            if (item != null && context != null) {
                String source = item.getSource();
                if (!TextUtils.isEmpty(source)) {
                    // lastNote is set before the insert so the resulting note broadcast can be
                    // matched in clipReceiver; the record is flagged only after the insert, and an
                    // empty source does nothing.
                    lastNote = NoteUtils.createNote(source);
                    NoteManager nmgr = NoteManager.getInstance(context);
                    nmgr.insertNote(lastNote);
                    super.performOpt(context, item);
                }
            }
        }
    }

    /**
     * 将剪贴板项删除
     *
     */
    class MoreDelete extends DeleteFlagRecordMoreOpt {

        @Override
        public void performOptObject(Context context, Object object) {
            performOpt(context, (Record) object);
        }

        @Override
        public void performOpt(final Context context, final Record item) {
            ActionLogger.getInstance().addCount(194);
            // Deletion itself happens only when the user confirms the dialog; super.performOpt
            // runs right after the dialog is shown, whatever the answer.
            if (item != null && dataOpt != null) {
                showAlertDialog(context, R.drawable.icon, "",
                        context.getString(R.string.front_list_delete_warning), null,
                        R.string.bt_confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the data source is changed here; the visible list is
                                // updated by clipReceiver when a DELETE_RECORDS broadcast arrives.
                                dataOpt.deleteNotes(new Record[] { item });
                            }
                        }, R.string.bt_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                super.performOpt(context, item);
            }
        }
    }

    /**
     * 使用剪贴板的关键词分享信息
     *
     */
    class MoreShare extends DeleteFlagRecordMoreOpt {

        @Override
        public void performOptObject(Context context, Object object) {
            performOpt(context, (Record) object);
        }

        @Override
        public void performOpt(Context context, Record item) {
            ActionLogger.getInstance().addCount(188);
            // Empty source shows a failure toast and leaves the record unflagged.
            if (item != null && context != null) {
                String source = item.getSource();
                if (!TextUtils.isEmpty(source)) {
                    IntentManager.startTarget(context, (byte) 57, source);
                    super.performOpt(context, item);
                } else {
                    ToastUtil.showTextRes(context, R.string.front_quickinput_share_fail,
                            Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 使用剪贴板的关键词进行百度搜索
     *
     */
    class MoreSearch extends DeleteFlagRecordMoreOpt {

        @Override
        public void performOptObject(Context context, Object object) {
            performOpt(context, (Record) object);
        }

        @Override
        public void performOpt(Context context, Record item) {
            ActionLogger.getInstance().addCount(186);
            if (item != null && context != null) {
                String source = item.getSource();
                // Empty source still starts a search with an empty query but skips
                // super.performOpt.
                if (!TextUtils.isEmpty(source)) {
                    ClipExpandableListView.this.startSearch(source, true);
                    super.performOpt(context, item);
                } else {
                    ClipExpandableListView.this.startSearch("", true);
                }
            }
        }
    }

    /**
     * 使用剪贴板的数据进行复制
     *
     */
    class MoreCopy extends DeleteFlagRecordMoreOpt {
        @Override
        public void performOptObject(Context context, Object object) {
            performOpt(context, (Record) object);
        }

        @Override
        public void performOpt(Context context, Record item) {
            ActionLogger.getInstance().addCount(190);
            // Empty source does nothing: no copy, no toast and no flag.
            if (item != null && context != null) {
                String source = item.getSource();
                if (!TextUtils.isEmpty(source)) {
                    ClipUtils.copyText(context, source);
                    ToastUtil.showTextRes(context.getApplicationContext(),
                            R.string.float_quickinput_copy_content_suceesd, Toast.LENGTH_SHORT);
                    super.performOpt(context, item);
                }
            }
        }
    }
}
