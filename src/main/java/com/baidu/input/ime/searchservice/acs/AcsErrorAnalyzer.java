package com.baidu.input.ime.searchservice.acs;

import android.text.TextUtils;
import android.util.Pair;

import com.baidu.AcsResultListener;
import com.baidu.ThemeStatLogger;

import java.util.List;

/**
 * Reports a chat window whose messages could not be read.
 */
class AcsErrorAnalyzer implements AcsResultListener {

    private static final int ERROR_CODE = 518;

    @Override
    public void onAcsMessages(String title, List<Pair<Integer, String>> messages) {
        if (messages == null || messages.isEmpty()) {
            ThemeStatLogger.e(ERROR_CODE, "no messages read from " + (TextUtils.isEmpty(title) ? "window" : title));
        }
    }
}
