/*
 * Holds the app's localized string arrays and strings as static caches loaded from resources.
 * loadResources fills each cache only while it is null, except defaultLabel, which is reloaded on
 * every call. reload nulls the caches, refreshes a few arrays owned by other classes and loads
 * everything again, so the strings follow a language change. The remaining helpers format strings
 * from these caches or delegate skin path building to SkinPathUtil.
 */
package com.baidu.input.pub;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.input.R;
import com.baidu.input.ime.editor.DeleterDialog;
import com.baidu.input.ime.editor.popupdelegate.OperationHintDelegate;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.util.SkinPathUtil;

import java.util.Locale;

public final class StrGroup {

    public static String[] sceneNames;

    public static String[] uriList;

    public static String[] urlList;

    public static String[] symbolList,
            hardSymbols, iptFiles, sysFiles, keymapNames, simpleKeymapNames,
            pendingList, infoNames;

    public static String[] hardTips;

    public static String defaultLabel, waitingText, logoConfig;

    public static String[] getUriArray(final Resources resource) {
        return resource.getStringArray(R.array.uri);
    }

    public static String[] getUrlPreviewArray(final Resources resource) {
        return resource.getStringArray(R.array.url_preview);
    }

    public static String[] getUrlTestArray(final Resources resource) {
        return resource.getStringArray(R.array.url_test);
    }

    public static final void loadResources(final Context context,
            boolean needFlicWord) {
        Resources res = context.getResources();

        if (iptFiles == null)
            iptFiles = res.getStringArray(R.array.IPTFILES);
        if (sysFiles == null)
            sysFiles = res.getStringArray(R.array.SYSFILES);
        if (uriList == null)
            uriList = getUriArray(res);
        // infoNames is loaded only when needFlicWord is set, and it is read through Global's
        // context rather than the context argument. Before that load, Global.currentLanguage is
        // filled from the default locale if it is still unset.
        if (needFlicWord && infoNames == null) {
            if (Global.currentLanguage == null)
                Global.currentLanguage = Global.normalizeLanguage(Locale.getDefault().getLanguage());
            infoNames = Global.getContext().getResources()
                    .getStringArray(R.array.infos);
        }
        if (keymapNames == null)
            keymapNames = res.getStringArray(R.array.keymapnames);
        if (simpleKeymapNames == null) {
            simpleKeymapNames = res.getStringArray(R.array.simple_keymapnames);
        }
        SkinPathUtil.loadSkinArrays(res);

        defaultLabel = res.getString(R.string.label_def);
        if (waitingText == null)
            waitingText = res.getString(R.string.waiting);
        if (symbolList == null)
            symbolList = res.getStringArray(R.array.SYM_LIST);
        if (logoConfig == null)
            logoConfig = res.getString(R.string.logo_config);
    }

    /**
     * Replaces only the first '#' with the decimal form of d: "page #/#" with 3 gives "page 3/#".
     * A string without '#' comes back unchanged, and null stays null.
     */
    public static final String replaceHashWithInt(final String src, int d) {
        if (src == null) {
            return null;
        }
        int index = src.indexOf('#');
        if (index >= 0) {
            StringBuffer result = new StringBuffer(src);
            result.deleteCharAt(index);
            result.insert(index, d);
            return result.toString();
        }
        return src;
    }

    public static final String buildSkinPath(String file, byte sysPrefixLen) {
        return SkinPathUtil.appendExt(file, sysPrefixLen);
    }

    /**
     * 展开键盘提示中的硬键描述串。
     *
     * @param _str
     *            需要转换的字符串。转换后会返回该字符串。
     * @return 转换后的字符串。
     */
    public static final String expandHardSymbol(String _str) {
        // The hardsym strings load lazily. If loading yields null, the input is returned as is.
        if (hardSymbols == null) {
            hardSymbols = FileSys.loadStrings(Global.getContext(), "hardsym");
        }
        if (hardSymbols == null) {
            hardSymbols = FileSys.loadStrings(Global.getContext(), "hardsym");
            if (hardSymbols == null) {
                return _str;
            }
        }
        // The first entry that starts with _str wins, and its first two characters are dropped:
        // input "A" with entry "A:Alt" gives "Alt". Without a match, _str is returned unchanged.
        int len = hardSymbols.length;
        for (byte i = 0; i < len; i++) {
            if (hardSymbols[i].startsWith(_str)) {
                _str = hardSymbols[i].substring(2);
                break;
            }
        }

        return _str;
    }

    /**
     * 判断字符串是否以其中的某个元素结尾.
     *
     * @param _str
     *            需要判断的字符串.
     * @return 所判断字符串的后缀的索引.在全局字符串组里不存在则返回0.
     */
    public static final byte findSuffixIndex(String _str) {
        // 跳过第一个元素,从下标1位置开始搜
        int len = SkinPathUtil.exts.length;
        // Index 0 of SkinPathUtil.exts is skipped so that 0 can mean no match. The first matching
        // suffix from index 1 onward is returned.
        for (byte i = 1; i < len; i++) {
            if (_str.endsWith(SkinPathUtil.exts[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Needs infoNames and waitingText to be loaded already, which requires loadResources with
     * needFlicWord set; the two strings are joined by a newline.
     */
    public static final String getInfoWithWaiting(byte index) {
        return infoNames[index] + "\n" + waitingText;
    }

    public static final String resolveSkinPath(String _str, boolean applyDyn) {
        return SkinPathUtil.buildSkinPath(_str, applyDyn);
    }

    public static final String formatSkinValue(byte skinIndex,
            float parameter, boolean useAlpha) {
        return SkinPathUtil.buildBasePath(skinIndex, parameter, useAlpha);
    }

    public static final void reload(Context context) {
        // Arrays owned by other classes are refreshed only if they were already loaded, so unused
        // ones stay lazy.
        if (SysInfo.apArray != null)
            SysInfo.apArray = Global.getContext().getResources()
                    .getStringArray(R.array.ap);
        if (KeymapLoader.keyLabels != null)
            KeymapLoader.keyLabels = Global.getContext().getResources()
                    .getStringArray(R.array.fkey);
        if (hardSymbols != null)
            hardSymbols = FileSys.loadStrings(context, "hardsym");
        if (OperationHintDelegate.hintArray != null) {
            OperationHintDelegate.hintArray = Global.getContext().getResources()
                    .getStringArray(R.array.hints);
        }
        // The deleter dialog instance is dropped and the skin path arrays are reset before the
        // caches below are cleared. loadResources with needFlicWord set then reloads all of them,
        // including infoNames.
        DeleterDialog.releaseInstance();
        // 重置皮肤路径变量为null
        SkinPathUtil.resetSkinArrays();
        // 重置缓存的字符串为null，保证切换语言后重新加载
        iptFiles = null;
        sysFiles = null;
        uriList = null;
        infoNames = null;
        defaultLabel = null;
        waitingText = null;
        keymapNames = null;
        symbolList = null;
        pendingList = null;
        simpleKeymapNames = null;
        logoConfig = null;
        loadResources(context, true);
    }
}
