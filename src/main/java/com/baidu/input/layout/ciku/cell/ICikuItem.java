package com.baidu.input.layout.ciku.cell;

import android.view.View;

/**
 * A row of the cell lists, bound by {@link CikuAdapter}.
 */
public interface ICikuItem {

	int getType();

	void initView(View convertView, int index, int position, int type);

	void refreshView(View convertView, int position, int type);
}
