/*
 * Downloads and installs dictionary cell updates without user action, driven by a JSON object
 * whose keys are cell ids and whose values hold auto_down and dlink. For each cell, updateCells
 * decides whether to download from the auto_down policy and Global.networkType. Each download's
 * listener installs the file into the input core once the task finishes successfully.
 */
package com.baidu.input.layout.ciku.cell;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 词库插件静默升级
 *
 */
public class CellSilentUpdate {
	
	private static void downloadFile(String url, final String file) {
        DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(url, file, true);
        DownloadTaskWrapper task = new DownloadTaskWrapper(Global.getContext(),
                param, (byte) 3, new AbsReqTask.TaskListener() {
                	// Installs only in state 3 with a succeeded task, and only while a core
                	// exists, holding the core lock.
                	public void onTaskStateChanged(AbsReqTask task, int state) {
	    				if (state == 3 && task.isSucceeded() && Global.imeCore != null)
	    					 synchronized (Global.imeCore) {
	    						 Global.imeCore.installCell(file);
	    					 }
                	}
                });
        task.start();
	}

	/**
	 * Returns dir plus cellId only when the canonical form of that path lies strictly inside dir.
	 * An empty id, an id such as "../x" that resolves outside, or an IOException gives null.
	 */
	private static String resolveCellPath(String dir, String cellId) {
		if (cellId == null || cellId.length() == 0)
			return null;
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(dir + cellId).getCanonicalPath();
			if (!target.startsWith(base + File.separator))
				return null;
		} catch (IOException e) {
			return null;
		}
		return dir + cellId;
	}

	public static void updateCells(final JSONObject json) {
        final String dir = FilesManager.getInstance().getDirPath("cell_update/");
        File f = new File(dir);
        if (!f.exists())
            FileUtils.forceMkdir(f);

        JSONArray arr = json.names();
        if (arr == null)
            return;
		for (int i = 0 ; i < arr.length(); i ++ ) {
			String cellId = arr.optString(i, null);
			JSONObject cell = json.optJSONObject(cellId);
			if (cell == null)
				continue;
			String cellPath = resolveCellPath(dir, cellId);
			if (cellPath == null)
				continue;
			int auto = cell.optInt("auto_down");
			String url = cell.optString("dlink");
			// auto_down 1 always downloads, 2 downloads only when networkType is 4, and 3 only
			// when it is neither 4 nor 0. Values 0 and any other value skip the cell.
			switch(auto) {
				case 1:
					downloadFile(url, cellPath);
					break;
				case 2:
					if (Global.networkType == 4)
						downloadFile(url, cellPath);
					break;
				case 3:
					if (Global.networkType != 4 && Global.networkType != 0)
						downloadFile(url, cellPath);
					break;
				case 0:
				default:
					break;			
			}
		}
	}
}
