package com.baidu.input.layout.widget.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Starts a drag on a DragSortListView when an item is touched on its drag handle, and floats a
 * snapshot of the item while it is dragged.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    public static final int ON_DOWN = 0;

    private final DragSortListView listView;
    private int dragHandleId;
    private boolean removeEnabled;
    private boolean sortEnabled = true;
    private int dragInitMode = ON_DOWN;
    private Bitmap floatBitmap;
    private final Rect hitRect = new Rect();

    public DragSortController(DragSortListView dslv) {
        listView = dslv;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!sortEnabled || dragInitMode != ON_DOWN || !listView.isDragEnabled()
                || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return false;
        }
        View item = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = dragHandleId == 0 ? item : item.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        handle.getHitRect(hitRect);
        View parent = (View) handle.getParent();
        while (parent != item && parent != null) {
            hitRect.offset(parent.getLeft(), parent.getTop());
            parent = (View) parent.getParent();
        }
        hitRect.offset(item.getLeft(), item.getTop());
        if (hitRect.contains(x, y)) {
            listView.startDrag(position, y - item.getTop());
        }
        return false;
    }

    @Override
    public View onCreateFloatView(int position) {
        View item = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (item == null || item.getWidth() <= 0 || item.getHeight() <= 0) {
            return null;
        }
        item.setPressed(false);
        floatBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(floatBitmap));
        ImageView image = new ImageView(listView.getContext());
        image.setImageDrawable(new BitmapDrawable(listView.getResources(), floatBitmap));
        return image;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            ((ImageView) floatView).setImageDrawable(null);
        }
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
    }
}
