/*
 * Singleton that keeps AR music on disk in two forms: AES-encrypted copies in the "ar_m" file
 * directory (cachedPaths) and plaintext copies in the "ar_m" cache directory (decryptedPaths),
 * both keyed by a numeric music id used as the file name. Downloads resolve ids to URLs from the
 * server and write plaintext files; encryptAndStore then records them and writes encrypted copies,
 * and decryptMusic later rebuilds plaintext from those copies. downloadMusic runs on a private
 * HandlerThread and is guarded by the volatile loading flag, which getMusicPath waits on.
 * prepareMusic uses the Rx executor and the download manager instead. recordMusic collects usage
 * entries, which clean uploads before dropping the singleton.
 */
package com.baidu.input.emotion.type.ar.armake.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import okhttp3.ResponseBody;
import com.baidu.ServiceLocator2;
import com.baidu.input.aremotion.framework.ARApi;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.cocomodule.aradapter.IARNetworkStateReceiver;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.data.network.download.ImeDownloadManager;
import com.baidu.input.emotion.data.network.retrofit.APIWrapper;
import com.baidu.input.emotion.type.ar.armake.data.ARMusicBean;
import com.baidu.input.emotion.type.ar.armake.data.TaiHeDataBack;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.location.GeoInforManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.util.Base64Encoder;
import com.baidu.util.ChiperEncrypt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ARMusicManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ARMusicManager instance;
    /**
     * True while a downloadMusic batch is in progress; getMusicPath spins until it returns to
     * false.
     */
    private volatile boolean loading=false;
    private ChiperEncrypt cipher;
    /**
     * Map music ids to encrypted paths and to plaintext paths. Writes to them are made while
     * holding the ARMusicManager class lock.
     */
    private SparseArray<String> cachedPaths, decryptedPaths;
    private HandlerThread encryptThread;
    private Handler encryptHandler;
    /**
     * Static but recreated by every constructor, so an instance built after clean starts with an
     * empty usage list.
     */
    private static TaiHeDataBack taiHeData;

    private ARMusicManager(){
        // Reuses the global cipher when present; otherwise a new one is initialised here.
        if (Global.cipher != null) {
            cipher = Global.cipher;
        } else {
            cipher = new ChiperEncrypt();
            cipher.ChiperInit();
        }
        // Both directories are created before loadCachedFiles scans the encrypted one.
        FileUtils.forceMkdir(new File(getEncryptDir()));
        FileUtils.forceMkdir(new File(getDecryptDir()));
        loadCachedFiles();
        // Starts empty even if plaintext files are already on disk; ids are added only by
        // decryptMusic, encryptAndStore or downloads.
        decryptedPaths = new SparseArray<>();

        encryptThread = new HandlerThread("encrypt");
        encryptThread.start();
        encryptHandler = new Handler(encryptThread.getLooper());
        // init tai he data model
        taiHeData = new TaiHeDataBack();
        // apiInfo is set to the UTF-8 Base64 form of the location only when location info exists.
        if (!TextUtils.isEmpty(GeoInforManager.locationInfo)) {
            String apiInfo = Base64Encoder.B64Encode(GeoInforManager.locationInfo, "UTF-8");
            taiHeData.setApiInfo(apiInfo);
        }
        taiHeData.setMusicInfo(new ArrayList<TaiHeDataBack.THMusicInfo>());
    }

    /**
     * Double-checked locking: the synchronized block runs only while no instance exists, and the
     * second null check stops two threads from each building one.
     */
    public static ARMusicManager getInstance(){
        if(instance ==null){
            synchronized (ARMusicManager.class){
                if(instance==null)instance =new ARMusicManager();
            }
        }
        return instance;
    }

    public boolean isCached(int id){
        // Checks only the map, not whether the encrypted file is still on disk.
        return cachedPaths.get(id)!=null;
    }

    /**
     * Rebuilds cachedPaths from the encrypted directory. A file is kept only if its name parses as
     * an int and it is readable and non-empty. For example, a 3 KB file named 1024 maps id 1024 to
     * its absolute path, while a file named tmp fails parsing and is logged and skipped.
     */
    private SparseArray<String> loadCachedFiles() {
        cachedPaths = new SparseArray<>();
        File file=new File(getEncryptDir());
        // A missing directory leaves the map empty.
        if(!file.isDirectory())return cachedPaths;
        File []files=file.listFiles();
        if(files.length>0){
            for(File item:files){
                try{
                    int id=Integer.parseInt(item.getName());
                    if(item.canRead()&&item.length()>0)cachedPaths.append(id,item.getAbsolutePath());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return cachedPaths;
    }

    private String getEncryptDir(){
        return FilesManager.getInstance().getFilePath("ar_m");
    }

    private String getDecryptDir(){
        return FilesManager.getInstance().getCachePath("ar_m");
    }

    /**
     * Records the plaintext path first, so getDecryptedPath finds it even if encryption fails. It
     * then reads the whole file, AES-encrypts it and writes it under the id in the encrypted
     * directory. The id is added to cachedPaths only when that write succeeds; any exception is
     * swallowed and leaves the id uncached.
     */
    public synchronized void encryptAndStore(int id,String path){
        synchronized (ARMusicManager.class) {
            decryptedPaths.append(id,path);
        }
        try {
            byte[] body = FileUtils.readFileToBytes(path);
            if(body!=null){
                byte[] encrypted=cipher.AESEncrypt(body);
                File targetFile=new File(getEncryptDir(),String.valueOf(id));
                if(FileUtils.writeBytes(encrypted,targetFile.getAbsolutePath())){
                    synchronized (ARMusicManager.class) {
                        cachedPaths.append(id,targetFile.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Package-private for MusicDecodeTask. Returns the recorded plaintext path while that file
     * still exists. Otherwise it decrypts the cached copy into the cache directory under the id
     * and records it. It returns null when the id is not cached, the read yields null, the write
     * fails or decryption throws.
     */
    final String decryptMusic(int id){
        String targetPath=decryptedPaths.get(id);
        if(targetPath!=null&&new File(targetPath).exists())return targetPath;
        if(cachedPaths.get(id)==null)return null;
        synchronized (ARMusicManager.class){
            try{
                byte[]encrypted= FileUtils.readFileToBytes(cachedPaths.get(id));
                if(encrypted!=null){
                    byte[]decrypted=cipher.AESDecrypt(encrypted);
                    File outPutFile=new File(getDecryptDir(),String.valueOf(id));
                    if(!FileUtils.writeBytes(decrypted, outPutFile.getAbsolutePath())){
                        return null;
                    }else{
                        decryptedPaths.append(id, outPutFile.getAbsolutePath());
                        return outPutFile.getAbsolutePath();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Order matters here. Plaintext files are deleted, then queued work is dropped and
     * encryptHandler is nulled, so network callbacks that check it for null post nothing more. The
     * thread is stopped, waiters on loading are released and the usage data is uploaded. Finally
     * the singleton is cleared, so the next getInstance builds a fresh manager.
     */
    public void clean(){
        //删除解密的文件
        FileUtils.delete(getDecryptDir());
        encryptHandler.removeCallbacksAndMessages(null);
        encryptHandler=null;
        encryptThread.quit();
        loading=false;
        reportMusicData();

        if(instance!=null)synchronized (ARMusicManager.class){
            instance =null;
        }
    }

    /**
     * Returns the recorded path without checking that the file still exists.
     */
    public String getDecryptedPath(int key) {
        return decryptedPaths.get(key);
    }

    /**
     * 获取音乐文件
     *
     * @return String path
     */
    public String getMusicPath(int musicId) {
        // The network-state request is sent with no receiver; the decision below uses the current
        // connectivity, so with no connection the result is null even when a cached copy exists.
        IARAdapter adapter = ServiceLocator2.get(IARAdapter.class);
        adapter.requestNetworkState(null);
        if (!NetworkStateUtils.isNetworkConnected()) {
            return null;
        }
        while (loading);
        // An existing plaintext path is preferred; otherwise the encrypted copy is decrypted on
        // this thread.
        if (decryptedPaths.get(musicId) != null) {
            return decryptedPaths.get(musicId);
        }
        if (cachedPaths.get(musicId) != null) {
            return decryptMusic(musicId);
        }
        return null;
    }

    /**
     * 批量获取音乐并做解密处理
     */
    public void downloadMusic(List<Integer> indeies) {
        loading = true;
        if (CollectionUtil.isEmpty(indeies)) {
            loading = false;
            return;
        }
        IARAdapter adapter = ServiceLocator2.get(IARAdapter.class);
        adapter.requestNetworkState(new IARNetworkStateReceiver() {
            @Override
            public void onNetworkConnected() {
                if (encryptHandler != null) {
                    encryptHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fetchMusicInfo(indeies);
                        }
                    });
                }
            }

            @Override
            public void onNetworkDisconnected() {
                synchronized (ARMusicManager.class) {
                    decryptedPaths.clear();
                    loading = false;
                }
            }
        });
    }

    /**
     * Asks the server for the records of the given ids. The response is matched to musicIndex by
     * position, so it is used only when both lists have the same size; otherwise loading is
     * cleared.
     */
    private void fetchMusicInfo(final List<Integer> musicIndex) {
        APIWrapper.getMusicList(musicIndex)
                .subscribe(new Callback() {

                    @Override
                    public void onSuc(Object response) {
                        List<ARMusicBean> musicBeens = (List<ARMusicBean>) response;
                        this.handleMusicList(musicBeens);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        loading = false;
                    }

                    private void handleMusicList(final List<ARMusicBean> list) {
                        try {
                            if (list.size() == musicIndex.size()) {
                                if (encryptHandler != null) {
                                    encryptHandler.post(() -> {
                                        // For each record that has a URL, the id is decrypted
                                        // first and then handed to downloadMusicFile, which
                                        // downloads only ids that are not cached. For ids [5, 9]
                                        // with only 5 cached, 5 is decrypted and 9 is downloaded.
                                        // loading is cleared after the loop, even though the
                                        // downloads started here finish later.
                                        for (int i = 0; i < musicIndex.size(); i++) {
                                            if (!TextUtils.isEmpty(list.get(i).getMusicPath())) {
                                                ARMusicManager.this.decryptMusic(musicIndex.get(i));
                                                downloadMusicFile(musicIndex.get(i), list.get(i).getMusicPath());
                                            }
                                        }
                                        loading = false;
                                    });
                                }
                            } else {
                                loading = false;
                            }
                        } catch (Exception e) {
                            loading = false;
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void downloadMusicFile(Integer index, String musicUrl) {
        // Despite its name this holds the cached encrypted path; a download starts only when there
        // is none.
        String musicId = cachedPaths.get(index);
        if (TextUtils.isEmpty(musicId)) {
            // The download goes straight to the plaintext location, and encryptAndStore then
            // registers both paths.
            String targetPath = new File(getDecryptDir(), String.valueOf(index)).getAbsolutePath();
            APIWrapper.downloadFileToPath(musicUrl, targetPath)
                    .subscribeOn(RxUtils.getExecutor())
                    .subscribe(new Callback() {
                        @Override
                        public void onSuc(Object objBool) {
                            boolean result = (Boolean) objBool;
                            if (result) {
                                ARApi.log("download music id success = " + targetPath);
                                ARMusicManager.getInstance().encryptAndStore(index, targetPath);
                                ARApi.log("start encrypt");
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            ARApi.log("download music id fail = " + targetPath + "code = " + code + " , message = " + msg);
                        }
                    });
        }
    }

    /**
     * 上传音乐数据至太合
     */
    private static void reportMusicData() {
        if (CollectionUtil.isEmpty(taiHeData.getMusicInfo())) {
            return;
        }
        String jsonStr = new Gson().toJson(taiHeData);
        APIWrapper.reportTaiheCallbackRx(jsonStr)
                .subscribeOn(RxUtils.getExecutor())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onSuc(ResponseBody responseBody) {
                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
    }


    /**
     * True when the file's parent directory equals the plaintext cache directory, for example the
     * file 42 inside the "ar_m" cache path.
     */
    public boolean isInDecryptDir(String path){
        File file=new File(path);
        return file.getParentFile().getAbsolutePath().equals(getDecryptDir());
    }

    /**
     * 记录太合产品音效信息
     */
    public synchronized void recordMusic(int materialId) {
        if (taiHeData != null) {
            List<TaiHeDataBack.THMusicInfo> musicInfos = taiHeData.getMusicInfo();
            TaiHeDataBack.THMusicInfo info = new TaiHeDataBack.THMusicInfo();
            info.setId(materialId);
            info.setPlayTime(0);
            info.setUseTime(System.currentTimeMillis() / 1000);
            musicInfos.add(info);
        }
    }

    /**
     * Returns the file name as an int, or 0 when it is not a number: a path ending in /1024 gives
     * 1024, one ending in /song.mp3 gives 0.
     */
    public static int parseIdFromPath(String path) {
        File file = new File(path);
        int id = 0;
        try {
            id = Integer.valueOf(file.getName());
        } catch (NumberFormatException e) {
        }
        return id;
    }

    /**
     * Reports true at once when the material lists no music. Otherwise the batch runs on the Rx
     * executor, and the callback fires on whichever thread finishes the work.
     */
    public void prepareMusic(ARMaterial material, IResultCallback<Boolean> callback) {
        List<Integer> musicIds = getMusicIds(material);
        if (CollectionUtil.isEmpty(musicIds)) {
            callback.onResult(true);
            return;
        }
        RxUtils.getExecutor().submit(() -> downloadMusicBatch(material, musicIds, callback));
    }

    private void downloadMusicBatch(ARMaterial material, List<Integer>musicId, IResultCallback<Boolean> resultCallback) {
        SparseArray<String> urlSparseArray = new SparseArray<>();
        APIWrapper.getMusicListRaw(musicId).subscribe(new Callback<BaseBean<List<ARMusicBean>>>() {
            @Override
            public void onSuc(BaseBean<List<ARMusicBean>> listBaseBean) {
                List<ARMusicBean> arMusicBeans = null;
                if (listBaseBean != null && listBaseBean.data != null) {
                    arMusicBeans = listBaseBean.data;
                        if (!CollectionUtil.isEmpty(arMusicBeans)) {
                            for (ARMusicBean musicBean : arMusicBeans) {
                                // A cooperation id of 1 flags the material as Taihe.
                                if (musicBean.getCooperationId() == 1) {
                                    material.setTaihe(true);
                                }
                                // Only records that are not cached and have a URL are queued,
                                // while cached records with a URL are skipped. A record with an
                                // empty URL fails the whole batch at once, even if earlier records
                                // were already queued.
                                if (!isCached(musicBean.getMusicId()) && !TextUtils.isEmpty(musicBean.getMusicPath())) {
                                    urlSparseArray.put(musicBean.getMusicId(), musicBean.getMusicPath());
                                } else if (TextUtils.isEmpty(musicBean.getMusicPath())) {//下发的音频地址为空,当前的marker不可用
                                    resultCallback.onResult(false);
                                    return;
                                }
                        }
                    }
                }
                // Everything was already cached, so there is nothing to download.
                if (urlSparseArray.size() == 0) {
                    resultCallback.onResult(true);
                    return;
                }
                // Holds the number of downloads still pending. Each success or failure decrements
                // it, and only the completion that reaches zero reports, so the callback fires
                // once. With three downloads where one fails, isSuccess becomes false and the last
                // completion reports false.
                AtomicInteger downloadCallback = new AtomicInteger(urlSparseArray.size());
                AtomicBoolean isSuccess = new AtomicBoolean(true);
                // Same directory as getDecryptDir, so finished files sit where decryptedPaths
                // expects plaintext.
                String dir = FilesManager.getInstance().getCachePath("ar_m");
                for (int i = 0; i < urlSparseArray.size(); i++) {
                    final int musicId = urlSparseArray.keyAt(i);
                    final String url = urlSparseArray.valueAt(i);
                    String targetPath = new File(dir, String.valueOf(musicId)).getAbsolutePath();
                    ImeDownloadManager.Request r = new ImeDownloadManager.Request(url)
                            .withShowProgress(true)
                            .withCacheEnabled(true)
                            .withTargetFile(new File(targetPath))
                            .withListener(new ImeDownloadManager.DownloadListener() {
                                @Override
                                public void onProgress(long current, long total, boolean done) {

                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    onDownloadResult(false);
                                }

                                @Override
                                public void onSuccess(ImeDownloadManager.Result t) {
                                    //下载成功就直接加密保存
                                    if (t.isSuccess()) {
                                        // Only a successful result is encrypted and cached; a
                                        // failure still counts toward the total.
                                        ARMusicManager.getInstance().encryptAndStore(musicId, targetPath);
                                    }
                                    onDownloadResult(t.isSuccess());
                                }

                                private void onDownloadResult(boolean success) {
                                    if (!success) {
                                        isSuccess.set(false);
                                    }
                                    //等于0的时候，callback
                                    if (downloadCallback.decrementAndGet() == 0) {
                                        resultCallback.onResult(isSuccess.get());
                                    }
                                }
                            });
                    ImeDownloadManager.getInstance().download(r);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed URL lookup reports false without attempting any download.
                resultCallback.onResult(false);
            }
        });
    }

    /**
     * Returns an empty list when the material has no music ids, so callers can test emptiness
     * without a null check.
     */
    private List<Integer> getMusicIds(ARMaterial material) {
        List<Integer> musicIds;
        if (CollectionUtil.isEmpty(material.getMusicIds())) {
            return Collections.emptyList();
        }
        if (CollectionUtil.isEmpty(material.getMusicIds())) {
            musicIds = Collections.emptyList();
        } else {
            musicIds = material.getMusicIds();
        }
        return musicIds;
    }
}
