/*
 * Base container that holds the Application. Subclasses must supply the root EventSink and the
 * processor list. Version and name default to empty strings, and prepare does nothing unless
 * overridden.
 */
package com.baidu;

import android.app.Application;
import android.content.Context;

import java.util.List;

/**
 * Description:模块父承载容器
 */
public abstract class ModuleContext {
    private final Application applicationContext;

    public ModuleContext(Application applicationContext) {
        this.applicationContext = applicationContext;
    }

    public final Application getApplication() {
        return applicationContext;
    }

    public String getModuleVersion() {
        return "";
    }

    public String getModuleName() {

        return "";
    }

    /**
     * A no-op hook that subclasses can override to act on a CrashRecord subtype.
     */
    public <T extends CrashRecord> void prepare(Context context, T info){

    }

    public abstract EventSink getRootView();

    public abstract List<InfoProcessor<CrashRecord>> getInfoList();
}
