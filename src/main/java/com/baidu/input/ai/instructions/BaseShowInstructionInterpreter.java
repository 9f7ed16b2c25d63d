/*
 * Adds card display to the base interpreter. loadCards supplies the bean's items. handleCards
 * turns an empty result into code -3; otherwise it reports success with an op that builds a card
 * view through the presenter and hands it to the assistant manager on the main thread. Card size,
 * background and build parameters come from overridable getters. Type 1 makes execute show loading
 * at dispatch, and release also releases the presenter.
 */
package com.baidu.input.ai.instructions;

import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.DensityUtils2;
import com.google.gson.JsonArray;
import com.baidu.input.R;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.ai.presenter.CardFragmentPresenter;
import com.baidu.input.ai.record.TimeRecords;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.ime.searchservice.view.CardBuildParams;
import com.baidu.input.pub.Global;

public abstract class BaseShowInstructionInterpreter extends BaseInstructionInterpreter {
    /**
     * One presenter per interpreter, created in the constructor and released in release.
     * buildCardView reuses it each time a card is shown.
     */
    protected CardFragmentPresenter presenter;

    public BaseShowInstructionInterpreter(String result, InstructionBean instructionBean, int actionType) {
        super(result, instructionBean, actionType);
        presenter = new CardFragmentPresenter();
    }

    /**
     * Subclasses that override release must call super, or the presenter is never released.
     */
    @CallSuper
    @Override
    protected void release() {
        super.release();
        presenter.release();
    }

    @Override
    protected int getType() {
        return 1;
    }

    /**
     * Passes the items array itself to onSuc when it is non-empty. Null or empty items call onFail
     * with -1 and a null message.
     */
    protected void loadCards(InstructionBean instructionBean, Callback<JsonArray> callback) {
        if (instructionBean.getItems() != null &&
                instructionBean.getItems().size() > 0) {
            callback.onSuc(instructionBean.getItems());
        } else {
            notifyFail(callback);
        }
    }

    protected <T> void notifyFail(Callback<T> callback) {
        callback.onFail(-1, null);
    }

    protected <T> void notifyFailMessage(Callback<T> callback, String message) {
        callback.onFail(-1, message);
    }

    /**
     * Null or empty data gives code -3, so the caller sees "no result" rather than a failure.
     */
    protected void handleCards(InsCallback callback, JsonArray data) {
        if (data == null || data.size() == 0) {
            onNoResult(callback);
            return;
        }
        // Card creation is deferred into the op, so nothing renders unless the callback runs it.
        onSuccess2(callback, new Runnable() {
            @Override
            public void run() {
                showCard(data);
            }
        });
    }

    private void showCard(final JsonArray data) {
        TimeRecords.appendTimeLog("开始渲染");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Global.getAssistantManager().showCard(result, buildCardView(data));
        } else {
            RxUtils.mainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Global.getAssistantManager().showCard(result, buildCardView(data));
                }
            });
        }
    }

    /**
     * The order matters: build params are set before buildView, and data is set before showCards.
     */
    private View buildCardView(JsonArray data) {
        prepareParams();
        View contentView = presenter.buildView(getCardWidth(), getCardHeight());
        presenter.setData(data);
        presenter.showCards();
        return contentView;
    }

    private void prepareParams() {
        // getCustomParams is called twice. The first result picks the branch, and the second
        // result is the one actually applied.
        if (getCustomParams() != null) {
            //带有用户自定义参数的情况
            presenter.setBuildParams(getCustomParams());
        } else {
            //没有用户自定义参数的情况
            presenter.setBuildParams(createDefaultParams());
        }
    }

    protected CardBuildParams createDefaultParams() {
        CardBuildParams params = new CardBuildParams();
        params.enableAnimation = true;
        params.headerCount = 0;
        params.mWidth = getCardWidth();
        params.mHeight = getCardHeight();
        params.backgroundColor = getCardBackground();
        params.cardClickListener = null;
        params.touchListener = null;
        return params;
    }

    protected CardBuildParams getCustomParams() {
        return null;
    }

    @DrawableRes
    protected int getCardBackground() {
        return R.drawable.bg_ai_card_normal;
    }

    /**
     * Returns -1 unless overridden. The value goes unchanged to buildView and to
     * CardBuildParams.mWidth.
     */
    protected float getCardWidth() {
        return -1.0F;
    }

    protected float getAvailableWidth() {
        // The difference between the global right and left keyboard bounds.
        return Global.keyboardRight - Global.keyboardLeft;
    }

    protected float getCardHeight() {
        // 117.3 dp converted to pixels for the current screen density.
        return DensityUtils2.dpToPx(117.3);
    }

    protected RecyclerView getRecyclerView() {
        return presenter.getRecyclerView();
    }
}
