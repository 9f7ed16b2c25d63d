/*
 * Adapts a blocking InputStream to Okio's Source, copying through one reused 8192-byte array and
 * never timing out.
 */
package com.baidu.simeji.common.interceptor;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamSource implements Source {

    public static final int DEFAULT_BYTE_COUNT = 8192;

    private final InputStream mInputStream;
    private final byte[] mBuffer = new byte[8192];

    public InputStreamSource(InputStream inputStream) {
        mInputStream = inputStream;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        if (sink == null) {
            throw new IllegalArgumentException("sink == null");
        }
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        // Caps each read at 8192 bytes, the array's size, which also keeps the int cast in range;
        // a request for 20000 bytes copies at most 8192.
        byteCount = Math.min(DEFAULT_BYTE_COUNT, byteCount);
        int n = mInputStream.read(mBuffer, 0, (int) byteCount);
        if (n != -1) {
            sink.write(mBuffer, 0, n);
        }
        // Passes on the stream's -1 at the end, which Okio reads as exhaustion; a request for zero
        // bytes returns 0.
        return n;
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }

    @Override
    public void close() throws IOException {
        if (mInputStream != null) {
            mInputStream.close();
        }
    }

}
