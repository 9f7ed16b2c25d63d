package com.baidu.input.emotion.type.tietu.soft.item.collection;

import android.content.Context;

import com.baidu.input.emotion.type.tietu.soft.item.TietuListView;

/**
 * The collected stickers page (sub type 22).
 */
public class TietuCollectionView extends TietuListView {

    public TietuCollectionView(Context context) {
        super(context, 22);
    }
}
