/*
 * Presents the user's AR emotion list, merging locally saved items with published online items,
 * and handles deletion in edit mode. Loading runs as a chain. loadData first checks storage
 * permission. On page 1 it loads local items through collectModel, whose callback then loads the
 * online page through myShowModel if the user was logged in at construction. Later pages go
 * straight to myShowModel. Results are moved to the main thread, merged by mergeList and appended
 * to the adapter, and page advances after each online page. The presenter registers on RxBus in
 * its constructor and unregisters on its own DESTROY life event.
 */
package com.baidu.input.emotion.type.ar.presenter.collect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import io.reactivex.Observable;
import android.support.v7.util.SortedList;
import com.hwangjr.rxbus.RxBus;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.MyEmotionUpdateEvent;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.type.ar.arview.collect.ARMyEmotionItemDecoration;
import com.baidu.input.emotion.type.ar.arview.collect.ARMyEmotionLayoutManager;
import com.baidu.input.emotion.type.ar.arview.collect.ARMyEmotionView;
import com.baidu.input.emotion.type.ar.arview.collect.ArEmotionDialog;
import com.baidu.input.emotion.type.ar.base.ArLoadMoreScrollListener;
import com.baidu.input.emotion.type.ar.base.basemodel.ArBaseModel;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonBuilder;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonPresenter;
import com.baidu.input.emotion.type.ar.base.baseview.ARRecyclerView;
import com.baidu.input.emotion.type.ar.base.baseview.ArBaseView;
import com.baidu.input.emotion.type.ar.base.baseview.DefaultARScrollStateListener;
import com.baidu.input.emotion.type.ar.lifemonitor.EventInterface;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeEvent;
import com.baidu.input.emotion.type.ar.model.MyAREmotionBean;
import com.baidu.input.emotion.type.ar.model.MyEmotionListCallback;
import com.baidu.input.emotion.type.ar.model.collect.CollectModel;
import com.baidu.input.emotion.type.ar.model.myshow.MyShowModel;
import com.baidu.input.emotion.type.ar.utils.ARAccountManager;
import com.baidu.input.emotion.type.ar.video.WorkerManager;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;
import com.baidu.input.mpermissions.IPermissionListener;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class ARMyEmotionPresenter extends ArCommonPresenter {


    /** 表情元素列表*/
    private SortedList<MyAREmotionBean> beans;
    ARMyEmotionAdapter adapter;

    /**
     * Loads the local items that start a page-1 load; see loadData.
     */
    private ArBaseModel collectModel = new CollectModel();

    ArBaseModel myShowModel = new MyShowModel();

    /**
     * Set through setFullScreen. It decides whether a storage-permission answer reloads or shows
     * the empty view, and it is passed to the delete dialog.
     */
    private boolean fullScreen = false;

    /**
     * Read once in the constructor, so a later login or logout is not seen by this presenter.
     */
    boolean loggedIn;
    /**
     * Latest selection reported by the adapter; null until the first selection callback.
     */
    private List<MyAREmotionBean> checkedBeans;
    private ARMyEmotionView myEmotionView;
    /**
     * Copy of the last local load, kept so each online page can be merged with it; deleting local
     * items removes them here too.
     */
    List<MyAREmotionBean> localBeans;
    /**
     * Next online page to request; reset to 1 by initData and refresh, incremented after each
     * successful online load.
     */
    int page;

    public ARMyEmotionPresenter(Context context) {
        super(context);
        loggedIn = ARAccountManager.isLogin();
        page = 1;
        RxBus.get().register(this);
    }

    @Override
    public ArCommonBuilder createBuilder(Context context) {
        // Wires the cancel and delete buttons only when the attached view is an ARMyEmotionView;
        // their handlers read adapter and beans at click time, not now.
        bindViews();

        adapter = new ARMyEmotionAdapter(context, this);

        // The SortedList callback forwards insertions and removals to the adapter, so removing an
        // item from beans updates the grid.
        beans = new SortedList<>(MyAREmotionBean.class, new MyEmotionListCallback(adapter));

        adapter.setBeans(beans);
        // Delete is enabled only for a non-empty selection, and the list is kept for the confirm
        // handler.
        adapter.setSelectionCallback(all -> {
            checkedBeans = all;
            if (all.size() > 0) {
                myEmotionView.getDelButton().setEnabled(true);
            } else {
                myEmotionView.getDelButton().setEnabled(false);
            }
        });
        localBeans = new ArrayList<>();
        // Reaching the end of the list calls onDetach, which loads again with the current page
        // value instead of resetting it.
        adapter.setLoadMoreListener(this::onDetach);
        return new ArCommonBuilder(context)
                .setModel(model)
                .setAdapter(adapter)
                .setLayoutManager(new ARMyEmotionLayoutManager(context, 3, adapter))
                .setItemDecoration(new ARMyEmotionItemDecoration()).setScrollListener(
                        new ArLoadMoreScrollListener(9));
    }

    @Override
    public void attachView(ArBaseView view) {
        // Runs after super.attachView so that this.view holds the new view, whose secondary view
        // must be an ARRecyclerView.
        super.attachView(view);
        ((ARRecyclerView) this.view.getSecondaryView()).registerScrollListener(
                new DefaultARScrollStateListener(){

                    @Override
                    public void onScrollIdle(RecyclerView recyclerView, int dx) {
                        super.onScrollIdle(recyclerView, dx);
                        // When scrolling stops, work queued during the scroll runs once and the
                        // queue is emptied. The adapter's scrolling flag follows the scroll state:
                        // true while dragging or settling, false when idle.
                        WorkerManager.getInstance().executePending();
                        WorkerManager.getInstance().clearPending();

                        ((ARMyEmotionAdapter)recyclerView.getAdapter()).setScrolling(false);
                    }

                    @Override
                    public void onScrollDragging(RecyclerView recyclerView, int dx) {
                        super.onScrollDragging(recyclerView, dx);
                        ((ARMyEmotionAdapter)recyclerView.getAdapter()).setScrolling(true);

                    }

                    @Override
                    public void onScrollSettling(RecyclerView recyclerView, int dx) {
                        super.onScrollSettling(recyclerView, dx);
                        ((ARMyEmotionAdapter)recyclerView.getAdapter()).setScrolling(true);

                    }
                }
        );
    }


    @Override
    public void onDetach() {
        loadData(null);
    }

    private void bindViews() {
        if (getView() instanceof ARMyEmotionView) {
            myEmotionView = (ARMyEmotionView) getView();
            myEmotionView.getCancelButton().setOnClickListener(v -> {
                myEmotionView.setEditMode(false);
                // Clears every check mark before leaving edit mode, so the next edit session
                // starts with nothing selected.
                for (int i = 0, size = beans.size(); i < size; i++) {
                    beans.get(i).setChecked(false);
                }
                adapter.setEditable(false);
                // Refreshes every position except the last two with the "edit" payload, which
                // RecyclerView hands to the partial bind instead of doing a full rebind.
                adapter.notifyItemRangeChanged(0, adapter.getItemCount() -
                        2, "edit");
                showFab();
            });


            myEmotionView.getDelButton().setOnClickListener(v -> {
                if (checkedBeans == null || checkedBeans.size() == 0) {
                    return;
                }
                ArEmotionDialog dialog = new ArEmotionDialog(context, new ArEmotionDialog.OnDeleteListener() {
                    @Override
                    public void onConfirm() {
                        String ids = "";
                        // Local items (sourceType 0) are deleted by cache key right away. Other
                        // items are joined into a comma-separated id string; for example, keys 12
                        // and 34 give "12,34".
                        for (MyAREmotionBean emotionbean : checkedBeans) {
                            beans.remove(emotionbean);
                            if (emotionbean.getSourceType() == 0) {
                                AREmojiManager.getInstance(context)
                                        .deleteEmojiByName(emotionbean.getCacheKey());
                                localBeans.remove(emotionbean);
                            } else {
                                if (TextUtils.isEmpty(ids)) {
                                    ids += emotionbean.getCacheKey();
                                } else {
                                    ids += "," + emotionbean.getCacheKey();
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(ids)) {
                            final String idsMessage = ids;
                            // The online ids are deleted on the server for the current uid. On
                            // success, each id is parsed as a long and removed locally, so these
                            // cache keys must be numeric. On failure, only a toast is shown.
                            AREmojiManager.getInstance(context).deleteOnlineEmojis(ids, ARAccountManager.getUid(), success -> {
                                if (success) {
                                    if (!TextUtils.isEmpty(idsMessage)) {
                                        String[] idsArray = idsMessage.split(",");
                                        for (String id : idsArray) {
                                            AREmojiManager.getInstance(context).deleteEmojiById(Long.parseLong(id));
                                        }
                                    }
                                } else {
                                    ToastUtil.showTextRes(context, R.string.cancel_publish_fail_tip, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                        // Leaves edit mode the same way cancel does, then disables delete because
                        // the selection has been consumed.
                        myEmotionView.setEditMode(false);
                        adapter.setEditable(false);
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount() -
                                2, "edit");
                        showFab();
                        myEmotionView.getDelButton().setEnabled(false);

                        if (beans.size() == 0) {
                            ((ARMyEmotionView) getView()).showEmptyPublishView();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                int contentTextRes;
                // The warning text changes as soon as any selected item is a published one.
                if (containsPublished(checkedBeans)) {
                    contentTextRes = R.string.ar_sure_to_delete_contain_publish;
                } else {
                    contentTextRes = R.string.ar_sure_to_delete;
                }
                dialog.setTexts(R.string.bt_cancel, R.string.bt_confirm, contentTextRes);
                dialog.show(getView().getPrimaryView(), fullScreen);
            });
        }
    }

    /**
     * Returns true at the first item whose sourceType is not 0; an empty list gives false.
     */
    private boolean containsPublished(List<MyAREmotionBean> checkedBeans) {
        for (MyAREmotionBean myAREmotionBean : checkedBeans) {
            if (myAREmotionBean.getSourceType() != 0) {
                return true;
            }
        }
        return false;
    }

    public void onEditClick(View view) {
        // Ignored when edit mode is already on, so the fab is not hidden a second time.
        if (!myEmotionView.getEditMode()) {
            adapter.setEditable(true);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount() - 2,
                    "edit");

            myEmotionView.setEditMode(true);
            hideFab();
        }

    }

    private void hideFab() {
        // Fab visibility is set in two places: a bus message on the "fab_state_change" tag and the
        // recycler's own floating-fab flag. showFab mirrors this with true.
        RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, false));
        ((ARRecyclerView) myEmotionView.getSecondaryView()).setFloatFabShow(false);
    }


    private void showFab() {
        RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, true));
        ((ARRecyclerView) myEmotionView.getSecondaryView()).setFloatFabShow(true);
    }

    @Override
    public void initData() {
        // Reloads from the first page: local items first, then online page 1.
        page = 1;
        loadData(null);
    }

    /**
     * Works like initData, but the callback fires when an online page arrives. It is never called
     * when the user is not logged in or when the online load fails.
     */
    public void refresh(DataCallback callback) {
        page = 1;
        loadData(callback);
    }

    /**
     * 展示列表
     * @param beans 列表内容
     */
    final void showList(List<MyAREmotionBean> beans) {
        // An empty result counts as "no data" only on page 1. In the online path this check runs
        // before page++, so page still names the page just loaded, and an empty later page leaves
        // the list visible.
        if (beans.size() == 0 && page == 1) {
            ((ARMyEmotionView) getView()).showEmptyPublishView();
        } else {
            adapter.appendData(beans, true);
            ((ARMyEmotionView) getView()).hideEmptyPublishView();
        }
    }

    @Override
    public void onEvent(EventInterface event, String tag, Object extra) {
        super.onEvent(event, tag, extra);
        // Only this presenter's own DESTROY event releases the adapter and ends the RxBus
        // registration made in the constructor.
        if (tag.equals(getArTag()) && event == LifeEvent.Event.DESTROY) {
            if (null != adapter) {
                adapter.destroy();
            }
            RxBus.get().unregister(this);
        }
    }

    /**
     * RxBus delivers MyEmotionUpdateEvent here, and the list is reloaded from page 1.
     */
    @Subscribe
    public void onMyEmotionUpdateEvent(MyEmotionUpdateEvent event) {
        initData();
    }

    /**
     * 设置是否全屏展示
     * @param fs 是否全屏
     */
    public void setFullScreen(boolean fs) {
        this.fullScreen = fs;
    }

    /**
     * 增加一个表情元素
     * @param bean 表情
     */
    public void addBean(MyAREmotionBean bean) {
        adapter.removeBean(bean);
    }

    public void loadData(DataCallback callback) {

        // Collects this call's items. It shadows the beans field and is captured by both listeners
        // below, so each loadData call keeps its own list.
        final List<MyAREmotionBean> beans = new ArrayList<>();
        // Without storage permission nothing loads. The answer to the request reloads, or shows
        // the empty view, only in full-screen mode.
        if (!PermissionUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionManager.getInstance().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    2, new IPermissionListener() {
                        @Override
                        public void onPermissonChecked(boolean[] result, int requestType) {
                            if (result.length > 0 && result[0]) {
                                if (fullScreen) {
                                    loadData(callback);
                                }
                            } else {
                                if (fullScreen) {
                                    ((ARMyEmotionView) getView()).showEmptyPublishView();
                                }
                            }
                        }
                    }, true);
        } else {
            collectModel.setLoadDataListener(new DefaultLoadDataListener(){
                @SuppressLint("CheckResult")
                @Override
                public void onDataLoaded(List list) {
                    super.onDataLoaded(list);
                    // Each load's results are moved to the main thread before lists and views are
                    // touched. localBeans is replaced wholesale. If the user is logged in, the
                    // chain continues with the online page; otherwise the local items are shown
                    // and loading ends.
                    Observable.just(list).observeOn(AndroidSchedulers.mainThread()).subscribe(objects -> {
                        beans.addAll(objects);
                        localBeans.clear();
                        localBeans.addAll(objects);
                        if (loggedIn) {
                            myShowModel.loadData();
                        } else {
                            showList(beans);
                            adapter.setLoading(false);
                        }
                    });
                }

                @Override
                public void onError(int type) {
                    super.onError(type);
                    postOnMainThread(()-> {
                        ((ARMyEmotionView) getView()).showEmptyPublishView();
                    });
                    adapter.setLoading(false);
                }

            });
            ((MyShowModel) myShowModel).setPage(page);
            // Both listeners are replaced on every call, so only the latest loadData's callback
            // and list receive results.
            myShowModel.setLoadDataListener(new DefaultLoadDataListener(){
                @SuppressLint("CheckResult")
                @Override
                public void onDataLoaded(List list) {
                    super.onDataLoaded(list);
                    // The callback fires first. Then the online items are merged with localBeans
                    // and shown, page advances, and an empty page marks the end of the data.
                    Observable.just(list).observeOn(AndroidSchedulers.mainThread()).subscribe(objects -> {
                        if (callback != null) {
                            callback.onDataLoaded();
                        }
                        beans.addAll(objects);
                        showList(mergeList(localBeans, objects));
                        page++;
                        if (objects.size() == 0) {
                            adapter.showNoMoreData();
                        } else {
                            adapter.setLoading(false);
                        }

                    });
                }

                @Override
                public void onError(int type) {
                    // On failure, a network toast appears and whatever this call already collected
                    // is shown (on page 1, the local items), or the empty view if nothing was
                    // collected.
                    postOnMainThread(()-> {
                        ToastUtil.showText(context,
                                context.getString(R.string.ar_net_err_subtitle),
                                Toast.LENGTH_SHORT);
                        if (beans.size() == 0) {
                            ((ARMyEmotionView) getView()).showEmptyPublishView();
                        } else {
                            showList(beans);
                        }
                        adapter.setLoading(false);

                    });

                }
            });

            // Page 1 starts with local items; later pages fetch only the next online page.
            if (page == 1) {
                collectModel.loadData();
            } else {
                myShowModel.loadData();
            }
        }

    }

    /**
     * Local items newer than the oldest online item come first; when the result
     * stays short, all local items are appended as well, followed by the online items.
     */
    final List<MyAREmotionBean> mergeList(List<MyAREmotionBean> localBeans, List showBeans) {
        // Example: online sort times 500 and 300 give a minimum of 300. Local items at 400 and 200
        // first give [400]. Since 1 + 2 is under 96, both local items are then added, followed by
        // the online items: [400, 400, 200, 500, 300].
        List<MyAREmotionBean> list = new ArrayList<>();
        long minSortTime = minTimestamp(showBeans);
        for (MyAREmotionBean bean : localBeans) {
            if (bean.getSortTime() > minSortTime) {
                list.add(bean);
            }
        }
        if (list.size() + showBeans.size() < 96) {
            list.addAll(localBeans);
        }
        list.addAll(showBeans);
        return list;

    }

    /** Oldest sort time in the list, or 0 when the list is empty. */
    private long minTimestamp(List showBeans) {
        // Starting from the current time means items dated in the future cannot lower the result.
        // For example, times 300 and now+1000 give 300, and a single future item gives now. An
        // empty list gives 0, so mergeList keeps every local item with a positive sort time.
        long mintime = showBeans.isEmpty() ? 0 : System.currentTimeMillis();
        for (Object bean : showBeans) {
            if (((MyAREmotionBean)bean).getSortTime() < mintime) {
                mintime = ((MyAREmotionBean)bean).getSortTime();
            }
        }
        return mintime;
    }


    /**
     * 移除一个表情
     * @param bean 待移除的表情
     */
    public void removeBean(MyAREmotionBean bean) {
        adapter.addBean(bean);
    }

    /**
     * Notified by refresh once an online page has been loaded on the main thread.
     */
    public interface DataCallback {
        void onDataLoaded();
    }
}
