/*
 * Builds the content view of the voice-correction success popup and handles taps on its "more"
 * link. The background gets a night filter, and the title and link take day or night colours. A
 * click on the link opens the voice hint popup through the standard voice controller when the
 * current keymap is a voice keymap with a standard handler, and in every case hides this popup at
 * once.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.ColorMatrixConstants;
import android.support.v4.content.ContextCompat;
import com.baidu.input.R;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.keymap.KeymapVoice;
import com.baidu.input.ime.voicerecognize.controller.StandardVoiceController;
import com.baidu.input.pub.Global;

/**
 * 语音纠错引导相关代理类 - 成功
 */
public class VoiceCorrectGuideSucDelegate extends AbsVoiceCorrectGuideDelegate implements View.OnClickListener {

    public VoiceCorrectGuideSucDelegate(KeymapPopupView area) {
        super(area);
    }

    @Override
    public View getContentView() {
        LayoutInflater inflater = LayoutInflater.from(imeService);
        View layout = inflater.inflate(R.layout.voice_correct_suc, null);

        boolean nightMode = ImePref.nightMode;
        Drawable drawable = layout.getBackground();
        if (nightMode && drawable != null) {
            drawable.setColorFilter(new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix));
        }

        int colorIdTitle = nightMode ? R.color.voice_correct_title_night : R.color.voice_correct_title_normal;
        int colorTitle = ContextCompat.getColor(imeService, colorIdTitle);

        TextView tvTitle = (TextView)layout.findViewById(R.id.voice_correct_title);
        tvTitle.setTextColor(colorTitle);

        int colorIdLink = nightMode ? R.color.voice_correct_link_night : R.color.voice_correct_link_normal;
        int colorLink = ContextCompat.getColor(imeService, colorIdLink);
        TextView tvMore = (TextView)layout.findViewById(R.id.voice_hint_correct_more);
        tvMore.setTextColor(colorLink);
        // This object is registered as the link's listener, so taps reach onClick below.
        tvMore.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.voice_hint_correct_more == id) {
            // Each link in the chain is checked because the keyboard view, keymap or handler may
            // be absent or of another type. The cast of logicController to StandardVoiceController
            // is made only once the handler is a StandardVoiceAreaHandler.
            if (Global.imeService.softKeyboardView != null
                    && Global.imeService.softKeyboardView.keymap != null
                    && Global.imeService.softKeyboardView.keymap instanceof KeymapVoice) {
                AbsVoiceHandler absVoiceHandler = ((KeymapVoice)Global.imeService.softKeyboardView.keymap).getVoiceHandler();
                if (absVoiceHandler != null && absVoiceHandler instanceof StandardVoiceAreaHandler) {
                    ((StandardVoiceController)absVoiceHandler.logicController).showVoiceHintPopup();
                }
            }
            // A zero delay hides the popup immediately, whether or not the hint popup was opened.
            hideWithDelay(0L, false);
        }
    }
}
