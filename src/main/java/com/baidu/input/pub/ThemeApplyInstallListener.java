/*
 * Chains two theme steps. When the first apply step finishes without error, it marks the
 * response's theme with apply state 3 and starts an install of the stored themeInfo. That
 * install's completion, or a failed first step, clears Global.themeApplying.
 */
package com.baidu.input.pub;

import android.widget.Toast;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.oem.XiaomiUtils;
import com.baidu.input.theme.SkinThemeApplyHelper;
import com.baidu.input.theme.ThemeInfo;

final class ThemeApplyInstallListener implements SkinThemeApplyHelper.ApplyListener {
    /**
     * Must be set before the listener is used, since the install request is built from this field
     * rather than from response.themeInfo.
     */
    ThemeInfo themeInfo;

    @Override
    public final void onStart(SkinThemeApplyHelper.Response response) {
    }

    @Override
    public final void onFinish(SkinThemeApplyHelper.Response response) {
        if (response.mErrorCode == 0) {
            response.themeInfo.applyState = 3;
            SkinThemeApplyHelper.applyInstall(new SkinThemeApplyHelper.InstallRequest(themeInfo),
                    new SkinThemeApplyHelper.ApplyListener() {
                @Override
                public final void onStart(SkinThemeApplyHelper.Response response) {

                }

                @Override
                public final void onProgress(SkinThemeApplyHelper.Response response) {

                }

                @Override
                public final void onFinish(SkinThemeApplyHelper.Response response) {
                    Global.themeApplying = false;
                    Global.themeState = 0;
                    ToastUtil.showText(Global.getAppContext(),
                            Global.getAppContext().getText(XiaomiUtils.getMiuiFlagValue(3)), Toast.LENGTH_SHORT);
                }
            });
            return;
        }
        // A non-zero error code skips the install: there is no toast, and themeState is left as it
        // was.
        Global.themeApplying = false;
    }

    @Override
    public final void onProgress(SkinThemeApplyHelper.Response response) {

    }
}
