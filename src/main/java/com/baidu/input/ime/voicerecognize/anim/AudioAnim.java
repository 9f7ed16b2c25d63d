package com.baidu.input.ime.voicerecognize.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * 语音识别时的音量波形动画，画在宿主视图的指定区域内
 */
public class AudioAnim {

    private static final int DEFAULT_COLOR = 0xFF478CFF;
    private static final int BAR_COUNT = 24;
    private static final long FRAME_DELAY = 40L;
    private static final float WHISPER_GAIN = 2f;

    private final byte animRes;
    private final View hostView;
    private final Rect rect;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = new float[BAR_COUNT];
    private int animMode;
    private byte state;
    private float amplitude;
    private int phase;
    private boolean whisper;

    public AudioAnim(Context context, byte animRes, View hostView, Rect rect, float density, int animMode) {
        this.animRes = animRes;
        this.hostView = hostView;
        this.rect = rect;
        this.density = density > 0 ? density : context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        setAnimMode(animMode);
    }

    public void setAnimMode(int animMode) {
        this.animMode = animMode;
        paint.setColor((animMode >>> 24) != 0 ? animMode : DEFAULT_COLOR);
    }

    /**
     * 0 为静止，其余状态播放波形
     */
    public void setState(byte state) {
        this.state = state;
        if (state == 0) {
            amplitude = 0;
        }
        invalidate();
    }

    /**
     * @param level 音量等级 0-100
     */
    public void setVolume(int level) {
        setAmplitude(Math.max(0, Math.min(100, level)) / 100f);
    }

    /**
     * @param db 归一化的音量 0-1，超出部分截断
     */
    public void setAmplitude(float db) {
        amplitude = Math.max(0f, Math.min(1f, whisper ? db * WHISPER_GAIN : db));
        invalidate();
    }

    /**
     * In whisper mode the low voice is drawn louder, so that the waves stay visible.
     */
    public void setWhisper(boolean whisper) {
        this.whisper = whisper;
    }

    /**
     * Whether the waves are playing.
     */
    public boolean isActive() {
        return state != 0;
    }

    public void onDraw(Canvas canvas) {
        if (rect == null || rect.isEmpty()) {
            return;
        }
        float barWidth = (float) rect.width() / (BAR_COUNT * 2 - 1);
        float minHeight = Math.min(2 * density, rect.height());
        float centerY = rect.exactCenterY();
        boolean settling = false;
        for (int i = 0; i < BAR_COUNT; i++) {
            float target = state == 0 ? 0f
                    : amplitude * (float) Math.abs(Math.sin((i + phase) * Math.PI / 8));
            levels[i] += (target - levels[i]) * 0.5f;
            settling |= levels[i] * rect.height() > minHeight;
            float half = Math.max(minHeight, levels[i] * rect.height()) / 2;
            float left = rect.left + i * 2 * barWidth;
            canvas.drawRect(left, centerY - half, left + barWidth, centerY + half, paint);
        }
        if (state != 0 || settling) {
            phase++;
            if (hostView != null) {
                hostView.postInvalidateDelayed(FRAME_DELAY);
            }
        }
    }

    private void invalidate() {
        if (hostView != null) {
            hostView.postInvalidate();
        }
    }

    public void release() {
        state = 0;
        amplitude = 0;
        phase = 0;
    }
}
