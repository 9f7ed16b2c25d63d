/*
 * Greeting card overlay. It inflates view_greeting, adds a card built by CardFragmentPresenter to
 * card_container at two thirds of the keyboard width and 120 dp high, and fades itself in after
 * 100 ms. showGreeting passes a JSON array to the presenter and shows the cards, and setEntrance
 * fills the cand_text label. A close comes from the close icon or from a GreetingCardCloseEvent
 * received while attached. It fades out, then after 400 ms releases the presenter, removes the
 * view from its parent and posts CandViewIconEvent(true).
 */
package com.baidu.input.ai.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.DensityUtils2;
import com.google.gson.JsonArray;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.baidu.input.R;
import com.baidu.input.ai.presenter.CardFragmentPresenter;
import com.baidu.input.ime.pubevent.CandViewIconEvent;
import com.baidu.input.ime.pubevent.GreetingCardCloseEvent;
import com.baidu.input.ime.searchservice.view.CardBuildParams;
import com.baidu.input.pub.Global;

public class GreetingView extends RelativeLayout {
    private CardFragmentPresenter cardPresenter;
    private ViewGroup cardContainer;
    private ImageView closeView;

    /**
     * Set by close and never reset, so once it is true every touch is refused.
     */
    private boolean closing = false;

    public GreetingView(Context context) {
        super(context);
        init();
    }

    public GreetingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GreetingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)
                Global.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_greeting, this, true);

        cardPresenter = new CardFragmentPresenter();
        CardBuildParams parms = new CardBuildParams();
        parms.enableAnimation = true;
        parms.headerCount = 0;
        parms.fixedRatio = false;
        parms.longPressable = true;
        // Two thirds of the span from keyboardLeft to keyboardRight; for example, a 900 px span
        // gives 600 px.
        float width = (Global.keyboardRight - Global.keyboardLeft) * 2 / 3;
        float height = DensityUtils2.dpToPx(120);
        parms.mWidth = width;
        parms.mHeight = height;
        parms.backgroundColor = R.drawable.greeting_bg_card_normal;
        parms.marginTop = 1;

        cardPresenter.setBuildParams(parms);
        cardContainer = (ViewGroup) this.findViewById(R.id.card_container);
        RelativeLayout.LayoutParams layoutParams =
                (LayoutParams) cardContainer.getLayoutParams();
        // The container height is forced to the same 120 dp the card is built with, overriding the
        // layout file's height.
        layoutParams.height = (int) height;
        cardContainer.setLayoutParams(layoutParams);
        cardContainer.addView(cardPresenter.buildView(width, height));

        closeView = (ImageView) this.findViewById(R.id.iv_close);
        closeView.setOnClickListener(v -> close());

        showAnimation();
    }

    private void close() {
        // The 400 ms delay below matches the fade-out length, so the view is removed after the
        // fade ends.
        closeView.setClickable(false);
        closing = true;

        hideAnimation();

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            cardPresenter.release();
            // The parent check covers a view that was already detached during the delay.
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
            // 通知candview更新按钮
            RxBus.get().post(new CandViewIconEvent(true));
        }, 400);
    }

    private void showAnimation() {
        // Starts INVISIBLE, so it keeps its layout space but shows nothing until the delayed fade.
        this.setVisibility(View.INVISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            this.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(this,
                    "alpha", 0, 1);
            animator.setDuration(400L);
            animator.start();
        }, 100L);
    }

    private void hideAnimation() {
        Handler handler = new Handler();
        // The fade is posted rather than run inline, so it starts on a later pass of the message
        // loop.
        handler.post(() -> {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this,
                    "alpha", 1, 0);
            animator.setDuration(400L);
            animator.start();
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false refuses the whole gesture, so neither the close icon nor the cards react
        // while the fade-out runs.
        if (closing) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setEntrance(String entrance) {
        TextView tv = (TextView) this.findViewById(R.id.cand_text);
        tv.setText(entrance);
    }

    public void showGreeting(JsonArray emotionLists) {
        // 调用card展示
        this.cardPresenter.setData(emotionLists);
        this.cardPresenter.showCards();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, so close events reach the view only while it is in a
        // window.
        RxBus.get().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RxBus.get().unregister(this);
    }

    @Subscribe
    public void onCloseGreetingCard(GreetingCardCloseEvent event) {
        // Only events with closed set trigger a close.
        if (event.closed) {
            close();
        }
    }
}
