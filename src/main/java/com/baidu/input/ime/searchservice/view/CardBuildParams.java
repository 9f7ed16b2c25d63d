/*
 * Options that AiCardState and the adapter read to size, style and enable taps on cards.
 */
package com.baidu.input.ime.searchservice.view;

import com.baidu.input.ai.view.OnCardTouchListener;
import com.baidu.input.ime.searchservice.card.ICardManager;

/**
 * 卡片构建参数
 */
public class CardBuildParams {
    public boolean selectable;
    public boolean longPressable;
    public boolean enableAnimation;
    //背景
    public int backgroundColor;
    public float cornerRadius;

    public int cardType;
    public int headerCount = 1;
    public ICardManager cardManager = null;
    /**
     * Used only when greater than zero.
     */
    public float mWidth;
    public float mHeight;
    public boolean fixedRatio;

    public int marginTop = 0;

    public String errorMsg;

    //卡片点击回调
    public CardFragment.OnCardClickListener cardClickListener;
    //卡片touch事件回调
    public OnCardTouchListener touchListener;

}
