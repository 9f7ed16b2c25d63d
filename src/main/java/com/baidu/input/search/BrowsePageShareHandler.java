/*
 * Shares content that the caller already supplied per platform in shareParam.contents, matched by
 * platform name. run picks the entry for the selected platform and downloads its image and thumb
 * when they are HTTP or HTTPS addresses, otherwise treating them as local paths. It then prepares
 * the cache directory and dispatches, either at once or from onDownloadFinished once the downloads
 * end. startShare moves run off the main thread. For the multi-target picker, every platform entry
 * borrows the platform 6 entry's files.
 */
package com.baidu.input.search;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.input.common.utils.Scheme;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.MultiDownloadTaskWrapper;

import java.util.ArrayList;
import java.util.List;

public class BrowsePageShareHandler extends BaseBrowseShareHandler implements
        MultiDownloadTaskWrapper.MultiDownloadListener, Runnable {

    /**
     * Null when the selected entry needs no download; rebuilt on every run.
     */
    private MultiDownloadTaskWrapper downloadWrapper;

    BrowsePageShareHandler(AbsStoreShareUtils.OnShareListener shareListener,
                           Context context,
                           BrowseShareUtils.BrowseShareParam shareParam) {
        this.shareListener = shareListener;
        mContext = context;
        this.shareParam = shareParam;
    }

    @Override
    protected ShareInfo[] createShareInfos() {
        ShareInfo[] shareInfos = new ShareInfo[7];
        for (byte i = 1; i <= 5; i++) {
            shareInfos[i] = createShareInfo(i);
            // Entries 1 to 5 take their image and thumb paths from the platform 6 content, not
            // their own, because run fetched only the selected entry's files and this path is
            // reached only when platform 6 is selected.
            shareInfos[i].setImage(
                    findContent(getPlatformName((byte) 6)).imagePath);
            shareInfos[i].setThumb(
                    findContent(getPlatformName((byte) 6)).thumbPath);
        }
        ShareInfo shareInfo = createShareInfo((byte) 6);
        shareInfo.setPlatformName("more");
        shareInfos[0] = shareInfo;
        ShareInfo smsInfo = createShareInfo((byte) 6);
        smsInfo.setPlatformName("sms");
        shareInfos[6] = smsInfo;
        return shareInfos;
    }

    @Override
    protected ShareInfo createShareInfo(byte platform) {
        ShareInfo shareInfo = new ShareInfo();
        String name = getPlatformName(platform);
        shareInfo.setPlatformName(name);
        String title = null;
        String description = null;
        String url = null;
        String image = null;
        String thumb = null;
        // Platforms 1 and 2 carry all fields. Platforms 3 to 5 join description and URL into the
        // title with no separator: description D and URL U give DU, or U alone when D is empty.
        // Platform 6 does the same in the description and keeps the title. None of 3 to 6 carries
        // a thumb, and any other value leaves every field null.
        BrowseShareContent content = findContent(name);
        switch (platform) {
            case 1:
                title = content.title;
                description = content.description;
                image = content.imagePath;
                thumb = content.thumbPath;
                url = content.url;
                break;
            case 2:
                title = content.title;
                description = content.description;
                image = content.imagePath;
                thumb = content.thumbPath;
                url = content.url;
                break;
            case 3:
                title = !TextUtils.isEmpty(content.description)
                        ? content.description + content.url : content.url;
                image = content.imagePath;
                break;
            case 4:
                title = !TextUtils.isEmpty(content.description)
                        ? content.description + content.url : content.url;
                image = content.imagePath;
                break;
            case 5:
                title = !TextUtils.isEmpty(content.description)
                        ? content.description + content.url : content.url;
                image = content.imagePath;
                break;
            case 6:
                title = content.title;
                description = !TextUtils.isEmpty(content.description)
                        ? content.description + content.url : content.url;
                image = content.imagePath;
                break;
            default:
                break;
        }
        shareInfo.setTitle(title);
        shareInfo.setDescription(description);
        shareInfo.setThumb(thumb);
        shareInfo.setImage(image);
        shareInfo.setUrl(url);
        return shareInfo;
    }

    private BrowseShareContent findContent(String name) {
        // Returns the first entry whose platformName equals name, or null when contents is null or
        // has no match; each entry's platformName must be non-null.
        if (null != shareParam.contents) {
            for (BrowseShareContent content : shareParam.contents) {
                if (content.platformName.equals(name)) {
                    return content;
                }
            }
        }
        return null;
    }

    @Override
    public void startShare() {
        super.startShare();
        // On the main looper, run goes to a new thread; on any other thread it runs inline, so the
        // caller's thread carries the whole sequence.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(this).start();
        } else {
            run();
        }
    }

    @Override
    public void onDownloadFinished(List<MultiDownloadTaskWrapper.DownloadResult> result, boolean allSucceeded) {
        // Any failed download fails the whole share; the share proceeds only when every queued
        // file arrived.
        if (allSucceeded) {
            dispatchShare();
        } else {
            notifyShareComplete(false);
        }
    }

    /**
     * if need we download the image and the thumble image
     */
    @Override
    public void run() {
        List<DownloadTask.DownloadParam> params = new ArrayList<>();
        BrowseShareContent selectedContent = null;
        // The loop does not stop at a match, so with duplicate names the last matching entry is
        // used.
        for (BrowseShareContent content : shareParam.contents) {
            if (content.platformName.equals(getPlatformName(shareParam.platform))) {
                selectedContent = content;
            }
        }
        if (!TextUtils.isEmpty(selectedContent.image)) {
            String image = selectedContent.image;
            // Only HTTP and HTTPS values are downloaded, to a path built from the selected
            // platform. Any other value is stored unchanged as the local path and needs no
            // download.
            if ((Scheme.parse(image)) == Scheme.HTTP
                    || (Scheme.parse(image) == Scheme.HTTPS)) {
                selectedContent.imagePath = buildPlatformPath("image", shareParam.platform);
                params.add(new DownloadTask.DownloadParam(selectedContent.image,
                        selectedContent.imagePath));
            } else {
                selectedContent.imagePath = image;
            }
        }
        if (!TextUtils.isEmpty(selectedContent.thumbUrl)) {
            String url = selectedContent.thumbUrl;
            if ((Scheme.parse(url)) == Scheme.HTTP
                    || (Scheme.parse(url) == Scheme.HTTPS)) {
                selectedContent.thumbPath = buildPlatformPath("thumb", shareParam.platform);
                params.add(new DownloadTask.DownloadParam(selectedContent.thumbUrl,
                        selectedContent.thumbPath));
            } else {
                selectedContent.thumbPath = url;
            }
        }

        // With nothing queued, the share goes out directly once the cache directory is ready.
        if (!params.isEmpty()) {
            downloadWrapper = new MultiDownloadTaskWrapper((byte) 8, params,
                    this);
        } else {
            downloadWrapper = null;
        }

        // The cache directory is prepared again here, after the call in startShare, so a missing
        // local image fails the share at this point as well.
        if (prepareCacheDir()) {
            if (downloadWrapper == null) {
                dispatchShare();
            } else {
                downloadWrapper.start();
            }
        } else {
            notifyShareComplete(false);
        }
    }
}
