/*
 * Wraps a horizontal RecyclerView with a fixed id so that callers can fill it through setAdapter.
 * selectItem forwards a type and position to the emotion manager and does not touch the list
 * itself.
 */
package com.baidu.input.emotion.view.tab.subtype;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.base.IEmotionView;
import com.baidu.input.emotion.view.AbsRecyclerViewAdapter;

public class DefaultSubTypeSwitchView implements IEmotionView {

    private Context mContext;
    private RecyclerView recyclerView;
    private int recyclerViewId = R.id.default_sub_type_id;

    public DefaultSubTypeSwitchView(Context context) {
        mContext = context;
        initViews();
    }

    private void initViews() {
        recyclerView = new RecyclerView(mContext);
        // The false argument keeps items in normal, unreversed left-to-right order.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext,OrientationHelper.HORIZONTAL,false));
        recyclerView.setId(recyclerViewId);
    }

    public void setAdapter(AbsRecyclerViewAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View getView() {
        return recyclerView;
    }

    /**
     * Selection goes through Emotion's manager; the list's scroll position and adapter are left
     * unchanged here.
     */
    public void selectItem(int type,int position) {
        Emotion.getManager().switchToTypeAt(type,position);
    }
}
