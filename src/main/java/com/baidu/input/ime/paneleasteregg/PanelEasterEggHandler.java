/*
 * Keeps one shared set of panel eggs, one egg per scene character, and controls when they are
 * loaded, played and released. loadEggs hands the characters to a single background thread, where
 * EasterEggLoadRunner builds and loads each egg. The runner reports through a listener wrapper
 * that reposts the result to the main looper, so the eggs list is replaced there. A full load is
 * played at once through playEggs, while a partial load is released straight away. After a play,
 * needsReload stays true until the next release clears the list. The class also holds the app id
 * list parsed from the scene file, which reloadAppIds rebuilds when localVersion is non-zero.
 */
package com.baidu.input.ime.paneleasteregg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.StatisticsManager2;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;
import com.baidu.util.Base64Encoder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在面板中加载、播放和释放彩蛋。
 * <p/>
 * 每个场景字符对应一个彩蛋，彩蛋加载完成后各自判断是否可以播放，都为true时同时播放。
 */
public class PanelEasterEggHandler {

    /**
     * 单例
     */
    private volatile static PanelEasterEggHandler instance;

    private PanelEasterEggHandler() {

        // One thread runs every load task in submission order, so two loadEggs calls never build
        // eggs at the same time.
        executor = Executors.newSingleThreadExecutor();

    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock keeps two threads from each creating
     * one.
     */
    public static PanelEasterEggHandler getInstance() {
        if (null == instance) {
            synchronized (PanelEasterEggHandler.class) {
                if (null == instance) {
                    instance = new PanelEasterEggHandler();
                }
            }
        }

        return instance;

    }
    /**
     * localVersion gates reloadAppIds when it is 0 and is set from remoteVersion once a downloaded
     * scene file is written; volatile makes a write from one thread visible to readers on another.
     */
    volatile long  localVersion;
    volatile long  remoteVersion;
    private List<PanelEasterEgg> eggs = new ArrayList<>();
    /**
     * Set to false whenever a new list arrives and to true after releaseEggs runs, so each list is
     * released only once even if several paths ask for it.
     */
    private              boolean                released;
    private ExecutorService executor;    //彩蛋加载的线程
    private              boolean                needsReload;
    public static final  String                 easterEggDir = FilesManager.getInstance().getSdcardPath
            ("/panel_easteregg/");
    /**
     * These callbacks run on the main looper because the runner wraps this listener with
     * LoadListenerWrapper; each one adopts the runner's list and clears released so the release
     * that follows acts on that list.
     */
    private EasterEggLoadListener loadListener = new EasterEggLoadListener() {
        @Override
        public void onLoaded(List<PanelEasterEgg> eggs) {
            PanelEasterEggHandler.this.eggs = eggs;
            released = false;
            needsReload = false;
            playEggs();
        }

        @Override
        public void onPartiallyLoaded(List<PanelEasterEgg> eggs) {

            PanelEasterEggHandler.this.eggs = eggs;
            released = false;
            releaseEggs();
        }
    };
    /**
     * 彩蛋场景对应的应用的ID
     */
    private List<String>                   appIds;

    /**
     * 按场景字符实例化彩蛋，并在加载线程中加载
     *
     * @param scene 场景字符
     */

    public void loadEggs(char scene[]) {
        // A null or empty scene leaves the current eggs in place but marks them for reload, so the
        // next playEggs or resetEggs(false) releases them instead of playing them.
        if (scene == null || scene.length == 0) {
            needsReload = true;
            return;
        }

        // Any previous eggs are released before the new load is queued; an empty list is left as
        // it is.
        if (eggs.size() != 0) {
            releaseEggs();
        }

        executor.execute(new EasterEggLoadRunner(scene,
                loadListener));
    }


    /**
     * 播放所有的彩蛋
     */
    public void playEggs() {
        // A missing or empty list, or one already played or marked for reload, is released rather
        // than played.
        if (eggs == null || eggs.size() == 0 || needsReload) {
            releaseEggs();
            return;
        }
        // Example: eggs for 'a' and 'b' where only 'a' can play give false, and the eggs then play
        // only if the input session is not active.
        boolean allPlayAnimation = true;
        for (PanelEasterEgg e : eggs) {
            allPlayAnimation &= e.canPlay();
        }
        if (allPlayAnimation
                || !Global.imeService.session.isActive()) {
            for (PanelEasterEgg e : eggs) {
                e.play();
                StatisticsManager2.getInstance().record(50078, e.getStatId());
            }
            // Marks the set as played, so a later playEggs or resetEggs(false) releases it instead
            // of playing it a second time.
            needsReload = true;
        }
    }


    /**
     * 释放已播放的彩蛋
     *
     * @param force 是否强制释放
     */
    public void resetEggs(boolean force) {
        // force releases unconditionally; without it eggs are released only once they have been
        // played or marked for reload.
        if (force || needsReload) {
            releaseEggs();
        }
    }

    private void releaseEggs() {
        if (!released) {
            for (PanelEasterEgg e : eggs) {
                e.release();
            }
            // Clears the list in place, and that list is the same object the load callback stored.
            eggs.clear();
            released = true;
            needsReload = false;
        }
    }

    /**
     * Expects a JSON object whose "data" string is Base64 text that decodes as UTF-8 to an array
     * of objects, each with an "app_ids" array. Example: a decoded
     * [{"app_ids":["x","y"]},{"app_ids":["y"]}] gives [x, y]. appIds must already be a list, which
     * reloadAppIds ensures; any exception sets it to null.
     */
    private void parseAppIds(byte data[]) {
        try {
            JSONObject jsonObject = new JSONObject(new String
                    (data));
            if (jsonObject != null) {

                String app_ids = jsonObject.optString("data");
                if (app_ids != null) {
                    app_ids = Base64Encoder.B64Decode(app_ids, "UTF-8");
                }

                if (app_ids != null) {
                    JSONArray scenes = new JSONArray(app_ids);
                    if (scenes != null) {
                        int length = scenes.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject e = scenes.optJSONObject(i);
                            JSONArray a = e.optJSONArray("app_ids");
                            for (int j = 0; j < a.length(); j++) {
                                String id =
                                        a.optString(j);
                                // An id listed under several scenes is kept only once.
                                if (!appIds.contains(id)) {
                                    appIds.add(a.optString(j));
                                }
                            }
                        }

                    }

                }
            }

        } catch (Exception e) {
            appIds = null;
        }


    }

    /**
     * 更新彩蛋的播放应用列表
     */
    final void reloadAppIds() {
        // Nothing is rebuilt until a scene file version has been recorded; the list is emptied
        // first so ids from an older file do not linger.
        if (0L != localVersion) {
            if (appIds == null) {
                appIds = new ArrayList<>();
            } else {
                appIds.clear();
            }

            parseAppIds(FileUtils.readFileToBytes(sceneFilePath));
        }
    }

    /**
     * This is the file that PanelEasterEggSaveCallback writes the downloaded scene data to.
     */
    final String sceneFilePath = FilesManager.getInstance().getFilePath
            ("easter_egg_scene");


    /**
     * Builds eggs in character order and stops at the first one whose load fails. Example: for
     * "ab", if 'b' fails the partial callback receives [a, b], including the failed egg, so the
     * release that follows covers both.
     */
    static class EasterEggLoadRunner implements Runnable {
        private char[] chars;

        private EasterEggLoadListener listener;

        public EasterEggLoadRunner(char[] scene, EasterEggLoadListener
                listener) {
            this.chars = scene;
            // Wrapping here makes both callbacks run on the main looper rather than on the loader
            // thread.
            this.listener = LoadListenerWrapper.wrap(listener, Looper
                    .getMainLooper());
        }

        @Override
        public void run() {
            List<PanelEasterEgg> eggs = new ArrayList<PanelEasterEgg>();
            for (char c : chars) {
                PanelEasterEgg e = new PanelEasterEgg(c);
                eggs.add(e);
                if (!e.load()) {
                    listener.onPartiallyLoaded(eggs);
                    return;
                }
            }

            listener.onLoaded(eggs);
        }
    }


    /**
     * 彩蛋加载的回调
     */
    interface EasterEggLoadListener {
        void onLoaded(List<PanelEasterEgg> eggs);

        void onPartiallyLoaded(List<PanelEasterEgg> eggs);
    }


    /**
     * Turns each callback into a message on a handler for the given looper; code 0 stands for
     * onLoaded and 1 for onPartiallyLoaded, and dispatch maps them back.
     */
    static final class LoadListenerWrapper implements
            EasterEggLoadListener {
        private EasterEggLoadListener  listener;
        private CallbackHandler        handler;

        /**
         * 将回调切换到looper所在的线程
         */
        public static LoadListenerWrapper wrap(EasterEggLoadListener l,
                                               Looper looper) {
            return new LoadListenerWrapper(l, looper);
        }

        public LoadListenerWrapper(EasterEggLoadListener listener, Looper
                looper) {
            this.listener = listener;
            this.handler = new CallbackHandler(this, looper);
        }

        private void dispatch(int code, List<PanelEasterEgg> eggs) {
            switch (code) {
                case 0:
                    try {
                        listener
                                .onLoaded(eggs);
                    } catch (Throwable e) {
                        // 回调异常不影响后续消息
                    }
                    return;
                case 1:
                    try {
                        listener
                                .onPartiallyLoaded(eggs);
                    } catch (Throwable e) {
                        // 回调异常不影响后续消息
                    }
                default:
                    return;
            }


        }

        private void post(int code, List<PanelEasterEgg> eggs) {
            // With no target listener nothing is posted, and the list is dropped.
            if (listener != null) {
                handler.obtainMessage(code, eggs)
                        .sendToTarget();
            }
        }

        @Override
        public void onLoaded(List<PanelEasterEgg> eggs) {
            post(0, eggs);
        }

        @Override
        public void onPartiallyLoaded(List<PanelEasterEgg> eggs) {
            post(1, eggs);
        }

        static class CallbackHandler extends Handler {

            private LoadListenerWrapper owner;

            CallbackHandler(LoadListenerWrapper owner,
                            Looper looper) {
                super(looper);
                this.owner = owner;
            }

            @Override
            public void handleMessage(Message msg) {
                // The message object is the list that was given to post, so the cast restores it.
                this.owner
                        .dispatch(msg.what, msg.obj == null ? null : (List<PanelEasterEgg>)
                                msg.obj);
            }
        }


    }
}
