/*
 * Shows notes in an expandable list where each row collapses to a preview and expands to an editor
 * whose finish button saves, updates or deletes the note through the note manager held in dataOpt.
 * A local broadcast receiver, attached by register and detached by unRegister, applies insert,
 * edit and delete events to a working copy of the adapter's list (pendingData) and falls back to a
 * full DataLoader reload when the event's count does not match that copy. The adapter binds rows
 * through ViewHolder, which also handles the row's button clicks. Long-pressing the preview text
 * enters action mode for multi-selection in selectedItems, and a popup offers search, share and
 * delete through three IDataMoreOpt classes.
 */
package com.baidu.input.ime.front;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.homemanager.HomeKeyManager;
import com.baidu.input.ime.front.clipboard.IDataMoreOpt;
import com.baidu.input.ime.front.expandable.ExpandableLayoutItem;
import com.baidu.input.ime.front.note.Note;
import com.baidu.input.ime.front.note.NoteManager;
import android.support.v4.content.LocalBroadcastManager;
import com.baidu.input.ime.front.utils.ClipUtils;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.CSrcGlobal;
import com.baidu.ActionLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NoteExpandableListView extends AbsExpandableListView<Note> {

    /* Keeps the cached note list in sync with note broadcasts; reloads when the counts disagree */
    private BroadcastReceiver noteReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // An empty or missing action is ignored, and nothing at all happens while the
                // adapter is still null.
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (adapter != null) {
                        // The working copy is taken from the adapter once, and later events edit
                        // the same copy so consecutive broadcasts build on each other; the clone
                        // holds the same Note objects as the adapter list.
                        if (pendingData == null) {
                            pendingData = (List<Note>)adapter.getItemList().clone();
                        }
                        if ("INSERT_NOTE".equals(action)) {
                            Note note = intent.getParcelableExtra("extra_note");
                            int count = intent.getIntExtra("extra_count", 0);
                            // extra_count is the store's size after the insert: size + 1 means a
                            // new note, size means a note already present. Example: with 4 cached
                            // notes, count 5 or 4 is applied locally, while count 7 triggers a
                            // reload.
                            if (note != null && (count == (pendingData.size() + 1) 
                                                 || count == pendingData.size())) {
                                int i;
                                // Matching uses Note.equals; a match is replaced in place, keeping
                                // its position in the list.
                                for (i = 0; i < pendingData.size(); i ++) {
                                    if (note.equals(pendingData.get(i))) {
                                        pendingData.set(i, note);
                                        notifyDataSetChangedByModified();
                                        break;
                                    }
                                }
                                // i reaches size only when the loop ended without a break, so the
                                // note is prepended at index 0. This also happens when count
                                // equals size but no equal note was cached, which grows the copy
                                // from 4 to 5.
                                if (pendingData != null && pendingData.size() == i) {
                                    pendingData.add(0, note);
                                    notifyDataSetChangedByModified();
                                }
                            } else {
                                new DataLoader().execute(dataOpt);
                            }
                        } else if ("EDIT_NOTE".equals(action)) {
                            Note note = intent.getParcelableExtra("extra_note");
                            int count = intent.getIntExtra("extra_count", 0);
                            // An edit is applied only when the counts agree. The note is swapped
                            // in and the list is re-sorted by Note's natural order, since the edit
                            // can move it. If no equal note is cached, nothing changes and no
                            // reload runs.
                            if (note != null && count == pendingData.size()) {
                                for (int i = 0; i < pendingData.size(); i ++) {
                                    if (note.equals(pendingData.get(i))) {
                                        pendingData.set(i, note);
                                        Collections.sort(pendingData);
                                        notifyDataSetChangedByModified();
                                        break;
                                    }
                                }
                            } else {
                                new DataLoader().execute(dataOpt);
                            }
                        } else if ("DELETE_NOTES".equals(action)) {
                            int count = intent.getIntExtra("extra_count", 0);
                            Parcelable[] parcelables = intent.getParcelableArrayExtra("extra_notes");
                            // extra_count is the number of notes left after deletion. Example: 6
                            // cached, 2 parcelables and count 4 gives 4 + 2 == 6, so the notes are
                            // removed locally; any other total reloads instead.
                            if (parcelables != null && parcelables.length > 0 
                                && count + parcelables.length == pendingData.size()) {
                                Note[] notes = new Note[parcelables.length];
                                for (int i = 0; i < notes.length; i ++) {
                                    notes[i] = (Note)parcelables[i];
                                }
                                List<Note> arrayList = Arrays.asList(notes);
                                pendingData.removeAll(arrayList);
                                // Deleted notes are also dropped from the selection so the
                                // selected-count text stays right, and any delete that is applied
                                // here leaves action mode.
                                selectedItems.removeAll(arrayList);
                                updateSelectedText();
                                if (actionMode.isActionMode()) {
                                    actionMode.changeMode(false);
                                }

                                notifyDataSetChangedByModified();
                            } else {
                                new DataLoader().execute(dataOpt);
                            }
                        } else if ("LIMIT_NOTES".equals(action) 
                                   || "CLEAN_NOTES".equals(action)) {
                            int count = intent.getIntExtra("extra_count", 0);
                            // Limit and clean events only reload when the store's count differs
                            // from the cached size; an equal count leaves the list untouched.
                            if (count != pendingData.size()) {
                                new DataLoader().execute(dataOpt);
                            }
                        }
                    }
                }
            }
        };

    /**
     * Passes null attributes to the base constructor.
     */
    public NoteExpandableListView(Context context) {
        super(context, null);
    }

    public NoteExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init() {
        super.init();
        type = 2;
        LayoutInflater.from(mContext).inflate(R.layout.front_note_expandable_list, this);
        dataOpt = NoteManager.getInstance(mContext);

        // The three labels are kept in the same order as the three actions added to moreOptions
        // below, so index 0 is search, 1 is share and 2 is delete.
        names = new String[3];
        names[0] = mContext.getString(R.string.bt_search);
        names[1] = mContext.getString(R.string.bt_share);
        names[2] = mContext.getString(R.string.bt_delete);
        moreOptions = new ArrayList<>();
        moreOptions.add(new MoreSearch());
        moreOptions.add(new MoreShare());
        moreOptions.add(new MoreDelete());
        // A single MoreReference is reused for every popup; the more button fills in its anchor
        // and note just before showing it.
        moreReference = new MoreReference();
    }

    @Override
    public void setupViews() {
        super.setupViews();
        TextView hint = (TextView) findViewById(R.id.err_hint);
        hint.setText(R.string.front_note_empty);
        findViewById(R.id.note_backup_button).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActionLogger.getInstance().logAction(624);
                    Intent intent = new Intent(mContext, ImeSubConfigActivity.class);
                    // The new-task flag lets startActivity work even when mContext is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("settype", (byte) 15);
                    intent.putExtra("title", mContext.getString(R.string.front_quick_access));
                    mContext.startActivity(intent);
                }
            });
    }

    /* 查看详情的内容布局 */
    class ViewHolder implements OnClickListener {
        /**
         * view, position and id are rebound on every getView and are handed to performItemClick
         * when finish collapses the row; note may change as the row view is recycled for another
         * position.
         */
        View view;
        Note note;
        int position;
        long id;
        ExpandableLayoutItem layoutItem;
        ClickableSpanTextView contentText;
        EditText inputEdit;
        TextView timeText;
        View copyButton;
        View finishButton;
        View baiduButton;
        View shareButton;
        View moreButton;
        View copyContentButton;
        ImageView checkBox;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.checkbox:
                // Toggles the bound note in or out of the selection, then redraws the list so the
                // checkbox icons match and refreshes the selected-count text.
                if (note != null) {
                    if (selectedItems.contains(note)) {
                        selectedItems.remove(note);
                    } else {
                        selectedItems.add(note);
                    }
                    notifyDataSetChanged();
                    updateSelectedText();
                }
                break;
            case R.id.btn_copy:
                // Copies the note's full source rather than the shortened preview shown in
                // contentText.
                String content = note.getSource();
                copyWithExtractVerification(content);
                break;
            case R.id.btn_more:
                // Pressing more while its popup is showing closes it; otherwise the shared
                // reference is pointed at this row before the popup opens.
                if (morePopupWindow == null || !morePopupWindow.isShowing()) {
                    moreReference.anchorView = moreButton;
                    moreReference.item = note;
                    showMoreListPopupWindow(names, moreOptions, moreReference);
                } else {
                    morePopupWindow.dismiss();
                }
                break;
            case R.id.btn_content_baidu:
                // Searches the selected part of the editor if there is one, else the whole input,
                // else an empty string, and then calls finish in every case. Example: input "abc"
                // with "b" selected searches "b".
                String old = getInputText();
                if (!TextUtils.isEmpty(old)) {
                    String selectedText = getSelectedText(inputEdit);
                    if (!TextUtils.isEmpty(selectedText)) {
                        launchSearch(selectedText, false);
                    } else {
                        launchSearch(old, false);
                    }
                } else {
                    launchSearch("", false);
                }
                finish();
                break;
            case R.id.btn_content_share:
                // Shares the selection or the whole input using the same precedence as search; an
                // empty editor only shows a failure toast.
                String content1 = getInputText();
                if (!TextUtils.isEmpty(content1)) {
                    String text = getSelectedText(inputEdit);
                    if (!TextUtils.isEmpty(text)) {
                        IntentManager.startTarget(mContext, (byte) 57, text);
                    } else {
                        IntentManager.startTarget(mContext, (byte) 57, content1);
                    }
                } else {
                    ToastUtil.showTextRes(mContext, R.string.front_quickinput_share_fail, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.btn_content_copy:
                // Copies the whole editor text, ignoring any selection, and shows a toast only
                // when something was copied.
                String content3 = getInputText();
                if (!TextUtils.isEmpty(content3)) {
                    ClipUtils.copyText(mContext, content3);
                    ToastUtil.showTextRes(mContext.getApplicationContext(), R.string.float_quickinput_copy_content_suceesd, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.btn_content_finish:
                // Saving needs a note and a cursor index other than -1. Empty input deletes the
                // note; changed input stores the new source and cursor and clears content and md5
                // so they no longer describe the old text; unchanged input saves nothing.
                int cursor = getCursorIndex(inputEdit);
                if (note != null && -1 != cursor) {
                    String content2 = getInputText();
                    if (TextUtils.isEmpty(content2)) {
                        note.setOptType(Note.OptType.OPT_DELETED);
                        dataOpt.deleteNotes(new Note[] {note});
                    } else if (!TextUtils.equals(content2, note.getSource())) {
                        note.setContent(null);
                        note.setSource(content2);
                        note.setMd5(null);
                        note.setCursorPosition(cursor);
                        note.setOptType(Note.OptType.OPT_UPDATED);
                        dataOpt.editNote(note);
                    }
                }
                // Collapses the row through the list's item click, marks it as closed by the user,
                // leaves edit mode and refreshes the footer, whether or not anything was saved.
                if (layoutItem != null) {
                    listView.performItemClick(view, position, id);
                    layoutItem.setCloseByUserOfData(true);
                    inEditMode = false;
                    footerView.refreshState();
                }
                hideSoftKeyboard();
                break;
            }
        }

        /**
         * Returns null when the row has no editor; TextUtils.isEmpty treats that null as empty, so
         * callers handle it like blank input.
         */
        private String getInputText() {
            return inputEdit != null ? inputEdit.getText().toString() : null;
        }

        private void hideSoftKeyboard() {
            if (inputEdit != null) {
                // Focus is cleared before the outer view hides the keyboard for this editor.
                inputEdit.clearFocus();
                NoteExpandableListView.this.hideSoftKeyboard(inputEdit);
            }
        }
    }

    class NoteExpandableAdapter extends AbsExpandableAdapter {
        /**
         * Records whether the current touch sequence asked the list not to intercept, so the
         * release only undoes a request this row made.
         */
        boolean interceptDisallowed = false;

        public NoteExpandableAdapter(List<Note> data) {
            super(data);
        }

        @Override
        public int getItemCursorPosition(int groupPosition) {
            // A missing item yields cursor 0 and, below, empty text instead of a null dereference.
            return getItem(groupPosition) != null ? getItem(groupPosition).getCursorPosition() : 0;
        }

        @Override
        public String getItemText(int groupPosition) {
            return getItem(groupPosition) != null ? getItem(groupPosition).getSource() : "";
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is built once per inflated row and stored as its tag. Its listeners are
            // attached only then, so they read whatever note and position the holder is bound to
            // at click time.
            final ViewHolder holder;
            final Note note = getItem(position);
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.view_row_note, null);
                holder = new ViewHolder();
                holder.view = convertView;
                holder.layoutItem = (ExpandableLayoutItem) convertView.findViewById(R.id.row);
                holder.contentText = (ClickableSpanTextView) convertView.findViewById(R.id.contentText);
                holder.inputEdit = (EditText) convertView.findViewById(R.id.input);
                holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
                holder.copyButton = convertView.findViewById(R.id.btn_copy);
                holder.moreButton = convertView.findViewById(R.id.btn_more);

                holder.copyContentButton = convertView.findViewById(R.id.btn_content_copy);
                holder.finishButton = convertView.findViewById(R.id.btn_content_finish);
                holder.baiduButton = convertView.findViewById(R.id.btn_content_baidu);
                holder.shareButton = convertView.findViewById(R.id.btn_content_share);

                holder.copyContentButton.setOnClickListener(holder);
                holder.baiduButton.setOnClickListener(holder);
                holder.finishButton.setOnClickListener(holder);
                holder.shareButton.setOnClickListener(holder);
                holder.copyButton.setOnClickListener(holder);
                holder.moreButton.setOnClickListener(holder);

                holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
                holder.checkBox.setOnClickListener(holder);
                holder.layoutItem.setEnableListener(new ExpandableLayoutItem.IEnableListener() {
                        @Override
                        public void setEnabled(boolean enabled) {
                            // Mirrors the row's enabled state onto the preview text so a disabled
                            // row's links stop responding.
                            holder.contentText.setEnabled(enabled);
                        }
                    });
                // LinkMovementMethod makes clickable spans in the preview react to taps.
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                holder.contentText.setAllowLongPress(true);
                holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Flags suppressItemClick before the long press takes effect. Both
                            // branches flip the row's checked state, but the else branch first
                            // enters action mode; returning true consumes the long press.
                            suppressItemClick = true;
                            if (actionMode.isActionMode()) {
                                adapter.setItemChecked(holder.position,  !adapter.isItemChecked(holder.position));
                            } else {
                                actionMode.changeMode(true);
                                adapter.setItemChecked(holder.position,  !adapter.isItemChecked(holder.position));
                            }
                            NoteExpandableAdapter.this.notifyDataSetChanged();
                            updateSelectedText();
                            return true;
                        }
                    });

                holder.inputEdit.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                            // When the input view is shown, a press on the editor asks the list
                            // not to intercept, so later moves reach the editor instead of
                            // scrolling the list. Returning false still lets the EditText handle
                            // every event.
                            case MotionEvent.ACTION_DOWN:
                                interceptDisallowed = false;
                                if (FrontUtils.isInputViewShown()) {
                                    interceptDisallowed = true;
                                    listView.requestDisallowInterceptTouchEvent(true);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                if (interceptDisallowed) {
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

            // Per-position state is rebound on every call because convertView may have shown a
            // different note before.
            holder.note = note;
            holder.position = position;
            holder.id = getItemId(position);
            holder.layoutItem.setStatus(getItemStatus(position));
            // The XOR is true only when the displayed open state differs from the data state; the
            // row then snaps to the data state without animating.
            if (holder.layoutItem.isOpened() ^ holder.layoutItem.isOpenedOfData()) {
                if (holder.layoutItem.isOpenedOfData()) {
                    holder.layoutItem.showNow();
                } else {
                    holder.layoutItem.hideNow();
                }
            }
            if (!inEditMode) {
                holder.layoutItem.setEnabled(true);
            } else {
                // In edit mode only the row at the list's current position stays enabled, so other
                // rows cannot be opened while editing.
                if (position != listView.getPosition()) {
                    holder.layoutItem.setEnabled(false);
                } else {
                    holder.layoutItem.setEnabled(true);
                }
            }

            // The preview drops newlines and is length-limited, and that shortened string is the
            // key into symbolResultMap.
            String contentTextValue = FrontUtils.limitLength(filterNewline(note.getSource()));
            if (actionMode.isActionMode())
                holder.contentText.setText(contentTextValue);
            else {
                // Outside action mode, cached recognition results are marked as spans at once;
                // otherwise plain text is shown now and recognition is queued on AsyncTask's
                // shared executor for this text.
                if (symbolResultMap.containsKey(contentTextValue)) {
                    holder.contentText.setText(contentTextValue, TextView.BufferType.SPANNABLE);
                    markSymbols(holder.contentText,  getSymbolDatasFromMap(contentTextValue));
                } else {
                    holder.contentText.setText(contentTextValue);
                    AsyncTask.execute(new SymbolRecogRunnable(contentTextValue));
                }
            }
            holder.contentText.setFocusable(false);
            // The timestamp is formatted relative to lastUpdateTime rather than the current clock.
            holder.timeText.setText(FrontUtils.formatRelativeTime(mContext, note.getUpdatedTime(), lastUpdateTime));
            // Action mode swaps the copy and more buttons for a checkbox whose icon and the text's
            // selected state follow selectedItems.
            if (actionMode.isActionMode()) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.copyButton.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.GONE);
                if (selectedItems.contains(note)) {
                    holder.checkBox.setImageResource(R.drawable.front_list_item_checkbox_on);
                    holder.contentText.setSelected(true);
                } else {
                    holder.checkBox.setImageResource(R.drawable.front_list_item_checkbox_off);
                    holder.contentText.setSelected(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.copyButton.setVisibility(View.VISIBLE);
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.contentText.setSelected(false);
            }
            return convertView;
        }
    }

    class MoreSearch implements IDataMoreOpt {

        @Override
        public void performOpt(Context context, Object item) {
            search(context, (Note) item);
        }

        /**
         * A null note or context does nothing; an empty source still launches search with an empty
         * string, marked as a search launch.
         */
        public void search(Context context, final Note note) {
            if (note != null && context != null) {
                String text = note.getSource();
                if (!TextUtils.isEmpty(text)) {
                    launchSearch(text, true);
                } else {
                    launchSearch("", true);
                }
            }
        }
    }

    class MoreShare implements IDataMoreOpt {

        @Override
        public void performOpt(Context context, Object item) {
            share(context, (Note) item);
        }

        /**
         * Empty source text shows a failure toast instead of starting the share target.
         */
        public void share(Context context, final Note note) {
            if (note != null && context != null) {
                String text = note.getSource();
                if (!TextUtils.isEmpty(text)) {
                    IntentManager.startTarget(context, (byte) 57, text);
                } else {
                    ToastUtil.showTextRes(context, R.string.front_quickinput_share_fail, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    class MoreDelete implements IDataMoreOpt {

        @Override
        public void performOpt(Context context, Object item) {
            deleteWithConfirm(context, (Note) item);
        }

        /**
         * Deletion happens only after the user confirms the dialog; with a null note or null
         * dataOpt no dialog is shown at all.
         */
        public void deleteWithConfirm(Context context, final Note note) {
            if (note != null && dataOpt != null) {
                showAlertDialog(
                    context,
                    R.drawable.icon,
                    "",
                    context.getString(R.string.front_list_delete_warning),
                    null,
                    R.string.bt_confirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dataOpt.deleteNotes(new Note[] {note});
                        }
                    },
                    R.string.bt_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }
                );
            }
        }
    }

    @Override
    protected AbsExpandableAdapter instantiateAdapter(List<Note> data) {
        return new NoteExpandableAdapter(data);
    }

    @Override
    protected String note2Md5(Note note) {
        return note.getMd5();
    }

    @Override
    protected String note2Content(Note note) {
        return note.getContent();
    }

    @Override
    protected String note2Source(Note note) {
        return note.getSource();
    }

    @Override
    protected long note2ID(Note note) {
        return note.get_id();
    }

    @Override
    protected void register() {
        if (!unusedFlag) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("INSERT_NOTE");
            filter.addAction("EDIT_NOTE");
            filter.addAction("DELETE_NOTES");
            filter.addAction("LIMIT_NOTES");
            filter.addAction("CLEAN_NOTES");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(noteReceiver, filter);
            HomeKeyManager.register(mContext, homeKeyReceiver);
            unusedFlag = true;
        }
    }

    @Override
    protected void unRegister() {
        // Unregisters only what register added and resets the flag so a later register works
        // again.
        if (unusedFlag) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(noteReceiver);
            HomeKeyManager.unregister(mContext, homeKeyReceiver);
            unusedFlag = false;
        }
    }

    @Override
    protected Note[] toArray(Collection<Note> items) {
        Note[] notes = null;
        if (items != null && items.size() != 0) {
            notes = new Note[items.size()];
            items.toArray(notes);
        }
        return notes;
    }

    @Override
    protected void fillCSrc(boolean isSearch) {
        // Sets the global search source to the note float, with AUTO input for popup searches and
        // TEXT for searches from the editor.
        CSrcGlobal.setCurrent(new CSrc(CSrc.SubdivisionSource.NOTE_FLOAT, isSearch ? CSrc.InputType.AUTO : CSrc.InputType.TEXT));
    }

    /**
     * The search source must be set before the target starts, so fillCSrc runs first.
     */
    private void launchSearch(String text, boolean isSearch) {
        fillCSrc(isSearch);
        IntentManager.startTarget(mContext, (byte) 53, text);
    }

}
