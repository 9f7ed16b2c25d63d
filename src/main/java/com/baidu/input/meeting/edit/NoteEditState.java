/*
 * Edit state of the result view, where the user types into a transcript item. A tap focuses the
 * item's EditText, shows its cursor, moves one shared TextWatcher onto it and records the focus
 * position in the edit presenter. Each text change sends the text under the current highlight span
 * back to the presenter. A global layout listener watches the visible window height to detect the
 * soft keyboard: a shrink is reported to the OnSoftKeyListener, and a grow back to the screen
 * bottom ends editing through onFinish. createLayoutListener must run before onEnter, which
 * registers the listener, and onItemClick must run before onFinish or the watcher, since only
 * onItemClick fetches editPresenter.
 */
package com.baidu.input.meeting.edit;

import android.app.Activity;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;

import com.baidu.input.meeting.ResultEditPresenter;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintBean;
import com.baidu.input.meeting.ui.view.NoteEditText;
import com.baidu.input.meeting.ui.view.ResultView;
import com.baidu.input.pub.Global;

import java.util.ArrayList;

/**
 * @desc 编辑状态
 */
public class NoteEditState extends AbsNoteState{

    /**
     * Set in onTextChanged and cleared in afterTextChanged, so the update runs once per real edit
     * and not on other afterTextChanged calls.
     */
    boolean textChanged = false;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Visible frame height from the last layout pass. Each pass compares against it and then
     * overwrites it.
     */
    private int lastWindowHeight;
    /**
     * Last height minus current height: positive when the visible area shrank, as when the
     * keyboard opens; negative when it grew back.
     */
    private int keyboardHeightDiff;

    /**
     * Reused on every layout pass to receive the visible display frame.
     */
    private Rect rect = new Rect();

    /**
     * One TextWatcher instance is shared by every item. These two fields track whether it is
     * attached and to which adapter position, so it is never added twice to the same EditText.
     */
    private boolean textWatcherAttached;
    private int lastEditIndex;

    private ResultEditPresenter editPresenter;

    public interface OnSoftKeyListener{
      void onSoftKey(int height);
    }

    private OnSoftKeyListener softKeyListener;

    /**
     * Result of the latest updateFocusSentence call; focus is moved only when this is true.
     */
    private boolean sentenceMatched;
    public NoteEditState(ResultView resultView) {
        super(resultView);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            textChanged = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(textChanged){
                textChanged = false;
                EditText editText = resultView.getViewFromViewHolder(editPresenter.getFocusPosition());
                if(editText != null) {
                    // Picks the pausing span or the foreground highlight span, depending on the
                    // view's state. getSpanStart and getSpanEnd return -1 when the span is not in
                    // this text, and in that case the update is skipped.
                    SpannableStringBuilder builder = (SpannableStringBuilder) editText.getText();
                    int start;
                    int end;
                    if(resultView.isNotHLState()) {
                        start = builder.getSpanStart(resultView.getPausingSpan());
                        end = builder.getSpanEnd(resultView.getPausingSpan());
                    }else{
                        start = builder.getSpanStart(resultView.getForeSpan());
                        end = builder.getSpanEnd(resultView.getForeSpan());
                    }
                    if(start != -1 && end != -1){
                        VoicePrintBean bean = null;
                        if(resultView.getAdapter()!=null && resultView.getAdapter().getVoicePrints()!=null){
                            ArrayList<VoicePrintBean> infos = resultView.getAdapter().getVoicePrints();
                            // The voice-print list is indexed by adapter position. An out-of-range
                            // focus leaves bean null, so no sentence lookup happens.
                            if(editPresenter.getFocusPosition() >= 0 && editPresenter.getFocusPosition() < infos.size()) {
                                bean = infos.get(editPresenter.getFocusPosition());
                            }
                        }
                        sentenceMatched = editPresenter.updateFocusSentence(builder.subSequence(start, end),bean);
                        Sentence sentence = null;
                        if(bean!=null){
                            sentence = bean.findSentence(editText.getSelectionStart(),editText.getSelectionEnd());
                        }
                        // Focus is reapplied at the span start only when the cursor now sits in a
                        // different sentence from the presenter's focused one and the edited text
                        // matched.
                        if(sentence != null && !sentence.equals(editPresenter.getFocusSentence()) && sentenceMatched){
                            editPresenter.applyFocus(editPresenter.getFocusPosition(),start);
                        }
                    }
                }
            }
        }
    };

    public void setOnSoftKeyListener(OnSoftKeyListener listener){
      this.softKeyListener = listener;
    }

    public void createLayoutListener(){
      // Example: the baseline is 1920. When the keyboard opens, the visible height becomes 1200,
      // the diff is 720 and onSoftKey(1200) fires. When it closes, the height is back to 1920, the
      // diff is -720, and with rect.bottom at the screen height the play control hides and editing
      // finishes.
      layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        public void onGlobalLayout() {

          resultView.getWindowVisibleDisplayFrame(rect);
          keyboardHeightDiff = lastWindowHeight - (rect.bottom - rect.top);
          if(keyboardHeightDiff == 0){
            lastWindowHeight = rect.bottom - rect.top;
          }else if(keyboardHeightDiff < 0 && rect.bottom >= Global.screenHeight){
            // visible area grew back to the screen bottom: soft keyboard was hidden
            resultView.hidePlayControl();
            onFinish();
          }else if(keyboardHeightDiff > 0) {
            if (softKeyListener != null) {
              softKeyListener.onSoftKey(rect.bottom-rect.top);
            }
          }
          lastWindowHeight = rect.bottom - rect.top;
        }
      };
    }

    /**
     * Unregisters the same listener instance that onEnter added, so a later onEnter does not stack
     * a second copy.
     */
    public void removeLayoutListener(){
      resultView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    @Override
    public void onItemClick(View view) {

        // The view's tag must be its Integer adapter position. Any other tag makes this cast fail.
        int tag = (int) view.getTag();

        if(editPresenter == null){
            editPresenter = resultView.getEditPresenter();
        }
        editPresenter.refreshView();

        // getViewFromViewHolder can return null when that position has no bound view, and then the
        // click does nothing more.
        EditText editText = resultView.getViewFromViewHolder(tag);
        if(editText != null){

            setEditCursorVisible(editText,true);
            editText.requestFocus();
            // The first click attaches the watcher. A click on another item moves it off the
            // previous EditText first. A repeat click on the same item leaves it as is.
            if(!textWatcherAttached) {
                textWatcherAttached = true;
                editText.addTextChangedListener(textWatcher);
            }else if(lastEditIndex != tag){
                EditText lastText = resultView.getViewFromViewHolder(lastEditIndex);
                if(lastText != null) {
                    lastText.removeTextChangedListener(textWatcher);
                }
                editText.addTextChangedListener(textWatcher);
            }

            // The cast requires item views to be NoteEditText; the sentence position it carries is
            // stored as the presenter's focus.
            editPresenter.setFocusPosition(tag, ((NoteEditText)editText).getSentencePos());
            lastEditIndex = tag;
        }
    }

    @Override
    public void onFinish() {
        resultView.postEvent(3);
        EditText editTextFinish = resultView.getViewFromViewHolder(editPresenter.getFocusPosition());
        if(editTextFinish != null) {

            setEditCursorVisible(editTextFinish,false);
            // Detaching the watcher and clearing the flag lets the next onItemClick attach it
            // afresh.
            editTextFinish.removeTextChangedListener(textWatcher);
            textWatcherAttached = false;
        }
        resultView.resetResultViewState();
        editPresenter.notifyPositionChanged();

    }

    @Override
    public void onEnter() {
        resultView.getHlSentenceMap().clear();
        if(resultView.getContext() instanceof Activity)
            ((Activity)resultView.getContext()).getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        resultView.hasShowProgressBar(false);
        // The baseline height is recorded before the listener is registered, so the first layout
        // pass compares against the current frame.
        resultView.getWindowVisibleDisplayFrame(rect);
        lastWindowHeight = rect.height();
        resultView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void setEditCursorVisible(EditText editTextFinish, boolean visible) {
        if(editTextFinish != null) {
          editTextFinish.setCursorVisible(visible);
        }
    }
}
