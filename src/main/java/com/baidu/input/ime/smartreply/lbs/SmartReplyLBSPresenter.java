/*
 * Holds the current position and map size, and turns them into server requests. requestLbs sends
 * the position, encrypted by buildEncryptedParams, and parses the JSON reply into a label and a
 * list of places. It then calls either onResult or onError on the view. setLocation and setSize
 * must be called first, or zeros are sent. buildMapUrl builds a static map address for any single
 * place, at zoom 17, with the same size.
 */
package com.baidu.input.ime.smartreply.lbs;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.network.UrlConstants;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartReplyLBSPresenter {
    /**
     * Public because the view holder reads these directly to build the current-location row.
     */
    public double latitude;
    public double longitude;
    private int width;
    private int height;

    private ISmartReplyLBS view;

    public SmartReplyLBSPresenter(ISmartReplyLBS view) {
        this.view = view;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String buildMapUrl(SmartReplyLBSInfo info) {
        // Longitude comes first. A place at latitude 30.25, longitude 120.5, with a 495 by 225
        // map, gives center=120.5,30.25&width=495&height=225&zoom=17 after the prefix.
        return String.format(UrlConstants.staticMapUrl + "center=%s,%s&width=%s&height=%s&zoom=%s",
                info.getLongitude(),
                info.getLatitude(),
                width,
                height,
                17);
    }

    public void requestLbs() {
        String body = buildEncryptedParams(latitude, longitude, width, height, 17);
        APIWrapper.fetchByIdentifier(body)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onFail(int code, String msg) {
                        view.onError(msg);
                    }

                    @Override
                    public void onSuc(ResponseBody responseBody) {
                        // A body that is not JSON gives null and falls through to the error below.
                        JSONObject object = parseResponse(responseBody);
                        if (object != null) {
                            try {
                                // If label, url, paras or pois is missing, the JSONException is
                                // caught below and the view gets the error instead.
                                String label = URLDecoder.decode(object.getString("label"));
                                String mapUrl = object.getString("url") + object.getString("paras");
                                List<SmartReplyLBSInfo> lbsInfoList = new ArrayList<>();

                                JSONArray locations = object.getJSONArray("pois");

                                int length = locations.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject = locations.getJSONObject(i);

                                    // Entries that fail to parse are dropped, so the list can be
                                    // shorter than pois, or empty.
                                    SmartReplyLBSInfo info = SmartReplyLBSInfo.fromJson(jsonObject);
                                    if (info != null) {
                                        lbsInfoList.add(info);
                                    }
                                }

                                view.onResult(mapUrl, label, lbsInfoList);
                                // Returning here skips the error call, so only a fully parsed
                                // reply reaches onResult.
                                return;
                            } catch (JSONException ignored) {

                            }
                        }
                        view.onError("wrong lbs data from server");
                    }
                });
    }

    /**
     * A zoom of 0 falls back to 17. The text starts with & and puts longitude first, for example
     * &location=120.5,30.25&width=495&height=225&zoom=17, and is then passed through
     * Global.cipher as UTF-8.
     */
    private String buildEncryptedParams(double latitude, double longitude, int width, int height, int zoom) {
        String param = "&location=" + longitude + "," + latitude
                + "&width=" + width
                + "&height=" + height
                + "&zoom=" + (zoom == 0 ? 17 : zoom);
        return Global.cipher.AESB64Encrypt(param, "UTF-8");
    }

    private JSONObject parseResponse(ResponseBody body) {

        JSONObject object;
        try {
            // string() reads the whole body and closes it, so it can be read only once.
            object = new JSONObject(body.string());
        } catch (JSONException | IOException e) {

            object = null;
        }
        return object;
    }

}
