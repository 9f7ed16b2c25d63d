/*
 * Owns the emotion panel types, built from a configuration, and switches the active one while
 * persisting the last shown type and index. applyConfiguration must run before any switch, because
 * requireType throws for types not yet created. A switch runs openType, then saveLastType, then
 * changeType, which creates the new type before destroying the old one, records the position,
 * notifies listeners and logs. Separately, initInput and finishInput create and release a keyboard
 * input controller whose hide requests are redirected to the emotion search candidate view.
 */
package com.baidu.input.emotion.type;

import android.os.Bundle;
import android.util.SparseArray;

import com.baidu.ActionLogger;
import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.common.storage.Storage;
import com.baidu.input.emotion.cocomodule.EmotionAttribute;
import com.baidu.input.emotion.cocomodule.EmotionConfiguration;
import com.baidu.input.emotion.cocomodule.IEmotion;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.type.ar.ArType;
import com.baidu.input.emotion.type.emoji.EmojiType;
import com.baidu.input.emotion.type.sym.SymType;
import com.baidu.input.emotion.type.tietu.TietuType;
import com.baidu.input.emotion.view.tab.OnTypeSwitchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画面板状态管理类，提供了切换 {@link IEmotionType}的接口实现。
 *
 * Manager for {@link IEmotionType}.
 */

public class EmotionManager {
    /**
     * Static, so it is shared by every manager instance and the last applyConfiguration wins. It
     * is the fallback when no last type has been stored.
     */
    private static int defaultTypeIndex = 0;

    /**
     * Holds at most the four types that createType knows, keyed by type ids 0 to 3.
     */
    private SparseArray<IEmotionType> typeMap = new SparseArray<>(4);
    private List<OnTypeSwitchListener> listeners = new ArrayList<>(2);

    private IEmotionType currentType;
    private IKeyboardInputController inputController;

    public IEmotionType getCurrentType() {
        return currentType;
    }

    public void applyConfiguration(EmotionConfiguration config) {
        for (EmotionAttribute attr : config.getAttributes()) {
            applyAttribute(attr);
        }
        defaultTypeIndex = config.getDefaultType();
    }

    /**
     * createType leaves an existing instance in place, so reapplying a configuration keeps the
     * same object but resets its log flag and selected index.
     */
    private void applyAttribute(EmotionAttribute attr) {
        createType(attr.getType());
        IEmotionType emotionType = requireType(attr.getType());
        emotionType.setLogEnabled(attr.isLogEnabled());
        emotionType.setSelectedIndex(attr.getDefaultIndex());
    }

    /**
     * Reads the persisted last type, falling back to defaultTypeIndex, and opens it at that type's
     * saved index.
     */
    public void restoreLastType() {
        switchToType(getLastType());
    }

    public void switchToType(int type) {
        // Example: for type 3 with logging on and last_ar_index stored as 2, the type opens at
        // position 2. With logging off, it opens at the in-memory selectedIndex instead.
        switchToTypeAt(type, requireType(type).getSavedIndex());
    }

    public void switchToTypeAt(int type, int position) {
        openType(type, position, true, null);
    }

    /**
     * saveIndex controls only whether the position is written through the type; the type id itself
     * is stored every time.
     */
    public void openType(int type, int position, boolean saveIndex, Bundle options) {
        saveLastType(type);
        changeType(requireType(type), position, saveIndex, options);
    }

    private void changeType(IEmotionType type, int position, boolean saveIndex, Bundle options) {
        // Re-opening the current type skips the onCreate/onDestory pair and only updates the
        // index, notifies listeners and logs. On a real change, the new type's onCreate runs
        // before the old type's onDestory.
        if (type != currentType) {
            type.onCreate();
            if (currentType != null) {
                currentType.onDestory();
            }
            currentType = type;
        }

        // Even when requested, saving takes effect only if the type's logging is enabled, as
        // DefaultEmotionType.saveIndex checks.
        if (saveIndex) {
            currentType.saveIndex(position);
        }
        currentType.setSelectedIndex(position);

        // Listeners are notified on every call, including repeated opens of the same type and
        // position.
        notifyListeners(currentType, options);

        logTypeShown(currentType);
    }

    private void logTypeShown(IEmotionType type) {
        // Only types 2 and 0 produce an action log, and only when Macro.ACTION_LOG_ENABLED is set.
        if (type.getType() == 2) {
            if (Macro.ACTION_LOG_ENABLED) {
                ActionLogger.getInstance().log(812);
            }
        } else if (type.getType() == 0) {
            if (Macro.ACTION_LOG_ENABLED) {
                ActionLogger.getInstance().log(810);
            }
        }
    }

    private void saveLastType(int type) {
        Storage.DEFAULT.open("log_emotion")
                .putInt("last_emotion_type", type)
                .apply();
    }

    public void addListener(OnTypeSwitchListener listener) {
        // Duplicate registrations are ignored, so a listener is called once per switch.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void initInput() {
        inputController = ServiceLocator2.get(IInputCore.class)
                .createInputController();
        // Show requests pass through untouched. Hide requests are consumed by returning true, and
        // the emotion search candidate view is shown in their place.
        inputController.addKeymapInterceptor(new IKeyboardInputController.OnKeymapChangeInterceptor() {
            @Override
            public boolean shouldInterceptShow() {
                return false;
            }

            @Override
            public boolean shouldInterceptHide() {
                ServiceLocator2.get(IPanel.class)
                        .getViewSwitchManager()
                        .switchCandView(IEmotion.class,
                                "cand/emotion/search",
                                null);
                return true;
            }
        });

        // After creation, the controller shows the language layout with pref and cloud input
        // turned off.
        inputController.showLanguageLayout();
        inputController.setPrefEnabled(false);
        inputController.setCloudInputEnabled(false);
    }

    public IKeyboardInputController getInputController() {
        return inputController;
    }

    public void finishInput() {
        // The null check lets this run when initInput never ran or has already been undone.
        // Nulling the field makes a second call do nothing.
        if (inputController != null) {
            inputController.restoreAndClear(false);
            inputController = null;
        }
    }

    /**
     * typeMap is kept, so a later switch reuses the same type instances and calls their onCreate
     * again. The input controller is not released here.
     */
    public void destory() {
        if (currentType != null) {
            currentType.onDestory();
            currentType = null;
        }
        listeners.clear();
    }

    private void notifyListeners(IEmotionType type, Bundle options) {
        for (OnTypeSwitchListener listener : listeners) {
            listener.onTypeSwitch(type, options);
        }
    }

    private int getLastType() {
        return Storage.DEFAULT.open("log_emotion")
                .getInt("last_emotion_type", defaultTypeIndex);
    }

    /**
     * Throws IllegalArgumentException for any id that applyConfiguration has not created.
     */
    private IEmotionType requireType(int type) {
        IEmotionType t = typeMap.get(type);
        if (t == null) {
            throw new IllegalArgumentException("Wrong emotion type" + type);
        }
        return t;
    }

    private void createType(int type) {
        if (typeMap.get(type) == null) {
            DefaultEmotionType emotionType;
            // Only ids 0 to 3 are accepted. Any other id throws before anything is stored.
            switch (type) {
                case 0:
                    emotionType = new EmojiType();
                    break;
                case 1:
                    emotionType = new SymType();
                    break;
                case 2:
                    emotionType = new TietuType();
                    break;
                case 3:
                    emotionType = new ArType();
                    break;
                default:
                    throw new IllegalArgumentException("Wrong emotion type" + type);
            }
            typeMap.append(type, emotionType);
        }
    }
}
