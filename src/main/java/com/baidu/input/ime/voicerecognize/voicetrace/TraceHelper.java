package com.baidu.input.ime.voicerecognize.voicetrace;

import android.text.TextUtils;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows what happens around a voice result in the editor: a trace starts with the recognition
 * (pid, sn and the text around the cursor), collects the committed result and the typing,
 * committing and selecting that follow, and ends when the keyboard hides or the voice input
 * restarts. Ended traces are kept and appended, once a day, to a local file.
 */
public class TraceHelper {
    private static final String TRACE_FILE = "voice_trace";

    public static String lastRecognizedText;
    public static long lastTraceTime;

    private static StringBuilder current;
    private static final List<String> finished = new ArrayList<>();

    public static synchronized void startTrace(int pid, String sn, CharSequence before, CharSequence after) {
        endTrace();
        current = new StringBuilder().append(pid).append('|').append(sn);
        append("start", "", before, after);
    }

    public static void recordTrace(String text, CharSequence before, CharSequence after) {
        append("result", text, before, after);
    }

    public static void trace(CharSequence text, CharSequence before, CharSequence after) {
        append("write", text, before, after);
    }

    public static void traceCommit(CharSequence text, CharSequence before, CharSequence after) {
        append("commit", text, before, after);
    }

    public static void traceInput(String tag, CharSequence before, CharSequence after) {
        append("input", tag, before, after);
    }

    public static void traceSelection(String selection, CharSequence before, CharSequence after) {
        append("select", selection, before, after);
    }

    private static synchronized void append(String kind, CharSequence text, CharSequence before, CharSequence after) {
        if (current != null) {
            current.append('\t').append(kind).append('|').append(text).append('|').append(before)
                    .append('|').append(after);
        }
    }

    public static void onHide() {
        endTrace();
    }

    public static void onRestart() {
        endTrace();
    }

    private static synchronized void endTrace() {
        if (current != null) {
            finished.add(current.toString());
            current = null;
        }
        lastRecognizedText = null;
    }

    public static void processTraces() {
        List<String> traces;
        synchronized (TraceHelper.class) {
            if (finished.isEmpty()) {
                return;
            }
            traces = new ArrayList<>(finished);
            finished.clear();
        }
        File file = new File(FilesManager.getInstance().getFilePath(TRACE_FILE));
        FileUtils.forceCreateFile(file);
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((TextUtils.join("\n", traces) + "\n").getBytes());
        } catch (Exception ignored) {
        }
    }
}
