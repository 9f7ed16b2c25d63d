package com.baidu.input.aremotion.framework.face;

import com.baidu.input.aremotion.framework.RenderType;

/**
 * Receives the faces found in each processed camera frame, on the face thread.
 */
public interface IFaceDetectorCallback {
    void onFaceBack(RenderType renderType, Faces faces);
}
