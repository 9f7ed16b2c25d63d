/*
 * Base for handlers that share a skin: a subclass sets the share type, prepares its data and then
 * calls shareSkin, which routes to either the system share or the in-app share. startShareActivity
 * passes an array of ShareInfo to ImeUserExperienceActivity through intent extras. getPlatformName
 * turns a type code into a platform name, and saveBitmap writes a bitmap as a JPEG for sharing.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.layout.store.AbsStoreShareUtils;

import java.io.File;
import java.io.FileOutputStream;

public abstract  class AbsShareSkinHandler extends BaseShareHandler {
    protected Context mContext;
    protected ThemeInfo themeInfo;
    /**
     * Share target code, set through setShareType; getPlatformName names the codes 1 to 6.
     */
    protected byte type;
    protected abstract void shareViaSystem();
    protected abstract void shareViaApp();
    protected abstract void prepareShareData();

    public AbsShareSkinHandler(Context context, ThemeInfo themeInfo) {
        mContext = context;
        this.themeInfo = themeInfo;
    }

    /**
     * Stores the listener in the field inherited from BaseShareHandler.
     */
    public void setShareListener(AbsStoreShareUtils.OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    protected void shareSkin() {
        // type 6 is the system share
        if (type == 6) {
            shareViaSystem();
        } else {
            shareViaApp();
        }
    }

    /**
     * A null array returns without starting anything; otherwise the activity opens with fixed key
     * and action bytes and the array as the common share parameter.
     */
    protected void startShareActivity(ShareInfo shareInfo[]) {
        if (null == shareInfo) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mContext, ImeUserExperienceActivity.class);
        intent.putExtra("key",(byte)9);
        intent.putExtra("wx_stay_text", false);
        intent.putExtra("action",(byte)8);
        intent.putExtra("common_share_param", shareInfo);
        mContext.startActivity(intent);
    }

    @Override
    protected String getPlatformName(byte type) {
        // Codes outside 1 to 6 give null.
        String platform = null;
        switch (type) {
            case 1:
                platform = "weixin";
                break;
            case 2:
                platform = "weixincircle";
                break;
            case 3:
                platform = "qq";
                break;
            case 4:
                platform = "qzone";
                break;
            case 5:
                platform = "weibo";
                break;
            case 6:
                platform = "system";
                break;
        }
        return platform;
    }

    /**
     * Replaces any file at path with a JPEG at quality 100, closing the stream even if compress
     * throws. Returns false if any step throws, such as opening the file, and true otherwise.
     */
    protected boolean saveBitmap(Bitmap bitmap, String path) {
        try {
            File shareImage = new File(path);

            if (shareImage.exists()) {
                shareImage.delete();
            }
            FileOutputStream fos = new FileOutputStream(shareImage);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public abstract void setShareType(byte type);
}
