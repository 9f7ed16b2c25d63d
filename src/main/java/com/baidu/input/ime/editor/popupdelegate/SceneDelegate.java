/*
 * Shows a floating label above the keyboard that names the current scene, using a string array
 * indexed by the single scene bit reported by the scene handler. initSizes reads the nine-patch
 * padding. updateLayout then uses it to size the label box from the measured text, adds a hidden
 * MyTextView to the popup, and posts message 0, which reveals the view with an animation either at
 * once or after 800 ms. The two handlers run on the looper of the thread that created the
 * delegate: redrawHandler toggles the static sceneShowing flag, and handler starts the animation
 * or dismisses the popup. releaseResources drops pending messages and nulls both handlers, so the
 * touch code checks them for null.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.baidu.ServiceLocator3;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.pub.Global;

public class SceneDelegate extends AbsPopupDelegate {

    /**
     * Static, so it is shared by every instance; MyTextView.onDraw uses it as the label colour.
     */
    private static final int textColor = Color.parseColor("#5c697a");
    /**
     * Loaded lazily on the first recognised scene value and then cached for all instances until
     * the class is unloaded.
     */
    private static String[] sceneTexts;
    private MyTextView sceneView;

    private Rect textRect;
    /**
     * Filled by initSizes and indexed by updateLayout and onDraw, so initSizes must run before
     * either of them.
     */
    private int[] ninePatchPadding2;

    /**
     * Message 0 can arrive more than once, for example when updateLayout runs again, but the
     * animation starts only the first time for each instance because this flag is never reset.
     */
    private boolean animStarted = false;
    private Handler redrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Message 2 is sent only on the delayed path, so the flag is raised and the
                    // input view redrawn before the label appears 800 ms later.
                    sceneShowing = true;
                    Global.imeService.getKeymapViewManager().getInputView().postInvalidate();
                    break;
                case 3:
                    sceneShowing = false;
                    break;
            }
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!animStarted) {
                        animStarted = true;
                        Animation anim = AnimationUtils.loadAnimation(
                                Global.imeService.getApplicationContext(), R.anim.scene_explicit);
                        // Keeps the view in the animation's end state once it finishes, instead of
                        // snapping back to the start frame.
                        anim.setFillAfter(true);
                        sceneView.setVisibility(View.VISIBLE);
                        sceneView.startAnimation(anim);
                    }
                    break;
                case 5:
                    // Message 5 comes from onTouchDownAt, so any touch on this popup closes it.
                    popupView.dismiss();
                    break;
            }
        }
    };
    /**
     * Static so other code can read it without an instance; messages 2 and 3 and releaseResources
     * are the only writers here.
     */
    public static boolean sceneShowing = false;

    public SceneDelegate(KeymapPopupView popupView) {
        super(popupView);
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    /**
     * Maps a one-bit scene value to an array index, for example 8 gives index 3 and 1024 gives 10.
     * Zero, values with several bits set and higher bits fall to the default and yield an empty
     * string. Both updateLayout and onDraw call this, so the text drawn reflects the scene value
     * at draw time.
     */
    private String getSceneText() {
        int currIdx;
        // The scene type is a bit flag; map it to its index in R.array.scene_explicit
        switch (Global.imeService.sceneHandler.getSceneValue()) {
            case 1:
                currIdx = 0;
                break;
            case 2:
                currIdx = 1;
                break;
            case 4:
                currIdx = 2;
                break;
            case 8:
                currIdx = 3;
                break;
            case 16:
                currIdx = 4;
                break;
            case 32:
                currIdx = 5;
                break;
            case 64:
                currIdx = 6;
                break;
            case 128:
                currIdx = 7;
                break;
            case 256:
                currIdx = 8;
                break;
            case 512:
                currIdx = 9;
                break;
            case 1024:
                currIdx = 10;
                break;
            default:
                currIdx = -1;
                break;
        }
        String res;
        if (currIdx == -1) {
            res = "";
        } else {
            if (sceneTexts == null) {
                sceneTexts = imeService.getResources().getStringArray(R.array.scene_explicit);
            }
            // Requires R.array.scene_explicit to hold at least 11 entries, because index 10 is
            // reachable.
            res = sceneTexts[currIdx];
        }
        return res;
    }

    @Override
    protected void onTouchDownAt(int x, int y) {
        if (redrawHandler != null) {
            // Clears the flag before the dismiss message is queued on the other handler.
            redrawHandler.sendEmptyMessage(3);
        }
        if (handler != null) {
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

    @Override
    protected void onPointerDown(MotionEvent event) {

    }

    @Override
    protected void onTouchMoveAt(int x, int y) {

    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {

    }

    @Override
    protected void onTouchUpAt(int x, int y) {

    }

    @Override
    protected void initSizes() {
        sceneView = new MyTextView(Global.imeService.getApplicationContext());
        sceneView.setBackgroundResource(R.drawable.float_scene);

        Bitmap bmp = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.float_scene);
        // Each padding value below is built from two bytes with the low byte first. The & 0xff
        // mask stops Java's signed bytes from sign-extending, so bytes 0x10 and 0x01 give 16 | 256
        // = 272.
        byte[] chunk = bmp.getNinePatchChunk();
        // Padding read from the nine-patch chunk: [0] left, [1] top, [2] right, [3] bottom
        ninePatchPadding2 = new int[4];
        ninePatchPadding2[0] = ((chunk[12] & 0xff) | ((chunk[13] & 0xff) << 8));
        ninePatchPadding2[2] = ((chunk[16] & 0xff) | ((chunk[17] & 0xff) << 8));
        ninePatchPadding2[1] = ((chunk[20] & 0xff) | ((chunk[21] & 0xff) << 8));
        ninePatchPadding2[3] = ((chunk[24] & 0xff) | ((chunk[25] & 0xff) << 8));

        // The bitmap is decoded only to read the chunk, because the view's background is set from
        // the resource separately, so its pixels can be freed at once.
        bmp.recycle();
    }

    @Override
    protected void initPaints() {

    }

    @Override
    protected void updateLayout() {
        if (textRect == null) {
            textRect = new Rect();
        }
        // The margin is in unscaled units and is multiplied by the scale below. It must match the
        // value used in MyTextView.onDraw, which repeats it for its overflow check.
        int marginLeft = Global.isNarrowLayout ? 5 : 22;
        Paint p = new ImeBasePaint();
        p.setTextSize(12 * Global.getScale());
        Paint.FontMetrics fms = p.getFontMetrics();

        textRect.left = (int) (marginLeft * Global.getScale() + Global.leftPadding);
        // The box top sits 45 * scale above the bottom of the view, after removing the keyboard height
        // and topOffset
        textRect.top = (int) ((getViewHeight() - Global.inputHeight - Global.topOffset - 45 * Global.getScale()));
        // The width is the text width plus the left and right padding plus 8 * scale on each side.
        // With scale 2, a text width of 60 and padding of 10 on each side this gives 60 + 10 + 16
        // + 10 + 16 = 112.
        textRect.right = (int) (textRect.left + p.measureText(getSceneText()) + ninePatchPadding2[0] + 8 * Global.getScale()
                + ninePatchPadding2[2] + 8 * Global.getScale());
        // The height is 8 * scale above and below the text, plus the top and bottom padding, plus
        // the rounded-up font height.
        textRect.bottom = (int) (textRect.top + 2 * 8 * Global.getScale() + ninePatchPadding2[1] + ninePatchPadding2[3]
                + Math.ceil(fms.descent - fms.ascent));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if (params != null) {
            // The right and bottom margins are derived from the view size so that a MATCH_PARENT
            // by WRAP_CONTENT view is squeezed into textRect. Both the top and bottom edges shift
            // down by the bottom padding.
            params.setMargins(textRect.left, textRect.top + ninePatchPadding2[3], getViewWidth() - textRect.right,
                    getViewHeight() - textRect.bottom - ninePatchPadding2[3]);
        }

        // Removing earlier children keeps repeated updateLayout calls from stacking several label
        // views.
        popupView.removeAllViews();
        popupView.addView(sceneView, params);
        // The view stays hidden until message 0 makes it visible and starts the animation.
        sceneView.setVisibility(View.GONE);
        popupView.postInvalidate();

        if (!ServiceLocator3.getState().shouldDelayShow()) {
            handler.sendEmptyMessage(0);
        } else {
            redrawHandler.sendEmptyMessage(2);
            handler.sendEmptyMessageDelayed(0, 800);
        }
    }

    @Override
    protected int computeArrowTop(int bitmapHeight) {
        return 0;
    }

    @Override
    protected void releaseResources() {
        // Clearing the queues stops a delayed message 0 from touching the view after release.
        // Nulling the handlers makes later touch callbacks skip sending.
        handler.removeCallbacksAndMessages(null);
        redrawHandler.removeCallbacksAndMessages(null);
        handler = null;
        redrawHandler = null;
        sceneShowing = false;
    }

    class MyTextView extends View {

        private Paint textPaint = new ImeBasePaint();

        public MyTextView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            textPaint.setColor(textColor);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(12 * Global.getScale());

            String sText = getSceneText();
            int marginLeft = Global.isNarrowLayout ? 5 : 22;
            if (sText != null) {
                // If the text would run past the view width, the font shrinks to 80 percent, so
                // with scale 2 it drops from 24 to 19.2. Only this drawing is affected; the box
                // from updateLayout keeps its width.
                if (marginLeft * Global.getScale() + Global.leftPadding + textPaint.measureText(sText) > getViewWidth()) {
                    final float minSize = 12 * Global.getScale() * 0.8f;
                    textPaint.setTextSize(minSize);
                }
            }

            textPaint.setTextAlign(Paint.Align.CENTER);

            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // With CENTER alignment, x is the centre of the text, placed after the left inner
            // margin and padding. It is measured with the possibly shrunk size.
            float x = (int) (8 * Global.getScale()) + ninePatchPadding2[0] + textPaint.measureText(sText) / 2;
            // The baseline sits after the top inner margin and padding, at half the rounded-up
            // font height, plus half the integer text size, minus the global baseline offset.
            float y = (int) (8 * Global.getScale() + ninePatchPadding2[1] + Math.ceil(fm.descent - fm.ascent) / 2)
                    + ((int) textPaint.getTextSize() >> 1) - Global.textBaselineOffset;

            canvas.drawText(sText, x, y, textPaint);
        }
    }
}
