/*
 * Shows a reorderable list of emoji categories for one tab type and writes the user's new order
 * back into the global EmojiPkgManager. The constructor places a title bar above an
 * EmojiSortLayout. loadEmojiData then either fills the list at once through mHandler or first
 * re-initialises the manager on a worker thread behind a loading dialog. mHandler copies the
 * manager's category order, minus the fixed default entries, into emojiInfos and hands it to the
 * layout. Each sort change runs saveSortOrder, which rebuilds the order as the defaults followed
 * by emojiInfos, keeps the saved selection pointing at the same category id, and saves.
 */
package com.baidu.input.layout.store.emoji;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.input.ImeLayoutActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.layout.AbsLayoutWrapper;
import com.baidu.input.layout.store.StoreResInfo;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input.pub.Global;
import com.baidu.StatisticsManager2;

import java.util.ArrayList;
import java.util.HashMap;

public class EmojiMangerWrapper extends AbsLayoutWrapper implements View.OnClickListener {
    private EmojiSortLayout sortLayout;
    private ActivityTitle titleBar;
    private ArrayList<StoreResInfo> emojiInfos;
    private LinearLayout rootLayout;
    private int mType = 0;
    /**
     * Maps category id to icon for type 0; buildBitmapCache fills it at the start of saveSortOrder
     * and it is cleared at the end.
     */
    HashMap<String, Bitmap> bitmapCache;
    private ProgressDialog loadingDialog;

    public EmojiMangerWrapper(ImeLayoutActivity activity, int type) {
        super(activity);
        mType = type;
        emojiInfos = new ArrayList<StoreResInfo>();
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        titleBar = (ActivityTitle) LayoutInflater.from(getActivity()).inflate(R.layout.activity_title, rootLayout, false);
        rootLayout.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // sortLayout is given the same emojiInfos list that fillEmojiList later appends to.
        sortLayout = new EmojiSortLayout(getActivity(), type, emojiInfos);
        sortLayout.setSortListener(new EmojiSortLayout.SortListener() {
            @Override
            public void onSortChanged() {
                saveSortOrder();
            }
        });
        // mHandler is a field initializer, so it already exists when loadEmojiData sends to it
        // here.
        loadEmojiData();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        sortLayout.setLayoutParams(params);
        rootLayout.addView(sortLayout, params);
        titleBar.setImage(R.drawable.app_tabaction_banner_logo_4);
        String title = null;
        if (type == 0)
            title = getActivity().getResources().getString(R.string.bottom_action_bar_emoji_manger);
        else
            title = getActivity().getResources().getString(R.string.bottom_action_bar_emoji_icon_manger);
        if (title != null)
            titleBar.setHeading(title);
        titleBar.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.banner_back:
                    getActivity().finish();
                    break;
                }
            }
        });
    }

    /**
     * Any dialog already showing is dismissed first so only one is tracked; the user cannot cancel
     * it, and mHandler closes it once the data is loaded.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setTitle(R.string.app_name);
        loadingDialog.setMessage(getActivity().getString(R.string.loading_data_tips));
        loadingDialog.setCancelable(false);
        AcgfontUtils.showDialog(loadingDialog);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public View getContentView() {
        return rootLayout;
    }

    @Override
    public void setLayoutMode(int mode) {
    }

    @Override
    public void setVisible(boolean visible) {
        // Any visibility change, shown or hidden, finishes the hosting activity.
        getActivity().finish();
    }

    @Override
    public int getLayoutHeight() {
        return 0;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_return:
            getActivity().finish();
            break;
        default:
            break;
        }
    }

    private void loadEmojiData() {
        if (Global.emojiPkgManager == null) {
            // Without a running input service the manager is built from the application context.
            if (Global.imeService == null) {
                Global.emojiPkgManager = new EmojiPkgManager(getActivity().getApplicationContext());
            } else {
                Global.emojiPkgManager = new EmojiPkgManager(Global.imeService);
            }
        }
        Global.emojiPkgManager.applyPendingChanges(true);
        // If a resync is needed, the list is filled after forceInit finishes on a worker thread;
        // otherwise message 1 is sent at once and handled on a later pass of this thread's looper.
        if (Global.emojiPkgManager.needsResync(false) == true) {
            syncEmojiInBackground();
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }

    private void syncEmojiInBackground() {
        showLoadingDialog();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Global.emojiPkgManager.forceInit(false);
                mHandler.sendEmptyMessage(1);
            }
        });
        thread.setName("sortActivitySyncEmoji");
        thread.start();
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this wrapper; every message, whatever its what value, reapplies pending changes,
     * fills the list, passes it to the layout and closes the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Global.emojiPkgManager.applyPendingChanges(true);
            fillEmojiList();
            sortLayout.setDate(emojiInfos);
            dismissLoadingDialog();
        }
    };

    private void fillEmojiList() {
        // mapTabToKind turns the tab type into the index used for both categoryOrder and
        // categoryIcons; each id is parsed with Integer.parseInt, so a non-numeric id throws
        // NumberFormatException.
        for (String id : Global.emojiPkgManager.categoryOrder.get(EmojiStoreTab.mapTabToKind(mType))) {
            if (mType == 1) {
                int uid = Integer.parseInt(id);
                // 对于符号和颜文字，要过滤掉其中的最近使用、收藏夹和热门
                if (uid == EmojiPkgManager.DefaultEmoji.SYM_RECENT.getId()
                        || uid == EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION.getId()
                        || uid == EmojiPkgManager.DefaultEmoji.SYM_CHAR_HOT.getId()) {
                    continue;
                }
            }

            if (mType == 0) {
                int uid = Integer.parseInt(id);
                // 对于贴图，要过滤掉其中的最近使用和推荐图片
                if (uid == EmojiPkgManager.DefaultEmoji.TIETU_RECENT.getId()
                        || uid == EmojiPkgManager.DefaultEmoji.TIETU_RECOMMEND.getId()) {
                    continue;
                }
            }
            // Each entry keeps the category as both the integer id and the string uid, and its
            // display name is looked up for the same kind.
            EmojiInfoFactory.EmojiInfo info = EmojiInfoFactory.createEmojiInfo(Integer.parseInt(id));
            info.uid = id;
            info.name = Global.emojiPkgManager.getCategoryName(id, EmojiStoreTab.mapTabToKind(mType));
            emojiInfos.add(info);

        }
    }

    /**
     * Rebuilds this tab's categoryOrder from the fixed defaults plus emojiInfos in its new order;
     * type 1 keeps its selected index in option 2599 and every other type in 2600. Example for
     * type 1: order R, C, H, a, b with a stored index of 4 keeps "b"; after the user moves b ahead
     * of a the order is R, C, H, b, a and 3 is stored.
     */
    private final void saveSortOrder() {
        if (Global.emojiPkgManager != null) {
            if (mType == 0) {
                // Icons are held by position, so they are captured by id before the order is
                // cleared and then put back at their new positions.
                buildBitmapCache();
            }
            int optionId = mType == 1 ? 2599
                    : 2600;
            StatisticsManager2.getInstance().addCount(50047, mType);
            int keepId = Global.option.getByte(optionId);
            String keepIdStr = null;
            // The kept id is read before clearing; a stored index outside the current list leaves
            // keepIdStr null and the option unchanged.
            if (Global.emojiPkgManager.categoryOrder.get(EmojiStoreTab.mapTabToKind(mType)).size() > keepId
                    && keepId >= 0)
                keepIdStr = Global.emojiPkgManager.categoryOrder.get(EmojiStoreTab.mapTabToKind(mType)).get(keepId);

            Global.emojiPkgManager.categoryOrder.get(EmojiStoreTab.mapTabToKind(mType)).clear();

            if (mType == 1) {
                // 添加默认项
                Global.emojiPkgManager.categoryOrder.get(EmojiStoreTab.mapTabToKind(mType)).add(
                        EmojiPkgManager.DefaultEmoji.SYM_RECENT.getId() + "");
                Global.emojiPkgManager.categoryOrder.get(EmojiStoreTab.mapTabToKind(mType)).add(
                        EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION.getId() + "");
                Global.emojiPkgManager.categoryOrder.get(EmojiStoreTab.mapTabToKind(mType)).add(
                        EmojiPkgManager.DefaultEmoji.SYM_CHAR_HOT.getId() + "");
            }
            if (mType == 0) {
                Global.emojiPkgManager.categoryOrder.get(EmojiStoreTab.mapTabToKind(mType)).add(
                        EmojiPkgManager.DefaultEmoji.TIETU_RECENT.getId() + "");
                Global.emojiPkgManager.categoryOrder.get(EmojiStoreTab.mapTabToKind(mType)).add(
                        EmojiPkgManager.DefaultEmoji.TIETU_RECOMMEND.getId() + "");

                // Positions 0 and 1 get the two default icons; set replaces in place and needs
                // each index to exist already, so the icon list keeps its earlier length.
                Global.emojiPkgManager.categoryIcons.get(EmojiStoreTab.mapTabToKind(mType)).set(0,
                        bitmapCache.get(EmojiPkgManager.DefaultEmoji.TIETU_RECENT.getId() + ""));
                Global.emojiPkgManager.categoryIcons.get(EmojiStoreTab.mapTabToKind(mType)).set(1,
                        bitmapCache.get(EmojiPkgManager.DefaultEmoji.TIETU_RECOMMEND.getId() + ""));
            }

            int count = emojiInfos.size();
            for (int i = 0; i < count; i++) {
                Global.emojiPkgManager.categoryOrder.get(EmojiStoreTab.mapTabToKind(mType)).add(emojiInfos.get(i).id
                        + "");

                if (mType == 0) {
                    // The icon for the i-th user entry goes to tietuCategories.length + i, so user
                    // icons come after the first tietuCategories.length slots.
                    Global.emojiPkgManager.categoryIcons.get(EmojiStoreTab.mapTabToKind(mType)).set(
                            EmojiPkgManager.tietuCategories.length + i,
                            bitmapCache.get(emojiInfos.get(i).id + ""));
                }
            }

            int id = 0;
            if (keepIdStr != null) {
                // indexOf finds where the kept id now sits, and that index is written back as a
                // byte option.
                id = Global.emojiPkgManager.categoryOrder.get(EmojiStoreTab.mapTabToKind(mType)).indexOf(keepIdStr);
                Global.option.setByte(optionId, id);
            }

            if (mType == 0) {
                bitmapCache.clear();
            }
            Global.emojiPkgManager.saveOrder();
        }
    }

    /**
     * Pairs categoryOrder[i] with categoryIcons[i] for this tab, so the icon list must be at least
     * as long as the order list.
     */
    public final void buildBitmapCache() {
        bitmapCache = new HashMap<String, Bitmap>();
        for (int i = 0; i < Global.emojiPkgManager.categoryOrder.get(
                EmojiStoreTab.mapTabToKind(mType)).size(); i++) {
            String cateId = Global.emojiPkgManager.categoryOrder.get(EmojiStoreTab.mapTabToKind(mType)).get(i);
            Bitmap icon = Global.emojiPkgManager.categoryIcons.get(EmojiStoreTab.mapTabToKind(mType)).get(i);
            bitmapCache.put(cateId, icon);
        }
    }
}
