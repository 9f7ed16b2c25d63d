/*
 * Draws and times two kinds of hint panels in the shared keymap popup view: a short text hint that
 * dismisses itself, and a taller cancel panel with an icon and fixed text. showHint and
 * showCancelHint set the text and mode, then showAt makes this delegate the popup handler and
 * shows the view, or just redraws it when it is already showing at the same height. init2 must run
 * before any drawing because it creates the paint. isInteractive also clears the text, mode and
 * height and cancels a pending dismiss.
 */
package com.baidu.input.gamekeyboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.pub.Global;

public class FloatTinyVoiceHintDelegate extends AbsPopupDelegate{
    public FloatTinyVoiceHintDelegate(KeymapPopupView view) {
        super(view);
    }

    /**
     * Created by init2 and null before it; drawContent relies on it.
     */
    private ImeBasePaint paint;
    /**
     * Decoded in initPaints; may stay null, which drawCancelPanel checks before drawing.
     */
    private Bitmap icon;
    /**
     * Set by init2, cleared by hide and reported by isInteractive.
     */
    private boolean active;
    @Override
    public boolean isInteractive() {
        // After this call getViewHeight returns 0 and any scheduled auto-dismiss is removed.
        hintText=null;
        cancelMode=false;
        popupHeight=0;
        popupView.removeCallbacks(dismissTask);
        return active;
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        // Any touch on the popup closes it.
        popupView.dismiss();
    }

    @Override
    public void drawContent(Canvas canvas) {
        if(cancelMode) {
            drawCancelPanel(canvas);
        }else{
            drawHintPanel(canvas);
        }
    }

    private void drawCancelPanel(Canvas canvas) {
        // Panel is centred in this width. With width 1000 and scale 2, panelWidth is 170 and
        // panelLeft is 500-85=415; width/2 is integer division.
        final int width=Global.secondShort-Global.coolDownShort;

        final float panelWidth=85f*Global.screenScale;
        final float panelLeft=width/2-panelWidth/2;
        final float panelHeight=popupHeight;

        final float radius=5* Global.screenScale;
        paint.setColor(0x7F000000);
        textRect.set(panelLeft,0,panelLeft+panelWidth,panelHeight);
        canvas.drawRoundRect(textRect,radius,radius,paint);

        float textSize=(float)10 * Global.screenScale;
        // Example at scale 2 with panelHeight 170: textSize 20 gives a baseline of 170-3.33-24 ≈
        // 142.67.
        float baseLine=panelHeight-textSize/6-(float)12*Global.screenScale;
        paint.setColor(0xffffffff);
        paint.setTextSize(10* Global.screenScale);
        // The x coordinate is the centre only because init2 sets centre text alignment.
        canvas.drawText(hintText,(Global.secondShort-Global.coolDownShort)/2, baseLine,paint);

        if (icon != null) {
            final float l =width/2-icon.getWidth()/2;
            final float padding=12*Global.screenScale;
            final float textHeight=textSize+padding*2;
            // Centres the icon in the band between the top padding and the text area. At scale 2
            // and height 170: padding 24, textHeight 68, centre (170-68-24)/2+24=63; a 40 px icon
            // gets t=43.
            float t=(popupHeight-textHeight-padding)/2+padding-icon.getHeight()/2;

            // The icon is scaled into the panel when it overflows to the left or to the top
            if(l>=width/2 - panelWidth/2 && t>=0){
                canvas.drawBitmap(icon,l,t,paint);
            }else{
                final float maxIconWidth=panelWidth-padding*2;
                final float maxIconHeight=popupHeight-textHeight-padding*2;
                // The larger ratio makes both sides fit. With maxIconWidth 122 and maxIconHeight
                // 54, a 100x100 icon gives factor ≈1.85 and a 54x54 result.
                final float factor=Math.max(icon.getWidth()/maxIconWidth,icon.getHeight()/maxIconHeight);
                final float fitIconWidth=icon.getWidth()/factor;
                final float fitIconHeight=icon.getHeight()/factor;
                float center=(popupHeight-textHeight-padding)/2+padding;
                // A null source rect draws the whole bitmap scaled into destRect; the edges are
                // truncated to ints.
                Rect destRect=new Rect();
                destRect.left=(int)(width/2-fitIconWidth/2);
                destRect.top=(int) (center-fitIconHeight/2);
                destRect.right=(int)(width/2+fitIconWidth/2);
                destRect.bottom=(int)(center+fitIconHeight/2);
                canvas.drawBitmap(icon,null,destRect,paint);
            }
        }


    }
    private void drawHintPanel(Canvas canvas) {
        // The shared paint's size and colour are set again here because drawCancelPanel leaves its
        // own values behind.
        float textSize=13.5f* Global.screenScale;
        paint.setTextSize(textSize);
        final int width=Global.secondShort-Global.coolDownShort;
        final float padding=10* Global.screenScale;
        float panelWidth=padding*2+paint.measureText(hintText);
        // Oversized text is shrunk so that the text plus both paddings fits the width, and the
        // panel then takes the full width.
        if(panelWidth>width){
            // Example: width 400, padding 20, text measuring 500 gives panelWidth 540; the size is
            // scaled by 360/500=0.72 and the panel becomes 400 wide.
            float textPaddedMaxSize= width-padding*2;
            paint.setTextSize(paint.getTextSize()*textPaddedMaxSize/(panelWidth-padding*2));
            panelWidth=width;
        }
        final float panelLeft=width/2-panelWidth/2;
        final float panelHeight=popupHeight;


        final float radius=5* Global.screenScale;
        paint.setColor(0xb2000000);
        textRect.set(panelLeft,0,panelLeft+panelWidth,panelHeight);
        canvas.drawRoundRect(textRect,radius,radius,paint);
        paint.setColor(0xffffffff);
        // Baseline is the vertical centre plus a third of the local textSize, which is not reduced
        // by the shrink step.
        canvas.drawText(hintText,width/2, panelHeight/2+textSize/3,paint);
    }

    @Override
    public void initSizes() {

    }

    @Override
    public void initPaints() {
        // The only icon drawCancelPanel uses.
        icon= BitmapFactory.decodeResource(Global.imeService.getResources(), R.drawable.tiny_voice_icon_revocation);
    }

    @Override
    public void updateLayout() {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public int computeArrowTop(int originY) {
        return 0;
    }

    @Override
    public int getViewHeight() {
        // The height set by the last showAt, or 0 after isInteractive.
        return popupHeight;
    }

    private String hintText;
    private RectF textRect=new RectF();
    private int popupHeight;
    private boolean cancelMode=false;
    @Override
    public int getBottomOffset() {
        // Hint mode adds a 22*scale gap, and cancel mode adds none. If the popup and gap would
        // pass floatAreaBottom below the float top, the offset becomes top minus height minus
        // 11*scale. Otherwise it is the negated, half-up rounded height plus gap; at scale 2 a 64
        // px hint gives -108.
        float extraOffset=!cancelMode?22*Global.screenScale:0;
        if(popupHeight+extraOffset+FloatModeManager.getTop()>Global.floatAreaBottom){
            return (int)(FloatModeManager.getTop()-popupHeight-22*Global.screenScale/2);
        }else{
            return (int)(popupHeight+extraOffset+0.5f)* -1;
        }
    }

    /**
     * Posted by showAt for auto-dismissing hints; it clears the text and closes the global popup
     * view.
     */
    private Runnable dismissTask=new Runnable(){
        @Override
        public void run() {
            hintText =null;
            Global.keymapPopupView.dismiss();
        }
    };

    public void init2() {
        active=true;
        paint = new ImeBasePaint();
        paint.setTextSize(13.5f * Global.screenScale);
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        // Every x coordinate in the draw methods is the panel centre, which depends on this
        // alignment.
        paint.setTextAlign(Paint.Align.CENTER);
    }
    public void hide(){
        active=false;
        // The view is closed only when this delegate owns it, so another handler's popup on the
        // same view stays open.
        if(popupView.isShowing()&&popupView.getPopupHandler()==this){
            popupView.dismiss();
        }
    }
    public void showHint(String hint){
        hintText =hint;
        cancelMode=false;
        // Hint panel is 32*scale tall and closes itself.
        showAt((int) (32*Global.screenScale),true);
    }

    public void showCancelHint(){
        hintText ="上滑取消";
        cancelMode=true;
        // Cancel panel is 85*scale tall and has no timer, so it stays until dismissed.
        showAt((int)(85*Global.screenScale),false);
    }

    private void showAt(int height,boolean autoDismiss){
        // At the same height only a redraw happens; a different height dismisses the view and
        // shows it again with this handler.
        if(Global.keymapPopupView.isShowing()){
            if(this.popupHeight==height){
                popupView.invalidate();
            }else{
                this.popupHeight =height;
                popupView.dismiss();
                popupView.setPopupHandler(this,(byte)35);
                popupView.show(Global.imeService.getKeymapViewManager().getAnchorView());
                Global.imeService.keymapState.setStateFlag((byte) 6, false);
            }
        }else{
            this.popupHeight =height;
            popupView.setPopupHandler(this,(byte)35);
            popupView.show(Global.imeService.getKeymapViewManager().getAnchorView());
            Global.imeService.keymapState.setStateFlag((byte) 6, false);
        }
        // Removing before re-posting restarts the 2000 ms timer on each hint, and a cancel hint
        // drops a timer left by an earlier hint.
        popupView.removeCallbacks(dismissTask);
        if(autoDismiss) {
            popupView.postDelayed(dismissTask, 2000);
        }
    }

    public void dismissPopup() {
        // Closes the view whatever handler owns it, and leaves active unchanged, unlike hide.
        popupView.dismiss();
    }
}
