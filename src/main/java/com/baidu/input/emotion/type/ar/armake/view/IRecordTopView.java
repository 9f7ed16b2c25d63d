/*
 * Calls a presenter makes on the recording top bar: swapping the action, effect and camera icons,
 * closing, and showing or hiding the bar.
 */
package com.baidu.input.emotion.type.ar.armake.view;

public interface IRecordTopView {

    void updateActionIconSelectPicture();
    void updateActionIconLivePhoto();
    void updateActionIconBack();
    void updateEffectIconNormal();
    void updateCameraIconDisable();
    void updateCameraIconEnable();
    void close();
    void showTopView();
    void hideTopView();
}
