/*
 * Builds a scrolling column of ListItemLayout rows, one per phrase group read from Global.imeCore,
 * and handles them: a tap opens that group's phrases, the switch toggles is_open, and a long press
 * offers rename or delete. onClick serves both the two-item menu (which 0 or 1) and the positive
 * buttons of the confirm and name dialogs, told apart by isDeleteMode and isAddMode, while
 * selectedIndex carries the long-pressed row between them. Changes go to editPhraseGroup with mode
 * 1, 2 or 3, and init follows each one except a failed add or rename, refilling
 * activity.groupInfos so row i stays index i.
 */
package com.baidu.input.layout.myphrase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.input.ImeMyPhraseActivity;
import com.baidu.input.R;
import com.baidu.input.manager.TranslateManager;
import com.baidu.input.pref.ListItemLayout;
import com.baidu.input.pref.ListItemListener;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PhraseGPInfo;

import java.util.ArrayList;

/**
 * 短语分组列表，可以编辑分组名称，删除分组，开关分组
 */
public final class MyPhraseGroupView extends ScrollView implements
		DialogInterface.OnClickListener,
		ListItemListener {

	private ImeMyPhraseActivity activity;
	private AlertDialog dialog;
	/**
	 * Row of the last long press; rename and delete both act on activity.groupInfos at this index.
	 */
	private int selectedIndex;
	private EditText nameEdit;
	private boolean isDeleteMode;
	private boolean isAddMode;
	
	public MyPhraseGroupView(Context context) {
		super(context);
		activity = (ImeMyPhraseActivity) context;
	    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public final void onItemClick(int position) {
		PhraseGPInfo gpInfo = activity.groupInfos.get(position);
		activity.initPhraseList(gpInfo.group_id);
	}

	@Override
	public final void onSwitchClick(int position){
		PhraseGPInfo gpInfo = activity.groupInfos.get(position);
		// The flag is flipped on the cached entry, which is then written to the core with mode 1
		// and reloaded.
		gpInfo.is_open = !gpInfo.is_open;
		// In English the cached name is a translation made by init, so the stored name is fetched
		// by gpInfo.index and restored first; otherwise the translation would be written to the
		// core as the group's name.
		if (TranslateManager.getInstance().isEnglish()) {
			PhraseGPInfo stored = new PhraseGPInfo();
			Global.imeCore.PlPhraseGPGetInfo(stored, (short) gpInfo.index);
			gpInfo.word = stored.word;
		}
		Global.imeCore.editPhraseGroup(gpInfo,(byte)1);
		init();
	}

	@Override
	public final void onItemLongClick(int position) {
		selectedIndex = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Order matters: onClick treats which 0 as rename and 1 as delete.
		String[] items = new String[2];
		items[0] = ImeMyPhraseActivity.strings[2];
		items[1] = ImeMyPhraseActivity.strings[1];
		builder.setItems(items, this);
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AlertDialog.Builder builderInner = null;
		// Menu items report 0 and 1 while DialogInterface.BUTTON_POSITIVE is -1, so one switch
		// handles both kinds of callback.
		switch (which) {
		case 0: // edit group
			showGroupEditDialog(false);
			break;
		case 1: // delete group
			isDeleteMode = true;
			// Nothing is deleted yet; the confirm dialog's yes button calls back here with
			// BUTTON_POSITIVE.
			builderInner = new AlertDialog.Builder(activity);
			builderInner.setMessage(ImeMyPhraseActivity.strings[14]);
			builderInner.setPositiveButton(R.string.bt_yes, this);
			builderInner.setNegativeButton(R.string.bt_no, null);
			break;
		case DialogInterface.BUTTON_POSITIVE:
			if (isDeleteMode) {
				PhraseGPInfo gpInfo = activity.groupInfos.get(selectedIndex);
				Global.imeCore.editPhraseGroup(gpInfo,(byte)2);
				init();
				break;
			} else {
				int errorStringIndex = -1;
				// A name must be 1 to 10 characters after trimming and hold no line break: empty
				// gives 23, 11 characters give 22, a break gives 24.
				String groupName = nameEdit.getText().toString().trim();
				if (groupName == null) {
					errorStringIndex = 23;
				} else {
					final int len = groupName.length();
					if (len == 0) {
						errorStringIndex = 23;
					} else if (len > 10) {
						errorStringIndex = 22;
					} else {
						for (int index = 0; index < len; index++) {
							if (groupName.charAt(index) == '\n') {
								errorStringIndex = 24;
								break;
							}
						}
					}
				}

				if (errorStringIndex < 0) {
                    PhraseGPInfo gpInfo;
					byte mode = 1;
					// New groups start open and are added with mode 3; otherwise the selected
					// group is rewritten with mode 1.
					if (isAddMode) {
						gpInfo = new PhraseGPInfo();
						gpInfo.word = groupName;
						gpInfo.is_open = true;
						mode = 3;
					} else {
						gpInfo = activity.groupInfos.get(selectedIndex);
						gpInfo.word = groupName;// 同步进内核
					}
					int ret = Global.imeCore.editPhraseGroup(gpInfo,mode);
					// On failure the list is not reloaded, so a failed rename leaves the new name
					// only in the cached entry until the next init.
					if (ret < 0) {
						if(mode == 3){
							errorStringIndex = 33;
						}else{
							errorStringIndex = 25;
						}
					} else {
						init();
					}
				}

				if (errorStringIndex >= 0) {
					builderInner = new AlertDialog.Builder(activity);
					builderInner
							.setMessage(ImeMyPhraseActivity.strings[errorStringIndex]);
					builderInner.setNeutralButton(R.string.bt_confirm, null);
				}
			}
			break;
		default:
			break;
		}
		// Only menu choice 1 and rejected name entries build a second dialog; it replaces the
		// dialog reference, so clean dismisses the latest one.
		if (builderInner != null) {
			this.dialog = builderInner.create();
			this.dialog.show();
		}
	}

	public final void init() {
		// Old rows are removed first; with zero groups nothing is added back and the view stays
		// empty.
		removeAllViews();
        
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
    	// The list is rebuilt from scratch, so its index i, group.index and row i all match;
    	// onSwitchClick uses group.index to fetch the stored name again.
    	activity.groupInfos = new ArrayList<PhraseGPInfo>();
		int nGroupCnt = Global.imeCore.getPhraseGpCount();

		if (nGroupCnt > 0) {
			synchronized (Global.imeCore) {

				// 取得分组信息
				for (short i = 0; i < nGroupCnt; i++) {
					PhraseGPInfo group = new PhraseGPInfo();
					Global.imeCore.PlPhraseGPGetInfo(group, i);
					if (TranslateManager.getInstance().isEnglish()) {
						group.word = TranslateManager.getInstance().getValue(
								group.word);
					}
					group.index = i;
					// The summary is the text at strings[20] followed by the phrase count, so a
					// count of 5 appends "5".
					group.summary = ImeMyPhraseActivity.strings[20]
							+ group.phrase_cnt;
					activity.groupInfos.add(group);

                    ListItemLayout itemLayout = new ListItemLayout(activity, group);
                    // Each row calls back into this view for its tap, switch and long press.
                    itemLayout.listener = this;
                    itemLayout.enableLongClick();
                    layout.addView(itemLayout);
				}
			}
	        addView(layout);
		}
	}

	public final void clean() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		nameEdit = null;
		activity = null;
	}

	public final void showGroupEditDialog(boolean isAddMode) {
		this.isAddMode = isAddMode;
		isDeleteMode = false;

		TextView nameText = new TextView(activity);
		nameText.setTextSize(Global.fontSize);
		nameText.setText(ImeMyPhraseActivity.strings[11]);

		nameEdit = new EditText(activity);
		nameEdit.setTextSize(Global.fontSize);
		if (!isAddMode) {
			// Rename pre-fills the cached name, which in English is the translated one.
			PhraseGPInfo phraseInfo = activity.groupInfos.get(selectedIndex);
			nameEdit.setText(phraseInfo.word);
		}

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Vertical padding is Global.spacing shifted left by 2, four times the spacing.
		layout.setPadding(Global.sidePadding, Global.spacing << 2, Global.sidePadding,
				Global.spacing << 2);
		layout.addView(nameText);
		layout.addView(nameEdit);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		int titleId = isAddMode ? 9 : 7;
		builder.setTitle(ImeMyPhraseActivity.strings[titleId]);
		builder.setView(layout);
		builder.setPositiveButton(R.string.bt_confirm, this);
		builder.setNegativeButton(R.string.bt_cancel, null);

		dialog = builder.create();
		dialog.show();
	}
}
