/*
 * Implements ArCommonPresenter.OnItemClickListener with empty click, long-press and
 * long-press-release callbacks and keeps the given Context without using it here, so a subclass
 * can override only the callbacks it needs.
 */
package com.baidu.input.emotion.type.ar.base;

import android.content.Context;
import android.view.View;

import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonPresenter;

/**
 * @ClassName: ArSimpleItemClickListener
 * @Description: item点击监听
 */
public class ArSimpleItemClickListener implements ArCommonPresenter.OnItemClickListener {

    private Context context;

    public ArSimpleItemClickListener(Context context) {
        this.context = context;
    }


    @Override
    public void onItemClick(View v, int position) {

    }

    @Override
    public void onItemLongPress(View v, int position) {

    }

    @Override
    public void onItemLongPressRelease(View v, int position) {

    }
}
