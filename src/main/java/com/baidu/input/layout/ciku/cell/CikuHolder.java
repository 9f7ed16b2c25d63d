/*
 * Plain holder for a list row's container layout and its title, description and status text views.
 */
package com.baidu.input.layout.ciku.cell;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * ListView Holder
 */
public class CikuHolder {
	public RelativeLayout containerLayout;
	public TextView titleView;
	public TextView descView;
	public TextView statusView;
}
