/*
 * Lists every logo menu action, each with a bitmap index, a string resource for its name and a
 * color type. The static block links two-state actions in pairs by reading toggleList two entries
 * at a time and pointing each member at the other; hasToggle and getToggle read that link.
 * resolveDisplayFunction takes either member of a pair and uses the current IME state to return
 * the one the menu should show. Constants declared with no arguments get index 0, name 0 and
 * NORMAL color.
 */
package com.baidu.input.ime.editor.popupdelegate.logomenu;

import com.baidu.input.R;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.oem.XiaomiUtils;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * Declaration order matters: CLICK_INDEX_CARD_SEARCH reads CLICK_INDEX_SEARCH's bitmap index while
 * it is being built, so SEARCH must stay declared above it.
 */
public enum MenuFunction {

    /** 主题 */
    CLICK_INDEX_THEME(1, R.string.menu_icon_name_theme),
    CLICK_INDEX_IM(2, R.string.menu_icon_name_im),
    CLICK_INDEX_CK(3, R.string.menu_icon_name_ck),
    /** 夜间模式 */
    CLICK_INDEX_NIGHTMODE(4, R.string.menu_icon_name_nightmode),
    /** 调整键盘高度 */
    CLICK_INDEX_ADJUSTHEIGHT(5, R.string.menu_icon_name_adjustheight),
    /** 设置 */
    CLICK_INDEX_SETTING(6, R.string.menu_icon_name_setting),
    /** 日间模式 */
    CLICK_INDEX_DAYMODE(7, R.string.menu_icon_name_daymode, MenuIconColorType.HIGHLIGHT),

    /** 单手模式*/
    CLICK_INDEX_SINGLE(8, R.string.menu_icon_name_single),
    /** 双手模式 */
    CLICK_INDEX_DOUBLE(9, R.string.menu_icon_name_double, MenuIconColorType.HIGHLIGHT),

    /** 繁體字 */
    CLICK_INDEX_TRADITIONAL(10, R.string.menu_icon_name_traditional),
    /** 簡體字 */
    CLICK_INDEX_SIMPLIFIED(11, R.string.menu_icon_name_simplified, MenuIconColorType.HIGHLIGHT),

    /** 声音 */
    CLICK_INDEX_SOUND(12, R.string.menu_icon_name_sound),
    /** 震动 */
    CLICK_INDEX_VIBRATE(13, R.string.menu_icon_name_vibrate),
    /** 字号 */
    CLICK_INDEX_FONTSIZE(14, R.string.menu_icon_name_fontsize),

    /** 可搜索写需要高亮显示 */
    CLICK_INDEX_KEYWRITE(15, R.string.menu_icon_name_keywrite, MenuIconColorType.HIGHLIGHT),
    /** 普通输入，即无搜索写 */
    CLICK_INDEX_NO_KEYWRITE(16, R.string.menu_icon_name_nokeywrite),

    /** 工具 */
    @Deprecated
    CLICK_INDEX_TOOL(17, R.string.menu_icon_name_tool),
    /** 手写开关 */
    CLICK_INDEX_HANDWRITE_MODE(18, R.string.menu_icon_name_handwritemode),
    /** 反馈 */
    CLICK_INDEX_FEEDBACK(19, R.string.menu_icon_name_feedback, MenuIconColorType.NULL),
    /** PAD输入模式 */
    CLICK_INDEX_PADMODE(20, R.string.menu_icon_name_padmode, MenuIconColorType.HIGHLIGHT),
    /** 常规输入模式 */
    CLICK_INDEX_NON_PADMOD(21, R.string.menu_icon_name_nonpadmode),
    /** 开发者模式 */
    CLICK_INDEX_DEVELOPER_MODE(22, R.string.menu_icon_name_developermode, MenuIconColorType.NULL),
    /** 开启悬浮键盘模式 */
    CLICK_INDEX_FLOAT_MODE(23, R.string.menu_icon_name_floatmode),
    /** 关闭悬浮键盘模式 */
    CLICK_INDEX_NOT_FLOAT_MODE(24, R.string.menu_icon_name_notfloatmode, MenuIconColorType.HIGHLIGHT),

    /** 编辑器 */
    CLICK_INDEX_EDITOR(25, R.string.menu_icon_name_editor),
    /** 表情 */
    CLICK_INDEX_EMOJI(26, R.string.menu_icon_name_emoji),
    /** 输入管理 */
    CLICK_INDEX_INPUT_MANAGER(27, R.string.menu_icon_name_inputmanager),
    /**
     * A constant with an index and a name but no color argument, like this one, gets NORMAL
     * through the two-argument constructor.
     */
    CLICK_INDEX_LAZY(28, R.string.menu_icon_name_lazy),
    /** 语音 */
    CLICK_INDEX_VOICE(29, R.string.menu_icon_name_voice),
    /** 同步 */
    CLICK_INDEX_SYN(30, R.string.menu_icon_name_syn),
    /** 放大镜 */
    CLICK_INDEX_SEARCH(31, R.string.menu_icon_name_search),

    /** 打开表情反转 */
    CLICK_INDEX_EMOJI_INVER_OPEN(32, R.string.menu_icon_name_emojiinveropen),
    /** 关闭表情反转 */
    CLICK_INDEX_EMOJI_INVER_CLOSE(33, R.string.menu_icon_name_emojiinverclose, MenuIconColorType.HIGHLIGHT),

    /**
     * Constants declared without arguments use the no-argument constructor, which gives bitmap
     * index 0, name 0 and NORMAL color.
     */
    CLICK_INDEX_KEYFEEDBACK,
    /** 手写轨迹 */
    CLICK_INDEX_HANDWRITE_TRACE,
    /** 空格智能 */
    CLICK_INDEX_AUTOSPACE,
    /** 空格不智能 */
    CLICK_INDEX_NOSPACE,
    /** 五笔拼音开 */
    CLICK_INDEX_WBPY,
    /** 五笔拼音关 */
    CLICK_INDEX_NOWBPY,

    /** 打开游戏键盘 */
    CLICK_INDEX_GAME_KEYBOARD_OPEN(39, R.string.menu_icon_name_gamekeyboardopen),
    /** 关闭游戏键盘 */
    CLICK_INDEX_GAME_KEYBOARD_CLOSE(40, R.string.menu_icon_name_gamekeyboardclose, MenuIconColorType.HIGHLIGHT),

    /**
     * Bitmap indexes do not follow declaration order: 43 comes before 42 here, and SMART_REPLY_OFF
     * (35) comes before ON (34). Code must not treat ordinal() as the bitmap index.
     */
    CLICK_INDEX_GAMEFLOATKEYBOARD_FLOATTINYVOICE_SWITCH(43,0),

    /** 关闭游戏键盘热词 */
    CLICK_INDEX_GAME_KEYBOARD_CORPUS_CLOSE(42, R.string.menu_icon_name_gamecorpus, MenuIconColorType.NORMAL),

    /**
     * 和弦词库开关
     */
    CLICK_INDEX_HARMONY_CORPUS_CLOSE(44, R.string.menu_icon_name_harmonycorpusclose),
    /**
     * Paired with HARMONY_CORPUS_CLOSE in toggleList; GameKeyboardManager's harmony corpus state
     * decides which of the two is shown.
     */
    CLICK_INDEX_HARMONY_CORPUS_OPEN(45, R.string.menu_icon_name_harmonycorpusopen),

    /** 云输入 */
    CLICK_INDEX_YUNINPUT,
    /** 功能未知 */
    CLICK_INDEX_NONE(0, 0, MenuIconColorType.NULL),
    /** 功能为不识别的 */
    CLICK_INDEX_OTHER(0, 0, MenuIconColorType.NULL),

    /** tab精选 */
    CLICK_INDEX_TAB_RECOMMAND,
    /** tab配置 */
    CLICK_INDEX_TAB_CONFIGURATION,

    /** 翻页 */
    CLICK_INDEX_TURNPAGE,

    /** acg状态 */
    CLICK_INDEX_ACG,

    /** 关闭智能回复 */
    CLICK_INDEX_SMART_REPLY_OFF(35, R.string.menu_icon_name_smartreplyoff),
    /** 打开智能回复 */
    CLICK_INDEX_SMART_REPLY_ON(34, R.string.menu_icon_name_smartreplyon,MenuIconColorType.HIGHLIGHT),

    /** 翻译 */
    CLICK_INDEX_TRANSLATE(37, R.string.menu_icon_name_translate),

    /** 经典菜单 */
    CLICK_INDEX_CLASSIC,
    /** 关闭logomenu */
    CLICK_INDEX_CLOSE_LOGOMENU,
    /** 收起软键盘 */
    CLICK_INDEX_HIDE_SOFTVIEW,
    @Deprecated
    CLICK_INDEX_TOOL_MANAGER,
    /** LogoMenu自定义入口 */
    CLICK_INDEX_LOGOMENU_DIY,
    /** 输入管理器 */
    CLICK_INDEX_INPUT_MANAGER_2(27, R.string.menu_icon_name_inputmanager),

    /** 语言 */
    CLICK_INDEX_LANGUAGE(36, R.string.menu_icon_name_language),

    /** OCR */
    CLICK_INDEX_OCR(38, R.string.menu_icon_name_ocr),

    /**
     * 会议模式开关
     */
    CLICK_INDEX_MEETING(46, R.string.menu_icon_name_meeting),

    /** 打开游戏键盘热词 */
    CLICK_INDEX_GAME_KEYBOARD_CORPUS_OPEN(41, R.string.menu_icon_name_gamecorpus, MenuIconColorType.HIGHLIGHT),

    /**
     * 键盘建议开关
     */
    CLICK_INDEX_SUG(47, R.string.suggestion_switch_title),

    /**
     * Both values are set once, during class initialization, and never change after that: the
     * bitmap index is copied from CLICK_INDEX_SEARCH (31), and the name is the result of
     * XiaomiUtils.getMiuiFlagValue(8).
     */
    CLICK_INDEX_CARD_SEARCH(CLICK_INDEX_SEARCH.getBitmapIndex(), XiaomiUtils.getMiuiFlagValue(8));

    /**
     * Holds toggle pairs as adjacent entries: positions 0 and 1 form one pair, 2 and 3 the next,
     * and so on. Only the static block reads it.
     */
    private static final List<MenuFunction> toggleList;

    static {
        // An enum's static initializer runs after every constant has been constructed, so all the
        // constants added below already exist.
        toggleList = new ArrayList<>();

        //　将需要有二态效果的icon加入到list中，并将其点击后的效果icon同时也加入list
        toggleList.add(CLICK_INDEX_EMOJI_INVER_CLOSE);
        // The order within a pair does not matter, because both members are linked to each other;
        // only adjacency counts.
        toggleList.add(CLICK_INDEX_EMOJI_INVER_OPEN);
        toggleList.add(CLICK_INDEX_DAYMODE);
        toggleList.add(CLICK_INDEX_NIGHTMODE);
        toggleList.add(CLICK_INDEX_SINGLE);
        toggleList.add(CLICK_INDEX_DOUBLE);
        toggleList.add(CLICK_INDEX_TRADITIONAL);
        toggleList.add(CLICK_INDEX_SIMPLIFIED);
        toggleList.add(CLICK_INDEX_KEYWRITE);
        toggleList.add(CLICK_INDEX_NO_KEYWRITE);
        toggleList.add(CLICK_INDEX_PADMODE);
        toggleList.add(CLICK_INDEX_NON_PADMOD);
        toggleList.add(CLICK_INDEX_FLOAT_MODE);
        toggleList.add(CLICK_INDEX_NOT_FLOAT_MODE);
        toggleList.add(CLICK_INDEX_HARMONY_CORPUS_CLOSE);
        toggleList.add(CLICK_INDEX_HARMONY_CORPUS_OPEN);
        toggleList.add(CLICK_INDEX_SMART_REPLY_OFF);
        toggleList.add(CLICK_INDEX_SMART_REPLY_ON);
        toggleList.add(CLICK_INDEX_GAME_KEYBOARD_OPEN);
        toggleList.add(CLICK_INDEX_GAME_KEYBOARD_CLOSE);
        toggleList.add(CLICK_INDEX_GAME_KEYBOARD_CORPUS_CLOSE);
        // 22 entries make 11 pairs. Inserting a single entry would shift every later pair, and an
        // odd entry left at the end would stay unlinked.
        toggleList.add(CLICK_INDEX_GAME_KEYBOARD_CORPUS_OPEN);

        // 设置二态之间的关联
        int loops = toggleList.size() / 2;
        // loops is size / 2 in integer division, so with 22 entries i runs 0..10. For i = 0 the
        // loop links EMOJI_INVER_CLOSE and EMOJI_INVER_OPEN to each other.
        for (int i = 0; i < loops; i++) {
            MenuFunction preFunction = toggleList.get(i * 2);
            MenuFunction afterFunction = toggleList.get(i * 2 + 1);
            preFunction.setToggleFunction(afterFunction);
            afterFunction.setToggleFunction(preFunction);
        }
    }

    /**
     * Used by constants declared without arguments.
     */
    MenuFunction() {
        this(0, 0);
    }

    /**
     * The two-argument form sets the color to NORMAL.
     */
    MenuFunction(int bitmapIndex, int name) {
        this(bitmapIndex, name, MenuIconColorType.NORMAL);
    }

    MenuFunction(int bitmapIndex, int name, MenuIconColorType color) {
        mBitmapIndex = bitmapIndex;
        mName = name;
        mColorType = color;
    }

    private int mBitmapIndex;
    private int mName;
    /**
     * Stays null for any constant not in toggleList, which is what hasToggle tests.
     */
    private MenuFunction toggleFunction;
    private MenuIconColorType mColorType;

    /**
     * 设置某一状态下对应的其他状态
     */
    private void setToggleFunction(MenuFunction toggleFunction) {
        // Private and called only from the static block, so links are set once, during class
        // initialization.
        this.toggleFunction = toggleFunction;
    }

    /**
     * 获取与此状态对应的另外一个状态，若没有另外一个状态，则返回null
     */
    private MenuFunction getToggleFunction() {
        return toggleFunction;
    }


    public int getBitmapIndex() {
        return mBitmapIndex;
    }

    public int getName() {
        return mName;
    }

    public MenuIconColorType getColorType() {
        return mColorType;
    }

    /**
     * True only for constants placed in toggleList; a null argument gives false instead of
     * throwing.
     */
    public static boolean hasToggle(MenuFunction menuFunction) {
        return menuFunction != null && menuFunction.getToggleFunction() != null;
    }

    /**
     * Returns the other member of the pair, for example CLICK_INDEX_DAYMODE for
     * CLICK_INDEX_NIGHTMODE. Returns null for null or unpaired input.
     */
    public static MenuFunction getToggle(MenuFunction menuFunction) {
        return menuFunction != null ? menuFunction.getToggleFunction() : null;
    }

    /**
     * The argument must not be null, because a switch on a null enum throws NullPointerException.
     * Either member of a pair resolves to the same result.
     */
    public static MenuFunction resolveDisplayFunction(MenuFunction function){
        switch (function) {
            case CLICK_INDEX_SINGLE:
            case CLICK_INDEX_DOUBLE:
                // DOUBLE is shown only when option flag 70 is set and Global.miniMapMode is
                // positive; if either check fails, SINGLE is shown.
                if (Global.option.getFlag(70) && Global.miniMapMode > 0) {
                    return CLICK_INDEX_DOUBLE;
                } else {
                    return CLICK_INDEX_SINGLE;
                }
            case CLICK_INDEX_NIGHTMODE:
            case CLICK_INDEX_DAYMODE:
                // With night mode on, DAYMODE is shown, and it is declared HIGHLIGHT; with night
                // mode off, NIGHTMODE is shown.
                if (ImePref.nightMode) {
                    return CLICK_INDEX_DAYMODE;
                } else {
                    return CLICK_INDEX_NIGHTMODE;
                }
            case CLICK_INDEX_FLOAT_MODE:
            case CLICK_INDEX_NOT_FLOAT_MODE:
                if (Global.isFloatMode()) {
                    return CLICK_INDEX_NOT_FLOAT_MODE;
                } else {
                    return CLICK_INDEX_FLOAT_MODE;
                }
            case CLICK_INDEX_PADMODE:
            case CLICK_INDEX_NON_PADMOD:
                if (Global.imeService.skinStatus.getPadUtil().isPadMode()) {
                    return CLICK_INDEX_PADMODE;
                } else {
                    return CLICK_INDEX_NON_PADMOD;
                }
            case CLICK_INDEX_EMOJI_INVER_CLOSE:
            case CLICK_INDEX_EMOJI_INVER_OPEN:
                // Preference 224 defaults to true when unset, so an unset value shows
                // EMOJI_INVER_CLOSE.
                if (PreferenceManager.defaultPreference.getBoolean(224, true)) {

                    return CLICK_INDEX_EMOJI_INVER_CLOSE;
                } else {
                    return CLICK_INDEX_EMOJI_INVER_OPEN;
                }
            case CLICK_INDEX_KEYWRITE:
            case CLICK_INDEX_NO_KEYWRITE:
                // Only a resolvedMode of exactly 2 shows NO_KEYWRITE; any other value, including
                // 0, shows KEYWRITE.
                if (ImePref.resolvedMode == 2) {

                    return CLICK_INDEX_NO_KEYWRITE;
                } else {
                    return CLICK_INDEX_KEYWRITE;
                }
            case CLICK_INDEX_SMART_REPLY_ON:
            case CLICK_INDEX_SMART_REPLY_OFF:
                // A true switch state from SmartReplyManager shows SMART_REPLY_ON, and false shows
                // OFF.
                if (SmartReplyManager.getInstance().checkSwitchState()) {
                    return CLICK_INDEX_SMART_REPLY_ON;
                } else {
                    return CLICK_INDEX_SMART_REPLY_OFF;
                }
            case CLICK_INDEX_TRADITIONAL:
            case CLICK_INDEX_SIMPLIFIED:
                if (ImePref.key37Enabled) {

                    return CLICK_INDEX_SIMPLIFIED;
                } else {
                    return CLICK_INDEX_TRADITIONAL;
                }
            case CLICK_INDEX_GAME_KEYBOARD_OPEN:
            case CLICK_INDEX_GAME_KEYBOARD_CLOSE:
                if (GameKeyboardManager.getInstance().isGameKeyboardOpen()) {
                    return CLICK_INDEX_GAME_KEYBOARD_CLOSE;
                } else {
                    return CLICK_INDEX_GAME_KEYBOARD_OPEN;
                }
            case CLICK_INDEX_HARMONY_CORPUS_CLOSE:
            case CLICK_INDEX_HARMONY_CORPUS_OPEN:
                if (GameKeyboardManager.getInstance().isHarmonyCorpusOpen()) {
                    return CLICK_INDEX_HARMONY_CORPUS_CLOSE;
                } else {
                    return CLICK_INDEX_HARMONY_CORPUS_OPEN;
                }
            case CLICK_INDEX_GAME_KEYBOARD_CORPUS_CLOSE:
            case CLICK_INDEX_GAME_KEYBOARD_CORPUS_OPEN:
                // CORPUS_OPEN needs all three checks to pass: the popup exists, it is showing, and
                // its type is 51. A null keymapPopupView short-circuits to CORPUS_CLOSE.
                if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()
                        && Global.keymapPopupView.getType() == 51) {
                    return CLICK_INDEX_GAME_KEYBOARD_CORPUS_OPEN;
                } else {
                    return CLICK_INDEX_GAME_KEYBOARD_CORPUS_CLOSE;
                }
            default:
                break;
        }
        // Functions outside the listed pairs, such as CARD_SEARCH or OTHER, come back unchanged.
        return function;
    }
}
