package com.baidu.input.ime.aremotion.mediacodec;

import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class NV21ConvertorTest {

    @Test
    public void planarFrameWithPaddingKeepsLumaThenPaddingThenUAndVPlanes() {
        NV21Convertor convertor = new NV21Convertor();
        convertor.setSize(4, 2);
        convertor.setPlanar(true);
        convertor.setPadding(2);
        // 8 luma bytes, then the NV21 chroma pairs V0 U0 V1 U1.
        byte[] nv21 = {1, 2, 3, 4, 5, 6, 7, 8, 20, 30, 21, 31};
        ByteBuffer out = ByteBuffer.allocate(14);

        convertor.writeTo(nv21, out);

        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 30, 31, 20, 21}, out.array());
    }
}
