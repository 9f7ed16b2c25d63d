/*
 * Provides one shared manager. Its init licenses the face SDK, turns on performance and value
 * logging, and loads the face model from the downloaded module name joined with a string resource.
 */
package com.baidu.input.imgclssify.faceattr;

import android.content.Context;

import com.baidu.idl.facesdk.FaceSDK;
import com.baidu.input.R;
import com.baidu.input.imgclssify.classifyclient.offline.ImgClassifySDKDownload;
import com.baidu.input.pub.Global;

public class FaceSDKManager {
	private FaceSDKManager() {

	}

	/**
	 * The holder class is initialised on the first getInstance call, so the instance is created
	 * lazily and only once.
	 */
	private static class HolderClass {
		private static final FaceSDKManager instance = new FaceSDKManager();
	}

	public static FaceSDKManager getInstance() {
		return HolderClass.instance;
	}

	public void init(Context context) {
		initFaceSdk(context);
	}

	private void initFaceSdk(Context context) {
		FaceSDK.initLicense(context, "AIBoard-face-android", "idl-" + "license" + ".face-android", true);
		FaceSDK.setPerfLogFlag(1);
		FaceSDK.setValueLogFlag(1);
		FaceSDK.setModelLoad(1, ImgClassifySDKDownload.getModuleName() + Global.getContext().getString(R.string.img_face_model_path));
	}
}
