/*
 * Handles clicks on cell store rows: types 1 and 4 start or cancel a download, and type 2 opens
 * the cell manager screen. CellDownloadHandler turns task callbacks into messages: 103 for
 * progress, 101 for success and 102 for failure. It applies them on its own thread to the
 * DownloadButton found through info.extra and to the row found through the button's tag.
 */
package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.baidu.input.ImeCellManActivity;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

public class CellStoreListener implements View.OnClickListener {

	/**
	 * The no-argument Handler constructor binds to the looper of the creating thread, so this
	 * listener must be built on the UI thread for handleMessage to update views.
	 */
	static class CellDownloadHandler extends Handler implements AbsReqTask.TaskListener {

		private CellDownloadHandler() {
		}

		@Override
		public void onTaskStateChanged(AbsReqTask task, int theState) {
			StoreCellView.CellStoreInfo info = (StoreCellView.CellStoreInfo) task.getTag();
			if (info == null)
				return;
			Message m = null;
			switch(theState) {
			case 2:
				m = obtainMessage(103, task.getProgress(), 0, info);
				break;
			case 3:
				// A finished task counts as a success only if the cell also reports itself
				// installed.
				task.setSucceeded(task.isSucceeded() && info.isInstalled());
				if (task.isSucceeded())
					m = obtainMessage(101, info);
				else
					m = obtainMessage(102, info);
				break;
			default:
				break;
			
			}
			if (m != null)
				sendMessage(m);
		}

		public void startDownload(StoreCellView.CellStoreInfo info) {
			if (info != null) {
				// A second call while a task exists cancels it. Pending messages for this info are
				// dropped, and the final state is posted as 101 if downloadState is 3, else 102.
				if (info.getTask((byte) 3) != null) {
					removeCallbacksAndMessages(info);
					info.cancelDownload((byte) 3);
					sendMessage(obtainMessage(
							info.downloadState == 3 ? 101
							: 102, info));
				} else {
					sendMessage(obtainMessage(103, 0, 0, info));
					// The file name is SysInfo.md5 of the URL plus an extension, so repeated
					// downloads of one URL use the same path.
					info.path = FilesManager.getInstance().getFilePath(new String(SysInfo.md5(info.url)) +
							SkinPathUtil.exts[8]);
					info.startDownload((byte) 3, this);
				}
			}
		}
		@Override
		public void handleMessage (final Message msg) {
			StoreCellView.CellStoreInfo info = (StoreCellView.CellStoreInfo)msg.obj;
			DownloadButton db = (DownloadButton) info.extra;
			// A row whose button has been rebound to another row has extra cleared, so its
			// messages are ignored here.
			if (db == null)
				return;
			CellStoreItem item = (CellStoreItem) db.getTag(R.id.tag_info);
			switch(msg.what) {
			case 102:
				db.setState(0);
				item.setState(0);
				break;
			case 103:
				db.setState(2);
				item.setState(2);
				db.setProgress(msg.arg1);
				break;
			case 101:
				db.setState(1);
				item.setState(1);

				NotificationArranger.getInstance().refreshVisible();
				// On success, notifications of types 9 and 17 for this cell id are removed. A
				// usage counter is also bumped when the row's secondary info matches the hot or
				// the latest store entry.
				NotificationArranger.getInstance().removeByType(9, 0, String.valueOf(info.id));
				NotificationArranger.getInstance().removeByType(17, 0, String.valueOf(info.id));
				
				if (item != null && item.getSecondaryInfo() != null) {
					if (Global.option != null) {
						if (item.getSecondaryInfo().url.equals(ImeCellManActivity.hotCellStoreInfo.url))
							Global.option.addCount((short) 616);
						else if (item.getSecondaryInfo().url.equals(ImeCellManActivity.lastCellStoreInfo.url))
							Global.option.addCount((short) 620);
					}
				}
				break;
			}
		}
	}

	private Context ctx;
	private CellDownloadHandler downloadHandler;

	public CellStoreListener(final Context sctx) {
		ctx = sctx;
		downloadHandler = new CellDownloadHandler();
	}

	public void startDownload(StoreCellView.CellStoreInfo info) {
		// network available ?
		NetworkStateUtils.updateNetworkStateQuick(ctx);
		// A networkType of 0 or less means no network: the user gets a toast and nothing starts.
		if (Global.networkType <= 0) {
			ToastUtil.showTextRes(ctx, R.string.str_network_unavailable,
					Toast.LENGTH_SHORT);
			return;
		}

		if (Global.imeCore == null) {
			Global.enableCangJie(ctx);
		}
		// If the core still cannot be created, count stays -1 and the download goes ahead. With 40
		// or more installed cells it is refused.
		int count = -1;
		if (Global.imeCore != null) {
			synchronized (Global.imeCore) {
				count = Global.imeCore.PlCellCount();
			}
		}
		if (count >= 40) {
			ToastUtil.showTextRes(ctx,
					R.string.error_cell_count_exceed_maximum,
					Toast.LENGTH_SHORT);
			return;
		}

		downloadHandler.startDownload(info);
	}

	public void openCellManager(StoreCellView.CellStoreInfo info, boolean installed) {
		// Types 1 and 4 are downloaded directly, so they never open this screen.
		if (info == null || info.type == 1 || info.type == 4)
			return;

		Intent intent = new Intent();
		intent.setClass(ctx, ImeCellManActivity.class);
		intent.putExtra("key", 48424);
		intent.putExtra("index", (byte) 3);
		CellStoreData data = new CellStoreData(info.type, info.id, info.count, info.name,
				info.des, info.url);
		intent.putExtra("info", data);
		ctx.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The tag is the row that CellStoreItem.refreshView set on the download button and the
		// click area.
		CellStoreItem item = (CellStoreItem)v.getTag(R.id.tag_info);
		StoreCellView.CellStoreInfo info = item.getStoreInfo();
		if (info == null)
			return;
		switch (info.type) {
		case 1:
		case 4:
			startDownload(info);
			break;
		case 2:
			openCellManager(info, true);
			break;
		default:
			break;
		}
	}

}
