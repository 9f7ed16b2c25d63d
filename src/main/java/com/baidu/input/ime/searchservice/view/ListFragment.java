/*
 * Controls the column of search-type items (web, picture, emoji, translate, video). It highlights
 * the current type, and on a click it saves the new type through GlobalSetting and posts a
 * SearchTypeChangeEvent on InnerEventBus. Clicks stay disabled until that event comes back through
 * onEvent, which stores the type, reselects the item and re-enables clicks. List scrolling also
 * goes through the bus as SearchTypeScrollEvent, and this instance handles its own posts too.
 * release unregisters both subscriptions.
 */
package com.baidu.input.ime.searchservice.view;

import android.content.res.ColorStateList;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.searchservice.event.SearchTypeChangeEvent;
import com.baidu.input.ime.searchservice.event.SearchTypeScrollEvent;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;

public class ListFragment implements View.OnClickListener, IPostEvent {

    private final View rootView;

    private View webItem;
    private View picItem;
    private View emojiItem;
    private View translateItem;
    private View videoItem;
    private final NoFlingScrollView leftScroll;
    private int mType;

    public ListFragment(View rootView) {
        this.rootView = rootView;

        mType = GlobalSetting.getSearchType();

        registerEvents();

        webItem = rootView.findViewById(R.id.list_web);
        picItem = rootView.findViewById(R.id.list_pic);
        emojiItem = rootView.findViewById(R.id.list_emoji);
        translateItem = rootView.findViewById(R.id.list_translate);
        videoItem = rootView.findViewById(R.id.list_video);
        leftScroll = rootView.findViewById(R.id.left_scroll);

        // Posted so it runs after layout. Before layout the scroll child's height is 0, and
        // scrollForType would post nothing. The scroll is skipped while the video guide is due.
        this.rootView.post(new Runnable() {
            @Override
            public void run() {
                if (!shouldShowVideoGuide()) {
                    scrollForType(mType);
                }
            }
        });

        leftScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Broadcasts the position where the finger lifted; this instance's own handler
                // then sees an unchanged offset and returns. Returning false leaves normal
                // ScrollView touch handling intact.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    InnerEventBus.getInstance().post(new SearchTypeScrollEvent(leftScroll.getScrollY()));
                }
                return false;
            }
        });

        updateVideoVisibility();

        if (HwTheme.isEnabled()) {
            // Only the web, emoji, translate and picture labels are recoloured.
            ColorStateList colorStateList = rootView.getResources().getColorStateList(HuaweiUtils.getFlagValue(15));
            ImeTextView web = this.rootView.findViewById(R.id.webTxt);
            ImeTextView emoji = this.rootView.findViewById(R.id.emojiTxt);
            ImeTextView translate = this.rootView.findViewById(R.id.translateTxt);
            ImeTextView pic = this.rootView.findViewById(R.id.picTxt);
            web.setTextColor(colorStateList);
            emoji.setTextColor(colorStateList);
            translate.setTextColor(colorStateList);
            pic.setTextColor(colorStateList);
        }

        webItem.setOnClickListener(this);
        picItem.setOnClickListener(this);
        emojiItem.setOnClickListener(this);
        translateItem.setOnClickListener(this);
        videoItem.setOnClickListener(this);

        refreshUI(mType);
    }

    /**
     * Visible only when boolean preference 300 is true and the IME service is hardware
     * accelerated; GONE otherwise.
     */
    private void updateVideoVisibility() {
        if (PreferenceManager.defaultPreference.getBoolean(300, false)
                && Global.imeService.isHardwareAccelerated()) {
            videoItem.setVisibility(View.VISIBLE);
        } else {
            videoItem.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the children of the item whose type matches and clears all others; type 0 matches
     * nothing and clears every item. Each item must be a ViewGroup for the cast. Example: type 5
     * selects only translateItem's children.
     */
    private void refreshUI(int type) {
        View[] views = getAllViews();
        for (View v : views) {
            if (type == 0 || type != typeOfView(v)) {
                setChildrenSelected((ViewGroup) v, false);
            } else {
                setChildrenSelected((ViewGroup) v, true);
            }
        }
    }

    /**
     * Only direct children get the selected state.
     */
    private void setChildrenSelected(ViewGroup viewGroup, boolean selected) {
        if (viewGroup.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setSelected(selected);
        }
    }

    private View[] getAllViews() {
        return new View[]{webItem, picItem, emojiItem, translateItem, videoItem};
    }

    // search type ids: 1 web, 2 picture, 3 emoji, 4 video, 5 translate
    private int typeOfView(View view) {
        if (view == webItem) {
            return 1;
        } else if (view == picItem) {
            return 2;
        } else if (view == emojiItem) {
            return 3;
        } else if (view == translateItem) {
            return 5;
        } else if (view == videoItem) {
            return 4;
        }
        return 0;
    }

    private void registerEvents() {
        InnerEventBus.getInstance().register(
                this, SearchTypeChangeEvent.class, false, 0, ThreadMode.PostThread);
        InnerEventBus.getInstance().register(
                this, SearchTypeScrollEvent.class, false, 0, ThreadMode.PostThread);

    }

    private void unregisterEvents() {
        InnerEventBus.getInstance().unregister(this, SearchTypeChangeEvent.class);
        InnerEventBus.getInstance().unregister(this, SearchTypeScrollEvent.class);
    }

    @Override
    public void onEvent(IEvent event) {
        if (event instanceof SearchTypeChangeEvent) {
            onSearchTypeChange((SearchTypeChangeEvent) event);
        } else if (event instanceof SearchTypeScrollEvent) {
            onSearchTypeScroll((SearchTypeScrollEvent) event);
        }
    }

    /**
     * Ends the click cycle started in onClick: store the type, reselect, then re-enable the items
     * that were disabled before posting.
     */
    private void onSearchTypeChange(SearchTypeChangeEvent event) {
        mType = event.getType();
        refreshUI(mType);
        enableClicks();
    }

    private void onSearchTypeScroll(SearchTypeScrollEvent event) {
        if (leftScroll.getScrollY() == event.getScrollY()) {
            return;
        }
        leftScroll.smoothScrollTo(0, event.getScrollY());
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.invalidate();
        }
    }

    private void disableClicks() {
        View[] views = getAllViews();
        for (View v : views) {
            v.setClickable(false);
        }
    }

    private void enableClicks() {
        View[] views = getAllViews();
        for (View v : views) {
            v.setClickable(true);
        }
    }

    /**
     * A click on another type disables all items, persists the type and posts the change; the
     * items become clickable again only in onSearchTypeChange. Clicking the current type just
     * scrolls. An unmapped view gives 0, which scrollForType ignores.
     */
    @Override
    public void onClick(View view) {
        int clickType = typeOfView(view);
        if (clickType != 0 && clickType != mType) {
            disableClicks();
            GlobalSetting.setSearchType(clickType);
            InnerEventBus.getInstance().post(new SearchTypeChangeEvent(clickType));
        }
        scrollForType(clickType);
    }

    /**
     * Forces type 4 without comparing against mType, so a change event is posted even when video
     * is already selected.
     */
    public void selectVideo() {
        disableClicks();
        final int clickType = 4;
        GlobalSetting.setSearchType(clickType);
        InnerEventBus.getInstance().post(new SearchTypeChangeEvent(clickType));
        scrollForType(clickType);
    }

    /**
     * Web and emoji scroll to the top. Picture, video and translate ask for an offset equal to the
     * whole content height, which ScrollView's smoothScrollTo clamps to its maximum, which is the
     * bottom. A height of 0 before layout posts nothing, as do type 0 and unknown types.
     */
    private void scrollForType(int clickType) {
        if (clickType == 1 ||
                clickType == 3) {
            InnerEventBus.getInstance().post(new SearchTypeScrollEvent(0));
        } else if (clickType == 4 ||
                clickType == 5 ||
                clickType == 2) {
            int offset = leftScroll.getChildAt(0).getHeight();
            if (offset <= 0) {
                return;
            }
            InnerEventBus.getInstance().post(new SearchTypeScrollEvent(offset));
        }
    }

    private void onRelease() {
        unregisterEvents();
    }

    public final void release() {
        onRelease();
    }

    /**
     * True only when the video preference is on, hardware acceleration is present, and the guide
     * animation is not yet recorded as played.
     */
    private boolean shouldShowVideoGuide() {
        boolean videoGuideAnimPlayed = PreferenceManager.mmkvPreference.getBoolean("video_guide_anim_played", false);
        boolean isSupportVideo = PreferenceManager.defaultPreference.getBoolean(300, false);
        boolean hardwareAccelerated = Global.imeService.isHardwareAccelerated();
        return isSupportVideo && !videoGuideAnimPlayed && hardwareAccelerated;
    }

    public void scrollListBy(int x, int y) {
        leftScroll.scrollBy(x, y);
    }
}
