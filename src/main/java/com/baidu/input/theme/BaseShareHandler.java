/*
 * Manages a shared cache directory for share files and sends share content to social platforms via
 * Sharer. A caller first runs prepareCacheDir, which empties the directory and stamps startTime;
 * buildCachePath and buildPlatformPath then name files inside it using that stamp and the platform
 * name from getPlatformName. The shareTo and dispatch methods pick a share mode from which
 * ShareInfo fields are non-empty: full ShareParam when an image exists, otherwise text, web page
 * or image. notifyShareStart and notifyShareComplete forward progress to shareListener when one is
 * set.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;

import java.io.File;

public class BaseShareHandler
{
    /**
     * Obtained once in the constructor and reused for every share; may be null, in which case
     * prepareCacheDir returns false.
     */
    protected File shareCacheDir;
    /**
     * Zero until prepareCacheDir runs; it is appended to every cache file name, so files built
     * after different prepare calls get different names.
     */
    protected long startTime;
    protected boolean sharing;
    protected AbsStoreShareUtils.OnShareListener shareListener;
    
    public BaseShareHandler() {
        super();
        // Only resolves the directory; it is not emptied or created until prepareCacheDir is
        // called.
        this.shareCacheDir = FilesManager.getInstance().getDir("share_cache");
    }
    
    public boolean prepareCacheDir() {
        // Stamped before the delete so that every path built after this call shares one timestamp.
        this.startTime = System.currentTimeMillis();
        this.sharing = false;
        if (this.shareCacheDir != null) {
            // Deleting first drops files left by an earlier share; forceMkdir then recreates the
            // now missing directory.
            FileUtils.deleteDirectory(this.shareCacheDir);
            FileUtils.forceMkdir(this.shareCacheDir);
            // True only if the directory exists as a directory after the delete and make calls
            // above; false as well when no directory was obtained.
            return this.shareCacheDir.exists() && this.shareCacheDir.isDirectory();
        }
        return false;
    }
    
    /**
     * An unknown platform code makes getPlatformName return null, so buildCachePath returns an
     * empty string rather than a path.
     */
    protected String buildPlatformPath(final String name, final byte platform) {
        return this.buildCachePath(name, this.getPlatformName(platform));
    }
    
    protected String buildCachePath(final String name, final String platform) {
        if (name == null || platform == null) {
            return "";
        }
        // For example, name "skin", platform "qq" and startTime 1000 give
        // shareCacheDir/skin_qq1000 followed by the extension held in SkinPathUtil.exts[20].
        return this.shareCacheDir + File.separator + name + "_" + platform + this.startTime + SkinPathUtil.exts[20];
    }
    
    protected void notifyShareStart() {
        if (this.shareListener != null) {
            this.shareListener.onShareStart();
        }
    }
    
    /**
     * The listener gets a one-element array holding "success" or "fail"; nothing is sent if no
     * listener is set.
     */
    protected void notifyShareComplete(final boolean success) {
        if (this.shareListener != null) {
            if (success) {
                this.shareListener.onShareComplete(new String[]{"success"});
            }
            else {
                this.shareListener.onShareComplete(new String[]{"fail"});
            }
        }
    }
    
    /**
     * With a non-empty image the whole ShareInfo goes out as a ShareParam with platform 3, which
     * getPlatformName calls "qq"; otherwise only text is shared.
     */
    protected void shareToQq(final Context context, final ShareInfo shareInfo) {
        if (shareInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty((CharSequence)shareInfo.getImage())) {
            Sharer.getInstance(context).share(shareInfo.toShareParam().setPlatform(3).setShareType(2), null);
            return;
        }
        // The title wins when non-empty, else the description is sent even if that is empty too.
        String s;
        if (!TextUtils.isEmpty((CharSequence)shareInfo.getTitle())) {
            s = shareInfo.getTitle();
        }
        else {
            s = shareInfo.getDescription();
        }
        Sharer.getInstance(context).shareText(3, s, null);
    }
    
    /**
     * Same branching as shareToQq, with platform code 4 ("qzone" in getPlatformName).
     */
    protected void shareToQzone(final Context context, final ShareInfo shareInfo) {
        if (shareInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty((CharSequence)shareInfo.getImage())) {
            Sharer.getInstance(context).share(shareInfo.toShareParam().setPlatform(4).setShareType(2), null);
            return;
        }
        String s;
        if (!TextUtils.isEmpty((CharSequence)shareInfo.getTitle())) {
            s = shareInfo.getTitle();
        }
        else {
            s = shareInfo.getDescription();
        }
        Sharer.getInstance(context).shareText(4, s, null);
    }
    
    /**
     * Same branching as shareToQq, with platform code 5 ("weibo" in getPlatformName).
     */
    protected void shareToWeibo(final Context context, final ShareInfo shareInfo) {
        if (shareInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty((CharSequence)shareInfo.getImage())) {
            Sharer.getInstance(context).share(shareInfo.toShareParam().setPlatform(5).setShareType(2), null);
            return;
        }
        String s;
        if (!TextUtils.isEmpty((CharSequence)shareInfo.getTitle())) {
            s = shareInfo.getTitle();
        }
        else {
            s = shareInfo.getDescription();
        }
        Sharer.getInstance(context).shareText(5, s, null);
    }
    
    public void shareToWeixin(final ShareInfo shareInfo) {
        // Uses the global input-method service as the Context; if it is null the dispatch returns
        // without sharing.
        this.dispatchWeixinShare(shareInfo, Global.imeService);
    }
    
    protected void dispatchWeixinShare(final ShareInfo shareInfo, final Context context) {
        if (shareInfo == null || context == null) {
            return;
        }
        // A web page needs title, description and at least one of url or linkUrl; if any is
        // missing, this branch falls back to an image share, and does nothing when no image source
        // exists either.
        if (TextUtils.isEmpty((CharSequence)shareInfo.getTitle()) || TextUtils.isEmpty((CharSequence)shareInfo.getDescription()) || (TextUtils.isEmpty((CharSequence)shareInfo.getUrl()) && TextUtils.isEmpty((CharSequence)shareInfo.getLinkUrl()))) {
            if (!TextUtils.isEmpty((CharSequence)shareInfo.getImageUrl()) || !TextUtils.isEmpty((CharSequence)shareInfo.getImage())) {
                String s;
                // imageUrl is preferred over the local image path in both the image and web-page
                // forms.
                if (!TextUtils.isEmpty((CharSequence)shareInfo.getImageUrl())) {
                    s = shareInfo.getImageUrl();
                }
                else {
                    s = shareInfo.getImage();
                }
                Sharer.getInstance(context).shareImage(1, s, null);
            }
            return;
        }
        String image;
        if (!TextUtils.isEmpty((CharSequence)shareInfo.getImageUrl())) {
            image = shareInfo.getImageUrl();
        }
        else {
            image = shareInfo.getImage();
        }
        String url;
        // linkUrl takes priority over url, so url is only used when linkUrl is empty.
        if (!TextUtils.isEmpty((CharSequence)shareInfo.getLinkUrl())) {
            url = shareInfo.getLinkUrl();
        }
        else {
            url = shareInfo.getUrl();
        }
        Sharer.getInstance(context).shareWebPage(1, shareInfo.getTitle(), shareInfo.getDescription(), image, url, null);
    }
    
    public void shareToWeixinCircle(final ShareInfo shareInfo) {
        this.dispatchWeixinCircleShare(shareInfo, Global.imeService);
    }
    
    protected void dispatchWeixinCircleShare(final ShareInfo shareInfo, final Context context) {
        if (shareInfo == null || context == null) {
            return;
        }
        // With an image, the full ShareParam goes out with platform 2 ("weixincircle") through the
        // share overload without a listener argument.
        if (!TextUtils.isEmpty((CharSequence)shareInfo.getImage())) {
            Sharer.getInstance(context).share(shareInfo.toShareParam().setPlatform(2).setShareType(2));
            return;
        }
        // Without an image only the description is shared; an empty description means nothing is
        // sent at all.
        if (!TextUtils.isEmpty((CharSequence)shareInfo.getDescription())) {
            Sharer.getInstance(context).shareText(2, shareInfo.getDescription(), null);
        }
    }
    
    /**
     * Maps codes 1 to 6 to the names used in cache file names; any other code yields null.
     */
    protected String getPlatformName(final byte platform) {
        String name = null;
        switch (platform) {
        case 2: {
            name = "weixincircle";
            break;
        }
        case 4: {
            name = "qzone";
            break;
        }
        case 5: {
            name = "weibo";
            break;
        }
        case 6: {
            name = "system";
            break;
        }
        case 1: {
            name = "weixin";
            break;
        }
        case 3: {
            name = "qq";
            break;
        }
    }
        return name;
    }
}
