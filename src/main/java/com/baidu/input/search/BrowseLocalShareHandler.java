/*
 * Builds every share entry from the caller's own title, URL and local image, formatting the title
 * into the browse_share string resource, with no network step. startShare runs the base start
 * sequence and then dispatches at once on the calling thread. It skips dispatch only if cancel()
 * was called while the start notifications ran.
 */
package com.baidu.input.search;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.input.R;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.pub.Global;

public class BrowseLocalShareHandler extends BaseBrowseShareHandler {
    public BrowseLocalShareHandler(AbsStoreShareUtils.OnShareListener shareListener,
                                   Context cxt, BrowseShareUtils.BrowseShareParam param) {
        shareParam = param;
        mContext = cxt;
        this.shareListener = shareListener;
    }


    @Override
    public void startShare() {
        super.startShare();
        if (!cancelled) {
            dispatchShare();
        }
    }

    @Override
    protected ShareInfo[] createShareInfos() {
        // Indices 1 to 5 hold the per-platform entries, so each slot matches its platform number.
        // Slots 0 and 6 are both built as platform 6 and only renamed to more and sms.
        ShareInfo[] shareInfos = new ShareInfo[7];
        for (byte i = 1; i <= 5; i++) {
            shareInfos[i] = createShareInfo(i);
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
        shareInfo.setPlatformName(getPlatformName(platform));
        Resources resources = Global.getAppContext().getResources();
        // The template is formatted with mTitle for each platform's text. The raw mTitle is kept
        // as title only for platform 1, and platform 2 uses the formatted text as its title too.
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
                title = String.format(template, shareParam.mTitle);
                description = String.format(template, shareParam.mTitle);
                image = shareParam.localImagePath;
                url = shareParam.mUrl;
                thumb = shareParam.localImagePath;
                break;
            case 3:
                // Platforms 3 to 5 and the default append the URL to the description instead of
                // using the url field, so their ShareInfo has a null url and a null title.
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
        // Platform 3 ends up with text only: the image chosen above is never stored, so its image
        // and thumb stay unset.
        if (platform != 3) {
            shareInfo.setThumb(thumb);
            shareInfo.setImage(image);
        }
        shareInfo.setUrl(url);
        return shareInfo;
    }


}
