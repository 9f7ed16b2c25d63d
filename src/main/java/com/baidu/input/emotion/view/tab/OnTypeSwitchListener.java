/*
 * Callback invoked with the new emotion type and its extra bundle.
 */
package com.baidu.input.emotion.view.tab;

import android.os.Bundle;

import com.baidu.input.emotion.type.IEmotionType;

public interface OnTypeSwitchListener {

    void onTypeSwitch(IEmotionType type,Bundle bundle);
}
