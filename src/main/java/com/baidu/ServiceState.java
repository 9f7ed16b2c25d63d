package com.baidu;

/**
 * Whether the input method service is running: set when it is created, cleared when it is
 * destroyed.
 */
public final class ServiceState {

    private static final ServiceState INSTANCE = new ServiceState();

    private volatile boolean active;

    private ServiceState() {
    }

    public static ServiceState getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
