package com.baidu;

import android.util.Pair;

import java.util.List;

/**
 * Messages read from the chat window on screen: its title and each message as sender type and
 * text.
 */
public interface AcsResultListener {

    void onAcsMessages(String title, List<Pair<Integer, String>> messages);
}
