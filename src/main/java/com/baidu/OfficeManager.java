/*
 * Prepares the bundled HTML viewer assets and creates document views, relaying viewer events to
 * the host on the main thread. init must set ready before createView returns a real view; until
 * then createView returns an empty placeholder View. The viewer made by OfficeViewFactory reports
 * back through onReady, onError and onClose, and each of these posts to the ViewEventListener
 * given to createView. release destroys the viewer and clears ready, so init has to run again
 * before the next real view.
 */
package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.InputStream;

public class OfficeManager implements OfficeViewProvider, OfficeCallback2 {
    private Context context;
    private ViewEventListener viewListener;
    private OfficeViewFactory officeView;
    /**
     * Every callback is posted through this handler, so listeners run on the main thread whatever
     * thread reports the event.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by init once the assets are in place; on the slow path it is written from the unzip
     * thread.
     */
    private boolean ready;

    @Override
    public View createView(Context context, String filePath, ViewEventListener listener) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            new RuntimeException("createOfficeView must main Thread");
        }
        this.context = context;
        this.viewListener = listener;
        View view = new View(context);
        if (ready) {
            // The viewer is kept so release can destroy it, and this manager is passed as its
            // callback.
            view = (officeView = new OfficeViewFactory()).openFile(context, filePath, this);
        }
        return view;
    }

    @Override
    public void onReady() {
        if (viewListener != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    viewListener.onStart();
                }
            });
        }
    }

    @Override
    public void init(final Context context, final LoadCallback loadCallback) {
        final int versionNew = 1;
        final SharedPreferences prefs = context.getSharedPreferences("hi_office_version", Context.MODE_PRIVATE);
        long versionOld = prefs.getLong("version", 0);
        Log.d("OfficeInnerManager", "versionOld：" + versionOld + "    version:" + versionNew);
        // The assets are extracted again when the stored version is below versionNew or the HTML
        // directory is gone; a first install reads 0, which is below 1, so it unzips.
        if (versionOld < versionNew || !new File(OfficeFileUtils.getOfficeHtmlDir(context)).exists()) {
            // Copying and unzipping run off the main thread; the asset is first copied to a
            // tmp.zip on external storage because the unzip helper takes a file path.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream ins = context.getAssets().open("office.zip");
                        OfficeFileUtils.writeStreamToFile(ins, Environment.getExternalStorageDirectory() + "/tmp.zip");
                        OfficeFileUtils.unzipFile(Environment.getExternalStorageDirectory() + "/tmp.zip", OfficeFileUtils.getOfficeHtmlDir(context));
                        // The version is saved only after the unzip succeeds, so a failed run
                        // tries again on the next init.
                        prefs.edit().putLong("version", versionNew).commit();
                        ready = true;
                        if (loadCallback != null) {
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    loadCallback.onLoaded();
                                }
                            });
                        }
                    } catch (final Exception e) {
                        if (loadCallback != null) {
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    loadCallback.onError(e.getMessage());
                                }
                            });
                        }
                        e.printStackTrace();
                    }
                    // The temporary zip is deleted after success and failure alike.
                    new File(Environment.getExternalStorageDirectory() + "/tmp.zip").delete();
                }
            }).start();
        } else {
            // Fast path: the assets are current, so ready is set at once, and onLoaded still
            // arrives later through the handler, as on the slow path.
            ready = true;
            if (loadCallback != null) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        loadCallback.onLoaded();
                    }
                });
            }
        }
    }

    @Override
    public void onError(final String message) {
        if (viewListener != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    viewListener.onMessage(message);
                }
            });
        }
    }

    @Override
    public void onClose() {
        if (viewListener != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    viewListener.onFinish();
                }
            });
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void release() {
        if (officeView != null) {
            officeView.destroy();
        }
        // After release, createView returns only a placeholder until init is called again.
        context = null;
        officeView = null;
        ready = false;
        viewListener = null;
    }
}
