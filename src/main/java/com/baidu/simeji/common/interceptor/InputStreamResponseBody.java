/*
 * Exposes an InputStream as an OkHttp response body through an Okio buffer over InputStreamSource,
 * with unknown type and length.
 */
package com.baidu.simeji.common.interceptor;

import okio.BufferedSource;
import okhttp3.MediaType;
import okio.Okio;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamResponseBody extends ResponseBody {

    private final BufferedSource mSource;

    public InputStreamResponseBody(InputStream inputStream) {
        mSource = Okio.buffer(new InputStreamSource(inputStream));
    }

    @Override
    public MediaType contentType() {
        return null;
    }

    @Override
    public long contentLength() {
        // -1 tells readers the length is unknown, so they must read until the stream ends.
        return -1;
    }

    @Override
    public BufferedSource source() {
        return mSource;
    }

    @Override
    public void close() {
        try {
            // Closing the buffer closes the source and with it the wrapped stream; a failure is
            // only logged.
            mSource.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.close();
    }

}
