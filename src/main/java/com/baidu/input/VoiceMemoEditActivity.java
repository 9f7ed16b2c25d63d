/*
 * Edits an existing voice memo, or creates a new one, made of a trigger phrase and a sentence.
 * onCreate marks the screen active, binds the views and asks the presenter for the memo that
 * matches the "key_id" extra. The presenter answers through initTextContent, which fills the
 * fields. Pressing complete passes the trimmed text, the loaded bean and the new-memo flag to the
 * presenter and closes the screen. An empty sentence closes the screen without saving.
 */
package com.baidu.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ai.contract.IVoiceMemoEditContract;
import com.baidu.input.ai.presenter.VoiceMemoEditPresenter;
import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.pub.Global;

public class VoiceMemoEditActivity extends ImeHomeFinishActivity implements View.OnClickListener, IVoiceMemoEditContract.IView {

    private RelativeLayout backLayout;
    private TextView completeText;
    private EditText triggerPhraseEdit;
    private EditText sentenceEdit;

    private Context mContext;
    private IVoiceMemoEditContract.IPresenter presenter;
    private VoiceMemoBean memoBean;
    /**
     * Stays -1 when the intent has no "key_id" extra, since that is the default passed to
     * getLongExtra.
     */
    private long mId = 0L;
    private boolean isNewMemo = false;

    /**
     * Static, so other code can check whether this screen is open; it is set in onCreate and
     * cleared in onDestroy.
     */
    public static boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        // Saving reads the memo through the core, which the keyboard's destroy closes and drops.
        Global.enableCangJie(this);
        setContentView(R.layout.voice_memo_edit_activity_layout);
        mContext = this;
        setPresenter(new VoiceMemoEditPresenter(this));
        loadMemo();
    }

    private void loadMemo() {
        // The fields are bound before loadMemo, since its result arrives in initTextContent, which
        // writes into them.
        initView();
        Intent intent = getIntent();
        // The memo counts as new only when the intent has no extras at all; extras without
        // "key_id" count as an edit with mId -1.
        if (intent.getExtras() == null) {
            isNewMemo = true;
        } else {
            isNewMemo = false;
        }
        mId = intent.getLongExtra("key_id", -1L);
        presenter.loadMemo(mId);
    }

    @Override
    public void initTextContent(VoiceMemoBean bean) {
        memoBean = bean;
        // A null bean leaves both fields empty, as they are for a new memo.
        if (memoBean != null) {
            if (!TextUtils.isEmpty(memoBean.getReplacePhrase())) {
                triggerPhraseEdit.setText(memoBean.getReplacePhrase());
                // Puts the cursor after the loaded phrase.
                triggerPhraseEdit.setSelection(triggerPhraseEdit.getText().length());
            }
            if (!TextUtils.isEmpty(memoBean.getRealSentence())) {
                sentenceEdit.setText(memoBean.getRealSentence());
            }
        }
    }

    private void initView() {
        triggerPhraseEdit = (EditText) findViewById(R.id.input_trigger_phrase_et);
        sentenceEdit = (EditText) findViewById(R.id.input_sentence_et);
        backLayout = (RelativeLayout) findViewById(R.id.edit_back_rl);
        completeText = (TextView) findViewById(R.id.complete_tv);

        backLayout.setOnClickListener(this);
        completeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!AvoidDoubleClickUtil.isDoubleClick()) {
            int id = v.getId();
            switch (id) {
                case R.id.edit_back_rl:
                    hideInputMethod();
                    finish();
                    break;
                case R.id.complete_tv:
                    // Disabled at once, so a second tap cannot save again before the screen
                    // closes.
                    completeText.setClickable(false);
                    hideInputMethod();
                    String inputPhrase = triggerPhraseEdit.getText().toString().trim();
                    String inputSentence = sentenceEdit.getText().toString().trim();
                    // Example: a sentence of "   " trims to "", so the screen closes and nothing
                    // is saved, even when a phrase was typed.
                    if (TextUtils.isEmpty(inputSentence)) {
                        finish();
                    } else {
                        // memoBean may be null here when no memo was loaded.
                        presenter.saveMemo(memoBean, inputPhrase,
                                inputSentence, isNewMemo);
                        finish();
                    }
                    break;
            }
        }
    }

    private void hideInputMethod() {
        ImeService imeService = Global.imeService;
        if (imeService != null) {
            // requestHideSelf with flags 0 asks the running input method to hide the keyboard.
            imeService.requestHideSelf(0);
        }
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    public void setPresenter(IVoiceMemoEditContract.IPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }
}
