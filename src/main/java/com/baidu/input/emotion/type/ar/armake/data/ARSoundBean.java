package com.baidu.input.emotion.type.ar.armake.data;

import com.baidu.bia;

import java.util.List;

/**
 * Only data is exposed; emsg and ecode are read only by toString.
 */
public class ARSoundBean {

    @bia("data")
    private List<ARSoundItem> data;


    @bia("emsg")
    private String emsg;

    @bia("ecode")
    private int ecode;

    public List<ARSoundItem> getData() {
        return data;
    }

    @Override
    public String toString() {
        return ("Response{" + "emsg = '" + emsg + '\'' + ",data = '" + data + '\'' + ",ecode = '" + ecode + '\'' + "}");
    }
}
