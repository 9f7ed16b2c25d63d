/*
 * Shows a small non-interactive paste bubble near the search editor bar. Tapping it dismisses the
 * popup and sends a paste context-menu action to the current input connection. initSizes creates
 * the image view and its click listener, so it must run before updateLayout, which adds that view.
 * updateLayout sets the text and paint, picks one of two backgrounds by whether the editor cursor
 * offset is positive, tints them in night mode, and positions the view through margins.
 * PasteView.onDraw reads the text, paint and insets set in updateLayout.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.front.utils.ClipUtils;
import com.baidu.input.ime.searchservice.frame.SearchServiceCandState;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

public class SearchEditorPasteDelegate extends AbsPopupDelegate {

    private final int textColor = Color.parseColor("#778398");
    private Paint textPaint;
    private PasteView pasteView;
    private String text;
    private float horizontalPadding;
    private float verticalPadding;
    private float textInset;
    /**
     * Captured once at class load from the global context and used to convert the dp sizes below
     * into pixels.
     */
    private static final DisplayMetrics displayMetrics = Global.getContext().getResources().getDisplayMetrics();

    class PasteView extends ImageView {


        public PasteView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // The label starts at x = textInset. Its baseline is half the rounded-up font height
            // plus the global baseline offset plus verticalPadding.
            canvas.drawText(text, textInset, (float) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) / 2.0 + Global.textBaselineOffset + verticalPadding), textPaint);
        }
    }

    public SearchEditorPasteDelegate(KeymapPopupView popupView) {
        super(popupView);
        textPaint = new ImeBasePaint();
    }

    @Override
    public boolean isInteractive() {
        return false;
    }


    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void onTouchUpAt(int x, int y) {
        // A touch released on the area this delegate handles closes the shared popup, but only if
        // it is showing.
        if (Global.keymapPopupView.isShowing()) {
            Global.keymapPopupView.dismiss();
        }
    }


    @Override
    protected void initSizes() {
        pasteView = new PasteView(Global.getContext());
        pasteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global.keymapPopupView.isShowing()) {
                    Global.keymapPopupView.dismiss();
                }
                // The popup is dismissed first, then the paste is requested through the editor's
                // own context-menu action.
                Global.imeService.getCurrentInputConnection().performContextMenuAction(android.R.id.paste);

                // The event is logged only when the clipboard holds non-empty text.
                if (!TextUtils.isEmpty(ClipUtils.getClipText(Global.getContext()))) {
                    ActionLogger.getInstance().recordEvent(598);
                }
            }
        });
    }

    @Override
    protected void initPaints() {
    }

    @Override
    protected void updateLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(14 * Global.screenScale);
        text = Global.getContext().getResources().getString(R.string.bt_paste);
        horizontalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
        verticalPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
        textInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, displayMetrics);
        float textWidth = textPaint.measureText(text);
        float keyInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, displayMetrics);

        // The offset stays 0 unless the search service is on. In that case the current state is
        // cast to SearchServiceCandState.
        int cursorOffset = 0;
        if (Global.imeService != null && Global.imeService.isSearchServiceOn()) {
            cursorOffset = ((SearchServiceCandState) Global.imeService.getCurentState()).getEditorBar().getCursorOffset();
        }

        // A positive offset selects the pointer-style background and moves the bubble left by
        // textInset. The compound assignment truncates the float back to int, so an offset of 100
        // with textInset 26 px gives 74.
        if (cursorOffset > 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(Global.getContext().getResources(), R.drawable.search_service_paste_pop_bkg);
            if (!ImePref.nightMode) {
                pasteView.setImageBitmap(bitmap);
                textPaint.setColor(textColor);
            } else {
                // In night mode the bitmap is recoloured from the night-mode version of white, and
                // the text colour is converted the same way.
                pasteView.setImageBitmap(GraphicsLibrary.getBitmapByColor(bitmap, GraphicsLibrary.changeToNightMode(Color.WHITE)));
                textPaint.setColor(GraphicsLibrary.changeToNightMode(textColor));
            }
            cursorOffset -= textInset;
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(Global.getContext().getResources(), R.drawable.search_service_paste_ori_bkg);
            if (!ImePref.nightMode) {
                pasteView.setImageBitmap(bitmap);
                textPaint.setColor(textColor);
            } else {
                pasteView.setImageBitmap(GraphicsLibrary.getBitmapByColor(bitmap, GraphicsLibrary.changeToNightMode(Color.WHITE)));
                textPaint.setColor(GraphicsLibrary.changeToNightMode(textColor));
            }
        }
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, displayMetrics);
        // The left margin follows the cursor, and the right margin subtracts the text width, the
        // padding and both insets. Across a keyboardWidthDefault-wide parent this leaves textWidth
        // + 2 * textInset for the bubble. The top margin puts the bubble 80 dp above the
        // keyboard's top edge.
        params.setMargins((int) horizontalPadding + cursorOffset, Global.displayHeight - Global.inputHeight - Global.topOffset - topMargin, (int) (Global.keyboardWidthDefault - textWidth - horizontalPadding - textInset * 2) - cursorOffset, (int) (Global.inputHeight + Global.topOffset - keyInset + topMargin));
        popupView.addView(pasteView, params);
    }

    @Override
    protected int computeArrowTop(int bitmapHeight) {
        return 0;
    }

    @Override
    protected void releaseResources() {
        // Only the view reference is dropped; the paint and text stay for a later updateLayout.
        pasteView = null;
    }
}
