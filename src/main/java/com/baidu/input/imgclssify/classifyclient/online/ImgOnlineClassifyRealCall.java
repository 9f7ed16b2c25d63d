/*
 * Sends one image to an online classifier and reports a cat, dog, baby or default category through
 * a callback. A call is built by one of the two factory methods from either a file path or an
 * in-memory bitmap. enqueue then checks the input and turns a path into a downsampled bitmap; a
 * given bitmap goes through qualityCompress instead. The bitmap is then JPEG-encoded at quality
 * 80, Base64-encoded and sent to the recognition API, and the JSON reply is mapped to
 * ImgOnlineType. Input errors reach onFailure before any request is made.
 */
package com.baidu.input.imgclssify.classifyclient.online;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.db.sym.SysConstants;
import com.baidu.input.db.sym.SystemDatabaseOperator;
import com.baidu.input.imgclssify.classifyclient.ImgClassifyClient;
import com.baidu.input.network.retrofit.APIWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImgOnlineClassifyRealCall implements ImgOnlineClassifyCall{
	/**
	 * Only one of mBitmapSource and mImgData is set, depending on which factory method built the
	 * call; the other stays null.
	 */
	private Bitmap   mBitmapSource;
	private String   mImgData;
	private final ImgClassifyClient mClient;

	private ImgOnlineClassifyRealCall(ImgClassifyClient client, String imgData) {
		mImgData  = imgData;
		mClient   = client;
	}

	private ImgOnlineClassifyRealCall(ImgClassifyClient client, Bitmap bitmap) {
		mClient   = client;
		mBitmapSource = bitmap;
	}

	public static ImgOnlineClassifyRealCall newRealCall(ImgClassifyClient client, String imgData) {
		return new ImgOnlineClassifyRealCall(client, imgData);
	}

	public static ImgOnlineClassifyRealCall newRealCall(ImgClassifyClient client, Bitmap bitmap) {
		return new ImgOnlineClassifyRealCall(client, bitmap);
	}

	@Override
	public void enqueue(final ImgOnlineClassifyCallback callback) {
		// With neither source given, the failure is reported synchronously inside enqueue and no
		// request is sent.
		if(TextUtils.isEmpty(mImgData) && mBitmapSource == null) {
			callback.onFailure("请传入图片");
			return;
		}

		Bitmap bitmapPost = null;

		if(!TextUtils.isEmpty(mImgData)) {
			// A path registered in the system database as an image type skips the on-disk check;
			// any other path must exist as a file.
			if (!SystemDatabaseOperator.existsByType(mImgData, SysConstants.QueryType.IMAGE_TYPE)) {
				if (!FileUtils.fileExists(mImgData)) {
					callback.onFailure("图片不存在");
					return;
				}
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at reduced resolution, using the power-of-two factor worked out by
			// getImageScale.
			options.inSampleSize = getImageScale(mImgData);
			options.inJustDecodeBounds = false;
			bitmapPost = BitmapFactory.decodeFile(mImgData, options);
		}

		if (mBitmapSource != null) {
			bitmapPost = qualityCompress(mBitmapSource);
		}

		// For a path, null here means decodeFile could not turn the file into a bitmap.
		if(bitmapPost == null) {
			callback.onFailure("传入图片有问题");
			return;
		}

		// NO_WRAP keeps the Base64 text on one line, without newline characters.
		String base64 = Base64.encodeToString(bitmap2Bytes(bitmapPost), android.util.Base64.NO_WRAP);

		APIWrapper.recognizeNoType(base64)
				.subscribe(new Callback<ResponseBody>() {
					@Override
					public void onFail(int code, String message) {
						callback.onFailure("请求失败， 错误原因: code=" + code + " , message=" + message);
					}

					@Override
					public void onSuc(ResponseBody responseBody) {
						// An IOException while reading the body leaves data null, which falls
						// through to the generic failure below.
						ImgClsBean  data = null;
						try {
							data = new Gson().fromJson(responseBody.string(), ImgClsBean.class);
						} catch (IOException e) {
							e.printStackTrace();
						}

						// Success needs ecode 0 and a non-empty category; any category other than
						// cat, dog or baby still succeeds, with DEFAULT.
						if(data != null
								&& data.getEcode() == 0
								&& data.getData() != null
								&& !TextUtils.isEmpty(data.getData().getCate())) {
							ImgOnlineType  imgOnlineType = ImgOnlineType.DEFAULT;
							switch (data.getData().getCate()) {
								case "cat":
									imgOnlineType = ImgOnlineType.CAT;
									break;
								case "dog":
									imgOnlineType = ImgOnlineType.DOG;
									break;
								case "baby":
									imgOnlineType = ImgOnlineType.BABY;
									break;
							}

							callback.onSuccess(imgOnlineType);
							return;
						}

						callback.onFailure("图片分析失败");
					}
				});
	}

	/**
	 * Encodes as JPEG at quality 80; these are the bytes that enqueue Base64-encodes and sends.
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	/**
	 * Finds a power-of-two sample size by reading only the image bounds, doubling until
	 * width/scale is below 480 and height/scale below 960. For example, a 2000x3000 image goes 1,
	 * 2, 4, 8, and stops at 8 because the size there is 250x375.
	 */
	private int getImageScale(String imgPath) {
		int scale = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);

		while((options.outWidth/scale) >= 480 || (options.outHeight/scale) >= 960) {
			scale*=2;
		}
		return scale;
	}

	public static Bitmap qualityCompress(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int option = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG,option,baos);
		int len = baos.toByteArray().length;
		int maxSize = 1024;
		while (len / 1024 > maxSize) {
			baos.reset();
			option -= 10;
			option = Math.max(0,option);
			bitmap.compress(Bitmap.CompressFormat.JPEG,option,baos);
			len = baos.toByteArray().length;
			if(option == 0){
				break;
			}
		}
		return bitmap;
	}
}
