/*
 * Shows a full-screen popup with a swipeable pager of large images and a share bar. setImages()
 * hands parallel lists of full and thumbnail URLs to the inner adapter. The adapter builds a page
 * per position, loads each image with its thumbnail as placeholder, and marks loaded positions in
 * one shared SparseBooleanArray. The share bar appears only for a loaded page: taps toggle it, a
 * page change hides it if the new page isn't loaded, and a finished load shows it once show() has
 * run. Share buttons all use one listener, which downloads the current image, falls back to its
 * thumbnail, and passes the file to shareImage().
 */
package com.baidu.input.ime.searchservice.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageDownloadListener;
import com.baidu.input.common.imageloader.ImageLoadListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.imageloader.ImageType;
import com.baidu.input.drawable.MaterialProgressDrawable;
import com.baidu.input.ime.searchservice.parser.ShareParamParser;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.layout.widget.FloatViewPager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.input.theme.SearchShareHandler;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LargeImagePreview {

    private Context context;
    private PopupWindow popupWindow;
    private FloatViewPager viewPager;
    private LargeImageAdapter adapter;
    private View scrollHint;
    private View shareBar;
    private ImageView closeButton;
    private SearchShareHandler shareHandler;
    /**
     * Set by show() and never cleared here; it lets a later successful load of the current page
     * reveal the share bar.
     */
    private boolean shareBarRequested;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked button's id is captured before the asynchronous download, because
            // shareImage() chooses its action from that id.
            final int viewId = v.getId();
            int position = viewPager.getCurrentItem();
            // The page index is fixed at click time, so the thumbnail fallback uses the same image
            // even if the user swipes before the first download fails.
            final int currentIndex = position;
            String imageUrl = adapter.getUrls().get(position);

            ImageLoader.with(context)
                    .load(imageUrl)
                    .download(new ImageDownloadListener() {

                        @Override
                        public void onDownloaded(File imageFile, ImageType type) {
                            shareImage(imageFile, type, viewId);
                        }

                        @Override
                        public void onFailed() {
                            String thumbUrl = adapter.getThumbUrls().get(
                                    currentIndex);
                            if (TextUtils.isEmpty(thumbUrl)) {
                                return;
                            }
                            ImageOption option = null;
                            // Thumbnails from this one host are requested with a Referer header;
                            // all other thumbnails use default options.
                            if (thumbUrl.contains("tn.bdimg.com")) {
                                option = new ImageOption.Builder()
                                        .addHeader("Referer",
                                                "baidu.com")
                                        .build();
                            } else {
                                option = ImageOption.defaultOption();
                            }

                            ImageLoader.with(context)
                                    .load(thumbUrl)
                                    .options(option)
                                    .download(new ImageDownloadListener() {

                                        // If the thumbnail also fails, nothing is shared and no
                                        // message is shown.
                                        @Override
                                        public void onFailed() {
                                        }

                                        @Override
                                        public void onDownloaded(File thumbFile,
                                                      ImageType type) {
                                            shareImage(thumbFile, type, viewId);
                                        }
                                    });
                        }
                    });

        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The first page change hides the hint and stores option flag 2857, which the
            // constructor checks before showing the hint again.
            if (scrollHint.getVisibility() == View.VISIBLE) {
                scrollHint.setVisibility(View.GONE);
                Global.option.setFlag(2857, true);
            }
            // The bar stays visible only if the newly selected page has finished loading.
            if (shareBar.getVisibility() == View.VISIBLE
                    && !isCurrentImageLoaded()) {
                shareBar.setVisibility(View.GONE);
            }
            ActionLogger.getInstance().logAction(492);
        }
    };

    public LargeImagePreview(Context context) {
        this.context = context;
        shareHandler = new SearchShareHandler();
        popupWindow = new PopupWindow();
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.large_image_preview, null);
        // The share handler must exist before this call, since setupShareBar() skips everything
        // when it is null.
        setupShareBar(view);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setClippingEnabled(true);
        viewPager = (FloatViewPager) view.findViewById(R.id.preview_viewpager);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setPositionListener(new FloatViewPager.OnPositionChangeListener() {

            @Override
            public void onPositionChange(int currentItem, int offsetItem,
                          float offsetPixelsPercent) {
                // The bar fades as the page is dragged: offset 0.1 gives alpha 0.5, and any offset
                // of 0.2 or more gives 0.
                float alpha = 1.0f - Math.min(1.0f, 5.0f * offsetPixelsPercent);
                shareBar.setAlpha(alpha);
            }

            @Override
            public void onExit() {
                LargeImagePreview.this.dismiss();
            }
        });
        scrollHint = view.findViewById(R.id.image_scroll_hint);
        shareBar = view.findViewById(R.id.share_bar);
        closeButton = (ImageView) view
                .findViewById(R.id.close_large_image_preview_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Global.option may be null; the hint is shown only when the option exists and flag 2857
        // is unset.
        if (Global.option != null && !Global.option.getFlag(2857)) {
            scrollHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The file path goes under "image" for static images and under "gif" for other types, and is
     * parsed into a ShareInfo. The clicked view id selects the action: 0 to 2 and 4 share through
     * the handler, 3 saves the image and toasts the result, and any other id does nothing. A
     * JSONException skips sharing silently.
     */
    private void shareImage(File imageFile, ImageType type, int shareType) {
        JSONObject imageJson = new JSONObject();
        try {
            if (type == ImageType.IMAGE) {
                imageJson.put("image", imageFile.getAbsolutePath());
            } else {
                imageJson.put("gif", imageFile.getAbsolutePath());
            }
            ShareInfo info = new ShareParamParser()
                    .parse(imageJson.toString());
            switch (shareType) {
                case 0:
                    shareHandler.shareToWeixin(info);
                    StatisticsManager2.getInstance().recordEvent(50098, "Weixin");
                    break;
                case 1:
                    shareHandler.shareToQq(Global.imeService, info);
                    StatisticsManager2.getInstance().recordEvent(50098, "QQ");
                    break;
                case 2:
                    shareHandler.shareToWeixinCircle(info);
                    StatisticsManager2.getInstance().recordEvent(50098,
                            "WeixinTimeline");
                    break;
                case 3: {
                    boolean success = shareHandler
                            .saveShareImage(info);
                    String hint = null;
                    if (success) {
                        hint = context.getResources().getString(
                                R.string.search_image_save_ok);
                    } else {
                        hint = context.getResources().getString(
                                R.string.search_image_save_fail);
                    }
                    KeyboardToastCompat.show(hint, false);
                    StatisticsManager2.getInstance().recordEvent(50098, "Save");
                    break;
                }
                case 4: {
                    shareHandler.shareMore(info);
                    break;
                }
                default: {
                }
            }
        } catch (JSONException e) {
        }
    }

    private void setupShareBar(View view) {
        if (shareHandler != null) {
            // Share, save and more buttons all use the same click listener, which is why
            // shareImage() tells them apart by view id.
            shareHandler.addShareButtons(context, view, clickListener,
                    false, SearchShareHandler.grayShareTargets);
            LinearLayout shareButtonsLayout = (LinearLayout) view
                    .findViewById(R.id.share_list);
            shareHandler.addSaveButton(context, shareButtonsLayout,
                    clickListener, R.drawable.btn_save_local_normal);
            shareHandler.addShareMoreButton(context, shareButtonsLayout,
                    clickListener, R.drawable.btn_more_normal);
        }
    }

    class LargeImageAdapter extends PagerAdapter {
        private ArrayList<String> urls;
        private ArrayList<String> thumbUrls;
        /**
         * Positions whose full image or thumbnail reported success; a missing key reads as not
         * loaded.
         */
        private SparseBooleanArray loadedFlags;
        private View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap hides the hint and toggles the share bar, but the bar is only shown when
                // the current page has loaded.
                if (scrollHint.getVisibility() == View.VISIBLE) {
                    scrollHint.setVisibility(View.GONE);
                }
                if (shareBar.getVisibility() == View.GONE) {
                    if (isCurrentImageLoaded()) {
                        shareBar.setVisibility(View.VISIBLE);
                    }
                } else if (shareBar.getVisibility() == View.VISIBLE) {
                    shareBar.setVisibility(View.GONE);
                }
            }
        };


        public LargeImageAdapter(ArrayList<String> urls,
                                 ArrayList<String> thumbUrls) {
            this.urls = urls;
            this.thumbUrls = thumbUrls;
            loadedFlags = new SparseBooleanArray();
        }

        public void setUrls(ArrayList<String> urls) {
            this.urls = urls;
        }

        public ArrayList<String> getUrls() {
            return this.urls;
        }

        public ArrayList<String> getThumbUrls() {
            return this.thumbUrls;
        }

        public void setThumbUrls(ArrayList<String> thumbUrls) {
            this.thumbUrls = thumbUrls;
        }

        public SparseBooleanArray getLoadedFlags() {
            return this.loadedFlags;
        }

        @Override
        public int getCount() {
            // The thumbnail list is indexed with the same positions, so it needs at least as many
            // entries as this list.
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.preview_image, null);
            view.setOnClickListener(itemClickListener);
            ImageView image = (ImageView) view.findViewById(
                    R.id.image_preview);
            final ImageView loadingProgress = (ImageView) view
                    .findViewById(R.id.image_loading);
            container.addView(view);
            final MaterialProgressDrawable loadingDrawable = createLoadingDrawable(loadingProgress);
            loadingProgress.setImageDrawable(loadingDrawable);
            loadingDrawable.start();
            // The spinner is stored as the page's tag so destroyItem() can stop it when the page
            // is dropped before its load finishes.
            view.setTag(loadingDrawable);
            String url = urls.get(position);
            String thumbUrl = thumbUrls.get(position);
            // The thumbnail request is shown until the full image arrives; either success stops
            // the spinner and marks the position as loaded.
            ImageLoader.with(context)
                    .load(url)
                    .thumbnail(ImageLoader.with(context).load(thumbUrl))
                    .listener(new ImageLoadListener() {

                        @Override
                        public void onLoadSuccess(Drawable drawable) {
                            loadingDrawable.stop();
                            loadingProgress.setVisibility(View.GONE);
                            // Once show() has run, a successful load of the current page makes the
                            // bar visible.
                            loadedFlags.put(position, true);
                            // These fields may have been nulled by release() while the load was
                            // still running, so they are checked before use.
                            if (shareBarRequested && shareBar != null && viewPager != null
                                    && viewPager.getCurrentItem() == position) {
                                shareBar.setVisibility(View.VISIBLE);
                            }
                        }
                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            loadingDrawable.stop();
                            loadingProgress.setVisibility(View.GONE);
                        }
                    }).into(image);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            View view = (View) object;
            MaterialProgressDrawable loadingDrawable = (MaterialProgressDrawable) view.getTag();
            if (loadingDrawable != null) {
                loadingDrawable.stop();
            }
            container.removeView(view);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged() destroy and rebuild all
            // pages, so swapped URL lists take effect and images load again.
            return POSITION_NONE;
        }

        private MaterialProgressDrawable createLoadingDrawable(View loadingView) {
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(context, loadingView);
            progressDrawable.setColorSchemeColors(0xFFFFFFFF);
            progressDrawable.setAlpha(255);
            progressDrawable.showArrow(false);
            progressDrawable.setSizeParameters(36.7d, 36.7d, 15.6f, 2.6F, 0, 0);
            return progressDrawable;
        }

    }

    public void setImages(ArrayList<String> urls, ArrayList<String> thumbUrls) {
        // The first call creates and attaches the adapter; later calls swap the lists in place.
        if (adapter == null) {
            adapter = new LargeImageAdapter(urls, thumbUrls);
            if (viewPager != null) {
                viewPager.setAdapter(adapter);
            }
        } else {
            adapter.setUrls(urls);
            adapter.setThumbUrls(thumbUrls);
            // Loaded flags are cleared because the same positions now refer to different images.
            adapter.getLoadedFlags().clear();
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isCurrentImageLoaded() {
        int currentItem = viewPager.getCurrentItem();
        SparseBooleanArray flags = adapter.getLoadedFlags();
        // SparseBooleanArray.get returns false for absent keys, so pages still loading or failed
        // count as not loaded.
        return flags.get(currentItem);
    }

    public void show(View rootView) {
        shareBarRequested = true;
        // Showing the popup doesn't reveal the share bar; that waits for a tap or for the current
        // page to load.
        popupWindow.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    public boolean dismiss() {
        boolean dismiss = false;
        // Returns true only if a showing popup was closed; the null check lets this run after
        // release().
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            dismiss = true;
        }
        return dismiss;
    }

    public void setPosition(int pos) {
        // The adapter refresh rebuilds every page, because getItemPosition() returns
        // POSITION_NONE.
        viewPager.setCurrentItem(pos);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void release() {
        if (popupWindow != null) {
            dismiss();
            popupWindow = null;
        }
        shareHandler = null;
        // After dismissing, image loads for this context are cleared and the view references are
        // dropped, so the page views and listeners are no longer reachable through this object.
        ImageLoader.clear(context);
        viewPager = null;
        adapter = null;
        shareBar = null;
        scrollHint = null;
        closeButton = null;
    }

}
