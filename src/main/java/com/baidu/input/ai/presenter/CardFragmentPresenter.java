/*
 * Wraps an AiCardFragment for the assistant. setBuildParams must come before buildView, which
 * fills in the size and returns the fragment's view. setData converts a card JSON array to
 * CardBean objects, and showCards passes them to the fragment. release forwards to the fragment.
 */
package com.baidu.input.ai.presenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.baidu.input.ai.view.AiCardFragment;
import com.baidu.input.ai.view.ICardFragment;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.view.CardBuildParams;
import com.baidu.input.network.retrofit.function.CardBeanFunction;

public class CardFragmentPresenter {

    private ICardFragment cardFragment;

    private CardBuildParams buildParams;

    private CardBean[] cards;

    public CardFragmentPresenter(){
        cardFragment = new AiCardFragment();
    }

    public RecyclerView getRecyclerView(){
        if(cardFragment != null){
            return cardFragment.getRecyclerView();
        } else{
            return null;
        }
    }

    public View buildView(float width, float height){
        // Without build params nothing is built and null is returned.
        if(cardFragment == null || buildParams == null){
            return null;
        }
        // Width and height are written into the params object that setBuildParams received, so the
        // caller's object changes too.
        buildParams.mWidth = width;
        buildParams.mHeight = height;
        cardFragment.build(buildParams);
        return cardFragment.getView();
    }

    public void setBuildParams(CardBuildParams buildParams){
        this.buildParams = buildParams;
    }

    public void setData(JsonArray resultList){
        // The array goes into a BaseBean's data field so that CardBeanFunction.toCardBeans can
        // read it.
        BaseBean cardServiceBeanBaseBean = new BaseBean<>();
        cardServiceBeanBaseBean.data = resultList;
        CardBeanFunction function = new CardBeanFunction();
        cards = function.toCardBeans(cardServiceBeanBaseBean);
    }

    public void showCards(){
        // Nothing is shown until setData has produced at least one card.
        if(cardFragment == null || CollectionUtil.isEmpty(cards)){
            return ;
        }
        cardFragment.showCards(cards, null);
    }

    public void release(){
        if(cardFragment != null){
            cardFragment.release();
        }
    }

}
