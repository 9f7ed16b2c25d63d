/*
 * Builds a shareable image for a locally installed skin and sends it to the chosen share target.
 * setShareType stores the target type, prepares the cache directory and runs loadLocalSkin. That
 * method either decodes the skin's existing thumbnail file or, when the skin is the current one,
 * starts ThemePreviewRunner and waits for toUI code 102 to deliver a rendered preview. Both paths
 * pass the preview to saveComposedImage, which lays it over a bundled background and writes it to
 * localSkinPath. They then report completion and call shareSkin while sharing is still false. The
 * ShareInfo records built for shareViaApp and shareViaSystem all point at that one localSkinPath
 * file.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.input.R;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.ThemePreviewRunner;

import java.io.File;

/**
 * 这个处理器主要负责在没有在线分享界面的情况下， 对本地皮肤进行分享处理。
 *
 */
public class ShareLocalSkinHandler extends AbsShareSkinHandler implements IRunListener {
    /**
     * When true, setShareType sends the share-start notice itself; the online handler sets it
     * false before falling back here because it has already sent that notice.
     */
    private boolean resetFirst = true;

    /**
     * 持有一个本地皮肤重新采集出来需要分享的图片地址
     */
    private String localSkinPath;

    /**
     * 创建一个ShareLocalSkinHandler实例。
     *
     */
    public ShareLocalSkinHandler(Context context, ThemeInfo themeInfo) {
        super(context, themeInfo);
    }

    public void setResetFirst(boolean resetFirst){
        this.resetFirst = resetFirst;
    }

    @Override
    public void setShareType(byte type) {
        // The start notice goes out before prepareCacheDir, so a listener sees a start even when
        // the very next step reports failure.
        if(resetFirst){
            notifyShareStart();
        }
        // 创建预览图缓存文件夹
        if(prepareCacheDir()){
            // type must be stored before loadLocalSkin, because localSkinPath is derived from
            // getPlatformName(type) and the share builders read type later.
            this.type = type;
            loadLocalSkin();
        }else{
            notifyShareComplete(false);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.baidu.input.runner.IRunListener#toUI(int, int)
     */
    @Override
    public void toUI(int code, int result) {
        // Only code 102 is acted on; the preview is read from the static
        // ThemePreviewRunner.getPreviewBitmap(), and null counts as failure.
        switch (code) {
        case 102:
            Bitmap previewBitmap = ThemePreviewRunner.getPreviewBitmap();
            if (previewBitmap != null) {
                saveComposedImage(previewBitmap);
                notifyShareComplete(true);
                // prepareShareData sets sharing to true, so this check stops shareSkin from being
                // started again once sharing has begun.
                if(!sharing){
                    shareSkin();
                }
            }else{
                notifyShareComplete(false);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 负责本地皮肤分享文件的加载。
     */
    private void loadLocalSkin() {
        try {
            // The path is fixed first so that saveComposedImage writes the same file that
            // buildShareInfo and buildGenericShareInfo later hand out as image and thumb.
            localSkinPath = buildCachePath("share_local", getPlatformName(type));

            if (themeInfo != null) {
                boolean useSkinPreview = false;
                if (themeInfo.thumbPath != null) {
                    File preview = new File(themeInfo.thumbPath);
                    if (preview.exists()) {
                        useSkinPreview = true;
                    }
                }
                // The stored thumbnail is used only when its file exists and skinFlag is not 1.
                // Otherwise a preview can be rendered only for the skin that is currently applied,
                // and any other skin fails.
                if (useSkinPreview && themeInfo.skinFlag != 1) {
                    Bitmap preView = BitmapFactory.decodeFile(themeInfo.thumbPath);
                    if (preView != null) {
                        saveComposedImage(preView);
                        notifyShareComplete(true);
                        if(!sharing){
                            shareSkin();
                        }
                    } else {
                        notifyShareComplete(false);
                    }
                } else {
                    // 判断是不是当前皮肤
                    if (isCurrentTheme(themeInfo)) {
                        // Asynchronous: the result comes back through toUI with code 102 on this
                        // handler.
                        ThemePreviewRunner.startPreview(this);
                    } else {
                        notifyShareComplete(false);
                    }
                }
            } else {
                notifyShareComplete(false);
            }
        } catch (Exception e) {
            // Any exception, from path building or bitmap decoding, ends the share as a failure.
            notifyShareComplete(false);
        }
    }

    /**
     * 判断传入的皮肤是不是当前皮肤。
     */
    public boolean isCurrentTheme(ThemeInfo currSkinInfo) {
        // The skin's path is compared with ThemeArranger's current path, but for skinFlag 1 or 2
        // its thumbPath is compared instead. For example, skinFlag 2 with thumbPath "/x" and
        // current path "/x" gives true even if path differs. A null skin, a null path or a null
        // current path gives false.
        boolean result = true;

        String csp = getCurrentThemePath();
        String sp = null;
        if (currSkinInfo != null) {
            sp = currSkinInfo.path;
            if (currSkinInfo.skinFlag == 2
                    || currSkinInfo.skinFlag == 1) {
                sp = currSkinInfo.thumbPath;
            }
        }
        if (sp == null || csp == null || !sp.equals(csp)) {
            result = false;
        }

        return result;
    }

    /**
     * 返回当前皮肤路径。
     */
    public String getCurrentThemePath() {
        return ThemeArranger.getCurrentThemePath();
    }

    protected void saveComposedImage(Bitmap previewBmp) {
        if (previewBmp != null) {
            // The preview is composed onto the bundled share_custom_skin_bg image with no third
            // layer and saved to localSkinPath; a null preview writes nothing.
            Bitmap bg = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.share_custom_skin_bg);
            Bitmap composedBmp = JigsawUtils.composeJigsaw(bg, previewBmp,
                    null);

            saveBitmap(composedBmp, localSkinPath);
        }
    }

    /**
     * 通过第三方应用来分享。
     */
    @Override
    protected void shareViaApp() {
        // Types 1 to 5 each map to one target method; any other type builds the info but sends
        // nothing.
        ShareInfo shareInfo = buildShareInfo(type);
        switch (type) {
        case 1:
            shareToWeixin(shareInfo);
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
        }
    }

    /**
     * 通过系统分享组件来分享。
     */
    @Override
    protected void shareViaSystem() {
        ShareInfo[] infos = buildShareInfos();
        startShareActivity(infos);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.baidu.input.theme.AbsShareSkinHandler#prepareShareData()
     */
    @Override
    protected void prepareShareData() {
        sharing = true;
    }

    private ShareInfo[] buildShareInfos() {
        // There are seven slots: 0 is "more", 1 to 5 hold the per-type entries, and 6 is "sms".
        // The loop counter is a byte to match buildShareInfo(byte).
        ShareInfo[] infos = new ShareInfo[7];
        // 0是为系统分享组件预留
        for (byte i = 1; i <= 5; i++) {
            infos[i] = buildShareInfo(i);
        }

        infos[0] = buildGenericShareInfo("more");
        infos[6] = buildGenericShareInfo("sms");
        return infos;
    }

    /**
     * 构造通用的分享信息组件。
     *
     * @param packageName 分享目标名称
     * @return 分享信息
     */
    private ShareInfo buildGenericShareInfo(String packageName) {
        ShareInfo shareInfo = new ShareInfo();
        if (packageName != null) {
            shareInfo.setPlatform(packageName);
        }

        // The description string joined with the system URL string serves as both title and
        // description.
        String title = mContext.getString(R.string.share_description)
                + mContext.getString(R.string.system_url);
        shareInfo.setTitle(title);
        shareInfo.setDescription(title);
        shareInfo.setImage(localSkinPath);
        shareInfo.setThumb(localSkinPath);
        return shareInfo;
    }

    private ShareInfo buildShareInfo(byte type) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setPlatform(getPlatformName(type));
        // Only types 4 and 5 get text (description plus a target-specific URL string); every other
        // type keeps an empty title and description.
        String title = "";
        switch (type) {
        case 4:
            title = mContext.getString(R.string.share_description) + mContext.getString(R.string.qzone_url);
            break;
        case 5:
            title = mContext.getString(R.string.share_description) + mContext.getString(R.string.weibo_url);
            break;
        default:
            break;
        }
        shareInfo.setTitle(title);
        shareInfo.setDescription(title);
        shareInfo.setThumb(localSkinPath);
        shareInfo.setImage(localSkinPath);
        return shareInfo;
    }
}
