package com.baidu;

import android.content.Context;

/**
 * Process-wide holder. Config, state, timer and colours exist from first access; context,
 * controller and views stay null until init.
 */
public class ServiceLocator3 {
    private Context mContext;
    private ImeController controller;
    private ImeViews views;
    private ImeConfig config = new ImeConfig();
    private ImeState state = new ImeState();
    private IdleTimer idleTimer = new IdleTimer();
    private ThemeColors helper = new ThemeColors();

    public ServiceLocator3() {
    }

    /**
     * Calling init again replaces all three references.
     */
    public static void init(Context context, ImeController controller, ImeViews views) {
        Holder.INSTANCE.mContext = context;
        Holder.INSTANCE.controller = controller;
        Holder.INSTANCE.views = views;
    }

    public static Context getContext() {
        return Holder.INSTANCE.mContext;
    }

    public static ImeController getController() {
        return Holder.INSTANCE.controller;
    }

    public static ImeViews getViews() {
        return Holder.INSTANCE.views;
    }

    public static ImeConfig getConfig() {
        return Holder.INSTANCE.config;
    }

    public static ImeState getState() {
        return Holder.INSTANCE.state;
    }

    public static ImeState getInstance() {
        return Holder.INSTANCE.state;
    }

    public static ImeState getSkinInfo() {
        return Holder.INSTANCE.state;
    }

    public static ImeState getCandBarConfig() {
        return Holder.INSTANCE.state;
    }

    public static IdleTimer getIdleTimer() {
        return Holder.INSTANCE.idleTimer;
    }

    public static ThemeColors getColorManager() {
        return Holder.INSTANCE.helper;
    }

    /**
     * The nested class delays creating the instance until first use, and class initialization
     * makes that creation thread-safe.
     */
    static class Holder {
        private static final ServiceLocator3 INSTANCE = new ServiceLocator3();

        Holder() {
        }
    }
}
