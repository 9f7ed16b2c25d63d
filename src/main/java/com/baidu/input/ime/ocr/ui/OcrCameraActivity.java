/*
 * Camera screen for picking a recognition type and capturing an image to recognize. initView adds
 * five tabs whose Integer tags are written to the shared OcrHelper.ocrType on selection, which
 * also swaps the card and line masks and the hint text; the first tab shown comes from
 * OcrHelper.maxHeight. Once the TextureView surface is ready, openCamera creates a CameraIml and
 * starts the preview, and destroying the surface releases it. The camera button copies the current
 * preview frame to a temp file off the main thread and opens the mask editor with it, while the
 * gallery button opens the editor with no image. Taps inside the preview focus the camera, and
 * horizontal flings step between tabs.
 */
package com.baidu.input.ime.ocr.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.ocr.OcrHelper;
import com.baidu.input.ime.ocr.camera.CameraIml;
import com.baidu.input.ime.ocr.camera.CameraInterface;
import com.baidu.input.pub.Global;
import com.baidu.StatisticsManager2;

import java.io.File;

public class OcrCameraActivity extends ImeHomeFinishActivity implements TextureView.SurfaceTextureListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextureView camera;
    private CameraInterface cameraInterface;
    private View cardMask;
    private CheckBox flashBtn;
    private GestureDetector gestureDetector;
    private View lineMask;
    private View preview;
    private TabLayout tabType;
    private TextView tvTip;
    /**
     * Maps each tab tag to the string resource shown in tvTip, so its keys must match the tags
     * given to the tabs.
     */
    private SparseIntArray tabHints = new SparseIntArray();
    /**
     * Set when the surface first arrives wider than tall; onSurfaceTextureSizeChanged then opens
     * the camera once and clears it.
     */
    private boolean startCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setContentView(R.layout.activity_ocr_camera);
        initView();
    }

    private void initView() {
        this.camera = (TextureView) findViewById(R.id.camera);
        this.camera.setSurfaceTextureListener(this);
        this.preview = findViewById(R.id.preview);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        this.flashBtn = (CheckBox) findViewById(R.id.flash_btn);
        this.flashBtn.setOnCheckedChangeListener(this);
        findViewById(R.id.camera_btn).setOnClickListener(this);
        findViewById(R.id.gallery_btn).setOnClickListener(this);
        this.lineMask = findViewById(R.id.view_line_mask);
        this.cardMask = findViewById(R.id.view_card_mask);
        this.tvTip = (TextView) findViewById(R.id.tv_tip);
        this.tabType = (TabLayout) findViewById(R.id.tabs_type);
        // Tabs are added in the order bank card, chart, text, ID card, business card, giving
        // positions 0 to 4. Each tag is the value copied into OcrHelper.ocrType when that tab is
        // selected.
        this.tabType.addTab(this.tabType.newTab().setText(R.string.ocr_camera_tab_bank_card).setTag(1));
        this.tabType.addTab(this.tabType.newTab().setText(R.string.ocr_camera_tab_chart).setTag(6));
        this.tabType.addTab(this.tabType.newTab().setText(R.string.ocr_camera_tab_text).setTag(-1));
        this.tabType.addTab(this.tabType.newTab().setText(R.string.ocr_camera_tab_id_card).setTag(0));
        this.tabType.addTab(this.tabType.newTab().setText(R.string.ocr_camera_tab_business_card).setTag(5));
        this.tabType.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.tabType.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                OcrCameraActivity.this.updateTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        this.tabHints.put(-1, R.string.ocr_camera_text_hint);
        this.tabHints.put(6, R.string.ocr_camera_chart_hint);
        this.tabHints.put(0, R.string.ocr_camera_id_card_hint);
        this.tabHints.put(1, R.string.ocr_camera_bank_card_hint);
        this.tabHints.put(5, R.string.ocr_camera_business_card_hint);
        this.gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                OcrCameraActivity.this.preview.getHitRect(rect);
                // Focus is requested only when a camera exists and the tap lands inside the
                // preview's hit rectangle. Taps elsewhere just fall through to the default result.
                if (OcrCameraActivity.this.cameraInterface != null && rect.contains((int) e.getX(), (int) e.getY())) {
                    OcrCameraActivity.this.cameraInterface.focusAt(e, OcrCameraActivity.this.camera.getWidth(), OcrCameraActivity.this.camera.getHeight(), new CameraInterface.FocuseCallBack() {
                        @Override
                        public void onFocusUnsupported() {
                        }
                    });
                    return super.onSingleTapConfirmed(e);
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Horizontal flings switch to the neighbouring tab
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // A fling with negative velocityX (leftward) moves to the next position, and a
                    // positive one moves to the previous. At either end getTabAt returns null,
                    // which updateTab ignores, but the fling still counts as handled.
                    TabLayout.Tab tab = OcrCameraActivity.this.tabType.getTabAt(velocityX < 0.0f ? OcrCameraActivity.this.tabType.getSelectedTabPosition() + 1 : OcrCameraActivity.this.tabType.getSelectedTabPosition() - 1);
                    OcrCameraActivity.this.updateTab(tab);
                    return true;
                }
                return false;
            }
        });
        // Turns the requested type into the position of its tab, following the order the tabs were
        // added: for example 6 (chart) gives position 1. Any value not listed keeps the default
        // position 2, the text tab.
        int i = 2;
        switch (OcrHelper.maxHeight) {
            case -1:
                i = 2;
                break;
            case 0:
                i = 3;
                break;
            case 1:
                i = 0;
                break;
            case 5:
                i = 4;
                break;
            case 6:
                i = 1;
                break;
        }
        // The request is consumed here, so a later opening falls back to the text tab unless
        // maxHeight is set again.
        OcrHelper.maxHeight = -1;
        final int tabPosition = i;
        // Posted to the tab strip's message queue so the selection runs after the current setup
        // has finished.
        this.tabType.post(() -> updateTab(this.tabType.getTabAt(tabPosition)));
    }

    private void updateTab(TabLayout.Tab tab) {
        if (tab != null) {
            tab.select();
            // The tag was stored as an autoboxed Integer by setTag, so it is unboxed back to the
            // int type here.
            OcrHelper.ocrType = ((Integer) tab.getTag()).intValue();
            // When a type is set, the card-shaped mask is shown; otherwise the line mask is shown.
            // Exactly one of the two is visible.
            if (OcrHelper.isOcrTypeSet()) {
                this.cardMask.setVisibility(View.VISIBLE);
                this.lineMask.setVisibility(View.GONE);
            } else {
                this.cardMask.setVisibility(View.GONE);
                this.lineMask.setVisibility(View.VISIBLE);
            }
            this.tvTip.setText(this.tabHints.get(OcrHelper.ocrType));
        }
    }

    private void openCamera() {
        // Any camera that is still held is released first, so only one instance owns the device at
        // a time.
        if (this.cameraInterface != null && !this.cameraInterface.isReleased()) {
            this.cameraInterface.release();
        }
        this.cameraInterface = new CameraIml();
        // startPreview is wrapped in runOnUiThread, so it runs on the main thread no matter which
        // thread delivers onSuc. It fills the screen size from Global.
        this.cameraInterface.init(this, new CameraInterface.InitCallback() {
            @Override
            public void onSuc() {
                OcrCameraActivity.this.runOnUiThread(() -> OcrCameraActivity.this.cameraInterface.startPreview(OcrCameraActivity.this.camera, Global.screenWidth, Global.screenHeight, new CameraInterface.TakePreviewCallBack() {
                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtil.showText(OcrCameraActivity.this, msg, Toast.LENGTH_LONG);
                    }
                }));
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.showText(OcrCameraActivity.this, msg, Toast.LENGTH_LONG);
                // Failure codes 1 and 2 close the screen after the toast. Any other code leaves
                // the screen open with only the message.
                if (2 == code || 1 == code) {
                    OcrCameraActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                return;
            case R.id.gallery_btn:
                // Unchecking the box fires onCheckedChanged, which turns the flash off through the
                // camera before the editor opens.
                this.flashBtn.setChecked(false);
                OcrHelper.openMaskEditor(this, null);
                return;
            case R.id.camera_btn:
                if (this.cameraInterface != null) {
                    // The map step runs on the io scheduler. It copies the TextureView's current
                    // frame into an ARGB_8888 bitmap the size of the view, turns it into bytes and
                    // saves it as a temp file. The file is then delivered on the main thread; any
                    // failure along the way shows the save-error toast instead.
                    Observable.just("").map(s -> {
                        Bitmap bitmap = Bitmap.createBitmap(this.camera.getWidth(), this.camera.getHeight(), Bitmap.Config.ARGB_8888);
                        this.camera.getBitmap(bitmap);
                        return OcrHelper.saveTempImage(this, OcrHelper.bitmap2Bytes(bitmap));
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext((Consumer<File>) file -> {
                        this.flashBtn.setChecked(false);
                    }).subscribe((Consumer<File>) file -> {
                        OcrHelper.openMaskEditor(this, Uri.fromFile(file));
                    }, (Consumer<Throwable>) error -> Toast.makeText(this, R.string.ocr_camera_temp_image_save_error, Toast.LENGTH_LONG).show());
                    // The statistic is recorded when the capture starts, before the save has
                    // finished and whether or not it later succeeds.
                    StatisticsManager2.getInstance().record(50240, "OCRType_" + OcrHelper.ocrType);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.cameraInterface != null) {
            this.cameraInterface.setFlash(isChecked, new CameraInterface.SettingFlashCallBack() {
                @Override
                public void onFail(int code, String msg) {
                    Toast.makeText(OcrCameraActivity.this, msg, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFlashSet(boolean isOn) {
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected position is saved so onRestoreInstanceState can reselect the same tab.
        outState.putInt("LAST_TAB_POSITION", this.tabType.getSelectedTabPosition());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt falls back to 0, the first tab, if the key is absent.
        final int lastPosition = savedInstanceState.getInt("LAST_TAB_POSITION");
        // Posted after the initial selection queued in initView, so the saved tab wins.
        this.tabType.post(() -> updateTab(this.tabType.getTabAt(lastPosition)));
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A landscape surface opens the camera only after its size has changed
        if (width > height) {
            this.startCamera = true;
        } else {
            // A portrait surface opens the camera right away.
            openCamera();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (this.startCamera) {
            openCamera();
            // The flag is cleared so later size changes do not reopen the camera.
            this.startCamera = false;
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (this.cameraInterface != null) {
            // The flash box is unchecked first, so setFlash(false) reaches the camera while it is
            // still held, before release. Returning true lets the TextureView release the
            // SurfaceTexture itself.
            this.flashBtn.setChecked(false);
            this.cameraInterface.release();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through the gesture detector first. When it reports the event consumed,
        // for example after a horizontal fling, super is skipped and the views never receive that
        // event.
        return (this.gestureDetector != null && this.gestureDetector.onTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }
}
