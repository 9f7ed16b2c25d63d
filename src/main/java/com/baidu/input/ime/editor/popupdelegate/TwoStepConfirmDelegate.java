/*
 * Builds an emoji-guide panel that covers the keyboard column; the user either confirms or taps
 * above the keyboard to close it. initSizes inflates the layout and sizes it between
 * Global.coolDownShort and Global.secondShort, shrinking it when mini-map mode is on. It scales
 * the image, texts and padding from the panel height and the screen density, then adds a split
 * line above the panel. The step field must be set through setStep before initSizes runs, because
 * it chooses the content, and only step 0 fills the panel and handles confirm. Confirming stores a
 * preference flag, shows a toast, re-places a launcher icon and dismisses the popup.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.reconstruction.SplitLineView;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;

public class TwoStepConfirmDelegate extends AbsPopupDelegate implements View.OnClickListener {

    private View rootView;
    private ImageView imageView;
    private TextView descriptionView;
    private TextView confirmButton;
    private int step = 0;

    public TwoStepConfirmDelegate(KeymapPopupView popupView) {
        super(popupView);
    }

    @Override
    protected void onPointerDown(MotionEvent event) {

    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void onTouchDownAt(int x, int y) {

    }

    /**
     * A release at or above the keyboard top dismisses the popup. With screenHeight 1920,
     * keyboardHeight 800 and topOffset 0, any y up to 1120 closes it, while releases inside the
     * panel do nothing here.
     */
    @Override
    protected void onTouchUpAt(int x, int y) {
        // 触摸image部分，弹框消失
        if (y <= Global.screenHeight - Global.keyboardHeight + Global.topOffset) {
            Global.keymapPopupView.dismiss();
        }
    }

    @Override
    protected void onTouchMoveAt(int x, int y) {

    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {

    }

    @Override
    protected void initSizes() {
        drawSplitLine = false;

        rootView = Global.imeService.getLayoutInflater().inflate(R.layout.two_step_confirm_layout, null);

        int viewHeight = Global.keyboardHeight;
        int viewMarginBottom = 0;
        // In mini-map mode the panel loses the mini-map's bottom strip and a bottom margin of the
        // same size lifts it. Keyboard 800 with bottom 100 gives a 700-high panel sitting 100
        // above the parent bottom.
        if (Global.isMiniMapMode()) {
            viewHeight = Global.keyboardHeight - MiniMapManager.getBottom();
            viewMarginBottom = MiniMapManager.getBottom();

        }

        // Width is secondShort − coolDownShort, with left margin coolDownShort and right margin
        // screenWidth − secondShort, so the panel spans exactly from x = coolDownShort to x =
        // secondShort.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Global.secondShort - Global.coolDownShort, viewHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(Global.coolDownShort, 0, Global.screenWidth - Global.secondShort, viewMarginBottom);

        popupView.addView(rootView, lp);

        rootView.setBackgroundColor(ThemeColors.computeBgColor());

        imageView = (ImageView) rootView.findViewById(R.id.two_step_confirm_imageview);
        descriptionView = (TextView) rootView.findViewById(R.id.two_step_confirm_description);
        confirmButton = (TextView) rootView.findViewById(R.id.two_step_confirm_confirm_button);
        confirmButton.setOnClickListener(this);

        // 设置图片的间距
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // The image's top gap is the smaller of 28 dp and 13% of the panel height. At density 3
        // with height 700 that is min(84, 91) = 84 px.
        int margin = (int) Math.min(28 * Global.getDensity(), 0.13 * viewHeight);
        imgParams.setMargins(0, margin, 0, 0);

        // The image takes 24.1% of the panel height, for example (int)(0.241 × 700) = 168 px.
        imgParams.height = (int) (0.241 * viewHeight);

        // 设置描述部分的高度以及距离
        LinearLayout.LayoutParams desParams = (LinearLayout.LayoutParams) descriptionView.getLayoutParams();
        // The description gets 8.6% of the height above it and 12.5% below it, which is 60 and 87
        // px for a 700-high panel.
        desParams.setMargins(0, (int) (0.086 * viewHeight), 0, (int) (0.125* viewHeight));

        // Sizes are given in raw pixels computed from density, so they follow density only and not
        // the user's font scale.
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * Global.getDensity());
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 11 * Global.getDensity());

        int paddingH = (int) (10 * Global.getDensity()), paddingV = (int) (5.5 * Global.getDensity());
        confirmButton.setPadding(paddingH, paddingV, paddingH, paddingV);

        int circleColor = ThemeColors.computePressedColor();

        descriptionView.setTextColor(circleColor);

        // Only step 0 sets the texts and the image; any other step leaves whatever the layout file
        // supplies.
        if (step == 0) {
            confirmButton.setText(Global.getAppContext().getResources().getString(R.string.two_step_confirm_emoji_confirm_button));
            descriptionView.setText(Global.getAppContext().getResources().getString(R.string.two_step_confirm_emoji_description));
            imageView.setImageResource(R.drawable.two_step_confirm_emoji);
        }


        // viewHeight is reset to the full keyboard height. viewLocation equals the shrunken panel
        // height in mini-map mode and the full keyboard height otherwise.
        viewHeight = Global.keyboardHeight;
        int viewLocation = viewHeight;
        if (Global.isMiniMapMode()) {
            viewLocation = Global.keyboardHeight - MiniMapManager.getBottom();
        }

        // 设置分割线
        final SplitLineView spView = new SplitLineView(Global.getAppContext(), false, fillPaint, null);
        RelativeLayout.LayoutParams splitParams = new RelativeLayout.LayoutParams(Global.secondShort - Global.coolDownShort, spView.getArrowHeight());
        splitParams.leftMargin = Global.coolDownShort;
        // The split line's top is the available height minus viewLocation minus the arrow height.
        // With available 1000, viewLocation 700 and arrow 20, its top is at 280.
        splitParams.topMargin = DraggableManager.getAvailableHeight() - viewLocation - spView.getArrowHeight();
        popupView.addView(spView, splitParams);


    }

    @Override
    protected void initPaints() {

    }

    @Override
    protected void updateLayout() {

    }

    @Override
    protected int computeArrowTop(int y) {
        return 0;
    }

    @Override
    protected void releaseResources() {

    }

    public void setStep(int step) {
        this.step = step;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.two_step_confirm_confirm_button:
                // The confirm button acts only in step 0; for other steps the click is ignored.
                // Any other view id falls to default and dismisses the shared popup if it exists.
                if (step == 0) {

                    confirmEmojiHint();
                    ActionLogger.getInstance().count(418);

                }
                break;
            default:
                if (Global.keymapPopupView != null) {
                    Global.keymapPopupView.dismiss();
                }
        }
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    /**
     * The two tip strings are built from explicit UTF-16 char pairs so that each forms one
     * character in the toast text.
     */
    private void confirmEmojiHint() {
        final String emojiTip = String.valueOf(new char[]{0xD83D, 0xDE04});
        final String thumbsUpTip = String.valueOf(new char[]{0xD83D, 0xDC4C});
        //标记已经引导过
        PreferenceManager.defaultPreference.putBoolean(224, true).apply();
        String tip = imeService.getString(R.string.toast_menuicon_emoji_inver_open);
        // The format receives thumbsUpTip first and emojiTip second, so the placeholders in the
        // string resource must follow that order.
        ToastUtil.showText(imeService, String.format(tip, thumbsUpTip, emojiTip), Toast.LENGTH_SHORT);
        if (Global.keymapPopupView != null) {
            //强制置空 emoji 倒当前显示的小图标
            FLauncherManager.getInstance().placeSecondIcon();
            Global.keymapPopupView.dismiss();
        }
    }
}
