/*
 * Builds a voice-result card that shows an optional row of emoji candidates above a scrolling area
 * of emotion cards, with the parts that appear chosen by bits in cardType. The constructor records
 * the keyword, the AR items passed in, and whether the recognized intent was "get".
 * initContentView then adds the divider, the emoji row and the result area in that order, and
 * execute starts fetchCards. fetchCards gathers cards from up to three sources: local AR emoji,
 * the items passed in, and a keyword search. A shared pending counter lets only the last source to
 * finish hand the list to EmotionVoiceFragment, which binds it on the main thread through
 * uiDispatcher.
 */
package com.baidu.input.ime.voicerecognize.voicecard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import android.support.v4.content.ContextCompat;
import com.baidu.ThemeColors;
import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.function.Consumer;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.data.manager.ar.AREmojiResultListener;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.frame.SearchServiceCandStateConfiguration;
import com.baidu.input.ime.searchservice.model.CardBeanManager;
import com.baidu.input.ime.searchservice.utils.CardUtils;
import com.baidu.input.ime.searchservice.utils.DrawableUtils;
import com.baidu.input.ime.searchservice.view.CardFragment;
import com.baidu.input.ime.voicerecognize.EmojiYanResolver;
import com.baidu.input.ime.voicerecognize.command.BaseVoiceCardCommand;
import com.baidu.input.ime.voicerecognize.command.NluResultCommand;
import com.baidu.input.ime.voicerecognize.ui.EmojiYanDelegate;
import com.baidu.input.layout.widget.custom.CustomView;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.voice.presenter.nlu.EmotionNluElement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class EmotionAssociationCard extends BaseVoiceCardCommand {
    private String keyword;
    private EmojiYanResolver emojiResolver;
    private EmotionVoiceFragment voiceFragment;
    private EmojiYanDelegate emojiDelegate;
    /**
     * Set by parseAction when the intent is "get". It decides whether card clicks and release
     * touch the input connection's composing text, and what getComposingTextOperationResult
     * reports.
     */
    private boolean composing = false;
    /**
     * AR items handed to the constructor; fetchCards reads them only when bit 1024 is set.
     */
    private final List<AREmojiInfo> emojiInfos = new ArrayList<>();
    private CardBeanManager cardBeanManager;
    /**
     * Created only when the emoji row exists; it is hidden after the first dispatched UI task
     * runs.
     */
    private ImageView loadingImage;
    /**
     * Runs each task on the main looper and drops it if the card was cancelled in the meantime.
     * After a task runs the loading image is hidden, so the spinner stays up until the first card
     * bind.
     */
    private Consumer<Runnable> uiDispatcher = new Consumer<Runnable>() {
        @Override
        public void accept(Runnable runnable) {
            postToMain(runnable);
        }

        public void postToMain(final Runnable runnable) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mCancel) {
                        runnable.run();
                        if (loadingImage != null) {
                            loadingImage.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    };

    public EmotionAssociationCard(Rect initialRect, ViewGroup container,
                                  NluResultCommand.CommandFunction onComplete, EmotionNluElement element) {
        // Default form: no emoji resolver and cardType 4. That makes isEmojiEnabled false (4 & 64
        // == 0), so the null resolver is never read, while isArEnabled is true and the result area
        // is shown.
        this(initialRect, container, onComplete, element,
                null, 4, element.getTopKeyword(), null);
    }

    public EmotionAssociationCard(Rect initialRect, ViewGroup container, NluResultCommand.CommandFunction onComplete,
                                  EmotionNluElement element, EmojiYanResolver emojiDecision, int cardType, String keyword,
                                  List<AREmojiInfo> searchCard) {
        super(initialRect, container.getContext(), container, onComplete);
        parseAction(element);
        this.cardType = cardType;
        emojiResolver = emojiDecision;
        this.keyword = keyword;
        // A null or empty list leaves emojiInfos empty, which switches off the bit-1024 source in
        // fetchCards.
        if (!CollectionUtil.isEmpty(searchCard))
            emojiInfos.addAll(searchCard);
        cardBeanManager = new CardBeanManager();
    }

    @Override
    protected void initContentView() {
        addDivider();
        // Order matters: the emoji row must be added before addResultView, because addLoadingImage
        // only adds the spinner when emojiDelegate already exists.
        if (isEmojiEnabled()) addEmojiView(emojiResolver, isArEnabled());
        if (isArEnabled()) addResultView();

        showCard();
    }

    private boolean isEmojiEnabled() {
        return hasFlag(64);
    }

    private boolean isArEnabled() {
        // 1540 is 4 + 512 + 1024, so any one of those three bits turns on the result area.
        return hasFlag(1540);
    }

    private int getArHeight() {
        return isArEnabled() ? getBaseHeight() : 0;
    }

    private int getBaseHeight() {
        return super.getRequiredHeight();
    }

    private int getEmojiHeight() {
        return isEmojiEnabled() ? getEmojiItemHeight() : 0;
    }

    private int getEmojiItemHeight() {
        float rate = Global.getDensity();
        // 42 dp converted to pixels and truncated; at density 2.0 the row is 84 px.
        return (int) (42 * rate);
    }

    @Override
    protected int getRequiredHeight() {
        // Adds the result area, the emoji row and the 1 px divider. Example: result 200 and emoji
        // 84 give 285; in night mode that becomes 285 * 21 / 20 = 299 with integer division. Any
        // background drawable padding is then added on top.
        int arHeight = getArHeight();
        int totalHeight;
        if (isInNightMode()) {
            totalHeight = (arHeight + getEmojiHeight() + 1) * 21 / 20;
        } else {
            totalHeight = arHeight + getEmojiHeight() + 1;
        }
        Drawable drawable = getBackgroundDrawable();
        if (drawable != null) {
            Rect bound = new Rect();
            drawable.getPadding(bound);
            totalHeight += bound.top + bound.bottom;
        }
        return totalHeight;
    }

    private void addDivider() {
        // White mode uses a fixed grey; other themes use the pressed color at alpha 51.
        int dividerColor = isWhiteMode() ? 0xffd5d9df : FrontUtils.applyAlpha(ThemeColors.computePressedColor(), 51);
        View divider = new View(getContext());
        RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1);
        divider.setBackgroundColor(dividerColor);
        addView(divider, dividerLayoutParams);
    }

    private void addEmojiView(EmojiYanResolver decision, boolean
            isArMode) {
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                remove();
            }
        };
        // The finish callback lets the emoji row remove the whole card.
        emojiDelegate = new EmojiYanDelegate(decision.getCandidates(), finish, isArMode, isWhiteMode());
        CustomView emojiView = new CustomView(getContext(), emojiDelegate);

        int emojiHeight = getEmojiItemHeight();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                emojiHeight);
        // Leaves the 1 px divider visible above the row.
        layoutParams.topMargin = 1;
        emojiView.setBackgroundResource(R.color.voice_card_sub_background);
        addView(emojiView, layoutParams);
    }

    private void addResultView() {
        View resultView = LayoutInflater.from(getContext()).inflate(R.layout.emotion_search_result, null);
        RelativeLayout resultContainer = resultView.findViewById(R.id.content);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getBaseHeight());
        // Places the result area below the divider and, when it is present, below the emoji row
        // too.
        layoutParams.topMargin = getEmojiHeight() + 1;

        addLoadingImage(resultContainer);
        addView(resultView, layoutParams);

        // The fragment receives uiDispatcher, so its card binding runs on the main thread and
        // hides the spinner.
        voiceFragment = new EmotionVoiceFragment(getContext(),
                resultContainer,
                getBaseHeight(),
                keyword,
                createCardClickListener(),
                uiDispatcher);
    }

    @Override
    protected void onCardShown() {
        super.onCardShown();

        // The show event is logged only when the search bit (4) is set.
        if (hasFlag(4)) {
            ActionLogger.getInstance().logAction(458);
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    /**
     * In white mode the resource is used as it is; in other themes it is tinted with the given
     * color.
     */
    private Drawable loadDrawable(int res, int color) {
        Drawable drawable;
        Context context = getContext();
        if (isWhiteMode()) {
            drawable = ContextCompat.getDrawable(context, res);
        } else {
            drawable = DrawableUtils.tintDrawable(context, res, color);
        }
        return drawable;
    }

    private void addLoadingImage(RelativeLayout resultContainer) {
        if (emojiDelegate != null) {
            loadingImage = new ImageView(getContext());
            Drawable drawable = loadDrawable(R.drawable.loading_pictures, ThemeColors.computePressedColor());
            loadingImage.setImageDrawable(drawable);
            loadingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RelativeLayout.LayoutParams loadingParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            loadingParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            resultContainer.addView(loadingImage, loadingParam);
        }
    }

    @Override
    public void execute() {
        super.execute();

        fetchCards();
    }

    private void fetchCards() {
        final List<CardBean> cards = new ArrayList<>();
        // The counter starts at one as a guard. The bit-1024 branch finishes synchronously, and
        // without the guard its decrement could reach zero and deliver before the search source
        // had registered.
        final AtomicInteger counter = new AtomicInteger(0);
        incrementPending(counter);
        // Without a fragment, meaning no result area, nothing is fetched and the guard is never
        // released, so nothing is delivered.
        if (isNotNull(voiceFragment)) {
            if (hasFlag(512)) {
                incrementPending(counter);
                AREmojiManager manager = AREmojiManager.getInstance(getContext());
                manager.loadEmojiList(new AREmojiResultListener<AREmojiInfo>() {
                    @Override
                    public void onResult(List<AREmojiInfo> emojiInfoList) {
                        // cards is shared by callbacks that may run on other threads, so each
                        // write locks on it.
                        synchronized (cards) {
                            fillCards(emojiInfoList, cards, getEmojiItemHeight());
                        }
                        decrementAndDeliver(counter, cards);
                    }
                });
            }

            // Converts the constructor's items synchronously, right here.
            if (hasFlag(1024) && !CollectionUtil.isEmpty(emojiInfos)) {
                incrementPending(counter);
                synchronized (cards) {
                    fillCards(emojiInfos, cards, getEmojiItemHeight());
                }
                decrementAndDeliver(counter, cards);
            }

            if (hasFlag(4)) {
                incrementPending(counter);
                Callback<CardBean[]> callback = new Callback<CardBean[]>() {
                    @Override
                    public void onSuc(CardBean[] beans) {
                        handleBeans(beans);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        decrementAndDeliver(counter, cards);
                    }

                    public void handleBeans(CardBean[] beans) {
                        if (CollectionUtil.isArrayEmpty(beans)) {
                            decrementAndDeliver(counter, cards);
                            return;
                        }
                        // A non-empty search result replaces everything already in the list,
                        // including AR cards added before it arrived. An empty or failed search
                        // leaves the list as it is.
                        synchronized (cards) {
                            cards.clear();
                            for (CardBean bean : beans) {
                                cards.add(bean);
                            }
                        }
                        decrementAndDeliver(counter, cards);
                    }
                };
                // The shared list is also passed to the search call.
                searchCards(keyword, cards, callback);
            }
            // Releases the initial guard; delivery happens here if every source has already
            // finished.
            decrementAndDeliver(counter, cards);
        }
    }

    /**
     * Appends converted cards in input order, keeps at most three local items, and puts one
     * divider between the local group and the first non-local item. Example: L1 L2 L3 L4 R1 R2
     * gives L1 L2 L3 divider R1 R2, with L4 skipped, and L1 L2 alone gives L1 L2 divider. Items
     * that toCardBean rejects are skipped.
     */
    public static void fillCards(List<AREmojiInfo> emojiInfoList, List<CardBean> cards, int emojiHeight) {
        if (!CollectionUtil.isEmpty(emojiInfoList)) {
            int MAX_LOCAL = 3;
            int localCount = 0;
            boolean hasLocal = false;
            boolean shouldInsertDivider = true;
            for (AREmojiInfo info : emojiInfoList) {
                CardBean bean = toCardBean(info);
                if (bean == null)
                    continue;
                if (bean.isLocal()) {
                    if (localCount >= MAX_LOCAL) continue;
                    ++localCount;
                    hasLocal = true;
                } else if (shouldInsertDivider && hasLocal) {
                    CardBean divider = CardUtils.createDividerBean(emojiHeight, emojiHeight);
                    // If no divider could be made, the flag stays set, so the next non-local item
                    // or the end of the loop tries again.
                    if (divider != null) {
                        cards.add(divider);
                        shouldInsertDivider = false;
                    }
                }
                cards.add(bean);
            }
            // Local items with no non-local item after them still get a trailing divider.
            if (shouldInsertDivider && hasLocal) {
                CardBean bean = CardUtils.createDividerBean(emojiHeight, emojiHeight);
                if (bean != null)
                    cards.add(bean);
            }
        }
    }

    private void incrementPending(AtomicInteger counter) {
        counter.addAndGet(1);
    }

    private void decrementAndDeliver(AtomicInteger counter, final List<CardBean> cards) {
        // Only the call that drops the counter to zero delivers; sources that finish earlier only
        // decrement it.
        if (counter.addAndGet(-1) == 0 && isNotNull(voiceFragment)) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The array is built when the posted task runs, so it reflects the list at
                    // that moment.
                    voiceFragment.setCards(cards.toArray(new CardBean[0]));
                }
            });
        }
    }

    /**
     * Returns null for a missing item, zero width or height, an empty url, or a JSON error, and
     * callers skip those. Otherwise it builds template 1016 JSON, using the url as the picture,
     * share and original picture. The key, or "default ar" when it is null, becomes the query and
     * keyword, and the bean keeps the item's local flag.
     */
    public static CardBean toCardBean(AREmojiInfo data) {
        CardBean cardBean = null;
        if (data != null && data.height != 0 && data.width != 0 && !TextUtils.isEmpty(data.url)) {
            try {
                JSONObject card = new JSONObject();
                card.put("tplid", 1016);
                card.put("tpln", "表情");
                card.put("action_config", new JSONObject());
                card.put("intent", "");
                card.put("width", data.width);
                card.put("height", data.height);
                card.put("o_width", data.width);
                card.put("o_height", data.height);
                card.put("query", (data.key == null) ? "default ar" : data.key);
                card.put("keyword", (data.key == null) ? "default ar" : data.key);
                card.put("body_content", "\n");
                card.put("pic", data.url);
                card.put("share_pic", data.url);
                card.put("original_pic", data.url);

                JSONObject shareInfo = new JSONObject();
                shareInfo.put("image", data.url);
                card.put("share_info", shareInfo);
                boolean isLocal = data.isLocal;
                cardBean = new CardBean("1016", isLocal, card);
            } catch (JSONException ignore) {
            }
        }
        return cardBean;
    }

    private void searchCards(String keyword, List<CardBean> local, Callback<CardBean[]> callback) {
        cardBeanManager.loadMoreCards(3, -1, this.keyword, false, false, local, callback);
    }

    private boolean isNotNull(Object object) {
        return object != null;
    }

    private boolean hasFlag(int flag) {
        return (cardType & flag) != 0;
    }

    private CardFragment.OnCardClickListener createCardClickListener() {
        return new CardFragment.OnCardClickListener() {
            @Override
            public void onCardClick(CardBean cardBean, int pos) {
                // The more card closes this card and carries the search on elsewhere. It opens the
                // browser with the keyword when neither the search candidate nor the search
                // service is available, and otherwise posts a switch to the search service.
                if (CardUtils.isMoreCard(cardBean)) {
                    ActionLogger.getInstance().logAction(558);
                    //点击【更多】按钮
                    remove();
                    if (!Global.imeService.isSearchCandAvailable()
                            && !Global.imeService.isSearchServiceOn()) {
                        BrowseParam.Builder builder = new BrowseParam.Builder(0)
                                .setKeyword(keyword)
                                .setName(Global.appName);
                        IntentManager.startBrowse(Global.imeService, builder.build());
                    } else {
                        post(new Runnable() {
                                @Override
                                public void run() {
                                    Global.imeService.goToSearchService(new SearchServiceCandStateConfiguration.Builder()
                                                    .setContent(keyword).setType(3).setAutoFocus(false).build()
                                    );
                                }
                            }
                        );
                    }
                } else {
                    // Any other card confirms the command; with a "get" intent the composing text
                    // is also cleared.
                    onConfirm();
                    if (composing)
                        Global.imeService.getCurrentInputConnection().setComposingText("", 0);
                }
            }
        };
    }

    private void parseAction(EmotionNluElement element) {
        // A null element or any other intent leaves composing false.
        if (element != null && "get".equals(element.getIntent()))
            composing = true;
    }

    @Override
    protected void release() {
        removeAllViews();
        // Finishes the composing text so the input connection is not left mid-composition once the
        // card goes away.
        if (composing)
            Global.imeService.getCurrentInputConnection().finishComposingText();
        if (isNotNull(voiceFragment)) voiceFragment.release();
    }

    @Override
    public int getComposingTextOperationResult() {
        // Returns 1 when the intent was "get", otherwise 0.
        return composing ? 1 : 0;
    }

    @Override
    public int getCommandType() {
        return 2;
    }

    /**
     * Builds a readable list of the set bits for toString; bits other than 4, 64, 512 and 1024 are
     * not listed.
     */
    private String getTypeInfo() {
        StringBuilder typeInfo = new StringBuilder();
        if (hasFlag(4)) {
            typeInfo.append(" 表情指令 ");
        }
        if (hasFlag(64)) {
            typeInfo.append(" emoji、颜文字 ");
        }
        if (hasFlag(512)) {
            typeInfo.append(" AR表情指令 ");
        }
        if (hasFlag(1024)) {
            typeInfo.append(" AR表情联想 ");
        }
        return typeInfo.toString();
    }

    @Override
    public String toString() {
        return "EmotionAssociationCard{" +
                "mKeyword='" + keyword +
                '\'' + "mCardType='" + getTypeInfo() +
                '\'' +
                '}';
    }
}
