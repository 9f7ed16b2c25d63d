/*
 * Holds editable face landmarks (image size, two eyeball points and the mouth center) and a face
 * status, mirroring a FaceAdjustInfo from face detection. updateFromFaceInfo takes over the
 * detected object and its point references, the setters move those points in place, and
 * applyToFaceInfo writes the values back into that same object for the camera. Instances come only
 * from the nested Builder, which supplies fresh non-null points so setters and toString work
 * before any detection.
 */
package com.baidu.input.emotion.type.ar.armake.liveimage;

import com.baidu.input.aremotion.framework.face.FaceAdjustInfo;
import com.baidu.input.aremotion.framework.face.Faces;

public class ARFaceAdjustInfo {
    public int faceStatus;
    public int rawWidth;
    public int rawHeight;
    public Faces.Point leftEyeBallPoint;
    public Faces.Point rightEyeBallPoint;
    public Faces.Point mouthCenterPoint;

    /**
     * Detected object last taken over; null until updateFromFaceInfo runs with a status other than
     * -2.
     */
    private FaceAdjustInfo faceAdjustInfo;

    private ARFaceAdjustInfo() {
    }

    /**
     * A status of -2 records only the status and keeps every earlier value; any other status
     * copies the size and adopts the point objects themselves, so later setter calls edit
     * faceInfo's own points.
     */
    public ARFaceAdjustInfo updateFromFaceInfo(int faceStatus, FaceAdjustInfo faceInfo) {
        this.faceStatus = faceStatus;
        if (faceStatus != -2) {
            this.faceAdjustInfo = faceInfo;
            this.rawWidth = faceInfo.width;
            this.rawHeight = faceInfo.height;
            this.leftEyeBallPoint = faceInfo.eyeBallPoints[0];
            this.rightEyeBallPoint = faceInfo.eyeBallPoints[1];
            this.mouthCenterPoint = faceInfo.mouthCenterPoint;
        }
        return this;
    }

    /**
     * Returns null until a detection result has been adopted; otherwise writes the current size
     * and points back and returns that same object.
     */
    public FaceAdjustInfo applyToFaceInfo() {
        if (faceAdjustInfo == null) {
            return null;
        } else {
            faceAdjustInfo.width = rawWidth;
            faceAdjustInfo.height = rawHeight;
            faceAdjustInfo.eyeBallPoints[0] = leftEyeBallPoint;
            faceAdjustInfo.eyeBallPoints[1] = rightEyeBallPoint;
            faceAdjustInfo.mouthCenterPoint = mouthCenterPoint;
            return faceAdjustInfo;
        }
    }

    public void setLeftEyeBallPoint(float x, float y) {
        this.leftEyeBallPoint.x = x;
        this.leftEyeBallPoint.y = y;
    }

    public void setRightEyeBallPoint(float x, float y) {
        this.rightEyeBallPoint.x = x;
        this.rightEyeBallPoint.y = y;
    }

    public void setMouthCenterPoint(float x, float y) {
        this.mouthCenterPoint.x = x;
        this.mouthCenterPoint.y = y;
    }

    /**
     * Keeps -2 and -1 as they are and collapses every other status to 0; a status of 3, for
     * example, reads as 0.
     */
    public int getFaceState() {
        int state = 0;
        switch (faceStatus) {
            case -2:
                state = -2;
                break;
            case -1:
                state = -1;
                break;
            case 0:
                break;
        }
        return state;
    }

    @Override
    public String toString() {
        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append("isFaceDetected = " + (faceStatus == 0));
        infoBuilder.append("rawWidth = " + this.rawWidth);
        infoBuilder.append(", rawHeight = " + this.rawHeight);
        infoBuilder.append(", leftEyebBallPoint = [" + leftEyeBallPoint.x
                + ", " + leftEyeBallPoint.y + "]");
        infoBuilder.append(", rightEyeBallPoint = [" + rightEyeBallPoint.x
                + ", " + rightEyeBallPoint.y + "]");
        infoBuilder.append(", mouthCenterPoint = [" + mouthCenterPoint.x
                + ", " + mouthCenterPoint.y + "]");
        return infoBuilder.toString();
    }

    /**
     * Each build call fills and returns the same instance; faceStatus stays 0 unless code in this
     * package sets it.
     */
    public static class Builder {
        private ARFaceAdjustInfo info = new ARFaceAdjustInfo();

        int rawWidth;
        int rawHeight;
        Faces.Point leftEyeBallPoint;
        Faces.Point rightEyeBallPoint;
        Faces.Point mouthCenterPoint;
        int faceStatus;

        public Builder() {
            rawWidth = 0;
            rawHeight = 0;
            leftEyeBallPoint = new Faces.Point();
            rightEyeBallPoint = new Faces.Point();
            mouthCenterPoint = new Faces.Point();
        }

        public ARFaceAdjustInfo build() {
            info.rawWidth = rawWidth;
            info.rawHeight = rawHeight;
            info.leftEyeBallPoint = leftEyeBallPoint;
            info.rightEyeBallPoint = rightEyeBallPoint;
            info.mouthCenterPoint = mouthCenterPoint;
            info.faceStatus = faceStatus;
            return info;
        }
    }


}
