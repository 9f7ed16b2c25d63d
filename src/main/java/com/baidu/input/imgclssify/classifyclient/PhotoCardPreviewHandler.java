/*
 * Card preview handler that opens a full-size image viewer for photo results. setData passes the
 * JSON items to the base class and also turns them into an image list for a LargeImagePreview
 * built on the IME service. showPreviewDialog displays that viewer over the keyboard view at the
 * tapped position, and release dismisses and frees it.
 */
package com.baidu.input.imgclssify.classifyclient;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import com.baidu.input.ai.bean.ImgFindTempleBean;
import com.baidu.input.ime.searchservice.view.LargeImagePreview;
import com.baidu.input.ime.searchservice.view.listener.CardPreviewHandler;
import com.baidu.input.pub.Global;

import java.util.ArrayList;

public class PhotoCardPreviewHandler extends CardPreviewHandler {

    private LargeImagePreview mLargeImagePreview;

    public PhotoCardPreviewHandler() {
        super();
        mLargeImagePreview = new LargeImagePreview(Global.imeService);
    }

    @Override
    public void setData(JsonArray mEmotionItemList) {
        super.setData(mEmotionItemList);
        ArrayList<String> images = parseJson(mEmotionItemList);
        mLargeImagePreview.setImages(images, images);
    }

    @Override
    protected void showPreviewDialog(int position) {
        mLargeImagePreview.show(Global.imeService.getKeymapViewManager().getKeymapView());
        mLargeImagePreview.setPosition(position);
    }

    @Override
    public void release() {
        super.release();
        if (mLargeImagePreview != null) {
            mLargeImagePreview.dismiss();
            mLargeImagePreview.release();
        }
    }

    /**
     * Each array element must be a JSON object or the cast throws ClassCastException. Gson maps it
     * to ImgFindTempleBean and getImage is kept in array order, so list indexes match the
     * positions later passed to showPreviewDialog.
     */
    private ArrayList<String> parseJson(JsonArray mEmotionItemList) {
        Gson parser = new Gson();
        ArrayList<String> mImages = new ArrayList<>();
        for (int i = 0; i < mEmotionItemList.size(); i++) {
            ImgFindTempleBean imgFindTempleBean = parser.fromJson((JsonObject) mEmotionItemList.get(i), ImgFindTempleBean.class);
            mImages.add(imgFindTempleBean.getImage());
        }
        return mImages;
    }
}
