package com.baidu.input.ime.voicerecognize;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.ime.event.OperatingBean;
import com.baidu.input.ime.event.OperatingManager;
import com.baidu.input.ime.voicerecognize.voicecard.OperatingActCard;

/**
 * The one item of an operating activity card: the activity's picture at the card's height. A tap
 * confirms the card, which opens the activity's page.
 */
public class OperatingActCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final OperatingBean bean;
    private final OperatingActCard card;

    public OperatingActCardAdapter(Context context, OperatingBean bean, OperatingActCard card) {
        this.context = context;
        this.bean = bean;
        this.card = card;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int height = card.getRawRequiredHeight() > 0 ? card.getRawRequiredHeight()
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        image.setImageBitmap(BitmapFactory.decodeFile(OperatingManager.getBeanPath((byte) 2, bean.getId())));
        image.setContentDescription(bean.getName());
        image.setOnClickListener(v -> card.onConfirm());
    }

    @Override
    public int getItemCount() {
        return bean == null ? 0 : 1;
    }
}
