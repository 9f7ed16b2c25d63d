/*
 * Handles a URL-encoded JSON command from web content. It decodes the command, records its
 * callback name, and dispatches on the "action" field, either filling the callback parameter from
 * IOperatingCallback or starting a share flow or user-experience activity. Callers read
 * needCallback, getCallbackName and getCallbackParam after parse. reset clears per-request state,
 * while cancel sets a flag that blocks later launches and cancels the pending share handler.
 */
package com.baidu.input.ime.event;

import android.content.Context;
import android.content.Intent;

import com.baidu.aiboard.ImeUserExperienceActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatingParser implements IOperatingParser {

    public interface IOperationHandler {
        void cancel();
    };

    private Context mContext;

    private IOperatingCallback mIOperatingCallback;

    private String mCallbackName;
    private String mCallbackParam;

    /**
     * Starts false, so needCallback returns false until reset has run at least once.
     */
    private boolean mEnableCallback;

    private IOperationHandler mIOperationHandler;

    /**
     * reset does not clear this flag, so after cancel no later parse on this instance starts a
     * share or an activity.
     */
    private boolean mCancel;

    public OperatingParser(IOperatingCallback ioperatingCallback) {
        mIOperatingCallback = ioperatingCallback;
    }

    @Override
    public void reset() {
        mIOperationHandler = null;
        mCallbackName = null;
        mCallbackParam = null;
        mEnableCallback = true;
    }

    @Override
    public void cancel() {
        mCancel = true;
        if (mIOperationHandler != null) {
            // The field is cleared before the handler's cancel runs, so it no longer refers to a
            // handler that is being cancelled.
            IOperationHandler handler = mIOperationHandler;
            mIOperationHandler = null;
            handler.cancel();
        }
    }

    @Override
    public boolean parse(String url, Context context) {
        mContext = context;

        try {
            // parse returns true on every path, including decode and JSON failures.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return true;
        }

        try {
            final JSONObject topObj = new JSONObject(url);
            // optString returns "" for a missing key, so a missing or unknown action falls through
            // all branches and leaves the parameter null.
            final String action = topObj.optString("action");
            mCallbackName = topObj.optString("callback");

            if (action != null) {
                if (action.equals("userInfo")) {
                    if (mIOperatingCallback != null) {
                        mCallbackParam = mIOperatingCallback.getUserInfo();
                    }
                } else if (action.equals("appInfo")) {
                    if (mIOperatingCallback != null) {
                        mCallbackParam = mIOperatingCallback.getOperatingData();
                    }
                } else if (action.equals("makeEmoji")) {
                    // Actions that open UI turn the callback off, so needCallback reports false
                    // for them.
                    mEnableCallback = false;
                    startUserExperience(topObj);
                } else if (action.equals("share")) {
                    mEnableCallback = false;
                    handleShare(topObj);
                }
            }
        } catch (JSONException e) {}
        return true;
    }

    private void handleShare(JSONObject topObj) {
        if (!mCancel) {
            SharePreHandler handler = new SharePreHandler(mContext, null,
                    (byte) 1);
            mIOperationHandler = handler;
            // The share handler gets the whole command JSON and a null callback function.
            handler.handler(topObj.toString(),null);
        }
    }

    private void startUserExperience(JSONObject topObj) {
        if (!mCancel) {
            Intent intent = new Intent();
            intent.setClass(mContext, ImeUserExperienceActivity.class);
            // The byte 16 key and the raw command JSON are what the launched activity receives.
            // NEW_TASK is needed because the context may not be an activity.
            intent.putExtra("key", (byte) 16);
            intent.putExtra("message", topObj.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            mContext.startActivity(intent);
        }
    }

    @Override
    public boolean needCallback() {
        return mCallbackName != null && !mCallbackName.equals("") && mEnableCallback;
    }

    @Override
    public String getCallbackName() {
        return mCallbackName;
    }

    @Override
    public String getCallbackParam() {
        return mCallbackParam;
    }
}
