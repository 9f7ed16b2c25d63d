/*
 * Shows a meeting note's transcript as a RecyclerView of voice print rows and keeps it in sync
 * with recording, recognition, playback, editing and polling callbacks. A set of INoteState
 * objects drives the mode: setResultViewState records the previous state and calls onEnter on the
 * new one, and several checks (spans, play button, empty-row handling) depend on which state is
 * current. Recognition results go through fillView, which rebuilds the last row's text from
 * composingTexts and colours it with foreSpan. finishComposingText then commits that text into the
 * row's bean. Methods that rebuild the list from NoteInfo data lock on NoteInfo.class, then clear,
 * refill and notify the adapter.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ActionLogger;
import android.support.v4.util.ArrayMap;
import com.baidu.input.R;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.ResultDataPresenter;
import com.baidu.input.meeting.ResultEditPresenter;
import com.baidu.input.meeting.VoicePrintNameHelper;
import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintBean;
import com.baidu.input.meeting.bean.VoicePrintGroup;
import com.baidu.input.meeting.db.EditNoteDBPresenterImpl;
import com.baidu.input.meeting.db.EditNoteDBView;
import com.baidu.input.meeting.edit.INoteState;
import com.baidu.input.meeting.edit.NoteEditState;
import com.baidu.input.meeting.edit.NotePlayState;
import com.baidu.input.meeting.edit.NoteRecordPauseState;
import com.baidu.input.meeting.edit.NoteRecordReadyState;
import com.baidu.input.meeting.edit.NoteRecordState;
import com.baidu.input.meeting.player.PlayerView;
import com.baidu.input.meeting.poll.PollView;
import com.baidu.input.meeting.record.VoiceStatusChangeView;
import com.baidu.input.meeting.ui.ResultEditFragment;
import com.baidu.input.meeting.ui.ResultPlayFragment;
import com.baidu.input.pub.Global;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.view.VoiceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single listener for the database presenter, player, poll, recording status, content
 * touch, title focus and voice recognition callbacks. Each callback either updates the rows or
 * switches the note state.
 */
public class ResultView extends LinearLayout implements View.OnClickListener,
        EditNoteDBView, NoteEditState.OnSoftKeyListener, PlayerView, PollView,
        VoiceStatusChangeView, OnContentPointListener, OnTitleFocusListener,
        VoiceView {

    /**
     * 录音界面前景色
     */
    private ForegroundColorSpan foreSpan;

    /**
     * 暂停界面前景色
     */
    private ForegroundColorSpan pausingSpan;

    /**
     * Holds the VoicePrintBean rows; the last row is the one that receives live recognition text
     * and the progress indicator.
     */
    private ResultViewAdapter adapter;

    private RecyclerView listView;

    private LinearLayoutManager layoutManager;

    /**
     * 底部播放编辑控制栏
     */
    private View playControl;

    /**
     * 播放控制按钮
     */
    private TextView playButton;

    /**
     * 底部编辑边框
     */
    private View divider;

    /**
     * Scratch buffer that fillView clears and rebuilds from composingTexts on every result;
     * finishComposingText appends the committed text to it.
     */
    private SpannableStringBuilder contentBuilder;

    /**
     * Recognition segments for the last row, in order; fillView overwrites the final entry while a
     * segment is still composing and appends a new entry once composingText has been reset to
     * null.
     */
    private List<String> composingTexts;

    private ResultPlayFragment playFragment;

    private ResultEditFragment editFragment;

    private VoicePrintNameHelper voicePrintNameHelper;

    private ResultDataPresenter dataPresenter;

    /**
     * Latest partial result; null means the next fillView starts a new segment instead of
     * replacing the previous one.
     */
    private String composingText;

    /**
     * True between ACTION_DOWN/MOVE and ACTION_UP on the list; while set, automatic scrolling in
     * fillView and the layout manager's scrollToPosition are suppressed.
     */
    private boolean userPressed;

    private NoteInfo noteInfo;

    private OnUpdateSentenceListener updateSentenceListener;

    /**
     * Highlighted sentences keyed by adapter position; setHlSentenceMap keeps only sentences of
     * one member and group at a time.
     */
    private ArrayMap<Integer, List<Sentence>> hlSentenceMap;

    /**
     * Counter behind advanceProgress; reset to 0 when a merged voice print update arrives or the
     * record state exits.
     */
    private int progressStep;

    /**
     * Set when the player is prepared or completes, cleared on start; while true, position and
     * seek callbacks are ignored.
     */
    private boolean playFinished;

    /**
     * 全文编辑或者录音等状态
     */
    private INoteState oldState;

    /**
     * Current mode; compared by identity against the five state instances created in init.
     */
    private INoteState currentState;

    private INoteState recordState;

    private INoteState recordPauseState;

    private INoteState recordReadyState;

    private INoteState playState;

    private INoteState editState;

    private EditNoteDBPresenterImpl editDbPresenter;

    private OnResultViewEvent resultViewEventListener;

    /** 屏幕触摸点y值 */
    private float touchY;

    /**
     * Used when inflated from XML; all setup happens in init.
     */
    public ResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ResultView(Context context) {
        this(context, null);
    }

    /**
     * Creates the state objects before inflating, because the edit state's listener calls below
     * need them. It also wires the adapter, the layout manager and the touch tracking that drives
     * userPressed.
     */
    private void init(Context context) {
        contentBuilder = new SpannableStringBuilder();
        composingTexts = new ArrayList<>();
        hlSentenceMap = new ArrayMap<>();

        // Blue foreground for text still being recognised; the dark span is returned by
        // getPausingSpan for the paused display.
        foreSpan = new ForegroundColorSpan(Color.rgb(67, 132, 242));
        pausingSpan = new ForegroundColorSpan(Color.rgb(30, 30, 30));

        recordState = new NoteRecordState(this);
        recordPauseState = new NoteRecordPauseState(this);
        recordReadyState = new NoteRecordReadyState(this);
        playState = new NotePlayState(this);
        editState = new NoteEditState(this);

        LayoutInflater.from(context).inflate(R.layout.meeting_result_view, this, true);

        editDbPresenter = new EditNoteDBPresenterImpl();
        editDbPresenter.attachView(this);

        dataPresenter = new ResultDataPresenter();
        adapter = new ResultViewAdapter(getContext(), this);
        adapter.setOnContentPointListener(this);
        listView = (RecyclerView) findViewById(R.id.meeting_result_listview);
        playControl = findViewById(R.id.meeting_play_control);
        playButton = (TextView) findViewById(R.id.meeting_edit_play_play);
        TextView finishView = (TextView) findViewById(R.id.meeting_edit_play_finish);
        divider = findViewById(R.id.v_divider);

        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        // Overrides scrollToPosition so that programmatic jumps (refreshNote, updateVoicePrint)
        // are dropped while the user is touching the list.
        layoutManager = new LinearLayoutManager(context) {
            @Override
            public void scrollToPosition(int position) {
                if (!userPressed) {
                    super.scrollToPosition(position);
                }
            }

            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Rows fill the list's width and wrap their height.
                return new RecyclerView.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
                );
            }
        };
        listView.setLayoutManager(layoutManager);
        listView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            // Only records whether a finger is down; returning false lets every touch continue to
            // the rows.
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        userPressed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        userPressed = false;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });
        playButton.setOnClickListener(this);
        finishView.setOnClickListener(this);
        ((NoteEditState) editState).setOnSoftKeyListener(this);
        ((NoteEditState) editState).createLayoutListener();

        playFragment = new ResultPlayFragment(this);
        editFragment = new ResultEditFragment(this);

        voicePrintNameHelper = new VoicePrintNameHelper();
    }

    public boolean isUserPressed() {
        return userPressed;
    }

    /**
     * Remembers the note and picks the starting state from its action type: 5 enters play, 3 and 4
     * enter record-ready. Any other type keeps the current state, but the method still returns
     * true; only a null note returns false.
     */
    public boolean bindActionType(final NoteInfo noteInfo) {
        if (noteInfo == null) {
            return false;
        }
        this.noteInfo = noteInfo;
        if (noteInfo.getActionType() == 5) {
            setResultViewState(getPlayState());
        } else if (noteInfo.getActionType() == 4) {
            setResultViewState(getRecordReadyState());
        } else if (noteInfo.getActionType() == 3) {
            setResultViewState(getRecordReadyState());
        }
        return true;
    }

    /**
     * Order matters: the state must be set before rows are built, because isSaveLastEmptyItem and
     * isNotHLState read the current state.
     */
    public void bindData(NoteInfo noteInfo) {
        if (!bindActionType(noteInfo)) {
            return;
        }
        bindAndReport();
        resetLastVoicePrintItem(noteInfo);
    }

    /**
     * For action type 4 in voice print mode, hides the progress bar and, if the last row already
     * carries a speaker name, appends a blank bean so recording resumes into a fresh row.
     */
    private void resetLastVoicePrintItem(final NoteInfo noteInfo) {
        if (noteInfo.getActionType() == 4
                && noteInfo.isVoicePrintMode()) {
            hasShowProgressBar(false);
            //停止录音之后最后一项内容重新置为空
            int lastPosition = adapter.getVoicePrints().size() - 1;
            if (lastPosition >= 0) {
                VoicePrintBean voicePrint = adapter.getVoicePrint(lastPosition);

                if (voicePrint != null && !TextUtils.isEmpty(voicePrint.getName())) {
                    adapter.addItem(new VoicePrintBean());
                }
            }
        }
    }

    /**
     * Rebuilds the rows, then logs one action id for the merged-tag view and another for the
     * per-member view.
     */
    private void bindAndReport() {
        refreshList();

        if (TextUtils.equals(
                NoteUtils.getMergeResultTag(), noteInfo.getSelectedTag()
        )) {
            ActionLogger.getInstance().logAction(746);
        } else {
            ActionLogger.getInstance().logAction(744);
        }
    }

    /**
     * Used when a note pauses: drops buffered segments, rebuilds the rows and jumps to the last
     * row, unless the user is touching the list.
     */
    private void refreshNote(final NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }

        this.noteInfo = noteInfo;
        composingTexts.clear();
        refreshList();
        if (getAdapter().getItemCount() > 0) {
            listView.scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }

    /**
     * The merged tag shows the note's raw sentences grouped by member; any other tag builds rows
     * from the note merged with the current rows.
     */
    private void refreshList() {
        if (TextUtils.equals(
                NoteUtils.getMergeResultTag(), noteInfo.getSelectedTag()
        )) {
            showSentences(noteInfo.getSentences());
        } else {
            showNoteSentences();
        }
    }

    /**
     * True in either of the two non-recording record states.
     */
    public boolean isNotePausing() {
        return getCurrentState() == getRecordReadyState()
                || getCurrentState() == getRecordPauseState();
    }

    /**
     * True while recording, ready or paused, while editing after entering from ready or paused, or
     * when the merged tag is selected. In all of these cases the play button and its divider are
     * hidden.
     */
    public boolean isNotHLState() {
        return ((getOldState() == getRecordReadyState() || getOldState() == getRecordPauseState())
                && getCurrentState() == getEditState())
                || getCurrentState() == getRecordState()
                || getCurrentState() == getRecordReadyState()
                || getCurrentState() == getRecordPauseState()
                || TextUtils.equals(noteInfo.getSelectedTag(),
                NoteUtils.getMergeResultTag());
    }

    public void setPlayFinish(boolean playFinished) {
        this.playFinished = playFinished;
    }

    public boolean isPlayFinish() {
        return playFinished;
    }

    /**
     * Re-entering the current state is a no-op, so oldState keeps pointing at the state before it.
     * Otherwise the current state is saved as oldState before onEnter runs.
     */
    public void setResultViewState(INoteState currentState) {
        if (currentState == this.currentState) {
            return;
        }
        this.oldState = this.currentState;
        this.currentState = currentState;
        this.currentState.onEnter();
    }

    /**
     * Switches back to oldState without changing oldState. A second call then finds oldState ==
     * currentState and returns at once.
     */
    public void resetResultViewState() {
        if (oldState == null || oldState == currentState) {
            return;
        }
        currentState = oldState;
        currentState.onEnter();
    }

    public INoteState getRecordState() {
        return recordState;
    }

    public INoteState getPlayState() {
        return playState;
    }

    public INoteState getEditState() {
        return editState;
    }

    /**
     * 获得录音暂停及结束状态
     */
    public INoteState getRecordReadyState() {
        return recordReadyState;
    }

    public INoteState getRecordPauseState() {
        return recordPauseState;
    }

    public INoteState getCurrentState() {
        return currentState;
    }

    public INoteState getOldState() {
        return  oldState;
    }

    /**
     * For the current user in voice print mode, rows come from the note's voice print groups when
     * any exist. In every other case all sentences become one bean. The play control is refreshed
     * only if it is on screen.
     */
    public void updateMemberSentences(String userId, List<Sentence> noteSentences) {
        synchronized (NoteInfo.class) {
            adapter.clear();
            List<VoicePrintBean> vpBeans = new ArrayList<>();
            if (NoteUtils.getUserId().equals(userId)
                    && noteInfo.isVoicePrintMode()) {
                if (noteInfo.getVoicePrintGroups() != null
                        && !noteInfo.getVoicePrintGroups().isEmpty()) {
                    dataPresenter.collectGroupSentenceIds(noteInfo.getVoicePrintGroups(), vpBeans);
                } else {
                    vpBeans.add(
                            dataPresenter.buildVoicePrintBean(noteSentences)
                    );
                }
            } else {
                vpBeans.add(
                        dataPresenter.buildVoicePrintBean(noteSentences)
                );
            }
            adapter.addAll(NoteUtils.removeEmptyVoicePrints(vpBeans, isSaveLastEmptyItem()));
            adapter.notifyDataSetChanged();
            if (playControl.isShown()) {
                updatePlayControlVisibility();
            }
        }
    }

    /**
     * Ignored outside voice print mode or for an empty group list. Otherwise it merges the groups
     * into the current rows, clears old spans and replaces the rows. It then seeds composingTexts
     * with the last row's content, resets progressStep to 0 and advances it, so the last row shows
     * step 1.
     */
    public void updateVoicePrint(List<VoicePrintGroup> voicePrintGroups) {
        if (noteInfo.isVoicePrintMode()) {
            synchronized (NoteInfo.class) {
                if (voicePrintGroups != null
                        && !voicePrintGroups.isEmpty()) {
                    List<VoicePrintBean> vpBeans = dataPresenter.mergeVoicePrintGroups(voicePrintGroups
                            , adapter.getVoicePrints());
                    removeOldItemSpan();
                    adapter.clear();
                    List<VoicePrintBean> result = NoteUtils.removeEmptyVoicePrints(vpBeans, isSaveLastEmptyItem());
                    adapter.addAll(result);
                    if (!result.isEmpty()) {
                        setComposingText(result.get(result.size() - 1).getContent());
                        listView.scrollToPosition(result.size() - 1);
                    }
                    adapter.notifyDataSetChanged();
                    progressStep = 0;
                    advanceProgress();
                }
            }
        }
    }

    /**
     * When grouping yields no beans, the existing rows stay, but the adapter is still notified.
     */
    private void showSentences(List<Sentence> sentences) {
        synchronized (NoteInfo.class) {
            List<VoicePrintBean> vpBeans = dataPresenter.groupSentencesByMember(sentences, noteInfo);
            if (!vpBeans.isEmpty()) {
                removeOldItemSpan();
                adapter.clear();
                List<VoicePrintBean> result = NoteUtils.removeEmptyVoicePrints(vpBeans, isSaveLastEmptyItem());
                adapter.addAll(result);
                if (!result.isEmpty()) {
                    setComposingText(result.get(result.size() - 1).getContent());
                }
            }
            adapter.notifyDataSetChanged();
            if (playControl.isShown()) {
                updatePlayControlVisibility();
            }
        }
    }

    /**
     * Same flow as showSentences but built from the note and the current rows, and without
     * refreshing the play control.
     */
    private void showNoteSentences() {
        synchronized (NoteInfo.class) {
            List<VoicePrintBean> vpBeans = dataPresenter.buildVoicePrints(noteInfo, adapter.getVoicePrints());
            if (!vpBeans.isEmpty()) {
                removeOldItemSpan();
                adapter.clear();
                List<VoicePrintBean> result = NoteUtils.removeEmptyVoicePrints(vpBeans, isSaveLastEmptyItem());
                adapter.addAll(result);
                if (!result.isEmpty()) {
                    setComposingText(result.get(result.size() - 1).getContent());
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Makes the given text the only buffered segment, so the next fillView continues from the last
     * row's existing content.
     */
    private void setComposingText(String composeText) {
        composingTexts.clear();
        composingTexts.add(composeText);
    }

    /**
     * Resynchronises composingTexts with the last row's stored content. It does nothing when the
     * list is empty or the last bean is null.
     */
    public void refreshComposingBuffer() {
        if (getAdapter().getItemCount() > 0) {
            VoicePrintBean voicePrintBean = getAdapter().getVoicePrint(getAdapter().getItemCount() - 1);
            if (voicePrintBean != null) {
                composingTexts.clear();
                composingTexts.add(voicePrintBean.getContent());
            }
        }
    }

    public List<VoicePrintBean> getFocusTabContent() {
        return adapter.getVoicePrints();
    }

    /**
     * 识别结束时的处理
     */
    public void finishComposingText() {
        composingText = null;
        if (adapter != null && adapter.getItemCount() > 0) {
            View view = layoutManager.findViewByPosition(adapter.getItemCount() - 1);
            VoicePrintBean voicePrint = adapter.getVoicePrint(adapter.getItemCount() - 1);
            if (view != null) {
                ResultViewAdapter.NormalViewHolder holder = (ResultViewAdapter.NormalViewHolder)
                        listView.getChildViewHolder(view);
                contentBuilder.append(holder.contentView.getText().toString());
                voicePrint.setContent(holder.contentView.getText().toString());
            }
        }
    }

    /**
     * 根据识别结果填充界面
     * @param composingText
     */
    public void fillView(String composingText) {
        contentBuilder.clear();

        int scrollRange = listView.computeVerticalScrollRange();
        int scrollExtend = listView.computeVerticalScrollExtent();
        int scrollOffset = listView.computeVerticalScrollOffset();

        int delta = scrollRange - scrollExtend - scrollOffset;
        if (delta > 0 && !userPressed) {
            listView.smoothScrollBy(0, delta);
        }
        ResultViewAdapter.NormalViewHolder holder = getViewHolderById(adapter.getItemCount() - 1);
        if (holder != null) {
            // A non-null composingText means the previous partial result belongs to the same
            // segment, so it is replaced; after finishComposingText or a pause it is null and a
            // new entry is appended.
            if (composingTexts.size() > 0 && this.composingText != null) {
                this.composingText = composingText;
                composingTexts.set(
                    composingTexts.size() - 1, this.composingText
                );
            } else {
                this.composingText = composingText;
                composingTexts.add(this.composingText);
            }

            for (String text : composingTexts) {
                if (!TextUtils.isEmpty(text)) {
                    contentBuilder.append(text);
                    // The one shared span is detached and reattached so it always covers the whole
                    // rebuilt text; empty segments are skipped.
                    contentBuilder.removeSpan(foreSpan);
                    contentBuilder.setSpan(foreSpan, 0, contentBuilder.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    );
                }
            }
            // setTextKeepState keeps the cursor and selection of the EditText while its text is
            // replaced.
            holder.contentView.setTextKeepState(contentBuilder);
        }
    }

    public void onPrepare() {
    }

    /**
     * playFinished is set first, so the position-0 call below skips highlighting until
     * onPlayerStart clears it.
     */
    @Override
    public void onPlayerPrepared(int duration) {
        setPlayFinish(true);
        onPlayerPostion(0L,
                0.0F);
    }

    @Override
    public void onPlayerStart() {
        setPlayFinish(false);
        playButton.setText(R.string.note_pause);
    }

    @Override
    public void onPlayerPause() {
        playButton.setText(R.string.note_play);
    }

    public void onPlayerStop() {
        playButton.setText(R.string.note_play);
    }

    /**
     * Marks playback done and drops all highlighting, both the visible spans and the stored map.
     */
    @Override
    public void onPlayerComplete() {
        setPlayFinish(true);
        removeOldItemSpan();
        hlSentenceMap.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Posts event 0 to the registered listener only when the edit fragment has a focused
        // sentence.
        case R.id.meeting_edit_play_play:
            if (getFocusSentence() != null) {
                postEvent(0);
            }
            break;
        case R.id.meeting_edit_play_finish:
            ((NoteEditState) editState).removeLayoutListener();
            hidePlayControl();
            editState.onFinish();
            break;
        default:
            break;
        }
    }

    public ResultEditPresenter getEditPresenter() {
        return editFragment.getEditPresenter();
    }

    public ResultViewAdapter getAdapter() {
        return adapter;
    }

    public LinearLayoutManager getManager() {
        return layoutManager;
    }

    public RecyclerView getListView() {
        return listView;
    }

    private void seekPlayer(long timeStamp, float distance) {
        playFragment.onPlayProgress(timeStamp, distance, noteInfo);
    }

    /**
     * Seeks are forwarded to the play fragment only while playback is active.
     */
    @Override
    public void onSeekComplete(long timeStamp, float distance) {
        if (!isPlayFinish()) {
            seekPlayer(timeStamp, distance);
        }
    }

    /**
     * Highlighting of the sentence at the current time is delegated to the play fragment, with the
     * current note.
     */
    @Override
    public void onPlayerPostion(long timeStamp, final float distance) {
        if (!isPlayFinish()) {
            playFragment.highlightCurrentSentence(timeStamp, distance, noteInfo);
        }
    }

    @Override
    public void onGetVolumes(List<Integer> volumes) {
    }

    @Override
    public void onPlayerError(int errCode) {
    }

    public Object getForeSpan() {
        return foreSpan;
    }

    public Object getPausingSpan() {
        return pausingSpan;
    }

    /**
     * Shows the bar, then hides or shows the play button and divider according to isNotHLState.
     */
    public void showPlayControl() {
        playControl.setVisibility(VISIBLE);
        updatePlayControlVisibility();
    }

    public void hidePlayControl() {
        playControl.setVisibility(GONE);
    }

    private void updatePlayControlVisibility() {
        if (isNotHLState()) {
            playButton.setVisibility(GONE);
            divider.setVisibility(GONE);
        } else {
            playButton.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onUpateSentenceSuc(List<Sentence> updateSentences) {
    }

    @Override
    public void onEditNoteDBError(int errCode) {
    }

    /**
     * Renames every adapter row and every non-null voice print group whose name equals oldName,
     * then redraws the list under the NoteInfo lock.
     */
    @Override
    public void onUpdateVoicePrintName(String oldName, String newName) {
        synchronized (NoteInfo.class) {
            List<VoicePrintBean> voicePrintBeans = adapter.getVoicePrints();
            for (VoicePrintBean voicePrintBean : voicePrintBeans) {
                if (TextUtils.equals(voicePrintBean.getName(), oldName)) {
                    voicePrintBean.setName(newName);
                }
            }
            List<VoicePrintGroup> voicePrintGroups = noteInfo.getVoicePrintGroups();
            if (voicePrintGroups != null) {
                for (VoicePrintGroup voicePrintGroup : voicePrintGroups) {
                    if (voicePrintGroup != null
                            && TextUtils.equals(voicePrintGroup.getName(), oldName)) {
                        voicePrintGroup.setName(newName);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the row at that position is not currently laid out.
     */
    public ResultViewAdapter.NormalViewHolder getViewHolderById(int index) {
        View view = layoutManager.findViewByPosition(index);
        return view == null ? null : (ResultViewAdapter.NormalViewHolder)
                listView.getChildViewHolder(view);
    }

    public EditText getViewFromViewHolder(int index) {
        ResultViewAdapter.NormalViewHolder holder = getViewHolderById(index);
        return holder == null ? null : holder.contentView;
    }

    @Override
    public void onBegin(String errType) {
        //不处理
    }

    @Override
    public void onPcmData(byte[] data, int start, int len) {
        //不处理
    }

    @Override
    public void onVolume(int level, int size) {
        //不处理
    }

    /**
     * Recognition is ready, so the view enters the record state, and in voice print mode the last
     * row's progress indicator is shown.
     */
    @Override
    public void onReady() {
        setResultViewState(getRecordState());
        if (isVoicePrintMode()) {
            ResultViewAdapter.NormalViewHolder holder = getLastViewHolder();
            if (holder != null) {
                holder.showProgress();
            }
        }
    }

    @Override
    public void onEnd(String pcmfile) {
    }

    /**
     * Only realResult is displayed; result and composingStatus are not used here.
     */
    @Override
    public void onResult(String result, String realResult, int composingStatus) {
        fillView(realResult);
    }

    /**
     * Errors are dropped. A composingStatus of 16 advances the progress step and commits the last
     * row's text.
     */
    @Override
    public void onFinish(String jsonResult, NluResult resultBean, String errorJsonStr, String pcmPath,
                         VoiceError error,int composingStatus) {
        if (error != null && error.isError()) {
            return;
        }
        if (composingStatus == 16) {
            advanceProgress();
            //识别结束，将内容放入contentBuilder里
            finishComposingText();
        }
    }

    /**
     * Maps the step after incrementing onto 1–4 in a cycle: steps 1, 2, 3 and 4 give 1, 2, 3 and
     * 4, and step 5 gives 5 % 4 = 1. The result is applied only if the last row is laid out.
     */
    private void advanceProgress() {
        progressStep++;
        int progress = 0;
        if (progressStep == 0) {
            progress = 0;
        } else if (progressStep % 4 != 0) {
            progress = progressStep % 4;
        } else {
            progress = 4;
        }
        ResultViewAdapter.NormalViewHolder holder = getLastViewHolder();
        if (holder != null) {
            holder.setProgress(progress);
        }
    }

    /**
     * Uses the adapter's row count, and returns null for an empty list or a row that has no view
     * holder yet.
     */
    private ResultViewAdapter.NormalViewHolder getLastViewHolder() {
        int position = adapter.getVoicePrints().size() - 1;
        return position >= 0 ? (ResultViewAdapter.NormalViewHolder) listView
                .findViewHolderForAdapterPosition(position) : null;
    }

    @Override
    public void setIsUsingOfflineVoice(boolean isNet) {
        //不处理
    }

    public VoicePrintNameHelper getVoicePrintNameHelper() {
        return voicePrintNameHelper;
    }

    /**
     * The indicator is shown only when requested and the note's language is 1; any other
     * combination dismisses it.
     */
    public void hasShowProgressBar(boolean showProgress) {
        //刷新最后一条
        ResultViewAdapter.NormalViewHolder holder = getLastViewHolder();
        if (holder != null) {
            if (showProgress && noteInfo.getLanguage() == 1) {
                holder.showProgress();
            } else {
                holder.dismissProgress();
            }
        }
    }

    /**
     * Leaving while in record state resets the progress counter and hides the indicator.
     */
    @Override
    public void onExit() {
        if (currentState == getRecordState()) {
            progressStep = 0;
            hasShowProgressBar(false);
        }
    }

    /**
     * 退出语音视图的时候清理数据
     */
    public void onExitView() {
        if (editDbPresenter != null) {
            editDbPresenter.release();
        }
        if (hlSentenceMap != null) {
            hlSentenceMap.clear();
        }
        if (composingTexts != null) {
            composingTexts.clear();
        }
    }

    @Override
    public void onCreateNoteSuc(NoteInfo noteInfo) {
    }

    @Override
    public void onJoinMeetingSuc(NoteInfo noteInfo) {
    }

    @Override
    public void onOpenNoteSuc(NoteInfo noteInfo) {
    }

    /**
     * Rebuilds the rows only when exactly two members are reported and recording is in progress.
     */
    @Override
    @Deprecated
    public void onMemberChanged(List<Member> members) {
        synchronized (VoicePrintBean.class) {
            if (members != null && members.size()
                    == 2) {
                if (currentState == recordState) {
                    List<VoicePrintBean> vpBeans = dataPresenter.buildVoicePrints(noteInfo
                            , adapter.getVoicePrints());
                    adapter.clear();
                    adapter.addAll(NoteUtils.removeEmptyVoicePrints(vpBeans, isSaveLastEmptyItem()));
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Applies the finished note's voice print groups only when there are some and the view is
     * still recording.
     */
    @Override
    public void onFinishNoteSuc(final NoteInfo noteInfo) {
        if (!CollectionUtil.isEmpty(noteInfo.getVoicePrintGroups())
                && getCurrentState() == getRecordState()) {
            updateVoicePrint(noteInfo.getVoicePrintGroups());
        }
    }

    @Override
    public void onPollError(int errCode) {
    }

    /**
     * Null sentence lists and users other than the merged tag or the current user are ignored;
     * each handled case logs its own action id.
     */
    @Override
    public void onRequestMemberSentences(String userId, List<Sentence> noteSentences) {
        if (noteSentences == null) {
            return;
        }
        if (userId.equals(NoteUtils.getMergeResultTag())) {
            showSentences(noteSentences);
            ActionLogger.getInstance().logAction(746);
        } else if (userId.equals(NoteUtils.getUserId())) {
            updateMemberSentences(userId, noteSentences);
            ActionLogger.getInstance().logAction(744);
        }

    }

    @Override
    public void onSelectedMemberSentenceChanged(String userId, List<Sentence> noteSentences) {
        //不处理
    }

    @Override
    public void onPCSyncSucc() {
        //不处理
    }

    @Override
    public void onVoicePrintUpdate(List<VoicePrintGroup> voicePrintGroups) {
        updateVoicePrint(voicePrintGroups);
    }

    /**
     * Clearing composingText first makes recognition after the pause start a new segment.
     */
    @Override
    public void onNotePaused(final NoteInfo noteInfo) {
        composingText = null;
        refreshNote(noteInfo);
    }

    @Override
    public void onTitleChanged(String errorType) {
        //不处理
    }

    public void setOnResultViewEvent(OnResultViewEvent resultViewEvent) {
        this.resultViewEventListener = resultViewEvent;
    }

    public Sentence getFocusSentence() {
        return editFragment.getFocusSentence();
    }

    /**
     * Stores the rename in the note's name map under the NoteInfo lock, then asks the database
     * presenter to persist it for this note id.
     */
    public void updateVoicePrintName(String oldName, String newName) {
        synchronized (NoteInfo.class) {
            noteInfo.voicePrintNames.put(oldName, newName);
        }
        editDbPresenter.updateVoicePrintName(noteInfo.getNoteId(), oldName, newName);
    }

    public void showEditNameDialog(VoicePrintBean voicePrintBean) {
        editFragment.renameVoicePrint(getContext(), voicePrintBean);
    }

    /**
     * False when no note has been bound yet.
     */
    public boolean isVoicePrintMode() {
        return noteInfo != null ? noteInfo.isVoicePrintMode() : false;
    }

    /**
     * When the title gains focus, the play bar is hidden and the visible rows lose their spans;
     * losing focus changes nothing.
     */
    @Override
    public void onTitleFocusChange(boolean focus) {
        if (focus) {
            hidePlayControl();
            removeOldItemSpan();
        }
    }

    /**
     * Posted so that the scroll runs after the pending layout pass; a zero height is ignored.
     */
    @Override
    public void onSoftKey(final int visibleHeight) {
        if (visibleHeight > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    scrollForSoftKey(visibleHeight);
                }
            });
        }
    }

    /**
     * Scrolls so the touched point clears the input area. Example: touchY 1500 and
     * getKeyboardHeight() 1800 give dy 300. With bar height 100 and inputHeight 600,
     * keyboardHeight is 700 ≥ 300, so it scrolls 700 − 300 + 100 = 500 px.
     */
    private void scrollForSoftKey(int visibleHeight) {
        // 切换按钮及编辑按钮区域默认高度
        int switchHeight = playControl.getHeight();
        int screenHeight = Global.getKeyboardHeight();
        // 屏幕剩余未显示高度
        int dy = screenHeight - (int) touchY;
        int keyboardHeight = switchHeight + Global.inputHeight;
        if (keyboardHeight >= dy) { // 键盘区域高度比屏幕剩余高度高
            getListView().smoothScrollBy(0, keyboardHeight - dy + switchHeight);
        }
    }

    /**
     * Only y is kept; scrollForSoftKey reads it.
     */
    @Override
    public void onTouchPoint(int x, int y) {
        touchY = y;
    }

    public void updateSentenceToDb(Sentence sentence) {
        if (updateSentenceListener != null) {
            updateSentenceListener.onUpdateSentence(sentence);
        }
    }

    /**
     * 适配器中所有内容是否为空
     * @return true: 全部为空
     */
    public boolean isEmptyAdapterData() {
        List<VoicePrintBean> datas = adapter.getVoicePrints();
        boolean isEmpty = true;
        if (datas != null && !datas.isEmpty()) {
            StringBuilder buffer = new StringBuilder();
            for (VoicePrintBean vpb : datas) {
                if (vpb != null) {
                    buffer.append(vpb.getContent());
                }
            }
            isEmpty = TextUtils.isEmpty(buffer);
        }
        return isEmpty;
    }

    /**
     * Decides whether NoteUtils.removeEmptyVoicePrints keeps a trailing empty row. Language 0
     * always keeps it. Language 1 keeps it only while recording, ready or paused and all rows are
     * empty. Without a bound note the result is false.
     */
    public boolean isSaveLastEmptyItem() {
        boolean save = false;
        if (noteInfo != null) {
            if (noteInfo.getLanguage() == 0) {
                save = true;
            } else if (noteInfo.getLanguage() == 1
                    && (getCurrentState() == getRecordState()
                    || getCurrentState() == getRecordPauseState()
                    || getCurrentState() == getRecordReadyState())
                    && isEmptyAdapterData()) {
                save = true;
            }
        }
        return save;
    }

    /**
     * 移除可见item的SPAN
     */
    public synchronized void removeOldItemSpan() {
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        if (start >= 0 && end >= 0) {
            for (; start <= end; start++) {
                EditText editText = getViewFromViewHolder(start);
                if (editText != null) {
                    editText.getText().clearSpans();
                }
            }
        }
    }

    public void setUpdateSentenceListener(OnUpdateSentenceListener updateSentenceListener) {
        this.updateSentenceListener = updateSentenceListener;
    }

    /**
     * 获取高亮集合
     */
    public ArrayMap<Integer, List<Sentence>> getHlSentenceMap() {
        return hlSentenceMap;
    }

    /**
     * 给高亮赋值
     */
    public void setHlSentenceMap(int position, Sentence hlSentence) {
        if (hlSentence == null) {
            return;
        }
        //MemberId相同，并且id相同
        if (!hlSentenceMap.isEmpty()) {

            List<Sentence> hlList = hlSentenceMap.valueAt(0);
            Sentence firstHlSentence = null;
            if (hlList != null && !hlList.isEmpty()) {
                firstHlSentence = hlList.get(0);
            }

            if (firstHlSentence != null
                    && (firstHlSentence.getMemberId() != hlSentence.getMemberId()
                    || firstHlSentence.getGroupId() != hlSentence.getGroupId())) {
                hlSentenceMap.clear();
            }
        }
        List<Sentence> hlList = hlSentenceMap.get(position);
        if (hlList != null) {
            int index = hlList.indexOf(hlSentence);
            if (index >= 0) {
                hlList.set(index, hlSentence);
            } else {
                hlList.add(hlSentence);
            }
        } else {
            hlList = new ArrayList<>();
            hlList.add(hlSentence);
            hlSentenceMap.put(position, hlList);
        }
    }

    public void postEvent(int eventType) {
        if (resultViewEventListener != null) {
            resultViewEventListener.onResultViewEvent(eventType);
        }
    }

    /**
     * Status 0 enters ready and 1 enters recording; for action type 1, notes of type 5 also resync
     * the composing buffer from the last row. Statuses 4 and 5 both pause, 6 enters play, and
     * others are ignored.
     */
    @Override
    public void onNoteRecordStatusChange(int status) {
        switch (status) {
            case 0:
                setResultViewState(getRecordReadyState());
                break;
            case 1:
                setResultViewState(getRecordState());

                NoteInfo noteInfo = this.noteInfo;
                if (noteInfo.getActionType() == 5) {
                    refreshComposingBuffer();
                }
                break;
            case 4:
            case 5:
                //进入暂停状态
                setResultViewState(getRecordPauseState());
                break;
            case 6:
                setResultViewState(getPlayState());
                break;
            default:
                break;
        }
    }

    /**
     * Receives event codes from postEvent; the play button sends 0.
     */
    public interface OnResultViewEvent {
        void onResultViewEvent(int eventType);
    }
}
