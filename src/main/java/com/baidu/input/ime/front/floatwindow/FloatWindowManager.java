/*
 * Manages a set of overlay windows (icon, hotspot, banner, content and slip guide) through the
 * system WindowManager, as one shared instance. Callers and system events do not change the
 * windows directly: scheduleUpdate and onSystemEvent post delayed messages to a handler on the
 * main looper, and removing pending messages of the same code first means bursts of events
 * collapse into one. The handler runs applyState, which reads FloatWindowConfig switches and
 * decides which views to add or remove; the boolean shown flags record what is attached. The
 * WindowManager is fetched on the first show call, and hide calls rely on it being set by then.
 */
package com.baidu.input.ime.front.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.baidu.input.R;
import com.baidu.input.ime.front.SlipHintHandler;
import com.baidu.input.ime.front.recognition.SymbolData;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.WeakReferenceHandler;
import com.baidu.input.searchfloat.SearchFloatUtils;

import java.util.HashSet;

/**
 * 半角界面悬浮管理类
 *
 */
@SuppressLint("NewApi")
public class FloatWindowManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object; the
     * context passed on the first call is the one kept for the life of the instance.
     */
    private static volatile FloatWindowManager instance;
    private final Context mContext;
    private final FloatWindowFactory viewFactory;
    /**
     * Shared config singleton whose switches drive every show and hide decision.
     */
    private FloatWindowConfig config;
    /**
     * Null until the first show method calls initWindowManager; the hide methods use it without
     * that check, and their try blocks absorb any failure.
     */
    private WindowManager windowManager;
    private FloatBannerView bannerView;
    private FloatContentView contentView;
    private FloatIconView iconView;
    private FloatHotspotView hotspotView;
    private FloatSlipGuideView slipGuideView;
    private Handler mHandler;

    /**
     * The shown flags record whether each view was added by this class; each hide method only
     * removes its view when its flag is set.
     */
    private boolean iconShown;
    private boolean contentShown;
    private boolean hotspotShown;
    private boolean bannerShown;
    /**
     * lastFront and lastText keep the raw arguments of the last applyState pass that did work, so
     * the next call can skip unchanged input; lastText is forced to null whenever front was true.
     */
    private boolean lastFront;

    private String lastText;
    private String packageName;

    /**
     * Texts for which the icon has already appeared in the non-front state. It is created lazily
     * and entries are only ever added, so each text shows the icon at most once per instance.
     */
    private HashSet<String> shownTexts;
    /**
     * -1 means the landscape top offset has not been read yet; getBaseY loads it from resources
     * once.
     */
    private int cachedTopOffset = -1;

    /**
     * Sizes are read once in the constructor as pixel floats truncated to int; contentHalfWidth
     * truncates before halving, e.g. 301.5 becomes 301, then 150.
     */
    private final int iconWidth;
    private final int iconHeight;
    private final int hotspotHeight;
    private final int hotspotWidth;
    private final int contentHalfWidth;
    private final int hintWidth;
    /**
     * mWidth, mHeight and maxY are recomputed by init on each configuration change, while
     * quickInputMinY is only set in the constructor.
     */
    private int quickInputMinY;
    private int mWidth;
    private int mHeight;
    private int maxY;

    private WindowManager.LayoutParams hotspotParams;
    private WindowManager.LayoutParams iconParams;
    private WindowManager.LayoutParams bannerParams;
    private WindowManager.LayoutParams contentParams;
    private WindowManager.LayoutParams slipGuideParams;
    private SlipHintHandler slipHintHandler;


    /**
     * The dimension fields must be assigned before init runs, because init derives maxY from
     * getHotspotHeight.
     */
    private FloatWindowManager(final Context context) {
        super();
        this.mContext = context;
        viewFactory = new FloatWindowFactory();
        config = FloatWindowConfig.getInstance();
        iconWidth = (int) context.getResources().getDimension(R.dimen.float_icon_width);
        iconHeight = (int)context.getResources().getDimension(R.dimen.float_icon_height);
        hotspotHeight = (int)context.getResources().getDimension(R.dimen.float_hotspot_height);
        hotspotWidth = (int)context.getResources().getDimension(R.dimen.float_hotspot_width);
        contentHalfWidth = (int) context.getResources().getDimension(R.dimen.float_content_width) / 2;
        quickInputMinY = (int) context.getResources().getDimension(R.dimen.float_quickinput_min_y);
        hintWidth = this.hotspotWidth;
        slipHintHandler = new SlipHintHandler(this.mContext);
        init();
        // The handler is bound to the main looper, so every posted message runs on the UI thread
        // whichever thread posted it.
        mHandler = new InnerHandler(this);
    }

    /**
     * maxY is the lowest top coordinate the hotspot may take, e.g. 1920 height minus a 72 status
     * bar minus a 200 hotspot gives 1648; getHotspotY clamps to it.
     */
    private void init() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        maxY = mHeight - FrontUtils.getStatusBarHeight(mContext) - this.getHotspotHeight();
    }

    /**
     * Runs whenever windowManager is null, which is only before the first show because the field
     * is never cleared; it also persists the config switches at that point.
     */
    private void initWindowManager() {
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        FloatWindowConfig.getInstance().persistSwitches();
    }

    /**
     * Message codes as used here: 1 tears down the views (screen off), 2 re-lays out after screen
     * on, 3 handles the home key or launcher, 4 applies a scheduled state, 5 reacts to call state,
     * 6 closes content on recent apps, 7 auto-hides the banner.
     */
    static class InnerHandler extends WeakReferenceHandler<FloatWindowManager> {
        /**
         * Set when a ringing call is seen; idle and offhook states only change the layout while it
         * is set.
         */
        private boolean handledCallEnd;

        public InnerHandler(FloatWindowManager instance) {
            super(Looper.getMainLooper(), instance);
        }

        @Override
        protected void handleMessage(Message msg, FloatWindowManager instance) {
            switch (msg.what) {
                case 1:
                    instance.onDestroy();
                    break;

                case 2:
                    // Replays the last applied state against the current metrics and drops any
                    // open content view.
                    instance.updateLayout();
                    instance.hideContent();
                    break;

                case 3:
                    if (instance.isContentShown()) {
                        // hide slip hint when content view exit
                        instance.getSlipHintHandler().onContentExit();
                        instance.hideContent();
                        FrontUtils.hideSoft();
                    }
                    instance.hideBanner();
                    // Forces the front state with no text; because front is true, applyState then
                    // stores lastText as null.
                    instance.applyState(true, null);
                    break;

                case 4:
                    if (!instance.isContentShown()) {
                        // arg1 of 1 means front. The update is skipped while the content view is
                        // open, so the overlay state does not change under it.
                        instance.applyState(msg.arg1 == 1, (String)msg.obj);
                    }
                    break;

                case 5:
                    // arg1 carries the TelephonyManager call state
                    if (1 == msg.arg1) {
                        // Ringing (state 1): closes the content view and remembers that a call
                        // began.
                        instance.hideContent();
                        handledCallEnd = true;
                    }else if(msg.arg1 == 0){
                        // Idle (state 0) after a call that rang: clears the banner flag, re-lays
                        // out so applyState stops forcing front, then forgets the call.
                        if (handledCallEnd) {
                            if (instance.config.getRotationSwitchOn() && instance.config.isAvailable()) {
                                instance.config.setBannerShown(false);
                                instance.updateLayout();
                            }
                            handledCallEnd = false;
                        }
                    } else if(2 == msg.arg1){
                        // Offhook (state 2): sets the banner flag so applyState forces the front
                        // state; handledCallEnd stays set so the later idle is still handled.
                        if (handledCallEnd) {
                            if (instance.config.getRotationSwitchOn() && instance.config.isAvailable()) {
                                instance.config.setBannerShown(true);
                                instance.updateLayout();
                            }
                        }

                    }
                    break;

                case 6:
                    if (instance.isContentShown()) {
                        instance.hideContent();
                        FrontUtils.hideSoft();
                    }
                    break;

                case 7:
                    if (instance.isBannerShown()) {
                        // Only starts the hide animation; bannerShown stays true until hideBanner
                        // runs.
                        instance.bannerView.startAnimationHide();
                    }
                    break;
            }
        }
    }

    /**
     * Debounces updates: each call replaces any pending code-4 message, so of several calls within
     * 100 ms only the last front and text are applied.
     */
    public void scheduleUpdate(boolean front, String text) {
        config.checkOverlayPermission(mContext);
        if (config.needsSystemOverlay()) {
            mHandler.removeMessages(4);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(
                    4, (front ? 1 : 0), 0, text), 100L);
        }
    }

    public static FloatWindowManager getInstance(Context context) {
        if (null == instance) {
            synchronized (FloatWindowManager.class) {
                if (null == instance) {
                    instance = new FloatWindowManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Removing the icon and hotspot first makes the nothing-shown test in applyState true, so the
     * relayout always rebuilds instead of being skipped.
     */
    public void resetAll() {
        hideIcon();
        hideHotspot();
        updateLayout();
    }

    public void updateLayout() {
        applyState(lastFront, lastText);
    }

    /**
     * Decides the whole overlay set for one input state. pksFront and pksText are the effective
     * values; the raw arguments are what get stored as the last state.
     */
    private void applyState(final boolean front, final String text) {
        if (config.needsSystemOverlay()) {

            if (null == packageName) {
                packageName = mContext.getPackageName();
            }

            boolean pksFront;
            String pksText;
            // With the rotation switch on, config available and the banner flag set (the offhook
            // case), the state is treated as front with no text, whatever the caller passed.
            if (config.getRotationSwitchOn() && config.isAvailable() && config.getBannerShown()){
                pksFront = true;
                pksText = null;
            } else {
                pksFront = front;
                pksText = text;
            }

            // Work is done only if a slip hint is pending, neither the icon nor the hotspot is
            // shown, the front flag changed, or a non-front text differs from the last one. For
            // example, a second call with (false, "a") while the icon shows "a" does nothing. The
            // front flag is compared against the stored raw value.
            if (slipHintHandler.needShowHint() ||
                    !(isIconShown() || isHotspotShown()) ||
                    (lastFront ^ pksFront) ||
                    (!pksFront && !(TextUtils.equals(pksText, lastText))))
            {
                // In the front state the icon appears only with the rotation switch on, and in
                // that case the hotspot below is hidden.
                if (pksFront) {
                    if (config.getRotationSwitchOn()) {
                        showIcon(pksFront, false);
                    } else {
                        hideIcon();
                    }
                } else {
                    // In the non-front state the icon needs the extra switch, content visibility
                    // and an icon size below 3.
                    if (config.getExtraSwitchOn() && 
                        config.getContentVisible() && 
                        3 > config.getIconSize()) {
                        if (null == shownTexts) {
                            shownTexts = new HashSet<String>();
                        }
                        // A text seen for the first time that is not this app's own package shows
                        // the icon and is recorded. The own package always hides it. A repeated
                        // text hides it only when it differs from the last text; a repeat of the
                        // last text leaves the icon as it is.
                        if (!shownTexts.contains(pksText) && !TextUtils.equals(pksText, packageName)) {
                            showIcon(pksFront, true);
                            shownTexts.add(pksText);
                        } else if (TextUtils.equals(pksText, packageName)){
                            hideIcon();
                        } else if (!TextUtils.equals(pksText, lastText)) {
                            hideIcon();
                        }
                    } else {
                        hideIcon();
                    }
                }
                // showSlipGuide hides the icon and the hotspot, so it runs before the hotspot
                // decision below, which may show the hotspot again.
                if (slipHintHandler.needShowHint()) {
                    if (!TextUtils.equals(pksText, packageName)) {
                        if (pksFront && config.getRotationSwitchOn()) {
                            // Offset between the icon and hotspot tops, e.g. baseY 480 and
                            // hotspotY 460 give 20.
                            int offsetY = getBaseY() - getHotspotY();
                            showSlipGuide(iconHeight, offsetY, true);
                        } else {
                            showSlipGuide(hotspotHeight, 0, false);
                        }
                    }
                } else {
                    hideSlipGuide();
                }
                // The hotspot is shown whenever the extra switch is on, unless the icon covers the
                // front state.
                if (config.getExtraSwitchOn() && !(pksFront && config.getRotationSwitchOn())) {
                    showHotspot(pksFront, pksText);
                } else {
                    hideHotspot();
                }
                // Stores the raw arguments, not the effective values, so the banner override does
                // not leak into the next comparison.
                this.lastFront = front;
                this.lastText = text;
                if (front) {
                    lastText = null;
                }
            }
        }
    }

    /**
     * Views and params are created lazily and reused. Position and attachment are only set when
     * the icon is not already shown, but the show animation runs on every call. x is 0 when
     * config.getEnabled() is true, otherwise the right edge (mWidth minus the icon width).
     */
    public void showIcon(final boolean front, final boolean portrait) {
        if (config.needsSystemOverlay()) {
            if (windowManager == null) {
                initWindowManager();
            }
            if (null == iconView) {
                iconView = viewFactory.createIconView(mContext);
            }
            if (null == iconParams) {
                iconParams = new WindowManager.LayoutParams();
                iconParams.type = SearchFloatUtils.getWindowType();
                iconParams.format = PixelFormat.RGBA_8888;
                iconParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ;
                iconParams.gravity = Gravity.LEFT | Gravity.TOP;
                iconParams.width = iconWidth;
                iconParams.height = iconHeight;
            }
            if (!iconShown) {
                try {
                    if (config.getEnabled()) {
                        iconParams.x = 0;
                    } else {
                        iconParams.x = mWidth - iconParams.width;
                    }

                    int positionY = getBaseY();
                    if (positionY != iconParams.y) {
                        iconParams.y = positionY;
                    }

                    // A view with no parent is added; if it still holds a window token, a removal
                    // is attempted first and any failure is ignored. A view that already has a
                    // parent is only moved to the computed spot.
                    if (iconView.getParent() == null) {
                        if (iconView.getWindowToken() == null) {
                            windowManager.addView(iconView, iconParams);
                        } else {
                            try {
                                windowManager.removeView(iconView);
                            } catch (Exception e) {
                                // ignore error
                            }
                            windowManager.addView(iconView, iconParams);
                        }
                        iconShown = true;
                    } else {
                        iconShown = true;
                        moveIcon(iconParams.x, iconParams.y);
                    }
                } catch (Exception e) {
                    // ignore error
                }
            }
            // Reached even when adding the view threw, since that exception is swallowed above.
            iconView.startAnimationShow(front, true, portrait);
        }
    }

    /**
     * The banner spans the full screen width at the top centre. Each call restarts a 5 second
     * timer (code 7) that starts the hide animation.
     */
    public void showBanner(String what, SymbolData symbol) {
        if (config.needsSystemOverlay()) {
            if (windowManager == null) {
                initWindowManager();
            }

            if (null == bannerView) {
                bannerView = viewFactory.createBannerView(mContext);
            }

            if (null == bannerParams) {
                bannerParams = new WindowManager.LayoutParams();
                bannerParams.type = SearchFloatUtils.getWindowType();
                bannerParams.format = PixelFormat.RGBA_8888;
                bannerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ;
                bannerParams.gravity = Gravity.CENTER | Gravity.TOP;
                bannerParams.width = mWidth;
                bannerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }

            try {
                if (bannerView.getParent() == null) {
                    if (bannerView.getWindowToken() == null) {
                        windowManager.addView(bannerView, bannerParams);
                    } else {
                        try {
                            windowManager.removeView(bannerView);
                        } catch (Throwable t) {
                            // ignore
                        }

                        windowManager.addView(bannerView, bannerParams);
                    }
                }
                bannerShown = true;
                bannerView.startAnimationShow(what, symbol);
                mHandler.removeMessages(7);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(
                        7),
                        5000L);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Re-checks the extra switch because refreshHotspot also calls this. Position and attachment
     * happen only when the hotspot is not yet shown; the animation is refreshed with front and
     * text each time.
     */
    private void showHotspot(final boolean front, final String text) {
        if (config.needsSystemOverlay()) {
            if (!config.getExtraSwitchOn()) {
                hideHotspot();
                return;
            }
            if (windowManager == null) {
                initWindowManager();
            }
            if (null == hotspotView) {
                hotspotView = viewFactory.createHotspotView(mContext);
            }
            if (null == hotspotParams) {
                hotspotParams = new LayoutParams();
                hotspotParams.type = SearchFloatUtils.getWindowType();
                hotspotParams.format = PixelFormat.RGBA_8888;
                hotspotParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE ;
                hotspotParams.gravity = Gravity.LEFT | Gravity.TOP;
                hotspotParams.width = hotspotWidth;
                hotspotParams.height = hotspotHeight;
            }
            try {
                if (!hotspotShown) {
                    if (config.getEnabled()) {
                        hotspotParams.x = 0;
                    } else {
                        hotspotParams.x = mWidth - hotspotParams.width;
                    }
                    hotspotParams.y = getHotspotY();
                    if (hotspotView.getParent() == null) {
                        if (hotspotView.getWindowToken() == null) {
                            windowManager.addView(hotspotView, hotspotParams);
                        } else {
                            try {
                                windowManager.removeView(hotspotView);
                            } catch (Throwable t) {
                                // ignore exception
                            }

                            windowManager.addView(hotspotView, hotspotParams);
                        }
                    } else {
                        moveHotspot(hotspotParams.x, hotspotParams.y);
                    }
                    hotspotShown = true;
                }
                hotspotView.startAnimationShow(front, text);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Does nothing but close content unless the slide guide has been shown. Only type and format
     * are set on contentParams, so size and flags keep the default constructor values (match
     * parent, no flags).
     */
    public void showContent(boolean startEdit, boolean isButtonText, boolean isRefreshText) {
        if (config.needsSystemOverlay()) {
            if (!config.getSlideGuideShown()) {
                hideContent();
                return;
            }
            if (windowManager == null) {
                initWindowManager();
            }
            if (null == contentView) {
                contentView = viewFactory.createContentView(mContext);
            }
            if (null == contentParams) {
                contentParams = new WindowManager.LayoutParams();
                contentParams.type = SearchFloatUtils.getWindowType();
                contentParams.format = PixelFormat.RGBA_8888;
            }
            try {
                if (contentView.getParent() == null) {
                    if (contentView.getWindowToken() == null) {
                        windowManager.addView(contentView, contentParams);
                    } else {
                        try {
                            windowManager.removeView(contentView);
                        } catch (Throwable t) {
                            // ignore
                        }
                        windowManager.addView(contentView, contentParams);
                    }
                }
                contentShown = true;
                contentView.startAnimationShow(startEdit, isButtonText, isRefreshText);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * The guide's internal layout is computed only when the view is created, so width, offsetY and
     * animEnable from later calls take effect only after hideSlipGuide has cleared the view. The
     * window is sized to the default keyboard dimensions.
     */
    private void showSlipGuide(int width, int offsetY, boolean animEnable) {
        if (config.needsSystemOverlay()) {
            hideHotspot();
            hideIcon();
            if (windowManager == null) {
                initWindowManager();
            }
            if (null == slipGuideParams) {
                slipGuideParams = new WindowManager.LayoutParams();
                slipGuideParams.type = SearchFloatUtils.getWindowType();
                slipGuideParams.format = PixelFormat.RGBA_8888;
                slipGuideParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ;
                slipGuideParams.gravity = Gravity.LEFT | Gravity.TOP;
                slipGuideParams.width = Global.keyboardWidthDefault;
                slipGuideParams.height = Global.keyboardHeightDefault;
            }
            if (null == slipGuideView) {
                slipGuideView = viewFactory.createSlipGuideView(mContext);
                slipGuideView.updateLayout(config.getEnabled(), getHotspotY(), hotspotWidth, hotspotHeight, width, offsetY, animEnable);
            }

            try {
                if (slipGuideView.getParent() == null) {
                    if (slipGuideView.getWindowToken() == null) {
                        windowManager.addView(slipGuideView, slipGuideParams);
                    } else {
                        try {
                            windowManager.removeView(slipGuideView);
                        } catch (Throwable t) {
                            // ignore
                        }
                        windowManager.addView(slipGuideView, slipGuideParams);
                    }
                }
            }catch (Exception e) {
                // ignore error
            }
        }
    }

    /**
     * The flag is cleared before removal, so even a failed removal leaves the icon counted as
     * hidden and the next showIcon adds it again.
     */
    public void hideIcon() {
        if (iconShown) {
            iconShown = false;
            if (null != iconView) {
                try {
                    iconView.onExit();
                    windowManager.removeView(iconView);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    public void hideHotspot() {
        if (hotspotShown) {
            hotspotShown = false;
            if (null != hotspotView) {
                try {
                    hotspotView.onExit();
                    windowManager.removeView(hotspotView);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    public void hideBanner() {
        if (bannerShown) {
            bannerShown = false;
            if (null != bannerView) {
                try {
                    bannerView.onExit();
                    windowManager.removeView(bannerView);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Keyed on the view instead of a flag: each call that finds a view removes it, destroys it,
     * tells the hint handler the hint was hidden, and drops it so the next show rebuilds it.
     */
    public void hideSlipGuide() {
        if (null != slipGuideView) {
            try {
                windowManager.removeView(slipGuideView);
            } catch (Exception e) {
                // ignore
            }
            slipGuideView.onDestory();
            slipHintHandler.onHintHidden();
            slipGuideView = null;
        }
    }

    public void hideContent() {
        if (contentShown) {
            contentShown = false;
            if (contentView != null) {
                try {
                    contentView.onExit();
                    windowManager.removeView(contentView);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Hides each view and drops it so the next show creates a fresh one; the layout params objects
     * are kept and reused.
     */
    public void onDestroy() {
        hideIcon();
        if (null != iconView) {
            iconView = null;
        }
        hideContent();
        if (contentView != null) {
            contentView = null;
        }
        hideHotspot();
        if (hotspotView != null) {
            hotspotView = null;
        }
        hideBanner();
        if (null != bannerView) {
            bannerView = null;
        }
    }

    /**
     * Only starts the exit animation; contentShown stays true until hideContent is called.
     */
    public void hideContentAnimated() {
        if (contentShown && contentView != null) {
            contentView.startAnimationHide();
        }
    }

    /**
     * No-op unless the icon is attached; updates the stored params so later repositioning starts
     * from these coordinates.
     */
    public void moveIcon(int x, int y) {
        if (!iconShown || null == iconView || null == iconParams) {
            return;
        }
        iconParams.x = x;
        iconParams.y = y;
        windowManager.updateViewLayout(iconView, iconParams);
    }

    public void changeIcon2Half() {
        if (null == iconView || !iconShown) {
            return;
        }
        iconView.changeIcon2Half();
    }

    /**
     * Moving right clamps the offset to half the icon width, e.g. iconWidth 120 limits x to 60;
     * moving left is not clamped.
     */
    public void moveIconHorizontal(int x, boolean left) {
        if (null == iconView || !iconShown) {
            return;
        }
        if (!left) {
            x = Math.min(x, iconWidth / 2);
        }
        iconView.moveHorizontal(x, left);
    }

    public void moveContent(int edge) {
        if (null == contentView || !contentShown) {
            return;
        }
        contentView.move(edge);
    }

    /**
     * Repositions an attached hotspot to the current side and Y; otherwise shows it using the last
     * applied state.
     */
    public void refreshHotspot() {
        if (hotspotShown) {
            if (config.getEnabled()) {
                hotspotParams.x = 0;
            } else {
                hotspotParams.x = mWidth - hotspotParams.width;
            }
            hotspotParams.y = getHotspotY();
            windowManager.updateViewLayout(hotspotView, hotspotParams);
        } else {
            showHotspot(lastFront, lastText);
        }
    }

    private void moveHotspot(int x, int y) {
        if (null == hotspotView || null == hotspotParams) {
            return;
        }
        hotspotParams.x = x;
        hotspotParams.y = y;
        windowManager.updateViewLayout(hotspotView, hotspotParams);
    }

    /**
     * Centres the hotspot vertically on the icon, then clamps it between quickInputMinY and maxY.
     * E.g. baseY 480, hotspot 200, icon 120 give 480 - 100 + 60 = 440, raised to 500 if
     * quickInputMinY is 500.
     */
    public int getHotspotY() {
        int y = getBaseY() - hotspotHeight / 2 + iconHeight / 2;
        y = y < quickInputMinY ? quickInputMinY : y;
        y = y > maxY ? maxY : y;
        return y;
    }

    public int getHotspotHeight() {
        return hotspotHeight;
    }

    public int getHotspotWidth() {
        return hotspotWidth;
    }

    /**
     * Integer.MIN_VALUE from config means no saved position, so the default is used. Landscape
     * reads getPositionX and falls back to the resource offset; portrait reads getPositionY and
     * falls back to a quarter of the height, e.g. 1920 gives 480.
     */
    private int getBaseY() {
        final int defaultY;
        final int cachedY;
        if (Global.isLandscape) {
            if (-1 == cachedTopOffset) {
                cachedTopOffset = (int) mContext.getResources().getDimension(R.dimen.front_icon_top_offset);
            }
            defaultY = cachedTopOffset;
            cachedY = config.getPositionX();
        } else {
            defaultY = mHeight / 4;
            cachedY = config.getPositionY();
        }
        if (Integer.MIN_VALUE != cachedY) {
            return cachedY;
        } else {
            return defaultY;
        }
    }

    /**
     * get icon width
     */
    public int getIconWidth() {
        return iconWidth;
    }

    /**
     * get icon height
     */
    public int getIconHeight() {
        return iconHeight;
    }

    /**
     * get content half width
     */
    public int getContentHalfWidth() {
        return contentHalfWidth;
    }

    public int getQuickInputMinY() {
        return quickInputMinY;
    }

    /**
     * get max y position
     */
    public int getMaxY() {
        return maxY;
    }

    /**
     * is content show
     */
    public boolean isContentShown() {
        return contentShown;
    }

    /**
     * is banner show
     */
    public boolean isBannerShown() {
        return bannerShown;
    }

    /**
     * is icon show
     */
    public boolean isIconShown() {
        return iconShown;
    }

    /**
     * is hotspot show
     */
    public boolean isHotspotShown() {
        return hotspotShown;
    }

    public String getInputContent() {
        if (contentShown && contentView != null) {
            return contentView.getInputContent();
        }
        return null;
    }

    /**
     * get screen width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * get screen height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * get hint width
     */
    public int getHintWidth() {
        return hintWidth;
    }

    public SlipHintHandler getSlipHintHandler() {
        return slipHintHandler;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Top coordinate that centres the icon vertically, e.g. height 1920 and icon 120 give 900.
     */
    public int getCenterY() {
        return mHeight / 2 - iconHeight / 2;
    }

    /**
     * Turns system actions into handler messages delayed by 100 ms. Screen off cancels pending
     * screen-on, home and destroy messages; screen on replaces a pending screen-on; launcher and
     * phone events cancel pending state updates. For close-system-dialogs the flag itself is the
     * message code, which the receiver sets to 3 or 6.
     */
    public void onSystemEvent(final String action, final int flag) {
        if ("android.intent.action.SCREEN_OFF".equals(action)) {
            mHandler.removeMessages(2);
            mHandler.removeMessages(3);
            mHandler.removeMessages(1);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(
                    1), 100L);
        } else if ("android.intent.action.SCREEN_ON".equals(action)) {
            mHandler.removeMessages(2);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(
                    2), 100L);
        } else if ("com.baidu.input.entry.launcer".equals(action)) {
            mHandler.removeMessages(4);
            mHandler.removeMessages(3);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(
                    3), 100L);
        } else if ("android.intent.action.PHONE_STATE".equals(action)) {
            mHandler.removeMessages(4);
            mHandler.removeMessages(5);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(
                        5, flag, 0), 100L);
        } else if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
            mHandler.removeMessages(4);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(flag), 100L);
        }
    }

    /**
     * Recomputes metrics, lets the content view adapt, then hides everything. With the icon and
     * hotspot gone, updateLayout always passes the applyState check and rebuilds at the new
     * positions.
     */
    public final void onConfigureChaned(final Configuration newConfig) {
        init();
        if( null != contentView){
            contentView.onConfigureChaned(newConfig);
        }
        hideIcon();
        hideContent();
        hideHotspot();
        hideSlipGuide();
        updateLayout();
    }
}
