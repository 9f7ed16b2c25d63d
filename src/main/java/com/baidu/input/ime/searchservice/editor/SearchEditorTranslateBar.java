/*
 * Shows the source and target labels of the translation mode. init() inflates
 * search_bar_translate_layout into this view and keeps the two labels for setTranslateText. It
 * applies a two-color state list to each direct child that is an ImeTextView, and setTranslateText
 * does nothing if either label is missing from the layout.
 */
package com.baidu.input.ime.searchservice.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ime.searchservice.utils.DrawableUtils;

public class SearchEditorTranslateBar extends LinearLayout {

    /**
     * Fixed colors as signed ARGB ints, paired by DrawableUtils.createColorStateList for the label
     * text.
     */
    private static int leftColor = -8944998;
    private static int rightColor = -13355980;

    ImeTextView leftText = null;
    ImeTextView rightText = null;

    public SearchEditorTranslateBar(Context context) {
        super(context);
        init();
    }

    public SearchEditorTranslateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditorTranslateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // inflate with this view as root attaches the layout and returns the root, so the cast
        // refers to the bar itself and the loop walks the inflated children.
        LinearLayout linearLayout = (LinearLayout) inflate(getContext(), R.layout.search_bar_translate_layout, this);
        leftText = (ImeTextView) linearLayout.findViewById(R.id.translate_text_left);
        rightText = (ImeTextView) linearLayout.findViewById(R.id.translate_text_right);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View view = linearLayout.getChildAt(i);
            if (view instanceof ImeTextView) {
                ((ImeTextView) view).setTextColor(DrawableUtils.createColorStateList(leftColor, rightColor));
            }
        }
    }

    public void setTranslateText(String left, String right) {
        if (leftText != null && rightText != null) {
            leftText.setText(left);
            rightText.setText(right);
        }
    }
}
