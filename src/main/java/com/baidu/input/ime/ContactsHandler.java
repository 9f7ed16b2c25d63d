package com.baidu.input.ime;

import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.ContactHelper;
import com.baidu.input.pub.Global;

/**
 * Tells the keyboard whether the address book read by ContactRunner can be used. Each input start
 * checks again that the contacts were read and READ_CONTACTS is still granted; the service drops
 * the cache when it ends.
 */
public final class ContactsHandler {
    private static ContactsHandler instance;

    private boolean ready;

    private ContactsHandler() {
    }

    public static synchronized ContactsHandler getInstance() {
        if (instance == null) {
            instance = new ContactsHandler();
        }
        return instance;
    }

    public boolean isLoaded() {
        return ContactHelper.loaded;
    }

    public boolean isReady() {
        return ready;
    }

    public void onStartInput() {
        ready = ContactHelper.loaded
                && PermissionUtils.checkSelfPermission("android.permission.READ_CONTACTS");
    }

    public void release() {
        ready = false;
        ContactHelper.loaded = false;
        ContactHelper.getInstance(Global.getAppContext()).clear();
    }
}
