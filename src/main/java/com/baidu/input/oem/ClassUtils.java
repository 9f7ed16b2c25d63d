/*
 * Static factories that construct the suggestion settings view, the suggestion bar view and the
 * input method's base Paint, so callers get all three from one class with fixed constructor
 * choices.
 */
package com.baidu.input.oem;

import android.content.Context;
import android.graphics.Paint;

import com.baidu.aiboard.ImeService;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.cloudinput.ui.SugBarView;
import com.baidu.input.ime.cloudinput.ui.SugSettingView;

public class ClassUtils {
    public static SugSettingView createSugSettingView(final Context context,
            SugSettingView.OnDismissListener listener) {
        return new SugSettingView(context, listener);
    }

    public static SugBarView createSugBarView(final ImeService ime,
            SugBarView.CandParamWrapper paramWrapper) {
        return new SugBarView(ime, paramWrapper);
    }

    public static Paint getPaint() {
        return new ImeBasePaint();
    }
}
