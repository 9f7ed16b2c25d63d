/*
 * Shows a two-part search suggestion bubble inside a KeymapPopupView and runs its show and hide
 * timeline. The constructor measures the bubble from the text width and dimension resources, then
 * inflates the layout, gives both halves theme-tinted nine-patch backgrounds, and adds the layout
 * to the popup while it is still invisible. After 100 ms a show animation plays; when it ends the
 * bubble becomes visible and an automatic hide is scheduled 2 s later. Tapping the left half
 * forwards the click to the supplied listener, and tapping the right half logs an event; both then
 * start the hide animation, whose end removes the bubble and dismisses the popup. The canvas and
 * touch hooks are empty, so all visible content and taps belong to the inflated child views.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.pub.Global;
import com.baidu.StatisticsManager2;

public class SearchSuggestBubbleDelegate extends AbsPopupDelegate {
    private View.OnClickListener clickListener;
    private String content;
    private RelativeLayout bubbleLayout;
    private Context mContext;

    /**
     * Left-part width (text plus padding, raised to the minimum) plus the icon width, computed
     * once in measureBubble and reported by getViewWidth.
     */
    private int bubbleWidth;
    private int bubbleHeight;

    /**
     * Non-null only while the layout is attached; dismissBubble clears it, so the removal work
     * runs at most once and releaseResources can tell whether it is still pending.
     */
    private View bubbleView;

    /**
     * Composited backgrounds built by createNinePatch; their bitmaps are recycled and the fields
     * nulled in releaseResources.
     */
    private NinePatch leftPatch;
    private NinePatch rightPatch;

    public SearchSuggestBubbleDelegate(KeymapPopupView popupView, String content, View.OnClickListener clickListener) {
        super(popupView);
        this.content = content;
        this.clickListener = clickListener;
        mContext = popupView.getContext();
        // Must run after content and mContext are assigned, because it measures content with the
        // context's resources and then builds the views.
        measureBubble(popupView);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void measureBubble(KeymapPopupView popupView) {
        int paddingLeft = mContext.getResources().getDimensionPixelSize(
                R.dimen.searchbubble_text_padding_left);
        int paddingRight = mContext.getResources().getDimensionPixelSize(
                R.dimen.searchbubble_text_padding_right);
        int iconWidth = mContext.getResources().getDimensionPixelSize(R.dimen.searchbubble_image_width);
        int textSize = mContext.getResources().getDimensionPixelSize(R.dimen.searchbubble_textsize);
        int minLeftWidth = mContext.getResources().getDimensionPixelSize(R.dimen.searchbubble_min_left_width);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        // The width is truncated to an int before padding is added; for example, 80.6 px of text
        // with paddings of 10 and 12 gives 102.
        int textWidth = (int) paint.measureText(content);
        textWidth += paddingLeft + paddingRight;
        // Narrow text is padded up to minLeftWidth, so the left half never shrinks below it; in
        // the example above, a minimum of 120 turns 102 into 120.
        if (textWidth <= minLeftWidth) {
            textWidth = minLeftWidth;
        }

        bubbleWidth = textWidth;
        // The right-hand icon area adds a fixed width, so only the left half varies with the text.
        bubbleWidth += iconWidth;
        bubbleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.searchbubble_height);

        setupViews();
    }

    @Override
    protected int computeArrowTop(int arrowLeft) {
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupViews() {
        // Clears anything the popup held before, so the bubble is its only child.
        popupView.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bubbleLayout = (RelativeLayout) inflater.inflate(R.layout.search_suggest_bubble, null);

        // Both halves use the same colouring from createNinePatch, so they match the theme
        // background.
        leftPatch = createNinePatch(R.drawable.search_bubble_left_bg, R.drawable.search_bubble_left_border);
        rightPatch = createNinePatch(R.drawable.search_bubble_right_bg, R.drawable.search_bubble_right_border);

        // The pressed colour tints the text directly and, with capped alpha, the divider and close
        // icon below.
        int pressedColor = ThemeColors.computePressedColor();
        TextView bubbleTxt = (TextView) bubbleLayout.findViewById(R.id.search_bubble_text);
        bubbleTxt.setText(content);
        bubbleTxt.setTextColor(pressedColor);
        LinearLayout leftBg = (LinearLayout) bubbleLayout.findViewById(R.id.search_bubble_left_bg);
        leftBg.setBackgroundDrawable(new NinePatchDrawable(mContext.getResources(), leftPatch));
        // The left half forwards the tap to the caller's listener and then starts hiding the
        // bubble.
        leftBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
                startHideAnimation();
            }
        });
        LinearLayout rightBg = (LinearLayout) bubbleLayout.findViewById(R.id.search_bubble_right_bg);
        rightBg.setBackgroundDrawable(new NinePatchDrawable(mContext.getResources(), rightPatch));
        // The right half only logs event 50109 with the suggestion text; the caller's listener is
        // not called.
        rightBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager2.getInstance().addEvent(50109, content);
                startHideAnimation();
            }
        });

        ImageView bubbleDivider = (ImageView) bubbleLayout.findViewById(R.id.search_bubble_divider);
        // ANDing with 0xd9ffffff keeps the RGB bits and caps alpha at 0xd9, so an opaque colour
        // becomes alpha 217; SRC_IN replaces the image colour while keeping its shape.
        bubbleDivider.setColorFilter(0xd9ffffff & pressedColor, PorterDuff.Mode.SRC_IN);

        ImageView bubbleCloseIcon = (ImageView) bubbleLayout.findViewById(R.id.search_bubble_close_btn);
        // Same masking as the divider with a 0xe5 cap, so an opaque colour gives the close icon
        // alpha 229.
        bubbleCloseIcon.setColorFilter(0xe5ffffff & pressedColor, PorterDuff.Mode.SRC_IN);

        popupView.addView(bubbleLayout);

        bubbleView = bubbleLayout;
        // The bubble starts invisible and showRunnable runs 100 ms later to animate it in.
        bubbleLayout.setVisibility(View.INVISIBLE);
        bubbleLayout.postDelayed(showRunnable, 100);
    }

    @Override
    public int getExtraHeight() {
        // Right-aligns the bubble with Global.keyboardRight.
        return Global.keyboardRight - getViewWidth();
    }

    @Override
    public boolean isFixedPosition() {
        return true;
    }

    @Override
    protected int getViewWidth() {
        return bubbleWidth;
    }

    @Override
    public int getBottomOffset() {
        // Returns the bubble height negated; a bubble 40 px tall gives -40.
        return -getViewHeight();
    }

    @Override
    protected int getViewHeight() {
        return bubbleHeight;
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    /**
     * The touch hooks below are empty; taps reach the click listeners that setupViews puts on the
     * child views.
     */
    @Override
    public boolean dispatchesToChildren() {
        return true;
    }

    @Override
    protected void onPointerDown(MotionEvent ev) {
    }

    @Override
    protected void onMultiTouchMove(MotionEvent ev) {
    }

    @Override
    protected void onTouchDownAt(int x, int y) {
    }

    @Override
    protected void onTouchMoveAt(int x, int y) {
    }

    @Override
    protected void onTouchUpAt(int x, int y) {
    }

    @Override
    protected void onPointerUp(MotionEvent mv) {
    }

    @Override
    protected void initSizes() {
    }

    @Override
    protected void initPaints() {
    }

    @Override
    protected void updateLayout() {
    }

    /**
     * Armed for 2 s when the show animation ends; dismissBubble removes it, so it cannot fire
     * after the bubble is gone.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            startHideAnimation();
        }
    };

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            Animation explicitAnimation = AnimationUtils.loadAnimation(
                    mContext, R.anim.searchbubble_explicit);
            explicitAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility is switched on only when the show animation finishes, and only
                    // then does the 2 s auto-hide countdown begin.
                    bubbleLayout.setVisibility(View.VISIBLE);
                    bubbleLayout.postDelayed(hideRunnable, 2000);
                }
            });
            bubbleLayout.startAnimation(explicitAnimation);
        }
    };

    /**
     * Reached from either half's tap or from the hide timer; the animation's end hides the layout
     * and calls dismissBubble with true, which also dismisses the popup.
     */
    private void startHideAnimation() {
        Animation implicitAnimation = AnimationUtils.loadAnimation(
                mContext, R.anim.searchbubble_implicit);
        implicitAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bubbleLayout.setVisibility(View.GONE);
                dismissBubble(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        bubbleLayout.startAnimation(implicitAnimation);
    }

    /**
     * Builds a background from two resources: the shape's alpha channel and a second bitmap, both
     * drawn with the theme background colour onto a new bitmap of the first resource's size, and
     * returns it with the first resource's chunk so it stretches the same way.
     */
    private NinePatch createNinePatch(int drawableId, int maskId) {
        Bitmap bitmap = BitmapFactory.decodeResource(imeService.getResources(), drawableId);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] chunk = bitmap.getNinePatchChunk();

        // extractAlpha keeps only the shape's alpha, and drawing an alpha-only bitmap with a paint
        // fills that shape with the paint's colour.
        NinePatch ninePatch = new NinePatch(bitmap.extractAlpha(), chunk, null);

        Bitmap maskBitmap = BitmapFactory.decodeResource(imeService.getResources(), maskId);
        NinePatch maskPatch = new NinePatch(maskBitmap, chunk, null);

        Paint paint = new ImeBasePaint();
        paint.setColor(ThemeColors.computeBgColor());
        // Alpha is 250 in night mode, 244 when KeymapLoader.themeType is 1, and 242 otherwise.
        if (ServiceLocator3.getConfig().isNightMode()) {
            paint.setAlpha(250);
        } else if (KeymapLoader.themeType == 1) {
            paint.setAlpha(244);
        } else {
            paint.setAlpha(242);
        }
        ninePatch.setPaint(paint);
        maskPatch.setPaint(paint);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The target rectangle equals the source size, so both patches are drawn without
        // stretching.
        RectF rect = new RectF(0, 0, width, height);
        // The second bitmap is drawn first and the tinted shape goes on top of it.
        maskPatch.draw(canvas, rect);
        ninePatch.draw(canvas, rect);

        // Reusing the original chunk keeps the stretch and padding regions of the resource.
        return new NinePatch(result, chunk, null);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void releaseResources() {
        // Removes a still-attached bubble without dismissing the popup, since tips is false.
        if (bubbleView != null) {
            dismissBubble(false);
        }
        recyclePatch(leftPatch);
        recyclePatch(rightPatch);

        leftPatch = null;
        rightPatch = null;
    }

    private void recyclePatch(NinePatch patch) {
        // Recycles only on KitKat or later and only a bitmap that exists and is not already
        // recycled, so a repeated release is harmless.
        if (patch != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                patch.getBitmap() != null && !patch.getBitmap().isRecycled()) {
            patch.getBitmap().recycle();
        }
    }

    /**
     * Stops any running animation and cancels the pending auto-hide before removing the layout;
     * tips decides whether the popup itself is dismissed as well.
     */
    private void dismissBubble(boolean tips) {
        if (bubbleView != null) {
            bubbleLayout.clearAnimation();
            bubbleLayout.removeCallbacks(hideRunnable);
            popupView.removeView(bubbleLayout);
            if (tips) {
                // The dismiss is posted, so it runs on a later pass of the popup's message queue
                // rather than inside the current callback.
                popupView.post(new Runnable() {
                    @Override
                    public void run() {
                        popupView.dismiss();
                    }
                });
            }
            bubbleView = null;
        }
    }
}
