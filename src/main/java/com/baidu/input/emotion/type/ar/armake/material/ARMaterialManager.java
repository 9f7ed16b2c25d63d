/*
 * Keeps an in-memory catalogue of AR materials and their categories and drives both the catalogue
 * refresh and per-material package downloads. The catalogue is backed by Java-serialized files
 * under the "armaterial" directory, with bundled JSON assets as the fallback. A manager from
 * create() holds only categories until initialize() loads materials from infolist.ini or the
 * built-in asset, and the query methods then filter that list. checkUpdate() fetches newer lists
 * from the server but writes only files and preferences, so the in-memory catalogue changes at the
 * next initialize(). download() merges remote and stored info, then runDownload() waits for three
 * parallel parts (changed resources, package zip, music) before writing info.ini and reporting a
 * result string; each material owns a folder named by its id holding pkg, pkg_temp, info.ini,
 * watermark and textpic_N.
 */
package com.baidu.input.emotion.type.ar.armake.material;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.ZipUtil;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.R;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.common.ErrorAnalyzer;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.data.network.retrofit.APIWrapper;
import com.baidu.input.emotion.type.ar.armake.PerformanceUtil;
import com.baidu.input.emotion.type.ar.armake.callbacks.IGetBGMCallback;
import com.baidu.input.emotion.type.ar.armake.manager.ARMusicManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.pub.ImeBaseGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ARMaterialManager {

    /**
     * Set only by initialize(); until then materials stays the empty list assigned in the
     * constructor.
     */
    private boolean initialized = false;
    /**
     * Download subscriptions still running; every access is synchronized on this list because the
     * result handler removes entries while cancelDownloads() may be iterating it.
     */
    private final List<ISubscription> subscriptions = new ArrayList<>();

    /**
     * Held softly, so getCustomPhotoMaterial() can return null after the garbage collector clears
     * it even though a material was set.
     */
    private SoftReference<CustomPhotoMaterial> customPhotoRef = null;

    /**
     * Replaced by initialize() and also shrunk by runDownload() when a downloaded package fails
     * the compatibility check.
     */
    private List<ARMaterial> materials;
    private List<ARMaterialCategroyList.ARMaterialCategroy> categories;

    /**
     * Categories are loaded eagerly so category queries work before initialize(); materials wait
     * for it.
     */
    private ARMaterialManager() {
        materials = Collections.emptyList();
        categories = loadCategories();
    }

    /**
     * Each call builds a new instance; the class lock only serializes construction, so instances
     * share nothing but the files on disk.
     */
    public static synchronized ARMaterialManager create() {
        return new ARMaterialManager();
    }

    /**
     * Reloads both lists from disk, so calling it again after checkUpdate() has finished picks up
     * the freshly written files. Returns this for chaining.
     */
    public ARMaterialManager initialize() {
        materials = loadMaterials();
        categories = loadCategories();
        initialized = true;
        return this;
    }

    public boolean isInitialized() {
        return initialized;
    }

    private List<ARMaterial> loadMaterials() {
        ARMaterialList infoList = loadInfoList();
        // A readable infolist.ini wins even when its list turns out empty; only a missing or
        // unreadable file falls back to the bundled JSON.
        return infoList != null ? infoList.getList() : loadBuiltinMaterials();
    }

    /**
     * Returns a fresh read-only snapshot of categories whose parent is 0; getChildCategories()
     * walks further levels by matching parent against a category id.
     */
    public List<ARMaterialCategroyList.ARMaterialCategroy> getRootCategories() {
        return Collections.unmodifiableList(new ArrayList<ARMaterialCategroyList.ARMaterialCategroy>() {
            {
                for (ARMaterialCategroyList.ARMaterialCategroy categroy : categories) {
                    if (categroy.getParent() == 0) {
                        add(categroy);
                    }
                }
            }
        });
    }

    /**
     * Loads categories from category.ini, otherwise from the bundled JSON, sorts them ascending by
     * sort value and then inserts the recommend category at index 0, so the first entry never
     * takes part in the sort. Example: stored sorts 3,1,2 become recommend,1,2,3.
     */
    private List<ARMaterialCategroyList.ARMaterialCategroy> loadCategories() {
        ARMaterialCategroyList result = readSerialized(
                ARMaterialCategroyList.class, getArmaterialPath("category.ini")
        );
        List<ARMaterialCategroyList.ARMaterialCategroy> categoryList = result == null ? null : result.getList();
        if (categoryList == null) {
            categoryList = loadBuiltinCategories();
        }
        Collections.sort(categoryList, (c1, c2) -> c1.getSort() - c2.getSort());
        categoryList.add(0, ARMaterialCategroyList.ARMaterialCategroy.createRecommendCategory());
        return categoryList;
    }

    /**
     * Reads one object from a serialized file and returns it only when its runtime class string
     * equals the requested class exactly, so a subclass instance or another type yields null. A
     * null stream yields null silently; I/O or class errors are reported and also yield null.
     * Being static synchronized, it shares the class lock with writeSerialized(), so a read never
     * overlaps a write made through this class.
     */
    synchronized private static <T extends Serializable> T readSerialized(Class<T> t, String path) {
        T result = null;
        ObjectInputStream stream = null;
        FileInputStream fis = null;
        try {
            fis = FileUtils.openInputStream(path);
            if (fis != null) {
                stream = new ObjectInputStream(fis);
                Object object = stream.readObject();
                if (TextUtils.equals(object.getClass().toString(), t.toString())) {
                    result = (T) object;
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            if (Macro.DEBUG) {
                e.printStackTrace();
            }
            ErrorAnalyzer.report(1805, e.getMessage());
        } finally {
            IOUtils.closeQuietly(stream);
            IOUtils.closeQuietly(fis);
        }
        return result;
    }

    /**
     * Parses the bundled category JSON and sorts it by sort value; a missing asset gives an empty
     * list, which loadCategories() still prefixes with the recommend category.
     */
    private List<ARMaterialCategroyList.ARMaterialCategroy> loadBuiltinCategories() {
        String json = readTextAsset("arcategory/builtin_category.json", true);
        if (json == null) {
            return new ArrayList<>();
        } else {
            Gson parser = new Gson();
            ARMaterialCategroyList data = parser.fromJson(json,
                    new TypeToken<ARMaterialCategroyList>() {}.getType());
            Collections.sort(data.getList(), (c1, c2) -> c1.getSort() - c2.getSort());
            return data.getList();
        }
    }

    /**
     * Creates the file if needed and replaces its contents with one serialized object; failures
     * are reported and swallowed, so callers get no signal.
     */
    synchronized private static void writeSerialized(Serializable obj, String path) {
        File file = new File(path);
        if (!file.exists()) {
            FileUtils.forceCreateFile(file);
        }
        ObjectOutputStream stream = null;
        try {
            stream = new ObjectOutputStream(new FileOutputStream(file));
            stream.writeObject(obj);
        } catch (IOException e) {
            if (Macro.DEBUG) {
                e.printStackTrace();
            }
            ErrorAnalyzer.report(1806, e.getMessage());
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * Builds a read-only snapshot of materials in the category, filtered by the category's cate
     * value: 1 and 2 need only a category match, 3 also needs live type 1, and any other value
     * yields an empty list. A null category gives the shared empty list.
     */
    public List<ARMaterial> getMaterialsByCategory(final ARMaterialCategroyList.ARMaterialCategroy category) {
        if (category == null) {
            return Collections.emptyList();
        } else {
            return Collections.unmodifiableList(new ArrayList<ARMaterial>() {
                {
                    final int cate = category.getId();
                    for (ARMaterial material : materials) {
                        switch (category.getCate()) {
                            case 1:
                            case 2:
                                if (material.matchesCategory(cate)) {
                                    add(material);
                                }
                                break;
                            case 3: {
                                if (material.matchesCategory(cate) && material.getLiveType() == 1) {
                                    add(material);
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The same placeholder instance fills every slot; a count of zero or less gives an empty list.
     */
    public static List<ARMaterial> createPlaceholders(int count) {
        List<ARMaterial> result = new ArrayList<>();
        PlaceholderMaterial material = new PlaceholderMaterial();
        for (int i = 0; i < count; ++i) {
            result.add(material);
        }
        return result;
    }

    /**
     * Keeps materials with the given live type in the category and puts those whose parent is the
     * given material first, then root materials; non-root materials of other parents are dropped.
     * Example: list order R1,A,R2,B with children A,B and roots R1,R2 yields A,B,R1,R2. category
     * must be non-null.
     */
    public List<ARMaterial> getCompatibleMaterials(ARMaterial material, int liveType, ARMaterialCategroyList.ARMaterialCategroy category) {
        final int cate = category.getId();
        final List<ARMaterial> exclusive = new ArrayList<>();
        final List<ARMaterial> general = new ArrayList<>();
        for (ARMaterial m : materials) {
            if (m.getLiveType() != liveType || !m.matchesCategory(cate)) {
                continue;
            }
            if (m.hasParent(material)) {
                exclusive.add(m);
            } else if (m.isRoot()) {
                general.add(m);
            }
        }
        return Collections.unmodifiableList(new ArrayList<ARMaterial>() {
            {
                addAll(exclusive);
                addAll(general);
            }
        });
    }

    /**
     * Snapshot of direct children only; a category id of 0 returns the same set as
     * getRootCategories(). category must be non-null.
     */
    public List<ARMaterialCategroyList.ARMaterialCategroy> getChildCategories(ARMaterialCategroyList.ARMaterialCategroy category) {
        final int cate = category.getId();
        return Collections.unmodifiableList(new ArrayList<ARMaterialCategroyList.ARMaterialCategroy>() {
            {
                for (ARMaterialCategroyList.ARMaterialCategroy c : categories) {
                    if (c.getParent() == cate) {
                        add(c);
                    }
                }
            }
        });
    }

    /**
     * The expanded flag comes from loadInfoList() checking pkg contents and from downloadPackage()
     * after extraction, so this lists materials with an unpacked package.
     */
    public List<ARMaterial> getPackageMaterials() {
        return Collections.unmodifiableList(new ArrayList<ARMaterial>() {
            {
                for (ARMaterial material : materials) {
                    if (material.isExpanded()) {
                        add(material);
                    }
                }
            }
        });
    }

    /**
     * Linear scan; codes of zero or less return null without scanning, so materials with negative
     * ids are never found here.
     */
    public ARMaterial findById(int materialCode) {
        if (materialCode > 0) {
            for (ARMaterial material : materials) {
                if (material.getId() == materialCode) {
                    return material;
                }
            }
        }
        return null;
    }

    /**
     * A null name resolves to the material's whole id folder, so this also removes info.ini, the
     * watermark and text pictures, not just pkg. The expanded flag is cleared only when deletion
     * succeeded.
     */
    public void deleteMaterialPackage(ARMaterial material) {
        String dir = getMaterialFilePath(material, null);
        if (FileUtils.delete(dir)) {
            material.setExpanded(false);
        }
    }

    /**
     * Id -100 must be a CustomPhotoMaterial, since it is cast and its photo path serves as the
     * package; id -101 gives an empty string; every other id uses its pkg folder.
     */
    public static String getPackageDir(ARMaterial material) {
        if (material.getId() == -100) {
            return ((CustomPhotoMaterial) material).getPhotoPath();
        } else if (material.getId() == -101) {
            return "";
        } else {
            return getMaterialFilePath(material, "pkg");
        }
    }

    /**
     * Built-in materials point at the bundled thumbnail asset named by id; others use the thumb
     * URL from the server record.
     */
    public static String getThumbnailUrl(ARMaterial material) {
        if (material.isBuiltIn()) {
            return "file:///android_asset/armaterial/thumb_" + material.getId();
        } else {
            return material.getThumb();
        }
    }

    /**
     * Returns the local path diffResources() downloads the watermark to, or null when the material
     * declares none; the file may not exist yet.
     */
    public static String getWatermarkPath(ARMaterial material) {
        return TextUtils.isEmpty(material.getWatermark()) ? null :
                getMaterialFilePath(material, "watermark");
    }

    /**
     * Runs on the shared executor and calls back on that thread, not the caller's. Reads
     * Voice/config.json inside the package folder from disk; a missing or unparsable file gives a
     * null path. Example: bgm_path "a.mp3" gives <pkg>/Voice/a.mp3; without bgm_path, bgm_id (0
     * when absent) is resolved through ARMusicManager.
     */
    public static void resolveBgmPath(final ARMaterial material, final IGetBGMCallback callback) {
        RxUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String voicePath = getPackageDir(material) + File.separator + "Voice";
                String jsonPath = voicePath + File.separator + "config.json";
                // inAsset is false here, so the path is read from disk and read errors are not
                // reported.
                String json = readTextAsset(jsonPath, false);
                if (json == null) {
                    callback.onBgmResult(material, null);
                    return;
                }

                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                } catch (JSONException e) {
                    if (Macro.DEBUG) {
                        e.printStackTrace();
                    }
                }
                if (object == null) {
                    callback.onBgmResult(material, null);
                    return;
                }

                String bgmPath = object.optString("bgm_path");
                String bgmFilePath;
                if (!TextUtils.isEmpty(bgmPath)) {
                    bgmFilePath = voicePath + File.separator + bgmPath;
                } else {
                    int bgmId = object.optInt("bgm_id");
                    bgmFilePath = ARMusicManager.getInstance().getMusicPath(bgmId);
                }
                callback.onBgmResult(material, bgmFilePath);
            }
        });
    }

    //单个素材的明细
    /**
     * Materials of the music partner show its logo while applied.
     */
    public static boolean isTaiheMaterial(ARMaterial material) {
        return material != null && material.isTaihe();
    }

    /**
     * Reads the stored info.ini copy; true only when it deserializes and that copy reports
     * isTaihe.
     */
    public static boolean isInfoValid(ARMaterial material) {
        ARMaterial result = readSerialized(ARMaterial.class, getMaterialFilePath(material, "info.ini"));
        return result != null && result.isTaihe();
    }

    /**
     * The index is bounds-checked and an empty picture URL gives null; the path uses the same
     * textpic_N name that diffResources() downloads to.
     */
    public static String getTextPicPath(ARMaterial material, int recommendIndex) {
        List<ARMaterialText> list = material.getRecommendInfo();
        if (recommendIndex < 0 || recommendIndex >= list.size() ||
                TextUtils.isEmpty(list.get(recommendIndex).getRecommendPic())) {
            return null;
        }

        return getMaterialFilePath(material, "textpic_" + recommendIndex);
    }

    /**
     * Pairs the two string arrays by index into texts without a picture; the size comes from the
     * first array, so the word array must be at least as long.
     */
    public List<ARMaterialText> loadMaterialTexts(Context context) {
        final Resources resources = context.getResources();
        final String[] texts = resources.getStringArray(R.array.material_text);
        final String[] padding = resources.getStringArray(R.array.material_text_word);
        final int size = texts.length;
        return Collections.unmodifiableList(new ArrayList<ARMaterialText>(size) {
            {
                for (int i = 0; i < size; ++i) {
                    String text = texts[i];
                    String word = padding[i];
                    ARMaterialText materialText = new ARMaterialText(text, word, null);
                    add(materialText);
                }
            }
        });
    }

    /**
     * Ids -100 and -101 never need an update. Otherwise one is needed when no info.ini copy can be
     * read, the package file URL changed, or any recommend picture or watermark is new, changed or
     * missing on disk.
     */
    public static boolean needsUpdate(ARMaterial material) {
        if (material.getId() == -100 ||
                material.getId() == -101) {
            return false;
        }
        ARMaterial localMaterial = readSerialized(ARMaterial.class, getMaterialFilePath(material, "info.ini"));
        return localMaterial == null || !TextUtils.equals(localMaterial.getFile(), material.getFile())
                || !CollectionUtil.isEmpty(diffResources(localMaterial, material));
    }

    /**
     * The callback receives the unpacked package path on success, "1" when the package arrived but
     * was rejected as incompatible, and "0" on any failure, including a missing remote record.
     * Remote and stored info are fetched in parallel and zipped into one params object.
     */
    public void download(ARMaterial material, ProgressListener progressListener, final IResultCallback<String> callback) {
        Observable.zip(
                fetchRemoteMaterial(material),
                loadLocalMaterial(material),
                (remoteResult, localMaterial) -> {
                    MaterialDownloadParams params = new MaterialDownloadParams();
                    params.remoteMaterial = remoteResult.isPresent() ? remoteResult.get() : null;
                    params.localMaterial = localMaterial.isPresent() ? localMaterial.get() : null;
                    params.callback = callback;
                    params.progressListener = progressListener;
                    return params;
                }
        ).flatMap((MaterialDownloadParams params) -> {
            // Without server info there is no URL to download, so the chain errors into the "0"
            // callback.
            if (params.remoteMaterial == null) {
                return Observable.error(new IllegalArgumentException("server bean is null"));
            } else {
                return Observable.just(params);
            }
        }).subscribeOn(
                Schedulers.io()
        ).observeOn(
                Schedulers.io()
        ).subscribe(
                (params) -> {
                    runDownload(params);
                },
                (e) -> {
                    if (Macro.DEBUG) {
                        BDLog.i(e);
                    }
                    callback.onResult("0");
                }
        );
    }

    /**
     * Built-in materials carry no download data locally, so their info is requested from the
     * server; any other material is already the server record and is wrapped as is.
     */
    private Observable<Optional<ARMaterial>> fetchRemoteMaterial(ARMaterial material) {
        if (material.isBuiltIn()) {
            return APIWrapper.getMaterialInfo(material.getId()).subscribeOn(
                   Schedulers.io()
           ).flatMap((BaseBean<ARMaterial> bean) -> {
                ARMaterial info = bean != null ? bean.data : null;
                return Observable.create((ObservableEmitter<Optional<ARMaterial>> e) -> {
                    e.onNext(Optional.ofNullable(info));
                });
            });
        } else {
            return Observable.just(Optional.ofNullable(material));
        }
    }

    /**
     * Built-in materials get no stored copy, so diffResources() treats all of their resources as
     * new.
     */
    private Observable<Optional<ARMaterial>> loadLocalMaterial(ARMaterial material) {
        return Observable.create((ObservableEmitter<Optional<ARMaterial>> e) -> {
            ARMaterial localMaterial = !material.isBuiltIn() ?
                    readSerialized(ARMaterial.class, getMaterialFilePath(material, "info.ini")) : null;
            e.onNext(Optional.ofNullable(localMaterial));
        });
    }

    /**
     * Expects exactly three reports: one from downloadChangedResources(), one from
     * downloadPackage() and one from prepareMusic(); the handler runs only when the third arrives.
     * Example: resources ok, package failed, music ok gives false and the callback gets "0".
     */
    private void runDownload(MaterialDownloadParams params) {
        final MaterialSubscription subscription = new MaterialSubscription();
        MaterialDownloadResult result = new MaterialDownloadResult(3, new IResultCallback() {
            @Override
            public void onResult(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean result) {
                synchronized (subscriptions) {
                    subscriptions.remove(subscription);
                }
                if (result) {
                    // info.ini is written only after every part succeeded, and it is what
                    // needsUpdate() and the next download compare against.
                    writeSerialized(params.remoteMaterial, getMaterialFilePath(params.remoteMaterial, "info.ini"));
                    String pkgDir = getMaterialFilePath(params.remoteMaterial, "pkg");
                    if (isPackageCompatable(pkgDir)) {
                        notifyResult(pkgDir);
                    } else {
                        //删除素材
                        materials.remove(params.remoteMaterial);
                        FileUtils.delete(pkgDir);
                        notifyResult("1");
                    }
                } else {
                    notifyResult("0");
                }
            }

            private void notifyResult(String errorCode) {
                // Once the subscription is cancelled, outcomes are dropped instead of delivered.
                if (!subscription.isUnsubscribed()) {
                    params.callback.onResult(errorCode);
                }
            }
        });

        subscription.add(downloadChangedResources(
                params.localMaterial, params.remoteMaterial, result::report));
        subscription.add(downloadPackage(
                params.remoteMaterial, params.progressListener, result::report));
        // The music part reports true unconditionally, so it cannot fail the download but still
        // has to finish before the result fires.
        ARMusicManager.getInstance().prepareMusic(params.remoteMaterial,
                (material -> result.report(true)));

        // Registered only after the downloads have started; cancelDownloads() can reach this
        // subscription from here on.
        synchronized (subscriptions) {
            subscriptions.add(subscription);
        }
    }

    /**
     * Deletes each stale file, then downloads all changed resources in parallel and reports once
     * through a counter sized to the item count. With nothing to fetch it reports true
     * synchronously and returns an empty subscription.
     */
    private MaterialSubscription downloadChangedResources(ARMaterial oldMaterial,
                                                          ARMaterial newMaterial,
                                                          IResultCallback<Boolean> callback) {
        final List<Pair<String, String>> resources = diffResources(oldMaterial, newMaterial);
        final MaterialSubscription subscription = new MaterialSubscription();
        if (CollectionUtil.isEmpty(resources)) {

            callback.onResult(true);
        } else {
            final MaterialDownloadResult result = new MaterialDownloadResult(
                    resources.size(), callback);
            for (Pair<String, String> item : resources) {
                String resourceUrl = item.first;
                String resourcePath = item.second;

                FileUtils.delete(resourcePath);
                ISubscription itemSubscription = new Downloader.Builder().setUrl(resourceUrl).
                        setTargetFile(new File(resourcePath)).build().
                        subscribe(new Callback<Downloader.Result>() {
                    @Override
                    public void onFail(int statusCode, String errorMsg) {
                        result.report(false);
                    }

                    @Override
                    public void onSuc(Downloader.Result downloadResult) {
                        // A finished transfer can still count as a failure through isSuccess().
                        result.report(downloadResult.isSuccess());
                    }
                });
                subscription.add(itemSubscription);
            }
        }
        return subscription;
    }

    /**
     * Clears any previous zip and unpacked folder, downloads into pkg_temp and unpacks into pkg;
     * extractZip returning -1 counts as failure. The temp zip is removed only on success.
     */
    private ISubscription downloadPackage(final ARMaterial material,
                                          ProgressListener listener,
                                          final IResultCallback<Boolean> callback) {
        String zip = getMaterialFilePath(material, "pkg_temp");
        String dir = getMaterialFilePath(material, "pkg");
        final File in = new File(zip);
        final File out = new File(dir);
        FileUtils.delete(in);
        FileUtils.delete(out);
        return new Downloader.Builder().setUrl(material.getFile()).setTargetFile(new File(zip)).
                setProgressListener(listener).build().subscribe(new Callback<Downloader.Result>() {
            @Override
            public void onFail(int statusCode, String errorMsg) {
                callback.onResult(false);
            }

            @Override
            public void onSuc(Downloader.Result result) {
                if (result.isSuccess() && ZipUtil.extractZip(in, out) != -1) {
                    material.setExpanded(true);
                    FileUtils.delete(zip);
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Lists (url, local path) pairs to fetch. A recommend picture at index j is needed when the
     * server URL is non-empty and the stored entry at j is absent, differs, or its textpic_j file
     * is missing; the watermark follows the same rule. Example: stored [a,b], server [a,c,d],
     * textpic_0 present: fetch c to textpic_1 and d to textpic_2.
     */
    private static List<Pair<String, String>> diffResources(ARMaterial localMaterial, ARMaterial serverMaterial) {
        List<Pair<String, String>> resources = new LinkedList<>();

        List<ARMaterialText> localItems = localMaterial == null ?
                Collections.emptyList() : localMaterial.getRecommendInfo();
        List<ARMaterialText> serverItems = serverMaterial.getRecommendInfo();
        for (int j = 0; j < serverItems.size(); j++) {
            String resourcePath = getMaterialFilePath(serverMaterial, "textpic_" + j);
            boolean shouldDownloadRecommand = false;
            if (j < localItems.size()) {
                String localRecommand = localItems.get(j).getRecommendPic();
                String serverRecommand = serverItems.get(j).getRecommendPic();
                if (!TextUtils.isEmpty(serverRecommand) &&
                        (!TextUtils.equals(localRecommand, serverRecommand) ||
                                !FileUtils.fileExists(resourcePath))) {
                    shouldDownloadRecommand = true;
                }
            } else {
                if (!TextUtils.isEmpty(serverItems.get(j).getRecommendPic())) {
                    shouldDownloadRecommand = true;
                }
            }
            if (shouldDownloadRecommand) {
                String resourceUrl = serverItems.get(j).getRecommendPic();
                Pair<String, String> resource = new Pair<>(resourceUrl, resourcePath);
                resources.add(resource);
            }
        }

        String resourcePath = getMaterialFilePath(serverMaterial, "watermark");
        String resourceUrl = serverMaterial.getWatermark();
        if (!TextUtils.isEmpty(resourceUrl) &&
                (localMaterial == null ||
                        !TextUtils.equals(localMaterial.getWatermark(), serverMaterial.getWatermark()) ||
                        !FileUtils.fileExists(resourcePath))) {
            Pair<String, String> resource = new Pair<>(resourceUrl, resourcePath);
            resources.add(resource);
        }
        return  resources;
    }

    /**
     * Cancels each running download; entries stay in the list, since only the result handler
     * removes them.
     */
    public void cancelDownloads() {
        synchronized (subscriptions) {
            for (ISubscription subscription : subscriptions) {
                subscription.unsubscribe();
            }
        }
    }

    /**
     * Bundled material list; a missing asset gives an empty list, while an empty parsed list is
     * reported but still returned.
     */
    private List<ARMaterial> loadBuiltinMaterials() {
        String json = readTextAsset("armaterial/builtin_material.json", true);
        List<ARMaterial> result = null;
        if (json == null) {
            result = Collections.emptyList();
        } else {
            Gson parser = new Gson();
            result = parser.fromJson(json, new TypeToken<LinkedList<ARMaterial>>() {}.getType());
            if (CollectionUtil.isEmpty(result)) {
                ErrorAnalyzer.report(1802,
                        "no built in armaterials");
            }
        }
        return result;
    }

    /**
     * Reads text from the app assets or, when inAsset is false, from a file path. Lines are joined
     * without separators, which suits JSON. Returns null on missing input or read error; only
     * asset errors are reported.
     */
    private static String readTextAsset(String path, boolean inAsset) {
        InputStream in = null;
        if (inAsset) {
            in = FileUtils.openAsset(ImeBaseGlobal.getAppContext(), path);
        } else {
            boolean exist = new File(path).exists();
            in = exist ? FileUtils.openInputStream(path) : null;
        }

        if (in == null) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            InputStreamReader io = null;
            BufferedReader reader = null;
            try {
                io = new InputStreamReader(in);
                reader = new BufferedReader(io);
                String current = null;
                while ((current = reader.readLine()) != null) {
                    builder.append(current);
                }
            } catch (IOException e) {
                if (Macro.DEBUG) {
                    BDLog.i(e);
                }
                if (inAsset) {
                    ErrorAnalyzer.report(1800, e.getMessage());
                }
                return null;
            } finally {
                IOUtils.closeQuietly(reader);
                IOUtils.closeQuietly(io);
            }
            return builder.toString();
        }
    }

    /**
     * First makes sure a performance result is stored, fetching one when the stored version is not
     * positive, then gets the server timestamp and continues only if it is positive and newer than
     * the stored one. Material list since that time and category list are then fetched together,
     * and both must be non-empty before anything is saved. Example: server 1000 with stored -1
     * proceeds; stored 1000 stops at the filter.
     */
    public static void checkUpdate(final IResultCallback<Boolean> callback) {
        Observable.just(
                PerformanceUtil.getPerformanceVersion()
        ).flatMap((Long v) ->{
            long version = v.longValue();
            return version > 0 ? APIWrapper.getLastTimestamp() : PerformanceUtil.fetchPerformance(0L).flatMap(
                    (PerformanceUtil.PerformanceResult result) -> {
                        PerformanceUtil.saveResult(result);
                        return APIWrapper.getLastTimestamp();
                    }
            );
        }).flatMap((BaseBean<ARMaterialUpdateTimeBean> timeStamp) -> {
            // A missing timestamp becomes Long.MIN_VALUE, which the next filter drops as not
            // positive.
            long lastUpdate = timeStamp != null && timeStamp.data != null ? timeStamp.data.getTimeStamp() : Long.MIN_VALUE;
            return Observable.just(lastUpdate);
        }).filter((Long timeStamp) -> {
            long lastTimestamp = timeStamp.longValue();
            long localTimeStamp = PreferenceManager.mmkvPreference.getLong(
                    "ar_material_last_update_time", -1L);
            return lastTimestamp > 0 && localTimeStamp < lastTimestamp;
        }).flatMap((Long timeStamp) -> {
            return Observable.zip(
                    fetchMaterialList(timeStamp.longValue()),
                    fetchCategoryList(),
                    (materialResult, categoryResult) -> {
                        UpdateResult result = new UpdateResult();
                        result.timestamp = timeStamp;
                        result.infoList = materialResult.isPresent() ? materialResult.get() : null;
                        result.categoryList = categoryResult.isPresent() ? categoryResult.get() : null;
                        return result;
                    }
            );
        }).filter(
                (UpdateResult result) -> {
                    return result.infoList != null && !CollectionUtil.isEmpty(result.infoList.getList()) &&
                            result.categoryList != null && !CollectionUtil.isEmpty(result.categoryList.getList());
                }
        ).subscribeOn(
                Schedulers.io()
        ).observeOn(
                Schedulers.io()
        ).subscribe(
                (result) -> {
                    // Writes the same two files that loadCategories() and loadInfoList() read; the
                    // running manager is untouched.
                    saveUpdateState(result.timestamp);
                    writeSerialized(result.categoryList, getArmaterialPath("category.ini"));
                    writeSerialized(result.infoList, getArmaterialPath("infolist.ini"));
                },
                (e) -> {
                    if (Macro.DEBUG) {
                        BDLog.i(e);
                    }
                    if (callback != null) {
                        callback.onResult(false);
                    }
                },
                () -> {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
        );
    }

    public void setCustomPhotoMaterial(CustomPhotoMaterial material) {
        customPhotoRef = new SoftReference<>(material);
    }

    public CustomPhotoMaterial getCustomPhotoMaterial() {
        return customPhotoRef == null ? null : customPhotoRef.get();
    }

    /**
     * A null bean or null data becomes an empty Optional, which the later filter in checkUpdate()
     * rejects.
     */
    private static Observable<Optional<ARMaterialList>> fetchMaterialList(final long lastTime) {
        return APIWrapper.getMaterialList(lastTime, true).flatMap((BaseBean<List<ARMaterial>> beanResult) -> {
            List<ARMaterial> result = beanResult == null ? null : beanResult.data;
            return Observable.just(Optional.ofNullable(result == null ? null : new ARMaterialList(result)));
        });
    }

    private static Observable<Optional<ARMaterialCategroyList>> fetchCategoryList() {
        return APIWrapper.getCategoryList().flatMap((BaseBean<ARMaterialCategroyList> beanResult) -> {
            ARMaterialCategroyList categoryResult = beanResult == null ? null : beanResult.data;
            return Observable.just(Optional.ofNullable(categoryResult));
        });
    }

    /**
     * Stores the timestamp the next checkUpdate() compares with, sets the download and update
     * flags, writes 2 and 0 to the last AR index and page keys, and applies all edits together.
     */
    private static void saveUpdateState(long timeStamp) {
        PreferenceManager.mmkvPreference.putBoolean("ar_material_has_download", true);
        PreferenceManager.mmkvPreference.putLong("ar_material_last_update_time", timeStamp);
        PreferenceManager.mmkvPreference.putBoolean("ar_material_has_update", true);
        PreferenceManager.mmkvPreference.putInt("emoji_last_ar_index", 2);
        PreferenceManager.mmkvPreference.putInt("emoji_last_ar_page", 0);
        PreferenceManager.mmkvPreference.apply();
    }

    /**
     * Refreshes each stored material's expanded flag from its pkg folder; expanded packages
     * failing the compatibility check lose their whole folder and are dropped from the list.
     * Returns null when infolist.ini is unreadable.
     */
    private synchronized ARMaterialList loadInfoList() {
        ARMaterialList infoList = readSerialized(ARMaterialList.class, getArmaterialPath("infolist.ini"));
        if (infoList != null && !CollectionUtil.isEmpty(infoList.getList())) {
            Iterator<ARMaterial> iterator = infoList.getList().iterator();
            while (iterator.hasNext()) {
                ARMaterial material = iterator.next();
                boolean expanded = hasPackageContent(material);
                material.setExpanded(expanded);
                if (material.isExpanded() && !isPackageCompatable(getPackageDir(material))) {
                    deleteMaterialPackage(material);
                    iterator.remove();
                }
            }
        }
        return infoList;
    }

    /**
     * True only for a readable directory with at least one entry.
     */
    private boolean hasPackageContent(ARMaterial material) {
        String path = getMaterialFilePath(material, "pkg");
        File folder = new File(path);
        boolean exist = folder.exists();
        boolean read = folder.canRead();
        boolean directory = folder.isDirectory();
        return exist && read && directory && !CollectionUtil.isArrayEmpty(folder.list());
    }

    /**
     * A null name gives the base folder itself.
     */
    private static String getArmaterialPath(String name) {
        String dir = FilesManager.getInstance().getDirPath("armaterial");
        return dir + (name == null ? "" : File.separator + name);
    }

    private static String getMaterialFilePath(ARMaterial material, String name) {
        return getArmaterialPath(String.valueOf(material.getId())) +
                (name == null ? "" : File.separator + name);
    }

    private static boolean isPackageCompatable(String dirPath) {
        return ARCamera.isPackageCompatable(dirPath);
    }

    /**
     * Fires its callback once when the countdown reaches zero, with true only if every report was
     * true. Example: total 3, reports true, false, true call back false on the third. Reports
     * beyond the total push the count negative and fire nothing.
     */
    static class MaterialDownloadResult {
        private final AtomicInteger pendingCount;
        private final AtomicBoolean allSucceeded;
        private final IResultCallback<Boolean> callback;

        public MaterialDownloadResult(int totalCount, IResultCallback<Boolean> callback) {
            pendingCount = new AtomicInteger(totalCount);
            allSucceeded = new AtomicBoolean(true);
            this.callback = callback;
        }

        public void report(boolean result) {
            if (!result) {
                allSucceeded.set(false);
            }
            int count = pendingCount.decrementAndGet();
            if (count == 0) {
                callback.onResult(allSucceeded.get());
            }
        }
    }

    /**
     * Groups child subscriptions so one unsubscribe() cancels them all; the children list itself
     * is not synchronized.
     */
    static class MaterialSubscription implements ISubscription {

        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        private final List<ISubscription> subscriptions = new ArrayList<>();

        public MaterialSubscription() {
        }

        /**
         * Children are cancelled before the flag is set; isUnsubscribed() is what keeps results from
         * reaching the caller.
         */
        @Override
        public void unsubscribe() {
            for (ISubscription subscription : subscriptions) {
                subscription.unsubscribe();
            }
            cancelled.set(true);
        }

        @Override
        public boolean isUnsubscribed() {
            return cancelled.get();
        }

        public void add(ISubscription subscription) {
            subscriptions.add(subscription);
        }
    }

    /**
     * Carries the zipped checkUpdate() results; timestamp starts at Long.MIN_VALUE.
     */
    static class UpdateResult {
        long timestamp = Long.MIN_VALUE;
        ARMaterialList infoList;
        ARMaterialCategroyList categoryList;

        private UpdateResult() {
        }
    }

    /**
     * Inner holder passed from the zip in download() through the null check to runDownload().
     */
    class MaterialDownloadParams {
        ARMaterial localMaterial;
        ARMaterial remoteMaterial;
        IResultCallback<String> callback;
        ProgressListener progressListener;

        private MaterialDownloadParams() {
        }
    }
}
