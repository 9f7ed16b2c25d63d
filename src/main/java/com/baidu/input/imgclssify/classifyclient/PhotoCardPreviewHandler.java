package com.baidu.input.imgclssify.classifyclient;

import com.baidu.EmotionItem;
import com.baidu.EmotionItemList;
import com.baidu.JsonParser;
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
    public void setData(EmotionItemList mEmotionItemList) {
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

    private ArrayList<String> parseJson(EmotionItemList mEmotionItemList) {
        JsonParser parser = new JsonParser();
        ArrayList<String> mImages = new ArrayList<>();
        for (int i = 0; i < mEmotionItemList.size(); i++) {
            ImgFindTempleBean imgFindTempleBean = parser.fromJson((EmotionItem) mEmotionItemList.get(i), ImgFindTempleBean.class);
            mImages.add(imgFindTempleBean.getImage());
        }
        return mImages;
    }
}
