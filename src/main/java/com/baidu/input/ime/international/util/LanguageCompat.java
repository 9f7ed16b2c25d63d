/*
 * Bridges the multi-language settings model and the older flag-and-byte store held in
 * Global.option. The settingStore object loads a serialized LanguageConfig from file, or builds a
 * new one when none can be read, and it saves by first writing both orientations into Option and
 * then serializing the config on a background executor. applyOptions and storeOptions move data
 * between an ILanguageConfigOperation and Option bytes at offset 128 for portrait or 134 for
 * landscape, plus Option.getIndex(i). The remaining static helpers translate between the eight
 * input-type indices 0–7, their Chinese names and integer type codes, search LanguageManager's
 * languages, and write recent input-type preferences.
 */
package com.baidu.input.ime.international.util;

import android.text.TextUtils;

import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.ime.InputStatMac;
import com.baidu.input.ime.KeyMapSwitcher;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.LanguageConfig;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.interfaces.ILanguageSettingStore;
import com.baidu.input.ime.international.model.ILanguageConfigOperation;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageConfigOperationCollector;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 支持多语言改造后的兼容，兼容之前的方式以及使用方式
 */
public class LanguageCompat {
    //在切换到兼容模式后，直接操作 Option
    public static final ILanguageSettingStore settingStore = new ILanguageSettingStore() {
        @Override
        public LanguageConfigOperationCollector load() {
            LanguageConfig l = loadLanguageConfig();
            LanguageConfigOperationCollector c;
            // A null config means the file was missing or unreadable, because loadLanguageConfig
            // swallows every exception; both orientations are then filled in on a fresh, empty
            // config.
            if (l == null) {
                c = LanguageConfigOperationCollector.create(new LanguageConfig());
                if (isLegacyMode()) {
                    applyOptions(c.getPortraitOperation());
                    applyOptions(c.getLandscapeOperation());
                } else {
                    applyDefaultLanguages(c);
                }
            } else {
                // When a stored config exists it is used as it is, and Option is not consulted at
                // all.
                c = LanguageConfigOperationCollector.create(l);
            }
            return c;
        }

        // Option is written synchronously on the caller's thread, so readers of Global.option see
        // the new values at once, while the file write runs later on the executor and may lag
        // behind.
        @Override
        public void save(final LanguageConfigOperationCollector collector) {
            storeOptions(collector.getPortraitOperation());
            storeOptions(collector.getLandscapeOperation());
            RxUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    saveLanguageConfig(collector.getConfig());
                }
            });
        }

        // Only Option is updated here; the serialized config file is left unchanged.
        @Override
        public void saveOperation(ILanguageConfigOperation operation) {
            storeOptions(operation);
        }

        // Repopulates the given operation from the flags and bytes currently held in Option.
        @Override
        public void restore(ILanguageConfigOperation operation) {
            applyOptions(operation);
        }
    };

    /**
     * 是否使用遗留模式，目前支持兼容老版本输入法中输入方式设置的初始化
     *
     * @return 是否使用遗留模式
     */
    private static boolean isLegacyMode() {
        return false;
    }

    /**
     * Both orientations get pinyin on "9键", English on "26键" and voice, all enabled, with zh/拼音
     * current; voice gets a null layout in portrait but "26键" in landscape.
     */
    private static void applyDefaultLanguages(LanguageConfigOperationCollector c) {
        ILanguageConfigOperation o;
        o = c.getPortraitOperation();
        o.addInputType("拼音", "9键", true);
        o.addInputType("英文", "26键", true);
        o.addInputType("语音", null, true);
        o.enable("拼音");
        o.enable("英文");
        o.enable("语音");
        o.setCurrent("zh", "拼音");

        o = c.getLandscapeOperation();
        o.addInputType("拼音", "9键", true);
        o.addInputType("英文", "26键", true);
        o.addInputType("语音", "26键", true);
        o.enable("拼音");
        o.enable("英文");
        o.enable("语音");
        o.setCurrent("zh", "拼音");
    }

    /**
     * Returns null on any failure, including a missing file or an object that is not a
     * LanguageConfig, since the exception is dropped.
     */
    private static LanguageConfig loadLanguageConfig() {
        LanguageConfig config = null;
        try {
            config  = (LanguageConfig) FileUtils.readObject(
                    new File(IntlUtils.getLanguageConfigPath()));
        } catch (Exception e) {
        }
        return config;
    }

    /**
     * Write failures are ignored, so the file can keep older contents while Option already holds
     * the new values.
     */
    private static void saveLanguageConfig(LanguageConfig config) {
        try {
            FileUtils.writeObject(config, new File(IntlUtils.getLanguageConfigPath()));
        } catch (Exception e) {
        }
    }

    /**
     * 判断布局类型是否属于指定的一组布局
     *
     * @param type 值
     * @param isHalf 为 true 时判断第一组，否则判断第二组
     */
    private static boolean isFullScreenType(int type, boolean isHalf) {
        // The first group of four constants is the same set that getLayoutIndex maps to 1; the
        // second group is the set it maps to 2.
        if (isHalf) {
            return type == 33620224 ||
                    type == 33685760 ||
                    type == 33751296 ||
                    type == 33816832;
        }

        return type == 33620480 ||
                type == 33686016 ||
                type == 33751552 ||
                type == 33817088;
    }

    /**
     * 兼容 Global 中的方式为新的方式
     */
    public static byte toLayoutCode(int type) {
        // Unknown types fall through to 0. For example, 33685504 gives 17 and 34078720 gives 39;
        // every result fits in a byte, so the cast keeps the value.
        int result = 0;
        switch (type) {
            case 33619968:
                result = 33;
                break;
            case 33685504:
                result = 17;
                break;
            case 33751040:
                result = 37;
                break;
            case 33816576:
                result = 35;
                break;
            case 33882112:
                result = 34;
                break;
            case 33947648:
                result = 40;
                break;
            case 34013184:
                result = 38;
                break;
            case 34078720:
                result = 39;
                break;
            default:
                break;
        }

        return (byte) result;
    }

    /**
     * Acts as the reverse check of toLayoutCode: matchesLayout(toLayoutCode(t), t) is true for
     * each of the eight types. Codes 36 and 53 are also accepted, for 33751040 and 33947648, and
     * any other code yields false.
     */
    public static boolean matchesLayout(byte code, int type) {
        boolean result = true;

        switch (code) {
            case 17:
                if (type != 33685504) {
                    result = false;
                }
                break;
            case 33:
                if (type != 33619968) {
                    result = false;
                }
                break;
            case 34:
                if (type != 33882112) {
                    result = false;
                }
                break;
            case 35:
                if (type != 33816576) {
                    result = false;
                }
                break;
            case 36:
            case 37:
                if (type != 33751040) {
                    result = false;
                }
                break;
            case 38:
                if (type != 34013184) {
                    result = false;
                }
                break;
            case 39:
                if (type != 34078720) {
                    result = false;
                }
                break;
            case 40:
            case 53:
                if (type != 33947648) {
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public static void applyOptions(ILanguageConfigOperation o) {
        // Option is loaded lazily here; storeOptions has no such step and needs Global.option to
        // be set already.
        if (Global.option == null) {
            Global.option = Option.load();
        }

        boolean isPortrait = o.isPortrait();
        //有多少个半屏字符
        int halfInputIndex = 0;
        //最多支持2种半屏
        String[] halfInputTypeNames = new String[2];
        // 竖屏与横屏的选项起始位置
        int offset = isPortrait ? 128 : 134;

        //8种输入方式
        for (byte i = 0; i < 8; i++) {
            if (!Global.option.getFlag(i)) {
                continue;
            }

            String name = getInputTypeName(i);
            if (name == null) {
                continue;
            }

            boolean hasLanguage = Global.option.getFlag(i);
            // Within the per-type byte, bit 0x10 marks a half-screen type and bit 0 picks the
            // layout: 0 gives "9键" or "半屏", and 1 gives "26键" or "全屏".
            boolean isHalf = (Global.option.getValue(Option.getIndex(i) + offset) & 0x10) ==
                    0x10;

            String keyName;
            if ((Global.option.getValue(Option.getIndex(i) + offset) & 1) == 0) {
                // For indices 4–7 getKeyLayoutName returns null, so those types are added with a
                // null layout name.
                keyName = getKeyLayoutName(i, true);
            } else {
                keyName = getKeyLayoutName(i, false);
            }

            if (TextUtils.isEmpty(name)) {
                continue;
            }

            if (hasLanguage) {
                o.addInputType(name, keyName, true);
                o.enable(name);
            }

            // Only the first two half-screen types in index order are kept; any further ones are
            // ignored.
            if (isHalf && halfInputIndex < 2) {
                halfInputTypeNames[halfInputIndex] = name;
                halfInputIndex++;
            }

            o.setLayoutName(name, keyName);
        }

        // 该选项为 1 时半屏方式倒序存放
        byte index = 8;
        int n = Option.getIndex(index);
        // With the reverse flag set and two names A and B, A goes to slot 1 and B to slot 0; a
        // single name A also lands in slot 1, because 2 - 0 - 1 is 1.
        if (Global.option.getValue(offset + n) == 1) {
            for (int i = 0; i < halfInputIndex; i++) {
                o.setHalfInputType(2- i - 1, halfInputTypeNames[i]);
            }
        } else {
            for (int i = 0; i < halfInputIndex; i++) {
                o.setHalfInputType(i, halfInputTypeNames[i]);
            }
        }
    }

    /**
     * Does nothing when no locales are selected, so Option keeps its old flags rather than having
     * every type disabled.
     */
    public static void storeOptions(ILanguageConfigOperation o) {
        boolean isPortrait = o.isPortrait();

        int optionOffset = isPortrait ? 128 : 134;

        List<String> list = o.getSelectedLocales();
        if (CollectionUtil.isEmpty(list)) {
            return;
        }

        //目前语言中，存在8种输入方式，所以这里是8
        for (byte i = 0; i < 8; i++) {
            int n = Option.getIndex(i);
            String inputTypeName = getInputTypeName(i);
            // Each flag is cleared first, so afterwards only the types whose names appear in the
            // selected list stay enabled.
            Global.option.disable(i);
            //默认不开启，有语言，才开启
            for (String name : list) {
                if (inputTypeName.equals(name)) {
                    Global.option.enable(i);
                }
            }

            boolean hasHalf = o.isHalfInputType(inputTypeName);
            // The byte is rebuilt from zero, so any other bits stored there before are dropped. An
            // empty layout name leaves bit 0 at 0, which applyOptions reads back as "9键" or "半屏".
            int flag = 0;
            if (hasHalf) {
                flag |= 0x10;
            }

            String keyName = o.getLayoutName(inputTypeName);
            if (!TextUtils.isEmpty(keyName)) {
                // "9键" and "半屏" store bit 0 as 0, and any other name, such as "26键", stores 1;
                // this mirrors how applyOptions decodes the bit.
                if (isKeyLayoutName(keyName, true)) {
                    flag &= ~0x01;
                    flag |= 0;
                } else {
                    flag &= ~0x01;
                    flag |= 1;
                }
            }
            Global.option.setByte(optionOffset + n, flag);
        }
    }

    /**
     * storeOptions calls equals on this result for indices 0–7, where it is never null; any other
     * index returns null.
     */
    public static String getInputTypeName(int index) {
        switch (index) {
            case 0:
                return "拼音";
            case 1:
                return "英文";
            case 2:
                return "手写";
            case 3:
                return "五笔";
            case 4:
                return "笔画";
            case 5:
                return "语音";
            case 6:
                return "注音";
            case 7:
                return "仓颉";
        }

        return null;
    }

    /**
     * This is the inverse of getInputTypeIndex for the eight codes; an unknown index returns 0.
     */
    public static int getInputTypeCode(int index) {
        switch (index) {
            case 0:
                return 33619968;
            case 1:
                return 33685504;
            case 2:
                return 33751040;
            case 3:
                return 33816576;
            case 4:
                return 33882112;
            case 5:
                return 33947648;
            case 6:
                return 34013184;
            case 7:
                return 34078720;
        }

        return 0;
    }

    /**
     * Returns -1 for any code outside the eight; saveInputTypePrefs uses -1 to skip the stat
     * write.
     */
    public static byte getInputTypeIndex(int code) {
        switch (code) {
            case 33619968:
                return 0;
            case 33685504:
                return 1;
            case 33751040:
                return 2;
            case 33816576:
                return 3;
            case 33882112:
                return 4;
            case 33947648:
                return 5;
            case 34013184:
                return 6;
            case 34078720:
                return 7;
        }

        return -1;
    }

    /**
     * Returns 1 for the first group and 2 for the second, matching isFullScreenType with isHalf
     * true and false respectively; anything else returns -1.
     */
    public static byte getLayoutIndex(int code) {
        switch (code) {
            case 33620224:
            case 33685760:
            case 33751296:
            case 33816832:
                return 1;
            case 33620480:
            case 33686016:
            case 33751552:
            case 33817088:
                return 2;
        }

        return -1;
    }

    /**
     * Performs a linear search that returns the first language whose locale equals the argument,
     * skipping null entries.
     */
    public static Language findLanguage(String language) {
        List<Language> languages = LanguageManager.getInstance().getLanguages();
        if (CollectionUtil.isEmpty(languages) || language == null) {
            return null;
        }

        for (Language l : languages) {
            if (l == null) {
                continue;
            }
            if (language.equals(l.getLocale())) {
                return l;
            }
        }

        return null;
    }

    /**
     * The byte is an index from 0 to 7 that is turned into a type code first; an out-of-range
     * index gives code 0, which matches only an input type whose type is 0.
     */
    public static InputType findInputTypeByCode(Language language, byte type) {
        if (language == null) {
            return null;
        }

        List<InputType> types = language.getInputTypes();
        if (CollectionUtil.isEmpty(types)) {
            return null;
        }

        for (InputType t : types) {
            if (t == null) {
                continue;
            }
            if (getInputTypeCode(type) == t.getType()) {
                return t;
            }
        }

        return null;
    }

    public static InputType findInputTypeByLocale(Language language, String locale) {
        if (language == null || locale == null) {
            return null;
        }

        List<InputType> types = language.getInputTypes();
        if (CollectionUtil.isEmpty(types)) {
            return null;
        }

        for (InputType t : types) {
            if (t == null) {
                continue;
            }
            if (locale.equals(t.getLocale())) {
                return t;
            }
        }

        return null;
    }

    /**
     * The code is compared with getLayoutIndex, so 1 and 2 select the two groups, while -1 would
     * match the first layout whose type is in neither group.
     */
    public static Layout findLayoutByCode(InputType type, byte code) {
        if (type == null) {
            return null;
        }

        List<Layout> layouts = type.getLayouts();
        if (CollectionUtil.isEmpty(layouts)) {
            return null;
        }

        for (Layout l : layouts) {
            if (l == null) {
                continue;
            }
            if (getLayoutIndex(l.getType()) == code) {
                return l;
            }
        }

        return null;
    }

    public static Layout findLayoutByName(InputType type, String name) {
        if (type == null || name == null) {
            return null;
        }

        List<Layout> layouts = type.getLayouts();
        if (CollectionUtil.isEmpty(layouts)) {
            return null;
        }

        for (Layout l : layouts) {
            if (l == null) {
                continue;
            }

            if (name.equals(l.getName())) {
                return l;
            }
        }

        return null;
    }

    /**
     * The boolean decides between the two names of each pair; applyOptions passes the result of
     * bit 0, not the screen orientation. Indices 0, 1 and 3 share the 9/26-key pair, index 2 uses
     * 半屏/全屏, and all others return null.
     */
    private static String getKeyLayoutName(int index, boolean isPortrait) {
        switch (index) {
            case 0:
            case 1:
            case 3:
                if (isPortrait) {
                    return "9键";
                } else {
                    return "26键";
                }

            case 2:
                if (isPortrait) {
                    return "半屏";
                } else {
                    return "全屏";
                }
        }

        return null;
    }

    /**
     * Classifies a name the same way getKeyLayoutName produces it; the name must be non-null.
     */
    private static boolean isKeyLayoutName(String keyLayoutName, boolean isPortrait) {
        if (isPortrait) {
            return keyLayoutName.equals("9键") || keyLayoutName.equals("半屏");
        }

        return keyLayoutName.equals("26键") || keyLayoutName.equals("全屏");
    }

    /**
     * Both types at positions 0 and 1 must be present. If the first is English (33685504), the
     * second type is recorded with language id 0x10; otherwise the first type is recorded with
     * 0x20.
     */
    public static void saveInputTypePrefs(ILanguageSetting browser, boolean isPortrait) {
        InputType[] inputTypes = new InputType[] {browser.getTypeAt(0), browser.getTypeAt(1)};
        if (inputTypes[0] == null || inputTypes[1] == null) {
            return;
        }

        int index = 0;
        int languageId = 0x20;
        int number = inputTypes[0].getType() == 33685504 ? 1 :0;

        if (number == 1) {
            index = 1;
            languageId = 0x10;
        }

        String chKey;
        String langKey;
        if (isPortrait) {
            chKey = "KEY_rec_port_inputtype_ch";
            langKey = "KEY_rec_port_inputtype_lang";
        } else {
            chKey = "KEY_rec_land_inputtype_ch";
            langKey = "KEY_rec_land_inputtype_lang";
        }

        // The index can only be -1 for a type outside the eight codes, and in that case only the
        // language key is written.
        byte inputTypeCode = getInputTypeIndex(inputTypes[index].getType());

        Layout layout = browser.getCurrentLayout(inputTypes[index]);
        if (inputTypeCode != -1) {
            // A null layout counts as not full screen; otherwise the layout type is checked
            // against the second group of constants.
            boolean isFullScreen = layout != null && isFullScreenType(layout.getType(), false);
            PreferenceManager.mmkvPreference.putInt(chKey,
                    InputStatMac.toStatValue(inputTypeCode, isFullScreen)).apply();
        }

        PreferenceManager.mmkvPreference.putInt(langKey, languageId).apply();
        // The input-type cache is reloaded after both preference writes, so it reads the values
        // just stored.
        KeyMapSwitcher.reloadInputTypes();
    }

    /**
     * For the eight codes this gives the same name as getInputTypeName(getInputTypeIndex(code));
     * any other type, or a null argument, returns null.
     */
    public static String typeToName(InputType type) {
        if (type == null) {
            return null;
        }

        switch (type.getType()) {
            case 33685504:
                return "英文";
            case 33751040:
                return "手写";
            case 33816576:
                return "五笔";
            case 33882112:
                return "笔画";
            case 33947648:
                return "语音";
            case 34013184:
                return "注音";
            case 34078720:
                return "仓颉";
            case 33619968:
                return "拼音";
            default:
                return null;
        }
    }
}
