/*
 * RecyclerView that fans its scroll events out to any number of ARScrollStateListener objects,
 * giving each scroll state its own callback. init attaches one OnScrollListener that forwards to
 * dispatchScrollState and dispatchScrolled. Listeners are added and removed through
 * registerScrollListener and unRegisterScrollListener. When a drag starts, the host context is not
 * an ARActiivityContract and floatFabShow is true, it also posts a FabStateChangeMsg on RxBus
 * under the fab_state_change tag.
 */
package com.baidu.input.emotion.type.ar.base.baseview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emotion.type.ar.arview.ARActiivityContract;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;

import java.util.concurrent.CopyOnWriteArrayList;

public class ARRecyclerView extends RecyclerView {
    private Context context;
    /**
     * Created on the first registration. Being a copy-on-write list, it lets a listener unregister
     * itself during dispatch, because the loop walks a snapshot.
     */
    private CopyOnWriteArrayList<ARScrollStateListener> scrollListeners;
    /**
     * Defaults to true. setFloatFabShow(false) stops only the drag-start RxBus post; listener
     * dispatch continues.
     */
    private boolean floatFabShow = true;

    public ARRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public ARRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ARRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        this.context = context;
        // Tells RecyclerView that adapter changes do not alter the view's own size, so those
        // changes need not re-layout the view itself.
        setHasFixedSize(true);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                dispatchScrollState(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        && !(context instanceof ARActiivityContract)
                        && floatFabShow){
                    RxBus.get().post("fab_state_change", new FabStateChangeMsg(false,true));
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                dispatchScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void dispatchScrollState(RecyclerView recyclerView, int newState) {
        if (!CollectionUtil.isEmpty(scrollListeners)) {
            for (ARScrollStateListener listener : scrollListeners) {
                // States other than idle, dragging and settling match no case and are dropped.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        listener.onScrollIdle(recyclerView, newState);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        listener.onScrollDragging(recyclerView, newState);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        listener.onScrollSettling(recyclerView, newState);
                        break;
                }
            }
        }
    }

    private void dispatchScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!CollectionUtil.isEmpty(scrollListeners)) {
            for (ARScrollStateListener listener : scrollListeners) {
                listener.onScrolled(recyclerView, dx, dy);
            }
        }
    }

    /**
     * Null is ignored. The same listener can be added twice and is then called twice per event;
     * each unRegisterScrollListener call removes one occurrence.
     */
    public void registerScrollListener(ARScrollStateListener scrollListener) {
        if (scrollListener == null) {
            return;
        }
        if (scrollListeners == null) {
            scrollListeners = new CopyOnWriteArrayList<ARScrollStateListener>();
        }
        scrollListeners.add(scrollListener);
    }

    public void unRegisterScrollListener(ARScrollStateListener scrollListener) {
        if (scrollListener == null || CollectionUtil.isEmpty(scrollListeners)) {
            return;
        }
        scrollListeners.remove(scrollListener);
    }

    public void setFloatFabShow(boolean floatFabShow) {
        this.floatFabShow = floatFabShow;
    }
}
