/*
 * Wraps a CardFragment that shows emotion cards in a container of fixed height, and caps how many
 * cards are bound. The constructor works out the inner height and the build parameters once.
 * setCards trims the list with filterCards and passes the binding to the dispatcher supplied by
 * the caller. release drops the fragment, so any later bind does nothing.
 */
package com.baidu.input.ime.voicerecognize.voicecard;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.baidu.input.common.function.Consumer;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.card.CardManager;
import com.baidu.input.ime.searchservice.utils.CardUtils;
import com.baidu.input.ime.searchservice.view.CardBuildParams;
import com.baidu.input.ime.searchservice.view.CardFragment;

class EmotionVoiceFragment {
    private final String keyword;
    private final CardBuildParams buildParams;
    private CardFragment cardFragment;
    private final Context mContext;
    private final ViewGroup container;

    private Consumer<Runnable> dispatcher;

    public EmotionVoiceFragment(Context context, ViewGroup container, int height, String keyword,
                                CardFragment.OnCardClickListener cardClickListener, Consumer<Runnable> dispatch) {
        mContext = context;
        this.keyword = keyword;
        this.container = container;
        dispatcher = dispatch;
        Rect appPadding = CardUtils.getCardPadding(container.getContext());
        // Height left for cards after the container's padding and the app's card padding. Example:
        // 200 with 8 + 8 container padding and 4 + 4 card padding gives 176.
        int cardHeight = height - container.getPaddingTop() - container.getPaddingBottom()
                - appPadding.top - appPadding.bottom;
        CardManager cardManager = CardManager.getInstance(context);
        buildParams = new CardBuildParams();
        buildParams.cardManager = cardManager;
        buildParams.cardClickListener = cardClickListener;
        buildParams.headerCount = 0;
        buildParams.mHeight = cardHeight;
        buildParams.cardType = 1;
        cardFragment = new CardFragment(container, buildParams);
    }

    public void setCards(CardBean[] cardBeans) {
        final CardBean[] filtered = filterCards(cardBeans);
        // Binding goes through the caller's dispatcher, which decides the thread and whether the
        // task runs at all.
        dispatcher.accept(new Runnable() {
            @Override
            public void run() {
                // If release ran before this task, the bind is skipped.
                if (cardFragment != null) {
                    cardFragment.bindCards(3,
                            filtered,
                            keyword);
                }
            }
        });
    }

    /**
     * Caps the list at computeCardCount items. When the last item is a more card, it is moved into
     * the last kept slot so it survives the trim. Example: 15 cards ending in a more card with no
     * AR template keep 11, with slots 0–9 from the input and slot 10 the more card. Null or empty
     * input is returned unchanged.
     */
    private CardBean[] filterCards(CardBean[] cardBeans) {
        if (!CollectionUtil.isArrayEmpty(cardBeans)) {
            CardBean more = cardBeans[cardBeans.length - 1];
            boolean hasMore = more != null && CardUtils.isMoreCard(more);
            boolean hasArTemplate = false;
            for (CardBean cardBean : cardBeans) {
                if (cardBean != null && CardUtils.isArTemplate(cardBean.getTemplateId())) {
                    hasArTemplate = true;
                    break;
                }
            }
            int basicCount = computeCardCount(hasMore, hasArTemplate);
            if (cardBeans.length > basicCount) {
                CardBean[] newArray = new CardBean[basicCount];
                for (int i = 0; i < newArray.length; ++i) {
                    newArray[i] = cardBeans[i];
                }
                if (hasMore) {
                    newArray[newArray.length - 1] = more;
                }
                cardBeans = newArray;
            }
        }
        return cardBeans;
    }

    private int computeCardCount(boolean hasMore, boolean hasArTemplate) {
        // Ten base cards, plus one slot each for a more card and an AR template.
        return 10 + (hasMore ? 1 : 0) + (hasArTemplate ? 1 : 0);
    }


    protected void release() {
        if (cardFragment != null) {
            cardFragment.release();
            cardFragment = null;
        }
    }
}
