/*
 * Declares 337 int preference ids, numbered 0 through 336 without gaps or repeats, and a single
 * shared instance of this AbsPreferenceKeys subclass. getInstance creates that instance lazily,
 * using double-checked locking on a volatile field. The string table is not built here. Instead,
 * fillValues passes the SparseArray it receives to a Consumer, which must first be supplied
 * through setConsumer. Any exception from that consumer leaves fillValues as an unchecked
 * exception, and when the inherited flag is set, the fill time, the entry count and the result of
 * buildKeyString are logged under the inherited tag.
 */
package com.baidu.input.pub;

import android.util.SparseArray;

import com.baidu.input.common.function.Consumer;
import com.baidu.input.devtool.log.BDLog;

/**
 * Marked deprecated, so code in other classes that refers to it gets a compiler deprecation
 * warning. Each id below is a compile-time constant, so its value is copied into every class that
 * reads it, and renumbering an id only reaches those classes once they are recompiled.
 */
@Deprecated
public class PreferenceKeys extends AbsPreferenceKeys {
    /**
     * Ids start at 0 and rise by exactly one per declaration, down to 336. Declaration order is
     * therefore also numeric order, and no two names share a value.
     */
    public static final int PREF_KEY_LOGIN = 0;
    public static final int PREF_KEY_GENERAL_SETTING = 1;
    public static final int PREF_KEY_VIRTUAL = 2;
    public static final int PREF_KEY_HARD_KEYBOARD = 3;
    /**
     * Names beginning with CIKU are spread out: CIKU is 4, CIKULIST 81, CIKUAUTOIMPORT 83,
     * CIKULISTCLEAN 84, CIKUBACKUPRECOVER 85, CIKUPCIMPORT 106, CIKULISTPREF 184 and CIKUSYNC 215.
     * A shared prefix says nothing about where a value sits.
     */
    public static final int PREF_KEY_CIKU = 4;
    public static final int PREF_KEY_ADVANCED_SETTING = 5;
    public static final int PREF_KEY_CLOUD_BACKUP = 6;
    public static final int PREF_KEY_UPDATE = 7;
    public static final int PREF_KEY_HELP = 8;
    public static final int PREF_KEY_LANGUAGE = 9;
    public static final int PREF_KEY_ZICIFREQ = 10;
    public static final int PREF_KEY_BHCUT = 11;
    public static final int PREF_KEY_WORDASSCO = 12;
    public static final int PREF_KEY_EMOJI_ON_INPUT = 13;
    public static final int PREF_KEY_EMOJI_ON_LX = 14;
    public static final int PREF_KEY_MMLX = 15;
    /**
     * MOHU is 16, while MOHU_CONFIG is a separate id, 150.
     */
    public static final int PREF_KEY_MOHU = 16;
    /**
     * MH0 through MH19 take the twenty consecutive values 17 to 36, so MHn equals 17 plus n. For
     * example, MH5 is 17 + 5 = 22 and MH19 is 36.
     */
    public static final int PREF_KEY_MH0 = 17;
    public static final int PREF_KEY_MH1 = 18;
    public static final int PREF_KEY_MH2 = 19;
    public static final int PREF_KEY_MH3 = 20;
    public static final int PREF_KEY_MH4 = 21;
    public static final int PREF_KEY_MH5 = 22;
    public static final int PREF_KEY_MH6 = 23;
    public static final int PREF_KEY_MH7 = 24;
    public static final int PREF_KEY_MH8 = 25;
    public static final int PREF_KEY_MH9 = 26;
    public static final int PREF_KEY_MH10 = 27;
    public static final int PREF_KEY_MH11 = 28;
    public static final int PREF_KEY_MH12 = 29;
    public static final int PREF_KEY_MH13 = 30;
    public static final int PREF_KEY_MH14 = 31;
    public static final int PREF_KEY_MH15 = 32;
    public static final int PREF_KEY_MH16 = 33;
    public static final int PREF_KEY_MH17 = 34;
    public static final int PREF_KEY_MH18 = 35;
    public static final int PREF_KEY_MH19 = 36;
    /**
     * Numbering resumes at 37, directly after MH19 at 36, with no gap between the MH series and
     * the keys that follow.
     */
    public static final int PREF_KEY_BIG5 = 37;
    public static final int PREF_KEY_CORRECTED1 = 38;
    public static final int PREF_KEY_KP_TIP_SHOW = 39;
    public static final int PREF_KEY_MIXENCH_SENTENCE = 40;
    public static final int PREF_KEY_JUZI = 41;
    public static final int PREF_KEY_WBPY = 42;
    public static final int PREF_KEY_YUNSHURU = 43;
    public static final int PREF_KEY_PY26LISTFILTER = 44;
    public static final int PREF_KEY_PORTHWRECMODE = 45;
    public static final int PREF_KEY_LANDHWRECMODE = 46;
    public static final int PREF_KEY_HWSPEED = 47;
    public static final int PREF_KEY_HWCOLORIDX = 48;
    public static final int PREF_KEY_HWBRUSH = 49;
    /**
     * TRACEOPT1 and TRACEOPT2 are 50 and 51. They are separate from the unsuffixed TRACEOPT, which
     * is 155.
     */
    public static final int PREF_KEY_TRACEOPT1 = 50;
    public static final int PREF_KEY_TRACEOPT2 = 51;
    public static final int PREF_KEY_HKCHOOSER = 52;
    public static final int PREF_KEY_ARROWCTRL = 53;
    public static final int PREF_KEY_HWLIAN = 54;
    public static final int PREF_KEY_T9 = 55;
    public static final int PREF_KEY_ADDSPACE = 56;
    public static final int PREF_KEY_CAP_FIRST_WORD = 57;
    public static final int PREF_KEY_ENSORT = 58;
    /**
     * VIBRATE is 70, and VIBRATE_SKIN, declared much later, is a different id, 210.
     */
    public static final int PREF_KEY_AUTO_ADD_PUNC = 59;
    public static final int PREF_KEY_SPACEVOICE = 60;
    public static final int PREF_KEY_VOICE_OFFLINE = 61;
    public static final int PREF_KEY_91SYN = 62;
    public static final int PREF_KEY_POPICON = 63;
    public static final int PREF_KEY_SLIDINGSETTING = 64;
    public static final int PREF_KEY_SHOWPRESS = 65;
    public static final int PREF_KEY_SHOWDRAGLINE = 66;
    public static final int PREF_KEY_SHOWHINT = 67;
    public static final int PREF_KEY_SOFTINPUT = 68;
    public static final int PREF_KEY_CANDWORDSIZE = 69;
    public static final int PREF_KEY_VIBRATE = 70;
    /**
     * KEYWAV is 71, while KEYWAV_SKIN and KEYWAV_ACG are 193 and 194.
     */
    public static final int PREF_KEY_KEYWAV = 71;
    public static final int PREF_KEY_SPACE2LX = 72;
    public static final int PREF_KEY_KEYMASK = 73;
    public static final int PREF_KEY_FORCE9D = 74;
    public static final int PREF_KEY_EXVIEW = 75;
    public static final int PREF_KEY_HASHARD = 76;
    public static final int PREF_KEY_BDT4 = 77;
    public static final int PREF_KEY_CANDSIZE = 78;
    public static final int PREF_KEY_HARDINPUT = 79;
    public static final int PREF_KEY_DEL_BIWORDS = 80;
    public static final int PREF_KEY_CIKULIST = 81;
    public static final int PREF_KEY_IMPT_CONTACT = 82;
    public static final int PREF_KEY_CIKUAUTOIMPORT = 83;
    public static final int PREF_KEY_CIKULISTCLEAN = 84;
    public static final int PREF_KEY_CIKUBACKUPRECOVER = 85;
    public static final int PREF_KEY_CLOUDOPTIMIZATION = 86;
    public static final int PREF_KEY_UPFREQ_5_2 = 87;
    /**
     * RESET1 is 88 and IMPT1 is 132. The numeric suffix of these EXPT, IMPT and RESET names does
     * not give their order.
     */
    public static final int PREF_KEY_RESET1 = 88;
    public static final int PREF_KEY_FLOATWINDOW = 89;
    public static final int PREF_KEY_NOTI_SWITCHER_SETTINGS = 90;
    public static final int PREF_KEY_SHUANGPIN = 91;
    public static final int PREF_KEY_SPEDIT2 = 92;
    public static final int PREF_KEY_SPEDIT6 = 93;
    /**
     * EXPT2, IMPT2 and RESET2 occupy 94 to 96. The same triple with suffix 3 occupies 99 to 101,
     * suffix 4 occupies 102 to 104, and EXPT5 and IMPT5 are 123 and 124.
     */
    public static final int PREF_KEY_EXPT2 = 94;
    public static final int PREF_KEY_IMPT2 = 95;
    public static final int PREF_KEY_RESET2 = 96;
    public static final int PREF_KEY_WBMODE = 97;
    public static final int PREF_KEY_PHRASE = 98;
    /**
     * The EXPT3 group starts at 99 because WBMODE and PHRASE, at 97 and 98, sit between it and the
     * EXPT2 group.
     */
    public static final int PREF_KEY_EXPT3 = 99;
    public static final int PREF_KEY_IMPT3 = 100;
    public static final int PREF_KEY_RESET3 = 101;
    public static final int PREF_KEY_EXPT4 = 102;
    public static final int PREF_KEY_IMPT4 = 103;
    public static final int PREF_KEY_RESET4 = 104;
    public static final int PREF_KEY_DEFAULT_SETTING = 105;
    public static final int PREF_KEY_CIKUPCIMPORT = 106;
    public static final int PREF_KEY_IMEUPDATE = 107;
    public static final int PREF_KEY_AUTOUP = 108;
    public static final int PREF_KEY_WIFI_AUTO_DOWN = 109;
    public static final int PREF_KEY_FEEDBACK = 110;
    public static final int PREF_KEY_COMMD = 111;
    public static final int PREF_KEY_HELP_4_HELPPREF = 112;
    public static final int PREF_KEY_USEREXP = 113;
    public static final int PREF_KEY_SERVICE_AGREEMENT = 114;
    public static final int PREF_KEY_SERVICE_PRIVACY = 115;
    public static final int PREF_KEY_ABOUT = 116;
    public static final int PREF_KEY_NOTI_SKIN_RECOMMEND = 117;
    public static final int PREF_KEY_NOTI_EMOJI_EMOTICON_RECOMMEND = 118;
    public static final int PREF_KEY_NOTI_HOTWORD_RECOMMEND = 119;
    public static final int PREF_KEY_NOTI_AD_NOTIFICATIONS = 120;//广告消息推送开关
    public static final int PREF_KEY_PHRASE_4_SWITCH = 121; //语音大词库 开关
    public static final int PREF_KEY_CI_EDIT = 122; //拼音输入态下开启点击符号后候选呈现词组方式的切换
    public static final int PREF_KEY_EXPT5 = 123;
    public static final int PREF_KEY_IMPT5 = 124;
    public static final int PREF_KEY_CPIDX = 125;
    public static final int PREF_KEY_FLOAT_ALLOW_ICON = 126; //允许浮动输入通知
    public static final int PREF_KEY_FLOAT_ALLOW_FLING = 127; //允许甩切换键盘
    public static final int PREF_KEY_FLOAT_STICK_LEFT = 128; //允许吸边
    public static final int PREF_KEY_FLOAT_ALLOW_NOTIFICATION = 129; //允许输入法通知栏
    public static final int PREF_KEY_FRONT_MYNOTES = 130; //首页我的笔记
    public static final int PREF_KEY_PHONEDN = 131;
    public static final int PREF_KEY_IMPT1 = 132;
    public static final int PREF_KEY_BDPHONE = 133;
    public static final int PREF_KEY_CURRENT_VOICE_LANG = 134; //封装语音简称地址，取全局变量
    public static final int PREF_KEY_STATUS_NET_SEL_INPUT_TYPE = 135;//网络提供的输入法样式
    public static final int PREF_KEY_ZHUYIN = 136;//注音
    public static final int PREF_KEY_CANGJIE = 137;//仓颉
    /**
     * SKT1 and its TIME, NAME and TYPE variants are the four consecutive values 138 to 141, while
     * SKT1_VERSION is 204.
     */
    public static final int PREF_KEY_SKT1 = 138;//PC换肤
    public static final int PREF_KEY_SKT1_TIME = 139;//PC版换肤时间
    public static final int PREF_KEY_SKT1_NAME = 140;//PC版皮肤名称
    public static final int PREF_KEY_SKT1_TYPE = 141;
    public static final int PREF_KEY_IS_MM_PRIVATE = 142;// 微信独立皮肤
    public static final int PREF_KEY_SKT_RECORD = 143;// 记录从PC版换肤之前的皮肤，显示PC版换肤入口
    public static final int PREF_KEY_OEM_HOTWORD_UPDATE = 144;//词库更新
    public static final int PREF_KEY_SELECTSAVEPATH = 145;//选择保存路径
    public static final int PREF_KEY_SELECTSAVEPATH_TIME = 146;//选择保存路径,时间戳
    /**
     * The three CUSTTHEME ids are 147, 148 and 149. The first two carry the same description but
     * are distinct values.
     */
    public static final int PREF_KEY_CUSTTHEME = 147; //自定义皮肤
    public static final int PREF_KEY_CUSTTHEME_RECEIVE = 148;        //自定义皮肤
    public static final int PREF_KEY_CUSTTHEME_APPLIED = 149;        //自定义皮肤APPLIED
    public static final int PREF_KEY_MOHU_CONFIG = 150; //模糊拼音出字配置
    public static final int PREF_KEY_EMOJI = 151;//EMOJI输入
    public static final int PREF_KEY_TYPETOUCHEFFECT = 152;        //点键声效方案
    public static final int PREF_KEY_TYPETOUCHEFFECT_ACG = 153;        //原皮肤点键声效方案
    public static final int PREF_KEY_TYPETOUCHEFFECT_SKIN = 154;    //皮肤点键声效方案
    /**
     * TRACEOPT is 155, distinct from TRACEOPT1 and TRACEOPT2 at 50 and 51.
     */
    public static final int PREF_KEY_TRACEOPT = 155;      //轨迹生成方案
    public static final int PREF_KEY_KEYHANDMODE = 156;      //卧笔模式
    public static final int PREF_KEY_SPPREFINDEX = 157;      //分割线模块用户选择更新也记录信息
    public static final int PREF_KEY_SP10PREFINDEX = 158;      //英文键盘模块用户选择更新也记录信息
    public static final int PREF_KEY_PHRASE_CONFIG = 159;      //快捷短语参数，包括开关、长度
    public static final int PREF_KEY_FRONT_CLIP_CHANGED_TIMES = 160;      //首页快截点击次数，用于运营埋点
    public static final int PREF_KEY_QUICKINPUT_EXIT = 161;    //退出快捷输入
    public static final int PREF_KEY_QUICKINPUT_NOTE = 162;  //快速输入记笔记
    public static final int PREF_KEY_EN_FIND_PORT = 163;  //英文模块读取保存到sp中的竖屏投放是否定位于controller上方
    public static final int PREF_KEY_EN_FIND_LAND = 164;  //英文模块读取保存到sp中的横屏投放是否定位于controller上方
    public static final int PREF_KEY_EN_FIND_HARD = 165;  //英文模块读取保存到sp中的hard投放是否定位于controller上方
    public static final int PREF_KEY_ALLOW_CONTENT = 166;      //定位剪切板权限是否询问 0：没有，1：询问过
    /**
     * TOP_OFFSET is 167 and shares its description with FLOAT_TOP_OFFSET_LANDSCAPE, a separate id
     * at 195.
     */
    public static final int PREF_KEY_TOP_OFFSET = 167;      //遮罩栏收起之前的高度
    public static final int PREF_KEY_LAST_INPUT_HEIGHT = 168;//保留上次设置投放的尺寸
    public static final int PREF_KEY_SEARCH_KEYWORD = 169;//资源更新依赖 ime启动时的更新服务搜索关键词
    public static final int PREF_KEY_SEARCH_URL = 170;   //资源搜索依赖，ime启动时的更新的服务搜索链接
    /**
     * The force-update entries run from 171 to 176. Their flag, expiry, two reminder markers and
     * two version bounds each get their own id.
     */
    public static final int PREF_KEY_FORCE_UPDATE_FLAG = 171;   //强制升级标志位0非强制，1强制
    public static final int PREF_KEY_FORCE_UPDATE_EXPIRATION_DAYS = 172;   //强制升级标志位有效天数
    public static final int PREF_KEY_FORCE_UPDATE_FIRST_CLIENT_REQUEST_NOTI = 173;   //强制升级标志位是否第一次安装后由ime端提醒过一次
    public static final int PREF_KEY_FORCE_UPDATE_FIRST_SERVER_REQUEST_NOTI = 174;   //强制升级标志位是否第一次安装后由server端提醒过一次
    public static final int PREF_KEY_FORCE_UPDATE_SPECIFIED_VERSION = 175;   //强制升级针对的版本
    /**
     * SPECIFIED_VERSION at 175 and LESSTHAN_VERSION at 176 carry the same description but are two
     * separate ids.
     */
    public static final int PREF_KEY_FORCE_UPDATE_LESSTHAN_VERSION = 176;   //强制升级针对的版本
    public static final int PREF_KEY_IGNORE_VERSION_FOR_SILENT_DOWNLOAD = 177;   //当因为版本原因无法静默下载后，保存本地版本，不根据网络权限重试
    public static final int PREF_KEY_IGNORE_VERSION_FOR_AUTO_CHECK = 178;   //记录该版本直接略过，不进行静默下载
    public static final int PREF_KEY_SILENT_DOWNLOAD_FILE_SIZE = 179;   //记录最近一次从网络静默下载更新包的时候的包大小
    public static final int PREF_KEY_SILENT_DOWNLOAD_NETLEVEL = 180;   //记录最近一次从网络静默下载更新包的时候的网络权限
    public static final int PREF_KEY_GBK = 181;   //判断gbk全字库是否使用成功
    public static final int PREF_KEY_ZISHIYING = 182;   //自适应开关
    public static final int PREF_KEY_KEYWRIATE = 183;   //引导tips刷新频率
    public static final int PREF_KEY_CIKULISTPREF = 184; //词库列表换肤就的主题和法，返回自动更新刷新列表
    public static final int PREF_KEY_HANDWRITING = 185; //手写皮肤更换翻转点击屏幕后刷新皮肤
    public static final int PREF_KEY_SOFTH = 186;//软键盘高度
    /**
     * FLOATWINDOW_CUSTOM is 187, apart from FLOATWINDOW at 89.
     */
    public static final int PREF_KEY_FLOATWINDOW_CUSTOM = 187;//按键盘尺寸自定义记录
    public static final int PREF_KEY_NOTI = 188;//换肤切换键盘后，需重置的状态
    public static final int PREF_KEY_CELLMAN = 189;//一键美化主题
    public static final int PREF_KEY_APP_RECOMMAND = 190;      // '应用推荐'皮肤打开。
    public static final int PREF_KEY_WORDUPDATE = 191;         //热词库更新状态
    public static final int PREF_KEY_FLOAT_INPUT_STATUS_ICON = 192;//浮动输入法状态栏图标
    public static final int PREF_KEY_KEYWAV_SKIN = 193;
    public static final int PREF_KEY_KEYWAV_ACG = 194;
    public static final int PREF_KEY_FLOAT_TOP_OFFSET_LANDSCAPE = 195;      //遮罩栏收起之前的高度
    public static final int PREF_KEY_FLOAT_GUIDE_COUNT = 196;//投放引导锁屏下1圆点，投放引导上挂下3圆点切换提示
    public static final int PREF_KEY_FLOAT_GUIDE_CAN_SHOWN = 197;//投放引导是否可显示
    public static final int PREF_KEY_FLOAT_OPEN_MIUI = 198;//小米锁屏投放开关
    public static final int PREF_KEY_FRONT_QUICK_NOTIFICATION = 199;//清除旧的通知
    public static final int PREF_KEY_FLOAT_MODE = 200;//判断是否悬浮模式
    public static final int PREF_KEY_FLOAT_MODE_IS_ALPHA_AUTO = 201;//是否自动调节透明度
    public static final int PREF_KEY_FLOAT_MODE_ALPHA_VALUE = 202;//透明度设置值
    public static final int PREF_KEY_WB_CODE_HINT = 203;        //五笔码提示
    public static final int PREF_KEY_SKT1_VERSION = 204;          //换肤版本号
    public static final int PREF_KEY_SCENE_DATA_VERSION = 205;          //场景数据版本
    public static final int PREF_KEY_OFFLINE_VOICE_TIP_TIMESTAMP = 206;         //离线语音提示时间戳
    public static final int PREF_KEY_OFFLINE_VOICE_TIP_TIME = 207;         //离线语音提示时间戳个数
    public static final int PREF_KEY_OFFLINE_NEED_WIFI_DOWN = 208;
    public static final int PREF_KEY_AUTO_SYN_USERCIKU_IN_WIFI = 209;       // 自动同步本地词库开关在wifi下
    public static final int PREF_KEY_VIBRATE_SKIN = 210;          //振动或有声值备份
    public static final int PREF_KEY_SILENT_LAST_CHECK_TIME = 211;          //静默更新上次检查时间
    public static final int PREF_KEY_FRONT_CLIP_CONTENT = 212;          //首页快截的内容
    public static final int PREF_KEY_FRONT_CLIP_ADDITIONAL_CHANGED_TIMES = 213;          //首页快截点击次数，用于区分更新内容前后的点击，也用于埋点
    public static final int PREF_KEY_FRONT_CLIP_ADDITIONAL_CONTENT = 214;            //首页快截的附加内容
    public static final int PREF_KEY_CIKUSYNC = 215;            //词库同步开关
    public static final int PREF_KEY_DIY_THEME_EXPERIENCE = 216;            //查看该键是否显示

    /**
     * The value 217 follows directly from 216 above, so the blank line before it does not skip a
     * number.
     */
    public static final int PREF_KEY_THEME_TYPE = 217;            //保存当前皮肤类型：0-云皮肤，1-DIY皮肤，2-原皮肤
    public static final int PREF_KEY_USERMODE = 218;            //普通键盘使用标记，主要用于新用户默认选择正常模式。只要正常模式使用一次以后，就变成正常模式
    /**
     * ACGFONT and its TOKEN and NAME variants take the consecutive values 219, 220 and 221.
     */
    public static final int PREF_KEY_ACGFONT = 219;             //保存当前皮肤类型：0-云皮肤，1-DIY皮肤，2-原皮肤,3-ACG（第三套皮肤）
    public static final int PREF_KEY_ACGFONT_TOKEN = 220;    //ACG皮肤token
    public static final int PREF_KEY_ACGFONT_NAME = 221;     //ACG皮肤名
    public static final int PREF_KEY_KEYBOARD_TTF_OFFSETS = 222;//五字库机型ttf得偏移量
    public static final int PREF_KEY_SUG_LOCAL_SWITCH = 223;//智能输入开关
    public static final int PREF_KEY_EMOJI_INVERT_SWITCH = 224;//emoji弹窗开关
    public static final int PREF_KEY_SUG_CARD_HINT = 225;
    public static final int PREF_KEY_ACG_FONT_SIZE_LEVEL = 226;//acg字体字号设置UI标志
    public static final int PREF_KEY_WDU_VERSION_UPLOAD_TIME = 227;//wdu版本信息上传时间戳
    public static final int PREF_KEY_MI_DEFAULT_TIETU = 228;//小米锁屏标志位
    public static final int PREF_KEY_CAND_SEARCH_TYPE = 229;//候选栏搜索哪个搜索引擎
    /**
     * The two base ids are the plain values 230 and 231. The tab ids after them, 232 to 235, are
     * fixed constants and are not computed from either base.
     */
    public static final int PREF_KEY_APP_TAB_VISIBLE_BASE = 230;//各个tab的visible应该从这个基数递增命名
    public static final int PREF_KEY_APP_TAB_PRIORITY_BASE = 231;//各个tab的优先级应该从这个基数递增命名，数字越小优先级越高
    public static final int PREF_KEY_APP_SKIN_TAB_VISIBLE = 232;//换肤tab visible
    public static final int PREF_KEY_APP_CIKU_TAB_VISIBLE = 233;//词库tab visible
    public static final int PREF_KEY_APP_EMOJI_TAB_VISIBLE = 234;//emoji tab  visible
    public static final int PREF_KEY_APP_CIKU_TAB_RED_POINT = 235;//词库tab 红点 position
    public static final int PREF_KEY_APP_TAB_VERSION = 236;//tab配置 version
    public static final int PREF_KEY_SKIN_BEAR_VERSION = 237;//皮肤底牌version
    public static final int PREF_KEY_ICON_VERSION = 238;
    public static final int PREF_KEY_ICON_APPSEARCH_LITE_VERSION = 239;
    public static final int PREF_KEY_LAST_MSG_INFO_TIME = 240;//最新一条公屏 消息展示时间记录
    public static final int PREF_KEY_LAST_GLOBAL_MSG_INFO_TTME = 241;//全局 最新一条公屏 消息展示时间记录
    public static final int PREF_KEY_CLOUD_FORECAST = 242;//cloud 预测数据
    public static final int PREF_KEY_PERSONALIZE = 243;
    public static final int PREF_KEY_TEMPLATE_UPDATE_TIME_ALL = 244;//针对全部包的最后模板更新时间
    public static final int PREF_KEY_TEMPLATE_UPDATE_TIME_CURRENT = 245;//当前输入包的最后模板更新时间
    public static final int PREF_KEY_CHAT_SCENE_LIST_VERSION = 246;
    public static final int PREF_KEY_ACS_WHITE_LIST_VERSION = 247;
    //权限申请时间
    public static final int PREF_KEY_PERMISSION_SD_UPDATE_TIME = 248;//权限申请的时间 SD卡
    public static final int PREF_KEY_PERMISSION_LOCATION_UPDATE_TIME = 249;//权限申请的时间 LOCATION
    public static final int PREF_KEY_PERMISSION_CONTACTS_PHONE_UPDATE_TIME = 250;

    //权限是否询问过，只在弹窗前设置一次
    public static final int PREF_KEY_PERMISSION_CORE_ASKED = 251;
    public static final int PREF_KEY_PERMISSION_LOCATION_ASKED = 252;
    public static final int PREF_KEY_PERMISSION_CONTACTS_PHONE_ASKED = 253;

    public static final int PREF_KEY_PERMISSION_GLOBAL_FLAG = 254;//1-被开启 2-被关闭

    public static final int PREF_KEY_TOUCH_AREA_CORRECT_INFO = 255;//保存点击区域校正结果

    public static final int PREF_KEY_TOUCH_AREA_CORRECT_FLAG = 256;//保存点击区域是否使用的标志位

    public static final int PREF_KEY_SMART_SEARCH_LIST_VERSION = 257;     //云端搜索白名单版本

    public static final int PREF_KEY_SMART_SEARCH_SWITCH = 258;     //搜搜云端开关
    public static final int PREF_KEY_SCENE_VOICE_CAND_VER = 259;     //云端场景输入文件版本
    public static final int PREF_KEY_SCENE_VOICE_PID_VER = 260;     //云端场景输入文件版本

    public static final int PREF_KEY_SCENE_VOICE_ADDRESS_VER = 261;     //云端场景输入文件版本

    public static final int PREF_KEY_VOICE_PUNCTUATION_VER = 262;

    public static final int PREF_KEY_CLOUD_OPEN_URL_TYPE = 263;//云端搜索没更新前，需要展示的url类型，只需要弹窗/消息/搜索栏中的一种即可

    public static final int PREF_KEY_VOICE_SCENE_BAR_SWITCH = 264;

    public static final int PREF_KEY_KP_TRACE_REQUEST_TIME = 265;

    public static final int PREF_KEY_KP_TRACE_RECYCLE_TIME = 266;

    public static final int PREF_KEY_TINY_VOICE_ENTRY_BAR_SWITCH= 267;

    public static final int PREF_KEY_MENU_ICON_OPERATING_SHOWN_LIST= 268;

    public static final int PREF_KEY_LOGO_SHOW_NOTHING_LIST= 269;

    public static final int PREF_KEY_LOGO_SHOW_RED_POINT_LIST= 270;

    public static final int PREF_KEY_LOGO_SHOW_ANIM_LIST= 271;

    public static final int PREF_KEY_MENU_ICON_SHOW_NOTHING_LIST= 272;

    public static final int PREF_KEY_MENU_ICON_SHOW_RED_POINT_LIST= 273;

    public static final int PREF_KEY_MENU_ICON_SHOW_ANIM_LIST= 274;

    public static final int PREF_KEY_NOTI_SKIN_TYPE= 275;//推送链接保存

    public static final int PREF_KEY_NOTI_SKIN_ID= 276;//推送皮肤id保存

    public static final int PREF_KEY_NOTI_SKIN_TOKEN= 277;//推送皮肤token保存

    public static final int PREF_KEY_NOTI_SKIN_TAB= 278;//选中换肤推送保存

    public static final int PREF_KEY_TINY_VOICE_RETURN_HINT= 279;//小语音权限insert


    public static final int PREF_KEY_LONG_VOICE_STATUE= 280;//长语音开关  0：关 1:开

    public static final int PREF_KEY_LONG_VOICE_HINT_SHOWN= 281;//长语音提示弹窗

    public static final int PREF_KEY_LONG_VOICE_WHITE_LIST_VER= 282;

    public static final int PREF_KEY_USE_OFFLINE_VOICE= 283;//试用离线语音 开关  0：使用在线语音 1:使用离线语音

    public static final int PREF_KEY_TIPS_ICON_VERSION= 284;

    public static final int PREF_KEY_VOICE_CORRECT_VERSION= 285;

    public static final int PREF_KEY_PERFORMANCE_LOG_TIME = 286;

    public static final int PREF_KEY_VOICE_ENTRANCE_HINT_TIME = 287;

    /**
     * SMART_REPLY is 288, and SMART_REPLY_SWITCH, with the same description, is a different id,
     * 295.
     */
    public static final int PREF_KEY_SMART_REPLY = 288;//开关

    public static final int PREF_KEY_SHOWN_MULTI_LANG = 289;

    public static final int PREF_KEY_SMART_REPLY_WHITE_LIST_VERSION = 290;

    public static final int PREF_KEY_SMART_REPLY_BIN_TIME_VERSION = 291;

    public static final int PREF_KEY_STRONG_GUIDANCE_BLACK_LIST_VERSION = 292;

    public static final int PREF_KEY_SMART_REPLY_STRATEGY_VERSION = 293;

    public static final int PREF_KEY_HANDWRITE_PINYIN_ANNOTATION = 294;//手写拼音自定义注释

    public static final int PREF_KEY_SMART_REPLY_SWITCH = 295;//开关

    public static final int PREF_KEY_PUNCTUATION2 = 296;//手写第二套标点符号 0:默认关闭 1:开启

    public static final int PREF_KEY_CJMODE = 297;

    public static final int PREF_KEY_OCR_MASK_TYPE = 298;//是否展示了相机保护套tips


    public static final int PREF_KEY_SHOWN_OCR_PAINT_MASK_GUIDE_ANIMATION = 299;//是否展示了手写guide动画
    public static final int PREF_KEY_SEARCH_SERVICE_VIDEO = 300;//搜索热搜榜判断是否试视频背景

    public static final int PREF_KEY_STORE_SEARCH_HOTWORD_SKIN = 301;//搜索热搜榜本地保存容器，只搜索内容
    public static final int PREF_KEY_STORE_SEARCH_HOTWORD_EMOJI = 302; //搜索热搜榜本地保存容器，只搜索内容

    /**
     * The game keyboard entries are spread over 303 to 311, with the floating voice alpha ids 305
     * and 306 placed between them.
     */
    public static final int PREF_KEY_GAME_KEYBOARD_STATE = 303; //悬浮输入法是否开启

    public static final int PREF_KEY_GAME_FLOAT_KEYBOARD_ALPHA = 304; //悬浮输入法透明度

    public static final int PREF_KEY_FLOAT_TINYVOICE_ALPHA = 305; //浮窗小语音透明度

    public static final int PREF_KEY_FLOAT_TINYVOICE_ADJUST_ALPHA_AUTO = 306;//悬浮输入法透明度是否跟随键盘，默认true

    /**
     * This id is 307. It carries the same description as FLOAT_TINYVOICE_ADJUST_ALPHA_AUTO at 306,
     * but the two are distinct.
     */
    public static final int PREF_KEY_GAME_FLOAT_KEYBOARD_ADJUST_ALPHA_AUTO = 307;//悬浮输入法透明度是否跟随键盘，默认true

    public static final int PREF_KEY_GAME_KEYBOARD_CORPUS_TIMESTAMP = 308;//当前版本高频方案更新时间戳

    public static final int PREF_KEY_GAME_BOARD_SETTING = 309;//游戏键盘设置

    public static final int PREF_KEY_GAME_BOARD_CORPUS_SEND_SWITCH = 310;//游戏键盘 语料包功能 上传开关

    public static final int PREF_KEY_GAME_BOARD_VOICE_SEND_SWITCH = 311;

    public static final int PREF_KEY_AREMOJI_CAND = 312;//AR关闭复制候选词功能

    public static final int PREF_KEY_EASTER_EGG_VERSION = 313;//彩蛋版本

    public static final int PREF_KEY_OPERATING_CAND_SWITCH = 314;//指定词运营位

    public static final int PREF_KEY_OPERATING_CAND_MANMAL_SWITCH = 315;//使能所有词运营位开关，默认false

    /**
     * LOGIN_ACCOUNT_TYPE and LOGIN_SETTING are 316 and 317, separate from LOGIN at 0.
     */
    public static final int PREF_KEY_LOGIN_ACCOUNT_TYPE = 316;//登录类型 2：旧入口主界面的登录

    public static final int PREF_KEY_LOGIN_SETTING = 317;//登录类型 2：旧入口设置界面的登录

    public static final int PREF_KEY_SUG_APPLICATION_SWITCH = 318;//应用内携带的sug开关

    /**
     * The MI card and sug ids form the consecutive run 319 to 325.
     */
    public static final int PREF_KEY_MI_SUG_STATISTIC_UPLOAD_TIME = 319;//卡片打点数据的上传时间戳

    public static final int PREF_KEY_MI_SUG_CARD_SWITCH = 320;//应用内携带的sug启动开关

    public static final int PREF_KEY_MI_CARD_HINT_TIMES = 321;//应用内携带的sug 展示次数

    public static final int PREF_KEY_MI_CARD_HINT_PERIOD = 322;//应用内携带的sug 展示频次

    public static final int PREF_KEY_MI_SUG_CARD_PERMIT = 323;//应用内携带的sug 允许补词

    public static final int PREF_KEY_MI_CARD_HINT_MAX_TIMES = 324;//应用内携带的sug 允许补词最大次数

    public static final int PREF_KEY_MI_CARD_LAST_HINT_TIME = 325;//应用内携带的sug 允许补词 启动时的时间戳

    public static final int PREF_KEY_FULL_UPPER = 326;//全键盘大写开关

    public static final int PREF_KEY_ENINLINE = 327;//英文内联开关

    public static final int PREF_KEY_HOTSPOT_SWITCH = 328;//热点开关

    public static final int PREF_KEY_OFFLINE_VOICE_SCENE = 329;

    public static final int PREF_KEY_ACCOUNT_MANAGER = 330;

    public static final int PREF_KEY_ACCOUNT_CENTER = 331;

    public static final int PREF_KEY_AR_MATERIAL_FLOW_ALERT = 332;

    /**
     * The AI permission ids 333 to 335 are a separate set from the earlier permission ids 248 to
     * 254.
     */
    public static final int PREF_KEY_PERMISSION_AI_MAIN_CORE_ASKED = 333;//ai安全 是否询问过
    public static final int PREF_KEY_PERMISSION_AI_MAIN_CORE_UPDATE_TIME = 334;
    public static final int PREF_KEY_PERMISSION_AI_SENCONDARY_CORE_ASKED = 335;

    /**
     * SETTINGS_DEBUG, 336, is the highest id. The count of 337 passed to the super constructor is
     * this value plus one.
     */
    public static final int PREF_KEY_SETTINGS_DEBUG = 336;
    /**
     * volatile lets the double-checked read in getInstance see a fully constructed object, not a
     * reference published before the constructor finished. The field is null until the first
     * getInstance call.
     */
    private static volatile PreferenceKeys instance = null;
    /**
     * Remains null until setConsumer is called, and fillValues dereferences it without a null
     * check.
     */
    private Consumer<SparseArray<String>> consumer;

    /**
     * Private, so getInstance is the only way to obtain an object of this class.
     */
    private PreferenceKeys() {
        // The count 337 equals the number of ids declared above, 0 through 336 inclusive, and the
        // string literal matches this class's simple name.
        super(false, "PreferenceKeys", 337);
    }

    /**
     * Returns the one shared instance and creates it on the first call.
     */
    public static PreferenceKeys getInstance() {
        // This first check skips the lock entirely once the instance exists, so later calls cost
        // only a volatile read.
        if (instance == null) {
            synchronized (PreferenceKeys.class) {
                // This second check, made inside the lock, stops two threads that both saw null
                // outside from each constructing an instance. The later thread finds the one the
                // earlier thread built.
                if (instance == null) {
                    instance = new PreferenceKeys();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the callback that fillValues uses to fill the array. A later call replaces any
     * earlier consumer, and fillValues always uses whichever was set last.
     */
    public void setConsumer(Consumer<SparseArray<String>> consumer) {
        this.consumer = consumer;
    }

    /**
     * Fills the given array entirely through the injected consumer, then optionally logs timing.
     * The consumer must be set beforehand, or the call fails with a NullPointerException, which
     * the first catch rethrows unchanged.
     */
    @Override
    protected void fillValues(SparseArray<String> array) {
        // The timestamp is taken before the consumer runs, so the logged cost covers only the work
        // the consumer does.
        long start = System.currentTimeMillis();
        try {
            consumer.accept(array);
        } catch (RuntimeException e) {
            // Runtime exceptions pass through with their original type and stack trace, so callers
            // see them exactly as the consumer threw them.
            throw e;
        } catch (Exception e) {
            // Any other exception is wrapped with the original as its cause. As a result,
            // fillValues only ever ends abruptly with an unchecked exception.
            throw new IllegalStateException(e);
        }
        // flag and tag are inherited, not declared here. When flag is false, this method does no
        // logging and never calls buildKeyString.
        if (flag) {
            // The cost is the current time minus start, in milliseconds. For example, a start of
            // 1000 and an end of 1012 log 12. The count is the array size after the consumer has
            // run.
            BDLog.i(tag, "initKeySparseArray Cost time "
                    + (System.currentTimeMillis() - start) + ", count = " + array.size());
            // buildKeyString is inherited, and it runs only on this logging path, so it adds no
            // cost when flag is false.
            BDLog.i(tag, "keySparseArray = " + buildKeyString());
        }
    }
}
