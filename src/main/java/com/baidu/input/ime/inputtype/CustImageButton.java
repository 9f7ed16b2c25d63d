/*
 * Clickable, focusable horizontal LinearLayout that centres a single ImageView child.
 * setCustBackground acts on the layout itself, while setImage and setImagePadding act only on the
 * child image.
 */
package com.baidu.input.ime.inputtype;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 图片按钮
 */
public class CustImageButton extends LinearLayout {
    /** 图片 */
    private ImageView imageView;

    public CustImageButton(Context context) {
        // Passes null attributes, so a button built in code gets the same centred image as an
        // inflated one.
        this(context, null);
    }

    public CustImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Centres the child inside the layout; lp.gravity below also centres it within its own
        // slot.
        setGravity(Gravity.CENTER);

        // 可点击
        setClickable(true);
        setFocusable(true);

        // 水平布局
        setOrientation(HORIZONTAL);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageView = new ImageView(context);
        // 图片
        imageView.setPadding(0, 0, 0, 0);
        lp.gravity = Gravity.CENTER;
        addView(imageView, lp);
    }

    /**
     * 设置选择器背景
     * @param res 图片资源ID
     */
    public void setCustBackground(int res) {
        // Applies to the whole layout, not the image, so the background covers the area around the
        // image as well.
        setBackgroundResource(res);
    }

    /**
     * 设置主图片
     * @param res 图片资源ID
     */
    public void setImage(int res) {
        imageView.setImageResource(res);
    }

    /**
     * 设置主图片的Padding
     * @param left left
     * @param top top
     * @param right right
     * @param bottom bottom
     */
    public void setImagePadding(int left, int top, int right, int bottom) {
        imageView.setPadding(left, top, right, bottom);
    }
}
