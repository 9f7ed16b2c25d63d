/*
 * Guides the user through enabling this input method in system settings and choosing it as the
 * default, with an agreement checkbox and a finish button. updateButtonStates reads
 * Global.getImeState and activates one step button at a time. It runs on window focus, on checkbox
 * changes and whenever a secure system setting changes, through a ContentObserver registered in
 * onCreate and removed in onDestroy. The settingChanged flag marks exits the screen starts itself
 * (system settings, the picker, agreement links, configuration changes) and is cleared in
 * onResume. A stop without that mark posts a notification to come back if steps remain, then
 * finishes the screen.
 */
package com.baidu.input;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.VideoView;

import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.network.WifiCheckReq;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.SysInfo;

import java.lang.ref.WeakReference;

public final class ImeGuiderActivity extends ImeHomeFinishActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private VideoView videoView;
    private ContentObserver settingsObserver;
    private Button enableButton;
    private Button setDefaultButton;
    private Button finishSettingButton;
    private CheckBox agreeCheckBox;
    private ImeTextView agreementText;
    private String from;
    private String launchSource;
    /**
     * True while the screen is being left on purpose; onStop then neither posts the return
     * notification nor finishes. onResume clears it.
     */
    private boolean settingChanged;
    /**
     * Last value read from Global.getImeState; its bits 0x1 and 0x10 decide which step button is
     * active.
     */
    private int settingsFlags;

    @Override
    public final void onCreate(Bundle args) {
        super.onCreate(args);
        // Only intents carrying "key" 48424 open this screen; any other launch finishes at once.
        if (getIntent().getIntExtra("key", 0) != 48424) {
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide);
        // Draws the status bar in the guide's background colour. On API 23 and later the
        // light-status-bar flag gives dark icons, and the layout extends under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_guider_background));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        SysInfo.updateMetrics(getResources());
        Global.initGlobal(this);

        settingChanged = false;
        from = getIntent().getStringExtra("from");
        launchSource = getIntent().getStringExtra("launchFrom");
        // launchFrom falls back to from, so launchSource is null only when both extras are
        // missing.
        launchSource = launchSource == null ? from : launchSource;
        initViews();

        // new Handler() binds to the main looper because onCreate runs there, so onChange updates
        // views on the UI thread.
        settingsObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange (boolean selfChange) {
                super.onChange(selfChange);
                updateButtonStates();
            }
        };
        // With descendants included, a change to any secure setting, among them the enabled and
        // default input method entries, refreshes the buttons while the user is in system
        // settings.
        getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI,
                true, settingsObserver);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // A configuration change counts as an intended stop, so onStop does not treat it as the
        // user leaving.
        settingChanged = true;
        super.onConfigurationChanged(newConfig);
    }

    private void initViews() {
        enableButton = findViewById(R.id.btn_enable);
        enableButton.getPaint().setFakeBoldText(true);
        enableButton.setOnClickListener(this);

        setDefaultButton = findViewById(R.id.btn_set_default);
        setDefaultButton.getPaint().setFakeBoldText(true);
        setDefaultButton.setOnClickListener(this);

        videoView = findViewById(R.id.video);
        // The video comes from an android.resource URI built on this app's package name.
        String path = "android.resource://" + getPackageName() + "/2131230727";
        videoView.setVideoPath(path);
        // Places the video surface above the window.
        videoView.setZOrderOnTop(true);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.setLooping(true);
                player.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError (MediaPlayer mediaPlayer, int what, int extra) {
                // Playback errors are absorbed: a failing stopPlayback is ignored, and returning
                // true marks the error as handled, so VideoView shows no error dialog of its own.
                try {
                    videoView.stopPlayback();
                } catch (Exception e) {
                }
                return true;
            }
        });

        agreeCheckBox = findViewById(R.id.agree_checkbox);
        // The checkbox starts checked. updateButtonStates enables finish only while it is checked;
        // a change triggers a refresh.
        agreeCheckBox.setChecked(true);
        agreeCheckBox.setOnCheckedChangeListener(this);

        // Tapping the row around the checkbox toggles it as well; see the agree_checkbox_ll case
        // in onClick.
        findViewById(R.id.agree_checkbox_ll).setOnClickListener(this);

        finishSettingButton = findViewById(R.id.finishsetting);
        finishSettingButton.getPaint().setFakeBoldText(true);
        finishSettingButton.setOnClickListener(this);

        agreementText = findViewById(R.id.serv_agreement);
        // LinkMovementMethod lets taps reach the clickable spans in the agreement text.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(buildAgreementText());
    }

    private void updateButtonStates() {
        // Observer callbacks or checkbox changes that arrive before every view is assigned are
        // ignored.
        if (enableButton == null || setDefaultButton == null || agreeCheckBox == null || finishSettingButton == null) {
            return;
        }

        settingsFlags = Global.getImeState(this);
        // Three states: flags 0x0 leave only enable active; 0x1 leaves only set-default active;
        // 0x11 disables both and shows the done icon on each.
        if ((settingsFlags & 1) == 0) {
            enableButton.setEnabled(true);
            setDefaultButton.setEnabled(false);

            enableButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.guider_icon_unset, 0);
            setDefaultButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.guider_icon_unset_disabled, 0);

        } else if ((settingsFlags & 0x10) == 0) {
            enableButton.setEnabled(false);
            setDefaultButton.setEnabled(true);

            enableButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.guider_icon_seted, 0);
            setDefaultButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.guider_icon_unset, 0);
        } else {
            enableButton.setEnabled(false);
            setDefaultButton.setEnabled(false);

            enableButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.guider_icon_seted, 0);
            setDefaultButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.guider_icon_seted, 0);
        }

        // Finish needs both steps done and the box checked. Unchecking after completion disables
        // it again.
        if (!enableButton.isEnabled() && !setDefaultButton.isEnabled() && agreeCheckBox.isChecked()) {
            finishSettingButton.setEnabled(true);
        } else {
            finishSettingButton.setEnabled(false);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, e.g. after the picker closes or the user returns from settings, rereads
        // the state.
        if (hasFocus) {
            updateButtonStates();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Without a "from" extra, Back is swallowed and cannot dismiss the guide; with one,
            // default handling applies.
            if (from == null) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enable:
                settingChanged = true;
                // Marks the exit as intended, opens system input method settings, shows a hint
                // toast and starts AutoBackIntentService's default input method check. Any
                // exception, such as no activity for the settings action, is swallowed.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                    startActivity(intent);
                    ToastUtil.showTextRes(this, R.string.guide_check_aiboard, Toast.LENGTH_LONG);
                    AutoBackIntentService.startDefaultIMECheck(this);
                } catch (Exception e) {
                }
                break;
            case R.id.btn_set_default:
                settingChanged = true;
                showInputMethodPicker();
                break;
            case R.id.finishsetting:
                settingChanged = true;
                // Finishing refreshes the network state, starts IntentManager target 62 and closes
                // the guide.
                NetworkStateUtils.updateNetworkStateQuick(this);
                IntentManager.startTarget(this, (byte) 62, null);

                finish();
                break;
            case R.id.agree_checkbox_ll:
                if (agreeCheckBox != null) {
                    // Toggling fires onCheckedChanged, which refreshes the buttons.
                    agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged (CompoundButton compoundButton, boolean checked) {
        updateButtonStates();
    }

    @Override
    protected final void onStop() {
        // A stop not marked by settingChanged counts as the user leaving. If a step is still open,
        // a notification reopens ImeMainConfigActivity with the same launchSource, and the guide
        // finishes either way.
        if (!isFinishing() && !settingChanged) {
            if (enableButton.isEnabled() || setDefaultButton.isEnabled()) {
                Intent intent = new Intent(this, ImeMainConfigActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("launchFrom", launchSource);
                // The request code and the notification id are both 48424. FLAG_UPDATE_CURRENT
                // refreshes the extras of a matching pending intent, and setAutoCancel removes the
                // notification when it is tapped.
                PendingIntent pi = PendingIntent.getActivity(this,
                        48424,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.drawable.icon)
                        .setTicker(getString(R.string.guide_enter_again))
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(Global.appName)
                        .setContentText(getString(R.string.guide_enter_again))
                        .setContentIntent(pi)
                        .setAutoCancel(true);

                Notification notification = builder.build();

                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.notify(48424, notification);
            }
            finish();
        }

        // On every stop where both steps are done and a launch source is known, a WifiCheckReq is
        // created with 7 and that source.
        if (!enableButton.isEnabled() && !setDefaultButton.isEnabled() && launchSource != null) {
            new WifiCheckReq((byte) 7, launchSource);
        }
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // Stops the observer calling into a destroyed activity; the null check covers the early
        // finish on a wrong key.
        if (settingsObserver != null) {
            getContentResolver().unregisterContentObserver(settingsObserver);
        }

        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With "just_enable", the picker opens after 300 ms, posted on the button view so it runs
        // on the UI thread.
        if (getIntent().getBooleanExtra("just_enable", false)) {
            setDefaultButton.postDelayed(() -> showInputMethodPicker(), 300L);
        }
        // Every resume starts with no intended exit marked; the actions that leave the screen set
        // it again.
        settingChanged = false;
    }

    private void showInputMethodPicker() {
        try {
            InputMethodManager imeManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // If the picker call throws, the exception is swallowed and no toast is shown.
            imeManager.showInputMethodPicker();
            ToastUtil.showTextRes(this, R.string.guide_select_aiboard, Toast.LENGTH_LONG);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would still return the first intent and miss a
        // new "just_enable" extra.
        setIntent(intent);
    }

    @Override
    public boolean shouldFinishWhenHome() {
        return true;
    }

    private SpannableString buildAgreementText() {
        // Span offsets are fixed: characters 7 to 14 open the user experience page and 16 to 21
        // the privacy page, so the localized string needs at least 22 characters or setSpan
        // throws.
        SpannableString agreementSpan = new SpannableString(getString(R.string.guide_agreement_licence));
        GuideClickSpan userExperienceSpan = new GuideClickSpan(this, 0);
        GuideClickSpan privacySpan = new GuideClickSpan(this, 1);

        agreementSpan.setSpan(userExperienceSpan, 7, 15,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementSpan.setSpan(privacySpan, 16, 22,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return agreementSpan;
    }

    /**
     * Holds the activity weakly so the span, kept in the TextView's text, does not keep a finished
     * activity alive. Type 0 and 1 pick the page to open; other values do nothing.
     */
    static final class GuideClickSpan extends ClickableSpan {
        private WeakReference<ImeGuiderActivity> activityRef;
        private int type = 0;

        public GuideClickSpan(ImeGuiderActivity parentActivity, int action) {
            type = action;
            activityRef = new WeakReference<ImeGuiderActivity>(parentActivity);
        }

        @Override
        public void onClick(View widget) {
            switch (type) {
                case 0:
                    openUserExperience();
                    break;
                case 1:
                    openPrivacyPage();
                    break;
                default:
                    break;
            }
        }

        private void openUserExperience() {
            ImeGuiderActivity parentActivity = activityRef.get();
            if (parentActivity == null) {
                return;
            }
            Intent configIntent = new Intent();
            configIntent.setClass(parentActivity, ImeUserExperienceActivity.class);
            configIntent.putExtra("key", (byte) 10);
            // Marked as intended before starting, so the following onStop neither posts the return
            // notification nor finishes the guide.
            parentActivity.settingChanged = true;
            parentActivity.startActivity(configIntent);
        }

        private void openPrivacyPage() {
            ImeGuiderActivity parentActivity = activityRef.get();
            if (parentActivity == null) {
                return;
            }

            BrowseParam param = new BrowseParam.Builder(1)
                    .setUrl("https://www.input-privacy.example/privacy/ai/index.html")
                    .setName(Global.appName)
                    .build();
            // Marked the same way as the user experience page, then opened through
            // IntentManager.startBrowse.
            parentActivity.settingChanged = true;
            IntentManager.startBrowse(parentActivity, param);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Link text is drawn underlined in the permission dialog blue; once the activity is
            // gone the default link style stays.
            super.updateDrawState(ds);
            Context parentActivity = activityRef.get();
            if (parentActivity == null) {
                return;
            }
            int blue = parentActivity.getResources().getColor(R.color.permission_dialog_blue);
            ds.setColor(blue);
            ds.setUnderlineText(true);
        }
    }
}
