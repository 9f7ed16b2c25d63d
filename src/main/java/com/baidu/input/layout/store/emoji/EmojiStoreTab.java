/*
 * Supplies the emoji store entry of a tab action bar: icons and labels for the bar, plus up to two
 * pages, tab 0 and tab 1, each backed by an EmojiStoreListMode. The constructor reads which tabs
 * are on from preferences into the static enabledFlags and the ordered enabledTabIndexes.
 * createViewHolder builds the pages and maps between a tab number and its position among enabled
 * tabs. mIndex tracks the shown tab, so switchTo, resume, pause, onKeyDown and setColumnCount act
 * on the matching list mode. release drops both list modes, and later calls only reach the null
 * checks.
 */
package com.baidu.input.layout.store.emoji;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.layout.widget.tabactionbar.ITabActionView;
import com.baidu.input.layout.widget.tabactionbar.TabActionViewManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.tab.TabIndex;

import java.util.ArrayList;
import java.util.List;

public class EmojiStoreTab implements ITabActionView {

	private Context mContext;

	RelativeLayout rootLayout;

	/**
	 * Tab number (0 or 1) of the page now shown, not its position among enabled tabs; starts at
	 * tab 0.
	 */
	private int mIndex = 0;

	private EmojiStoreListMode emojiIconListMode;
	private EmojiStoreListMode emojiListMode;

	/**
	 * Enabled tab numbers in ascending order; a position in this list is what switchTo receives
	 * and what indexOfTab returns. Stays empty if no preference store exists, while the flags keep
	 * their values.
	 */
	private ArrayList<Integer> enabledTabIndexes;

	/**
	 * Static, so shared by every instance; each constructor overwrites it from preferences, using
	 * the current values as defaults.
	 */
	public static boolean[] enabledFlags = new boolean[] { true, true };

	public EmojiStoreTab(Activity context) {
		mContext = context;
		enabledTabIndexes = new ArrayList<Integer>();
		IPreference preference = PreferenceManager.defaultPreference;
		if (preference != null) {
			// One key per tab: the base visibility key with the tab number appended.
			for (int index = 0; index < 2; index++) {
				enabledFlags[index] = preference.getBoolean(
						PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_EMOJI_TAB_VISIBLE)
								+ index, enabledFlags[index]);
				if (enabledFlags[index]) {
					enabledTabIndexes.add(index);
				}
			}
		}
	}

	@Override
	public int getBannerLogoRes() {
		return R.drawable.app_tabaction_banner_logo_4;
	}

	@Override
	public int getEnabledCount() {
		int count = 0;
		for (int index = 0; index < enabledFlags.length; index++) {
			if (enabledFlags[index]) {
				count++;
			}
		}
		return count;
	}

	@Override
	public int getFocusIconRes() {
		return R.drawable.app_tabaction_focusicon_4;
	}

	@Override
	public int getIconRes() {
		return R.drawable.app_tabaction_icon_4;
	}

	@Override
	public String getLabel() {
		return Global.getAppContext().getResources().getString(R.string.app_tabaction_emoji_label);
	}
	
	@Override
	public String getDescription() {
		return Global.getAppContext().getResources().getString(R.string.app_tabaction_emoji_description);
	}

	@Override
	public int resolveEnabledTab(int requested) {
		// Falls back to the first enabled tab when the request is out of range or disabled; e.g.
		// flags {false, true} and request 0 give 1. With no tab enabled, the request is returned
		// unchanged.
		if (requested < 0 || enabledFlags.length <= requested
				|| !enabledFlags[requested]) {
			for (int index = 0; index < enabledFlags.length; index++) {
				if (enabledFlags[index]) {
					requested = index;
					break;
				}
			}
		}
		return requested;
	}

	@Override
	public boolean supportsMultiple() {
		return true;
	}

	@Override
	public int indexOfTab(int tab) {
		// Turns a tab number into its position among enabled tabs; e.g. enabled [1] maps tab 1 to
		// 0. An unknown tab also yields 0.
		if (enabledTabIndexes != null) {
			for (int index = 0; index < enabledTabIndexes.size(); index++) {
				if (enabledTabIndexes.get(index) == tab) {
					return index;
				}
			}
		}
		return 0;
	}

	@Override
	public TabActionViewManager.ViewHolder createViewHolder(int index, Bundle state) {
		List<String> names = new ArrayList<String>();
		List<View> views = new ArrayList<View>();
		// A page is built and listed only while its field is still null, so names and views stay
		// paired and in tab order 0 then 1.
		if (emojiListMode == null && enabledFlags[0]) {
			emojiListMode = new EmojiStoreListMode(mContext, 0);
			views.add(emojiListMode.getRootLayout());
			names.add(mContext
					.getString(R.string.bottom_action_bar_emoji));
		}
		if (emojiIconListMode == null && enabledFlags[1]) {
			emojiIconListMode = new EmojiStoreListMode(
					mContext, 1);
			views.add(emojiIconListMode.getRootLayout());
			names.add(mContext
					.getString(R.string.bottom_action_bar_emoji_icon));
		}
		String[] namesArray = names.toArray(new String[names.size()]);
		View[] viewsArray = views.toArray(new View[views.size()]);
		int position = indexOfTab(index);
		// The bound check keeps an empty enabled list from throwing; in that case the raw index is
		// kept as the tab.
		mIndex = position < enabledTabIndexes.size() ? enabledTabIndexes.get(position) : index;
		return TabActionViewManager.ViewHolder.create(viewsArray, namesArray, this, position,
				state);
	}

	@Override
	public void pause() {
		if (emojiIconListMode != null) {
			emojiIconListMode.stop();
		}
		if (emojiListMode != null) {
			emojiListMode.stop();
		}
	}

	@Override
	public void resume() {
		// Only the shown page resumes; if its list mode is gone, the method returns before either
		// statistics record.
		switch (mIndex) {
		case 0:
			if (null != emojiListMode) {
				emojiListMode.resume();
				break;
			}
			return;
		case 1:
			if (emojiIconListMode == null) {
				return;
			}
			emojiIconListMode.resume();
		}

		// report the emoji tab and the shown sub tab
		String content = AppTabList.toTabName(new TabIndex(1, -1));
		StatisticsManager2.getInstance().record(50064, content);
		String subTab = AppTabList.toTabName(new TabIndex(1, mIndex));
		StatisticsManager2.getInstance().record(50065, subTab);
	}

	@Override
	public void release() {
		if (emojiIconListMode != null) {
			emojiIconListMode.release();
			emojiIconListMode = null;
		}
		if (emojiListMode != null) {
			emojiListMode.release();
			emojiListMode = null;
		}
		emojiIconListMode = null;
		emojiListMode = null;
		rootLayout = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (mIndex) {
		case 0:
			return emojiListMode != null && emojiListMode.onKeyDown(keyCode, event);
		case 1:
			return emojiIconListMode != null && emojiIconListMode.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void switchTo(int index) {
		// index is a position among enabled tabs; a position past the end is ignored and leaves
		// mIndex unchanged.
		if (enabledTabIndexes.isEmpty()) {
			return;
		}
		if (index >= enabledTabIndexes.size()) {
			return;
		}
		mIndex = enabledTabIndexes.get(index);
		// The target page reloads and resumes while the other one is stopped, so only one page
		// runs at a time.
		switch (mIndex) {
		case 0:
			if (emojiListMode != null) {
				emojiListMode.loadData();
				emojiListMode.resume();
				emojiListMode.getSortType();
			}
			if (emojiIconListMode != null) {
				emojiIconListMode.stop();
			}
			break;
		case 1:
			if (emojiIconListMode != null) {
				emojiIconListMode.loadData();
				emojiIconListMode.resume();
				emojiIconListMode.getSortType();
			}
			if (emojiListMode != null) {
				emojiListMode.stop();
			}
			break;
		}
	}

	/**
	 * Maps tab 0 to 2 and tab 1 to 1; any other tab gives -1.
	 */
	public static int mapTabToKind(int tab) {
		int kind = -1;
		switch (tab) {
		case 0:
			kind = 2;
			break;
		case 1:
			kind = 1;
			break;
		}
		return kind;
	}

	public final void setColumnCount(int columnCount) {
		// Negative counts are ignored; otherwise the value goes to the list mode of the shown tab.
		if(columnCount >= 0){
			switch (mIndex) {
			case 0 :
				emojiListMode.setLoadType(columnCount);
				break;
			case 1 :
				emojiIconListMode.setLoadType(columnCount);
				break;
			default:
				break;
			}
		}			
	}
}
