/*
 * Switches the keyboard between user modes 1 and 0 after a choice in the guide, and installs a
 * matching theme through applyTheme. onModeSelected is the entry point: mode 1 with missing ACG
 * resources starts a download if the network is connected and shows a toast if not, and every
 * other case goes straight to applyMode. Download callbacks become Messages on an InnerHandler
 * bound to the main looper. A progress message (what 40) reaches progressListener, and a result
 * message (what 1) either applies mode 1 on "true" or shows a toast and cancels on "false".
 * applyMode stores the mode, opens the guide target and switches the sound, and switches the font
 * unless option flag 2811 is set.
 */
package com.baidu.input.ime.editor.popupdelegate.guide;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.ime.toucheffect.SoundUtils;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.WeakReferenceHandler;
import com.baidu.input.theme.ACGDownLoadHelper;
import com.baidu.input.theme.SkinThemeApplyHelper;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;

public class UserModeGuideHandler {
    /**
     * Used both to launch the guide target in showGuide and to enable or disable the ACG font in
     * applyMode.
     */
    private Context mContext;

    public UserModeGuideHandler(Context context) {
        this.mContext = context;
    }

    public void setApplyListener(SkinThemeApplyHelper.ApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    private ThemeInfo themeInfo;
    private ThemeArranger themeArranger;
    private SkinThemeApplyHelper.ApplyListener applyListener;

    /**
     * Only 1 selects the ACG theme, so any other value, for example 2, installs the default theme;
     * the result goes to whatever listener setApplyListener last stored.
     */
    public void applyTheme(int theme) {
        themeArranger = ThemeArranger.getInstance();
        switch (theme) {
            case 1:
                themeInfo = ThemeArranger.getInstance().getAcgTheme();
                SkinThemeApplyHelper.InstallRequest installRequest = new SkinThemeApplyHelper.InstallRequest(themeInfo);
                SkinThemeApplyHelper.applyInstall(installRequest, applyListener);
                break;
            default:
                themeInfo = themeArranger.getDefaultTheme();
                installRequest = new SkinThemeApplyHelper.InstallRequest(themeInfo);
                SkinThemeApplyHelper.applyInstall(installRequest, applyListener);
        }
    }

    private void downloadGuideTheme() {
        ACGDownLoadHelper.download(new INetListener() {
            @Override
            public void toUI(int requestType, String[] string) {
                // Created lazily on the first callback and bound to the main looper, so listener
                // and UI calls in handleMessage run on the main thread; later callbacks reuse it.
                if (innerHandler == null)
                    innerHandler = new InnerHandler(Looper.getMainLooper(), UserModeGuideHandler.this);
                Message message = Message.obtain();
                // 40 carries the download progress, anything else the download result
                if (requestType == 40) {
                    message.what = 40;
                    // Only the first string is forwarded; it holds the progress as text and is
                    // parsed in handleMessage.
                    message.obj = string[0];
                    innerHandler.sendMessage(message);
                } else {
                    message.what = 1;
                    message.obj = string[0];
                    innerHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * The mode travels as decimal text, for example 1 becomes "1", to target 84 after the soft
     * keyboard is hidden when the service exists.
     */
    public void showGuide(int mode) {
        String para;
        if (Global.imeService != null)
            Global.imeService.hideSoft(true);
        para = String.valueOf(mode);
        IntentManager.startTarget(mContext, (byte) 84, para);
    }

    public void onModeSelected(int mode) {
        // In the download branch applyMode is not called here; applyMode(1) runs later, and only
        // if the result message carries "true".
        if (mode == 1 && GuideUtils.isAcgResourceMissing()) {
            if (!NetworkStateUtils.isNetworkConnected())
                GuideUtils.showAcgNetworkErrorToast(Global.getAppContext());
            else
                downloadGuideTheme();
        } else
            applyMode(mode);

    }

    private void applyMode(int mode) {
        // Key 218 is the same key UserModeGuideView reads on init and on reset, so the choice is
        // persisted before the sound and font side effects.
        PreferenceManager.defaultPreference.putInt(218, mode).apply();
        GuideUtils.saveAcgOverlayInstallFlag(false);
        showGuide(mode);
        FLauncherManager.getInstance().placeFirstIcon();
        // A mode other than 0 or 1 is still stored and shown, but changes neither sound nor font.
        switch (mode) {
            case 1:
                SoundUtils.useAcgSound();
                SoundUtils.reloadSound();
                if (Global.option == null) {
                    Global.option = Option.getInstance();
                }
                // When flag 2811 is set, the font is left as it is while the sound is still
                // switched.
                if (!Global.option.getFlag(2811)) {
                    AcgfontUtils.enableAcgFont(mContext);
                    AcgfontUtils.refreshFont();
                }
                break;
            case 0:
                SoundUtils.useDefaultSound();
                SoundUtils.reloadSound();
                if (Global.option == null) {
                    Global.option = Option.getInstance();
                }
                if (!Global.option.getFlag(2811)) {
                    AcgfontUtils.disableAcgFont(mContext);
                    AcgfontUtils.refreshFont();
                }
                break;
        }


    }

    private OnProgressListener progressListener;
    private InnerHandler innerHandler;

    public void setProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    public interface OnProgressListener {
        void onProgress(int progress);

        void onCancel();
    }

    /**
     * Turns the download callback's messages into listener calls and the final applyMode on the
     * main thread.
     */
    static class InnerHandler extends WeakReferenceHandler<UserModeGuideHandler> {
        private UserModeGuideHandler guideHandler;

        public InnerHandler(Looper looper, UserModeGuideHandler reference) {
            super(looper, reference);
            this.guideHandler = reference;
        }

        @Override
        protected void handleMessage(Message msg, UserModeGuideHandler outer) {
            super.handleMessage(msg, outer);
            if (msg.what == 40) {
                if (guideHandler.progressListener != null) {
                    try {
                        // For example "42" gives onProgress(42); non-numeric text makes parseInt
                        // throw, and that update is dropped.
                        int progress = Integer.parseInt((String) msg.obj);
                        guideHandler.progressListener.onProgress(progress);
                    } catch (Exception e) {
                /* do nothing */
                    }
                }
            } else if (msg.what == 1) {
                // A null result or any text other than "true" or "false" is ignored, so the
                // progress display stays as it is.
                if (msg.obj != null) {
                    if ("true".equals(msg.obj)) {
                        guideHandler.applyMode(1);
                    } else if ("false".equals(msg.obj)) {
                        // On failure the listener gets onCancel after the toast, so it can leave
                        // its progress state.
                        GuideUtils.showAcgNetworkErrorToast(Global.getAppContext());
                        if (guideHandler.progressListener != null)
                            guideHandler.progressListener.onCancel();
                    }
                }
            }
        }
    }


}
