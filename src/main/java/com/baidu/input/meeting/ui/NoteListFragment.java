/*
 * A fragment that shows the user's notes in a scrolling list with pull-to-refresh syncing, an add
 * button and a multi-select edit mode for deleting notes. The NoteListHandler built around this
 * fragment is given to the DataProvider, and showTitle copies the provider's notes into the inner
 * adapter whenever it is called. The adapter puts a header row at position 0 and a footer row at
 * the end, so a note's adapter position is its item index plus one, and row tags, selections and
 * clicks all use item indexes. A long press enters edit mode; the bottom edit bar's select-all
 * checkbox and delete button then drive the adapter's selection, and deletion passes through a
 * confirmation dialog. Tapping a note outside edit mode first makes sure the storage permission is
 * held, asking for it with request code 121 if needed.
 */
package com.baidu.input.meeting.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.meeting.NoteListHandler;
import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.bean.NoteItemInfo;
import com.baidu.input.meeting.db.DataProvider;
import com.baidu.input.meeting.ui.activity.BaseFragment;
import com.baidu.input.meeting.ui.activity.NoteAddPopupHelper;
import com.baidu.input.meeting.ui.activity.NoteListActivity;
import com.baidu.input.meeting.ui.view.INoteListView;
import com.baidu.input.meeting.ui.view.NoteEditView;
import com.baidu.input.mpermissions.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Serves as the pull-to-refresh listener, the list view callback target and the listener for the
 * edit bar's select-all and delete controls.
 */
public class NoteListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        INoteListView, NoteEditView.OnAllSelectedListener, NoteEditView.OnDelClickListener {
    protected DataProvider dataProvider;
    private com.baidu.input.meeting.ui.view.SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ImageView addButton;
    private NoteEditView editView;
    private NoteListAdapter adapter;
    private NoteAddPopupHelper addPopupHelper;
    /**
     * Note count seen by the previous showTitle call; a larger new count scrolls the list back to
     * the top.
     */
    private int lastItemCount = 0;
    /**
     * Drives checkbox visibility, header visibility, the add button, the edit bar and whether
     * pull-to-refresh is enabled.
     */
    private boolean editMode = false;
    /**
     * True while a select-all checkbox click is being applied, so per-row checkbox callbacks leave
     * the edit bar's checkbox alone.
     */
    private boolean suppressSelectAll;
    private AlertDialog deleteDialog;
    private Handler mHandler;
    /**
     * Note tapped while the storage permission request is pending; onRequestPermissionsResult
     * opens it once permission is held.
     */
    private NoteItemInfo pendingNoteItem;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the item index stored by onBindViewHolder, not the adapter position.
            final int position = (int) view.getTag();
            if (editMode) {
                adapter.toggleSelection(position);
                adapter.notifyDataSetChanged();
            } else {
                pendingNoteItem = adapter.getItem(position);
                if (pendingNoteItem != null) {
                    if (PermissionUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        handleNoteAction(pendingNoteItem);
                    } else {
                        // Code 121 is the one onRequestPermissionsResult matches to reopen
                        // pendingNoteItem; any other code goes to the add popup.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
                    }
                }
            }
        }
    };


    /**
     * Outside edit mode a long press enters edit mode with the pressed note already selected;
     * inside edit mode it returns false so the press is not consumed here.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            final int position = (int) view.getTag();
            if (!editMode) {
                toggleEditMode(position);
                return true;
            }
            return false;
        }
    };
    /**
     * Header row clicks have no action.
     */
    private View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new NoteListHandler(this);
        dataProvider = new DataProvider(mHandler);

        // The first load runs only when nothing is loading and nothing is held yet; any exception
        // from it is dropped and creation continues.
        if (!dataProvider.isLoading() && dataProvider.isEmpty()) {
            try {
                dataProvider.loadData();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the container's context, so container must be non-null here.
        final Context context = container.getContext();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.meeting_note_list, null);
        swipeRefreshLayout = (com.baidu.input.meeting.ui.view.SwipeRefreshLayout) root.findViewById(R.id.meeting_note_list_swipeRefreshLayout);
        addButton = (ImageView) root.findViewById(R.id.meeting_note_list_addBtn);
        // addPopupHelper is assigned a few lines below, which works because it is only read when
        // the button is clicked.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPopupHelper.show(getContext());
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(75, 148, 255));
        addPopupHelper = new NoteAddPopupHelper();

        editView = (NoteEditView) root.findViewById(R.id.meeting_note_edit_bottom);
        editView.setOnDelClickListener(this);
        editView.setOnAllSelectedListener(this);
        // The edit bar starts hidden; updateModeUi shows it again if editMode is still set from an
        // earlier view.
        hideEditView();

        // The adapter must exist before updateModeUi, which reads its selected count in edit mode,
        // and its constructor needs the fragment attached for getActivity and getResources.
        adapter = new NoteListAdapter();
        updateModeUi();

        recyclerView = (RecyclerView) root.findViewById(R.id.meeting_note_list_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Pull-to-refresh is only enabled while the list is scrolled to the top.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Top of the first visible child in pixels: 0 when the list is empty, negative
                // once that row is partly scrolled off the top.
                int top = (NoteListFragment.this.recyclerView == null
                        || NoteListFragment.this.recyclerView.getChildCount() == 0) ?
                        0 : NoteListFragment.this.recyclerView.getChildAt(0).getTop();
                // For example, a top of -30 stops an active refresh spinner and disables
                // pull-to-refresh until the list is back at the top.
                if (swipeRefreshLayout.isRefreshing() && top < 0) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                swipeRefreshLayout.setEnabled(!editMode && top >= 0);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the handler that onPause cleared, then reloads unless a load is already
        // running.
        dataProvider.setHandler(mHandler);
        if (!dataProvider.isLoading()) {
            dataProvider.loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes null so the provider holds no handler for this fragment while it is paused.
        dataProvider.setHandler(null);
    }

    public boolean isInEditMode() {
        return editMode;
    }

    private void showEditView() {
        if (editView != null && editView.getVisibility() != View.VISIBLE) {
            editView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the adapter after each selection change so the edit bar shows the current count.
     */
    public void updateEditTitle() {
        editView.updateTitle(adapter.getSelectedCount());
    }

    private void handleNoteAction(NoteItemInfo itemInfo) {
        // Type 0 opens a single note and type 1 opens a meeting, both by note id; other types do
        // nothing.
        switch (itemInfo.getType()) {
            case 0:
                NoteUtils.startNoteWithId(getActivity(), itemInfo.getNoteId());
                break;
            case 1:
                NoteUtils.startMeetingWithId(getActivity(), itemInfo.getNoteId());
                break;
            default:
                break;
        }
    }

    private void hideEditView() {
        if (editView != null && editView.getVisibility() == View.VISIBLE) {
            editView.setVisibility(View.GONE);
        }
    }

    private void updateModeUi() {
        // The toolbar is rebuilt only when the host is NoteListActivity, so the toolbar can follow
        // the current mode.
        FragmentActivity activity = getActivity();
        if (activity instanceof NoteListActivity) {
            ((NoteListActivity) activity).initToolbar();
        }
        // Pull-to-refresh is off for the whole of edit mode; the scroll listener applies the same
        // rule.
        swipeRefreshLayout.setEnabled(!editMode);

        if (editMode) {
            showEditView();
            if (editView != null) {
                editView.updateTitle(adapter.getSelectedCount());
            }
            addButton.setVisibility(View.GONE);
        } else {
            hideEditView();
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing -1 equals NoteListAdapter.SELECT_NONE, so applySelection(-1) clears the selection
     * rather than selecting a row.
     */
    public void toggleEditMode(int position) {
        editMode = !editMode;
        updateModeUi();

        if (adapter != null) {
            // Leaving edit mode always drops every selection before the row state is applied.
            if (!editMode) {
                adapter.clearSelection();
            }
            applySelection(position);
            if (editMode) {
                // Example: a long press on index 3 of 5 notes selects just [3], 1 differs from 5,
                // so the bar checkbox is unchecked; with a single note, 1 equals 1 and the bar
                // shows all selected.
                if (adapter.getDataSize() == adapter.getSelectedCount()) {
                    editView.setAllSelected();
                } else {
                    editView.setBtnChecked(false);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // When syncNotes returns false the spinner is stopped at once; otherwise it keeps turning
        // until showTitle clears it.
        if (!dataProvider.syncNotes(NoteUtils.getUserId())) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showTitle() {
        // Replaces the adapter contents with the provider's current notes; the spinner is forced
        // on while the list is rebuilt and switched off at the end.
        if (swipeRefreshLayout != null) {
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            List<NoteItemInfo> notes = dataProvider.getNotes();
            if (notes != null) {
                adapter.clear();
                adapter.addAll(notes);
                // Example: 4 notes before and 5 now scrolls to the top; 5 before and 5 now keeps
                // the scroll position.
                if (lastItemCount < notes.size()) {
                    recyclerView.scrollToPosition(0);
                }
                adapter.notifyDataSetChanged();
                lastItemCount = notes.size();
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDelClick() {
        // The dialog is opened only when at least one note is selected.
        if (adapter.getSelectedCount() > 0) {
            showDialog(0);
        }
    }

    @SuppressWarnings("deprecation")
    public void showDialog(final int dialogType) {
        // The delete dialog is built once and reused; each call rewrites its message, and for any
        // other dialogType an existing dialog is simply shown again.
        switch (dialogType) {
            case 0:
                if (deleteDialog == null) {
                    // An empty message is set so the message can be replaced after creation.
                    deleteDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.meeting_del_record_title)
                            .setPositiveButton(R.string.meeting_del_record_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The ids come from the selection as it stands when the button
                                    // is pressed.
                                    deleteSelectedNotes();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.meeting_del_record_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setMessage("")
                            .create();
                }
                // Each "$" in the summary string becomes the selected count, for example 3 when
                // three notes are checked.
                String msg = getString(R.string.meeting_del_record_summary)
                        .replace("$", String.valueOf(adapter.getSelectedCount()));
                deleteDialog.setMessage(msg);
                break;
            default:
                break;
        }

        if (deleteDialog != null && !deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is dismissed and dropped, so the next showDialog builds a new one against the
        // current activity.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = null;
    }

    @Override
    public void onDestroy() {
        // Drops queued provider messages so none reach this fragment after it is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (addPopupHelper != null) {
            addPopupHelper.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onAllSelected(boolean checked, boolean isCheckBoxClick) {
        // The flag covers the row checkbox callbacks fired by the rebind; a runnable posted to the
        // list's queue clears it afterwards.
        this.suppressSelectAll = isCheckBoxClick;
        if (checked) {
            applySelection(NoteListAdapter.SELECT_ALL);
        } else {
            applySelection(NoteListAdapter.SELECT_NONE);
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                suppressSelectAll = false;
            }
        });
    }

    @Override
    public void hideSoftKeyboard() {
        // Selected items must be removed before toggleEditMode(-1), which clears the selection;
        // its applySelection call also performs the notify that redraws the list after removal.
        adapter.removeSelectedItems();
        toggleEditMode(-1);
        updateEditTitle();

        // The host is cast to NoteListActivity, so this fragment must be hosted there; an emptied
        // list makes the activity switch fragments.
        if (adapter.isEmpty()) {
            ((NoteListActivity) getActivity()).switchFragment();
        }
    }

    @Override
    public void rescroll() {
    }

    /**
     * Accepts an item index or one of the SELECT_ALL and SELECT_NONE sentinels, then redraws every
     * row.
     */
    private void applySelection(int position) {
        adapter.setSelectionState(position);
        adapter.notifyDataSetChanged();
    }

    private void deleteSelectedNotes() {
        // Only the provider is asked to delete; the adapter's items are not changed here.
        dataProvider.deleteNotes(adapter.getSelectedNoteIds());
    }

    /**
     * Returns true only when edit mode was active and has now been left, so the caller can tell
     * whether anything happened.
     */
    public boolean exitEditMode() {
        if (editMode) {
            toggleEditMode(-1);
            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 121) {
            // The permission is checked again rather than reading grantResults.
            if (PermissionUtils.checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (pendingNoteItem != null) {
                    handleNoteAction(pendingNoteItem);
                }
            } else {
                ToastUtil.showTextRes(getActivity(), R.string.error_storage_permission, Toast.LENGTH_LONG);
            }
        } else {
            // Any other request code is handed to the add popup as its menu state.
            addPopupHelper.setMenuState(requestCode);
        }
    }

    /**
     * Adapter positions: 0 is the header, the last is the footer, the rest are notes at item index
     * position minus one. For example, 3 notes give 5 rows: header at 0, notes at 1 to 3 (indexes
     * 0 to 2), footer at 4.
     */
    class NoteListAdapter extends RecyclerView.Adapter<ViewHolder> {
        public static final int TYPE_NOTE = 0;
        public static final int TYPE_SPLIT = 1;
        public static final int TYPE_FOOTER = 2;
        /**
         * Both sentinels sit below every valid item index, so setSelectionState can tell them
         * apart from a real row.
         */
        private static final int SELECT_ALL = -2;
        private static final int SELECT_NONE = -1;
        /**
         * Target icon height in pixels, 16dp on this device.
         */
        private final int iconSize = DensityUtils.dipToPx(16);
        private final ArrayList<NoteItemInfo> items = new ArrayList<NoteItemInfo>();

        /**
         * One Date object is reused to format every row's time.
         */
        private Date date = new Date();
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        /**
         * Last value passed to setSelectionState; it is read only inside that method.
         */
        private int pendingSelection = SELECT_NONE;
        /**
         * Selected item indexes, not adapter positions, kept in whatever order they were added.
         */
        private List<Integer> selectedPositions = new ArrayList<>();
        private LayoutInflater mLayoutInflater;
        private Drawable singleIcon;
        private Drawable moreIcon;
        private Drawable inMeetingIcon;

        public NoteListAdapter() {
            mLayoutInflater = LayoutInflater.from(getActivity());

            singleIcon = getResources().getDrawable(R.drawable.meeting_note_single);

            moreIcon = getResources().getDrawable(R.drawable.meeting_note_more);

            inMeetingIcon = getResources().getDrawable(R.drawable.meeting_note_list_inmeeting);

            // Each icon is scaled to iconSize tall while keeping its aspect ratio: a 24x32
            // drawable with iconSize 48 gets width 24*48/32 = 36, with integer division
            // truncating.
            singleIcon.setBounds(0, 0,
                    singleIcon.getIntrinsicWidth() * iconSize / (singleIcon.getIntrinsicHeight()),
                    iconSize);
            moreIcon.setBounds(0, 0,
                    moreIcon.getIntrinsicWidth() * iconSize / (moreIcon.getIntrinsicHeight()),
                    iconSize);
            inMeetingIcon.setBounds(0, 0,
                    inMeetingIcon.getIntrinsicWidth() * iconSize / (inMeetingIcon.getIntrinsicHeight()),
                    iconSize);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            switch (viewType) {
                case TYPE_NOTE: {
                    viewHolder = new NormalViewHolder(mLayoutInflater, parent, itemClickListener,
                            itemLongClickListener);
                    break;
                }
                case TYPE_SPLIT: {
                    ImeTextView head = new ImeTextView(parent.getContext());
                    head.setGravity(Gravity.CENTER);
                    head.setTextSize(18.0f);
                    head.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils
                            .dipToPx(2)));
                    viewHolder = new HeadViewHolder(head, headClickListener);
                    break;
                }
                case TYPE_FOOTER: {
                    View footer = new View(getContext());
                    footer.setBackgroundColor(Color.TRANSPARENT);
                    footer.setLayoutParams(new AbsListView.LayoutParams
                            (AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(84)));
                    viewHolder = new FooterViewHolder(footer);
                    break;
                }
                default:
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case TYPE_NOTE: {
                    // Note rows get their item index both for binding and as the tag the click
                    // listeners read.
                    bindNormalItem((NormalViewHolder) holder, position - 1);
                    holder.itemView.setTag(position - 1);
                }
                break;
                case TYPE_SPLIT: {
                    // The header row is hidden while in edit mode.
                    if (editMode) {
                        holder.itemView.setVisibility(View.GONE);
                    } else {
                        holder.itemView.setVisibility(View.VISIBLE);
                    }
                }
                break;
                default:
                    break;
            }
        }

        public NoteItemInfo getItem(int position) {
            // Indexes at or past the end give null; a negative index would throw from ArrayList.
            if (position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        private Drawable getIconForType(int type) {
            // Type 1 gets the "more" icon; type 0 and every other type get the single icon.
            switch (type) {
                case 0:
                    return singleIcon;
                case 1:
                    return moreIcon;
                default:
                    return singleIcon;
            }
        }

        private void bindNormalItem(final NormalViewHolder holder, final int position) {
            String title = items.get(position).getTitle();
            // Autosaved notes get a suffix string appended to the title.
            if (items.get(position).isAutoSaved()) {
                title = title + getResources().getString(R.string.meeting_note_list_autosave);
            }
            holder.titleView.setText(title);

            // Only a type 1 note with status 1 shows the in-meeting icon at the end of the title.
            if (items.get(position).getType() == 1 && items.get(position).getStatus() == 1) {
                holder.titleView.setCompoundDrawables(
                        getIconForType(items.get(position).getType()), null, inMeetingIcon, null);
            } else {
                holder.titleView.setCompoundDrawables(
                        getIconForType(items.get(position).getType()), null, null, null);
            }
            holder.titleView.setCompoundDrawablePadding(DensityUtils.dipToPx(8.6f));

            // Null or empty content hides the summary line, so the row shrinks.
            if (TextUtils.isEmpty(items.get(position).getContent())) {
                holder.summaryView.setVisibility(View.GONE);
            } else {
                holder.summaryView.setVisibility(View.VISIBLE);
                holder.summaryView.setText(items.get(position).getContent());
            }

            date.setTime(items.get(position).getTime());
            holder.timeView.setText(dateFormat.format(date));

            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The listener is replaced before setChecked below, so the call that follows fires
                // the listener for this row's index; since that state already matches
                // selectedPositions, the list is unchanged but the bar checkbox and title are
                // refreshed.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Boxes the index as an Integer so that remove(pos) removes by value
                        // rather than by list index.
                        Integer pos = Integer.parseInt(position + "");
                        if (isChecked && !selectedPositions.contains(pos)) {
                            selectedPositions.add(position);
                        } else if (!isChecked && selectedPositions.contains(pos)) {
                            selectedPositions.remove(pos);
                        }
                        // Keeps the bar checkbox in step with the rows: 4 of 4 checked turns it
                        // on, and unchecking one of them turns it off.
                        if (!suppressSelectAll) {
                            if (getSelectedCount() == items.size()) {
                                editView.setBtnChecked(true);
                            } else if (editView.isBtnChecked()) {
                                editView.setBtnChecked(false);
                            }
                        }
                        updateEditTitle();
                    }
                });

                Integer pos = Integer.parseInt(position + "");
                if (selectedPositions.contains(pos)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.GONE);
            }
        }

        public void toggleSelection(int position) {
            // Boxed for the same reason, so remove(pos) drops the value and not the element at
            // that index.
            Integer pos = Integer.parseInt(position + "");
            if (selectedPositions.contains(pos)) {
                selectedPositions.remove(pos);
            } else {
                selectedPositions.add(pos);
            }
            updateEditTitle();
        }

        // One header row and one footer row around the notes.
        @Override
        public int getItemCount() {
            return items.size() + 1 + 1;
        }

        public int getDataSize() {
            return items.size();
        }

        public void clear() {
            items.clear();
        }

        /**
         * SELECT_ALL fills indexes 0 to size-1, SELECT_NONE clears, and any other value adds that
         * index once without touching the rest.
         */
        public void setSelectionState(int position) {
            pendingSelection = position;
            if (pendingSelection == SELECT_ALL) {
                selectedPositions.clear();
                for (int i = 0; i < items.size(); i++) {
                    selectedPositions.add(Integer.parseInt(i + ""));
                }
            } else if (pendingSelection == SELECT_NONE) {
                selectedPositions.clear();
            } else {
                Integer pos = Integer.parseInt(position + "");
                if (!selectedPositions.contains(pos)) {
                    selectedPositions.add(pos);
                }
            }
        }

        public int getSelectedCount() {
            return selectedPositions.size();
        }

        /**
         * Maps selected indexes to note ids through the fragment's adapter field, skipping any
         * index that is out of range; the order follows the selection list.
         */
        public List<String> getSelectedNoteIds() {
            List<String> selectedNoteIds = new ArrayList<>();
            for (int i = 0; i < selectedPositions.size(); i++) {
                int position = selectedPositions.get(i);
                if (position >= 0 && position < adapter.getDataSize()) {
                    NoteItemInfo info = adapter.getItem(position);
                    selectedNoteIds.add(info.getNoteId());
                }
            }
            return selectedNoteIds;
        }

        public void clearSelection() {
            selectedPositions.clear();
        }

        public void removeSelectedItems() {
            // Sorting ascending and then removing from the highest index down keeps earlier
            // removals from shifting indexes still to be removed: with [1, 3] selected in 5 items,
            // index 3 goes before 1.
            Collections.sort(selectedPositions);
            for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                int position = selectedPositions.get(i);
                // The adapter is not notified here; the caller's toggleEditMode does that.
                if (position < items.size()) {
                    items.remove(items.get(position));
                }
            }
            selectedPositions.clear();
        }

        public void addAll(Collection<NoteItemInfo> notes) {
            items.addAll(notes);
        }

        @Override
        public int getItemViewType(int position) {
            // Even with no notes there are two rows: header at 0 and footer at 1.
            if (position == 0) {
                return TYPE_SPLIT;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_NOTE;
        }
    }

    /**
     * Base holder that attaches the given click listener to the whole row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            itemView.setOnClickListener(onClickListener);
        }

    }

    class NormalViewHolder extends ViewHolder {

        TextView titleView;
        TextView summaryView;
        TextView timeView;
        CheckBox checkBox;

        public NormalViewHolder(LayoutInflater inflater, ViewGroup viewGroup,
                                View.OnClickListener onClickListener,
                                View.OnLongClickListener onLongClickListener) {
            // Inflated against the parent for layout params without attaching to it; the
            // long-click listener is what lets a press enter edit mode.
            super(inflater.inflate(R.layout.meeting_note_item_view, viewGroup, false),
                    onClickListener);
            itemView.setOnLongClickListener(onLongClickListener);
            titleView = (TextView) itemView.findViewById(R.id.meeting_note_item_view_title);
            summaryView = (TextView) itemView.findViewById(R.id.meeting_note_item_view_summary);
            timeView = (TextView) itemView.findViewById(R.id.meeting_note_item_view_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.meeting_note_item_view_checkbox);
        }
    }

    class HeadViewHolder extends ViewHolder {

        public HeadViewHolder(View view, View.OnClickListener onClickListener) {
            super(view, onClickListener);
        }
    }

    class FooterViewHolder extends ViewHolder {

        public FooterViewHolder(View view) {
            // Passes a null listener, so the footer spacer gets no click listener.
            super(view, null);
        }
    }
}
