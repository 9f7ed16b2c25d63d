/*
 * Converts touch input on the GL view into the engine's view space and feeds smoothed drag
 * positions to the engine. init must run first, since it builds the renderer, the view transform,
 * the bounded camera and the smoother. updateViewport then fixes how pixels map onto the camera's
 * screen rectangle.
 */
package com.baidu;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ARInputController {

    private ViewTransform viewTransform;
    private ViewCamera camera;
    private TouchInput touchPoint;
    private CameraSmoother smoother;
    private Context context;
    private DrawHost engine;
    private RecordingRenderer renderer;

    public ARInputController(Context context) {
        this.context = context;
    }

    public  RecordingRenderer getRenderer() {
        return renderer;
    }

    public void init(DrawHost liveEngine) {
        this.engine = liveEngine;
        renderer = new RecordingRenderer(liveEngine);

        viewTransform = new ViewTransform();

        camera = new ViewCamera();
        // Zoom stays between 0.8 and 2.0, and the ±2 maximum screen rect matches the background
        // quad the renderer draws.
        camera.setMaxScale(2.0f);
        camera.setMinScale(0.8f);
        camera.setMaxScreenRect(-2.0f, 2.0f, -2.0f, 2.0f);

        touchPoint = new TouchInput();
        smoother = new CameraSmoother();
    }

    public void updateViewport(int width, int height) {
        // Width always spans -1..1 and height follows the aspect ratio, so a 1080x1920 view gives
        // y from about -1.78 to 1.78.
        float ratio = (float) height / width;
        float left = -1;
        float right = 1;
        float bottom = -ratio;
        float top = ratio;

        camera.setScreenRect(left, right, bottom, top);
        float sx = Math.abs(right - left);

        // The pixel transform shifts by half the view size and scales by 2/width, negating y
        // because screen pixel y grows downward.
        viewTransform.reset();
        viewTransform.translate(-width / 2.0f, -height / 2.0f);
        viewTransform.scale(sx / width, -sx / width);
    }

    public void update() {
        smoother.update();

        // Advances the smoother one step per call and sends its current point to the engine as the
        // drag position.
        engine.setDragPosition(smoother.getX(), smoother.getY());
    }

    private float toViewX(float pixelX) {
        // Pixels go to normalized coordinates first, then through the camera's inverse transform.
        float nx = viewTransform.transformX(pixelX);
        return camera.invertTransformX(nx);
    }

    private float toViewY(float pixelY) {
        float ny = viewTransform.transformY(pixelY);
        return camera.invertTransformY(ny);
    }

     public ViewCamera getCamera(){
            return camera;
        }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            float x = toViewX(e.getX());
            float y = toViewY(e.getY());

            // The non-short-circuit | makes the superclass call run even when the engine already
            // handled the tap.
            return engine.onTap(x, y)
                    | super.onSingleTapUp(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            super.onDown(e);
            // Returning true claims the gesture, so the detector keeps receiving the events it
            // needs to confirm a single tap.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }


       
    };

}
