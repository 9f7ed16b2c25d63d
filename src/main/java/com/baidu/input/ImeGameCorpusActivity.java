/*
 * Lists the phrases saved for one game and lets the user add or change them in a dialog, or open a
 * separate edit screen. The game's data comes from the launch intent when present; otherwise it is
 * loaded asynchronously by the uid in GameCorpusSetting. loadCorpus copies the bean's data into
 * corpusList, and refreshList pushes it into FrequentAdapter, either directly or through
 * runOnUiThread when the caller may be off the UI thread. Dialog confirmations save through
 * GameCorpusFileManager and reload on success; a result from the edit screen under request code
 * 100 replaces currentCorpus and reloads.
 */
package com.baidu.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.DensityUtils2;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.gamekeyboard.GameCorpusFileManager;
import com.baidu.input.gamekeyboard.GameCorpusPresenter;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.gamekeyboard.corpus.GameCorpusEditDialog;
import com.baidu.input.gamekeyboard.listener.ICallback;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.StatisticsManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * 虚拟键盘常用语设置列表
 *
 */
public class ImeGameCorpusActivity extends ImeHomeFinishActivity implements View.OnClickListener{

    /**
     * The base activity uses this as the heading set first by initTitle and then by readIntent.
     */
    private ActivityTitle titleBar;//标题栏
    private ImeTextView editButton; // 编辑按钮

    private OnItemClickListener itemClickListener;//item点击监听
    private FrequentAdapter adapter;//适配器
    private RecyclerView corpusRecyclerView; //自定义列表
    //添加常用语按钮
    private View addCorpusView;

    /**
     * Starts as an empty list, so setupList can give the adapter a non-null list before any data
     * is loaded.
     */
    private List<String> corpusList = new ArrayList<>(); // 常用语列表

    private GameCorpusBean currentCorpus; // 当前游戏的常用语数据

    private GameCorpusEditDialog editDialog; // 常用语编辑Dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game_corpus);
        // initView has to run before readIntent, which sets the heading on titleBar.
        initView();
        // 读取下传递的游戏名称，设置title
        readIntent();
        // The argument is true because onCreate runs on the UI thread, so a bean from the intent
        // is shown right away.
        loadCorpus(true);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        // 隐藏banner图片
        View view = findViewById(R.id.banner_imageview);
        view.setVisibility(View.INVISIBLE);
        // 自定义actionBar
        titleBar = (ActivityTitle) findViewById(R.id.action_bar);
        // The title bar reports clicks to this activity's onClick.
        titleBar.setListener(this);
        titleBar.setHeading(getString(R.string.add_corpus_title));
        editButton = (ImeTextView) findViewById(R.id.bt_title);
        editButton.setText(getString(R.string.edit));
        editButton.setOnClickListener(this);
        // The title button opens the edit screen in onClick.
        editButton.setVisibility(View.VISIBLE);
    }

    /**
     * 加载常用语
     */
    private void loadCorpus(boolean needRefreshUI) {
        if (currentCorpus != null) {
            corpusList = currentCorpus.getData();
            refreshList(true, needRefreshUI);
        } else {
            GameCorpusFileManager.getInstance().loadBeanAsync(GameCorpusSetting.getCurrentUid(), new ICallback() {
                @Override
                public void onResult(Object t) {
                    handleBean((GameCorpusBean) t);
                }

                public void handleBean(GameCorpusBean bean) {
                    currentCorpus = bean;
                    if (currentCorpus != null) {
                        corpusList = currentCorpus.getData();
                        refreshList(true, false);
                    }
                }
            });
        }
    }

    /**
     * 读取游戏名称
     */
    private void readIntent() {
        if (getIntent() != null){
            String titleName = getIntent().getStringExtra("title");
            titleBar.setHeading(TextUtils.isEmpty(titleName) ? getString(R.string.game_corpus) : titleName);
            // A missing extra yields null, which makes loadCorpus fetch the data by the stored
            // uid.
            currentCorpus = (GameCorpusBean) getIntent().getSerializableExtra("game_corpus_info");
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        initTitle();
        addCorpusView = findViewById(R.id.ll_add_corpus);
        addCorpusView.setVisibility(View.VISIBLE);

        corpusRecyclerView = (RecyclerView) findViewById(R.id.rlv_corpus_list);
        RelativeLayout.LayoutParams paramsItem = (RelativeLayout.LayoutParams) corpusRecyclerView.getLayoutParams();
        // Reserves 70dp below the list, converted to pixels for the current screen density.
        paramsItem.bottomMargin = (int) DensityUtils2.dp2px(70f);
        corpusRecyclerView.setLayoutParams(paramsItem);
        setupList();
        addCorpusView.setOnClickListener(this);
    }

    /**
     * 初始化列表
     */
    private void setupList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        corpusRecyclerView.setLayoutManager(layoutManager);
        adapter = new FrequentAdapter(this);
        // The adapter stores this reference rather than a copy.
        adapter.setData(corpusList);
        corpusRecyclerView.setAdapter(adapter);

        // 设置列表点击事件
        itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showEditDialog(adapter.getItem(position));
                // The index is recorded after the dialog is shown; adding a new phrase records 0
                // instead.
                GameCorpusSetting.setSelectionIndex(position);
            }
        };
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * 展示编辑菜单
     */
    private void showEditDialog(String message) {
        if (!isFinishing()) {
            // The dialog and its listener are created once and reused; later calls only replace
            // the message.
            if (editDialog == null) {
                editDialog = new GameCorpusEditDialog(this);
                editDialog.setOnClickListener(new GameCorpusEditDialog.OnClickListener() {
                    @Override
                    public void onConfirm(String source, String dest) {
                        editDialog.dismiss();
                        // The update runs asynchronously with the chosen source and dest strings.
                        // On success loadCorpus(false) reloads from currentCorpus; on failure
                        // refreshList(false, false) shows the save-failure toast on the UI thread.
                        GameCorpusFileManager.getInstance().updateEntryAsync(currentCorpus, source, dest, new ICallback() {
                            @Override
                            public void onResult(Object t) {
                                handleResult((Boolean) t);
                            }

                            public void handleResult(Boolean success) {
                                if (success) {
                                    loadCorpus(false);
                                } else {
                                    // 提示保存失败
                                    refreshList(false, false);
                                }
                            }
                        });
                        // The counter is bumped with the current uid only when dest is empty,
                        // right after the update starts and not after it finishes.
                        if (TextUtils.isEmpty(dest)) {
                            StatisticsManager2.getInstance().addCount(50167, GameCorpusSetting.getCurrentUid()); // 统计新增常用语
                        }
                    }

                    @Override
                    public void onCancel() {
                        editDialog.dismiss();
                    }
                });
            }
            // A null message is used for adding a new phrase.
            editDialog.setMessage(message);
            if (!editDialog.isShowing()) {
                editDialog.show();
            }
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList(final boolean isSuccess, boolean needRefreshUI) {
        // When needRefreshUI is true the caller is on the UI thread, isSuccess is ignored and the
        // adapter is updated directly. Otherwise the update is posted, and false means a toast
        // instead of a refresh.
        if (needRefreshUI) {
            if (adapter != null) {
                adapter.setData(corpusList);
                adapter.notifyDataSetChanged();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess) {
                        if (adapter != null) {
                            adapter.setData(corpusList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showTextRes(ImeGameCorpusActivity.this, R.string.save_fail,Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_title) {
            Intent intent = new Intent(ImeGameCorpusActivity.this, ImeGameCorpusEditActivity.class);
            intent.putExtra("game_corpus_info", currentCorpus);
            // Request code 100 is matched in onActivityResult to accept the edited data.
            startActivityForResult(intent, 100);
        } else if (view.getId() == R.id.ll_add_corpus) {
            showEditDialog(null);
            GameCorpusSetting.setSelectionIndex(0);
        } else if (view.getId() == R.id.banner_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (editDialog != null) {
            // Cancelling here keeps a dialog that is still showing from outliving its activity's
            // window.
            editDialog.cancel();
            editDialog = null;
        }
        if (itemClickListener != null) {
            itemClickListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with data replaces currentCorpus; a cancelled edit leaves the
        // list as it was.
        if (requestCode == 100) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    // loadCorpus(true) then refreshes directly, since onActivityResult runs on the
                    // UI thread.
                    currentCorpus = (GameCorpusBean) data.getSerializableExtra("game_corpus_info");
                    //更新列表
                    loadCorpus(true);
                }
            }
        }
    }

    /**
     * 常用语列表适配器
     */
    class FrequentAdapter extends RecyclerView.Adapter{
        private Context mContext;
        private List<String> data;
        private OnItemClickListener itemClickListener;

        public FrequentAdapter(Context context) {
            mContext = context;
        }

        public void setData(List<String> data) {
            // No copy is made, and removeEmptyItems is applied to the caller's list itself.
            this.data = data;
            // 所有item处理一下
            GameCorpusPresenter.removeEmptyItems(this.data);
        }

        public String getItem(int position) {
            // Returns null for a null or empty list, so showEditDialog gets a null message.
            return CollectionUtil.isEmpty(data) ? null : data.get(position);
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemHolder)holder, position); // 触发数据绑定
        }


        public ItemHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.layout_game_setting_item, parent, false);
            return new ItemHolder(v);
        }

        /**
         * Returns early for a null or empty list; getItemCount reports 0 then, so no rows should
         * be bound.
         */
        public void bindHolder(ItemHolder holder, final int position) {
            if (CollectionUtil.isEmpty(data)) {
                return;
            }
            String item = data.get(position);
            // Rows show at most 30 characters, so a 45-character phrase shows its first 30; the
            // full text still comes from getItem on click.
            if (!TextUtils.isEmpty(item) && item.length() > 30) {
                holder.nameText.setText(item.substring(0, 30));
            } else {
                holder.nameText.setText(item);
            }
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The position is the one captured at bind time, so it is correct only
                        // until the next notifyDataSetChanged rebinds the rows.
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return CollectionUtil.isEmpty(data) ? 0 : data.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            public ItemHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.tv_game_name);
            }
        }
    }

    /**
     * Lets the adapter report row taps to the activity without knowing what the activity does with
     * them.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
