/*
 * Sends a note's title, description and optional image to the target picked in the share dialog.
 * Callers set a ShareContent first and then call share. share signals start, prepares the cache
 * directory through the base class and dispatches on the content's share type; if the directory is
 * not prepared, it reports completion with false instead. With an image, targets get a ShareParam.
 * Text-only shares join title and description with a newline after trimming the description to a
 * per-platform length. Type 6 opens a mail composer with the title as subject and the description
 * as body.
 */
package com.baidu.input.meeting.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.theme.BaseShareHandler;

public class NoteShareHandler extends BaseShareHandler {
    protected Context mContext;
    protected boolean sharing2;
    private ShareContent shareContent;

    public NoteShareHandler(Context context, AbsStoreShareUtils.OnShareListener shareListener) {
        this.mContext = context;
        this.shareListener = shareListener;
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * setShareContent must be called first, because shareByType and createShareInfo read the
     * stored content without a null check.
     */
    public void share() {
        sharing2 = false;
        notifyShareStart();
        if (prepareCacheDir()) {
            shareByType();
        } else {
            notifyShareComplete(false);
        }
    }

    protected void shareByType() {
        // Nothing is sent while the base class's sharing flag is set. When it is clear, completion
        // is reported as true right after dispatch, even for types outside 1 to 6, which send
        // nothing.
        if (!sharing) {
            // The platform name comes from the base class mapping of the share type;
            // applyPlatformLimit compares it later to pick a length cap.
            ShareInfo shareInfo = createShareInfo(shareContent.shareType);
            switch (shareContent.shareType) {
                case 1:
                    shareToWeixin(shareInfo);
                    break;
                case 2:
                    shareToWeixinCircle(shareInfo);
                    break;
                case 3:
                    shareByPlatform(mContext, shareInfo, 3);
                    break;
                case 4:
                    shareByPlatform(mContext, shareInfo, 4);
                    break;
                case 5:
                    shareByPlatform(mContext, shareInfo, 5);
                    break;
                case 6:
                    shareByEmail(mContext, shareInfo);
                    break;
                default:
                    break;
            }
            notifyShareComplete(true);
        }
    }

    protected ShareInfo createShareInfo(byte shareType) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setPlatform(getPlatformName(shareType));
        shareInfo.setTitle(shareContent.title);
        shareInfo.setDescription(shareContent.description);
        shareInfo.setThumbPath(shareContent.thumbPath);
        shareInfo.setImage(shareContent.imagePath);
        shareInfo.setUrl(shareContent.url);
        return shareInfo;
    }

    @Override
    public void shareToWeixin(ShareInfo shareInfo) {
        if (shareInfo == null) {
            return;
        }

        // An image takes precedence: the base class handles it and the text path is skipped, even
        // if title and description are set.
        if (!TextUtils.isEmpty(shareInfo.getImage())) {
            super.shareToWeixin(shareInfo);
        } else if (!TextUtils.isEmpty(shareInfo.getDescription())
                || !TextUtils.isEmpty(shareInfo.getTitle())) {
            // applyPlatformLimit reads the lengths of both title and description, so both must be
            // non-null at this point.
            applyPlatformLimit(shareInfo);
            String text = null;
            // For example, title "Minutes" and description "Agenda" give "Minutes\nAgenda"; an
            // empty title sends the description alone.
            if (!TextUtils.isEmpty(shareInfo.getTitle())) {
                text = shareInfo.getTitle() + "\n" + shareInfo.getDescription();
            } else {
                text = shareInfo.getDescription();
            }

            if (!TextUtils.isEmpty(text))
                Sharer.getInstance(mContext).shareText(1, text, null);
        }
    }

    @Override
    public void shareToWeixinCircle(ShareInfo shareInfo) {
        if (shareInfo == null) {
            return;
        }

        // Unlike shareToWeixin, this builds the image ShareParam directly, with platform 2 and
        // share type 2, instead of delegating to the base class.
        if (!TextUtils.isEmpty(shareInfo.getImage())) {
            ShareParam sp = shareInfo.toShareParam()
                    .setPlatform(2)
                    .setShareType(2);
            Sharer.getInstance(mContext).share(sp);
        } else if (!TextUtils.isEmpty(shareInfo.getDescription())
                || !TextUtils.isEmpty(shareInfo.getTitle())) {
            applyPlatformLimit(shareInfo);
            String text = null;
            if (!TextUtils.isEmpty(shareInfo.getTitle())) {
                text = shareInfo.getTitle() + "\n" + shareInfo.getDescription();
            } else {
                text = shareInfo.getDescription();
            }

            if (!TextUtils.isEmpty(text))
                Sharer.getInstance(mContext)
                        .shareText(2, text, null);
        }
    }

    /**
     * shareType is passed as the platform id to Sharer, so dialog types 3, 4 and 5 map straight
     * onto those platform ids.
     */
    private void shareByPlatform(Context context, ShareInfo shareInfo, int shareType) {
        if (shareInfo == null) {
            return;
        }

        String text = null;
        if (!TextUtils.isEmpty(shareInfo.getTitle())) {
            text = shareInfo.getTitle();
        }

        // With an image, only the ShareParam built from the full info is sent; the title-only text
        // computed above is not used.
        if (!TextUtils.isEmpty(shareInfo.getImage())) {
            ShareParam sp = shareInfo.toShareParam()
                    .setPlatform(shareType)
                    .setShareType(2);

            Sharer.getInstance(context).share(sp);
        } else {
            applyPlatformLimit(shareInfo);
            // Title and description are joined with a newline when both are present, otherwise
            // whichever is non-empty is used. If both are empty, shareText receives null.
            if (!TextUtils.isEmpty(shareInfo.getDescription()))
                text = text != null ? text + "\n" + shareInfo.getDescription() : shareInfo.getDescription();

            Sharer.getInstance(context).shareText(shareType, text, null);
        }
    }

    /**
     * Only four platform names have caps, of 2000, 10000, 999 and 999 characters; any other name
     * leaves the description untouched. Only the description is cut; the title is never shortened.
     */
    private void applyPlatformLimit(ShareInfo shareInfo) {
        int titleLen = shareInfo.getTitle().length();
        int descLen = shareInfo.getDescription().length();
        if ("weibo".equals(shareInfo.getPlatform())) {
            truncateDescription(shareInfo, 2000, titleLen, descLen);
        } else if ("qq".equals(shareInfo.getPlatform())) {
            truncateDescription(shareInfo, 10000, titleLen, descLen);
        } else if ("weixin".equals(shareInfo.getPlatform())) {
            truncateDescription(shareInfo, 999, titleLen, descLen);
        }  else if ("weixincircle".equals(shareInfo.getPlatform())) {
            truncateDescription(shareInfo, 999, titleLen, descLen);
        }
    }

    private void truncateDescription(ShareInfo shareInfo, int length,
                                     int titleLen, int descLen) {
        // Example with a cap of 999: a 100-character title and a 950-character description total
        // 1050, so the description keeps its first 899 characters. A title of 999 characters or
        // more leaves an empty description.
        if (titleLen + descLen > length) {
            int desLen = Math.max(0, length - titleLen);
            String des = shareInfo.getDescription().substring(0, desLen);
            shareInfo.setDescription(des);
        }

    }

    public void shareByEmail(Context context, ShareInfo shareInfo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The rfc822 MIME type limits the chooser to apps that handle mail messages.
        intent.setType("message/rfc822");

        // The description goes out without a length cap, since applyPlatformLimit is not applied
        // on this path.
        String shareText = shareInfo.getDescription();

        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device handles mail messages.
        }
    }

    /**
     * Mutable holder filled by the caller. The dialog overwrites shareType before each share, and
     * shareByType branches on it.
     */
    public static class ShareContent {
        public byte shareType;
        public String title;
        public String description;
        public String thumbPath;
        public String url;
        public String imagePath;
    }
}
