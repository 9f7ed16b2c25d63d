/*
 * Prepares the two resources a DIY theme preview needs: a ThemeLoader loaded on a new thread by
 * DiyThemeLoadRunnable, and a KeymapLoader resolved either right away or after ResetDefSkinRunner
 * resets the skin. Each completion path stores its result and calls checkPrepareDone, which counts
 * arrivals and reports onPrepareFinished once both have arrived; the report is success only if
 * both loaders are non-null. prepare starts by calling clean, so a handler can be reused. clean
 * frees the theme loader, and it frees the keymap loader only when this class created that loader.
 */
package com.baidu.input.theme.diy;

import android.content.Context;

import com.baidu.input.ime.keymap.AbsKeyMapVoice;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.pub.Global;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.ResetDefSkinRunner;

public class DiyResHandler implements IRunListener, DiyThemeLoadRunnable.IDiyThemeLoadListener {

    private IDiyThemeResPrepare prepareListener;

    private Context mContext;

    private ThemeLoader themeLoader;
    private KeymapLoader keymapLoader;
    private boolean keymapLoaderOwned;

    /**
     * Number of completed loads for the current prepare; reaching 2 means both the theme and the
     * skin have reported.
     */
    private volatile int sleepStat = 0;

    public void prepare(Context context, String url, IDiyThemeResPrepare prepareListener) {
        this.prepareListener = prepareListener;
        if (prepareListener != null) {
            prepareListener.onPrepareStarted();
        }
        // With no context, failure is reported straight after the start callback and nothing is
        // loaded.
        if (context == null) {
            if (prepareListener != null) {
                prepareListener.onPrepareFinished(false);
            }
            return;
        }
        // Clears the previous loaders and resets the counter before the new loads begin.
        clean();
        this.mContext = context;
        startThemeLoad(url);
        startSkinLoad();
    }

    private void startThemeLoad(String url) {
        DiyThemeLoadRunnable runnable;
        // An empty url is treated the same as null.
        if (url == null || url.length() == 0) {
            runnable = new DiyThemeLoadRunnable(null, this);
        } else {
            runnable = new DiyThemeLoadRunnable(url, this);
        }
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void startSkinLoad() {
        // A heterotype skin is first reset to the default skin asynchronously; its result comes
        // back through toUI with what 102.
        if (DiyUtils.isHeterTypeSkin()) {
            ResetDefSkinRunner runner = new ResetDefSkinRunner(this, mContext);
            runner.start();
            DiyUtils.userModeGuidePending = true;
        } else {
            // Otherwise the keymap is resolved at once, and this counts as one of the two
            // arrivals.
            keymapLoader = getNowKeymapLoader();
            if (prepareListener != null) {
                prepareListener.onSkinPrepared(true);
            }
            checkPrepareDone();
        }

    }


    @Override
    public void onLoaded(boolean success, ThemeLoader result) {
        if (success) {
            themeLoader = result;
            if (prepareListener != null) {
                prepareListener.onThemePrepared(true);
            }
        } else {
            themeLoader = null;
            if (prepareListener != null) {
                prepareListener.onThemePrepared(false);
            }
        }
        checkPrepareDone();
    }

    @Override
    public void toUI(int what, int arg) {
        // Only message 102 is handled, and arg 1 means the skin reset succeeded.
        if (102  ==  what) {
            boolean success = (1  ==  arg);
            if (success) {
                keymapLoader = getNowKeymapLoader();
                if (prepareListener != null) {
                    prepareListener.onSkinPrepared(true);
                }
            } else {
                keymapLoader = null;
                if (prepareListener != null) {
                    prepareListener.onSkinPrepared(false);
                }
            }
            checkPrepareDone();
        }
    }

    /**
     * Synchronized because the theme result comes from its own thread while the skin result comes
     * from another path. The counter is reset after reporting, so a later prepare starts from
     * zero.
     */
    private synchronized void checkPrepareDone() {
        sleepStat++;
        if (sleepStat >= 2) {
            if (prepareListener != null) {
                if (themeLoader != null && keymapLoader != null) {
                    prepareListener.onPrepareFinished(true);
                } else {
                    prepareListener.onPrepareFinished(false);
                }
            }
            sleepStat = 0;
        }
    }

    public synchronized void clean() {
        //只清理由本类创建的keymap
        if (keymapLoaderOwned && keymapLoader != null) {
            keymapLoader.clean();
            keymapLoader = null;
            keymapLoaderOwned = false;
        }
        // A borrowed keymap loader is only dropped here, not cleaned, and is left to its owner.
        keymapLoader = null;

        if (themeLoader != null) {
            themeLoader.clean();
            themeLoader = null;
        }
        mContext = null;
        sleepStat = 0;
    }

    public KeymapLoader getKeymapLoader() {
        return keymapLoader;
    }

    public ThemeLoader getThemeLoader() {
        return themeLoader;
    }

    public interface IDiyThemeResPrepare {

        void onPrepareStarted();

        void onThemePrepared(boolean isSuccess);

        void onSkinPrepared(boolean isSuccess);

        void onPrepareFinished(boolean isSuccess);
    }

    /**
     * If a loader is registered for the type, it is borrowed. Type 21 with none registered borrows
     * type 19's loader after the AbsKeyMapVoice check. Any other unregistered type gets a new
     * loader, which this handler owns and later cleans.
     */
    private final KeymapLoader getNowKeymapLoader() {
        KeymapLoader keymapLoader;
        byte mKbType = getNowSkinId();
        if (KeymapLoaderWrapper.getKeymapLoader(mKbType) == null) {
            if (mKbType  ==  21) {
                AbsKeyMapVoice.isKeymapAvailable((byte) 19);
                keymapLoader = KeymapLoaderWrapper.getKeymapLoader(19);
                keymapLoaderOwned = false;
            } else {
                keymapLoader = KeymapLoaderWrapper.createKeymapLoader(mKbType);
                keymapLoaderOwned = true;
            }
        } else {
            keymapLoader = KeymapLoaderWrapper.getKeymapLoader(mKbType);
            keymapLoaderOwned = false;
        }
        return keymapLoader;
    }

    private final byte getNowSkinId() {
        // Pushes the layout id to the input handler before the keymap type is read.
        applyLayoutId();
        return KeyMap.resolveKeymapType(Global.imeService.inputStat.getKeymapType());
    }

    private void applyLayoutId() {
        int layoutId = Global.currentLayoutId;
        if (layoutId  ==  0) {
            //未设置时使用默认值
            layoutId = 1802255;
        }
        // Skipped when the service or its input handler is not available yet; the keymap type is
        // still read below.
        if (Global.imeService != null && Global.imeService.inputEventHandler != null) {
            Global.imeService.inputEventHandler.setLayoutId(layoutId);
        }
    }

}
