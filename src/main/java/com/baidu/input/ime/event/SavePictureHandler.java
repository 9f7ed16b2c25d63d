/*
 * A JS bridge handler that saves a Base64 image from the page's "data" field into the system media
 * store, shows a toast with the outcome, asks the media scanner to index the file, and reports
 * success or failure as JSON to the callback. Without storage permission it only requests the
 * permission and returns without calling back. Malformed JSON or empty data also return early with
 * a failure toast and no callback.
 */
package com.baidu.input.ime.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SavePictureHandler implements JSBridgeHandler {

    final Context context;

    public SavePictureHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        boolean permission = PermissionUtils.checkStoragePermission();
        if (!permission) {
            PermissionManager.getInstance().requestPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    2,
                    null);
            return;
        }
        JSONObject json = null;
        JSONObject result = null;
        try {
            json = new JSONObject(data);
            result = new JSONObject();
        } catch (JSONException e) {
        }
        if (json == null) {
            ToastUtil.showText(context, context.getString(R.string.event_save_image_fail), Toast.LENGTH_SHORT);
            return;
        }

        String dataUrl = json.optString("data", "");

        if (TextUtils.isEmpty(dataUrl)) {
            ToastUtil.showText(context, context.getString(R.string.event_save_image_fail), Toast.LENGTH_SHORT);
            return;
        }
        Bitmap bm = null;
        boolean isSavePicSuccess = false;
        try {
            // Flag 0 selects default Base64 decoding. Invalid input throws
            // IllegalArgumentException, and unreadable image bytes make decodeByteArray return
            // null; either way bm stays null, no toast is shown and failure is reported.
            final byte[] decode = Base64.decode(dataUrl, 0);
            bm = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (IllegalArgumentException e) {
        }

        if (bm != null) {
            // insertImage returns the new content URI as a string, or null when the insert fails.
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, "", "");
            if (!TextUtils.isEmpty(url)) {
                isSavePicSuccess = true;
                ToastUtil.showText(context, context.getString(R.string.event_save_image_success), Toast.LENGTH_SHORT);
                // The content URI is resolved to a file path, and the scan broadcast is sent only
                // when that resolution succeeds.
                String scanfileUrl = UriUtils.getPath(context, Uri.parse(url));
                if (!TextUtils.isEmpty(scanfileUrl)) {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + scanfileUrl)));
                }
            } else {
                isSavePicSuccess = false;
                ToastUtil.showText(context, context.getString(R.string.event_save_image_fail), Toast.LENGTH_SHORT);
            }
        }
        if (isSavePicSuccess) {
            try {
                result.put("success", true);
            } catch (JSONException e) {
            }
        } else {
            try {
                result.put("success", false);
            } catch (JSONException e) {
            }
        }
        // Reached once for each call that passed the permission and input checks, carrying true
        // only when the media store insert returned a URI.
        function.onCallBack(result.toString());
    }
}
