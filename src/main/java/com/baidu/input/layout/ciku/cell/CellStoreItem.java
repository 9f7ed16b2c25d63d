/*
 * A store list row that ties its download button to the row's CellStoreInfo. Download callbacks
 * find the button through info.extra and the row through the button's tag.
 */
package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.view.View;

import com.baidu.input.R;

public class CellStoreItem extends CikuItem {
	private StoreCellView.CellStoreInfo storeInfo;
	private StoreCellView.CellStoreInfo secondaryInfo;

	public CellStoreItem(final Context context, final CharSequence title, final CharSequence desc,
			final CharSequence status, final boolean sb, final int type, final boolean sc,
			final View.OnClickListener l, final int sd, final boolean se, StoreCellView.CellStoreInfo info,
			StoreCellView.CellStoreInfo sinfo) {
		super(context, title, desc, status, sb, type, sc, l, sd, se);
		storeInfo = info;
		secondaryInfo = sinfo;
	}

	@Override
	public void refreshView(View convertView, int position, int type) {
		super.refreshView(convertView, position, type);
		// A recycled button may still be the extra of the row it showed before. Clearing that link
		// stops the old row's download updates from drawing on this row. storeInfo must be
		// non-null whenever a button exists.
		if (downloadButton != null) {
			Object prev = downloadButton.getTag(R.id.tag_info);
			if (prev instanceof CellStoreItem && prev != this) {
				StoreCellView.CellStoreInfo prevInfo = ((CellStoreItem) prev).storeInfo;
				if (prevInfo != null && prevInfo.extra == downloadButton)
					prevInfo.extra = null;
			}
			downloadButton.setTag(R.id.tag_info, this);
			storeInfo.extra = downloadButton;
		}
		if (clickArea != null)
			clickArea.setTag(R.id.tag_info, this);
	}
	
	public StoreCellView.CellStoreInfo getStoreInfo() {
		return storeInfo;
	}
	
	public StoreCellView.CellStoreInfo getSecondaryInfo() {
		return secondaryInfo;
	}
}
