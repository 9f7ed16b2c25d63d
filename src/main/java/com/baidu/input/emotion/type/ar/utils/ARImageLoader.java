/*
 * Loads AR item images into an ImageView through the shared ImageLoader, choosing the source URL
 * and display options from the bean's type code. The public loadImage variants dispatch on type
 * 257 or 259 and return null for any other type. Type 257 loads the image URL directly, while 259
 * either loads the extra URL as a cover or loads the image URL with the video URL as a thumbnail
 * request. Every load wraps the caller's listener in one that passes success and failure straight
 * through, and returns the LoadTask to the caller.
 */
package com.baidu.input.emotion.type.ar.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.baidu.input.common.imageloader.ImageLoadListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.imageloader.LoadTask;
import com.baidu.input.common.imageloader.Priority;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;

public class ARImageLoader {

    /**
     * Default display options: the image is stretched to fill the view, a generic AR placeholder
     * is centered while loading, and results are cached in memory and on disk at normal priority.
     */
    private static final ImageOption PLACEHOLDER_OPTION = new ImageOption.Builder()
            .scaleType(ImageView.ScaleType.FIT_XY)
            .placeholder(R.drawable.ar_placeholder_layer)
            .placeholderScaleType(ImageView.ScaleType.CENTER_INSIDE)
            .cacheInMemory()
            .cacheOnDisk()
            .priority(Priority.NORMAL)
            .build();

    /**
     * Identical to the default options except for the emoticon placeholder; chosen wherever
     * isEmotion is true.
     */
    private static final ImageOption EMOTICON_OPTION = new ImageOption.Builder()
            .scaleType(ImageView.ScaleType.FIT_XY)
            .placeholder(R.drawable.ar_layer_emoticon)
            .placeholderScaleType(ImageView.ScaleType.CENTER_INSIDE)
            .cacheInMemory()
            .cacheOnDisk()
            .priority(Priority.NORMAL)
            .build();

    /**
     * Used only for the thumbnail request: immediate priority and memory caching, with no
     * placeholder, scale type or disk cache set.
     */
    private static final ImageOption IMMEDIATE_OPTION = new ImageOption.Builder()
            .priority(Priority.IMMEDIATE)
            .placeholderScaleType(ImageView.ScaleType.CENTER_INSIDE)
            .cacheInMemory()
            .build();

    /**
     * Type 257 loads the image URL with the placeholder picked by isEmotion; type 259 loads the
     * extra URL as a cover and ignores isEmotion; any other type starts no load and returns null.
     */
    public static LoadTask loadImage(ArBaseBean bean, ImageView imageView, final ImageLoadListener listener, boolean isEmotion) {
        if (bean.getType() == 257) {
            return loadUrlImage(bean.getImageUrl(), imageView, listener, isEmotion);
        } else if (bean.getType() == 259) {
            return loadCoverImage(bean, imageView, listener);
        }
        return null;
    }

    /**
     * Differs from the four-argument overload for type 259: it loads the image URL with the video
     * URL as a thumbnail instead of the cover, and uses the default placeholder.
     */
    public static LoadTask loadImage(ArBaseBean bean, ImageView imageView, final ImageLoadListener listener) {
        if (bean.getType() == 257) {
            return loadUrlImage(bean.getImageUrl(), imageView, listener, false);
        } else if (bean.getType() == 259) {
            return loadImageWithFallback(bean, imageView, listener, false);
        }
        return null;
    }

    /**
     * Same dispatch as the three-argument loadImage, but both branches pass true, so the emoticon
     * placeholder is used.
     */
    public static LoadTask loadImageFull(ArBaseBean bean, ImageView imageView, final ImageLoadListener listener) {
        if (bean.getType() == 257) {
            return loadUrlImage(bean.getImageUrl(), imageView, listener, true);
        } else if (bean.getType() == 259) {
            return loadImageWithFallback(bean, imageView, listener, true);
        }
        return null;
    }


    /**
     * The url goes to the loader as given; the inner listener only relays the callbacks to the
     * caller's listener.
     */
    public static LoadTask loadUrlImage(String url, ImageView imageView, final ImageLoadListener listener, boolean isEmotion) {
        return ImageLoader.with(imageView.getContext())
                .load(url)
                .options(isEmotion ? EMOTICON_OPTION : PLACEHOLDER_OPTION)
                .listener(new ImageLoadListener() {
                    @Override
                    public void onLoadSuccess(Drawable drawable) {
                        listener.onLoadSuccess(drawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        listener.onLoadFailed(drawable);
                    }
                })
                .into(imageView);
    }

    /**
     * Loads the bean's extra URL rather than its image URL, always with the default options.
     */
    public static LoadTask loadCoverImage(ArBaseBean bean, ImageView imageView, final ImageLoadListener listener) {
        return ImageLoader.with(imageView.getContext())
                .load(bean.getExtraUrl())
                .options(PLACEHOLDER_OPTION)
                .listener(new ImageLoadListener() {
                    @Override
                    public void onLoadSuccess(Drawable drawable) {
                        listener.onLoadSuccess(drawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        listener.onLoadFailed(drawable);
                    }
                })
                .into(imageView);
    }


    /**
     * Builds a second request for the video URL with IMMEDIATE_OPTION and attaches it as the
     * thumbnail of the main image-URL request; the caller's listener is attached only to the main
     * request.
     */
    public static LoadTask loadImageWithFallback(final ArBaseBean bean, ImageView imageView, final ImageLoadListener listener, boolean isEmotion) {
        return ImageLoader.with(imageView.getContext())
                .thumbnail(ImageLoader.with(imageView.getContext())
                        .load(bean.getVideoUrl())
                        .options(IMMEDIATE_OPTION))
                .load(bean.getImageUrl())
                .options(isEmotion ? EMOTICON_OPTION : PLACEHOLDER_OPTION)
                .listener(new ImageLoadListener() {
                    @Override
                    public void onLoadSuccess(Drawable drawable) {
                        listener.onLoadSuccess(drawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        listener.onLoadFailed(drawable);
                    }
                })
                .into(imageView);
    }
}
