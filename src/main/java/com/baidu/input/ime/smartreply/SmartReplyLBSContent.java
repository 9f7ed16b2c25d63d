package com.baidu.input.ime.smartreply;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.smartreply.lbs.LBSDetailViewHolder;
import com.baidu.input.ime.smartreply.lbs.SmartReplyLBSDelegate;
import com.baidu.input.ime.smartreply.lbs.SmartReplyLBSInfo;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartReplyLBSContent extends SmartReplyIntentContent {

    private String region;

    /**
     * Returns an empty list for any intent other than "lbs" or "navigation". A missing "intent"
     * key throws JSONException. Each recognized intent yields one entry with domain "map" and an
     * optional region taken from object.region.
     */
    public static List<ISmartReplyContent> parseFromJson(JSONObject json) throws JSONException {
        List<ISmartReplyContent> contents = new ArrayList<>();
        String intentType = json.getString("intent");
        switch (intentType) {
            case "lbs":
                SmartReplyLBSContent lbs = new SmartReplyLBSContent();
                lbs.icon = BitmapFactory.decodeResource(Global.imeService.getResources(),
                        R.drawable.smart_reply_show_lbs);
                lbs.label = Global.imeService.getString(R.string.smart_reply_show_lbs);
                lbs.intent = intentType;
                lbs.domain = "map";
                if (json.has("object")) {
                    JSONObject subJson = json.getJSONObject("object");
                    if (subJson.has("region")) {
                        // For "lbs", region is used later as a format template for the committed
                        // text. For "navigation", it is the map query.
                        lbs.region = subJson.getString("region");
                    }
                }
                contents.add(lbs);
                break;
            case "navigation":
                lbs = new SmartReplyLBSContent();
                lbs.icon = BitmapFactory.decodeResource(Global.imeService.getResources(),
                        R.drawable.smart_reply_show_navigate);
                lbs.label = Global.imeService.getString(R.string.smart_reply_show_navigate);
                lbs.intent = intentType;
                lbs.domain = "map";
                if (json.has("object")) {
                    JSONObject subJson = json.getJSONObject("object");
                    if (subJson.has("region")) {
                        lbs.region = subJson.getString("region");
                    }
                }
                contents.add(lbs);
                break;
        }

        return contents;
    }

    @Override
    public void onClick() {
        dispatchAction();
    }

    private void dispatchAction() {
        switch (intent) {
            case "lbs":
                openLbsPicker();
                break;
            case "navigation":
                openNavigation();
                break;
        }
    }

    @Override
    public String getType() {
        // Yields "map_lbs" or "map_navigation".
        return "map_" + intent;
    }

    private void openLbsPicker() {
        // Without coarse location permission, this call only requests it and returns, so the
        // picker is not opened.
        if (!PermissionUtils.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")) {
            PermissionManager.getInstance().requestPermission("android.permission.ACCESS_COARSE_LOCATION", 4, null);
            return;
        }
        SmartReplyLBSDelegate delegate = new SmartReplyLBSDelegate();
        delegate.setListener(new LBSDetailViewHolder.OnIconClickListener() {
            @Override
            public void onSelect(SmartReplyLBSInfo info) {
                InputConnection ic = Global.imeService.getCurrentInputConnection();
                if (ic != null) {
                    // An empty region falls back to a template with two %s slots, filled with
                    // label and then address. The fallback is stored in region, so later
                    // selections reuse it.
                    if (TextUtils.isEmpty(region)) {
                        region = "%s %s via AiBoard";
                    }
                    // Null label or address becomes "", and trim removes the space left by an
                    // empty part. A cursor position of 1 puts the cursor after the inserted text.
                    ic.commitText(String.format(region, info.getLabel() == null ? "" : info.getLabel(),
                            info.getAddress() == null ? "" : info.getAddress()).trim(), 1);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        delegate.show();
    }

    private void openNavigation() {
        try {
            // geo:0,0 with a q parameter asks a map app to search for the region text.
            Uri uri = Uri.parse("geo:0,0" + (TextUtils.isEmpty(region) ? "" : "?q=" + Uri.encode(region)));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // CLEAR_TASK only takes effect together with NEW_TASK, which is needed to start an
            // activity from the input method service.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Global.imeService.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showText(Global.imeService, "你尚未安装任何导航应用", Toast.LENGTH_SHORT);
        }
    }
}
