/*
 * Keeps three static registries of request tasks, each under its own lock. The active map begins
 * at most ten tasks and queues the rest. Context tasks wait until activateLevel reports a high
 * enough level and are then activated once. Other tasks are activated or cancelled by level on
 * each activateLevel. Keys pack a type byte and a 24-bit id. activate and deactivate are the only
 * paths that begin tasks, and clearAll drops all three registries, cancelling the active tasks.
 */
package com.baidu.input.network.task;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * 请求任务管理器
 */
public class ReqManager {

    /**
     * makeKey((byte) 4, 2) = 4 << 24 | 2 = 0x04000002.
     */
    public static final int DEFAULT_KEY = makeKey((byte) 4, 2);

    /**
     * The handwriting data download: type 2, id 9.
     */
    public static final int TASK_HANDWRITING = makeKey((byte) 2, 9);

    // 激活的任务映射 (可能会存在多个类型)
    private static SparseArray<AbsReqTask> taskMap;

    // 等待中的key
    private static ArrayList<Integer> queuedKeys;

    // 存在时，在处理激活等级前暂缓启动的任务
    private static SparseArray<Pair<AbsReqTask, Integer>> contextTasks;

    private static SparseArray<Pair<AbsReqTask, Integer>> otherTasks;

    // 发起请求时所在的活动类型
    private static int activityType;

    public static void setActivityType(int type) {
        activityType = type;
    }

    /**
     * The shift distance is 0x1F - 7 = 24 and the mask is 0x7FFFFFFF >>> 7 = 0x00FFFFFF, so the
     * type fills the top byte and n keeps its low 24 bits; e.g. makeKey(2, 9) = 0x02000009, and n
     * = 0x01000005 folds onto id 5.
     */
    public static int makeKey(byte type, int n) {
        return (type << 0x1F - 7) | (n & 0x7FFFFFFF >>> 7);
    }

    static void activate(int key, AbsReqTask task) {
        synchronized (taskLock) {
            if (task != null) {
                taskMap = taskMap == null ? new SparseArray<AbsReqTask>() : taskMap;
                AbsReqTask old = taskMap.get(key);
                if (old != null) {
                    // A task already active under the same key is ended first, so one key does not
                    // run two tasks.
                    old.end();
                }
                taskMap.put(key, task);
                // Up to ten entries begin at once; the eleventh and later keys wait in queuedKeys,
                // in arrival order, until deactivate frees a slot.
                if (taskMap.size() <= 10) {
                    task.begin();
                } else {
                    queuedKeys = queuedKeys == null ? new ArrayList<Integer>() : queuedKeys;
                    queuedKeys.add(key);
                }
            }
        }
    }

    static void deactivate(int key, AbsReqTask task) {
        synchronized (taskLock) {
            // Only the exact registered instance is removed, so a stale task ending after being
            // replaced cannot evict its successor.
            if (taskMap != null && taskMap.get(key) == task) {
                taskMap.remove(key);
                if (queuedKeys != null) {
                    // A key that was still queued never held a slot, so it is just dropped;
                    // otherwise a running slot was freed and the oldest queued task begins.
                    if (queuedKeys.contains(key)) {
                        queuedKeys.remove(Integer.valueOf(key));
                    } else {
                        taskMap.get(queuedKeys.get(0)).begin();
                        queuedKeys.remove(0);
                    }
                    // Empty collections are set back to null, which the other methods treat as
                    // empty.
                    queuedKeys = queuedKeys.size() == 0 ? null : queuedKeys;
                }
                taskMap = taskMap.size() == 0 ? null : taskMap;
            }
        }
    }

    /**
     * 清除所有请求任务信息，并取消激活的任务
     */
    public static void clearAll() {
        synchronized (contextLock) {
            contextTasks = null;
        }
        synchronized (taskLock) {
            queuedKeys = null;
            if (taskMap != null) {
                // Keys are copied first, so the cancel loop walks a fixed list rather than the
                // live map, whose entries may change while this thread holds the reentrant lock.
                int[] keys = new int[taskMap.size()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = taskMap.keyAt(i);
                }
                for (int i = 0; i < keys.length; i++) {
                    taskMap.get(keys[i]).cancel();
                }
                taskMap = null;
            }
        }
        synchronized (otherLock) {
            otherTasks = null;
        }
    }

    /**
     * Gets active task by key.
     * 
     * @param key task key.
     * @return abstract request task.
     */
    public static AbsReqTask getTask(int key) {
        synchronized (taskLock) {
            return taskMap == null ? null : taskMap.get(key);
        }
    }

    public static int getLevel(int key) {
        synchronized (contextLock) {
            if (contextTasks != null) {
                // Context tasks are searched before other tasks; -1 means the key is in neither
                // registry.
                for (int i = contextTasks.size() - 1; i >= 0; i--) {
                    Pair<AbsReqTask, Integer> p = contextTasks.valueAt(i);
                    if (contextTasks.keyAt(i) == key) {
                        return p.second;
                    }
                }
            }
        }
        synchronized (otherLock) {
            if (otherTasks != null) {
                for (int i = otherTasks.size() - 1; i >= 0; i--) {
                    Pair<AbsReqTask, Integer> p = otherTasks.valueAt(i);
                    if (otherTasks.keyAt(i) == key) {
                        return p.second;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 判断指定的任务是否处于激活状态。
     *
     * @param key 任务key。
     * @return true为存在。
     */
    public static boolean hasTask(int key) {
        synchronized (taskLock) {
            return taskMap != null && taskMap.get(key) != null;
        }
    }

    /**
     * 取消一个指定的请求任务
     *
     * @param key 任务键值
     */
    public static void cancelTask(int key) {
        AbsReqTask task = getTask(key);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * A task that failed for want of network waits under its key and starts again once the
     * network reaches the default level.
     */
    public static void handleFailure(Context context, AbsReqTask task) {
        registerContextTask(context, task);
    }

    /**
     * Registers context task.
     *
     * @param context context.
     * @param task    abstract request task.
     */
    public static void registerContextTask(Context context, AbsReqTask task) {
        ReqManager.registerContextTask(context, task, 4);
    }

    /**
     * Registers context task.
     *
     * @param context context.
     * @param task    abstract request task.
     * @param level   int.
     */
    public static void registerContextTask(Context context, AbsReqTask task, int level) {
        synchronized (contextLock) {
            if (contextTasks == null) {
                contextTasks = new SparseArray<>();
            }
            // Registering the same key again replaces the earlier task and level.
            contextTasks.put(task.getKey(), new Pair<>(task, level));
        }
    }

    /**
     * Unregisters context task.
     *
     * @param key task key.
     */
    public static void unregisterContextTask(int key) {
        synchronized (contextLock) {
            if (contextTasks != null) {
                contextTasks.remove(key);
            }
        }
    }

    /**
     * Registers task.
     *
     * @param task  abstract request task.
     * @param level int.
     */
    public static void registerTask(AbsReqTask task, int level) {
        synchronized (otherLock) {
            if (otherTasks == null) {
                otherTasks = new SparseArray<>();
            }
            otherTasks.put(task.getKey(), new Pair<>(task, level));
        }
    }

    /**
     * Unregisters task.
     *
     * @param key task key.
     */
    public static void unregisterTask(int key) {
        synchronized (otherLock) {
            if (otherTasks != null) {
                otherTasks.remove(key);
            }
        }
    }

    /**
     * The lock order is the context or other lock first, then the task lock inside activate; any
     * new code that takes both should keep that order.
     */
    public static void activateLevel(int level) {
        synchronized (contextLock) {
            if (contextTasks != null) {
                // Iterating backward lets entries be removed without skipping the next index.
                for (int i = contextTasks.size() - 1; i >= 0; i--) {
                    int key = contextTasks.keyAt(i);
                    Pair<AbsReqTask, Integer> p = contextTasks.valueAt(i);
                    // A task waiting at level 4 starts on activateLevel(4) or higher, while
                    // activateLevel(3) leaves it waiting; activated context tasks are removed, so
                    // each one runs once.
                    if (level >= p.second) {
                        activate(key, p.first);
                        contextTasks.remove(key);
                    }
                }
            }
        }
        processOtherTasks(level);
    }

    /**
     * @param level 当前等级
     */
    private static void processOtherTasks(int level) {
        synchronized (otherLock) {
            if (otherTasks != null) {
                for (int i = otherTasks.size() - 1; i >= 0; i--) {
                    int key = otherTasks.keyAt(i);
                    Pair<AbsReqTask, Integer> p = otherTasks.valueAt(i);
                    // Other tasks stay registered: each call activates those whose level is met
                    // and cancels the rest, so a task can be activated again on later calls.
                    if (level >= p.second) {
                        activate(key, p.first);
                    } else if (p.first != null) {
                        p.first.cancel();
                    }
                }
            }
        }
    }

    private static final Object taskLock = new Object();

    private static final Object contextLock = new Object();

    private static final Object otherLock = new Object();
}
