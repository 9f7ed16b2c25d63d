/*
 * Download and install button for a boutique item. It tracks one BoutiqueDetail and follows its
 * progress through IBoutiqueProcessListener callbacks. onProcessChanged maps progress to state 2,
 * completion to state 5, and errors back to the install-status state through recoveryState. Each
 * setState clears the cached icon and hint and schedules a redraw. onDraw then shows any queued
 * error toast and draws a state-specific mark according to the inherited type. Error messages are
 * queued in pendingToast and shown on the next draw.
 */
package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.boutique.BoutiqueDetail;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.layout.store.boutique.process.BoutiqueDownloadInstallRunner;
import com.baidu.input.layout.store.boutique.process.IBoutiqueProcessListener;
import com.baidu.input.layout.widget.DownloadButton;

import java.util.HashMap;

public class BoutiqueStatusButton extends DownloadButton implements
        IBoutiqueProcessListener {

    /**
     * Set by onProcessChanged on a download error and shown once by the next onDraw, then cleared.
     */
    private String pendingToast;

    public static HashMap<String, Integer> stateCache = new HashMap<String, Integer>();
    private BoutiqueDetail boutique;
    private boolean type2;
    private int position = -1;
    private Context mContext;

    public BoutiqueStatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setType(boolean t2) {
        this.type2 = t2;
    }

    public boolean getType() {
        return this.type2;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * State 1 disables the button. Clearing icon and hint makes the drawing code load the drawable
     * and text for the new state instead of reusing the previous one.
     */
    public void setState(int state, int progress) {
        this.state = state;
        super.setEnabled(state != 1);
        icon = null;
        hint = null;
        this.progress = progress;
        postInvalidate();
    }

    public BoutiqueDetail getBoutique() {
        return boutique;
    }

    public void setBoutique(BoutiqueDetail boutique) {
        this.boutique = boutique;
    }

    private void showPendingToast() {
        if (mContext != null && pendingToast != null) {
            ToastUtil.showText(mContext, pendingToast, Toast.LENGTH_SHORT);
            pendingToast = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        showPendingToast();
        super.onDraw(canvas);
        // Type 1 draws the installed-mark style and type 0 the install-circle style; other types
        // draw only what the superclass draws.
        if (type == 1) {
            drawInstalledMark(canvas);
        } else if (type == 0) {
            drawState(canvas);
        }
    }

    private void drawState(Canvas canvas) {
        switch (state) {
            case 5:
                drawInstallCircle(canvas);
                break;
            case 6:
                setBackgroundResource(R.drawable.downloaded_circle);
                break;
            default:
                break;
        }
    }

    /**
     * Draws a stroked circle and a centred install label, then restores the paint's color, style
     * and stroke width for later drawing. The radius keeps the stroke inside drawRect: a width of
     * 100 with a stroke of 4 gives (100 - 4) / 2 = 48.
     */
    private void drawInstallCircle(Canvas canvas) {
        int colorText;
        int colorBg;
        int color;
        if (isPressed()) {
            colorText = pressedTextColor;
            colorBg = pressedProgressColor;

        } else {
            colorText = textColor;
            colorBg = roundProgressColor;
        }

        setBackgroundResource(0);

        int x = drawRect.centerX();
        int y = drawRect.centerY();
        int w = (int) ((drawRect.right - drawRect.left - strokeWidth) / 2.0f);
        color = paint.getColor();
        Paint.Style s = paint.getStyle();
        // This local holds the paint's previous width for the restore below; this.strokeWidth is
        // the field used for the circle.
        float strokeWidth = paint.getStrokeWidth();

        paint.setColor(colorText);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.strokeWidth);
        canvas.drawCircle(x, y, w, paint);

        paint.setStyle(s);
        paint.setColor(colorBg);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Measuring the label lets it be centred horizontally; the baseline sits half the text
        // size below the centre.
        float width = paint.measureText(getResources().getString(
                R.string.bt_install));
        canvas.drawText(getResources().getString(R.string.bt_install), x
                        - width / 2.0f, y + (textSize) / 2.0f,
                paint);

        paint.setColor(color);
        paint.setStyle(s);
        paint.setStrokeWidth(strokeWidth);

    }

    /**
     * States 0 and 2 only set the background. State 6 also draws the downloaded icon and the
     * installed hint, loading each once until setState clears them.
     */
    private void drawInstalledMark(Canvas canvas) {
        switch (state) {
            case 0:
                setBackgroundResource(R.drawable.guide_btef_skin);
                break;
            case 2:
                setBackgroundResource(R.drawable.guide_btef_skin);
                break;
            case 6:
                setBackgroundResource(R.drawable.theme_mark_background);
                if (icon == null) {
                    icon = getResources().getDrawable(
                            R.drawable.theme_mark_downloaded);
                }
                icon.setFilterBitmap(true);
                icon.setBounds(iconRect);
                icon.draw(canvas);
                if (hint == null) {
                    hint = getResources()
                            .getString(R.string.bt_installed);
                }
                paint.setColor(0xFF434343);
                canvas.drawText(hint, textRect.centerX(),
                        textRect.centerY() + paint.getTextSize()
                                * 1.0f / 3,
                        paint);
                break;
        }
    }

    @Override
    protected void drawInstallState(Canvas canvas) {
        setBackgroundResource(R.drawable.guide_btef_skin);
        if (icon == null) {
            icon = getResources().getDrawable(R.drawable.voice_update);
        }
        icon.setFilterBitmap(true);
        icon.setBounds(iconRect);
        icon.draw(canvas);

        if (hint == null) {
            hint = getResources().getString(
                    R.string.bt_install);
        }
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(hint, textRect.centerX(), textRect.centerY()
                + paint.getTextSize() * 1.0f / 3, paint);
    }

    @Override
    public void onProcessChanged(BoutiqueDownloadInstallRunner.ErrorType errorType, final int percent,
                                 String packageName, boolean force) {

        // Callbacks for other packages, or before setBoutique, are ignored, so one listener
        // registry can serve many buttons.
        if (boutique == null || !packageName.equals(boutique.getPackageName())) {
            return;
        }
        if (errorType == BoutiqueDownloadInstallRunner.ErrorType.NO_ERROR) {
            // 100 percent marks the item as INSTALL and shows state 5; for example percent 42
            // shows state 2 with progress 42.
            if (percent == 100) {
                state = 5;
                boutique.setInstallStatus(BoutiqueDetail.InstallStatus.INSTALL);
            } else {
                state = 2;
                this.progress = percent;
            }
            setState(state, progress);
        } else {
            // Only DOWNLOAD_ERROR queues a toast, made from the display name and the error string.
            // postInvalidate makes onDraw show it, and every error then falls back through
            // recoveryState.
            if (boutique.getDisplayName() != null) {
				switch (errorType) {
				case DOWNLOAD_ERROR:
					pendingToast = boutique.getDisplayName()
                            + mContext.getString(R.string.plugin_download_error);
					break;
				default:
					break;
				}
                postInvalidate();
            }

            recoveryState();

        }
    }

    /**
     * Maps install status to a state: INSTALLED gives 6, INSTALL gives 5, anything else gives 0.
     * Nothing changes when there is no boutique or its status is null.
     */
    public void recoveryState() {

        if (boutique != null && boutique.getInstallStatus() != null) {
            int installStatus = boutique.getInstallStatus() == BoutiqueDetail.InstallStatus.INSTALL ?
                     5
                    :
                    0;
            setState(boutique.getInstallStatus() == BoutiqueDetail.InstallStatus.INSTALLED ?
                             6
                            : installStatus);
        }

    }
}
