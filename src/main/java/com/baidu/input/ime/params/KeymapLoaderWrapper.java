/*
 * Static helpers that build, cache and drop KeymapLoader instances, one per keymap id, in the
 * loader cache held by KeymapSwitcherFactory, with slot 0 as the main keymap that
 * KeymapLoader.activeInstance tracks. Loading goes through loadKeymap and prepareKeymap, which
 * make sure the main keymap exists before any other. Each build first calls pushStateToConfig so
 * the shared config reflects the current globals. updateLayoutScale recomputes keyboard width,
 * bounds and base scale from the mini-map and float settings. computeOutputScale turns those
 * globals into the scale factors a keymap is drawn with.
 */
package com.baidu.input.ime.params;

import android.graphics.Bitmap;

import com.baidu.ServiceLocator3;
import com.baidu.ServiceLocator2;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.cocomodule.settings.ISettings;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.emojis.EmojiPicsDrawer;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.SubList;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.international.model.IResourceCache;
import com.baidu.input.ime.keymap.more.KeyMapCand;
import com.baidu.input.ime.paneleasteregg.particle.ParticleSystemManager;
import com.baidu.input.ime.params.anim.AnimManagerFactory;
import com.baidu.input.ime.params.anim.InputShowHideAnimHandler;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.params.patch.IResFetcher;
import com.baidu.input.ime.params.patch.ResFetcherImpl;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.render.CachedBitmapRenderStrategy;
import com.baidu.input.ime.render.CandRender;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;

/**
 * KeymapLoader的静态帮助类（Wrapper）
 */
public class KeymapLoaderWrapper {

    /**
     * -1 is the starting value, so the first setLoadMode call with any other mode clears the
     * secondary keymap caches.
     */
    private static int loadMode = -1;

    /**
     * Skin option the cached keymaps were built under; it starts at 0 and is compared in
     * prepareKeymap(byte, byte).
     */
    private static byte skinOption;

    /**
     * 全量释放键盘缓存及图片资源
     */
    public static void releaseAll() {
        // The render cache is released only while the keyboard view holds a keymap; the resets
        // below run either way.
        if (Global.imeService.softKeyboardView.keymap != null) {
            CachedBitmapRenderStrategy.releaseCache();
        }

        KeyMapCand.indicatorDrawable = null;
        SubList.highlightPatch = null;

        // Drops every cached keymap except slot 0, plus the voice keymap slot.
        clearKeymapCaches();
        KeymapLoader.clearStaticCaches();
    }

    public static void resetAll() {
        DraggableManager.resetLogoCache();
        CachedBitmapRenderStrategy.releaseCache();
        CandRender.avgBitmap = null;
        SubList.resetCache();

        AnimManagerFactory.clean();
        ParticleSystemManager.stopAll();
        if (InputShowHideAnimHandler.getInstance() != null) {
            InputShowHideAnimHandler.getInstance().release();
        }

        // When a main loader is active, it is cleaned, detached and removed from slot 0, so the
        // next loadKeymap(0) has to build a new one.
        if (KeymapLoader.activeInstance != null) {
            KeymapLoader.activeInstance.clean();
            KeymapLoader.activeInstance = null;
            unloadKeymap((byte) 0);
        }
        KeymapLoader.clearAllState();
    }

    public static void loadKeymap(byte keymapId) {
        // True only when keymap 0 is requested, none is active, yet slot 0 already holds a loader;
        // that cached loader is then adopted as active without reloading.
        boolean neverLoadedMainKeymap = keymapId == 0
                && KeymapLoader.activeInstance == null
                && getKeymapLoader(keymapId) != null;

        if (neverLoadedMainKeymap) {
            KeymapLoader.activeInstance = getKeymapLoader(keymapId);
        } else {
            boolean toMainKeymap = keymapId == 0;
            // Returning to the main keymap first refreshes the width and scale globals that the
            // rebuild reads.
            if (toMainKeymap) {
                updateLayoutScale(false);
            }

            // A secondary keymap requested before any main keymap is active gets the main keymap
            // built into slot 0 first.
            boolean isNotFirstLayout = keymapId != 0
                    && KeymapLoader.activeInstance == null;
            if (isNotFirstLayout) {
                prepareKeymap((byte) 0);
            }
            prepareKeymap(keymapId);
        }
    }

    /**
     * A change of load mode drops the cached secondary keymaps, so each is rebuilt under the new
     * mode when next loaded.
     */
    public static void setLoadMode(int mode) {
        if (loadMode != mode) {
            loadMode = mode;
            clearKeymapCaches();
        }
    }

    /**
     * A keymap cached under another skin option is dropped, so the following loadKeymap rebuilds
     * it.
     */
    public static void prepareKeymap(byte keymapId, byte option) {
        if (skinOption != option) {
            skinOption = option;
            if (getKeymapLoader(keymapId) == KeymapLoader.activeInstance) {
                KeymapLoader.activeInstance = null;
            }
            unloadKeymap(keymapId);
        }
    }

    /**
     * Voice panel ids 19 and 20 are rebuilt on every call; for other ids a cached loader is kept
     * and a new one is built only when the slot is empty.
     */
    private static void prepareKeymap(byte keymapId) {
        // 19、20 为语音面板
        if (keymapId == 19 || keymapId == 20) {
            pushStateToConfig();
            loadVoicePanel(keymapId);
        } else if (getKeymapLoader(keymapId) == null) {
            setKeymapLoader(keymapId, createKeymapLoader(keymapId));
        }
    }

    public static KeymapLoader createKeymapLoader(byte keymapId) {
        // The config is pushed before load so the new loader reads the current orientation, scale
        // and modes.
        pushStateToConfig();

        KeymapLoader l = new KeymapLoader();
        l.load(keymapId);
        return l;
    }

    private static void loadVoicePanel(byte keymapId) {
        // A skin that ships its own file for this keymap is loaded from that path; otherwise the
        // panel is built from the bundled voice_panel resources below.
        String skinPath = KeymapLoader.getSkinFile(keymapId);
        if (KeymapLoader.existsAt(AbsIniLoader.getSkinType(), skinPath)) {
            loadKeymapFromPath(keymapId, skinPath);
            return;
        }

        // The fallback reads slot 0's panel, so the main keymap is loaded first when none is
        // active.
        if (KeymapLoader.activeInstance == null) {
            loadKeymap((byte) 0);
        }

        // The scale defaults to screen density but follows the main panel's clip width when that
        // differs from the default keyboard width.
        float scale = Global.density;
        PanelParam voicePp = getKeymapLoader(0).panel;
        if (voicePp != null) {
            int voiceAnchor = voicePp.clipBounds.width();
            if (voiceAnchor != Global.keyboardWidthDefault) {
                scale = SysInfo.getScale(voiceAnchor, Global.isLandscape);
            }
        }

        String skinFile = "voice_panel/"
                + StrGroup.formatSkinValue((byte) 0, scale, false);

        //给游戏模式加前缀
        skinFile = ((GameKeyboardManager.getInstance().isCorpusActive())
                ? "game/" : "") + skinFile;
        // A new CssLoader and fetcher are used here rather than the shared KeymapLoader.rootCss
        // and resFetcher that loadKeymapFromPath uses.
        CssLoader css = new CssLoader((byte) 0, skinFile);
        ResFetcherImpl fetcher = new ResFetcherImpl(css);
        css.load(fetcher);
        fetcher.setOffsetParams(null);
        // Unlike the css name above, the resource name is resolved with the keymap id passed in.
        skinFile = "voice_panel/"
                + KeymapLoader
                .resolveSkinPath((byte) 0,
                        StrGroup.formatSkinValue((byte) 0, scale, false), keymapId);

        //给游戏模式加前缀再做为皮肤资源名
        skinFile = ((GameKeyboardManager.getInstance().isCorpusActive())
                ? "game/" : "") + skinFile;
        applyKeymap(keymapId,
                (byte) 0, skinFile, fetcher, css, false);

        // When the main keymap has no candidate bar, the voice panel's candidate is dropped as
        // well.
        if (getKeymapLoader(0).candidate == null) {
            getKeymapLoader(keymapId).candidate = null;
        }
    }

    /**
     * No-op for an empty slot; otherwise the loader is cleaned before its slot is cleared.
     */
    public static void unloadKeymap(byte keymapId) {
        if (getKeymapLoader(keymapId) != null) {
            getKeymapLoader(keymapId).clean();
            setKeymapLoader(keymapId, null);
        }
    }

    public static void loadSkinKeymapWithState(byte keymapId, String skinDir) {
        loadKeymapFromPath(keymapId, SkinPathUtil.buildSkinPath(skinDir, false));
        // A loader is present here because applyKeymap either finds or creates one; key mode 2 is
        // then applied to it.
        getKeymapLoader(keymapId).applyKeyMode((byte) 2);
    }

    public static void loadSkinKeymap(byte keymapId, String skinDir) {
        loadKeymapFromPath(keymapId, SkinPathUtil.buildSkinPath(skinDir, false));
    }

    public static void loadKeymapFromPath(byte keymapId, String skinPath) {
        pushStateToConfig();

        // Uses the shared root css and resource fetcher with direct=true, unlike the voice panel
        // fallback.
        applyKeymap(keymapId, KeymapLoader.getSkinType(),
                skinPath, KeymapLoader.resFetcher, KeymapLoader.rootCss, true);
    }

    public static final void applyKeymap(byte keymapId, byte skinType, String skinPath,
            IResFetcher fetcher, CssLoader css, boolean direct) {
        // Any keymap needs the main one to be present first.
        if (KeymapLoader.activeInstance == null) {
            prepareKeymap((byte) 0);
        }

        KeymapLoader image = getKeymapLoader(keymapId);
        // Three outcomes: an empty slot gets a new loader; an existing loader that
        // isKeymapReusable flags is cleaned, retagged with the new skin type and reloaded;
        // otherwise the cached loader is kept and nothing loads.
        if (image == null) {
            image = new KeymapLoader(skinType);
            setKeymapLoader(keymapId, image);
        } else if (isKeymapReusable(image, skinPath)) {
            image.clean();
            image.skinType = skinType;
        } else {
            return;
        }
        image.loadWithFetcher(keymapId, skinPath, fetcher, css, direct);
    }

    /**
     * 返回 true 表示需要重新加载该键盘
     */
    private static boolean isKeymapReusable(KeymapLoader image, String skinDir) {
        // A true result means the loader must be reloaded; a missing loader always needs one.
        if (image == null) {
            return true;
        }

        boolean simpleSp = image.isSkinPath(skinDir);
        // Mini-map mode, or a loader that isSkinPath rejects for this path, forces a reload.
        if (Global.miniMapMode != 0 || !simpleSp) {
            return true;
        }

        // While the shared state is inactive, the loader is kept.
        if (!ServiceLocator3.getState().isActive()) {
            return false;
        }

        byte virtualKeyCode = Global.imeService.inputStat.inputType;
        switch (Global.imeService.inputStat.panelType) {
            case 1: {
                // For panel types 1 and 2, a reload happens on input type 36 or when the cached
                // panel height no longer equals panelHeight plus that mode's extra height. Other
                // panel types keep the loader.
                if (virtualKeyCode == 36
                        || image.panel.bounds.height() != Global.panelHeight + Global.normalModeExtraHeight) {
                    return true;
                }
            }
            break;

            // Example: panelHeight 600 and fullModeExtraHeight 80 keep a cached panel 680 tall
            // unless the input type is 36.
            case 2: {
                if (virtualKeyCode == 36
                        || image.panel.bounds.height() != Global.panelHeight + Global.fullModeExtraHeight) {
                    return true;
                }
            }
            break;
        }
        return false;
    }

    private static void pushStateToConfig() {
        // Preference 218 equal to 1 feeds setFlagZ, separate from ImePref.nightMode, which feeds
        // setNightMode.
        boolean isNightMode = PreferenceManager.defaultPreference.getInt(
                218, 0) == 1;
        boolean isCorpusActive = GameKeyboardManager.getInstance().isCorpusActive();
        String floatModeStr = FloatModeManager.getFloatModeText();
        String themeName = getThemeName();
        byte showType = getPanelMode();

        boolean isEnabled = ServiceLocator2.get(ISettings.class).isHardwareAccelerated();

        boolean optionFlag70 = Global.option.getFlag(70);

        // Loader builds read these values, so this runs before each load and again after a scale
        // change.
        ServiceLocator3.getConfig()
                .setNightMode(ImePref.nightMode)
                .setLandscape(Global.isLandscape)
                .setScale(Global.density)
                .setBaseScale(Global.baseScale)
                .setMiniMapLeft(Global.keyboardLeft)
                .setMiniMapRight(Global.keyboardRight)
                .setKeyboardMaxWidth(Global.screenWidth)
                .setOptionFlag(optionFlag70)
                .setMiniMapMode(Global.isMiniMapMode())
                .setMiniMapHeight((int) MiniMapManager.getHeight())
                .setFloatMode(Global.isFloatMode())
                .setFloatHeight((int) FloatModeManager.getHeight())
                .setFlagZ(isNightMode)
                .setCorpusActive(isCorpusActive)
                .setFloatModeText(floatModeStr)
                .setThemeName(themeName)
                .setPanelMode(showType)
                .setEnabled(isEnabled);
    }

    private static String getThemeName() {
        ThemeInfo info = ThemeArranger.getInstance().getCurrentTheme();
        // Null when no theme is current.
        return info != null ? info.getThemeName() : null;
    }

    private static byte getPanelMode() {
        // Option byte 33 passes through only when it is 0 to 3 and the game corpus is off; 5, a
        // negative value, or any value in game mode becomes 0.
        byte mode = Global.option.getByte(33);
        return (!GameKeyboardManager.getInstance().isCorpusActive()
                && mode >= 0
                && mode <= 3)
                ? mode : (byte) 0;
    }

    public static void updateLayoutScale(boolean autoAlignTo100Percent) {
        // The old base scale is kept so that a change made below can trigger the bitmap and css
        // rescale at the end.
        float oldScale = Global.baseScale;
        // The mini-map layout applies only in landscape, with option flag 70 set, a keyboard type
        // other than 2, feature flag 59 off and no forced 100% alignment.
        if (Global.keyboardType != 2
                && Global.option.getFlag(70)
                && Global.isLandscape
                && !Global.featureFlags[59]
                && !autoAlignTo100Percent) {
            byte mmSide = MiniMapManager.getSide();
            int mmAnchor = MiniMapManager.getLeft();
            int mmWidthp = MiniMapManager.getRight();
            // An unset side (0) is stored and used as side 2.
            if (mmSide == 0) {
                MiniMapManager.setSide(2);
                mmSide = 2;
            }
            // A negative side leaves miniMapMode and widthPercent as they were.
            if (mmSide > 0) {
                Global.setMiniMapMode(mmSide);
                // The width percent is the mini-map span over the default width: left 100, right
                // 820 and default 1080 give 720*100/1080 = 66.
                Global.widthPercent = (mmWidthp - mmAnchor) * 100 / Global.keyboardWidthDefault;
            }
        } else {
            // Otherwise the keyboard is full width with mini-map off, or mode -1 when aligning to
            // 100%, which computeOutputScale treats as a width case of its own.
            Global.widthPercent = 100;
            Global.setMiniMapMode((byte) 0);
            if (autoAlignTo100Percent) {
                Global.setMiniMapMode((byte) -1);
            }
        }

        // Docked layouts span the full width; a floating one spans the float window (right - left).
        if (Global.miniMapMode <= 0 || autoAlignTo100Percent) {
            if (Global.isFloatMode()) {
                Global.floatWidth = FloatModeManager.getRight() - FloatModeManager.getLeft();
                Global.widthPercent = Global.floatWidth * 100 / Global.keyboardWidthDefault;

                // In game mode a float keyboard under half width is widened by a quarter, e.g. 40
                // becomes 50.
                if (GameKeyboardManager.getInstance().isCorpusActive()
                        && Global.widthPercent < 50) {
                    Global.widthPercent = Global.widthPercent * 5 / 4;
                }

                Global.keyboardLeft = 0;
                Global.keyboardRight = Global.floatWidth;
            } else {
                Global.keyboardLeft = 0;
                Global.keyboardRight = Global.screenWidth;
            }
        } else {
            // Four density-scaled pixels of padding, which getKeyPositions also uses.
            Global.miniMapPadding = (short) (4.0f * Global.density);
            MiniMapManager.initDefaultLayout();
            // Only modes 1 and 2 take the mini-map bounds; any other positive mode spans the
            // screen.
            switch (Global.miniMapMode) {
                case 1:
                case 2: {
                    Global.keyboardLeft = (short) MiniMapManager.getLeft();
                    Global.keyboardRight = (short) MiniMapManager.getRight();
                    break;
                }
                default:
                    Global.keyboardLeft = 0;
                    Global.keyboardRight = Global.screenWidth;
                    break;
            }
        }

        ImeBaseGlobal.applyWidth(Global.widthPercent, Global.isMiniMapMode() && !autoAlignTo100Percent);
        EmojiPicsDrawer.getInstance().reset();

        // coolDownShort and secondShort take the final left and right bounds.
        Global.coolDownShort = (short) Global.keyboardLeft;
        Global.secondShort = (short) Global.keyboardRight;
        Global.extraOffset = 0;
        // Truncated to a byte: baseScale 3.0 gives 7.
        Global.keyRadius = (byte) (2.5 * Global.baseScale);

        // Only a base scale that changed during the steps above triggers the rescale.
        if (oldScale != Global.baseScale) {
            clearBitmapsForScale(oldScale);

            //重设皮肤未被设置过scale时的缩放值
            PanelParam panel = new PanelParam();
            // The reference rate comes from a default PanelParam's width, or from the root css
            // mode when it sets one.
            float rate = SysInfo.getScale(panel.bounds.width(), Global.isLandscape);
            CssLoader css = KeymapLoader.rootCss;
            if (css != null && css.mode != 0) {
                rate = SysInfo.getScale(css.mode, true);
            }

            float newScaleFactor = 1.0f;
            // Example: baseScale 3 and rate 2 give a factor of 1.5; in mini-map mode a smaller
            // density*height/100 replaces baseScale in the numerator.
            if (rate != Global.baseScale) {
                newScaleFactor = Global.baseScale / rate;
                if (Global.miniMapMode > 0) {
                    float ratio = Global.density * MiniMapManager.getHeight() / 100.0f;
                    if (ratio < Global.baseScale) {
                        newScaleFactor = ratio / rate;
                    }
                }
            }

            if (css != null) {
                css.advance(newScaleFactor);
            }
            // The factor goes to the css, the shared state and then the config, so later builds
            // see the new scale.
            ServiceLocator3.getState().setScale(newScaleFactor);
            pushStateToConfig();
        }
    }

    private static void clearBitmapsForScale(float oldScale) {
        // A zero old scale means none was set before, so bitmaps are only cleared, right away;
        // otherwise they are cleared and reloaded on a background executor.
        if (oldScale == 0) {
            DraggableManager.resetLogoCache();
            KeymapLoader.clearBitmaps();
        } else {
            RxUtils.getExecutor().execute(() -> {
                DraggableManager.resetLogoCache();
                KeymapLoader.clearBitmaps();

                DraggableManager.ensureInitialized();
                KeymapLoader.loadBitmaps();
            });
        }
    }

    private static float clampScale(int panelWidth, float minScale) {
        // The lower bound is 75% of the default width over the panel width: default 1080 and panel
        // 1080 raise 0.6 to 0.75.
        float min = 0.75f * Global.keyboardWidthDefault / panelWidth;
        return minScale < min ? min : minScale;
    }

    /**
     * 根据KeyMode产生对应的缩放比例
     */
    public static void computeOutputScale(KeymapLoader image, byte keymapId,
            int limitWidth, CssLoader css, KeymapLoader.OutputScale os) {
        CandParam cp = image.candidate;
        PanelParam panel = image.panel;
        ListParam list = image.list;

        int outputWidth;
        // Mode -1 derives the width from the percentage; other modes use the current left and
        // right bounds.
        if (Global.miniMapMode == -1) {
            outputWidth = Global.keyboardWidthDefault * Global.widthPercent / 100;
        } else {
            outputWidth = Global.keyboardRight - Global.keyboardLeft;
        }

        // scaleX maps the skin's limit width onto the output width, e.g. limit 1080 and output 720
        // give about 0.667.
        if (limitWidth == outputWidth) {
            os.scaleX = 1.0f;
        } else {
            os.scaleX = (float) outputWidth / limitWidth;
        }

        // scaleY is the base scale over the scale the limit width implies, or 1 when they match.
        float fixedHint = SysInfo.getScale(limitWidth, Global.isLandscape);
        if (fixedHint == Global.baseScale) {
            os.scaleY = 1.0f;
        } else {
            os.scaleY = Global.baseScale / fixedHint;
        }

        // For the docked, non-floating main keymap in landscape, the scaled bar plus candidate
        // height is saved, in dp under mini_maxheight and in pixels as option 2510.
        if (Global.isLandscape && keymapId == 0
                && Global.miniMapMode <= 0 && !ImePref.floatModeFlag) {
            // getScaleFactor(5) is 1.25 because this branch is landscape; bar 200 and candidate 80
            // with scaleY 1 store 250+100 = 350 px.
            float cmr = os.scaleY * getScaleFactor(5);
            if (cp != null) {
                int bar = Math.round(panel.bounds.height() * cmr);
                int cand = Math.round(cp.bounds.height() * cmr);
                PreferenceManager.defaultPreference.putInt("mini_maxheight",
                        DensityUtils.pxToDip(bar + cand)).apply();
                Global.option.setShort(2510,
                        bar + Math.round(cmr * cp.bounds.height()));
            }
        }

        // Mini-map mode replaces the scaleY above with one derived from density and the mini-map
        // height.
        if (Global.miniMapMode > 0) {
            if (fixedHint == Global.baseScale) {
                os.scaleY = 1.0f;
            } else {
                os.scaleY = Global.density * 71 / (100.0f * fixedHint);
            }
            os.scaleY *= MiniMapManager.getHeight() / 100.0f * 1.62f / 0.85;
        }

        // Float mode is checked after mini-map, so when both hold, its factor wins.
        if (Global.isFloatMode()) {
            if (fixedHint == Global.baseScale) {
                os.scaleY = 1.0f;
            } else {
                os.scaleY = Global.density * 71 / (100.0f * fixedHint);
            }
            os.scaleY *= FloatModeManager.getHeight() / 100.0f * 1.62f;
        }

        // Text scale is taken before the aspect zoom below, so the zoom does not change it.
        os.textScale = os.scaleY;
        int finalHeight = panel.bounds.height();
        // The candidate bar counts toward the height unless cp.applyMode() is true.
        if (cp != null && !cp.applyMode()) {
            finalHeight += cp.bounds.height();
        }

        int virtualHeight = finalHeight;
        // List layouts 2 and 3 add one item row with its top and bottom margins.
        if (list != null && (list.layoutType == 2
                || list.layoutType == 3)) {
            virtualHeight += list.itemSize[1] + list.margins[1] + list.margins[3];
        }

        float ratio = (float) limitWidth / virtualHeight;
        // The aspect zoom applies only to docked, non-floating keyboards.
        if (Global.miniMapMode <= 0 && !Global.isFloatMode()) {
            os.scaleY *= computeZoomFactor(KeymapLoader.customSkinEnabled, ratio, ImePref.offsetLevel);
        }

        // The output height covers the panel alone, without the candidate bar.
        os.outputHeight = Math.round(panel.bounds.height() * os.scaleY);
        // A root css mode overrides the width-derived reference scale for outputScale.
        if (css.mode != 0) {
            fixedHint = SysInfo.getScale(css.mode, true);
        }

        if (fixedHint == Global.baseScale) {
            os.outputScale = 1.0f;
        } else {
            os.outputScale = Global.baseScale / fixedHint;
            if (Global.miniMapMode > 0) {
                float ratio2 = Global.density * MiniMapManager
                        .getHeight() / 100.0f / fixedHint;
                // A 2:3 weighting toward the smaller value, e.g. 1.5 and 1.0 blend to (3.0+3.0)/5
                // = 1.2.
                os.outputScale = (2.0f * Math.max(os.outputScale, ratio2) +
                        3.0f * Math.min(os.outputScale, ratio2)) / 5;
            }
            if (Global.isFloatMode()) {
                float ratio2 = Global.density * FloatModeManager
                        .getHeight() / 100.0f / fixedHint;
                os.outputScale = (2.0f * Math.max(os.outputScale, ratio2) +
                        3.0f * Math.min(os.outputScale, ratio2)) / 5;

                // The tiny voice float state sets the shared scale to default width over limit
                // width; the game float state clamps outputScale with clampScale and passes it to
                // the candidate handler.
                if (Global.imeService.getCurentState()
                        == Global.imeService.getTinyVoiceFloatCandState()) {
                    ServiceLocator3.getState().setScale((float) Global.keyboardWidthDefault / limitWidth);
                } else if (Global.imeService.getCurentState()
                        == Global.imeService.getGameFloatCandState()) {
                    os.outputScale = clampScale(limitWidth, os.outputScale);

                    if (Global.imeService.softKeyboardView != null && Global.imeService.softKeyboardView.candHandler != null) {
                        Global.imeService.softKeyboardView.candHandler.setScale(os.outputScale);
                    }
                }
            }
        }

        if (Global.miniMapMode > 0) {
            os.outputHeight += MiniMapManager.getBottom();
        } else if (Global.miniMapMode == -1) {
            // In mode -1, scaleX is recomputed against the full screen width, replacing the value
            // above.
            short outputMaxWidth = (short) Global.screenWidth;
            if (limitWidth == outputMaxWidth) {
                os.scaleX = 1.0f;
            } else {
                os.scaleX = (float) outputMaxWidth / limitWidth;
            }
        }
    }

    private static float computeZoomFactor(boolean customSkinEnabled, float ratio, int level) {
        // The zoom stays 1 unless a custom skin is on and density is at least 1.5; a threshold is
        // then chosen by density band and orientation, and a ratio above it zooms by
        // ratio/threshold, so 10% over gives 1.1, before the level factor is applied.
        float zom = 1.0f;
        float scale = Global.density;
        if (customSkinEnabled && scale >= 1.5f) {
            if (scale < 2.0f) {
                if (ServiceLocator3.getConfig().isPortrait()) {
                    if (1.2244898f < ratio) {
                        zom = ratio / 1.2244898f;
                    }
                } else {
                    if (2.6578074f < ratio) {
                        zom = ratio / 2.6578074f;
                    }
                }
            } else if (ServiceLocator3.getConfig().isPortrait()) {
                if (1.1940298f < ratio) {
                    zom = ratio / 1.1940298f;
                }
            } else {
                if (2.1993127f < ratio) {
                    zom = ratio / 2.1993127f;
                }
            }
        }
        return zom * getScaleFactor(level);
    }

    public static int[] getKeyPositions(int width) {
        int[] ps = null;
        // Returns null for a non-positive width.
        if (width > 0) {
            // The base is the panel height; in mini-map mode the top padding moves from it into
            // topY.
            int leftX = Global.panelHeight;
            int topY = 0;
            if (Global.miniMapMode > 0) {
                topY = Global.miniMapPadding;
                leftX -= topY;
            }

            int mroffset = Global.heightOffset;
            float rawScale = getScaleFactor(ImePref.offsetLevel);
            ps = new int[width];
            for (int i = 0; i < width; i++) {
                // Entry i uses level i-3 relative to the current offset level: with offset level 0
                // in portrait, entry 0 scales by 0.91 and entry 3 by 1.
                float scale = getScaleFactor(i - 3) / rawScale;
                ps[i] = (int) (mroffset * scale + leftX * scale);
                ps[i] += topY;
            }
        }
        return ps;
    }

    public static float getScaleFactor(int level) {
        // Negative levels shrink 3% per step in any orientation; other levels grow 5% per step in
        // landscape and 2% in portrait, so -2 gives 0.94 and landscape 3 gives 1.15.
        return (level < 0)
                ? 1.0f + level * 0.03f
                : Global.isLandscape
                ? 1.0f + level * 0.05f
                : 1.0f + level * 0.02f;
    }

    public static Bitmap loadBitmap(byte keyMode) {
        Bitmap bm = null;
        // Any exception while decoding is swallowed and null is returned.
        try {
            String tp = KeymapLoader.getSkinDirPrefix() + keyMode + SkinPathUtil.exts[4];
            bm = FileUtils.decodeAsset(Global.getContext(), tp);
        } catch (Exception ignored) {
        }
        return bm;
    }

    public static Bitmap loadBitmapScaled(byte keyMode, float scale) {
        Bitmap bm = null;
        try {
            // The asset folder comes from the given density rather than the skin dir prefix.
            String tp = SysIO.getDensityDir(scale) + keyMode + SkinPathUtil.exts[4];
            bm = FileUtils.decodeAsset(Global.getContext(), tp);
        } catch (Exception ignored) {
        }
        return bm;
    }

    private static IResourceCache<KeymapLoader> getKeymapCache() {
        // All keymap slots live in the switcher factory's cache.
        return KeymapSwitcherFactory.getInstance().getLoaderCache();
    }

    /**
     * 清空键盘缓存
     */
    public static void clearKeymapCaches() {
        IResourceCache<KeymapLoader> cache = getKeymapCache();
        // Starts at 1 so the main keymap in slot 0 survives.
        for (int i = 1; i < cache.capacity(); i++) {
            if (cache.get(i) != null) {
                cache.get(i).clean();
                cache.put(i, null);
            }
        }
        cache = KeymapSwitcherFactory.getInstance().getLoaderCache();
        // The slot resolved from type 18 is cleared too; the null check makes this a no-op when
        // the loop already emptied it.
        byte voiceKeymap = KeymapSwitcherFactory.getInstance()
                .resolveKeymapType((byte) 18);
        if (cache.get(voiceKeymap) != null) {
            cache.get(voiceKeymap).clean();
            cache.put(voiceKeymap, null);
        }
    }

    public static KeymapLoader getKeymapLoader(int type) {
        return getKeymapCache().get(type);
    }

    public static void setKeymapLoader(int type, KeymapLoader keymapLoader) {
        getKeymapCache().put(type, keymapLoader);
    }

}
