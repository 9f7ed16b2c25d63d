package com.baidu.input.ime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.aiboard.ImeUserExperienceActivity;

/**
 * Target 37: opens the user-experience page for the feature whose target code is given; the page
 * answers through ImeUserExperienceActivity.callback.
 */
public final class FlowDialogHandler {

    public void showDialog(Context context, String data) {
        Intent intent = new Intent(context, ImeUserExperienceActivity.class);
        intent.putExtra("flow", Byte.parseByte(data));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
