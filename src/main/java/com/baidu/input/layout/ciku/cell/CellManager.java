/*
 * Static wrappers around the shared input core in Global for listing, looking up, enabling,
 * installing and uninstalling dictionary cells, plus a download that nothing listens to. Most
 * calls lock on Global.imeCore before using it. Uninstalling closes the core and then resets it.
 */
package com.baidu.input.layout.ciku.cell;

import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

public final class CellManager {	
	
	/**
	 * 获取词库插件列表
	 * @return CellInfo
	 */
	public final static CellInfo[] getCells(final boolean sALL) {
		CellInfo[] info = null;
		int count = -1;
		// When the core is null, count stays -1 and the method returns null.
		if (Global.imeCore != null) {
			synchronized (Global.imeCore) {
				count = Global.imeCore.PlCellCount();
			}
		}
		if (count < 0)
			return null;
		// The core fills objects the caller allocates, so one empty CellInfo is created for each
		// reported cell before PlCellGetinfo.
		info = new CellInfo[count];
		for (int i = 0 ; i < count ; i++) 
			info[i] = new CellInfo();

		synchronized (Global.imeCore) {
			Global.imeCore.PlCellGetinfo(info);
		}
		// With sALL true, or with no cells, every entry is returned. Otherwise only entries whose
		// isHide is 0 are kept, in their original order.
		if (sALL || info.length <= 0)
			return info;
		
		List<CellInfo> lstCell = new ArrayList<CellInfo>();
		for (int i = 0 ; i < info.length ; i ++) {
			if (info[i] != null && info[i].isHide == 0)
				lstCell.add(info[i]);
		}
		info = new CellInfo[lstCell.size()]; 
		lstCell.toArray(info);
		return info;
	}	
	
	/**
	 * 根据Id获取一个CellInfo实例
	 */
	public final static CellInfo getCellById(int id) {
		CellInfo info = new CellInfo ();
		Global.imeCore.PlCellGetinfoById(info, id);
		return info;
	}
	
	/**
	 * 禁止/启动词库插件
	 * @param info
	 */
	public final static void toggleEnabled(final CellInfo info) {
		if (info == null)
			return;
		synchronized (Global.imeCore) {
			// Sets the opposite of the current flag, then reloads the info from the core so
			// getEnabled reflects the new state.
			Global.imeCore.PlCellEnable(info.getID(), !info.getEnabled());
			Global.imeCore.PlCellGetinfoById(info, info.getID());
		}
	}

	/**
	 * 载入路径下的词库插件
	 * @param path
	 */
	public final static int getCellIndex(String path) {
		return Global.imeCore.installCell(path);		
	}
	
	/**
	 * 卸载词库插件
	 * @param info
	 */
	public final static void uninstallCell(final CellInfo info) {
		if (info == null)
			return;
		synchronized (Global.imeCore) {
			Global.imeCore.PlCellUninstall(info.getID());
			// The core is closed and reset with the service context. uninstallCells does the same
			// once for the whole list, but with Global.getContext().
			Global.closeImeCore();
			Global.resetCangJie(Global.imeService);
		}
	}
	
	public static void uninstallCells(final List<CellInfo> lst) {
		if (lst == null || lst.size() == 0)
			return;
		synchronized (Global.imeCore) {
			for(CellInfo info : lst) {
				Global.imeCore.PlCellUninstall(info.getID());
			}
			Global.closeImeCore();
			Global.resetCangJie(Global.getContext());
		}
	}
	
	public static void updateCell(CellInfo info, int rc, int version) {
		if (info == null)
			return;
		info.updateInfo(rc, version);
	}
	
	public static void downloadFile(String url, String file) {
		DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(url, file, true);
		// The listener ignores every state, so nothing is installed or reported when this download
		// finishes.
		DownloadTaskWrapper task = new DownloadTaskWrapper(Global.getContext(),
				param, (byte) 3, new AbsReqTask.TaskListener() {
					@Override
					public void onTaskStateChanged(AbsReqTask task, int state) {
					}
				});
		task.start();
	}
}
