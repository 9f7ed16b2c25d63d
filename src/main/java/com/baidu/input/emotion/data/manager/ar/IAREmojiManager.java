package com.baidu.input.emotion.data.manager.ar;

import android.graphics.Bitmap;

import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.db.greendao.gen.AROnlineBean;
import com.baidu.input.emotion.type.ar.model.UploadEmojiCallbackBean;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.skyhandwriting.IResultCallback;

import java.io.File;
import java.util.List;

/**
 * AR 表情的本地存储、导出、线上列表与上传。
 */
public interface IAREmojiManager {

    void addEmoji(AREmojiInfo emojiInfo, Bitmap bitmap);

    void exportEmojiToAlbum(String name);

    String getEmojiDir();

    String getHiddenEmojiDir();

    String getEmojiFilePath(String name);

    void loadEmojiList(AREmojiResultListener<AREmojiInfo> listener);

    void queryEmojis(AREmojiResultListener<AREmojiInfo> listener);

    void queryEmojisSync(AREmojiResultListener<AREmojiInfo> listener);

    void queryEmojisByCategory(int type, String keyWord, AREmojiResultListener<AREmojiInfo> listener);

    void deleteEmojiByName(String name);

    void downloadModule(ProgressListener listener, Callback<Downloader.Result> callback,
                        IResultCallback<ISubscription> cancelCallback, long timeStamp);

    void clearCache(IResultCallback<Boolean> callback);

    String getEmojiCountRange();

    String getRenderTimeRange();

    String getFaceTimeRange();

    void savePraise(long emojiId, boolean praise);

    void fetchOnlineEmojis(String token, int offset, int pageSize, IResultCallback<List<AROnlineBean>> resultCallback);

    void fetchRecommendEmojis(String token, int offset, int pageSize,
                              IResultCallback<List<AROnlineBean>> resultCallback);

    void fetchEmojisSince(String token, long id, IResultCallback<List<AROnlineBean>> resultCallback);

    void fetchOnlineEmojisAsync(String token, int offset, int pageSize, Callback<List<AROnlineBean>> resultCallback);

    void uploadEmoji(AREmojiInfo info, String desc, File coverVideo, File coverImage, File submitVideo,
                     IResultCallback<UploadEmojiCallbackBean> resultCallback);
}
