/*
 * A floating note editor: an EditText whose text and cursor are saved as a Note through
 * NoteManager, with buttons that copy, share, search, delete, open settings, or hand off to
 * host-supplied clip-list, note-list and finish listeners. handleIntent registers a local
 * broadcast receiver and loads the note to show. The receiver keeps currentNote in step when that
 * same note is inserted, edited or deleted elsewhere. onExit saves, persists which mode and note
 * to reopen, and unregisters. noteOpt records whether currentNote is already stored, and save()
 * uses it to choose insert, edit or delete.
 */
package com.baidu.input.ime.front;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputStatMac;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.front.note.Note;
import com.baidu.input.ime.front.note.NoteManager;
import com.baidu.input.ime.front.note.NoteUtils;
import android.support.v4.content.LocalBroadcastManager;
import com.baidu.input.ime.front.utils.ClipUtils;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StringUtil;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.CSrcGlobal;

/**
 * Acts as the click listener for every button wired in setupViews; onClick dispatches on the view
 * id.
 */
public class QuickInputView extends RelativeLayout implements View.OnClickListener, IQuickView {

    /**
     * when exiting.
     */
    private boolean exiting = false;

    /**
     * 进入输入模式：
     * 3 ------ 普通模式
     * 2 ------- 笔记模式
     */
    private int entryMode = 3;

    /**
     * Supplied by the host through the setters below and may stay null; onClick skips a null
     * listener, and for the two list listeners it also skips the save() that follows.
     */
    private View.OnClickListener finishListener;
    private View.OnClickListener clipListListener;
    private View.OnClickListener noteListListener;

    /**
     * Extra keys and action names shared with the senders of the local broadcasts handled by
     * noteReceiver; EXTRA_NOTE is also the key createEntryIntent uses.
     */
    private static final String EXTRA_NOTES = "extra_notes";
    private static final String EXTRA_COUNT = "extra_count";
    private static final String EXTRA_NOTE = "extra_note";
    private static final String INSERT_NOTE = "INSERT_NOTE";
    private static final String EDIT_NOTE = "EDIT_NOTE";
    private static final String DELETE_NOTES = "DELETE_NOTES";
    /**
     * setupViews installs this as a LengthFilter on the EditText, capping its content at 1000
     * characters.
     */
    private static final int MAX_INPUT_LENGTH = 1000;
    /**
     * Scale factors for playExitAnimation: 1.0 is the starting size, 1.5 the peak of the list
     * button's swell, and the 0.0 constant serves as the end scale that shrinks a view to nothing.
     */
    private static final float SCALE_ANIMATION_MAX = 1.5f;
    private static final float SCALE_ANIMATION_NORMAL = 1.0f;
    private static final float RORATE_ANIMATION_NORMAL = 0.0f;

    /**
     * 当前笔记类型：
     * NOTE_OPT_INVALID ---------------- 无效笔记
     * NOTE_OPT_UPDATE ----------------- 已保存的笔记
     */
    private int noteOpt = NOTE_OPT_INVALID;

    /**
     * 当前笔记类型：
     */
    private static final int NOTE_OPT_INVALID = 1;
    private static final int NOTE_OPT_UPDATE = 3;

    private RelativeLayout inputContainer;
    private ImageView listButton;
    private ImageView finishButton;

    private ShoujiHintView hintView;

    private PopupWindow popupWindow;
    private EditText inputEdit;
    private Context mContext;
    private IPreference preference;
    /**
     * The note being edited. handleIntent leaves it non-null on return by falling back to an empty
     * note, and save() writes the text and cursor into it before handing it to noteManager.
     */
    private Note currentNote;
    private final NoteManager noteManager;
    /**
     * Both are built on the first playExitAnimation call and reused afterwards. enterAnimation
     * runs on the input container, and its end starts exitAnimation on the list button.
     */
    private Animation enterAnimation;
    private Animation exitAnimation;

    /**
     * Makes register and unRegister idempotent, because handleIntent can run several times before
     * onExit.
     */
    private boolean receiverRegistered = false;
    /**
     * Set by handleIntent. It is cleared by a user edit, a save that wrote something, or any
     * handled button except finish. If it is still true at onExit, a stat count is added for a
     * session without such interaction.
     */
    private boolean statPending;

    public QuickInputView(Context context) {
        this(context, null);
    }

    /**
     * Inflates and wires every view during construction, so all view fields are set before
     * handleIntent or onClick can run.
     */
    public QuickInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        noteManager = NoteManager.getInstance(this.mContext);
        init();
        setupViews();
    }

    /**
     * Listens on the process-local LocalBroadcastManager for the three note actions; handleIntent
     * calls this on every entry, and the flag stops the receiver from being added twice.
     */
    private void register() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(INSERT_NOTE);
            filter.addAction(EDIT_NOTE);
            filter.addAction(DELETE_NOTES);
            LocalBroadcastManager.getInstance(mContext).registerReceiver(noteReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Called from onExit; the flag makes a call without a prior register a no-op.
     */
    private void unRegister() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(noteReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Keeps currentNote in sync with changes made elsewhere, using Note.equals to decide whether a
     * broadcast note is the one being edited. An insert or edit of it swaps in the broadcast copy
     * and marks it stored, so the next save() edits it instead of inserting it again.
     */
    private BroadcastReceiver noteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (INSERT_NOTE.equals(action)) {
                Note note = (Note)intent.getParcelableExtra(EXTRA_NOTE);
                if (currentNote.equals(note)) {
                    currentNote = note;
                    noteOpt = NOTE_OPT_UPDATE;
                }
            } else if (EDIT_NOTE.equals(action)) {
                Note note = (Note)intent.getParcelableExtra(EXTRA_NOTE);
                if (currentNote.equals(note)) {
                    currentNote = note;
                    noteOpt = NOTE_OPT_UPDATE;
                }
            } else if (DELETE_NOTES.equals(action)) {
                int count = intent.getIntExtra(EXTRA_COUNT, 0);
                Parcelable[] results = intent.getParcelableArrayExtra(EXTRA_NOTES);
                // A delete broadcast needs a positive count and a non-empty array; otherwise it is
                // ignored.
                if (count <= 0 || null == results || results.length <= 0) {
                    return;
                }
                // Elements are cast one at a time because the extra arrives as a Parcelable[],
                // which cannot be cast to Note[] as a whole.
                Note[] notes = new Note[results.length];
                for (int i = 0; i < notes.length; i++) {
                    notes[i] = (Note)results[i];
                }
                for (Note note : notes) {
                    // If the edited note is among the deleted ones, the editor resets to a fresh
                    // unsaved empty note with empty text; the first match ends the handler.
                    if (currentNote.equals(note)) {
                        currentNote = NoteUtils.createEmptyNote();
                        noteOpt = NOTE_OPT_INVALID;
                        setInputText("");
                        return;
                    }
                }
            }
        }
    };

    /**
     * Only afterTextChanged acts. It keeps the finish button activated while text is present;
     * setActivated exists from API 11, hence the guard. It also clears statPending to record that
     * the user edited.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(getInputText())) {
                if (RomUtil.isSdkAtLeast11()) {
                    finishButton.setActivated(false);
                }
            } else {
                if (RomUtil.isSdkAtLeast11()) {
                    finishButton.setActivated(true);
                }
            }
            statPending = false;
        }
    };

    /**
     * Clamps an index past the end to the text length; for example, a stored cursor of 12 on a
     * 5-character text becomes 5. Callers must not pass a negative index, and handleIntent
     * converts a negative stored cursor to the text length first.
     */
    private void setInputCursor(int cursorIndex) {
        String input = inputEdit.getText().toString();
        int len = input.length();
        if (cursorIndex > len) {
            cursorIndex = len;
        }
        inputEdit.setSelection(cursorIndex);
        return;
    }

    /**
     * Null or empty input becomes "". The watcher is detached during setText so that loading text
     * programmatically does not clear statPending, and the activated state the watcher would have
     * set is applied here by hand.
     */
    private void setInputText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        inputEdit.removeTextChangedListener(textWatcher);
        inputEdit.setText(text);
        if (TextUtils.isEmpty(text)) {
            if (RomUtil.isSdkAtLeast11()) {
                finishButton.setActivated(false);
            }
        } else {
            if (RomUtil.isSdkAtLeast11()) {
                finishButton.setActivated(true);
            }
        }
        inputEdit.addTextChangedListener(textWatcher);
        updateInputStat();
    }

    private void copyToClipboard(String text) {
        if (!TextUtils.isEmpty(text)) {
            ClipUtils.copyText(mContext, text);
        }
    }

    /**
     * Returns null for empty text or an empty selection. The two selection ends are ordered with
     * min and max because the anchor can sit after the caret; for example, start 7 and end 3 give
     * substring(3, 7).
     */
    private String getSelectedText() {
        String input = inputEdit.getText().toString();
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        int selectStart = inputEdit.getSelectionStart();
        int selectEnd = inputEdit.getSelectionEnd();
        int startIndex = Math.min(selectStart, selectEnd);
        int endIndex = Math.max(selectStart, selectEnd);
        if (startIndex < 0 || endIndex <= startIndex || endIndex > input.length()) {
            return null;
        }
        return input.substring(startIndex, endIndex);
    }

    /**
     * Builds the dialog against this view's window token, but shows it only while
     * FloatWindowManager reports its content as shown.
     */
    private void showDialog(final Context context, int iconRes, int titleRes, int messageRes,
            View contentView, int okRes, DialogInterface.OnClickListener okListener,
            int cancelRes, DialogInterface.OnClickListener cancelListener) {
        final AlertDialog dialog;
        dialog = FrontUtils.createDialogWithResIds(context, getWindowToken(), iconRes, titleRes,
                messageRes, contentView, okRes, okListener, cancelRes, cancelListener);
        if (FloatWindowManager.getInstance(context).isContentShown()) {
            dialog.show();
        }
    }

    // Moves the input stat machine back to its first state once the text has been replaced.
    private void updateInputStat() {
        if (ImePref.inputStatEnabled && Global.imeService != null) {
            InputStatMac inputStat = Global.imeService.inputStat;
            if (inputStat != null && Global.imeService.stateFlags != null && !Global.imeService.stateFlags[2]
                    && (inputStat.primaryMode == 16 || inputStat.primaryMode == 48)) {
                inputStat.setState((byte) 1);
                Global.imeService.stateFlags[2] = false;
                Global.imeService.stateFlags[1] = true;
            }
        }
    }

    /**
     * Binds the shared default preference store that handleIntent, onExit and the finish button
     * read and write.
     */
    public final void init() {
        preference = PreferenceManager.defaultPreference;
    }

    public final void setupViews() {
        LayoutInflater.from(mContext).inflate(R.layout.front_quick_input, this);
        ViewGroup rootView = (ViewGroup)findViewById(R.id.root);
        inputContainer = (RelativeLayout)findViewById(R.id.input_container);
        // Returning true consumes every touch that reaches the root, so none is passed on from it.
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        listButton = (ImageView)findViewById(R.id.btn_list);
        finishButton = (ImageView)findViewById(R.id.btn_right);
        // setActivated is unavailable before API 11, so a plain selector is used there; from API
        // 11 on, the activater drawable follows the activated state set by setInputText and the
        // watcher.
        if (RomUtil.isSdkAtLeast11()) {
            finishButton.setBackgroundResource(R.drawable.front_quickinput_finish_activater);
        } else {
            finishButton.setBackgroundResource(R.drawable.front_quickinput_finish_selector);
        }

        listButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // The text label and the left button share one onClick case.
        findViewById(R.id.text_left).setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(this);

        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_baidu).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_copy).setOnClickListener(this);

        // The watcher is attached before any text is loaded, so setInputText's detach and reattach
        // always pair up.
        inputEdit = (EditText)findViewById(R.id.input);
        inputEdit.addTextChangedListener(textWatcher);
        inputEdit.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(MAX_INPUT_LENGTH)
        });
    }

    /**
     * The entry extra defaults to 1 and is tested both as a bit and by value. Odd entries restore
     * the saved exit mode, reopening the stored note in mode 2. Entries 4 and 2 first save the
     * text still on screen into the old note, then adopt the intent's note: 4 as unsaved and 2 as
     * stored. The result's text and cursor are then loaded.
     */
    @Override
    public final void handleIntent(Intent intent) {
        register();
        
        statPending = true;
        
        // With a null intent, entry stays 1 and takes the restore path below.
        int entry = 1;
        if (null == intent) {
            currentNote = null;
        } else {
            entry = intent.getIntExtra("front_entry_entry", 1);
            if (4 == entry || 2 == entry) {
                // Runs before the next line replaces currentNote, so the edits shown on screen go
                // into the note they belong to.
                save();
            }
            currentNote = (Note)intent.getParcelableExtra(EXTRA_NOTE);
        }
        // A bit test: 1, 3 and other odd values restore, while 2 and 4 have this bit clear.
        if ((entry & 1) != 0) {
            entryMode = preference
                    .getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_QUICKINPUT_EXIT), 3);

            // Mode 3 keeps whatever note the intent carried, or null, and treats it as unsaved.
            if (entryMode == 3) {
                noteOpt = NOTE_OPT_INVALID;
            } else if (entryMode == 2) {
                // Mode 2 looks up the last note by the md5 that onExit stored; if no md5 is
                // stored, currentNote keeps the intent's value.
                String md5 = preference
                        .getString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_QUICKINPUT_NOTE), null);
                if (!TextUtils.isEmpty(md5)) {
                    currentNote = noteManager.get(md5);
                    if (currentNote != null) {
                        noteOpt = NOTE_OPT_UPDATE;
                    }
                }
            }
            inputContainer.setVisibility(VISIBLE);
            exiting = false;
        } else if (4 == entry) {
            inputContainer.setVisibility(VISIBLE);
            exiting = false;
            // save() ran above, before currentNote was replaced by the intent's note.
            noteOpt = NOTE_OPT_INVALID;
        } else if (2 == entry) {
            noteOpt = NOTE_OPT_UPDATE;
        }
        // Covers a null intent, an intent without a note, and an md5 lookup that found nothing.
        if (currentNote == null) {
            currentNote = NoteUtils.createEmptyNote();
            noteOpt = NOTE_OPT_INVALID;
        }
        String source = currentNote.getSource();
        int cursorIndex = currentNote.getCursorPosition();
        // A negative stored cursor means end of text; for example, source "hello" with -1 puts the
        // caret at 5.
        if (cursorIndex < 0) {
            cursorIndex = source.length();
        }
        setInputText(source);
        setInputCursor(cursorIndex);
        // From here on, the session counts as note mode; onExit lowers it to 3 if the text ends up
        // empty and unsaved.
        entryMode = 2;
    }

    /**
     * Builds the intent that handleIntent expects, with the entry code under "front_entry_entry"
     * and the note under EXTRA_NOTE. A null note makes handleIntent fall back to an empty note.
     */
    public static Intent createEntryIntent(int entry, Note note) {
        Intent intent = new Intent();
        intent.putExtra("front_entry_entry", entry);
        intent.putExtra(EXTRA_NOTE, note);
        return intent;
    }

    /**
     * On a configuration change, the popup and the hint are discarded rather than laid out again.
     */
    public final void onConfigureChaned(Configuration newConfig) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        removeHint();
    }

    @Override
    public final void onExit() {
        // save() runs first so that noteOpt reflects whether the note is now stored before the
        // exit mode is chosen.
        save();

        String input = getInputText();
        // Empty text with no stored note leaves nothing to reopen, so the mode drops to 3.
        if (entryMode != 3 && TextUtils.isEmpty(input)
                && noteOpt == NOTE_OPT_INVALID) {
            entryMode = 3;
        }
        preference.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_QUICKINPUT_EXIT),
                entryMode).apply();
        // The md5 is recorded only in note mode; handleIntent uses it to find the note on the next
        // odd entry.
        if (2 == entryMode) {
            preference.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_QUICKINPUT_NOTE),
                    currentNote.getMd5()).apply();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        removeHint();
        unRegister();
        // Counted only if nothing since handleIntent has cleared statPending.
        if (statPending) {
	        if (isStatEnabled()) {
	            Global.option.addCount((short) 534);
	        }
        }

        active = false;
    }

    private boolean isStatEnabled() {
        return Global.isInitialized();
    }

    /**
     * Does nothing unless the text or cursor differs from what currentNote holds. An unsaved note
     * with non-empty text is inserted and becomes stored, while empty text is not saved. A stored
     * note is deleted when its text became empty, for example "abc" cleared to "", and edited
     * otherwise. Content and md5 are cleared before each write.
     */
    private void save() {
        boolean hasChanged = false;
        String input = getInputText();
        int cursorIndex = getCursorIndex();
        if (currentNote != null
                && (!TextUtils.equals(input, currentNote.getSource()) || cursorIndex != currentNote
                        .getCursorPosition())) {

            if (NOTE_OPT_INVALID == noteOpt) {
                if (!TextUtils.isEmpty(input)) {
                    currentNote.setContent(null);
                    currentNote.setMd5(null);

                    currentNote.setSource(input);
                    currentNote.setCursorPosition(cursorIndex);
                    noteManager.insertNote(currentNote);
                    noteOpt = NOTE_OPT_UPDATE;
                    hasChanged = true;
                }
            } else if (NOTE_OPT_UPDATE == noteOpt) {
                if (TextUtils.isEmpty(input)) {
                    currentNote.setContent(null);
                    currentNote.setMd5(null);
                    currentNote.setSource(input);
                    currentNote.setCursorPosition(cursorIndex);
                    currentNote.setOptType(Note.OptType.OPT_DELETED);
                    Note[] noteArr = {currentNote};
                    noteManager.deleteNotes(noteArr);
                    hasChanged = true;
                } else {
                    if (!TextUtils.equals(input, currentNote.getSource())
                            || cursorIndex != currentNote.getCursorPosition()) {
                        currentNote.setContent(null);
                        currentNote.setMd5(null);
                        currentNote.setSource(input);
                        currentNote.setCursorPosition(cursorIndex);
                        currentNote.setOptType(Note.OptType.OPT_UPDATED);
                        noteManager.editNote(currentNote);
                        hasChanged = true;
                    }
                }
            }
            // Only a write made here counts as interaction for the exit stat.
            if (hasChanged) {
            	statPending = false;
            }
        }
    }

    private boolean active;

    /**
     * Dispatches on the view id. Every handled id except btn_right clears statPending, so using
     * any of those buttons counts as interaction.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.text_left:
        case R.id.btn_left:
            if (isStatEnabled()) {
                Global.option.addCount((short) 496);
            }
            if (clipListListener != null) {
                clipListListener.onClick(v);
                // Saves after the host's listener has run, and only when a listener is set.
                save();
            }
            statPending = false;
            break;
        // Records normal mode at once, so the next odd entry does not reopen this note.
        // finishListener is then called unless the exit animation is already running.
        case R.id.btn_right: {
            String input = getInputText();
            if (isStatEnabled()) {
                if (!TextUtils.isEmpty(input)) {
                    Global.option.addCount((short) 442);
                } else {
                    Global.option.addCount((short) 446);
                }
            }
            entryMode = 3;
            preference.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_QUICKINPUT_EXIT),
                    entryMode).apply();

            if (finishListener != null && !exiting) {
                finishListener.onClick(v);
            }
            break;
        }
        case R.id.btn_setting: {
            if (isStatEnabled()) {
                Global.option.addCount((short) 466);
            }
            String extra = null;
            // When active is true, "1" is passed as the extra to the settings target.
            if (active) {
                extra = "1";
            }
            IntentManager.startTarget(mContext, (byte) 55, extra);
            statPending = false;
            break;
        }
        case R.id.btn_list:
            if (isStatEnabled()) {
                Global.option.addCount((short) 496);
            }
            if (noteListListener != null) {
                noteListListener.onClick(v);
                save();
            }
            statPending = false;
            break;
        // Searches the selection if there is one, otherwise the whole text, passed through
        // StringUtil.filterPrintable. Empty text opens the search with an empty query.
        case R.id.btn_baidu: {
            if (isStatEnabled()) {
                Global.option.addCount((short) 460);
            }

            String input = getInputText();
            if (!TextUtils.isEmpty(input)) {
                if (isStatEnabled()) {
                    Global.option.addCount((short) 522);
                    Global.option.addCount((short) 536);
                }
                String selectedText = getSelectedText();
                if (!TextUtils.isEmpty(selectedText)) {
                    openSearch(StringUtil.filterPrintable(selectedText));
                } else {
                    openSearch(StringUtil.filterPrintable(input));
                }
            } else {
                openSearch("");
            }
            statPending = false;
            break;
        }
        // Shares the selection, otherwise the whole text; empty text only shows a failure toast.
        case R.id.btn_share: {
            String inputText = getInputText();
            if (!TextUtils.isEmpty(inputText)) {
                if (isStatEnabled()) {
                    Global.option.addCount((short) 458);
                    Global.option.addCount((short) 536);
                }
                String selectedText = getSelectedText();
                if (!TextUtils.isEmpty(selectedText)) {
                    IntentManager.startTarget(mContext, (byte) 57, selectedText);
                } else {
                    IntentManager.startTarget(mContext, (byte) 57, inputText);
                }
            } else {
                showToast(R.string.front_quickinput_share_fail);
            }
            statPending = false;
            break;
        }
        // Copies the selection, otherwise the whole text, with a different toast for each case;
        // empty text only shows a failure toast.
        case R.id.btn_copy: {

            String inputText = getInputText();
            if (!TextUtils.isEmpty(inputText)) {
                if (isStatEnabled()) {
                    Global.option.addCount((short) 456);
                    Global.option.addCount((short) 536);
                }
                String selectedText = getSelectedText();
                if (!TextUtils.isEmpty(selectedText)) {
                    copyToClipboard(selectedText);
                    showToast(R.string.float_quickinput_copy_selected_content_suceesd);
                } else {
                    copyToClipboard(inputText);
                    showToast(R.string.float_quickinput_copy_content_suceesd);
                }
            } else {
                showToast(R.string.front_quickinput_copy_fail);
            }
            statPending = false;
            break;
        }
        // Without a selection, the dialog offers to clear all text. With one, confirming removes
        // just that range and puts the caret at its start; for example, "hello world" with 5..11
        // selected becomes "hello" with the caret at 5. The bounds are captured when the dialog
        // opens, while the confirm handler re-reads the current text.
        case R.id.btn_delete: {
            String input = getInputText();
            if (!TextUtils.isEmpty(input)) {
                if (isStatEnabled()) {
                    Global.option.addCount((short) 444);
                }
                int selectStart = inputEdit.getSelectionStart();
                int selectEnd = inputEdit.getSelectionEnd();
                final int startIndex = Math.min(selectStart, selectEnd);
                final int endIndex = Math.max(selectStart, selectEnd);
                if (startIndex < 0 || endIndex <= startIndex || endIndex > input.length()) {
                    showDialog(mContext, R.drawable.icon, -1,
                            R.string.front_quickinput_delete_all_warning, null,
                            R.string.bt_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setInputText("");
                                }
                            }, R.string.bt_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    showDialog(mContext, R.drawable.icon, -1,
                            R.string.front_quickinput_delete_warning, null, R.string.bt_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String input = getInputText();
                                    String main = input.substring(0, startIndex);
                                    String sub = input.substring(endIndex);
                                    input = main + sub;
                                    setInputText(input);
                                    setInputCursor(startIndex);
                                }
                            }, R.string.bt_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                showToast(R.string.front_quickinput_delete_fail);
            }
            statPending = false;
            break;
        }
        default:
            break;
        }
    }

    /**
     * Tags the current input source as front-note text in CSrcGlobal; openSearch calls this before
     * starting the search target.
     */
    private void setFrontNoteSource() {
        CSrc currentSrc = new CSrc(CSrc.SubdivisionSource.FRONT_NOTE, CSrc.InputType.TEXT);

        CSrcGlobal.setCurrent(currentSrc);
    }

    private void openSearch(String query) {
        setFrontNoteSource();
        IntentManager.startTarget(mContext, (byte) 53, query);
    }

    /**
     * Ignores non-positive resource ids; otherwise it posts a short, centred toast.
     */
    private void showToast(int resid) {
        if (resid > 0) {
            ToastUtil.postToast(ToastUtil.BDToast.builder(mContext).setGravity(android.view.Gravity.CENTER)
                    .setDuration(Toast.LENGTH_SHORT)
                    .setText(mContext.getResources().getString(resid)).build(), Toast.LENGTH_SHORT);
        }
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    /**
     * Returns the caret position when nothing is selected; with a range selected it returns the
     * text length. For example, "abcdef" with 2..4 selected gives 6, which save() then stores as
     * the cursor.
     */
    private int getCursorIndex() {
        String text = inputEdit.getText().toString();
        int lenght = text.length();
        int cursorIndex = lenght;
        int selectStart = inputEdit.getSelectionStart();
        int selectEnd = inputEdit.getSelectionEnd();
        if (selectStart == selectEnd) {
            cursorIndex = inputEdit.getSelectionStart();
        }
        return cursorIndex;
    }

    public void setFinishOnClickListener(OnClickListener listener) {
        this.finishListener = listener;
    }

    /**
     * The keyboard is requested only if the view actually took focus; SHOW_IMPLICIT marks the
     * request as not explicitly made by the user.
     */
    private void requestInputFocus(View input) {
        if (input.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void showSoftKeyboard() {
        requestInputFocus(inputEdit);
    }

    public void setClipListOnClickListener(View.OnClickListener listener) {
        this.clipListListener = listener;
    }

    public void setNoteOnClickListener(View.OnClickListener listener) {
        this.noteListListener = listener;
    }

    /**
     * Created together with exitAnimation; each playExitAnimation call swaps its delegate so that
     * the cached animation reports to the newest caller.
     */
    private WrappedAnimationListener animationListener;

    /**
     * Forwards each callback to the current delegate. On end, it also restores the list button's
     * normal image, which enterAnimation's start had replaced.
     */
    class WrappedAnimationListener implements Animation.AnimationListener {
        Animation.AnimationListener delegate;

        @Override
        public void onAnimationStart(Animation animation) {
            if (delegate != null) {
                delegate.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (delegate != null) {
                delegate.onAnimationEnd(animation);
            }
            listButton.setImageResource(R.drawable.front_quickinput_list_selector);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (delegate != null) {
                delegate.onAnimationRepeat(animation);
                exiting = false;
            }
        }

        public void setAnimationListener(Animation.AnimationListener l) {
            this.delegate = l;
        }
    };

    /**
     * Runs in two phases. First the input container scales about the list button's centre, 1.1x
     * wider over 81 ms and then down to nothing over 369 ms, and is hidden. Then the list button
     * swells to 1.5x in 99 ms and shrinks to 0 over 200 ms. Only the second phase reports to the
     * given listener.
     */
    public final void playExitAnimation(Animation.AnimationListener listener) {

        // Repeated calls while an exit is running are ignored.
        if (exiting) {
            return;
        }
        exiting = true;

        if (exitAnimation == null) {
            float scale = SCALE_ANIMATION_MAX;
            long duration = 299;
            long firstStepDuration = 99;
            // 299 - 99 gives the 200 ms shrink, which starts once the swell ends.
            long secondStepDuration = duration - firstStepDuration;
            ScaleAnimation amplify = new ScaleAnimation(SCALE_ANIMATION_NORMAL,
                    scale,
                    SCALE_ANIMATION_NORMAL,
                    scale,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            amplify.setDuration(firstStepDuration);

            ScaleAnimation shrink = new ScaleAnimation(SCALE_ANIMATION_NORMAL,
                    RORATE_ANIMATION_NORMAL,
                    SCALE_ANIMATION_NORMAL,
                    RORATE_ANIMATION_NORMAL,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            shrink.setDuration(secondStepDuration);
            shrink.setStartOffset(firstStepDuration);

            AnimationSet mAnimationSet = new AnimationSet(true);
            mAnimationSet.addAnimation(amplify);
            mAnimationSet.addAnimation(shrink);
            mAnimationSet.setDuration(firstStepDuration + secondStepDuration);
            exitAnimation = mAnimationSet;
            animationListener = new WrappedAnimationListener();
            exitAnimation.setAnimationListener(animationListener);

        }

        if (enterAnimation == null) {
            long duration = 450;
            long firstStepDuration = 81;
            // 450 - 81 gives the 369 ms shrink that follows the widening step.
            long secondStepDuration = duration - firstStepDuration;
            // The pivot uses the container's and button's current measured sizes, so the views
            // must already be laid out. It is computed once, when the animation is first built,
            // and reused afterwards.
            int pivotX = inputContainer.getPaddingLeft() + listButton.getLeft()
                    + (listButton.getWidth() / 2);
            int pivotY = inputContainer.getHeight() - FrontUtils.dpToPx(15.0F)
                    - (listButton.getHeight() / 2);

            ScaleAnimation moveToLeft = new ScaleAnimation(SCALE_ANIMATION_NORMAL, 1.1f,
                    SCALE_ANIMATION_NORMAL, SCALE_ANIMATION_NORMAL, pivotX, pivotY);
            moveToLeft.setDuration(firstStepDuration);

            ScaleAnimation shrink = new ScaleAnimation(SCALE_ANIMATION_NORMAL,
                    RORATE_ANIMATION_NORMAL,
                    SCALE_ANIMATION_NORMAL,
                    RORATE_ANIMATION_NORMAL,
                    pivotX,
                    pivotY);
            shrink.setDuration(secondStepDuration);
            shrink.setStartOffset(firstStepDuration);

            AnimationSet mAnimationSet = new AnimationSet(true);
            mAnimationSet.addAnimation(moveToLeft);
            mAnimationSet.addAnimation(shrink);
            mAnimationSet.setDuration(firstStepDuration + secondStepDuration);
            this.enterAnimation = mAnimationSet;

            // On start, this shows the container with the circled list image; on end, it hides the
            // container and chains exitAnimation on the list button.
            enterAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    listButton.setImageResource(R.drawable.front_quickinput_circled_list);
                    inputContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    inputContainer.setVisibility(View.GONE);

                    listButton.startAnimation(exitAnimation);
                }
            });

        }
        // Any running container animation is cleared first. The delegate is set before starting,
        // so this call's listener receives the callbacks of the list button's animation.
        inputContainer.clearAnimation();
        animationListener.setAnimationListener(listener);

        inputContainer.startAnimation(enterAnimation);

    }

    /**
     * Does nothing when no hint is attached; otherwise it detaches the hint, releases it and drops
     * the reference.
     */
    public final void removeHint() {
        if (hintView != null) {
            inputContainer.removeView(hintView);
            hintView.release();
            hintView = null;
        }

    }

}
