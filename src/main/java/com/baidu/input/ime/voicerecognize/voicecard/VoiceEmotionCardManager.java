/*
 * Renders one image per card for a card list. Local template ids get a fixed "more" image on a
 * white background. Other templates load the JSON "pic" image into a view whose height is
 * maxHeight, with the width taken from the JSON and scaled down only when the image is taller than
 * maxHeight. Each rendered view is handed to the callback, and release() clears the ImageLoader
 * state for the context.
 */
package com.baidu.input.ime.voicerecognize.voicecard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.ime.searchservice.card.ICardManager;
import com.baidu.input.ime.searchservice.utils.CardUtils;
import com.baidu.input.pub.Global;

import org.json.JSONObject;

public class VoiceEmotionCardManager implements ICardManager {
    private Context mContext;
    private int maxHeight;

    public VoiceEmotionCardManager(Context context, int maxHeight) {
        mContext = context;
        this.maxHeight = maxHeight;
    }

    @Override
    public void release() {
        ImageLoader.clear(mContext);
    }

    @Override
    public void renderCard(String templateId, int index, JSONObject jsonObject, int styleWidth, int styleHeight, ICardManagerCallback iCardManagerCallback) {
        ImageView vCard = new ImageView(mContext);
        vCard.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Local template ids show a fixed "more" image on white, with 8 padding units scaled by
        // Global.getScale() on each side.
        if (CardUtils.isLocalTemplateId(templateId)) {
            vCard.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int padding = (int) (8f * Global.getScale());
            vCard.setPadding(padding, 0, padding, 0);
            vCard.setBackgroundColor(0xffffffff);
            vCard.setImageResource(R.drawable.voice_card_emotion_more);
        } else {
            int width = jsonObject.optInt("width");
            int height = jsonObject.optInt("height");
            // Example: width 200 and height 400 with maxHeight 100 give 50 by 100. Width 80 and
            // height 50 stay 80 wide, but the height is still set to 100. A missing height of 0
            // skips the scaling.
            if (height > maxHeight) {
                width = width * maxHeight / height;
            }
            height = maxHeight;
            vCard.setPadding(0, 0, 0, 0);
            vCard.setLayoutParams(new RecyclerView.LayoutParams(width, height));
            vCard.setBackgroundDrawable(null);
            String content = jsonObject.optString("pic");
            ImageLoader.with(mContext)
                    .load(content)
                    .into(vCard);
        }
        if (iCardManagerCallback != null) {
            // The callback receives the view with a "wrap_content" hint for both branches.
            iCardManagerCallback.onCardRendered(vCard, "wrap_content");
        }
    }
}
