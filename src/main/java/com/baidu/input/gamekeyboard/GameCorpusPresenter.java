/*
 * Drives the game corpus panel. It reacts to tab choices, loads the per-game corpus and history
 * through GameCorpusFileManager callbacks, pushes the results into the GameCorpusLayout, and
 * commits chosen phrases into the current editor. Shared state lives in GameCorpusSetting's
 * statics (current uid, tab, record and mode types, edit and focus indices) and in the
 * currentCorpus field, which is filled only when a corpus load returns. The constructor sets the
 * uid and restores the saved record tab, so it must run before start, which then requests both
 * lists. Static helpers derive popup and text sizes from keyboard globals and display density.
 */
package com.baidu.input.gamekeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.baidu.DensityUtils2;
import com.baidu.input.ImeGameCorpusActivity;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.gamekeyboard.corpus.EditGameCorpusWindow;
import com.baidu.input.gamekeyboard.corpus.GameCorpusLayout;
import com.baidu.input.gamekeyboard.listener.ICallback;
import com.baidu.input.gamekeyboard.listener.TabListener;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.StatisticsManager2;

import java.util.Iterator;
import java.util.List;

public class GameCorpusPresenter implements TabListener {

    /**
     * Last corpus bean delivered by a load; the activity launch and the edit window read it. It is
     * null until the first load returns and again after release.
     */
    private GameCorpusBean currentCorpus;
    private final GameCorpusLayout corpusLayout;
    private Context mContext;

    /**
     * Settings are initialised here, so the current uid is the package in use when the presenter
     * is built.
     */
    public GameCorpusPresenter(Context context, GameCorpusLayout layout) {
        mContext = context;
        corpusLayout = layout;
        initSettings();
    }

    private void initSettings() {
        GameCorpusSetting.setCurrentUid(Global.getCurrentPackageName());
        // Restores the last chosen record tab, defaulting to 3, the value for which onTabSelected
        // loads the corpus; setRecordType writes back to the same key.
        int recordType = PreferenceManager.mmkvPreference.getInt("game_corpus_record_tab_type", 3);
        GameCorpusPresenter.setRecordType(recordType);
    }

    /**
     * The tab type is stored before dispatch so later reads of GameCorpusSetting see the new tab.
     * Each branch records a stat event whose value is the uid plus "_2" in tiny-voice state or
     * "_3" otherwise, e.g. "abc_3". Values other than 1 to 4 only store the tab.
     */
    @Override
    public void onTabSelected(int tabType) {
        GameCorpusSetting.setTabType(tabType);
        if (1 == tabType) {
            openGameCorpusActivity();
            StatisticsManager2.getInstance().recordEvent(50163,
                    GameCorpusSetting.getCurrentUid() + "_" + (GameCorpusPresenter.isTinyVoiceState() ? 2 : 3));
        } else if (2 == tabType) {
            // Starting a new entry resets the edit index to the first slot and clears the focus
            // index to -1.
            GameCorpusSetting.setEditIndex(0);
            GameCorpusSetting.setFocusIndex(-1);
            // In tiny-voice state the layout switches to mode 1 inline; otherwise a separate edit
            // window opens with no item.
            if (GameCorpusPresenter.isTinyVoiceState()) {
                if (corpusLayout != null) {
                    corpusLayout.setModeType(1);
                }
            } else {
                openEditWindow(null, -1);
            }
            StatisticsManager2.getInstance().recordEvent(50162,
                    GameCorpusSetting.getCurrentUid() + "_" + (GameCorpusPresenter.isTinyVoiceState() ? 2 : 3));
        } else if (3 == tabType) {
            loadCorpus();
            StatisticsManager2.getInstance().recordEvent(50164,
                    GameCorpusSetting.getCurrentUid() + "_" + (GameCorpusPresenter.isTinyVoiceState() ? 2 : 3));
        } else if (4 == tabType) {
            loadHistory();
            StatisticsManager2.getInstance().recordEvent(50165,
                    GameCorpusSetting.getCurrentUid() + "_" + (GameCorpusPresenter.isTinyVoiceState() ? 2 : 3));
        }
    }

    /**
     * Open game corpus activity.
     */
    public void openGameCorpusActivity() {
        Intent intent = new Intent(mContext, ImeGameCorpusActivity.class);
        // The bean is passed as an extra even when null; the title extra is added only for a
        // non-null corpus.
        intent.putExtra("game_corpus_info", currentCorpus);
        if (currentCorpus != null) {
            intent.putExtra("title", currentCorpus.getTitle());
        }
        // Starting an activity from a non-activity context, such as the input service, needs
        // FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK also clears any existing task for it.
        if (!(mContext instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Start.
     */
    public void start() {
        // The tab resets to the saved record type, and both history and corpus are requested.
        GameCorpusSetting.setTabType(GameCorpusSetting.getRecordType());
        loadHistory();
        loadCorpus();
    }

    /**
     * Reloads only the list matching the saved record type, 3 for the corpus or 4 for history;
     * other values reload nothing. It runs after a successful save or removal in tiny-voice state.
     */
    private void refreshByRecordType() {
        int type = GameCorpusSetting.getRecordType();
        GameCorpusSetting.setTabType(type);
        if (type == 3) {
            loadCorpus();
        } else if (type == 4) {
            loadHistory();
        }
    }

    /**
     * Load history.
     */
    private void loadHistory() {
        // The callback casts its result to GameCorpusBean and hands it to the layout as history;
        // currentCorpus is not touched.
        GameCorpusFileManager.getInstance().loadBeanRawAsync(GameCorpusSetting.getCurrentUid(), new ICallback() {
            @Override
            public void onResult(Object bean) {
                applyHistory((GameCorpusBean) bean);
            }

            public void applyHistory(GameCorpusBean bean) {
                if (corpusLayout != null) {
                    corpusLayout.setContentHistory(bean);
                }
            }
        });
    }

    /**
     * Load corpus.
     */
    private void loadCorpus() {
        // The result is also cached in currentCorpus, which the activity launch and the edit
        // window read later.
        GameCorpusFileManager.getInstance().loadBeanAsync(GameCorpusSetting.getCurrentUid(), new ICallback() {
            @Override
            public void onResult(Object bean) {
                applyCorpus((GameCorpusBean) bean);
            }

            public void applyCorpus(GameCorpusBean bean) {
                currentCorpus = bean;
                if (corpusLayout != null) {
                    corpusLayout.setContentCorpus(bean);
                }
            }
        });
    }

    /**
     * Update corpus.
     *
     * @param corpus the corpus
     * @param newValue the new value
     * @param oldValue the old value
     */
    public void updateCorpus(GameCorpusBean corpus, String newValue, String oldValue) {
        // An empty new value, or one equal to the old value, returns at once, so unchanged edits
        // never reach storage.
        if (TextUtils.isEmpty(newValue) || newValue.equals(oldValue)) {
            return;
        }
        // Editing an existing entry without a bean first loads the corpus and then saves into it.
        // A new entry (empty oldValue) or a given bean is saved at once, even if the bean is null.
        if (corpus == null && !TextUtils.isEmpty(oldValue)) {
            GameCorpusFileManager.getInstance().loadBeanAsync(GameCorpusSetting.getCurrentUid(), new ICallback() {
                @Override
                public void onResult(Object bean) {
                    applyCorpus((GameCorpusBean) bean);
                }

                public void applyCorpus(GameCorpusBean bean) {
                    currentCorpus = bean;
                    saveCorpus(bean, newValue, oldValue);
                }
            });
        } else {
            saveCorpus(corpus, newValue, oldValue);
        }
    }

    private void saveCorpus(GameCorpusBean corpus, String newValue, String oldValue) {
        // The update reports a Boolean; on success in tiny-voice state the visible list is
        // reloaded.
        GameCorpusFileManager.getInstance().updateEntryAsync(corpus, newValue, oldValue, new ICallback() {
            @Override
            public void onResult(Object result) {
                onSaved((Boolean) result);
            }

            public void onSaved(Boolean success) {
                if (success && GameCorpusPresenter.isTinyVoiceState()) {
                    refreshByRecordType();
                }
            }
        });
        // An empty oldValue marks a newly added entry, which is counted under event 50167 straight
        // away, before the update reports back.
        if (TextUtils.isEmpty(oldValue)) {
            StatisticsManager2.getInstance().recordEvent(50167, GameCorpusSetting.getCurrentUid());
        }
    }

    /**
     * Remove corpus.
     *
     * @param corpus the corpus
     */
    public void removeCorpus(GameCorpusBean corpus) {
        // Nothing is removed here: the bean is saved exactly as given, so the caller passes it
        // already without the entry. On success the current package is also recorded as updated.
        GameCorpusFileManager.getInstance().saveBeanAsync(corpus, new ICallback() {
            @Override
            public void onResult(Object result) {
                onRemoved((Boolean) result);
            }

            public void onRemoved(Boolean success) {
                if (success) {
                    if (GameCorpusPresenter.isTinyVoiceState()) {
                        refreshByRecordType();
                    }
                    GameCorpusFileManager.getInstance().recordUpdatedPackage(GameCorpusSetting.getCurrentUid());
                }
            }
        });
    }

    /**
     * Commit text.
     *
     * @param content the content
     */
    public void commitText2(final String content) {
        // Empty text, or a missing input service or event handler, ends the call without
        // committing anything.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (Global.imeService == null || Global.imeService.inputEventHandler == null) {
            return;
        }
        // With the corpus active and the harmony corpus open, up to 30 characters before the
        // cursor are joined with the new content for conversion, e.g. "ab" before the cursor plus
        // "cd" sends "abcd".
        if (GameKeyboardManager.getInstance().isCorpusActive() && GameKeyboardManager.getInstance().isHarmonyCorpusOpen()) {
            final CharSequence textBeforeSelect = Global.imeService.getCurrentInputConnection().getTextBeforeCursor(
                    30, 0);
            String selected = (textBeforeSelect == null ? "" : textBeforeSelect.toString()) + content;
            GameCorpusFileManager.getInstance().convertSelectedText(selected, new ICallback() {
                @Override
                public void onResult(Object result) {
                    onConverted((String) result);
                }

                public void onConverted(String convertText) {
                    // An empty conversion result commits the content unchanged; otherwise the
                    // characters before the cursor are deleted and the converted text is
                    // committed. In the example, 2 characters are deleted and the converted "abcd"
                    // is committed.
                    if (TextUtils.isEmpty(convertText)) {
                        Global.imeService.getCurrentInputConnection().commitText(content, 1);
                    } else {
                        int cursor = textBeforeSelect == null ? 0 : textBeforeSelect.length();
                        Global.imeService.inputEventHandler.deleteAndCommit(cursor, convertText);
                    }
                    onTextCommitted();
                }
            });
        } else {
            // Without the conversion step, the content goes straight through the input event
            // handler.
            Global.imeService.inputEventHandler.commitText(content);
            onTextCommitted();
        }
    }

    private void onTextCommitted() {
        // Follow-up work runs only when the corpus is enabled. Password editors skip history
        // recording, but the delayed editor action still fires, and the stat event follows the
        // record type: 50160 for 3, 50161 for 4.
        if (GameCorpusSetting.getCorpusEnabled()) {
            if (!Global.imeService.isPasswordEditor()) {
                GameKeyboardManager.getInstance().recordCurrentText();
            }
            GameKeyboardManager.getInstance().performEditorActionDelayed();
            if (GameCorpusSetting.getRecordType() == 3) {
                StatisticsManager2.getInstance().recordEvent(50160,
                        GameCorpusSetting.getCurrentUid() + "_" + (GameCorpusPresenter.isTinyVoiceState() ?
                                2 : 3));
            } else if (GameCorpusSetting.getRecordType() == 4) {
                StatisticsManager2.getInstance().recordEvent(50161,
                        GameCorpusSetting.getCurrentUid() + "_" + (GameCorpusPresenter.isTinyVoiceState() ?
                                2 : 3));
            }
        }
    }

    /**
     * Clear history.
     */
    public void clearHistory() {
        // The deletion result is passed to the layout as a Boolean; the in-memory bean is cleared
        // right away, without waiting for that result.
        GameCorpusFileManager.getInstance().deleteFileAsync(new ICallback() {
            @Override
            public void onResult(Object result) {
                onCleared((Boolean) result);
            }

            public void onCleared(Boolean success) {
                if (corpusLayout != null) {
                    corpusLayout.clearHistory(success);
                }
            }
        }, GameCorpusSetting.getCurrentUid());
        GameCorpusFileManager.getInstance().clearCurrentBean();
    }

    /**
     * Uses the live keymap height, falls back to the default height, and gives 0 when neither is
     * positive.
     */
    private static int getMaxWidth() {
        int maxWidth = 0;
        if (Global.keymapHeight > 0) {
            maxWidth = Global.keymapHeight;
        } else if (Global.defaultKeymapHeight > 0) {
            maxWidth = Global.defaultKeymapHeight;
        }
        return maxWidth;
    }

    /**
     * The keymap offset truncated to int, or 0 when it is not positive.
     */
    private static int getMinWidth() {
        int minWidth;
        if (Global.keymapOffset > 0) {
            minWidth = (int) Global.keymapOffset;
        } else {
            minWidth = 0;
        }
        return minWidth;
    }

    /**
     * Get popup width.
     *
     * @return the width
     */
    public static int getPopupWidth() {
        // The width comes from the keyboard height, while the height and offset below both come
        // from the keymap offset.
        return getMaxWidth();
    }

    /**
     * Get popup height.
     *
     * @return the height
     */
    public static int getPopupHeight() {
        return getMinWidth();
    }

    /**
     * Get popup offset.
     *
     * @return the offset
     */
    public static int getPopupOffset() {
        return getMinWidth();
    }

    /**
     * Get row height.
     *
     * @return the height
     */
    public static int getRowHeight() {
        // Fixed dp sizes converted to pixels for the current density.
        return (int) DensityUtils2.dipToPx(151.3d);
    }

    /**
     * Get row padding.
     *
     * @return the padding
     */
    public static int getRowPadding() {
        return (int) DensityUtils2.dipToPxF(5.0F);
    }

    /**
     * Get column width.
     *
     * @return the width
     */
    public static int getColumnWidth() {
        return (int) DensityUtils2.dipToPx(33.4d);
    }

    /**
     * Set record type.
     *
     * @param type the type
     */
    public static void setRecordType(int type) {
        // Updates the in-memory setting and persists it under the key that initSettings reads, so
        // the choice is restored when a new presenter is built.
        GameCorpusSetting.setRecordType(type);
        PreferenceManager.mmkvPreference.putInt("game_corpus_record_tab_type", type).apply();
    }

    /**
     * Open edit window.
     *
     * @param item the item
     * @param focusIndex the focus index
     */
    public void openEditWindow(String item, int focusIndex) {
        // A popup already showing with type 51, the value toggleCorpusPopup passes as popup
        // handler, is dismissed before the edit window is built.
        if (Global.keymapPopupView.getType() == 51) {
            Global.keymapPopupView.dismiss();
        }
        // The window receives the cached corpus and the item to edit, and the shared mode type is
        // set to 1.
        EditGameCorpusWindow window = new EditGameCorpusWindow(mContext);
        window.setEditData(currentCorpus, item);
        GameCorpusSetting.setModeType(1);
    }

    /**
     * Toggle corpus popup.
     */
    public void toggleCorpusPopup() {
        // 快捷词条
        if (Global.keymapPopupView.isShowing()) {
            // A second toggle while the popup shows simply closes it.
            Global.keymapPopupView.dismiss();
        } else {
            // When hidden, the popup takes handler 51 and is shown over the keymap view; in float
            // mode the soft keyboard view is made invisible.
            Global.keymapPopupView.setPopupHandler((byte) 51);
            Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
            if (Global.isFloatMode()) {
                KeyboardFloatingContainer.getInstance(mContext).setSoftViewVisible(View.INVISIBLE);
            }
        }
    }

    /**
     * Reset candidates.
     */
    public static void resetCandidates() {
        if (Global.imeService.inputEventHandler != null) {
            Global.imeService.inputEventHandler.clearCandidates();
        }
    }

    /**
     * Remove empty items.
     *
     * @param list the list
     */
    public static void removeEmptyItems(List<String> list) {
        // Removes null and empty strings in place through the iterator, which avoids a
        // ConcurrentModificationException; the list must support removal.
        if (list != null) {
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String item = iterator.next();
                if (TextUtils.isEmpty(item)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * @return whether show in TinyVoice mode.
     */
    public static boolean isTinyVoiceState() {
        // True when the input service's current state equals its tiny-voice floating candidate
        // state; this decides the stat suffixes and whether editing is inline or in a window.
        return Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState();
    }

    public void release() {
        currentCorpus = null;
    }

    /**
     * Text and button sizes scaled by a quadratic of the display density.
     */
    public static class CorpusDime {
        public static float getTitleSize() {
            return 20.0F * getScale();
        }

        public static float getBodySize() {
            return 18.0F * getScale();
        }

        public static float getHintSize() {
            return 24.0F * getScale();
        }

        public static float getCaptionSize() {
            return 18.0F * getScale();
        }

        public static float getKeyGap() {
            return Global.topOffset;
        }

        public static int getButtonHeight() {
            return (int) (55.0F * getScale());
        }

        /**
         * With density scale 2: 1.4666667 × 2 − 0.24444444 × 4 ≈ 1.956, so the title size is about
         * 39.1 and the button height is 107.
         */
        private static float getScale() {
            return 1.4666667F * Global.getDensityScale()
                    - 0.24444444F * Global.getDensityScale() * Global.getDensityScale();
        }
    }

}
