/*
 * Builds the management screen for lazy-corpus categories. It shows a list of categories in which
 * each row can be hidden or shown and, in edit mode, dragged to a new position. The wrapper owns
 * lazyInfos, reloads it from LazyCorpusManger on entering state 1, and writes it back through
 * saveList after each toggle or move. mState drives the screen: 1 is normal, 2 is edit, and any
 * other value finishes the activity; setVisible computes the next state and setLayoutMode applies
 * it through refreshView. The first two entries of lazyInfos are never shown in the list, so
 * adapter positions are offset by 2 whenever they index it.
 */
package com.baidu.input.lazy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.ActionLogger;
import com.baidu.ThemeColors;
import com.baidu.input.ImeLayoutActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.layout.AbsLayoutWrapper;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;

import java.util.ArrayList;

/**
 * 懒人语库分类管理 Layout
 */
@SuppressLint("InflateParams")
public final class LazyCorpusCateMangerWrapper extends AbsLayoutWrapper implements View.OnClickListener, DSLVWrapper.DSLVSortListener, Runnable {

    private Activity mActivity;

    private View contentView;

    private View rootLayout;

    /*用于显示熟语分类信息*/
    private MyCorpusAdapter adapter;
    private ListView listView;

    private DSLVWrapper dragSortWrapper;

    /**
     * 管理所有熟语的自定义热词分类
     */
    private LazyCorpusManger corpusManager;
    /**
     * 管理所有的自定义热词分类
     */
    private ArrayList<LazyInfo> lazyInfos;

    /**
     * 标题栏按钮
     */
    private TextView titleText;

    /**
     * 当前状态: 1 普通, 2 编辑
     */
    private int mState = 1;

    /**
     * 标记是否进行过排序操作
     */
    public boolean sortChanged = false;

    /**
     * Inflates the layout without a parent, wires the title bar and list, and takes the shared
     * manager instance. lazyInfos stays null until the first refresh in state 1, and until then
     * the adapter reports zero rows.
     */
    public LazyCorpusCateMangerWrapper(ImeLayoutActivity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;
        StrGroup.loadResources(mActivity, true);
        SysInfo.init(mActivity);
        SysInfo.updateMetrics(mActivity.getResources());
        SysInfo.init(mActivity);
        contentView = LayoutInflater.from(mActivity)
                .inflate(R.layout.lazy_corpus_cate_manage, null);
        rootLayout = contentView.findViewById(R.id.my_lazy_corpus_root);
        View myLazy = contentView.findViewById(R.id.my_lazy_corpus);
        myLazy.setOnClickListener(this);

        corpusManager = LazyCorpusManger.getInstance();
        initTitleBar();
        initListView();
        if (HwTheme.isEnabled()) {
            myLazy.setBackgroundColor(ThemeColors.getFgColor());
        }
    }

    /**
     * The banner image is hidden while the title button bt_title is shown. This wrapper receives
     * its clicks, which step the mode through setVisible.
     */
    private void initTitleBar() {
        View backImg = contentView.findViewById(R.id.banner_imageview);
        backImg.setVisibility(View.INVISIBLE);
        ActivityTitle at = (ActivityTitle) contentView.findViewById(R.id.action_bar);
        at.setListener(this);
        at.setHeading(mActivity.getString(R.string.lazy_corpus_manger_title));
        titleText = (ImeTextView) contentView.findViewById(R.id.bt_title);
        titleText.setOnClickListener(this);
        titleText.setVisibility(View.VISIBLE);
        if (HwTheme.isEnabled()) {
            at.setBackgroundColor(ThemeColors.getFgColor());
            titleText.setBackgroundColor(ThemeColors.getFgColor());
            contentView.findViewById(R.id.banner_back).setBackgroundColor(ThemeColors.getFgColor());
        }
    }

    /**
     * 重新读取分类数据
     */
    public void loadLazyInfos() {
        lazyInfos = corpusManager.getUpdatedList();
    }

    @Override
    public View getContentView() {
        // Hides the soft keyboard if it is up before the screen is handed out for display.
        if (Global.imeService != null && Global.imeService.isInputViewShown()) {
            Global.imeService.hideSoft(true);
        }
        return contentView;
    }

    @Override
    public void setLayoutMode(int state) {
        // Any state other than 1 or 2, such as the 0 that setVisible(false) produces, makes
        // refreshView finish the activity.
        this.mState = state;
        refreshView();
    }

    /**
     * 切换两种视图的方法
     */
    private void refreshView() {
        // State 1 reloads data before updating drag because updateSortEnabled reads lazyInfos.
        // State 2 keeps the already loaded list and hides rootLayout.
        switch (mState) {
            case 1:
                loadLazyInfos();
                // 更新排序的开闭
                updateSortEnabled();
                rootLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                titleText.setText(R.string.edit);
                break;
            case 2:
                rootLayout.setVisibility(View.GONE);
                // 更新排序的开闭
                updateSortEnabled();
                adapter.notifyDataSetChanged();
                titleText.setText(R.string.mini_map_complete);
                break;
            default:
                mActivity.finish();
                break;
        }
    }

    /**
     * 根据列表个数计算是否开启拖动分类
     */
    public void updateSortEnabled() {
        // Drag is off only when the list shows exactly one row. lazyInfos must already be
        // loaded, so the first refresh has to go through state 1.
        if (lazyInfos.size() - 2 == 1) {
            dragSortWrapper.enableDrag(false);
        } else {
            dragSortWrapper.enableDrag(true);
        }
    }

    @Override
    public int getLayoutHeight() {
        // Returns the current mode rather than a height. onShow feeds it back to setLayoutMode, so
        // showing the screen again reapplies the same mode.
        return mState;
    }

    @Override
    public void setVisible(boolean visible) {
        int state;
        // Works as a mode toggle: from 1, true goes to edit (2) and false gives 0, which closes
        // the activity; from 2 or any other state it returns to 1. Example: a title tap in normal
        // mode goes 1 to 2, and a second tap goes 2 to 1.
        switch (mState) {
            case 1:
                state = visible ? 2 : 0;
                break;
            case 2:
            default:
                state = 1;
                break;
        }
        setLayoutMode(state);
    }

    private void saveLazyInfos() {
        LazyCorpusManger.saveList(lazyInfos);
    }

    private void initListView() {
        // Gives the list a fixed white background and no dividers, then wraps it in DSLVWrapper
        // with the row's sort_button as the drag handle. This wrapper is the sort listener, so
        // finished drags arrive in onItemMoved.
        adapter = new MyCorpusAdapter(this, mActivity.getLayoutInflater());
        listView = (ListView) contentView.findViewById(R.id.item_list);
        listView.setFocusable(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAnimationCacheEnabled(false);
        listView.setBackgroundColor(0xffffffff);
        listView.setCacheColorHint(0xffffffff);
        listView.setDividerHeight(0);

        dragSortWrapper = new DSLVWrapper(listView);
        dragSortWrapper.setAdapter(adapter)
                .setDragHandleId2(R.id.sort_button).build();
        dragSortWrapper.setSortListener(this);
    }

    @Override
    public void onShow() {
        setLayoutMode(getLayoutHeight());
    }

    @Override
    public void onHide() {
        // 标记是否进行过排序操作
        if (sortChanged) {
            ActionLogger.getInstance().logAction(284);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner_back:
                // 直接关闭界面
                mActivity.finish();
                break;
            case R.id.bt_title:
                // 切换状态
                setVisible(true);
                break;
            case R.id.delete_button:
                // The hide toggle reacts only in edit mode. The tag holds the adapter position set
                // in bindView, not the list index.
                if (mState == 2) {
                    int position = (Integer) v.getTag();
                    toggleHidden(position);
                }
                break;
            case R.id.my_lazy_corpus:
                // Tapping the entry row logs the action and starts an intent target through
                // IntentManager.
                ActionLogger.getInstance().logAction(286);
                IntentManager.startTarget(Global.getAppContext(), (byte) 80, null);
                break;
            default:
                break;
        }
    }

    /**
     * 切换隐藏显示
     *
     * @param position 列表中的位置
     */
    private void toggleHidden(int position) {
        // Adds 2 to turn the adapter position into a list index; for example, position 0 flips
        // lazyInfos[2]. The change is saved at once and the list redrawn so the icon updates.
        lazyInfos.get(position + 2).hide = !lazyInfos.get(position + 2).hide;
        saveLazyInfos();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemMoved(int from, int to) {
        // Uses the same +2 offset, so the two head entries never move. Dragging row 0 to row 3
        // removes lazyInfos[2] and inserts it at index 5. The new order is saved immediately, and
        // sortChanged is set for onHide.
        lazyInfos.add(to + 2, lazyInfos.remove(from + 2));
        adapter.notifyDataSetChanged();
        sortChanged = true;
        // 保存排序结果
        saveLazyInfos();
    }

    @Override
    public void onDragStarted(int id) {

    }

    @Override
    public void run() {
        // Lets the wrapper be posted as a Runnable that returns the screen to normal mode.
        setLayoutMode(1);
    }

    /**
     * 分类列表适配器
     */
    public class MyCorpusAdapter extends BaseAdapter {

        private View.OnClickListener clickListener;
        private LayoutInflater inflater;

        public MyCorpusAdapter(View.OnClickListener clickListener, LayoutInflater inflater) {
            this.clickListener = clickListener;
            this.inflater = inflater;
        }

        public final LazyInfo getLazyInfo(int index) {
            // Takes a raw list index, so callers add the 2 offset themselves, as bindView does.
            return lazyInfos.get(index);
        }

        @Override
        public int getCount() {
            // Two rows fewer than entries, matching the offset used everywhere else; 0 while
            // nothing is loaded.
            return lazyInfos != null ? lazyInfos.size() - 2 : 0;
        }


        @Override
        public Object getItem(int position) {
            return null;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        public View createItemView(ViewGroup parentView) {
            return inflater.inflate(R.layout.lazy_list_item_delete, parentView, false);
        }

        public void bindView(int position, ViewHolder holder) {
            // Both views carry the adapter position as a tag so onClick can map a tap back to an
            // entry. The icon follows the hide flag, so a toggle shows after notifyDataSetChanged.
            LazyInfo info = getLazyInfo(position + 2);
            holder.nameView.setText(info.mName);
            holder.nameView.setOnClickListener(clickListener);
            holder.deleteButton.setOnClickListener(clickListener);

            // tag 保存位置, 点击时使用
            holder.deleteButton.setTag(position);
            holder.nameView.setTag(position);

            if (info.hide) {
                holder.deleteButton.setImageResource(R.drawable.lazy_cate_hide);
            } else {
                holder.deleteButton.setImageResource(R.drawable.lazy_cate_normal);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses the holder stored in its tag instead of looking its children
            // up again.
            if (convertView == null) {
                convertView = createItemView(parent);

                holder = new ViewHolder();
                holder.nameView = (ImeTextView) convertView.findViewById(R.id.lazy_item);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_button);
                holder.sortButton = (ImageView) convertView.findViewById(R.id.sort_button);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 加上2的 ，跳过隐藏的
            convertView.setId(position + 2);
            bindView(position, holder);

            // Edit mode shows both the hide toggle and the drag handle. Otherwise the drag handle
            // is removed from the layout.
            if (2 == mState) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.sortButton.setVisibility(View.VISIBLE);
            } else {
                holder.sortButton.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView nameView;//分类名称
            public ImageView deleteButton;//是否隐藏
            public ImageView sortButton;//排序
        }
    }

}
