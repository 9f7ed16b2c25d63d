/*
 * Sizes and styles search result cards for a CardFragment according to its current search type.
 * getCardWidth picks the rule: picture, emoji and video cards keep the aspect ratio from the card
 * JSON at the fixed card height, translate cards use the compact width, and all other types use
 * the normal available width. Both available widths start from the RecyclerView width and subtract
 * its padding, the adapter item view, the fragment's edge space, the 6.7dp horizontal margin and a
 * right padding. Tap handling and the not-found tip also follow the type.
 */
package com.baidu.input.ime.searchservice.view;

import android.graphics.Rect;
import android.view.View;

import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.ime.searchservice.utils.CardUtils;
import com.baidu.input.ime.searchservice.utils.DrawableUtils;
import com.baidu.input.pub.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCardState implements ICardState {
    private CardFragment cardFragment;
    private final int mRightPadding;
    private final int compactRightPadding;

    public SearchCardState(CardFragment fragment) {
        this.cardFragment = fragment;

        // The normal width subtracts a 10dp right padding. The compact width used for translate
        // cards subtracts only 2.5dp, leaving 7.5dp more room.
        mRightPadding = (int) DensityUtils2.dpToPx(10f);
        compactRightPadding = (int) DensityUtils2.dipToPx(2.5);
    }

    @Override
    public int getCardWidth(JSONObject jsonObject, int calculateWidth) {
        int available;
        // A computed width of 0 (missing or zero height, or a JSON error) falls through to the
        // normal available width.
        if (isSearchType()) {
            available = computeCardWidth(jsonObject);
            if (available > 0) {
                return available;
            }
        } else if (isTranslateType()) {
            return getCompactAvailableWidth();
        }

        available = getAvailableWidth2();

        return available;
    }

    @Override
    public int getDefaultWidth() {
        return getAvailableWidth2();
    }

    @Override
    public int getCardHeight() {
        return CardUtils.getCardContentHeight(Global.getAppContext());
    }

    /**
     * Recomputed on each call; also used as the corner radius.
     */
    public int getHorizontalMargin() {
        return (int) DensityUtils2.dipToPx(6.7);
    }

    @Override
    public void applyBackground(View cardView) {
        // Card mode 1 keeps whatever background the view already has.
        if (cardFragment.getCardMode() == 1) {
            return;
        }
        DrawableUtils.setViewBackground(cardView,
                CardUtils.getCardBackground(cardView.getResources()));
    }

    public boolean isPicType() {
        return cardFragment != null && cardFragment.getSearchType() == 2;
    }

    public boolean isEmojiType() {
        return cardFragment != null && cardFragment.getSearchType() == 3;
    }

    public boolean isVideoType(String cateTitle) {
        return cardFragment != null && cardFragment.getSearchType() == 4;
    }

    /**
     * Null for every type except translate; getErrorMessage returns the same value.
     */
    @Override
    public String getNotFoundTip() {
        String emptyText = null;
        if (isTranslateType()) {
            emptyText = Global.getAppContext().getResources().getString(R.string.translate_not_found);
        }
        return emptyText;
    }

    public boolean isSearchType() {
        return cardFragment != null && (2 == cardFragment.getSearchType() ||
                3 == cardFragment.getSearchType() ||
                4 == cardFragment.getSearchType());
    }

    public boolean isTranslateType() {
        return cardFragment != null && 5 == cardFragment.getSearchType();
    }

    /**
     * Without a fragment or a RecyclerView, falls back to the full screen width.
     */
    private int getAvailableWidth2() {
        int available;
        if (cardFragment == null || cardFragment.getRecyclerView() == null) {
            available = Global.screenWidth;
        } else {
            available = cardFragment.getRecyclerView().getWidth() -
                    cardFragment.getRecyclerView().getPaddingLeft() -
                    cardFragment.getRecyclerView().getPaddingRight() -
                    (null != cardFragment.getAdapterItemView() ?
                            cardFragment.getAdapterItemView().getWidth() : 0) -
                    cardFragment.getEdgeSpace() - getHorizontalMargin() - mRightPadding;
        }
        return available;
    }

    public int getCompactAvailableWidth() {
        int available;
        if (cardFragment == null || cardFragment.getRecyclerView() == null) {
            available = Global.screenWidth;
        } else {
            available = cardFragment.getRecyclerView().getWidth() -
                    cardFragment.getRecyclerView().getPaddingLeft() -
                    cardFragment.getRecyclerView().getPaddingRight() -
                    (null != cardFragment.getAdapterItemView() ?
                            cardFragment.getAdapterItemView().getWidth() : 0) -
                    cardFragment.getEdgeSpace() - getHorizontalMargin() - compactRightPadding;
        }
        return available;
    }

    /**
     * Scales the JSON width to the card height by the JSON aspect ratio, using integer arithmetic.
     * Example: width 300, height 200 and a card height of 150 give 300 * 150 / 200 = 225. A
     * missing key throws JSONException and yields 0, as does height 0.
     */
    private int computeCardWidth(JSONObject jsonObject) {
        int width = 0;
        try {
            int orginWidth = jsonObject.getInt("width");
            int orginHeight = jsonObject.getInt("height");

            if (orginHeight != 0) {
                width = orginWidth * getCardHeight() / orginHeight;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return width;
    }

    public int getExtraOffset() {
        return 0;
    }

    /**
     * Null when no application context is available yet.
     */
    @Override
    public Rect getPadding() {
        Rect screenBounds = null;

        if (Global.getAppContext() != null) {
            screenBounds = CardUtils.getCardPadding(Global.getAppContext().getApplicationContext());
        }
        return screenBounds;
    }

    @Override
    public int getCornerRadius() {
        return getHorizontalMargin();
    }

    /**
     * Taps are enabled only for picture, emoji and video.
     */
    @Override
    public boolean isTapEnabled() {
        return isSearchType();
    }

    @Override
    public boolean isLongPressEnabled() {
        return false;
    }

    @Override
    public boolean isSpecialTemplate(String templateId) {
        return false;
    }

    @Override
    public String getErrorMessage() {
        return getNotFoundTip();
    }

    @Override
    public int getMarginTop() {
        return 0;
    }
}
