/*
 * Event carrying a String payload, published under the name "ON_RECOGNIZE".
 */
package com.baidu.input.cocomodule.skyhandwriting.bpi;

import com.baidu.Event;

public class RecognizeSkyEvent extends Event<String> {
    public RecognizeSkyEvent(String data) {
        super(data);
    }

    @Override
    protected String getEventName() {
        return "ON_RECOGNIZE";
    }
}
