/*
 * Builds the voice settings panel and keeps its three rows consistent: the long-voice checkbox,
 * the offline-voice status row and the voice-command row. The constructor runs init, which reads
 * offline-voice readiness from OfflineVoiceManager or starts a fetch for it. It then runs
 * setupViews, which inflates the layout, styles the rows from the voice switch, translation
 * support and network state, and renders the offline status. Toggling the checkbox only restyles
 * the rows. Its value is written to the preference store in finish, which each closing click path
 * calls before it notifies the OnSettingClickListener.
 */
package com.baidu.input.ime.voicerecognize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.front.IQuickView;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.easr.OnDownloadOfflineVoiceListener;
import com.baidu.input.ime.voicerecognize.easr.OnOfflineVoiceStatusBtnListener;
import com.baidu.input.ime.voicerecognize.easr.ViewSettingOfflineVoiceStatusButton;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceManager;
import com.baidu.input.ime.voicerecognize.offline.ResponseCallback;
import com.baidu.input.ime.voicerecognize.offline.bean.DownloadInfoWrapper;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

/**
 * 语音使用设置界面
 */
public class VoiceSettingView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IQuickView
{
    private TextView offlineVoiceTitle;
    private TextView offlineVoiceHint;
    private ViewSettingOfflineVoiceStatusButton offlineVoiceStatusButton;

    private TextView voiceCommandTitle;
    private TextView voiceCommandHint;

    private CompoundButton checkboxLongVoice;
    private TextView longVoiceTitle;
    private TextView longVoiceHint;

    private ImageView closeImage; // 关闭
    private ImageView voiceCommandImage;

    private RelativeLayout offlineVoiceContainer;
    private RelativeLayout voiceCommandContainer;

    private final Context mContext;// 当前context
    private IPreference preference;// 语音长语音开关更改保存
    private OnOfflineVoiceStatusBtnListener statusButtonListener;
    private OnSettingClickListener settingClickListener;
    private OnDownloadOfflineVoiceListener downloadListener;

    /**
     * False until init reads it from cached download info or the fetch callback sets it.
     * updateOfflineVoiceState shows the version text only when it is true.
     */
    private boolean offlineVoiceReady;
    /**
     * Set in init. Every color, string and drawable lookup below depends on it, so setupViews must
     * run after init.
     */
    private Resources resources = null;

    public VoiceSettingView(Context context)
    {
        super(context);
        mContext = context;
        // Order matters: init fills resources and preference before setupViews inflates the layout
        // and colors the rows with them.
        init();
        setupViews();

    }

    /**
     * 初始化数据
     */
    public void init()
    {
        resources = mContext.getResources();
        preference = PreferenceManager.defaultPreference;
        // Built here but attached to the status button only in setupViews, once the button has
        // been found.
        statusButtonListener = new OnOfflineVoiceStatusBtnListener(Global.getAppContext());

        // With download info cached, readiness is known now. Otherwise it is fetched, and
        // offlineVoiceReady keeps its default false until the callback runs, so the first render
        // sees false; a successful fetch then renders the status again on the view's thread.
        if (OfflineVoiceManager.getInstance().getDownloadInfo() != null)
        {
            // The module counts as ready when the manager reports no newer version than the
            // downloaded one.
            offlineVoiceReady = !OfflineVoiceManager.getInstance().hasNewVersion();
        }
        else
        {
            OfflineVoiceManager.getInstance().fetchDownloadInfo(new ResponseCallback()
            {
                @Override
                public void onResponse(Object obj)
                {
                    refreshOfflineVoiceState((Boolean) obj);
                }

                // Readiness is recomputed whatever the result, but the rows are re-rendered only
                // when ret is true. post runs the update from the view's message queue rather than
                // inside the callback.
                public void refreshOfflineVoiceState(Boolean ret)
                {
                    offlineVoiceReady = !OfflineVoiceManager.getInstance().hasNewVersion();
                    if (ret)
                    {
                        post(() -> updateOfflineVoiceState());
                    }
                }
            });
        }
    }

    public void setupViews()
    {
        // Inflates into this layout itself, so every findViewById below searches the inflated
        // children.
        inflate(mContext, R.layout.voice_setting_dialog, this);
        
        final View shadowView = findViewById(R.id.shadow_view);
        if (ImePref.nightMode)
        {
            shadowView.setVisibility(View.VISIBLE);
        }
        else
        {
            shadowView.setVisibility(View.GONE);
        }

        offlineVoiceContainer = (RelativeLayout) findViewById(R.id.offline_voice_setting);
        offlineVoiceTitle = (TextView) findViewById(R.id.tv_offline_voice);
        offlineVoiceHint = (TextView) findViewById(R.id.tv_offline_voice_hint);
        offlineVoiceStatusButton = (ViewSettingOfflineVoiceStatusButton) findViewById(R.id.offline_voice_status_button);
        offlineVoiceStatusButton.setType((byte) 0);

        voiceCommandTitle = (TextView) findViewById(R.id.tv_voice_command);
        voiceCommandHint = (TextView) findViewById(R.id.tv_voice_command_hint);

        checkboxLongVoice = (CheckBox) findViewById(R.id.checkbox_long_voice);
        longVoiceTitle = (TextView) findViewById(R.id.tv_long_voice);
        longVoiceHint = (TextView) findViewById(R.id.tv_long_voice_hint);
        closeImage = (ImageView) findViewById(R.id.iv_close);
        voiceCommandImage = (ImageView) findViewById(R.id.iv_voice_command);

        voiceCommandContainer = (RelativeLayout) findViewById(R.id.voice_command_setting);
        ImageView iv_voice_whisper = (ImageView) findViewById(R.id.iv_voice_whisper);
        RelativeLayout voiceWhisperGuide = (RelativeLayout) findViewById(R.id.voice_whisper_guide);

        // The checkbox is set before its listener is attached further down, so this setChecked
        // fires no onCheckedChanged and the matching style is applied by hand.
        if (VoiceUtils.isVoiceSwitchOn())
        {
            checkboxLongVoice.setChecked(true);
            applyLongVoiceOnStyle();
        }
        else
        {
            checkboxLongVoice.setChecked(false);
            applyLongVoiceOffStyle();
        }
        // Refreshed right before the connectivity check that follows, so the check does not read
        // an older state.
        NetworkStateUtils.refreshNetworkState(Global.getAppContext());
        // 支持翻译控制
        if (TranslateManager.getInstance().isTranslateSupported() && NetworkStateUtils.isNetworkConnected())
        {
            // 控制是否支持长语音输入，如果不支持，置灰并且状态为off
            if (VoiceUtils.isVoiceBlocked())
            {
                // When blocked, the box is disabled and drawn in the off style, but the checked
                // state set above is left unchanged, and finish still saves it.
                checkboxLongVoice.setEnabled(false);
                longVoiceTitle.setTextColor(resources.getColor(R.color.voice_setting_disable_color));
                longVoiceHint.setText(R.string.long_voice_set_hint);
                longVoiceHint.setTextColor(resources.getColor(R.color.voice_setting_disable_color));
                applyLongVoiceOffStyle();

            }
            else
            {
                checkboxLongVoice.setEnabled(true);
                longVoiceTitle.setTextColor(resources.getColor(R.color.voice_setting_title_color));
                longVoiceHint.setText(R.string.long_voice_set_hint);
                longVoiceHint.setTextColor(resources.getColor(R.color.voice_setting_hint_color));
            }
        }
        else
        {
            // not support translate
            applyLongVoiceOffStyle();
            // applyLongVoiceOffStyle has just set the long-voice hint, and the text set two lines
            // down replaces it. Swapping the order would lose the no-translation hint.
            checkboxLongVoice.setEnabled(false);
            longVoiceTitle.setTextColor(resources.getColor(R.color.voice_setting_disable_color));
            longVoiceHint.setText(R.string.long_voice_set_hint_off);
            longVoiceHint.setTextColor(resources.getColor(R.color.voice_setting_disable_color));
        }

        checkboxLongVoice.setOnCheckedChangeListener(this);
        offlineVoiceContainer.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        voiceCommandImage.setOnClickListener(this);
        iv_voice_whisper.setOnClickListener(this);

        voiceCommandContainer.setOnClickListener(this);
        voiceCommandImage.setOnClickListener(this);

        voiceWhisperGuide.setOnClickListener(this);
        findViewById(R.id.language_setting_container).setOnClickListener(this);

        offlineVoiceStatusButton.setOnClickListener(statusButtonListener);
        // Runs after the long-voice style was applied, so a version or no-support hint written
        // here replaces the offline hint the style set.
        updateOfflineVoiceState();
    }

    @Override
    public void handleIntent(Intent intent)
    {

    }

    @Override
    public void onExit()
    {

    }


    private void updateOfflineVoiceState()
    {
        // Unregisters before registering the status button again. This runs both at first render
        // and on the posted refresh.
        OfflineVoiceManager.getInstance().unregisterListener();
        OfflineVoiceManager.getInstance().registerListener(offlineVoiceStatusButton);
        DownloadInfoWrapper info = OfflineVoiceManager.getInstance().getDownloadInfo();

        // 如果正在下，则显示下载进度
        if (OfflineVoiceManager.getInstance().isDownloading())
        {
            int pro = OfflineVoiceManager.getInstance().getDownloadProgress();
            // Negative progress is shown as zero: -1 gives 0, and 45 stays 45.
            offlineVoiceStatusButton.setState(2, pro >= 0 ? pro : 0);
            ActionLogger.getInstance().logAction(538);
        }
        else if (!OfflineVoiceManager.getInstance().isDownloaded()) // 未下载
        {
            offlineVoiceStatusButton.setState(0);
        }
        else if (offlineVoiceReady)
        {
            offlineVoiceStatusButton.setState(3);
            // The versionCode of the cached download info is inserted into the
            // offline_voice_version format string.
            offlineVoiceHint.setText(String.format(resources.getString(R.string.offline_voice_version), String.valueOf(info.versionCode)));
        }
        else
        {
            // 已下载，等待更新
            offlineVoiceStatusButton.setState(4);
        }

        // 不支持翻译，且网络未连接
        NetworkStateUtils.refreshNetworkState(Global.getAppContext());
        // This check differs from the one in setupViews. With translation unsupported but the
        // network connected, the long-voice row is greyed while the offline row keeps the state
        // set above. When it does match, state -1 and the no-support hint override whatever was
        // set earlier.
        if (!(TranslateManager.getInstance().isTranslateSupported()) && !NetworkStateUtils.isNetworkConnected())
        {
            offlineVoiceTitle.setTextColor(resources.getColor(R.color.voice_setting_disable_color));
            offlineVoiceHint.setText(R.string.offline_no_support);
            offlineVoiceHint.setTextColor(resources.getColor(R.color.voice_setting_disable_color));
            offlineVoiceStatusButton.setState(-1);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // In every closing path, finish runs first, so the checkbox value is saved and the
            // status button released before the listener is told.
            case R.id.iv_close:
            case R.id.language_setting_container:
                finish();
                if (settingClickListener != null) settingClickListener.onCloseClick();
                break;
            case R.id.offline_voice_setting:
                // Acts only in state 4, the downloaded-awaiting-update state set in
                // updateOfflineVoiceState. In any other state the row click does nothing here.
                if (offlineVoiceStatusButton.getState() == 4)
                {
                    IntentManager.startTarget(mContext, (byte) 96, null);
                    finish();
                }
                break;
            case R.id.voice_command_setting:
            case R.id.iv_voice_command:
                finish();
                // The click still closes the panel without a listener, but the callback and both
                // log actions need one to be set.
                if (settingClickListener != null)
                {
                    settingClickListener.onVoiceCommandClick();
                    ActionLogger.getInstance().logAction(536);
                    ActionLogger.getInstance().logAction(570);
                }
                break;
            case R.id.voice_whisper_guide:
            case R.id.iv_voice_whisper:
                finish();
                if (settingClickListener != null)
                {
                    settingClickListener.onWhisperGuideClick();
                    ActionLogger.getInstance().logAction(604);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Only restyles the rows. The value reaches the preference store in finish.
        if (buttonView == checkboxLongVoice)
        {
            if (isChecked)
            {
                applyLongVoiceOnStyle();
            }
            else
            {
                applyLongVoiceOffStyle();
            }
        }
    }

    /**
     * Greys the voice-command row and disables both its container and its arrow, so their clicks
     * stop reaching onClick. The offline title and hint colors are left as they were.
     */
    private void applyLongVoiceOnStyle()
    {
        longVoiceHint.setText(R.string.long_voice_set_hint_on);
        offlineVoiceHint.setText(R.string.offline_voice_set_hint_in_long_voice);

        voiceCommandTitle.setTextColor(resources.getColor(R.color.voice_setting_disable_color));
        voiceCommandHint.setText(R.string.smart_voice_set_hint_in_long_voice);
        voiceCommandHint.setTextColor(resources.getColor(R.color.voice_setting_disable_color));
        voiceCommandImage.setEnabled(false);
        voiceCommandContainer.setEnabled(false);
        voiceCommandImage.setImageDrawable(resources.getDrawable(R.drawable.more_arrow_disabled));
    }

    /**
     * Reverses everything the on style changes. It also resets the offline title and hint colors,
     * which updateOfflineVoiceState may have greyed, and overwrites any version text in the
     * offline hint.
     */
    private void applyLongVoiceOffStyle()
    {
        longVoiceHint.setText(R.string.long_voice_set_hint);

        offlineVoiceTitle.setTextColor(resources.getColor(R.color.voice_setting_title_color));
        offlineVoiceHint.setText(R.string.offline_voice_set_hint);
        offlineVoiceHint.setTextColor(resources.getColor(R.color.voice_setting_hint_color));

        voiceCommandTitle.setTextColor(resources.getColor(R.color.voice_setting_title_color));
        voiceCommandHint.setText(R.string.smart_voice_set_hint);
        voiceCommandHint.setTextColor(resources.getColor(R.color.voice_setting_hint_color));
        voiceCommandImage.setEnabled(true);
        voiceCommandContainer.setEnabled(true);
        voiceCommandImage.setImageDrawable(resources.getDrawable(R.drawable.more_arrow_normal));
    }

    public void setOnSettingClickListener(OnSettingClickListener settingClickListener)
    {
        this.settingClickListener = settingClickListener;
    }

    public void setOnDownloadOfflineVoiceListener(OnDownloadOfflineVoiceListener downloadListener)
    {
        this.downloadListener = downloadListener;
        // A null listener is stored but not forwarded, so the status button keeps whichever
        // listener it had before.
        if (this.downloadListener != null)
        {
            if (offlineVoiceStatusButton != null) offlineVoiceStatusButton.setOnDownloadOfflineVoiceListener(this.downloadListener);
        }
    }

    /**
     * Each callback is invoked after finish has saved the checkbox and, for an Activity context,
     * finished the Activity.
     */
    public interface OnSettingClickListener
    {
        public void onWhisperGuideClick();

        public void onVoiceCommandClick();

        public void onCloseClick();
    }
    /**
     * In whitelist mode it writes selectively: unchecked always writes false and clears
     * voiceEnabled, while checked writes true only when voiceEnabled was false. For example, with
     * voiceEnabled false and the box checked it stores true, and voiceEnabled stays false. If
     * voiceEnabled is true and the box is checked, nothing is written. Outside whitelist mode the
     * checkbox value is written as it is.
     */
    public void finish()
    {
        if (preference != null)
        {
            if (VoiceUtils.isVoiceWhitelistMode())
            {
                // 之前是关的,点击是开(强制输入界面长语音输入模式)
                if (!VoiceUtils.voiceEnabled && checkboxLongVoice.isChecked())
                {
                    preference.putBoolean(280, true);
                    preference.apply();
                }

                if (!checkboxLongVoice.isChecked())
                {
                    // 强制长语音模式下，开启长语音模式后，不保存到长语音开关状态，只需在长语音启动后再次关闭就行
                    preference.putBoolean(280, false);
                    VoiceUtils.voiceEnabled = false;
                    preference.apply();
                }
            }
            else
            {
                preference.putBoolean(280, checkboxLongVoice.isChecked());
                preference.apply();
            }
        }
        if (offlineVoiceStatusButton != null) offlineVoiceStatusButton.release();
        // Only an Activity context is finished. With any other context the view stays in place
        // after saving.
        if (mContext instanceof Activity) ((Activity) mContext).finish();
    }

}
