/*
 * Builds a card panel by inflating a container layout and passing it, with the build parameters,
 * to a CardFragment that binds the cards. build must run first: until then getView returns null
 * and the other calls do nothing. Each build inflates a new container and replaces both fields.
 */
package com.baidu.input.ai.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.view.CardBuildParams;
import com.baidu.input.ime.searchservice.view.CardFragment;
import com.baidu.input.pub.Global;

/**
 * AiCard的包装类，持有真实的CardFragment并
 * 定义了一下外部的函数接口
 */

public class AiCardFragment implements ICardFragment {

    private ViewGroup cardContainer;
    private CardFragment cardFragment;

    @Override
    public void build(CardBuildParams buildParams) {
        buildInternal(buildParams);
    }

    private void buildInternal(CardBuildParams buildParams) {
        createCardView(buildParams);
    }

    @Override
    public View getView() {
        return cardContainer;
    }

    @Override
    public RecyclerView getRecyclerView(){
        return cardFragment != null ? cardFragment.getRecyclerView(): null;
    }

    private void createCardView(CardBuildParams buildParams) {
        LayoutInflater inflater = (LayoutInflater) Global.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cardContainer = (ViewGroup) inflater.inflate(R.layout.layout_ai_card, null);

        // With params, animation is forced on and the container gets MATCH_PARENT width and a
        // height truncated from mHeight: 420.7 becomes 420. Null params leave the layout params
        // unset and reach CardFragment as null.
        if (buildParams != null) {
            buildParams.enableAnimation = true;
            int height = (int) (buildParams.mHeight);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            cardContainer.setLayoutParams(lp);
        }
        cardFragment = new CardFragment(cardContainer, buildParams);
    }

    @Override
    public void showCards(CardBean[] cards, String script) {
        if (cardFragment != null && cards != null) {
            // Cards are bound starting at position 0; null cards are ignored.
            cardFragment.bindCards(0, cards, script);
        }
    }

    @Override
    public final void release(){
        if(cardFragment != null){
            cardFragment.release();
        }
    }
}
