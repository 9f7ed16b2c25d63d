// Stand-in for the speech recognition SDK; it hears nothing and reports no result.
package com.baidu.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// No recognizer is present: a started session gets ready, finishes with "no speech" and exits;
// wake-up gets ready and never hears its word. A session that accepts audio data hands the
// microphone's 16 kHz 16-bit mono PCM on as asr.audio events until it is stopped, then finishes
// with no result and exits. A session given an input file ("infile", a path or assets:///name)
// reads it to its end and then finishes the same way; one whose file can't be read hears nothing.
// A stop or cancel ends only a running session, whose remaining events are dropped.
public class EventManager {

    static final int ERROR_NO_SPEECH = 7;
    static final int SUB_ERROR_NO_SPEECH = 7001;

    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean recording;
    private Thread recorder;
    /** The number of the recognition that runs, 0 while none does. */
    private int running;
    private int started;
    private final Context context;

    EventManager(Context context) {
        this.context = context;
    }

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
            int session;
            synchronized (this) {
                session = ++started;
                running = session;
            }
            post(session, "asr.ready", "{}", null);
            if (acceptsAudio(params)) {
                record();
            } else if (readInput(params)) {
                post(session, "asr.finish", "{\"error\":0,\"origin_result\":{\"sn\":\"\"}}", null);
                post(session, "asr.exit", "{}", null);
            } else {
                post(session, "asr.finish", "{\"error\":" + ERROR_NO_SPEECH + ",\"sub_error\":" + SUB_ERROR_NO_SPEECH
                        + ",\"desc\":\"No speech\",\"origin_result\":{\"sn\":\"\"}}", null);
                post(session, "asr.exit", "{}", null);
            }
        } else if ("asr.stop".equals(name) || "asr.cancel".equals(name)) {
            // Only a running recognition ends, and what it had still to report is dropped.
            synchronized (this) {
                if (running == 0) {
                    return;
                }
                running = 0;
            }
            if (stopRecording() && "asr.stop".equals(name)) {
                post(0, "asr.finish", "{\"error\":0,\"origin_result\":{\"sn\":\"\"}}", null);
            }
            post(0, "asr.exit", "{}", null);
        } else if ("wp.start".equals(name)) {
            post(0, "wp.ready", "{}", null);
        } else if ("wp.stop".equals(name)) {
            post(0, "wp.exit", "{}", null);
        }
    }

    private static boolean acceptsAudio(String params) {
        try {
            return params != null && new JSONObject(params).optBoolean("accept-audio-data");
        } catch (JSONException e) {
            return false;
        }
    }

    // Whether the session's input file was there and read to its end.
    private boolean readInput(String params) {
        String file;
        try {
            file = new JSONObject(params).optString("infile");
        } catch (JSONException e) {
            return false;
        }
        if (file.isEmpty()) {
            return false;
        }
        String assets = "assets:///";
        try (InputStream in = file.startsWith(assets) ? context.getAssets().open(file.substring(assets.length()))
                : new FileInputStream(file)) {
            byte[] buffer = new byte[3200];
            while (in.read(buffer) > 0) {
                // the recognizer hears nothing in it
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private synchronized void record() {
        final int rate = 16000;
        final AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(3200, AudioRecord.getMinBufferSize(rate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
        recording = true;
        mic.startRecording();
        recorder = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[3200];
                while (recording) {
                    int read = mic.read(buffer, 0, buffer.length);
                    if (read > 0 && recording) {
                        post(0, "asr.audio", "{}", Arrays.copyOf(buffer, read));
                    }
                }
                mic.stop();
                mic.release();
            }
        });
        recorder.start();
    }

    // Returns whether a recording was running; its last audio is posted before this returns.
    private synchronized boolean stopRecording() {
        if (recorder == null) {
            return false;
        }
        recording = false;
        try {
            recorder.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder = null;
        return true;
    }

    /**
     * Delivers the event on the main thread; an event of a recognition (session above 0) only while
     * that recognition still runs, its exit ending it.
     */
    private void post(final int session, final String name, final String params, final byte[] data) {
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
                    listener.onEvent(name, params, data, 0, data == null ? 0 : data.length);
                }
            }
        });
    }
}
