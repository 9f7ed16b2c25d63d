/*
 * Keeps the input method's server-pushed notifications in one shared list, persists them to a text
 * file and applies each server reply to that list and to many option and preference values. The
 * list's first FIXED_SLOT_COUNT entries are fixed slots: slot 0 holds the type 16 entry and slot 1
 * the type 10 one, and every later entry is a common entry. The common entries feed the visible
 * and unread lists that refreshVisible rebuilds. load must run before the getters return data. A
 * reply goes through parseAndApply in this order: parse, apply settings, record, filter, add,
 * prune, trim, save, then refresh. While mParsing is set, the read methods return null or -1.
 * Entries that carry a download link are fetched by DownloadSilent and installed by one of the
 * Runnable classes.
 */
package com.baidu.input.noti;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.LabelRecorder;
import okhttp3.ResponseBody;
import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.front.floatwindow.FloatWindowConfig;
import com.baidu.input.ime.inputtype.InputTypeManager;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.ime.searchservice.card.CardManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.IconManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.manager.TabMsgInfoManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.DownloadHotwordsListReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.UpgradeWordReq;
import com.baidu.input.network.function.DownloadSilent;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.network.task.WrapLinkerTask;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.notification.ImeNotiManager;
import com.baidu.input.notification.ad.AdStyleNotiConfig;
import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.ReplaceRunner;
import com.baidu.input.tab.TabIndex;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input.update.ImeUpdateCheckUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used only as the singleton from getInstance. A public index counts common entries only, so
 * public index 0 is list index FIXED_SLOT_COUNT.
 */
public final class NotificationArranger {
    /**
     * Volatile so that the unsynchronized first check in getInstance never sees a partly built
     * instance.
     */
    private static volatile NotificationArranger sInstance;

    private NotificationArranger() {
        // The two null placeholders reserve the fixed slots, so that set(0) and set(1) in
        // addNotification always have an element to replace.
        mNotifications.add(0, null);
        mNotifications.add(1, null);
        mContext = Global.getAppContext();
        // The notification file sits in the "noti" directory, and downloaded html content sits in
        // its ".html" subdirectory.
        mNotiDir = FilesManager.getInstance().getDirPath("noti") + "/";
        mHtmlDir = mNotiDir + ".html/";
        mNotiFile = new File(mNotiDir, NOTIFICATIONS_FILE);
    }

    /**
     * Double-checked locking: the lock is only taken while no instance exists yet.
     */
    public static NotificationArranger getInstance() {
        if (sInstance == null) {
            synchronized (NotificationArranger.class) {
                if (sInstance == null) {
                    sInstance = new NotificationArranger();
                }
            }
        }
        return sInstance;
    }

    public void load() {
        // This outer mLoaded check skips the lock listener and the monitor once loading has
        // succeeded. doLoad checks the flag again under the monitor, so two racing callers load
        // only once.
        if (!mLoaded) {
            if (mLockListener != null) {
                mLockListener.lockOn();
            }
            synchronized (this) {
                doLoad();
            }
            if (mLockListener != null) {
                mLockListener.lockOff();
            }
        }
    }

    /**
     * If storage is not ready, mLoaded stays false and a later load tries again. A new latch is
     * created on each try and is only counted down on success, so until then isReady waits out its
     * 300 ms.
     */
    private void doLoad() {
        if (!mLoaded) {
            mLoadLatch = new CountDownLatch(1);
            SysInfo.checkSdcard(mContext);
            if (Global.sdcardReady) {
                File dir = new File(mNotiDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File htmlDir = new File(mHtmlDir);
                if (!htmlDir.exists()) {
                    htmlDir.mkdirs();
                }

                try {
                    String path = FilesManager.getInstance().getSdcardPath("noti");
                    File file = new File(path, NOTIFICATIONS_FILE);
                    // On the first run, read and remove the notifications file from the old location.
                    boolean first = !Global.option.getFlag(2842);
                    if (first) {
                        Global.option.setFlag(2842, true);
                    }
                    if (first && file.exists() && file.canRead()) {
                        loadFromFile(file);
                        file.delete();
                    } else {
                        loadFromFile(mNotiFile);
                    }
                } catch (StoragePermissionException e) {
                    loadFromFile(mNotiFile);
                }

                // When option 1834 is 1, the fixed type 16 entry is marked read, the option is
                // reset to 0 and the current time is stored as the soft time. An IOException from
                // the record only skips the time.
                if (Global.option.getValue(1834) == 1) {
                    NotificationInfo info = mNotifications.get(0);
                    if (info != null) {
                        info.read();
                    }
                    Global.option.setByte(1834, 0);
                    try {
                        NotificationRecord.getInstance()
                                .setSoftTime(System.currentTimeMillis());
                    } catch (IOException e) {

                    }
                }
                // mLoaded is set before the latch opens, so a thread woken in isReady already sees
                // the list as loaded.
                mLoaded = true;
                mLoadLatch.countDown();
            }
        }
    }

    /**
     * Each non-empty line is parsed on its own and added unsorted at the front of the common part.
     * Because writeList writes from the end of the list back to slot 0, the front insertion
     * restores the original order. For example, common entries A,B,C are written as C,B,A and read
     * back as A,B,C. Lines that fail to parse are dropped by addNotification's null check.
     */
    private void loadFromFile(File file) {
        long now = System.currentTimeMillis();
        if (!(file.exists() && file.canRead())) {
            return;
        }
        FileInputStream is = FileUtils.openInputStream(file);
        if (is == null) {
            return;
        }
        IOUtils.LineIterator iterator
                = new IOUtils.LineIterator(new InputStreamReader(is));
        while (iterator.hasNext()) {
            String line = iterator.next();
            if (!TextUtils.isEmpty(line)) {
                addNotification(NotificationInfo.parse(line), false, now);
            }
        }
        iterator.close();
    }


    /**
     * Does nothing until the list has been loaded, so a nearly empty list is never written over
     * the file. With block true, queued writes are dropped and this write runs on the calling
     * thread. Otherwise it replaces any write still waiting in the executor.
     */
    public void saveToDisk(boolean block) {
        SysInfo.checkSdcard(mContext);
        if (Global.sdcardReady && mLoaded) {
            // The task copies the list when it is built, so later changes are not part of this
            // write.
            Runnable writeTask = new WriteToDiskTask(mNotifications);
            if (block) {
                WriteToDiskExecutor.sExecutor.clearQueue();
                writeTask.run();
            } else {
                WriteToDiskExecutor.sExecutor.execute(writeTask);
            }
        }
    }

    /**
     * Rebuilds both derived lists from the common entries only. An entry is visible once it is
     * downloaded and its startTime has passed, and it is unread when it is also not read. For
     * example, with now = 1000 an entry whose startTime is 1500 stays hidden until a refresh after
     * 1500. The lists are not rebuilt while parsing, which is why parseAndApply calls this only
     * after it clears mParsing.
     */
    public void refreshVisible() {
        long now = System.currentTimeMillis();
        // Synchronizing on the synchronized list uses the same monitor as its own methods, so no
        // add or remove can interleave with the loop.
        synchronized (mNotifications) {
            if (!isReady() || mParsing) {
                return;
            }
            mVisibleNotifications.clear();
            mUnreadNotifications.clear();
            final int len = mNotifications.size();
            NotificationInfo info;
            for (int i = FIXED_SLOT_COUNT; i < len; i++) {
                info = mNotifications.get(i);
                if (info.downloaded && info.startTime <= now) {
                    mVisibleNotifications.add(info);
                    if (!info.hasRead) {
                        mUnreadNotifications.add(info);
                    }
                }
            }
        }
    }

    /*
     * Returns the index the notification was put at, -1 if not added.
     */
    private int addNotification(NotificationInfo info, boolean sort, long now) {
        if (info == null) {
            return -1;
        }

        // Returns 0 or 1 for the fixed types and an index of at least FIXED_SLOT_COUNT for common
        // ones, which lets addParsed count only common additions with its "< 2" test.
        int result;
        switch (info.type) {
            /*
             * Add to common list.
             *
             * Add by priority when sort is true.
             */
            case 8:
            case 9:
            case 11:
            case 12:
            case 17:
            case 18:
            case 19:
            case 20:
            case 32:
            case 33:
            case 48:
            case 49:
            case 51:
            case 52:
            case 53:
                try {
                    int initIndex = FIXED_SLOT_COUNT;
                    // The loop stops at the first entry whose priority is not higher than the new
                    // one's, which keeps the common part in falling priority order and puts a new
                    // entry ahead of equal ones. For example, with priorities 9,5,5,1 at indices 2
                    // to 5, a new priority-5 entry goes to index 3. Without sort, the entry goes
                    // to the front.
                    if (sort) {
                        int len = mNotifications.size();
                        for (initIndex = FIXED_SLOT_COUNT; initIndex < len; initIndex++) {
                            if (mNotifications.get(initIndex).priority <= info.priority) {
                                break;
                            }
                        }
                    }

                    mNotifications.add(initIndex, info);
                    result = initIndex;
                } catch (Exception e) {
                    // Any exception while scanning or inserting is reported as "not added".
                    result = -1;
                }
                break;
            case 10:
                // Fixed types replace their slot instead of adding, so at most one type 10 and one
                // type 16 entry exist.
                mNotifications.set(1, info);
                result = 1;
                break;
            case 16:
                // With key109Enabled off, the soft entry is stored as read with level 0, so
                // postToStatusBar never posts it.
                if (!ImePref.key109Enabled) {
                    info.hasRead = true;
                    info.level = 0;
                }
                mNotifications.set(0, info);
                result = 0;
                break;
            // Types not listed are not stored at all.
            default:
                result = -1;
        }

        return result;
    }

    /*
     * Return true if removed.
     */
    private boolean removeInternal(int index) {
        // Removes the entry at a raw list index, fixed slots included, and also removes its local
        // files and its status bar notification.
        NotificationInfo info
                = mNotifications.get(index);

        // url points at the local content file, so the file, its whole parent directory and the
        // sibling size file that sUnzipListener writes (parent path plus exts[6]) are all deleted.
        if ((info.url != null) && (!info.url.equals(""))) {
            File file;
            String parent;
            file = new File(info.url);
            if (file.exists()) {
                file.delete();
            }

            parent = info.url.substring(
                    0, info.url.lastIndexOf(File.separatorChar));
            FileSys.deleteDir(parent);

            file = new File(parent + SkinPathUtil.exts[6]);
            if (file.exists()) {
                file.delete();
            }
        }
        cancelStatusBar(info);

        boolean result = false;
        try {
            // Removes by object rather than by the index, so the call depends on how
            // NotificationInfo is compared.
            mNotifications.remove(info);
            result = true;
        } catch (Exception e) {
            //Do nothing.
        }

        return result;
    }

    /*
     * @param index Begins from 0
     */
    public boolean removeAt(int index) {
        // A public index is turned into a raw index, so the fixed slots can't be removed through
        // this method. For example, 0 removes raw index 2.
        if (index < 0) {
            return false;
        }
        return removeInternal(index + FIXED_SLOT_COUNT);
    }

    /*
     * Remove notifications with same group mark.
     */
    private void trimByGroup(NotificationInfo noti) {
        // Keeps at most maxCase - 1 earlier entries with the same mark, so after the new entry is
        // added the group holds maxCase. For example, with maxCase 3 and four existing matches,
        // the first two kept entries are the highest ranked and the other two are removed. A
        // maxCase of 0 or less, or a null mark, turns trimming off.
        if ((noti.maxCase > 0) && (noti.mark != null)) {
            int matchLeftCount = noti.maxCase - 1;
            NotificationInfo probe;

            int i;
            for (i = FIXED_SLOT_COUNT; i < mNotifications.size(); i++) {
                probe = mNotifications.get(i);
                if (noti.mark.equals(probe.mark)) {
                    if (matchLeftCount > 0) {
                        matchLeftCount--;
                    } else {
                        removeInternal(i);
                        // Removal shifts the later entries down, so the same index is checked
                        // again.
                        i--;
                    }
                }
            }
        }
    }

    /*
     * Drops the entries beyond the given size.
     */
    private void trimTo(int size) {
        // size counts common entries only, and 0 or less means no limit. For example, with size 5
        // and 9 raw entries, index 7 is removed twice, leaving 5 common entries. With sorted
        // insertion these are the lowest-priority ones.
        if (size > 0) {
            int index = size + FIXED_SLOT_COUNT;
            while (mNotifications.size() > index) {
                removeInternal(index);
            }
        }
    }

    /**
     * Removes expired notifications and those whose content is already installed.
     */
    private final void pruneInvalid() {
        long now = System.currentTimeMillis();

        // Starts at 0 so that expired fixed entries are marked read by shouldDrop. The slots only
        // ever hold types 10 and 16, which are never dropped here.
        for (int i = 0; i < mNotifications.size(); i++) {
            final NotificationInfo noti = mNotifications.get(i);
            if (noti == null) {
                continue;
            }

            boolean cancel = shouldDrop(noti, now);

            if (!cancel) {
                switch (noti.type) {
                    case 18:
                    case 19:
                    case 52:
                        // Skin and theme entries whose token is the current theme's are dropped.
                        cancel = matchesTheme(noti);
                        break;
                    case 51:
                        // isEmojiValid and isSymValid return true when the content directory
                        // already exists, or when storage can't be checked, and such entries are
                        // dropped.
                        cancel = isEmojiValid((NotificationInfo.AdEmojiNotificationInfo) noti);
                        break;
                    case 53:
                        cancel = isSymValid((NotificationInfo.AdYANNotificationInfo) noti);
                        break;
                }
            }

            if (cancel) {
                removeInternal(i);
                i--;
            } else {
                // Surviving entries get their resources downloaded.
                noti.downloadResources();
            }
        }
    }

    /**
     * An entry counts as expired when expireTime <= now. The fixed types are marked read instead
     * of dropped, so their slots stay filled. A negative time or a null entry never drops.
     */
    private boolean shouldDrop(NotificationInfo info, long now) {
        if ((now < 0) || (info == null)) {
            return false;
        }

        boolean needDrop = false;
        if (info.expireTime <= now) {
            switch (info.type) {
                case 10:
                case 16:
                    info.read();
                    break;
                default:
                    needDrop = true;
            }
        }
        return needDrop;
    }

    /**
     * Removes the notifications of the given type that match value.
     * The flag argument is not used.
     *
     * @param type
     * @param flag
     * @param value name, token, id or package name
     */
    public void removeByType(int type, int flag, String value) {
        // Matching depends on the type. Type 9 compares the name with every "w" removed, so name
        // "w123" matches "123". Type 17 compares the cell id, types 51 and 53 the emoji id, type
        // 48 the package name and types 18, 19 and 52 the token. Types 11 and 12 remove every
        // entry of that type. Other types remove nothing.
        if (mLockListener != null) {
            mLockListener.lockOn();
        }

        boolean remove;
        int i = FIXED_SLOT_COUNT;
        NotificationInfo info;
        boolean removed = false;
        for (i = FIXED_SLOT_COUNT; i < mNotifications.size(); i++) {
            info = mNotifications.get(i);

            if (type != info.type) {
                continue;
            }

            switch (type) {
                case 9:
                    remove = info.name.replace("w", "").equals(value);
                    break;
                case 17:
                    if (info instanceof NotificationInfo.CellNotificationInfo) {
                        remove = String.valueOf(
                                ((NotificationInfo.CellNotificationInfo) info).cellId)
                                .equals(value);
                    } else {
                        remove = false;
                    }
                    break;
                case 11:
                    remove = true;
                    break;
                case 12:
                    remove = true;
                    break;
                case 18:
                case 19:
                case 52:
                    remove = (info.token != null) && (info.token.equals(value));
                    break;
                case 51:
                    remove = String.valueOf(
                            ((NotificationInfo.AdEmojiNotificationInfo) info).getEmojiId())
                            .equals(value);
                    break;
                case 48:
                    String packageNameFromInfo
                            = ((NotificationInfo.AppRecommendNotificationInfo) info).getPackageName();
                    remove = !TextUtils.isEmpty(packageNameFromInfo)
                            && packageNameFromInfo.equals(value);
                    break;
                case 53:
                    remove = String.valueOf(
                            ((NotificationInfo.AdYANNotificationInfo) info).getEmojiId())
                            .equals(value);
                    break;
                default:
                    remove = false;
                    break;
            }

            if (remove) {
                removed = true;
                removeInternal(i);
                i--;
            }
        }

        // The save runs on the background executor and only when something was removed.
        if (removed) {
            saveToDisk(false);
        }

        // For type 11 the cleanup runs even if no entry matched. It cancels request 68 and the
        // system notification with the same id, resets option 1913 and deletes the file that
        // persistTitle writes.
        if (type == 11) {
            ReqManager.cancelTask(POST_REQ_ID_NOTIFICATION);
            NotificationManager noti
                    = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            noti.cancel(POST_REQ_ID_NOTIFICATION);
            Global.option.setByte(1913, 0);
            FileSys.delete(FilesManager.getInstance().getFilePath("notification"));
        }

        if (mLockListener != null) {
            mLockListener.lockOff();
        }
    }

    public NotificationInfo getAt(int index) {
        // The index is public and the fixed slots are skipped. An index past the end yields null
        // through the caught exception.
        if (!isReady() || mParsing || index < 0) {
            return null;
        }

        NotificationInfo result = null;
        try {
            result = mNotifications.get(index + FIXED_SLOT_COUNT);
        } catch (Exception e) {
            //Do nothing.
        }
        return result;
    }

    /**
     * @param key Unique key of this notification generated when it's added.
     * @return Index, -1 for not exists.
     */
    public int indexOfKey(int key) {
        if (!isReady() || mParsing) {
            return -1;
        }

        NotificationInfo info;
        for (int i = FIXED_SLOT_COUNT, len = mNotifications.size(); i < len; i++) {
            info = mNotifications.get(i);
            if (info.key == key) {
                return i - FIXED_SLOT_COUNT;
            }
        }
        return -1;
    }

    /**
     * Returns the shared list itself, which the next refreshVisible clears and refills.
     */
    public List<NotificationInfo> getVisible() {
        return (!isReady() || mParsing) ? null : mVisibleNotifications;
    }

    public List<NotificationInfo> getUnread() {
        return (!isReady() || mParsing) ? null : mUnreadNotifications;
    }

    /**
     * Returns null when nothing is visible or nothing is unread. Otherwise it picks the first
     * visible entry that is unread and either is the only unread entry or has priority >= 10. For
     * example, with one unread entry of priority 3 that entry is chosen. With two unread entries
     * of priorities 3 and 12 the priority-12 entry is chosen. If no entry qualifies, key -1 and
     * the entrance title are reported.
     */
    public final NotiReport buildReport() {
        if (!isReady() || mParsing || mVisibleNotifications.isEmpty()) {
            return null;
        }

        NotiReport.Builder builder = new NotiReport.Builder();
        int count = mUnreadNotifications.size();

        if (count != 0) {
            builder.setKey(-1);
            builder.setTitle(mContext.getString(R.string.noti_entrance));

            synchronized (mVisibleNotifications) {
                NotiStyle style;
                AbsNotiZone.NotiCandZone candZone;
                for (NotificationInfo info : mVisibleNotifications) {
                    if ((count == 0 || !info.hasRead)
                            && (count == 1 || info.priority >= 10)) {
                        style = info.getStyle();

                        // Only an entry whose style has a candidate zone also supplies the
                        // removable flag, the category and the click action.
                        if (style != null
                                && (candZone = style.getCandZone()) != null) {
                            builder.setRemovable(info.isAd);
                            builder.setCategory(info.notiId);
                            builder.setKey(info.key);
                            builder.setTitle(info.hint);
                            builder.setClickAction(candZone.getClick());
                            break;
                        }
                        builder.setKey(info.key);
                        builder.setTitle(info.hint);
                        break;
                    }
                }
            }
            return builder.build();
        }
        return null;
    }

    /**
     * Only types 10 and 16 map to a slot, and any other type yields null. A slot may still hold
     * null if nothing was stored there.
     */
    public NotificationInfo getFixed(int type) {
        if (!isReady() || mParsing) {
            return null;
        }

        NotificationInfo result = null;
        switch (type) {
            case 10:
                result = mNotifications.get(1);
                break;
            case 16:
                result = mNotifications.get(0);
                break;
        }
        return result;
    }

    /**
     * Unlike the public index methods, this counts across all entries, fixed slots included, and
     * skips empty slots.
     */
    public int countType(int type) {
        if (!isReady() || mParsing) {
            return 0;
        }

        int count = 0;
        int len = mNotifications.size();
        NotificationInfo info;
        for (int i = 0; i < len; i++) {
            info = mNotifications.get(i);
            if (info != null && !info.hasRead && info.type == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * The level acts as a threshold: postToStatusBar only posts entries whose level is at least
     * this value.
     */
    public void notifyPending(int level, Context context) {
        long now = System.currentTimeMillis();
        synchronized (mUnreadNotifications) {
            for (NotificationInfo info : mUnreadNotifications) {
                postToStatusBar(context, info, level, now);
            }
        }
    }

    /**
     * Posts one entry to the status bar, and returns true only if it was posted. freq is the
     * minimum level. The entry must also be unread, downloaded and started, and at least pushDelay
     * must have passed since the time stored in option 2794. For example, with option 2794 at
     * 10000, now at 15000 and pushDelay at 8000, only 5000 has passed and the entry is skipped.
     */
    boolean postToStatusBar(Context context, NotificationInfo noti,
            int freq, long now) {
        if (noti.level < freq || noti.hasRead
                || !noti.downloaded || noti.startTime > now
                || (now - Global.option.getLong((short) 2794) < noti.pushDelay)) {
            return false;
        }

        // Respect the push switches
        IPreference preference = PreferenceManager.defaultPreference;
        // Each switch defaults to on when no value is stored, and a switched-off category blocks
        // only its own types.
        if (preference != null) {
            if (!preference
                    .getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_SKIN_RECOMMEND),
                            true)
                    && (noti.type == 18
                    || noti.type == 19
                    || noti.type == 52)) {
                return false;
            }
            if (!preference
                    .getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_EMOJI_EMOTICON_RECOMMEND),
                            true)
                    && (noti.type == 51
                    || noti.type == 53)
            ) {
                return false;
            } else if (!preference
                    .getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_HOTWORD_RECOMMEND),
                            true)
                    && noti.type == 49) {
                return false;
            }
        }

        int styleType = 1;
        int theme = 0;
        String title = null;
        String content = null;
        String ticker = null;
        Bitmap icon = null;
        StatusBarClickHandler handler = new StatusBarClickHandler(noti);
        AdStyleNotiConfig.AdNotificationAction button1 = null;
        AdStyleNotiConfig.AdNotificationAction button2 = null;
        NotiStyle style = noti.getStyle();
        if (style != null) {
            AbsNotiZone.NotiStatusBarZone zone = style.getStatusBarZone();
            // A styled entry with no status bar zone is never posted.
            if (zone == null) {
                return false;
            }
            String resPath = noti.getResource(zone.getThumb());
            if (!TextUtils.isEmpty(resPath)) {
                File file = new File(resPath);
                // An icon path that is set but can't be read blocks the post, while a failed
                // decode falls back to the default drawable below.
                if (!file.exists() || !file.canRead()) {
                    // The icon can't be read, skip this notification
                    return false;
                }
                icon = BitmapFactory.decodeFile(resPath);
            }

            styleType = zone.getLayout();
            theme = zone.getTheme();
            title = zone.getTitle();
            ticker = zone.getTicker();
            content = zone.getContent();
            if (zone.getButton1() != null) {
                button1 = new AdStyleNotiConfig.AdNotificationAction(zone.getButton1().getTheme());
            }
            if (zone.getButton2() != null) {
                button2 = new AdStyleNotiConfig.AdNotificationAction(zone.getButton2().getTheme());
            }
        }

        if (icon == null) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.noti);
        }
        // Zone texts take precedence, and the entry's own title and hint are used only when the
        // zone leaves them empty.
        if (TextUtils.isEmpty(title)) {
            title = noti.title;
        }
        if (TextUtils.isEmpty(content)) {
            content = noti.hint;
        }

        AdStyleNotiConfig config = new AdStyleNotiConfig.Builder(icon, R.drawable.noti)
                .setTheme(theme)
                .setStyle(styleType)
                .setTitle(title)
                .setTickerText(ticker)
                .setContent(content)
                .setListener(handler)
                .setAction1(button1)
                .setAction2(button2)
                .build();

        // Level 0 keeps later notifyPending calls with a positive threshold from posting the entry
        // again.
        noti.level = 0;
        // retryInterval stores the id of the posted system notification. A value of 1000 or less
        // leads to a new post, and a larger value updates that notification in place.
        // cancelStatusBar cancels by the same value.
        if (noti.retryInterval <= 1000) {
            noti.retryInterval = ImeNotiManager.getInstance().addNotification(config);
        } else {
            noti.retryInterval = ImeNotiManager.getInstance().updateNotification(noti.retryInterval, config);
        }
        StatisticsManager2.getInstance().record(50027, noti.notiId);

        if (noti.isAd()) {
            LabelRecorder.getInstance().record(
                    1,
                    17,
                    1,
                    0,
                    String.valueOf(noti.notiId));
        }
        return true;
    }

    /**
     * Zeroing the level also keeps the entry from being posted again.
     */
    void cancelStatusBar(NotificationInfo info) {
        info.level = 0;
        ImeNotiManager.getInstance().cancel(info.retryInterval);
    }

    /*
     * There're some special side effect types, handle them before add.
     */
    private void filterParsed(NotificationParser parser) {
        NotificationInfo info;
        int size = parser.notificationInfos == null ? 0 : parser.notificationInfos.size();
        // Runs backwards so that remove(i) doesn't shift entries that have not been visited yet.
        for (int i = size - 1; i >= 0; i--) {
            info = parser.notificationInfos.get(i);
            final int type = info.type;
            switch (type) {
                case 10:
                    long now = System.currentTimeMillis();
                    long last = Global.option.getLong((short) 1840);
                    // The interval in days is turned into milliseconds. For example, 3 days gives
                    // 3 * 86400000 = 259200000 ms since the time in option 1840. A negative
                    // setting never triggers the check.
                    long delay = ImePref.hotwordUpdateDays * 86400000L;
                    if (delay >= 0 && now - last >= delay) {
                        checkHotwordUpdate();
                    }

                    // The flags are raised once per newer version, because the version is stored
                    // in option 2164 and the next reply compares against it. No flags are raised
                    // when the reply asks for the icon reminder itself.
                    if (!parser.hwIconRemind && info.version > Global.option
                            .getLong((short) 2164)
                            && info instanceof NotificationInfo.HotWordNotificationInfo) {
                        NotificationInfo.HotWordNotificationInfo hotword =
                                (NotificationInfo.HotWordNotificationInfo) info;
                        if (hotword.hotWordFlag) {
                            Global.option.setFlag(2162, true);
                            Global.option.setFlag(2163, true);
                            Global.option.setLong((short) 2164,
                                    info.version);
                        }
                    }
                    break;
                case 12:
                    if (consumeClearFlag()) {
                        parser.notificationInfos.remove(i);
                    }
                    break;
                case 11:
                    persistTitle(info);
                    break;
                case 17:
                    if (info instanceof NotificationInfo.CellNotificationInfo
                            && isCellInstalled((
                            (NotificationInfo.CellNotificationInfo) info).cellId)) {
                        parser.notificationInfos.remove(i);
                    }
                    break;
                case 18:
                    if (isSkinInstalled(info.token)) {
                        parser.notificationInfos.remove(i);
                    }
                    break;
                case 19:
                    if (isThemeInstalled(info.token)) {
                        parser.notificationInfos.remove(i);
                    }
                    break;
                // Types 22 and 54 never enter the list but are still downloaded, because
                // startInstall below gets the entry even after it has been removed.
                case 22:
                    parser.notificationInfos.remove(i);
                    break;
                case 54:
                    parser.notificationInfos.remove(i);
                    break;
                default:
                    break;
            }
            // Every parsed entry reaches startInstall, removed or not, and the checks in
            // startInstall decide whether anything is downloaded.
            startInstall(info);
        }
    }

    /*
     * Return how many added.
     */
    private int addParsed(NotificationParser parser) {
        // The running per-type totals are read from options 2150 to 2152, increased for each
        // accepted entry and written back.
        int size = parser.notificationInfos == null ? 0 : parser.notificationInfos.size();
        int addOther
                = Global.option.getValue(2150);
        int addHotword
                = Global.option.getValue(2151);
        int addSoft
                = Global.option.getValue(2152);
        int count = 0;
        long now = System.currentTimeMillis();

        NotificationInfo info;
        for (int i = 0; i < size; i++) {
            info = parser.notificationInfos.get(i);
            // Each received entry is recorded in statistics even when it is then skipped for its
            // show limit.
            StatisticsManager2.getInstance().record(50026,
                    info.notiId);
            if (info.isAd) {
                LabelRecorder.getInstance().record(
                        6,
                        17,
                        0,
                        0,
                        String.valueOf(info.notiId));
            }

            // Dropped when showLimit is not positive
            if (info.showLimit <= 0) {
                continue;
            }
            switch (info.type) {
                case 10:
                    addHotword += 1;
                    break;
                case 16:
                    // The type 16 entry is prepared here because addNotification returns 0 for it,
                    // which skips the preparation below.
                    prepareResources(info);
                    addSoft += 1;
                    break;
                default:
                    addOther += 1;
            }
            trimByGroup(info);
            // Fixed types return 0 or 1 and unstored types -1, so only common entries are counted
            // and prepared.
            if (addNotification(info, true, now) < 2) {
                continue;
            }
            ++count;
            prepareResources(info);
        }

        // Pruning and trimming run after all additions, so the limit applies to old and new
        // entries together.
        pruneInvalid();
        trimTo(parser.maxNum);

        // Log the count by type.
        Global.option.setByte(2150, addOther);
        Global.option.setByte(2151, addHotword);
        Global.option.setByte(2152, addSoft);
        return count;
    }

    private void fetchOnceWords(NotificationParser parser) {
        // "[]" means an empty list, so nothing is fetched for it.
        if (TextUtils.isEmpty(parser.slide) || TextUtils.equals("[]", parser.slide)) {
            return;
        }
        NetworkStateUtils.refreshNetworkType(mContext);
        // Fetches only when the network type is 3.
        if (Global.networkType != 3) {
            return;
        }
        APIWrapper.fetchByKey(parser.slide).compose(RxUtils.ioToMain())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onSuc(ResponseBody data) {
                        JSONArray once = null;
                        try {
                            String text = data.string();
                            JSONObject jsonObject = new JSONObject(text);
                            // A body that can't be read or parsed leaves once null, and then
                            // nothing is written.
                            once = jsonObject.getJSONArray("once");
                        } catch (Exception ignored) {
                        }
                        if (once != null) {
                            String[] words = new String[once.length()];
                            try {
                                for (int i = 0; i < words.length; i++) {
                                    words[i] = once.getString(i);
                                }
                            } catch (JSONException ignored) {
                            }
                            writeSlideWords(words);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                    }
                });
    }

    /**
     * Overwrites the "front/slide" file with one word per line and then makes the float window
     * reload its slide list.
     */
    private void writeSlideWords(String[] once) {
        if (once == null || once.length == 0) {
            return;
        }

        File file = new File(FilesManager.getInstance().getFilePath("front/slide"));
        if (!file.exists()) {
            FileUtils.forceCreateFile(file);
        }

        PrintWriter writer = null;
        try {
            writer = new PrintWriter(file);
            for (int i = 0; i < once.length; i++) {
                writer.write(once[i]);
                writer.write("\n");
            }
        } catch (FileNotFoundException e) {
            //skip
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        FloatWindowConfig.getInstance().loadSlideList();
    }

    /*
     * How many notifications to show in notification center according to network type.
     */
    public static int getMaxByLevel() {
        switch (Global.networkType) {
            case 0:
                return 6;
            case 1:
            case 2:
                return 4;
            case 3:
                return 2;
            default:
                return 10;
        }
    }

    /*
     * Return is CLEAR changed to true.
     */
    private static boolean consumeClearFlag() {
        // When it returns true, filterParsed drops the type 12 entry. With key109Enabled off, the
        // entry is kept and flag 1882 is left as it is.
        if (ImePref.key109Enabled) {
            Global.option.setFlag(1882, true);
            return true;
        }
        return false;
    }

    /**
     * Reads the cell count, then fills that many CellInfo records from the core, and compares each
     * server_guid with cellId. Without a core, or with a non-positive id, the result is false.
     */
    private static boolean isCellInstalled(int cellId) {
        if (cellId <= 0) {
            return false;
        }

        int num;
        if (Global.imeCore != null) {
            synchronized (Global.imeCore) {
                num = Global.imeCore.PlCellCount();
            }
        } else {
            num = 0;
        }

        CellInfo[] cells = new CellInfo[num];
        for (int i = 0; i < num; i++) {
            cells[i] = new CellInfo();
        }

        if (Global.imeCore != null) {
            synchronized (Global.imeCore) {
                num = Global.imeCore.PlCellGetinfo(cells);
            }
        }

        for (int j = 0; j < num; j++) {
            if (cellId == cells[j].server_guid) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSkinInstalled(String token) {
        // An empty token or missing permission counts as not installed, so filterParsed keeps the
        // entry.
        if (token == null || token.equals("")) {
            return false;
        }

        String fName;
        try {
            fName = FilesManager.getInstance().getSdcardPath("skins/") + token + SkinPathUtil.exts[1];
        } catch (StoragePermissionException e) {
            return false;
        }

        return new File(fName).exists();
    }

    private static boolean isThemeInstalled(String token) {
        if (token == null || token.equals("")) {
            return false;
        }

        String fName;
        try {
            fName = FilesManager.getInstance().getSdcardPath("theme/") + token + SkinPathUtil.exts[11];
        } catch (StoragePermissionException e) {
            return false;
        }

        return new File(fName).exists();
    }

    /**
     * True when the emoji directory already exists or storage can't be checked. pruneInvalid drops
     * the entry in both cases.
     */
    private final boolean isEmojiValid(NotificationInfo.AdEmojiNotificationInfo info) {
        if (info == null) {
            return false;
        }

        String path;
        try {
            path = FilesManager.getInstance().getSdcardPath("/.emoji/") + info.getEmojiId();
        } catch (StoragePermissionException e) {
            return true;
        }

        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    private final boolean isSymValid(NotificationInfo.AdYANNotificationInfo info) {
        if (info == null) {
            return false;
        }

        String path;
        try {
            path = FilesManager.getInstance().getSdcardPath(".sym/") + info.getEmojiId();
        } catch (StoragePermissionException e) {
            return true;
        }

        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    // Compares the notification's token with the first theme entry of the matching kind.
    private final boolean matchesTheme(NotificationInfo info) {
        // Theme type 2 pairs with notification type 19 or a type 52 entry with skin type 1, and
        // theme type 4 pairs with type 18 or a type 52 entry with skin type 0. For example, with
        // themes [type 4 token "a", type 2 token "b"], a type 19 entry with token "b" matches the
        // second theme and returns true. A type 18 entry with token "b" is decided by the first
        // theme and returns false.
        boolean match;
        ArrayList<ThemeInfo> themes
                = ThemeArranger.getInstance().getThemeList();
        int count = themes.size();
        ThemeInfo theme;
        for (int i = 0; i < count; i++) {
            theme = themes.get(i);
            if (theme == null) {
                continue;
            }

            if (2 == theme.themeType) {
                match = info.type == 19
                        || (info.type == 52 &&
                        ((NotificationInfo.AdSkinNotificationInfo) info).getSkinType() == 1);
            } else if (4 == theme.themeType) {
                match = info.type == 18
                        || (info.type == 52 &&
                        ((NotificationInfo.AdSkinNotificationInfo) info).getSkinType() == 0);
            } else {
                match = false;
            }

            if (match) {
                return info.token != null && info.token.equals(theme.token);
            }
        }
        return false;
    }

    private void checkHotwordUpdate() {
        requestHotwordUpdate();
    }

    /**
     * When the reply starts with "true", the downloaded "fsw" file is installed into the core,
     * counter 432 is raised and the hotword list is requested.
     */
    private void requestHotwordUpdate() {
        new UpgradeWordReq(new INetListener() {
            @Override
            public void toUI(int ret, String[] sa) {
                if ((sa == null) || (sa.length == 0)) {
                    return;
                }
                if (sa[0].equals("true")) {
                    String path = FilesManager.getInstance().getFilePath("fsw");
                    Global.imeCore.installCell(path);

                    if (Global.option != null) {
                        Global.option.addCount((short) 432);
                    }

                    DownloadHotwordsListReq hotListReq = new DownloadHotwordsListReq();
                    hotListReq.request();
                }
            }
        }).request();
    }

    /**
     * Lowest stored level (byte option 1913) at which the service posts the persisted title.
     */
    public static int getPromptThreshold() {
        return 1;
    }

    private static void persistTitle(NotificationInfo info) {
        // The title is saved as UTF-16LE to the "notification" file and its level to option 1913,
        // and then the entry's level is zeroed so that postToStatusBar never posts it itself.
        if (info.level > 0) {
            String path = FilesManager.getInstance().getFilePath("notification");
            try {
                FileSys.writeFile(path, String.valueOf(info.title).getBytes("UTF-16LE"));
            } catch (Exception e) {
                // ignore
            }
            Global.option.setByte(1913, info.level);
            info.level = 0;
        }
    }

    private void startInstall(NotificationInfo info) {
        // Only entries with a download link are handled. Apart from type 16, an entry also needs a
        // positive extraValue.
        if ((info == null) || (info.dlink == null)) {
            return;
        }
        if ((info.type != 16)
                && (info.extraValue <= 0)) {
            return;
        }

        if (info.type == 16) {
            if (info instanceof NotificationInfo.SoftNotificationInfo) {
                NotificationInfo.SoftNotificationInfo softNotificationInfo
                        = ((NotificationInfo.SoftNotificationInfo) info);
                // The force update state is recorded only the first time it is seen, while the
                // first-seen time is not yet set. A reply without a force update clears the stored
                // state.
                if (softNotificationInfo.forceUpdate > 0) {
                    if (ForceUpdateManager.getFirstSeenMillis() <= 0) {
                        ForceUpdateManager.setForced(
                                softNotificationInfo.forceUpdate > 0);
                        ForceUpdateManager.setFirstSeenMillis(
                                System.currentTimeMillis());
                        ForceUpdateManager.setFirstSeenSeconds(softNotificationInfo.currentTimestamp);
                        ForceUpdateManager.setExpireDays(
                                softNotificationInfo.expirationDays);
                        ForceUpdateManager.setMinVersion(
                                softNotificationInfo.specifiedVersion);
                        ForceUpdateManager.setMaxVersion(
                                softNotificationInfo.lessThanVersion);
                        ForceUpdateManager.saveState(mContext);
                        ForceUpdateManager.setPopupPending(true);
                    }
                } else {
                    ForceUpdateManager.resetForceUpdateState(mContext);
                }
                if (softNotificationInfo.currentTimestamp > 0) {
                    ForceUpdateManager.setLastShownTime(softNotificationInfo.currentTimestamp);
                }
                ForceUpdateManager.setPatchImageEnabled(
                        softNotificationInfo.silentDown > 0);
            }

            IPreference pref = PreferenceManager.defaultPreference;
            int firstVersion = pref.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_IGNORE_VERSION_FOR_SILENT_DOWNLOAD), 0);
            // A version in the first ignore preference is marked read and not downloaded. A
            // version in the second one is marked read, but the checks go on.
            if (firstVersion > 0 && info.version == firstVersion) {
                info.read();
                return;
            }
            int secondVersion = pref.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_IGNORE_VERSION_FOR_AUTO_CHECK), 0);
            if(secondVersion > 0 && info.version == secondVersion){
                info.read();
            }

            // A non-forced update downloads only when key109Enabled and auto update are on and the
            // package is already downloaded.
            if (!ForceUpdateManager.isForced()
                    && (!ImePref.key109Enabled
                    || !ImePref.autoUpdateEnabled
                    || !ForceUpdateManager.isImeApkDownloaded())) {
                return;
            }
        }

        int directInstallCode = 4;
        // extraValue 1 gives install code 1, and any other value gives 4.
        switch (info.extraValue) {
            case 1:
                directInstallCode = 1;
                break;
            default:
                break;
        }

        int id = 0;
        InstallRunnable runnable = null;
        String path = null;

        switch (info.type) {
            case 16: {
                String updateKey = info instanceof NotificationInfo.SoftNotificationInfo
                        ? ((NotificationInfo.SoftNotificationInfo) info).versionParser.imeDownloadParam.label
                        : null;
                String oldPath = FilesManager.getInstance().getFilePath("ime.apk");
                // The new package is downloaded to a buffer file beside ime.apk, and
                // InstallSoftRunnable copies it over ime.apk afterwards.
                path = oldPath + "_noti_buffer";
                runnable = new InstallSoftRunnable(mContext, path, oldPath,
                        directInstallCode, info.size, updateKey);
                id = POST_REQ_ID_SOFT;
                break;
            }
            case 11:
                id = POST_REQ_ID_NOTIFICATION;
                path = FilesManager.getInstance().getFilePath(StrGroup.iptFiles[13]);
                runnable = new InstallBiRunnable(mContext, path);
                break;
            case 17:
                // Most types use a key made from the entry's key, and their file is named by the
                // md5 of the link inside the .download directory.
                id = ReqManager.makeKey((byte) 1, info.key);
                path = FilesManager.getInstance().getDirPath("/.download/")
                        + new String(SysInfo.md5(info.dlink));
                runnable = new InstallCellRunnable(mContext, path, info);
                break;
            case 54:
                id = ReqManager.makeKey((byte) 1, info.key);
                path = FilesManager.getInstance().getDirPath("/.download/")
                        + new String(SysInfo.md5(info.dlink));
                runnable = new InstallSearchBinRunnable(mContext, path);
                break;
            case 22:
                id = ReqManager.makeKey((byte) 1, info.key);
                path = FilesManager.getInstance().getDirPath("/.download/")
                        + new String(SysInfo.md5(info.dlink));
                runnable = new UpdateSceneDataRunnable(mContext, path, info);
                break;
            default:
                id = ReqManager.makeKey((byte) 1, info.key);
                path = FilesManager.getInstance().getDirPath("/.download/")
                        + new String(SysInfo.md5(info.dlink));
                runnable = new InstallRunnable(mContext, path);
        }

        // The token is passed to the download as its expected md5.
        String md5 = info.token;

        if ((id <= 0) || (path == null)) {
            return;
        }
        DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(info.dlink, path, md5, info.size);
        if (info instanceof NotificationInfo.SoftNotificationInfo) {
            param.label = ((NotificationInfo.SoftNotificationInfo) info)
                    .versionParser.imeDownloadParam.label;
        }
        // Types 9 and 17 show download progress only when the link contains "cketag=1".
        if ((17 == info.type
                || 9 == info.type)
                && !TextUtils.isEmpty(info.dlink)
                && info.dlink.contains("cketag=1")) {
            param.showProgress = true;
        }
        DownloadSilent dSilent = new DownloadSilent(
                mContext, directInstallCode, id, param, runnable);
        dSilent.start();
    }

    /**
     * The default action opens the downloaded file with ACTION_VIEW. A new task is needed because
     * the context may not be an activity.
     */
    static class InstallRunnable implements Runnable {
        protected final Context mContext;
        protected final String mPath;

        public InstallRunnable(Context context, String path) {
            mContext = context;
            mPath = path;
        }

        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(new File(mPath));
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * mVersion actually holds the install code from startInstall, and it is stored as a preference
     * together with the size.
     */
    static class InstallSoftRunnable extends InstallRunnable {
        private int mVersion;
        private Context context;
        private int size;
        private String mOldPath;
        private String mUpdateKey;

        public InstallSoftRunnable(Context context, String path, String oldPath,
                                   int version, int size, String updateKey) {
            super(context, path);
            mVersion = version;
            this.size = size;
            this.context = context;
            mOldPath = oldPath;
            mUpdateKey = updateKey;
        }

        @Override
        public void run() {
            if (Global.option != null) {
                Global.option.setFlag(1711, true);
                PreferenceManager.defaultPreference
                        .putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SILENT_DOWNLOAD_NETLEVEL),
                                mVersion)
                        .putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SILENT_DOWNLOAD_FILE_SIZE), size)
                        .apply();

                // The old package is deleted before the copy, and the buffer file is deleted
                // whatever the copy result. The update token is saved only when the copy succeeds.
                File file = new File(mPath);
                if (file.exists()) {
                    File oldFile = new File(mOldPath);
                    if (oldFile.exists()) {
                        oldFile.delete();
                    }
                    boolean copy = ForceUpdateManager.copyFile(file, oldFile, context);

                    if (copy) {
                        ImeUpdateCheckUtil.saveUpdateToken(mUpdateKey);
                    }

                    file.delete();
                }

                // After the install step the fixed soft entry is marked read.
                NotificationInfo noti
                        = NotificationArranger.getInstance()
                        .getFixed(16);
                if (noti != null && !noti.hasRead) {
                    noti.read();
                }
            }
        }
    }

    static class InstallBiRunnable extends InstallRunnable
            implements IRunListener {
        public InstallBiRunnable(Context context, String path) {
            super(context, path);
        }

        @Override
        public void run() {
            int version = 2;
            int key = 8;

            ReplaceRunner replace
                    = new ReplaceRunner(this, version, key, mPath, mContext);
            // ReplaceRunner runs on the current thread and reports back through toUI.
            replace.run();
        }

        @Override
        public void toUI(int type, int r) {
            // Type 2 results always delete the downloaded file. Only r == 1 also removes the type
            // 11 entries, and that removal also runs the type 11 cleanup in removeByType.
            if (type == 2) {
                if (r == 1) {
                    NotificationArranger arranger
                            = NotificationArranger.getInstance();
                    arranger.load();
                    arranger.removeByType(11, 0, null);
                }

                File file = new File(mPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    static class InstallCellRunnable extends InstallRunnable {
        private NotificationInfo mNotification;

        public InstallCellRunnable(Context context, String path, NotificationInfo info) {
            super(context, path);
            mNotification = info;
        }

        @Override
        public void run() {
            Global.enableCangJie(
                    mContext);

            if (Global.imeCore != null) {
                // The installed cell is enabled, and its server_guid then removes the matching
                // type 9 and 17 entries, which were offering this cell.
                int id = Global.imeCore.installCell(mPath);

                CellInfo cellInfo = new CellInfo();
                Global.imeCore.PlCellGetinfoById(cellInfo, id);
                synchronized (Global.imeCore) {
                    Global.imeCore.PlCellEnable(cellInfo.getID(), true);
                }
                NotificationArranger arranger = NotificationArranger.getInstance();
                arranger.load();
                arranger.removeByType(9, 0,
                        String.valueOf(cellInfo.server_guid));
                arranger.removeByType(17, 0,
                        String.valueOf(cellInfo.server_guid));

                File file = new File(mPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    static class InstallSearchBinRunnable extends InstallRunnable {

        public InstallSearchBinRunnable(Context context, String path) {
            super(context, path);
        }

        @Override
        public void run() {
            // Without a core, nothing is installed and the file is kept.
            if (Global.imeCore != null) {
                synchronized (Global.imeCore) {
                    Global.imeCore.PlSearchInstall(mPath);
                }
                File file = new File(mPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Applies a downloaded scene data file.
     */
    static class UpdateSceneDataRunnable extends InstallRunnable {
        private NotificationInfo mNotification;

        public UpdateSceneDataRunnable(Context context, String path, NotificationInfo info) {
            super(context, path);
            mNotification = info;
        }

        @Override
        public void run() {
            File file = new File(mPath);
            if (file.exists()) {
                // The entry's version is passed to the scene handler with the file, and the file
                // is deleted afterwards.
                int version = mNotification.version;
                Global.imeService.sceneHandler.applyScene(version, mPath);
                file.delete();
            }
        }
    }

    /*
     * Writes the size of a downloaded zip next to it, unpacks it and deletes the zip.
     */
    public static INetListener sUnzipListener = new INetListener() {
        @Override
        public void toUI(int tid, String[] sa) {
            if ((tid != 103) || (sa == null)
                    || (sa.length == 0)) {
                return;
            }

            if (sa[0].equals("true")) {
                String path = sa[1];
                path = path.substring(0, path.lastIndexOf("."));
                path = path + SkinPathUtil.exts[6];
                File file = new File(sa[1]);
                byte[] data = Integer.toString((int) file.length()).getBytes();
                FileSys.writeFile(path, data);
                ZipLoader.unzipPackage(sa[1], sa[1].substring(0, sa[1].lastIndexOf('.')));
                file = new File(sa[1]);
                file.delete();
            }
        }
    };

    /**
     * Waits at most 300 ms for a load running in another thread. It returns false at once when no
     * load has started, and also on interrupt.
     */
    private boolean isReady() {
        if (mLoaded) {
            return true;
        }

        try {
            return mLoadLatch != null && mLoadLatch.await(300, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Set only by a successful doLoad and never cleared.
     */
    private volatile boolean mLoaded = false;

    /**
     * Makes requestUpdate ignore calls while a request is still out. mDownloadCallback clears it.
     */
    private volatile boolean mDownloading = false;
    /**
     * True for the whole of parseAndApply, so that readers get null or -1 instead of a list that
     * is being changed.
     */
    private volatile boolean mParsing = false;
    private Context mContext;

    private DownloadListener mDownloadListener = null;
    private LockListener mLockListener = null;

    /**
     * Makes disk writes from the executor and from blocking saves run one at a time.
     */
    final private Object mDiskLock = new Object();

    /**
     * onDownloadSuccess receives the number of common entries added.
     */
    public interface DownloadListener {
        void onDownloadSuccess(int count);

        /**
         * cause is -1 for the wrong callback type, -2 for a malformed result and -3 for a
         * non-success status. Otherwise it is the negated count, so a parse failure (-1) arrives
         * as 1.
         */
        void onDownloadFail(int cause, String msg);
    }

    /**
     * lockOn and lockOff bracket load, removeByType and parseAndApply.
     */
    public interface LockListener {
        void lockOn();

        void lockOff();
    }

    public void setDownloadListener(DownloadListener dl) {
        mDownloadListener = dl;
    }

    public DownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    public void setLockListener(LockListener l) {
        mLockListener = l;
    }

    /**
     * ignoreState is only handed to NotificationReq.
     */
    public void requestUpdate(boolean ignoreState) {
        if (mDownloading) {
            return;
        }

        load();

        if (mLoaded) {
            // mDownloading is set only when loading succeeded. Otherwise a later call tries again.
            new NotificationReq(mDownloadCallback, ignoreState);
            mDownloading = true;
        }
    }

    /**
     * Volatile because isReady reads it from threads that don't hold the monitor doLoad runs
     * under.
     */
    private volatile CountDownLatch mLoadLatch = null;

    INetListener mDownloadCallback = new INetListener() {
        @Override
        public void toUI(int type, String[] sa) {
            // Cleared before the listener check, so a new request is possible even when no
            // listener is set.
            mDownloading = false;
            if (mDownloadListener == null) {
                return;
            }

            if (type != 102) {
                mDownloadListener.onDownloadFail(-1, null);
            } else if ((sa == null) || (sa.length < 2)) {
                mDownloadListener.onDownloadFail(-2, null);
            } else if (!sa[0].equals("success")) {
                mDownloadListener.onDownloadFail(-3, null);
            } else {
                int count = Integer.parseInt(sa[1]);
                if (count >= 0) {
                    mDownloadListener.onDownloadSuccess(count);
                } else {
                    mDownloadListener.onDownloadFail(-count, null);
                }
            }
        }
    };

    /**
     * Applies a saved reply of the notification request as if it had just been downloaded, and
     * reports it to the download listener the same way; null reports a failed download.
     */
    public void loadFromFile(byte[] response) {
        if (response == null) {
            mDownloadCallback.toUI(102, null);
            return;
        }
        load();
        // parseAndApply returns -1 on a parse failure, which the callback then reports through
        // onDownloadFail with cause 1.
        int size = parseAndApply(new String(response));
        notifyPending(getMaxByLevel(), Global.getApplication());
        mDownloadCallback.toUI(102, new String[]{"success", Integer.toString(size)});
    }

    @Deprecated
    public void discardLegacy(byte[] engv) {
    }

    /**
     * Returns the local path of a resource of the notification.
     */
    final String getHtmlPath(NotificationInfo info, String fname) {
        // Uses the same name_version_startTime folder as prepareResources, with the md5 of fname
        // as the file name. For example, name "n", version 3 and start 100 give the folder
        // "n_3_100".
        return new StringBuilder().append(mHtmlDir).append(info.name).append("_").append(info.version).append("_")
                .append(info.startTime).append(File.separator).append(SysInfo.md5(fname)).toString();
    }

    private void prepareResources(NotificationInfo info) {
        //将内容写入文件
        if (!TextUtils.isEmpty(info.extra)) {
            String parentHtmlPath = mHtmlDir + info.name + "_" + info.version
                    + "_" + info.startTime + File.separator;
            // The folder name comes from the entry's fields, so a name containing ".." or
            // separators fails this check and nothing is written.
            if (!isInsideHtmlDir(parentHtmlPath)) {
                return;
            }
            File htmlFile = new File(parentHtmlPath);
            if (!htmlFile.exists() && !htmlFile.mkdirs()) {
                return;
            }
            String htmlPath = parentHtmlPath + "content.html";
            FileSys.writeFile(htmlPath, info.extra.getBytes());
            info.url = htmlPath;
            info.extra = null;
        }
        //zip文件下载并解压
        if (!TextUtils.isEmpty(info.res)) {
            // The zip is downloaded with resume support beside its folder, and the result goes to
            // sUnzipListener as tid 103.
            final String path = mHtmlDir + info.name + "_" + info.version + "_" + info
                    .startTime + ".zip";
            if (!isInsideHtmlDir(path)) {
                // A rejected zip path returns before anything is downloaded. A rejected html
                // folder above also returns, which skips the zip step.
                return;
            }
            new Downloader.Builder()
                    .setUrl(info.res)
                    .setSupportResume(true)
                    .setTargetFile(new File(path))
                    .build()
                    .subscribe(new Callback<Downloader.Result>() {
                        @Override
                        public void onFail(int code, String msg) {
                            sUnzipListener.toUI(103, new String[]{"false"});
                        }

                        @Override
                        public void onSuc(Downloader.Result data) {
                            if (data.isSuccess()) {
                                sUnzipListener.toUI(103, new String[]{"true", path});
                            } else {
                                sUnzipListener.toUI(103, new String[]{"false"});
                            }
                        }
                    });
        }
    }

    private boolean isInsideHtmlDir(String path) {
        try {
            // The trailing separator keeps a sibling such as ".html2" from passing, and also
            // rejects the html directory itself.
            String base = new File(mHtmlDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public String serializeForRequest(boolean compat) {
        String payload = null;
        try {
            payload = NotificationParser.getInstance().buildRequestJson(mContext,
                    NotificationRecord.getInstance(), compat);
        } catch (IOException ignored) {
        }

        // Returns null when the request body can't be built.
        return ((payload == null) ? null : ("noti=" + payload));
    }

    public int parseAndApply(String payload) {
        int result;

        mParsing = true;
        if (mLockListener != null) {
            mLockListener.lockOn();
        }

        NotificationParser parser = NotificationParser.getInstance();
        // A failed parse changes nothing and returns -1.
        if (!parser.parse(payload)) {
            result = -1;
            mParsing = false;
            if (mLockListener != null) {
                mLockListener.lockOff();
            }
        } else {
            // Configuration and settings are applied before the entries are filtered. Records are
            // saved before filtering, so entries dropped there are recorded too.
            applyBinaryConfig(parser);
            applySettings(parser);

            saveRecords(parser);

            filterParsed(parser);
            fetchOnceWords(parser);
            fetchAdInfo(parser);
            applySearchTemplate(parser);
            result = addParsed(parser);
            // The save blocks, so the file holds the new list before this method returns.
            saveToDisk(true);

            mParsing = false;
            // Must come after mParsing is cleared, because refreshVisible returns early while it
            // is set.
            refreshVisible();

            if (mLockListener != null) {
                mLockListener.lockOff();
            }
        }

        return result;
    }

    private void applySearchTemplate(NotificationParser parser) {
        Long templateVersion = parser.getMessageTime().get("search_tpl_version");
        if (templateVersion == null) {
            return;
        }
        IPreference mmkvPreference = PreferenceManager.defaultPreference;
        // The template download runs only when the version in the reply is newer than the one in
        // preference 244. The new version is stored first.
        long preTemplateVersion = mmkvPreference.getLong(244, 0L);
        // 这里表示需要更新模版
        if (templateVersion > preTemplateVersion) {
            mmkvPreference.putLong(244, templateVersion).apply();
            CardManager.getInstance(mContext).downloadTemplates();
        }
    }

    private void fetchAdInfo(NotificationParser parser) {
        // Nothing is requested unless the reply marks new ads.
        if (!parser.hasNewAds) {
            return;
        }

        ReqManager.setActivityType(Global.activityType);
        ReqManager.makeKey((byte) 0x05, 0);

        new WrapLinkerTask();
        IPreference mmkvPreference = PreferenceManager.defaultPreference;
        boolean canUseDpid = true;
        if (mmkvPreference != null) {
            // The ad notification switch defaults to on, and its value is sent with the request.
            canUseDpid = mmkvPreference
                    .getBoolean(
                            PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_AD_NOTIFICATIONS),
                            true);
        }

        APIWrapper.setFlag(canUseDpid)
                .compose(RxUtils.ioToMain())
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onSuc(ResponseBody data) {
                        if (data == null) {
                            return;
                        }
                        try {
                            String resp = data.string();
                            if (resp != null) {
                                AdInfoManager.getInstance().parseAdInfo(resp);
                            }
                        } catch (IOException ignored) {
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
    }


    private void applyBinaryConfig(NotificationParser parser) {
        String bin = parser.countryCode;
        // Reads countryCode as a hex string of one byte per character pair, high digit first. An
        // odd or empty length, or any character outside 0-9 and a-f, aborts before any option is
        // set.
        if ((bin == null) || (bin.length() == 0) || (bin.length() % 2 != 0)) {
            return;
        }

        final byte[] bdata = new byte[bin.length() / 2];
        char ch;
        String hex = bin.toLowerCase(Locale.US);
        for (int i = 0; i < hex.length(); i++) {
            // For example, "1f" gives 1 for '1' and 54 - 39 = 15 for 'f', so the byte is 0x1F. A
            // 'g' gives 16 and aborts, and characters below '0' wrap to large char values and also
            // abort.
            ch = (char) (hex.charAt(i) - '0');
            if (ch > 9) {
                // 'a' - '0' is 49, mapped to 10
                ch = (char) (ch - 39);
            }

            if ((ch < 0) || (ch > 15)) {
                return;
            }

            bdata[i / 2] <<= 4;
            bdata[i / 2] += ch;
        }

        // The first four bytes hold, low byte first, the length of the rest, and it must equal the
        // total length minus 4. For example, a 12-byte table starts 08 00 00 00.
        int len = (bdata[0] & 0xFF)
                | ((bdata[1] & 0xFF) << 8)
                | ((bdata[2] & 0xFF) << 16)
                | ((bdata[3] & 0xFF) << 24);
        len += 4;
        if (len != bdata.length) {
            return;
        }

        int cindex = 4;
        // The 16-bit value at offsets 4 and 5 gives the size of the block that starts at offset 6,
        // and values below 2 abort. For example, a value of 3 makes option 1808 come from byte 9.
        int vindex = bdata[cindex] & 0xFF
                | ((bdata[cindex + 1] & 0xFF) << 8);
        if (vindex < 2) {
            return;
        }

        Global.option.setFlag(1810, (bdata[6] & 0x80) != 0);
        Global.option.setFlag(1811, (bdata[6] & 0x40) != 0);
        Global.option.setFlag(1813, (bdata[6] & 0x10) != 0);
        Global.option.setFlag(1814, (bdata[6] & 0x08) != 0);
        Global.option.setFlag(1815, (bdata[6] & 0x04) != 0);
        Global.option.setFlag(1817, (bdata[6] & 0x01) != 0);
        Global.option.setFlag(1818, (bdata[7] & 0x80) != 0);
        Global.option.setFlag(1819, (bdata[7] & 0x40) != 0);
        Global.option.setFlag(1820, (bdata[7] & 0x20) != 0);
        Global.option.setFlag(1821, (bdata[7] & 0x10) != 0);
        Global.option.setFlag(1822, (bdata[7] & 0x08) != 0);
        Global.option.setFlag(1823, (bdata[7] & 0x04) != 0);
        Global.option.setFlag(1824, (bdata[7] & 0x02) != 0);
        Global.option.setFlag(1941, (bdata[7] & 0x01) != 0);
        Global.option.setFlag(1942, (bdata[8] & 0x80) != 0);
        // Options 1949 to 1951 are cleared when flag 1942 is off, and the scan below sets them
        // only while it is on.
        if (!Global.option.getFlag(1942)) {
            Global.option.setFlag(1949, false);
            Global.option.setFlag(1950, false);
            Global.option.setFlag(1951, false);
        }
        vindex += 6;

        Global.option.setByte(1808, bdata[vindex]);
        vindex += 1;
        Global.option.setByte(1809, bdata[vindex]);
        vindex += 1;

        // A 16-bit count of bytes follows, read in pairs. Each pair is compared with fixed byte
        // values that set flag 1812 or flags 1949 to 1951.
        int foldCount = bdata[vindex] & 0xFF
                | ((bdata[vindex + 1] & 0xFF) << 8);
        vindex += 2;
        Global.option.setFlag(1812, false);
        for (int fi = 0; fi < foldCount; fi += 2) {
            if (Global.option.getFlag(1819)
                    && ((bdata[vindex + fi] & 0xFF) == 5)
                    && ((bdata[vindex + fi + 1] & 0xFF) == 0x84)) {
                Global.option.setFlag(1812, true);
            }

            if (Global.option.getFlag(1942)) {
                if (((bdata[vindex + fi] & 0xFF) == 8)
                        && ((bdata[vindex + fi + 1] & 0xFF) == 0x84)) {
                    Global.option.setFlag(1949, true);
                } else if (((bdata[vindex + fi] & 0xFF) == 9)
                        && ((bdata[vindex + fi + 1] & 0xFF) == 0x84)) {
                    Global.option.setFlag(1950, true);
                } else if (((bdata[vindex + fi] & 0xFF) == 16)
                        && ((bdata[vindex + fi + 1] & 0xFF) == 0x84)) {
                    Global.option.setFlag(1951, true);
                }
            }
        }
        vindex += foldCount;

        // Each pair of options is set only if the table still has its two bytes, so a short table
        // leaves the later options unchanged.
        if (vindex + 2 <= bdata.length) {
            Global.option.setByte(1806, bdata[vindex + 0]);
            Global.option.setByte(1807, bdata[vindex + 1]);
        }
        if (vindex + 4 <= bdata.length) {
            Global.option.setByte(1892, bdata[vindex + 2]);
            Global.option.setByte(1893, bdata[vindex + 3]);
        }
        if (vindex + 6 <= bdata.length) {
            Global.option.setByte(1894, bdata[vindex + 4]);
            Global.option.setByte(1895, bdata[vindex + 5]);
        }
        if (vindex + 8 <= bdata.length) {
            Global.option.setByte(1896, bdata[vindex + 6]);
            Global.option.setByte(1897, bdata[vindex + 7]);
        }
        if (vindex + 10 <= bdata.length) {
            Global.option.setByte(1706, bdata[vindex + 8]);
            Global.option.setByte(1707, bdata[vindex + 9]);
        }
        if (vindex + 12 <= bdata.length) {
        }
        if (vindex + 14 <= bdata.length) {
        }
        if (vindex + 16 <= bdata.length) {
            Global.option.setByte(2000, bdata[vindex + 14]);
            Global.option.setByte(2001, bdata[vindex + 15]);
        }
        if (vindex + 18 <= bdata.length) {
            Global.option.setByte(2002, bdata[vindex + 16]);
            Global.option.setByte(2003, bdata[vindex + 17]);
        }
        if (vindex + 20 <= bdata.length) {
            Global.option.setByte(2004, bdata[vindex + 18]);
            Global.option.setByte(2005, bdata[vindex + 19]);
        }
        // The index moves past all twenty possible bytes even when the table was shorter.
        vindex += 20;

        vindex = applyFlagsTable(vindex, bdata);

        vindex = copyFlags(vindex, (short) 2019, (byte) 1, bdata);
        vindex = copyFlags(vindex, (short) 2020, (byte) 1, bdata);
        vindex = copyFlags(vindex, (short) 2021, (byte) 1, bdata);
        vindex = copyFlags(vindex, (short) 2852, (byte) 2, bdata);
        vindex = copyFlags(vindex, (short) 2854, (byte) 2, bdata);

        // Skips four bytes and then reads a 16-bit little-endian value into preference 266, if it
        // is present.
        vindex += 4;
        if (vindex + 2 <= bdata.length) {
            int x = (bdata[vindex] & 0xFF) | ((bdata[vindex + 1] & 0xFF) << 8);
            PreferenceManager.defaultPreference.putInt(266, x).apply();
        }
        vindex += 2;
        Global.option.save(false);
    }

    /**
     * Copies count bytes to consecutive options starting at option, skips bytes past the end and
     * always advances by count. For example, index 40, option 2852 and count 2 copy table[40] to
     * 2852 and table[41] to 2853, and return 42.
     */
    private int copyFlags(int vindex, short option, byte count, byte[] table) {
        for (int i = 0; i < count; i++) {
            if (vindex + i < table.length) {
                Global.option.setByte(option + i, table[vindex + i]);
            }
        }
        return vindex + count;
    }

    /**
     * The first byte is the length of the table that follows. Only when that length is at least 8
     * are table positions 1, 2, 4 and 7 copied to their options. For example, length 8 at index 30
     * copies table[32] to 2016, [33] to 2017, [35] to 2018 and [38] to 2030, and returns 39. A
     * shorter table is skipped without setting anything.
     */
    private int applyFlagsTable(int vindex, byte[] table) {
        if (vindex < table.length) {
            final byte unpacked = table[vindex++];
            int option;
            final int[] map = {-1, 2016, 2017, -1, 2018, -1, -1, 2030};
            if (map.length <= unpacked) {
                for (int index = 0; index < map.length; index++) {
                    option = map[index];

                    if (option > 0 && vindex + index < table.length) {
                        Global.option.setByte(option, table[vindex + index]);
                    }
                }
            }
            vindex += unpacked;
        }
        return vindex;
    }

    private void applySettings(NotificationParser parser) {
        if (parser.cangjieVersion > 0) {
            InputTypeManager.getInstance()
                    .saveTypeState(7, parser.cangjieVersion);
        }
        if (parser.zhuyinVersion > 0) {
            InputTypeManager.getInstance()
                    .saveTypeState(6, parser.zhuyinVersion);
        }

        // A missing or zero ppi clears option 20, so an old value is not kept.
        if (parser.ppi > 0) {
            Global.option.setShort(20, parser.ppi);
            Global.ppiUpdated = true;
        } else {
            Global.option.setShort(20, 0);
        }


        Global.srUpdate = parser.srUpdate;

        // An option value of 2 is kept, and otherwise it follows the reply.
        if (Global.option.getValue(1935) != 2) {
            final int val = (parser.handwriteUpdate == 1) ? 1 : 0;
            Global.option.setByte(1935, val);
        }

        Global.option.setByte(1936, parser.ucRedi);

        if (parser.hwIconRemind) {
            Global.option.setFlag(2162, false);
        }

        // The emoji flags are raised only for a version newer than the stored one, and the stored
        // version is then updated, so each version raises them once.
        if (parser.emojiVersion > Global.option.getLong((short) 2154)) {
            Global.option.setFlag(2153, true);
            Global.option.setLong((short) 2154, parser.emojiVersion);
        }

        if (parser.demojiVersion > Global.option.getLong((short) 2176)) {
            Global.option.setFlag(2175, true);
            Global.option.setLong((short) 2176, parser.demojiVersion);
        }

        // A zero height leaves the option unchanged, while a negative height resets it to 0.
        if (parser.wxPanelHeight > 0) {
            Global.option.setShort(2184, parser.wxPanelHeight);
        } else if (parser.wxPanelHeight < 0) {
            Global.option.setShort(2184, 0);
        }

        Global.option.setByte(2582,
                (byte) parser.searchFloat);
        Global.option.setFlag(2662, true);

        PreferenceManager.mmkvPreference
                .putInt("strong_guidance_switch",
                        parser.intGuidanceSwitch)
                .apply();

        IPreference preference = PreferenceManager.defaultPreference;
        if (parser.skinReport != null && parser.skinReport.length() > 0) {
            preference.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT_RECORD), parser.skinReport);
        } else {
            preference.putString(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT_RECORD), "");
        }
        preference.apply();


        Global.option.setFlag(2553, parser.searchBoxHasApps);

        if (parser.tabResources != null) {
            IPreference preference1 = PreferenceManager.defaultPreference;
            if (preference1 != null) {
                // Reset all tab and sub tab flags
                for (int i = 0; i < 4; i++) {
                    preference1.putBoolean(PreferenceKeys.getInstance()
                            .getValue(PreferenceKeys.PREF_KEY_APP_TAB_VISIBLE_BASE) + i, false);
                    preference1.putBoolean(PreferenceKeys.getInstance()
                            .getValue(PreferenceKeys.PREF_KEY_APP_CIKU_TAB_RED_POINT) + i, false);
                }
                for (int i = 0; i < 4; i++) {
                    preference1.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_CIKU_TAB_VISIBLE) + i, false);
                }
                for (int i = 0; i < 4; i++) {
                    preference1.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_SKIN_TAB_VISIBLE) + i, false);
                }
                for (int i = 0; i < 2; i++) {
                    preference1.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_EMOJI_TAB_VISIBLE) + i, false);
                }

                NotificationParser.TabResource resource;
                for (int i = 0; i < parser.tabResources.size(); i++) {
                    resource = parser.tabResources.get(i);
                    int topPosition = AppTabList.parseTabIndex(resource.tabName)
                            .main;
                    preference1
                            .putBoolean(PreferenceKeys.getInstance()
                                            .getValue(PreferenceKeys.PREF_KEY_APP_TAB_VISIBLE_BASE) + topPosition,
                                    true);
                    preference1.putBoolean(PreferenceKeys.getInstance()
                                    .getValue(PreferenceKeys.PREF_KEY_APP_CIKU_TAB_RED_POINT) + topPosition,
                            resource.redPoint);
                    if (resource.subTabs == null) {
                        continue;
                    }
                    int subTabCount = resource.subTabs.size();
                    for (int j = 0; j < subTabCount; j++) {
                        int subPosition = AppTabList.parseTabIndex(resource
                                .subTabs.get(j)).sub;
                        // Top position 0 holds skin sub-tabs, 1 emoji and 2 dictionary. Sub-tabs
                        // under any other top position are ignored.
                        switch (topPosition) {
                            case 0:
                                preference1.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_SKIN_TAB_VISIBLE) + subPosition,
                                        true);
                                break;
                            case 1:
                                preference1.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_EMOJI_TAB_VISIBLE) + subPosition,
                                        true);
                                break;
                            case 2:
                                preference1.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_CIKU_TAB_VISIBLE) + subPosition,
                                        true);
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Each tab that ends up visible is reported to statistics, top tabs under 50062
                // and sub-tabs under 50063.
                for (int i = 0; i < 4; i++) {
                    if (preference1.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_TAB_VISIBLE_BASE) + i, false)) {
                        String topTab = AppTabList.toTabName(new TabIndex(i, -1));
                        StatisticsManager2.getInstance().recordText(50062,
                                topTab);
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (preference1.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_CIKU_TAB_VISIBLE) + i, false)) {
                        String name = AppTabList.toTabName(new TabIndex(2, i));
                        StatisticsManager2.getInstance().recordText(50063,
                                name);
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (preference1.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_SKIN_TAB_VISIBLE) + i, false)) {
                        String name = AppTabList.toTabName(new TabIndex(0, i));
                        StatisticsManager2.getInstance().recordText(50063,
                                name);
                    }
                }
                for (int i = 0; i < 2; i++) {
                    if (preference1.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_EMOJI_TAB_VISIBLE) + i, false)) {
                        String name = AppTabList.toTabName(new TabIndex(1, i));
                        StatisticsManager2.getInstance().recordText(50063,
                                name);
                    }
                }

                preference1.apply();
            }
            TabMsgInfoManager.getInstance().reload();
            TabMsgInfoManager.getInstance().refreshRedPoints();
        }

        IPreference preference2 = PreferenceManager.defaultPreference;
        if (preference2 != null) {
            preference2.putLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_TAB_VERSION), parser.tabOemVersion);
            preference2.putLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ICON_VERSION), parser.iconOemVersion);
            preference2.putLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ICON_APPSEARCH_LITE_VERSION), parser.iconOemVersion);
            preference2.apply();
        }
        if (parser.iconOemEnabled) {
            IconManager.getInstance().checkOemIcons();
            IconManager.getInstance().rebuildIconPackage();
        }

        // Retry the icon update three times, one minute apart
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The sleep also follows the third round, so the dynamic icon update starts about
                // three minutes after the thread begins. A new thread starts on every applied
                // reply.
                for (int i = 3; i > 0; i--) {
                    IconManager.getInstance().downloadIcons();
                    IconManager.getInstance().applyIcons();
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException ignored) {
                    }
                }
                IconManager.getInstance().updateDynamicIcons();
            }
        }).start();
    }

    /**
     * Records every parsed entry and the message times, then releases the record. An IOException
     * stops the remaining records.
     */
    private void saveRecords(NotificationParser parser) {
        try {
            NotificationRecord record = NotificationRecord.getInstance();
            int size = parser.notificationInfos == null ? 0 : parser.notificationInfos.size();
            for (int i = 0; i < size; i++) {
                record.recordInfo(parser.notificationInfos.get(i));
            }
            if (parser.getMessageTime() != null) {
                record.addNsRecords(parser.getMessageTime());
            }
            NotificationRecord.release();
        } catch (IOException e) {
            // skip
        }
    }

    /*
     * Single thread executor for disk writes; pending writes are dropped when a new one comes in.
     */
    final static class WriteToDiskExecutor implements Executor {
        final private static WriteToDiskExecutor sExecutor = new WriteToDiskExecutor();
        private ThreadPoolExecutor mExecutor
                = new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

        private WriteToDiskExecutor() {

        }

        /**
         * Only queued tasks are dropped. A write that is already running finishes.
         */
        public void clearQueue() {
            BlockingQueue<Runnable> queue = mExecutor.getQueue();
            if (queue == null || queue.isEmpty()) {
                return;
            }
            synchronized (this) {
                queue.clear();
            }
        }

        @Override
        public void execute(Runnable r) {
            if (r == null) {
                return;
            }
            try {
                // Clearing before enqueueing means the newest snapshot replaces any older one that
                // has not started.
                clearQueue();
                synchronized (this) {
                    mExecutor.execute(r);
                }
            } catch (RejectedExecutionException e) {
                //ignore
            }
        }

        @Override
        protected void finalize() throws Throwable {
            try {
                mExecutor.shutdown();
            } finally {
                super.finalize();
            }
        }
    }

    final class WriteToDiskTask implements Runnable {
        private List<NotificationInfo> mSnapshot;

        WriteToDiskTask(List<NotificationInfo> list) {
            // Copies the list at construction, so the write shows the list as it was at save time.
            mSnapshot = new ArrayList<NotificationInfo>(list);
        }

        @Override
        public void run() {
            synchronized (mDiskLock) {
                writeList(mSnapshot);
            }
        }

        private void writeList(List<NotificationInfo> list) {
            BufferedWriter writer = null;

            try {
                File file = new File(mNotiDir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                file = new File(mHtmlDir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                //新建临时文件
                File tmpFile = new File(mNotiFile.getPath() + ".tmp");
                if (tmpFile.exists()) {
                    FileUtils.delete(tmpFile);
                }
                FileUtils.forceCreateFile(tmpFile);
                writer = IOUtils.toBufferedWriter(new FileWriter(tmpFile), 32 * 1024);

                NotificationInfo info;
                // Writes from the end back to slot 0 and skips empty slots. loadFromFile's front
                // insertion relies on this reverse order to rebuild the original order.
                for (int i = list.size() - 1; i >= 0; i--) {
                    info = list.get(i);
                    if (info == null) {
                        continue;
                    }

                    writer.write(NotificationInfo.toJsonString(info));
                    writer.newLine();
                }
                //成功写入之后，刷新流，关掉文件流，并重命名
                writer.flush();
                IOUtils.closeQuietly(writer);

                // The file is written to a temp file and then renamed, so a failed write leaves
                // the previous file as it was. Errors are swallowed.
                FileUtils.renameFile(tmpFile, mNotiFile);
            } catch (Exception e) {
                // Do nothing.
            } finally {
                IOUtils.closeQuietly(writer);
            }
        }
    }

    private static final String NOTIFICATIONS_FILE = "notifications.txt";

    /**
     * Used both as the download request id and as the system notification id for type 11, which
     * removeByType cancels together.
     */
    private static final int POST_REQ_ID_NOTIFICATION = 68;
    private static final int POST_REQ_ID_SOFT = 51;
    // Slot 0 holds the type 16 notification, slot 1 the type 10 one
    final static int FIXED_SLOT_COUNT = 2;
    /**
     * The entries at indices below FIXED_SLOT_COUNT may be null, while common entries are never
     * null because addNotification rejects null.
     */
    final private List<NotificationInfo> mNotifications
            = Collections.synchronizedList(new ArrayList<NotificationInfo>());
    //Temp notifications, always contains all visible notification and over writes every times
    final private List<NotificationInfo> mVisibleNotifications
            = Collections.synchronizedList(new ArrayList<NotificationInfo>());
    final private List<NotificationInfo> mUnreadNotifications
            = Collections.synchronizedList(new ArrayList<NotificationInfo>());

    // Downloaded content goes here
    final String mNotiDir;
    final String mHtmlDir;
    private final File mNotiFile;

    /**
     * onAction may be called off the main thread. Turning it into a message makes the click
     * handling run on the main looper.
     */
    static final class StatusBarClickHandler extends Handler
            implements AdStyleNotiConfig.AdNotificationListener {
        private NotificationInfo mInfo;

        private StatusBarClickHandler(NotificationInfo info) {
            super(Looper.getMainLooper());
            mInfo = info;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mInfo == null) {
                return;
            }
            NotiStyle style = mInfo.getStyle();
            AbsNotiZone.NotiStatusBarZone zone = null;

            if (style != null) {
                zone = style.getStatusBarZone();
            }
            boolean handled = false;

            // The first id is for button one, the second for button two and 0 for the notification
            // body. Any other id is ignored.
            switch (msg.what) {
                case 16777216:
                    if (zone != null && zone.getButton1() != null
                            && zone.getButton1().getClick() != null) {
                        handled = zone.getButton1().getClick().handleClick(2);
                    }
                    break;
                case 33554432:
                    if (zone != null && zone.getButton2() != null
                            && zone.getButton2().getClick() != null) {
                        handled = zone.getButton2().getClick().handleClick(3);
                    }
                    break;
                case 0:
                    StatisticsManager2.getInstance().record(
                            50028,
                            mInfo.notiId);
                    if (zone != null && zone.getClick() != null) {
                        handled = zone.getClick().handleClick(1);
                    }
                    break;
                default:
                    return;
            }

            // A click the zone handled marks the entry read. Otherwise the notification center
            // opens at this entry's key.
            if (handled) {
                mInfo.read();
            } else {
                IntentManager.startNotiCenter(Global.getAppContext(), mInfo.key);
            }
        }

        @Override
        public void onAction(int id) {
            sendEmptyMessage(id);
        }
    }
}
