package com.baidu.input.aremotion.framework.face;

/**
 * Face landmarks of a still image as the tracker found them, and the mask it made for the face.
 */
public class FaceAdjustInfo {

    public int width;
    public int height;
    public Faces.Point[] eyeBallPoints = {new Faces.Point(), new Faces.Point()};
    public Faces.Point mouthCenterPoint = new Faces.Point();
    public long maskHandle;
    public int maskWidth;
    public int maskHeight;
}
