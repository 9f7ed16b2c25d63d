/*
 * Draws a download button whose look depends on its state: an idle state with an optional download
 * icon beside a centred hint, a progress state handed to the parent's drawProgressStatus, and an
 * install state with a foreground drawable, hint and loading indicator. setState keeps the hint
 * text and the loading animation in step with the state before passing it up. onDraw recomputes
 * the icon, text and progress rectangles on every frame through initDrawingRect.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.baidu.input.R;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.pub.Global;

public class SkinDownloadBtn extends DownloadButton {

    /**
     * Text drawn on the button and used as its content description; setState replaces it for
     * states 0 and 5, and setHint replaces it at any time.
     */
    private String hint = getResources().getString(R.string.bt_enable);

    /**
     * When false, state 0 draws no icon and centres the hint in the whole drawing rectangle
     * instead of in textRect.
     */
    private boolean downloadAvailable = true;

    /**
     * Height of the text rectangle taken at construction; it becomes the width of the square
     * loading indicator placed left of the text in state 5.
     */
    private int barHeight = 0;

    public SkinDownloadBtn(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read here before initDrawingRect moves textRect; offsetTo keeps the size, so the height
        // stays valid afterwards.
        barHeight = this.textRect.bottom - this.textRect.top;

        this.loadingDrawable.setSizeParameters(32.0D, 32.0D, 16.0D, 2.0D, 0.0F, 0.0F);
        this.loadingDrawable.setColorSchemeColors(new int[] {0xff478cff});
        this.loadingDrawable.setAlpha(255);
        this.loadingDrawable.showArrow(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rectangles are rebuilt on each frame so they follow the current view size and progress
        // value.
        initDrawingRect();
        // States other than 0, 2 and 5 draw nothing here.
        switch (state) {
            case 0:
                if (downloadAvailable) {
                    if (icon == null) {
                        // Loaded on first use and kept in the inherited icon field for later
                        // frames.
                        icon = getResources().getDrawable(R.drawable.skin_mark_download);
                    }
                    icon.setFilterBitmap(true);
                    icon.setBounds(iconRect);
                    icon.setAlpha(255);
                    icon.draw(canvas);

                }
                paint.setColor(0xffffffff);
                paint.setAlpha(255);
                paint.setTextSize(18F * Global.density);
                if (downloadAvailable) {
                    // Adding a third of the text size to centerY moves the baseline down so the
                    // glyphs sit about centred; at density 2 the size is 36 px and the shift 12
                    // px.
                    canvas.drawText(hint, textRect.centerX(), textRect.centerY() + paint.getTextSize() * 1.0f / 3.0f, paint);
                } else {
                    canvas.drawText(hint, drawRect.centerX(), drawRect.centerY() + paint.getTextSize() * 1.0f / 3.0f, paint);
                }
                // Keeps the accessibility description in step with the text just drawn.
                setContentDescription(hint);
                break;
            case 2:
                drawProgressStatus(canvas);
                break;
            case 5:
                drawInstallState(canvas);
                break;
        }
    }

    /**
     * Fills drawRect with the visible bounds, then moves iconRect and textRect without changing
     * their sizes, and sets progressRect to span progress percent of the width from the left edge;
     * the width is multiplied before the integer division, so 300 wide at progress 40 gives right
     * = left + 120.
     */
    @Override
    public void initDrawingRect() {
        // Icon and text are centred as one group: the icon starts at centre minus half the
        // combined width and the text one icon width later; with centre 200, text 100 wide and
        // icon 40 wide, the icon starts at 130 and the text at 170.
        super.getDrawingRect(drawRect);
        // 初始化icon的位置
        iconRect.offsetTo(drawRect.centerX() - (textRect.width() + iconRect.width()) / 2, drawRect.centerY() - iconRect.height() / 2);
        // 初始化text的位置
        textRect.offsetTo(drawRect.centerX() - (textRect.width() - iconRect.width()) / 2, drawRect.centerY() - textRect.height() / 2);
        // 初始化progress的位置
        progressRect.set(drawRect.left, drawRect.top, drawRect.left + drawRect.width() * progress / 100, drawRect.bottom);
    }

    /**
     * The foreground drawable is picked from type once and cached, and for type 2 the background
     * is swapped at the same moment; the closing invalidate keeps requesting new frames for as
     * long as this state is drawn.
     */
    @Override
    protected void drawInstallState(Canvas canvas) {
        if (foregroundDrawable == null) {
            if (type == 1) {
                foregroundDrawable = getResources().getDrawable(R.drawable.theme_mark_background);
            } else if (type == 2) {
                foregroundDrawable = getResources().getDrawable(R.drawable.download_button_fore);
                setBackgroundResource(R.drawable.guide_btef_other);
            }
        }
        foregroundDrawable.setFilterBitmap(true);
        foregroundDrawable.setBounds(drawRect);
        foregroundDrawable.draw(canvas);
        paint.setColor(0xff808080);
        paint.setTextSize(18F * Global.density);
        canvas.drawText(hint, textRect.centerX(), textRect.centerY() + paint.getTextSize() * 1.0f / 3.0f, paint);

        // Square indicator of side barHeight that ends 7 dp left of the text and spans its height;
        // at density 2 with barHeight 40 and textRect.left 170, it spans 116 to 156.
        loadingDrawable.setBounds((int) (textRect.left - barHeight - 7 * Global.density),
                textRect.top,
                (int) (textRect.left - 7 * Global.density),
                textRect.bottom);
        loadingDrawable.draw(canvas);
        invalidate();
    }

    /**
     * Starts the loading animation on entering state 5 and stops it for every other state, and
     * resets the hint only for states 0 and 5, so a hint set with setHint survives other states.
     */
    @Override
    public void setState(int state) {
        if (loadingDrawable != null) {
            if (state == 5) {
                loadingDrawable.start();
            } else {
                loadingDrawable.stop();
            }
        }
        if (state == 0) {
            hint = getResources().getString(R.string.bt_enable);
        } else if(state == 5) {
            hint = getResources().getString(R.string.bt_installing);
        }

        super.setState(state);
    }

    /**
     * 设置按钮上的文字
     *
     * @param hint 文字
     */
    public void setHint(String hint) {
        // Shown from the next draw on; a later setState(0) or setState(5) overwrites it.
        this.hint = hint;
        setContentDescription(this.hint);
    }

    /**
     * Only changes what state 0 draws and does not request a redraw itself.
     */
    public void setDownloadBtnAvaliable(boolean downloadAvailable) {
        this.downloadAvailable = downloadAvailable;
    }

}
