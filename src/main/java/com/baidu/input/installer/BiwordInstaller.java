/*
 * Installs, upgrades, deletes or copies in the large dictionary file, and drives its dialogs
 * through an integer state that run() switches on. The constructor picks one path. An uninstall
 * request with no file installed copies the file from a matching sibling package. An installed
 * file leads to an upgrade or delete prompt. Any other case reaches checkAndStart, which asks the
 * server for a download link. startDownload fetches into mTempPath with resume and posts UI
 * messages 40 (progress) and 68 (result). handleUiMessage checks the size and MD5, then hands the
 * file to ReplaceRunner under id 2, which onRunnerResult turns into a success or failure alert.
 */
package com.baidu.input.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.CheckVerReq;
import com.baidu.input.network.bean.CheckBiWordCkBean;
import com.baidu.input.network.manager.CheckUpdateManager;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.ReplaceRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public final class BiwordInstaller extends AbsInstaller {
	/**
	 * Expected size reported by the server. It stays 0 when the server gives none, and then the
	 * short-file check in handleUiMessage can never trigger.
	 */
	private int fileSize;
	/**
	 * Counts restarts caused by a file shorter than fileSize; once it reaches 5, a further short
	 * file fails the install instead of retrying.
	 */
	private int retryCount = 0;
	private int updateType;
	/**
	 * Server token that the downloaded file's MD5 must match in handleUiMessage.
	 */
	private String token;
	private String mTempPath;
	/**
	 * Kept after a failed attempt, so checkAndStart downloads from it again instead of asking the
	 * server.
	 */
	private String dlink;//大字库下载地址
	/**
	 * Becomes true only when a copy from another package writes every byte; it picks the alert
	 * text and the activity result.
	 */
	private boolean migrated = false;
	private int localGramVersion = -1;
	private AlertDialog dialog;
	private ISubscription subscription;
	
	public BiwordInstaller(Context mContext, int cloudPkgVersion,
			String title, boolean unInstall, int updateType) {
		super(mContext);
		// Takes the same core lock as the other core calls in this class.
		synchronized (Global.imeCore) {
			localGramVersion = Global.imeCore.PlGetGramVersion();
		}
		// With cloud version 5 and local version 7, the file counts as installed; a negative cloud
		// version falls back to the global flag instead.
		boolean biwordInstalled = (cloudPkgVersion >= 0 ?
				cloudPkgVersion <= localGramVersion :
				Global.biwordInstalled);
		//Check if to unload the biword installed
		if (unInstall) {
			// With nothing installed, state 36 is posted to run(), which tries to copy the file
			// from another package; with a file installed, only a cancel button is shown.
			if (!biwordInstalled) {
				state = 36;
				buildProgress((byte) 51, infoTexts[13]);
				if (null != handler)
					handler.post(this);
			} else {
				buildAlert((byte) 51, infoTexts[16], 0, 0,
						R.string.bt_cancel);
			}
			// Returning here leaves mTempPath unset, so this path must never reach the download
			// code.
			return;
		}
		mTempPath = FilesManager.getInstance().getCachePath(StrGroup.iptFiles[13]);
		// 大字库可更新，否则弹框提示删除
		this.updateType = updateType;
		// updateType 1 or 2 offers an upgrade; any other value offers deletion in state 30, which
		// onButtonClick handles.
		if (biwordInstalled) {
			if (updateType == 1 || updateType == 2) {
				showVersionDialog(mContext, localGramVersion);
			} else {
				showDeleteDialog();
			}
		} else {
			checkAndStart(0);
		}
	}

	/**
	 * The dialog appears only when the context is an Activity; a context that isn't already themed
	 * is wrapped in Theme_Dialog. It can't be cancelled, so the user has to pick a button.
	 */
	private void showVersionDialog(Context context, int version) {
		String content = context.getResources().getString(
				R.string.ciku_biword_ver) + version;
		if (context instanceof Activity) {
			Context themedContext = Global.identityContext(context);
			if (!(themedContext instanceof ContextThemeWrapper)) {
				themedContext = new ContextThemeWrapper(context, android.R.style.Theme_Dialog);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(themedContext, R.style.AlertDialog);
			builder.setTitle(R.string.app_name);
			builder.setMessage(content);
			builder.setPositiveButton(R.string.bt_upgrade, dialogClickListener);
			builder.setNegativeButton(R.string.bt_back, dialogClickListener);
			dialog = builder.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			AcgfontUtils.showDialog(dialog);
		}
	}

	/**
	 * Upgrade sends the local version to the server check; Back only attaches the installer as the
	 * dialog's dismiss listener.
	 */
	private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					checkAndStart(localGramVersion);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// 弹框提示用户是否删除旧大字库
					BiwordInstaller.this.dialog.setOnDismissListener(BiwordInstaller.this);
					break;
				default:
					break;
			}

		}
	};
	
	private void checkAndStart(int cloudPkgVersion) {
		// Missing network or SD card ends with a toast. Otherwise pending task 68, its
		// notification, option 1913 and the "notification" file are all cleared before the new
		// attempt.
		if (Global.networkType <= 0) {
			ToastUtil.showTextRes(context,
					R.string.str_network_unavailable, Toast.LENGTH_SHORT);
			finish();
		} else if (!Global.sdcardReady) {
			ToastUtil.showTextRes(context,
					R.string.sdcard_removed, Toast.LENGTH_SHORT);
			finish();
		} else {
			ReqManager.cancelTask(68);
			final NotificationManager notiMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notiMgr.cancel(68);
			Global.option.setByte(1913, 0);
			FileSys.delete(FilesManager.getInstance().getFilePath("notification"));
			// Reset so that a token or size from an earlier attempt can't be used to verify this
			// download.
			token = null;
			fileSize = 0;
			//处理下载中但是没有下载成功的情况
			if (dlink == null) {
				state = 31;
				buildProgress((byte) 51, StrGroup.getInfoWithWaiting((byte) 21));
				//请求推荐包信息接口
				requestCheckUpdate(cloudPkgVersion);
			} else {
				//直接下载
				startDownload(dlink, true);
			}
		}
	}

	private void requestCheckUpdate(int cloudPkgVersion) {
		CheckUpdateManager.checkBiWord(cloudPkgVersion, CheckVerReq.cateVersion, updateType, new Callback() {
			@Override
			public void onSuc(Object o) {
				handleCheckResult((CheckBiWordCkBean) o);
			}

			@Override
			public void onFail(int errCode, String errMsg) {
				// On a failed check the partial file is deleted, and state 1 goes to the
				// superclass through run()'s default case.
				File cacheFile = tempFile();
				state = 1;
				deleteFile(cacheFile);
				if (handler != null) {
					handler.post(BiwordInstaller.this);
				}
			}

			public void handleCheckResult(CheckBiWordCkBean bean) {
				File cacheFile = tempFile();
				// A positive status starts the download. Progress resumes from the partial file:
				// 300 bytes of 1200 gives 25. A cached file at least as large as fileSize is
				// treated as stale and deleted.
				if (bean.status > 0) {
					try {//判断缓存文件是否有效
						if (bean.filesize > 0) {
							fileSize = bean.filesize;
							if (cacheFile.exists()) {
								if (fileSize <= cacheFile.length()) {
									//缓存文件失效
									deleteFile(cacheFile);
									progress = 0;
								} else {
									progress = (int)(cacheFile.length() * 100 / fileSize);
								}
							}
						}
					} catch (Exception e) {
					}
					token = bean.token;
					dlink = bean.dlink;
					startDownload(bean.dlink, true);
				} else {
					// A non-positive status becomes state 6 and is shown after a 300 ms delay;
					// every other state is posted at once.
					state = 6;
					deleteFile(cacheFile);
				}

				if (6 == state) {
					//延迟显示
					if (handler != null) {
						handler.postDelayed(BiwordInstaller.this, 300);
					}
				} else if (handler != null) {
					handler.post(BiwordInstaller.this);
				}
			}
		});
	}

	private void deleteFile(File file) {
		if (null != file && file.exists()) {
			file.delete();
		}
	}

	private File tempFile() {
		return new File(mTempPath);
	}

	private void showDeleteDialog() {
		state = 30;
		buildAlert((byte) 51,
				context.getString(R.string.ciku_del_biword), R.string.bt_unins,
				R.string.bt_cancel, 0);
	}
	
	/**
	 * Sets state 32 after subscribing. When showNotification is false, as on a retry, run() is not
	 * posted, so the current progress dialog stays as it is.
	 */
	private void startDownload(String url, boolean showNotification) {
		Downloader.Builder builder = new Downloader.Builder();
		builder.setSupportResume(true)
				.setUrl(url)
				.setTargetFile(new File(mTempPath))
				.setCheckModified(true);
		this.subscription = builder.setProgressListener(new ProgressListener() {
			@Override
			public void onProgress(final long downloaded, final long total, boolean isResume) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						// This check runs on the handler's thread, so progress queued before
						// restartDownload or clean unsubscribes is dropped. For example, 512 of
						// 2048 bytes sends "25".
						if (null != subscription && !subscription.isUnsubscribed()) {
							int percent = (int) (downloaded * 100 / total);
							toUI(40, new String[]{Integer.toString(percent)});
						}
					}
				});
			}
		}).build().subscribe(new Callback<Downloader.Result>() {
			@Override
			public void onFail(final int errCode, String errMsg) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						// Error 36609 is sent as progress "-1", the same code that restartDownload
						// treats as a restart from zero; any other error ends as result "false".
						if (errCode == 36609) {
							toUI(40, new String[]{"-1"});
						} else {
							toUI(68, new String[]{"false"});
						}
					}
				});
			}

			@Override
			public void onSuc(final Downloader.Result result) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						if (result.isSuccess()) {
							toUI(68, new String[]{"true", mTempPath});
						} else {
							toUI(68, new String[]{"false"});
						}
					}
				});

			}
		});
		state = 32;
		if (showNotification && null != handler) {
			handler.post(this);
		}
	}

	private void runOnUi(Runnable r) {
		if (handler != null) {
			handler.post(r);
		}
	}
	
	@Override
	public void run() {
		// Once running is false, every posted state is ignored.
		if (running) {
			switch (state) {
				case 32:// 安装进度监听
					dismissDialog(true);
					buildProgress((byte) 51, StrGroup.getInfoWithWaiting((byte) 21));
					break;
	
				case 33:
					if (waitingDialog != null)
						;
					break;
	
				case 34:// 安装成功提示
					dismissDialog(true);
					state = 1;
					buildAlert((byte) 51,
							context.getString(R.string.noti_install_ok), 0, 0,
							R.string.bt_confirm);
					break;
	
				case 35:
					dismissDialog(true);
					state = 1;
					buildAlert((byte) 51,
							context.getString(R.string.noti_install_fail), 0,
							0, R.string.bt_confirm);
					break;
	
				// The copy runs before the progress dialog is dismissed, so the dialog stays up
				// during the copy; migrated then picks the alert text.
				case 36:
					copyFromOtherPackage();
					dismissDialog(true);
					if (migrated) {
						buildAlert((byte) 51, infoTexts[84], 0, 0,
								R.string.bt_confirm);
					} else {
						buildAlert((byte) 51,
								context.getString(R.string.ciku_biword)
										+ context.getString(R.string.noti_install_fail),
								0, 0, R.string.bt_confirm);
					}
	
					break;
	
				// Retries after a short file without posting state 32 again.
				case 42:
					retryCount++;
					startDownload(dlink, false);
					break;
				default :
					super.run();
			}
		}
	}

	/**
	 * Takes the first installed package whose name has the prefix and whose signature matches this
	 * app, then copies its dictionary asset into private storage in 1024-byte chunks. The scan
	 * stops after that package whether or not the copy worked. Afterwards the core is closed and
	 * reset so that it reloads the file.
	 */
	private void copyFromOtherPackage() {
		List<PackageInfo> pkgList = this.context.getPackageManager().getInstalledPackages(0);
		if (null != pkgList) {
			for (PackageInfo pi : pkgList) {
				String pkgName = pi.applicationInfo.packageName;
				if (pkgName.startsWith("com.baidu.input.core")
						&& PackageManager.SIGNATURE_MATCH == this.context.getPackageManager()
								.checkSignatures(this.context.getPackageName(), pkgName)) {
					Context remoteContext = null;
					try {
						remoteContext = this.context.createPackageContext(pkgName,
								Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
					} catch (PackageManager.NameNotFoundException e) {
						// A package that can't be opened is skipped, and the scan moves on.
						continue;
					}
					if (null != remoteContext) {
						InputStream is = null;
						FileOutputStream fos = null;
						try {
							is = FileUtils.openAsset(remoteContext, StrGroup.iptFiles[13]);
							fos = this.context.openFileOutput(
									StrGroup.iptFiles[13], Activity.MODE_PRIVATE);
							byte [] buffer = new byte[1024];
							for (int len; -1 != (len = is.read(buffer));) {
								fos.write(buffer, 0, len);
							}
							is.close();
							fos.close();
							migrated = true;
						} catch (Exception e) {
						} finally {
							IOUtils.closeQuietly(is);
							IOUtils.closeQuietly(fos);
						}
					}
					synchronized (Global.imeCore) {
						Global.closeImeCore();
						Global.resetCangJie(this.context);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Only the delete prompt (state 30) acts. The current version is stored in option 60 before
	 * the file is deleted, and the core is reset so it stops using the file. Always returns true.
	 */
	@Override
	protected boolean onButtonClick(int which) {
		// 删除旧的大字库
		if (state == 30) {
			StringBuilder path = new StringBuilder(FilesManager.getInstance().getFilePath(StrGroup.iptFiles[13]));
			final File dicFile = new File(path.toString());
			if (dicFile.exists()) {
				int oldVersion = Global.imeCore.PlGetGramVersion();
				Global.option.addValue((short) 60, oldVersion);
				dicFile.delete();
				synchronized (Global.imeCore) {
					Global.closeImeCore();
					Global.resetCangJie(context);
				}
			}
		}
		return true;
	}
	
	@Override
	protected void setActivityResult() {
		super.setActivityResult();
		// On the copy path, the activity gets RESULT_OK only when the copy succeeded.
		if (state == 36) {
			if (migrated) {
				((Activity) context).setResult(Activity.RESULT_OK);
			} else {
				((Activity) context).setResult(Activity.RESULT_CANCELED);
			}
		}
	}
	
	@Override
	protected void restartDownload(String code) {
		if ("-1".equals(code)) {
			File targetFile = new File(mTempPath);
			targetFile.delete();
			if (null != subscription) {
				subscription.unsubscribe();
				subscription = null;
			}
			progress = 0;
			startDownload(dlink, true);
		} else
			super.restartDownload(code);
	}

	@Override
	public void clean() {
		super.clean();
		// Unsubscribing stops the download callbacks from posting after cleanup.
		if (null != subscription) {
			subscription.unsubscribe();
			subscription = null;
		}
	}
	
	@Override
	protected void onRunnerResult(int what, int result) {
		// 2 is the id handed to ReplaceRunner in handleUiMessage; the temp file is deleted
		// whatever the result.
		if(what == 2) {
			if(result != 1) {
				state = 35;
			} else {
				state = 34;
				NotificationArranger.getInstance().load();
				NotificationArranger.getInstance().removeByType(11, 0, null);
			}
			deleteFile(tempFile());
		}
	}

	@Override
	protected void handleUiMessage(int msgType, String[] params) {
		File targetFile;
		switch (msgType) {
			case 68:
				targetFile = tempFile();
				if (params[0].equals("true")) {
					// For example, with fileSize 1000, a file of 800 bytes and retryCount 2, state
					// 42 retries; with retryCount 5 it fails with state 3.
					if (targetFile.exists() && targetFile.length() < fileSize) {
						if (retryCount >= 5) {
							state = 3;
						} else {
							state = 42;
						}
						break;
					}
					boolean succeed;
					synchronized (Global.imeCore) {
						byte[] fileBuf = new byte[32];
						// The core writes the file's MD5 into the 32-byte buffer, and the result
						// is compared with token. A mismatch deletes the file; a match hands path
						// params[1] to ReplaceRunner and waits in state 33.
						Global.imeCore.PlCheckFileMD5(mTempPath, fileBuf);
						succeed = verifyMd5(fileBuf, token);
					}
					if (!succeed) {
						state = 3;
						deleteFile(targetFile);
					} else {
						new ReplaceRunner(this, 2, 7, params[1],
								context).start();
						state = 33;
					}
				} else {
					state = 3;
				}
	
				break;
		}
	}
}
