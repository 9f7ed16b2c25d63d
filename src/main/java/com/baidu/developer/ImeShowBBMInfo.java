package com.baidu.developer;

import android.app.AlertDialog;
import android.content.Context;

import com.baidu.ActionLogger;
import com.baidu.CountedCache;
import com.baidu.EventLogWriter;

import java.util.Map;

/**
 * Developer dialog listing the counts that the 8402 (action log) and 8409 (event log) statistics
 * hold now, one "id: count" line each.
 */
public class ImeShowBBMInfo {

    private final Context mContext;

    public ImeShowBBMInfo(Context context) {
        mContext = context;
    }

    public void show(String title) {
        StringBuilder text = new StringBuilder();
        appendCounts(text, "8402", ActionLogger.getInstance());
        appendCounts(text, "8409", EventLogWriter.getInstance());
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void appendCounts(StringBuilder text, String name, CountedCache cache) {
        text.append('[').append(name).append("]\n");
        for (Map.Entry<Integer, Integer> entry : cache.getCounts().entrySet()) {
            text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
    }
}
