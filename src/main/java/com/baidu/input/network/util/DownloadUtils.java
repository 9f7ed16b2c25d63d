/*
 * Copies an OkHttp response body into a file and reports whether it was fully written.
 * writeBodyToFile reads to the end of the stream when no length is declared, and otherwise does a
 * length-bounded copy. downloadToFile wraps that boolean in a reactive call.
 */
package com.baidu.input.network.util;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.ReactiveCall;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.LogManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * write a downloaded response body to a file
 *
 */
public class DownloadUtils {

	public static IReactiveCall<Boolean> downloadToFile(ResponseBody body, String filePath) {
		return downloadToFileReactive(body, filePath, false);
	}

	private static IReactiveCall<Boolean> downloadToFileReactive(ResponseBody body, String filePath, boolean
			addContent){
		// Observable.just takes an already computed value, so the file is written on the caller's
		// thread right here, not on subscription.
		return ReactiveCall.fromChain(Observable.just(writeBodyToFile(body, filePath, addContent)));
	}

	public static boolean writeBodyToFile(ResponseBody body, String filePath, boolean addContent) {
		boolean success = false;
		try {
			File file = new File(filePath);
			InputStream is = body.byteStream();

			if (body.contentLength() < 0) {
				// Length not declared: copy until the end of the stream.
				OutputStream os = FileUtils.openOutputStream(file, addContent);
				try {
					byte[] buffer = new byte[16384];
					int read;
					while ((read = is.read(buffer)) != -1) {
						os.write(buffer, 0, read);
					}
					success = true;
				} finally {
					os.close();
				}
			} else {
				// The expected size is the larger of the declared and available bytes; declared
				// 1000 with available 0 means only a copy of exactly 1000 bytes counts as success.
				long maxBytes = Math.max(body.contentLength(), is.available());
				long copiedBytes = IOUtils.copyBytes(is, FileUtils.openOutputStream(file, addContent), 0,
						(int) maxBytes, 16384);
				if (copiedBytes == maxBytes) {
					success = true;
				}
			}
		} catch (IOException e) {
			// An IOException leaves the result false and is logged as JSON with the path and an
			// errno picked from the cause text.
			try {
				JSONObject responseJson = new JSONObject();
				responseJson.put("dms", 0);
				if (e.getCause() != null && e.getCause().toString().contains("ENOSPC")) {
					// no space left on device
					responseJson.put("errno", 1005);
				} else {
					responseJson.put("errno", 1999);
				}
				responseJson.put("status", 0);
				responseJson.put("url", filePath);
				LogManager.getInstance().log(0, responseJson.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return success;
	}
}
