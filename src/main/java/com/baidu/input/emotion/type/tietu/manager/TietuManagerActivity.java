/*
 * Screen for managing stored tietu emotions in a four-column grid, acting as the view for a
 * presenter that owns the data and the selection. onCreate builds the presenter first because
 * initData and initViews both call it, and the adapter reads items and selection through it. The
 * move-to-first and remove buttons ask the presenter to change the stored emotions and then
 * reload. Each reload ends in refreshView, which redraws the grid and resets the remove label to
 * zero, while selection toggles call updateRemoveBar to keep the label's count current.
 */
package com.baidu.input.emotion.type.tietu.manager;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.widget.dialog.DelDialog;
import com.baidu.input.layout.store.search.DividerItemDecoration;

/**
 * 说明: 管理界面Activity
 */
public class TietuManagerActivity
        extends ImeHomeFinishActivity
        implements TietuManagerContract.View {

    private TietuManagerContract.Presenter presenter;
    private TietuManagerAdapter adapter;

    private ImageView backButton;
    private TextView moveToFirstButton;
    private TextView removeButton;
    private RecyclerView recyclerView;
    private String removeTextFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPresenter(new TietuManagerPresenter(this));
        // The window feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tietu_manager);

        initData();
        initViews();
    }

    private void initData() {
        presenter.start();
        // This string is used as the String.format pattern in updateRemoveBar, with the selected
        // count as its single argument. It is read before loadData is first called in initViews,
        // so a refresh never formats with a null pattern.
        removeTextFormat = getResources().getString(R.string.remove);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.activity_back_btn);
        backButton.setOnClickListener(view -> finish());

        recyclerView = (RecyclerView) findViewById(R.id.collection_emotion_view);
        moveToFirstButton = (TextView) findViewById(R.id.move_to_first);
        removeButton = (TextView) findViewById(R.id.remove);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        DividerItemDecoration divider = new DividerItemDecoration(this,
                0, R.drawable.tietu_manager_divider);
        recyclerView.addItemDecoration(divider);
        adapter = new TietuManagerAdapter(this, presenter);
        recyclerView.setAdapter(adapter);
        // This is the first load. The grid shows zero cells until the presenter's callback stores
        // the list and calls refreshView.
        presenter.loadData();

        moveToFirstButton.setOnClickListener(view -> {
            presenter.moveToFirst();
            presenter.loadData();
        });

        removeButton.setOnClickListener(view -> {
            int count = presenter.getSelectedCount();
            // With nothing selected, the tap does nothing, so the dialog never offers to delete
            // zero items.
            if (count > 0) {
                DelDialog dialog = new DelDialog(this, count, new DelDialog.OnOperateListener() {

                    @Override
                    public void onConfirm() {
                        presenter.deleteSelected();
                        // Reloading after the delete drops the removed items from the grid and
                        // rebuilds the selection at the new size.
                        presenter.loadData();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    private void release() {

    }

    @Override
    public void refreshView() {
        adapter.notifyDataSetChanged();
        updateRemoveBar(0);
    }

    @Override
    public void updateRemoveBar(int selectedCount) {
        removeButton.setText(String.format(removeTextFormat, selectedCount));
    }

    @Override
    public void setPresenter(TietuManagerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
