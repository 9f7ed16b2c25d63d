/*
 * Drives a screen that manages the LAZY_MY corpus entries: it builds the root view, title bar and
 * a drag-sortable ListView, and writes every reorder or delete straight back to the corpus file.
 * State 1 rereads the file and shows the add bar, and tapping an entry opens the editor. State 2
 * hides the add bar and shows delete and sort handles on each row. Any other state finishes the
 * activity. The constructor does not load any data; entries appear only after setState, refresh or
 * run applies state 1. Clicks from the title, rows, delete buttons and add button all arrive at
 * onClick, and DSLVWrapper reports drags through onItemMoved.
 */
package com.baidu.input.lazy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.ActionLogger;

import java.io.File;

@SuppressLint("InflateParams")
public final class MyCorpusMangerWrapper implements View.OnClickListener, DSLVWrapper.DSLVSortListener, Runnable {
    /**
     * 1 means browsing, 2 means editing, and any other value makes applyState finish the activity.
     */
    private int mState = 1; // 当前状态

    private Activity mActivity;
    private View rootView;
    private View addRoot;
    private ListView itemList;
    private TextView titleView;

    // 分隔符
    public static String TAG_SEPARATOR = "----";

    private MyCorpusAdapter corpusAdapter;
    /**
     * Null until loadCorpus runs. It is replaced each time state 1 is applied, so the list always
     * shows the file's contents.
     */
    private LazyInfo corpusInfo;
    private DSLVWrapper dragSortWrapper;
    /**
     * A one-shot flag, cleared the first time state 1 is applied.
     */
    private boolean showTipOnStart;
    /**
     * StrGroup and SysInfo are initialized from the activity before anything is inflated. The
     * title and list are set up last.
     */
    public MyCorpusMangerWrapper(Activity activity, boolean showTip) {
        mActivity = activity;
        StrGroup.loadResources(activity, true);
        SysInfo.init(activity);
        SysInfo.updateMetrics(activity.getResources());
        SysInfo.initDeviceInfo(activity);

        showTipOnStart = showTip;

        // Inflated with a null parent, so the caller must attach rootView itself.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.lazy_corpus_item_manage, null);

        addRoot = rootView.findViewById(R.id.add_root);

        ImeTextView addView = (ImeTextView) rootView.findViewById(R.id.add_bottom);
        addView.setOnClickListener(this);
        if (HwTheme.isActive()) {
            addView.setBackgroundColor(ThemeColors.getFgColor());
        }

        setupTitle();

        initList();
    }

    /**
     * Registers this as the title's listener and as the bt_title click listener. bt_title toggles
     * states through onClick.
     */
    private void setupTitle() {
        rootView.findViewById(R.id.banner_imageview).setVisibility(View.INVISIBLE);
        ActivityTitle title = (ActivityTitle) rootView.findViewById(R.id.action_bar);
        title.setListener(this);
        String heading = mActivity.getString(R.string.add_corpus_title);
        title.setHeading(heading);
        titleView = (ImeTextView) rootView.findViewById(R.id.bt_title);
        titleView.setOnClickListener(this);
        titleView.setVisibility(View.VISIBLE);
        if (HwTheme.isActive()) {
            title.setBackgroundColor(ThemeColors.getFgColor());
            titleView.setBackgroundColor(ThemeColors.getFgColor());
            rootView.findViewById(R.id.banner_back).setBackgroundColor(ThemeColors.getFgColor());
        }
    }

    /**
     * corpusInfo is cleared first, so a load that returns nothing leaves it null rather than
     * holding the previous data.
     */
    public void loadCorpus() {
        corpusInfo = null;
        LazyCorpusManger.getInstance();
        corpusInfo = LazyCorpusParse.loadInfo(LazyCorpusManger.getCorpusPath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()), true);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Always reapplies the state, even when it is unchanged; refresh relies on this.
     */
    public void setState(int state) {
        mState = state;
        applyState();
    }

    /**
     * id is the row position taken from the delete button's tag. Only the positive button changes
     * data, by removing the entry, saving the file and redrawing the list.
     */
    private final void confirmDelete(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Global.identityContext(mActivity));
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.lazy_del_title);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete(id);
                corpusAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AcgfontUtils.showDialog(builder.create());
    }

    /**
     * State 1 reloads from disk before anything else, so drag enabling and the empty check see
     * fresh data. State 2 only redraws, so getView can show the row handles.
     */
    private void applyState() {
        switch (mState) {
            case 1: // 词条管理
                loadCorpus();
                updateSortEnabled();
                addRoot.setVisibility(View.VISIBLE);
                if (corpusInfo == null || corpusInfo.contents == null || corpusInfo.contents.size() == 0) { // 列表数据为空显示说明文字，反之相反
                    rootView.findViewById(R.id.err_hint).setVisibility(View.VISIBLE);
                    itemList.setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.err_hint).setVisibility(View.GONE);
                    itemList.setVisibility(View.VISIBLE);
                }
                // Redraws the rows after the reload, so the list shows the entries just read from
                // disk.
                corpusAdapter.notifyDataSetChanged();
                titleView.setText(R.string.edit);
                if (showTipOnStart) {
                    showTipOnStart = false;
                    showCollectionTip();
                }
                break;
            case 2: // 完成
                addRoot.setVisibility(View.GONE);
                updateSortEnabled();
                corpusAdapter.notifyDataSetChanged();
                titleView.setText(R.string.mini_map_complete);
                break;
            default:
                mActivity.finish();
                break;
        }
    }

    /**
     * Dragging is enabled only with two or more entries. isEmpty short-circuits first, so contents
     * is never read while it is null.
     */
    public void updateSortEnabled() {
        if (isEmpty() || corpusInfo.contents.size() == 1) {
            dragSortWrapper.enableDrag(false);
        } else {
            dragSortWrapper.enableDrag(true);
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * 切换状态
     */
    public void switchMode(boolean isNext) {
        // From state 1, true goes to 2 and false goes to 0, which finishes the activity. Any other
        // state returns to 1, which rereads the file. The title button always passes true, so it
        // toggles between 1 and 2.
        switch (mState) {
            case 1:
                mState = isNext ? 2 : 0;
                break;
            default:
                mState = 1;
                break;
        }
        setState(mState);
    }

    @Override
    public void onItemMoved(int from, int to) {
        // Removes and then inserts. For example, with [a,b,c], from 0 to 2 gives [b,c] after
        // removal and [b,c,a] after insertion. The new order is saved immediately.
        corpusInfo.contents.add(to, corpusInfo.contents.remove(from));
        corpusAdapter.notifyDataSetChanged();
        // 保存排序结果
        saveCorpus();
    }

    @Override
    public void onDragStarted(int position) {
    }

    /**
     * If a plain file sits where the parent directory should be, it is deleted before mkdirs.
     * Otherwise the directories could not be created. The whole corpusInfo is then written to the
     * index path.
     */
    private void saveCorpus() {
        File indexFile = new File(LazyCorpusManger.getCorpusIniPath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()));
        if (indexFile.getParentFile().exists() && indexFile.getParentFile().isFile()) {
            indexFile.getParentFile().delete();
        }
        if(!indexFile.getParentFile().exists()) {
            indexFile.getParentFile().mkdirs();
        }

        LazyCorpusParse.saveInfo(indexFile.getPath(), corpusInfo);
        // 请求备份
        LazyCorpusBackupRequestManager.getInstance().clearHelperState();
    }

    /**
     * The adapter reports row clicks to this. DSLVWrapper uses the sort_button view in each row as
     * the drag handle and reports moves back through onItemMoved.
     */
    private void initList() {
        corpusAdapter = new MyCorpusAdapter(this, mActivity.getLayoutInflater());

        itemList = (ListView) rootView.findViewById(R.id.item_list);
        itemList.setFocusable(false);
        itemList.setVerticalScrollBarEnabled(false);
        itemList.setAnimationCacheEnabled(false);
        itemList.setBackgroundColor(Color.WHITE);
        itemList.setCacheColorHint(Color.WHITE);
        itemList.setDividerHeight(0);

        dragSortWrapper = new DSLVWrapper(itemList);
        dragSortWrapper.setAdapter(corpusAdapter)
                .setDragHandleId2(R.id.sort_button)
                .build();
        dragSortWrapper.setSortListener(this);
    }

    public boolean isEmpty() {
        return corpusInfo == null || corpusInfo.contents == null || corpusInfo.contents.size() == 0;
    }

    /**
     * Reapplies the current state. In state 1 this rereads the corpus file.
     */
    public void refresh() {
        setState(getState());
    }

    public void onHide() {
    }


    /**
     * Reads the outer corpusInfo and mState directly, so notifyDataSetChanged alone reflects
     * reloads and state changes. getItem returns null, so rows use getContent instead.
     */
    public class MyCorpusAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private View.OnClickListener clickListener;

        public class ViewHolder {
            public TextView textView;
            public ImageView deleteButton;
            public ImageView sortButton;
        }

        public MyCorpusAdapter(View.OnClickListener listener, LayoutInflater inflater) {
            this.clickListener = listener;
            this.inflater = inflater;
        }

        public final LazyInfo.Content getContent(int position) {
            return corpusInfo.contents.get(position);
        }

        @Override
        public int getCount() {
            // Null-safe. getContent is not null-safe, but getView only asks for positions below
            // this count.
            return corpusInfo == null || corpusInfo.contents == null ? 0 : corpusInfo.contents.size();
        }

        public
        @Override
        Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View createItemView(ViewGroup parent) {
            return inflater.inflate(R.layout.lazy_list_item_delete, parent, false);
        }

        public void bindView(int position, ViewHolder holder) {
            LazyInfo.Content item = getContent(position);
            holder.textView.setText(item.text);

            // Both the row text and the delete button send their clicks to the outer onClick.
            // There, the view id tells them apart.
            holder.textView.setOnClickListener(clickListener);
            holder.deleteButton.setOnClickListener(clickListener);
            // Tags are reset on every bind because rows are recycled. onClick reads them back as
            // Integer positions into contents.
            holder.deleteButton.setTag(position);
            holder.textView.setTag(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = createItemView(parent);
                holder = new ViewHolder();

                holder.textView = (ImeTextView) convertView.findViewById(R.id.lazy_item);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_button);
                holder.sortButton = (ImageView) convertView.findViewById(R.id.sort_button);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            convertView.setId(position);

            bindView(position, holder);
            // Delete and sort handles are visible only in editing state 2.
            if (2 == mState) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.sortButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.sortButton.setVisibility(View.GONE);
            }
            return convertView;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_title:
                switchMode(true);
                break;
            case R.id.delete_button:
                confirmDelete((Integer) view.getTag());
                break;
            case R.id.add_bottom:
                // At most 100 entries may be added. With 99 entries, the add screen opens; with
                // 100, the tip toast is shown instead.
                if (corpusAdapter.getCount() < 100) { // 一共只允许添加100个条目
                    ActionLogger.getInstance().log(274);
                    IntentManager.startTarget(mActivity,
                            (byte) 82, "2");
                } else {
                    showCollectionTip();
                }
                break;
            case R.id.lazy_item:
                // Row taps open the editor only in state 1. The extra is the entry text, the
                // separator and its index, so entry 3 with text "hello" sends "hello----3".
                if (mState == 1) {
                    Integer index = (Integer)view.getTag();
                    IntentManager.startTarget(mActivity,
                            (byte) 82,
                            corpusInfo.contents.get(index).text + TAG_SEPARATOR + index);
                }
                break;
            case R.id.banner_back:
                ActionLogger.getInstance().log(276);
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    private void showCollectionTip() {
        ToastUtil.showTextRes(mActivity, R.string.sym_collection_tip, Toast.LENGTH_SHORT);
    }

    /**
     * 删除选定条目
     */
    public void delete(int id) {
        // id is a list position. The file is saved at once, and the caller must notify the adapter
        // afterwards.
        corpusInfo.contents.remove(id);
        saveCorpus();
    }

    @Override
    public void run() {
        setState(1);
    }
}
