/*
 * Turns edits from the custom-skin screen into changes on a ThemeLoader and the preview view:
 * background brightness and blur, key shape, color and alpha, and word color. applyTheme must be
 * called first to set the loader; until then, the key and word callbacks return early. Each color
 * edit writes groups of loader fields through the private setters and then passes the loader back
 * to the view with setTheme. syncThemeFromView copies the rendered background and bar from the
 * view into the loader.
 */
package com.baidu.input.theme.diy;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.baidu.NinePatchHelper;
import com.baidu.input.ImeCustomSkinActivity;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.manager.FilesManager;

import java.io.File;

public class DiyThemeController implements ImeCustomSkinActivity.BackgroundController
        , ImeCustomSkinActivity.KeyController
        , ImeCustomSkinActivity.WordController {
    private DiyThemeDisplayView displayView;
    private ThemeLoader loader;

    public DiyThemeController(DiyThemeDisplayView view) {
        displayView = view;
    }

    @Override
    public void onBgBrightnessChanged(float value) {
        if (displayView != null) {
            // Maps 0..100 to 0..255; for example, 50 gives 127.5.
            displayView.setLightValue(value * 255f / 100f);
        }
    }

    @Override
    public void onBgBlurChanged(float value) {
        if (displayView != null) {
            // The fractional part of the blur value is dropped.
            displayView.setBlurValue((int) value);
        }
    }

    @Override
    public void onKeyShapeChanged(Bitmap bitmap, String path) {
        if (loader == null || bitmap == null || displayView == null) {
            return;
        }
        // The key shape becomes a nine patch built from the bitmap, and the path is kept with it.
        loader.ninePatch = NinePatchHelper.createCenterNinePatch(bitmap, true);
        loader.ninePatchFileName = path;
        displayView.setTheme(loader);
    }

    @Override
    public void onKeyColorChanged(int color) {
        if (loader == null || displayView == null) {
            return;
        }

        // Keeps the current alpha and takes the new RGB: filter 0x80112233 with color 0xFFAABBCC
        // gives 0x80AABBCC.
        int c = withRgb(loader.filterColor, color);
        setBaseColor(c);
        // Highlight fields get the same RGB at 30% of the alpha.
        setHighlightColor(toDimColor(c));
        displayView.setTheme(loader);
    }

    @Override
    public void onKeyAlphaChanged(float value) {
        if (loader == null || displayView == null) {
            return;
        }
        value = value * 255f / 100f;
        int alpha = (int) value;
        // Clamped to 1..255, so an input of 0 still gives alpha 1 and an input of 100 gives 255.
        alpha = (alpha <= 0) ? 1 : alpha;
        alpha = (alpha <= 255) ? alpha : 255;
        int c = withAlpha(loader.filterColor, alpha);
        setBaseColor(c);
        setHighlightColor(toDimColor(c));
        displayView.setTheme(loader);
    }

    @Override
    public void onWordColorChanged(int color) {
        if (loader == null || displayView == null) {
            return;
        }
        // The word color fills the key-text fields, and its dimmed version fills the border
        // fields.
        setKeyColor(color);
        setBorderColor(toDimColor(color));
        displayView.setTheme(loader);
    }

    public ThemeLoader createCropLoader() {
        ThemeLoader loader = new ThemeLoader();
        // Loads only a background image, from the file path registered as "cropImg".
        loader.loadBackgroundImage(FilesManager.getInstance().getFilePath("cropImg"));
        return loader;
    }

    public ThemeLoader createThemeLoader(String path) {
        ThemeLoader loader = null;
        // A null path yields a null loader.
        if (path != null) {
            loader = new ThemeLoader();
            loader.loadFromDirectory(path + File.separator);
        }
        return loader;
    }

    public void applyTheme(ThemeLoader themeLoader) {
        // The loader must be non-null; five flags and corner style 1 are set on it before it is
        // shown.
        loader = themeLoader;
        loader.setFlag(1048576, true);
        loader.setFlag(2097152, true);
        loader.setFlag(65536, true);
        loader.setFlag(4194304, true);
        loader.setFlag(8388608, true);
        loader.cornerStyle = 1;
        displayView.setTheme(loader);
    }

    public void syncThemeFromView() {
        if (displayView != null) {
            // Needs applyTheme to have set the loader first. The rendered background replaces the
            // loader's background with mode 4 and no rect.
            loader.backBitmap = displayView.getThemeBack();
            loader.backMode = 4;
            loader.backRect = null;
            loader.keyAlpha = 1;

            loader.barBitmap = displayView.getThemeBar();  //记得rec
        }
    }

    public void clean() {
        // The view is cleaned before the loader, and both references are nulled, so later
        // callbacks do nothing.
        if (displayView != null) {
            displayView.clean();
            displayView = null;
        }
        if (loader != null) {
            loader.clean();
            loader = null;
        }
    }

    public Bitmap getDemoBitmap() {
        // Fails once clean has nulled the view.
        return displayView.getThemeDemo();
    }

    public ThemeLoader getThemeLoader() {
        return loader;
    }

    private final void setBaseColor(int baseColor) {
        loader.filterColor = baseColor;

        loader.shiftColorD = baseColor;

        loader.keyColorA = baseColor;
    }

    private final void setHighlightColor(int color) {
        loader.altFilterColor = color;
        loader.shiftColorA = color;
        loader.iconColor = color;

        loader.topKeyColor = color;
        loader.keyColorB = color;

        loader.inputBordColor = color;
    }

    private final void setKeyColor(int color) {

        loader.backgroundColor = color;

        loader.shiftColorB = color;
        loader.shiftColorC = color;
        loader.iconAltColorB = color;
        loader.midKeyColor = color;
        loader.keyHighlightColor = color;

        loader.lowKeyColor = color;
        loader.inputBackColor = color;
        loader.keyColorC = color;
        loader.keyColorD = color;
        loader.hintColorD = color;
    }

    private final void setBorderColor(int color) {
        loader.accentColor = color;
        loader.iconAltColor = color;
    }

    private int toDimColor(int color) {
        // Keeps the RGB and scales alpha by 0.3, truncating: alpha 255 gives 76 and 128 gives 38.
        int alpha = (int) (Color.alpha(color) * 0.3d);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    private int withAlpha(int color, int alpha) {
        // Replaces the top byte: withAlpha(0xFF112233, 128) gives 0x80112233.
        return (alpha & 0xFF) << 24 | (0x00FFFFFF & color);
    }

    private int withRgb(int color, int rgb) {
        return (0xFF000000 & color) | (0x00FFFFFF & rgb);
    }
}
