/*
 * Wraps one process-wide OkHttp client that init builds with the caller's interceptors, two
 * resource interceptors, a traffic-measuring interceptor and 15-second timeouts; the get and post
 * helpers all make blocking calls through it. Measured traffic is appended on a worker thread as
 * Base64 JSON lines to ".dat" files, which postTrafficStatistics later renames to ".dat_" and
 * uploads, deleting each file the server accepts. Downloads are DownloadTask runnables tracked in
 * a shared list under mDownloadLock; they resume from a temp file with a Range request, run up to
 * three times, and report state to callbacks on the main thread. init must run before any member
 * that reads mInitInfo or sClient.
 */
package com.baidu.simeji.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.RealResponseBody;
import com.baidu.simeji.common.interceptor.ApkResourceInterceptor;
import com.baidu.simeji.common.interceptor.ZipResourceInterceptor;
import com.baidu.simeji.common.util.ExternalStrageUtil;
import com.baidu.simeji.common.util.FileUtils;
import com.baidu.simeji.common.util.MD5Utils;
import com.baidu.simeji.common.util.ProcessUtils;
import com.baidu.simeji.common.util.WorkerThreadPool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class NetworkUtils {
	public static final String TAG = NetworkUtils.class.getName();

	private NetworkUtils() {
	}

	/**
	 * Created on the first init and reused by later init calls and by removeCache; the directory
	 * name ends in the hash of the process name, so each process gets its own cache directory.
	 */
	private static Cache mCache;
	/**
	 * Stays null until init runs; isInitialied tests exactly this.
	 */
	private static OkHttpClient sClient;

	public static OkHttpClient getOkHttpClient() {
		return sClient;
	}

	public static boolean isInitialied() {
		return getOkHttpClient() != null;
	}

	/**
	 * Settings handed to init and kept in mInitInfo: userId and appVersion go into each traffic
	 * record, trafficDir is appended directly to the files-dir path so it needs its own leading
	 * separator, and debug enables logging, the debug upload endpoint and readable ".txt" copies.
	 */
	public static class InitInfo{
		public String userId;
		public Context context;
		public int appVersion=0;
		public String trafficDir;
		public boolean debug=false;
	}

	private static InitInfo mInitInfo;

	/**
	 * Calling init again replaces mInitInfo and builds a new client, but keeps the existing
	 * mCache.
	 */
	public static void init(InitInfo initInfo, Interceptor... networkInterceptors) {
		mInitInfo = initInfo;
		initOkHTTPClient(networkInterceptors);
	}

	/**
	 * 100 * 1024 * 1024 = 104,857,600 bytes, the disk cache size used both here and when
	 * removeCache builds its own Cache.
	 */
	private static long okHttpCacheSize = 100 * 1024 * 1024;//100M


	private static void initOkHTTPClient(final Interceptor... networkInterceptors) {
		if (mCache == null) {
			mCache = new Cache(ExternalStrageUtil.getExternalFilesDir(mInitInfo.context, "okhttp_cache"
					+String.valueOf(ProcessUtils.getProcessName(mInitInfo.context).hashCode())), okHttpCacheSize);
		}
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Caller interceptors are added first as application interceptors, so they wrap the
		// built-in ones and see each request before them.
		if (networkInterceptors != null) {
			for (Interceptor networkInterceptor : networkInterceptors) {
				builder.addInterceptor(networkInterceptor);
			}
		}
		builder.cache(mCache)
				.addInterceptor(new ApkResourceInterceptor(mInitInfo.context))
				.addInterceptor(new ZipResourceInterceptor(mInitInfo.context))
				.addInterceptor(new Interceptor() {

					// Added last, this interceptor sits closest to the cache and network layers
					// and measures every response they return, cached ones included, unless an
					// earlier interceptor answers without calling proceed.
					@Override
					public Response intercept(Chain chain) throws IOException {
						long receivedLength = 0;
						long requestTraffic = 0;
						Request request = chain.request();
						Response response = chain.proceed(request);
						RequestBody requestBody = request.body();
						if (requestBody != null) {
							requestTraffic += requestBody.contentLength();
						}
						ResponseBody body = response.body();
						// Only RealResponseBody instances are measured; any other body type passes
						// through uncounted.
						if (body instanceof RealResponseBody) {
							receivedLength = body.contentLength();
							// An unknown length (-1) forces the whole body into memory to count
							// it; reading consumes the original stream, so the response is rebuilt
							// around a TrafficResponseBody made from the buffered bytes.
							if (receivedLength < 0) {
								byte[] bytes = body.bytes();
								receivedLength = bytes.length;
								ResponseBody newResponseBody = new TrafficResponseBody(
										body, bytes);
								body = newResponseBody;
								response = response.newBuilder().body(body)
										.build();
							}
							// Traffic is recorded only in debug mode, as request plus received
							// bytes; a 200-byte request body and a 5,000-byte response store
							// 5,200.
							if (mInitInfo.debug) {
								NetworkUtils.saveTrafficStatistics(request.url()
										.toString(), requestTraffic
										+ receivedLength);
							}
						}
						if (mInitInfo.debug) {
							Log.d(TAG, "Response 1 response:          "
									+ response);
							Log.d(TAG, "Response 1 response body:          "
									+response.body().toString());
							Log.d(TAG, "Response 1 cache response:    "
									+ response.cacheResponse());
							Log.d(TAG, "Response 1 network response:  "
									+ response.networkResponse());
						}

						return response;
					}
				}).connectTimeout(15L, TimeUnit.SECONDS)
				.readTimeout(15L, TimeUnit.SECONDS)
				.writeTimeout(15L, TimeUnit.SECONDS);
		sClient = builder.build();
	}

	/**
	 * Runs two upload passes: the first sends ".dat_" files left over from earlier runs, then
	 * every current ".dat" file is renamed to ".dat_" and the second pass sends those. Any
	 * exception ends the whole run and is only printed.
	 */
	public static void postTrafficStatistics() {
		try {
			// Same directory that saveTrafficStatistics appends to: the app's internal files dir
			// with trafficDir appended.
			File directory = new File(mInitInfo.context.getFilesDir().getAbsolutePath() + mInitInfo.trafficDir);
			if (!directory.exists() || !directory.isDirectory()) {
				return;
			}
			postTrafficStatistics(directory);
			File[] files = directory.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				File file = files[i];
				if (file.exists() && file.isFile()) {
					String name = file.getName();
					// Case-insensitive suffix test on names longer than four characters; for
					// example "123.dat" becomes "123.dat_".
					if (name.length() > 4 && name.substring(name.length() - 4).equalsIgnoreCase(".dat")) {
						FileUtils.renameFile(file.getAbsolutePath(), file.getAbsolutePath() + "_");
					}
				}
			}
			postTrafficStatistics(directory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles at most 50 ".dat_" files per call; count rises for each matching file even when
	 * reading or posting it fails, so failures still use up the quota.
	 */
	private static void postTrafficStatistics(File directory) {
		File[] files = directory.listFiles();
		int count = 0;
		for (int i = 0; files != null && i < files.length && count < 50; i++) {
			File file = files[i];
			if (!file.exists() || !file.isFile()) {
				continue;
			}
			String name = file.getName();
			// Names must be longer than five characters, so a file named only ".dat_" is skipped.
			if (name.length() <= 5 || !name.substring(name.length() - 5).equalsIgnoreCase(".dat_")) {
				continue;
			}
			count++;
			FileReader fileReader = null;
			try {
				fileReader = new FileReader(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				continue;
			}
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String line = "";
			String base64 = "";
			try {
				// Each non-empty line is one Base64 record; the decoded records are joined with
				// newlines, so the uploaded text has one JSON object per line. Malformed Base64
				// throws IllegalArgumentException, which this IOException catch does not handle,
				// so it reaches the public method's catch and ends the run.
				while ((line = bufferedReader.readLine()) != null) {
					if (line.length() <= 0) {
						continue;
					}
					if (base64.length() > 0) {
						base64 += "\n";
					}
					base64 += new String(Base64.decode(line, Base64.NO_WRAP));
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// A file with no non-empty lines is skipped and stays on disk.
			if (base64.length() <= 0) {
				continue;
			}
			try {
				// The joined text is wrapped as a "data" field, the JSON is Base64-encoded without
				// line breaks, and that string is sent through the text/plain post overload. The
				// file is deleted only when post returns true, so failed uploads stay for the next
				// run.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("data", base64);
				if (post(mInitInfo.debug ? "http://build-server.example:8000/report/c/app/android/traffic"
						: "https://stats.example/report/c/app/android/traffic", Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP))) {
					FileUtils.delete(file);
					if (mInitInfo.debug) {
						Log.d(TAG, "postTrafficStatistics, path=" + file.getAbsoluteFile());
						// The readable debug copy is named from the upload file with ".dat_"
						// replaced by ".txt", so "abc.dat_" maps to "abc.txt".
						String logFile = ExternalStrageUtil.getExternalFilesDir(mInitInfo.context, mInitInfo.trafficDir)
								+ "/" + name.substring(0, name.length() - 5) + ".txt";
						FileUtils.delete(new File(logFile));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Non-positive lengths are dropped. The record is built and appended on a WorkerThreadPool
	 * thread under the statistics write lock, so concurrent saves never write at the same time.
	 * The wifi flag comes from isWifiEnable, which reports whether the radio is on, not whether
	 * the traffic went over Wi-Fi.
	 */
	public static void saveTrafficStatistics(final String url, final long length) {
		if (length <= 0) {
			return;
		}
		WorkerThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				mStatisticsLock.writeLock().lock();
				try {
					JSONObject json = new JSONObject();
					json.put("id", mInitInfo.userId);
					json.put("app_version", mInitInfo.appVersion);
					json.put("system_version", android.os.Build.VERSION.SDK_INT);
					json.put("time", System.currentTimeMillis());
					json.put("url", url);
					json.put("length", length);
					json.put("wifi", (NetworkUtils.isWifiEnable(mInitInfo.context) ? 1 : 0));
					// The process-name hash is also used by the cache directory, so each process
					// appends to its own traffic files.
					String suffix = String.valueOf(ProcessUtils.getProcessName(mInitInfo.context).hashCode());
					FileUtils.appendTextToFile(mInitInfo.context.getFilesDir().getAbsolutePath()
							+ mInitInfo.trafficDir, Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP), suffix, ".dat", 100 * 1024);
					if (mInitInfo.debug) {
						FileUtils.appendTextToFile(String.valueOf(ExternalStrageUtil.getExternalFilesDir(mInitInfo.context,mInitInfo.trafficDir)), json.toString(),
								suffix, ".txt", 100 * 1024);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mStatisticsLock.writeLock().unlock();
				}
			}
		});
	}

	/**
	 * link and path must be non-null, because equals dereferences them; the download methods check
	 * this first. equals compares link, path and local, with two nulls counting as equal, and the
	 * task list's contains and remove rely on it. The object is held weakly and the callback
	 * softly, so a DownloadInfo does not keep either alive; once a referent is collected, no more
	 * callbacks are delivered.
	 */
	public static class DownloadInfo {
		public String link;
		public String path;
		public String md5;
		public String local;
		public Object data;
		public boolean force;
		public boolean priority;
		public boolean checkMd5 = false;
		private WeakReference<Object> object;
		private SoftReference<DownloadCallback> callback;

		public DownloadInfo() {
		}

		/**
		 * A null argument leaves its reference field null; with no callback, callback() posts
		 * nothing.
		 */
		public DownloadInfo(Object object, DownloadCallback callback) {
			if (object != null) {
				this.object = new WeakReference<Object>(object);
			}
			if (callback != null) {
				this.callback = new SoftReference<DownloadCallback>(callback);
			}
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof DownloadInfo) {
				DownloadInfo info = (DownloadInfo) o;
				return link.equals(info.link)
						&& path.equals(info.path)
						&& ((local == null && info.local == null) || (local != null && local
						.equals(info.local)));
			}
			return false;
		}

		/**
		 * Returns null for a null info, when no object was given, or when the object has been
		 * collected.
		 */
		public static Object getObject(DownloadInfo info) {
			if (info != null && info.object != null) {
				return info.object.get();
			}
			return null;
		}
	}

	/**
	 * All methods are invoked on the main thread through mHandler. onDownloading receives -1 when
	 * the server gives no content length.
	 */
	public interface DownloadCallback {
		void onPending(DownloadInfo info);

		void onDownloading(DownloadInfo info, double percent);

		void onSuccess(DownloadInfo info);

		void onFailed(DownloadInfo info);

		void onCanceled(DownloadInfo info);
	}

	/**
	 * No-op adapter, so callers override only the events they need.
	 */
	public static class DownloadCallbackImpl implements DownloadCallback {
		public DownloadCallbackImpl() {
		}

		public void onPending(DownloadInfo info) {
		}

		public void onDownloading(DownloadInfo info, double percent) {
		}

		public void onSuccess(DownloadInfo info) {
		}

		public void onFailed(DownloadInfo info) {
		}

		public void onCanceled(DownloadInfo info) {
		}
	}

	/**
	 * mDownloadLock guards mDownloadTaskList, and only its write lock is ever taken.
	 * mStatisticsLock serializes traffic-file appends. mHandler delivers callbacks on the main
	 * looper.
	 */
	private static final ReentrantReadWriteLock mDownloadLock = new ReentrantReadWriteLock();
	private static final ReentrantReadWriteLock mStatisticsLock = new ReentrantReadWriteLock();
	private static final List<DownloadTask> mDownloadTaskList = new ArrayList<>();
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns false when link or path is empty, or when an equal task is already listed and force
	 * is off. Otherwise it posts onPending, submits the task with its priority flag and lists it.
	 * It returns true even if an exception was caught inside the lock.
	 */
	public static boolean asyncDownload(DownloadInfo info) {
		if (info == null || TextUtils.isEmpty(info.link) || TextUtils.isEmpty(info.path)) {
			return false;
		}
		DownloadTask task = new DownloadTask(info);
		mDownloadLock.writeLock().lock();
		try {
			// With force set, a duplicate is started anyway; it writes to its own timestamped temp
			// file, so the two runs never share a temp file.
			if (mDownloadTaskList.contains(task) && !info.force) {
				return false;
			}
			task.callback();
			WorkerThreadPool.getInstance().execute(task, task.info.priority);
			mDownloadTaskList.add(task);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDownloadLock.writeLock().unlock();
		}
		return true;
	}

	/**
	 * Runs on the caller's thread and is never added to the task list, so cancelDownload cannot
	 * reach it. Returns true only for STATUS_SUCCESS.
	 */
	public static boolean syncDownload(DownloadInfo info) {
		if (info == null || TextUtils.isEmpty(info.link)
				|| TextUtils.isEmpty(info.path)) {
			return false;
		}
		DownloadTask task = new DownloadTask(info);
		// onPending and all later callbacks are posted to the main thread, so if the main thread
		// calls this they are delivered only after it returns.
		task.callback();
		task.run();
		return task.status == DownloadTask.STATUS_SUCCESS;
	}

	/**
	 * Cancels and unlists the first listed task whose info equals this one; it returns true
	 * whether or not anything matched.
	 */
	public static boolean cancelDownload(DownloadInfo info) {
		if (info == null || TextUtils.isEmpty(info.link) || TextUtils.isEmpty(info.path)) {
			return false;
		}
		mDownloadLock.writeLock().lock();
		try {
			DownloadTask task = null;
			for (DownloadTask downloadTask : mDownloadTaskList) {
				if (downloadTask.info.equals(info)
						&& TextUtils.equals(downloadTask.info.local, info.local)) {
					task = downloadTask;
					task.cancel();
					break;
				}
			}
			if (task != null) {
				mDownloadTaskList.remove(task);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDownloadLock.writeLock().unlock();
		}
		return true;
	}

	public static boolean cancelAll() {
		mDownloadLock.writeLock().lock();
		try {
			// Iterates over a copy because cancel() can reach remove(), which edits the list; the
			// lock is reentrant, so that nested write lock on the same thread succeeds.
			for (DownloadTask downloadTask : new ArrayList<>(mDownloadTaskList)) {
				downloadTask.cancel();
			}
			mDownloadTaskList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDownloadLock.writeLock().unlock();
		}
		return true;
	}

	/**
	 * States are ordered so that status >= STATUS_SUCCESS means finished (succeeded, failed or
	 * canceled). status is volatile because cancel() runs on other threads while run() loops on a
	 * worker; percent and mRetryTime are touched only by the running thread.
	 */
	static class DownloadTask implements Runnable {
		private static final int RETRY_TIME = 3;
		private static final int STATUS_PENDING = 0;
		private static final int STATUS_DOWNLOADING = 1;
		private static final int STATUS_SUCCESS = 2;
		private static final int STATUS_FAILED = 3;
		private static final int STATUS_CANCELED = 4;

		private DownloadInfo info;
		private double percent = 0d;
		private volatile int status;
		private int mRetryTime = 0;

		public DownloadTask(DownloadInfo info) {
			this.info = info;
			status = STATUS_PENDING;
		}

		@Override
		public boolean equals(Object o) {
			return (o instanceof DownloadTask) && info.equals(((DownloadTask) o).info);
		}

		@Override
		public void run() {
			// A task canceled before it starts, or between retries, exits here with no further
			// callback, since cancel() already posted onCanceled.
			if (status == STATUS_CANCELED) {
				return;
			}
			status = STATUS_DOWNLOADING;
			percent = 0d;
			callback();
			long initialLength = 0;
			long downloadLength = 0;
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			Response response = null;
			File outputFile = null;
			try {
				String path = info.path;
				// Forced downloads use path plus "." and the current millis, giving a fresh file
				// each time. Others reuse path + ".temp", so bytes left by an interrupted run can
				// be resumed.
				String tempPath = path + (info.force ? "." + System.currentTimeMillis() : ".temp");
				FileUtils.ensureFileExist(tempPath);
				outputFile = new File(tempPath);
				// The existing temp size becomes the Range offset. With 300,000 bytes on disk the
				// header is "bytes=300000-"; a 206 reply opens the file for append. Any other
				// reply is closed, the offset reset to 0 and a plain GET made, and the file is
				// opened for truncation.
				initialLength = outputFile.length();
				response = getResumableResponse(initialLength);
				boolean useRange = response != null && response.code() == 206;
				if (!useRange) {
					if (response != null) {
						response.body().close();
					}
					initialLength = 0;
					response = getResponse();
				}
				outputStream = new FileOutputStream(tempPath, useRange);
				// An unsuccessful response writes nothing and leaves status at downloading, so
				// control falls through to the retry step.
				if (response != null && response.isSuccessful()) {
					long totalLength = response.body().contentLength();
					inputStream = response.body().byteStream();
					byte[] bytes = new byte[64 * 1024];
					double tempPercent;
					int length;
					// Status is checked before every read, so a cancel stops the copy within one
					// 64 KB buffer.
					while (status != STATUS_CANCELED
							&& (length = inputStream.read(bytes)) != -1) {
						// On a 206 reply contentLength is only the remaining bytes, so the total
						// adds initialLength back. For example, with 300,000 bytes resumed,
						// 700,000 remaining and 350,000 read so far: (350,000 + 300,000) * 100 /
						// (700,000 + 300,000) = 65.0.
						if (totalLength != -1) {
							downloadLength += length;
							tempPercent = (downloadLength + initialLength) * 100d
									/ (totalLength + initialLength);
						} else {
							tempPercent = -1d;
						}
						// A callback is posted only when the value changes, so an unknown length
						// (-1 every chunk) is reported once.
						if (percent != tempPercent && status != STATUS_CANCELED) {
							percent = tempPercent;
							callback();
						}
						outputStream.write(bytes, 0, length);
					}
					if (status != STATUS_CANCELED) {
						// A checksum mismatch deletes the temp file, reports failure and returns
						// at once, skipping the retry logic; the finally block still closes the
						// streams.
						if (info.checkMd5) {
							String md5 = MD5Utils.getFileMD5String(outputFile);
							if (!md5.equals(info.md5)) {
								outputFile.delete();
								status = STATUS_FAILED;
								callback();
								return;
							}
						}
						// The temp file is moved to the final path only after the whole body has
						// been read and checked.
						FileUtils.renameFile(tempPath, path);
						status = STATUS_SUCCESS;
						percent = 100d;
						callback();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A caught exception marks failure unless the task was canceled; the retry step
				// below then decides whether to run again.
				if (status != STATUS_CANCELED) {
					status = STATUS_FAILED;
				}
			} finally {
				if (response != null) {
					// A 416 on the response held at this point deletes the temp file, so the next
					// attempt starts with no offset.
					if (response.code() == 416 && outputFile != null) {
						outputFile.delete();
					}
					response.body().close();
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Forced downloads never leave their timestamped temp file behind after any outcome
			// other than success.
			if (status != STATUS_SUCCESS && info.force && outputFile != null && outputFile.exists()) {
				outputFile.delete();
			}
			if (status == STATUS_SUCCESS || status == STATUS_CANCELED) {
				return;
			}
			// run() recurses until mRetryTime reaches RETRY_TIME, so there are at most three
			// attempts: failures raise it to 1 and 2, rerunning each time, and at 3 the task ends
			// as failed. Earlier failures post no onFailed, and a non-forced ".temp" file stays on
			// disk for resuming.
			if (++mRetryTime < RETRY_TIME) {
				run();
			} else {
				status = STATUS_FAILED;
				if (outputFile != null && outputFile.exists() && info.force) {
					outputFile.delete();
				}
				callback();
			}
		}

		/**
		 * An IOException yields null instead of being thrown, so a failed ranged request falls
		 * back to a plain GET.
		 */
		private Response getResumableResponse(long length) {
			Headers.Builder builder = new Headers.Builder();
			builder.add("Range", "bytes=" + length + "-");
			Request request = new Request.Builder().url(info.link).headers(builder.build()).build();
			Response response = null;
			try {
				response = NetworkUtils.getResponse(request);
			} catch (IOException e) {
			}
			return response;
		}

		private Response getResponse() throws IOException {
			Request request = new Request.Builder().url(info.link).build();
			return NetworkUtils.getResponse(request);
		}

		/**
		 * Removes the first listed task whose info is equal, which is not necessarily this
		 * instance.
		 */
		private void remove() {
			mDownloadLock.writeLock().lock();
			try {
				mDownloadTaskList.remove(this);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDownloadLock.writeLock().unlock();
			}
		}

		/**
		 * Copies status and percent into locals before posting, so the main-thread runnable
		 * reports the values from this moment while run() continues. If the callback is missing or
		 * collected and the task is finished, it is unlisted at once; otherwise it is unlisted on
		 * the main thread after the final callback.
		 */
		private void callback() {
			final DownloadCallback callback = info.callback != null ? info.callback.get() : null;
			if (callback == null && status >= STATUS_SUCCESS) {
				remove();
			}
			if (info.callback != null) {
				if (callback != null) {
					final int status = this.status;
					final double percent = this.percent;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							switch (status) {
							case STATUS_PENDING:
								callback.onPending(info);
								break;
							case STATUS_DOWNLOADING:
								callback.onDownloading(info, percent);
								break;
							case STATUS_SUCCESS:
								callback.onSuccess(info);
								remove();
								break;
							case STATUS_FAILED:
								callback.onFailed(info);
								remove();
								break;
							case STATUS_CANCELED:
								callback.onCanceled(info);
								remove();
								break;
							default:
								break;
							}
						}
					});
				}
			}
		}

		/**
		 * status is set before the callback, so the copy loop and the retry checks in run() see
		 * the cancel and post nothing more.
		 */
		public void cancel() {
			status = STATUS_CANCELED;
			callback();
		}
	}

	/**
	 * Blocks the calling thread; returns the body text for a 2xx reply, and null otherwise or on
	 * any exception.
	 */
	public static String get(String url) {
		Request request = new Request.Builder()
				.url(url).build();
		Response response = null;
		try {
			response = getResponse(request);
			if (response.isSuccessful()) {
				String str = response.body().string();
				if (mInitInfo.debug) {
					Log.d(TAG, str);
				}
				return str;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (response != null) {
				response.body().close();
			}
		}
		return null;
	}

	/**
	 * Sends a HEAD request with "Range: bytes=0-"; a 206 reply means the server honours byte
	 * ranges.
	 */
	private static boolean isUrlResumable(String url) {
		Headers.Builder builder = new Headers.Builder();
		builder.add("Range", "bytes=0-");
		Request request = new Request.Builder().url(url).head()
				.headers(builder.build()).build();
		try {
			Response response = getResponse(request);
			if (response != null) {
				return response.code() == 206;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * All helpers except the form post go through this synchronous execute on sClient, which init
	 * must have set.
	 */
	private static Response getResponse(Request request) throws IOException {
		return sClient.newCall(request).execute();
	}

	public static boolean postGzip(String url, byte[] data) {
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		try {
			OutputStream outputStream = new GZIPOutputStream(byteOutputStream);
			outputStream.write(data);
			// Closing the gzip stream writes its trailer, which must happen before toByteArray or
			// the payload would be cut short.
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), byteOutputStream.toByteArray());
		try {
			byteOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Request request = new Request.Builder().url(url).post(body)
				.header("Content-Encoding", "gzip").build();
		Response response = null;
		try {
			response = getResponse(request);
			if (response.isSuccessful()) {
				String str = response.body().string();
				if (mInitInfo.debug) {
					Log.d(TAG, str);
				}
				return true;
			}
			// Unlike the success body, the failure body is logged even outside debug mode.
			Log.d(TAG, response.body().string());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (response != null) {
				response.body().close();
			}
		}
		return false;
	}

	public static boolean post(String url, byte[] data) {
		// A null media type means the request carries no Content-Type header.
		RequestBody body = RequestBody.create(null, data);
		Request request = new Request.Builder().url(url).post(body).build();
		Response response = null;
		try {
			response = getResponse(request);
			if (response.isSuccessful()) {
				String str = response.body().string();
				if (mInitInfo.debug) {
					Log.d(TAG, str);
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (response != null) {
				response.body().close();
			}
		}
		return false;
	}

	public static boolean post(String url, File file) {
		// The file is streamed from disk as the request body rather than loaded into memory first.
		RequestBody body = RequestBody.create(null, file);
		Request request = new Request.Builder().url(url).post(body).build();
		Response response = null;
		try {
			response = getResponse(request);
			if (response.isSuccessful()) {
				String str = response.body().string();
				if (mInitInfo.debug) {
					Log.d(TAG, str);
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (response != null) {
				response.body().close();
			}
		}
		return false;
	}

	public static boolean post(String url, String body) {
		// OkHttp encodes the string as UTF-8 and appends that charset to the text/plain type.
		RequestBody requestbody = RequestBody.create(MediaType.parse("text/plain"), body);
		Request request = new Request.Builder().url(url).post(requestbody).build();
		Response response = null;
		try {
			response = getResponse(request);
			if (response.isSuccessful()) {
				String str = response.body().string();
				if (mInitInfo.debug) {
					Log.d(TAG, str);
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (response != null) {
				response.body().close();
			}
		}
		return false;
	}

	/**
	 * Form-encodes the map and returns the body text on a 2xx reply, null otherwise. Only
	 * IOException is caught here.
	 */
	public static String post(String url, Map<String, String> params) {
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
			if (mInitInfo.debug) {
				Log.d(TAG, "POST_PARAMS:"+entry.getKey() + "," +
						entry.getValue());
			}
		}
		FormBody formBody = builder.build();
		Request request = new Request.Builder()
				.post(formBody).url(url).build();
		Response response = null;
		try {
			response = sClient.newCall(request).execute();
			if (response.isSuccessful()) {
				return response.body().string();
			} else {
				if (mInitInfo.debug) {
					Log.e(TAG, response.message());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (response != null) {
				response.body().close();
			}
		}
		return null;
	}

	/**
	 * True only if the active network is available and connected or connecting; unlike
	 * isNetworkAvaialble, it does not check the manager for null.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnectedOrConnecting();
	}

	/**
	 * Reports whether the Wi-Fi radio is enabled or enabling, whether or not it is connected.
	 */
	public static boolean isWifiEnable(Context context) {
		WifiManager wifiManager = (WifiManager)context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager != null && (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
				|| wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING);
	}

	/**
	 * Requires an active, connected network of type Wi-Fi. A SecurityException, for example when
	 * the network-state permission is missing, gives false.
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = null;
		cm = (ConnectivityManager)context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			try {
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()
						&& netInfo.isConnected()
						&& netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					return true;
				} else {
					return false;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Drops the cached entry for the request's URL; any reflection or I/O failure is only printed.
	 */
	public static void removeCache(Context context, Request request) {
		try {
			// Cache.remove(Request) is not public, so it is called reflectively.
			Method remove = Cache.class.getDeclaredMethod("remove", Request.class);
			remove.setAccessible(true);
			// With no shared cache, a Cache over this process's "okhttp_cache" directory is built
			// just for this removal.
			if (mCache == null) {
				// Long.TYPE matches the constructor's primitive long parameter; newInstance
				// unboxes the Long in params.
				Class<?>[] paramsType = new Class<?>[] { File.class, Long.TYPE };
				Object[] params = new Object[] { ExternalStrageUtil
						.getExternalFilesDir(context, "okhttp_cache"
								+ String.valueOf(ProcessUtils.getProcessName(context).hashCode())), okHttpCacheSize };
				Constructor<?> constructor = Cache.class.getConstructor(paramsType);
				Object cache = constructor.newInstance(params);
				try {
					remove.invoke(cache, request);
				} finally {
					((Cache) cache).close();
				}
			} else {
				remove.invoke(mCache, request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stricter than isNetworkAvailable: it requires the network to be fully connected, and returns
	 * false when there is no connectivity manager.
	 */
	public static boolean isNetworkAvaialble(Context context) {
		boolean result = false;
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager != null) {
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			result = (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable());
		}
		return result;
	}

}
