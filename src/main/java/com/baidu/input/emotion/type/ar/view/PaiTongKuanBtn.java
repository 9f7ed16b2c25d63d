/*
 * A frame that wraps one inflated layout and, when tapped, hides the emoticon panel and opens AR
 * recording with an optional material config. Inside an Activity it starts ARFullRecordActivity
 * directly and passes the config as JSON under the material_config extra. In any other context it
 * asks the emotion manager to open a type, with the same JSON in a Bundle, and selects a tab on
 * the AR candidate view. Callers set the config and material ids through setMaterialId and may
 * register a listener that is told about every tap.
 */
package com.baidu.input.emotion.type.ar.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.db.greendao.gen.MaterialConfig;
import com.baidu.input.emotion.type.ar.armake.view.ARFullRecordActivity;
import com.baidu.input.emotion.type.ar.arview.ArCandLinearChangedView;
import com.baidu.input.emotion.type.ar.arview.make.ArMakeSoftChangeView;
import com.baidu.input.emotion.type.ar.presenter.emoticon.EmoticonPresenter;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.emotion.view.cand.EmotionCandChangedView;

import java.util.ArrayList;
import java.util.List;

public class PaiTongKuanBtn extends FrameLayout implements View.OnClickListener {

    private MaterialConfig materialConfig;
    private List<Integer> materialIds = new ArrayList<>();
    private PaitongkuanClickListener listener;

    public PaiTongKuanBtn(Context context) {
        super(context);
        initView(context, null);
    }

    public PaiTongKuanBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PaiTongKuanBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Delegates to the one-argument constructor, so attrs is null and the default layout is used;
     * the ids are copied into the field list, and a null or empty list leaves it empty.
     */
    public PaiTongKuanBtn(Context context, List<Integer> materialIds) {
        this(context);
        if (!CollectionUtil.isEmpty(materialIds)) {
            this.materialIds.addAll(materialIds);
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaiTongKuanBtn);
        // The pai_type attribute picks the layout: 275 gives the rank layout, 278 the
        // square-detail layout, and any other value, including the -1 default when the attribute
        // is absent, gives the plain square layout.
        int pai = typedArray.getInteger(R.styleable.PaiTongKuanBtn_pai_type, -1);
        typedArray.recycle();
        View view;
        switch (pai) {
            case 275:
                view = LayoutInflater.from(context).inflate(R.layout.ar_rank_paitongkuan, this, false);
                break;
            case 278:
                view = LayoutInflater.from(context).inflate(R.layout.ar_square_detail_paitongkuan, this, false);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.ar_square_paitongkuan, this, false);
                break;
        }
        view.setOnClickListener(this);
        addView(view);
    }

    @Override
    public void onClick(View v) {
        EmoticonPresenter.onHide();
        openRecord();
    }

    /**
     * The config is replaced on every call, even by null, but the ids are replaced only when mIds
     * is non-empty, so passing an empty list keeps the previous ids.
     */
    public void setMaterialId(List<Integer> mIds, MaterialConfig materialConfig) {
        setMaterialConfig(materialConfig);
        if (!CollectionUtil.isEmpty(mIds)) {
            materialIds.clear();
            materialIds.addAll(mIds);
        }
    }

    private void setMaterialConfig(MaterialConfig materialConfig) {
        this.materialConfig = materialConfig;
    }

    public void setListener(PaitongkuanClickListener listener) {
        this.listener = listener;
    }

    private void openRecord() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing activity or a failed AR permission check skips the launch without
            // notice, yet the listener below is still told about the click.
            if (!activity.isFinishing() && ArMakeSoftChangeView.checkArPermission()) {
                Intent intent = new Intent();
                intent.setClass(Global.getAppContext(), ARFullRecordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (materialConfig != null) {
                    intent.putExtra("material_config", materialConfig.toJson());
                }
                activity.startActivity(intent);
            }
        } else {
            Bundle bundle = null;
            if (materialConfig != null) {
                bundle = new Bundle();
                bundle.putString("material_config", materialConfig.toJson());
            }
            // With no Activity to start from, recording opens inside the emotion panel, and the
            // config travels in the Bundle instead of an Intent extra.
            Emotion.getManager().openType(3, 4, false, bundle);
            EmotionCandChangedView emoticonView = EmotionViewFactory.getInstance().createView(ArCandLinearChangedView.class);
            if (emoticonView != null) {
                ((ArCandLinearChangedView) emoticonView).selectTab(4);
            }
        }
        if (listener != null) {
            listener.onPaitongkuanClick(this);
        }
    }

    /**
     * Returns the internal list itself, so callers see later setMaterialId changes.
     */
    public List<Integer> getMaterialIds() {
        return materialIds;
    }

    public interface PaitongkuanClickListener {
        void onPaitongkuanClick(View paitongkuan);
    }
}
