/*
 * Sends a chat picture chosen at random from the bean's items. doUp picks an item and remembers
 * its index and emoji_id. In either of the two apps whose package names it checks, it downloads
 * the image, builds a ShareParam and reports success. The success op shares the image when
 * AcsHandler reports available and enabled, and opens a guide dialog otherwise. In any other app,
 * the op commits the picked item's body_content text instead. A missing URL, a failed download or
 * empty body text reports -1.
 */
package com.baidu.input.ai.instructions;

import android.text.TextUtils;

import com.baidu.AutoSendController;
import com.google.gson.JsonArray;
import com.baidu.StatisticsManager2;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.common.imageloader.ImageDownloadListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageType;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.SharePlatform;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.ime.searchservice.acs.AcsHandler;
import com.baidu.input.pub.Global;
import com.baidu.input.switchguide.AcsSendImageGuideDialog;

import java.io.File;

public class DuChatPicInstructionInterpreter extends BaseInstructionInterpreter {
    /**
     * Set by pickRandomImage and read later by getBodyText and shareImage, so pickRandomImage has
     * to run first.
     */
    private int imageIndex;
    private String emojiId;

    public DuChatPicInstructionInterpreter(String result, InstructionBean instructionBean, int actionType) {
        super(result, instructionBean, actionType);
    }

    @Override
    protected int getType() {
        return 4;
    }

    @Override
    protected void doUp(final InsCallback callback) {
        String imageUrl = pickRandomImage(instructionBean);
        if (!TextUtils.isEmpty(imageUrl)) {
            sendImage(imageUrl, callback);
        } else {
            onFail2(callback);
        }
    }

    private String pickRandomImage(InstructionBean instructionBean) {
        JsonArray duImageUrls = instructionBean.getItems();
        String imageUrl = null;
        if (duImageUrls != null && duImageUrls.size() > 0) {
            int size = duImageUrls.size();
            // Rounding Math.random()*(size-1) gives an index from 0 to size-1. With size 3, values
            // below 0.5 give 0, 0.5 up to 1.5 give 1, and 1.5 and up give 2. With size 1 the index
            // is always 0.
            imageIndex = (int) Math.round(Math.random() * (size - 1));
            // Each item must be an object with string emoji_id and original_pic fields; otherwise
            // an exception leaves doUp.
            emojiId = duImageUrls.get(imageIndex).getAsJsonObject().get("emoji_id").getAsString();
            imageUrl = duImageUrls.get(imageIndex).getAsJsonObject().get("original_pic").getAsString();
        }
        return imageUrl;
    }

    private void sendImage(String imageUrl, final InsCallback callback) {
        // Exact match on the current package name. Every other app takes the text branch.
        if (Global.getCurrentPackageName().equals("com.tencent.mm") ||
                Global.getCurrentPackageName().equals("com.tencent.mobileqq")) {
            downloadImage(imageUrl,
                    new ImageDownloadListener() {
                        @Override
                        public void onDownloaded(File file, ImageType imageType) {
                            final ShareParam param = buildShareParam(file.getAbsolutePath(), imageType);
                            // buildShareParam returns null only for an empty path.
                            if (param == null) {
                                onFail2(callback);
                                return;
                            }
                            onSuccess2(callback, new Runnable() {
                                @Override
                                public void run() {
                                    // Readiness is checked when the op runs, not when the download
                                    // finishes.
                                    if (isAcsReady()) {
                                        recordShare();
                                        shareImage(param);
                                    } else {
                                        showShareGuide(param);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            onFail2(callback);
                        }
                    });
        } else {
            // Reads body_content from the same randomly picked item, via imageIndex.
            final CharSequence bodyText = getBodyText();
            if (!TextUtils.isEmpty(bodyText)) {
                onSuccess2(callback, new Runnable() {
                    @Override
                    public void run() {
                        Global.imeService.getCurrentInputConnection()
                                .commitText(bodyText, 1);
                    }
                });
            } else {
                onFail2(callback);
            }
        }
    }

    private void shareImage(ShareParam param) {
        String sendType;
        // The platform set by buildShareParam picks the statistics prefix, which is joined with
        // the picked emojiId.
        if (param.getPlatform() == 3) {
            sendType = "QQ_direct_" + emojiId;
        } else {
            sendType = "wechat_direct_" + emojiId;
        }
        StatisticsManager2.getInstance().record(50234, sendType);
        // Platform 1 with type 2 commits the file path through the system connection. Every other
        // combination goes through Sharer.
        if (param.getPlatform() == 1 && param.getType() == 2) {
            Global.imeService.getSysConnection().commitText(param.getImage(), 1);
        } else {
            Sharer.getInstance(Global.imeService).share(param);
        }
    }

    private CharSequence getBodyText() {
        return instructionBean.getItems().get(imageIndex).getAsJsonObject()
                .get("body_content")
                .getAsString();
    }

    private void showShareGuide(final ShareParam param) {
        AcsSendImageGuideDialog.OnShareListener listener = new AcsSendImageGuideDialog.OnShareListener() {
            @Override
            public void onShareClicked() {
                shareImage(param);
            }
        };
        String imageUrl = null;
        // Type 2 stores the path in image and type 5 in gifPath, so the dialog gets whichever one
        // was set.
        if (param.getType() == 2) {
            imageUrl = param.getImage();
        } else {
            imageUrl = param.getGifPath();
        }
        AcsSendImageGuideDialog dialog = new AcsSendImageGuideDialog(imageUrl, listener,
                Global.imeService.getKeymapViewManager().getKeymapView());
        dialog.show(true);
    }

    private void recordShare() {
        // Checks readiness again, starts auto send, then records the current package.
        if (isAcsReady()) {
            AutoSendController.startAutoSend();
            StatisticsManager2.getInstance().record(50134,
                    Global.getCurrentPackageName());
        }
    }

    private boolean isAcsReady() {
        AcsHandler handler = AcsHandler.getInstance(Global.imeService);
        return handler.isAcsAvailable() && handler.isAcsServiceEnabled();
    }

    private void downloadImage(String imageUrl, ImageDownloadListener listener) {
        // With a null listener, no download starts.
        if (listener != null) {
            ImageLoader.with(Global.imeService)
                    .load(imageUrl)
                    .download(listener);
        }
    }

    private ShareParam buildShareParam(String path, ImageType imageType) {
        ShareParam param = null;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        param = new ShareParam();
        // ImageType.IMAGE gives type 2 with the image path. Any other ImageType gives type 5 with
        // the gif path.
        if (imageType == ImageType.IMAGE) {
            param.setType(2);
            param.setImage(path);
        } else {
            param.setType(5);
            param.setGifPath(path);
        }
        // Platform 3 when the current package equals SharePlatform's package for 3; otherwise
        // platform 1.
        if (Global.getCurrentPackageName().equals(SharePlatform.getPackageName(3))) {
            param.setPlatform(3);
        } else {
            param.setPlatform(1);
        }
        return param;
    }
}
