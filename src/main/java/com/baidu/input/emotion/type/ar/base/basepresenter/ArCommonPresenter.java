/*
 * Presenter base that, on attach, sets the view's title, routes the view's refresh to onDetach,
 * wires the secondary RecyclerView through the subclass's createBuilder, and then calls initData.
 * It registers with LifeManager on construction. On a DESTROY event carrying its own tag, it
 * unregisters and drops its main-thread Handler, after which postOnMainThread does nothing.
 */
package com.baidu.input.emotion.type.ar.base.basepresenter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.baidu.input.emotion.type.ar.base.basemodel.ArBaseModel;
import com.baidu.input.emotion.type.ar.base.baseview.ArBaseView;
import com.baidu.input.emotion.type.ar.lifemonitor.EventInterface;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeEvent;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;

/**
 * @ClassName: ArCommonPresenter
 * @Description: 逻辑处理, mvp
 */
public abstract class ArCommonPresenter extends ArBasePresenter {

    public ArBaseModel model;
    public Context context;
    protected OnItemClickListener itemClickListener;
    private Handler handler;


    public ArCommonPresenter(Context context) {
        this.context = context;
        // The Handler is bound to the context's main looper, so postOnMainThread runs work on the
        // UI thread whichever thread calls it.
        handler = new Handler(context.getMainLooper());
        LifeManager.getInstance().registerObserver(this);
    }

    /**
     * 创建数据配置器器
     * @param context
     * @return
     */
    public abstract ArCommonBuilder createBuilder(Context context);

    @Override
    public void attachView(ArBaseView view) {
        super.attachView(view);
        this.view.setRefreshListener(this::onDetach);

        // The builder is created and built before initData, so the adapter and layout manager are
        // already on the RecyclerView when initData runs.
        ArCommonBuilder builder = createBuilder(context);

        builder.setRecyclerView((RecyclerView) view.getSecondaryView()).build();

        initData();
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void onEvent(EventInterface event, String tag, Object obj) {
        super.onEvent(event, tag, obj);
        // Events for other tags are ignored; tag must not be null here, since equals is called on
        // it.
        if (tag.equals(getArTag())) {
            if (event == LifeEvent.Event.DESTROY) {
                LifeManager.getInstance().unregisterObserver(this);
                if (handler != null) {
                    // Passing null removes every pending callback and message, so work posted
                    // before destruction never runs.
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
            }
            Log.i("AREmoticonShowLog", "Event = " + event + ", tag = " + getArTag());
        }
    }


    /**
     * 所有点击事件的回调接口
     */
    public interface OnItemClickListener {
        /**
         * 点击事件
         * @param v View
         * @param position int
         */
        void onItemClick(View v, int position);

        /**
         * 长按事件
         * @param v View
         * @param position int
         */
        void onItemLongPress(View v, int position);

        /**
         * 松开事件
         * @param v View
         * @param position int
         */
        void onItemLongPressRelease(View v, int position);
    }

    /**
     * 通过主线程的handler执行runnable
     * @param runnable
     */
    public void postOnMainThread(Runnable runnable) {
        // After DESTROY the handler is null, and runnables are dropped without running.
        if (handler != null) {
            handler.post(runnable);
        }
    }

}
