/*
 * Drives a compact voice-input area. While no voice session is active, it paints only a language
 * label inside the tiny rect; in translate mode, that label is the source and target languages
 * plus an arrow. Once setVoiceActive(true) sets the visible flag, drawing passes to the parent
 * ImeVoiceAreaHandler. applyConfiguration must run before onDraw, because it builds the paint,
 * text sizes, arrow bitmap and hint delegate that drawing and the recognition callbacks use.
 * Recognition results and errors are sent as text to the TinyVoiceHintDelegate popup, and
 * resetState hides that popup and clears visible.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.popupdelegate.TinyVoiceHintDelegate;
import com.baidu.input.ime.voicerecognize.controller.BasicVoiceLogicController;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

public class TinyVoiceAreaHandler extends ImeVoiceAreaHandler {

    /**
     * Set only through setVoiceActive and cleared by resetState. It decides whether onDraw hands
     * over to the parent or draws the language label, and whether shouldDrawAnim allows animation.
     */
    private boolean visible = false;

    private TinyVoiceHintDelegate hintDelegate;

    /** 精简语音区域 */
    private Rect areaRect2;

    /** 文字与箭头画笔 */
    private Paint paint;

    /** 主文字大小 */
    private int mainTextSize;

    /** 副文字大小 */
    private int subTextSize;

    /** 箭头位图，中英模式用 */
    private Bitmap arrowBitmap;
    /** 箭头矩形，中英模式用 */
    private Rect arrowRect = new Rect();

    public TinyVoiceAreaHandler() {
        super(new BasicVoiceLogicController());
    }

    @Override
    public void applyConfiguration(Configuration configuration) {
        // The active area points at the standard rect before the parent applies the configuration,
        // while the tiny rect is kept here for the label.
        this.areaRect2 = configuration.tinyAreaRect;
        configuration.activeAreaRect = configuration.standardAreaRect;
        super.applyConfiguration(configuration);

        paint = new ImeBasePaint();  // 使用字体
        paint.setTypeface(AcgfontUtils.getTypeface());
        paint.setAntiAlias(true);

        if (areaRect2 != null && !areaRect2.isEmpty()) {
           // Both sizes are capped by the tiny area's height. For example, with scale 2 and a 20
           // px tall area, main is min(28, 16) = 16 and sub is min(24, 10) = 10.
           mainTextSize = (int) Math.min((int) (14.0f * Global.getScale()), (areaRect2.height()) * 0.8f);
           subTextSize = (int) Math.min((int) (12.0f * Global.getScale()), (areaRect2.height()) * 0.5f);

           // extractAlpha keeps only the alpha channel, so the arrow is drawn in the paint's
           // current colour.
           arrowBitmap = BitmapFactory.decodeResource(Global.imeService.getResources(), R.drawable.tiny_language_switch_arrow)
               .extractAlpha();
           if (arrowBitmap != null) {
               int w = arrowBitmap.getWidth();
               int h = arrowBitmap.getHeight();
               int offset = 4;

               // When the keyboard scale differs from the system scale, both sides are multiplied
               // by their ratio and rounded. For example, a 24x24 arrow at scale 1.5 against
               // sysScale 3 becomes 12x12.
               if (Global.sysScale != Global.getScale()) { // 按照高宽等比例来缩放
                   w = (int) (w * Global.getScale() / Global.sysScale + 0.5f);
                   h = (int) (h * Global.getScale() / Global.sysScale + 0.5f);
               }

               // The arrow's top-right corner sits 4 px left of and 4 px below the area's centre,
               // so the arrow lies in the lower-left quadrant.
               arrowRect.right = areaRect2.centerX() - offset;
               arrowRect.left = arrowRect.right - w;
               arrowRect.top = areaRect2.centerY() + offset;
               arrowRect.bottom = arrowRect.top + h;
           }

        } else {
            // With a missing or empty tiny rect the sizes are zeroed, and drawHint2 returns early,
            // so no label is drawn.
            mainTextSize = 0;
            subTextSize = 0;
        }

        // create hint view
        if (hintDelegate == null) {
            // The delegate is created once and reused, but its paint is rebuilt on every
            // configuration.
            hintDelegate = new TinyVoiceHintDelegate(Global.keymapPopupView);
        }
        hintDelegate.initPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isVisible()) {
            super.onDraw(canvas);
        } else {
            drawHint2(canvas);
        }
    }

    @Override
    /**
     * 当前状态是否为正常状态
     */
    protected boolean isIdleState() {
        return getState() == 0;
    }


    @Override
    protected boolean shouldDrawAnim() {
        return visible;
    }

    @Override
    protected void drawIdleState(Canvas canvas) {
        // While inactive, idle and special states draw nothing and instead switch the parent state
        // with setState(5, 0).
        if (!visible) {
            super.setState(5, 0);
        }
    }

    @Override
    protected void drawSpecialState(Canvas canvas) {
        if (!visible) {
            super.setState(5, 0);
        }
    }

    /**
     * The parent's layered drawing is suppressed: base, top layer, hint and bottom layer paint
     * nothing here.
     */
    @Override
    protected void drawBase(Canvas canvas) {
    }

    @Override
    protected void drawTopLayer(Canvas canvas) {
    }

    @Override
    protected void drawHint(Canvas canvas) {
    }

    @Override
    protected void drawBottomLayer(Canvas canvas) {
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        // The overlay step paints nothing itself; it shows the cancel hint through the popup
        // delegate.
        hintDelegate.showCancelHint();
    }

    /**
     * 绘制语音相关视图，显示语种
     */
    private void drawHint2(Canvas canvas) {
        if (areaRect2 == null || areaRect2.isEmpty()) {
            return;
        }

        // The fixed grey goes through the night-mode conversion when night mode is on.
        int color = ImePref.nightMode ? GraphicsLibrary.changeToNightMode(0xFF9EA5B5) : 0xFF9EA5B5;
        paint.setColor(color);

        if (!TranslateManager.getInstance().isTranslateMode()) {
            String hint = getTranslateLanguage();
            int x = areaRect2.centerX();
            // Adding a third of the text size to the centre lowers the baseline so the glyphs look
            // vertically centred. For example, size 16 puts the baseline 5 px below centre.
            int y = areaRect2.centerY() + mainTextSize / 3;

            paint.setTextSize(mainTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(hint, x, y, paint);
        } else {
            // 翻译模式：左右两侧分别绘制源语种与目标语种
            String hint1 = TranslateManager.getInstance().getSourceLanguage();
            String hint2 = TranslateManager.getInstance().getTargetLanguage();
            int mainX = areaRect2.centerX();
            // The source is right-aligned to end at centre x on an upper baseline, and the target
            // is left-aligned from centre x on a lower one. With sub size 12, mainY = cy - 2 + 2 =
            // cy and subY = cy + 12 - 2 - 2 = cy + 8.
            int mainY = areaRect2.centerY() - subTextSize / 6 + 2;
            int subX = areaRect2.centerX();
            int subY = areaRect2.centerY() + subTextSize - subTextSize / 6 - 2;

            paint.setTextSize(subTextSize);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(hint1, mainX, mainY, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(hint2, subX, subY, paint);

            // onReset recycles and nulls the bitmap, so after a reset the arrow is skipped until
            // applyConfiguration decodes it again.
            if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
                canvas.drawBitmap(arrowBitmap, null, arrowRect, paint);
            }
        }
    }

    @Override
    public void onReset() {
        // Releases the arrow bitmap's pixels; drawHint2 tolerates its absence.
        if (arrowBitmap != null) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
    }

    @Override
    public void onGestureEnd() {
        super.onGestureEnd();
        hintDelegate.dismissPopup();
    }

    @Override
    protected void setVoiceActive(boolean active) {
        // The flag is recorded before the parent reacts, so any redraw the parent triggers already
        // sees the new visibility.
        visible = active;
        super.setVoiceActive(active);
    }


    public boolean isVisible() {
        return visible;
    }

    @Override
    public void resetState() {
        super.resetState();
        // The delegate may not exist yet if a reset comes before the first applyConfiguration.
        if (hintDelegate != null) {
            hintDelegate.hide();
        }
        visible = false;
    }

    @Override
    public void onRecognizeError(int errorCode) {
        super.onRecognizeError(errorCode);
        // Only non-empty text from the parent's currentText is shown in the popup, after an error
        // as well as after a finish.
        if (!TextUtils.isEmpty(currentText)) {
            hintDelegate.showHint(currentText);
        }
    }

    @Override
    public void onRecognizeFinish(boolean success, int type, int itemsCount) {
        super.onRecognizeFinish(success, type, itemsCount);
        if (!TextUtils.isEmpty(currentText)) {
            hintDelegate.showHint(currentText);
        }
    }

    @Override
    public void onUpdateRecognizing(boolean finished) {
        super.onUpdateRecognizing(finished);
        // When the update reports finished, the voice_time_out string is shown as a long toast,
        // provided the service exists.
        if (finished && Global.imeService != null) {
            ToastUtil.showTextRes(Global.imeService, R.string.voice_time_out,
                            Toast.LENGTH_LONG);
        }
    }

    public void onHintDismiss() {
    }

    public void stopRecording() {
        // The controller is told true only when the area helper is not currently recognizing.
        logicController.stopRecording(!areaHelper.isRecognizing());
    }
}
