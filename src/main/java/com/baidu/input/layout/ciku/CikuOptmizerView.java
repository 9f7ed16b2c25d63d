/*
 * Shows the lexicon management page as a white list without dividers, whose rows are rebuilt by
 * update(). The constructor creates the ListView and a CikuAdapter bound to it. update() must then
 * be called to fill the adapter, and CikuView calls it on resume while this page is current. The
 * rows are, in order, an auto-import toggle, contacts, a "more" entry and a local lexicon entry;
 * the last two launch activities when clicked.
 */
package com.baidu.input.layout.ciku;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.input.ImeCellManActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.layout.ciku.cell.CikuAdapter;
import com.baidu.input.layout.ciku.cell.CikuAutoImportListener;
import com.baidu.input.layout.ciku.cell.CikuItem;
import com.baidu.input.layout.ciku.cell.ContactListener;
import com.baidu.input.layout.ciku.cell.ICikuItem;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

import java.util.ArrayList;

/**
 * 词库优化界面
 * 
 */
public final class CikuOptmizerView extends RelativeLayout {

	private String[] cikuNames;
	// 存储的项
	private ArrayList<ICikuItem> items;
	// 界面管理器
	private CikuAdapter adapter;
	private Context ctx;
	private ListView listView;

	public CikuOptmizerView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		this.ctx = ctx;
		this.setBackgroundColor(Color.parseColor("#FFFFFF"));
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		// Row titles and summaries are taken from this resource array by fixed index (18 and 23 in
		// update()), so the array must hold at least 24 entries.
		cikuNames = Global.getAppContext().getResources().getStringArray(R.array.cikures);

		listView = new ListView(getContext());
		LayoutParams lpContent = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		adapter = new CikuAdapter(ctx, listView);
		adapter.setLayoutId(R.layout.cell_store_item);

		// A transparent cache colour hint keeps the list from painting a solid background while it
		// scrolls over the white layout.
		listView.setCacheColorHint(0x00000000);
		listView.setAdapter(adapter);
		listView.setVerticalScrollBarEnabled(false);
		// 设置无隔断线
		listView.setDividerHeight(0);
		this.addView(listView, lpContent);

	}

	// region 自有方法
	public final void update() {
		// The same list is reused and cleared, so calling update() again rebuilds the four rows
		// instead of appending duplicates.
		if (items == null)
			items = new ArrayList<ICikuItem>();
		else
			items.clear();
		// init item first
		CikuItem tmpItem = null;

		// 自动导入：
		CikuAutoImportListener listener = new CikuAutoImportListener(
				getContext());
		final IPreference defaultPreference = PreferenceManager.defaultPreference;
		// Without the preference store the method stops here, after items was cleared and before
		// setItems, so no new list reaches the adapter.
		if (defaultPreference == null) {
			return;
		}
		// The toggle's checked state comes from the stored auto-import flag and is on when the key
		// has never been written.
		boolean autocikufullflag = defaultPreference.getBoolean(
				PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CIKUAUTOIMPORT), true);
		tmpItem = new CikuItem(getContext(),
				getContext().getString(R.string.ciku_auto_import), null,
				cikuNames[23], autocikufullflag, 1, false,
				listener, 3, false);
		items.add(tmpItem);

		// 联系人:
		ContactListener listenerCon = new ContactListener(getContext());
		tmpItem = new CikuItem(getContext(), cikuNames[18], null, null, false,
				1, false, listenerCon,
				0, true);
		items.add(tmpItem);

		//更多
		OnClickListener moreListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), ImeSubConfigActivity.class);
				// The extras tell ImeSubConfigActivity which settings page to open and what title
				// to show; the usage counter is bumped only when Global.option exists.
				intent.putExtra("settype", (byte) 5);
				intent.putExtra("title", getContext().getString(R.string.ciku_title));
				if (Global.option != null) {
					Global.option.addCount((short) 606);
				}
				getContext().startActivity(intent);
			}

		};

		tmpItem = new CikuItem(getContext(),
				getContext().getString(R.string.ciku_more), null, getContext()
				.getString(R.string.ciku_more_summary), false,
				1, true, moreListener,
				2, true);
		items.add(tmpItem);

		// 本地词库：
		OnClickListener vCellListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), ImeCellManActivity.class);
				// Fixed extras are passed to ImeCellManActivity, and the usage counter is again
				// skipped when Global.option is null.
				intent.putExtra("key", 48424);
				intent.putExtra("index", (byte) 5);
				if (Global.option != null) {
					Global.option.addCount((short) 608);
				}
				getContext().startActivity(intent);
			}

		};
		tmpItem = new CikuItem(getContext(),
				getContext().getString(R.string.ciku_more_localcell), null,
				null, false, 1, true, vCellListener,
				2, true);
		items.add(tmpItem);
		// The adapter receives the list only after all four rows have been added.
		adapter.setItems(items);
	}

	// endregion

}
