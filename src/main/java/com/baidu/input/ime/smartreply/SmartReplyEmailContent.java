/*
 * Builds the email shortcut entry of the smart-reply bar from a JSON entry, and opens the system
 * email composer when that entry is tapped. parseEmailEntries yields at most one item, with its
 * icon and label taken from the input service resources, and onClick hands off to an activity
 * chooser.
 */
package com.baidu.input.ime.smartreply;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartReplyEmailContent extends SmartReplyIntentContent {

    @Override
    public String getType() {
        return "email_" + intent;
    }

    public static List<ISmartReplyContent> parseEmailEntries(JSONObject entry) throws JSONException {
        List<ISmartReplyContent> contents = new ArrayList<>();

        String domain = entry.optString("domain");
        // Any domain other than "email" yields an empty list rather than null.
        if (TextUtils.isEmpty(domain) || !"email".equals(domain)) {
            return contents;
        }

        String intent = entry.optString("intent");
        // Only "show_entrance" produces an entry; other intents, including a missing one that
        // optString returns as an empty string, fall through to the empty list.
        switch (intent) {
            case "show_entrance":
                SmartReplyEmailContent content = new SmartReplyEmailContent();
                content.icon = BitmapFactory.decodeResource(Global.imeService.getResources(), R.drawable.smart_reply_create_email);
                content.label = Global.imeService.getString(R.string.smart_reply_create_email);
                content.intent = "show_entrance";
                content.domain = "email";
                contents.add(content);
                break;
            default:
                break;

        }

        return  contents;
    }

    @Override
    public void onClick() {
        openEmailComposer();
    }

    private void openEmailComposer() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        Intent target = Intent.createChooser(intent, Global.imeService.getString(R.string.smart_reply_create_email));
        // The new-task flag is needed because the chooser is started from Global.imeService rather
        // than from an activity.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Global.imeService.startActivity(target);
    }
}
