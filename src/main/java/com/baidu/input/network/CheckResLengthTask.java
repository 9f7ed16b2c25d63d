/*
 * Holds a reactive call that fetches the length of the resource at a URL, plus a converter that
 * turns that length into a one-element string array. start must run before getCall or
 * getConverter, which return null until then. The caller subscribes to the call and applies the
 * converter, and each conversion also reports type 40 with {"100"} to the listener.
 */
package com.baidu.input.network;

import com.baidu.input.common.function.Function;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.network.retrofit.APIWrapper;

public final class CheckResLengthTask {

    private final String mUrl;

    private final INetListener listener;

    private IReactiveCall<Long> call;

    private Function<Long, String[]> converter;

    public CheckResLengthTask(String url, INetListener listener) {
        this.mUrl = url;
        this.listener =  listener;
    }

    public void start() {
        call = APIWrapper.fetchLength(mUrl);
        converter = new Function() {
            @Override
            public Object apply(Object t) throws Exception {
                // The raw Function casts its input back to Long, so a non-Long value throws
                // ClassCastException; a length of 2048 becomes {"2048"}.
                return formatLength((Long)t);
            }

            public String[] formatLength(Long length) {
                if (listener != null) {
                    listener.toUI(40, new String[] {"100"});
                }
                return new String[] {Long.toString(length)};
            }
        };
    }

    public IReactiveCall<Long> getCall() {
        return call;
    }

    public Function<Long, String[]> getConverter() {
        return converter;
    }
}
