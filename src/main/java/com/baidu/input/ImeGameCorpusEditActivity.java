/*
 * Shows a game corpus list for reordering and deleting, then hands the edited bean back to the
 * caller. onCreate builds the title bar and RecyclerView first. It then takes the bean from the
 * launching intent or, when none was passed, loads it asynchronously for the current uid. Either
 * way mList becomes the bean's data list, and the adapter is given that same list object. Drags
 * swap entries in mList and deletions remove from it. The finish button, the banner back button
 * and the Back key all end in saveAndExit, which saves the bean asynchronously and returns it
 * under the same "game_corpus_info" key it was read from.
 */
package com.baidu.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import android.support.v7.widget.helper.ItemTouchHelper;
import com.baidu.StatisticsManager2;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.gamekeyboard.GameCorpusFileManager;
import com.baidu.input.gamekeyboard.GameCorpusPresenter;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.gamekeyboard.listener.ICallback;
import com.baidu.input.gamekeyboard.listener.IItemTouchListener;
import com.baidu.input.gamekeyboard.listener.ItemTouchCallback;
import com.baidu.input.layout.widget.ActivityTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered as the click listener of both the title bar and the finish button, so onClick tells
 * the two apart by view id.
 */
public class ImeGameCorpusEditActivity extends ImeHomeFinishActivity implements View.OnClickListener {
    private ActivityTitle titleBar;

    private RecyclerView recyclerView;

    private FrequentAdapter adapter;

    /**
     * Working list of corpus entries. initData replaces it with the bean's data list, and after
     * setData the adapter holds this same object, so swaps and removals made here show up in the
     * adapter without copying.
     */
    private List<String> mList = new ArrayList<>();

    /**
     * Comes from the launching intent or from the asynchronous load; saveAndExit saves it and puts
     * it into the result intent.
     */
    private GameCorpusBean gameCorpusBean;

    private ImeTextView finishButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game_corpus);
        // Order matters: initView creates the adapter that initData pushes a bean from the intent
        // into synchronously, and initCorpusFromIntent must run before initData because its result
        // picks the synchronous or the asynchronous path.
        initView();
        initCorpusFromIntent();
        initData();
    }

    private void initData() {
        // A bean from the intent is shown at once, without waiting for any load.
        if (gameCorpusBean != null) {
            mList = gameCorpusBean.getData();
            if (adapter != null) {
                adapter.setData(mList);
                adapter.notifyDataSetChanged();
            }
        } else {
            // No bean was passed, so it is loaded for the current uid; until the callback fires
            // the adapter has no data and shows no rows.
            GameCorpusFileManager.getInstance().loadBeanAsync(GameCorpusSetting.getCurrentUid(),
                    new ICallback<GameCorpusBean>() {
                        @Override
                        public void onResult(GameCorpusBean bean) {
                            onBeanLoaded(bean);
                        }

                        // A null bean leaves the list as it was. Otherwise refreshAdapter posts
                        // the adapter update to the UI thread, so it works whichever thread
                        // delivers the callback.
                        private void onBeanLoaded(GameCorpusBean bean) {
                            gameCorpusBean = bean;
                            if (gameCorpusBean != null) {
                                mList = gameCorpusBean.getData();
                                refreshAdapter();
                            }
                        }
                    });
        }
    }

    private void initTitleBar() {
        findViewById(R.id.banner_imageview).setVisibility(View.INVISIBLE);
        titleBar = findViewById(R.id.action_bar);
        titleBar.setListener(this);
        titleBar.setHeading(getString(R.string.game_corpus_manager_title));
        finishButton = findViewById(R.id.bt_title);
        finishButton.setText(getString(R.string.bt_finish));
        finishButton.setOnClickListener(this);
        finishButton.setVisibility(View.VISIBLE);
    }

    private void refreshAdapter() {
        // Pushes mList into the adapter and rebinds every row on the UI thread; skipped when the
        // adapter does not exist yet.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setData(mList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initCorpusFromIntent() {
        if (getIntent() != null) {
            // Reads the same "game_corpus_info" key that saveAndExit writes. A missing extra
            // leaves the bean null and sends initData to the asynchronous load.
            gameCorpusBean = (GameCorpusBean) getIntent()
                    .getSerializableExtra("game_corpus_info");
        }
    }

    private void initView() {
        initTitleBar();
        recyclerView = findViewById(R.id.rlv_corpus_list);
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty; its list arrives later through setData from initData or
        // refreshAdapter.
        adapter = new FrequentAdapter(this);
        recyclerView.setAdapter(adapter);
        // Drag events reach mList through this listener, which ItemTouchCallback is built with.
        ItemTouchCallback callback = new ItemTouchCallback(new IItemTouchListener() {
            @Override
            public boolean onMove(int fromPosition, int toPosition) {
                boolean result = false;
                if (mList != null) {
                    // Swaps the two entries: dragging row 2 onto row 1 swaps mList[1] and
                    // mList[2]. notifyItemMoved then animates the move without rebinding, and each
                    // successful move adds one to statistics counter 50168 for the current uid.
                    Collections.swap(mList, fromPosition, toPosition);
                    adapter.notifyItemMoved(fromPosition, toPosition);
                    StatisticsManager2.getInstance().addCount(50168,
                            GameCorpusSetting.getCurrentUid());
                    result = true;
                }
                // With no list the move is refused by returning false.
                return result;
            }

            @Override
            public void onItemSwiped(int position) {
            }
        });
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        // The adapter keeps the helper so a touch on a row's sort handle can start a drag.
        adapter.setTouchHelper(helper);
    }

    @Override
    public void onClick(View v) {
        // Finish writes the working list back into the bean before saving; with no bean the tap
        // does nothing.
        if (v.getId() == R.id.bt_title) {
            if (gameCorpusBean != null) {
                gameCorpusBean.setData(mList);
                saveAndExit();
            }

        } else if (v.getId() == R.id.banner_back) {
            saveAndExit();
        }
    }

    private void saveAndExit() {
        // The save runs asynchronously with no callback, so finish() does not wait for it. The
        // package name is recorded only when there is a bean.
        GameCorpusFileManager.getInstance().saveBeanAsync(gameCorpusBean, null);
        if (gameCorpusBean != null) {
            GameCorpusFileManager.getInstance().recordUpdatedPackage(gameCorpusBean.getPkgName());
        }
        // The caller receives RESULT_OK with the bean under "game_corpus_info", the key
        // initCorpusFromIntent reads.
        Intent data = new Intent();
        data.putExtra("game_corpus_info", gameCorpusBean);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back saves and closes like the finish button and consumes the key; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean shouldFinishWhenHome() {
        return true;
    }

    /**
     * Binds each entry to a row with a text, a sort handle and a delete button.
     */
    class FrequentAdapter extends RecyclerView.Adapter<FrequentAdapter.ItemHolder> {

        private Context mContext;
        /**
         * Same list object as the activity's mList once setData has run.
         */
        private List<String> data;

        public FrequentAdapter(Context context) {
            mContext = context;
        }

        public void setData(List<String> data) {
            this.data = data;
            // Runs GameCorpusPresenter.removeEmptyItems on the list just stored, before the
            // caller's notifyDataSetChanged rebinds the rows.
            GameCorpusPresenter.removeEmptyItems(this.data);
        }

        private ItemTouchHelper touchHelper;

        @Override
        public FrequentAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FrequentAdapter.ItemHolder holder, int position) {
            bindItem(holder, position);
        }

        public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).
                    inflate(R.layout.layout_corpus_item_edit, parent, false);
            return new ItemHolder(view);
        }

        public void bindItem(ItemHolder holder, int position) {
            // Nothing is bound when the list is empty.
            if (!CollectionUtil.isEmpty(data)) {
                final String item = data.get(position);
                // Long entries are cut to their first 30 characters, so a 45-character entry shows
                // characters 0 to 29. Null or short text is set as it is.
                if (!TextUtils.isEmpty(item) && item.length() > 30) {
                    String shortItem = item.substring(0, 30);
                    holder.contentText.setText(shortItem);
                } else {
                    holder.contentText.setText(item);
                }
                // A touch down on the sort handle starts a drag at once, without a long press. The
                // listener consumes the event only when a drag helper is set.
                holder.sortButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean result = false;
                        if (touchHelper != null) {
                            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                                touchHelper.startDrag(holder);
                            }
                            result = true;
                        }
                        return result;
                    }
                });
                // The row's position is read when it is tapped: a sort moves rows without
                // binding them again.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteConfirm(mContext.getString(R.string.front_list_delete_warning),
                                holder.getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows when CollectionUtil.isEmpty reports the list empty, otherwise its size.
            return CollectionUtil.isEmpty(data) ? 0 : data.size();
        }

        public void setTouchHelper(ItemTouchHelper touchHelper) {
            this.touchHelper = touchHelper;
        }

        public void showDeleteConfirm(String title, final int position) {
            // The context must be an Activity, which holds because the activity passes itself. No
            // dialog is shown once it is finishing.
            if (!((Activity) mContext).isFinishing()) {
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(mContext);
                // The positive button carries the cancel label and only dismisses; the negative
                // button carries the confirm label and deletes.
                confirmDialog.setPositiveButton(R.string.bt_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                confirmDialog.setNegativeButton(R.string.bt_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // position is the adapter position read when the delete icon was
                                // tapped. The entry is removed from mList, which is also this
                                // adapter's list, and all rows are rebound.
                                mList.remove(position);
                                notifyDataSetChanged();
                            }
                        });
                confirmDialog.setTitle(title);
                confirmDialog.create().show();
            }
        }

        /**
         * Looks up the row's text, sort handle and delete button once, so binding does not search
         * the view tree again.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            TextView contentText;
            View sortButton;
            View deleteButton;

            public ItemHolder(View itemView) {
                super(itemView);
                contentText = (TextView) itemView.findViewById(R.id.tv_item);
                sortButton = itemView.findViewById(R.id.iv_sort_button);
                deleteButton = itemView.findViewById(R.id.iv_delete_button);
            }
        }
    }


}
