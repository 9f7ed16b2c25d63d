/*
 * Shows a floating popup that slides a list of cloud output services down from under the
 * suggestion bar. show stores the services and the selected index, builds the child views once per
 * cycle, and plays the enter animation. It then attaches the popup to the input handler's active
 * view and positions it. The back key or startExitAnimation slides the list back up and ends in
 * dismiss, which removes the popup and children and releases the adapter and setting views, so the
 * next show rebuilds everything from the new data. setupViews must run before either animation,
 * because it creates delegateView.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.lazy.LazyCorpusColorPick;
import com.baidu.input.pub.Global;

public class SugMoreView extends RelativeLayout {
    private FloatPopupWindow popupWindow;
    private ListView listView;
    private View delegateView;
    private SugMoreSettingBar settingBar;
    private InputEventHandler inputHandler;
    private CloudOutputService[] outputServices;
    private SugMoreAdapter adapter;
    /**
     * Copied into the adapter only when ensureAdapter creates a new one.
     */
    private int selectedIndex;
    private int duration;
    private int cloudOffset;
    /**
     * Stops setupViews from adding the children a second time; dismiss clears it so the next show
     * rebuilds them.
     */
    private boolean viewsReady = false;
    public SugBarView barView;
    private int barHeight;
    private ImeService imeService;
    private final LazyCorpusColorPick colorPick;

    public SugMoreView(ImeService imeService, SugBarView sugView, int height) {
        super(imeService);
        this.imeService = imeService;
        this.barView = sugView;
        this.barHeight = height;
        this.colorPick = new LazyCorpusColorPick();
        this.initPopup(imeService);
    }

    /**
     * The popup starts at zero size, untouchable and without a window animation; show makes it
     * touchable and updatePosition gives it real bounds.
     */
    private void initPopup(ImeService ime) {
        this.inputHandler = ime.inputEventHandler;
        this.setAnimation(null);
        popupWindow = new FloatPopupWindow(this, 0, 0);
        popupWindow.setAnimationStyle(0);
        popupWindow.setTouchable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFloatEnabled(true);
        // The platform short animation time, used by both the enter and exit slides.
        this.duration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);
    }

    /**
     * The adapter is built lazily from whatever services and index are current; because release
     * nulls it, each show after a dismiss gets a fresh adapter.
     */
    private void ensureAdapter() {
        if (adapter == null) {
            adapter = new SugMoreAdapter(this.barView);
            adapter.setServices(outputServices);
            adapter.setSelectedPosition(selectedIndex);
        }
    }

    private void setupViews() {
        if (!viewsReady) {
            View bar = new View(imeService);
            bar.setBackgroundColor(colorPick.getPopupBgColor());
            // A strip barHeight tall in the popup colour is added before the delegate view, so it
            // is drawn beneath it.
            addView(bar, LayoutParams.FILL_PARENT, barHeight);

            LayoutInflater inflater = (LayoutInflater) imeService
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            delegateView = inflater.inflate(R.layout.sug_more_delegate, null);
            delegateView.setBackgroundColor(colorPick.getPopupBgColor());
            delegateView.setFocusable(true);
            delegateView.setFocusableInTouchMode(true);

            settingBar = (SugMoreSettingBar) delegateView
                    .findViewById(R.id.sug_more_control_bar);
            settingBar.setSugMoreView(this);
            // The setting bar takes the same height as the suggestion bar.
            settingBar.getLayoutParams().height = this.barHeight;

            delegateView.findViewById(R.id.sug_more_setbar_up_divider)
                    .setBackgroundColor(colorPick.getPressOverlayColor());
            delegateView.findViewById(R.id.sug_more_setbar_down_divider)
                    .setBackgroundColor(colorPick.getPressOverlayColor());

            listView = (ListView) delegateView
                    .findViewById(R.id.sug_more_listview);
            ensureAdapter();
            listView.setAdapter(adapter);
            // Scrolls the list at once so the selected service is visible when it opens.
            listView.setSelection(adapter.getSelectedPosition());

            short l = 0;
            int r = 0;
            // In mini map mode the delegate view is inset by coolDownShort on the left and
            // keyboardWidthDefault - secondShort on the right; otherwise both margins stay 0.
            if (Global.isMiniMapMode()) {
                l = Global.coolDownShort;
                r = Global.keyboardWidthDefault - Global.secondShort;
            }
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.leftMargin = l;
            lp.rightMargin = r;
            addView(delegateView, lp);

            // Back on key down starts the exit slide, but the listener returns false, so the event
            // is not consumed.
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                startExitAnimation();
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            viewsReady = true;
        }
    }

    public void show(int y, int offset, CloudOutputService[] services, int selIndex) {
        this.cloudOffset = offset;
        this.outputServices = services;
        this.selectedIndex = selIndex;
        // setupViews has to come before startEnterAnimation, which animates the delegate view
        // created there.
        if (!viewsReady) {
            setupViews();
            viewsReady = true;
        }
        startEnterAnimation();
        setVisibility(View.VISIBLE);
        if (popupWindow != null) {
            // The popup is only attached when the active view has a window token and is shown; if
            // it is already showing, only its touchability and bounds are refreshed.
            if (!popupWindow.isShowing() && inputHandler != null) {
                View view = inputHandler.getActiveView();
                if (view != null && view.getWindowToken() != null
                        && view.isShown()) {
                    popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
                }
            }
            popupWindow.setTouchable(true);
            updatePosition(y);
        }
        invalidate();
    }

    /**
     * x is coolDownShort outside mini map mode and 0 inside it, width comes from getViewWidth, and
     * height from the bar. For example, with coolDownShort 40 and secondShort 1120, the popup sits
     * at x 40 and is 1080 wide.
     */
    public void updatePosition(int y) {
        if (popupWindow != null && inputHandler != null) {
            View view = inputHandler.getActiveView();
            if (view != null) {
                int l = 0;
                if (!Global.isMiniMapMode()) {
                    l = Global.coolDownShort;
                }
                popupWindow.update(l, y, getViewWidth(),
                        barView.getViewHeight());
            }
        }
    }

    /**
     * -1 marks no row as highlighted; notifying makes the list redraw its rows.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    public void setSelectedItem(int pos) {
        if (adapter != null) {
            adapter.setSelectedPosition(pos);
            adapter.notifyDataSetChanged();
        }
        if (listView != null) {
            int firstVisibleItem = listView.getFirstVisiblePosition();
            int lastVisibleItem = listView.getLastVisiblePosition();
            // A scroll also happens when pos equals the first or last visible row, which may be
            // only partly shown. With rows 3 to 8 visible, pos 3 or 8 scrolls and pos 5 does not.
            if (pos <= firstVisibleItem || pos >= lastVisibleItem) {
                listView.smoothScrollToPosition(pos);
            }
        }
    }

    /**
     * Tears down the popup, the children and the adapter together, so the view can only be reused
     * through another show.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        // In mini map mode the keyboard view is asked to redraw once the popup is gone.
        if (Global.miniMapMode > 0 && imeService.softKeyboardView != null) {
            imeService.softKeyboardView.postInvalidate();
        }
        if (viewsReady) {
            removeAllViews();
            viewsReady = false;
        }
        release();
    }

    /**
     * Slides the delegate from one of its own heights above its place down to its place. At the
     * end it hides the suggestion bar, so the list replaces it.
     */
    private void startEnterAnimation() {
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                barView.setInvisible(true);
            }
        });
        delegateView.clearAnimation();
        delegateView.startAnimation(anim);
        anim.startNow();
    }

    /**
     * The reverse slide. The bar is restored as the slide starts, so it is visible while the list
     * moves up, and dismiss runs only when the slide ends. It needs delegateView from setupViews.
     */
    public void startExitAnimation() {
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                barView.restoreView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }
        });
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        delegateView.clearAnimation();
        delegateView.startAnimation(anim);
        anim.startNow();
    }

    /**
     * In mini map mode the width is keyboardWidthDefault; otherwise it is secondShort minus
     * coolDownShort.
     */
    private int getViewWidth() {
        return Global.isMiniMapMode() ? Global.keyboardWidthDefault
                : (Global.secondShort - Global.coolDownShort);
    }

    public final boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Also clears the bar's settingView, so an open settings panel is dropped along with the list.
     */
    private void release() {
        if (settingBar != null) {
            settingBar.clear();
            settingBar = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (barView.settingView != null) {
            barView.settingView.clear();
            barView.settingView = null;
        }
        listView = null;
        outputServices = null;
        listView = null;
    }
}
