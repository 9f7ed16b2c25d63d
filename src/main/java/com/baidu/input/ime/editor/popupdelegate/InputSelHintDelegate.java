/*
 * Shows a one-time hint bubble under a candidate-bar anchor that points the user to input type
 * selection, and picks at most one hint kind when the object is built. The constructor sets
 * hintType in priority order: 2, then 1, then 0, or -1 when none applies. initPaints and initSizes
 * choose the text, updateLayout places a nine-patch background and an inset text box, and
 * drawContent paints them. Drawing schedules a handler message and any touch-down sends it at
 * once; the message records the hint as shown and dismisses the shared popup view.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.baidu.ColorMatrixConstants;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.editor.popupdelegate.guide.GuideUtils;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

public class InputSelHintDelegate extends AbsPopupDelegate {

    private String hintText;
    private Paint paint;
    /**
     * Minimum hint height in raw pixels. updateLayout raises the density-scaled 45 height to at
     * least this, so at density 2 a height of 90 is lifted to 130.
     */
    private static int minHeight = 130;
    private Rect anchorRect;
    private Rect hintRect;
    private Rect textRect;
    private NinePatch bgPatch;
    private boolean active = true;
    /**
     * -1 means no hint applies. drawContent then draws and schedules nothing, and markHintShown
     * stores nothing before dismissing.
     */
    private byte hintType = -1;

    /**
     * Message 0 is the only one handled. It arrives either after the 3 s delay posted by
     * drawContent or at once from onTouchDownAt.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    markHintShown();
                    break;
            }
        }
    };

    public InputSelHintDelegate(KeymapPopupView view) {
        super(view);
        // The checks run in priority order, so when several hints are due only the first is shown
        // and later recorded.
        if (shouldShowEarthHint()) {
            hintType = 2;
        } else if (shouldShowCandHint()) {
            hintType = 1;
        } else if (shouldShowInputTypeHint()) {
            hintType = 0;
        }
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

    @Override
    protected void drawContent(Canvas c) {
        if (hintType >= 0) {
            if (null != bgPatch) {
                if (ImePref.nightMode) {
                    // The night filter is created lazily and kept in KeymapLoader, so it is shared
                    // with other users of that field.
                    if (null == KeymapLoader.colorFilter) {
                        KeymapLoader.colorFilter = new ColorMatrixColorFilter(
                                ColorMatrixConstants.colorMatrix);
                    }
                    paint.setColorFilter(KeymapLoader.colorFilter);
                }
                bgPatch.draw(c, hintRect, paint);
                if (ImePref.nightMode) {
                    // The filter is cleared before the text is drawn, so the text color comes only
                    // from changeToNightMode and is not filtered a second time.
                    paint.setColorFilter(null);
                    paint.setColor(GraphicsLibrary.changeToNightMode(0xff7b8b9e));
                } else {
                    paint.setColor(0xff7b8b9e);
                }
                GuideUtils.drawTextCenteredInRect(c, hintText, textRect, paint);
            }
            // This is posted on every draw while a hint type is set, even when bgPatch is null
            // because no anchor was found. In that case the message only dismisses the popup.
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    protected void onTouchDownAt(int x, int y) {
        // handler is null after releaseResources, so a touch that comes late posts nothing.
        if (null != handler) {
            handler.sendEmptyMessage(0);
        }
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
        // Replaces the default text set in initPaints with the same format string filled with a
        // per-type argument. hintType -1 keeps the default.
        switch (hintType) {
            case 0: {
                hintText = Global.imeService.getResources()
                        .getString(R.string.input_type_sel_pop_txt, "手写、笔画、五笔等");
            } break;
            case 1: {
                hintText = Global.imeService.getResources()
                        .getString(R.string.input_type_sel_pop_txt, "仓颉、注音等");
            } break;
            case 2: {
                hintText = Global.imeService.getResources()
                        .getString(R.string.input_type_sel_pop_txt, "语言与输入方式");
            } break;
        }
    }

    private boolean shouldShowEarthHint() {
        // The earth hint is due only while keymaps can be switched and the earth flag is not yet
        // true. markHintShown case 2 sets that flag.
        return Global.isKeymapSwitchable()
                && !PreferenceManager.mmkvPreference.getBoolean(KEY_EARTH_HINT_LANGUAGE_DOWNLOAD_SHOWN, false);
    }

    private boolean shouldShowCandHint() {
        return false;
    }

    private boolean shouldShowInputTypeHint() {
        // Option 2483 stays 0 until markHintShown case 0 sets it to 1.
        return Global.option.getInt(2483) == 0;
    }

    @Override
    protected void initPaints() {
        hintText = Global.imeService.getResources()
                .getString(R.string.input_type_sel_pop_txt, "手写、笔画、五笔等");
        paint = new ImeBasePaint();
        paint.setAntiAlias(true);
        // The text size is 13 scaled by density, e.g. 26 px at density 2.
        paint.setTextSize(Global.getDensityScale() * 13);
    }

    @Override
    protected void updateLayout() {
        // anchorRect is refreshed only when the candidate view and its handler exist; otherwise
        // the previous value, possibly null, is kept. Types 0 and 1 use the main anchor and type 2
        // the alternate one.
        if (null != Global.imeService.candidateView && null != Global.imeService.candidateView.candHandler) {
            switch (hintType) {
                case 0:
                case 1: {
                anchorRect = Global.imeService.candidateView.candHandler.getAnchorRect(); }
                break;
                case 2: {
                    anchorRect = Global.imeService.candidateView.candHandler.getAltAnchorRect();
                } break;
            }
        }
        if (null != anchorRect) {
            // 获取所有信息
            Bitmap bitmap = BitmapFactory.decodeResource(
                    Global.imeService.getResources(), R.drawable.hint_bg);
            byte[] chunk = bitmap.getNinePatchChunk();
            // Each padding joins two chunk bytes, little-endian, into a 16-bit value. The paddings
            // widen hintRect beyond the text and later inset textRect.
            int drawableLeftPadding = (chunk[12] & 0xff) | ((chunk[13] & 0xff) << 8);
            int drawableRightPadding = (chunk[16] & 0xff) | ((chunk[17] & 0xff) << 8);
            int drawableTopPadding = (chunk[20] & 0xff) | ((chunk[21] & 0xff) << 8);
            int drawableBottomPadding = (chunk[24] & 0xff) | ((chunk[25] & 0xff) << 8);
            bgPatch = new android.graphics.NinePatch(bitmap, chunk, null);
            // 初始化rect
            hintRect = new Rect();
            // This needs both paint and hintText, so initPaints must have run before updateLayout.
            int textWidth = (int) paint.measureText(hintText);
            // Centers the text width plus paddings under the anchor. With anchor centerX 300, text
            // width 200 and paddings of 20 each, the bubble spans 180..420.
            hintRect.left = anchorRect.centerX() - (textWidth >> 1) - drawableLeftPadding;
            hintRect.right = anchorRect.centerX() + (textWidth >> 1) + drawableRightPadding;
            // A bubble wider than the keyboard is clamped to the keyboard's full width, and the
            // correction below then stays zero.
            if (hintRect.width() > Global.keyboardRight - Global.keyboardLeft) {
                hintRect.left = Global.keyboardLeft;
                hintRect.right = Global.keyboardRight;
            }
            // Moves a bubble that sticks out on one side back inside without changing its width.
            // With a keyboard of 0..400, the span 180..420 shifts by -20 to 160..400.
            int correction = 0;
            if (hintRect.left < Global.keyboardLeft) {
                correction = Global.keyboardLeft - hintRect.left;
            } else if (hintRect.right > Global.keyboardRight) {
                correction = Global.keyboardRight - hintRect.right;
            }
            hintRect.offset(correction, 0);
            // The bubble starts 2 px above the anchor bottom, so it overlaps the anchor slightly.
            hintRect.top = anchorRect.bottom - 2;
            hintRect.bottom = hintRect.top + (int) (45 * Global.getDensityScale());
            if (hintRect.height() < minHeight) {
                hintRect.bottom = hintRect.top + minHeight;
            }
            // textRect is the bubble inset by the four paddings, so the centered text stays inside
            // the nine-patch content area.
            textRect = new Rect(hintRect);
            textRect.left += drawableLeftPadding;
            textRect.top += drawableTopPadding;
            textRect.right -= drawableRightPadding;
            textRect.bottom -= drawableBottomPadding;
        }
    }

    @Override
    protected int computeArrowTop(int segTop) {
        return 0;
    }

    @Override
    protected void releaseResources() {
        if (null != hintRect) {
            hintRect = null;
        }
        if (null != anchorRect) {
            anchorRect = null;
        }
        if (null != textRect) {
            textRect = null;
        }
        if (null != paint) {
            paint = null;
        }
        if (null != bgPatch) {
            bgPatch = null;
        }
        // Removing pending messages stops a queued markHintShown from running after release.
        // Nulling the handler makes onTouchDownAt skip.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private static final String KEY_CAND_HINT_LANGUAGE_DOWNLOAD_SHOWN = "KEY_cand_hint_language_download_shown";
    private static final String KEY_EARTH_HINT_LANGUAGE_DOWNLOAD_SHOWN = "KEY_earth_hint_language_download_shown";

    /**
     * Stores the flag for the current hintType so the constructor will not choose that kind again.
     * It then dismisses the global popup view whatever the type.
     */
    private final void markHintShown() {
        switch (hintType) {
            case 0: {
                Global.option.setInt(2483, 1);
            } break;
            case 1: {
                PreferenceManager.mmkvPreference.putBoolean(KEY_CAND_HINT_LANGUAGE_DOWNLOAD_SHOWN, true).apply();
            } break;
            case 2: {
                PreferenceManager.mmkvPreference.putBoolean(KEY_EARTH_HINT_LANGUAGE_DOWNLOAD_SHOWN, true).apply();
            } break;
        }
        if (null != Global.keymapPopupView) {
            Global.keymapPopupView.dismiss();
        }
    }

    @Override
    protected boolean useAltColors() {
        return true;
    }

}
