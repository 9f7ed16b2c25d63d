package com.baidu.input.ime.voicerecognize.command;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.voicerecognize.voicecard.BaseVoiceCard;

/**
 * A voice card that answers an NLU result. execute builds it (background, header, content),
 * showCard puts it on screen, and dismiss, remove or the card's own buttons take it away.
 * commandFlag tells the kind of card, cardType what an emotion card shows.
 */
public abstract class BaseVoiceCardCommand extends BaseVoiceCard implements NluResultCommand {
    protected final Context mContext;
    protected final Rect mInitialRect;
    protected final NluResultCommand.CommandFunction commandFunction;
    protected int commandFlag;
    protected int cardType;

    public BaseVoiceCardCommand(Rect rect, Context context, ViewGroup container,
                                NluResultCommand.CommandFunction function) {
        super(context, rect, container);
        mContext = context;
        mInitialRect = rect;
        commandFunction = function;
    }

    @Override
    public void execute() {
        mCancel = false;
        inflateContent();
    }

    @Override
    protected void inflateContent() {
        initBackground();
        initHeaderView();
        inflateView();
        initContentView();
    }

    protected void initBackground() {
        setupBackground();
    }

    protected void initHeaderView() {
    }

    protected void inflateView() {
    }

    protected void initContentView() {
    }

    public void showCard() {
        if (getParent() == null) {
            showOnScreen();
            onCardShown();
        }
    }

    protected void onCardShown() {
    }

    /**
     * An item of the card was tapped; a hook like onCardShown, and empty here. The adapter acts on
     * the tap itself, and a card hands the function only its own result type, as
     * ContactVoiceCard.onQueryResult does.
     */
    public void onCardClicked() {
    }

    public void onConfirm() {
        if (commandFunction != null) {
            commandFunction.trigger();
        }
        remove();
    }

    public void onCancel() {
        remove();
    }

    public void cancel() {
        mCancel = true;
    }

    @Override
    public void dismiss() {
        cancel();
        remove();
    }

    @Override
    public void remove() {
        if (getParent() == mContainer) {
            mContainer.removeView(this);
        }
        release();
    }

    protected boolean isInNightMode() {
        return ImePref.nightMode;
    }

    protected boolean isWhiteMode() {
        return useShadowBorder();
    }
}
