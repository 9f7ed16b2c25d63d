/*
 * Builds a horizontal row of tab buttons, tracks which one is focused, and passes each tab's page
 * content to a TabActionViewManager whose holders are kept in the same order as the buttons. A
 * click redraws the current item as unselected, then setFocusIndex selects the new one and tells
 * the IActionBarChangedListener. The bar also observes TabMsgInfoManager. Incoming message and
 * global infos are filtered where they arrive and posted to MsgHandler, which binds them to an
 * arrow or rectangle popup. onDraw then shows that popup and schedules its removal. release drops
 * the references and unregisters the observer.
 */
package com.baidu.input.layout.widget.tabactionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.manager.AppViewManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.manager.TabMsgInfoManager;
import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.WeakReferenceHandler;
import com.baidu.input.tab.ArrowMsgView;
import com.baidu.input.tab.BaseInfo;
import com.baidu.input.tab.MsgInfo;
import com.baidu.input.tab.MsgObserver;
import com.baidu.input.tab.RectangleMsgView;
import com.baidu.input.tab.TabIndex;

import java.util.ArrayList;

public class TabActionBar extends LinearLayout implements View.OnClickListener, MsgObserver {

    /**
     * Tab items in the order addTab accepted them; a position here is used both as a focus index
     * and as a holder index in viewManager.
     */
    private ArrayList<TabActionBarItem> mItems;

    /**
     * Position in mItems of the selected tab; it is 0 after a reset, even when there are no items.
     */
    private int focusIndex;

    /**
     * Receives posted work: codes 1 and 2 carry new infos, and codes 3 and 4 are the timers that
     * expire the shown arrow and rectangle popups.
     */
    private Handler handler;

    /**
     * Per-tab button state: the inflated view and its child views, the icons and colours for both
     * looks, and whether a red-dot badge may appear for its tabId.
     */
    public static class TabActionBarItem {
        View view;
        String label;
        ImageView iconView;
        ImageView redDotView;
        TextView labelView;
        int normalIconRes;
        int selectedIconRes;
        int index;
        int tabId;
        int normalTextColor;
        int selectedTextColor;
        int textSize;
        boolean showRedDot;

        /**
         * Looks up the child views once the item view is set, then draws the unselected look; a
         * null view leaves the child views null, so the show methods skip them.
         */
        public void initViews() {
            if (view != null) {
                iconView = view.findViewById(R.id.tabitem_icon);
                redDotView = view.findViewById(R.id.tabitem_redicon);
                labelView = (ImeTextView) view.findViewById(R.id.tabitem_label);
            }
            showNormal();
        }

        public void showSelected() {
            if (iconView != null) {
                iconView.setImageResource(selectedIconRes);
            }
            // Selecting a tab clears its badge. When a badge was allowed, it also stores false
            // under the red-point key suffixed with tabId, so showNormal will not draw the badge
            // again.
            if (redDotView != null) {
                redDotView.setImageBitmap(null);

                IPreference ip = PreferenceManager.defaultPreference;
                if (ip != null && showRedDot) {
                    ip.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_CIKU_TAB_RED_POINT) + tabId, false);
                    ip.apply();
                }
            }
            if (labelView != null) {
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                labelView.setText(label);
                labelView.setTextColor(selectedTextColor);
            }
        }

        public void showNormal() {
            if (iconView != null) {
                iconView.setImageResource(normalIconRes);
            }
            if (redDotView != null) {
                IPreference ip = PreferenceManager.defaultPreference;
                // The badge is drawn only when both the in-memory flag and the stored flag for
                // this tabId are true; otherwise the current image is left unchanged.
                if (ip != null && showRedDot && ip.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_CIKU_TAB_RED_POINT) + tabId, false)) {
                    redDotView.setImageResource(R.drawable.msg_noti);
                }
            }
            if (labelView != null) {
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                labelView.setText(label);
                labelView.setTextColor(normalTextColor);
            }
        }
    }

    /**
     * These three values are read from the styled attributes and copied into every new item; they
     * stay 0 when the attribute array is empty.
     */
    private int normalColor;
    private int selectedColor;
    private int defaultTextSize;

    private TabActionViewManager viewManager;
    private ArrowMsgView arrowMsgView;
    private RectangleMsgView rectangleMsgView;
    private IActionBarChangedListener changedListener;
    private AppViewManager appViewManager;

    public TabActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tabactionbar);
        initialize(a);
        a.recycle();
        viewManager = new TabActionViewManager();
        arrowMsgView = new ArrowMsgView(context);
        arrowMsgView.init();
        rectangleMsgView = new RectangleMsgView();

        TabMsgInfoManager.getInstance().addObserver(this);

        // Stores the current time as the last time for both info kinds when no value (0) was saved
        // yet, then applies both writes together.
        IPreference ip = PreferenceManager.defaultPreference;
        if (ip != null) {
            long now = System.currentTimeMillis();
            if (ip.getLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LAST_MSG_INFO_TIME), 0) == 0) {
                ip.putLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LAST_MSG_INFO_TIME), now);
            }
            if (ip.getLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LAST_GLOBAL_MSG_INFO_TTME), 0) == 0) {
                ip.putLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LAST_GLOBAL_MSG_INFO_TTME), now);
            }
            ip.apply();
        }

        // The handler is created before the manager is asked to notify, because the receive
        // callbacks post their infos to it.
        handler = new MsgHandler(this);
        TabMsgInfoManager.getInstance().notifyMsgObservers();
        TabMsgInfoManager.getInstance().notifyGlobalObservers();
    }

    public void setAppViewManager(AppViewManager manager) {
        appViewManager = manager;
    }

    /**
     * Returns the filled container, or null when there is no container, after release, or when the
     * holder at index is missing or not ready.
     */
    public View updateContentView(int index, ViewGroup container) {
        if (container == null || viewManager == null) {
            return null;
        }
        return viewManager.fillContent(index, container);
    }

    /**
     * Switches the page shown inside the focused tab; the holder applies its own range check.
     */
    public final void focusContentChildren(int child) {
        if (viewManager == null) {
            return;
        }
        TabActionViewManager.ViewHolder holder = viewManager.getViewHolder(getFocusIndex());
        if (holder != null) {
            holder.setCurrentIndex(child);
        }
    }


    public TabActionViewManager getViewManger() {
        return viewManager;
    }

    private final void initialize(TypedArray a) {
        setOrientation(HORIZONTAL);
        resetFocusIndex();
        if (mItems == null) {
            mItems = new ArrayList<TabActionBarItem>();
        }
        readStyleAttributes(a);
    }

    /**
     * Attributes are read by position: 0 is the text size (default 16), 1 the normal colour
     * (default opaque black), and 2 the selected colour, which falls back to the normal colour.
     */
    private final void readStyleAttributes( TypedArray a ) {
        if( a != null && a.length() > 0 ) {
            normalColor = a.getColor(1, 0xFF000000);
            selectedColor = a.getColor(2, normalColor);
            defaultTextSize = (int)a.getDimension(0, 16);
        }
    }
    public final void setOnActionBarChangedListener(IActionBarChangedListener l) {
        changedListener = l;
    }

    private final void resetFocusIndex() {
        focusIndex = 0;
    }

    /**
     * An out-of-range index only resets focus to 0, without selecting an item or notifying the
     * listener. A valid index redraws that item as selected but does not unselect the previous
     * one; onClick does that first.
     */
    public final void setFocusIndex(int index) {
        if (mItems == null || index < 0 || index >= mItems.size()) {
            resetFocusIndex();
        } else {
            focusIndex = index;
            mItems.get(focusIndex).showSelected();
            if (changedListener != null) {
                changedListener.onActionBarChanged(index);
            }
        }
    }
    public void setStatusBarHeight(int h) {
        rectangleMsgView.setStatusBarHeight(h);
    }

    public final int getFocusIndex() {
        return focusIndex;
    }

    public final TabActionBarItem getCurrentFocusItem() {
        int c = getFocusIndex();
        if (mItems == null || c < 0 || c >= mItems.size()) {
            return null;
        }
        return mItems.get(c);
    }

    /**
     * setAppViewManager must be called before this, because the tab id is read from it. The item
     * keeps actionIndex as its index, and onClick passes that value to setFocusIndex as an mItems
     * position, so actionIndex is expected to equal the number of tabs already added. If the view
     * cannot be inflated or tabView is null, nothing is added to the bar or to the view manager.
     */
    public final void addTab(String label, int actionIndex, int normalIcon, int selectedIcon, ITabActionView tabView, int initIndex, Bundle addition) {
        TabActionBarItem child = new TabActionBarItem();
        child.label = label;
        child.normalIconRes = normalIcon;
        child.selectedIconRes = selectedIcon;
        child.view = createItemView(getContext());
        child.index = actionIndex;

        child.tabId = appViewManager.getTabId(actionIndex);
        child.normalTextColor = normalColor;
        child.selectedTextColor = selectedColor;
        child.textSize = defaultTextSize;

        child.showRedDot = false;
        IPreference ip = PreferenceManager.defaultPreference;
        if (ip != null) {
            // The badge flag is read only once here; showSelected later clears the stored flag but
            // not this one.
            child.showRedDot = ip.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_CIKU_TAB_RED_POINT) + child.tabId, false);
        }
        child.initViews();

        if (child.view == null || tabView == null) {
            return;
        }
        child.view.setOnClickListener(this);
        child.view.setTag(child);
        mItems.add(child);
        // Equal weights split the bar's width evenly between the tabs.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        addView(child.view, lp);

        // Adding the holder in the same call keeps holder positions aligned with item positions.
        viewManager.addViewHolder(tabView, initIndex, addition);

    }

    private final View createItemView(Context context) {
        if (context == null) {
            return null;
        }
        // Inflated with no parent; addTab supplies the layout params when it adds the view.
        return LayoutInflater.from(context).inflate( R.layout.layout_icon_with_bottom_text, null);
    }

    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The tag set in addTab leads from the clicked view back to its item.
        TabActionBarItem item = (TabActionBarItem) v.getTag();
        if (item != null) {
            TabActionBarItem current = getCurrentFocusItem();
            if (current != null) {
                current.showNormal();
            }
            setFocusIndex(item.index);
        }
    }

    /**
     * Reapplies the stored focus so that the selected look and the listener call happen once the
     * bar is attached.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mItems != null && mItems.size() > 0) {
            setFocusIndex(getFocusIndex());
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A popup that holds an info and is not yet actionable is shown here, after MsgHandler has
        // bound the info and invalidated the bar. A positive delay schedules code 3 or 4 with the
        // shown info, so the timer can remove only that same info.
        if (arrowMsgView != null && !arrowMsgView.isActionable() && arrowMsgView.getCurrInfo() != null) {
            arrowMsgView.setTokenView(this);
            arrowMsgView.show();
            long delay = arrowMsgView.getCurrInfo().getDelay();
            if (delay > 0) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = arrowMsgView.getCurrInfo();
                handler.sendMessageDelayed(msg, delay);
            }
        }
        if (rectangleMsgView != null && !rectangleMsgView.isActionable() && rectangleMsgView.getInfo() != null) {
            rectangleMsgView.setTokenView(this);
            rectangleMsgView.show();
            long delay = rectangleMsgView.getInfo().getDelay();
            if (delay > 0) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = rectangleMsgView.getInfo();
                handler.sendMessageDelayed(msg, delay);
            }
        }
    }

    public ITabActionView getTabActionView(int actionIndex) {
        return viewManager == null ? null : viewManager.getTabView(actionIndex);
    }

    @Override
    public void receiveMsgInfo(MsgInfo msgInfo) {
        long current = System.currentTimeMillis();
        // Drops a null or expired info, and any info whose type is neither "web" nor "tab" for an
        // enabled tab. For example, a "tab" info for a disabled tab is recorded as shown and the
        // manager is asked to notify again, so it can offer the next info.
        if (msgInfo == null || msgInfo.getExpiredTime() < current ||
                (!"web".equals(msgInfo.getType()) && !("tab".equals(msgInfo.getType()) && AppTabList.isTabEnabled(msgInfo.getTabName())))) {
            TabMsgInfoManager.getInstance().addShownMsgInfo(msgInfo);
            TabMsgInfoManager.getInstance().notifyMsgObservers();
            return;
        }

        // Valid infos go to the handler instead of being applied here.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = msgInfo;

        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveGlobalInfo(BaseInfo info) {
        long current = System.currentTimeMillis();
        // Same filter as receiveMsgInfo, but dropped infos are recorded as shown global infos.
        if (info == null || info.getExpiredTime() < current ||
                (!"web".equals(info.getType()) && !("tab".equals(info.getType()) && AppTabList.isTabEnabled(info.getTabName())))) {
            TabMsgInfoManager.getInstance().addShownGlobalInfo(info);
            TabMsgInfoManager.getInstance().notifyGlobalObservers();
            return;
        }

        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = info;
        handler.sendMessage(msg);

    }

    /**
     * Removes queued handler messages, including pending auto-hide timers, and closes both popups
     * before dropping them.
     */
    public final void release() {
        mItems = null;
        changedListener = null;
        appViewManager = null;
        if (viewManager != null) {
            viewManager.release();
            viewManager = null;
        }
        TabMsgInfoManager.getInstance().removeObserver(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (arrowMsgView != null) {
            arrowMsgView.hide();
            arrowMsgView = null;
        }
        if (rectangleMsgView != null) {
            rectangleMsgView.dismiss();
            rectangleMsgView = null;
        }

    }

    public interface IActionBarChangedListener {
        void onActionBarChanged(int index);
    }

    /**
     * Applies posted infos and expiry timers to the bar it is given.
     */
    static class MsgHandler extends WeakReferenceHandler<TabActionBar> {

        public MsgHandler(TabActionBar reference) {
            super(reference);
        }

        @Override
        public void handleMessage(Message msg, TabActionBar reference) {
            switch (msg.what) {
                case 1:
                    MsgInfo msgInfo = (MsgInfo) msg.obj;
                    // A new message info is attached only when the arrow popup is not busy;
                    // otherwise it is not attached, but the bar is still invalidated.
                    if (msgInfo != null && reference.arrowMsgView != null && !reference.arrowMsgView.isBusy()) {
                        if (reference.mItems.size() > 0 && msgInfo != null) {
                            // The arrow goes over the item whose tabId equals the parsed main tab
                            // id. If no item matches, the arrow is hidden; if the name does not
                            // parse, nothing changes.
                            TabIndex index = AppTabList.parseTabIndex(msgInfo.getTabName());
                            if (index != null) {
                                int i;
                                for (i = 0; i < reference.mItems.size(); i++) {
                                    if (index.main == reference.appViewManager.getTabId(reference.mItems.get(i).index)) {
                                        break;
                                    }
                                }
                                // The position is based on Global.keyboardWidthDefault, not on the
                                // bar's own width: with i = 1, four tabs and a width of 1080 it is
                                // 1.5 * 1080 / 4 = 405.
                                if (i < reference.mItems.size()) {
                                    // horizontal centre of the i-th tab
                                    int position = (int) (
                                            (float) ((i + i + 1) / 2.0) * Global.keyboardWidthDefault / reference.mItems.size()
                                    );

                                    reference.arrowMsgView.setMsgInfo(msgInfo);
                                    reference.arrowMsgView.setPosition(position);
                                } else {
                                    reference.arrowMsgView.hide();
                                }
                            }
                        } else {
                            reference.arrowMsgView.hide();
                        }
                    }
                    // Invalidating leads to onDraw, which actually shows the popup.
                    reference.invalidate();
                    break;
                case 2:
                    BaseInfo info = (BaseInfo) msg.obj;
                    // A global info is bound only while the rectangle popup is not showing;
                    // otherwise this info is not bound.
                    if (reference.rectangleMsgView != null && !reference.rectangleMsgView.isShowing()) {
                        reference.rectangleMsgView.bind(info);
                    }
                    reference.invalidate();
                    break;
                case 3:
                    msgInfo = (MsgInfo) msg.obj;
                    // The identity check ignores a timer whose info has since been replaced; the
                    // expired info is marked cancelled before the popup is hidden.
                    if (reference.arrowMsgView != null && reference.arrowMsgView.getCurrInfo() == msgInfo) {
                        msgInfo.setCancel(true);
                        reference.arrowMsgView.hide();
                    }
                    break;
                case 4:
                    info = (BaseInfo) msg.obj;
                    if (reference.rectangleMsgView != null && reference.rectangleMsgView.getInfo() == info) {
                        info.setCancel(true);
                        reference.rectangleMsgView.dismiss();
                    }
                    break;
            }
        }
    }

}
