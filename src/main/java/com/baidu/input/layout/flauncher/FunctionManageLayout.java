/*
 * Builds a list of launcher functions that the user can switch on or off, in one of two modes
 * chosen by the factory methods: a candidate-menu mode backed by shortcut ids from
 * FLauncherManager, and a store mode with a footer button and an empty-state view. The outer class
 * forwards loadData, setItemChecked, refresh and isToggleable to the IManageLayoutData delegate
 * that the constructor picks. Both delegates read and replace the shared resList that the list
 * adapter shows. Taps reach setItemChecked through onTouch, which depends on dispatchTouchEvent
 * having recorded whether the gesture has ended. In candidate mode every change is saved at once
 * as a new shortcut order, and each attach to a window runs refresh.
 */
package com.baidu.input.layout.flauncher;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.ime.front.floatwindow.FloatWindowConfig;
import com.baidu.input.layout.AbsLayoutWrapper;
import com.baidu.input.layout.store.StoreAdapter;
import com.baidu.input.layout.store.StoreResInfo;
import com.baidu.input.layout.widget.ErrorHintView;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.SysInfo;

import java.util.ArrayList;
import java.util.List;

public class FunctionManageLayout extends RelativeLayout implements View.OnTouchListener, IManageLayoutData {
    private ArrayList<StoreResInfo> resList;
    private ListView listView;
    private StoreAdapter<StoreResInfo> adapter;
    private Button footerButton;
    private final AbsLayoutWrapper layoutWrapper;
    private PopupWindow popupWindow;
    private ErrorHintView errorView;
    private CandManageInflater inflater;
    /**
     * Delegate chosen once in the constructor; every IManageLayoutData call on this layout is
     * forwarded to it.
     */
    private IManageLayoutData currentData;

    /**
     * While false, dispatchTouchEvent consumes every event, so none reaches the list or the footer
     * button.
     */
    private boolean bDispatchEventEnable = true;
    /**
     * True from ACTION_UP or ACTION_CANCEL until the next ACTION_DOWN; onTouch acts on a CheckBox
     * only while it is true, so a tap is handled at release rather than at press.
     */
    private boolean bTouchEnd = false;

    public static FunctionManageLayout createStoreLayout(AbsLayoutWrapper layoutWrapper) {
        return new FunctionManageLayout(layoutWrapper, false);
    }

    public static FunctionManageLayout createCandLayout(AbsLayoutWrapper layoutWrapper) {
        return new FunctionManageLayout(layoutWrapper, true);
    }

    /**
     * The delegate fields are initialised before this body runs, so currentData can be picked
     * here. loadData must run before the adapter is created, because it builds the resList that
     * the adapter is given.
     */
    private FunctionManageLayout(AbsLayoutWrapper layoutWrapper, boolean bCand$) {
        super(layoutWrapper.getActivity());
        this.layoutWrapper = layoutWrapper;
        if (bCand$) {
            currentData = candData;
        } else {
            currentData = storeData;
        }

        loadData();
        inflater = new CandManageInflater(getContext(), this, bCand$);
        inflater.setSelectedPosition(5);
        adapter = new StoreAdapter<StoreResInfo>(getContext(), inflater, resList);
        listView = new ListView(getContext());
        listView.setFocusable(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(adapter);
        listView.setAnimationCacheEnabled(false);
        listView.setBackgroundColor(0xfff7f7f7);
        listView.setCacheColorHint(0xffebebed);
        listView.setDividerHeight(0);
        if (!bCand$) {
            // Store mode reserves 66dp at the bottom so the last row is not hidden behind the
            // footer button: 42dp of button height plus 12dp margins above and below.
            listView.setPadding(0, 0, 0, (int) (66 * Global.density));
        }
        this.addView(listView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutParams params;
        footerButton = new Button(getContext());
        params = new RelativeLayout.LayoutParams((int) (282 * Global.density), (int) (42 * Global.density));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, (int) (12 * Global.density), 0, (int) (12 * Global.density));
        this.addView(footerButton, params);
        footerButton.setTextColor(getResources().getColorStateList(R.color.thm_store_footer_color));
        footerButton.setBackgroundResource(R.drawable.thm_store_footer_bkg);
        footerButton.setTypeface(TypefaceUtils.getInstance().getTypeface());
        footerButton.setText(R.string.front_customtool_more_tools);

        View.OnClickListener footerOnClickListener;
        footerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.startTarget(getContext(), (byte) 47, null);
            }
        };
        footerButton.setOnClickListener(footerOnClickListener);
        boolean isEmptyResList = (resList == null || resList.size() == 0);
        // Only store mode can count as empty. In candidate mode the flag is forced to false, so
        // the footer stays hidden and no empty-state view is added even when nothing is listed.
        isEmptyResList = (!bCand$ && isEmptyResList);
        if (bCand$ || isEmptyResList) {
            footerButton.setVisibility(GONE);
        } else {
            footerButton.setVisibility(VISIBLE);
        }

        // 无自定义功能显示
        if (isEmptyResList) {
            // The empty-state view reuses the footer's click listener, so its action opens the
            // same target as the footer button.
            if (errorView == null) {
                LayoutInflater li = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                errorView = (ErrorHintView) li.inflate(R.layout.error_view, null);
                errorView.init(false, R.drawable.plugin_get, getContext().getString(R.string.plugin_define_no_install),
                        getContext().getString(R.string.plugin_define_more), footerOnClickListener);
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(CENTER_IN_PARENT);
                addView(errorView, params);
            }
            errorView.setVisibility(View.VISIBLE);
        }
        setGravity(Gravity.TOP);
        // Touches on the layout itself also go through onTouch, which closes the usage tip.
        setOnTouchListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs the delegate's refresh on every attach; in candidate mode this may show the usage
        // tip and updates whether sorting is enabled.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismisses the tip before detaching, so the popup anchored to this layout does not stay
        // on screen after the layout leaves its window.
        dismissTip();
        super.onDetachedFromWindow();
    }

    private void dismissTip() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Resetting to null is what lets the guard in showUsageTip create a new popup later.
            popupWindow = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The gesture state is updated before the enable check, so bTouchEnd stays correct even
        // while dispatching is disabled.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bTouchEnd = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                bTouchEnd = true;
                break;
        }

        if (!bDispatchEventEnable)
            return true;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {

        // Any touch routed here closes the tip, including touches inside the tip, whose content
        // and touch interceptor both use this listener.
        dismissTip();

        // At release the CheckBox still holds its old state, because listeners run before the
        // view's own click toggles it. setItemChecked receives that old state and stores its
        // inverse as the new selection.
        if (bTouchEnd && view instanceof CheckBox) {
            final CheckBox cb = (CheckBox) view;

            if (isToggleable((Integer) view.getTag())) {
                setItemChecked((Integer) view.getTag(), cb.isChecked());
            } else {
                // For an item that may not change, the box is flipped in advance, so the toggle
                // that follows leaves it where it was.
                cb.setChecked(!cb.isChecked());
            }
        }

        // Returning false lets the CheckBox go on to handle the event and perform its own toggle.
        return false;
    }

    private void setSortEnabled(boolean enable) {
        // Only a CandSortWrapper has a title to enable; any other wrapper is left unchanged.
        if (layoutWrapper instanceof CandSortWrapper) {
            ((CandSortWrapper) layoutWrapper).setTitleEnabled(enable);
        }
    }

    /**
     * Store-mode delegate, which tracks selected items by url.
     */
    private IManageLayoutData storeData = new IManageLayoutData() {
        private final FloatWindowConfig floatConfig = FloatWindowConfig.getInstance();
        private final List<String> orderedUrls = new ArrayList<String>();
        private final List<String> selectedUrls = new ArrayList<String>();

        @Override
        public void setItemChecked(int position, boolean checked) {
            resList.get(position).selected = !checked;
            // Syncs selectedUrls with the flags without duplicates. A newly selected item is
            // appended and a deselected one is removed, so earlier selections keep their order.
            // Example: selectedUrls [a] with b selected gives [a, b]; deselecting a then gives
            // [b].
            for (int i = 0; i < resList.size(); i++) {
                if (resList.get(i).selected) {
                    if (!selectedUrls.contains(resList.get(i).url)) {
                        selectedUrls.add(resList.get(i).url);
                    }
                } else {
                    if (selectedUrls.contains(resList.get(i).url)) {
                        selectedUrls.remove(resList.get(i).url);
                    }
                }
            }
        }

        @Override
        public void refresh() {
        }

        @Override
        public void loadData() {
            resList = new ArrayList<StoreResInfo>();

            if (selectedUrls != null && resList != null) {
                // Moves each item whose url is in selectedUrls to the front. Walking selectedUrls
                // backwards leaves them in selectedUrls order: with [a, b], b is moved first and
                // then a goes in front of it.
                for (int i = selectedUrls.size() - 1; i >= 0; i--) {
                    for (int j = 0; j < resList.size(); j++) {
                        if (selectedUrls.get(i).equals(resList.get(j).url)) {
                            StoreResInfo info = resList.get(j);
                            resList.remove(j);
                            resList.add(0, info);
                            break;
                        }
                    }
                }
            }
            for (int i = 0; i < selectedUrls.size(); i++) {
                orderedUrls.add(selectedUrls.get(i));
            }
        }

        @Override
        public boolean isToggleable(int position) {
            return true;
        }

    };

    /**
     * Candidate-menu delegate. selectedIds holds, in list order, the ids whose selected flag is
     * set, and its contents are what setItemChecked writes to FLauncherManager.
     */
    private IManageLayoutData candData = new IManageLayoutData() {

        private ArrayList<Short> selectedIds = new ArrayList<Short>();

        @Override
        public void refresh() {
            // the usage tip is shown only once
            if (!Global.option.getFlag(2478)) {
                showUsageTip();
            }
            // The sort entry is enabled only while at least one shortcut is selected.
            setSortEnabled(selectedIds.size() != 0);
        }

        public void showUsageTip() {
            // The guard stops a second popup from being stacked on one that is already showing.
            if (popupWindow == null || !popupWindow.isShowing()) {
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setPadding(SysInfo.dip2px(getContext(), 51), 0,
                        SysInfo.dip2px(getContext(), 51), 0);
                TextView textView = new ImeTextView(getContext());
                textView.setBackgroundResource(R.drawable.flaunch_manager_use_not_bg);
                textView.setText(R.string.flaunch_use_noti);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextColor(0xcc434343);

                textView.setPadding(SysInfo.dip2px(getContext(), 8),
                        SysInfo.dip2px(getContext(), 44),
                        SysInfo.dip2px(getContext(), 8),
                        0);
                linearLayout.addView(textView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        SysInfo.dip2px(getContext(), 89)));

                linearLayout.setOnTouchListener(FunctionManageLayout.this);

                popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setOutsideTouchable(true);
                // The content and the popup's touch interceptor both route touches to this
                // layout's onTouch, so any touch on the tip dismisses it.
                popupWindow.setTouchInterceptor(FunctionManageLayout.this);

                // Shown below this layout, pushed down by 360dp less Global.screenTopOffset,
                // filling the window's width and height.
                popupWindow.showAsDropDown(FunctionManageLayout.this, 0,
                        SysInfo.dip2px(getContext(), 360) - Global.screenTopOffset);
                popupWindow.setTouchable(true);

                // The flag is recorded when the tip is shown, not when it is dismissed, so
                // detaching or touching it afterwards does not change later refreshes.
                Global.option.setFlag(2478, true);
            }
        }

        @Override
        public void setItemChecked(int position, boolean checked) {
            resList.get(position).selected = !checked;
            // selectedIds is rebuilt from scratch in row order, so the saved order follows the
            // rows, not the order of clicks. For example, rows 3845, 3849 and 3848 that are all
            // selected give [3845, 3849, 3848] before the step below.
            selectedIds = new ArrayList<Short>();
            for (int i = 0; i < resList.size(); i++) {
                if (resList.get(i).selected) {
                    selectedIds.add((short) resList.get(i).id);
                }
            }

            for (int i = 0; i < selectedIds.size(); i++) {// 3848 is kept at the second slot
                // Example: [3845, 3849, 3848] has 3848 at index 2; it is removed and reinserted at
                // index 1, giving [3845, 3848, 3849]. When 3848 is the only selected id, the list
                // stays [3848].
                if (selectedIds.get(i) == 3848) {
                    if ((selectedIds.size() != 1) && (selectedIds.size() >= 2)) {
                        selectedIds.remove(i);
                        selectedIds.add(1, (short) 3848);
                    }
                }
            }
            setSortEnabled(selectedIds.size() == 0 ? false : true);

            // The ids are copied into a short array and saved as the new shortcut order on every
            // change.
            short[] candOrder = new short[selectedIds.size()];
            for (int c = 0; c < candOrder.length; c++) {
                candOrder[c] = selectedIds.get(c);
            }
            FLauncherManager.getInstance().setCnMenuShortcuts(candOrder);
        }

        @Override
        public void loadData() {
            // The functions that can be offered; any that are not already in the saved order are
            // appended as unselected rows.
            short[] resIds = {
                    3845,
                    3848,
                    3849,
                    3843,
                    3846,
            };

            String[] candTitleAndDes = Global.getAppContext().getResources()
                    .getStringArray(R.array.fl_selector);
            // The saved shortcut order supplies the selected rows. Each selected id is also
            // recorded in selectedIds, which the second loop checks to avoid duplicates.
            short[] resOrder = FLauncherManager.getInstance().getCnMenuShortcuts();

            byte[] candSizes = FLauncherManager.menuFunctionCodes;
            //先加选中的
            resList = new ArrayList<StoreResInfo>();
            for (int c = 0; c < resOrder.length; c++) {
                // The low byte indexes menuFunctionCodes and fl_selector. For example, 3848 & 0xFF
                // = 8 and offset = 4 + 3 * (8 - 3) = 19, so name and description are entries 19
                // and 20. Codes below 3, such as 3841 and 3842, have no entries and are not listed.
                int id = resOrder[c] & 0x00FF;
                if (3 <= id && id < candSizes.length) {
                    StoreResInfo info = new StoreResInfo();
                    info.size = candSizes[id];
                    final int offset = 4 + 3 * (id - 3);
                    info.name = candTitleAndDes[offset];
                    info.des = candTitleAndDes[offset + 1];
                    info.selected = true;
                    info.id = resOrder[c];
                    selectedIds.add(resOrder[c]);
                    resList.add(info);
                }
            }
            //加未选中的
            for (int s = 0; s < resIds.length; s++) {
                int id = resIds[s] & 0x00FF;
                // Example: a saved order of [3845, 3848] lists those two as selected, and this
                // loop then adds 3849, 3843 and 3846 as unselected rows, in that order. 3843 has
                // low byte 3, so its name and description are fl_selector entries 4 and 5.
                if (!selectedIds.contains(resIds[s]) && 0 <= id && id < candSizes.length) {
                    StoreResInfo info = new StoreResInfo();
                    info.size = candSizes[id];
                    final int offset = 4 + 3 * (id - 3);
                    info.name = candTitleAndDes[offset];
                    info.des = candTitleAndDes[offset + 1];
                    info.selected = false;
                    info.id = resIds[s];
                    resList.add(info);
                }
            }
        }

        @Override
        public boolean isToggleable(int position) {
            return true;
        }
    };

    @Override
    public void loadData() {
        currentData.loadData();
    }

    @Override
    public void setItemChecked(int position, boolean checked) {
        currentData.setItemChecked(position, checked);
    }

    @Override
    public void refresh() {
        currentData.refresh();
    }

    @Override
    public boolean isToggleable(int position) {
        return currentData.isToggleable(position);
    }
}
