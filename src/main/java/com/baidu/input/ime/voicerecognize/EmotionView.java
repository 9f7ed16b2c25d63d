/*
 * Card panel that queries AI emotion images for a text and shows them through a
 * CardFragmentPresenter inside card_container. fetchData flattens every result's JSON items into
 * one array and gives it to both the preview handler and the presenter. It then reports to the
 * caller whether anything came back, and an error reports false. The close button removes this
 * view from the KEY_CAND container. Detaching clears pending work, releases the preview handler
 * and fires closeCallback with true. release frees the presenter and is not called on detach.
 */
package com.baidu.input.ime.voicerecognize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.DensityUtils2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import com.baidu.input.R;
import com.baidu.input.ai.presenter.CardFragmentPresenter;
import com.baidu.input.emojis.AIEmotionManager;
import com.baidu.input.emojis.AIEmotionQueryResult;
import com.baidu.input.emojis.EmotionCardPreviewHandler;
import com.baidu.input.ime.searchservice.view.CardBuildParams;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.ViewContainer;
import com.baidu.StatisticsManager2;

public class EmotionView extends RelativeLayout {

    private CardFragmentPresenter presenter;

    private Consumer<Boolean> closeCallback;

    private ViewGroup cardContainer;
    private EmotionCardPreviewHandler previewHandler;
    /**
     * Holds the per-result processing chains, so detaching from the window stops further card
     * updates and callbacks.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public EmotionView(Context context) {
        this(context, null);
    }

    public EmotionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        previewHandler = new EmotionCardPreviewHandler();
        LayoutInflater inflater = (LayoutInflater) Global.getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_emotion, this, true);
        // Closing removes the view from its container, which leads to onDetachedFromWindow and the
        // close callback.
        findViewById(R.id.iv_close).setOnClickListener(view -> {
            ViewContainer.getViewContainer("KEY_CAND").removeView(this);
        });

        presenter = new CardFragmentPresenter();
        CardBuildParams buildParams = new CardBuildParams();
        buildParams.enableAnimation = true;
        // Touches on the presenter's cards go to the preview handler, which uses the array passed
        // to it in fetchData.
        buildParams.touchListener = previewHandler.createOnCardTouchListener(presenter);
        // The click is only logged. If emoji_id or query is missing, the exception is swallowed
        // and the empty default stays, for example "query:x id: position:3".
        buildParams.cardClickListener = (view, position) -> {
            String id = "";
            String query = "";
            try {
                id = view.getJsonObject().getString("emoji_id");
                query = view.getJsonObject().getString("query");
            } catch (Exception ignored) {
            }
            StatisticsManager2.getInstance().log(50231, "query:" + query + " id:" + id +
                    " position:" + position);
        };
        buildParams.headerCount = 0;
        buildParams.fixedRatio = true;
        buildParams.backgroundColor = R.drawable.greeting_bg_card_normal;
        buildParams.longPressable = true;
        presenter.setBuildParams(buildParams);


        cardContainer = (ViewGroup) findViewById(R.id.card_container);


        // With screen scaling the height is screenSize / 2.5, so a screenSize of 1080 gives 432
        // px. Otherwise it is 117.3 dp converted to pixels.
        float cardHeight;
        if (DensityUtils2.shouldScaleByScreen()) {
            cardHeight = (float) (Global.screenSize / 2.5);
        } else {
            cardHeight = DensityUtils2.dp2px(117.3);
        }
        cardContainer.addView(presenter.buildView(-1, cardHeight));
    }

    public void fetchData(String query, Consumer<Boolean> resultConsumer) {
        // Each emitted list of results is processed in its own inner chain, which is added to
        // disposables.
        AIEmotionManager.queryCaption(query)
                .subscribe(aiEmotionQueryResults -> disposables.add(
                        Observable.just(aiEmotionQueryResults)
                                .map(aiEmotionQueryResults1 -> {
                                    JsonArray emotionList = new JsonArray();
                                    // Items are flattened in result order and then item order into
                                    // one array.
                                    for (AIEmotionQueryResult queryResult : aiEmotionQueryResults1) {
                                        for (JsonObject emotionItem : queryResult.getResults()) {
                                            emotionList.add(emotionItem);
                                        }
                                    }
                                    // The preview handler gets the same array the presenter shows,
                                    // so touch previews match the visible cards.
                                    previewHandler.setData(emotionList);
                                    return emotionList;
                                })
                                .doOnNext(newData -> {
                                    // The presenter changes views, so this step runs on the main
                                    // thread, as does the delivery to resultConsumer.
                                    presenter.setData(newData);
                                    presenter.showCards();
                                })
                                .map(newData -> newData.size() > 0)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(resultConsumer, throwable -> resultConsumer.accept(false))));
    }

    public void release() {
        presenter.release();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing disposes every pending inner chain, so no card or result callback arrives after
        // detach.
        disposables.clear();
        previewHandler.release();
        if (closeCallback != null) {
            // Wrapping the Consumer in an Observable avoids handling the checked Exception that
            // accept declares.
            Observable.just(true).subscribe(closeCallback);
        }
    }

    public void setCloseCallback(Consumer<Boolean> closeCallback) {
        this.closeCallback = closeCallback;
    }
}
