/*
 * A text button that withdraws one published AR emoji. It styles itself with the item button
 * background and the cancel-publish label. On a tap it tells the remove listener, then asks
 * AREmojiManager to delete the emoji whose id was given through setEmojiId for the current
 * account. The result arrives in a callback: success is broadcast through LifeManager as a
 * CANCEL_PUBLISH event, and failure shows a short toast.
 */
package com.baidu.input.emotion.type.ar.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import android.support.v4.content.ContextCompat;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.type.ar.base.basemodel.ArBaseModel;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeEvent;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.utils.ARAccountManager;

public class CancelPublishView extends AppCompatTextView implements View.OnClickListener {

    private onCancelClick removeListener;
    private Context context;
    private long emojiId;

    public CancelPublishView(Context context) {
        super(context);
        init(context);
    }

    public CancelPublishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CancelPublishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // setBackground exists only from API 16 (Jelly Bean), so older devices take the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ar_item_btn_bg));
        } else {
            setBackground(ContextCompat.getDrawable(context, R.drawable.ar_item_btn_bg));
        }
        setText(getResources().getString(R.string.ar_cancel_publish));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ToastUtil.showText(context, "ADD", Toast.LENGTH_SHORT);
        // The listener runs before the delete request is even sent, so it cannot know whether the
        // cancel will succeed.
        if (removeListener != null) {
            removeListener.onCancel(this);
        }
        // A fresh model is built on each click and captures the emoji id at that moment; if
        // setEmojiId was never called the id is 0.
        new CancelUploadedModel(context, emojiId).loadData();
    }

    public void setEmojiId(long emojiId) {
        this.emojiId = emojiId;
    }

    static class CancelUploadedModel extends ArBaseModel {
        private Context context;
        private long emojiId;

        CancelUploadedModel(Context context, long emojiId) {
            this.context = context;
            this.emojiId = emojiId;
        }

        @Override
        public void loadData() {
            // The id goes out as a decimal string together with the current account uid, and the
            // callback's boolean says whether the delete worked.
            AREmojiManager.getInstance(Emotion.getAppContext()).deleteOnlineEmojis(String.valueOf(emojiId), ARAccountManager.getUid(), deleted -> {
                if(deleted) {
                    LifeManager.getInstance().dispatchEvent(LifeEvent.AREvent.CANCEL_PUBLISH);
                } else {
                    ToastUtil.showTextRes(context, R.string.cancel_publish_fail_tip, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    public interface onCancelClick {
        void onCancel(View v);
    }

    public void setRemoveListener(onCancelClick removeListener) {
        this.removeListener = removeListener;
    }
}
