package com.baidu.input.emotion.type.tietu.soft.item.recommend;

import android.content.Context;

import com.baidu.input.emotion.type.tietu.soft.item.TietuListView;

/**
 * The recommended stickers page (sub type 11).
 */
public class TietuRecommendView extends TietuListView {

    public TietuRecommendView(Context context) {
        super(context, 11);
    }
}
