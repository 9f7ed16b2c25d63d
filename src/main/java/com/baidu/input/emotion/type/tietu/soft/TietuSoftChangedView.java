/*
 * Soft-keyboard panel with two swipeable pages inside a FrameLayout: recommendations at page 0 and
 * collection at page 1, matching subtypes 11 and 22. Swiping to a page calls switchSubType, which
 * pushes the subtype to the current type's cand view and saves it as that type's index. setSubType
 * lets callers pick the page from outside. Any drag or settle posts a FAB state message on RxBus.
 */
package com.baidu.input.emotion.type.tietu.soft;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.type.IEmotionType;
import com.baidu.input.emotion.type.tietu.cand.TietuCandChangedView;
import com.baidu.input.emotion.type.tietu.soft.item.collection.TietuCollectionView;
import com.baidu.input.emotion.type.tietu.soft.item.recommend.TietuRecommendView;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;

import java.util.ArrayList;
import java.util.List;

public class TietuSoftChangedView extends EmotionSoftChangedView {

    private FrameLayout container;
    private ViewPager viewPager;
    private TietuRecommendView recommendView;
    private TietuCollectionView collectionView;
    private int mSubType;
    private Context mContext;
    private int paddingLeft;
    private int paddingTop;
    private int paddingBottom;
    private int paddingRight;


    public TietuSoftChangedView(Context context) {
        this.mContext = context;
        initViews();
    }

    private void initViews() {
        container = new FrameLayout(mContext);

        viewPager = new ViewPager(mContext);
        paddingLeft = 0;
        // Padding is a fraction of scrollOffsetUnit. For example, 400 gives a top of (int)18.8 =
        // 18 px and a bottom of (int)53.6 = 53 px.
        paddingTop = (int) (Global.scrollOffsetUnit * 0.047);
        paddingRight = 0;
        paddingBottom = (int) (Global.scrollOffsetUnit * 0.134);
        viewPager.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // List order fixes the page indices that onPageSelected and setSubType rely on: index 0 is
        // recommend and index 1 is collection.
        List<View> viewList = new ArrayList<>();
        recommendView = new TietuRecommendView(mContext);
        collectionView = new TietuCollectionView(mContext);
        viewList.add(recommendView.getView());
        viewList.add(collectionView.getView());
        TietuSoftViewPagerAdapter adapter = new TietuSoftViewPagerAdapter(viewList);
        viewPager.setAdapter(adapter);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(viewPager, params);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any other position is ignored; with two pages, none occurs.
                if (position == 0) {
                    switchSubType(11);
                    recommendView.resetScroll(false);
                } else if (position == 1) {
                    switchSubType(22);
                    collectionView.refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Both dragging and settling post the message under the "fab_state_change" tag;
                // returning to idle posts nothing.
                if (state != ViewPager.SCROLL_STATE_IDLE){
                    RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, true));
                }
            }
        });
    }


    public void setSubType(int subType) {
        mSubType = subType;
        // Any subtype other than 22 selects page 0, including 11 or an unknown value. If the page
        // actually changes, onPageSelected then also runs switchSubType. The page that is not
        // shown gets setFirstIn(false).
        if (subType == 22) {
            viewPager.setCurrentItem(1);
            recommendView.setFirstIn(false);
        } else {
            viewPager.setCurrentItem(0);
            recommendView.resetScroll(true);
            collectionView.setFirstIn(false);
        }
    }


    @Override
    public View getView() {
        return container;
    }

    @Override
    public void onChangedViewShown() {
        // Layout params exist only once the container has been added to a parent; before that, the
        // height is left alone.
        if (container.getLayoutParams() != null)
            container.getLayoutParams().height = Global.scrollOffsetUnit;
    }

    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onDestory() {

    }

    public void scrollListToTop() {
        // Any mSubType other than 11 scrolls the collection page, including the initial 0 before
        // any subtype has been set.
        if (mSubType == 11)
            recommendView.scrollToPositionWithOffset(0);
        else
            collectionView.scrollToPositionWithOffset(0);
    }

    private void switchSubType(int subType) {
        mSubType = subType;
        IEmotionType type = Emotion.getManager().getCurrentType();
        ((TietuCandChangedView) type.getCandView()).setSubType(subType);

        type.saveIndex(subType);
    }
}
