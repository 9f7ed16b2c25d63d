/*
 * Builds the content view for the voice-correction guide hint popup. It inflates the hint layout,
 * tints the background in night mode, colours the title and highlights the trigger word inside it,
 * and colours each direct ImeTextView child as tip text. Every colour comes from a day/night
 * resource pair chosen by ImePref.nightMode.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ColorMatrixConstants;
import android.support.v4.content.ContextCompat;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.pub.Global;

/**
 * 语音纠错引导相关代理类 - 提示
 */
public class VoiceCorrectGuideHintDelegate extends AbsVoiceCorrectGuideDelegate {

    public VoiceCorrectGuideHintDelegate(KeymapPopupView area) {
        super(area);
    }

    @Override
    public View getContentView() {
        LayoutInflater inflater = LayoutInflater.from(imeService);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.voice_correct_guide_hint, null);

        boolean nightMode = ImePref.nightMode;
        Drawable drawable = layout.getBackground();
        // The background is filtered only in night mode, and only when the layout has a
        // background.
        if (nightMode && drawable != null) {
            drawable.setColorFilter(new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix));
        }

        int colorIdTitle = nightMode ? R.color.voice_correct_title_night : R.color.voice_correct_title_normal;
        int colorIdTip = nightMode ? R.color.voice_correct_tip_night : R.color.voice_correct_tip_normal;
        int colorTitle = ContextCompat.getColor(imeService, colorIdTitle);

        TextView tvTitle = (TextView)layout.findViewById(R.id.voice_correct_title);
        tvTitle.setTextColor(colorTitle);

        int colorIdTW = nightMode ? R.color.voice_correct_trigger_word_night : R.color.voice_correct_trigger_word_normal;
        int colorTW = ContextCompat.getColor(imeService, colorIdTW);
        ForegroundColorSpan fcs = new ForegroundColorSpan(colorTW);
        // The trigger word is found by text search in the title. Three spans over the same range
        // colour it, set it to 14 dp and make it bold. For example, a two-character word at index
        // 3 spans characters 3 to 5, end exclusive.
        String titleText = tvTitle.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(titleText);
        String triggerWord = Global.getAppContext().getString(R.string.voice_correct_trigger_word);
        int triggerWordLength = triggerWord.length();
        int indexTW = titleText.indexOf(triggerWord);
        builder.setSpan(fcs, indexTW, indexTW + triggerWordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(14,true), indexTW, indexTW + triggerWordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), indexTW, indexTW + triggerWordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTitle.setText(builder);

        int colorTip = ContextCompat.getColor(imeService, colorIdTip);
        // Only direct children of the root layout are tinted; ImeTextViews nested deeper keep the
        // colour from the layout.
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = layout.getChildAt(i);
            if (v instanceof ImeTextView) {
                ((ImeTextView)v).setTextColor(colorTip);
            }
        }

        return layout;
    }
}
