/*
 * Keeps the auto-updated word-library cells in step with a list sent by a server, and serializes
 * the installed ones for the query. The single instance deletes the "noti_cell" file when it is
 * created. toJsonArray() cancels pending installs and then reports each installed cell.
 * installNotiCells() downloads received entries that are new or refreshed, updates the type and
 * time of the others in place, and records installed cells the server no longer lists. Each
 * download callback raises pendingCount. When the count returns to zero, commitInstalls()
 * uninstalls the recorded cells, updates the downloaded ones and deletes their files.
 */
package com.baidu.input.layout.ciku.cell;

import android.text.TextUtils;

import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.function.DownloadSilent;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询个性化词库管理类
 * <p>
 * 防止多个频率较高的查询个性化任务并发操作词库资源。
 */
public class NotiCellManager {

  /**
   * Set only after initData() has run, so a reader never sees an instance whose startup deletion
   * is still pending.
   */
  private static volatile NotiCellManager instance;

  //安装回调函数
  private volatile List<GeoCellInstallCallback> installCallbacks;

  //安装回调计数器
  private volatile int pendingCount;

  //剩余未被自动更新的词库
  private volatile List<CellInfo> remainingCells;

  /**
   * Both the method lock and the inner check guard creation, so initData() runs only on the first
   * call.
   */
  public static synchronized NotiCellManager getInstance() {
    if (instance == null) {
      synchronized (NotiCellManager.class) {
        if (instance == null) {
          NotiCellManager manager = new NotiCellManager();
          manager.initData();
          instance = manager;
        }
      }
    }

    return instance;
  }

  /**
   * 初始化数据
   */
  private void initData() {
    FileUtils.delete(FilesManager.getInstance().getFilePath("noti_cell"));
  }

  /**
   * 去掉与词库管理中已有的相同id的词库
   */
  private synchronized List<GeoNotiCellInfo> filterNewCells(List<GeoNotiCellInfo> receivedCells) {
    // Null or empty input returns null, which makes installNotiCells() return without committing
    // anything.
    if (receivedCells == null || receivedCells.size() == 0) {
      return null;
    }

    List<GeoNotiCellInfo> newCells;
    //词库管理中已有的个性化词库信息列表
    List<CellInfo> autoUpdateCellInfos = getGeoCells();

    //没有个性化词库则返回的词库全部为新
    if (autoUpdateCellInfos == null) {
      // If no installed cells could be read, every received entry counts as new and remainingCells
      // is left as it was.
      newCells = new ArrayList<GeoNotiCellInfo>();
      for (GeoNotiCellInfo notiCellInfo : receivedCells) {
        newCells.add(notiCellInfo);
      }
    } else {
      newCells = mergeCells(receivedCells, autoUpdateCellInfos);
    }

    return newCells;
  }

  /**
   * 判断新更新的词库中是否存在刷新或新下发的词库
   *
   * @return 需要下载的刷新或新下发的词库列表
   */
  private List<GeoNotiCellInfo> mergeCells(List<GeoNotiCellInfo> receivedCells,
                                           List<CellInfo> autoUpdateCellInfos) {

    //新词库列表，新词库不仅包括新下发词库，也包括同一词库时间大于现有词库时间刷新的词库
    List<GeoNotiCellInfo> newCells = new ArrayList<GeoNotiCellInfo>();
    //剩余未被自动更新的词库，对于这部分词库在完成下载后需要被删除（即没有被新更新的列表覆盖）
    List<CellInfo> remainingCells = new ArrayList<CellInfo>(autoUpdateCellInfos);
    for (GeoNotiCellInfo cellInfo : receivedCells) {

      //词库管理中是否存在相同id的个性化词库
      CellInfo exist = null;
      // There is no break, so if several installed cells share an id, the last one in the list is
      // taken.
      for (CellInfo autoInfo : autoUpdateCellInfos) {
        if (autoInfo.server_guid == cellInfo.serverGuid) {
          exist = autoInfo;
        }
      }

      //没有相同词库，判定该词库为新词库
      if (exist == null) {
        newCells.add(cellInfo);
      } else {
        //相同词库从剩余词库中去掉
        remainingCells.remove(exist);

        //版本和时间都大的词库才是刷新词库，否则更新服务器时间
        if (cellInfo.innerVersion > exist.inner_ver
            && cellInfo.serverTime > exist.serverTime) {
          // Example: an installed id 5 has version 2 and time 100. Receiving version 3 with time
          // 120 queues it for download, while version 2 with time 150 only gets its type and time
          // updated through CellManager.updateCell in the next branch.
          newCells.add(cellInfo);
        } else if (cellInfo.serverType != exist.serverType
            || cellInfo.serverTime != exist.serverTime) {
          CellManager.updateCell(exist, cellInfo.serverType, cellInfo.serverTime);
        }
      }
    }
    //更新剩余词库
    this.remainingCells = remainingCells;
    // remainingCells now holds installed cells whose id the server did not send. For example,
    // installed ids 5 and 7 against received ids 5 and 9 leave 7, which commitInstalls() then
    // uninstalls.
    return newCells;
  }

  /**
   * 获取个性化词库列表的JSONArray
   */
  public JSONArray toJsonArray() {
    //每次查询重置内部状态，取消未完成的任务
    cancelAll();
    JSONArray jsonArray = new JSONArray();
    List<CellInfo> cellInfoList = getGeoCells();
    // Without any readable cells, an empty array is returned.
    if (cellInfoList == null) {
      return jsonArray;
    }
    for (CellInfo cellInfo : cellInfoList) {
      JSONObject jsonObject = new JSONObject();
      try {
        // The version is written as a string, so an inner_ver of 3 becomes "3", while id, type and
        // time stay numbers. A failed put is ignored and the object is added with whatever it
        // already holds.
        jsonObject.put("wordlibid", cellInfo.server_guid);
        jsonObject.put("version", "" + cellInfo.inner_ver);
        jsonObject.put("type", cellInfo.serverType);
        jsonObject.put("time", cellInfo.serverTime);
      } catch (JSONException e) {
      }
      jsonArray.put(jsonObject);
    }
    return jsonArray;
  }

  /**
   * 取消未完成的安装任务并清理已下载的文件
   */
  private synchronized void cancelAll() {
    // Zeroing the counter and marking each callback cancelled means downloads that finish later no
    // longer reach onInstallDone() or commitInstalls().
    pendingCount = 0;
    if (installCallbacks != null) {
      for (GeoCellInstallCallback callback : installCallbacks) {
        //取消安装
        callback.cancel();
        //清理下载的文件
        FileUtils.delete(callback.getPath());
      }

      installCallbacks = null;
      remainingCells = null;
    }
  }

  /**
   * 获取管理的个性化可更新词库
   */
  public synchronized List<CellInfo> getGeoCells() {
    //获取所有词库信息
    CellInfo[] cellInfos = CellManager.getCells(true);
    if (cellInfos == null) {
      return null;
    }
    List<CellInfo> autoUpdateCellInfo = new ArrayList<CellInfo>();
    //从所有词库中查找个性化可更新词库
    for (CellInfo cellInfo : cellInfos) {
      if (cellInfo.isAutoDownloadGeo()) {
        autoUpdateCellInfo.add(cellInfo);
      }
    }
    return autoUpdateCellInfo;
  }

  /**
   * 添加个性化词库的安装回调函数
   */
  public synchronized Runnable addInstallCallback(String path, GeoNotiCellInfo info) {
    // Each call adds one to pendingCount. A fresh list, with the counter reset, is started only
    // while installCallbacks is null, that is, at first use or after cancelAll().
    GeoCellInstallCallback result = new GeoCellInstallCallback(path, info);
    if (installCallbacks == null) {
      installCallbacks = new ArrayList<GeoCellInstallCallback>();
      //重置计数器
      pendingCount = 0;
    }
    installCallbacks.add(result);
    //计数器加一
    pendingCount++;
    return result;
  }

  /**
   * 安装完成后回调，主要目的是在所有安装任务完成后删除原有个性化词库列表中的剩余的未被自动更新的词库
   */
  private synchronized void onInstallDone(GeoCellInstallCallback callback) {
    //计数器减一
    pendingCount--;
    //全部安装完成
    if (pendingCount == 0) {
      //安装任务结束
      commitInstalls();
    }
  }

  /**
   * 所有安装任务结束后删除剩余词库，并更新已下载词库的服务器类型和时间
   */
  private synchronized void commitInstalls() {
    //删除剩余未更新词库
    CellManager.uninstallCells(remainingCells);
    // For each downloaded file, the cell is looked up by the file's path and given the server type
    // and time from the received entry, and the file is then deleted.
    if (installCallbacks != null) {
      for (GeoCellInstallCallback callback : installCallbacks) {
        //更新词库信息
        CellManager.updateCell(CellManager.getCellById(CellManager.getCellIndex(
            callback.getPath())), callback.getInfo().serverType,
            callback.getInfo().serverTime);
        //清理之前下载好的文件
        FileUtils.delete(callback.getPath());
      }
    }
    //重置计数器
    pendingCount = 0;
    remainingCells = null;
  }

  /**
   * 通过查询个性化词库请求获取的个性化词库列表
   */
  public synchronized void installNotiCells(List<GeoNotiCellInfo> geoCellInfos) {
    //去掉与词库管理中已有的词库
    List<GeoNotiCellInfo> newCells = NotiCellManager.getInstance().filterNewCells(geoCellInfos);
    // A null result ends here with no change.
    if (newCells == null) {
      return;
    } else {
      if (newCells.size() == 0) {
        //更新词库列表以便剩余的个性化词库被删除
        commitInstalls();
      }
      // Each new entry starts its own download, and the last callback to finish triggers
      // commitInstalls().
      for (GeoNotiCellInfo info : newCells) {
        //下载新个性化词库
        downloadCell(info);
      }
    }
  }

  /**
   * 根据查询个性化词库信息下载个性化信息
   */
  private void downloadCell(GeoNotiCellInfo info) {
    // Entries without a download link are skipped and register no callback.
    if (info.dlink == null) {
      return;
    }
    int reqId = ReqManager.makeKey((byte) 1, info.key);
    // The target file is the download directory plus the MD5 of the link, so the same link maps to
    // the same file name.
    String reqPath = FilesManager.getInstance().getDirPath("/.download/")
            + new String(SysInfo.md5(info.dlink));
    Runnable installCallback = addInstallCallback(reqPath, info);
    if (reqId > 0 && reqPath != null) {
      DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(info.dlink, reqPath, null, 0);
      // Links containing "cketag=1" turn on the progress display.
      if (!TextUtils.isEmpty(info.dlink) && info.dlink.contains("cketag=1")) {
        param.showProgress = true;
      }
      new DownloadSilent(Global.getAppContext(), 4, reqId, param, installCallback)
          .start();
    }
  }

  /**
   * 查询需要自动更新的词库数
   */
  public int getGeoCellCount() {
    // Returns 0 when no cells can be read or none are flagged for auto update.
    List<CellInfo> list = getGeoCells();
    if (CollectionUtil.isEmpty(list)) {
      return 0;
    } else {
      return list.size();
    }
  }

  /**
   * 安装个性化词库的回调任务
   */
  static class GeoCellInstallCallback implements Runnable {

    private final String mPath;

    private final GeoNotiCellInfo info;

    /**
     * Volatile, so a cancel() on one thread is seen by a run() on another.
     */
    private volatile boolean cancelled = false;

    public GeoCellInstallCallback(String path, GeoNotiCellInfo info) {
      this.mPath = path;
      this.info = info;
    }

    @Override
    public void run() {
      // A cancelled callback does nothing and leaves the counter untouched.
      if (!cancelled) {
        NotiCellManager.getInstance().onInstallDone(this);
      }
    }

    public GeoNotiCellInfo getInfo() {
      return info;
    }

    public String getPath() {
      return mPath;
    }

    public void cancel() {
      cancelled = true;
    }

  }

  public static class GeoNotiCellInfo {

    /**
     * Server端的词库id
     */
    public int serverGuid;
    /**
     * 词库名
     */
    public String name;
    /**
     * 动态词库的内部版本
     */
    public int innerVersion;

    /**
     * 动态词库的服务器版本
     */
    public int serverTime;

    /**
     * 下载信息中的词库类型
     */
    public int serverType;
    /**
     * 词库下载地址
     */
    public String dlink;
    /**
     * 词库下载请求标识
     */
    public int key;

    @Override
    public String toString() {
      // For example, name "A" with id 5, type 2 and time 100 prints as {A(id=5,type=2,time=100)}.
      return "{" + name + "(id=" + serverGuid
          + ",type=" + serverType
          + ",time=" + serverTime
          + ")"
          + "}";
    }
  }

}
