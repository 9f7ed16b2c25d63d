/*
 * Shows one line of recognition text, tinting the part that matches the previous text with
 * 0xff000000 and the changed tail with 0xff555555. onMeasure estimates how many characters fit,
 * and setContent uses that count to keep only the end of long text behind a "..." prefix.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 类名：RecognitionResultDisplayView类
 * 描述：悬浮窗的识别结果展示区域
 */
public class RecognitionResultDisplayView extends TextView {
    private CharSequence content;
    private int maxChars = 1;

    public RecognitionResultDisplayView(Context context) {
        super(context);
        init();
    }


    public RecognitionResultDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public RecognitionResultDisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        setSingleLine();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float size = getPaint().getTextSize();
        // Treats every character as about one text-size wide. A 300 px width at a 40 px text size
        // gives 7 characters, and the count never drops below 1.
        maxChars = (int) (getMeasuredWidth() / size);
        if (maxChars < 1) {
            maxChars = 1;
        }
    }


    /**
     * 设置内容
     */
    public void setContent(CharSequence content) {
        // Null or empty input is stored and clears the text. Input equal to the stored content
        // returns early, so the spans are not rebuilt.
        if(TextUtils.isEmpty(content)){
            this.content = content;
            super.setText(null);
            return;
        } else if(content.equals(this.content)){
            return;
        }

        // l becomes the length of the common prefix with the previous content; for example,
        // "hello" after "help" gives 3.
        int i = Math.min(content.length(), this.content == null ? 0 : this.content.length());
        int l = 0;
        while (l < i && this.content.charAt(l) == content.charAt(l)) {
            l++;
        }
        this.content = content;
        if (content.length() <= maxChars) {// 内容可完全显示
            SpannableString ss = new SpannableString(content);
            ss.setSpan(new ForegroundColorSpan(0xff000000), 0, l,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xff555555), l, content.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            super.setText(ss);
        } else {
            // Keeps the last maxChars - 1 characters behind "...". With 10 characters and maxChars
            // 7, start is 4 and the shown string is "..." plus characters 4 to 9, nine characters
            // in all.
            int start = content.length() - maxChars + 1;
            String str;
            if (start < content.length()) {
                str = "..." + content.subSequence(start, content.length());
            } else {
                str = "...";
            }
            SpannableString ss = new SpannableString(str);
            // Index l in content maps to l - start + 3 in str because of the three-character
            // prefix: l = 6 with start 4 colors str[0..5) with the first color. If the common
            // prefix ends before the visible tail, the whole string takes the first color.
            if (l > start) {
                ss.setSpan(new ForegroundColorSpan(0xff000000), 0, l - start + 3,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(0xff555555), l - start + 3, str.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                ss.setSpan(new ForegroundColorSpan(0xff000000), 0, str.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            super.setText(ss);
        }
    }
}
