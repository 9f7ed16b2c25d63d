/*
 * Process-wide store of card template info, a map from template id to TemplateWrapper, whose
 * loading and changes run as tasks on one executor. loadTemplates answers from the cached map when
 * it has entries; otherwise it reads the map in a task, then caches and saves it. syncTemplates
 * first loads, then runs a remote update and merges the returned entries over the cache.
 * initLocalTemplates replaces the cache with a local initialisation result, and addTemplate and
 * removeTemplate hand the current map to tasks without a listener.
 */
package com.baidu.input.ime.searchservice.card;

import com.baidu.ExecutorFactory;
import com.baidu.input.ime.searchservice.card.tasks.TemplateInfoAddTask;
import com.baidu.input.ime.searchservice.card.tasks.TemplateInfoDeleteTask;
import com.baidu.input.ime.searchservice.card.tasks.TemplateInfoLocalInitTask;
import com.baidu.input.ime.searchservice.card.tasks.TemplateInfoReadTask;
import com.baidu.input.ime.searchservice.card.tasks.TemplateInfoRemoteUpdateTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class CardInfoManager {

    private static volatile CardInfoManager instance = null;
    /**
     * Replaced wholesale from task callbacks; volatile makes the new reference visible to later
     * calls on other threads.
     */
    private volatile Map<String,TemplateWrapper> templateMap;
    private Executor executor;

    private CardInfoManager() {
        if (executor == null) {
            executor = ExecutorFactory.createExecutor(1,5);
        }
    }

    /**
     * Double-checked locking on the volatile field creates a single instance even when the first
     * calls arrive concurrently.
     */
    public static CardInfoManager getInstance() {
        if (instance == null) {
            synchronized (CardInfoManager.class) {
                if (instance == null) {
                    instance = new CardInfoManager();
                }
            }
        }

        return instance;
    }

    public void syncTemplates(final TemplateInfoListener listener) {
        final TemplateInfoListener localInitListener = new TemplateInfoListener() {
            @Override
            public void onSuccess(final Map<String, TemplateWrapper> map) {
                TemplateInfoRemoteUpdateTask remoteUpdateTask = new TemplateInfoRemoteUpdateTask(templateMap, new TemplateInfoListener() {
                    @Override
                    public void onSuccess(final Map<String, TemplateWrapper> wrapperMap) {
                        // The merge keeps cached entries that the remote result does not mention,
                        // yet the listener receives only the remote map, not the merged cache.
                        templateMap = mergeTemplates(templateMap, wrapperMap);
                        listener.onSuccess(wrapperMap);
                    }
                });
                executor.execute(remoteUpdateTask);
            }
        };

        loadTemplates(localInitListener);
    }

    /**
     * 主动添加或更新指定模板信息
     */
    public void addTemplate(final TemplateWrapper templateWrapper) {
        executor.execute(new TemplateInfoAddTask(templateWrapper, templateMap, null));

    }

    /**
     * 删除指定模板信息
     */
    public void removeTemplate(final String templateId) {
        executor.execute(new TemplateInfoDeleteTask(templateId, templateMap, null));
    }

    public void loadTemplates(final TemplateInfoListener listener) {
        if (templateMap != null && !templateMap.isEmpty()) {
            // When the cache has entries, the listener is called synchronously on the caller's
            // thread.
            listener.onSuccess(templateMap);
        } else {
            final TemplateInfoListener localInitListener = new TemplateInfoListener() {
                @Override
                public void onSuccess(final Map<String, TemplateWrapper> map) {
                    templateMap = map;
                    TemplateInfoUtil.saveInfo(templateMap);
                    listener.onSuccess(map);
                }
            };
            TemplateInfoReadTask localInitTask = new TemplateInfoReadTask(templateMap, localInitListener);
            executor.execute(localInitTask);
        }
    }

    public void initLocalTemplates(final TemplateInfoListener listener) {
        TemplateInfoListener localInitListener = new TemplateInfoListener() {
            @Override
            public void onSuccess(final Map<String, TemplateWrapper> map) {
                templateMap = map;
                listener.onSuccess(templateMap);
            }
        };
        TemplateInfoLocalInitTask localInitlTask = new TemplateInfoLocalInitTask(localInitListener);
        executor.execute(localInitlTask);
    }


    /**
     * Remote entries overwrite same keys in place in localMap, which is returned. Example: local
     * {a:A1, b:B} and remote {a:A2, c:C} give {a:A2, b:B, c:C}. A null local starts from an empty
     * map, and a null remote leaves the local map as it is.
     */
    private Map<String,TemplateWrapper> mergeTemplates(Map<String,TemplateWrapper> localMap, Map<String,TemplateWrapper> remoteMap) {
        if(localMap == null) {
            localMap = new HashMap<>();
        }
        if(remoteMap != null) {
            for(Map.Entry<String, TemplateWrapper> entry : remoteMap.entrySet()) {
                localMap.put(entry.getKey(), entry.getValue());
            }
        }
        return localMap;
    }
}
