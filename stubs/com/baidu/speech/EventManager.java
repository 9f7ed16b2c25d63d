// Stand-in for the speech recognition SDK; it hears nothing and reports no result.
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

// No recognizer is present: a started session gets ready, finishes with "no speech" and exits;
// wake-up gets ready and never hears its word.
public class EventManager {

    static final int ERROR_NO_SPEECH = 7;
    static final int SUB_ERROR_NO_SPEECH = 7001;

    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void registerListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void send(String name, String params, byte[] data, int offset, int length) {
        if ("asr.start".equals(name)) {
            post("asr.ready", "{}");
            post("asr.finish", "{\"error\":" + ERROR_NO_SPEECH + ",\"sub_error\":" + SUB_ERROR_NO_SPEECH
                    + ",\"desc\":\"No speech\",\"origin_result\":{\"sn\":\"\"}}");
            post("asr.exit", "{}");
        } else if ("asr.stop".equals(name) || "asr.cancel".equals(name)) {
            post("asr.exit", "{}");
        } else if ("wp.start".equals(name)) {
            post("wp.ready", "{}");
        } else if ("wp.stop".equals(name)) {
            post("wp.exit", "{}");
        }
    }

    private void post(final String name, final String params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final List<EventListener> copy;
                synchronized (EventManager.this) {
                    copy = new ArrayList<EventListener>(listeners);
                }
                for (EventListener listener : copy) {
                    listener.onEvent(name, params, null, 0, 0);
                }
            }
        });
    }
}
