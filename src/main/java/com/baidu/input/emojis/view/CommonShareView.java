/*
 * Builds a row of share targets inside emoji_share_view and handles taps on them. The constructor
 * inflates the layout and creates one click listener shared by every target. populateShareOptions
 * then adds a labelled icon for each requested type that has a matching installed app, or that is
 * "more" (6) or save (7). Each button's view id is its type number, which is how the listener
 * tells targets apart. A tap goes to ClickShareViewListener when one is given; otherwise the
 * ShareParam is sent through Sharer for that platform, or saved to the gallery for id 7.
 * ShareCompletedListener is notified afterwards on either path.
 */
package com.baidu.input.emojis.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.SharePlatform;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.DiskCacheManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板
 */

public class CommonShareView extends LinearLayout {

    private static final int textColor = Color.rgb(0xff, 0xff, 0xff);

    private Context mContext;
    /**
     * Requested platform types in display order. Null or empty gives a row with no buttons.
     */
    private int[] shareTypes;
    private View.OnClickListener mClickListener;
    /**
     * Shared by every button. Each tap overwrites its platform before sharing.
     */
    private ShareParam shareParam;

    public CommonShareView(Context context, final int[] types, final ShareParam shareParam,
                           final ClickShareViewListener clickListener,
                           final ShareCompletedListener completedListener) {
        super(context);
        mContext = context;
        shareTypes = types;
        this.shareParam = shareParam;
        LayoutInflater.from(context).inflate(R.layout.emoji_share_view, this, true);
        mClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onShareClick(view.getId());
                } else {
                    // id 7: save to gallery
                    if (view.getId() != 7) {
                        // The view id is the platform type, so setting it on the param selects the
                        // target. The keyboard is hidden after the share only if it is currently
                        // shown.
                        CommonShareView.this.shareParam.setPlatform(view.getId());
                        Sharer.getInstance(mContext).share(CommonShareView.this.shareParam);
                        if (Global.imeService != null && Global.imeService.isInputViewShown()) {
                            Global.imeService.hideSoft(true);
                        }
                    } else {
                        // The result is reported as a keyboard toast. When storage permission is
                        // missing, saveToGallery only requests it and returns false, so that tap
                        // reports failure.
                        boolean ret = saveToGallery(CommonShareView.this.shareParam);
                        String text = ret ?
                                Global.imeService.getResources().getString(R.string.search_image_save_ok)
                                : Global.imeService.getResources().getString(R.string.search_image_save_fail);
                        KeyboardToastCompat.show(text, false);
                    }
                }
                // Runs after either branch, including when a ClickShareViewListener handled the
                // tap, and receives the tapped id.
                if (completedListener != null) {
                    completedListener.onShareCompleted(view.getId());
                }
            }
        };
        populateShareOptions();
    }

    private void populateShareOptions() {
        ArrayList<View> viewList = new ArrayList<>();

        // A generic send intent accepting any MIME type is resolved once. Its matches are reused
        // for every type check instead of querying per platform.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("*/*");

        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

        if (shareTypes != null && shareTypes.length > 0) {
            for (int i = 0; i < shareTypes.length; i++) {
                // Save (7) is always shown because it needs no other app. "More" (6) passes
                // through isAppInstalled.
                if (isAppInstalled(shareTypes[i], resolveInfos)
                        || shareTypes[i] == 7) {
                    ImeTextView textView = new ImeTextView(mContext);
                    textView.setTextColor(textColor);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setSingleLine();
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setText(getTitleForType(shareTypes[i]));
                    // Puts a 7 dp gap between icon and label, scaled to pixels with
                    // Global.density.
                    textView.setCompoundDrawablePadding((int) (7 * Global.density));
                    textView.setCompoundDrawablesWithIntrinsicBounds(null,
                            getIconForType(shareTypes[i]), null, null);
                    // The type doubles as the view id, and the click listener reads it back with
                    // getId.
                    textView.setId(shareTypes[i]);
                    textView.setOnClickListener(mClickListener);
                    viewList.add(textView);
                }
            }
        }

        if (!viewList.isEmpty()) {
            LinearLayout shareList = (LinearLayout)findViewById(R.id.share_list);
            // If the layout has no share_list container, the built buttons are dropped and the
            // panel stays empty.
            if (shareList == null) {
                viewList.clear();
            } else {
                for (View view : viewList) {
                    shareList.addView(view, new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
                }
            }
        }
    }

    /**
     * A type counts as installed when the lowercased package name of any send-capable activity
     * equals the package that SharePlatform maps to that type.
     */
    private boolean isAppInstalled(int type, List<ResolveInfo> resolveInfos) {
        // type 6: "more" is always available
        if (type == 6) {
            return true;
        }

        for (ResolveInfo info : resolveInfos) {
            if (TextUtils.equals(info.activityInfo.packageName.toLowerCase(),
                    SharePlatform.getPackageName(type))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Types other than 1, 2, 3, 6 and 7 fall back to the generic share title.
     */
    private int getTitleForType(int type) {
        switch (type) {
            case 1:
                return R.string.wechat;
            case 2:
                return R.string.wechat_moment;
            case 3:
                return R.string.qq_friend;
            case 6:
                return R.string.share_more;
            case 7:
                return R.string.save;
            default:
                return R.string.share_to_title;
        }
    }

    /**
     * Unmapped types fall back to the app icon.
     */
    private Drawable getIconForType(int type) {
        int resId;
        switch (type) {
            case 1:
                resId = R.drawable.search_share_wx;
                break;
            case 2:
                resId = R.drawable.search_share_wx_cycle;
                break;
            case 3:
                resId = R.drawable.search_share_qq;
                break;
            case 6:
                resId = R.drawable.search_share_more;
                break;
            case 7:
                resId = R.drawable.search_save;
                break;
            default:
                resId = R.drawable.icon;
                break;
        }
        return mContext.getResources().getDrawable(resId);
    }

    // 保存图片或视频
    private boolean saveToGallery(ShareParam param) {
        // Without storage permission, a request is made and the save reports failure. The user has
        // to tap save again after granting it.
        if (!PermissionUtils.checkStoragePermission()) {
            PermissionManager.getInstance().requestPermission(Manifest
                    .permission.WRITE_EXTERNAL_STORAGE, 2, null);
            return false;
        }

        if (param != null) {
            String image = param.getImage();
            String videoPath = param.getVideoPath();

            // A param with neither an image nor a video path has nothing to save.
            if (TextUtils.isEmpty(image) && TextUtils.isEmpty(videoPath)) {
                return false;
            }

            if (!TextUtils.isEmpty(image)) {
                if (!new File(image).exists()) {
                    return false;
                }

                try {
                    String baseDirPath = FilesManager.getInstance().getDirPath("/images/");
                    // The copy is named by a cache key of the source path plus a skin-path
                    // extension, so the same source always maps to the same file. An existing copy
                    // counts as success without copying again. When both image and video are set,
                    // that early return skips the video.
                    String name = DiskCacheManager.DefaultCacheKeyGenerator.generateKey(image) +
                            SkinPathUtil.exts[4];
                    final String destPath =  baseDirPath + name;
                    File file = new File(destPath);
                    if (file.exists()) {
                        return true;
                    }

                    FileUtils.copyFile(image, destPath);
                    // Scanning registers the new file with the media store so gallery apps can see
                    // it.
                    MediaScannerConnection.scanFile(Global.imeService, new String[] {destPath}, null, null);
                } catch (StoragePermissionException e) {
                    return false;
                }catch (IOException e) {
                    return false;
                }
            }

            if (!TextUtils.isEmpty(videoPath)) {
                if (!new File(videoPath).exists()) {
                    return false;
                }

                try {
                    String baseDirPath = FilesManager.getInstance().getDirPath("/images/");
                    // Videos go into the same images directory, with a different extension entry
                    // joined by a dot.
                    String name = DiskCacheManager.DefaultCacheKeyGenerator.generateKey(videoPath) +
                            "." + SkinPathUtil.exts[22];
                    final String destPath =  baseDirPath + name;
                    File file = new File(destPath);
                    if (file.exists()) {
                        return true;
                    }

                    FileUtils.copyFile(videoPath, destPath);
                    MediaScannerConnection.scanFile(Global.imeService, new String[] {destPath}, null, null);
                } catch (StoragePermissionException e) {
                    return false;
                }catch (IOException e) {
                    return false;
                }
            }

        } else {
            return false;
        }
        return true;
    }


    /**
     * Receives the tapped type after every tap, whichever path handled it.
     */
    public static interface ShareCompletedListener {
        public void onShareCompleted(int platform);
    }


    /**
     * When given, receives the tapped type in place of the built-in share or save.
     */
    interface ClickShareViewListener {
        public void onShareClick(int platform);
    }

}
