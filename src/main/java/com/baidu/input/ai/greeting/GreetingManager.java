/*
 * Keeps a list of greeting configurations in static fields shared by all instances. Constructing
 * an instance starts a background load from a JSON cache file. A server fetch replaces the list
 * and rewrites the cache, and marking a scene as done also writes back to the cache. pickGreeting
 * filters the list by scene, done state, online window and display time, then picks by priority.
 * All writes take one lock, and the loaded flag stops a later file load from replacing a list
 * already filled by a fetch.
 */
package com.baidu.input.ai.greeting;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.baidu.input.ai.bean.GreetingBean;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.NetworkStateListener;
import com.baidu.input.network.util.NetworkStateReceiver;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GreetingManager {

    private static final Object lock = new Object();

    private static List<GreetingBean> greetings;

    private static String cachePath = FilesManager.getInstance().getFilePath("greeting");

    private static AtomicBoolean loaded = new AtomicBoolean(false);

    public GreetingManager() {
        init();
    }

    /**
     * A greeting is available when the scene equals one of its app entries and either it has no
     * done array, or the done array matches apps in length with a 0 at that index. For apps
     * {"a","b"} and done {1,0}, scene "b" passes and "a" fails; repeated entries for one scene are
     * all checked.
     */
    private static final boolean isAvailable(String scene, String[] apps, int[] done) {
        if (scene == null || (apps == null || apps.length == 0)) return false;

        for (int i = 0; i < apps.length; i++) {
            if (scene.equals(apps[i])) {
                // 完成数组非空检测
                if (done == null) return true;
                // 完成数组对应项为0, 则可用
                if (done.length == apps.length && done[i] == 0) return true;
            }
        }
        return false;
    }

    /**
     * 检测当前时间是否在某个星期几的开始小时和结束小时之间
     * @param tsSec 时间戳, 秒
     * @param days 逗号分隔的星期几
     * @param startHour 开始小时
     * @param endHour 结束小时
     * @return 是否在范围内
     */
    private static final boolean isInTimeWindow(long tsSec, String days, int startHour, int endHour) {
        if (TextUtils.isEmpty(days)) return false;
        String[] dayArr = days.split(",");
        if (dayArr == null || dayArr.length <= 0) return false;

        // An entry that is not a number or lies outside 0..7 ends the check with false, so the
        // entries after it are never tried.
        for (int i = 0; i < dayArr.length; i++) {
            int day = -1;
            try { day = Integer.parseInt(dayArr[i]);
            } catch (NumberFormatException ignored) {}
            if (day < 0 || day > 7)
                return false;

            // 将0~7的星期转换为Calendar的星期(周日1, 周一2~周六7), 0和7均视为周日
            day++;
            if (day == 8) day = 1;

            // 开始时间戳
            Calendar beginCA = Calendar.getInstance();
            // The Calendar fields are set starting from the current date, so the window lies in
            // the current week as the default Calendar reckons it. For days "0,3", startHour 8 and
            // endHour 10, timestamps from 08:00:01 to 10:00:00 on Sunday or Wednesday pass, since
            // the start is exclusive and the end inclusive.
            beginCA.set(Calendar.DAY_OF_WEEK, day);
            beginCA.set(Calendar.HOUR_OF_DAY, startHour);
            beginCA.set(Calendar.MINUTE, 0);
            beginCA.set(Calendar.SECOND, 0);
            long begin = beginCA.getTimeInMillis() / 1000;

            // 结束时间戳
            Calendar endCA = Calendar.getInstance();
            endCA.set(Calendar.DAY_OF_WEEK, day);
            endCA.set(Calendar.HOUR_OF_DAY, endHour);
            endCA.set(Calendar.MINUTE, 0);
            endCA.set(Calendar.SECOND, 0);
            long end = endCA.getTimeInMillis() / 1000;

            if (tsSec > begin && tsSec <= end) {
                return true;
            }
        }
        return false;
    }

    private final void init() {
        // 如果尚未加载缓存, 则初始化
        if (!loaded.get() && FileUtils.fileExists(cachePath)) {
            RxUtils.ioExecutor().execute(() -> {
                synchronized (lock) {
                    // double check
                    if (!loaded.get()) {
                        greetings = loadCache(cachePath);
                        loaded.set(true);
                    }
                }
            });
        }
    }

    /**
     * Any read or parse failure yields an empty list instead of an exception.
     */
    private final List<GreetingBean> loadCache(String path) {
        try {
            String content = FileUtils.readFileToString(new File(path));
            Type type = new TypeToken<List<GreetingBean>>(){}.getType();
            return new Gson().fromJson(content, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private final void saveCache(String path, List<GreetingBean> greetings) {
        FileUtils.writeString(new Gson().toJson(greetings), new File(path));
    }

    public final void fetchFromServer() {
        NetworkStateReceiver.requestNetworkState(new NetworkStateListener() {
            @Override
            public void onNetworkConnected() {
                // The stored version is sent with the request and replaced by the server's version
                // after a successful store. Failures are ignored and leave both the list and the
                // version unchanged.
                int aiGreetingVersion = PreferenceManager.mmkvPreference.getInt("ai_greeting_version", 0);
                APIWrapper.fetchGreetings(aiGreetingVersion)
                        .compose(RxUtils.ioTransformer())
                        .subscribe(new Callback() {
                            @Override
                            public void onSuc(Object val) {
                                storeGreetings((BaseBean<List<GreetingBean>>) val);
                            }

                            @Override
                            public void onFail(int code, String msg) { }

                            public void storeGreetings(BaseBean<List<GreetingBean>> baseBean) {
                                if (baseBean.data != null) {
                                    // The list is refilled in place under the lock, so markAsShown
                                    // and the file load see either the old or the new contents.
                                    // The cache file is rewritten before the version is saved.
                                    synchronized (lock) {
                                        if (greetings == null) {
                                            greetings = new ArrayList<>();
                                        } else {
                                            greetings.clear();
                                        }
                                        greetings.addAll(baseBean.data);
                                        saveCache(cachePath, greetings);

                                        int version = (int) baseBean.version;
                                        PreferenceManager.mmkvPreference.putInt("ai_greeting_version", version).apply();
                                        loaded.set(true);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onNetworkDisconnected() {
            }
        });
    }

    /**
     * 标记当前场景为已完成
     * @param scene 当前场景
     * @param greeting 寒暄配置
     */
    public void markAsShown(String scene, GreetingBean greeting) {
        // Runs later on a background executor, under the lock. A greeting the list no longer
        // contains is not marked, and only the first app entry equal to scene is marked.
        RxUtils.backgroundExecutor().execute(() -> {
            synchronized (lock) {
                if (greetings == null) return;
                if (!greetings.contains(greeting)) return;

                String[] apps = greeting.getApps();
                if (apps == null || apps.length <= 0) return;
                for (int i = 0; i < apps.length; i++) {
                    if (scene.equals(apps[i])) {
                        int[] done = greeting.getDoneStates();
                        // A missing done array is created with one zero per app entry; the cache
                        // is written only when the array length matches apps.
                        if (done == null) {
                            done = new int[apps.length];
                            greeting.setDoneStates(done);
                        }
                        if (done.length == apps.length) {
                            done[i] = 1;
                            saveCache(cachePath, greetings);
                        }
                        return;
                    }
                }
            }
        });
    }

    /**
     * 根据场景和当前时间戳拿到寒暄话语
     * @param scene 场景
     * @param ts 时间戳, 单位毫秒
     * @return 寒暄话语, 如果未拿到, 则返回null
     */
    public GreetingBean pickGreeting(String scene, long ts) {
        // Reads the shared list without taking the lock.
        if (greetings == null || greetings.isEmpty()) return null;
        if (TextUtils.isEmpty(scene) || ts <= 0) return null;
        // 转成秒
        ts /= 1000;

        List<GreetingBean> candidates = new ArrayList<GreetingBean>();
        for (int i = 0; i < greetings.size(); i++) {
            GreetingBean greeting = greetings.get(i);
            // 检测应用和完成状态可用性
            if (!isAvailable(scene, greeting.getApps(), greeting.getDoneStates())) continue;
            // 检测上下线时间戳
            if (ts <= greeting.getOnlineTime() || ts > greeting.getOfflineTime()) continue;
            // 检测出现时间戳
            if (ts > greeting.getShowStartTime() && ts <= greeting.getShowEndTime()) {
                candidates.add(greetings.get(i));
                continue;
            }
            // 检测星期几
            if (isInTimeWindow(ts, greeting.getWeekDays(), greeting.getStartHour(), greeting.getEndHour()))
                candidates.add(greetings.get(i));
            else if (TextUtils.isEmpty(greeting.getWeekDays()))
                candidates.add(greetings.get(i));
        }

        if (candidates.size() == 1) {
            return candidates.get(0);
        } else if (candidates.size() > 1) {
            // The highest priority wins, and ties go to the later offline time. For example,
            // priorities 5 and 3 put 5 first, and two priority-5 entries are ordered by offline
            // time, latest first.
            Collections.sort(candidates, (b1, b2) -> {
                // 按优先级降序排序
                int diff = b2.getPriority() - b1.getPriority();
                if (diff == 0) {
                    // 按下线时间降序排序
                    diff = b2.getOfflineTime() - b1.getOfflineTime();
                }
                return diff;
            });
            return candidates.get(0);
        }
        return null;
    }
}
