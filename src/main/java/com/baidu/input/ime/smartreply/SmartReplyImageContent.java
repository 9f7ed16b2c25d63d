/*
 * Builds the photo-album shortcut entry of the smart-reply bar from a JSON entry, and opens an
 * image picker when that entry is tapped. An entry is produced only for domain "album" with intent
 * "show_entrance", and only inside two specific host app packages. Tapping it checks the storage
 * write permission before showing the picker.
 */
package com.baidu.input.ime.smartreply;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.ime.smartreply.imagepick.SmartReplyImagePickDelegate;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartReplyImageContent extends SmartReplyIntentContent {

    public static List<ISmartReplyContent> parseImageEntries(JSONObject entry) throws JSONException {
        List<ISmartReplyContent> contents = new ArrayList<>();

        String domain = entry.optString("domain");
        if (TextUtils.isEmpty(domain) || !"album".equals(domain)) {
            return contents;
        }

        String intent = entry.optString("intent");
        switch (intent) {
            case "show_entrance":
                // Any other foreground package returns the empty list, so the entry never appears
                // outside these two apps.
                if (!Global.getCurrentPackage().equals("com.tencent.mobileqq") && !Global.getCurrentPackage().equals("com.tencent.mm")) {
                    return contents;
                }
                contents.add(createGalleryEntry());
                break;
            default:
                break;
        }

        return  contents;
    }

    @Override
    public void onClick() {
        // Without the permission, this call only requests the permissions for code 2 and does not
        // show the picker.
        boolean hasPermission = PermissionUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (hasPermission) {
            openImagePicker();
        } else {
            PermissionManager.getInstance().requestPermissions(
                    PermissionManager.getInstance().getPermissionsForCode(2),
                    2, null, true);
        }
    }

    @Override
    public String getType() {
        return "album_" + intent;
    }

    private static void openImagePicker() {
        new SmartReplyImagePickDelegate().show();
    }

    /**
     * Icon and label come from the input service resources; intent and domain are set to the
     * values the parser matched, so getType yields album_show_entrance.
     */
    private static SmartReplyImageContent createGalleryEntry() {
        SmartReplyImageContent content = new SmartReplyImageContent();
        content.icon = BitmapFactory.decodeResource(Global.imeService.getResources(), R.drawable.smart_reply_pick_image);
        content.label = Global.imeService.getString(R.string.smart_reply_open_gallery);
        content.intent = "show_entrance";
        content.domain = "album";
        return content;
    }
}
