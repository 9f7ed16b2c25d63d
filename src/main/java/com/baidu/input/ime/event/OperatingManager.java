/*
 * Persists and serves operating beans. Each bean is serialized to a file named by its id under the
 * ".events" directory, with up to two image files beside it, and an id-keyed SparseArray mirrors
 * them in memory. The singleton loads every stored bean on construction. updateBeans then merges a
 * fresh list: it adds or replaces beans, fetches their images, drops beans of the same native
 * class that are absent from the list, notifies the single change listener, sets global flags and
 * prunes cached skin tokens. getBeans filters by type, removes expired beans as a side effect and
 * returns a priority-sorted list; the static lock guards the array on these paths.
 */
package com.baidu.input.ime.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.pub.Global;
import com.baidu.input.search.SearchUtils;
import com.baidu.input.theme.ThemeArranger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OperatingManager {

    private static volatile OperatingManager instance;

    /**
     * Keyed by bean id; reads and writes in this class take the static lock, except inside
     * removeBean, which takes none itself.
     */
    private final SparseArray<OperatingBean> beans;

    private final static Object lock = new Object();

    private IOperatingChangedListener changedListener;

    private OperatingManager() {
        beans = new SparseArray<>();
        synchronized (lock) {
            loadBeans();
        }
    }

    public static OperatingManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new OperatingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Ensures the ".events" directory exists, replacing a plain file of that name with a
     * directory, then builds a path by type. For example, with id 7, type 1 gives dir/7, type 2
     * gives dir/7 plus the image extension, and type 3 gives dir/7X plus the same extension. Type
     * 0 returns the directory itself, and any other type returns null.
     */
    public static final String getBeanPath(byte type, int id) {
        String filePath = FilesManager.getInstance().getFilePath(".events");

        final File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        } else if (!file.isDirectory()) {
            file.delete();
            file.mkdir();
        }
        // 0：目录，1：数据文件，2：第一张图片，3：第二张图片
        switch (type) {
            case 0:
                break;
            case 1:
                filePath += File.separator + id;
                break;
            case 2:
                filePath += (File.separator + id + SkinPathUtil.exts[4]);
                break;
            case 3:
                filePath += (File.separator + id + "X" + SkinPathUtil.exts[4]);
                break;
            default:
                filePath = null;
                break;
        }
        return filePath;
    }

    /**
     * Adds before removing, so that removeBeansNotIn can compare against the merged set and the
     * listener sees the final state. With a null or empty list nothing is added, and every stored
     * bean of the given native class is removed.
     */
    public final void updateBeans(Context context, List<OperatingBean> values, boolean isNative) {
        if (values != null && values.size() != 0) {
            for (int i = 0; i < values.size(); i++) {
                OperatingBean bean = values.get(i);
                addBean(context, bean);
            }
        }
        removeBeansNotIn(values, isNative);
        notifyChanged();

        // 为开关逻辑更新赋值的全局变量
        updateGlobalFlags();
        // 修剪皮肤token
        pruneSkinTokens();
    }

    /**
     * Status 0 means nothing to save, 1 means the bean is saved and may refresh its images, and 2
     * means a new bean. For an existing id: if the incoming bean has expired, the bean is removed
     * and status stays 0. If priority and times[1] both match, the bean is refetched only when
     * either image file is missing. Otherwise the stored bean is replaced, but its images are
     * refetched only when times[1] differs.
     */
    private final void addBean(Context context, OperatingBean bean) {
        int status = 0; // START 0,DOWNLOAD 1,ADD 2,

        boolean changeStartTime = false;
        synchronized (lock) {
            if (beans.indexOfKey(bean.getId()) >= 0) {
                OperatingBean db = beans.get(bean.getId());
                // It is the incoming bean's times[2] that decides expiry here, not the stored one.
                if (isExpired(bean.getTimes()[2])) {
                    removeBean(bean.getId());
                } else if (db.getPriority() == bean.getPriority()
                        && bean.getTimes()[1] == db.getTimes()[1]) {
                    String imgPath = getBeanPath((byte) 2,
                            bean.getId());
                    File img = new File(imgPath);

                    String imgPath_X = getBeanPath((byte) 3,
                            bean.getId());
                    File img_X = new File(imgPath_X);

                    if (img.exists() && img_X.exists()) {
                        // do nothing
                    } else {
                        changeStartTime = true;
                        status = 1;
                    }
                } else {
                    changeStartTime = bean.getTimes()[1] != db.getTimes()[1];
                    beans.put(bean.getId(), bean);
                    status = 1;
                }
            } else {
                beans.append(bean.getId(), bean);
                status = 2;
            }
        }

        // File writes and downloads run after the lock is released, so other threads are not held
        // up by I/O.
        if (status > 0) {
            saveBean(bean);
            if (status == 2 || changeStartTime) {
                // 下载第一张图片
                String icon_url = getPrimaryUrl(bean);
                // Type-2 beans with draw type 1 use the back URL for both image files instead of
                // the icon URLs.
                if (2 == bean.getType()
                        && 1 == bean.getDrawType()) {
                    icon_url = bean.getBackUrl();
                }
                String icon_path = getBeanPath((byte) 2,
                        bean.getId());
                // 首先删除原来的图片，然后下载新的图片
                FileUtils.delete(new File(icon_path));

                // Web URLs are downloaded asynchronously with no subscriber callback. Anything
                // else is read as an asset path and copied synchronously, which is skipped when no
                // context is given.
                if (SearchUtils.isWebUrl(icon_url)) {
                    new Downloader.Builder().setUrl(icon_url)
                            .setTargetFile(new File(icon_path))
                            .build().subscribe(null);
                } else {
                    if(context != null) {
                        SysIO.writeFile(icon_path, AssetsManager.readAsset(context, icon_url));
                    }
                }

                // 下载第二张图片
                String icon_url_x = getSecondaryUrl(bean);
                if (2 == bean.getType()
                        && 1 == bean.getDrawType()) {
                    icon_url_x = bean.getBackUrl();
                }
                String icon_path_x = getBeanPath((byte) 3,
                        bean.getId());
                // 首先删除原来的图片，然后下载新的图片
                FileUtils.delete(new File(icon_path_x));
                if (SearchUtils.isWebUrl(icon_url_x)) {
                    new Downloader.Builder().setUrl(icon_url_x)
                            .setTargetFile(new File(icon_path_x))
                            .build().subscribe(null);
                } else {
                    if(context != null) {
                        SysIO.writeFile(icon_path_x, AssetsManager.readAsset(context, icon_url_x));
                    }
                }
                // 下载其他的图片

                String url = getExtraUrl(bean);
                String urlPath = getBeanPath((byte) 2,
                        bean.getId());
                if (SearchUtils.isWebUrl(url)) {
                    // 首先删除原来的图片，然后下载新的图片
                    FileUtils.delete(new File(urlPath));
                    new Downloader.Builder().setUrl(url)
                            .setTargetFile(new File(urlPath))
                            .build().subscribe(null);
                }
            }
        }

    }

    /**
     * Collects the ids of started type-1 beans into comma lists by menu show type, walking from
     * the end. For example, ids 5 then 9 with show type 1 give "9,5," and then "9,5" once the
     * trailing comma is cut. The two flags are only ever set to true here, never cleared.
     */
    private void updateGlobalFlags() {
        StringBuilder idsBeingShow = new StringBuilder();
        StringBuilder idsLatest = new StringBuilder();
        StringBuilder idsUpdated = new StringBuilder();
        List<OperatingBean> beans = getBeans(1);
        if (beans != null && beans.size() > 0) {
            for (int i = beans.size() - 1; i >= 0; --i) {
                switch (beans.get(i).getMenuShowType()) {
                    case 0:
                        idsBeingShow.append(beans.get(i).getId());
                        idsBeingShow.append(",");
                        break;
                    case 1:
                        idsLatest.append(beans.get(i).getId());
                        idsLatest.append(",");
                        break;
                    case 2:
                        idsUpdated.append(beans.get(i).getId());
                        idsUpdated.append(",");
                        break;
                }
            }
        }
        String beingShowIDs = idsBeingShow.toString();
        if (beingShowIDs != null && !beingShowIDs.equals("")) {
            beingShowIDs = beingShowIDs.substring(0, beingShowIDs.lastIndexOf(","));
        }
        String latestIDs = idsLatest.toString();
        if (latestIDs != null && !latestIDs.equals("")) {
            latestIDs = latestIDs.substring(0, latestIDs.lastIndexOf(","));
        }
        String updatedIDs = idsUpdated.toString();
        if (updatedIDs != null && !updatedIDs.equals("")) {
            updatedIDs = updatedIDs.substring(0, updatedIDs.lastIndexOf(","));
        }
        if (updatedIDs != null && !updatedIDs.equals("")) {
            Global.option.setFlag(2898, true);
        }
        if (latestIDs != null && !latestIDs.equals("")) {
            Global.option.setFlag(2899, true);
        }
    }

    /**
     * Keeps only those cached tokens that some started type-1 bean still lists. For example,
     * cached "a,b," splits into a and b; if only b is valid, "b," is stored. An empty result is
     * stored as null, and nothing is done when no tokens are cached.
     */
    private void pruneSkinTokens() {
        String key = "skin_operating_tokens";
        String cachedTokens = PreferenceManager.mmkvPreference.getString(key, null);
        if (cachedTokens == null) {
            return;
        }

        List<OperatingBean> operatingBeans = getBeans(1);
        if (operatingBeans == null) {
            PreferenceManager.mmkvPreference.putString(key, null).apply();
            return;
        }
        List<String> validTokens = new ArrayList<>();
        for (OperatingBean bean : operatingBeans) {
            final ArrayList<String> skins = bean.getSkinToken();
            if (skins != null) {
                for (String skin : skins) {
                    validTokens.add(skin);
                }
            }
        }

        String[] tokens = cachedTokens.split(",");
        List<String> afterPrune = new ArrayList<>();
        for (String token : tokens) {
            afterPrune.add(token);
        }
        // Walks backwards so that remove(i) does not shift elements that have not yet been
        // checked.
        for (int i = afterPrune.size() - 1; i >= 0; --i) {
            if (!validTokens.contains(afterPrune.get(i))) {
                afterPrune.remove(i);
            }
        }

        String toValue;
        if (afterPrune.size() == 0) {
            toValue = null;
        } else {
            tokens = afterPrune.toArray(new String[0]);
            StringBuilder stringBuilder = new StringBuilder();
            for (String token : tokens) {
                stringBuilder.append(token).append(",");
            }
            toValue = stringBuilder.toString();
        }
        PreferenceManager.mmkvPreference.putString(key, toValue);
    }

    /**
     * Type-1 beans keep their icons in arrays, of which only the first entry is used.
     */
    private String getPrimaryUrl(OperatingBean bean) {
        int type = bean.getType();
        if (type == 1) {
            return bean.getIconUrls()[0];
        } else {
            return bean.getIconUrl();
        }
    }

    private String getSecondaryUrl(OperatingBean bean) {
        int type = bean.getType();
        if (type == 1) {
            return bean.getIconXUrls()[0];
        } else {
            return bean.getIconXUrl();
        }
    }

    private String getExtraUrl(OperatingBean bean) {
        int type = bean.getType();
        if (type == 3) {
            return bean.getBannerUrl();
        } else {
            return null;
        }
    }

    /**
     * Type 1 additionally requires times[0] to have been reached. The list is sorted by the
     * priority comparator after the lock is released, and is a new list on each call.
     */
    public final List<OperatingBean> getBeans(int type) {
        List<OperatingBean> result = null;
        if (beans != null) {
            result = new ArrayList<>();

            synchronized (lock) {
                for (int j = 0; j < beans.size(); j++) {
                    int key = beans.keyAt(j);
                    OperatingBean value = beans.get(key);
                    if (isExpired(value.getTimes()[2])) {
                        removeBean(key);
                        // Removing a key shifts later entries down one slot, so j-- makes the loop
                        // revisit the same index.
                        j--;
                    } else if (type == value.getType()) {
                        if (1 == type) {
                            if (isStarted(value.getTimes()[0])) {
                                result.add(beans.get(key));
                            }
                        } else {
                            result.add(beans.get(key));
                        }
                    }
                }
            }
            Collections.sort(result, OperatingBean.PRIORITY_COMPARATOR);
        }
        return result;
    }

    /**
     * Both checks work in whole seconds. With time 1000 and a clock of 1000.5 s, 1000/1000 gives
     * 1000, so the bean is not yet expired but has already started, since equality counts as
     * started.
     */
    public final boolean isExpired(long time) {
        return time < System.currentTimeMillis() / 1000;
    }

    public final boolean isStarted(long time) {
        return time <= System.currentTimeMillis() / 1000;
    }

    /**
     * Deletes the data file and the first image only. It takes no lock, so callers that share the
     * array hold it themselves.
     */
    public final void removeBean(int key) {
        beans.remove(key);

        String dataPath = getBeanPath((byte) 1, key);

        File tmpFile = new File(dataPath);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        String bigPicPath = getBeanPath((byte) 2, key);
        tmpFile = new File(bigPicPath);

        if (tmpFile.exists()) {
            tmpFile.delete();
        }

    }

    /**
     * Ids up to and including 100 count as native.
     */
    public static boolean isNative(int beanId) {
        return beanId <= 100;
    }

    private final void removeBeansNotIn(List<OperatingBean> beans, boolean isNative) {
        synchronized (lock) {
            for (int i = this.beans.size() - 1; i >= 0; i--) {
                int key = this.beans.keyAt(i);
                OperatingBean bean = this.beans.get(key);
                // The negated XOR is true when the bean's native class matches the flag, so a
                // native update removes only native beans and a non-native update removes only
                // non-native ones. Membership relies on OperatingBean.equals.
                if (!(isNative ^ isNative(bean.getId()))) {
                    if (beans == null || !beans.contains(bean)) {
                        removeBean(key);
                    }
                }
            }
        }
    }

    /**
     * Overwrites the bean's data file; any I/O failure is silently ignored, leaving the in-memory
     * copy unsaved.
     */
    private final void saveBean(OperatingBean value) {
        ObjectOutputStream out = null;
        String path = getBeanPath((byte) 1, value.getId());
        File file = new File(path);
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(value);
        } catch (FileNotFoundException e) {} catch (IOException e) {} finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Only names without a dot are parsed as ids, which skips the image files because they carry
     * an extension. A file that fails to deserialize has its data and first image deleted.
     */
    private final void loadBeans() {
        String path = getBeanPath((byte) 0, 0);
        String[] files = new File(path).list();
        if (files != null) {
            int newKey = -1;
            for (int i = 0; i < files.length; i++) {
                if (files[i].indexOf('.') == -1) {
                    try {
                        newKey = Integer.valueOf(files[i]);
                    } catch (NumberFormatException e) {
                    }
                    if (newKey != -1) {
                        File file = new File(
                                getBeanPath((byte) 1, newKey));
                        ObjectInputStream in = null;
                        try {
                            in = new ObjectInputStream(new FileInputStream(file));
                            OperatingBean value = (OperatingBean) in.readObject();
                            beans.append(newKey, value);
                        } catch (Exception e) {
                            removeBean(newKey);
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {}
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the listener on the calling thread, outside the lock.
     */
    public void notifyChanged() {
        if (changedListener != null) {
            changedListener.onChanged();
        }
    }

    public void setChangedListener(
            IOperatingChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    public interface IOperatingChangedListener {
        void onChanged();
    }

	/**
	 * Matches when the key contains any keyword of a type-3 bean; for example, "good night"
	 * matches the keyword "night". The bean is returned only when its first image file exists, and
	 * beans are tried in priority order.
	 */
	public OperatingBean findBeanByKeyword(String key) {
		List<OperatingBean> beans = OperatingManager.getInstance().getBeans(3);
		if (CollectionUtil.isEmpty(beans)) {
			return null;
		}
		for (OperatingBean operatingBean : beans) {
			String[] keywords = operatingBean.getCandidateWord().split("[|,]+");
			for (String k : keywords) {
				if (key.contains(k)) {
					String path = getBeanPath((byte) 2, operatingBean.getId());
					if (!TextUtils.isEmpty(path)) {
						File file = new File(path);
						if (file.exists()) {
							return operatingBean;
						}
					}
				}
			}
		}
		return null;
	}

    /**
     * True when any started type-1 bean lists the current theme name among its skin tokens.
     */
    public boolean isCurrentThemeOperating() {
        List<OperatingBean> beans = OperatingManager.getInstance()
                .getBeans(1);
        if (beans != null) {
            for (OperatingBean bean : beans) {
                final ArrayList<String> tokens = bean.getSkinToken();
                if (tokens != null) {
                    boolean found = tokens.contains(ThemeArranger.getCurrentThemeName());
                    if (found) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
