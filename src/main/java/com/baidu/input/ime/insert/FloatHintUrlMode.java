/*
 * Hint data read from an intent: the title comes from the extra "title" and the body from
 * "content", and each is built on first request and then cached.
 */
package com.baidu.input.ime.insert;

import android.content.Intent;

public class FloatHintUrlMode implements IFloatHintData {
    protected Intent intent;
    protected HintString titleHint;
    protected HintString contentHint;

    public FloatHintUrlMode(Intent intent) {
        this.intent = intent;
    }

    @Override
    public HintString getTitle() {
        if (titleHint == null) {
            titleHint = createHint("title", false);
        }
        return titleHint;
    }

    @Override
    public HintString getBody() {
        if (contentHint == null) {
            contentHint = createHint("content", true);
        }
        return contentHint;
    }

    @Override
    public String getBodyText() {
        // Going through getBody creates the body hint if needed. The result is its content, which
        // is null when the intent lacks the "content" extra.
        return (getBody() != null) ? getBody().getContent() : "";
    }

    protected HintString createHint(String key, boolean isBody) {
        String text = "";
        if (intent != null) {
            text = intent.getStringExtra(key);
        }
        // Every hint built here is flagged as coming from an extra; with no intent, its content is
        // the empty string.
        return new HintString(text, true);
    }
}
