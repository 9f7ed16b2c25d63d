package com.baidu.input.acgfont;

import android.content.Context;
import android.view.View;

import com.baidu.input.manager.PreferenceManager;

/**
 * The click on a font's button: an installed font (or the system font) becomes the current one;
 * any other starts its download and install, or follows the one already running.
 */
class ImplAcgFontBtnListener implements View.OnClickListener {
    private static final String SYSTEM_FONT = "systemfontoken";

    private final Context context;
    private final AcgFontAdapter adapter;

    ImplAcgFontBtnListener(Context context, AcgFontAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof AcgFontButton)) {
            return;
        }
        AcgFontButton button = (AcgFontButton) v;
        AcgFontInfo info = button.getFontInfo();
        if (info == null || info.fontKey == null) {
            return;
        }
        if (SYSTEM_FONT.equals(info.fontKey) || info.getInstallStatus() == AcgFontInfo.InstallStatus.INSTALL) {
            PreferenceManager.defaultPreference.setString(220, info.fontKey).apply();
            if (SYSTEM_FONT.equals(info.fontKey)) {
                AcgfontUtils.useSystemFont(context);
            } else {
                AcgfontUtils.useCustomFont(context, info.fontKey, info.displayName);
            }
            AcgfontUtils.apply();
            adapter.setCurrentFontToken(info.fontKey);
            adapter.notifyDataSetChanged();
            return;
        }
        AcgFontDownInstallManager manager = AcgFontDownInstallManager.getInstance();
        if (!manager.attachListener(info.fontKey, button)) {
            AcgFontDownInstallRunner runner = new AcgFontDownInstallRunner(info, button, button, context, adapter);
            manager.putRunner(info.fontKey, runner);
            runner.start();
        }
    }
}
