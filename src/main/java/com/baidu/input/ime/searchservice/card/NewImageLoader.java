/*
 * Loads remote images into views, either as an ImageView's content or as a view background,
 * through the shared ImageLoader. Each request gets an ImageOption built from its URL, scale type,
 * the global search type and whether the keymap popup is showing.
 */
package com.baidu.input.ime.searchservice.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.baidu.CardImageLoader;
import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.pub.Global;

public class NewImageLoader implements CardImageLoader {
    private Context context;

    public NewImageLoader(Context context) {
        this.context = context;
    }

    private ImageOption buildOption(String url, ImageView.ScaleType scaleType) {
        ImageOption.Builder builder = new ImageOption.Builder().setScaleType(scaleType);
        // Only URLs containing that one host get a Referer header; the check is a plain substring
        // match anywhere in the URL.
        if (url.contains("tn.bdimg.com"))
            builder.addHeader("Referer", "baidu.com");
        // With search type 4 no placeholder or error drawable is set; otherwise the same drawable
        // serves as both.
        if (GlobalSetting.getSearchType() != 4) {
            // use the dark loading drawables while the panel window is showing
            if (isPanelShowing()) {
                builder.setPlaceholder(R.drawable.loading_bg_big_dark).setErrorImage(R.drawable.loading_bg_big_dark);
            } else {
                builder.setPlaceholder(R.drawable.loading_bg_big).setErrorImage(R.drawable.loading_bg_big);
            }
        }
        return builder.build();
    }

    private boolean isPanelShowing() {
        return Global.keymapPopupView.isShowing();
    }

    @Override
    public void loadImage(ImageView imageView, String url, ImageView.ScaleType scaleType) {
        ImageLoader.with(context).load(url).apply(buildOption(url, scaleType)).into(imageView);
    }

    @Override
    public void loadBackground(View target, String url) {
        // Backgrounds always use FIT_CENTER, since no scale type is passed in.
        ImageLoader.with(context).load(url).apply(buildOption(url, ImageView.ScaleType.FIT_CENTER)).intoBackground(target);
    }

    public void release() {
        ImageLoader.clear(context);
    }
}
