package com.baidu.input.runner;

import android.content.Context;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.ContactHelper;
import com.baidu.input.pub.FileSys;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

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

    /**
     * The contacts that the user removed from the candidates, kept one name a line in a file.
     */
    public static final class ContactDeleteManager {

        private static final String FILE_NAME = "contact_deleted.txt";
        private static ContactDeleteManager instance;

        private final Set<String> deleted = new LinkedHashSet<String>();
        private final String path;

        private ContactDeleteManager() {
            path = FilesManager.getInstance().getFilePath(FILE_NAME);
            String[] lines = FileSys.readLines(path);
            if (lines != null) {
                Collections.addAll(deleted, lines);
            }
        }

        public static synchronized ContactDeleteManager getInstance() {
            if (instance == null) {
                instance = new ContactDeleteManager();
            }
            return instance;
        }

        public synchronized void deleteContact(String name) {
            deleted.add(name);
        }

        public synchronized void save() {
            StringBuilder sb = new StringBuilder();
            for (String name : deleted) {
                sb.append(name).append('\n');
            }
            FileSys.writeFile(path, sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
