/*
 * Keeps an in-memory index from candidate keywords to the type-2 beans held by the shared
 * OperatingManager store, and rebuilds it whenever that store reports a change. The singleton
 * registers itself as the store's change listener in its constructor, so onChanged reloads the
 * index and then clears the global bitmap cache. Lookups build the index lazily on first use. They
 * evict a bean that has expired, or whose draw type needs a chunk that is missing or invalid, from
 * both the store and every keyword that pointed at it.
 */
package com.baidu.input.ime.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class OperatingCandidateManager implements OperatingManager.IOperatingChangedListener {

    private final OperatingManager manager;

    private static volatile OperatingCandidateManager instance;

    private final static Object lock = new Object();

    /**
     * Static and shared by all callers; it stays null until the first reloadBeans, and is
     * otherwise cleared and refilled in place under the lock.
     */
    private static Map<String, OperatingBean> beansByKeyword = null;

    private OperatingCandidateManager() {
        manager = OperatingManager.getInstance();
        // The store keeps a single listener reference, so this replaces whatever listener was set
        // before.
        manager.setChangedListener(this);
    }

    public static OperatingCandidateManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new OperatingCandidateManager();
                }
            }
        }
        return instance;
    }

    private void reloadBeans() {
        synchronized (lock) {
            if (beansByKeyword == null) {
                beansByKeyword = new HashMap<>();
            } else {
                beansByKeyword.clear();
            }
            List<OperatingBean> operatingBeans = manager.getBeans(2);
            if (operatingBeans != null && operatingBeans.size() != 0) {
                for (OperatingBean item : operatingBeans) {
                    // Splits on runs of '|' or ','. For example, "a|b,,c" gives a, b and c, each
                    // trimmed and mapped to this bean. When two beans share a key, the bean
                    // processed later wins.
                    String[] keys = item.getCandidateWord().split("[|,]+");
                    for (String key : keys) {
                        beansByKeyword.put(key.trim(), item);
                    }
                }
            }
        }
    }

    public final OperatingBean getBeanByKeyword(String keyword) {
        if (beansByKeyword == null) {
            reloadBeans();
        }

        OperatingBean bean = beansByKeyword.get(keyword);
        if (bean != null) {
            // Index 2 of the times array is compared in seconds against the current clock through
            // isExpired.
            if (manager.isExpired(bean.getTimes()[2])) {
                synchronized (lock) {
                    manager.removeBean(bean.getId());
                    // Iterates over a copy of the key set, because removing from the map while
                    // walking its live key set would throw ConcurrentModificationException. Every
                    // key mapped to the bean is dropped, not only the one looked up.
                    for (String key : new HashSet<>(beansByKeyword.keySet())) {
                        final OperatingBean item = beansByKeyword.get(key);
                        if (bean.equals(item)) {
                            beansByKeyword.remove(key);
                        }
                    }
                    bean = null;
                }
            } else if (1 == bean.getDrawType()) {
                OperatingBean.Chunk chunk = bean.getChunk();
                if (chunk == null || !chunk.isValid()) {
                    synchronized (lock) {
                        manager.removeBean(bean.getId());
                        for (String key : new HashSet<>(beansByKeyword.keySet())) {
                            final OperatingBean item = beansByKeyword.get(key);
                            if (bean.equals(item)) {
                                beansByKeyword.remove(key);
                            }
                        }
                        bean = null;
                    }
                }
            }
        }
        return bean;
    }

    @Override
    public void onChanged() {
        reloadBeans();
        OperatingCandidateGlobal.clearBitmapCache();
    }
}
