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
    /** The number of the recognition that runs, 0 while none does. */
    private int running;
    private int started;

    public synchronized void registerListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    public synchronized void send(String name, String params, byte[] data, int offset, int length) {
        if ("asr.start".equals(name)) {
            int session = ++started;
            running = session;
            post(session, "asr.ready", "{}");
            post(session, "asr.finish", "{\"error\":" + ERROR_NO_SPEECH + ",\"sub_error\":" + SUB_ERROR_NO_SPEECH
                    + ",\"desc\":\"No speech\",\"origin_result\":{\"sn\":\"\"}}");
            post(session, "asr.exit", "{}");
        } else if ("asr.stop".equals(name) || "asr.cancel".equals(name)) {
            // Only a running recognition ends, and what it had still to report is dropped.
            if (running != 0) {
                running = 0;
                post(0, "asr.exit", "{}");
            }
        } else if ("wp.start".equals(name)) {
            post(0, "wp.ready", "{}");
        } else if ("wp.stop".equals(name)) {
            post(0, "wp.exit", "{}");
        }
    }

    /**
     * Delivers the event on the main thread; an event of a recognition (session above 0) only while
     * that recognition still runs, its exit ending it.
     */
    private void post(final int session, final String name, final String params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final List<EventListener> copy;
                synchronized (EventManager.this) {
                    if (session != 0) {
                        if (running != session) {
                            return;
                        }
                        if ("asr.exit".equals(name)) {
                            running = 0;
                        }
                    }
                    copy = new ArrayList<EventListener>(listeners);
                }
                for (EventListener listener : copy) {
                    listener.onEvent(name, params, null, 0, 0);
                }
            }
        });
    }
}
