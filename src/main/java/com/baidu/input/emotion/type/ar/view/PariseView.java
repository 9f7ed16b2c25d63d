/*
 * A like button that shows a thumb icon and a count for one ArBaseBean. bindData derives the
 * displayed count and the liked state from the bean. Each tap flips the state and moves the count
 * by one without letting it go below zero. It also saves the choice through AREmojiManager, tells
 * the optional PraiseListener, and stores the bean in LifeManager under its id so other views can
 * pick up the change.
 */
package com.baidu.input.emotion.type.ar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;

public class PariseView extends FrameLayout implements View.OnClickListener {
    private boolean praised;
    private ImageView zanIcon;
    private TextView zanCountView;
    private PraiseListener praiseListener;
    private ArBaseBean bean;
    /**
     * Never shown below zero; both bindData and the unlike path clamp it to 0.
     */
    protected long praiseCount = 0;

    public PariseView(Context context) {
        super(context);
        init(context);
    }

    public PariseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PariseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.ar_parise_layout, this, false);
        zanIcon = view.findViewById(R.id.ar_square_item_zan_icon);
        zanCountView = view.findViewById(R.id.ar_square_item_zan_no);
        view.setOnClickListener(this);
        addView(view);
    }

    /**
     * Must run before any click, since onClick reads the bean's id. A favorite adds one to the
     * bean's count, with negative counts treated as 0: count 5 gives 6 and count -2 gives 1. A
     * non-favorite count of -3 is clamped to 0 and shown as "0".
     */
    public void bindData(ArBaseBean bean) {
        this.bean = bean;
        if (bean.isFavorite()) {
            if (bean.getCount() <= 0) {
                praiseCount = 0 + 1;
            } else {
                praiseCount = bean.getCount() + 1;
            }
        } else {
            praiseCount = bean.getCount();
        }
        if (bean.isFavorite()) {
            praised = true;
            zanIcon.setImageResource(R.drawable.ar_zan_select);
        } else {
            praised = false;
            zanIcon.setImageResource(R.drawable.ar_zan_normal);
        }
        if (praiseCount <= 0) {
            praiseCount = 0;
            zanCountView.setText("0");
        } else {
            zanCountView.setText(String.valueOf(praiseCount));
        }
    }

    @Override
    public void onClick(View v) {
        if (praised) {
            if (zanIcon != null) {
                zanIcon.setImageResource(R.drawable.ar_zan_normal);
            }
            praised = false;
            praiseCount = praiseCount - 1;
            AREmojiManager.getInstance(Emotion.getAppContext())
                    .savePraise(bean.getId(), false);
            // The clamp runs after the praise is saved, so a count already at 0 stays at 0 instead
            // of showing -1.
            if (praiseCount <= 0) {
                praiseCount = 0;
            }
            zanCountView.setText(String.valueOf(praiseCount));
            bean.setSelected(praised);
            if (praiseListener != null) {
                praiseListener.onPraiseChanged(false);
            }
        } else {
            if (zanIcon != null) {
                zanIcon.setImageResource(R.drawable.ar_zan_select);
            }
            praised = true;
            praiseCount = praiseCount + 1;
            AREmojiManager.getInstance(Emotion.getAppContext())
                    .savePraise(bean.getId(), true);
            // Only the like path restores the count view's visibility; the unlike path leaves it
            // as it is.
            if (zanCountView.getVisibility() == GONE) {
                zanCountView.setVisibility(VISIBLE);
            }
            zanCountView.setText(String.valueOf(praiseCount));
            bean.setSelected(true);
            if (praiseListener != null) {
                praiseListener.onPraiseChanged(true);
            }
        }
        // Runs on both paths; RankView reads the bean back from LifeManager by id when its panel
        // closes.
        LifeManager.getInstance().putBean(bean.getId(), bean);
    }

    public void setPraiseListener(PraiseListener listener) {
        this.praiseListener = listener;
    }

    public interface PraiseListener {
        void onPraiseChanged(boolean praised);
    }
}
