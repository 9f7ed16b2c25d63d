/*
 * Installs a cell dictionary named by a URI. Links with http or https are downloaded into a cache
 * file, checked, and then installed in run(); any other scheme is installed straight from its
 * local path. If the existing "Uz.bin" is large, the user has to confirm first. Download results
 * arrive as UI message 9, where handleUiMessage checks the file header and moves to state 24 for
 * run(), or to state 0 with an error message.
 */
package com.baidu.input.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;
import java.net.URI;

public class CellWordInstaller extends AbsInstaller {
	private String filePath;
	private String cellName;
	/**
	 * Set to 1 only after a successful install in run(), and reported by setActivityResult.
	 */
	private int installed = 0;

	public CellWordInstaller(Context context, final String uri, final String cellName) {
		super(context);
		if (TextUtils.isEmpty(uri)) {
			finish();
		} else {
			File cellFile = new File(FilesManager.getInstance().getFilePath("Uz.bin"));
			// A file above this byte size needs confirmation; Cancel goes to the installer's own
			// click handling.
			if (cellFile.length() > 7237632L) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.app_name);
				builder.setMessage(infoTexts[85]);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.bt_install,
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which) {
							handleUri(uri, cellName);
						}
					});
				builder.setNegativeButton(R.string.bt_cancel, this);
				alertDialog = builder.create();
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			} else {
				handleUri(uri, cellName);
			}
		}
	}

	private void handleUri(String uri, final String cellName) {
		String scheme = null;
		try {
			// A malformed URI finishes, and scheme stays null, so nothing else happens.
			URI tmp = URI.create(uri);
			scheme = tmp.getScheme();
		} catch(Exception e) {
			finish();
		}
		if(scheme != null) {
			if (scheme.equals("http") || scheme.equals("https")) {
				filePath = FilesManager.getInstance().getCachePath("fsw");
				this.cellName = cellName;
				if(cellName == null) {
					buildProgress((byte) 27, infoTexts[28]);
				} else {
					buildProgress((byte) 27, infoTexts[28] + infoTexts[29] + cellName);
				}
				Downloader.Builder builder = new Downloader.Builder();
				builder.setNoCache(true);
				builder.setUrl(uri);
				builder.setTargetFile(new File(filePath));
				// Header verification is requested only when the URI contains "cketag=1".
				if(!TextUtils.isEmpty(uri) && uri.contains("cketag=1")) {
					builder.setVerifyFile(true);
				}
				builder.build().subscribe(new Callback<Downloader.Result>() {
					@Override
					public void onFail(int errCode, String msg) {
						toUI(9, null);
					}

					@Override
					public void onSuc(Downloader.Result result) {
						// A failure is signalled by null params, which handleUiMessage treats as
						// failed.
						toUI(9, result.isSuccess() ? new String[]{"true"} : null);
					}
				});
			} else {
				Global.enableCangJie(context);
				filePath = resolvePath(uri.substring(scheme.length() + 3));
				title = infoTexts[51];
				buildProgress(title, infoTexts[13]);
				int cellId = Global.imeCore.installCell(filePath);
				if (cellId < 0) {
					message = infoTexts[10];
				} else {
					message = infoTexts[11];
				}
				dismissDialog(true);
				showAlertDialog(title + infoTexts[9], message, null, 0, 0,
						R.string.bt_confirm);
			}
		}
	}

	@Override
	public void run() {
		if (running) {
			if (state == 24) {
				if(cellName == null) {
					buildProgress((byte) 31, infoTexts[33]);
				} else {
					buildProgress((byte) 31, infoTexts[33] + infoTexts[29] + cellName);
				}
				state = 1;
				int cellId = Global.imeCore.installCell(filePath);
				dismissDialog(true);
				if (cellId < 0) {
					buildAlert((byte) 31, infoTexts[32], 0, 0,
							R.string.bt_confirm);
				} else {
					installed = 1;
					StringBuilder tip = new StringBuilder(infoTexts[34]);
					if (cellName != null) {
						tip.append(infoTexts[29]);
						tip.append(cellName);
					}
					buildAlert((byte) 31, tip.toString(), 0,
							0, R.string.bt_confirm);
					
					// On success the new cell is enabled by id, and notifications of types 9 and
					// 17 for its server id are removed.
					CellInfo cellInfo = new CellInfo();
					Global.imeCore.PlCellGetinfoById(cellInfo, cellId);
					synchronized (Global.imeCore) {
						Global.imeCore.PlCellEnable(cellInfo.getID(), true);
					}
					NotificationArranger.getInstance().load();
					NotificationArranger.getInstance().removeByType(
							9, 0,
							String.valueOf(cellInfo.server_guid));
					NotificationArranger.getInstance().removeByType(
							17, 0,
							String.valueOf(cellInfo.server_guid));
				}
			} else {
				super.run();
			}

		}
	}

	@Override
	protected void setActivityResult() {
		Intent result = new Intent();
		// Always RESULT_OK; the boolean extra carries the outcome.
		boolean isInstalled = (1 == installed ? true : false);
		result.putExtra("result", isInstalled);
		((Activity) context).setResult(Activity.RESULT_OK, result);
	}

	@Override
	protected void handleUiMessage(int aMsgType, String[] aParam) {
		boolean failed = true;
		if(aMsgType == 9) {
			message = null;
			if (aParam != null) {
				byte[] bytes = FileSys.readFile(filePath, false);
				if (bytes != null && bytes.length >= 5) {
					// Reads the first four bytes as a little-endian int and compares it with the
					// two accepted header values.
					int magic = ((int)(bytes[0]) & 0xff)
							| (((int)(bytes[1]) & 0xff) << 8)
							| (((int)(bytes[2]) & 0xff) << 16)
							| (((int)(bytes[3]) & 0xff) << 24);
					int start = 0;
					// 文件头匹配则下载成功，否则取'|'之后的内容作为提示
					if(magic == 1953524066
							|| magic == 2004051042) {
						failed = false;
					} else {
						// Otherwise the text after the first '|' becomes the message: "err|bad"
						// stops start at 3, ++start makes it 4, and the message is "bad". With no
						// '|', start goes past the end and the default message is used.
						for (int len = bytes.length;
								start < len; start ++) {
							if(bytes[start] == '|') {
								break;
							}
						}
						if (++start < bytes.length) {
							try {
								message = new String(bytes, start,
										bytes.length - start, "UTF-8");
							} catch (Exception e) {
							}
						}
					}
				}
			}

			if (failed) {
				state = 0;
				if(message == null) {
					message = infoTexts[30];
				}
			} else {
				state = 24;
			}
		}
	}
}
