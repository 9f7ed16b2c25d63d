/*
 * Connects a GPURenderer to a GLSurfaceView and hands the renderer to native code as its task
 * queue. The constructor creates the renderer; attachView configures an OpenGL ES 2 RGBA surface
 * whose context factory captures the native EGL context handle into sharedEglContext, then queues
 * a task that passes that handle to native initialization. postRenderTask queues work on the
 * renderer only after a view is attached.
 */
package com.baidu.input.aremotion.framework;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.baidu.aremotion.ARNative;

import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class AREmotion {
    private static volatile AREmotion instance;
    private GPURenderer renderer = null;
    private GLSurfaceView glSurfaceView = null;
    private int renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
    public static volatile boolean isEnabled = false;
    /**
     * Native EGL context handle read by reflection; stays 0 if the field lookup fails.
     */
    private long sharedEglContext = 0;

    public AREmotion() {
        if (!isInitialized())
            init();
    }


    public boolean isInitialized() {
        return renderer != null;
    }

    private void init() {
        renderer = new GPURenderer();
        ARNative.setQueue(renderer);

    }

    public  void setCamera(ARCamera camera){
        renderer.setARCamera(camera);
    }

    /**
     * A null view is still handed to the renderer, but all surface setup is skipped.
     */
    public void attachView(GLSurfaceView view) {
        glSurfaceView = view;
        renderer.setGLView(glSurfaceView);
        if (glSurfaceView != null) {
            glSurfaceView.setEGLContextClientVersion(2); // Pick a client Version.
            // RGBA EGLConfig，预防不透明画面
            glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            // Sets the format and type of the surface.
            glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
            // The factory runs on the GL thread when the surface's context is made, recording the
            // handle of each context it creates.
            glSurfaceView.setEGLContextFactory(new GLSurfaceView.EGLContextFactory() {
                public EGLContext createContext(EGL10 egl, EGLDisplay display,
                                                EGLConfig eglConfig) {
                    // 创建共享的EGL Context
                    EGLContext context = egl.eglCreateContext(display, eglConfig,
                            EGL10.EGL_NO_CONTEXT, new int[]{
                                    12440, 2, // EGL_CONTEXT_CLIENT_VERSION
                                    EGL10.EGL_NONE
                            });
                    // 通过反射读取EGL Context的原生句柄
                    try {
                        // Reads the private handle field of the context object; if the platform's
                        // EGL class lacks it, the exception is printed and the old value kept.
                        Field field = context.getClass().getDeclaredField("mEGLContext");
                        field.setAccessible(true);
                        sharedEglContext = field.getLong(context);
                        Log.i("egl share context   ", String.valueOf(sharedEglContext));
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    return context;
                }
                public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
                    egl.eglDestroyContext(display, context);
                }
            });
            glSurfaceView.setRenderer(renderer);
            glSurfaceView.setRenderMode(renderMode);
            // Keeps the context across pause on API 11 and above, the first level above
            // GINGERBREAD_MR1.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                glSurfaceView.setPreserveEGLContextOnPause(true);
            }
            // 初始化EGL Context设置
            postRenderTask(new Runnable() {
                @Override
                public void run() {
                    // sharedEglContext is read when the task runs, not when it is posted, so it
                    // sees the handle stored by createContext if that ran first.
                    ARApi.log("nativeInitEGLContext");
                    ARNative.nativeInitEGLContext(sharedEglContext);
                }
            });
            glSurfaceView.requestRender();
        } else {

            renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
        }
    }

    /**
     * Static: detaches the renderer from native code and clears instance without touching
     * renderers or views held by existing objects.
     */
    public static void release() {
        ARNative.setQueue(null);
        instance = null;
    }


    public GPURenderer getRenderer() {
        return renderer;
    }

    /**
     * Tasks posted before attachView, or after attaching a null view, are dropped rather than
     * queued.
     */
    public void postRenderTask(Runnable task){
        if (glSurfaceView != null && renderer != null){
            renderer.addRenderQueue(task);
        }
    }

}
