package com.baidu.input.meeting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.meeting.ui.camera.Size;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeActivityTest {

    @Test
    public void aQrCodePickedFromTheGalleryIsReturned() throws Exception {
        QrcodeActivity scan = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        assertEquals(scan.getString(R.string.qrcode_title1),
                ((TextView) scan.findViewById(R.id.qrcode_title)).getText().toString());

        scan.findViewById(R.id.qrcode_gallery).performClick();
        ShadowActivity shadow = Shadows.shadowOf(scan);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(9000, pick.requestCode);

        BitMatrix matrix = new QRCodeWriter().encode("http://127.0.0.1/meeting/42", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File image = new File(scan.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("http://127.0.0.1/meeting/42", shadow.getResultIntent().getStringExtra("qrcode_result"));
    }

    @Test
    public void aQrCodeInACameraFrameIsReturned() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrcodeActivity scan = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.qrcode_surface)).getHolder());

        // An NV21 frame: the luminance of each pixel, then the colour bytes at 128.
        BitMatrix matrix = new QRCodeWriter().encode("http://127.0.0.1/meeting/43", BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[200 * 200 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i >= 200 * 200 ? 128 : matrix.get(i % 200, i / 200) ? 0 : 255);
        }
        scan.onPreviewFrame(frame, new Size(200, 200));
        SystemClock.sleep(200);
        for (int wait = 0; wait < 50 && !scan.isFinishing(); wait++) {
            Thread.sleep(100);
        }

        ShadowActivity shadow = Shadows.shadowOf(scan);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("http://127.0.0.1/meeting/43", shadow.getResultIntent().getStringExtra("qrcode_result"));
    }

    @Test
    public void closeAndGalleryAreSeenOnTheScreenAndCloseEndsTheScan() {
        QrcodeActivity scan = Robolectric.buildActivity(QrcodeActivity.class).setup().get();
        View window = scan.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);

        for (int id : new int[] {R.id.qrcode_close, R.id.qrcode_gallery}) {
            View control = scan.findViewById(id);
            int[] at = new int[2];
            control.getLocationInWindow(at);
            assertNotNull(control.getBackground());
            assertTrue(control.getWidth() > 0 && control.getHeight() > 0 && at[1] + control.getHeight() <= 800);
        }
        scan.findViewById(R.id.qrcode_close).performClick();
        assertTrue(scan.isFinishing());
    }
}
