/*
 * Turns the currently started type-1 beans from OperatingManager into OperatingIcon objects,
 * keeping the store's priority order. The singleton keeps the context passed on the first
 * getInstance call, and the contexts passed later are ignored.
 */
package com.baidu.input.ime.event;

import android.content.Context;

import com.baidu.input.ime.editor.popupdelegate.logomenu.OperatingIcon;

import java.util.ArrayList;
import java.util.List;

public class OperatingMenuIconManager {

    private static volatile OperatingMenuIconManager instance;

    private final static Object lock = new Object();

    final Context mContext;

    /**
     * The constructor is public, so instances outside the singleton can be built with other
     * contexts.
     */
    public OperatingMenuIconManager(Context context) {
        mContext = context;
    }

    public static OperatingMenuIconManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new OperatingMenuIconManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null rather than an empty list when there are no beans, so callers must check for
     * null. Each icon copies its fields from the bean at the time of the call.
     */
    public List<OperatingIcon> getIcons() {
        List<OperatingIcon> result = null;
        List<OperatingBean> beans = OperatingManager.getInstance()
                .getBeans(1);
        if (beans != null && beans.size() != 0) {
            result = new ArrayList<>();
            for (int i = 0; i < beans.size(); i++) {
                OperatingBean bean = beans.get(i);
                result.add(new OperatingIcon(mContext, bean.getId(),
                        bean.getName(), bean.getDesc(),
                        bean.getActivityUrl(), bean.getPriority(),
                        bean.getTimes(), bean.getClickType(),
                        bean.getTabUrl(), bean.getWebUrl(),
                        bean.getPosition(), bean.isNeedColorWash(),
                        bean.getCmdIntent(), bean.getMenuShowType(),
                        bean.getSkinToken()));
            }
        }
        return result;
    }
}
