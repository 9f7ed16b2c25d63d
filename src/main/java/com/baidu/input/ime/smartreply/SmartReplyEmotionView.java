/*
 * Hosts the emotion card list that SmartReplyEmotionManager shows. init configures a
 * CardFragmentPresenter with fixed build parameters and adds the view it builds; setData feeds one
 * JSON array to both the preview handler and the presenter; dispatchTouchEvent reports touch-downs
 * that no child handled to the registered callback. The preview handler supplies the cards' touch
 * listener and is released when the view leaves the window.
 */
package com.baidu.input.ime.smartreply;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.DensityUtils2;
import com.google.gson.JsonArray;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import com.baidu.input.R;
import com.baidu.input.ai.presenter.CardFragmentPresenter;
import com.baidu.input.emojis.EmotionCardPreviewHandler;
import com.baidu.input.ime.searchservice.view.CardBuildParams;
import com.baidu.StatisticsManager2;

public class SmartReplyEmotionView extends FrameLayout {

    private EmotionCardPreviewHandler mPreviewHandler;
    private CardFragmentPresenter mCardPresenter;
    private Consumer touchCallback;

    public SmartReplyEmotionView(Context context) {
        this(context, null);
    }

    public SmartReplyEmotionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartReplyEmotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPreviewHandler = new EmotionCardPreviewHandler();
        mCardPresenter = new CardFragmentPresenter();
        // 卡片构建参数
        CardBuildParams cardBuildParams = new CardBuildParams();
        // 是否开启卡片动画
        cardBuildParams.enableAnimation = true;
        // 设置header数量
        cardBuildParams.headerCount = 0;
        // 是否开启等高效果
        cardBuildParams.fixedRatio = true;
        // 是否开启长按事件
        cardBuildParams.longPressable = true;
        // 设置卡片背景
        cardBuildParams.backgroundColor = R.drawable.greeting_bg_card_normal;
        cardBuildParams.touchListener = mPreviewHandler.createOnCardTouchListener(mCardPresenter);
        // Tapping a card only logs statistics here; if the card JSON lacks emoji_id or keyword,
        // the caught exception leaves that value as an empty string, and logging still happens.
        cardBuildParams.cardClickListener = (bean, position) -> {
            String id = "";
            String key = "";
            try {
                id = bean.getJsonObject().getString("emoji_id");
                key = bean.getJsonObject().getString("keyword");
            } catch (Exception ignore) {
            }
            StatisticsManager2.getInstance().log(50239, "image_ id:" + id + " position:" + position);
            StatisticsManager2.getInstance().log(50236, "keyword:" + key + " id:" + id + " position:" + position);
        };

        mCardPresenter.setBuildParams(cardBuildParams);

        // 加载View
        float height = DensityUtils2.isLargeLayout() ? DensityUtils2.dpToPx(80f) : DensityUtils2.dpToPxDouble(117.3);
        View cardView = mCardPresenter.buildView(-1.0F, height);
        addView(cardView, ViewGroup.LayoutParams.MATCH_PARENT, (int) height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handle = super.dispatchTouchEvent(event);
        // Fires only when no child handled an ACTION_DOWN, meaning a tap on empty space;
        // Observable.just(true) passes true synchronously to the callback on the calling thread.
        if (!handle && event.getAction() == MotionEvent.ACTION_DOWN && touchCallback != null) {
            Observable.just(true).subscribe(touchCallback);
        }
        return handle;
    }

    public void setTouchCallback(Consumer callback) {
        touchCallback = callback;
    }

    public void setData(JsonArray itemList) {
        // The preview handler and the presenter get the same array, so previews and cards refer to
        // the same items.
        mPreviewHandler.setData(itemList);
        mCardPresenter.setData(itemList);
        mCardPresenter.showCards();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the preview handler on every detach, including each removal from the container.
        mPreviewHandler.release();
    }
}
