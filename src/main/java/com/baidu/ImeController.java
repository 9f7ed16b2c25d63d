package com.baidu;

import com.baidu.input.ime.params.CssLoader;
import com.baidu.input.ime.params.KeymapLoader;

/**
 * Callbacks reached through ServiceLocator3.getController, which is null until init has run.
 */
public interface ImeController {
    void notifyMessage(int attr, String extraMsg);

    void notifyWarning(int attr, String extraMsg);

    void loadKeymap(byte layoutXml, KeymapLoader layoutKeymap);

    void applyLayout(KeymapLoader keymapLoader, byte panelType, int forceLayoutType, CssLoader mCssLoader, KeymapLoader.OutputScale outputScale);

    void onShow();

    void onHide();

    void onCreate();

    void onDestroy();

    void onEvent(byte event, String extraMsg);

    void post(Runnable runnable);
}
