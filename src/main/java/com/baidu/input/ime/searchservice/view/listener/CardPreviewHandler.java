package com.baidu.input.ime.searchservice.view.listener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.input.ai.presenter.CardFragmentPresenter;
import com.baidu.input.ai.view.OnCardTouchListener;
import com.google.gson.JsonArray;

/**
 * Shows a card of a card list in a large preview when it is pressed long.
 */
public abstract class CardPreviewHandler {
    /**
     * The cards' items, in the order of the list.
     */
    protected JsonArray data;
    protected OnPreviewOperateListener mOnPreviewOperateListener;

    public void setData(JsonArray data) {
        this.data = data;
    }

    public void setOnPreviewOperateListener(OnPreviewOperateListener listener) {
        mOnPreviewOperateListener = listener;
    }

    /**
     * A press that stays in place for the long press time opens the preview of the card under it;
     * the rest of that gesture is then kept from the list.
     */
    public OnCardTouchListener createOnCardTouchListener(CardFragmentPresenter presenter) {
        return new OnCardTouchListener() {
            private float downX;
            private float downY;
            private boolean previewShown;
            private Runnable pendingPreview;

            @Override
            public boolean onCardTouch(RecyclerView card, MotionEvent event, int position) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        previewShown = false;
                        cancel(card);
                        pendingPreview = () -> {
                            pendingPreview = null;
                            if (data != null && position >= 0 && position < data.size()) {
                                previewShown = true;
                                showPreviewDialog(position);
                                if (mOnPreviewOperateListener != null) {
                                    mOnPreviewOperateListener.onPreviewResult("preview");
                                }
                            }
                        };
                        card.postDelayed(pendingPreview, ViewConfiguration.getLongPressTimeout());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int slop = ViewConfiguration.get(card.getContext()).getScaledTouchSlop();
                        if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                            cancel(card);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        cancel(card);
                        break;
                    default:
                        break;
                }
                return previewShown;
            }

            private void cancel(RecyclerView card) {
                if (pendingPreview != null) {
                    card.removeCallbacks(pendingPreview);
                    pendingPreview = null;
                }
            }
        };
    }

    protected abstract void showPreviewDialog(int position);

    public void release() {
    }

    /**
     * Told what the user did with a previewed card: "preview", "collect", "send", ...
     */
    public interface OnPreviewOperateListener {
        void onPreviewResult(String operation);
    }
}
