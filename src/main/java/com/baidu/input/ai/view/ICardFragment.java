/*
 * Card host contract: it is configured with build, shows card beans over a background resource,
 * exposes its root View and RecyclerView, and frees its resources in release.
 */
package com.baidu.input.ai.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.view.CardBuildParams;

public interface ICardFragment {
    /**
     * 配置参数
     */
    void build(CardBuildParams params);

    /**
     * 对外提供View实例
     */
    View getView();

    /**
     * 对外提供RecyclerView对象
     */
    RecyclerView getRecyclerView();

    /**
     * 设置要显示的数据
     */
    void showCards(CardBean[] cards, String bgRes);

    /**
     * 释放资源
     */
    void release();

}
