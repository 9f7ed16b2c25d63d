/*
 * Lists the stored voice memos and switches between browsing and a delete mode, with a button that
 * opens the screen for creating a memo. The presenter reloads the memos on every resume and hands
 * them back through displayPage. displayPage refills memoList in place, reapplies the current mode
 * and chooses between the list and the empty view. memoList is the same list object the adapter
 * was given, so changes reach the screen only through in-place edits followed by
 * notifyDataSetChanged.
 */
package com.baidu.input;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.ai.adapter.VoiceMemoDisplayRecyclerViewAdapter;
import com.baidu.input.ai.contract.IVoiceMemoDisplayContract;
import com.baidu.input.ai.presenter.VoiceMemoDisplayPresenter;
import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.pub.IntentManager;

import java.util.ArrayList;
import java.util.List;

public class VoiceMemoDisplayActivity extends ImeHomeFinishActivity implements View.OnClickListener, IVoiceMemoDisplayContract.IView {

    private RecyclerView recyclerView;
    private RelativeLayout backLayout;
    private TextView editOrCompleteText;
    private TextView createNewText;

    private Context mContext;
    /**
     * Shared with the adapter, so it must be cleared and refilled, never reassigned; a new list
     * object would leave the adapter showing the old one.
     */
    private List<VoiceMemoBean> memoList = new ArrayList<>();
    private IVoiceMemoDisplayContract.IPresenter presenter;

    /**
     * Flipped only by the edit/complete button; displayPage reads it to restore the mode after a
     * reload.
     */
    private boolean isEditing = false;
    private VoiceMemoDisplayRecyclerViewAdapter adapter;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_memo_display_activity_layout);
        mContext = this;
        // The presenter must exist before onResume calls loadMemos.
        setPresenter(new VoiceMemoDisplayPresenter(this));
        initView();
    }

    private void initView() {
        backLayout = (RelativeLayout) findViewById(R.id.display_back_rl);
        editOrCompleteText = (TextView) findViewById(R.id.edit_or_complete_tv);
        createNewText = (TextView) findViewById(R.id.create_new_voice_memo_tv);
        recyclerView = (RecyclerView) findViewById(R.id.voice_memo_display_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);

        emptyLayout = (LinearLayout) findViewById(R.id.empty_ll);
        // The empty view is shown until the first displayPage decides between it and the list.
        emptyLayout.setVisibility(View.VISIBLE);

        recyclerView.setLayoutManager(manager);

        adapter = new VoiceMemoDisplayRecyclerViewAdapter(mContext, memoList);
        recyclerView.setAdapter(adapter);
        // With zero durations, the full refreshes from notifyDataSetChanged redraw rows without
        // animated transitions.
        disableItemAnimations(recyclerView);

        backLayout.setOnClickListener(this);
        editOrCompleteText.setOnClickListener(this);
        createNewText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that AvoidDoubleClickUtil reports as a double click are dropped, so a fast second
        // tap does not toggle the mode twice.
        if (!AvoidDoubleClickUtil.isDoubleClick()) {
            int id = v.getId();
            switch (id) {
                case R.id.display_back_rl:
                    finish();
                    break;
                case R.id.edit_or_complete_tv:
                    // The same button toggles the mode, and its label is swapped to match in the
                    // helpers below.
                    if (isEditing) {
                        exitEditMode();
                    } else {
                        enterEditMode();
                    }
                    break;
                case R.id.create_new_voice_memo_tv:
                    // Opens target 98 with no extra data; the memos then reload in onResume when
                    // this screen comes back.
                    IntentManager.startTarget(mContext, (byte)98, null);
                    break;
            }
        }
    }

    private void exitEditMode() {
        isEditing = false;
        editOrCompleteText.setText(R.string.voice_memo_display_edit);
        // The create button reappears only when leaving delete mode.
        createNewText.setVisibility(View.VISIBLE);
        adapter.setDeleteMode(false);
        adapter.notifyDataSetChanged();
    }

    private void enterEditMode() {
        isEditing = true;
        editOrCompleteText.setText(R.string.voice_memo_display_complete);
        // The create button is hidden while deleting, so new memos can only be started in browse
        // mode.
        createNewText.setVisibility(View.GONE);
        adapter.setDeleteMode(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up memos created or edited on other screens since this
        // one was last shown.
        presenter.loadMemos();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!memoList.isEmpty()) {
            memoList.clear();
        }
    }

    @Override
    public void displayPage(List<VoiceMemoBean> voiceMemoBeanList) {
        memoList.clear();
        memoList.addAll(voiceMemoBeanList);
        // A reload can arrive while the screen is in delete mode, so the adapter mode is set again
        // from isEditing before the refresh.
        if (isEditing) {
            adapter.setDeleteMode(true);
        } else {
            adapter.setDeleteMode(false);
        }
        // Visibility is decided before the refresh, from the list the adapter will now read.
        checkIsEmpty(memoList);
        adapter.notifyDataSetChanged();
    }

    public void checkIsEmpty(List<VoiceMemoBean> list) {
        // Example: when the presenter returns an empty list, the empty layout is shown and the
        // RecyclerView is set to GONE.
        if (list.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPresenter(IVoiceMemoDisplayContract.IPresenter presenter) {
        this.presenter = presenter;
    }

    // sets all item animation durations to zero
    private void disableItemAnimations(RecyclerView rv) {
        rv.getItemAnimator().setChangeDuration(0L);
        rv.getItemAnimator().setRemoveDuration(0L);
        rv.getItemAnimator().setAddDuration(0L);
        rv.getItemAnimator().setMoveDuration(0L);
    }
}
