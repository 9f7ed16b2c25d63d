/*
 * Shows the installed word-library cells as a scrolling list inside the given activity. The
 * constructor titles the activity, reads the status messages once and wires a ListView to a
 * CikuAdapter and a LocalCellListener. update() then rebuilds the rows from CellManager. Cells
 * flagged isAutoDownloadGeo get no rows of their own; they are folded into one hint row at the top
 * that lists their sorted names, and every other cell becomes a LocalCellItem. clean() drops the
 * activity and empties the adapter, so update() has to run again before the view shows data.
 */
package com.baidu.input.layout.ciku.cell;

import android.view.Gravity;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.input.ImeCellManActivity;
import com.baidu.input.R;
import com.baidu.input.pub.CellInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * 已添加常用词库的列表界面视图
 *
 */
public final class LocalCellView extends RelativeLayout {
    /**
     * 列表
     */
    private ListView listView;
    /**
     * 列表项数据列表
     */
    private ArrayList<ICikuItem> items;
    /**
     * 适配器
     */
    private CikuAdapter adapter;
    /**
     * 事件监听
     */
    private LocalCellListener listener;
    /**
     * 所在Activity
     */
    private ImeCellManActivity activity;
    /**
     * 词库状态
     */
    private String[] assetMessages;

    /**
     * 构造方法
     * 
     * @param activity 所在Activity
     */
    public LocalCellView(ImeCellManActivity activity) {
        super(activity);
        this.activity = activity;
        
        activity.setTitle(getContext().getString(R.string.ciku_more_localcell));
        assetMessages = ImeCellManActivity.getAssetMessage();
        
        setGravity(Gravity.CENTER_HORIZONTAL);

        listView = new ListView(getContext());
        addView(listView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        listener = new LocalCellListener(getContext());
        adapter = new CikuAdapter(activity, listView);
        adapter.setLayoutId(R.layout.cell_store_item);
        // A cache color hint of 0 makes the list draw transparently while scrolling instead of
        // filling with a solid color.
        listView.setCacheColorHint(0);

        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
    }

    /**
     * 更新界面
     */
    public void update() {
        CellInfo[] cs = CellManager.getCells(false);

        // The same list object is reused across updates. A null cells array leaves it empty and
        // adds no hint row.
        if (items == null) {
            items = new ArrayList<ICikuItem>();
        } else {
            items.clear();
        }

        List<CellInfo> autoUpdateCellInfos = new ArrayList<CellInfo>();
        ICikuItem li;
        for (int i = 0; cs != null && i < cs.length; i++) {
            if (cs[i].isAutoDownloadGeo()) {
                autoUpdateCellInfos.add(cs[i]);
            } else {
                // 词数大于0时显示词数，否则显示默认描述
                String sDescription = cs[i].ci_count > 0 ? assetMessages[8]
                        + String.valueOf(cs[i].ci_count) : assetMessages[4];
                // For example, a ci_count of 120 gives the message at index 8 followed by "120",
                // while a count of 0 uses the index 4 message alone.
                li = new LocalCellItem(getContext(), cs[i].name,
                        null, sDescription,
                        cs[i].getEnabled(), 1, false, listener,
                        3, true, cs[i]);
                items.add(li);
            }
        }
        if (autoUpdateCellInfos.size() > 0) {
            String hint = joinCellNames(autoUpdateCellInfos);
            // Inserting at index 0 keeps the hint row above all regular rows. The hint row is
            // given no listener.
            items.add(0, new CikuItem(getContext(), getContext().getString(
                    R.string.localcell_wifi_geo_hint), null, hint, false, 1, false, null, 0, false));
        }
        // The listener is reattached on each update before the new items reach the adapter.
        listener.attach(listView, adapter);
        adapter.setItems(items);
    }

    /**
    *
    * 返回拼装后的词库名组成的字符串
    *
    * @param cellInfos 词库列表
    *
    * @return String
    */
    private String joinCellNames(List<CellInfo> cellInfos) {
        // Sorts the caller's list in place, ascending by serverType and then serverTime. For
        // example, (type 1, time 80) comes before (type 1, time 90), which comes before (type 2,
        // time 10).
        Collections.sort(cellInfos, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                CellInfo a = (CellInfo) object1;
                CellInfo b = (CellInfo) object2;
                if (a.serverType != b.serverType) {
                    return a.serverType < b.serverType ? -1 : 1;
                }
                if (a.serverTime != b.serverTime) {
                    return a.serverTime < b.serverTime ? -1 : 1;
                }
                return 0;
            }
        });

        StringBuilder sb = new StringBuilder();
        for (CellInfo cellInfo : cellInfos) {
            // The longer phrase is removed first, because stripping "本地" alone would leave "词库"
            // behind; so "北京本地词库" becomes "北京". Each name is followed by a space, giving for
            // example "A B ".
            sb.append(cellInfo.name
                    .replaceAll("本地词库", "")
                    .replaceAll("本地", ""))
                    .append(' ');
        }
        return sb.toString();
    }

    /**
     * 清理工作
     */
    public void clean() {
        activity = null;
        adapter.setItems(null);
    }
}
