package com.baidu.input.noti;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJsonConvert {

    JSONObject toJson() throws JSONException;
}
