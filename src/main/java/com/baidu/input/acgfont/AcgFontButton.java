/*
 * A download button for one font row that draws an install badge for type 1 or, for type 0, a
 * circular progress ring while downloading and a "use" circle otherwise. The adapter binds an
 * AcgFontInfo and calls recoveryState to derive the state from its install status; a download
 * runner then reports through onProcessChanged, which moves the button to downloading (2) or done
 * (5), updates the font's install status and, on failure, shows a toast.
 */
package com.baidu.input.acgfont;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Toast;

import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.pub.Global;

public class AcgFontButton extends DownloadButton implements IAcgFontListener {

    private Context mContext;
    private String errorMessage;
    private AcgFontInfo fontInfo;

    /**
     * Besides storing state and progress, it disables the button only in state 1 and clears the
     * cached icon and hint so drawInstallState2 reloads them; the redraw is posted, so this can be
     * called off the main thread.
     */
    public void setState(int state, int progress) {
        this.state = state;
        super.setEnabled(state != 1);
        this.icon = null;
        this.hint = null;
        this.progress = progress;
        postInvalidate();
    }

    public AcgFontInfo getFontInfo() {
        return fontInfo;
    }

    public void setFontInfo(AcgFontInfo fontInfo) {
        this.fontInfo = fontInfo;
    }

    public AcgFontButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Under an active HwTheme, text and ring colors follow the theme foreground color.
        if (HwTheme.isActive()){
            textColor = ThemeColors.getFgColor();
            roundProgressColor = ThemeColors.getFgColor();
        }
    }

    //UI显示下载错误提示信息
    private void showDownloadError(String key) {
        // The failed font's key is prefixed to the localized download-error text.
        errorMessage = key + mContext.getString(R.string.plugin_download_error);
        if (errorMessage != null) {
            ToastUtil.showText(mContext, errorMessage, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Any other type draws only what the superclass draws.
        if (type == 1) {
            drawInstallState2(canvas);
        } else if (type == 0) {
            drawFromState(canvas);
        }
    }

    private void drawFromState(final Canvas canvas) {
        // State 2 means a download is running; every other state shows the "use" circle.
        if (state == 2) {
            drawCircleProgressStatus(canvas);
        } else {
            drawUseCircle(canvas);
        }
    }

    //处理已下载且显示的是“use”的情况
    private void drawUseCircle(final Canvas canvas) {
        int textColor;
        int progressColor;
        if (isPressed()) {
            textColor = this.pressedTextColor;
            progressColor = pressedProgressColor;
        } else {
            textColor = this.textColor;
            progressColor = roundProgressColor;
        }
        // Clears the background so only the drawn circle shows.
        setBackgroundResource(0);
        final int x = drawRect.centerX();
        final int y = drawRect.centerY();
        // The radius leaves room for the stroke inside the bounds, e.g. a 40 px wide rect with a 4
        // px stroke gives (40 - 4) / 2 = 18.
        final int radiusOfCircle = (int) ((drawRect.right - drawRect.left - strokeWidth) / 2f);
        // The paint is shared with the superclass drawing, so its color, style and stroke width
        // are saved here and restored at the end.
        final int backupColor = paint.getColor();
        final Paint.Style backupStyle = paint.getStyle();
        final float backupWidth = paint.getStrokeWidth();
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(x, y, radiusOfCircle, paint);
        paint.setStyle(backupStyle);
        paint.setColor(progressColor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        textSize = 9 * Global.density;
        paint.setTextSize(textSize);
        final float textWidth = paint.measureText(getResources().getString(R.string.switch_btn_use));
        // Text is centred horizontally by half its measured width; the baseline sits half the text
        // size below centre, raised by one density unit.
        canvas.drawText(getResources().getString(R.string.switch_btn_use), x - textWidth / 2
                , y + textSize / 2 - Global.density, paint);

        paint.setColor(backupColor);
        paint.setStyle(backupStyle);
        paint.setStrokeWidth(backupWidth);
    }

    private void drawInstallState2(final Canvas canvas) {
        switch (state) {
            case 0:
                setBackgroundResource(R.drawable.guide_btef_skin);
                break;
            case 5:
                setBackgroundResource(R.drawable.guide_btef_skin);
                // Icon and hint are loaded once and cached until setState clears them.
                if (icon == null) {
                    icon = getResources().getDrawable(R.drawable.voice_update);
                }
                icon.setFilterBitmap(true);
                icon.setBounds(iconRect);
                icon.draw(canvas);
                if (hint == null) {
                    hint = getResources().getString(R.string.bt_install);
                }
                paint.setColor(Color.WHITE);
                canvas.drawText(hint, textRect.centerX()
                        , textRect.centerY() + paint.getTextSize() * 1f / 3, paint);
                break;
            case 2:
                setBackgroundResource(R.drawable.guide_btef_skin);
                break;
            default:
                break;
        }
    }

    /**
     * 根据字体的安装状态恢复按钮状态
     */
    public void recoveryState() {
        // No bound font, or no status set as for the system font row, leaves the current state
        // untouched.
        if (fontInfo == null || fontInfo.getInstallStatus() == null) {
            return;
        }
        int curState;
        // Installed maps to state 5 and anything else to the initial state 0.
        if (fontInfo.getInstallStatus() == AcgFontInfo.InstallStatus.INSTALL) {
            curState = 5;
        } else {
            curState = 0;
        }
        this.setState(curState);
    }

    @Override
    public void onProcessChanged(AcgFontDownInstallRunner.ErrorType type, int progress, String key) {
        if (type == AcgFontDownInstallRunner.ErrorType.NO_ERROR) {
            // Buttons are recycled across rows, so progress for another font key is ignored.
            if (key == null || !key.equals(fontInfo.fontKey)) {
                return;
            }
            // Only completion reports 100, since the runner caps download progress at 99.
            if (progress == 100) {
                state = 5;
                fontInfo.setInstallStatus(AcgFontInfo.InstallStatus.INSTALL);
            } else {
                state = 2;
                this.progress = progress;
                fontInfo.setInstallStatus(AcgFontInfo.InstallStatus.NO_INSTALL);
            }
            this.setState(state, this.progress);
        } else {
            // On error, a toast names the failed font's key. The button is restored only when the
            // key matches its font.
            if (key != null) {
                showDownloadError(key);
                this.postInvalidate();
            }
            if (fontInfo != null && key.equals(fontInfo.fontKey)) {
                this.recoveryState();
            }
        }
    }

}
