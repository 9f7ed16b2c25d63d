package com.baidu.input.ime.searchservice.acs;

import android.content.Context;

import com.baidu.input.ime.smartreply.SmartReplyManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the chat window on screen through the accessibility service and hands the messages to
 * smart reply's search listener. Enabled per editor by the service; the words are the query.
 */
public class AcsFullScreenSearch {
    private final AcsHandler acsHandler;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean enabled;
    private volatile String searchWords;

    public AcsFullScreenSearch(Context context) {
        acsHandler = AcsHandler.getInstance(context);
    }

    public void enable(String words) {
        searchWords = words;
        enabled = true;
    }

    public void disable(String words) {
        searchWords = words;
        enabled = false;
    }

    public String getSearchWords() {
        return searchWords;
    }

    public void show() {
        if (!enabled) {
            return;
        }
        final String words = searchWords;
        final IAcsSearchStateListener listener = SmartReplyManager.getInstance().getSearchListener();
        listener.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onResult(acsHandler.search(words));
            }
        });
    }
}
