/*
 * Shows a checkable list of either the activity's groups or the phrases of one group, as
 * activity.inGroupMode decides, and deletes the checked rows in Global.imeCore once the user
 * confirms. Callers build rows with init, settle the selection with prepareCheckedCount, then call
 * showDeleteConfirm. Its positive button lands in onClick, which deletes each entry with mode 2
 * and asks the activity to rebuild its list. Row positions are used as indexes into groupInfos or
 * phraseInfos, so those lists must stay unchanged between init and onClick.
 */
package com.baidu.input.layout.myphrase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.input.ImeMyPhraseActivity;
import com.baidu.input.R;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input.pub.PhraseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-choice list of either phrase groups or phrases, chosen by activity.inGroupMode; after
 * confirmation, the checked rows are deleted in the input core.
 */
public final class MyPhraseDeleterView extends ListView implements
		DialogInterface.OnClickListener {
	private ImeMyPhraseActivity activity;
	/**
	 * Set only by prepareCheckedCount, after which it holds only checked rows; showDeleteConfirm
	 * and onClick both read it, so they act on the selection as it was at that call.
	 */
	private SparseBooleanArray checkedPositions;
	/**
	 * Kept from init so onClick can reload the same group's phrases after deleting.
	 */
	private int groupId;
	private AlertDialog dialog;
	
	public MyPhraseDeleterView(Context context) {
		super(context);
		activity = (ImeMyPhraseActivity) context;
		this.setChoiceMode(CHOICE_MODE_MULTIPLE);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		int length = checkedPositions.size();
		// Each key is a row position, so with groups [A,B,C] and rows 0 and 2 checked, A and C are
		// passed to editPhraseGroup; the whole batch runs under the core's lock.
		synchronized(Global.imeCore){
		for (int i = length-1; i >= 0; i--) {
			int index = checkedPositions.keyAt(i);
			if (activity.inGroupMode) {
				Global.imeCore.editPhraseGroup(activity.groupInfos.get(index),(byte)2);
			} else {
				Global.imeCore.editPhrase(activity.phraseInfos.get(index),(byte)2);
			}
		}}
		// The activity's lists still hold the deleted entries, so they are reloaded from the core.
		if (activity.inGroupMode) {
			activity.initGroupList();
		} else {
			activity.initPhraseList(groupId);
		}
	}

	public final void init(int groupId) {

		this.groupId = groupId;

		final List<String> nameList = new ArrayList<String>();
		int size;

		if (activity.inGroupMode) {
			size = activity.groupInfos.size();
		} else {
			size = activity.phraseInfos.size();
		}

		// Phrase rows read code=word and group rows just the name, in list order, so row i maps to
		// index i of the source list.
		for (int i = 0; i < size; i++) {
			StringBuilder buffer = new StringBuilder();
			if (activity.inGroupMode) {
				PhraseGPInfo gpInfo = activity.groupInfos.get(i);
				buffer.append(gpInfo.word);
			} else {
				PhraseInfo phrase = activity.phraseInfos.get(i);
				buffer.append(phrase.code);
				buffer.append('=');
				buffer.append(phrase.word);
			}
			nameList.add(buffer.toString());
		}

		this.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_multiple_choice, nameList));
	}
	
	public final void clean(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		checkedPositions = null;
		activity = null;
	}

	/**
	 * 准备确认用户所选中的项目个数
	 */
	public final int prepareCheckedCount() {
		int count = 0;

		// The returned map can also keep rows that were checked and then unchecked, with value
		// false. Removing those makes size() the real count, and walking from the end keeps the
		// positions not yet visited valid as entries go.
		checkedPositions = this.getCheckedItemPositions();
		if (checkedPositions != null && checkedPositions.size() > 0) {
			final int size = checkedPositions.size();
			for (int i = size - 1; i >= 0; i--) {
				if (!checkedPositions.valueAt(i)) {
					checkedPositions.delete(checkedPositions.keyAt(i));
				}
			}
			count = checkedPositions.size();
		}
		return count;
	}

	/**
	 * 设定列表所有项目选中状态
	 * type为2全选，为4反选，其余全不选
	 */
	public final void setAllChecked(int type) {
		int count = getCount();
		boolean checked = false;
		if (type == 2) {
			checked = true;
		}
		for (short i = 0; i < count; i++) {
			if (type == 4) {
				checked = !isItemChecked(i);
			}
			this.setItemChecked(i, checked);
		}
	}

	public final void showDeleteConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (checkedPositions != null && checkedPositions.size() > 0) {
			String str;
			if (activity.inGroupMode) {
				str = ImeMyPhraseActivity.strings[28];
			} else {
				str = ImeMyPhraseActivity.strings[27];
			}
			// Only the first '#' is replaced by the count: with 3 rows checked, "x#y" becomes
			// "x3y"; a text without '#' is shown unchanged.
			int pos = str.indexOf('#');
			if (pos >= 0) {
				int count = checkedPositions.size();
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append(str.substring(0, pos));
				strBuilder.append(count);
				strBuilder.append(str.substring(pos + 1));
				str = strBuilder.toString();
			}
			builder.setMessage(str);
			builder.setPositiveButton(R.string.bt_confirm, this);
			builder.setNegativeButton(R.string.bt_cancel, null);
		} else {
			builder.setMessage(ImeMyPhraseActivity.strings[26]);
			builder.setNeutralButton(R.string.bt_confirm, null);
		}
		dialog = builder.create();
		dialog.show();
	}
}
