/*
 * Answers a show-photos instruction by querying the image classifier with filters parsed from the
 * instruction and turning the matched images into photo cards. doShow calls loadCards, which
 * builds an ImgClassifyRequest and enqueues it. The classifier's success callback converts each
 * image into JSON card entries, stores them in cardList and in the preview handler, and then
 * passes the array through RxUtils' executor to doShow's callback, which renders it with
 * handleCards or falls back to text. cardList is shared between that callback and getCardWidth, so
 * card width follows the last loaded result. previewHandler also supplies the touch listener in
 * getCustomParams and is freed in release.
 */
package com.baidu.input.ai.instructions;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.Gson;
import com.baidu.input.R;
import com.baidu.input.ai.bean.ImgFindKeyInformationTempleBean;
import com.baidu.input.ai.bean.ImgFindTempleBean;
import com.baidu.input.ai.bean.ImgKeyWordBean;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.ai.utils.DetectSentenceByKernelUtil;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.db.greendao.table.ImgBean;
import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.ime.searchservice.parser.ImgKeyWordParser;
import com.baidu.input.ime.searchservice.view.CardBuildParams;
import com.baidu.input.imgclssify.classifyclient.ImgClassifyClient;
import com.baidu.input.imgclssify.classifyclient.ImgLogUtils;
import com.baidu.input.imgclssify.classifyclient.PhotoCardPreviewHandler;
import com.baidu.input.imgclssify.classifyclient.offline.ImgClassifyCallback;
import com.baidu.input.imgclssify.classifyclient.offline.ImgClassifyRequest;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

import java.util.List;
import java.util.Map;

public class ShowPhotosInstructionInterpreter extends BaseShowInstructionInterpreter {

    /**
     * Gets the card array in onSuccess and supplies the touch listener in getCustomParams, so
     * previews use the same array the cards are built from; freed in release.
     */
    private PhotoCardPreviewHandler previewHandler = new PhotoCardPreviewHandler();
    /**
     * Rebuilt on every classifier success and null until the first one, which makes getCardWidth
     * fall back to the base width.
     */
    private JsonArray cardList;

    public ShowPhotosInstructionInterpreter(String intent, InstructionBean instSpec, int position) {
        super(intent, instSpec, position);
    }

    @Override
    protected void doShow(final InsCallback callback) {
        super.doShow(callback);
        // Results reach the user only while the assistant panel is showing; if it is closed by the
        // time loading ends, both success and failure are dropped without calling the callback.
        loadCards(instructionBean, new Callback<JsonArray>() {
            @Override
            public void onSuc(JsonArray data) {
                onCards(data);
            }

            @Override
            public void onFail(int code, String message) {
                if (Global.getAssistantManager().isShowing()) {
                    // The failure message is shown as text through the fallback path instead of as
                    // cards.
                    callback.fallback(-3, () -> showText(message));
                }
            }

            public void onCards(JsonArray cards) {
                if (Global.getAssistantManager().isShowing()) {
                    // An empty array, meaning the classifier matched nothing, falls back to the
                    // localized no-photo text instead of rendering an empty card strip.
                    if (cards.size() == 0) {
                        callback.fallback(-3, () -> showText(Global.getContext().getString(R.string.no_find_photo)));
                    } else {
                        handleCards(callback, cards);
                    }
                }
            }
        });
    }

    @Override
    protected CardBuildParams getCustomParams() {
        // Cards have no header and no click listener; touches go to the preview handler's
        // listener. Width and height come from the overridable getters, so width reflects the
        // current cardList size.
        CardBuildParams params = new CardBuildParams();
        params.enableAnimation = true;
        params.headerCount = 0;
        params.mWidth = getCardWidth();
        params.mHeight = getCardHeight();
        params.backgroundColor = getCardBackground();
        params.cardClickListener = null;
        params.touchListener = previewHandler.createOnCardTouchListener(presenter);
        return params;
    }

    @Override
    protected void loadCards(InstructionBean instructionBean, final Callback<JsonArray> callback) {
        // A null instruction fails at once with the message "null" and never reaches the
        // classifier.
        if (instructionBean == null) {
            notifyFailMessage(callback, "null");
            return;
        }
        final ImgKeyWordBean imgKeyWordBean = new ImgKeyWordParser().parse(instructionBean.getEmotionItem());

        // Defaults to true when "classify_first_used" was never stored; the value is passed to the
        // request through setUseImgClassify.
        boolean useImgClassify = PreferenceManager.mmkvPreference.getBoolean("classify_first_used", true);
        // Every filter parsed from the instruction (search type, tags, content text, talk object,
        // screenshot flag, time range) is copied into a single request.
        ImgClassifyRequest request = new ImgClassifyRequest.Builder().setSearchType(imgKeyWordBean.getSearchType())
                .findTag(imgKeyWordBean.getTag()).findContentText(imgKeyWordBean.getContentText())
                .findTalkObject(imgKeyWordBean.getTalkObject())
                .findUserScreeShot(imgKeyWordBean.getUserScreenShot())
                .findFromTime(imgKeyWordBean.getFromTime()).findToTime(imgKeyWordBean.getToTime()).setUseImgClassify(useImgClassify).build();
        // Called before the request is enqueued, so it runs before any progress or result callback
        // can arrive.
        Global.getAssistantManager().prepareClassify();
        new ImgClassifyClient(Global.getContext()).newCall(request).enqueue(new ImgClassifyCallback() {
            @Override
            public void onFailure(String error) {
                // Failures, like results and progress, are forwarded through RxUtils' executor
                // rather than run directly in the classifier callback.
                RxUtils.getExecutor().execute(() -> notifyFailMessage(callback, error));
            }

            @Override
            public void onSuccess(final Map<Long, ImgBean> imgMap) {
                long start = System.currentTimeMillis();
                // A fresh array replaces the previous result, so cards never pile up across
                // instructions.
                cardList = new JsonArray();
                //转json
                Gson jsonParser = new Gson();
                for (Long id : imgMap.keySet()) {
                    ImgFindKeyInformationTempleBean keyInformationTempleBean = findKeyInfo(imgKeyWordBean, imgMap.get(id));
                    if (keyInformationTempleBean != null) {
                        cardList.add(jsonParser.toJson(keyInformationTempleBean));
                    }
                    ImgFindTempleBean templateBean = new ImgFindTempleBean();
                    templateBean.setQuery("");
                    templateBean.setTplid("12");
                    templateBean.setImage("file://" + imgMap.get(id).getData());
                    cardList.add(jsonParser.toJson(templateBean));
                }
                // The preview handler holds the same array that is delivered for rendering.
                previewHandler.setData(cardList);
                ImgLogUtils.e("数据耗时" + (System.currentTimeMillis() - start));
                start = System.currentTimeMillis();
                RxUtils.getExecutor().execute(() -> callback.onSuc(cardList));
                ImgLogUtils.e("渲染" + (System.currentTimeMillis() - start));
            }

            @Override
            public void onProgress(String keyWord) {
                // Progress keywords are shown only while the assistant is visible; the check is
                // made before the hand-off to the executor.
                if (Global.getAssistantManager().isShowing()) {
                    RxUtils.getExecutor().execute(() -> Global.getAssistantManager().showProgress(keyWord));
                }
            }
        });
    }

    // 按首个标签中的关键字，从图片识别出的句子里找出关键信息卡片
    private ImgFindKeyInformationTempleBean findKeyInfo(ImgKeyWordBean imgKeyWordBean, ImgBean imgBean) {
        // Returns null, so no key-information card is added, when the image has no path, when
        // there are no tags or the first tag is empty, when sentence detection finds nothing, or
        // when no keyword matches.
        if (TextUtils.isEmpty(imgBean.getPath())) {
            return null;
        }
        if (imgKeyWordBean.getTag() == null || imgKeyWordBean.getTag().size() <= 0 || TextUtils.isEmpty(imgKeyWordBean.getTag().get(0))) {
            return null;
        }
        // Runs sentence detection on the image file; each result's replace phrase is used for
        // matching and as the card title, and its real sentence becomes the card result.
        List<VoiceMemoBean> lists = DetectSentenceByKernelUtil.detectKernelSentences(imgBean.getPath());
        if (lists.size() > 0) {
            // Only the first tag is searched, for the five category keywords (ID card, tax number,
            // email, phone number, address).
            int index = indexOfKeyword(imgKeyWordBean.getTag().get(0), lists, "身份证", "税号", "邮箱", "手机号", "地址");
            if (index == -1) {
                return null;
            } else {
                ImgFindKeyInformationTempleBean imgFindKeyInformationTempleBean = new ImgFindKeyInformationTempleBean();
                imgFindKeyInformationTempleBean.setTplid("16");
                imgFindKeyInformationTempleBean.setTitle(lists.get(index).getReplacePhrase());
                imgFindKeyInformationTempleBean.setQuery("");
                imgFindKeyInformationTempleBean.setResult(lists.get(index).getRealSentence());
                return imgFindKeyInformationTempleBean;
            }
        }
        return null;
    }

    /**
     * Keywords are tried in argument order. For each keyword the tag contains, returns the index
     * of the first sentence whose replace phrase also contains it. Example: a tag mentioning both
     * tax number and email checks tax number first, and tries email only if no sentence mentions
     * tax number. Returns -1 when nothing matches.
     */
    private int indexOfKeyword(String tag, List<VoiceMemoBean> lists, String... strings) {
        for (String s : strings) {
            if (tag.contains(s)) {
                for (VoiceMemoBean bean : lists) {
                    if (bean.getReplacePhrase().contains(s)) {
                        return lists.indexOf(bean);
                    }
                }
            }
        }
        return -1;

    }

    @Override
    protected float getCardWidth() {
        // Two entries split the available width in half, three or more in thirds; null or a single
        // entry keep the base width. Example: available width 900 with three entries gives 300 per
        // card. The count includes key-information entries, not only images.
        if (cardList != null && cardList.size() == 2) {
            return getAvailableWidth() / 2.0F;
        } else if (cardList != null && cardList.size() > 2) {
            return getAvailableWidth() / 3.0F;
        }
        return super.getCardWidth();
    }

    @Override
    protected void release() {
        // The base release runs first, then the preview handler is freed.
        super.release();
        previewHandler.release();
    }

}
