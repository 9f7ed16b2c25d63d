/*
 * Floating search-card view that sends the instruction service a localized search prefix plus the
 * user's text. When the answer is a web-search result with usable items, it shows them as cards in
 * the "KEY_CAND" view container. searchToDisplay drives the flow: its callback filters and
 * renumbers the items, calls show, and reports true or false to the caller's consumer. show and
 * dismiss work as a pair. show attaches the view and posts a CandViewIconEvent hiding the
 * candidate icon. dismiss animates out, then after 300 ms detaches the view and restores the icon.
 * A touch that nothing inside handles also dismisses the card.
 */
package com.baidu.input.ime.browserintercept;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.hwangjr.rxbus.RxBus;
import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.ai.presenter.CardFragmentPresenter;
import com.baidu.input.ai.presenter.InstructionPresenter;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.ime.pubevent.CandViewIconEvent;
import com.baidu.input.ime.searchservice.view.CardBuildParams;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.ViewContainer;

public class WebSearchCardView extends RelativeLayout {

    private CardFragmentPresenter cardPresenter;
    private InstructionPresenter instructionPresenter = new InstructionPresenter();

    private String searchPrefix;

    public WebSearchCardView(Context context) {
        this(context, null);
    }

    public WebSearchCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebSearchCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Cards are two thirds of the keyboard width; for example, a keyboard from 0 to 1080 px gives
     * 720 px. Their 117.3 dp height is also the slide distance used by both animations. The prefix
     * string is read once here.
     */
    private void init(){
        cardPresenter = new CardFragmentPresenter();
        CardBuildParams cardParams = new CardBuildParams();
        cardParams.enableAnimation = true;
        cardParams.headerCount = 0;
        cardParams.mWidth =  (Global.keyboardRight - Global.keyboardLeft) * 2 / 3;
        cardPresenter.setBuildParams(cardParams);

        float height = DensityUtils2.dipToPx(117.3);
        addView(cardPresenter.buildView((Global.keyboardRight - Global.keyboardLeft) * 2 / 3, height), ViewGroup.LayoutParams.MATCH_PARENT, (int) height);

        searchPrefix = Global.getContext().getString(R.string.str_search);
    }

    /**
     * consumer2 receives false on failure or on an unusable result. It receives true only after
     * show has run.
     */
    public void searchToDisplay(String query, Consumer<Boolean> consumer2){
        instructionPresenter.queryInstruction(searchPrefix + query, Global.getEditorPackageName(),"",new Callback() {
            @Override
            public void onSuc(Object o) {
                handleResult((BaseBean<InstructionBean>)o);
            }

            // The caller is told false first. dismiss then runs even if no card was ever shown.
            @Override
            public void onFail(int i, String s) {
                Observable.just(false).subscribe(consumer2);

                dismiss();
            }

            @SuppressLint("CheckResult")
            public void handleResult(BaseBean<InstructionBean> ret) {
                Observable.just(ret)
                        .map(bean -> {
                            // Items count only when error is 0, the type is SEARCH_WEB and the
                            // list is non-empty. Remapping can still empty the list, for example
                            // when no item has a kept tplid. That result reports false and shows
                            // nothing.
                            if(bean.error == 0 && bean.data != null && "SEARCH_WEB".equals(bean.data.getType()) && bean.data.getItems() != null && bean.data.getItems().size() != 0){
                                remapTemplates(ret);
                                return ret.data.getItems().size() != 0;
                            }else{
                               return false;
                            }
                        }).doOnNext(valid -> {
                    if(valid){
                        show(ret);
                    }
                })
                        .subscribe(consumer2);
            }
        });
    }

    /**
     * Keeps only items whose tplid is 1014 or 1000, rewriting them in place to 128 and 129. Items
     * without a tplid are dropped. For example, tplids [1014, 5, 1000] become [128, 129].
     */
    private void remapTemplates(BaseBean<InstructionBean> ret){
        JsonArray list = ret.data.getItems();
        JsonArray filteredList = new JsonArray();
        for(int i = 0; i < list.size(); i++){
            JsonObject item = (JsonObject) list.get(i);
            JsonElement field = item.get("tplid");
            if(field == null){
                continue;
            }
            if (field.getAsInt() == 1014) {
                item.addProperty("tplid",128);
                filteredList.add(item);
            } else if(field.getAsInt() == 1000){
                item.addProperty("tplid",129);
                filteredList.add(item);
            }
        }
        ret.data.setItems(filteredList);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first. Only an ACTION_DOWN that none of them consumed, such as a
        // tap on empty space, closes the card, and the original result is still returned.
        boolean res = super.dispatchTouchEvent(ev);
        if(!res && ev.getAction() == MotionEvent.ACTION_DOWN){
            dismiss();
        }
        return res;
    }

    /**
     * Removing the view before adding it keeps it from being attached twice when show runs while a
     * card is already displayed. The view spans the screen width and the candidate bar plus extra
     * height, 15 dp down.
     */
    public void show(BaseBean<InstructionBean> ret) {
        cardPresenter.setData(ret.data.getItems());
        cardPresenter.showCards();

        ViewContainer.getViewContainer("KEY_CAND").removeView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Global.screenWidth, Global.candBarHeight + Global.candExtraHeight);
        params.topMargin = (int) DensityUtils2.dipToPx(15.0F);
        ViewContainer.getViewContainer("KEY_CAND").addView(this, params);

        RxBus.get().post(new CandViewIconEvent(false));

        showAnimation();
    }

    /**
     * The 300 ms delay equals the hide animation's duration, so the view is detached only after it
     * has faded out. cardPresenter is released at once.
     */
    public void dismiss() {
        cardPresenter.release();

        hideAnimation();

        new Handler().postDelayed(() -> {
            ViewContainer.getViewContainer("KEY_CAND").removeView(this);
            RxBus.get().post(new CandViewIconEvent(true));
        }, 300);
    }

    /**
     * The view stays invisible for 300 ms. It then slides down 117.3 dp into place while fading in
     * over another 300 ms.
     */
    private void showAnimation(){
        setVisibility(INVISIBLE);
        new Handler().postDelayed(() -> {
            setVisibility(VISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();  //组合动画
            ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY", -DensityUtils.dipToPx(117.3f), 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration(300);
            animatorSet.playTogether(translationY, alpha);
            animatorSet.start();
        }, 300);
    }

    /**
     * Posted rather than run directly, so the animation starts on the next pass of the message
     * loop. It slides the view 117.3 dp down while fading it out.
     */
    private void hideAnimation(){
        new Handler().post(() -> {
            AnimatorSet animatorSet = new AnimatorSet();  //组合动画
            ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY", 0, DensityUtils.dipToPx(117.3f));
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha",1, 0);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.setDuration(300);
            animatorSet.playTogether(translationY, alpha);
            animatorSet.start();
        });

    }
}
