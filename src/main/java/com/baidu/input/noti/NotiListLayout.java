/*
 * Hosts the notification list screen. load() asks the shared NotificationArranger to refresh and
 * return its visible notifications, builds a NotiListAdapter over them, and shows either the list
 * or an empty message. Mode 0 shows plain rows. Mode 1 shows check marks and a bottom bar with
 * delete and cancel buttons, and registers this layout as the adapter's selection listener so the
 * selected count drives the delete button and the host activity's check-all state. A row tap
 * either toggles selection or opens the detail view. The Context must be an ImeNotiCenterActivity,
 * because several callbacks cast to it.
 */
package com.baidu.input.noti;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.ImeNotiCenterActivity;
import com.baidu.input.R;

import java.util.List;

/**
 * 自定义通知列表界面布局对象
 */
public final class NotiListLayout extends FrameLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, NotiListAdapter.OnSelectionChangeListener {
    private ListView listView;
    private TextView emptyView;
    private LinearLayout bottomBar;
    private Button deleteButton;
    private Button cancelButton;

    private NotiListAdapter adapter;
    private byte mode; // 0: 普通模式，1: 选择模式

    public NotiListLayout(Context context) {
        super(context);

        // Inflating with attach set to true puts the children into this frame, so the lookups
        // below succeed right after construction.
        LayoutInflater.from(context).inflate(R.layout.noti_list, this, true);
        listView = (ListView) findViewById(R.id.noti_list);
        // With a transparent cache hint and no divider, the rows sit directly against each other
        // with the backgrounds the adapter gives them.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(this);
        emptyView = (TextView) findViewById(R.id.noti_list_empty);
        bottomBar = (LinearLayout) findViewById(R.id.noti_list_bottom);
        deleteButton = (Button) findViewById(R.id.noti_list_delete);
        cancelButton = (Button) findViewById(R.id.noti_list_cancel);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void load() {
        NotificationArranger.getInstance().refreshVisible(); // 刷新通知，获取可见的列表
        List<NotificationInfo> notis = NotificationArranger.getInstance().getVisible();
        // A null or empty visible list leaves no adapter, and setMode, setAllSelected and
        // onItemClick then do nothing.
        if (notis != null && !notis.isEmpty()) {
            adapter = new NotiListAdapter(getContext(), notis);
        } else {
            adapter = null;
        }
        listView.setAdapter(adapter);
        updateVisibility();
    }

    public int getNotiCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * 根据通知数量的不同，调整列表中各元素的可见性
     */
    public void updateVisibility() {
        if (adapter == null || adapter.getCount() == 0) {
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            // The list's own background follows the parity of the item count: 3 rows use list_odd
            // and 4 rows use list_even.
            if (adapter.getCount() % 2 == 0) {
                listView.setBackgroundResource(R.color.list_even);
            } else {
                listView.setBackgroundResource(R.color.list_odd);
            }
        }
    }

    public void setMode(byte newMode) {
        // A request for the current mode is ignored, and so is any call made before a load that
        // produced items.
        if (adapter == null || newMode == mode) {
            return;
        }
        mode = newMode;
        switch (mode) {
            case 0: // 普通模式
                adapter.setSelectionMode(false, null);
                bottomBar.setVisibility(View.GONE);
                break;
            case 1: // 选择模式
                adapter.setSelectionMode(true, this);
                bottomBar.setVisibility(View.VISIBLE);
                // Delete starts disabled because entering selection mode clears every check.
                deleteButton.setEnabled(false);
                break;
            default:
                return;
        }
        requestLayout();
    }

    public byte getMode() {
        return mode;
    }

    public void setAllSelected(boolean selected) {
        // Select-all works only in selection mode; the adapter then reports the new count back
        // through onSelectionCountChanged.
        if (mode != 1 || adapter == null) {
            return;
        }
        adapter.setAllChecked(selected);
    }

    @Override
    public void onClick(View v) {
        // Delete, cancel and any other id all fall through to turning selection off on the host
        // activity after the switch.
        switch (v.getId()) {
        case R.id.noti_list_delete:
            // Deleting may empty the list, so visibility is recomputed to show the empty message
            // if needed.
            adapter.delete();
            updateVisibility();
            break;
        case R.id.noti_list_cancel:
        default:
            break;
        }
        (((ImeNotiCenterActivity) getContext())).setSelect(false);
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // Zero selections disable delete and turn check-all off. Otherwise check-all turns on only
        // when the count equals the row count, for example 3 of 3 but not 2 of 3.
        if (count == 0) {
            deleteButton.setEnabled(false);
            (((ImeNotiCenterActivity) getContext())).setCheckOn(false);
        } else {
            deleteButton.setEnabled(true);
            // Check-all is on only when every item is selected.
            (((ImeNotiCenterActivity) getContext())).setCheckOn(count == getNotiCount());
        }
    }

    /**
     * 处理通知项的点击事件
     *
     * @param parent 列表对象
     * @param view 通知项布局
     * @param position 通知项索引位置
     * @param id Id
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }

        final NotiListAdapter.NotiItem item = adapter.getNotiItem(position);
        if (item == null) { // 未取到此索引的项
            return;
        }
        // In selection mode a tap only toggles the row. Otherwise the detail view opens from a
        // runnable posted 20 ms later, which captures the item as final.
        if (mode == 1) {
            adapter.toggleItem(position); // 选择项反转操作
        } else { // 显示指定通知的详细内容
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    (((ImeNotiCenterActivity) getContext())).showDetail(item.info);
                }
            }, 20L);
        }
    }
}
