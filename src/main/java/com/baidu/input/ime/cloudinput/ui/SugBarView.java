/*
 * Shows a floating suggestion bar above the keyboard's candidate area inside a popup window, built
 * from a left settings icon, a central SugView list and a right close/more toggle. Results arrive
 * through onEvent or showOutput and are posted to the inner handler as message 2. The handler
 * hands them to showServices, which builds the child views lazily, positions the popup at the
 * computed anchor Y and shifts the input bar by that offset. dismiss unregisters the broadcast,
 * layout and event-bus listeners, removes the children and restores the input bar, so setupViews
 * must run again before the next show. SugParams derives colours, font size and a generated
 * nine-patch background from the current candidate and keymap styles.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.ActionLogger;
import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.IInputBarSwitchListener;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.SugAction;
import com.baidu.input.ime.cloudinput.click.WordClick;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.cloudinput.manage.SugStrategy;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.front.pub.BackgroundStateListDrawable;
import android.support.v4.content.LocalBroadcastManager;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.ImgParam;
import com.baidu.input.ime.params.ImginiLoader;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.SugBarParam;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.searchservice.event.SearchChangeEvent;
import com.baidu.input.ime.searchservice.event.SuggestResultEvent;
import com.baidu.input.layout.widget.ViewPager;
import com.baidu.input.oem.ClassUtils;
import com.baidu.input.oem.XiaomiUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.WeakReferenceHandler;
import com.baidu.util.GraphicsLibrary;

import java.util.Arrays;

public class SugBarView extends RelativeLayout implements IPostEvent, SugSettingView.OnDismissListener,
        SugView.ISugCallback, ViewPager.OnPageChangeListener {
    /**
     * Supplies the active view used to anchor the popup, the candidate state and the input bar
     * that this bar offsets and later restores.
     */
    private InputEventHandler inputHandler;
    /**
     * Hosts this view. init creates it with zero size and untouchable, and updatePopupPosition
     * gives it its real bounds.
     */
    private FloatPopupWindow popupWindow;
    /**
     * Separate popup for the settings view, used only when the more view is not showing;
     * hideSettingView nulls it after dismissing it.
     */
    private FloatPopupWindow settingPopupWindow;
    /**
     * Services currently displayed. Null after dismiss, which is why callers check
     * CollectionUtil.isEmpty before re-showing.
     */
    private CloudOutputService[] cloudOutputServices;
    /**
     * Popup top as computed by updateAnchorY. dismiss resets it to 0, and show skips applyOffset
     * while it is 0.
     */
    private int anchorY;
    /**
     * True when the right button closes the bar, false when it opens the more view. It starts
     * true, but dismiss sets it false and only updateToggleIcon sets it again.
     */
    private boolean toClose = true;
    /**
     * Set by setInvisible while the popup stays attached. While true, showServices records the new
     * services but does not draw them.
     */
    private boolean invisible;
    /**
     * Guards register and unRegister so that receivers and listeners are added or removed at most
     * once per cycle.
     */
    private boolean registered;
    /**
     * Held as Object so that the OnLayoutChangeListener type is only instantiated on SDK 11 and
     * above; register and unRegister cast it back.
     */
    private Object layoutChangeListener;
    /**
     * Snapshot of isOvertopCandVisible taken at the last anchor computation; hasCandHeightChanged
     * compares the live value against it.
     */
    private boolean overtopCandActive;

    protected CardBarView cardBarView;
    protected SugView sugView;
    private SugMoreView sugMoreView;
    protected SugSettingView settingView;

    private SugParams sugParams;

    private CandParamWrapper candParamWrapper;

    private int rightButtonWidth;
    private int leftButtonWidth;
    private Drawable closeDrawable;
    private Drawable moreDrawable;

    private ImeService imeService;
    private ImageView actionImageView;

    /**
     * Global.miniMapMode as captured by setupViews. All layout geometry reads this snapshot rather
     * than the live global, so a mode change needs a rebuild.
     */
    private int miniMapState;
    private boolean isXiaomi;

    /**
     * When true, the next new result handled as message 2 clears invisible so the bar shows again.
     */
    private boolean restoreOnShow;
    /**
     * Set when message 2 brings services that differ from the shown ones. restoreView then re-runs
     * showServices instead of only calling show.
     */
    private boolean pendingRefresh;
    /**
     * True while the child views exist. removeAllViewsIfSetUp clears it so setupViews builds them
     * again.
     */
    private boolean viewsSetUp = false;
    /**
     * Set once showServices accepts services. dismiss does nothing unless it is set, which makes
     * repeated dismiss calls harmless.
     */
    private boolean initialized;
    /**
     * Blocks a second right-button click from running while one is still being handled.
     */
    private boolean clickEnabled;
    /**
     * Message codes: 0 selects a word in SugView, 1 selects an item in the more view, 2 applies
     * new results, 3 redraws and clears the more-view selection.
     */
    private Handler mHandler;

    private BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if ("com.baidu.input.action.KEYBORAD_HEIGHT_CHANGED"
                        .equals(action)) {
                    // 键盘高度改变后，优先完全关闭建议栏，然后计算对应位置展现建议栏
                    final boolean toClose0 = toClose;
                    // The current values are copied first because dismiss clears
                    // cloudOutputServices and sets toClose to false.
                    final CloudOutputService[] cloudOutputServices0 = cloudOutputServices;
                    dismiss();// 取消定位监听之后再完全关闭
                    showServices(cloudOutputServices0, toClose0);
                } else if ("action_mini_map_mode_changed".equals(action)) {
                    onMiniMapModeChanged();
                }
            }
        }
    };

    /**
     * Immutable bundle handed to setCandParam and read by SugParams.refresh through
     * applyCandParam.
     */
    public static class CandParamWrapper {
        final CandParam candParam;
        final ThemeLoader themeLoader;
        final byte themeType;

        public CandParamWrapper(CandParam candParam, ThemeLoader themeLoader,
                byte themeType) {
            this.candParam = candParam;
            this.themeLoader = themeLoader;
            this.themeType = themeType;
        }
    }

    private SugBarView(ImeService imeService) {
        super(imeService);
        this.imeService = imeService;
        init(imeService);
    }

    /**
     * Stores the wrapper and refreshes SugParams. No child views exist until the first
     * showServices call runs setupViews.
     */
    public SugBarView(ImeService imeService, CandParamWrapper candParamWrapper) {
        this(imeService);
        setCandParam(candParamWrapper);
    }

    /**
     * Creates the message handler and the hosting popup with no animation, no background, clipping
     * off and touches disabled; show enables touches later.
     */
    private void init(ImeService parent) {
        mHandler = new InnerHandler(this);
        inputHandler = parent.inputEventHandler;
        setAnimation(null);
        popupWindow = new FloatPopupWindow(this, 0, 0);
        popupWindow.setAnimationStyle(0);
        popupWindow.setTouchable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setClippingEnabled(false);
        popupWindow.setNoFocus(true);

        sugParams = new SugParams();

        if (RomUtil.isSdkAtLeast11()) {
            // While the bar is showing, each layout change of the soft keyboard view re-runs
            // showServices so the popup follows the keyboard. The listener is attached only in
            // register.
            layoutChangeListener = new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top,
                        int right, int bottom,
                        int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {
                    if (isShowing()
                            && !CollectionUtil.isEmpty(cloudOutputServices)) {
                        showServices(cloudOutputServices, toClose);
                    }
                }
            };
        }
    }

    /**
     * Runs once per show cycle. It refreshes the params before initLayout because the layout reads
     * the background padding and colours, then wires the card bar and registers all listeners.
     */
    private void setupViews(ImeService parent) {
        if (!viewsSetUp) {
            miniMapState = Global.miniMapMode;
            isXiaomi = XiaomiUtils.isMiui();
            sugParams.refresh();
            initLayout();
            setWillNotDraw(true);

            cardBarView = new CardBarView(parent);
            cardBarView.setOnPageChangeListener(this);
            cardBarView.setUnSelectCardListener(new CardBarView.UnSelectCardListener() {
                @Override
                public void onUnSelect() {
                    // Deselecting a card schedules message 3, which redraws SugView and clears the
                    // more-view selection.
                    scheduleRefreshDelayed();
                }
            });

            sugMoreView = new SugMoreView(parent, this, getBarHeight());

            viewsSetUp = true;
            clickEnabled = true;
            register();
        }
    }

    /**
     * True only when suggestions are enabled and night mode is off. It picks the untinted bundled
     * icons and fixed background colours over theme-tinted ones.
     */
    private static boolean isSugBarAllowed() {
        return ServiceLocator3.getState().isSugEnabled() && !ImePref.nightMode;
    }

    private int getDividerTop() {
        return sugParams.background.paddingTop;
    }

    private int getDividerBottom() {
        return sugParams.background.paddingBottom;
    }

    /**
     * The background padding plus, in mini-map mode, Global.coolDownShort. getDividerRight adds
     * keyboardWidthDefault minus secondShort in the same mode.
     */
    private int getDividerLeft() {
        return sugParams.background.paddingLeft
                + (isMiniMapOn() ? Global.coolDownShort : 0);
    }

    private int getDividerRight() {
        return sugParams.background.paddingRight
                + (isMiniMapOn() ? Global.keyboardWidthDefault
                        - Global.secondShort
                        : 0);
    }

    /**
     * Bar width minus the horizontal dividers. For example, a bar 1080 wide with 2-pixel padding
     * on each side gives 1076.
     */
    private int getContentWidth() {
        return getBarWidth() - getDividerLeft() - getDividerRight();
    }

    /**
     * Bar height minus the vertical dividers. getBarHeight adds those dividers back, so this
     * equals getBarHeightWithoutBorder.
     */
    private int getContentHeight() {
        return getBarHeight() - getDividerTop() - getDividerBottom();
    }

    private int getRightButtonWidth() {
        return rightButtonWidth;
    }

    /**
     * The order matters: addLeftIcon sets leftButtonWidth and addMoreButton sets rightButtonWidth,
     * and addSugView reads both.
     */
    private void initLayout() {
        FrontUtils.setViewBackground(this, new NinePatchDrawable(getResources(),
                sugParams.background.ninePatch));
        addLeftIcon();
        addMoreButton();
        int right = getRightButtonWidth();
        if (isCompactLayout()) {
            right = 0;
        }
        addSugView(right);
    }

    /**
     * SugView fills the space between the two buttons. For example, a content width of 1076 with
     * both buttons 135 wide gives a drawing rect 806 wide.
     */
    private void addSugView(int right) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getContentHeight());
        lp.leftMargin = getDividerLeft() + leftButtonWidth;
        lp.rightMargin = getDividerRight() + right;
        lp.topMargin = getDividerTop();
        lp.bottomMargin = getDividerBottom();

        Rect rect = new Rect();
        rect.set(0, 0, getContentWidth() - right - leftButtonWidth,
                getContentHeight());
        sugView = new SugView(imeService, rect, leftButtonWidth);
        sugView.setSugCallback(this);
        sugView.setDismissListener(new SugView.OnDismissListener() {
        });
        sugView.setCandParam(sugParams);
        addView(sugView, lp);
    }

    /**
     * The right button is 45 dp wide and its icon sits 20 dp from the right edge, both scaled by
     * the screen ratio below 0.95. For example, density 3 gives 135 and 60, and a ratio of 0.9
     * truncates these to 121 and 54.
     */
    private void addMoreButton() {
        if (!isCompactLayout()) {
            float ratio = Global.screenWidth / Global.baseScreenWidth;

            int moreMarginRight = 20;
            rightButtonWidth = 45;
            moreMarginRight *= Global.density;
            rightButtonWidth *= Global.density;

            Bitmap closeBitmap;
            Bitmap moreBitmap;
            if (isSugBarAllowed()) {
                closeBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sug_close);
                moreBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sug_more);
            } else {
                closeBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sug_close);
                moreBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.sug_more);
                // When the bar is not in its default look, both icons are recoloured with the
                // theme-derived iconColor.
                closeBitmap = GraphicsLibrary.getBitmapByColor(closeBitmap,
                        sugParams.iconColor);
                moreBitmap = GraphicsLibrary.getBitmapByColor(moreBitmap,
                        sugParams.iconColor);
            }
            // Only narrow screens shrink the bitmaps and margins. A ratio of 0.95 or more keeps
            // the full size.
            if (ratio < 0.95f) {
                Matrix m = new Matrix();
                m.postScale(ratio, ratio);
                closeBitmap = Bitmap.createBitmap(closeBitmap, 0, 0,
                        closeBitmap.getWidth(),
                        closeBitmap.getHeight(), m, true);
                moreBitmap = Bitmap.createBitmap(moreBitmap, 0, 0,
                        moreBitmap.getWidth(),
                        moreBitmap.getHeight(), m, true);
                moreMarginRight *= ratio;
                rightButtonWidth *= ratio;
            }
            closeDrawable = new BackgroundStateListDrawable(new BitmapDrawable(
                    getResources(), closeBitmap));
            moreDrawable = new BackgroundStateListDrawable(new BitmapDrawable(
                    getResources(), moreBitmap));

            RelativeLayout rightButtonLayout = new RelativeLayout(imeService);
            RelativeLayout.LayoutParams rightBtnLayout = new RelativeLayout.LayoutParams(
                    rightButtonWidth,
                    getContentHeight());

            rightBtnLayout.rightMargin = getDividerRight();
            rightBtnLayout.topMargin = getDividerTop();
            rightBtnLayout.bottomMargin = getDividerBottom();
            rightBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // The whole button area uses a transparent-by-default background that switches to
            // pressedColor while touched.
            FrontUtils.setViewBackground(
                    rightButtonLayout,
                    createPressedDrawable(sugParams.normalColor,
                            sugParams.pressedColor));

            addView(rightButtonLayout, rightBtnLayout);

            actionImageView = new ImageView(imeService);
            actionImageView.setImageDrawable(closeDrawable);
            actionImageView.setFocusable(false);

            RelativeLayout.LayoutParams lpMore = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            lpMore.rightMargin = moreMarginRight;
            lpMore.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpMore.addRule(RelativeLayout.CENTER_VERTICAL);
            rightButtonLayout.addView(actionImageView,
                    lpMore);
            rightButtonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reentry guard; it is reset at the end of the handler even when dismiss has
                    // torn the bar down.
                    if (!clickEnabled) {
                        return;
                    }
                    clickEnabled = false;

                    // In close mode, marks the cloud suggestion as shown and dismisses; otherwise
                    // opens the more view under the bar with the current selection.
                    if (toClose) {
                        SugStrategy.cloudSugShown = true;
                        dismiss();
                        ActionLogger.getInstance().log(264);
                    } else {
                        int candHeight = getOvertopCandHeight();
                        int selectedSugIdx = -1;
                        if (sugView != null) {
                            selectedSugIdx = sugView.getSelectedSugIdx();
                        }
                        if (Global.miniMapMode > 0
                                && imeService.softKeyboardView != null) {
                            imeService.softKeyboardView.postInvalidate();
                        }
                        // dismiss nulls sugMoreView, so it is rebuilt here on demand with the
                        // current bar height.
                        if (sugMoreView == null) {
                            sugMoreView = new SugMoreView(imeService,
                                    SugBarView.this,
                                    getBarHeight());
                        }
                        sugMoreView.show(getAnchorY(), candHeight,
                                cloudOutputServices,
                                selectedSugIdx);
                        ActionLogger.getInstance().log(260);
                    }
                    clickEnabled = true;
                }
            });
        }
    }

    /**
     * The left settings button is 45 dp wide with a 27 dp icon margin and is scaled like the right
     * button. Its icon comes from a URL in the suggestion white list when one exists, with the
     * bundled bitmap as placeholder.
     */
    private void addLeftIcon() {
        int iconMarginLeft = 27;
        leftButtonWidth = 45;
        iconMarginLeft *= Global.density;
        leftButtonWidth *= Global.density;
        float ratio = Global.screenWidth / Global.baseScreenWidth;

        Bitmap leftIcon;
        if (isSugBarAllowed()) {
            leftIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_search_sug);
        } else {
            leftIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_search_sug);
            leftIcon = GraphicsLibrary.getBitmapByColor(leftIcon,
                    sugParams.iconColor);
        }
        if (ratio < 0.95f) {
            Matrix m = new Matrix();
            m.postScale(ratio, ratio);
            leftIcon = Bitmap.createBitmap(leftIcon, 0, 0, leftIcon.getWidth(),
                    leftIcon.getHeight(),
                    m, true);
            iconMarginLeft *= ratio;
            leftButtonWidth *= ratio;
        }
        RelativeLayout leftButtonLayout = new RelativeLayout(imeService);
        RelativeLayout.LayoutParams leftBtnLayout = new RelativeLayout.LayoutParams(
                leftButtonWidth,
                getContentHeight());
        leftBtnLayout.leftMargin = getDividerLeft();
        leftBtnLayout.topMargin = getDividerTop();
        leftBtnLayout.bottomMargin = getDividerBottom();
        leftBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        FrontUtils.setViewBackground(
                leftButtonLayout,
                createPressedDrawable(sugParams.normalColor,
                        sugParams.pressedColor));

        addView(leftButtonLayout, leftBtnLayout);

        ImageView leftImageView = new ImageView(imeService);
        String iconUrl = Global.imeService.cloudRequester.getSugWhiteList()
                .getSourceName(SugAction.sourceId, SugAction.type);
        if (iconUrl == null) {
            leftImageView.setImageBitmap(leftIcon);
        } else {
            // The bundled bitmap stays visible until the image loader replaces it with the remote
            // icon.
            Drawable placeholder = new BitmapDrawable(leftIcon);
            leftImageView.setImageDrawable(placeholder);
            ImageOption options = new ImageOption.Builder().build();
            ImageLoader.with(imeService).load(iconUrl).apply(options)
                    .into(leftImageView);
        }
        leftButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSettingView();
                ActionLogger.getInstance().log(262);
            }
        });
        LayoutParams lpSearchIcon = new RelativeLayout.LayoutParams(
                leftButtonWidth,
                getContentHeight());
        // The icon margin also includes the left divider, so in mini-map mode it moves right
        // together with the bar content.
        lpSearchIcon.leftMargin = iconMarginLeft + getDividerLeft();
        lpSearchIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
        leftButtonLayout.addView(leftImageView,
                lpSearchIcon);
        leftImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * StateListDrawable uses the first state set that matches, so the pressed entry must come
     * before the empty set, which matches every state.
     */
    private StateListDrawable createPressedDrawable(int normalColor, int pressedColor) {
        StateListDrawable sd = new StateListDrawable();
        ColorDrawable normalDrawable = new ColorDrawable(normalColor);
        ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
        sd.addState(
                new int[] {
                    android.R.attr.state_pressed
                }, pressedDrawable);
        sd.addState(new int[] {}, normalDrawable);
        return sd;
    }

    private int getAnchorY() {
        return anchorY;
    }

    /**
     * Removes all four handler message codes first, so a queued result or selection cannot act on
     * the torn-down views. It then unregisters listeners, dismisses both popups, clears the
     * children and state, and restores the input bar.
     */
    public final void dismiss() {
        if (initialized) {
            initialized = false;
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
            mHandler.removeMessages(3);

            unRegister();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (settingPopupWindow != null && settingPopupWindow.isShowing()) {
                settingPopupWindow.dismiss();
            }

            removeAllViewsIfSetUp();
            cloudOutputServices = null;
            anchorY = 0;
            // Resets to false rather than the field's initial true; the next showServices sets it
            // again through updateToggleIcon.
            toClose = false;
            invisible = false;
            restoreOnShow = false;

            dismissCardBar();
            cardBarView = null;
            dismissMoreView();
            sugMoreView = null;
            settingView = null;
            sugView = null;
            restoreInputBar();
        }
    }

    /**
     * Clearing viewsSetUp here is what makes setupViews rebuild all children on the next show.
     */
    private void removeAllViewsIfSetUp() {
        if (viewsSetUp) {
            removeAllViews();
            viewsSetUp = false;
        }
    }

    public final void dismissCardBar() {
        if (cardBarView != null && cardBarView.isShowing()) {
            cardBarView.dismiss();
        }
    }

    public final void dismissMoreView() {
        if (sugMoreView != null && sugMoreView.isShowing()) {
            sugMoreView.dismiss();
        }
    }

    /**
     * Recomputes the anchor before moving the more view, because the keyboard or candidate height
     * may have changed since the last show.
     */
    public final void refreshMoreViewPosition() {
        if (sugMoreView != null && sugMoreView.isShowing()) {
            updateAnchorY();
            sugMoreView.updatePosition(getAnchorY());
        }
    }

    /**
     * The anchor is keymapTop plus topOffset minus the codes offset minus the bar height. For
     * example, 100 + 200 - 0 - 130 gives 170. With overtop candidates visible and a main candidate
     * height of 120, it moves down by 200 - 120 = 80, to 250.
     */
    private void updateAnchorY() {
        anchorY = Global.keymapTop + Global.topOffset
                - inputHandler.getCodesOffset() - getBarHeight();
        overtopCandActive = isOvertopCandVisible();
        if (overtopCandActive) {
            anchorY += getWholeCandHeight() - getMainCandHeight();
        }
    }

    /**
     * Listens for keyboard-height and mini-map broadcasts, keyboard layout changes, and
     * SearchChangeEvent delivered on the main thread. unRegister removes exactly these.
     */
    private void register() {
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.baidu.input.action.KEYBORAD_HEIGHT_CHANGED");
            intentFilter.addAction("action_mini_map_mode_changed");
            LocalBroadcastManager.getInstance(
                    imeService.getApplicationContext())
                    .registerReceiver(keyboardReceiver, intentFilter);
            if (layoutChangeListener != null && RomUtil.isSdkAtLeast11()) {
                imeService.softKeyboardView
                        .addOnLayoutChangeListener((OnLayoutChangeListener) layoutChangeListener);
            }

            // 注册监听事件
            InnerEventBus.getDefault().register(this, SearchChangeEvent.class, false, 0, ThreadMode.MainThread);
            registered = true;
        }
    }

    private void unRegister() {
        if (registered) {
            LocalBroadcastManager.getInstance(
                    imeService.getApplicationContext())
                    .unregisterReceiver(keyboardReceiver);
            if (layoutChangeListener != null && RomUtil.isSdkAtLeast11()) {
                imeService.softKeyboardView
                        .removeOnLayoutChangeListener((OnLayoutChangeListener) layoutChangeListener);
            }

            // 取消监听
            InnerEventBus.getDefault().unregister(this, SearchChangeEvent.class);
            registered = false;
        }
    }

    @Override
    public void onEvent(IEvent event) {
        if (event instanceof SuggestResultEvent) {
            //联想到结果出现，展示联想气泡
            handleSuggestResult((SuggestResultEvent) event);
        } else if (event instanceof SearchChangeEvent) {
            // A SearchChangeEvent whose target type is 3 closes the bar.
            if (3 == ((SearchChangeEvent) event).getToType()) {
                dismiss();
            }
        }
    }

    private void handleSuggestResult(SuggestResultEvent event) {
        // Suggestion results are ignored while the search service is on.
        if (!imeService.isSearchServiceOn()) {
            showOutput(event.getCloudOutputServices(), event.isToClose());
        }
    }

    /**
     * Depends only on the popup being attached, so it stays true while the bar is invisible.
     */
    public final boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * A null wrapper is ignored. Only SugView receives the refreshed params at once; the
     * background and button drawables built earlier keep their look until the views are rebuilt.
     */
    public void setCandParam(CandParamWrapper candParamWrapper) {
        if (candParamWrapper != null) {
            this.candParamWrapper = candParamWrapper;
            sugParams.refresh();
            if (sugView != null) {
                sugView.setCandParam(sugParams);
            }
        }
    }

    public void showOutput(CloudOutputService[] cloudOutputServices,
            boolean toClose) {
        // Drops any result still queued so only the latest one is applied. toClose travels in arg1
        // as 1 or 0 and the services travel in obj.
        mHandler.removeMessages(2);
        mHandler.sendMessage(mHandler.obtainMessage(2, toClose ? 1 : 0, 0,
                cloudOutputServices));
    }

    /**
     * Requires at least one service and a main candidate height above zero.
     */
    private boolean hasValidServices(CloudOutputService[] services) {
        return !CollectionUtil.isEmpty(services) && hasCandidates();
    }

    /**
     * Services are stored even while invisible so that restoreView can show them later. setupViews
     * runs before updateToggleIcon because the toggle's image view is created there, and the card
     * bar and more view are closed so that only the bar shows.
     */
    private void showServices(CloudOutputService[] services, boolean toClose) {
        if (hasValidServices(services)) {
            initialized = true;
            cloudOutputServices = services;
            if (!invisible) {
                if (shouldDismissOnShow()) {
                    dismiss();
                    initialized = true;
                    cloudOutputServices = services;
                }
                pendingRefresh = false;
                setupViews(imeService);
                updateToggleIcon(toClose);
                show();
                sugView.setServices(services);
                sugView.postInvalidate();
                dismissCardBar();
                dismissMoreView();
            }
        }
    }

    /**
     * Attaches the popup at the origin only when the active view has a window token and is shown.
     * It then sizes and positions the popup and offsets the input bar, unless the anchor is 0 or
     * the popup never attached.
     */
    private void show() {
        setVisibility(View.VISIBLE);
        if (popupWindow != null) {
            if (!popupWindow.isShowing() && inputHandler != null) {
                View view = inputHandler.getActiveView();
                if (view != null && view.getWindowToken() != null
                        && view.isShown()) {
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
                }
            }
            popupWindow.setTouchable(true);
            updatePopupPosition();
        }
        invalidate();
        int ay = getAnchorY();
        if (ay == 0 || !isShowing()) {
            return;
        }
        applyOffset(ay);
    }

    /**
     * Switches the input bar to type 0 when it is absent or of another type, installing the minor
     * candidate handler as switch listener when candidate suggestions are on. It then offsets the
     * bar by the anchor. For handwriting input type 36, the handwriting view is offset by the
     * overtop candidate height instead.
     */
    private void applyOffset(int anchorY) {
        if (inputHandler.inputBarView == null
                || (inputHandler.inputBarView.getType() != 0)) {
            if (ServiceLocator3.getState().isCandSugOn()) {
                inputHandler
                        .setSwitchListener(Global.imeService.candidateView.candHandler.minorCandHandler);
            }
            inputHandler.switchInputBarView((byte) 0)
                    .init();
        }
        if (inputHandler.inputBarView != null) {
            inputHandler.inputBarView.setOffset(anchorY);
        }
        if ((Global.imeService.keymapState.enabled && Global.featureFlags[4])
                || inputHandler.inputStat.candMode == 3) {
            inputHandler.refreshComposition();
        }

        if (Global.imeService.softKeyboardView.handWritingView != null
                && Global.imeService.inputStat.inputType == 36) {
            if (isShowing()) {
                anchorY = getOvertopCandHeight();
                Global.imeService.softKeyboardView.handWritingView
                        .setOffset(anchorY);
            }
            Global.imeService.softKeyboardView.handWritingView.refreshView();
        }
    }

    /**
     * Reverses applyOffset: a type 0 input bar goes back to type 1 when candidate suggestions are
     * on, otherwise only its offset is reset, and the switch listener is cleared. The handwriting
     * view's offset goes back to 0.
     */
    private void restoreInputBar() {
        if (inputHandler.inputBarView != null
                && (inputHandler.inputBarView.getType() == 0)) {
            if (ServiceLocator3.getState().isCandSugOn()) {
                inputHandler
                        .switchInputBarView((byte) 1)
                        .init();
            } else {
                inputHandler.inputBarView.setOffset(0);
            }
            inputHandler.setSwitchListener((IInputBarSwitchListener) null);
        }
        if (Global.imeService.keymapState.enabled
                && Global.featureFlags[4]) {
            inputHandler.refreshComposition();
            // With the keymap feature enabled, an empty input-bar text also hides its popup.
            if (TextUtils.isEmpty(inputHandler.getInputBarState()
                    .getShowText())) {
                inputHandler.inputBarView.hidePopup();
            }
        }
        if (Global.imeService.softKeyboardView.handWritingView != null
                && Global.imeService.inputStat.inputType == 36) {
            Global.imeService.softKeyboardView.handWritingView.setOffset(0);
            Global.imeService.softKeyboardView.handWritingView.refreshView();
        }
    }

    /**
     * toClose only changes when the toggle image exists; otherwise the previous mode is kept.
     */
    private void updateToggleIcon(boolean toClose) {
        if (!isCompactLayout() && actionImageView != null) {
            this.toClose = toClose;
            if (toClose) {
                actionImageView.setImageDrawable(closeDrawable);
            } else {
                actionImageView.setImageDrawable(moreDrawable);
            }
        }
    }

    /**
     * Acts only in input-bar mode 2 while composing. It switches to mode 0 and moves the cursor to
     * the end of the rebuilt display text.
     */
    protected void clearComposingText() {
        if (inputHandler.getInputBarState().getMode() == 2
                && inputHandler.getInputBarState().isComposing()) {
            inputHandler.getInputBarState().setMode((byte) 0);
            String composingText = inputHandler.getInputBarState()
                    .buildDisplayText(true);
            inputHandler.getInputBarState().setCursorFromText(composingText,
                    composingText.length());
            if (Global.imeService.keymapState.enabled) {
                Global.imeService.inputEventHandler.refreshComposition();
            }
        }
    }

    private void updatePopupPosition() {
        if (popupWindow != null && inputHandler != null
                && inputHandler.getActiveView() != null) {
            updateAnchorY();
            // Without mini-map mode the popup starts at Global.coolDownShort; with it, at x 0.
            short offsetLeft = isMiniMapOn() ? 0 : Global.coolDownShort;
            popupWindow.update(offsetLeft, anchorY, getBarWidth(),
                    getBarHeight());
        }
    }

    /**
     * Re-shows the same services only when the visibility of the overtop candidates has flipped
     * since the last anchor computation.
     */
    public void refreshContentIfChanged() {
        if (isShowing() && !CollectionUtil.isEmpty(cloudOutputServices)
                && hasCandHeightChanged()) {
            showServices(cloudOutputServices, toClose);
        }
    }

    private boolean hasCandHeightChanged() {
        return overtopCandActive != isOvertopCandVisible();
    }

    /**
     * The geometry depends on the miniMapState snapshot, so a mode change needs a full teardown
     * and rebuild with the saved services and toggle mode.
     */
    private void onMiniMapModeChanged() {
        if (isShowing() && !CollectionUtil.isEmpty(cloudOutputServices)
                && isMiniMapModeChanged()) {
            CloudOutputService[] services = cloudOutputServices;
            boolean toClose = this.toClose;
            dismiss();
            setupViews(imeService);
            showServices(services, toClose);
        }
    }

    /**
     * Treats every value of 0 or less as off. For example, a stored 0 and a live -1 count as
     * unchanged, while a stored 1 and a live 2 count as changed.
     */
    private boolean isMiniMapModeChanged() {
        if (miniMapState <= 0) {
            return Global.miniMapMode > 0;
        } else if (Global.miniMapMode <= 0) {
            return miniMapState > 0;
        }
        return miniMapState != Global.miniMapMode;
    }

    private boolean shouldDismissOnShow() {
        return false;
    }

    private boolean isCompactLayout() {
        return false;
    }

    /**
     * In mini-map mode the bar spans keyboardWidthDefault; otherwise it spans secondShort minus
     * coolDownShort.
     */
    private int getBarWidth() {
        return isMiniMapOn() ? Global.keyboardWidthDefault
                : Global.secondShort - Global.coolDownShort;
    }

    private boolean isMiniMapOn() {
        return miniMapState > 0;
    }

    /**
     * The main candidate row height when candidate suggestions are on; otherwise the whole
     * candidate height, which is Global.topOffset.
     */
    private int getMainCandHeight() {
        return isCandSugEnabled() ? Global.mainCandHeight : getWholeCandHeight();
    }

    private int getWholeCandHeight() {
        return Global.topOffset;
    }

    private boolean isCandSugEnabled() {
        return ServiceLocator3.getState().isCandSugOn();
    }

    private boolean isOvertopCandVisible() {
        return isCandSugEnabled() && inputHandler.getCandState().isShowingCandidates();
    }

    private int getBarHeight() {
        return getBarHeightWithoutBorder() + getDividerTop()
                + getDividerBottom();
    }

    /**
     * The smaller of 44 dp and the candidate height. For example, density 3 gives 132, and a main
     * candidate height of 120 yields 120.
     */
    public int getBarHeightWithoutBorder() {
        final int ideal = (int) (44f * Global.density);
        final int actual = isCandSugEnabled() ? getMainCandHeight()
                : getWholeCandHeight();
        return Math.min(actual, ideal);
    }

    private boolean hasCandidates() {
        return getMainCandHeight() > 0;
    }

    /**
     * Acts only when the bar is showing and not already invisible. Passing false restores the
     * input bar at once, and the next new result will not bring the bar back.
     */
    public void setInvisible(boolean restoreOnShow) {
        if (!invisible && isShowing()) {
            hideView();
            invisible = true;
            this.restoreOnShow = restoreOnShow;

            if (!restoreOnShow) {
                restoreInputBar();
            }
        }
    }

    /**
     * The popup stays attached but stops taking touches, so restoreView can bring it back without
     * re-attaching.
     */
    private void hideView() {
        setVisibility(View.INVISIBLE);
        if (popupWindow != null && popupWindow.isShowing()
                && popupWindow.isTouchable()) {
            popupWindow.setTouchable(false);
            popupWindow.update();
        }
    }

    /**
     * pendingRefresh decides whether the stored services are re-applied in full or the existing
     * content is only shown again.
     */
    public final void restoreView() {
        if (invisible && isShowing()) {
            invisible = false;
            if (pendingRefresh) {
                showServices(cloudOutputServices, toClose);
            } else {
                show();
            }
        }
    }

    /**
     * Repeated calls collapse into a single message 3 delivered 50 ms after the last one.
     */
    public void scheduleRefreshDelayed() {
        mHandler.removeMessages(3);
        mHandler.sendEmptyMessageDelayed(3, 50);
    }

    /**
     * Card-type services open the card bar at the clicked position, clearing composing text first
     * and selecting the word in SugView. When isCard2 is false they dismiss and run a word click.
     * Any other service dismisses before its own click action.
     */
    @Override
    public void onSugClick(CloudOutputService service, int pos, boolean isCard2) {
        if (service.isCard2Click()) {
            if (isCard2) {
                CloudDataManager.getInstance().setCloudLog(1, service.word,
                        service.getSugAction());
                if (cardBarView != null) {
                    clearComposingText();
                    cardBarView.showCards(cloudOutputServices, anchorY, pos,
                            true);
                }
                if (sugView != null) {
                    sugView.selectWord(pos, false);
                }
            } else {
                dismiss();
                new WordClick(service.word, service.type, false).handleClick();
            }
        } else {
            dismiss();
            service.click();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Earlier pending selections are removed so only the last page applies. With the more view
     * open, its item is selected after 50 ms and the bar word after 100 ms with flag 0; otherwise
     * the word is selected after 50 ms with flag 1.
     */
    @Override
    public void onPageSelected(int position) {
        if (sugView != null) {
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
            if (sugMoreView != null && sugMoreView.isShowing()) {
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(1, position, 0), 50);
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(0, position, 0), 100);
            } else {
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(0, position, 1), 50);
            }
        }
    }

    public int getCandFirstTextNM() {
        return sugParams.getCandFirstTextNM();
    }

    public int getCandTextNM() {
        return sugParams.getCandTextNM();
    }

    /**
     * Requires sugView, which is null before setup and after dismiss.
     */
    public int getFontSize() {
        return sugView.getFontSize();
    }

    public SugMoreView getSugMoreView() {
        return sugMoreView;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * With overtop candidates visible, the bar height minus the gap between whole and main
     * candidate heights. For example, 136 - (200 - 120) gives 56; otherwise the full bar height.
     */
    public int getOvertopCandHeight() {
        return isCandSugEnabled() && inputHandler.getCandState().isShowingCandidates()
                ? getBarHeight()
                        - (getWholeCandHeight() - getMainCandHeight())
                : getBarHeight();
    }

    /**
     * Returns null when any link from the service through the soft keyboard view to its keymap is
     * missing; refresh then skips the keymap overrides.
     */
    private final KeymapLoader getNowKeymapLoader() {
        return Global.imeService != null
                && Global.imeService.softKeyboardView != null
                        && Global.imeService.softKeyboardView.keymap != null ?
                                Global.imeService.softKeyboardView.keymap
                                        .getNowKeymapLoader() : null;
    }

    /**
     * With the more view open, the settings view is embedded in it at getViewHeight. Otherwise it
     * gets its own untouchable-then-touchable popup placed at the anchor with the same height,
     * created only when that popup is not already showing.
     */
    public void showSettingView() {
        if (sugMoreView != null && sugMoreView.isShowing()) {
            if (settingView == null) {
                int height = getViewHeight();
                settingView = ClassUtils.createSugSettingView(imeService, this);
                LayoutParams smLayoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
                sugMoreView.addView(settingView, smLayoutParams);
                settingView.setVisibility(View.VISIBLE);
            } else {
                settingView.setVisibility(View.VISIBLE);
            }
        } else {
            if (settingView == null) {
                settingView = ClassUtils.createSugSettingView(imeService, this);
            }
            if (settingPopupWindow == null || !settingPopupWindow.isShowing()) {
                settingView.setVisibility(View.VISIBLE);
                settingPopupWindow = new FloatPopupWindow(settingView, 0, 0);
                settingPopupWindow.setAnimationStyle(0);
                settingPopupWindow.setTouchable(false);
                settingPopupWindow.setClippingEnabled(false);
                settingPopupWindow.setNoFocus(true);

                if (settingPopupWindow != null) {
                    if (!settingPopupWindow.isShowing() && inputHandler != null) {
                        View view = inputHandler.getActiveView();
                        if (view != null && view.getWindowToken() != null
                                && view.isShown()) {
                            settingPopupWindow.showAtLocation(view,
                                    Gravity.NO_GRAVITY, 0, 0);
                        }
                    }
                    settingPopupWindow.setTouchable(true);

                    if (settingPopupWindow != null && inputHandler != null
                            && inputHandler.getActiveView() != null) {
                        updateAnchorY();
                        short offsetLeft = isMiniMapOn() ? 0
                                : Global.coolDownShort;
                        settingPopupWindow.update(offsetLeft, anchorY,
                                getBarWidth(), getViewHeight());
                    }
                }
            }
        }
    }

    /**
     * Nulls settingView so the next showSettingView creates a fresh one.
     */
    public void hideSettingView() {
        if (settingView != null) {
            settingView.setVisibility(View.GONE);
            settingView = null;
        }
        if (settingPopupWindow != null && settingPopupWindow.isShowing()) {
            settingPopupWindow.dismiss();
            settingPopupWindow = null;
        }
    }

    /**
     * Spans from the anchor down to the keymap top (or altTopOffset when keymapTop is not
     * positive) plus topOffset. For example, 100 + 200 - 170 gives 130, reduced by the mini-map
     * bottom when mini-map mode is active.
     */
    public int getViewHeight() {
        int offsetTop = 0;
        if (Global.keymapTop > 0) {
            offsetTop = Global.keymapTop;
        } else if (Global.altTopOffset > 0) {
            offsetTop = Global.altTopOffset;
        }

        int height = offsetTop + Global.topOffset - getAnchorY();
        if (Global.miniMapEnabled && Global.miniMapMode > 0) {
            height -= MiniMapManager.getBottom();
        }

        return height;
    }

    /**
     * Closes the more view even when it is not showing, then runs the full dismiss.
     */
    public void dismissAll() {
        if (sugMoreView != null) {
            sugMoreView.dismiss();
        }
        dismiss();
    }

    @Override
    public void onDismiss(boolean postDismiss) {
        if (!postDismiss) {
            dismissAll();
        } else {
            hideSettingView();
        }
    }

    /**
     * Colour, size and style values read by SugView, filled in by SugParams.refresh.
     */
    public static class SugViewParams {
        protected int candTextNM;
        protected int candTextHL;
        protected int candBackHL;
        protected int candFirstTextNM;
        protected int candFirstTextHL;
        protected int candFirstBackHL;
        protected int firstGap;
        protected int fontSize;
        protected StyleParam spCandCell;
        protected int cellW;

        public int getCandTextHL() {
            return candTextHL;
        }

        public int getCandTextNM() {
            return candTextNM;
        }

        public int getCandBackHL() {
            return candBackHL;
        }

        public int getCandFirstTextHL() {
            return candFirstTextHL;
        }

        public int getCandFirstTextNM() {
            return candFirstTextNM;
        }

        public int getCandFirstBackHL() {
            return candFirstBackHL;
        }

        public int getFirstGap() {
            return firstGap;
        }

        public int getFontSize() {
            return fontSize;
        }

        public StyleParam getSpCandCell() {
            return spCandCell;
        }

        public int getCellW() {
            return cellW;
        }

    }

    /**
     * Non-static so that it can read the enclosing candParamWrapper and getBarHeightWithoutBorder.
     */
    public class SugParams extends SugViewParams {
        protected BackgroundParam background;
        private int normalColor;
        private int pressedColor;
        private int iconColor;

        private void loadBackground() {
            background = new BackgroundParamHelper().buildBackground();
        }

        /**
         * Replaces the generated background only when the keymap's background style resolves to an
         * image with a nine-patch. The bar padding then comes from the keymap too.
         */
        private void applyBarParam(SugBarParam sugBarParam) {
            BackgroundParam formBkg = null;
            if (sugBarParam != null) {
                StyleParam sp = KeymapLoader.rootCss
                        .getStyle(sugBarParam.backgroundStyleId);
                if (sp != null && sp.normalStyle != null) {
                    ImgParam ip = sp.normalStyle.getImgParam();
                    if (ip != null && ip.ninePatch != null) {
                        formBkg = new BackgroundParam(ip.ninePatch,
                                sugBarParam.padding);
                    }
                }
            }
            if (formBkg != null) {
                background = formBkg;
            }
        }

        /**
         * The font size is capped at the inner bar height minus twice Global.borderPx. For
         * example, 120 - 6 = 114 turns a text size of 130 into 114. Theme types above 1 with flag
         * 1 take colours from the theme loader; otherwise they come from the candidate styles.
         */
        private void applyCandParam(CandParam candParam,
                ThemeLoader themeLoader, byte themeType) {
            if (candParam != null && candParam.loader != null
                    && candParam.loader.getStyleParam() != null) {
                short candTextStyID = candParam.loader.getStyleParam().imageId;
                final StyleParam spcandtxt = KeymapLoader.rootCss
                        .getStyle(candTextStyID);
                if (null != spcandtxt) {
                    fontSize = spcandtxt.textSize < (getBarHeightWithoutBorder()
                            - (Global.borderPx << 1)) ? spcandtxt.textSize
                                    : getBarHeightWithoutBorder()
                                            - (Global.borderPx << 1);
                }
                firstGap = candParam.loader.getStyleParam().gridSpacing;
                cellW = candParam.loader.getStyleParam().candWidth;

                spCandCell = KeymapLoader.rootCss
                        .getStyle(candParam.loader.getStyleParam().fontSize);
            }

            if (themeType > 1
                    && themeLoader.hasFlag(1)) {
                candTextHL = themeLoader.lowKeyColor;
                candTextNM = themeLoader.midKeyColor;
                candBackHL = themeLoader.topKeyColor;

                candFirstTextHL = candTextHL;
                candFirstTextNM = themeLoader.keyHighlightColor;
                candFirstBackHL = candBackHL;

                // In night mode all six theme colours are converted through the night-mode
                // transform.
                if (ImePref.nightMode) {
                    candTextHL = GraphicsLibrary.changeToNightMode(candTextHL);
                    candTextNM = GraphicsLibrary.changeToNightMode(candTextNM);
                    candBackHL = GraphicsLibrary.changeToNightMode(candBackHL);
                    candFirstTextHL = GraphicsLibrary
                            .changeToNightMode(candFirstTextHL);
                    candFirstTextNM = GraphicsLibrary
                            .changeToNightMode(candFirstTextNM);
                    candFirstBackHL = GraphicsLibrary
                            .changeToNightMode(candFirstBackHL);
                }
            } else if (candParam != null && candParam.loader != null
                    && candParam.loader.getStyleParam() != null) {
                short candTextStyID = candParam.loader.getStyleParam().imageId;
                StyleParam spcandtxt = KeymapLoader.rootCss
                        .getStyle(candTextStyID);

                // A missing text style leaves both text colours at 0.
                if (null == spcandtxt) {
                    candTextHL = 0;
                    candTextNM = 0;
                } else {
                    candTextHL = spcandtxt.pressedColor;
                    candTextNM = spcandtxt.normalColor;
                }

                short candBackStyID = candParam.loader.getStyleParam().styleId;
                StyleParam spcandback = KeymapLoader.rootCss
                        .getStyle(candBackStyID);

                if (null == spcandback) {
                    candBackHL = 0;
                } else {
                    candBackHL = spcandback.pressedColor;
                }

                short firstTextStyID = candParam.loader.getStyleParam().spacingY;
                StyleParam spfirsttxt = KeymapLoader.rootCss
                        .getStyle(firstTextStyID);
                // Without their own styles, the first-item colours fall back to the regular
                // candidate colours.
                if (spfirsttxt == null) {
                    candFirstTextHL = candTextHL;
                    candFirstTextNM = candTextNM;
                } else {
                    candFirstTextHL = spfirsttxt.pressedColor;
                    candFirstTextNM = spfirsttxt.normalColor;
                }

                short firstBackStyID = candParam.loader.getStyleParam().spacingX;
                StyleParam spfirstback = KeymapLoader.rootCss
                        .getStyle(firstBackStyID);
                if (spfirstback == null) {
                    candFirstBackHL = candBackHL;
                } else {
                    candFirstBackHL = spfirstback.pressedColor;
                }
            }
        }

        /**
         * The keymap's suggestion-bar text style and item style override the candidate-derived
         * values when they resolve.
         */
        private void applyColorParam(SugBarParam sugBarParam) {
            if (sugBarParam != null) {
                StyleParam sugBarItemColor = KeymapLoader.rootCss
                        .getStyle(sugBarParam.textStyleId);
                if (sugBarItemColor != null) {
                    candTextHL = sugBarItemColor.pressedColor;
                    candTextNM = sugBarItemColor.normalColor;
                }
                StyleParam tempStyle = KeymapLoader.rootCss
                        .getStyle(sugBarParam.itemSpacing);
                if (tempStyle != null) {
                    spCandCell = tempStyle;
                }
            }
        }

        /**
         * The pressed colour keeps the icon's RGB and masks its alpha. For example, 0xFF336699
         * becomes 0x32336699.
         */
        private void initDefaultColors() {
            iconColor = ThemeColors.computePressedColor();
            normalColor = 0x0;
            pressedColor = iconColor & 0x32ffffff;
        }

        /**
         * Keymap close and icon styles override the default button and icon colours when they
         * resolve.
         */
        private void applyIconColors(SugBarParam sugBarParam) {
            if (sugBarParam != null) {
                StyleParam sb_close = KeymapLoader.rootCss
                        .getStyle(sugBarParam.closeStyleId);
                if (sb_close != null) {
                    pressedColor = sb_close.pressedColor;
                    normalColor = sb_close.normalColor;
                }
                StyleParam sb_icon = KeymapLoader.rootCss
                        .getStyle(sugBarParam.iconStyleId);
                if (sb_icon != null) {
                    iconColor = sb_icon.normalColor;
                }
            }
        }

        /**
         * The candidate colours are applied before the background is built, because initColors
         * reads getCandTextNM when the bar is not in its default look. The keymap text-colour
         * override runs after that, so it does not affect the border colour.
         */
        protected void refresh() {
            if (candParamWrapper != null) {
                applyCandParam(candParamWrapper.candParam,
                        candParamWrapper.themeLoader,
                        candParamWrapper.themeType);
            }
            loadBackground();
            initDefaultColors();

            KeymapLoader loader = getNowKeymapLoader();
            if (loader != null) {
                SugBarParam sugBarParam = loader.suggestBar;
                applyColorParam(sugBarParam);
                applyBarParam(sugBarParam);
                applyIconColors(sugBarParam);
            }
        }
    }

    /**
     * The padding array is read as left, top, right, bottom and must hold at least four entries.
     */
    public static class BackgroundParam {
        int paddingLeft;
        int paddingTop;
        int paddingRight;
        int paddingBottom;
        NinePatch ninePatch;

        public BackgroundParam(NinePatch ninePatch, int[] padding) {
            this.ninePatch = ninePatch;
            paddingLeft = padding[0];
            paddingTop = padding[1];
            paddingRight = padding[2];
            paddingBottom = padding[3];
        }
    }

    /**
     * Builds the default background: an 8 by 8 bitmap, 4 plus 2-pixel padding on each side, with a
     * fill colour and four 2-pixel border strips.
     */
    class BackgroundParamHelper {
        NinePatch ninePatch;
        int paddingLeft;
        int paddingTop;
        int paddingRight;
        int paddingBottom;
        int width;
        int height;
        int topColor;
        int leftColor;
        int bottomColor;
        int rightColor;
        int fillColor;

        public BackgroundParam buildBackground() {
            initColors();
            initPadding();
            drawNinePatch();
            return new BackgroundParam(ninePatch, new int[] {
                paddingLeft, paddingTop, paddingRight, paddingBottom
            });
        }

        /**
         * The default look uses fixed colours. Otherwise the fill is the theme background and
         * every border uses the candidate text colour. Left and right copy the top colour, and all
         * four borders get alpha 204.
         */
        private void initColors() {
            if (isSugBarAllowed()) {
                fillColor = -525830;
                topColor = -3683633;
                bottomColor = -1973017;
            } else {
                fillColor = ThemeColors.computeBgColor();
                topColor = getCandTextNM();
                bottomColor = topColor;
            }
            leftColor = topColor;
            rightColor = topColor;
            topColor = FrontUtils.applyAlpha(topColor, 204);
            bottomColor = FrontUtils.applyAlpha(bottomColor, 204);
            leftColor = FrontUtils.applyAlpha(leftColor, 204);
            rightColor = FrontUtils.applyAlpha(rightColor, 204);
        }

        private void initPadding() {
            paddingLeft = paddingTop = paddingRight = paddingBottom = 2;
            width = 4 + paddingLeft + paddingRight;
            height = 4 + paddingTop + paddingBottom;
        }

        /**
         * Top and bottom strips span the full width, and side strips fill between them. The chunk
         * describes the inner rectangle from 2 to 6 on each axis.
         */
        private void drawNinePatch() {
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = ClassUtils.getPaint();
            paint.setColor(fillColor);
            canvas.drawColor(fillColor);
            paint.setColor(topColor);
            canvas.drawRect(0, 0, width, paddingTop, paint);
            paint.setColor(bottomColor);
            canvas.drawRect(0, height - paddingBottom, width, height, paint);
            paint.setColor(leftColor);
            canvas.drawRect(0, paddingTop, paddingLeft, height - paddingBottom,
                    paint);
            paint.setColor(rightColor);
            canvas.drawRect(width - paddingRight, paddingTop, width, height
                    - paddingBottom, paint);

            byte[] chunk = ImginiLoader.buildNinePatchChunk(paddingLeft, width
                    - paddingRight,
                    paddingTop, height - paddingBottom, width, height);
            ninePatch = new NinePatch(bitmap, chunk, null);
        }
    }

    /**
     * handleMessage receives the view and may be given null, in which case the message is skipped.
     */
    static class InnerHandler extends WeakReferenceHandler<SugBarView> {
        public InnerHandler(SugBarView sugBarView) {
            super(sugBarView);
        }

        @Override
        protected void handleMessage(Message msg,
                SugBarView sugBarView) {
            super.handleMessage(msg, sugBarView);
            if (sugBarView != null) {
                switch (msg.what) {
                case 0:
                    if (sugBarView.isShowing()
                            && sugBarView.sugView != null) {
                        // arg1 is the word index and arg2 equal to 1 is passed on as the selection
                        // flag.
                        sugBarView.sugView.selectWord(msg.arg1, msg.arg2 == 1);
                    }
                    break;
                case 1:
                    if (sugBarView.sugMoreView != null
                            && sugBarView.sugMoreView.isShowing()) {
                        sugBarView.sugMoreView.setSelectedItem(msg.arg1);
                    }
                    break;
                case 2: {
                    CloudOutputService[] services = (CloudOutputService[]) msg.obj;
                    boolean toClose = msg.arg1 == 1;
                    // Identical services, compared element by element with Arrays.equals, only
                    // trigger a candidate-height check. New services set pendingRefresh, honour
                    // restoreOnShow, log only when visible and go to showServices. An empty or
                    // unusable result dismisses the bar.
                    if (sugBarView.hasValidServices(services)) {
                        if (sugBarView.isShowing()
                                && Arrays.equals(sugBarView.cloudOutputServices,
                                        services)) {
                            sugBarView.refreshContentIfChanged();
                        } else {
                            sugBarView.pendingRefresh = true;
                            if (sugBarView.restoreOnShow) {
                                sugBarView.restoreOnShow = false;
                                sugBarView.invisible = false;
                            }
                            if (!sugBarView.invisible) {
                                CloudDataManager.getInstance().setCloudLog(
                                        0, null, null);
                            }
                            sugBarView.showServices(services, toClose);
                        }
                    } else {
                        sugBarView.dismiss();
                    }
                }
                    break;
                case 3:
                    // Redraws the bar and clears the more-view selection, each only when that view
                    // exists and is showing.
                    if (sugBarView.isShowing() && sugBarView.sugView != null) {
                        sugBarView.sugView.postInvalidate();
                    }
                    if (sugBarView.sugMoreView != null
                            && sugBarView.sugMoreView.isShowing()) {
                        sugBarView.sugMoreView.clearSelection();
                    }
                    break;
                }
            }
        }
    }
}
