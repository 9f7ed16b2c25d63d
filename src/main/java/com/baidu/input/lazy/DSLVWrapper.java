/*
 * Configures a DragSortListView for drag-to-reorder through a fluent builder. The constructor
 * takes the list view, the setters store a listener, an adapter and a drag-handle id, and build()
 * checks the handle id before wiring a controller, touch listener and drag-state listener onto the
 * list. build() must come last, because setupListView reads the stored adapter and handle id at
 * that moment. During a drag, the controller wraps the floating row inside one shared inflated
 * frame. Drag events go to the optional DSLVSortListener, after an optional short vibration.
 */
package com.baidu.input.lazy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.baidu.input.R;
import com.baidu.input.layout.widget.dslv.DragSortController;
import com.baidu.input.layout.widget.dslv.DragSortListView;
import com.baidu.input.pub.Global;

@SuppressLint("InflateParams")
public final class DSLVWrapper {
    private DragSortListView listView;
    private BaseAdapter adapter;
    private DragSortController dragController;
    private int dragHandleId = -1;
    private DSLVSortListener sortListener;

    private boolean vibrateOnDrag = true;

    /**
     * Rejects null and any view that is not a DragSortListView, so later calls can use the cast
     * field without checks.
     */
    public DSLVWrapper(View listView) {
        if (listView == null) {
            throw new IllegalArgumentException("listview 对象不能为空");
        }
        if (!(listView instanceof DragSortListView)) {
            throw new IllegalArgumentException("listview 必须继承自DragSortListView");
        }
        this.listView = (DragSortListView) listView;
    }

    public DSLVWrapper enableDrag(boolean enable) {
        listView.setDragEnabled(enable);
        return this;
    }

    public DSLVWrapper setSortListener(DSLVSortListener listener) {
        this.sortListener = listener;
        return this;
    }

    public DSLVWrapper setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * Only stored here; it takes effect when build() creates the controller, and a controller made
     * by an earlier build() keeps its old id.
     */
    public DSLVWrapper setDragHandleId2(int dragHandlerId) {
        this.dragHandleId = dragHandlerId;
        return this;
    }

    /**
     * Any id of zero or below, including the default -1, fails here before the list is touched. A
     * second build() re-attaches the listeners and adapter but reuses the controller and frame
     * from the first call.
     */
    public DSLVWrapper build() {
        if (dragHandleId <= 0) {
            throw new IllegalArgumentException("触发拖动的id，一定需要设置，可以调用： setDragHandleId(int dragHandlerId)。" +
                    "id为listview的item中的某个控件的id，通过这个view去控制拖动事件");

        }
        setupListView();
        return this;
    }

    public interface DSLVSortListener {
        void onDragStarted(int pos);

        void onItemMoved(int from, int to);
    }

    /**
     * Forwards the list's drag events to sortListener; onDragStarted first vibrates for 50 ms
     * while vibrateOnDrag is true, which it is by default.
     */
    private DragSortListView.DragStateListener dragStateListener = new DragSortListView.DragStateListener() {
        @Override
        public void onItemMoved(int from, int to) {
            if (sortListener != null) {
                sortListener.onItemMoved(from, to);
            }
        }

        @Override
        public void onDragStarted(int position) {
            if (vibrateOnDrag) {
                ((Vibrator) listView.getContext()
                        .getSystemService(Context.VIBRATOR_SERVICE))
                        .vibrate(50);
            }
            if (sortListener != null) {
                sortListener.onDragStarted(position);
            }
        }

    };

    /**
     * Drags start only from the view with dragHandleId, sorting is on and removal off;
     * setDragInitMode gets the literal 0 unchanged.
     */
    public DragSortController createController(DragSortListView dslv) {
        DragSortController controller = new MyDragSortController(dslv);
        controller.setDragHandleId(dragHandleId);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(0);

        return controller;
    }

    private void setupListView() {
        if (dragController == null) {
            dragController = createController(listView);
            // Inflated once with no parent; the same frame is returned as the floating view for
            // every drag.
            sortFrame = LayoutInflater.from(Global.getAppContext()).inflate(R.layout.dslv_sort_frame, null);
            sortFrameContainer = (FrameLayout) sortFrame.findViewById(R.id.container);
        }
        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        listView.setDragStateListener(dragStateListener);
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    private View sortFrame;
    private FrameLayout sortFrameContainer;

    /**
     * Makes the shared sortFrame the floating view: the row image built by the superclass goes
     * into the frame's container, and the frame is emptied and hidden when the drag ends.
     */
    public class MyDragSortController extends DragSortController {

        public MyDragSortController(DragSortListView dslv) {
            super(dslv);
        }

        @Override
        public View onCreateFloatView(int position) {
            View v = super.onCreateFloatView(position);
            // When the superclass yields no view, the frame is still shown and returned with its
            // container left as it is.
            if (v != null) {
                sortFrameContainer.removeAllViews();
                sortFrameContainer.addView(v);
            }
            sortFrame.setVisibility(View.VISIBLE);
            return sortFrame;
        }

        @Override
        public void onDestroyFloatView(View view) {
            sortFrameContainer.removeAllViews();
            sortFrame.setVisibility(View.GONE);
        }

    }

}
