/*
 * Performs one pass of periodic background work each time execute runs: sync and settings
 * requests, log and statistics uploads, and housekeeping such as login guides, ad notifications
 * and theme checks. Each step compares nowTime with timestamps kept in Global.option or
 * Global.timestamps. Several branches return early, so later steps wait for a later pass. Upload
 * tasks get this runner as their callback. The updating flag is set when runPendingUpdates starts
 * work, and is cleared (with Global.statsUploaded set) by onSuccess, onFailure or toUI with type
 * 69.
 */
package com.baidu.input.runner;

import android.content.Context;

import com.baidu.ServiceLocator3;
import okhttp3.ResponseBody;
import com.baidu.aiboard.ImeService;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.stats.uploader.StatsUploadCallback;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.ime.ContactsHandler;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.loginguide.LoginManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.INetWorkListener;
import com.baidu.input.network.SettingsListReq;
import com.baidu.input.network.SyncDnReq;
import com.baidu.input.network.WifiCheckReq;
import com.baidu.input.network.bean.ActiveBean;
import com.baidu.input.network.manager.CheckUpdateManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.notification.ad.AdNotificationRunner;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.update.factory.NotificationUpdateCommandFactory;
import com.baidu.input.theme.update.ThemeUpdateReq;
import com.baidu.TimedStatsUploader;
import com.baidu.PrefStatsUploader;
import com.baidu.CrashReporter2;
import com.baidu.ExceptionReporter2;
import com.baidu.LogcatSxStats;
import com.baidu.ConfigUploadTask;
import com.baidu.ImeConfigUploadTask;
import com.baidu.CrashLogUploadTask;
import com.baidu.AcsUploadTask;
import com.baidu.LabelRecorder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateRunner
  extends AbsRunner
  implements StatsUploadCallback, INetListener, NotificationArranger.DownloadListener
{
  private static int threadCount = 1;
  private static ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(threadCount);
  private Context context;
  /**
   * Captured once per pass, so every interval check in that pass compares against the same
   * instant.
   */
  private long nowTime;
  /**
   * Reset at the start of each pass, set when runPendingUpdates starts an upload, and cleared by
   * the completion callbacks.
   */
  private boolean updating;
  
  public UpdateRunner(Context context, boolean paramBoolean)
  {
    super(null, 0);
    this.context = context.getApplicationContext();
  }
  
  // Stores the current time under the given key when at least the configured number of days has passed since it.
  private boolean checkAndMarkDaily(short key)
  {
    long elapsed = this.nowTime - Global.option.getLong(key);
    boolean marked;
    // Network type 3 reads one day threshold and every other type reads another. The first test
    // still demands a full day when that threshold is 0. Example: a mark made 2.5 days ago counts
    // as 2 whole days, so a threshold of 3 returns false and keeps the old mark, while a threshold
    // of 2 stores nowTime and returns true.
    if ((elapsed >= 86400000L) && (elapsed / 86400000L >= (Global.networkType == 3 ? Global.option.getInt(1806) : Global.option.getInt(1808))))
    {
      Global.option.setLong(key, this.nowTime);
      marked = true;
    }
    else
    {
      marked = false;
    }
    return marked;
  }
  
  private void syncVideoSwitch()
  {
    APIWrapper.getInstance().requestVideoSwitch(new Callback<ResponseBody>()
    {
      @Override
      public void onFail(int code, String msg) {}
      
      @Override
      public void onSuc(ResponseBody body)
      {
        try
        {
          // optInt gives 0 for a missing field, so only an explicit 1 turns video on. A parse or
          // read error, like onFail, leaves the stored preference unchanged.
          boolean videoOpen = new JSONObject(body.string()).optInt("videoisopen") == 1;
          PreferenceManager.defaultPreference.setBoolean(300, videoOpen);
          return;
        }
        catch (JSONException | IOException e) {}
      }
    });
  }
  
  private final void runAdNotification()
  {
    IPreference pref = PreferenceManager.defaultPreference;
    // Runs when there is no preference store or the setting is on (default on), and more than 10
    // minutes (600000 ms) have passed since the last run.
    if (((pref == null) || (pref.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_AD_NOTIFICATIONS), true))) && (this.nowTime > 600000L + Global.timestamps[10]))
    {
      // The timestamp advances before the lookup, so a pass that finds no ad still waits another
      // 10 minutes.
      Global.timestamps[10] = this.nowTime;
      AdInfo adInfo = AdInfoManager.getInstance().getAdInfo((byte) 18);
      if (adInfo != null) {
        new AdNotificationRunner(adInfo).start();
      }
    }
  }
  
  private boolean runPendingUpdates()
  {
    boolean bool;
    // At most one of three upload groups starts per call, in this priority order. The daily checks
    // run only when their flag is set, since && short-circuits, so a disabled group never moves
    // its mark. A true result tells execute that work has started.
    if ((Global.option.getFlag(1819)) && (checkAndMarkDaily((short)1864)))
    {
      this.updating = true;
      new ImeConfigUploadTask().upload(this.context, this);
      Stats.get(LogcatSxStats.class).flush(true);
      Stats.get(LogcatSxStats.class).upload(this);
      bool = true;
    }
    else if ((Global.option.getFlag(1942)) && (shouldCheckAd()))
    {
      this.updating = true;
      new AcsUploadTask().upload(this.context, this);
      bool = true;
    }
    else if (((Global.option.getFlag(1820) | Global.option.getFlag(1821))) && (checkAndMarkDaily((short)1916)))
    {
      this.updating = true;
      CrashReporter2.upload(this);
      ExceptionReporter2.upload(this);
      if (Global.option.getFlag(1821)) {
        new CrashLogUploadTask().upload(this.context, this);
      }
      bool = true;
    }
    else
    {
      bool = false;
    }
    return bool;
  }
  
  private boolean shouldCheckAd()
  {
    // Whole hours since the stored time. Network types 2 and 3 share one threshold, type 4 has its
    // own, and any other type uses a third; 0 means 24. Example: 30 hours elapsed with a stored 0
    // gives 30 >= 24, so true.
    long l = (this.nowTime - Global.option.getLong((short)2008)) / 3600000L;
    int i;
    switch (Global.networkType)
    {
    case 2: 
    case 3: 
      i = Global.option.getInt(2002);
      break;
    case 4: 
      i = Global.option.getInt(2000);
      break;
    default: 
      i = Global.option.getInt(2004);
      break;
    }
    if (i == 0) {
      i = 24;
    }
    return l >= i;
  }
  
  // Interval in hours; values outside 1..168 fall back to 4.
  private boolean shouldCheckWifi()
  {
    int i = 4;
    // Example: 5 hours elapsed with a stored 0 falls back to 4, so the result is true; a stored 6
    // would give false.
    long l = (this.nowTime - Global.option.getLong((short)2022)) / 3600000L;
    int j;
    switch (Global.networkType)
    {
    case 2: 
    case 3: 
      j = Global.option.getByte(2020);
      break;
    case 4: 
      j = Global.option.getByte(2019);
      break;
    default: 
      j = Global.option.getByte(2021);
      break;
    }
    if ((j > 0) && (j <= 168)) {
      i = j;
    }
    return l >= i;
  }
  
  private final void startSynNetCiku()
  {
    if (SynNetCikuRunner.isReady(this.context)) {
      new SynNetCikuRunner(this.context, null).start();
    }
  }
  
  private final boolean updateHourFlag()
  {
    boolean bool = false;
    // Hours since the epoch, masked to 7 bits so the index cycles through 0..127; example: hour
    // 130 becomes 2. The traffic counter is sampled only when the hour index changes, and the
    // stored value keeps the largest sample seen.
    byte b = (byte)(int)(this.nowTime / 3600000L & 0x7F);
    if (Global.option.getByte(1837) != b)
    {
      Global.option.setByte(1837, b);
      long l = NetworkStateUtils.getNetworkTrafficKb();
      if (l > Global.option.getLong((short)1872)) {
        Global.option.setLong((short)1872, l);
      }
      bool = true;
    }
    return bool;
  }
  
  @Override
  protected final void execute()
  {
    this.updating = false;
    NetworkStateUtils.refreshNetworkState(this.context);
    StrGroup.loadResources(this.context, false);
    this.nowTime = System.currentTimeMillis();
    // Runs only with storage and a network, once the configured minutes have passed since
    // timestamps[1]. The 60000L factor makes the product a long.
    if ((Global.sdcardAvailable) && (Global.networkType > 0) && (this.nowTime - Global.timestamps[1] >= Global.option.getInt(1892) * 60000L))
    {
      syncVideoSwitch();
      // Activation is reported until flag 23 is set. The server time in seconds becomes
      // milliseconds, with 0 replaced by the current time.
      if (!Global.option.getFlag(23)) {
        CheckUpdateManager.checkActive(new Callback()
        {
          @Override
          public void onSuc(Object result)
          {
            handleActive((ActiveBean) result);
          }
          
          @Override
          public void onFail(int code, String msg) {}
          
          public void handleActive(ActiveBean bean)
          {
            if (bean != null)
            {
              long actimeMs = bean.actime * 1000L;
              long activeTime = actimeMs == 0L ? System.currentTimeMillis() : actimeMs;
              Global.option.setFlag(23, true);
              Global.option.setLong((short)44, activeTime);
              Global.option.save(true);
            }
          }
        });
      }
      // Send the lines collected in the "instl" file, joined by '|', then delete the file.
      try
      {
        File instlFile = new File(FilesManager.getInstance().getFilePath("instl"));
        // A missing file has length 0, so no reader opens. Example: lines a and b become a|b
        // before URL encoding. Errors are swallowed and the pass goes on.
        if ((instlFile.length() > 0L) && (instlFile.canRead()))
        {
          StringBuilder lines = new StringBuilder();
          BufferedReader reader = new BufferedReader(new FileReader(instlFile));
          for (;;)
          {
            String line = reader.readLine();
            if (line == null) {
              break;
            }
            if (lines.length() > 0) {
              lines.append('|');
            }
            lines.append(line);
          }
          reader.close();
          instlFile.delete();
          if (lines.length() > 0) {
            new WifiCheckReq((byte)6, URLEncoder.encode(lines.toString(), "UTF-8"));
          }
        }
      }
      catch (Exception e) {}
      // In this class, timestamps[1] advances only here, so when this branch is skipped the block
      // above repeats on the next pass. Taking this branch ends the pass.
      if ((Global.isDefaultIme(this.context)) && (!Global.skipNotificationUpdate))
      {
        Global.timestamps[1] = System.currentTimeMillis();
        new NotificationUpdateCommandFactory(this.context).createCommand().execute();
        return;
      }
    }
    if (Global.networkType > 0)
    {
      // The listener discards the settings list result.
      if ((Global.accountManager.isLogin()) && (!Global.option.getFlag(2506))) {
        new SettingsListReq(new INetWorkListener()
        {
          @Override
          public void toUI(int type, String[] result, int code) {}
        }, (byte)2).request();
      }
    }
      // Runs whether or not a network is present. Saving the label data first decides whether a
      // file exists, and starting an upload ends the pass.
      if (shouldCheckWifi())
      {
        LabelRecorder.getInstance().saveWithoutCallback(true, false);
        if (LabelRecorder.getInstance().fileExists())
        {
          new ConfigUploadTask((byte)0).upload(this.context, this);
          return;
        }
      }
      // The three branches below are exclusive, so a pass does at most one of them, and only while
      // no input service exists or its input is inactive.
      if ((Global.imeService == null) || (!Global.imeService.inputStat.isActive()))
      {
        if (this.nowTime - Global.lastCikuSyncTime > 86400000L)
        {
          // The time is recorded before the readiness check, so a sync that does not start still
          // waits 24 hours.
          Global.lastCikuSyncTime = this.nowTime;
          startSynNetCiku();
        }
        else if ((ImePref.cellSyncEnabled) && (Global.option.getFlag(1882)) && (Global.networkType > 0))
        {
          int cellVersion = Global.imeCore.PlCellGetVer(1);
          int sysVersion = Global.imeCore.PlCellGetSysVER();
          new SyncDnReq(this, cellVersion, sysVersion).request();
          // Clearing the flag after the request sends one version request each time the flag is
          // set.
          Global.option.setFlag(1882, false);
        }
        else if (((Global.networkType <= 0) || (this.updating) || (!Global.option.getFlag(1839)) || (!runPendingUpdates())) && (!TimedStatsUploader.tryUpload(this)) && (!PrefStatsUploader.tryUpload(this)))
        {
          if (Global.option.getFlag(1815)) {
            updateHourFlag();
          }
          if ((!ContactsHandler.getInstance().isLoaded()) && (Global.imeService != null)) {
            Global.imeService.refreshContacts(true, false);
          }
          // With no option store both times read as 0, but the later null test still keeps the
          // guide from starting.
          if (this.nowTime - Global.lastLoginCheckTime > 86400000L)
          {
            Global.lastLoginCheckTime = this.nowTime;
            long lastGuideShownTime;
            long lastGuideFlagTime;
            if (Global.option != null)
            {
              lastGuideShownTime = Global.option.getLong((short)2557);
              lastGuideFlagTime = Global.option.getLong((short)2565);
            }
            else
            {
              lastGuideFlagTime = 0L;
              lastGuideShownTime = 0L;
            }
            // Cleared on every daily check. The guide then needs a network, no login, over 3 days
            // since it was last shown, flag 2555 or 2556 unset, and flag 2554 unset or set over 3
            // days ago.
            LoginManager.logoDescription = null;
            // 259200000 ms = 3 days
            if ((Global.networkType > 0) && (!AccountManagerFactory.getManager().isLogin()) && (this.nowTime - lastGuideShownTime > 259200000L)
                && (Global.option != null) && ((!Global.option.getFlag(2555)) || (!Global.option.getFlag(2556)))
                && ((!Global.option.getFlag(2554)) || ((Global.option.getFlag(2554)) && (this.nowTime - lastGuideFlagTime > 259200000L)))) {
              new LoginManager(this.context).start();
            }
          }
          runAdNotification();
          // At most every 6 hours (21600000 ms), and only while the shared state is not busy.
          if ((!ServiceLocator3.getState().isBusy()) && (this.nowTime > 21600000L + Global.timestamps[11]))
          {
            Global.timestamps[11] = this.nowTime;
            new ThemeUpdateReq(true).checkThemeUpdates();
          }
        }
      }
  }
  
  @Override
  public void onDownloadFail(int cause, String msg) {}
  
  @Override
  public void onDownloadSuccess(int count) {}
  
  @Override
  public void onSuccess()
  {
    this.updating = false;
    Global.statsUploaded = true;
  }
  
  @Override
  public void onFailure()
  {
    // A failure is handled like success, so a failed upload does not block later passes.
    this.updating = false;
    Global.statsUploaded = true;
  }
  
  @Override
  public final void toUI(int type, String[] result)
  {
    // Only result type 69 counts as a completion; other types are ignored.
    if (type == 69)
    {
      this.updating = false;
      Global.statsUploaded = true;
    }
  }
}
