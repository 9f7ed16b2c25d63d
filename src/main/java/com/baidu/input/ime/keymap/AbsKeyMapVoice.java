/*
 * Base for voice keymaps: it gathers the rectangles of its voice keys and passes them to a voice
 * handler supplied by the subclass. The constructor registers for PanelChangeEvent and
 * InputMethodHideEvent. Switching to this keymap's type calls startVoice with the previous panel
 * type; leaving it or hiding the input method resets touch state and releases the handler.
 * startVoice sets the voice entrance if none is set, then refreshes the rectangles, builds the
 * configuration and hands over to the handler. clean must run to undo both registrations and
 * detach the handler.
 */
package com.baidu.input.ime.keymap;

import android.graphics.Rect;
import android.view.View;

import com.baidu.ThemeColors;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.params.AbsIniLoader;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.event.PanelChangeEvent;
import com.baidu.input.ime.pubevent.InputMethodHideEvent;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.ime.voicerecognize.ui.ImeVoiceAreaHandler;
import com.baidu.input.pub.Global;

/**
 * The common superclass for voice {@link KeyMap}. Different keymaps have different keys and
 * interactions, which leads to different voice input mode and different configurations.
 */

public abstract class AbsKeyMapVoice<T extends ImeVoiceAreaHandler> extends KeyMap
        implements IPostEvent, AbsVoiceHandler.VoiceRecognizeActiveListener, Runnable {

    /**
     * ARGB default, replaced in the constructor by the theme foreground color when HwTheme is
     * enabled.
     */
    public int highlightColor = 0xff478cff;
    protected int voiceX, voiceY;

    /**
     * Reused across calls; the configuration receives these same Rect objects, so the handler sees
     * any later updates to them.
     */
    protected Rect panelRect, recognizeRect, cancelRect, hintRect;

    protected T voiceHandler;

    // Value passed to startVoice; -1 when not started.
    protected int pressedKey;

    protected AbsKeyMapVoice() {
        panelRect = new Rect();
        recognizeRect = new Rect();
        cancelRect = new Rect();
        hintRect = new Rect();

        pressedKey = -1;
        // Both registrations deliver on the posting thread; clean removes them.
        InnerEventBus.getInstance().register(this, PanelChangeEvent.class, false, 0, ThreadMode.PostThread);
        InnerEventBus.getInstance().register(this, InputMethodHideEvent.class, false, 0, ThreadMode.PostThread);
        if (HwTheme.isEnabled()) {
            highlightColor = ThemeColors.getFgColor();
        }
    }

    public static boolean isKeymapAvailable(byte keymap) {
        String skinFile = KeymapLoader.getSkinFile(keymap);
        // Existence is checked before loadKeymap runs, so the result describes the skin file as it
        // was before loading; the keymap is loaded whatever the result.
        boolean isKeymapAvailable = KeymapLoader.existsAt(AbsIniLoader.getSkinType(), skinFile);
        KeymapLoaderWrapper.loadKeymap(keymap);
        return isKeymapAvailable;
    }

    /**
     * Start voice recognization.
     */
    public void startVoice(int key) {
        pressedKey = key;
        // Sets the entrance only when none is set: key -1 gives entrance 3, any other key gives
        // Integer.MAX_VALUE. When called from onPanelChange, the key is the previous panel type.
        if (VoicePanelEntranceManager.isEntranceNone()) {
            if (pressedKey == -1) {
                VoicePanelEntranceManager.setEntrance(3);
            } else {
                VoicePanelEntranceManager.setEntrance(Integer.MAX_VALUE);
            }
        }
        // Order matters: the panel rect first, then key rects and configuration, then the
        // handler prepares the voice input (onDestroyVoice runs the controller's prepareVoice).
        updateRect(Global.imeService.softKeyboardView.getContainer(), key);
        updateConfiguration();
        voiceHandler.onDestroyVoice();
    }

    /**
     * Update speaking rect.
     *
     * @param v         The container
     * @param pressCode The pressed key code.
     */
    protected void updateRect(View v, int pressCode) {
        // The base version copies only the panel bounds and ignores both arguments; subclasses can
        // override it to use the container and the pressed key.
        panelRect.set(panel.bounds);
    }

    /**
     * Update configuration of {@link #voiceHandler}
     */
    protected void updateConfiguration() {
        byte voiceMode = getVoiceMode();

        // Three textValueIds each fill one rect with their key's bounds, or empty it when that key
        // has no bounds. A rect whose key is absent keeps its value from the previous call. The
        // 983120 key also has its hitBounds emptied.
        if (keys != null) {
            for (KeyParam keyParam : keys) {
                if (keyParam == null)
                    continue;
                if (keyParam.textValueId == 983120) {
                    if (keyParam.keyBounds != null) {
                        keyParam.hitBounds.setEmpty();
                        recognizeRect.set(keyParam.keyBounds);
                    } else
                        recognizeRect.setEmpty();
                }
                if (keyParam.textValueId == 983119) {
                    if (keyParam.keyBounds != null)
                        cancelRect.set(keyParam.keyBounds);
                    else
                        cancelRect.setEmpty();
                }
                if (keyParam.textValueId == 983125) {
                    if (keyParam.keyBounds != null)
                        hintRect.set(keyParam.keyBounds);
                    else
                        hintRect.setEmpty();
                }
            }
        }

        // The subclass creates the configuration; the shared rects and the voice mode read at the
        // start are stored in it before applyConfiguration.
        AbsVoiceHandler.Configuration configuration = createConfiguration();
        configuration.recognizeRect = recognizeRect;
        configuration.cancelRect = cancelRect;
        configuration.hintRect = hintRect;
        configuration.voiceMode = voiceMode;

        voiceHandler.applyConfiguration(configuration);
    }

    @Override
    protected void resetSubList() {
        Global.imeService.keymapState.subListShown = false;
    }

    @Override
    public void clean() {
        super.clean();
        // Casting null selects the setActiveListener overload that takes a
        // VoiceRecognizeActiveListener.
        voiceHandler.setActiveListener((AbsVoiceHandler.VoiceRecognizeActiveListener) null);
        voiceHandler.onPresenterDetach();
        InnerEventBus.getInstance().unregister(this, PanelChangeEvent.class);
        InnerEventBus.getInstance().unregister(this, InputMethodHideEvent.class);
    }

    @Override
    public void onEvent(IEvent event) {
        if (event instanceof InputMethodHideEvent) {
            reset();
            voiceHandler.onRelease();
        } else if (event instanceof PanelChangeEvent) {
            onPanelChange((PanelChangeEvent) event);
        }
    }

    private void onPanelChange(PanelChangeEvent event) {
        // Entering this keymap starts voice with the previous type as the key. Leaving it does the
        // same cleanup as InputMethodHideEvent. A change between two other types is ignored.
        if (event.getCurrentType() == keymapType) {
            startVoice(event.getLastType());
        } else if (event.getLastType() == keymapType) {
            reset();
            voiceHandler.onRelease();
        }
    }

    /**
     * 初始化所有和Touch状态相关的变量
     */
    public void reset() {
        // Marks voice as not started, the same value the constructor sets.
        resetTouchState();
        pressedKey = -1;
    }

    /**
     * Stop recognizing.
     */
    public void stop() {
        voiceHandler.onPresenterPause();
    }

    /**
     * Set relates keys disabled in voice recognition state.
     *
     * @param isVoiceSpeaking if voice recognizer is active
     */
    @Override
    public void onActiveChanged(boolean isVoiceSpeaking) {
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == null)
                    continue;

                // While speaking, every key except 983119 (the key that also supplies cancelRect)
                // is disabled; when speaking ends, all non-null keys are enabled.
                if (isVoiceSpeaking) {
                    if (keys[i].textValueId != 983119) {
                        keys[i].setEnabled(false);
                    }
                } else {
                    keys[i].setEnabled(true);
                }
            }
        }
    }

    /**
     * Get the voice panel handler.
     *
     * @return the voice panel handler
     */
    public ImeVoiceAreaHandler getVoiceHandler() {
        return voiceHandler;
    }

    /**
     * If voice is active
     *
     * @return True for active
     */
    public boolean isVoiceActive() {
        return voiceHandler.isActive();
    }

    /**
     * Create the configuration of voice recognition
     *
     * @return configuration
     */
    protected abstract AbsVoiceHandler.Configuration createConfiguration();

    /**
     * Read at the start of each updateConfiguration and stored as the configuration's voiceMode.
     */
    protected abstract byte getVoiceMode();

}
