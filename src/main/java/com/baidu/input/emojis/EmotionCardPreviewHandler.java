/*
 * Shows a preview dialog for a clicked card and wires the dialog's collect, send and result
 * actions. The dialog is created once and reused, and its listener is replaced on every show.
 * Collecting downloads the entry's image, uncollecting deletes it, sending shares a video or
 * picture URL through the share service, and results are passed on to the preview listener.
 * release dismisses the dialog.
 */
package com.baidu.input.emojis;

import android.text.TextUtils;

import com.baidu.ServiceLocator2;
import com.google.gson.JsonObject;
import com.baidu.input.cocomodule.share.IShare;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;
import com.baidu.input.emotion.data.manager.tietu.TieTuManager;
import com.baidu.input.emotion.widget.dialog.PreviewDialog;
import com.baidu.input.ime.searchservice.view.listener.CardPreviewHandler;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

public class EmotionCardPreviewHandler extends CardPreviewHandler {
    private PreviewDialog previewDialog;
    private TieTuManager tieTuManager = new TieTuManager();

    @Override
    protected void showPreviewDialog(int clickPosition) {
        // data comes from the parent handler, so clickPosition must be a valid index into it.
        JsonObject entity = data.get(clickPosition).getAsJsonObject();
        if (previewDialog == null) {
            previewDialog = new PreviewDialog(Global.getAppContext());
        }
        // Replaced on every show, so the callbacks always act on the entry shown last.
        previewDialog.setListener(new PreviewDialog.PreviewDialogListener() {
            @Override
            public void onCollectChanged(boolean isCollected) {
                if (entity != null) {
                    EmotionBean newBean = EmotionBean.parseFromJson(entity);
                    if (newBean != null) {
                        // Collecting downloads the image through TieTuManager; uncollecting
                        // deletes the entry as a one-element list.
                        if (isCollected) {
                            tieTuManager.downloadEmotionImage(newBean);
                        } else {
                            List<EmotionBean> emotionList = new ArrayList<>();
                            emotionList.add(newBean);
                            tieTuManager.deleteEmotions(emotionList);
                        }
                    }
                }
            }

            @Override
            public void onSend() {
                // tplid "1027" shares the video field with source 3 and "1016" shares original_pic
                // with source 5. Any other id leaves url null and shares nothing.
                String tplId = entity.get("tplid").getAsString();
                String url = null;
                int source = 5;
                if (TextUtils.equals(tplId, "1027")) {
                    url = entity.get("video").getAsString();
                    source = 3;
                } else if (TextUtils.equals(tplId, "1016")) {
                    url = entity.get("original_pic").getAsString();
                }
                if (!TextUtils.isEmpty(url)) {
                    // File-scheme URLs are reduced to a plain path before sharing.
                    if (Scheme.ofUri(url) == Scheme.FILE) {
                        url = Scheme.FILE.stripScheme(url);
                    }
                    ServiceLocator2.get(IShare.class)
                            .share(url, source, null, new IShare.ShareCompleteListener() {
                                @Override
                                public void onShareComplete(String id) {
                                }
                            });
                }
            }

            @Override
            public void onResult(String id) {
                if (mOnPreviewOperateListener != null) {
                    mOnPreviewOperateListener.onPreviewResult(id);
                }
            }
        });
        int mode = getPreviewMode(entity);
        boolean isVideo = TextUtils.equals(AIEmotionUtils.getTplId(entity), "1027");
        PreviewDialog.PreviewInfo info = new PreviewDialog.PreviewInfo(
                AIEmotionUtils.getPicUrl(entity), isVideo,
                AIEmotionUtils.getWidth(entity), AIEmotionUtils.getHeight(entity));
        // Anchored to the keymap view and placed below the top offset plus the candidate bar
        // height.
        previewDialog.show(Global.imeService.getKeymapViewManager().getAnchorView(),
                mode, Global.topOffset + Global.candBarHeight, info);
    }

    @Override
    public void release() {
        if (previewDialog != null) {
            previewDialog.dismiss();
        }
    }

    private int getPreviewMode(JsonObject emotion) {
        // Default mode 3. An entry with an emoji id and an emotion type other than 88 gets mode 2
        // if already saved, otherwise mode 1.
        int mode = 3;
        if (AIEmotionUtils.getEmotionType(emotion) != 88 &&
                (AIEmotionUtils.hasEmojiId(emotion))) {
            if (tieTuManager.isEmotionSaved(AIEmotionUtils.getEmojiId(emotion))) {
                mode = 2;
            } else {
                mode = 1;
            }
        }
        return mode;
    }
}
