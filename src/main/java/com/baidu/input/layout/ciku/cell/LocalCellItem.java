package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.view.View;

import com.baidu.input.pub.CellInfo;

/**
 * Row of an installed cell; its check box shows whether the cell is enabled.
 */
public class LocalCellItem extends CikuItem {
	private final CellInfo cellInfo;

	public LocalCellItem(final Context context, final CharSequence title, final CharSequence desc,
			final CharSequence status, final boolean checked, final int type, final boolean showDivider,
			final View.OnClickListener l, final int widgetType, final boolean rowClickable, CellInfo info) {
		super(context, title, desc, status, checked, type, showDivider, l, widgetType, rowClickable);
		cellInfo = info;
	}

	public CellInfo getCellInfo() {
		return cellInfo;
	}

	@Override
	public void refreshView(View convertView, int position, int type) {
		checked = cellInfo.getEnabled();
		super.refreshView(convertView, position, type);
	}
}
