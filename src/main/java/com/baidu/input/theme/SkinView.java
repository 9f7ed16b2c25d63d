/*
 * Serves the skin section of the tabbed screen, hosting up to four tab views (local, boutique,
 * rank and sort). The constructor reads which tabs are visible from preferences into the shared
 * static enabledTabs array and the list of enabled tab indexes. createViewHolder builds views only
 * for enabled tabs, so positions in tabViews are compact, and indexOfTab maps an original tab
 * index to that position. Lifecycle and key events go to the view at mIndex, which switchTo sets.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.layout.widget.tabactionbar.ITabActionView;
import com.baidu.input.layout.widget.tabactionbar.TabActionViewManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.tab.TabIndex;
import com.baidu.input.theme.update.ThemeUpdateUtil;

import java.util.ArrayList;

public class SkinView implements ITabActionView {
    private AbsSkinView<?>[] tabViews;
	private Context mContext;
	private int mIndex;

	private ArrayList<Integer> enabledIndexes;

	/**
	 * Static, so it is shared by every instance, and each constructor overwrites it from
	 * preferences.
	 */
	public static boolean[] enabledTabs = new boolean[]{
			true,
			true,
			true,
			true,
	};

    public SkinView(Context context) {
        this.mContext = context;

        Global.option.addCount((short) 200);

        // 因为初始化皮肤列表需要资源,所以必须先加载资源
        StrGroup.loadResources(mContext, true);
        SysInfo.refresh(mContext);
        FileSys.init(mContext);

        // 在皮肤界面启动的列表
        enabledIndexes = new ArrayList<>();

        IPreference pref = PreferenceManager.defaultPreference;
        if (pref != null) {
            // Each tab's visibility is stored under the base preference key with the tab index
            // appended. When no preference store exists, the defaults stay and enabledIndexes
            // stays empty.
            final int len = 4;
            for (int i = 0; i < len; i++) {
                final String key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_SKIN_TAB_VISIBLE) + i;
                enabledTabs[i] = pref.getBoolean(key, enabledTabs[i]);
                if (enabledTabs[i]) enabledIndexes.add(i);
            }
        }
	}

    /**
     * Indexes outside 0 to 3 give null.
     */
    private static AbsSkinView<?> createTabView(Context context, int index) {
        AbsSkinView<?> view = null;

        switch (index) {
            case 0:
                view = new SkinLocalView(context, index);
                break;

            case 1:
                view = new SkinBoutiqueView(context, index);
                break;

            case 2:
                view = new SkinRankView(context, index, StrGroup.uriList[10]);
                break;

            case 3:
                view = new SkinSortView(context, index);
                break;
        }

        return view;

    }

    @Override
    public TabActionViewManager.ViewHolder createViewHolder(int index, Bundle bundle) {

        ArrayList<String> list = new ArrayList<>();
        ArrayList<AbsSkinView<?>> viewList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (enabledTabs[i]) {
                viewList.add(createTabView(mContext, i));
                list.add(viewList.get(viewList.size() - 1).getLabel());
                // Only the view for the requested tab gets onCreate with the bundle.
                if (i == index) {
                    viewList.get(viewList.size() - 1).onCreate(bundle);
                }
            }
        }
        tabViews = viewList.toArray(new AbsSkinView[viewList.size()]);

        String[] labels = list.toArray(new String[list.size()]);

        // Converts the original tab index into its position among enabled tabs. For example, with
        // tabs 0, 2 and 3 enabled, tab 2 gives 1.
        int tabIndex = indexOfTab(index);

        return TabActionViewManager.ViewHolder.create(tabViews, labels, this, tabIndex, bundle);
	}

	@Override
	public void switchTo(int index) {
		// index is a position among enabled tabs, and it is stored before the range check, so key
		// and lifecycle calls use it even when nothing is switched.
		mIndex = index;

        if (enabledIndexes.isEmpty() || index >= enabledIndexes.size())
            return;

        if (tabViews != null && tabViews.length != 0) {
            final int len = tabViews.length;
            for (int i = 0; i < len; i++) {
                final AbsSkinView<?> child = tabViews[i];
                if (child != null) {
                    if (i == mIndex) {
                        child.onShown();
                    } else {
                        child.onHidden();
                    }
                }
            }
        }
	}

    @Override
    public void release() {
        for (AbsSkinView<?> view : tabViews) {
            if (view != null) {
                view.release();
            }
        }

        tabViews = null;
        // Clears the shared install flag and saves skin update data when the section closes.
        AbsSkinView.skinInstalling = false;
        ThemeUpdateUtil.saveSkinUpdateFile();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (tabViews != null && tabViews.length != 0) {
			// mIndex indexes the compact tabViews array, not the original tab numbers.
			final AbsSkinView<?> child = tabViews[mIndex];
			if (child != null) {
				return child.onKeyDown(keyCode, event);
			}
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void pause() {
		if (tabViews != null && tabViews.length != 0) {
			final AbsSkinView<?> child = tabViews[mIndex];
			if (child != null) {
				child.onPause();
			}
		}
	}

	@Override
	public void resume() {
		if (tabViews != null && tabViews.length != 0) {
			final AbsSkinView<?> child = tabViews[mIndex];
			if (child != null) {
				child.onResume();
			}
            // Each resume with tab views present records this tab's name under statistics key
            // 50064.
            String name = AppTabList.toTabName(new TabIndex(0, -1));
            StatisticsManager2.getInstance().addString(50064,name);
		}
	}

	@Override
	public int getBannerLogoRes() {
		return R.drawable.app_tabaction_banner_logo_0;
	}

	@Override
	public int getIconRes() {
		return R.drawable.app_tabaction_icon_0;
	}

	@Override
	public int getFocusIconRes() {
		return R.drawable.app_tabaction_focusicon_0;
	}

	@Override
	public String getLabel() {
		return Global.getAppContext().getResources().getString(
				R.string.app_tabaction_skin_label);
	}

    @Override
    public String getDescription() {
        return Global.getAppContext().getResources().getString(
                R.string.app_tabaction_skin_description);
    }

    @Override
    public boolean supportsMultiple() {
        return true;
    }

    @Override
	public int resolveEnabledTab(int index) {
        // An out-of-range index falls back to tab 0 with no network and tab 1 otherwise. For
        // example, with tab 0 disabled, index -1 and no network give 0 and then, below, 1.
        if (index < 0 || index >= 4) {
            NetworkStateUtils.updateNetworkStateQuick(Global.getAppContext());

            // 对于没有网络的用户显示本地皮肤界面
            index = Global.networkType <= 0 ? 0 : 1;
        }

        // If the chosen tab is disabled, the first enabled tab is used. If no tab is enabled, the
        // index is returned unchanged.
        if (enabledTabs.length <= index || !enabledTabs[index]) {
            // 设定的TAB是关闭的,则直接找到第一个开启的TAB,然后作为索引值
            // 如果根本没开启,则保持当前设定
            for (int i = 0; i < enabledTabs.length; i++) {
                if (enabledTabs[i]) {
                    index = i;
                    break;
                }
            }
        }

        return index;
	}

	@Override
	public int getEnabledCount() {
		int n = 0;
		for (int i = 0; i < enabledTabs.length; i++) {
			n += enabledTabs[i] ? 1 : 0;
		}
		return n;
	}

    @Override
    public int indexOfTab(int tabIndex) {
        // A tab that isn't enabled, or a missing list, maps to position 0.
        if (enabledIndexes != null) {
            for (int i = 0; i < enabledIndexes.size(); i++) {
                if (enabledIndexes.get(i) == tabIndex) {
                    return i;
                }
            }
        }
        return 0;
    }
}
