package com.baidu.input.runner;

import android.content.Context;

import com.baidu.input.pub.ContactHelper;

/**
 * Reads the address book into the contact cache that the contact candidates use, and reports the
 * number of contacts read under the given code (0 when none could be read).
 */
public class ContactRunner extends AbsRunner {

    private final Context context;

    public ContactRunner(IRunListener listener, byte code, Context context, boolean fromUser) {
        super(listener, code);
        this.context = context.getApplicationContext();
    }

    @Override
    protected void execute() {
        int count;
        try {
            count = ContactHelper.getInstance(context).getContacts().size();
            ContactHelper.loaded = true;
        } catch (SecurityException e) {
            count = 0;
        }
        if (runListener != null) {
            runListener.toUI(code, count);
        }
    }
}
