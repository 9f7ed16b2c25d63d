package com.baidu.input.emotion.widget.fabmenu;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Look and action of one button of a {@link FloatingActionMenu}.
 */
public class FabAttributes {

    ColorStateList backgroundColor;
    Drawable icon;
    int paddingHorizontal;
    int paddingVertical;
    int width;
    int height;
    int marginLeft;
    int marginTop;
    int marginRight;
    int marginBottom;
    int id = View.NO_ID;
    Drawable hintBackground;
    String hintText;
    View.OnClickListener onClickListener;

    public static class Builder {

        private final FabAttributes attrs = new FabAttributes();

        public Builder backgroundColor(ColorStateList color) {
            attrs.backgroundColor = color;
            return this;
        }

        public Builder icon(Drawable icon) {
            attrs.icon = icon;
            return this;
        }

        public Builder setPaddingHorizontal(int padding) {
            attrs.paddingHorizontal = padding;
            return this;
        }

        public Builder setPaddingVertical(int padding) {
            attrs.paddingVertical = padding;
            return this;
        }

        public Builder setWidth(int width) {
            attrs.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            attrs.height = height;
            return this;
        }

        public Builder setMargins(int left, int top, int right, int bottom) {
            attrs.marginLeft = left;
            attrs.marginTop = top;
            attrs.marginRight = right;
            attrs.marginBottom = bottom;
            return this;
        }

        public Builder setId(int id) {
            attrs.id = id;
            return this;
        }

        public Builder setHintBackground(Drawable background) {
            attrs.hintBackground = background;
            return this;
        }

        public Builder setHintText(String text) {
            attrs.hintText = text;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            attrs.onClickListener = listener;
            return this;
        }

        public FabAttributes build() {
            return attrs;
        }
    }
}
