/*
 * Full-screen QR-code scanner that returns the decoded text to its caller as the qrcode_result
 * extra, either from live camera frames or from an image picked from the gallery. The surface
 * callbacks own the camera: surfaceCreated opens it, after a CAMERA request on API 23 and above,
 * and asks for one preview frame, while surfaceDestroyed stops it and quits the decode thread.
 * Each frame reaches onPreviewFrame, which posts a reused DecodeQrcodeRunner to a background
 * HandlerThread. A failed decode requests the next frame. Intent extras choose the request type,
 * which controls Base64 decoding of results, and the mode, which sets the title and the capture
 * view.
 */
package com.baidu.input.meeting.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.BitmapNightUtil;
import com.baidu.idl.barcode.BarcodeResult;
import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input.R;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.meeting.ui.camera.CameraManager;
import com.baidu.input.meeting.ui.camera.PreviewFrameShotListener;
import com.baidu.input.meeting.ui.camera.Size;
import com.baidu.input.meeting.ui.view.QrcodeCaptureView;
import com.baidu.input.mpermissions.PermissionResultDialog;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.WeakReferenceHandler;
import com.baidu.util.Base64Encoder;

import java.io.FileDescriptor;
import java.io.UnsupportedEncodingException;

public class QrcodeActivity extends ImeHomeFinishActivity implements SurfaceHolder.Callback, View.OnClickListener, PreviewFrameShotListener {

    /**
     * Volatile because the decode thread reads it while surfaceDestroyed sets it to null on the
     * main thread.
     */
    private volatile CameraManager cameraManager;
    /**
     * Defaults to 1000 unless the caller passes qrcode_request; 1001 turns on Base64 decoding of
     * results that do not start with http.
     */
    private int requestType = 1000;
    private int mode;

    private SurfaceHolder surfaceHolder;

    private HandlerThread handlerThread;
    private WeakReferenceHandler handler;
    /**
     * One runner is shared: each new frame overwrites its fields before it is posted.
     */
    private DecodeQrcodeRunner decodeRunner;

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // Only API 23 and above needs a runtime request; the holder is saved so
        // onRequestPermissionsResult can attach it after the grant.
        if (RomUtil.isSdkAtLeast23() && !PermissionUtils.checkSelfPermission(Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 16);
        } else {
            if (cameraManager == null) {
                // surfaceDestroyed released the camera and quit the scan thread, so both are
                // created again for the new surface.
                cameraManager = new CameraManager(this);
                cameraManager.setPreviewFrameShotListener(this);
                handlerThread = new HandlerThread("qrcode");
                handlerThread.start();
                handler = new WeakReferenceHandler<>(handlerThread.getLooper(), this);
            }
            cameraManager.setSurfaceHolder(holder);
            // If the camera fails to open, the screen closes.
            if (!cameraManager.openCamera()) {
                finish();
            } else {
                // The runner is created before the first frame is requested, because
                // onPreviewFrame writes into it.
                decodeRunner = new DecodeQrcodeRunner();
                cameraManager.startPreview();
                cameraManager.requestPreviewFrame();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pending decodes are dropped and the thread quits before the camera is released. The
        // field is set to null first, so a decode still running sees null and requests no further
        // frame.
        handler.removeCallbacksAndMessages(null);
        handlerThread.quit();
        final CameraManager manager = this.cameraManager;
        cameraManager = null;
        manager.stopPreview();
        manager.release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Size previewSize) {
        decodeRunner.data = data;
        decodeRunner.previewSize = previewSize;
        // The 200 ms delay spaces out decode attempts; after a miss, run asks for the next frame.
        handler.postDelayed(decodeRunner, 200L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrcode_close:
                finish();
                break;
            case R.id.qrcode_gallery:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 9000 is the one onActivityResult matches.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.qrcode_image_pick)), 9000);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode);

        // The camera manager and the decode thread are made here too, so the first surfaceCreated
        // finds both ready.
        cameraManager = new CameraManager(this);

        requestType = getIntent().getIntExtra("qrcode_request", 1000);
        mode = getIntent().getIntExtra("qrcode_mode", 2000);
        ((QrcodeCaptureView) findViewById(R.id.qrcapture)).setMode(mode);

        TextView titleView = (TextView) findViewById(R.id.qrcode_title);
        // Modes other than 2000 and 2001 keep the layout's own title.
        setTitleForMode(mode, titleView);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.qrcode_surface);
        surfaceView.getHolder().addCallback(this);

        findViewById(R.id.qrcode_close).setOnClickListener(this);
        findViewById(R.id.qrcode_gallery).setOnClickListener(this);

        cameraManager.setPreviewFrameShotListener(this);

        // 创建专属的handler
        handlerThread = new HandlerThread("qrcode");
        handlerThread.start();
        handler = new WeakReferenceHandler<>(handlerThread.getLooper(), this);
    }

    private void setTitleForMode(int mode, TextView titleView) {
        switch (mode) {
            case 2000:
                titleView.setText(R.string.qrcode_title1);
                break;
            case 2001:
                titleView.setText(R.string.qrcode_title2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored, and the scanner stays open.
        if (requestCode == 9000 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            try {
                // A failed open, an unreadable image or an unsupported encoding lands in the
                // catch, which cancels and closes with an error toast.
                ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                parcelFileDescriptor.close();
                BarcodeResult barcodeResult = BitmapNightUtil.recognizeBitmap(bitmap);
                if (barcodeResult == null) {
                    ToastUtil.showText(this, getString(R.string.qrcode_error), Toast.LENGTH_SHORT);
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    String result = new String(barcodeResult.code, barcodeResult.encoding);
                    if (!TextUtils.isEmpty(result)) {
                        if (requestType == 1001) {
                            // A result of five or more characters whose first four are not "http"
                            // in any letter case is Base64-decoded as UTF-8. A result starting
                            // with "Http" stays as scanned, and one of four or fewer characters is
                            // never decoded.
                            if (result.length() > 4 && !"http".equalsIgnoreCase(result.substring(0, 4))) {
                                result = Base64Encoder.B64Decode(result, "UTF-8");
                            }
                        }
                        Intent intent = new Intent();
                        intent.putExtra("qrcode_result", result);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtil.showText(this, getString(R.string.qrcode_error), Toast.LENGTH_SHORT);
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
                finish();
                ToastUtil.showText(this, getString(R.string.qrcode_error), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Repeats the granted path of surfaceCreated, using the holder saved there.
        if (requestCode == 16) {
            if (PermissionUtils.checkSelfPermission(Manifest.permission.CAMERA)) {
                cameraManager.setSurfaceHolder(surfaceHolder);
                if (!cameraManager.openCamera()) {
                    finish();
                } else {
                    decodeRunner = new DecodeQrcodeRunner();
                    if (cameraManager != null) {
                        cameraManager.startPreview();
                        cameraManager.requestPreviewFrame();
                    }
                }
            } else {
                // On denial both buttons finish the activity, the right one after opening the
                // permission settings.
                new PermissionResultDialog(this, null, new PermissionResultDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick(AlertDialog dialog) {
                        finish();
                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog) {
                        PermissionUtils.showPermissionSettings();
                        finish();
                    }
                }, 16).show();
            }
        }
    }

    /**
     * Runs on the qrcode HandlerThread and reads the data and size last set by onPreviewFrame.
     */
    class DecodeQrcodeRunner implements Runnable {
        byte[] data;
        Size previewSize;

        public DecodeQrcodeRunner() {
        }

        @Override
        public void run() {
            BarcodeResult barcodeResult = BitmapNightUtil.recognizeFrame(data, previewSize.width, previewSize.height);
            if (barcodeResult == null) {
                final CameraManager manager = cameraManager;
                // No code was found, so another frame is requested. The field is read into a local
                // first, so a concurrent null from surfaceDestroyed cannot slip in between the
                // check and the use.
                if (manager != null && manager.openCamera()) {
                    manager.requestPreviewFrame();
                }
            } else {
                String result = null;
                try {
                    // An unsupported encoding leaves result null, which is then treated like empty
                    // text below.
                    result = new String(barcodeResult.code, barcodeResult.encoding);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(result)) {
                    if (requestType == 1001) {
                        if (result.length() > 4 && !"http".equalsIgnoreCase(result.substring(0, 4))) {
                            result = Base64Encoder.B64Decode(result, "UTF-8");
                        }
                    }
                    // Uses the same Base64 rule and result extra as the gallery path.
                    Intent intent = new Intent();
                    intent.putExtra("qrcode_result", result);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Empty decoded text counts as a miss, and the scan continues with a new
                    // frame.
                    if (cameraManager != null && cameraManager.openCamera()) {
                        cameraManager.requestPreviewFrame();
                    }
                }
            }
        }

    }

}
