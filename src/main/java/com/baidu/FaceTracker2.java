/*
 * Turns one camera frame into a smoothed head and face pose for driving a model. track passes the
 * raw pixels to FaceNative2, which returns a Faces result. applyFaces then derives rotations and
 * mouth, eye and brow measures from landmark points, blends them with the two earlier frames and
 * writes them into the shared poseState under its lock. Other threads read that state through
 * applyState or getTriggerType, which take the same lock. lastPose and prevPose form a two-frame
 * history that pushPose shifts after each frame with a face.
 */
package com.baidu;

import android.graphics.Point;
import android.util.Log;

import com.baidu.input.aremotion.framework.FaceNative2;
import com.baidu.input.aremotion.framework.FaceThread;
import com.baidu.input.aremotion.framework.face.Faces;

public class FaceTracker2 {
	private int frameCount = 0;

    public static float defaultX = 0;
    public static float defaultY = 0;

	public static float defaultScale = 1;

	private static float smoothLow = 0.2f;
	private static float smoothHigh = 0.8f;

	/**
	 * Shared result for other threads; every read and write of it in this class happens while
	 * holding its monitor.
	 */
	PoseState poseState = new PoseState();
	/**
	 * Raw pose from two detected frames back; stays null until at least two faces have been
	 * pushed.
	 */
	PoseData prevPose;
	/**
	 * Raw, unblended pose of the most recent detected face. pushPose stores curPose, not the
	 * smoothed copy, so blending always works from raw history.
	 */
	PoseData lastPose;

    public static int lastTriggerType = 0;
    public Faces track(final byte[] data, int width, int height, int type, int flip, boolean useSimpleEye
            , FaceThread thread) {
        // Taken before the native call so the recorded time covers detection. It is reported only
        // when at least one face came back.
        long start = System.currentTimeMillis();
        final Faces faces_result = FaceNative2.bdTrackLive2dPixel(data,
                                                                    width, height,
                                                                    type, flip,
                                                                    FaceNative2.bdGetFaceNew());
        FaceNative2.bdFaceNewSource(false);

        if (faces_result != null && faces_result.count > 0) {
            if (thread != null) {
                thread.recordDetectTime(start);
            }

            Log.e("icespring-ar", "face trigger type = " + faces_result.triggerType);
        }

        // Runs even when no face was found. applyFaces then only marks poseState ready and leaves
        // the earlier pose values in place.
        applyFaces(faces_result, useSimpleEye);

        return faces_result;
    }



	/**
	 * getFacePoint returns null for an index at or beyond pointCount, and the helpers dereference
	 * their points. The landmark array must therefore hold at least 91 points whenever count is
	 * above 0.
	 */
	private void applyFaces(Faces faces_result, boolean useSimpleEye) {
        if (faces_result != null && faces_result.count > 0 && faces_result.faceInfo != null) {
			// Yaw, pitch and roll are scaled by 1.5, with roll negated; for example, yaw 10 gives
			// rx 15.
			float rx = faces_result.faceInfo.yaw * 1.5f;
			float ry = faces_result.faceInfo.pitch * 1.5f;
			float rz = -faces_result.faceInfo.roll * 1.5f;

			// bodyX is a tenth of yaw, so yaw 20 gives 2, while bodyY takes pitch unchanged.
			float bodyX = faces_result.faceInfo.yaw / 10.0f;
			float bodyY = faces_result.faceInfo.pitch;

			// mouthOpen is used only to feed depthEstimate below.
			float mouthOpen = mouthRatio(getFacePoint(faces_result, (byte) 21),
                    getFacePoint(faces_result, (byte) 22),
                    getFacePoint(faces_result, (byte) 90),
                    getFacePoint(faces_result, (byte) 54),
                    getFacePoint(faces_result, (byte) 55),
                    getFacePoint(faces_result, (byte) 27),
                    rx, ry, rz);

            // Ratio of the 73–76 distance to the 60–66 distance, measured on integer-truncated
            // points; it becomes the pose's mouth form.
            float faceMouthRatio = ratioOfDistances(toScreenPoint(faces_result, (byte) 60),
                    toScreenPoint(faces_result, (byte) 66),
                    toScreenPoint(faces_result, (byte) 73),
                    toScreenPoint(faces_result, (byte) 76));

			// Width-times-height measure of four mouth landmarks; it fills the pose's headTilt
			// slot.
			float faceMouthHeight = faceSpan(toScreenPoint(faces_result, (byte)60),
                    toScreenPoint(faces_result, (byte)73),
                    toScreenPoint(faces_result, (byte)66),
                    toScreenPoint(faces_result, (byte)76));

			// The brow value is the smaller of two absolute slopes, which scaleClamp then maps
			// into 0..1.
			float browtort = slopeRatio(getFacePoint(faces_result, (byte)60),
                    getFacePoint(faces_result, (byte)66),
                    getFacePoint(faces_result, (byte)72),
                    getFacePoint(faces_result, (byte)74),
                    faces_result.faceInfo.yaw, ry);

			browtort = scaleClamp(browtort, ry);

			float eyeRatioLeft = 0;
			float eyeRatioRight = 0;

            // Simple mode measures one eye from the main landmarks and uses that value for both
            // sides. Otherwise each eye comes from the separate eye point array, and if that array
            // is missing or empty both values stay 0.
            if (useSimpleEye) {
                eyeRatioLeft = eyeRatioRight = eyeRatio(getFacePoint(faces_result, (byte) 40),
                        getFacePoint(faces_result, (byte) 44),
                        getFacePoint(faces_result, (byte) 41),
                        getFacePoint(faces_result, (byte) 43),
                        getFacePoint(faces_result, (byte) 47),
                        getFacePoint(faces_result, (byte) 45));

                eyeRatioRight = mapEyeValue(eyeRatioRight);
                eyeRatioLeft = mapEyeValue(eyeRatioLeft);

            } else if (faces_result.faceInfo.eyeArray != null && faces_result.faceInfo.eyePointCount > 0) {

                eyeRatioLeft = eyeRatio(getEyePoint(faces_result, (byte)0),
                        getEyePoint(faces_result, (byte)10),
                        getEyePoint(faces_result, (byte)4),
                        getEyePoint(faces_result, (byte)6),
                        getEyePoint(faces_result, (byte)18),
                        getEyePoint(faces_result, (byte)16));

				eyeRatioRight = eyeRatio(getEyePoint(faces_result, (byte)33),
						getEyePoint(faces_result, (byte)22),
						getEyePoint(faces_result, (byte)28),
						getEyePoint(faces_result, (byte)26),
						getEyePoint(faces_result, (byte)37),
						getEyePoint(faces_result, (byte)39));

                eyeRatioRight = mapEyeValue(eyeRatioRight);

                eyeRatioLeft = mapEyeValue(eyeRatioLeft);
            }

			// Distance between landmarks 19 and 27 in whole pixels. It is kept as the pose's
			// score, which the jitter check compares against on the next frame.
			float faceLen2 = distanceAsFloat(toScreenPoint(faces_result, (byte) 19),
                    toScreenPoint(faces_result, (byte) 27));

            // Ignore changes smaller than 2 pixels to suppress jitter
            double horizontal = Math.abs((lastPose == null) ? 0 : (lastPose.getScore() - faceLen2));
            // Example: a last score of 100.0 with a new 101.5 keeps 100.0, while 102.0 replaces
            // it.
            if (lastPose != null && (Math.abs(horizontal) < 2)) {
                faceLen2 = lastPose.getScore();
            }

			// depthEstimate uses only mouthOpen, so mouthOpen 0.4 gives 4.
			float bodyZ = depthEstimate(mouthOpen, rx, ry, rz, getFacePoint(faces_result, (byte) 27));

            float faceMouthXDistance = xDistance(toScreenPoint(faces_result, (byte) 27),
                    toScreenPoint(faces_result, (byte) 19));

            // Arguments bind by position. faceMouthXDistance becomes confidence and bodyZ becomes
            // bodyY. browtort becomes bodyX, bodyX and bodyY become eyeBallX and eyeBallY, and
            // faceMouthHeight becomes headTilt.
            PoseData curPose = new PoseData(
                                                    rx, ry, rz,
                                                    faceMouthRatio,
                                                    eyeRatioRight, eyeRatioLeft,
                                                    faceLen2,
                                                    faceMouthXDistance,
                                                    bodyZ,
                                                    browtort,
                                                    bodyX, bodyY,
                                                    faceMouthHeight,
                                                    getFacePoint(faces_result, (byte)27)

                                                );

            // Smoothing runs on a copy so curPose stays raw for pushPose. blendPose changes
            // nothing on the first two detected frames, because prevPose is still null then.
            PoseData tmp = new PoseData();
            tmp.copyFrom(curPose);

            tmp.blendPose(lastPose, prevPose);

            // ready ends false after each frame with a face and true after each frame without one.
            synchronized (poseState) {
                poseState.setReady(false);
                // X and Y rotations are negated; identity returns its argument unchanged.
                poseState.setRotationX(-identity(tmp.getRotationX()));
                poseState.setRotationY(-identity(tmp.getRotationY()));
                poseState.setRotationZ(identity(tmp.getRotationZ()));
                // Mouth form passes through scaleClampSigned into -1..1, and the blended eyeBall
                // slots carry the body values bound above.
                poseState.setMouthForm(scaleClampSigned(tmp.getMouthForm()));
                poseState.setBodyX(tmp.getBodyX());
                poseState.setEyeLOpen(tmp.getEyeLOpen());
                poseState.setEyeROpen(tmp.getEyeROpen());
                poseState.setBodyY(tmp.getBodyY());
                poseState.setEyeBallX(tmp.getEyeBallX());
                poseState.setEyeBallY(tmp.getEyeBallY());
                poseState.setTriggerType(faces_result.triggerType);
            }

            pushPose(curPose);

            } else {
                synchronized (poseState) {
                    poseState.setReady(true);
                }
            }
	}

    /**
     * Multiplies the horizontal gap between point66 and point60 by the vertical extent of all four
     * points. Example: x 50 and 10 with y values 5, 20, 8 and 30 give 40 × 25 = 1000.
     */
    private float faceSpan(Point point60, Point point73, Point point66, Point point76) {
        Point points[] = {point60, point73, point66, point76};
        int indexMin = 0, indexMax = 0;
        for (int i=1; i<points.length; i++) {
            if (points[i].y < points[indexMin].y) {
                indexMin = i;
            }
            if (points[i].y > points[indexMax].y) {
                indexMax = i;
            }
        }

        float span;

        Point pMin = points[indexMin];
        Point pMax = points[indexMax];

        span = Math.abs((point66.x - point60.x) * (pMax.y - pMin.y));

        return span;
    }

    /**
     * Each slope is the vertical difference over the absolute horizontal run between a landmark
     * pair. Example: k3 6 over d3 20 gives 0.3 and k4 4 over d4 20 gives 0.2, so the result is
     * 0.2.
     */
    private float slopeRatio(Faces.Point point60, Faces.Point point66, Faces.Point point72, Faces.Point point74, float rx, float ry) {
        double k3 = point72.y - point60.y;
        double k4 = point74.y - point66.y;
        double d3 = Math.abs(point72.x - point60.x);
        double d4 = Math.abs(point74.x - point66.x);

        double k2 = 0;

        // Only when both slopes are non-negative; the smaller one is used
        if (!(k3 < 0) && !(k4 < 0)) {
            double l3 = Math.abs(k3 / d3);
            double l4 = Math.abs(k4 / d4);

            k2 = l3 < l4 ? l3 : l4;
        }

        return (float) k2;
    }

    /**
     * Example: 0.1 gives 0.883, and any input above about 0.113 reaches 1.
     */
    private float scaleClamp(float browtort, float ry) {
        browtort = browtort < 0 ? 0 : browtort;

        browtort *= 8.83f;

        if (browtort < 0)
            browtort = 0;
        else if (browtort > 1)
            browtort = 1;
        return browtort;
    }

    /**
     * Both overloads return plain Euclidean distance, one for integer screen points and one for
     * Faces.Point.
     */
    private static double distanceBetween(Point point, Point point2) {
        return Math.sqrt(Math.pow(point.x - point2.x, 2) + Math.pow(point.y - point2.y, 2));
    }

    private static double distanceBetween(Faces.Point point, Faces.Point point2) {
        return Math.sqrt(Math.pow(point.x - point2.x, 2) + Math.pow(point.y - point2.y, 2));
    }

    /**
     * The order matters: prevPose must take the old lastPose before lastPose is overwritten with
     * curPose. Both history objects are allocated once and refilled through copyFrom, so they
     * never alias the caller's PoseData.
     */
    private void pushPose(PoseData curPose) {
		if (lastPose != null) {
			if (prevPose == null) {
				prevPose = new PoseData();
			}
			prevPose.copyFrom(lastPose);
		}

		if (curPose != null) {
			if (lastPose == null) {
				lastPose = new PoseData();
			}
			lastPose.copyFrom(curPose);
		}
	}

	/**
	 * Copies the shared state into the caller's object under the lock, so the caller never sees a
	 * half-written frame. A null argument is ignored.
	 */
	public void applyState(PoseState newPose) {
		if (newPose == null || poseState == null) {
			return;
		}

		synchronized(poseState) {
			newPose.copyFrom(poseState);
		}
	}

    private float identity(float val) {
        return val;
    }

    // Maps the raw eye ratio linearly; above 0.8 counts as fully open, below 0 as closed
    private float mapEyeValue(float baseValue) {
        // Example: 0.2 maps to 0.375. Results above 0.8 jump straight to 1, so outputs between 0.8
        // and 1 never occur.
        float mapedValue = 12.5f * baseValue - 2.125f;

        if (mapedValue > 0.8f) {
            mapedValue = 1;
        }
        else if (mapedValue < 0) {
            mapedValue = 0;
        }

        return mapedValue;
    }

    private float distanceAsFloat(Point point3, Point point4) {
        return (float) distanceBetween(point3, point4);
    }

    /**
     * Sum of two vertical gaps (4–18 and 6–16) divided by the corner width (0–10) and then halved.
     * Example: gaps 4 and 6 over width 25 give 0.2.
     */
    private float eyeRatio(Faces.Point point0, Faces.Point point10, Faces.Point point4, Faces.Point point6, Faces.Point point18, Faces.Point point16) {
        return (float) ((distanceBetween(point4, point18) + distanceBetween(point6, point16)) / distanceBetween(point0, point10) / 2);
    }

    /**
     * Same shape as eyeRatio, then divided by the cosine of rx in degrees and made positive.
     * Example: a ratio of 0.3 with rx 60 gives 0.6.
     */
    private float mouthRatio(Faces.Point point21, Faces.Point point22, Faces.Point point90, Faces.Point point54, Faces.Point point55, Faces.Point point27, float rx, float ry, float rz) {

        float val = (float) ((distanceBetween(point21, point22) + distanceBetween(point54, point55)) / (float)distanceBetween(point90, point27) / 2);

        float angle = rx;

        val /= (float)Math.cos(Math.toRadians(angle));
        return Math.abs(val);
    }

    private float depthEstimate(float val, float rx, float ry, float rz, Faces.Point point27) {
        return -5 * val + 6;
    }

    private float xDistance(Point point27, Point point19) {
        return Math.abs(point27.x - point19.x);
    }

    /**
     * Example: 60–66 apart by 40 and 73–76 apart by 10 gives 0.25.
     */
    private float ratioOfDistances(Point point60, Point point66, Point point73, Point point76) {
        double dist6066 = distanceBetween(point60, point66);
        double dist7376 = distanceBetween(point73, point76);

        double ratio = dist7376 / (float) dist6066;
        return (float) ratio;
    }

    /**
     * Example: 0.25 gives 0.42, and 0.5 already reaches 1.
     */
    private float scaleClampSigned(float value) {
        value *= 2.32f;
        value -= 0.16f;

        if (value > 1) {
            value = 1;
        }
        else if (value < -1) {
            value = -1;
        }

        return value;
    }

    /**
     * The int cast truncates coordinates toward zero; a missing landmark yields null.
     */
    private Point toScreenPoint(Faces faces_result, byte index) {
        Faces.Point point = getFacePoint(faces_result, index);
        if (point != null)
            return new Point((int)point.x, (int)point.y);
        else
            return null;
    }

    /**
     * The index must be below both pointCount and the array length; otherwise the result is null.
     */
    private Faces.Point getFacePoint(Faces faces_result, byte index) {
        if (faces_result == null || faces_result.faceInfo == null)
            return null;

        int count = faces_result.faceInfo.pointCount;
        if (index >= 0 && index < count && index < faces_result.faceInfo.pointArray.length) {
            return faces_result.faceInfo.pointArray[index];
        }
        return null;
    }

    private Faces.Point getEyePoint(Faces faces_result, byte index) {
        if (faces_result == null || faces_result.faceInfo == null)
            return null;

        int count = faces_result.faceInfo.eyePointCount;
        if (index >= 0 && index < count && index < faces_result.faceInfo.eyeArray.length) {
            return faces_result.faceInfo.eyeArray[index];
        }
        return null;
    }

    /**
     * Reads under the poseState lock. The value comes from the last frame with a face, since
     * frames without one leave it untouched.
     */
    public int getTriggerType() {
        if (poseState == null) {
            return 0;
        }
        synchronized (poseState) {
            return poseState.getTriggerType();
        }
    }
}
