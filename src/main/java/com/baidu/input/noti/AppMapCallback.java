/*
 * Handles the reply to an app map request. When the JSON has ecode 0, its data text is written to
 * a scratch file, imported into Global.imeCore while holding its lock, and then the file is
 * deleted. Failures are swallowed, and onFail does nothing.
 */
package com.baidu.input.noti;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.PrintWriter;

import org.json.JSONObject;

class AppMapCallback implements Callback<ResponseBody> {

	@Override
	public void onFail(int statusCode, String message) {
	}

	@Override
	public void onSuc(ResponseBody responseBody) {
		if (responseBody == null) {
			return;
		}
		try {
			JSONObject object = new JSONObject(responseBody.string());
			if (object == null || !object.has("ecode")
					|| object.optInt("ecode") != 0) {
				return;
			}

			String str = FilesManager.getInstance().getFilePath(
					"app_map_scene");
			File file = new File(str);
			if (!file.exists()) {
				FileUtils.forceCreateFile(file);
			}
			PrintWriter pw = null;
			try {
				pw = new PrintWriter(file);
				// The regex matches a backslash followed by n, so escaped two-character sequences
				// become real line breaks. A missing data key writes an empty line.
				pw.println(object.optString("data").replaceAll("\\\\n", "\n"));
			} catch (Exception e) {
				// 写入失败时仍继续导入
			} finally {
				if (pw != null) {
					pw.close();
				}
			}

			if (Global.imeCore != null) {
				synchronized (Global.imeCore) {
					Global.imeCore.PlAppmapImport(str);
				}
			}
			file.delete();
		} catch (Exception ex) {
		}
	}

}
