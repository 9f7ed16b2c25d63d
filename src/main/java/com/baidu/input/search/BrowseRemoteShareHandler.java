/*
 * Fetches per-platform share content from a server for shareParam.mId and shares it, falling back
 * to locally built text when the fetch yields nothing. startShare fires the request, and the
 * result arrives in toUI. toUI parses the platform list into contents, queues downloads of the
 * selected platform's image and thumb, prepares the cache directory, then dispatches directly or
 * after onDownloadFinished. An empty, null or failed response sets fallback, after which the
 * builders use mTitle, mUrl and localImagePath instead of server content. BrowseRemoteShareReq
 * builds the request URL and turns each outcome into a toUI call.
 */
package com.baidu.input.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import okhttp3.ResponseBody;
import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.MultiDownloadTaskWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseRemoteShareHandler extends BaseBrowseShareHandler implements
        INetListener, MultiDownloadTaskWrapper.MultiDownloadListener {
    /**
     * Appended to by each parsePlatforms call and never cleared, so when names repeat, findContent
     * returns the entry from the earliest response.
     */
    private List<BrowseShareContent> contents = new ArrayList<>();
    /**
     * Null when the selected platform has nothing to download; set by parsePlatforms before toUI
     * reads it.
     */
    private MultiDownloadTaskWrapper downloadWrapper;
    /**
     * Only ever set to true, by toUI on an empty response, so once set it holds for every later
     * share through this handler.
     */
    private boolean fallback;

    private ShareInfo placeholderInfo;

    public BrowseRemoteShareHandler(AbsStoreShareUtils.OnShareListener shareListener,
                                    Context mContext, BrowseShareUtils.BrowseShareParam shareParam) {
        this.shareParam = shareParam;
        this.mContext = mContext;
        this.shareListener = shareListener;
        placeholderInfo = new ShareInfo();
    }

    /**
     * get remote share config first then share
     */
    @Override
    public void startShare() {
        super.startShare();
        // The low nibble of flags is the request type, while BrowseShareUtils has already used the
        // high nibble to pick this handler; for example, flags 0x11 gives type 1.
        new BrowseRemoteShareReq(this, (byte) 0, shareParam.flags & 0xF,
                shareParam.mId).request();
    }

    @Override
    public void toUI(int type, String[] strings) {
        // A usable response is parsed and shared, and a JSON error fails the share. A null or
        // empty response is not a failure; it switches to the local fallback content.
        if (strings != null && !TextUtils.isEmpty(strings[0])) {
            try {
                parsePlatforms(strings[0]);
                // Parsing must come first because it sets downloadWrapper, which decides between
                // direct dispatch and waiting for onDownloadFinished.
                if (prepareCacheDir()) {
                    if (downloadWrapper == null) {
                        dispatchShare();
                    } else {
                        downloadWrapper.start();
                    }
                } else {
                    notifyShareComplete(false);
                }
            } catch (JSONException e) {
                notifyShareComplete(false);
            }
        } else {
            fallback = true;
            // The fallback path dispatches at once, with no download and no second cache check.
            dispatchShare();
        }

    }


    /**
     * all platform download result comes here
     *
     * @param list
     * @param wasSuccess
     */
    @Override
    public void onDownloadFinished(List<MultiDownloadTaskWrapper.DownloadResult> list, boolean wasSuccess) {
        // wasSuccess must cover every queued file; one failure fails the share.
        if (wasSuccess) {
            dispatchShare();
        } else {
            notifyShareComplete(false);
        }
    }

    private void parsePlatforms(String jsonString) throws JSONException {
        JSONObject root = new JSONObject(jsonString);
        // Expects an object with a platform array whose items carry a name and an optional content
        // object. Items without a name are skipped. A missing or empty array queues no downloads,
        // so sharing proceeds with whatever contents already holds.
        JSONArray platforms = root.optJSONArray("platform");
        List<DownloadTask.DownloadParam> params = new ArrayList<>();
        if (platforms != null && platforms.length() > 0) {
            for (int i = 0; i < platforms.length(); i++) {
                JSONObject platform = platforms.optJSONObject(i);
                if (platform != null) {
                    String name = platform.optString("name");
                    if (!TextUtils.isEmpty(name)) {
                        BrowseShareContent shareContent = new BrowseShareContent();
                        shareContent.platformName = name;
                        JSONObject content = platform.optJSONObject("content");
                        if (content != null) {
                            shareContent.parseJson(content);
                        }
                        contents.add(shareContent);

                        // if need we download the content
                        if (!TextUtils.isEmpty(shareContent.image)) {
                            // Paths are built from the selected platform, not from this item's
                            // name, and are set for every item with an image. Only the item whose
                            // name matches the selected platform queues downloads. For example,
                            // three items with distinct names, each with image and thumb, one of
                            // them selected, queue two downloads.
                            shareContent.imagePath = buildPlatformPath("image", shareParam
                                    .platform);
                            if (name.equals(getPlatformName(shareParam.platform))) {
                                params.add(new DownloadTask.DownloadParam(shareContent.image,
                                        shareContent.imagePath));
                            }
                        }
                        if (!TextUtils.isEmpty(shareContent.thumbUrl)) {
                            shareContent.thumbPath = buildPlatformPath("thumb", shareParam
                                    .platform);
                            if (name.equals(getPlatformName(shareParam.platform))) {
                                params.add(new DownloadTask.DownloadParam(shareContent.thumbUrl,
                                        shareContent.thumbPath));
                            }
                        }

                    }
                }
            }
        }
        // Reassigned on every parse, so a response with nothing to fetch clears any wrapper left
        // from before.
        if (!params.isEmpty()) {
            downloadWrapper = new MultiDownloadTaskWrapper((byte) 8,
                    params, this);
        } else {
            downloadWrapper = null;
        }
    }

    @Override
    protected ShareInfo createShareInfo(byte platform) {
        ShareInfo shareInfo;
        // Text comes from the server content, but the URL is always shareParam.mUrl, never
        // content.url. A name with no content is treated as empty content.
        if (!fallback) {
            shareInfo = new ShareInfo();
            String name = getPlatformName(platform);
            shareInfo.setPlatformName(name);
            String title = null;
            String description = null;
            String url = null;
            String image = null;
            String thumb = null;
            BrowseShareContent content = findContent(name);
            // A platform missing from the response is built from an empty content object, so its
            // fields come out null or, for platforms 3 to 6, just the URL.
            if (content == null) {
                content = new BrowseShareContent();
            }
            switch (platform) {
                case 1:
                    title = content.title;
                    description = content.description;
                    image = content.imagePath;
                    thumb = content.thumbPath;
                    url = shareParam.mUrl;
                    break;
                case 2:
                    title = content.title;
                    description = content.description;
                    image = content.imagePath;
                    thumb = content.thumbPath;
                    url = shareParam.mUrl;
                    break;
                case 3:
                    // Joins description and mUrl with no separator: description D gives D followed
                    // directly by the URL, and an empty description gives the URL alone.
                    title = !TextUtils.isEmpty(content.description)
                            ? content.description + shareParam.mUrl :
                            shareParam.mUrl;
                    image = content.imagePath;
                    break;
                case 4:
                    title = !TextUtils.isEmpty(content.description)
                            ? content.description + shareParam.mUrl :
                            shareParam.mUrl;
                    image = content.imagePath;
                    break;
                case 5:
                    title = !TextUtils.isEmpty(content.description)
                            ? content.description + shareParam.mUrl :
                            shareParam.mUrl;
                    image = content.imagePath;
                    break;
                case 6:
                    title = content.title;
                    description = !TextUtils.isEmpty(content.description)
                            ? content.description + shareParam.mUrl :
                            shareParam.mUrl;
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
        } else {
            // Mirrors the BrowseLocalShareHandler build, except that platform 2 keeps the raw
            // mTitle as its title rather than the formatted text.
            shareInfo = new ShareInfo();
            shareInfo.setPlatformName(getPlatformName(platform));
            Resources resources = Global.getAppContext().getResources();
            String template = resources.getString(R.string.browse_share);
            String title = null;
            String description = null;
            String url = null;
            String image = null;
            String thumb = null;
            switch (platform) {
                case 1:
                    title = shareParam.mTitle;
                    description = String.format(template, shareParam.mTitle);
                    image = shareParam.localImagePath;
                    url = shareParam.mUrl;
                    thumb = shareParam.localImagePath;
                    break;
                case 2:
                    title = shareParam.mTitle;
                    description = String.format(template, shareParam.mTitle);
                    image = shareParam.localImagePath;
                    url = shareParam.mUrl;
                    thumb = shareParam.localImagePath;
                    break;
                case 3:
                    description = String.format(template, shareParam.mTitle) + shareParam.mUrl;
                    image = shareParam.localImagePath;
                    break;
                case 4:
                    description = String.format(template, shareParam.mTitle) + shareParam.mUrl;
                    image = shareParam.localImagePath;
                    thumb = shareParam.localImagePath;
                    break;
                case 5:
                    description = String.format(template, shareParam.mTitle) + shareParam.mUrl;
                    image = shareParam.localImagePath;
                    thumb = shareParam.localImagePath;
                    break;
                default:
                    description = String.format(template, shareParam.mTitle) + shareParam.mUrl;
                    image = shareParam.localImagePath;
                    thumb = shareParam.localImagePath;
                    break;
            }
            shareInfo.setTitle(title);
            shareInfo.setDescription(description);
            // As in the local build, platform 3 keeps only its text, leaving image and thumb
            // unset.
            if (platform != 3) {
                shareInfo.setThumb(thumb);
                shareInfo.setImage(image);
            }
            shareInfo.setUrl(url);
        }

        return shareInfo;
    }

    private BrowseShareContent findContent(String name) {
        // Compares with name on the left, so an entry with a null platformName is passed over
        // rather than matched. Returns null when nothing matches.
        if (null != contents) {
            for (BrowseShareContent content : contents) {
                if (name.equals(content.platformName)) {
                    return content;
                }
            }
        }
        return null;
    }

    @Override
    protected ShareInfo[] createShareInfos() {
        ShareInfo[] shareInfos = new ShareInfo[7];
        for (byte i = 1; i <= 5; i++) {
            shareInfos[i] = createShareInfo(i);
            // The platform 6 entry's image and thumb paths replace each platform's own only when
            // server content is in use and that entry exists; otherwise each keeps what
            // createShareInfo set.
            if (!fallback && findContent(getPlatformName((byte) 6)) != null) {
                shareInfos[i].setImage(
                        findContent(getPlatformName((byte) 6)).imagePath);
                shareInfos[i].setThumb(
                        findContent(getPlatformName((byte) 6)).thumbPath);
            }
        }
        ShareInfo shareInfo = createShareInfo((byte) 6);
        shareInfo.setPlatformName("more");
        shareInfos[0] = shareInfo;
        ShareInfo smsInfo = createShareInfo((byte) 6);
        smsInfo.setPlatformName("sms");
        shareInfos[6] = smsInfo;
        return shareInfos;
    }


    /**
     * get the config string on a special id
     * if fallback
     * we share according the local config
     */
    static class BrowseRemoteShareReq {
        private INetListener listener;
        private String requestUrl;

        public BrowseRemoteShareReq(INetListener listener, byte signatureType, int type, int id) {
            this.listener = listener;
            // Joins the base address in StrGroup.uriList[21], a segment chosen by type (0 gives
            // ad, any other value activity) and the id. For example, type 1 and id 42 give the
            // base followed by activity/data/42.
            requestUrl = StrGroup.uriList[21] + (type == 0 ? "ad" : "activity") + "/data/" + id;
        }

        public void request() {
            // Every outcome calls toUI once. A failure, a null body or an exception while reading
            // the body reports null, which the handler treats as the fallback case.
            APIWrapper.fetchByKey(requestUrl)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(new Callback<ResponseBody>() {
                        @Override
                        public void onFail(int code, String msg) {
                            listener.toUI(0, null);
                        }

                        @Override
                        public void onSuc(ResponseBody data) {
                            try {
                                if (data == null) {
                                    listener.toUI(0, null);
                                } else {
                                    onBytes(data.bytes());
                                }
                            } catch (Exception e) {
                                listener.toUI(0, null);
                            }
                        }
                    });
        }

        protected void onBytes(byte[] buf) throws Exception {
            // The whole body is decoded as UTF-8 and passed as the only element of the array toUI
            // expects.
            String value = new String(buf, "UTF-8");
            listener.toUI(0, new String[]{value});
        }
    }
}
