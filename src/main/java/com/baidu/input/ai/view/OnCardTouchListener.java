package com.baidu.input.ai.view;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * AI卡片的触摸监听。
 */
public interface OnCardTouchListener {
    /**
     * @return 当消费事件，返回true, 否则返回false
     */
    boolean onCardTouch(RecyclerView card, MotionEvent event, int position);
}
