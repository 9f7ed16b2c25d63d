/*
 * Builds a compact voice entrance strip and stacks it above the candidate view inside a vertical
 * LinearLayout. attach creates the views once and reuses them on later calls, reapplying the theme
 * and re-parenting candView each time. release empties and drops the container, so the next attach
 * builds it again. Tapping the strip triggers the IME service's tiny voice entry, tapping the
 * config button opens the settings activity, and applyTheme colors every part from the current
 * theme and night mode.
 */
package com.baidu.input.ime.voicerecognize.voicecand;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.ThemeColors;
import android.support.v4.content.ContextCompat;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.searchservice.frame.AbsCandState;
import com.baidu.input.ime.searchservice.utils.DrawableUtils;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWLManager;
import com.baidu.input.lazy.LazyCorpusColorPick;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.util.GraphicsLibrary;
import com.baidu.ActionLogger;

/**
 * 微型语音入口实现类
 *
 */
public class TinyVoiceEntryBar extends AbsVoiceBar implements View.OnClickListener {
    private ImeTextView  hintText;      //提示区域
    private ImageView voiceLogo;      //语音入口按钮
    private ImageView configButton;   //配置按钮
    private ImageView divider;        //中间分割线
    /**
     * Clickable root of the entry row; applyTheme switches its background color between themes.
     */
    private RelativeLayout entryLayout;

    @Override
    public void attach(Context context, View candView) {
        // Views are inflated only when no container exists, which is on first use or after
        // release.
        if (container == null) {
            container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            barView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.voice_tiny_entrance_bar, null);

            entryLayout = (RelativeLayout) barView.findViewById(R.id.voice_tiny_entry_layout);
            entryLayout.setOnClickListener(this);

            voiceLogo = (ImageView) barView.findViewById(R.id.voice_logo);
            hintText = (ImeTextView) barView.findViewById(R.id.voice_hint_text);
            configButton = (ImageView) barView.findViewById(R.id.tiny_voice_config);
            configButton.setOnClickListener(this);
            divider = (ImageView) entryLayout.findViewById(R.id.tiny_devider);

            // The bar takes the full width and the fixed voice-entrance height; candView is added
            // below it in the vertical container.
            container.addView(barView, ViewGroup.LayoutParams.MATCH_PARENT,
                    AbsCandState.getVoiceEntranceCandHeight(context));

        }

        // The theme is reapplied on every attach, since night mode or the theme may have changed
        // while the bar was detached.
        applyTheme(ImePref.nightMode);
        removeViewFromParent(container);
        // Both views are detached from any old parent first, because addView requires a view that
        // has no parent; the container is left without a parent here.
        removeViewFromParent(candView);
        container.addView(candView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void applyTheme(boolean nightMode) {
        if (LazyCorpusColorPick.isCustomTheme()) {//自定义主题或者默认主题
            divider.setBackgroundColor(ContextCompat.getColor(Global.getAppContext(), R.color.tiny_voice_default_devider));
            int entryBgColor = Color.WHITE;
            if (nightMode)
                entryBgColor = GraphicsLibrary.changeToNightMode(entryBgColor);
            entryLayout.setBackgroundColor(entryBgColor);
        } else {
            divider.setBackgroundColor(ContextCompat.getColor(Global.getAppContext(), R.color.tiny_voice_devider));
            // Non-custom themes use the theme's computed background and the other divider color.
            entryLayout.setBackgroundColor(ThemeColors.computeBgColor());
        }
        // In both branches the logo, hint text and config icon take the theme's pressed color.
        voiceLogo.setImageDrawable(DrawableUtils.getTintedDrawable(Global.getAppContext(), R.drawable.tiny_voice_entrance_icon, ThemeColors.computePressedColor()));
        hintText.setTextColor(ThemeColors.computePressedColor());
        configButton.setImageDrawable(DrawableUtils.createPressedStateDrawable(Global.getAppContext(),R.drawable.voice_bar_config_nm, ThemeColors.computePressedColor(),0));
    }

    @Override
    public void release() {
        if (container != null) {
            // removeAllViews also detaches candView, so it can be placed elsewhere after release.
            container.removeAllViews();
            removeViewFromParent(container);
        }
        // Setting container to null makes the next attach rebuild all the views.
        container = null;
    }

    @Override
    public void setNightShadowVisible(boolean visible) {
        // Here visible is used as the night-mode flag; nothing is applied before attach has built
        // the views.
        if (container != null) {
            applyTheme(visible);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voice_tiny_entry_layout:
                // The current package is reported to VoiceEntryWLManager before the tiny voice
                // entry is triggered.
                VoiceEntryWLManager.getInstance().updateNotHitPackage(true, Global.getCurrentPackageName());
                Global.imeService.clickTinyVoice(true);
                break;
            case R.id.tiny_voice_config:
                ActionLogger.getInstance().log(546);
                // The keyboard is hidden before the settings screen opens.
                Global.imeService.hideSoft(true);
                Intent intent = new Intent();
                Context context = Global.getAppContext();
                // The activity is started from the application context, which is not an Activity,
                // so Android requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, ImeSubConfigActivity.class);
                // settype is put as a byte, so the receiver must read it as a byte extra; self_key
                // is added only when the preference lookup returns non-empty text.
                intent.putExtra("settype", (byte) 1);
                String key = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TINY_VOICE_ENTRY_BAR_SWITCH);
                if (!TextUtils.isEmpty(key))
                    intent.putExtra("self_key", key);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     *  微型语音入口提示文字
     */
    public void setHintText(CharSequence msg){
        // hintText exists only after attach, so text set before then is dropped.
        if(hintText!=null){
            hintText.setText(msg);
        }

    }

}
