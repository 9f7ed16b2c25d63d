/*
 * One place in the picker: coordinates, an optional name and address, and the selected flag that
 * the list reads when drawing. fromJson builds one from a server entry whose point holds x as the
 * longitude and y as the latitude. It URL-decodes the name and address.
 */
package com.baidu.input.ime.smartreply.lbs;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartReplyLBSInfo {
    private double latitude;
    private double longitude;
    private String label;
    private String address;
    private boolean selected;


    public SmartReplyLBSInfo() {
        this(null, 0, 0, null, null, false);
    }

    public SmartReplyLBSInfo(String address, double latitude, double longitude, boolean selected) {
        this(address, latitude, longitude, null, null, selected);
    }

    /**
     * city is accepted but not stored.
     */
    public SmartReplyLBSInfo(String address, double latitude, double longitude, String label, String city, boolean selected) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.label = label;
        this.selected = selected;
    }

    public static SmartReplyLBSInfo fromJson(JSONObject object) {
        SmartReplyLBSInfo info;

        try {
            info = new SmartReplyLBSInfo();
            // A missing key or a value that is not a number throws, and then the whole entry
            // becomes null, which callers skip.
            info.latitude = object.getJSONObject("point").getDouble("y");
            info.longitude = object.getJSONObject("point").getDouble("x");
            // The one-argument decode uses the platform's default charset and turns + into a
            // space.
            info.label = URLDecoder.decode(object.getString("name"));
            info.address = URLDecoder.decode(object.getString("addr"));
        } catch (JSONException e) {
            info = null;
        }
        return info;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLabel() {
        return label;
    }

    public String getAddress() {
        return address;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
