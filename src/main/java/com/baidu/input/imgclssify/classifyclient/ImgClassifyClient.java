/*
 * Entry point that keeps a Context and hands out classification calls. Offline calls wrap an
 * ImgClassifyRequest, and online calls wrap an image path or a Bitmap. Each factory passes this
 * client along, so the call it creates can reach the Context through getContext.
 */
package com.baidu.input.imgclssify.classifyclient;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.input.imgclssify.classifyclient.offline.ImgClassifyCall;
import com.baidu.input.imgclssify.classifyclient.offline.ImgClassifyRealCall;
import com.baidu.input.imgclssify.classifyclient.offline.ImgClassifyRequest;
import com.baidu.input.imgclssify.classifyclient.online.ImgOnlineClassifyCall;
import com.baidu.input.imgclssify.classifyclient.online.ImgOnlineClassifyRealCall;

import java.util.ArrayList;

public class ImgClassifyClient {
    Context mContext;
    public ImgClassifyClient(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public ImgClassifyCall newCall(ImgClassifyRequest request){
        return ImgClassifyRealCall.newRealCall(this,request);
    }

    /**
     * Shortcut that fills only tag and contentText; every other request field stays null and
     * useImgClassify keeps its default of true.
     */
    public ImgClassifyCall newCall(ArrayList<String> tag, ArrayList<String> contentText){
        ImgClassifyRequest request = new ImgClassifyRequest.Builder()
                .findTag(tag)
                .findContentText(contentText)
                .build();
        return  ImgClassifyRealCall.newRealCall(this,request);
    }

    public ImgOnlineClassifyCall onLineClsCall(String imagePath) {
        return ImgOnlineClassifyRealCall.newRealCall(this, imagePath);
    }
    public ImgOnlineClassifyCall onLineClsCall(Bitmap bitmap) {
        return ImgOnlineClassifyRealCall.newRealCall(this, bitmap);
    }


}
