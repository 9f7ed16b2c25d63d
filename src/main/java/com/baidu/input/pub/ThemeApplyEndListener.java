/*
 * A run listener that, when its task reports back to the UI, clears Global.themeApplying and shows
 * a short toast whose text resource id comes from getMiuiFlagValue(3).
 */
package com.baidu.input.pub;

import android.widget.Toast;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.oem.XiaomiUtils;
import com.baidu.input.runner.IRunListener;

final class ThemeApplyEndListener implements IRunListener {
    ThemeApplyEndListener() {
    }

    @Override
    public final void toUI(int i, int i2) {
        Global.themeApplying = false;
        ToastUtil.showText(Global.getAppContext(),
                Global.getAppContext().getText(XiaomiUtils.getMiuiFlagValue(3)), Toast.LENGTH_SHORT);
    }
}
