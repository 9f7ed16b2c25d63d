package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Enables or disables the installed cell of the clicked row.
 */
public class LocalCellListener implements View.OnClickListener {
	private ListView listView;
	private CikuAdapter adapter;

	public LocalCellListener(final Context context) {
	}

	public void attach(ListView listView, CikuAdapter adapter) {
		this.listView = listView;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (listView == null || adapter == null) {
			return;
		}
		int position = listView.getPositionForView(v);
		if (position == AdapterView.INVALID_POSITION) {
			return;
		}
		Object item = adapter.getItem(position);
		if (item instanceof LocalCellItem) {
			CellManager.toggleEnabled(((LocalCellItem) item).getCellInfo());
			adapter.notifyDataSetChanged();
		}
	}
}
