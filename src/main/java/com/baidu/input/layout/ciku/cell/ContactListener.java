package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.view.View;

import com.baidu.input.installer.ContactInstaller;

/**
 * Imports the phone contacts into the user words when the contacts row is clicked.
 */
public class ContactListener implements View.OnClickListener {
	private final Context ctx;

	public ContactListener(final Context context) {
		ctx = context;
	}

	@Override
	public void onClick(View v) {
		new ContactInstaller(ctx);
	}
}
