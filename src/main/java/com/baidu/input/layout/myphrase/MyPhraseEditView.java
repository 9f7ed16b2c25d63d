/*
 * Lists the phrases of one group as code=word rows and changes them through dialogs. A tap opens a
 * filled edit form, a long press asks to delete, and showEditDialog(true) opens a blank form for a
 * new phrase. Every dialog shares onClick, which tells them apart by isDeleteMode and isAddMode,
 * set when each dialog opens; selectedIndex ties the touched row to activity.phraseInfos. Each
 * change goes to Global.imeCore.editPhrase with mode 1, 2 or 3, init then reloads the list from
 * the core, and a failure is shown in a follow-up dialog picked by a strings index.
 */
package com.baidu.input.layout.myphrase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.input.ImeMyPhraseActivity;
import com.baidu.input.R;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PhraseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 短语列表，点击编辑短语，长按删除短语
 */
public final class MyPhraseEditView extends ListView implements
		DialogInterface.OnClickListener,
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ImeMyPhraseActivity activity;
	private AlertDialog dialog;
	/**
	 * Group whose phrases are shown; each init call sets it and later reloads reuse it.
	 */
	public int groupId;
	/**
	 * Row of the phrase being edited or deleted; checked against phraseInfos.size() before each
	 * use because init can replace the list between the tap and the button press.
	 */
	private int selectedIndex;
	private EditText codeEdit;
	private EditText wordEdit;
	private EditText posEdit;
	/**
	 * Together these decide what the positive button does; showEditDialog clears isDeleteMode and
	 * onItemLongClick sets it.
	 */
	private boolean isDeleteMode;
	private boolean isAddMode;

	public MyPhraseEditView(Context context) {
		super(context);
		activity = (ImeMyPhraseActivity) context;
		this.setOnItemClickListener(this);
		this.setOnItemLongClickListener(this);
		this.setChoiceMode(CHOICE_MODE_MULTIPLE);
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedIndex = position;
		showEditDialog(false);
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Positions past the loaded list are ignored, yet true is still returned, so the long
		// press is consumed and no tap follows.
		if (position < activity.phraseInfos.size()) {
			selectedIndex = position;
			isDeleteMode = true;
			String message = ImeMyPhraseActivity.strings[15];
			PhraseInfo phrase = activity.phraseInfos.get(position);
			String code = phrase.code;
			String word = phrase.word;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			StringBuilder msgBuilder = new StringBuilder();
			msgBuilder.append(message);
			msgBuilder.append('\n');
			msgBuilder.append(code);
			msgBuilder.append('=');
			msgBuilder.append(word);
			builder.setMessage(msgBuilder.toString());
			builder.setPositiveButton(R.string.bt_confirm, this);
			builder.setNegativeButton(R.string.bt_cancel, null);
			dialog = builder.create();
			dialog.show();
		}
		return true;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This listener is registered only on positive buttons; the check keeps any other button
		// from acting.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		int errorStringIndex = -1;
		if (isDeleteMode) {
			if (selectedIndex < activity.phraseInfos.size()) {
				PhraseInfo phrase = activity.phraseInfos.get(selectedIndex);
				Global.imeCore.editPhrase(phrase,(byte)2);
				init(groupId);
			}
		} else {
			// The code is lowercased and trimmed before any check, so " Ab1 " is stored as "ab1".
			String code = codeEdit.getText().toString()
					.toLowerCase(Locale.US).trim();
			String word = wordEdit.getText().toString().trim();
			String posStr = posEdit.getText().toString().trim();
			//校验输入是否合法，合法为-1，否则为具体错误码
			if (code.length() <= 0) {
				errorStringIndex = 16;
			} else if (word.length() <= 0) {
				errorStringIndex = 17;
			} else if (posStr.length() > 0 && posStr.matches("\\d*")) {
				errorStringIndex = checkCode(code);
				if (errorStringIndex < 0) {
					errorStringIndex = checkWord(word);
				}
			} else {
				errorStringIndex = 31;
			}

			if (errorStringIndex < 0) {
				PhraseInfo phrase;
				byte mode = 1;
				if (isAddMode) {
					phrase = new PhraseInfo();
					phrase.group_id = groupId;
					mode = 3;
				} else {
					// If the row has vanished from the reloaded list, the edit is dropped without
					// a message.
					if (selectedIndex < activity.phraseInfos.size()) {
						phrase = activity.phraseInfos.get(selectedIndex);
					} else {
						return;
					}
					// An edit that changes nothing returns without calling the core or showing a
					// dialog.
					if (phrase.code.equals(code) && phrase.word.equals(word)
							&& phrase.pos == Integer.parseInt(posStr)) {
						return;
					}
				}
				// In edit mode this writes into the object held by phraseInfos; the init that
				// follows replaces that list anyway.
				phrase.code = code;
				phrase.word = word;
				phrase.pos = Integer.parseInt(posStr);

				int ret = Global.imeCore.editPhrase(phrase,mode);
				// The list is reloaded before the result is checked, so it shows the core's state
				// even when the call failed.
				init(groupId);

				if (ret < 0) {
					// -10012 has its own message; any other negative result gets one message for
					// adding and another for editing.
					if (ret == -10012) {
						errorStringIndex = 34;
					} else {
						if (mode == 3) {
							errorStringIndex = 32;
						} else {
							errorStringIndex = 21;
						}
					}
				}
			}
		}

		if (errorStringIndex >= 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(ImeMyPhraseActivity.strings[errorStringIndex]);
			builder.setNeutralButton(R.string.bt_confirm, null);
			this.dialog = builder.create();
			this.dialog.show();
		}
	}

	/**
	 * 编码只允许小写字母和数字，最长63个字符
	 */
	private int checkCode(String code) {
		int length = code.length();
		if (length == 0) {
			return 16;
		}
		// Accepted lengths run from 1 to 63, so a 64-character code returns 18.
		if (length > 63) {
			return 18;
		}
		for (int i = 0; i < length; i++) {
			char c = code.charAt(i);
			// Any character outside 0-9 and a-z returns 16, so spaces, punctuation and non-ASCII
			// letters all fail.
			if (c == '\n' || (c < '0' || c > '9') && (c < 'a' || c > 'z')) {
				return 16;
			}
		}
		return -1;
	}

	/**
	 * 短语内容不可换行，最长63个字符
	 */
	private int checkWord(String word) {
		int length = word.length();
		if (length == 0) {
			return 17;
		}
		// A 64-character word returns 19; a line break anywhere returns 17, the same code as an
		// empty word.
		if (length > 63) {
			return 19;
		}
		for (int i = 0; i < length; i++) {
			if (word.charAt(i) == '\n') {
				return 17;
			}
		}
		return -1;
	}

	public final void init(int groupId) {
		this.groupId = groupId;
		// phraseInfos is replaced before loading so that row i of the new adapter matches index i
		// of the list; references to the old list stop tracking the screen.
		activity.phraseInfos = new ArrayList<PhraseInfo>();
		List<String> phraseList = new ArrayList<String>();

		// The count is read before taking the lock, and the per-index reads run inside it.
		int nPhraseCnt = Global.imeCore.getPhraseCount(groupId);
		// 取得短语内容
		synchronized (Global.imeCore) {
			for (int i = 0; i < nPhraseCnt; i++) {
				PhraseInfo phrase = new PhraseInfo();
				Global.imeCore.PlPhraseGetInfo(phrase, i);
				activity.phraseInfos.add(phrase);
				StringBuilder builder = new StringBuilder();
				builder.append(phrase.code);
				builder.append('=');
				builder.append(phrase.word);
				phraseList.add(builder.toString());
			}
		}
		this.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, phraseList));
	}

	public final void clean() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		codeEdit = null;
		wordEdit = null;
		posEdit = null;
		activity = null;
	}

	public final void showEditDialog(boolean isAddMode) {
		isDeleteMode = false;
		this.isAddMode = isAddMode;

		TextView codeText = new TextView(activity);
		// Labels are one size smaller than the fields they describe.
		codeText.setTextSize(Global.fontSize - 1);
		codeText.setText(ImeMyPhraseActivity.strings[12]);

		TextView wordText = new TextView(activity);
		wordText.setTextSize(Global.fontSize - 1);
		wordText.setText(ImeMyPhraseActivity.strings[13]);

		TextView posText = new TextView(activity);
		posText.setTextSize(Global.fontSize - 1);
		posText.setText(ImeMyPhraseActivity.strings[30]);

		codeEdit = new EditText(activity);
		codeEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		codeEdit.setTextSize(Global.fontSize);

		wordEdit = new EditText(activity);
		// The word field stops growing at 100 units scaled by Global.density; the ScrollView
		// around the form lets taller content scroll.
		wordEdit.setMaxHeight((int) (100 * Global.density));
		wordEdit.setTextSize(Global.fontSize);

		posEdit = new EditText(activity);
		posEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Number input with a one-character limit keeps the position to a single digit; onClick
		// still rejects an empty field with 31.
		posEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
		posEdit.setTextSize(Global.fontSize);

		if (!isAddMode) {
			// If the row is gone the form opens blank, and onClick returns without saving if the
			// index is still out of range.
			if (selectedIndex < activity.phraseInfos.size()) {
				PhraseInfo phrase = activity.phraseInfos.get(selectedIndex);
				codeEdit.setText(phrase.code);
				wordEdit.setText(phrase.word);
				posEdit.setText(String.valueOf(phrase.pos));
			}
		} else {
			// A new phrase starts at position 0.
			posEdit.setText(String.valueOf(0));
		}

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(Global.sidePadding, 0, Global.sidePadding, 0);
		layout.addView(codeText);
		layout.addView(codeEdit);
		layout.addView(wordText);
		layout.addView(wordEdit);
		layout.addView(posText);
		layout.addView(posEdit);

		ScrollView scrollPanel = new ScrollView(activity);
		scrollPanel.addView(layout);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		int titleId = isAddMode ? 10 : 8;
		builder.setTitle(ImeMyPhraseActivity.strings[titleId]);
		builder.setView(scrollPanel);
		builder.setPositiveButton(R.string.bt_confirm, this);
		builder.setNegativeButton(R.string.bt_cancel, null);

		dialog = builder.create();
		dialog.show();
	}
}
