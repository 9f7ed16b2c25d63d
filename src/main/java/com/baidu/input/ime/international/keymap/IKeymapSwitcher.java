package com.baidu.input.ime.international.keymap;

import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.model.IResourceCache;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeymapLoader;

/**
 * Shows the keymaps of one keyboard (the main one, emoji, a secondary panel, AI) and keeps them by
 * keymap code for the size they were built at.
 */
public interface IKeymapSwitcher {

    IResourceCache<KeyMap> getCache();

    IResourceCache<KeymapLoader> getLoaderCache();

    /** The cache slot of a keymap type. */
    byte resolveKeymapType(byte type);

    boolean isInitialized();

    /** True when the size changed, so the keymaps must be built again. */
    boolean resize(int width, int height);

    int getKeyboardWidth();

    int getKeyboardHeight();

    /** Drops the keymaps built so far and shows the current one again. */
    void reload(boolean force, boolean shouldCap);

    /** Drops the keymaps built so far, as after the input type settings changed. */
    void refresh();

    void refresh(Language language);

    /** Makes language current and shows the keymap of its input type. */
    void switchTo(Language language);

    /** Shows the keymap of the current input type. */
    void switchKeymap(boolean force, boolean shouldCap);

    /** True when the keymap shown is not the one of the current input type. */
    boolean shouldSwitch();
}
