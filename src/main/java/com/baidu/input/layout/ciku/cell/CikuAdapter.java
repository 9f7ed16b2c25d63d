/*
 * List adapter over ICikuItem rows, where each row builds and refreshes its own view. Every row
 * inflates the single layout from setLayoutId, which must be set before the first getView.
 * initView runs once for each inflated view, and refreshView runs on every bind.
 */
package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Cell list AdapterController
 * 
 */
public class CikuAdapter extends BaseAdapter {
	private ArrayList<ICikuItem> items;
	private Context mContext;
	private AbsListView listView;
	private int layoutId;

	public CikuAdapter(final Context sContext, AbsListView listView) {
		this.mContext = sContext;
		this.items = new ArrayList<ICikuItem>();
		this.listView = listView;
	}

	/**
	 * @return return the list item
	 */
	public ArrayList<ICikuItem> getItems() {
		return this.items;
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * An out-of-range position yields null instead of an exception.
	 */
	public Object getItem(final int position) {
		try {
			return items.get(position);
		} catch (Exception e) {
			return null;
		}
	}

	public long getItemId(final int position) {
		return position;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public int getItemViewType(int position) {
		Object o = getItem(position);
		return o != null ? ((ICikuItem) o).getType() : super
				.getItemViewType(position);
	}

	/**
	 * CellItem get display
	 */
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		Object o = getItem(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// initView runs only on a fresh inflate. A recycled view was already set up for a row
			// of the same type, so it only gets refreshView below.
			if (o != null) {
				ICikuItem item = (ICikuItem) o;
				item.initView(convertView, items.indexOf(item), position,
						type);
			}
		}

		if (o != null) {
			((ICikuItem) o).refreshView(convertView, items.indexOf(o),
					type);
		}
		return convertView;
	}

	public int setItems(final ArrayList<ICikuItem> lst) {
		// A null list is ignored and 0 is returned. Otherwise the given list itself becomes the
		// backing list, so later changes to it show after the next notify.
		if (lst == null)
			return 0;
		items = lst;
		notifyDataSetChanged();
		return items.size();
	}

	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
