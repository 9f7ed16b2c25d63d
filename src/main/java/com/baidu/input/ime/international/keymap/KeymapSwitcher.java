package com.baidu.input.ime.international.keymap;

import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.InputStatMac;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.model.IResourceCache;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.LanguageCompat;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.pub.Global;

/**
 * The keymaps of one keyboard, by keymap code. The main keyboard's switcher sets the input type
 * of the current language in the input state and has the keyboard view load its keymap.
 */
public class KeymapSwitcher implements IKeymapSwitcher {

    /**
     * One slot per keymap id, the KeymapLoader.getKeyCount() ids: the 51 names of R.array.BDSKT
     * and the getExtraKeyCount() ids after them (the more-candidates keymap loads as 33).
     */
    static final int CAPACITY = 56;

    private final ArrayCache<KeyMap> keymaps = new ArrayCache<>();
    private final ArrayCache<KeymapLoader> loaders = new ArrayCache<>();
    private final boolean main;
    private int width;
    private int height;

    KeymapSwitcher(boolean main) {
        this.main = main;
    }

    static final class ArrayCache<T> implements IResourceCache<T> {
        private final Object[] items = new Object[CAPACITY];

        @SuppressWarnings("unchecked")
        @Override
        public T get(int code) {
            return code >= 0 && code < items.length ? (T) items[code] : null;
        }

        @Override
        public boolean put(int code, T value) {
            if (code < 0 || code >= items.length) {
                return false;
            }
            items[code] = value;
            return true;
        }

        @Override
        public int capacity() {
            return items.length;
        }

        void clear() {
            for (int i = 0; i < items.length; i++) {
                items[i] = null;
            }
        }
    }

    @Override
    public IResourceCache<KeyMap> getCache() {
        return keymaps;
    }

    @Override
    public IResourceCache<KeymapLoader> getLoaderCache() {
        return loaders;
    }

    /**
     * The keymap code that SoftKeyboardView.loadKeymap builds for an input state: the English
     * type 17 its 26-key keymap, the handwriting types 37 and 36 the half and full screen
     * keymaps, voice 40 (53) the voice panel, and the states of the symbol group 49 digits, 50
     * emoji, 54 and 55 the Chinese and English symbols, pinyin 33 its 26-key keymap 11
     * (KeyMapSwitcher.toKeymapCode). The other types have the main keymap 0; codes below 32 are
     * keymap codes already.
     */
    @Override
    public byte resolveKeymapType(byte type) {
        switch (type) {
            case 17:
                return 6;
            case 33:
                return 11;
            case 36:
                return 13;
            case 37:
                return 12;
            case 40:
            case 53:
                return 21;
            case 49:
                return 8;
            case 50:
                return 18;
            case 54:
                return 30;
            case 55:
                return 31;
            default:
                return type >= 0 && type < 32 ? type : 0;
        }
    }

    @Override
    public boolean isInitialized() {
        return width > 0 && height > 0;
    }

    @Override
    public boolean resize(int width, int height) {
        if (this.width == width && this.height == height) {
            return false;
        }
        this.width = width;
        this.height = height;
        return true;
    }

    @Override
    public int getKeyboardWidth() {
        return width;
    }

    @Override
    public int getKeyboardHeight() {
        return height;
    }

    @Override
    public void reload(boolean force, boolean shouldCap) {
        clearKeymaps();
        switchKeymap(force, shouldCap);
    }

    /**
     * Brings the keyboard view and the candidate bar up to date with the input (a candidate the
     * bar marked for commit is committed); a key a view left in the handler's current key (a word
     * picked in the more-candidates grid, a long press) is handled first. The cached keymaps stay.
     */
    @Override
    public void refresh() {
        if (main && Global.imeService != null && Global.imeService.softKeyboardView != null) {
            InputEventHandler handler = Global.imeService.inputEventHandler;
            if (handler.currentKey.code != 0) {
                handler.processKeyEvent2();
            } else {
                handler.updateDisplay(true);
            }
        }
    }

    private void clearKeymaps() {
        for (int i = 0; i < keymaps.capacity(); i++) {
            KeyMap keymap = keymaps.get(i);
            if (keymap != null) {
                keymap.clean();
            }
        }
        keymaps.clear();
        loaders.clear();
    }

    @Override
    public void refresh(Language language) {
        if (language == LanguageManager.getInstance().getCurrentLanguage()) {
            clearKeymaps();
        }
    }

    @Override
    public void switchTo(Language language) {
        LanguageManager.getInstance().setCurrentLanguage(language);
        switchKeymap(true, false);
    }

    /**
     * The input state type that the current language's input type asks for; 0 without one.
     */
    private byte currentTypeCode() {
        Language language = LanguageManager.getInstance().getCurrentLanguage();
        InputType type = LanguageManager.getInstance().getLanguageSetting(Global.appContext)
                .getTypeForLanguage(language);
        return type == null ? 0 : LanguageCompat.toLayoutCode(type.getType());
    }

    @Override
    public boolean shouldSwitch() {
        InputStatMac stat = Global.imeService == null ? null : Global.imeService.inputStat;
        return stat != null && currentTypeCode() != stat.inputType;
    }

    @Override
    public void switchKeymap(boolean force, boolean shouldCap) {
        if (!main || Global.imeService == null || Global.imeService.inputStat == null) {
            return;
        }
        InputStatMac stat = Global.imeService.inputStat;
        byte code = currentTypeCode();
        if (code != 0 && (force || code != stat.inputType)) {
            stat.setType(code);
        }
        stat.setShiftState((byte) (shouldCap ? 1 : 0));
        if (Global.imeService.softKeyboardView != null) {
            // Keymap 0 stands for the keymap of the current input type.
            byte state = stat.keymapId != 0 ? stat.keymapId : stat.inputType;
            Global.imeService.softKeyboardView.loadKeymap(resolveKeymapType(state), true);
        }
    }
}
