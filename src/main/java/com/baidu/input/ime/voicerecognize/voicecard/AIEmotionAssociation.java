/*
 * Builds an overlay above the keyboard that suggests stickers or text-emoji candidates after a
 * voice recognition result. The static entry point reads a preference, turns the NLU result and
 * the focused editor's package name into an AssociationParams, and creates and shows the view only
 * when the sticker path or the text-emoji path applies. Sticker batches arrive asynchronously from
 * AIEmotionManager, are merged with repeated ids removed, and are rendered on the main executor.
 * The returned AssociationResult lets callers cancel: this suppresses a render that is still
 * pending and removes the view. Attaching to the shared "KEY_CAND" container and detaching from it
 * are each announced to the listener and posted as an RxBus event.
 */
package com.baidu.input.ime.voicerecognize.voicecard;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.AiPrefKeys;
import com.baidu.DensityUtils2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hwangjr.rxbus.RxBus;
import com.baidu.input.R;
import com.baidu.input.ai.presenter.CardFragmentPresenter;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.emojis.AIEmotionManager;
import com.baidu.input.emojis.AIEmotionQueryResult;
import com.baidu.input.emojis.AIEmotionUtils;
import com.baidu.input.emojis.AIEmotionWhereCondition;
import com.baidu.input.emojis.EmotionCardPreviewHandler;
import com.baidu.input.ime.pubevent.EmotionAssociationEvent;
import com.baidu.input.ime.searchservice.view.CardBuildParams;
import com.baidu.input.ime.voicerecognize.AIEmotionAssociationListener;
import com.baidu.input.ime.voicerecognize.EmojiYanResolver;
import com.baidu.input.ime.voicerecognize.ui.EmojiYanDelegate;
import com.baidu.input.layout.widget.custom.CustomView;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.ViewContainer;
import com.baidu.input.voice.presenter.nlu.EmotionNluElement;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.presenter.nlu.NluResultElement;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AIEmotionAssociation extends RelativeLayout {

    /**
     * Told true when content is added to the container and false when the view detaches; show()
     * sets it before any content is added.
     */
    private AIEmotionAssociationListener listener = null;

    /**
     * Holds the merged sticker array used for card previews and is released in
     * onDetachedFromWindow.
     */
    private EmotionCardPreviewHandler cardPreviewHandler = new EmotionCardPreviewHandler();

    public AIEmotionAssociation(Context context) {
        this(context, null);
    }

    public AIEmotionAssociation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AIEmotionAssociation(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AIEmotionAssociation(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The inflated layout supplies emoji_container and card_container, which addToContainer
        // fills.
        inflate(getContext(), R.layout.layout_emotion_association, this);
    }

    public void setAnimListener(AIEmotionAssociationListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when the feature preference is off. Otherwise it returns params.result, which
     * stays null when there is neither a sticker element nor text-emoji candidates, so callers get
     * null in both cases.
     */
    public static AssociationResult creatAIEmotionAssociation(NluResult nlu,
            AIEmotionAssociationListener listener) {
        if (!isAssociationEnabled()) {
            return null;
        }

        AssociationParams params = createParams(listener,nlu);
        if (params.hasEmotionElement || params.useEmojiYan) {
            show(params);
        }

        return params.result;
    }

    private static boolean isAssociationEnabled() {
        // If the preference was never stored, the feature counts as enabled.
        return PreferenceManager.defaultPreference.getBoolean(AiPrefKeys.EMOTION_ASSOCIATION_ENABLED, true);
    }

    private static AssociationParams createParams(
            AIEmotionAssociationListener listener, NluResult nlu) {
        AssociationParams params = new AssociationParams();
        params.listener = listener;

        // 表情检索仅在 QQ / 微信 / 百度hi 中启用
        String curImeInfoPn = Global.getEditorPackageName();
        boolean isSpecialIme = TextUtils.equals("com.tencent.mobileqq", curImeInfoPn) || TextUtils
                .equals("com.tencent.mm", curImeInfoPn) || TextUtils.equals("com.baidu.hi", curImeInfoPn);

        String query = nlu == null ? null : nlu.getRawText();
        NluResultElement elem = nlu == null ? null : nlu.getBestElement();
        // 尝试检索表情
        params.hasEmotionElement = isSpecialIme && elem != null && 1 == elem.getDomain();

        // When the element is treated as a sticker request, the cast below assumes that an element
        // of domain 1 is an EmotionNluElement. Clearing useEmojiYan here means the text-emoji path
        // is never tried for that case.
        if(params.hasEmotionElement) {
            EmotionNluElement emotionElem = (EmotionNluElement) elem;
            params.keyword = emotionElem.getTopKeyword();
            params.useEmojiYan = false;
        } else {
            // Only the last 10 characters of the raw text are resolved. For example, a
            // 14-character query keeps indexes 4 through 13, and a null text becomes empty.
            int maxEmojiYanLen = 10;
            query = (query == null) ? "" : query;
            query = (query.length() > maxEmojiYanLen) ? query.substring(query.length()-maxEmojiYanLen,
                    query.length()) : query;
            params.resolver = new EmojiYanResolver(query, false);
            // The text-emoji path is taken only if the resolver actually found candidates.
            params.useEmojiYan = params.resolver.hasCandidates();
        }

        return params;
    }

    private static void show(AssociationParams params) {
        // Each call builds a fresh view on the application context. The result handle is created
        // before any query starts, so the asynchronous sticker callback can check for
        // cancellation.
        AIEmotionAssociation associationView = new AIEmotionAssociation(Global.getAppContext());
        associationView.setAnimListener(params.listener);
        params.result = new AssociationResult(associationView);

        // Because createParams clears useEmojiYan whenever hasEmotionElement is set, at most one
        // of these two branches runs.
        if (params.hasEmotionElement) {
            associationView.queryEmotionCards(params);
        }
        if (params.useEmojiYan) {
            associationView.showEmojiYan(params);
        }
    }

    private void queryEmotionCards(AssociationParams params) {
        // Batches are appended to one JsonArray in the order the query emits them.
        AIEmotionManager.queryEmojis(params.keyword).subscribe(result -> {
            JsonArray preview = new JsonArray();

            for (AIEmotionQueryResult item : result) {
                List<JsonObject> partResult = item.getResults();
                // 剔除服务端与本地的重复表情
                if (item.getCondition().getEmotionType() == AIEmotionWhereCondition.EmotionType.EMOTION
                        && item.getCondition().getSource() == AIEmotionWhereCondition.Source.SERVER) {
                    // Only server-sourced EMOTION batches are filtered, and they are checked
                    // against everything merged so far, so an earlier batch wins when two items
                    // share an emoji id.
                    removeDuplicates(preview, partResult);
                }
                // 合并搜索结果
                for (JsonObject emotion : partResult) {
                    preview.add(emotion);
                }

            }

            // UI work is posted to the main executor. If the caller has unsubscribed by the time
            // it runs, nothing is added, so a cancelled overlay never appears.
            RxUtils.getMainExecutor().execute(() -> {
                if (params.result.isUnsubscribed()) {
                    return;
                }
                // The preview handler receives the same array as the cards, so its preview data
                // matches what is displayed.
                cardPreviewHandler.setData(preview);

                View cardView = createCardView(preview);
                // Passing null for the text-emoji view adds only the card view.
                addToContainer(null,cardView);
                ActionLogger.getInstance().log(838);
            });
        });
    }

    private View createCardView(JsonArray preview) {
        CardFragmentPresenter presenter = new CardFragmentPresenter();
        presenter.setBuildParams(buildCardParams(presenter));
        // The view is built at a height of 117.3 dp converted to pixels. Data is set afterwards,
        // and cards appear only once showCards runs.
        View cardView = presenter.buildView(-1.0F, DensityUtils2.dpToPx(117.3));
        presenter.setData(preview);
        presenter.showCards();
        return cardView;
    }

    private CardBuildParams buildCardParams(CardFragmentPresenter presenter) {
        CardBuildParams params = new CardBuildParams();
        params.enableAnimation = true;
        params.headerCount = 0;
        params.fixedRatio = true;
        // Touches go through cardPreviewHandler. Clicks record the card's emoji_id joined to its
        // index; for example, id abc at index 2 records abc_2.
        params.touchListener = cardPreviewHandler.createOnCardTouchListener(presenter);
        params.longPressable = true;
        params.cardClickListener = (card, index) -> {
            String emojiId = card.getJsonObject().optString("emoji_id");
            StatisticsManager2.getInstance().record(50235, emojiId + "_" + index);
        };
        return params;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removal through dismiss() ends here: the preview handler is freed, and the false
        // notification mirrors the true one sent in addToContainer.
        super.onDetachedFromWindow();
        cardPreviewHandler.release();
        listener.onAssociationStateChanged(false);
        RxBus.get().post(new EmotionAssociationEvent(false));
    }

    private void showEmojiYan(AssociationParams params) {
        // The delegate receives dismiss() as its close action. It is laid out in five columns and
        // placed in emoji_container.
        EmojiYanDelegate emojiYan = new EmojiYanDelegate(
                params.resolver.getCandidates(),
                () -> dismiss(),
                false,
                true
        );
        emojiYan.setFiveColumnLayout(true);
        CustomView emojiYanView = new CustomView(getContext(), emojiYan);
        addToContainer(emojiYanView,null);
    }

    private void addToContainer(View emojiYanView,View cardView) {
        if (null != emojiYanView) {
            ((ViewGroup) findViewById(R.id.emoji_container)).addView(emojiYanView);
        }
        if(null != cardView) {
            ((ViewGroup) findViewById(R.id.card_container)).addView(cardView);
        }
        // The listener and the bus are told the overlay is active before it is attached to the
        // shared container.
        listener.onAssociationStateChanged(true);
        RxBus.get().post(new EmotionAssociationEvent(true));
        // The overlay height is keyboard height plus top offset; for example, 800 and 120 give a
        // 920-pixel overlay across the full screen width.
        ViewContainer.getViewContainer("KEY_CAND").addView(this, Global.screenWidth,
                Global.keyboardHeight + Global.topOffset);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchTouchEvent = super.dispatchTouchEvent(ev);
        // A down touch that no child handles dismisses the overlay. The original dispatch result
        // is still returned.
        if (!dispatchTouchEvent && ev.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss();
        }
        return dispatchTouchEvent;
    }

    private void dismiss() {
        // Removal is posted to the main executor rather than done inline, and the detach it causes
        // runs the teardown in onDetachedFromWindow.
        RxUtils.getMainExecutor().execute(
                () -> ViewContainer.getViewContainer("KEY_CAND").removeView(this));
    }

    /**
     * Collects the ids of items already merged, then removes in place from partResult every item
     * whose id is in that set; items without an id always stay. For example, preview ids {a,b} and
     * partResult [b, c, no-id] leave [c, no-id]. partResult must support Iterator.remove.
     */
    private void removeDuplicates(JsonArray preview, List<JsonObject> partResult) {
        Set<String> emojiIds = new HashSet<>();
        for (int i = 0; i < preview.size(); ++i) {
            JsonObject preEmotion = preview.get(i).getAsJsonObject();
            if(AIEmotionUtils.hasEmojiId(preEmotion)) {
                emojiIds.add(AIEmotionUtils.getEmojiId(preview.get(i).getAsJsonObject()));
            }

        }
        Iterator<JsonObject> it = partResult.iterator();
        while(it.hasNext()) {
            JsonObject emotion = it.next();
            emotion = emotion.getAsJsonObject();
            if (AIEmotionUtils.hasEmojiId(emotion) && emojiIds.contains(AIEmotionUtils.getEmojiId(emotion))) {
                it.remove();
            }
        }
    }

    /**
     * Carries the decision made in createParams into show() and the query methods; result is
     * filled in only by show().
     */
    static class AssociationParams {
        EmojiYanResolver resolver = null;
        boolean hasEmotionElement = false;
        boolean useEmojiYan = false;

        String keyword = null;
        AIEmotionAssociationListener listener = null;
        AssociationResult result = null;

        private AssociationParams() {
        }
    }

    /**
     * Cancellation handle returned to callers. The first unsubscribe marks it dismissed, which the
     * pending sticker callback checks, and removes the view; later calls only set the flag again.
     */
    public static class AssociationResult implements ISubscription {
        private boolean dismissed = false;
        private AIEmotionAssociation association;

        AssociationResult(AIEmotionAssociation association) {
            this.association = association;
        }

        @Override
        public void unsubscribe() {
            dismissed = true;
            if (null != association) {
                association.dismiss();
                association = null;
            }
        }

        @Override
        public boolean isUnsubscribed() {
            return dismissed;
        }
    }
}
