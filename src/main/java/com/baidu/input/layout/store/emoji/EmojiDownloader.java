/*
 * Singleton that starts and cancels emoji package downloads through the shared DownloadManager and
 * caches up to five detail-page entries. Each download reports to an EmojiDownLoaderTakListener,
 * which installs the package on success, clears related notifications and posts state changes to a
 * Handler. That Handler updates the DownloadButton kept in info.extra and tells an optional
 * DownloadListener the outcome. startDownload records the listener in info.target so that
 * cancelDownload can mark it cancelled and suppress its failure toast.
 */
package com.baidu.input.layout.store.emoji;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import android.support.v4.util.LruCache;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadManager;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 特情下载器
 */
public class EmojiDownloader {
	public interface DownloadListener {
		void onStateChange(boolean success);
	}

	/**
	 * An LRU cache holding at most 5 PageInfo entries, which evicts the least recently used key
	 * when full.
	 */
	private LruCache<String, EmojiDetailDialog.PageInfo> pageCache = new LruCache<String, EmojiDetailDialog.PageInfo>(
			5);

	private EmojiDownloader() {

	}

	public void putPageInfo(String key, EmojiDetailDialog.PageInfo info) {
		pageCache.put(key, info);
	}

	public EmojiDetailDialog.PageInfo getPageInfo(String key) {
		return pageCache.get(key);
	}

	public void clearCache() {
		pageCache.evictAll();
	}

	/**
	 * Task callbacks may arrive off the UI thread, so the button is updated only through
	 * localHandler messages.
	 */
	public static class EmojiDownLoaderTakListener implements
			AbsReqTask.TaskListener {

		/**
		 * This is the view to update, normally the DownloadButton passed as info.extra by
		 * startDownload.
		 */
		public Object target;

		public EmojiInfoFactory.EmojiInfo info;
		public DownloadListener stateListener;
		/**
		 * Atomic because cancelDownload sets it while the handler reads it when deciding whether
		 * to show a failure toast.
		 */
		private AtomicBoolean cancelled = new AtomicBoolean(
				false);

		public EmojiDownLoaderTakListener(Object tar,
				EmojiInfoFactory.EmojiInfo info) {
			super();
			this.target = tar;
			this.info = info;
		}

		/**
		 * 是否是普通特情，区别于微笑经典
		 * 
		 * @return boolean
		 */
		public boolean isNormalInfo() {
			// SymInfo packages get simulated progress and pauses, while other packages report real
			// progress.
			return !(info instanceof EmojiInfoFactory.SymInfo);
		}

		@Override
		public void onTaskStateChanged(AbsReqTask task, int statType) {
			int progress = task.getProgress();
			// 这里需要注意！wait是会释放自身的锁，所以一定要确保wait方法在synchronized方法体中，否则将抛出异常
			if (!isNormalInfo() && statType != 3
					&& progress == 100) {
				try {
					synchronized (Thread.currentThread()) {
						Thread.currentThread().wait(200);
					}
				} catch (InterruptedException e) {
				}
			}
			boolean success = false;
			// State 3 with a succeeded task is the completion path, where the package is
			// installed.
			if (statType == 3 && task.isSucceeded()) {
				if (!isNormalInfo()) {// 微笑经典，给定进度
					if (progress == 100) {
						sendProgress(2, false,
								progress);
						try {
							synchronized (Thread.currentThread()) {
								Thread.currentThread().wait(200);
							}
						} catch (InterruptedException e) {
						}
					} else if (progress == 0) {
						// nextInt(99) yields 0 to 98 and 0 is replaced by 67, so the faked
						// progress is between 1 and 98.
						int value = new Random(System.currentTimeMillis())
								.nextInt(99);
						value = value == 0 ? 67 : value;
						sendProgress(2, false,
								value);
						try {
							synchronized (Thread.currentThread()) {
								Thread.currentThread().wait(200);
							}
						} catch (InterruptedException e) {
						}
					}
				}
				success = info.install();
				if (success) {
					if (isNormalInfo()) { // 普通特情
						NotificationArranger.getInstance().removeByType(
								53,
								info.id, info.uid);
					} else { // 微笑经典
						NotificationArranger.getInstance().removeByType(
								51,
								info.id, info.uid);
					}
				}
				// The task's success flag is overwritten with the install result, so a download
				// that fails to install reports failure.
				task.setSucceeded(success);
			}
			// The original state, the install result and the progress are always forwarded to the
			// handler, including for completion.
			sendProgress(statType, success, progress);
		}

		private void sendProgress(int stateType, boolean success, int progress) {
			// Normal packages post with a 20 ms delay and SymInfo packages post with none.
			long dur = isNormalInfo() ? 20 : 0;
			localHandler.sendMessageDelayed(localHandler.obtainMessage(1,
					stateType, success ? 1 : 0, Integer.valueOf(progress)), dur);
		}

		/**
		 * A Handler built with the no-argument constructor binds to the looper of the thread that
		 * creates the listener, so listeners must be created on a thread with a looper.
		 */
		private Handler localHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int progress = (Integer) msg.obj;
				int state = msg.arg1;
				DownloadButton button = null;
				if (target instanceof DownloadButton) {
					button = (DownloadButton) target;
				}
				// A recycled button may now carry a different EmojiInfo, and when its uid differs
				// from this task's, the button's display is left alone.
				boolean isOtherTaks = button != null
						&& button.getTag() != null
						&& button.getTag() instanceof EmojiInfoFactory.EmojiInfo
						&& !((EmojiInfoFactory.EmojiInfo) button.getTag()).uid
								.equals(info.uid);

				switch (state) {
				case 3:
					if (button != null) {
						info.updateState();
						if (!isOtherTaks) {
							// After completion, the button shows state 1 if the refreshed
							// downloadState is 3 and state 0 otherwise.
							button.setState(info.downloadState == 3 ? 1
									: 0);
						}
					}

					final boolean success = msg.arg2 == 1;

					// An installed, successful result notifies true and skips the toast. Any other
					// result shows a failure toast unless the download was cancelled, then
					// notifies false.
					if (info.downloadState == 3) {
						if (success) {
							if (stateListener != null) {
								stateListener.onStateChange(true);
							}
							break;
						}
					}
					if (!cancelled.get())
						ToastUtil.showText(Global.getAppContext(),
								info.name
										+ Global.getAppContext().getResources()
												.getString(R.string.download_fail),
								Toast.LENGTH_SHORT);
					if (stateListener != null) {
						stateListener.onStateChange(false);
					}
					break;
				default:
					if (button != null && !isOtherTaks) {
						// Progress is capped at 99, so the button never looks finished before the
						// completion message arrives.
						button.setProgress(
								progress == 100 ? 99 : progress);
					}

					break;
				}
			}
		};

		public void setCancelled(boolean cancelled) {
			this.cancelled.set(cancelled);
		}
	}

	/**
	 * 下载特情
	 * 
	 * @param info
	 */
	public void startDownload(EmojiInfoFactory.EmojiInfo info,
			AbsReqTask.TaskListener listener) {
		// The call returns without any change when the info, its url or its path is missing.
		if (info == null || info.url == null || info.path == null) {
			return;
		}
		DownloadManager dm = DownloadManager.getInstance();
		// An existing task for the same url and path is reused, so a repeated request does not
		// start a second download.
		DownloadTaskWrapper task = dm.get(dm.computeKey(info.url, info.path));
		if (listener == null) {
			listener = new EmojiDownLoaderTakListener(info.extra, info);
		}
		if (task == null) {
			// Any old file at the target path is deleted before a new task writes there.
			FileSys.delete(info.path);
			DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(info.url, info.path);
			task = new DownloadTaskWrapper(Global.getAppContext(), param,
					(byte) 2, listener);
			task.setDescriptionVisible(false);
			task.start();
			// The listener is recorded only for a newly started task, so cancelDownload can reach
			// it.
			info.target = listener;
		}
		// The button is switched to state 2 whether the task is new or reused.
		if (info.extra != null
				&& info.extra instanceof DownloadButton) {
			((DownloadButton) info.extra)
					.setState(2);
		}
	}

	/**
	 * 取消正在下载的特情
	 * 
	 * @param info
	 */
	public void cancelDownload(EmojiInfoFactory.EmojiInfo info) {
		if (info == null || info.createDownloadTask() == null) {
			return;
		}
		DownloadTaskWrapper delTask = info.createDownloadTask();
		// Without an install directory, or while installing, nothing is cancelled.
		if (info.installDir == null || info.isInstalling()) {
			return;
		}
		delTask.cancelDownload();
		File dir = new File(info.installDir);
		if (dir.exists()) {
			FileSys.deleteDir(info.installDir);
		}
		// 删除下载的文件以及解压的文件夹
		if (info.path != null)
			FileSys.delete(info.path);

		// The cast assumes that info.target was set by startDownload, and marking it cancelled
		// stops the handler's failure toast.
		if (info.target != null)
			((EmojiDownLoaderTakListener) info.target)
					.setCancelled(true);
		ToastUtil.showText(Global.getAppContext(), info.name
				+ Global.getAppContext().getResources()
						.getString(R.string.skin_download_cancelled),
				Toast.LENGTH_SHORT);
		if (info.extra != null) {
			((DownloadButton) info.extra)
					.setState(info.downloadState != 3 ? 0
							: 1);
		}
		info.target = null;
	}

	/**
	 * Returns the single instance of this class, creating it if needed.
	 */
	public static EmojiDownloader getInstance() {
		// Double-checked locking that relies on instance being volatile, so a fully built object
		// is seen by other threads.
		if (null == instance) {
			synchronized (EmojiDownloader.class) {
				if (null == instance) {
					instance = new EmojiDownloader();
				}
			}
		}
		return instance;
	}

	/**
	 * The single instance of this class
	 */
	private static volatile EmojiDownloader instance = null;

	public void onViewRecycled(View view) {
		// do nothing
	}
}
