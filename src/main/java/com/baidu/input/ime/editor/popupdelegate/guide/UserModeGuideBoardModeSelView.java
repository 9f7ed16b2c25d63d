/*
 * A custom View that draws one mode card, classic (0) or acg (1): a keyboard preview, a
 * description line and a rounded action button, plus a download-progress overlay for acg. The
 * layout rectangles are computed once, on the first draw, from the measured size. A touch released
 * inside the button reports the mode to parentView.guideHandler when it differs from the stored
 * preference and the compat state allows it; otherwise a toast explains why not. Outside callers
 * drive the overlay through onProgress and onCancel, which repaint via postInvalidate.
 */
package com.baidu.input.ime.editor.popupdelegate.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.SkinCompatHelper;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.ACGDownLoadHelper;
import com.baidu.util.GraphicsLibrary;
import com.baidu.ActionLogger;

public class UserModeGuideBoardModeSelView extends View {
    private Paint paint;

    private int mHeight;
    private int mWidth;

    // 0 classic, 1 acg
    private int mMode = 0;
    private static int backgroundColor = Color.WHITE;
    /**
     * Evaluated once at class load: the theme's foreground color when HwTheme is enabled,
     * otherwise a fixed blue.
     */
    private final static int selectedColor = HwTheme.isEnabled() ? ThemeColors.getFgColor() : 0xFF2181D9;
    private Rect keyboardRect;
    private Rect descRect;
    private RectF buttonRect;
    /**
     * Set on the first draw; until then buttonRect is null and touches are not consumed.
     */
    private  boolean viewInitialized = false;

    private ImeBasePaint textPaint;
    private Drawable progressDrawable;
    private Rect progressRect;
    private boolean progressing = false;

    private UserModeGuideView parentView;
    /**
     * Download percentage, 0 to 100; the overlay width and its label scale with it.
     */
    private  int progress ;
    /**
     * Set by onCancel so that late progress reports are dropped; a later accepted button press
     * clears it.
     */
    private boolean cancelled = false;
    private BitmapDrawable classicKeyboardDrawable;
    private BitmapDrawable acgKeyboardDrawable;
    private LightingColorFilter colorFilter;
    private String acgDescription;
    private String acgDownloadingDescription;
    private String classicDescription;
    private BitmapDrawable playDrawable;
    private float sizeTextWidth;
    private float descTextWidth;
    private String acgSizeText;
    private Rect sizeRect;

    public UserModeGuideBoardModeSelView(Context context,UserModeGuideView parent,int mode) {
        super(context);
        paint = new ImeBasePaint();
        parentView = parent;
        mMode = mode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size feeds initView. Because initView runs only once, later size changes do
        // not move the rectangles.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    private void initView(){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.user_mode_guide_board_play);
        playDrawable = new BitmapDrawable(getResources(), bitmap);

        // A multiply-only lighting filter: white changes nothing in day mode, and the
        // night-adjusted white darkens the keyboard previews.
        colorFilter = new LightingColorFilter(adjustColor(Color.WHITE), 0x000000);

        // The button is inset by 93 scaled units on each side and spans 79% to 94% of the height.
        // For example, a height of 400 gives top 316 and bottom 376.
        buttonRect = new RectF(Global.getScale() * 93f,mHeight - mHeight * 0.21f,mWidth - Global.getScale() * 93f,mHeight - mHeight * 0.06f);
        // The keyboard area ends 14% of the height above the button, and the description band
        // takes the next 6%. With a height of 400 that is 316 - 56 = 260, so the band runs from
        // 260 to 284.
        int keyboardRectBottom = (int) (buttonRect.top - mHeight * 0.14f);
        keyboardRect = new Rect(0,0,mWidth,keyboardRectBottom);
        descRect = new Rect(0,keyboardRect.bottom,mWidth,(int)(keyboardRect.bottom + mHeight * 0.06f));
        progressRect = new Rect();

        textPaint = new ImeBasePaint();
        // Label size is 13 scaled units, capped at 80% of the button height so the text fits.
        textPaint.setTextSize(Math.min(Global.getScale() * 13f,buttonRect.height() * 0.8f)); //middle size font
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);

        acgDescription= getResources().getString(R.string.usermode_guide_skin_decription_acg);
        acgDownloadingDescription = getResources().getString(R.string.usermode_guide_skin_decription_acg_downing);
        classicDescription= getResources().getString(R.string.usermode_guide_skin_decription_classic);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        // Repaints only the drawable's bounds instead of the whole view.
        invalidate(drawable.getBounds());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBoard(canvas);
        if(progressing){
            drawProgress(canvas);
        }
    }

    private void drawBoard(Canvas canvas) {
        if(!viewInitialized){
            initView();
            viewInitialized = true;
        }
        canvas.drawColor(adjustColor(backgroundColor));

        paint.setAntiAlias(true);

        // Each keyboard bitmap is decoded and filtered the first time its mode is drawn, then
        // cached.
        if (mMode == 1) {
            if (acgKeyboardDrawable == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.user_mode_guide_board_keyboard_acg);
                acgKeyboardDrawable = new BitmapDrawable(getResources(),bitmap);
                acgKeyboardDrawable.setColorFilter(colorFilter);
            }
            GuideUtils.drawBitmapFitted(canvas, acgKeyboardDrawable, keyboardRect);
        } else {
            if (classicKeyboardDrawable == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.user_mode_guide_board_keyboard_classic);
                classicKeyboardDrawable = new BitmapDrawable(getResources(),bitmap);
                classicKeyboardDrawable.setColorFilter(colorFilter);
            }
            GuideUtils.drawBitmapFitted(canvas, classicKeyboardDrawable, keyboardRect);
        }

        // The description is drawn with this size and color. drawButton then switches the paint to
        // the white label size, so the description must be drawn before the button.
        paint.setTextSize(Global.getScale() * 11f);
        paint.setColor(adjustColor(0xFF778299));

        if (mMode == 1) {
            drawActionButton(canvas);
        } else {
            GuideUtils.drawTextCenteredInRect(canvas, classicDescription, descRect, paint);
            drawButton(canvas);
            GuideUtils.drawTextCenteredInRectF(canvas, getResources().getString(R.string.user_mode_guide_use), buttonRect, paint);
        }
    }

    /**
     * Fills the rounded button, then leaves the paint set to white at label size for the text that
     * the caller draws next.
     */
    private void drawButton(Canvas canvas) {
        paint.setColor(adjustColor(selectedColor));
        canvas.drawRoundRect(buttonRect, Global.getScale() * 4f, Global.getScale() * 4f, paint);
        paint.setTextSize(Math.min(Global.getScale() * 13f, buttonRect.height() * 0.8f));
        paint.setColor(adjustColor(Color.WHITE));
    }

    private void drawActionButton(Canvas canvas){
        // getAcgGuideMode picks the state from the mode, completion (progress == 100) and whether
        // a download is running. Case 3 shows the size and an update label, 1 shows the size and a
        // download label, and 2 shows the downloading text with an empty label under the overlay;
        // any other value shows the use label.
        int guideMode = GuideUtils.getAcgGuideMode(mMode, progress == 100, progressing);
        switch (guideMode) {
            case 3:
                drawAcgSize(canvas);
                drawButton(canvas);
                GuideUtils.drawTextCenteredInRectF(canvas, getResources().getString(R.string.update), buttonRect, paint);
                break;
            case 2:
                GuideUtils.drawTextCenteredInRect(canvas, acgDownloadingDescription, descRect, paint);
                drawButton(canvas);
                GuideUtils.drawTextCenteredInRectF(canvas, "", buttonRect, paint);
                break;
            case 1:
                drawAcgSize(canvas);
                drawButton(canvas);
                GuideUtils.drawTextCenteredInRectF(canvas, getResources().getString(R.string.download), buttonRect, paint);
                break;
            default:
                GuideUtils.drawTextCenteredInRect(canvas, acgDescription, descRect, paint);
                drawButton(canvas);
                GuideUtils.drawTextCenteredInRectF(canvas, getResources().getString(R.string.user_mode_guide_use), buttonRect, paint);
                break;

        }
    }

    private void drawAcgSize(Canvas canvas){
        // The size note appears only when a cached bean with a non-empty size exists; otherwise
        // the description is simply centered.
        if(ACGDownLoadHelper.getCachedBean() != null && !TextUtils.isEmpty(ACGDownLoadHelper.getCachedBean().size)){
            acgSizeText = getResources().getString(R.string.usermode_guide_acg_size,ACGDownLoadHelper.getCachedBean().size);

            // Both widths are measured once, with the 11-unit description paint, and then reused.
            if(sizeTextWidth == 0){
                sizeTextWidth = paint.measureText(acgSizeText);
                descTextWidth= paint.measureText(acgDescription);
            }

            if(sizeRect == null){
                sizeRect = new Rect(((int) (mWidth + descTextWidth) >>1)+4,
                        descRect.bottom,descRect.right, descRect.top);
            }
            // descRect.left is shifted temporarily to draw the description left-aligned. For
            // example, a width of 1000 and a size text of 300 give (700 >> 1) + 4 = 354. It is
            // reset to 0 below because other draw paths share this rectangle.
            descRect.left = ((int) (mWidth - sizeTextWidth)>>1)+4;

            GuideUtils.drawTextLeftInRect(canvas, acgDescription, descRect, paint);

            // The caller's color and size are saved so the smaller grey size text does not change
            // the button drawing that follows.
            int tmpColor = paint.getColor();
            float tmpTextSize = paint.getTextSize();
            paint.setColor(Color.parseColor("#FFA9ADB5"));
            paint.setTextSize(9f*Global.getScale());
            GuideUtils.drawTextLeftInRect(canvas, acgSizeText, sizeRect, paint);

            descRect.left =0;

            paint.setColor(tmpColor);
            paint.setTextSize(tmpTextSize);
        }else{
            GuideUtils.drawTextCenteredInRect(canvas, acgDescription, descRect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is acted on, but every event is consumed once initialized so the view
        // keeps receiving the gesture.
        if(viewInitialized) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    onButtonClick(event.getX(), event.getY());
                    break;
            }
            return true;
        }else{
            return false;
        }
    }

    private void onButtonClick(float x,float y){
        if(buttonRect.contains(x,y)){
            // Pressing the card of the mode already stored under key 218 does nothing.
            if (mMode != PreferenceManager.defaultPreference.getInt(218, 0)) {
                int intlState = SkinCompatHelper.getCompatState();
                // Compat state 0 lets the selection through; it also clears cancelled so new
                // progress reports are accepted again.
                if (intlState == 0) {
                    cancelled = false;
                    parentView.guideHandler.onModeSelected(mMode);
                    if (mMode == 0){
                        ActionLogger.getInstance().logAction(330);
                        if (Global.processType == 3) {
                            ActionLogger.getInstance().logAction(374);
                        } else if(Global.processType == 1) {
                            ActionLogger.getInstance().logAction(386);
                        }
                    } else {
                        ActionLogger.getInstance().logAction(332);
                        if (Global.processType == 3) {
                            ActionLogger.getInstance().logAction(376);
                        } else if(Global.processType == 1) {
                            ActionLogger.getInstance().logAction(388);
                        }
                    }
                } else {
                    // A non-zero compat state blocks the switch. Classic shows an already-applied
                    // toast; acg names the current language when the state is 1 and a fixed target
                    // string otherwise.
                    if (mMode == 0) {
                        ToastUtil.showTextRes(getContext(), R.string.usermode_guide_toast_classic_applied, Toast.LENGTH_SHORT);
                        if (Global.processType == 3) {
                            ActionLogger.getInstance().logAction(376);
                        } else if(Global.processType == 1) {
                            ActionLogger.getInstance().logAction(388);
                        }
                    } else {
                        String targetName;
                        if (intlState == 1) {
                            Language target = LanguageManager.getInstance().getCurrentLanguage();
                            targetName = LanguageManager.getInstance().getDisplayName(target);
                        } else {
                            targetName = getResources().getString(R.string.intl_hint_target_zycj);
                        }
                        String toastHint = getResources().getString(R.string.intl_hint_not_allow_acg, targetName);
                        ToastUtil.showText(getContext(), toastHint, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    /**
     * Every drawn color passes through here, so night mode is applied to all of them.
     */
    public int adjustColor(int color) {
        if (ImePref.nightMode) {
            return GraphicsLibrary.changeToNightMode(color);
        } else {
            return color;
        }
    }

    /**
     * Changes which card is drawn and repaints.
     */
    public void setMode(int mode){
        mMode = mode;
        invalidate();
    }

    /**
     * Draws the overlay over the button from its left edge. For example, an 800 px wide button at
     * progress 25 gets a 200 px bar; the bottom is extended 3 px, and the label baseline is
     * lowered by a third of the text size to center it.
     */
    protected void drawProgress(Canvas canvas){
        if(progressDrawable == null){
            progressDrawable = getResources().getDrawable(R.drawable.theme_mark_background_other);
        }

        progressDrawable.setFilterBitmap(true);
        progressRect.set((int)buttonRect.left,(int)buttonRect.top,
                (int)(buttonRect.left + buttonRect.width() * progress / 100f),(int)buttonRect.bottom+3);
        progressDrawable.setBounds(progressRect);
        progressDrawable.draw(canvas);

        textPaint.setColor(Color.parseColor("#FF1B61A2"));
        canvas.drawText(progress + "%",buttonRect.centerX(), buttonRect.centerY() + textPaint.getTextSize() * 1.0f / 3,textPaint);

        // At 100 the overlay is turned off and a repaint is queued, so the next frame shows the
        // completed state.
        if(progress >= 100){
            progressing = false;
            postInvalidate();
        }
    }

    /**
     * Ignored after a cancel; a repeated value causes no repaint. postInvalidate lets this run
     * from any thread.
     */
    public void onProgress(int newProgress) {
        if(cancelled){
            return;
        }
        if(progress != newProgress){
            progressing = true;
            progress = newProgress;
            postInvalidate();
        }
    }

    /**
     * Resets progress and hides the overlay; further onProgress calls are dropped until the button
     * is pressed again.
     */
    public void onCancel() {
        cancelled = true;
        progressing = false;
        progress = 0;
        postInvalidate();
    }
}
