/*
 * Drives the back camera through the Camera2 API. init picks the first back-facing camera, records
 * its preview and JPEG sizes and its orientation data, and opens it on a dedicated handler thread.
 * startPreview may only run after init reports success, since it needs the opened device to build
 * a preview request and a still request and to start a session streaming to the TextureView.
 * setFlash then changes both requests and re-sends the preview. deliverPicture copies JPEG bytes
 * out of the reader, and release closes the session, the device and the thread. Failures reach the
 * callbacks as numeric codes with a message.
 */
package com.baidu.input.ime.ocr.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.baidu.input.R;
import com.baidu.input.devtool.log.BDLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera2 实现相机功能
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Iml implements CameraInterface {

    private Context mContext;
    //相机id
    private String cameraId;
    //相机属性控制
    private CaptureRequest.Builder previewRequestBuilder;
    /**
     * The still request targets the ImageReader surface; it is kept alongside the preview builder
     * so that setFlash can change both.
     */
    private CaptureRequest.Builder stillRequestBuilder;
    private CameraDevice cameraDevice;
    //相机会话
    private CameraCaptureSession captureSession;
    //相机线程
    private HandlerThread backgroundThread;
    //在相机线程下处理业务的Handler
    private Handler backgroundHandler;
    //数据可用处理类
    private ImageReader imageReader;
    //预览大小
    private List<Pair<Integer, Integer>> previewSizes;
    //拍照大小
    private List<Pair<Integer, Integer>> pictureSizes;
    /**
     * This flag is set once in init from the sensor orientation via CameraUtils.needsSwappedSize,
     * then passed to both chooseSize calls in startPreview.
     */
    private boolean isDimensionSwapped;
    /**
     * This value is derived once in init from the sensor orientation and written into the still
     * request as JPEG_ORIENTATION.
     */
    private int jpegOrientation;

    @SuppressLint("MissingPermission")
    @Override
    public void init(Context context, InitCallback initCallback) {
        mContext = context;
        CameraManager cameraManager = (CameraManager) mContext.getSystemService
                (Context.CAMERA_SERVICE);

        // Device and session callbacks run on this thread's looper, so onSuc, onFail and
        // onConfigured reach callers off their own thread.
        backgroundThread = new HandlerThread("ocr_camera");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            // The loop checks every id and keeps the first whose facing is LENS_FACING_BACK; a
            // null facing is skipped, so a device with no back camera leaves cameraId empty and
            // reaches the error below.
            for (String id : cameraIds) {
                CameraCharacteristics characteristics
                        = cameraManager.getCameraCharacteristics(id);

                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null || CameraCharacteristics.LENS_FACING_BACK != facing) {
                    continue;
                }
                cameraId = id;
                StreamConfigurationMap map = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    return;
                }

                previewSizes = toPairList(map.getOutputSizes(SurfaceTexture.class));
                pictureSizes = toPairList(map.getOutputSizes(ImageFormat.JPEG));

                Integer sensorOrientation =
                        characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                // The orientation defaults to 0 when the characteristic is missing, so both
                // CameraUtils orientation helpers always get a number.
                if (sensorOrientation == null) {
                    sensorOrientation = 0;
                }
                isDimensionSwapped = CameraUtils.needsSwappedSize(mContext, sensorOrientation);
                jpegOrientation = CameraUtils.getCameraDisplayOrientation(mContext,
                        sensorOrientation, false);
                break;
            }

            // Error code 0 is reported only here, when the scan found no back-facing camera.
            if (TextUtils.isEmpty(cameraId)) {
                initCallback.onFail(
                        0, mContext.getString(R.string
                                .ocr_camera_no_back_camera_error));
                return;
            }

            // onOpened stores the device before calling onSuc, so a startPreview call made from
            // that callback finds cameraDevice set.
            CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    initCallback.onSuc();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    initCallback.onFail(
                            1, mContext.getString(R.string
                                    .ocr_camera_open_error));
                }
            };
            // openCamera returns at once, and success or failure arrives later through
            // stateCallback; init returning therefore does not mean the camera is ready.
            cameraManager.openCamera(cameraId, stateCallback,
                    backgroundHandler);

        } catch (CameraAccessException e) {
            // Both catch blocks report code 1, the same code the state callback's onError uses.
            initCallback.onFail(
                    1, mContext.getString(R.string
                            .ocr_camera_open_error));
        } catch (Exception e) {
            initCallback.onFail(
                    1, mContext.getString(R.string
                            .ocr_camera_open_error));
        }

    }

    @Override
    public void startPreview(final TextureView textureView, int expWidth,
                             int expHeight, final TakePreviewCallBack previewCallback) {
        // The preview size is chosen with -1 as the ratio argument, while the JPEG choice below
        // gets the preview's ratio.
        Pair<Integer, Integer> previewSize = CameraUtils.chooseSize(previewSizes,
                expWidth, expHeight, -1, isDimensionSwapped);
        BDLog.d("devtester", "获取的预览大小为：" + previewSize.first + ", " + previewSize.second);

        // The ratio is width divided by height, so a 1920x1080 preview gives about 1.78, and that
        // value is passed into the JPEG size choice.
        float ratio = 1f * previewSize.first / previewSize.second;
        Pair<Integer, Integer> pictureSize = CameraUtils.chooseSize(pictureSizes,
                expWidth, expHeight, ratio, isDimensionSwapped);
        BDLog.d("devtester", "获取的图片大小为：" + pictureSize.first + ", " + pictureSize.second);

        // getSurfaceTexture is null until the TextureView's texture is available, so this method
        // needs a ready view.
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        // The buffer size is set to the chosen preview size before the Surface wraps the texture,
        // so frames arrive at that size.
        surfaceTexture.setDefaultBufferSize(previewSize.first, previewSize.second);

        final Surface surface = new Surface(surfaceTexture);

        // The previous session and reader are closed first, so a repeated startPreview does not
        // leave an old ImageReader open when the field is replaced.
        closeCapture();
        // maxImages 1 means only one JPEG can be held at a time, so each image must be closed
        // before the next can be acquired.
        imageReader = ImageReader.newInstance(pictureSize.first, pictureSize.second,
                ImageFormat.JPEG, /* maxImages */1);

        // Without an opened device this reports code 6, which is also the code setFlash uses
        // before a session exists.
        if (cameraDevice == null) {
            previewCallback.onFail(
                    6, mContext.getString(R.string
                            .ocr_camera_init_error));
            return;
        }

        //设置相机属性
        try {
            stillRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            stillRequestBuilder.addTarget(imageReader.getSurface());
            stillRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            int displayRotation = CameraUtils.getDisplayRotation(mContext);
            // configureTransform receives the preview size and the current display rotation, while
            // the JPEG rotation comes from the value computed in init.
            stillRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation);
            CameraUtils.configureTransform(textureView, previewSize.first, previewSize.second,
                    displayRotation);
            // The preview request targets only the texture surface, so the repeating preview never
            // fills the ImageReader; only a capture built from stillRequestBuilder does.
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            previewRequestBuilder.addTarget(surface);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        if (cameraDevice != null) {
            //打开会话，然后提交获取数据的请求
            try {
                // The session lists both surfaces because Camera2 only accepts requests whose
                // targets are among the session's configured outputs.
                cameraDevice.createCaptureSession(new ArrayList<Surface>() {{
                            add(surface);
                            add(imageReader.getSurface());
                        }},
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(CameraCaptureSession session) {
                                // The session is stored here on the background thread, and
                                // setFlash fails with code 6 until this has run.
                                captureSession = session;
                                try {
                                    // The repeating request keeps preview frames flowing until the
                                    // session is closed or the request is replaced, as setFlash
                                    // does.
                                    captureSession.setRepeatingRequest(
                                            previewRequestBuilder.build(), null,
                                            backgroundHandler);
                                } catch (CameraAccessException e) {
                                    previewCallback.onFail(
                                            3, mContext.getString(R.string
                                                    .ocr_camera_send_preview_request_error));
                                }
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession session) {
                                previewCallback.onFail(
                                        5, mContext.getString(R.string
                                                .ocr_camera_config_error));
                            }
                        },
                        backgroundHandler
                );
            } catch (CameraAccessException e) {
                previewCallback.onFail(
                        4, mContext.getString(R.string
                                .ocr_camera_create_capture_session_error));
            }
        } else {
            previewCallback.onFail(
                    6, mContext.getString(R.string
                            .ocr_camera_init_error));
        }
    }

    // Reads the JPEG bytes of the next available image and hands them to the callback.
    static final void deliverPicture(TakePicCallback callback, ImageReader reader) {
        // The image is closed after the callback, which frees the reader's single slot for the
        // next picture.
        final Image image = reader.acquireNextImage();
        // A JPEG Image has one plane whose buffer holds the compressed bytes, and remaining()
        // sizes the array to copy it exactly.
        final ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        final byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        // The bytes are copied out before image.close(), because the plane's buffer is invalid
        // once the image is closed.
        callback.onPictureTaken(bytes);
        image.close();
    }

    @Override
    public void setFlash(boolean isOpen, SettingFlashCallBack callBack) {
        // All three objects exist only after startPreview's session has been configured; before
        // that, the method reports code 6 and changes nothing.
        if (stillRequestBuilder == null || captureSession == null || previewRequestBuilder == null) {
            callBack.onFail(
                    6, mContext.getString(R.string.ocr_camera_init_error));
            return;
        }

        try {
            // TORCH keeps the flash lit continuously; the still builder gets the same mode, so a
            // picture built from it matches the preview.
            stillRequestBuilder.set(CaptureRequest.FLASH_MODE,
                    isOpen ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            previewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                    isOpen ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            // Re-sending the repeating request applies the new mode to the running preview, since
            // editing the builder alone does not change requests already submitted.
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null,
                    backgroundHandler);
            // onFlashSet fires once setRepeatingRequest accepts the request, without waiting for a
            // capture result.
            callBack.onFlashSet(isOpen);
        } catch (CameraAccessException e) {
            callBack.onFail(
                    8, mContext.getString(R.string.ocr_camera_flash_error));
        }
    }

    @Override
    public void focusAt(MotionEvent event, int expWidth, int expHeight, FocuseCallBack
            focuseCallBack) {
    }

    @Override
    public boolean isReleased() {
        // This is true before onOpened has run, after a failed init, and after release.
        return cameraDevice == null;
    }

    /**
     * Closes the capture session and image reader of an earlier preview.
     */
    private void closeCapture() {
        // Each field is set to null after closing, so closeCapture can run from both startPreview
        // and release without closing anything twice.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    @Override
    public void release() {
        // The session and reader are closed first, then the device, then the thread whose looper
        // delivered their callbacks; quitSafely lets messages already queued run before the looper
        // stops.
        closeCapture();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
        }
    }

    /**
     * This converts Size[] into (width, height) pairs in the same order; an empty array gives an
     * empty list.
     */
    private List<Pair<Integer, Integer>> toPairList(Size[] sizes) {
        List<Pair<Integer, Integer>> list = new ArrayList<>();
        for (Size size : sizes) {
            list.add(new Pair<>(size.getWidth(), size.getHeight()));
        }
        return list;
    }
}
