/*
 * Opens the screen for a word-library category from the web page. It parses id, type, count, name,
 * description and url from JSON, and packs them into a CellStoreData extra. It then starts
 * ImeCellManActivity with fixed "key" and "index" extras using the stored context. Only the url is
 * required; any failure is swallowed, and the page always receives null.
 */
package com.baidu.input.ime.event;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input.ImeCellManActivity;
import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;
import com.baidu.input.layout.ciku.cell.CellStoreData;

import org.json.JSONObject;

public class OpenCikuSortHandler implements JSBridgeHandler {

    private int mId;
    private int mType;
    private int mCount;
    private String mName;
    private String mDes;
    private String mUrl;
    private Context mContext;

    public OpenCikuSortHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            JSONObject object = new JSONObject(data);
            parseParams(object);
            // Only the url is validated; the numeric fields may silently be 0 and the text fields
            // empty.
            if (TextUtils.isEmpty(mUrl)) {
                throw new IllegalArgumentException("url can not be empty");
            }
            Intent intent = new Intent();
            intent.setClass(mContext, ImeCellManActivity.class);
            // The key 48424 and the byte index 3 are fixed values that the target activity
            // receives with every request.
            intent.putExtra("key", 48424);
            intent.putExtra("index", (byte) 3);
            CellStoreData componentDetailsInfo = new CellStoreData(
                    mType, mId, mCount, mName, mDes, mUrl);
            // The data object travels as an intent extra, so the activity reads it back under
            // "info".
            intent.putExtra("info", componentDetailsInfo);
            // Any exception from launching, like a parse error, ends in the catch block and never
            // reaches the page.
            mContext.startActivity(intent);
        } catch (Exception e) {
        } finally {
            if (null != function) {
                function.onCallBack(null);
            }
        }
    }

    private void parseParams(JSONObject jsonObject) {
        // optInt gives 0 for missing or non-numeric id, type and count.
        mId = jsonObject.optInt("id");
        mType = jsonObject.optInt("type");
        mCount = jsonObject.optInt("count");
        mName = jsonObject.optString("name");
        mDes = jsonObject.optString("description");
        mUrl = jsonObject.optString("url");
    }
}
