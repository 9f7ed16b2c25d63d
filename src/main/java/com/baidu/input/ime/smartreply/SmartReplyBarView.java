/*
 * Draws the smart-reply bar and handles its touches: a list area on the left run by a
 * SmartReplyView, and a close button on the right with a divider bitmap on its left edge. Text
 * colors, sizes and bar colors live in SmartReplyViewParams; updateParams reloads them and passes
 * them to the list view. showResult sets the bar bounds, which builds resources and the list view
 * on first use, then binds the result unless it equals the one bound last. release drops the built
 * pieces so the next setBarRect rebuilds them, and a down-then-up on the button hides every
 * smart-reply view through SmartReplyManager.
 */
package com.baidu.input.ime.smartreply;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.baidu.aiboard.ImeService;
import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cand.fontsize.AcgFontSizeSetting;
import com.baidu.input.ime.cand.fontsize.ClassicFontSizeSetting;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;
import com.baidu.ActionLogger;

public class SmartReplyBarView implements ISmartReplyBar {
    private Context context;

    /**
     * Button width in pixels. It is zero until setBarRect or resetBarRect sets it, and
     * prepareResources treats zero as unset.
     */
    private int buttonWidth;
    private Rect barRect = new Rect();
    private Rect listRect = new Rect();
    private Rect buttonRect = new Rect();// 最右边button的 区域
    private Rect dividerRect = new Rect(); // button 左边的divider
    private Bitmap dividerBitmap;
    private ColorFilter lightColorFilter;
    /**
     * Set by ACTION_DOWN inside buttonRect and cleared only by hide(). It selects the pressed fill
     * in draw and routes the next ACTION_UP to hideAll.
     */
    private boolean pressed = false;
    private ColorFilter pressedColorFilter;
    private Paint paint = new Paint();
    /**
     * Lets ensureInitialized build resources and the list view once. draw does nothing while it is
     * false, and release resets it.
     */
    private boolean initialized = false;
    private SmartReplyView smartReplyView;
    private SmartReplyViewParams viewParams;

    private SmartReplyResult lastResult; // 上次绑定的数据
    /**
     * Null until the first updateParams; refresh skips loadParams while it is null.
     */
    private CandParamWrapper candParamWrapper;

    /**
     * Holds the last param, loader and flag passed to updateParams, so a change in any of them can
     * be detected: param and loader by reference, flag by value.
     */
    public static class CandParamWrapper {
        CandParam param;
        ThemeLoader loader;
        byte flag;

        public CandParamWrapper(CandParam param, ThemeLoader loader, byte flag) {
            this.param = param;
            this.loader = loader;
            this.flag = flag;
        }

        public void update(CandParam param, ThemeLoader loader, byte flag) {
            this.param = param;
            this.loader = loader;
            this.flag = flag;
        }
    }

    /**
     * Theme-derived text colors, sizes and bar colors, shared with SmartReplyView through
     * setParams and refilled by refresh.
     */
    public class SmartReplyViewParams {
        protected StyleParam spCandCell;
        protected int cellW;
        protected int firstGap;
        protected int fontSize;
        protected int candTextHL;
        protected int candTextNM;
        protected int candTextDim;
        protected int pressedTextHL;
        protected int pressedTextNM;
        protected int pressedTextDim;
        private int pressedColor;
        private int dividerColor;
        private int pressedFilterColor;
        private int bgColor;

        /**
         * Font size, gap and cell width come from the candidate style when param carries one. Text
         * colors come from the theme loader when flag > 1 and the loader has flag 1; otherwise
         * they come from root CSS styles referenced by the candidate style. Fields not set here
         * keep their previous values.
         */
        private void loadParams(CandParam param, ThemeLoader loader, byte flag) {
            if (param != null && param.loader != null && param.loader.getStyleParam() != null) {
                short fontStyleId = param.loader.getStyleParam().imageId;
                StyleParam sp = KeymapLoader.rootCss.getStyle(fontStyleId);
                if (sp != null) {
                    // Slide-enabled candidates adjust the style's textSize with
                    // AcgFontSizeSetting, others with ClassicFontSizeSetting.
                    fontSize = (CandHandler.isSlideEnabled(param)
                            ? new AcgFontSizeSetting() : new ClassicFontSizeSetting()).adjustByFontSize(sp.textSize);
                }
                firstGap = param.loader.getStyleParam().gridSpacing;
                cellW = param.loader.getStyleParam().candWidth;
                spCandCell = KeymapLoader.rootCss.getStyle(param.loader.getStyleParam().fontSize);
            }
            // loader is dereferenced whenever flag > 1, so it must be non-null in that case.
            if (flag > 1 && loader.hasFlag(1)) {
                candTextHL = loader.lowKeyColor;
                candTextNM = loader.midKeyColor;
                candTextDim = loader.topKeyColor;
                // Here the highlighted and dim pressed colors equal the unpressed ones; only the
                // normal pressed color differs, taken from keyHighlightColor.
                pressedTextHL = candTextHL;
                pressedTextNM = loader.keyHighlightColor;
                pressedTextDim = candTextDim;
                // Night mode converts all six colors after they are chosen, so the pressed colors
                // copied above are converted from their day values.
                if (ImePref.nightMode) {
                    candTextHL = GraphicsLibrary.changeToNightMode(candTextHL);
                    candTextNM = GraphicsLibrary.changeToNightMode(candTextNM);
                    candTextDim = GraphicsLibrary.changeToNightMode(candTextDim);
                    pressedTextHL = GraphicsLibrary.changeToNightMode(pressedTextHL);
                    pressedTextNM = GraphicsLibrary.changeToNightMode(pressedTextNM);
                    pressedTextDim = GraphicsLibrary.changeToNightMode(pressedTextDim);
                }
            } else if (param != null && param.loader != null && param.loader.getStyleParam() != null) {
                short fontStyle = param.loader.getStyleParam().imageId;
                StyleParam sp = KeymapLoader.rootCss.getStyle(fontStyle);
                // A missing style gives color 0 to both highlighted and normal text.
                if (sp == null) {
                    candTextHL = 0;
                    candTextNM = 0;
                } else {
                    candTextHL = sp.pressedColor;
                    candTextNM = sp.normalColor;
                }

                fontStyle = param.loader.getStyleParam().styleId;
                sp = KeymapLoader.rootCss.getStyle(fontStyle);
                if (sp == null) {
                    candTextDim = 0;
                } else {
                    candTextDim = sp.pressedColor;
                }

                // The style ids read from spacingY and spacingX select the pressed-color styles.
                // When those styles are absent, the pressed colors fall back to the unpressed
                // ones.
                fontStyle = param.loader.getStyleParam().spacingY;
                sp = KeymapLoader.rootCss.getStyle(fontStyle);
                if (sp == null) {
                    pressedTextHL = candTextHL;
                    pressedTextNM = candTextNM;
                } else {
                    pressedTextHL = sp.pressedColor;
                    pressedTextNM = sp.normalColor;
                }

                fontStyle = param.loader.getStyleParam().spacingX;
                sp = KeymapLoader.rootCss.getStyle(fontStyle);
                if (sp == null) {
                    pressedTextDim = candTextDim;
                } else {
                    pressedTextDim = sp.pressedColor;
                }
            }
        }

        /**
         * Keeps bgColor's RGB for pressedColor but only the alpha bits inside 0x32. For example,
         * 0xFF123456 & 0x32FFFFFF = 0x32123456, while an alpha of 0x80 becomes 0x00.
         */
        private void loadColors() {
            bgColor = ThemeColors.computePressedColor();
            pressedFilterColor = ThemeColors.computeFgColor();
            // Fully transparent, so the unpressed button fill leaves nothing visible.
            dividerColor = 0x00000000;
            pressedColor = bgColor & 0x32ffffff;
        }

        /**
         * Reloads params only once updateParams has stored a wrapper; colors are reloaded on every
         * call.
         */
        private void refresh() {
            if (candParamWrapper != null) {
                loadParams(candParamWrapper.param, candParamWrapper.loader, candParamWrapper.flag);
            }
            loadColors();
        }

        public int getCandTextHL() {
            return candTextHL;
        }

        public int getCandTextNM() {
            return candTextNM;
        }

        public int getFirstGap() {
            return firstGap;
        }

        public int getFontSize() {
            return fontSize;
        }

        public StyleParam getSpCandCell() {
            return spCandCell;
        }

        public int getCellW() {
            return cellW;
        }
    }

    /**
     * Only the params holder and paint are created here; the list view and divider are built later
     * by ensureInitialized.
     */
    public SmartReplyBarView(ImeService service) {
        context = service;
        init();
    }

    private void init() {
        viewParams = new SmartReplyViewParams();
        // Replaces the Paint created at the field declaration with an ImeBasePaint.
        paint = new ImeBasePaint();
        paint.setAntiAlias(true);
    }

    /**
     * A simple layout with night mode off counts as plain; this decides whether the divider is
     * tinted.
     */
    private static boolean isPlainTheme() {
        return ServiceLocator3.getState().isSimpleLayout() && !ImePref.nightMode;
    }

    /**
     * prepareResources must run before createView, because createView reads buttonWidth, which
     * prepareResources may set through resetBarRect.
     */
    private void ensureInitialized() {
        if (initialized) {
            return;
        }
        prepareResources();
        createView(buttonWidth);
        initialized = true;
    }

    private void createView(int buttonWidth) {
        listRect.set(barRect.left, barRect.top, barRect.right - buttonWidth, barRect.bottom);
        smartReplyView = new SmartReplyView(context, listRect);
        smartReplyView.setParams(viewParams);
    }

    /**
     * bgColor and pressedFilterColor are read at this point. Colors loaded afterwards do not
     * change the divider tint or the filters until release and a rebuild.
     */
    private void prepareResources() {
        // if barRect is empty, use default size
        if (barRect.isEmpty() || buttonWidth == 0) {
            resetBarRect();
        }

        // Example: screenScale 1.5 with baseScale 1.0 gives a factor of 1.5, so the divider is
        // scaled to 150%. Equal scales skip scaling.
        float resizeFactor = Global.screenScale / Global.baseScale;
        Bitmap divider = null;
        if (isPlainTheme()) {
            divider = BitmapFactory.decodeResource(context.getResources(), R.drawable.smart_reply_divider);
        } else {
            divider = GraphicsLibrary.getBitmapByColor(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.smart_reply_divider), viewParams.bgColor);
        }
        if (resizeFactor != 1.0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(resizeFactor, resizeFactor);
            divider = Bitmap.createBitmap(divider, 0, 0, divider.getWidth(),
                    divider.getHeight(), matrix, true);
        }
        // LightingColorFilter(0, c) multiplies RGB by zero and adds c, so drawn pixels take color
        // c and keep their own alpha.
        lightColorFilter = new LightingColorFilter(0, viewParams.bgColor);
        pressedColorFilter = new LightingColorFilter(0, viewParams.pressedFilterColor);

        dividerBitmap = divider;
    }

    /**
     * The bar runs from rect.left to the screen width, and the button takes whatever lies right of
     * rect.right. For example, secondShort 1080 and rect.right 900 give a buttonWidth of 180.
     */
    public void setBarRect(Rect rect) {
        if (rect == null || rect.isEmpty()) {
            resetBarRect();
        } else {
            barRect.set(rect);
            barRect.right = Global.secondShort;    //screen width
            buttonWidth = barRect.right - rect.right;
            if (buttonWidth <= 0) {
                // When rect reaches the screen edge, 45dp is used, capped at half the bar width.
                // For example, density 3 gives 135 px, but a 200 px bar caps it at 100.
                buttonWidth = Math.min((int) (45.0F * Global.screenDensity), barRect.width() >> 1);
            }
        }

        // layoutViews calls ensureInitialized first, so the first setBarRect also builds
        // resources.
        layoutViews();
    }

    /**
     * Splits the bar into list, button and divider rectangles. The divider sits just left of the
     * button, no wider than the bitmap or the button, and is inset 4dp at top and bottom.
     */
    private void layoutViews() {
        ensureInitialized();

        // list view
        listRect.set(barRect.left, barRect.top, barRect.right - buttonWidth, barRect.bottom);
        if (smartReplyView != null) {
            smartReplyView.setBounds(listRect);
        }

        // right button
        buttonRect.set(barRect.right - buttonWidth, barRect.top,
                barRect.right, barRect.bottom);

        // divider
        int width = Math.min(dividerBitmap == null ? 0 : dividerBitmap.getWidth(), buttonWidth);
        int deflate = (int) (4.0F * Global.screenDensity);
        dividerRect.set(buttonRect.left - width, barRect.top + deflate,
                buttonRect.left, barRect.bottom - deflate);
    }

    /**
     * Default bar: horizontally from coolDownShort to secondShort, vertically from 0 to topOffset,
     * with the 45dp button width capped at half the bar.
     */
    private void resetBarRect() {
        barRect.set(Global.coolDownShort, 0,
                Global.secondShort, Global.topOffset);
        buttonWidth = Math.min((int) (45.0F * Global.screenDensity), barRect.width() >> 1);
    }

    /**
     * Fills the button with the transparent or pressed color, draws the divider, then the list
     * view on top.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!initialized) {
            return;
        }

        if (!pressed) {
            paint.setColor(viewParams.dividerColor);
            canvas.drawRect(buttonRect, paint);
            paint.setAlpha(255);
            paint.setColorFilter(lightColorFilter);
            paint.setColorFilter(null);
        } else {
            paint.setColor(viewParams.pressedColor);
            canvas.drawRect(buttonRect, paint);
            paint.setAlpha(255);
            paint.setColorFilter(pressedColorFilter);
            paint.setColorFilter(null);
        }

        // In the plain theme the divider is drawn with no paint, so it keeps its own colors.
        if (isPlainTheme()) {
            canvas.drawBitmap(dividerBitmap, null, dividerRect, null);
        } else {
            paint.setColorFilter(lightColorFilter);
            canvas.drawBitmap(dividerBitmap, null, dividerRect, paint);
            paint.setColorFilter(null);
        }
        smartReplyView.draw(canvas);
    }

    /**
     * While not pressed, events go to the list view, except an ACTION_DOWN outside the list area,
     * which returns false and is not consumed. While pressed, an ACTION_UP logs action 652 and
     * hides all views, and any other event returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (buttonRect.contains(x, y) && action == MotionEvent.ACTION_DOWN) {
            pressed = true;
        } else if (action == MotionEvent.ACTION_UP && pressed) {
            ActionLogger.getInstance().addCount(652);
            SmartReplyManager.getInstance().hideAll();
            return true;
        } else if (!pressed) {
            pressed = false;
            if (!listRect.contains(x, y) && action == MotionEvent.ACTION_DOWN) { // 按在别的区域
                ret = false;
            } else {
                return smartReplyView.onTouchEvent(event);
            }
        } else if (pressed) {
            return false;
        }

        return ret;
    }

    /**
     * Clears the pressed state, so the next draw uses the unpressed fill.
     */
    public final void hide() {
        pressed = false;
        if (smartReplyView != null) {
            smartReplyView.hide();
        }
    }

    /**
     * Drops the bitmap and list view; the next setBarRect rebuilds them through ensureInitialized.
     * viewParams is kept; lastResult is cleared so the next result is bound again.
     */
    public void release() {
        dividerBitmap = null;
        smartReplyView = null;
        lastResult = null;
        initialized = false;
    }

    /**
     * A null or empty result resets the manager instead of drawing. A result equal to the last
     * bound one is skipped entirely, including the bounds update.
     */
    public void showResult(SmartReplyResult result, Rect barRect) {
        if (isValidResult(result)) {
            if (lastResult == null || !lastResult.equals(result)) {                   // 去重, 避免view刷新
                setBarRect(barRect);
                bindResult(result);
            }
        } else {
            SmartReplyManager.getInstance().reset();
        }
    }

    /**
     * Params are reloaded only when the wrapper is new or any of param, loader or flag differs.
     * The list view still receives viewParams on every call once it exists.
     */
    public void updateParams(CandParam param, ThemeLoader loader, byte flag) {
        if (candParamWrapper != null) {
            if (param != candParamWrapper.param || loader != candParamWrapper.loader
                    || flag != candParamWrapper.flag) {
                candParamWrapper.update(param, loader, flag);
                viewParams.refresh();
            }
        } else {
            candParamWrapper = new CandParamWrapper(param, loader, flag);
            viewParams.refresh();
        }
        if (smartReplyView != null) {
            smartReplyView.setParams(viewParams);
        }
    }

    /**
     * Valid only when non-null and its visible contents are not empty.
     */
    private boolean isValidResult(SmartReplyResult result) {
        return result != null && !result.isVisibleContentsEmpty();
    }

    /**
     * smartReplyView is non-null here because showResult calls setBarRect first, which runs
     * ensureInitialized.
     */
    private void bindResult(SmartReplyResult result) {
        smartReplyView.setResult(result);
        lastResult = result;
    }
}
