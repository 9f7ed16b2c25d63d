/*
 * Serves a response body from an in-memory copy of its bytes while keeping the original body's
 * content type and length; close releases both the copy and the original.
 */
package com.baidu.simeji.common.network;

import okio.Buffer;
import okio.BufferedSource;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

public class TrafficResponseBody extends ResponseBody {

    private final ResponseBody mBody;
    private final Buffer mBuffer;

    public TrafficResponseBody(ResponseBody body, byte[] data) {
        mBody = body;
        mBuffer = new Buffer();
        mBuffer.write(data);
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Reads come from the copied bytes, never from the original body's source.
        return mBuffer;
    }

    @Override
    public void close() {
        super.close();
        mBuffer.close();
        mBody.close();
    }
}
