package com.baidu.input.acgfont;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.ZipUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.ImeBaseGlobal;

import java.io.File;

/**
 * Chooses the typeface the app's own text views and paints draw with. The chosen font is stored
 * under preference 220: "systemfontoken" for the system font, "acgfont" for the built-in acg
 * font, or the key of a downloaded font. Fonts are installed as "<files dir>/<key>.ttf".
 */
public final class AcgfontUtils {
    private static final int PREF_FONT = 220;
    private static final String SYSTEM_FONT = "systemfontoken";
    private static final String ACG_FONT = "acgfont";

    private static Typeface pending;

    private AcgfontUtils() {
    }

    public static Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getTypeface() {
        if (!CurrentTypeface.isSet()) {
            refreshFont();
        }
        return CurrentTypeface.get();
    }

    private static File fontFile(Context context, String key) {
        return new File(context.getFilesDir(), key + ".ttf");
    }

    private static Typeface load(Context context, String key) {
        File file = fontFile(context, key);
        if (file.isFile()) {
            try {
                return Typeface.createFromFile(file);
            } catch (RuntimeException ignored) {
                // a broken font file falls back to the system font
            }
        }
        return getDefaultTypeface();
    }

    public static void useSystemFont(Context context) {
        pending = getDefaultTypeface();
    }

    public static void useAcgFont(Context context) {
        pending = load(context, ACG_FONT);
    }

    public static void useCustomFont(Context context, String fontKey, String previewText) {
        pending = load(context, fontKey);
    }

    /**
     * Makes the font chosen by the last use call the current one.
     */
    public static void apply() {
        if (pending != null) {
            CurrentTypeface.set(pending);
            pending = null;
        }
    }

    /**
     * Reloads the current font from the stored choice.
     */
    public static void refreshFont() {
        Context context = ImeBaseGlobal.getAppContext();
        String key = PreferenceManager.defaultPreference.getString(PREF_FONT, SYSTEM_FONT);
        CurrentTypeface.set(context == null || key == null || SYSTEM_FONT.equals(key)
                ? getDefaultTypeface() : load(context, key));
    }

    public static void notifyFontChanged() {
        refreshFont();
    }

    public static void clearFontCache() {
        CurrentTypeface.set(null);
    }

    public static void enableAcgFont(Context context) {
        PreferenceManager.defaultPreference.setString(PREF_FONT, ACG_FONT).apply();
    }

    public static void disableAcgFont(Context context) {
        PreferenceManager.defaultPreference.setString(PREF_FONT, SYSTEM_FONT).apply();
    }

    public static void restoreFontSetting(Context context) {
        disableAcgFont(context);
    }

    /**
     * Goes back to the system font and removes the installed fonts.
     */
    public static void resetFont(Context context) {
        disableAcgFont(context);
        File[] fonts = context.getFilesDir().listFiles((dir, name) -> name.endsWith(".ttf"));
        if (fonts != null) {
            for (File font : fonts) {
                FileUtils.delete(font);
            }
        }
        clearFontCache();
    }

    public static String installDefaultFont(Context context) {
        return install(context, new File(FilesManager.getInstance().getBaseDir() + ACG_FONT + ".zip"), ACG_FONT);
    }

    public static String installFont(Context context, String fontKey, String displayName) {
        return install(context, new File(FilesManager.getInstance().getDirPath(".font/") + fontKey + ".zip"), fontKey);
    }

    /**
     * Unpacks the first font of the zip as "<files dir>/<key>.ttf"; returns its path, or null.
     */
    private static String install(Context context, File zip, String key) {
        if (!zip.isFile()) {
            return null;
        }
        File tmpDir = new File(context.getCacheDir(), "font_" + key);
        FileUtils.delete(tmpDir);
        ZipUtil.extractZip(zip, tmpDir, (dir, name) -> {
            String lower = name.toLowerCase();
            return lower.endsWith(".ttf") || lower.endsWith(".otf");
        });
        File font = findFont(tmpDir);
        File target = fontFile(context, key);
        boolean ok = font != null && FileUtils.copyFile(font, target);
        FileUtils.delete(tmpDir);
        return ok ? target.getAbsolutePath() : null;
    }

    private static File findFont(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            File found = f.isDirectory() ? findFont(f) : f;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Shows the dialog with its texts in the current font.
     */
    public static void showDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        dialog.show();
        if (dialog.getWindow() != null) {
            applyTypeface(dialog.getWindow().getDecorView(), getTypeface());
        }
    }

    private static void applyTypeface(View view, Typeface face) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(face);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), face);
            }
        }
    }
}
