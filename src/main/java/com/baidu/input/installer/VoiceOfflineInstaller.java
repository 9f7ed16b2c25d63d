package com.baidu.input.installer;

import android.content.Context;
import android.content.DialogInterface;

import com.baidu.input.R;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceManager;

/**
 * Offers the offline voice package from the settings and starts its download when accepted.
 */
public class VoiceOfflineInstaller extends AbsInstaller {

    private static final int FROM_SETTINGS = 1;

    public VoiceOfflineInstaller(Context context) {
        super(context);
        showAlertDialog(context.getString(R.string.app_name),
                context.getString(R.string.offline_voice_set_hint), null,
                R.string.download_offline_voice, android.R.string.cancel, 0);
    }

    @Override
    protected boolean onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            OfflineVoiceManager.getInstance().startDownload(FROM_SETTINGS);
        }
        return true;
    }
}
