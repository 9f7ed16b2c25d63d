/*
 * Converts an ARSoundBean response into a list of ARSoundMagic display items, parsing each item's
 * Android config string for a timePitch event. apply is the generic Function entry point and
 * delegates to toMagicList after a cast.
 */
package com.baidu.input.emotion.type.ar.armake.data;

import com.baidu.input.common.function.Function;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransSoundFunction implements Function {

    @Override
    public Object apply(Object bean) throws Exception {

        // A non-ARSoundBean argument throws ClassCastException here.
        return toMagicList((ARSoundBean) bean);

    }

    public List<ARSoundMagic> toMagicList(ARSoundBean bean) {
        // A null bean yields null, while a null or empty data list yields an empty list.
        if (null == bean) {
            return null;
        }

        List<ARSoundItem> datas = bean.getData();

        List<ARSoundMagic> magicList = new ArrayList<>();

        if ((null != datas) && (datas.size() > 0)) {

            for (ARSoundItem item : datas) {
                ARSoundMagic magic = new ARSoundMagic();

                magic.setName(item.getName());
                magic.setId(item.getId());
                magic.setIconUrl(item.getIcon());

                String config = item.getAndroidConfig();

                // A JSONException, such as an event without a name key, stops the scan of this
                // item's events, yet the item is still added with any config set so far.
                try {
                    JSONArray eventsJson = new JSONArray(config);
                    for (int eventIndex = 0; eventIndex < eventsJson.length(); eventIndex++) {
                        JSONObject eventJson = eventsJson.getJSONObject(eventIndex);
                        // Each timePitch event replaces the previous config, so the last one wins.
                        if (eventJson.getString("name").equals("timePitch")) {
                            TimePitchSoundConfig timePitchConfig = new TimePitchSoundConfig();
                            JSONObject configJson = eventJson.getJSONObject("config");

                            timePitchConfig.setPitch((float)configJson.optDouble("pitch", 0.0));

                            // Missing keys fall back to defaults: config {"rate":1.5} gives speed
                            // 1.5, pitch 0 and tempo 0.
                            timePitchConfig.setSpeed((float)configJson.optDouble("rate", 1.0));
                            timePitchConfig.setTempo((float)configJson.optDouble("tempo", 0.0));

                            magic.setSoundConfig(timePitchConfig);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                magicList.add(magic);
            }

        }
        return magicList;
    }


}
