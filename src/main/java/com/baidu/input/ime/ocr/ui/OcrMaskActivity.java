/*
 * Lets the user mark the part of an image to recognise, sends that part to an OCR service and
 * hands the text on to the result screen. The image comes either from the launching intent's data
 * or from a gallery pick, and it is decoded at the size of the current mask. A rectangle mask or a
 * paint mask is shown, or a card mask when OcrHelper has a preset OCR type. The mask views report
 * back through the MaskHostCallback methods, and onMaskSuc then runs an RxJava chain that encodes
 * the crop, calls the endpoint chosen by the static OcrHelper.ocrType and turns the reply into a
 * string for onMaskResult. Every subscription is held in disposables and dropped in onDestroy.
 */
package com.baidu.input.ime.ocr.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonObject;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input.R;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.ocr.OcrException;
import com.baidu.input.ime.ocr.OcrHelper;
import com.baidu.input.ime.ocr.bean.OcrResultBean;
import com.baidu.input.ime.ocr.ui.mask.AbsMaskView;
import com.baidu.input.ime.ocr.ui.mask.CardMaskView;
import com.baidu.input.ime.ocr.ui.mask.PaintMaskView;
import com.baidu.input.ime.ocr.ui.mask.RectMaskView;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.SysInfo;
import com.baidu.StatisticsManager2;

public class OcrMaskActivity extends ImeHomeFinishActivity implements View.OnClickListener,
        AbsMaskView.MaskHostCallback {

    private RectMaskView rectMask;
    private PaintMaskView paintMask;
    private CardMaskView cardMask;
    /**
     * Always one of the three mask views. It is set in onCreate before any decode is queued,
     * because decodeImageUri reads its size and onClick calls onMask on it.
     */
    private AbsMaskView currentMask;
    private View rectIndicator;
    private View paintIndicator;
    private ScanLineView scanLineView;

    private View scanIngView;
    private View maskAllButton;
    private View maskDoneButton;
    /**
     * Bitmap last reported by a mask through setSourceBitmap, and the bitmap that the done and
     * mask-all buttons submit.
     */
    protected Bitmap sourceBitmap;
    /**
     * Set to true each time a new image is decoded and cleared again by finishSetSourceBitmap.
     * Masks read it through isNeedResetSourceBitmap.
     */
    protected boolean needResetSourceBitmap = false;
    /**
     * Once true, it stays true for the life of the activity and is returned by allowDrawOther.
     */
    protected boolean sourceBitmapSet = false;

    CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Limits the paint-mask toast to one showing per activity instance.
     */
    private boolean paintGuideShown;
    private LottieAnimationView paintGuideAnimation;
    private Toast guideToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow()
                .getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        setContentView(R.layout.activity_ocr_mask);

        rectMask = findViewById(R.id.rect_mask);
        paintMask = findViewById(R.id.paint_mask);
        cardMask = findViewById(R.id.card_mask);
        rectMask.setMaskHostCallback(this);
        paintMask.setMaskHostCallback(this);
        cardMask.setMaskHostCallback(this);

        rectIndicator = findViewById(R.id.indicate_rect_mask);
        paintIndicator = findViewById(R.id.indicate_paint_mask);

        rectIndicator.setOnClickListener(this);
        paintIndicator.setOnClickListener(this);

        scanLineView = findViewById(R.id.scan_line);
        scanIngView = findViewById(R.id.scan_ing);
        scanIngView.setOnClickListener(this);

        maskAllButton = findViewById(R.id.mask_all_btn);
        maskAllButton.setOnClickListener(this);

        findViewById(R.id.re_camera_btn).setOnClickListener(this);

        maskDoneButton = findViewById(R.id.mask_done_btn);
        maskDoneButton.setOnClickListener(this);

        // The mask is chosen in this order: the card mask when a type is preset, otherwise the
        // stored preference 298, where 0 selects the rectangle mask and any other value selects
        // the paint mask. useRectMask and usePaintMask write that value back.
        if (OcrHelper.isOcrTypeSet()) {
            useCardMask();
        } else  if (PreferenceManager.defaultPreference.getInt(298, 0)
                == 0) {
            useRectMask();
        } else {
            usePaintMask();
        }
        Uri uri = this.getIntent().getData();
        if (uri == null) {
            OcrHelper.pickImageFromGallery(this);
        } else {
            // Decoding is posted to the mask's queue instead of run at once, so it starts after
            // the current onCreate pass and can read the mask's width and height for sampling.
            currentMask.post(() -> decodeImageUri(uri));
        }
    }

    @Override
    public void onMaskStart(int maskWidth, int maskHeight) {
        // The scan line animates across the area the mask reported. Any running guide animation or
        // toast is cancelled so it does not cover the scan.
        scanIngView.setVisibility(View.VISIBLE);
        scanLineView.startScan(maskWidth, maskHeight);

        cancelGuide();
    }

    @Override
    public void onMaskSuc(Bitmap bitmap) {
        // Every step up to subscribe runs on an io thread and the outcome is delivered on the main
        // thread. Any exception thrown inside a step, including OcrException, ends the chain in
        // onMaskError.
        Disposable d =
                Observable.just(bitmap)
                        .map(source -> OcrHelper.encodeBitmapToBase64(OcrMaskActivity.this,
                                OcrHelper.scaleBitmapForOcr(source)))
                        .doOnNext(encodeString -> {
                            // The network state is refreshed before it is read. When the device is
                            // offline, the request is skipped and the user sees the localized
                            // no-internet message.
                            NetworkStateReceiver.requestNetworkStateDirectly();
                            if (!NetworkStateUtils.isNetworkConnected()) {
                                throw new OcrException(getString(R.string.ocr_no_internet_error));
                            }
                            if (TextUtils.isEmpty(encodeString)) {
                                throw new OcrException(getString(R.string.ocr_image_encode_error));
                            }
                        }).flatMap(encodeString -> {
                            // A type of -1 uses the general endpoint. Any other value is passed to
                            // the typed endpoint as the type.
                            if (OcrHelper.ocrType == -1) {
                                return APIWrapper.ocrGeneral(encodeString);
                            } else {
                                return APIWrapper.ocrByType(encodeString,
                                        OcrHelper.ocrType);
                            }
                        }).map(bean -> {
                            // For the general endpoint, each recognised line is joined with a
                            // trailing newline; for example, lines A and B give "A\nB\n", and no
                            // lines gives the no-result error. Type 6 replies must have
                            // form_content_status set to true, and their base64 form_content is
                            // saved as an xlsx file, whose returned string becomes the result.
                            // Other types fail when error is nonzero, data is null or data
                            // contains error_code; otherwise the raw JSON text of data is the
                            // result.
                            String result = "";
                            if (OcrHelper.ocrType == -1 &&
                                    bean instanceof OcrResultBean) {
                                OcrResultBean ocrResultBean = (OcrResultBean) bean;
                                StringBuilder sb = new StringBuilder();
                                for (OcrResultBean.WordsResultBean resultBean :
                                        ocrResultBean.getWordsResult()) {
                                    sb.append(resultBean.getWords()).append("\n");
                                }
                                if (TextUtils.isEmpty(sb)) {
                                    throw new OcrException(
                                            getString(R.string.ocr_no_result_error));
                                }
                                result = sb.toString();
                            } else if (bean instanceof BaseBean) {
                                BaseBean<JsonObject> baseBean = (BaseBean<JsonObject>) bean;
                                if (OcrHelper.ocrType == 6) {
                                    if (!baseBean.data.get("form_content_status").getAsBoolean()) {
                                        throw new OcrException(getString(R.string.ocr_error));
                                    }
                                    result = OcrHelper.saveBase64AsXlsx(this,
                                            baseBean.data.get("form_content").getAsString());
                                } else {
                                    if (baseBean.error != 0 || baseBean.data == null
                                            || baseBean.data.get("error_code") != null) {
                                        throw new OcrException(getString(R.string.ocr_error));
                                    }
                                    result = baseBean.data.toString();
                                }
                            }
                            // A bean that matches neither branch yields an empty string.
                            return result;
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(OcrMaskActivity.this::onMaskResult,
                                OcrMaskActivity.this::onMaskError);
        // The disposable is registered so that onDestroy can stop a request that is still running.
        disposables.add(d);
    }

    @Override
    public void onMaskChange() {
        // Editing the mask cancels any scan that is showing and any guide.
        cancelGuide();
        hideScanning();
    }

    @Override
    public boolean isNeedResetSourceBitmap() {
        return needResetSourceBitmap;
    }

    @Override
    public void setSourceBitmap(Bitmap bitmap) {
        // With a preset type, the done button is clicked on the user's behalf, so the card flow
        // submits as soon as the mask has its bitmap. The click is posted, so it runs after this
        // callback returns.
        this.sourceBitmap = bitmap;
        this.sourceBitmapSet = true;
        if (OcrHelper.isOcrTypeSet()) {
            maskDoneButton.post(() -> maskDoneButton.performClick());
        }
    }

    @Override
    public boolean allowDrawOther() {
        return sourceBitmapSet;
    }

    @Override
    public void finishSetSourceBitmap() {
        this.needResetSourceBitmap = false;
    }

    private void onMaskError(Throwable e) {
        // The result may arrive after the user has left, so a finishing activity shows nothing.
        if (isFinishing()) {
            return;
        }
        if (e instanceof OcrException) {
            ToastUtil.showText(OcrMaskActivity.this, e.getMessage(),
                    Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showTextRes(OcrMaskActivity.this, R.string.ocr_error, Toast.LENGTH_SHORT);
        }
        hideScanning();
    }

    private void onMaskResult(String ocrText) {
        if (isFinishing()) {
            return;
        }
        // Type 6 results are passed to the document preview, and every other type goes to the OCR
        // result display.
        if (OcrHelper.ocrType == 6) {
            OcrHelper.openDocPreview(this, ocrText);
        } else {
            OcrHelper.showOcrResult(this, ocrText);
        }
        // Only with a preset type does this screen close after a result. Otherwise it stays open
        // so the user can mark another area.
        if (OcrHelper.isOcrTypeSet()) {
            finish();
        }
        hideScanning();
    }


    private void useRectMask() {
        currentMask = rectMask;
        rectIndicator.setSelected(true);
        paintIndicator.setSelected(false);

        rectMask.setVisibility(View.VISIBLE);
        paintMask.setVisibility(View.GONE);
        cardMask.setVisibility(View.GONE);

        // The choice is saved so the next launch without a preset type opens with the same mask.
        PreferenceManager.defaultPreference.putInt(298,
                0).apply();
        hideScanning();
    }

    private void usePaintMask() {
        currentMask = paintMask;
        rectIndicator.setSelected(false);
        paintIndicator.setSelected(true);

        rectMask.setVisibility(View.GONE);
        paintMask.setVisibility(View.VISIBLE);
        cardMask.setVisibility(View.GONE);

        PreferenceManager.defaultPreference.putInt(298,
                1).apply();
        hideScanning();
    }

    /**
     * The card flow hides the mask switchers and the mask-all button. It shows the scanning
     * overlay at once because setSourceBitmap will submit automatically, and it leaves the stored
     * mask preference untouched.
     */
    private void useCardMask() {
        currentMask = cardMask;
        rectIndicator.setVisibility(View.GONE);
        paintIndicator.setVisibility(View.GONE);
        scanIngView.setVisibility(View.VISIBLE);
        maskAllButton.setVisibility(View.GONE);
        rectMask.setVisibility(View.GONE);
        paintMask.setVisibility(View.GONE);
        cardMask.setVisibility(View.VISIBLE);
    }

    private void hideScanning() {
        scanIngView.setVisibility(View.GONE);
    }

    private void showPaintGuide() {
        // The first time the paint mask is ever picked, preference 299 is set and the animated
        // guide is inflated from its ViewStub. Later picks, and repeat picks within the same
        // activity, only show the toast, and only once per activity.
        if (!PreferenceManager.defaultPreference.getBoolean(
                299, false)) {
            PreferenceManager.defaultPreference.putBoolean(
                    299,
                    true).apply();
            ViewStub viewStub = findViewById(R.id.view_sub_ocr_paint_mask_guide);
            viewStub.inflate();

            paintGuideAnimation = findViewById(R.id.paint_mask_guide_animation);
            // The animation view is hidden whether it ends by itself or is cancelled by
            // cancelGuide.
            paintGuideAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (paintGuideAnimation != null) {
                        paintGuideAnimation.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (paintGuideAnimation != null) {
                        paintGuideAnimation.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            if (!paintGuideShown) {
                paintGuideShown = true;

                guideToast = Toast.makeText(OcrMaskActivity.this,
                        R.string.ocr_paint_guide_toast,
                        Toast.LENGTH_LONG);
                // The toast is raised 128 dp above the bottom edge.
                guideToast.setGravity(Gravity.BOTTOM, 0,
                        SysInfo.dip2px(this, 128));
                guideToast.show();
            }
        }
    }

    private void cancelGuide() {
        // Both guide forms are stopped, and either may be absent.
        if (paintGuideAnimation != null && paintGuideAnimation.isAnimating()) {
            paintGuideAnimation.cancelAnimation();
        }

        if (guideToast != null) {
            guideToast.cancel();
        }
    }

    private void decodeImageUri(Uri data) {
        // Decoding is sampled to the current mask's size off the main thread.
        // needResetSourceBitmap is raised before the masks receive the bitmap. Outside the card
        // flow, both the rectangle and paint masks get the same bitmap, so switching between them
        // needs no second decode. A decode failure only shows a toast.
        Disposable disposable =
                Observable.just(data)
                        .map(uri ->
                                OcrHelper
                                        .decodeSampledBitmap(uri,
                                                currentMask.getWidth(),
                                                currentMask.getHeight()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<Bitmap>) bitmap -> {
                            needResetSourceBitmap = true;
                            if (OcrHelper.isOcrTypeSet()) {
                                cardMask.setImageBitmap(bitmap);
                            } else {
                                rectMask.setImageBitmap(bitmap);
                                paintMask.setImageBitmap(bitmap);
                            }
                        }, throwable -> ToastUtil.showTextRes(OcrMaskActivity.this,
                                R.string.ocr_image_picker_read_error, Toast.LENGTH_SHORT));
        disposables.add(disposable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_camera_btn:
                finish();
                StatisticsManager2.getInstance().addEvent(50243, "OCRType_" + OcrHelper.ocrType);
                break;

            case R.id.indicate_rect_mask:
                useRectMask();
                cancelGuide();
                break;

            case R.id.indicate_paint_mask:
                usePaintMask();
                showPaintGuide();
                break;

            case R.id.mask_done_btn:
                // The mask crops the bitmap it was given and reports through onMaskStart and
                // onMaskSuc.
                currentMask.onMask(sourceBitmap);
                StatisticsManager2.getInstance().addEvent(50242, "OCRType_" + OcrHelper.ocrType);
                break;

            case R.id.mask_all_btn:
                // Sets the mask to cover the whole image, then submits straight away.
                currentMask.setAllScan();
                currentMask.onMask(sourceBitmap);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned image with no Uri shows a read error, and a cancelled pick closes the screen.
        // A preset type also gets a full-image mask before the decode is queued.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri == null) {
                    ToastUtil.showTextRes(OcrMaskActivity.this,
                            R.string.ocr_image_picker_read_error,
                            Toast.LENGTH_SHORT);
                } else {
                    if (OcrHelper.isOcrTypeSet()) {
                        currentMask.setAllScan();
                    }
                    currentMask.post(() -> decodeImageUri(uri));
                    StatisticsManager2.getInstance().addEvent(50241, "OCRType_" + OcrHelper.ocrType);
                }
            } else {
                finish();
            }
        } else if (1 == requestCode && resultCode == 3) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the disposables stops pending decode and OCR chains, so their main-thread
        // callbacks do not reach a destroyed activity.
        disposables.clear();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
