/*
 * Holds text waiting to be inserted into the current input field, along with the mode that decides
 * what onAction does with it. start, startWithPrompt, insertText and reset load state and mark the
 * handler non-empty. The first three also build hintData through applyMode, while initData and
 * clear drop everything. onAction either marks the work pending, when it comes from the candidate
 * view, or commits the texts or deletes an ideographic space, but only when sessionId matches the
 * service's fieldId. If that does not succeed, it shows promptText as a toast for some modes.
 */
package com.baidu.input.ime.insert;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 插入文字处理
 */
public class InsertTextHandler {
    /**
     * applyMode builds a paint-text hint only for INSERT_PAINT_TEXT; every other mode gets a URL
     * hint.
     */
    public enum ActionMode {
        INSERT_PAINT_TEXT,
        INSERT_URL,
        DELETE_SPACE,
        INSERT_WECHAT_PIC_PATH;
    }

    /*
     * 文本插入时是否需要检验光标前的字符是否为全角空格
     */
    protected boolean checkSelection = false;

    /**
     * Shown as a toast by onAction when an insert does not succeed.
     */
    protected String promptText;
    /*
     * 当前状态
     */
    protected ActionMode mode = ActionMode.INSERT_URL;

    /**
     * True means nothing is loaded, and isActive then returns false whatever the mode.
     */
    protected boolean empty = true;
    protected List<String> texts;
    /**
     * Set only by onAction from the candidate view, and cleared again by initData.
     */
    public boolean pending = false;
    protected Intent intent;
    /**
     * onAction acts on the field only when this equals Global.imeService.fieldId; clear resets it
     * to 0.
     */
    protected int sessionId;
    /**
     * Rebuilt by applyMode and set to null by initData, so reset leaves it null.
     */
    protected IFloatHintData hintData;
    /**
     * When false, onAction returns at once.
     */
    private boolean enabled = true;

    /**
     * After initData, this marks the handler non-empty in DELETE_SPACE mode, so isActive turns
     * true with no texts. applyMode is not called, so hintData stays null.
     */
    public void reset() {
        initData();
        empty = false;
        mode = ActionMode.DELETE_SPACE;
    }

    /**
     * As reset(), for the input field of the given session.
     */
    public void reset(int sessionId) {
        // The session is set after reset, because reset's initData does not touch sessionId.
        reset();
        setSessionId(sessionId);
    }

    /**
     * Replaces the texts with this single string, reusing the existing list if there is one.
     * checkSelection is false, so commitTexts will not try to remove a space first.
     */
    public void insertText(String str) {
        initData();
        if (texts == null) {
            texts = new ArrayList<>();
        } else {
            texts.clear();
        }
        texts.add(str);
        empty = false;
        checkSelection = false;
        mode = ActionMode.INSERT_PAINT_TEXT;
        applyMode(mode);
    }

    /**
     * Uses the insert_inputhere string as the prompt, which needs Global.imeService to be
     * non-null.
     */
    public void start(List<String> texts, Intent intent, boolean checkSelection, ActionMode mode) {
        startWithPrompt(texts, intent, checkSelection, mode, Global.imeService.getString(R.string.insert_inputhere));
    }

    public void startWithPrompt(List<String> texts, Intent intent, boolean checkSelection, ActionMode mode, String promptText) {
        // Keeps the caller's list rather than a copy, so a later initData or clear also empties
        // that list.
        this.texts = texts;
        this.intent = intent;
        empty = false;
        this.checkSelection = checkSelection;
        this.mode = mode;
        this.promptText = promptText;
        applyMode(mode);
    }

    public boolean isActive() {
        if (empty) {
            return false;
        }

        // DELETE_SPACE is active whenever the handler is non-empty; the other modes also need at
        // least one text.
        if ((mode != ActionMode.DELETE_SPACE && texts != null && texts.size() > 0)
                || mode == ActionMode.DELETE_SPACE) {
            return true;
        }

        return false;
    }

    /**
     * Off while a new input is being started, so no text goes into a field not yet set up.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Unlike initData, this also resets sessionId, so onAction will no longer match the old field.
     */
    public void clear() {
        initData();
        sessionId = 0;
    }

    /**
     * Clears the list in place instead of replacing it, so any holder of the same list sees it
     * emptied.
     */
    public void initData() {
        if (texts != null) {
            texts.clear();
        }
        empty = true;
        intent = null;
        hintData = null;
        pending = false;
    }

    public List<String> getTexts() {
        return texts;
    }

    public final boolean deleteIdeographicSpace(boolean checkSelection) {
        InputConnection ic = Global.imeService.getCurrentInputConnection();
        boolean compFlag = false;
        if (ic != null) {
            ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (et != null) {
                CharSequence text = et.text;
                if (text != null && text.length() > 0) {
                    if (et.selectionStart <= 0) {
                        // At the start of the text there is nothing before the cursor, so only the
                        // following character can be checked.
                        if (checkSelection && et.selectionStart < text.length() && et.text.charAt(et.selectionStart) == '\u3000') {
                            compFlag = ic.deleteSurroundingText(0, 1);
                        }
                    } else if (et.text.charAt(et.selectionStart - 1) == '\u3000') {
                        compFlag = ic.deleteSurroundingText(1, 0);
                    }
                }
            }
        }
        return compFlag;
    }

    public IFloatHintData getHintData() {
        return hintData;
    }

    /**
     * The paint-text hint reads its title through Global.imeService.insertTextHandler instead of
     * from this object's list.
     */
    private void applyMode(ActionMode mode) {
        switch (mode) {
            case INSERT_URL:
                hintData = new FloatHintUrlMode(intent);
                break;
            case INSERT_PAINT_TEXT:
                hintData = new FloatHintPainTextMode();
                break;
            default:
                hintData = new FloatHintUrlMode(intent);
        }
    }

    /**
     * Returns null when the intent has no "url" extra. Otherwise it removes url, ttl_notie and
     * verify_code, and writes res_str, title and content for FloatHintUrlMode. For url "u", code
     * "c", insert_title true and title "T", the list is ["T", "uc"] and content is "u".
     */
    public List<String> parseUrlIntent(Intent intent) {
        List<String> list = null;

        if (intent.getStringExtra("url") != null) {
            String url = intent.getStringExtra("url");
            intent.removeExtra("url");
            String title = intent.getStringExtra("ttl_notie");
            intent.removeExtra("ttl_notie");
            final String code = intent.getStringExtra("verify_code");
            final boolean insertTitle = intent.getBooleanExtra("insert_title", false);

            list = new ArrayList<>();
            // The title comes first, and only when insert_title asks for it and one was given.
            if (insertTitle && title != null) {
                list.add(title);
            }

            if (code != null) {
                list.add(url + code);
                intent.removeExtra("verify_code");
            } else {
                list.add(url);
            }

            // The extra "title" is set even when no title was given, in which case it holds null.
            intent.putExtra("res_str", url);
            intent.putExtra("title", title);
            intent.putExtra("content", url);

        }
        return list;
    }

    /**
     * When prevSpace is set, the texts are committed only if an ideographic space before the
     * cursor was actually deleted. Each text is committed, trimmed when Global.featureFlags[63] is
     * set. Success is judged by whether the first text, trimmed the same way, now appears in the
     * field's extracted text; on success clear runs and true is returned.
     */
    public boolean commitTexts(boolean checked, boolean prevSpace) {
        if ((prevSpace ? deleteIdeographicSpace(false) : true) && texts != null && texts.size() > 0) {
            for (int i = 0; i < texts.size(); i++) {
                String text = texts.get(i);
                if (Global.featureFlags[63]) {
                    text = text.trim();
                }
                Global.imeService.inputEventHandler.commitText(text);
            }

            InputConnection ic = Global.imeService.getCurrentInputConnection();
            if (ic != null) {
                ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
                // INSERT_WECHAT_PIC_PATH skips this check, so in that mode this method always
                // returns false.
                if (mode != ActionMode.INSERT_WECHAT_PIC_PATH) {
                    String text = texts.get(0);
                    if (et != null && et.text != null) {
                        String newText = et.text.toString();
                        // indexOf over the whole field text means the first text found anywhere,
                        // even if it was already there, counts as success.
                        if (text != null && newText.indexOf(Global.featureFlags[63] ? text.trim() : text) >= 0) {
                            clear();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when disabled or inactive. A call from the candidate view only marks the work
     * pending. Otherwise it acts on the current field and, if nothing succeeded, may show the
     * prompt toast.
     */
    public void onAction(boolean fromCandidateView) {

        boolean hasAction = true;

        if (!enabled || !isActive()) {
            return;
        }

        // On this path nothing is committed. DELETE_SPACE and INSERT_WECHAT_PIC_PATH are ignored
        // here, while the other modes set pending and pass 1889 to Global.option.addCount.
        if (fromCandidateView) {

            // 来自候选条时只标记为待处理
            if (mode != ActionMode.INSERT_WECHAT_PIC_PATH && mode != ActionMode.DELETE_SPACE) {
                pending = true;
                if (Global.option != null) {
                    Global.option.addCount(1889);
                }
            }
        } else {
            InputConnection ic = Global.imeService.getCurrentInputConnection();

            // All four checks must pass. A missing connection or extracted text, a TYPE_NULL input
            // type, or a session other than fieldId leaves hasAction true.
            if (null != ic &&
                    ic.getExtractedText(new ExtractedTextRequest(), 0) != null &&
                    Global.inputType != EditorInfo.TYPE_NULL &&
                    sessionId == Global.imeService.fieldId) {

                switch (mode) {
                    case DELETE_SPACE:
                        // fromCandidateView is always false on this path, so only a space before
                        // the cursor is removed.
                        if (deleteIdeographicSpace(fromCandidateView)) {
                            clear();
                        }
                        break;
                    default:
                        // checkSelection is passed as prevSpace, so it decides whether a space
                        // must be deleted before the commit.
                        hasAction = !commitTexts(fromCandidateView, checkSelection);
                        break;
                }
            }

            // Still true when the field checks failed, when commitTexts returned false, or in
            // DELETE_SPACE mode, where the default case shows nothing.
            if (hasAction) {
                switch (mode) {
                    case INSERT_URL:
                    case INSERT_PAINT_TEXT:
                        // For these two modes the toast appears only when Global.option holds a
                        // value above 0 for 1889, the same key the candidate-view path passes to
                        // addCount.
                        if (Global.option.getShort(1889) > 0) {
                            Global.imeService.makeToast(promptText, Toast.LENGTH_SHORT);
                        }
                        break;
                    case INSERT_WECHAT_PIC_PATH:
                        Global.imeService.makeToast(promptText, Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    public boolean getPending() {
        return pending;
    }
}
