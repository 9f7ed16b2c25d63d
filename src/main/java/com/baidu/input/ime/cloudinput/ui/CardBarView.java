/*
 * Shows cloud card results as a horizontally paged bar inside a floating popup window. showCards
 * posts to the handler created in init, which lazily builds the views, keeps only clickable
 * results and creates one CardPresenter per card, each starting on a shared placeholder CardInfo.
 * When the pager instantiates a page still holding the placeholder, CardAdapter queues a card
 * request. The queue sends one request at a time, guarded by cardRequestEnabled, and each result
 * replaces the placeholder through the handler. dismiss tears down the window, views, queue and
 * card arrays, then notifies the UnSelectCardListener; clickableIndexes maps pager pages back to
 * positions in the original result array.
 */
package com.baidu.input.ime.cloudinput.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cloudinput.CardInfo;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.CloudSetting;
import com.baidu.input.ime.cloudinput.manage.CloudRequester;
import com.baidu.input.ime.cloudinput.manage.GeneralStrategy;
import com.baidu.input.ime.cloudinput.manage.ICloudCallback;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.layout.widget.PagerAdapter;
import com.baidu.input.layout.widget.ViewPager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class CardBarView extends RelativeLayout implements CardPresenter.OnDismissListener,
        ViewPager.OnPageChangeListener {
    private UnSelectCardListener unSelectListener;
    private Handler mHandler;
    private ViewPager pager;
    private boolean viewsCreated = false;
    private FloatPopupWindow popupWindow;
    private ImageOption imageOption;
    /**
     * Shared sentinel compared by identity: a card whose cardInfos entry is this exact instance
     * has not received its loaded info yet. isCardSelected tests for it, and it is what triggers a
     * card request.
     */
    private final CardInfo placeHolderInfo =
            new CardInfo();
    // cloud core results
    private CloudOutputService[] cardServices;
    // cards
    private CardPresenter[] presenters;
    private CardInfo[] cardInfos;
    private CardAdapter adapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Holds the unfiltered array from the last showCards update. It lets an identical result set
     * skip rebuilding, and it is scanned to turn the requested position into a page.
     */
    private CloudOutputService[] cloudOutputServices;
    private ImeService imeService;
    /**
     * clickableIndexes[i] is the index in cloudOutputServices of the card shown on page i.
     */
    private int[] clickableIndexes;
    private InputEventHandler inputEventHandler;

    public CardBarView(ImeService ime) {
        super(ime);
        this.imeService = ime;

        init(ime);
    }

    private void init(ImeService ime) {
        inputEventHandler = ime.inputEventHandler;
        mHandler = new Handler();

        // disable default animation
        setAnimation(null);

        // initialize pop-up window
        popupWindow = new FloatPopupWindow(this, 0, 0);
        popupWindow.setAnimationStyle(0);
        // 候选操作不需要点击
        popupWindow.setTouchable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setClippingEnabled(false);
        popupWindow.setInterceptTouch(false);
        // dismiss when the bar itself is clicked
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Created here rather than in setupViews because dismiss clears the queue even when no
        // views were ever built.
        commandQueue = new LinkedList<CardAdapter.Command>();
    }

    private void initImageOption(Context context) {
        imageOption = new ImageOption.Builder()
                .placeholder(R.drawable.loading_bg_big)
                .errorHolder(R.drawable.loading_bg_big)
                .scaleType(ImageView.ScaleType.FIT_XY).build();

    }

    /**
     * Builds the view tree only once per setup; dismiss removes it and resets viewsCreated, so the
     * next show rebuilds it.
     */
    private void setupViews(ImeService context) {

        if (viewsCreated) {
            return;
        }

        initImageOption(context);

        final RelativeLayout root = new RelativeLayout(context);
        LayoutParams rootParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, getCardHeight());
        rootParam.addRule(ALIGN_PARENT_BOTTOM);
        root.setBackgroundColor(backgroundColor);
        addView(root, rootParam);

        // container view pager
        pager = new ViewPager(context);
        pager.setId(Math.abs((int) System.currentTimeMillis()));
        pager.setOnPageChangeListener(this);
        adapter = new CardAdapter();
        pager.setAdapter(adapter);
        // With clipping to padding turned off, neighbouring cards are drawn inside the padding.
        // The wider right padding, which is also the hint view's width, leaves room for the next
        // card and the hint icon.
        pager.setClipToPadding(false);
        float computeRate = Global.getKeyboardWidth() / Global.screenScale;
        int leftAndRightPadding = (int) (6.5 * Global.sysScale * computeRate);
        int rightPadding = (int) (20f * Global.sysScale * computeRate);
        pager.setPadding(leftAndRightPadding, 0, rightPadding, 0);
        pager.setPageMargin(leftAndRightPadding);
        LayoutParams pagerParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pagerParam.topMargin = getTopMargin();
        pagerParam.bottomMargin = getBottomMargin();
        root.addView(pager, pagerParam);

        // The hint view is built only while preference 225 (default true) is set; onPageSelected
        // clears that preference.
        if (PreferenceManager.defaultPreference.getBoolean(
                225, true)) {
            hintView = new RelativeLayout(context);
            hintView.setVisibility(View.GONE);
            LayoutParams hint_icon_param = new LayoutParams(
                    rightPadding, LayoutParams.WRAP_CONTENT);
            hint_icon_param.addRule(ALIGN_PARENT_RIGHT);
            hint_icon_param.addRule(CENTER_VERTICAL);
            root.addView(hintView, hint_icon_param);

            ImageView hint_icon = new ImageView(context);
            hint_icon.setImageResource(R.drawable.sug_card_hint);
            hintView.addView(hint_icon);
        }

        // create divider that separates card bar and add to root view.
        View indicator = new View(context);
        indicator.setBackgroundColor(0x1a000000);
        root.addView(indicator, new LayoutParams(
                LayoutParams.MATCH_PARENT, 1));

        // update status
        setWillNotDraw(true);
        viewsCreated = true;
    }

    private RelativeLayout hintView;

    private void showHint() {
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    private void hideHint() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    public void setUnSelectCardListener(UnSelectCardListener listener) {
        unSelectListener = listener;
    }

    public final void dismiss() {
        // dismiss
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // release views
        if (viewsCreated) {
            // Views and the image loader are released only while viewsCreated is set, so a
            // repeated dismiss skips this block.
            removeAllViews();
            viewsCreated = false;
            imageOption = null;
            ImageLoader.release(getContext());
        }

        // destroy resources
        commandQueue.clear();
        // With adapter and pager nulled, the views must be rebuilt before they are used again;
        // showCards calls show first whenever the window is not showing.
        adapter = null;
        pager = null;
        presenters = null;
        cardInfos = null;
        cloudOutputServices = null;
        clickableIndexes = null;
        // fire event when un select
        if (unSelectListener != null) {
            unSelectListener.onUnSelect();
        }
    }

    public final boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void showCards(final CloudOutputService adapters[], final int y,
            final int current, final boolean isPageChange) {

        // All view and card-array updates run through this handler, created in init, so they stay
        // on one thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // show bar
                if (!isShowing()) {
                    show(y);
                }

                // present cards
                if (!Arrays.equals(adapters, cloudOutputServices)) {

                    CloudOutputService[] outputAdapters = filterClickable(adapters);
                    int len = outputAdapters.length;
                    CardInfo[] nInfos = new CardInfo[len];
                    // Every page starts on the shared placeholder, so each one queues a card
                    // request when the pager instantiates it.
                    Arrays.fill(nInfos, placeHolderInfo);
                    CardPresenter[] nPresenters = new CardPresenter[len];
                    for (int i = 0; i < len; i++) {
                        nPresenters[i] = new CardPresenter(
                                getContext(), outputAdapters[i], CardBarView.this,
                                imageOption);
                    }

                    // 缓存原始数据防止多次失效刷新
                    cloudOutputServices = adapters;

                    // update data
                    cardInfos = nInfos;
                    presenters = nPresenters;
                    // update adapter
                    adapter.notifyDataSetChanged();
                    // cache result
                    cardServices = outputAdapters;

                    // The hint appears only when there is more than one clickable card to swipe
                    // to.
                    if (PreferenceManager.defaultPreference.getBoolean(
                            225, true)
                            && !CollectionUtil.isEmpty(outputAdapters)
                            && 1 < outputAdapters.length) {
                        showHint();
                    }
                }

                // p counts the clickable results before raw index current, which gives the page to
                // show. For example, raw results [clickable, not, clickable, clickable] with
                // current 1 or 2 both give p = 1, the page of raw index 2.
                int p = 0;
                for (int i = 0; i < cloudOutputServices.length; i++) {
                    if (cloudOutputServices[i].isCard2Click()) {
                        if (i < current) {
                            p++;
                        } else {
                            break;
                        }
                    }
                }

                // scroll to given position
                if (isValidIndex(p)) {
                    pager.setCurrentItem(p, isPageChange);
                }
                // when request is done, enable requesting.
                setEnableCardRequest(true);
            }
        });
    }

    /**
     * cardRequestEnabled lets only one card request be in flight. It starts false and is opened by
     * showCards and by each request callback.
     */
    private boolean isRequestEnabled() {
        synchronized (this) {
            return cardRequestEnabled;
        }
    }

    private void setEnableCardRequest(boolean enable) {
        synchronized (this) {
            cardRequestEnabled = enable;
        }
    }

    /**
     * True when position is in range and still holds the placeholder, meaning its card info has
     * not loaded.
     */
    private boolean isCardSelected(int position) {
        return isValidIndex(position)
                && placeHolderInfo == cardInfos[position];
    }

    private boolean isValidIndex(int position) {
        return !CollectionUtil.isEmpty(cardInfos) && position >= 0
                && position < cardInfos.length;
    }

    /**
     * Keeps only results whose isCard2Click is true and records their original indexes in
     * clickableIndexes. For null or empty input it returns an empty array and leaves
     * clickableIndexes unchanged.
     */
    private CloudOutputService[] filterClickable(CloudOutputService[] outputAdapters) {
        CloudOutputService[] serives;
        if (!CollectionUtil.isEmpty(outputAdapters)) {
            List<CloudOutputService> list = new ArrayList<CloudOutputService>();
            List<Integer> ids = new ArrayList<Integer>();
            for (int i = 0; i < outputAdapters.length; i ++) {
               if (outputAdapters[i].isCard2Click()) {
                   list.add(outputAdapters[i]);
                   ids.add(i);
               }
            }
            serives = new CloudOutputService[list.size()];
            clickableIndexes = new int[serives.length];
            for(int i = 0; i < list.size(); i ++) {
                serives[i] = list.get(i);
                clickableIndexes[i] = ids.get(i);
            }
        } else {
            serives = new CloudOutputService[0];
        }
        return serives;
    }

    /**
     * When the anchor has no window token or is not shown, the window is not opened, but it is
     * still made touchable and repositioned.
     */
    private void show(int y) {
        if (!viewsCreated) {
            setupViews(imeService);
            viewsCreated = true;
        }
        // show content
        setVisibility(View.VISIBLE);

        if (popupWindow != null) {
            if (!popupWindow.isShowing() && inputEventHandler != null) {

                View anchor = inputEventHandler.getActiveView();
                if (anchor != null && anchor.getWindowToken() != null && anchor.isShown()) {
                    // show pop-up window
                    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
                }
            }
            popupWindow.setTouchable(true);
            updatePosition(y);
        }
        invalidate();
    }

    /**
     * Places the window so its bottom edge sits at y, with its top at y minus the candidate bar
     * height; for example, y = 900 with a 150 pixel bar puts the top at 750.
     */
    private void updatePosition(int y) {
        // update size
        if (popupWindow != null && inputEventHandler != null
                && inputEventHandler.getActiveView() != null) {

            int viewHeight = getViewHeight();
            popupWindow.update(Global.coolDownShort, y - viewHeight,
                    Global.secondShort - Global.coolDownShort, viewHeight);
        }
    }

    private int getCardHeight() {

        return getTopMargin()
                + getBottomMargin()
                + getResources().getDimensionPixelSize(
                        R.dimen.card_content_height);

    }

    private int getTopMargin() {
        return getResources()
                .getDimensionPixelSize(R.dimen.card_margin_top);
    }

    /**
     * The bottom margin is card_margin_bottom, or bottomBarHeight minus card_icon_margin when that
     * is larger.
     */
    private int getBottomMargin() {
        return Math.max(getResources()
                .getDimensionPixelSize(R.dimen.card_margin_bottom), Global.bottomBarHeight
                        - getResources().getDimensionPixelSize(
                                R.dimen.card_icon_margin));
    }

    private int getViewHeight() {
        return Global.candBarHeight;
    }

    private volatile boolean cardRequestEnabled;

    private Queue<CardAdapter.Command> commandQueue;

    class CardAdapter extends PagerAdapter {

        public CardAdapter() {}

        @Override
        public int getCount() {
            return CollectionUtil.isEmpty(presenters) ? 0 : presenters.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object instance = null;
            // Positions beyond presenters fall back to PagerAdapter's default instantiateItem.
            if (!CollectionUtil.isEmpty(presenters)
                    && position < presenters.length) {
                // view show
                ViewGroup view = presenters[position].getRootView();
                instance = view;
                container.addView(view);
                // if target view has placeHolder(selected and not finished),
                // then
                // enqueue it's index.
                if (placeHolderInfo == cardInfos[position]) {
                    enqueueCard(position);
                }
            } else {
                instance = super.instantiateItem(container, position);
            }

            return instance;
        }

        private void enqueueCard(int position) {
            // if position is valid, and holds no info
            if (isCardSelected(position)) {
                // The requestType passed back is used as the card position, matching the id that
                // Command.run gives to GeneralStrategy.
                ICloudCallback<CardInfo> callBack = new ICloudCallback<CardInfo>() {

                    @Override
                    public void onResult(int requestType, CardInfo result) {
                        handleResult(requestType, result);
                    }

                    public void handleResult(final int index, final CardInfo cardInfo) {
                        // The index is checked again inside the posted runnable, because dismiss
                        // may have cleared the arrays or closed the bar in between. The gate is
                        // reopened and the next command run whether or not the result was applied.
                        if (isValidIndex(index)) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (isShowing() && isValidIndex(index)) {
                                        cardInfos[index] = cardInfo;
                                        presenters[index].setCardInfo(cardInfo);
                                    }
                                };
                            });
                        }
                        setEnableCardRequest(true);
                        runNextCommand();
                    }
                };
                Command command = new Command(position, callBack,
                        presenters[position].getCloudOutputService().word);
                commandQueue.offer(command);
                runNextCommand();
            }
        }

        /**
         * Runs at most one command: it closes the gate before running, and the callback reopens
         * the gate and calls back here, so queued cards are requested one after another in queue
         * order.
         */
        private void runNextCommand() {
            if (isRequestEnabled() && !commandQueue.isEmpty()) {
                // disable card request
                setEnableCardRequest(false);
                // run next command
                commandQueue.poll().run();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        class Command implements Runnable {
            final int id;

            final ICloudCallback<CardInfo> callback;

            final String word;

            public Command(int id, ICloudCallback<CardInfo> c, String word) {
                this.id = id;
                callback = c;
                this.word = word;
            }

            @Override
            public void run() {
                // A card that already has its info, or a position no longer valid after dismiss,
                // sends no request, and then no callback reopens the gate.
                if (isCardSelected(id)) {
                    new CloudRequester().request(new GeneralStrategy(callback,
                            CloudSetting.NET_TYPE_CARD, id, word));
                }
            }
        }
    }

    public interface UnSelectCardListener {
        public void onUnSelect();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Translates pages back to raw indexes; for example, clickableIndexes [0, 2, 3] turns page
        // 1 into 2.
        if (pageChangeListener != null && position < clickableIndexes.length) {
            pageChangeListener.onPageSelected(clickableIndexes[position]);
        }
        // The first page selection hides the hint and stores false under preference 225, so later
        // setups no longer build it.
        if (PreferenceManager.defaultPreference.getBoolean(
                225, true)) {
            hideHint();
            PreferenceManager.defaultPreference.putBoolean(225, false).apply();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Presenters receive this view at construction and call this to close the whole bar.
     */
    @Override
    public void onDismiss() {
        dismiss();
    }

    private int backgroundColor = 0xffececec;
}
