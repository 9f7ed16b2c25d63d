/*
 * Keeps DevHotSpot drawing in step with a switch: checking it enables the overlay and shows a
 * toast explaining the red and blue frames, and unchecking it disables the overlay and shows a
 * toast saying it is off.
 */
package com.baidu.input;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.render.developer.DevHotSpot;

class HotSpotSwitchListener
        implements CompoundButton.OnCheckedChangeListener {

    ImeDeveloperActivity activity;

    HotSpotSwitchListener(ImeDeveloperActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DevHotSpot.getInstance().setEnable(isChecked);
        ToastUtil.showText(activity, isChecked ? "红框表示【按键区域】,蓝框表示【视觉区域】" : "热区绘制功能【关闭】", Toast.LENGTH_LONG);
    }
}
