/*
 * Event carrying a String payload, published under the name "ON_FINISH_SKY_HANDWRITING".
 */
package com.baidu.input.cocomodule.skyhandwriting.bpi;

import com.baidu.Event;

public class QuitSkyEvent extends Event<String> {
    public QuitSkyEvent(String data) {
        super(data);
    }

    @Override
    protected String getEventName() {
        return "ON_FINISH_SKY_HANDWRITING";
    }
}
