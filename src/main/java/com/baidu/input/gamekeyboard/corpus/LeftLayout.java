/*
 * Inflates three tab buttons: add (type 2), saved entries (type 3) and history (type 4). It marks
 * as selected the button whose type matches the one given to refreshUI. The initial selection
 * comes from the stored record type. A click updates the selection, stores the record type for
 * types 3 and 4 only, and then calls the TabListener.
 */
package com.baidu.input.gamekeyboard.corpus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.input.R;
import com.baidu.input.gamekeyboard.GameCorpusPresenter;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.gamekeyboard.listener.TabListener;

public class LeftLayout extends LinearLayout implements View.OnClickListener {
    private final Context mContext;
    private View addView, gameView, historyView;
    private TabListener tabListener;

    public LeftLayout(Context context) {
        this(context, null);
    }

    public LeftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public void setTypeListener(TabListener listener) {
        this.tabListener = listener;
    }

    private void initView() {
        int typeType = GameCorpusSetting.getRecordType();
        View view = View.inflate(mContext, R.layout.layout_game_left_item, this);
        addView = view.findViewById(R.id.iv_add);
        addView.setOnClickListener(this);
        gameView = view.findViewById(R.id.iv_game);
        gameView.setOnClickListener(this);
        historyView = view.findViewById(R.id.iv_history);
        historyView.setOnClickListener(this);
        refreshUI(typeType);
    }

    /**
     * Only 3 and 4 are stored as the record type, so choosing add (2) leaves the remembered list
     * tab unchanged.
     */
    private boolean isCorpusType(int type){
        if(type == 3 || type == 4){
            return true;
        }
        return false;
    }

    public void refreshUI(int type) {
        for (View view : getAllViews()) {
            // Exactly one button is selected for types 2 to 4. Any other type clears all three.
            if (type == getTabType(view)) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    private int getTabType(View v) {
        // A view that is none of the three buttons maps to type 3.
        int type = 3;
        if (v == addView) {
            type = 2;
        } else if (v == gameView) {
            type = 3;
        } else if (v == historyView) {
            type = 4;
        }
        return type;
    }

    private View[] getAllViews() {
        View[] views = {addView, gameView, historyView};
        return views;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks change nothing, not even the selection.
        if (tabListener != null) {
            int tabType = getTabType(view);
            refreshUI(tabType);
            if(isCorpusType(tabType)) GameCorpusPresenter.setRecordType(tabType);
            tabListener.onTabSelected(tabType);
        }
    }

}
