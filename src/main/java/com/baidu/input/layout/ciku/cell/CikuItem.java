package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.layout.widget.DownloadButton;

/**
 * A cell list row: title, description and status text, and on the right a widget chosen by
 * widgetType (1 download button, 2 arrow, 3 check box, else none).
 */
public class CikuItem implements ICikuItem {
	protected final Context context;
	protected CharSequence title;
	protected CharSequence desc;
	protected CharSequence status;
	protected boolean checked;
	protected final int type;
	protected final boolean showDivider;
	protected final View.OnClickListener listener;
	protected final int widgetType;
	protected final boolean rowClickable;
	protected int state;

	protected View clickArea;
	protected DownloadButton downloadButton;
	protected CheckBox checkBox;

	public CikuItem(final Context context, final CharSequence title, final CharSequence desc,
			final CharSequence status, final boolean checked, final int type, final boolean showDivider,
			final View.OnClickListener l, final int widgetType, final boolean rowClickable) {
		this.context = context;
		this.title = title;
		this.desc = desc;
		this.status = status;
		this.checked = checked;
		this.type = type;
		this.showDivider = showDivider;
		this.listener = l;
		this.widgetType = widgetType;
		this.rowClickable = rowClickable;
	}

	@Override
	public int getType() {
		return type;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public void initView(View convertView, int index, int position, int type) {
	}

	@Override
	public void refreshView(View convertView, int position, int type) {
		setText(convertView, R.id.cell_title, title);
		setText(convertView, R.id.cell_desc, desc);
		setText(convertView, R.id.cell_status, status);
		setVisible(convertView, R.id.cell_divider, showDivider);
		setVisible(convertView, R.id.cell_arrow, widgetType == 2);

		downloadButton = (DownloadButton) convertView.findViewById(R.id.cell_download);
		if (downloadButton != null) {
			downloadButton.setVisibility(widgetType == 1 ? View.VISIBLE : View.GONE);
			downloadButton.setState(state);
			downloadButton.setOnClickListener(widgetType == 1 ? listener : null);
			if (widgetType != 1) {
				downloadButton = null;
			}
		}
		checkBox = (CheckBox) convertView.findViewById(R.id.cell_check);
		if (checkBox != null) {
			checkBox.setVisibility(widgetType == 3 ? View.VISIBLE : View.GONE);
			checkBox.setChecked(checked);
			checkBox.setTag(this);
			checkBox.setOnClickListener(widgetType == 3 ? listener : null);
		}
		clickArea = convertView;
		convertView.setOnClickListener(rowClickable ? listener : null);
		convertView.setClickable(rowClickable);
	}

	private static void setText(View root, int id, CharSequence text) {
		TextView view = (TextView) root.findViewById(id);
		if (view != null) {
			view.setText(text);
			view.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
	}

	private static void setVisible(View root, int id, boolean visible) {
		View view = root.findViewById(id);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
