/*
 * Makes sure the image-classification models and native libraries are present under the module
 * directory, downloading and unzipping an archive when they are not. download first creates the
 * directory and reports success at once if getModelExists verifies everything. Otherwise it starts
 * a single shared download guarded by sIsDownload, reports progress and outcome to a
 * DownloadCallBack, and runs extraction on RxUtils' executor. Verification reads an md5 manifest
 * in each directory and checks every listed file's digest; library directories also have each file
 * loaded with System.load. Face libraries are copied from the extracted folder into an app-private
 * directory before the final check.
 */
package com.baidu.input.imgclssify.classifyclient.offline;

import android.content.Context;

import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.ZipUtil;
import com.baidu.input.imgclssify.classifyclient.ImgLogUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImgClassifySDKDownload {

    /**
     * Set while a download or extraction is in flight. compareAndSet in download lets only one
     * caller start the work, and each terminal branch of the callbacks below clears it so a later
     * call can retry.
     */
    private static final AtomicBoolean sIsDownload = new AtomicBoolean(false);

    public static void download(ImgClassifyRealCall.DownloadCallBack downloadCallBack){


        //1、判断是否存在目录，不存在创建目录
        if(!hasImgFiles()){
            downloadCallBack.failure(Global.getAppContext().getString(R.string.cause_create_file_fail));
            return;
        }

        //2、判断模型是否存在，不存在下载
        if (getModelExists()) {
            //模型存在
            downloadCallBack.success();
            return;
        } else {
            downloadCallBack.downloading("");
        }

        // A concurrent caller returns here after receiving only the downloading notice above; its
        // callback is never attached to the running download.
        if (!sIsDownload.compareAndSet(false, true)) {
            return;
        }
        //删除所有结果
        ImgLogUtils.e("清空结果 " + FileUtils.deleteDirectory(new File(getModuleName())));

        //下载模型
        downloadCallBack.downloading(Global.getAppContext().getString(R.string.img_classify_running)+"0.00%");
        new Downloader.Builder()
                .setUrl("https://imeres.baidu.com/imeres/ime-res/android_apk/2018-12-19/imgclassify20181219.zip")
                .setSupportResume(true)
                .setTargetFile(new File(getModuleName()+Global.getAppContext().getString(R.string.img_classify_model_name)))
                .setVerifyFile(true)
                .setUseTempFile(false)
                .setProgressListener((downloadLength, allLength, finished) -> {
                    NumberFormat nf = NumberFormat.getPercentInstance();
                    nf.setMaximumFractionDigits(2);
                    nf.setMinimumFractionDigits(2);
                    downloadCallBack.downloading(Global.getAppContext().getString(R.string.img_classify_running)+nf.format(downloadLength*0.3/allLength));
                }).build()
                .subscribe(new Callback<Downloader.Result>() {
                    @Override
                    public void onFail(int errorCode, String errorDetail) {
                        ImgLogUtils.e("onSuc: "+errorDetail);

                        //如果存在下载文件，重新解压
                        if (new File(getModuleName()+Global.getAppContext().getString(R.string.img_classify_model_name)).exists()) {
                            //解压文件
                            RxUtils.getExecutor().execute(() -> {
                                try {
                                    //解压文件
                                    int resultUnzip = ZipUtil.extractZip(new File(getModuleName()+Global.getAppContext().getString(R.string.img_classify_model_name)), new File(getModuleName()));
                                    ImgLogUtils.e("解压结果: " + resultUnzip);

                                    // -1 counts as extraction failure; any other value goes on to
                                    // the face library copy and the full verification.
                                    if (resultUnzip != -1) {
                                        copyFaceSoToDir();
                                        // Re-verifies everything, so an archive that unzips but
                                        // has bad or missing files ends in the branch that wipes
                                        // the module directory.
                                        if (getModelExists()) {
                                            ImgLogUtils.e("onSuc: 解压成功");
                                            sIsDownload.set(false);
                                            downloadCallBack.success();
                                        } else {
                                            ImgLogUtils.e("onFail: 解压失败");
                                            FileUtils.deleteDirectory(new File(ImgClassifySDKDownload.getModuleName()));
                                            sIsDownload.set(false);
                                            downloadCallBack.failure(Global.getAppContext().getString(R.string.cause_unzip_fail)+"（004-0）");
                                        }
                                    } else {
                                        ImgLogUtils.e("onFail: 解压失败");
                                        FileUtils.deleteDirectory(new File(ImgClassifySDKDownload.getModuleName()));
                                        sIsDownload.set(false);
                                        downloadCallBack.failure(Global.getAppContext().getString(R.string.cause_unzip_fail)+"（004-1）");
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    FileUtils.deleteDirectory(new File(ImgClassifySDKDownload.getModuleName()));
                                    sIsDownload.set(false);
                                    downloadCallBack.failure(Global.getAppContext().getString(R.string.cause_unzip_fail)+"（004-2）");
                                }
                            });
                        } else {
                            // With no archive on disk there is nothing to extract, so the guard is
                            // released and a no-file failure is reported.
                            sIsDownload.set(false);
                            downloadCallBack.failure(Global.getAppContext().getString(R.string.cause_no_file));
                        }
                    }

                    @Override
                    public void onSuc(Downloader.Result result) {
                        // A result can arrive here and still be unsuccessful. That case is handled
                        // like a download failure, but without attempting extraction.
                        if (result.isSuccess()) {
                            ImgLogUtils.e("onSuc: " + result);
                            // Mirrors the extraction path in onFail, with only the error suffixes
                            // differing.
                            RxUtils.getExecutor().execute(() -> {
                                try {
                                    //解压文件
                                    int resultUnzip = ZipUtil.extractZip(new File(getModuleName()+Global.getAppContext().getString(R.string.img_classify_model_name)), new File(getModuleName()));
                                    ImgLogUtils.e("解压结果: " + resultUnzip);

                                    if (resultUnzip != -1) {
                                        copyFaceSoToDir();
                                        if (getModelExists()) {
                                            ImgLogUtils.e("onSuc: 解压成功");
                                            sIsDownload.set(false);
                                            downloadCallBack.success();
                                        } else {
                                            ImgLogUtils.e("onFail: 解压失败");
                                            FileUtils.deleteDirectory(new File(ImgClassifySDKDownload.getModuleName()));
                                            sIsDownload.set(false);
                                            downloadCallBack.failure(Global.getAppContext().getString(R.string.cause_unzip_fail)+"（004-3）");
                                        }
                                    } else {
                                        ImgLogUtils.e("onFail: 解压失败");
                                        FileUtils.deleteDirectory(new File(ImgClassifySDKDownload.getModuleName()));
                                        sIsDownload.set(false);
                                        downloadCallBack.failure(Global.getAppContext().getString(R.string.cause_unzip_fail)+"（004-4）");
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    FileUtils.deleteDirectory(new File(ImgClassifySDKDownload.getModuleName()));
                                    sIsDownload.set(false);
                                    downloadCallBack.failure(Global.getAppContext().getString(R.string.cause_unzip_fail)+"（004-5）");
                                }
                            });
                        } else {
                            ImgLogUtils.e(" 下载失败？ : " + result);
                            FileUtils.deleteDirectory(new File(ImgClassifySDKDownload.getModuleName()));
                            sIsDownload.set(false);
                            downloadCallBack.failure(Global.getAppContext().getString(R.string.cause_download_fail));
                        }
                    }
                });
    }


    /**
     * Verifies and loads the libraries in the extracted FaceSDKLibs folder, then copies that
     * folder into the directory from getFaceSoDir. A copy IOException is only printed; the later
     * getModelExists check of the target directory is what reports it.
     */
    private static void copyFaceSoToDir() {
        //copy face so file to dir
        boolean faceSoModel = hasDownSo(getFaceSoExtractDir());
        if (faceSoModel) {
            try {
                FileUtils.copyFile(getFaceSoExtractDir(), getFaceSoDir());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**判断文件是否存在，不存在创建文件夹*/
    static boolean hasImgFiles() {
        // True when the directory already exists; otherwise the result of mkdirs, which is false
        // when a plain file holds the path or creation fails.
        boolean exist = true;
        File file = new File(getModuleName());
        if(!file.exists()||!file.isDirectory()){
            exist = file.mkdirs();
        }
        return exist;
    }

    /**
     * 判断所有模型是否存在
     */
    static boolean hasDownModel(String dir) {
        // Returns true only when the directory holds a manifest named md5 whose comma-separated
        // name:hash entries each point to an existing file with a matching hex digest, ignoring
        // case. For example, "x.bin:h1,y.bin:h2" requires both files. A missing file or a mismatch
        // returns false at once. Exceptions, such as list() returning null or an entry without a
        // colon, are caught and also give false.
        boolean isDone = false;
        long start = System.currentTimeMillis();
        File fileDir = new File(dir);
        if (fileDir.exists() && fileDir.isDirectory()) {
            try {
                String[] mList = fileDir.list();
                List<String> mAllFile = Arrays.asList(mList);
                if (!mAllFile.isEmpty() && mAllFile.contains("md5")) {
                    File mFile = new File(dir + File.separator + "md5");
                    String[] temp = FileUtils.readFileToString(mFile).split(",");
                    File modelFie;
                    // split drops trailing empty strings, so a manifest made only of commas yields
                    // no entries and the method returns false.
                    if (temp.length != 0) {
                        for (String split : temp) {
                            String[] md5sum = split.split(":");
                            //参数校验md5
                            modelFie = new File(dir + File.separator + md5sum[0]);
                            if (!modelFie.exists() || !SysInfo.toHex(SysInfo.fileDigest(modelFie)).equalsIgnoreCase(md5sum[1])) {
                                return isDone;
                            }
                        }
                        ImgLogUtils.e("检查模型耗时：" + (System.currentTimeMillis() - start));
                        isDone = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return isDone;
    }

    /**
     * 校验 so包是否存在
     */
    static boolean hasDownSo(String dir) {
        // Same manifest check as hasDownModel, except that each file is loaded with System.load
        // right after its digest matches. Entries before a failing one are therefore already
        // loaded when the method returns false.
        boolean isDone = false;
        long start = System.currentTimeMillis();
        File fileDir = new File(dir);
        if (fileDir.exists() && fileDir.isDirectory()) {
            try {
                String[] mList = fileDir.list();
                List<String> mAllFile = Arrays.asList(mList);
                if (!mAllFile.isEmpty() && mAllFile.contains("md5")) {
                    File mFile = new File(dir + File.separator + "md5");
                    String[] temp = FileUtils.readFileToString(mFile).split(",");
                    File modelFie;
                    if (temp.length != 0) {
                        for (String split : temp) {
                            String[] md5sum = split.split(":");
                            //参数校验md5
                            modelFie = new File(dir + File.separator + md5sum[0]);
                            if (!modelFie.exists() || !SysInfo.toHex(SysInfo.fileDigest(modelFie)).equalsIgnoreCase(md5sum[1])) {
                                return isDone;
                            }
                            // A library that fails to load throws UnsatisfiedLinkError, which is
                            // an Error and is not caught by the catch (Exception) below.
                            System.load(modelFie.getAbsolutePath());
                        }
                        ImgLogUtils.e("检查so包耗时" + (System.currentTimeMillis() - start));
                        isDone = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return isDone;
    }


    /**
     * Root of all model files; every other path in this class is built by appending to this string
     * without adding a separator.
     */
    public static String getModuleName() {
        return FilesManager.getInstance().getFilePath("/imgClassifyModel/");
    }

    public static String getSoDir() {
        return getModuleName() + "so";
    }

    public static String getFaceSoExtractDir() {
        return getModuleName() + "FaceSDKLibs";
    }

    /**
     * Lies outside the module directory, so deleting the module directory on failure leaves these
     * copied libraries in place. Context.getDir creates the folder if it does not exist.
     */
    public static String getFaceSoDir() {
        return Global.getAppContext().getDir("FaceSDKLibs", Context.MODE_PRIVATE).getAbsolutePath();
    }

    static String getTagModelDir() {

        return getModuleName() + Global.getAppContext().getString(R.string.img_tag_model_name);
    }

    private static String getFaceModelDir() {
        return getModuleName() + Global.getAppContext().getString(R.string.img_face_model_path);
    }

    static String getOcrModelDir() {
        return getModuleName() + Global.getAppContext().getString(R.string.img_ocr_model_path);
    }

    static String getChatModelDir() {
        return getModuleName() + Global.getAppContext().getString(R.string.img_chat_model_path);
    }

    /**
     * The && chain stops at the first failing check. The so and face library directories are
     * checked first, so their libraries are loaded before any model digest is examined.
     */
    static boolean getModelExists() {
        long start = System.currentTimeMillis();
        boolean isDown = hasDownSo(getSoDir()) && hasDownSo(getFaceSoDir()) && hasDownModel(getTagModelDir()) && hasDownModel(getFaceModelDir()) && hasDownModel(getOcrModelDir()) && hasDownModel(getChatModelDir());
        ImgLogUtils.e("getModelExists 耗时" + (System.currentTimeMillis() - start));
        return isDown;
    }

}
