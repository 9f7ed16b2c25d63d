/*
 * Wraps a no-result layout that is inflated once and exposes it through getView; the caller adds
 * it with its own layout params, as TietuSearchResultView does.
 */
package com.baidu.input.emotion.type.tietu.soft;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.base.IEmotionView;

public class NoResultView implements IEmotionView {
    private Context mContext;
    private RelativeLayout rootView;

    public NoResultView(Context context){
        mContext = context;
        initViews();
    }

    private void initViews() {
        // Inflated with a null parent, so the root's XML layout params are dropped. The cast
        // requires the layout's root to be a RelativeLayout.
        rootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.no_result_view, null, false);
    }

    @Override
    public View getView() {
        return rootView;
    }
}
