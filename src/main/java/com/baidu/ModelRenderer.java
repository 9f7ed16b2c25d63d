/*
 * Loads a model and its resources through the platform bridge from PlatformHolder. It also keeps
 * renderer state such as alpha, offsets, parameter sets and named motions and expressions.
 * loadModel must run first: the other loaders use the model or store results beside it, and
 * hitTest needs both the model and the canvas that a successful load builds. Expression, pose and
 * physics loading catch and print any exception, leaving the earlier value in place, while motion
 * loading skips a null byte read.
 */
package com.baidu;

import java.util.HashMap;
import java.util.Map;

import jp.live2d.ALive2DModel;
import jp.live2d.Live2D;
import jp.live2d.error.Live2DException;
import jp.live2d.framework.L2DEyeBlink;

public class ModelRenderer {

	protected ALive2DModel model = null;

	protected L2DEyeBlink eyeBlink;

	protected long startTime;

	protected boolean debug = false;

	protected boolean initialized = false;
    protected boolean ready = false;

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isReady() {
        return ready;
    }

    protected float alpha = 1;
    protected float fadeValue = 0;

    protected boolean dirty = false;

    protected float tiltX = 0;
    protected float tiltY = 0;

    protected float smoothX = 0;
    protected float offsetX = 0;
    protected float offsetY = 0;

    protected ParamSet paramsCurrent = new ParamSet();
    protected ParamSet paramsPrevious = new ParamSet();


    protected Map<String, MotionBase> motions = new HashMap<String, MotionBase>();
    protected Map<String, MotionBase> expressions = new HashMap<String, MotionBase>();

    protected PhysicsData physics;

    protected PoseConfig pose;

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Returns false at once when alpha is below 1. Otherwise it reads the array from Bs two values
     * at a time as x and y, grows a box over them, and tests the point after the canvas converts
     * it into model coordinates.
     */
    public boolean hitTest(String hitName, float x, float y) {
        if (alpha < 1) {
            return false;
        }
		int count = model.tH(hitName);
		int i;
		float vx, vy;

		if (count < 0) return false;

		float[] points = model.Bs(count);

		float left = model.bOa();
		float right = 0;
		float top = model.bOb();
		float bottom = 0;

		// Example: points 10,20 and 30,40 give left 10, right 30, top 20 and bottom 40, provided
		// both start values exceed them.
		for (i = 0; i < points.length; i += 2) {
			vx = points[i];
			vy = points[i + 1];

			if (vx < left) left = vx;
			if (vx > right) right = vx;
			if (vy < top) top = vy;
			if (vy > bottom) bottom = vy;

		}

        x = canvas.toModelX(x);
        y = canvas.toModelY(y);

		// The test is inclusive on all four edges.
		return  (left<= x && x <= right
                && top<= y && y <= bottom);
	}

    /**
     * Stays null until a loadModel call succeeds; hitTest dereferences it.
     */
    protected ModelCanvas canvas = null;

    /**
     * Calls bOe on any earlier model, then loads the new one and calls bOd on it. The canvas is
     * rebuilt only when Live2D.getError() equals gJu. Otherwise the failure is logged and the
     * canvas is left as it was.
     */
    public void loadModel(String path) throws Live2DException {
        if (this.model != null) {
            this.model.bOe();
        }
        PlatformBridge impl = PlatformHolder.getPlatform();
        if (debug) impl.log("Load model : " + path);
        model = impl.loadModel(path);
        model.bOd();

        if (Live2D.getError() != Live2D.gJu) {
            impl.log("Error : Failed to loadModelData().");
        } else {
            this.canvas = new ModelCanvas(model.bOa(), model.bOb());
            canvas.setWidth(2);
            canvas.setCenter(0, 0);
        }
    }

    /**
     * Needs a loaded model; the slot number and path go straight to the platform.
     */
    public void loadTexture(int no, String path) {
        PlatformBridge impl = PlatformHolder.getPlatform();
        if (debug) impl.log("Load Texture : " + path);
        impl.setTexture(model, no, path);
    }

    /**
     * A null name loads and returns the motion without registering it. A repeated name replaces
     * the earlier entry in the map.
     */
    public MotionBase loadMotion(String name, String path) {
        PlatformBridge impl = PlatformHolder.getPlatform();
        if (debug) impl.log("Load Motion : " + path);
        MotionData motion = null;
        byte[] bytes = impl.readBytes(path);
        if (bytes != null) {
            motion = MotionData.loadMotion(bytes);
            if (name != null) {
                motions.put(name, motion);
            }
        }
        return motion;
    }

    /**
     * A repeated name overwrites the earlier entry; on any exception nothing is stored.
     */
    public void loadExpression(String name, String path) {
        PlatformBridge impl = PlatformHolder.getPlatform();
        if (debug) impl.log("Load Expression : " + path);
        try {
            ExpressionData data = ExpressionData.loadExpression(impl.readBytes(path));
            expressions.put(name, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadPose(String path) {
        PlatformBridge impl = PlatformHolder.getPlatform();
        if (debug) impl.log("Load Pose : " + path);
        try {
            pose = PoseConfig.loadPose(impl.readBytes(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadPhysics(String path) {
        PlatformBridge impl = PlatformHolder.getPlatform();
        if (debug) impl.log("Load Physics : " + path);
        try {
            physics = PhysicsData.loadPhysics(impl.readBytes(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
