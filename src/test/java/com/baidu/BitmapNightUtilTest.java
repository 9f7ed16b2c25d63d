package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.baidu.idl.barcode.BarcodeResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapNightUtilTest {

    @Test
    public void recognizeBitmapReadsQrCode() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("http://127.0.0.1/meeting", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        BarcodeResult result = BitmapNightUtil.recognizeBitmap(bitmap);
        assertEquals("http://127.0.0.1/meeting", new String(result.code, result.encoding));
    }

    @Test
    public void recognizeBitmapFindsNothingInBlankImage() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        assertNull(BitmapNightUtil.recognizeBitmap(bitmap));
    }
}
