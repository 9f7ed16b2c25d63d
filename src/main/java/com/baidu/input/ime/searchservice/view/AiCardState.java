/*
 * Supplies the size, background, corners and tap settings for AI cards. It reads them from the
 * fragment's build parameters, captured when it is built, and falls back to density-based defaults
 * when those are absent. The card width comes from scaling the item's own width and height, from a
 * configured width, or from the list's inner width, checked in that order.
 */
package com.baidu.input.ime.searchservice.view;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.ime.searchservice.utils.DrawableUtils;
import com.baidu.input.pub.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class AiCardState implements ICardState {
    private CardFragment cardFragment;
    private CardBuildParams cardParams;

    public AiCardState(CardFragment fragment) {
        cardFragment = fragment;
        cardParams = fragment.getBuildParams();
    }

    @Override
    public int getCardWidth(JSONObject data, int dataSize) {
        // Order of checks: with fixedRatio the width is scaled from the item's own size. Otherwise
        // a configured width applies only when there is more than one item. A single item, or an
        // unset width, fills the list.
        if (cardFragment == null || cardParams == null) {
            return computeListWidth();
        } else if (cardFragment.getBuildParams().fixedRatio) {
            int width = calculateScaledWidth(data);
            return width > 0 ? width : computeListWidth();
        } else if (cardParams.mWidth > 0 && dataSize > 1) {
            return (int) cardParams.mWidth;
        }

        return computeListWidth();
    }

    @Override
    public int getDefaultWidth() {
        return computeListWidth();
    }

    @Override
    public int getCardHeight() {
        // Without build parameters the height is 117.3 dp. This height also drives the fixed-ratio
        // width.
        return cardParams != null ? (int) cardParams.mHeight : (int) DensityUtils2.dpToPx(117.3);
    }

    @Override
    public Rect getPadding() {
        return null;
    }

    @Override
    public int getCornerRadius() {
        if (cardParams != null && cardParams.cornerRadius > 0) {
            return (int) cardParams.cornerRadius;
        }
        return (int) DensityUtils2.dpToPx(8.0f);
    }

    @Override
    public void applyBackground(View itemView) {
        // A zero value means no background is set. When the top 16 bits equal R.drawable.a, the
        // value is loaded as a nine-patch resource; otherwise it is used as a color. Any exception
        // is ignored.
        if (cardParams != null && cardParams.backgroundColor != 0) {
            try {
                if ((cardParams.backgroundColor & 0xFFFF0000) == R.drawable.a) {
                    DrawableUtils.setViewBackground(itemView, DrawableUtils.loadNinePatch(Global.getContext()
                            .getResources(), cardParams.backgroundColor));
                } else {
                    DrawableUtils.setViewBackground(itemView, new ColorDrawable(cardParams.backgroundColor));
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean isTapEnabled() {
        return cardParams != null ? cardParams.selectable : false;
    }

    @Override
    public boolean isLongPressEnabled() {
        return cardParams != null ? cardParams.longPressable : false;
    }

    /**
     * 对特殊模板进行处理
     *
     * @param templateId 模板id
     */
    @Override
    public boolean isSpecialTemplate(String templateId) {
        return "1027".equals(templateId);
    }

    /**
     * 错误提示
     */
    @Override
    public String getErrorMessage() {
        return cardParams != null ? cardParams.errorMsg : null;
    }

    /**
     * 计算列表显示宽度
     */
    private int computeListWidth() {
        // The recycler's inner width minus 2 dp. For example, width 1080 px with 24 px padding on
        // each side at density 3 gives 1080 - 48 - 6 = 1026. The result is -1 with no fragment or
        // recycler view.
        return cardFragment != null && cardFragment.getRecyclerView() != null ?
                cardFragment.getRecyclerView().getWidth()
                        - cardFragment.getRecyclerView().getPaddingLeft()
                        - cardFragment.getRecyclerView().getPaddingRight()
                        - (int) DensityUtils2.dpToPx(2.0f)
                : -1;
    }

    private int calculateScaledWidth(JSONObject data) {
        int width = 0;
        try {
            int originalWidth = data.getInt("width");
            int originalHeight = data.getInt("height");
            if (originalHeight != 0) {
                // Multiplies before dividing. An item 300 wide and 150 high on a 200 px card gives
                // 300 * 200 / 150 = 400. A zero height or a missing key leaves 0, and the caller
                // then uses the list width.
                width = originalWidth * getCardHeight() / originalHeight;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return width;
    }

    @Override
    public int getMarginTop() {
        return (cardParams != null ? cardParams.marginTop : 0);
    }

    @Override
    public String getNotFoundTip() {
        return getErrorMessage();
    }
}
