/*
 * Runs the shared part of sharing browser content: startShare clears the cancel flag, notifies the
 * listener and prepares the cache directory. A subclass then fetches or builds its content and
 * calls dispatchShare. dispatchShare reports success, then sends platform 6 to a picker activity
 * fed by createShareInfos, and platforms 1 to 5 to one platform method fed by createShareInfo.
 * Both builders are left to subclasses and read shareParam, which must be set, along with
 * mContext, before startShare. BrowseShareContent carries one platform's text and image fields
 * parsed from JSON.
 */
package com.baidu.input.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.theme.BaseShareHandler;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class BaseBrowseShareHandler extends BaseShareHandler {
    protected Context mContext;
    protected BrowseShareUtils.BrowseShareParam shareParam;
    /**
     * Cleared by startShare and set by cancel(). This class never reads it, so each subclass
     * decides whether a cancel stops dispatch.
     */
    protected boolean cancelled;


    @Override
    public boolean prepareCacheDir() {
        // Resets startTime and sharing on every call, including the second call some subclasses
        // make before downloading.
        startTime = System.currentTimeMillis();
        sharing = false;
        if (shareCacheDir != null) {
            FileUtils.forceMkdir(shareCacheDir);
            // If the local image is missing, the whole cache directory is deleted, so the method
            // returns false even though the directory was just created. A null shareCacheDir also
            // yields false.
            File imageFile = new File(shareParam.localImagePath);
            if (!imageFile.exists()) {
                FileUtils.deleteDirectory(shareCacheDir);
            }
            return shareCacheDir.exists() && shareCacheDir.isDirectory();
        }

        return false;
    }

    public void startShare() {
        // Resetting the flag first means a cancel made before this call has no effect.
        cancelled = false;
        notifyShareStart();
        // Only failure is reported here; on success the subclass must call dispatchShare itself.
        if (!prepareCacheDir()) {
            notifyShareComplete(false);
        }
    }

    protected void dispatchShare() {
        // Success is reported before the platform hand-off runs, not after it.
        notifyShareComplete(true);
        // Platform 6 opens the multi-target picker. Values 1 to 5 map one to one onto the cases in
        // shareSingle, and any other value shares nothing.
        if (shareParam.platform == 6) {
            shareMultiple();
        } else {
            shareSingle();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    protected void shareMultiple() {
        startShareActivity(createShareInfos());
    }

    protected void shareSingle() {
        ShareInfo shareInfo = createShareInfo(shareParam.platform);
        switch (shareParam.platform) {
            case 1:
                dispatchWeixinShare(shareInfo, mContext);
                break;
            case 2:
                shareToWeixinCircle(shareInfo);
                break;
            case 3:
                shareToQq(mContext, shareInfo);
                break;
            case 4:
                shareToQzone(mContext, shareInfo);
                break;
            case 5:
                shareToWeibo(mContext, shareInfo);
                break;
            default:
                break;
        }
    }

    protected abstract ShareInfo createShareInfo(byte platform);

    protected abstract ShareInfo[] createShareInfos();


    protected void startShareActivity(final ShareInfo[] shareInfos) {
        // Only an Activity context can post to the UI thread and start the picker; any other
        // context, or a null array, leaves the call with no effect.
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (shareInfos != null) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, ImeUserExperienceActivity.class);
                                intent.putExtra("key", (byte) 9);
                                intent.putExtra("wx_stay_text", false);
                                intent.putExtra("action", (byte) 8);
                                intent.putExtra("common_share_param", shareInfos);
                                mContext.startActivity(intent);
                            }

                        }
                    });
        }
    }

    /**
     * share the content to weixin
     *
     * @param shareInfo the content used to share
     */
    @Override
    public void shareToWeixinCircle(ShareInfo shareInfo) {
        // Chooses one form by priority. With an image set, it shares the thumb if present, else
        // the image, as a picture. With only a thumb, it shares the full info as a type 4
        // ShareParam. With neither, it shares the description as text, and with none of the three
        // nothing happens. For example, image and thumb both set sends the thumb.
        if (shareInfo != null) {
            if (!TextUtils.isEmpty(shareInfo.getImage())) {
                String image = null;
                if (!TextUtils.isEmpty(shareInfo.getThumb())) {
                    image = shareInfo.getThumb();
                } else {
                    image = shareInfo.getImage();
                }
                Sharer.getInstance(mContext).shareImage(2, image, null);
            } else if (!TextUtils.isEmpty(shareInfo.getThumb())) {
                ShareParam shareParam = shareInfo.toShareParam().setPlatform(2)
                        .setType(4);
                Sharer.getInstance(mContext).share(shareParam);
            } else if (!TextUtils.isEmpty(shareInfo.getDescription())) {
                Sharer.getInstance(mContext).shareText(2, shareInfo.getDescription(), null);
            }
        }

    }

    /**
     * 从浏览器中过去到的分享的数据
     */
    public static class BrowseShareContent {
        public String platformName;
        public String title;
        public String description;
        public String url;
        public String image;
        public String thumbUrl;
        public String imagePath;
        public String thumbPath;

        /**
         * Only title, description, url, image and thumb are read, with thumb stored in thumbUrl.
         * Empty values are skipped, so a field keeps its earlier value, and platformName,
         * imagePath and thumbPath are never set here.
         */
        public void parseJson(JSONObject jsonObject) {
            if (jsonObject != null) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!TextUtils.isEmpty(key)) {
                        String value = jsonObject.optString(key);
                        if (!TextUtils.isEmpty(value)) {
                            if ("title".equals(key)) {
                                title = value;
                            } else if ("description".equals(key)) {
                                description = value;
                            } else if ("url".equals(key)) {
                                url = value;
                            } else if ("image".equals(key)) {
                                image = value;
                            } else if ("thumb".equals(key)) {
                                thumbUrl = value;
                            }
                        }
                    }
                }
            }
        }
    }
}
