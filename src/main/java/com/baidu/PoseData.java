/*
 * Value object for one frame's face pose: head rotations, body position, eye openness, mouth form,
 * eye-ball position, head tilt, a pixel score, confidence and a copied landmark point.
 * FaceTracker2 builds one per detected face and keeps history with copyFrom. It calls blendPose on
 * a copy to smooth the pose against the two earlier frames. headTilt, confidence and facePoint
 * have no getters and are touched only by the constructor, copyFrom and blendPose.
 */
package com.baidu;

import com.baidu.input.aremotion.framework.face.Faces;

public class PoseData {

    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float bodyX;

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public float getBodyX() {
        return bodyX;
    }

    private float mouthForm;
    public float getMouthForm() {
        return mouthForm;
    }

    /**
     * float from 0 to 1 indicating how open eyes are.
     */
    private float eyeLOpen;

    private float eyeROpen;


    public float getEyeLOpen() {
        return eyeLOpen;
    }

    public float getEyeROpen() {
        return eyeROpen;
    }

    /**
     * This value is in pixels.
     */
    private float score;

    /**
     * 没用到
     */
    private float confidence;

    /**
     * depth estimate
     */
    private float bodyY;

    public void setRotationX(float rotationX) {
        this.rotationX = rotationX;
    }

    public void setRotationY(float rotationY) {
        this.rotationY = rotationY;
    }

    public void setRotationZ(float rotationZ) {
        this.rotationZ = rotationZ;
    }

    public void setBodyX(float newBodyX) {
        bodyX = newBodyX;
    }

    public void setEyeLOpen(float eyeLOpen) {
        this.eyeLOpen = eyeLOpen;
    }

    public void setEyeROpen(float eyeROpen) {
        this.eyeROpen = eyeROpen;
    }

    public float getBodyY() {
        return bodyY;
    }

    public void setBodyY(float bodyY) {
        this.bodyY = bodyY;
    }

    public void setMouthForm(float mouthOpen) {
        this.mouthForm = mouthOpen;
    }

    public void setEyeBallX(float val) {
        eyeBallX = val;
    }

    public void setEyeBallY(float val) {
        eyeBallY = val;
    }

    public float getEyeBallX() {
        return eyeBallX;
    }

    private float eyeBallX;
    public float getEyeBallY() {
        return eyeBallY;
    }

    private float eyeBallY;

    public float getScore() {
        return score;
    }

    public PoseData() {
    }

    /**
     * Copies every float field. facePoint is copied into this object's own Faces.Point, allocated
     * on first need, so the source's point object is never shared. A null source point leaves any
     * existing point unchanged rather than clearing it.
     */
    public void copyFrom(PoseData from) {
        rotationX = from.rotationX;
        rotationY = from.rotationY;
        rotationZ = from.rotationZ;

        bodyX = from.bodyX;
        eyeROpen = from.eyeROpen;
        eyeLOpen = from.eyeLOpen;
        mouthForm = from.mouthForm;
        eyeBallX = from.eyeBallX;
        eyeBallY = from.eyeBallY;
        headTilt = from.headTilt;
        score = from.score;
        confidence = from.confidence;
        bodyY = from.getBodyY();

        if (from.facePoint != null) {
            if (facePoint == null)
                facePoint = new Faces.Point();
            facePoint.copy(from.facePoint);
        }
    }

    private float headTilt;
    private Faces.Point facePoint;

    /**
     * Parameters are positional, with eyeROpen before eyeLOpen and bodyY before bodyX, so callers
     * must follow this order rather than the field order. The face point is copied into a new
     * Faces.Point, not referenced.
     */
    public PoseData(float rx, float ry, float rz,
                    float mouthForm, float eyeROpen, float eyeLOpen, float score,
                    float confidence,
                    float bodyY, float bodyX,
                    float eyeBallX, float eyeBallY,
                    float headTilt, Faces.Point facePoint) {
        this.rotationX = rx;
        this.rotationY = ry;
        this.rotationZ = rz;
        this.bodyX = bodyX;
        this.eyeLOpen = eyeLOpen;
        this.eyeROpen = eyeROpen;
        this.score = score;
        this.confidence = confidence;
        this.bodyY = bodyY;
        this.mouthForm = mouthForm;

        this.eyeBallX = eyeBallX;
        this.eyeBallY = eyeBallY;

        this.headTilt = headTilt;



        this.facePoint = new Faces.Point();
        this.facePoint.copy(facePoint);
    }

    /**
     * Smooths all thirteen float fields in place against the last and previous poses, leaving
     * facePoint as it is. If either history pose is null nothing changes, so the first frames pass
     * through raw.
     */
    public void blendPose(PoseData lastPose, PoseData prevPose) {
		if (lastPose == null || prevPose == null)
		    return;

		rotationX = blend(rotationX, lastPose.getRotationX(), prevPose.getRotationX());
		rotationY = blend(rotationY, lastPose.getRotationY(), prevPose.getRotationY());
		rotationZ = blend(rotationZ, lastPose.getRotationZ(), prevPose.getRotationZ());

		bodyX = blend(bodyX, lastPose.bodyX, prevPose.bodyX);

		eyeLOpen = blend(eyeLOpen, lastPose.eyeLOpen, prevPose.eyeLOpen);
		eyeROpen = blend(eyeROpen, lastPose.eyeROpen, prevPose.eyeROpen);

		mouthForm = blend(mouthForm, lastPose.mouthForm, prevPose.mouthForm);
		headTilt = blend(headTilt, lastPose.headTilt, prevPose.headTilt);

		eyeBallX = blend(eyeBallX, lastPose.eyeBallX, prevPose.eyeBallX);
		eyeBallY = blend(eyeBallY, lastPose.eyeBallY, prevPose.eyeBallY);

		score = blend(score, lastPose.score, prevPose.score);

		confidence = blend(confidence, lastPose.confidence, prevPose.confidence);

		bodyY = blend(bodyY, lastPose.bodyY, prevPose.bodyY);
	}

    // Weighted average of the current, last and previous values
    private float blend(float curVal, float lastVal, float prevVal) {
        // The weights sum to 1, so a steady value stays put; for example, current 10 with last and
        // previous 0 gives 7.
        return (float) (0.7 * curVal + 0.2 * lastVal + 0.1 * prevVal);
    }

}
