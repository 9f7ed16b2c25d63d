/*
 * Checkbox that toggles video sound, with its checked state and background icon following the
 * global voice flag held by VideoPlayerManager. initView reads the attr_type attribute. When it is
 * true, the box syncs to the global flag and listens for its own changes; each change swaps the
 * icon, tells the VoiceListener, then writes the flag back. When attr_type is false, no listeners
 * are attached and onDraw skips the superclass drawing.
 */
package com.baidu.input.emotion.type.ar.base.baseview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.video.VideoPlayerManager;

/**
 * 自定义 视频播放声音开关
 */
public class ARCheckBox extends AppCompatCheckBox implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Comes from attr_type and defaults to true. When false, the box never listens for changes and
     * onDraw skips the superclass drawing.
     */
    private boolean voiceEnabled;
    private VoiceListener voiceListener;

    public ARCheckBox(Context context) {
        this(context, null);
    }

    public ARCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ARCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (voiceEnabled) {
            super.onDraw(canvas);
        }
    }


    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ARCheckBox);
        voiceEnabled = typedArray.getBoolean(R.styleable.ARCheckBox_attr_type, true);
        typedArray.recycle();
        if (voiceEnabled) {
            // setChecked runs here before the change listener is attached, so this initial sync
            // does not reach onCheckedChanged, the VoiceListener or setVoiceEnabled.
            if (VideoPlayerManager.isVoiceEnabled()) {
                setChecked(true);
                setBackgroundResource(R.drawable.icon_voice_open);
            } else {
                setChecked(false);
                setBackgroundResource(R.drawable.icon_voice_close);
            }
            setOnCheckedChangeListener(this);
            setOnClickListener(this);
        }

    }

    /**
     * Re-reads the global flag to pick the icon and leaves the checked state as it is.
     */
    public void resetIcon() {
        if (VideoPlayerManager.isVoiceEnabled()) {
            setBackgroundResource(R.drawable.icon_voice_open);
        } else {
            setBackgroundResource(R.drawable.icon_voice_close);
        }
    }

    public void setVoiceListener(VoiceListener voiceListener) {
        this.voiceListener = voiceListener;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setBackgroundResource(R.drawable.icon_voice_open);
            // The listener is called before VideoPlayerManager is updated, so during the callback
            // isVoiceEnabled still returns the old value.
            if (voiceListener != null) {
                voiceListener.onStateChanged(true);
            }
            VideoPlayerManager.setVoiceEnabled(true);
        } else {
            buttonView.setBackgroundResource(R.drawable.icon_voice_close);
            if (voiceListener != null) {
                voiceListener.onStateChanged(false);
            }
            VideoPlayerManager.setVoiceEnabled(false);
        }
    }

    public interface VoiceListener {
        void onStateChanged(boolean isOpen);
    }
}
