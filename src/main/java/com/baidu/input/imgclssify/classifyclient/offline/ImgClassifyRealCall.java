/*
 * Classifies gallery photos on the device and answers photo searches from a local image table. A
 * call first passes a disclaimer dialog and a storage-permission check, or in
 * skipDisclaimerEnqueue a silent precondition test. It then either returns stored matches at once
 * and rescans in the background, or rescans first and returns matches afterwards. After
 * ImgClassifySDKDownload.download reports success, the scan reads the system image database for
 * unseen images and runs four stages in a fixed order: tag classification, chat-screenshot
 * detection, facial expression and OCR. Each stage appends to a bean's tag text, which later
 * stages read. Request, callback, progress counters and the per-stage running flags are static, so
 * every instance shares them, and a stage whose flag is set is skipped.
 */
package com.baidu.input.imgclssify.classifyclient.offline;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.ChatScreenshotClassifier;
import org.greenrobot.greendao.query.WhereCondition;
import com.baidu.idl.facesdk.FaceAttribute;
import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.baidu.idl.facesdk.FaceTracker;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.ai.utils.DetectSentenceByKernelUtil;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.db.greendao.table.ImgBean;
import com.baidu.input.db.greendao.table.ImgBeanManger;
import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.db.sym.SystemDatabaseOperator;
import com.baidu.input.imgclssify.classifyclient.ImgClassifyClient;
import com.baidu.input.imgclssify.classifyclient.ImgLogUtils;
import com.baidu.input.imgclssify.faceattr.ARGBImg;
import com.baidu.input.imgclssify.faceattr.FaceSDKManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionResultDialog;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.vis.ClassIfication.Response;
import com.baidu.vis.general.Predictor;
import com.baidu.vis.general.SDKExceptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Instances differ only in mClient and the lazily created manager and tracker; everything a
 * background pass reports through lives in static fields.
 */
public class ImgClassifyRealCall implements ImgClassifyCall {
    /**
     * Static, so each newly constructed call replaces the request seen by every instance and by
     * any background task still running; findPhotos and running read it at the time they run.
     */
    private static ImgClassifyRequest mRequest;
    /**
     * Set only once a call has passed its checks; the background tasks report through whichever
     * callback was stored last.
     */
    private static ImgClassifyCallback mCallback;
    private final ImgClassifyClient mClient;
    /**
     * Set while a tag-classification pass runs; the download success handlers skip the whole scan
     * when it is already true. The chat, face and OCR flags guard their own stage the same way.
     */
    private static boolean sVisSdkIsRunning = false;
    private static boolean sChatSdkIsRunning = false;
    private static boolean sFaceSdkIsRunning = false;
    private static boolean sOcrSdkIsRunning = false;
    /**
     * tags and tagPropsArray are parallel: index i holds a class label from the asset file and its
     * probability threshold, both filled by startVisSdk before each pass.
     */
    private String[] tags;
    private String[] tagPropsArray;
    private ImgBeanManger mImgBeanManger;
    /**
     * mImgAllNum is the count of new images in the current scan and mImgCurrentIndex the 1-based
     * position within it; together they drive the progress percentage.
     */
    private static int mImgAllNum;
    private static int mImgCurrentIndex;
    /**
     * Created and configured in imgSDKInit; faceFeature returns an empty string while it is still
     * null.
     */
    private FaceTracker mFaceTracker;

    private ImgClassifyRealCall(ImgClassifyClient client, ImgClassifyRequest request) {
        mRequest = request;
        mClient = client;
    }

    /**
     * Used instead of the private constructor; each call overwrites the shared static request.
     */
    public static ImgClassifyRealCall newRealCall(ImgClassifyClient client, ImgClassifyRequest request) {
        return new ImgClassifyRealCall(client, request);
    }

    @Override
    public void enqueue(final ImgClassifyCallback callback) {
        // The permission check starts only after the disclaimer succeeds, and the callback is
        // stored and scanning begins only when both succeed; either refusal goes straight to the
        // caller's onFailure.
        showDisclaimer(new InnerCallBack() {
            @Override
            public void success() {
                permissionCheck(new InnerCallBack() {
                    @Override
                    public void success() {
                        mCallback = callback;
                        running();
                    }

                    @Override
                    public void failure(String msg) {
                        callback.onFailure(msg);
                    }
                });
            }

            @Override
            public void failure(String msg) {
                callback.onFailure(msg);
            }
        });
    }

    @Override
    public void skipDisclaimerEnqueue(ImgClassifyCallback callback) {
        // No dialogs here. Scanning starts only if storage permissions are already granted and
        // either Wi-Fi is connected or the image files and model already exist locally; otherwise
        // nothing happens and the callback is never invoked.
        boolean permis =
            PermissionUtils.checkSelfPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        boolean state = NetworkStateUtils.isWifiConnected(Global.getContext());
        boolean first = ImgClassifySDKDownload.hasImgFiles() && ImgClassifySDKDownload.getModelExists();
        if (permis && (state || first)) {
            mCallback = callback;
            running();
        }
    }

    private void running() {
        long time1 = System.currentTimeMillis();
        // time1 brackets the whole method, so this first log measures an empty span right after it
        // is taken.
        ImgLogUtils.e("校验文件耗时" + (System.currentTimeMillis() - time1));
        //外部查询，直接返回数据库中查询到的数据，同时启动扫描过程
        long time2 = System.currentTimeMillis();
        // Created once and reused by the background tasks and by findPhotos.
        if (mImgBeanManger == null) {
            mImgBeanManger = new ImgBeanManger();
        }
        // A request that does not ask for classification gets stored results immediately, and the
        // scan only refreshes the table afterwards; a null request takes the other branch, which
        // returns results only after the scan.
        if (mRequest != null && !mRequest.useImgClassify) {
            Map<Long, ImgBean> map = findPhotos(mImgBeanManger);
            ImgLogUtils.e("查询数据耗时" + (System.currentTimeMillis() - time2));
            mCallback.onSuccess(map);
            onlyClassifySDKTask();
        } else {
            //查询和扫描都执行
            classifySDKTask();
        }
        ImgLogUtils.e("校验文件耗时" + (System.currentTimeMillis() - time1));
    }

    /**
     * synchronized covers only handing the job to the IO executor; the download and all four
     * stages run on that worker thread, with sVisSdkIsRunning guarding against overlapping scans.
     */
    private synchronized void classifySDKTask() {
        RxUtils.ioExecutor().execute(() -> ImgClassifySDKDownload.download(new DownloadCallBack() {
            @Override
            public void success() {
                long time = System.currentTimeMillis();
                if (!sVisSdkIsRunning) {
                    sVisSdkIsRunning = true;
                    //记录上次分类时间
                    PreferenceManager.defaultPreference.putLong("classify_last_time", time).apply();
                    if (mImgBeanManger == null) {
                        mImgBeanManger = new ImgBeanManger();
                    }
                    // Only images absent from the table come back, so mImgAllNum counts new
                    // images, not the whole gallery.
                    List<ImgBean> list = scanImgInDevices(mImgBeanManger);
                    mImgAllNum = list.size();
                    if (mImgAllNum == 0) {
                        // onFailure is posted to the main thread, but the scan does not stop here:
                        // stored beans returned by loadActive, loadVisible or loadUnlocked still
                        // go through the later stages.
                        RxUtils.mainExecutor().execute(() -> mCallback.onFailure(Global.getContext().getString(
                                R.string.no_img_to_classify)));
                        //即使没有新图片需要扫描，但还是要扫描聊天截图和人脸表情
                        sVisSdkIsRunning = false;
                        // Each loader is called twice, once for the size test and once for its
                        // stage. Init runs only if at least one list is non-empty, and a failed
                        // init is only logged here beyond the onFailure that imgSDKInit sends
                        // itself.
                        if (mImgBeanManger.loadActive().size() > 0 || mImgBeanManger.loadVisible().size() > 0 || mImgBeanManger.loadUnlocked().size() > 0) {
                            //保证sdk初始化
                            if (!imgSDKInit(mCallback)) {
                                ImgLogUtils.e("sdk初始化失败啦002");
                            } else {
                                startChatSdk(mImgBeanManger.loadActive());
                                startFaceSdk(mImgBeanManger.loadVisible());
                                startOcrSdk(mImgBeanManger.loadUnlocked());
                            }
                        }
                    } else {
                        // 30.00% equals the base of the formula in startVisSdk, so the progress
                        // continues from here without a jump. This call is made directly on the
                        // worker thread, unlike the posted onFailure and onSuccess.
                        mCallback.onProgress(
                                Global.getContext().getString(
                                        R.string.img_classify_running) + "30.00%");
                        // Passing null keeps imgSDKInit from reporting an exception itself, so the
                        // single onFailure comes from this branch; the flag is cleared so a later
                        // call can retry.
                        if (!imgSDKInit(null)) {
                            //如果初始化失败
                            RxUtils.mainExecutor().execute(() -> mCallback.onFailure(
                                    Global.getContext().getString(
                                            R.string.img_classify_sdk_init_fail)));
                            sVisSdkIsRunning = false;
                        } else {
                            // Order matters: startVisSdk saves the new tags before findPhotos
                            // reads the table, so the returned map already includes new images,
                            // and the face and OCR stages filter on tags written by this pass.
                            startVisSdk(list, true);
                            //图片分类完成时返回数据
                            Map<Long, ImgBean> map = findPhotos(mImgBeanManger);
                            // onSuccess is posted before the chat, face and OCR stages run, so
                            // their extra tags and OCR text reach only later searches.
                            RxUtils.mainExecutor().execute(() -> mCallback.onSuccess(map));
                            ImgLogUtils.e("ImgClassify", "success: 图片分类结束");
                            startChatSdk(mImgBeanManger.loadActive());
                            ImgLogUtils.e("ImgClassify", "success: 聊天分类结束");
                            startFaceSdk(mImgBeanManger.loadVisible());
                            ImgLogUtils.e("ImgClassify", "success: 人脸识别分类结束");
                            startOcrSdk(mImgBeanManger.loadUnlocked());
                            ImgLogUtils.e("ImgClassify", "success: ocr分类结束");
                        }
                    }
                }
            }

            @Override
            public void failure(String msg) {
                // Download failure and progress text are forwarded unchanged to the stored
                // callback.
                mCallback.onFailure(msg);
            }

            @Override
            public void downloading(String progress) {
                mCallback.onProgress(progress);
            }
        }));
    }

    /**
     * Same flow as classifySDKTask for a call whose results were already returned. It posts no "no
     * image" failure and no progress, and it passes mCallback to imgSDKInit so an init exception
     * is reported from the worker thread. With new images, it runs face and OCR only when no face
     * pass is in progress.
     */
    private synchronized void onlyClassifySDKTask() {
        RxUtils.ioExecutor().execute(() -> ImgClassifySDKDownload.download(new DownloadCallBack() {
            @Override
            public void success() {
                long time = System.currentTimeMillis();
                if (!sVisSdkIsRunning) {
                    sVisSdkIsRunning = true;
                    //记录上次分类时间
                    PreferenceManager.defaultPreference.putLong("classify_last_time", time).apply();
                    if (mImgBeanManger == null) {
                        mImgBeanManger = new ImgBeanManger();
                    }
                    List<ImgBean> list = scanImgInDevices(mImgBeanManger);
                    mImgAllNum = list.size();
                    if (mImgAllNum == 0) {
                        //即使没有新图片需要扫描，但还是要扫描聊天截图和人脸表情
                        sVisSdkIsRunning = false;
                        if (mImgBeanManger.loadActive().size() > 0 || mImgBeanManger.loadVisible().size() > 0 || mImgBeanManger.loadUnlocked().size() > 0) {
                            //保证sdk初始化
                            if (!imgSDKInit(mCallback)) {
                                ImgLogUtils.e("sdk初始化失败啦");
                            } else {
                                startChatSdk(mImgBeanManger.loadActive());
                                startFaceSdk(mImgBeanManger.loadVisible());
                                startOcrSdk(mImgBeanManger.loadUnlocked());
                            }
                        }
                    } else {
                        if (!imgSDKInit(mCallback)) {
                            //如果初始化失败
                            sVisSdkIsRunning = false;
                        } else {
                            startVisSdk(list, false);
                            ImgLogUtils.e("ImgClassify", "success: 图片分类结束");
                            startChatSdk(mImgBeanManger.loadActive());
                            ImgLogUtils.e("ImgClassify", "success: 聊天分类结束");
                            if (!sFaceSdkIsRunning) {
                                startFaceSdk(mImgBeanManger.loadVisible());
                                ImgLogUtils.e("ImgClassify", "success: 人脸识别分类结束");
                                startOcrSdk(mImgBeanManger.loadUnlocked());
                                ImgLogUtils.e("ImgClassify", "success: ocr分类结束");
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(String msg) {
                mCallback.onFailure(msg);
            }

            @Override
            public void downloading(String progress) {
                mCallback.onProgress(progress);
            }
        }));
    }

    private void startVisSdk(List<ImgBean> list, boolean needProgress) {
        // The 144 labels and the threshold array are reloaded on every pass. After the loop the
        // whole list is saved in one batch, the classification model is released and the flag is
        // cleared; classify_first_used becomes false once a pass has finished.
        tags = new String[144];
        getFromAssets(tags, Global.getContext().getString(R.string.img_classify_sdk_tag));
        tagPropsArray = Global.getContext().getResources().getStringArray(R.array.tag_props);
        mImgCurrentIndex = 0;
        for (ImgBean imgBean : list) {
            mImgCurrentIndex++;
            if (needProgress) {
                // Maps progress onto 30% to 100%: with mImgAllNum 10 and the fifth image, 5 * 0.7
                // / 10 + 0.3 = 0.65, shown as e.g. 65.00% by the two-decimal percent format; the
                // last image gives exactly 1.0.
                double prog = mImgCurrentIndex * 0.7 / mImgAllNum + 0.3;
                NumberFormat nf = NumberFormat.getPercentInstance();
                nf.setMaximumFractionDigits(2);
                nf.setMinimumFractionDigits(2);
                mCallback.onProgress(Global.getContext().getString(
                        R.string.img_classify_running) + nf.format(prog));
            }
            classifyImgTag(imgBean);
        }
        // Nothing is written until every image has been through classifyImgTag; tags and the
        // favorite flag of all beans are persisted together here.
        mImgBeanManger.saveAll(list);
        releaseVisModel();
        sVisSdkIsRunning = false;
        PreferenceManager.mmkvPreference.putBoolean("classify_first_used", false).apply();
    }

    private void startChatSdk(List<ImgBean> list) {
        // Runs only when no chat pass is active; the chat model is cleared after the loop and
        // before the list is saved as a whole.
        if (!sChatSdkIsRunning) {
            sChatSdkIsRunning = true;
            for (ImgBean imgBean : list) {
                classifyChatImg(imgBean);
            }
            releaseChatModel();
            mImgBeanManger.saveAll(list);
            sChatSdkIsRunning = false;
        }
    }

    private void startFaceSdk(List<ImgBean> list) {
        // Adds an expression label to beans already tagged as people. Unlike the other stages, it
        // releases no model, and mFaceTracker stays set until the next init replaces it.
        if (!sFaceSdkIsRunning) {
            sFaceSdkIsRunning = true;
            for (ImgBean imgBean : list) {
                classifyFaceAttrImg(imgBean);
            }
            mImgBeanManger.saveAll(list);
            sFaceSdkIsRunning = false;
        }
    }

    private void startOcrSdk(List<ImgBean> list) {
        // No batch save here, because classifyOcrImg inserts each decodable bean itself. The flag
        // is cleared before the model is released on the object returned by bGO(), and a license
        // or not-initialised exception on release is only printed.
        if (!sOcrSdkIsRunning) {
            sOcrSdkIsRunning = true;
            long startocr = System.currentTimeMillis();
            for (ImgBean imgBean : list) {
                classifyOcrImg(imgBean);
            }
            sOcrSdkIsRunning = false;
            ImgLogUtils.e("ImgClassify", "ocr总耗时：  " + (System.currentTimeMillis() - startocr));
            try {
                Predictor.bGO().modelRelease();
            } catch (SDKExceptions.IlleagleLicense | SDKExceptions.NotInit e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放图片分类模型
     */
    private void releaseVisModel() {
        // License and not-initialised exceptions are printed and ignored, so a failed release does
        // not stop startVisSdk from clearing its flag.
        try {
            com.baidu.vis.ClassIfication.Predictor.modelRelease();
        } catch (com.baidu.vis.ClassIfication.SDKExceptions.IlleagleLicense
                | com.baidu.vis.ClassIfication.SDKExceptions.NotInit e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放聊天截图模型
     */
    private void releaseChatModel() {
        // Called once per chat pass, after every bean in the list has been checked.
        ChatScreenshotClassifier.clear();
    }

    /**
     * 显示免责声明弹窗，用户同意后再执行回调
     *
     * @param callback 回调函数，实现后再执行主要的任务
     */

    private void showDisclaimer(final InnerCallBack callback) {
        // The stored classify_disclaimer flag is true only after the user has agreed once; the
        // dialog is then skipped and callback.success runs synchronously.
        if (PreferenceManager.mmkvPreference.getBoolean("classify_disclaimer", false)) {
            callback.success();
        } else {
            // The dialog is built on the global context rather than an activity, so its window is
            // attached below to the keymap view's token. Without a window, the callback fails with
            // the generic failure text and no dialog appears.
            AlertDialog.Builder builder = new AlertDialog.Builder(Global.getContext());
            builder.setCancelable(true);
            View view =
                    View.inflate(Global.getContext(), R.layout.view_dialog_classify_disclaimer, null);
            // Refusing stores false so the dialog appears again next time; both buttons dismiss
            // through Global.confirmDialog, which holds the dialog created below.
            view.findViewById(R.id.disclaimer_btn_refuse).setOnClickListener((v) -> {
                PreferenceManager.mmkvPreference.putBoolean("classify_disclaimer", false).apply();
                Global.confirmDialog.dismiss();
                callback.failure(Global.getContext().getString(R.string.refuse_find_photo));
            });
            view.findViewById(R.id.disclaimer_btn_agree).setOnClickListener((v) -> {
                PreferenceManager.mmkvPreference.putBoolean("classify_disclaimer", true).apply();
                Global.confirmDialog.dismiss();
                callback.success();
            });
            builder.setView(view);
            Global.confirmDialog = builder.create();
            Window window = Global.confirmDialog.getWindow();
            if (window == null) {
                callback.failure(Global.getContext().getString(R.string.fail));
            } else {
                WindowManager.LayoutParams params = window.getAttributes();
                // TYPE_APPLICATION_ATTACHED_DIALOG with the keymap view's window token attaches
                // the dialog to the keyboard's own window.
                params.token = (Global.imeService).getKeymapViewManager().getKeymapView().getWindowToken();
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(params);
                AcgfontUtils.showDialog(Global.confirmDialog);
            }
        }
    }

    /**
     * Receives the outcome of ImgClassifySDKDownload.download: success starts the scan, while
     * failure and downloading text are passed on to mCallback.
     */
    interface DownloadCallBack {
        void success();

        void failure(String msg);

        void downloading(String progress);
    }

    /**
     * Result of one step in the disclaimer and permission chain; failure carries the message
     * handed to the caller's onFailure.
     */
    public interface InnerCallBack {
        void failure(String msg);

        void success();
    }

    /**
     * 根据tag,talk,title查询图片
     */
    private Map<Long, ImgBean> findPhotos(ImgBeanManger imgBeanManger) {
        // The comparator orders keys by descending id: comparing 5 with 9 gives 9 - 5 = 4, so 9
        // sorts first. Beans found by several search types share an id key and appear once.
        Map<Long, ImgBean> photos = new TreeMap<>((o1, o2) -> Integer.parseInt(String.valueOf(o2 - o1)));
        if (mRequest != null) {
            List<ImgBean> filePaths = new ArrayList<>();
            WhereCondition timeRangeFilter = null;
            // The date filter applies only when both bounds are present and positive; otherwise a
            // null condition is passed to the query helpers as-is.
            if (mRequest.fromTime != null
                    && mRequest.fromTime > 0 && mRequest.toTime != null && mRequest.toTime > 0) {
                timeRangeFilter = imgBeanManger.queryByRange(mRequest.fromTime, mRequest.toTime);
            }

            // Results of all requested search types are merged, and a type matched by no case adds
            // every stored bean.
            for (String type : mRequest.searchType) {
                switch (type) {
                    case "user_photo_type":
                        filePaths.addAll(imgBeanManger.queryWithCondition(timeRangeFilter,
                                imgBeanManger.buildTitleCondition(mRequest.tag)));
                        break;
                    case "user_talk_object":
                        List<String> names = new ArrayList<>();
                        // Contact names are matched in their pinyin form, and an empty name is
                        // skipped, so getPinyin's null result is never added.
                        for (String talk : mRequest.talkObject) {
                            String name = getPinyin(talk);
                            if (!TextUtils.isEmpty(talk)) {
                                names.add(name);
                            }
                        }
                        filePaths.addAll(imgBeanManger.queryWithCondition(timeRangeFilter,
                                imgBeanManger.buildFilterCondition(names)));
                        break;
                    case "user_screeshot":
                        List<String> paraph = new ArrayList<>();
                        // Screenshot search uses the fixed title 屏幕文字 (screen text) instead of the
                        // request's tags.
                        paraph.add("屏幕文字");
                        filePaths.addAll(imgBeanManger.queryWithCondition(timeRangeFilter,
                                imgBeanManger.buildTitleCondition(paraph)));
                        break;
                    case "user_wild_anyword":
                        filePaths.addAll(imgBeanManger.queryWithCondition(timeRangeFilter,
                                imgBeanManger.buildSearchCondition(mRequest.contentText)));
                        break;
                    default:
                        filePaths.addAll(imgBeanManger.loadAll());
                        break;
                }
            }
            //校验照片是否存在，如果不存在则更新
            for (ImgBean imgBean : filePaths) {
                // Beans whose file no longer exists are deleted from the table instead of
                // returned, so every search also prunes the table.
                if (FileUtils.fileExists(imgBean.getData())) {
                    photos.put(imgBean.getId(), imgBean);
                } else {
                    imgBeanManger.deleteById(imgBean.getId());
                }
            }
        }
        return photos;
    }

    /**
     * 获取权限
     *
     * @param dialogCallback 权限申请完成时候的回调函数
     */

    private void permissionCheck(final InnerCallBack dialogCallback) {
        // API 23 and up needs the runtime storage permissions; 21 and 22 succeed without a check,
        // and anything older fails with the version message.
        if (RomUtil.isSdkAtLeast23()) {
            boolean is = PermissionUtils.checkSelfPermissions("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (!is) {
                applyForPermission(dialogCallback);
            } else {
                dialogCallback.success();
            }
        } else {
            if (RomUtil.isSdkAtLeast21()) {
                dialogCallback.success();
            } else {
                dialogCallback.failure(Global.getContext().getString(R.string.cause_current_version_lower));
            }
        }
    }

    /**
     * 申请照片权限
     *
     * @param callback 权限申请完成时候的回调函数
     */

    private void applyForPermission(final InnerCallBack callback) {
        // Requests only WRITE_EXTERNAL_STORAGE with request code 2. On denial, the caller's
        // failure runs before the explanation dialog is shown, so the flow has already ended when
        // the user picks settings.
        PermissionManager.getInstance().requestPermissions(new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE"
        }, 2, (permission, requestCode) -> {
            if (PermissionUtils.allTrue(permission)) {
                callback.success();
            } else {
                callback.failure(Global.getContext().getString(R.string.no_permissions));
                PermissionResultDialog dialog = new PermissionResultDialog(
                        mClient.getContext(), null,
                        new PermissionResultDialog.OnButtonClickListener() {
                            @Override
                            public void onLeftButtonClick(AlertDialog dialog) {
                                dialog.dismiss();
                                ToastUtil.showText(Global.getContext(), Global.getContext().getString(R.string.no_permissions), Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onRightButtonClick(AlertDialog dialog) {
                                dialog.dismiss();
                                PermissionUtils.showPermissionSettings();
                            }
                        }, 2);
                Window window = dialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    // keyboardType 2 selects the keymap view's window token and any other value
                    // the keyboard view's, so the dialog is attached to that window.
                    if (Global.keyboardType == 2) {
                        params.token = (Global.imeService).getKeymapViewManager().getKeymapView().getWindowToken();
                    } else {
                        params.token = (Global.imeService).getKeymapViewManager().getKeyboardView().getWindowToken();
                    }
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                    window.setAttributes(params);
                }
                dialog.show();
            }
        }, true);
    }

    /**
     * 初始化各个模型
     *
     * @return 各模型是否初始化成功
     */
    private boolean imgSDKInit(ImgClassifyCallback callback) {
        // Loads the chat, tag, face and OCR models in that order; without a network connection it
        // returns false at once and loads nothing. The three integer init codes are only logged,
        // so true means no exception was thrown, not that each model reported success.
        try {
            if (!NetworkStateUtils.isNetworkConnected()) {
                return false;
            }
            //图片分类模块初始化
            ChatScreenshotClassifier.loadModel(ImgClassifySDKDownload.getChatModelDir() + "/model",
                    ImgClassifySDKDownload.getChatModelDir() + "/params");
            int isSuccess = com.baidu.vis.ClassIfication.Predictor.init(Global.getContext(), "AIBoardClassify");
            int visInitState = com.baidu.vis.ClassIfication.Predictor.initModel(Global.getContext(), ImgClassifySDKDownload.getTagModelDir() + "/model.mlm");
            //保证初始化
            FaceSDKManager.getInstance().init(Global.getContext());

            // A new tracker replaces the old one on every init, so faceFeature always uses the one
            // configured here: CNN detection, minimum face size 50, non-face threshold 0.6 and an
            // angle limit of 30 on each axis.
            mFaceTracker = new FaceTracker(Global.getContext());
            mFaceTracker.set_isVerifyLive(true);
            mFaceTracker.set_isFineAlign(false);
            mFaceTracker.set_min_face_size(50);
            mFaceTracker.set_isCheckQuality(false);
            mFaceTracker.set_max_reg_img_num(3);
            mFaceTracker.set_notFace_thr(0.6f);
            mFaceTracker.set_eulur_angle_thr(30, 30, 30);
            mFaceTracker.set_DetectMethodType(FaceSDK.DetectMethodType.CNN.ordinal());
            mFaceTracker.set_detect_in_video_interval(-1);
            mFaceTracker.set_track_by_detection_interval(-1);
            FaceSDK.initModel(Global.getContext());
            FaceSDK.faceAttributeModelInit(Global.getContext());

            //图片文字模块初始化
            int ocrInitState = Predictor.init(Global.getContext(), "AIBoard");
            // The OCR predictor receives the native-library and OCR model directories;
            // classifyOcrImg later works on the same object returned by bGO().
            Predictor.bGO().a(Global.getContext(), ImgClassifySDKDownload.getSoDir(), ImgClassifySDKDownload.getOcrModelDir(), 0);
            ImgLogUtils.e("ImgClassify", "初始化结果 " + visInitState + "," + isSuccess + "," + ocrInitState);
            return true;
        } catch (Exception e) {
            // An ordinary exception is reported through callback when one is given. The
            // library-loading errors in the next catch are not Exception subtypes, since they are
            // caught after it, and they return false without notifying anyone.
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(Global.getContext().getString(R.string.img_classify_sdk_init_fail));
            }
            return false;
        } catch (com.baidu.vis.ClassIfication.SDKExceptions.loadNativeLibraryError | SDKExceptions.loadLicenseLibraryError
                | com.baidu.vis.ClassIfication.SDKExceptions.loadLicenseLibraryError
                | SDKExceptions.loadGeneralLibraryError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 得到媒体库相册中图片
     *
     * @param manger 图片管理对象
     * @return 图片列表
     */
    private List<ImgBean> scanImgInDevices(ImgBeanManger manger) {
        // Builds beans only for rows whose _id is not in the table yet. A row whose id or date
        // fails to parse is dropped by the NumberFormatException catch, and the rest of the scan
        // continues.
        List<ImgBean> imgBeanList = new ArrayList<>();
        List<Map<String, String>> strings = SystemDatabaseOperator.queryImages(Global.getContext());
        for (Map<String, String> map : strings) {
            try {
                if (!manger.exists(Long.valueOf(map.get("_id")))) {
                    ImgBean img = new ImgBean();
                    img.setId(Long.valueOf(map.get("_id")));
                    img.setData(map.get("_data"));
                    // datetaken is stored as the bean's date added; absent columns leave those
                    // bean fields at their defaults.
                    if (map.get("datetaken") != null) {
                        img.setDateAdded(Long.valueOf(map.get("datetaken")));
                    }
                    if (map.get("date_modified") != null) {
                        img.setDateModified(Long.valueOf(map.get("date_modified")));
                    }
                    if (map.get("mime_type") != null) {
                        img.setMimeType(map.get("mime_type"));
                    }
                    if (map.get("_display_name") != null) {
                        img.setDisplayName(map.get("_display_name"));
                    }
                    //临时存储path信息
                    img.setPath("");
                    // An empty path marks the bean as not yet read by OCR; classifyOcrImg later
                    // stores the recognised text in that field.
                    imgBeanList.add(img);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return imgBeanList;
    }

    /**
     * 图片分类的方法
     *
     * @param imgBean 图片bean
     */
    private void classifyImgTag(ImgBean imgBean) {
        // Tries the bitmap as is, then rotated -90, -180 and -270 degrees, stopping at the first
        // orientation with any label above its threshold; labels are appended to the existing tag
        // text.
        Bitmap bitmap = getImageScale(imgBean.getData());
        if (bitmap != null) {
            try {
                //通过sdk分析图片的tag
                String ans = useTagSdk(bitmap);
                //尝试不同角度的旋转
                if (TextUtils.isEmpty(ans)) {
                    //图片旋转90度
                    ans = useTagSdk(adjustPhotoRotation(bitmap, -90));
                    if (TextUtils.isEmpty(ans)) {
                        ans = useTagSdk(adjustPhotoRotation(bitmap, -180));
                        if (TextUtils.isEmpty(ans)) {
                            ans = useTagSdk(adjustPhotoRotation(bitmap, -270));
                        }
                    }
                }
                imgBean.setTag(imgBean.getTag() + ans);
                //回收bitmap
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set whenever the file decoded, even if classification threw.
            imgBean.setFavorite(true);
        }
    }

    /**
     * 对Bitmap进行旋转，返回一个新的Bitmap对象
     *
     * @param bitmap 原始的Bitmap类型对象
     * @param degree 旋转角度，单位：度
     * @return 新的Bitmap
     */
    private Bitmap adjustPhotoRotation(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        // Rotation is about the centre, and createBitmap with this matrix returns a new bitmap
        // sized to the rotated content, leaving the input unchanged.
        matrix.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 使用图片分类sdk分析图片
     *
     * @param bitmap 原图片，不一定可以分析出来
     * @return 结果，分析可能是空字符串
     */
    private String useTagSdk(Bitmap bitmap) {
        StringBuilder builder = new StringBuilder();
        try {
            // Each class i whose probability exceeds tagPropsArray[i] adds tags[i] followed by a
            // comma; probabilities 0.8 and 0.2 against thresholds 0.5 and 0.5 yield only the first
            // label. A license or not-initialised exception yields an empty string, which makes
            // classifyImgTag try the next rotation.
            Response response1 = com.baidu.vis.ClassIfication.Predictor.predict(bitmap);
            if (response1.classNum > 0) {
                for (int i = 0; i < response1.classNum; i++) {
                    if (response1.classProb[i] > Double.valueOf(tagPropsArray[i])) {
                        builder.append(tags[i]).append(",");
                    }
                }
            }
        } catch (com.baidu.vis.ClassIfication.SDKExceptions.IlleagleLicense
                | com.baidu.vis.ClassIfication.SDKExceptions.NotInit e) {
            e.printStackTrace();
            ImgLogUtils.e(Global.getContext().getString(R.string.img_classify_sdk_init_fail));
        }
        return builder.toString();
    }

    /**
     * 从文件中获取分类文件
     *
     * @param tags   将文件内容输出
     * @param fileName 文件的名字
     */
    private void getFromAssets(String[] tags, String fileName) {

        // Fills tags one line per slot from the asset. A file with more lines than the array
        // throws once the index passes the end; the exception is caught and the slots filled so
        // far remain.
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(Global.getContext().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            int i = 0;
            while ((line = bufReader.readLine()) != null) {
                tags[i] = line;
                i++;
            }
            inputReader.close();
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 使用语义理解sdk对图片进行分析，目前只是简单的判断时处在聊天环境下做的截图
     *
     * @param imgBean 图片bean
     */
    private void classifyChatImg(ImgBean imgBean) {
        // Appends 聊天截图 (chat screenshot) and a comma when the classifier matches; setLocked(true)
        // runs for every decodable image, whether it matched or not.
        Bitmap bitmap = getImageScale(imgBean.getData());
        if (bitmap != null) {
            String str = imgBean.getTag();
            try {
                if (ChatScreenshotClassifier.isChatScreenshot(bitmap)) {
                    str += "聊天截图,";
                }
                imgBean.setTag(str);
                //回收bitmap
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imgBean.setLocked(true);
        }
    }

    /**
     * 使用人脸检测sdk对人物图片的表情进行分析
     *
     * @param imgBean 图片bean
     */
    private void classifyFaceAttrImg(ImgBean imgBean) {
        // Only beans whose tag contains 人物, 宝宝, 自拍 or 合照 (person, baby, selfie, group photo) go to
        // face analysis, and others keep their tag. A tagged image with no detected face gets just
        // a comma appended.
        Bitmap bitmap = getImageScale(imgBean.getData());
        if (bitmap != null) {
            String str = imgBean.getTag();
            try {
                if (str.contains("人物") || str.contains("宝宝") || str.contains("自拍") || str.contains("合照")) {
                    str += faceFeature(getImageInfo(bitmap)) + ",";
                }
                imgBean.setTag(str);
                //回收bitmap
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imgBean.setHidden(true);
        }
    }

    /**
     * 使用光学字符串识别sdk提取图片中的文字内容
     *
     * @param imgBean 图片bean
     */
    private void classifyOcrImg(ImgBean imgBean) {
        // OCR reads the file path, not this bitmap; decoding only gates the work, since unreadable
        // files and GIFs make getImageScale return null, and the bean is then neither flagged nor
        // inserted.
        String path = imgBean.getData();
        Bitmap bitmap = getImageScale(path);
        ImgLogUtils.e("ImgClassify", "classifyOcrImg: ocr正在分析 " + path);
        if (bitmap != null) {
            String str = imgBean.getTag();
            try {
                //只分析含有文字标签且尚未识别过的图片
                if ((str.contains(Global.getContext().getString(R.string.ocr_camera_tab_id_card))
                        || str.contains(Global.getContext().getString(R.string.ocr_camera_tab_bank_card))
                        || str.contains(Global.getContext().getString(R.string.classify_cor_content_business_card))
                        || str.contains(Global.getContext().getString(R.string.classify_cor_content_hukoubook))
                        || str.contains(Global.getContext().getString(R.string.classify_cor_content_visa))
                        || str.contains(Global.getContext().getString(R.string.classify_cor_content_invoice))
                        || str.contains(Global.getContext().getString(R.string.classify_cor_content_all_tickets))
                        || str.contains(Global.getContext().getString(R.string.classify_cor_content_express_form))
                        || str.contains(Global.getContext().getString(R.string.classify_cor_content_screen_text))
                        || str.contains(Global.getContext().getString(R.string.classify_cor_content_file))
                        || str.contains(Global.getContext().getString(R.string.classify_cor_chat_file)))
                        && TextUtils.isEmpty(imgBean.getPath())) {
                    // The text from bGP() goes into the path field, its pinyin into the note, and
                    // each kernel sentence's replacement phrase is appended to the tag; once the
                    // path is non-empty, the image is not read again.
                    Predictor.bGO().te(path);
                    String result = Predictor.bGO().bGP();
                    imgBean.setPath(result);
                    String pinyin = getPinyin(result);
                    imgBean.setNote(pinyin);
                    List<VoiceMemoBean> sentences = DetectSentenceByKernelUtil.detectKernelSentences(result);
                    for (VoiceMemoBean voiceMemoBean : sentences) {
                        imgBean.setTag(imgBean.getTag() + voiceMemoBean.getReplacePhrase());
                    }
                }
                //回收bitmap
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every decodable bean is flagged and inserted, including those without a text tag,
            // because this runs outside the tag check.
            imgBean.setDeleted(true);
            //ocr执行完后重新保存到数据库
            mImgBeanManger.insert(imgBean);
        }
    }

    /**
     * Returns null for null or empty input. Each character's byte array from PlGetHWPinyin,
     * requested with code 1, is cut at the first byte in the range 48 to 57, and the bytes before
     * it are decoded with the default charset. A character with no array adds nothing, so an input
     * where none has one gives an empty string.
     */
    private String getPinyin(String str) {
        StringBuilder result = new StringBuilder();
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            for (int i = 0; i < str.length(); i++) {
                int resultCode = 1;
                char ch = str.charAt(i);
                byte[] pinyin = Global.imeCore.PlGetHWPinyin(ch, resultCode);
                if (pinyin != null) {
                    int index = 0;
                    while (index < pinyin.length && (pinyin[index] < 48 || pinyin[index] > 57)) {
                        index++;
                    }
                    String py = new String(pinyin, 0, index);
                    result.append(py);
                }
            }
        }
        return result.toString();
    }

    /**
     * Copies the pixels row by row into one array of width * height entries, with a stride equal
     * to the width; a null bitmap yields an ARGBImg from its no-argument constructor.
     */
    private ARGBImg getImageInfo(final Bitmap bitmap) {
        ARGBImg image = new ARGBImg();
        if (bitmap != null) {
            // get image data
            int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0,
                    bitmap.getWidth(), bitmap.getHeight());
            image = new ARGBImg(argb, bitmap.getWidth(),
                    bitmap.getHeight(), 0, 0);
        }
        return image;
    }

    /**
     * Runs recognition on the pixel array, with height passed before width, then reads the
     * expression from the first tracked face's landmarks only. A missing tracker, no face or no
     * attribute result gives an empty string.
     */
    private String faceFeature(final ARGBImg _rgbImg) {
        if (_rgbImg == null || mFaceTracker == null) {
            return "";
        }
        mFaceTracker.faceVerification(_rgbImg.pixels, _rgbImg.height,
                _rgbImg.width, FaceSDK.ImgType.ARGB, FaceTracker.ActionType.RECOGNIZE);

        // get track faces
        FaceInfo[] infos = mFaceTracker.get_TrackedFaceInfo();
        FaceInfo cropface = null;
        if (infos != null && infos.length > 0) {
            cropface = infos[0];
        } else {
            return "";
        }
        FaceAttribute attr = FaceSDK.faceAttribute(_rgbImg.pixels, _rgbImg.height,
                _rgbImg.width, FaceSDK.ImgType.ARGB, cropface.landmarks);
        if (attr != null) {
            return getFaceAttrsMsg(attr);
        }
        return "";
    }

    /**
     * Maps expression 0, 1 and 2 to 中性表情, 微笑 and 大笑 (neutral, smile, laugh); any other value
     * becomes 不完整的人脸标注 (incomplete face annotation).
     */
    private String getFaceAttrsMsg(FaceAttribute attr) {
        String msg = "";
        switch (attr.expression) {
            case 0:
                msg = "中性表情";
                break;
            case 1:
                msg = "微笑";
                break;
            case 2:
                msg = "大笑";
                break;
            default:
                msg = "不完整的人脸标注";
                break;
        }
        return msg;
    }

    /**
     * 根据path压缩得到bitmap
     *
     * @param path 存储路径
     * @return bitmap
     */
    private Bitmap getImageScale(String path) {
        // Reads only the bounds first, then doubles the sample size until both sides fall below
        // 480 by 960. A 4000 by 3000 photo goes 1, 2, 4, 8, 16: at 8 the width 500 is still at
        // least 480, and at 16 it is 250 with height 187, so it decodes at about 250 by 187.
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int width = 480;
            int height = 960;
            options.inJustDecodeBounds = true; //for get outWidth and outHeight
            BitmapFactory.decodeFile(path, options);
            int s = 1;
            for (; options.outWidth / s >= width
                    || options.outHeight / s >= height; s *= 2) {
            }
            options.inSampleSize = s;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);

            // A null or GIF mime type returns null, so callers skip animated images and files the
            // decoder could not read.
            if (options.outMimeType != null
                    && !options.outMimeType.toLowerCase().equals("image/gif")) {
                return bitmap;
            } else {
                return null;
            }
        }
        return null;
    }
}
