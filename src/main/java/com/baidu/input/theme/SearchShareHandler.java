/*
 * Builds share and save buttons, or a share popup, for a search result held in a ShareInfo, and
 * routes a tap to the matching share or save action. A tap first resolves a dispatch code: either
 * the button id, or the popup type passed through mapShareType. Remote images and videos are
 * downloaded, and videos are copied to local files, before the share goes on. Every route ends in
 * sendShareMessage, which posts to mHandler; dispatchShareMessage then calls the matching share
 * method, records a statistics counter and, for code 3, saves the media. setShareInfo must be
 * called before a tap is handled, because the click listeners and shareVideo read the shared
 * shareInfo field.
 */
package com.baidu.input.theme;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.VideoSourceLoader;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.imageloader.ImageDownloadListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.imageloader.ImageType;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.ime.CommonPopupShareView;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.ime.searchservice.card.ImeVideoProvider;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.manager.DiskCacheManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.StatisticsManager2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Overrides shareToWeixin, shareToWeixinCircle and shareToQq from BaseShareHandler. Dispatch codes
 * used throughout the class map as follows: 0 to shareToWeixin, 1 to shareToQq, 2 to
 * shareToWeixinCircle, 3 to saving and 4 to shareMore.
 */
public class SearchShareHandler extends BaseShareHandler {

    /**
     * Opaque white text color for every generated button label.
     */
    private static final int whiteColor = Color.rgb(255, 255, 255);

    /**
     * Each entry holds four space-separated fields: an activity class or package name matched
     * against installed share targets, the button label, a drawable resource name, and a #RRGGBB
     * color used only when icons are drawn gray. The array index becomes the button id and so the
     * dispatch code: entry 0 goes to shareToWeixin, 1 to shareToQq and 2 to shareToWeixinCircle.
     * Reordering entries changes which action a button triggers, and a label containing a space
     * breaks the four-field split, so that entry is dropped.
     */
    public static final String[] defaultShareTargets = {
            "com.tencent.mm.ui.tools.ShareImgUI 微信 btn_weixin_normal #6BD32D",
            "com.tencent.mobileqq.activity.JumpActivity QQ btn_qq_normal #2793E6",
            "com.tencent.mm.ui.tools.ShareToTimeLineUI 朋友圈 search_share_wx_cycle #02BB84"
    };


    /**
     * Same four-field format as defaultShareTargets but with indexes 0 and 1 only, so buttons
     * built from it reach shareToWeixin and shareToQq. The color field takes effect when
     * addShareButtons is asked for gray icons.
     */
    public static final String[] grayShareTargets = {
            "com.tencent.mm.ui.tools.ShareImgUI 微信 btn_weixin_normal #909090",
            "com.tencent.mobileqq.activity.JumpActivity QQ btn_qq_normal #909090",
    };

    /**
     * Called from the popup built by createSharePopup when CommonPopupShareView reports onCancel.
     */
    public interface OnShareViewCancelListener {
        void onShareCancelled();
    }

    /**
     * Content shared or saved by the next tap. It is read when the tap is handled and, for videos,
     * again when the download finishes, so replacing it in between changes what is sent.
     */
    private ShareInfo shareInfo = null;
    /**
     * Set through setSearchMode; it only selects which statistics counter dispatchShareMessage
     * increments.
     */
    private boolean searchMode;

    /**
     * Popup types used when createSharePopup is asked for more actions. Through mapShareType they
     * become dispatch codes 0, 1, 3 and 4, with 6 falling to the default.
     */
    private int[] fullShareTypes = {1, 3, 7, 6};

    /**
     * Compact list without type 7, so the popup offers no save entry; these types map to dispatch
     * codes 0, 1 and 4.
     */
    private int[] compactShareTypes = {1, 3, 6};

    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs this
     * object, and work posted from download callbacks runs on that thread. msg.what picks the kind
     * of message, arg1 carries the dispatch code and obj the ShareInfo.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHARE_VIA_APP_MESSAGE) {
                dispatchShareMessage(msg);
            } else if (msg.what == SAVE_PIC_FAIL_MESSAGE) {
                // Result toasts for the asynchronous video save; image saves show their own toast
                // inside dispatchShareMessage.
                KeyboardToastCompat.show(Global.imeService.getResources().getString(R.string.search_image_save_fail), false);
            } else if (msg.what == SAVE_PIC_OK_MESSAGE) {
                KeyboardToastCompat.show(Global.imeService.getResources().getString(R.string.search_image_save_ok), false);
            } else if (msg.what == SHARE_VIA_APP_MESSAGE_FAIL) {
                KeyboardToastCompat.show(Global.imeService.getString(R.string.send_video_failed), false);
            }
        }
    };

    /**
     * Click handler for buttons created with a null listener. The view id is the dispatch code,
     * set from the target index in addShareButtons or from the fixed ids 3 and 4 of the save and
     * share-more buttons. Taps are ignored while shareInfo is null.
     */
    private View.OnClickListener defaultClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (shareInfo != null) {
                int type = view.getId();
                // Search type 4 is handled as video. Codes 2 and 3 are dispatched at once:
                // shareToWeixinCircle passes a ShareParam built from the ShareInfo, and case 3
                // downloads through saveVideo. Codes 0, 1 and 4 first download and copy the video
                // through shareVideo.
                if (GlobalSetting.getSearchType() == 4) {
                    KeyboardToastCompat.show(Global.imeService.getString(R.string.search_video_share), false);
                    if (type == 2 || type == 3) {
                        sendShareMessage(SHARE_VIA_APP_MESSAGE, type, shareInfo);
                    } else {
                        shareVideo(type);
                    }
                } else {
                    // If loadAndShareImage starts a download, it posts the message itself when
                    // done. A false return means there is no image, or it is not an http or https
                    // URL, so the message is posted directly.
                    if (!loadAndShareImage(shareInfo, type, view.getContext())) {
                        sendShareMessage(SHARE_VIA_APP_MESSAGE, type, shareInfo);
                    }
                }
            }
        }
    };

    /**
     * Values of msg.what handled by mHandler; arg1 carries a dispatch code only for
     * SHARE_VIA_APP_MESSAGE.
     */
    private static final int SHARE_VIA_APP_MESSAGE = 10;
    private static final int SAVE_PIC_FAIL_MESSAGE = 11;
    private static final int SAVE_PIC_OK_MESSAGE = 12;
    private static final int SHARE_VIA_APP_MESSAGE_FAIL = 13;

    /**
     * Fetches the video of shareInfo before sharing it with dispatch code type, so setShareInfo
     * must have been called with a non-null value first. An http or https URL is loaded through
     * ImeVideoProvider, cached in the card_video directory, and the callback copies the result to
     * external storage and then posts the share. Any other URL is shared unchanged, without
     * setting a video path.
     */
    public void shareVideo(final int type) {
        ImeVideoProvider provider = new ImeVideoProvider(new File(FilesManager.getInstance().getDirPath("card_video")));
        String url = shareInfo.getVideoUrl();
        if (Scheme.fromUri(url) == Scheme.HTTP || Scheme.fromUri(url) == Scheme.HTTPS) {
            provider.loadVideo(url, new VideoSourceLoader.SourceCallback() {
                @Override
                public void onLoaded(String path) {
                    // A null path means the load failed; the FAIL message only shows a toast and
                    // nothing is shared.
                    if (path == null) {
                        sendShareMessage(SHARE_VIA_APP_MESSAGE_FAIL, 0, null);
                    } else {
                        try {
                            String externalPath = FilesManager.getInstance().getSdcardPath("/.shareVideos/");
                            // The name is the first six characters of the cache key of the loaded
                            // path plus .mp4. If a file with that name already exists under
                            // .shareVideos, it is reused without copying.
                            String fileName = DiskCacheManager.DefaultCacheKeyGenerator.generateKey(path).substring(0, 6) + ".mp4";
                            String sharePath = externalPath + fileName;
                            if (new File(sharePath).exists()) {
                                shareInfo.setVideoPath(sharePath);
                                sendShareMessage(SHARE_VIA_APP_MESSAGE, type, shareInfo);
                            } else {
                                // The copy runs inside the loader callback, and the message is
                                // posted only after copyFile returns, with the copy's path stored
                                // through setVideoPath.
                                FileUtils.copyFile(path, sharePath);
                                shareInfo.setVideoPath(sharePath);
                                sendShareMessage(SHARE_VIA_APP_MESSAGE, type, shareInfo);
                            }
                        } catch (StoragePermissionException e) {
                            // A missing storage permission and a copy error both end in the same
                            // failure toast.
                            sendShareMessage(SHARE_VIA_APP_MESSAGE_FAIL, 0, null);
                        } catch (IOException e) {
                            sendShareMessage(SHARE_VIA_APP_MESSAGE_FAIL, 0, null);
                        }
                    }
                }
            });
        } else {
            sendShareMessage(SHARE_VIA_APP_MESSAGE, type, shareInfo);
        }
    }

    public void setSearchMode(boolean mode) {
        this.searchMode = mode;
    }

    /**
     * Adds one button for each entry of targets that matches an installed activity able to receive
     * an image/jpeg ACTION_SEND, into the LinearLayout with id share_list inside shareView. A null
     * targets array falls back to defaultShareTargets, and a null clickListener falls back to
     * defaultClickListener. Example: with the default targets and only the entry at index 2
     * resolvable, a single button with id 2 is added, and a default click dispatches it to
     * shareToWeixinCircle.
     */
    public void addShareButtons(Context context, View shareView, View.OnClickListener clickListener,
                                boolean isShareIconGray, String[] targets) {
        ArrayList<View> buttons = new ArrayList<View>();
        if (targets == null) {
            targets = defaultShareTargets;
        }
        if (targets != null && targets.length > 0) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("image/jpeg");
            PackageManager packageManager = context.getPackageManager();
            // Activities that accept an image/jpeg send; a target with no match here gets no
            // button.
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            String[] rawItem;
            for (int index = 0; index < targets.length; index++) {
                rawItem = targets[index].split(" ");
                // Entries that do not split into exactly four fields are skipped.
                if (rawItem != null && rawItem.length == 4) {
                    for (ResolveInfo resolveInfo : resolveInfoList) {
                        String pkgName = resolveInfo.activityInfo.packageName;
                        String className = resolveInfo.activityInfo.name;
                        // The first field may name either a package or an activity class. The
                        // break at the end keeps one button per target even when several
                        // activities match.
                        if (pkgName.equals(rawItem[0]) || className.equals(rawItem[0])) {
                            if (className.equals("com.tencent.mobileqq.activity.JumpActivity")) {
                                // only accept the QQ entry from the QQ package itself
                                if (!pkgName.equals("com.tencent.mobileqq")) {
                                    continue;
                                }
                            }

                            TextView txtView = new ImeTextView(context);
                            txtView.setTextColor(whiteColor);
                            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                            txtView.setGravity(Gravity.CENTER_HORIZONTAL);
                            txtView.setSingleLine();
                            txtView.setEllipsize(TextUtils.TruncateAt.END);
                            txtView.setText(rawItem[1]);
                            // Icon-to-label gap of 7 dp, converted to pixels with Global.density.
                            txtView.setCompoundDrawablePadding((int) (7 * Global.density));

                            if (clickListener == null) {
                                txtView.setOnClickListener(defaultClickListener);
                            } else {
                                txtView.setOnClickListener(clickListener);
                            }

                            // Resolves the drawable by name at run time; an unknown name yields 0,
                            // which is passed to the icon builders unchanged.
                            int iconId = context.getResources().getIdentifier(rawItem[2],
                                    "drawable", context.getPackageName());

                            Drawable icon;
                            // Normal icons are scaled. Gray mode builds a state drawable tinted
                            // with the entry's color field, and Color.parseColor throws
                            // IllegalArgumentException if that field is not a valid color.
                            if (!isShareIconGray) {
                                icon = AbsStoreShareUtils.buildScaledIconDrawable(context,
                                        iconId);
                            } else {
                                icon = AbsStoreShareUtils.buildIconStateDrawable(context,
                                        iconId, Color.parseColor(rawItem[3].trim()));
                            }
                            txtView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

                            // The target index is the dispatch code read back by
                            // defaultClickListener, so ids follow the array position, not how many
                            // buttons were actually added.
                            txtView.setId(index);
                            buttons.add(txtView);
                            break;
                        }
                    }//for item.
                }
            }//for paramList.
        }
        if (!buttons.isEmpty()) {
            LinearLayout shareList = (LinearLayout) shareView.findViewById(R.id.share_list);
            // Without a share_list container the built buttons are discarded and the view is left
            // unchanged.
            if (shareList == null) {
                buttons.clear();
            } else {
                for (View iterItem : buttons) {
                    shareList.addView(iterItem, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1
                    ));
                }
            }
        }
    }

    /**
     * Appends a save button with id 3, weighted like the share buttons. defaultClickListener
     * dispatches it to the save branch: an image copy, or a video download when the search type is
     * 4.
     */
    public void addSaveButton(Context context, ViewGroup parent, View.OnClickListener listener,
                              int icon) {
        View saveButton = createShareButton(context, listener, icon,
                context.getResources().getString(R.string.save), 3);
        parent.addView(saveButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Appends a share-more button with id 4, which is dispatched to shareMore, after a video
     * download when the search type is 4.
     */
    public void addShareMoreButton(Context context, ViewGroup parent, View.OnClickListener listener,
                              int icon) {
        View shareMoreButton = createShareButton(context, listener, icon,
                context.getResources().getString(R.string.share_more), 4);
        parent.addView(shareMoreButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1
        ));
    }

    /**
     * Uses the same label styling as the buttons in addShareButtons, with an always-scaled icon
     * given by resource id. The fixed view id serves as the dispatch code.
     */
    private View createShareButton(Context context,
                                   View.OnClickListener clickListener,
                                   int iconId, String title, int id) {
        TextView txtView = new ImeTextView(context);
        txtView.setTextColor(whiteColor);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        txtView.setGravity(Gravity.CENTER_HORIZONTAL);
        txtView.setSingleLine();
        txtView.setEllipsize(TextUtils.TruncateAt.END);
        txtView.setText(title);
        txtView.setCompoundDrawablePadding((int) (7 * Global.density));

        if (clickListener == null) {
            txtView.setOnClickListener(defaultClickListener);
        } else {
            txtView.setOnClickListener(clickListener);
        }

        Drawable icon;
        icon = AbsStoreShareUtils.buildScaledIconDrawable(context, iconId);
        txtView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

        txtView.setId(id);
        return txtView;
    }

    /**
     * Must be set before any button or popup tap is handled; both listeners ignore taps while no
     * ShareInfo is set.
     */
    public void setShareInfo(ShareInfo info) {
        shareInfo = info;
    }

    /**
     * Picks one form in priority order: the video URL, then a title with a link as a web page,
     * then a remote image, then a local image file. Remote images prefer getImageUrl over
     * getImage. Video and local-image failures show a toast, and content with none of these fields
     * shares nothing.
     */
    @Override
    public void shareToWeixin(ShareInfo info) {
        if (info != null) {
            if (!TextUtils.isEmpty(info.getVideoUrl())) {
                if (!Sharer.getInstance(Global.imeService).shareVideo(1, info.getVideoUrl(), null)) {
                    KeyboardToastCompat.show(Global.imeService.getString(R.string.send_video_failed), false);
                }
            } else if (!TextUtils.isEmpty(info.getTitle()) &&
                    (!TextUtils.isEmpty(info.getUrl()) || !TextUtils.isEmpty(info.getVideoUrl()))) {
                String imgUrl = !TextUtils.isEmpty(info.getImageUrl()) ? info.getImageUrl() : info.getImage();
                String linkOrVideoUrl = !TextUtils.isEmpty(info.getVideoUrl()) ? info.getVideoUrl() : info.getUrl();
                // The web page share sends title, description, thumbnail and link to Sharer with
                // this method's platform code 1.
                Sharer.getInstance(Global.imeService).shareWebPage(1, info.getTitle(), info.getDescription(),
                        imgUrl, linkOrVideoUrl, null);
            } else {
                if (TextUtils.isEmpty(info.getImageUrl()) && TextUtils.isEmpty(info.getImage())) {
                    if (!TextUtils.isEmpty(info.getLocalImagePath())) {
                        String localPicUrl = info.getLocalImagePath();
                        if (!Sharer.getInstance(Global.imeService).shareLocalImage(1, localPicUrl, null)) {
                            KeyboardToastCompat.show(Global.imeService.getString(R.string.send_picture_failed), false);
                        }
                    }
                } else {
                    String imgUrl = !TextUtils.isEmpty(info.getImageUrl()) ? info.getImageUrl() : info.getImage();
                    Sharer.getInstance(Global.imeService).shareImage(1, imgUrl, null);
                }
            }
        }
    }

    /**
     * Same priority as shareToWeixin, with two differences: videos go through a ShareParam built
     * from the ShareInfo with platform 2 and type 3, and when no image or local path is present,
     * the description alone is shared as text. No failure toast is shown.
     */
    @Override
    public void shareToWeixinCircle(ShareInfo info) {
        if (info != null) {
            if (!TextUtils.isEmpty(info.getVideoUrl())) {
                ShareParam param = info.toShareParam().setPlatform(2).setType(3);
                Sharer.getInstance(Global.imeService).share(param);
            } else if (!TextUtils.isEmpty(info.getTitle()) &&
                    (!TextUtils.isEmpty(info.getUrl()) || !TextUtils.isEmpty(info.getVideoUrl()))) {
                String imgUrl = !TextUtils.isEmpty(info.getImageUrl()) ? info.getImageUrl() : info.getImage();
                String linkOrVideoUrl = !TextUtils.isEmpty(info.getVideoUrl()) ? info.getVideoUrl() : info.getUrl();
                Sharer.getInstance(Global.imeService).shareWebPage(2, info.getTitle(), info.getDescription(),
                        imgUrl, linkOrVideoUrl, null);
            } else {
                if (TextUtils.isEmpty(info.getImageUrl()) && TextUtils.isEmpty(info.getImage())) {
                    if (!TextUtils.isEmpty(info.getLocalImagePath())) {
                        String localPicUrl = info.getLocalImagePath();
                        Sharer.getInstance(Global.imeService).shareLocalImage(2, localPicUrl, null);
                    } else if (!TextUtils.isEmpty(info.getDescription())) {
                        Sharer.getInstance(Global.imeService).shareText(2, info.getDescription(), null);
                    }
                } else {
                    String imgUrl = !TextUtils.isEmpty(info.getImageUrl()) ? info.getImageUrl() : info.getImage();
                    Sharer.getInstance(Global.imeService).shareImage(2, imgUrl, null);
                }
            }
        }
    }

    /**
     * Priority here differs from the other targets: the video URL, then any link sent as plain
     * text, then a remote image, then title or description text, and a local image only when there
     * is no text. Sharer is obtained with the given context instead of Global.imeService.
     */
    @Override
    public void shareToQq(Context context, ShareInfo info) {
        if (info != null) {
            if (!TextUtils.isEmpty(info.getVideoUrl())) {
                Sharer.getInstance(context).shareVideo(3, info.getVideoUrl(), null);
            } else if (!TextUtils.isEmpty(info.getUrl())) {
                // Three lines: title, description and link. String concatenation turns a null
                // title or description into the text null.
                String shareText = info.getTitle() + "\n"
                        + info.getDescription() + "\n"
                        + info.getUrl();
                Sharer.getInstance(context).shareText(3, shareText, null);
            } else {
                if (TextUtils.isEmpty(info.getImage()) && TextUtils.isEmpty(info.getImageUrl())) {
                    if (!TextUtils.isEmpty(info.getTitle()) || !TextUtils.isEmpty(info.getDescription())) {
                        // The title wins over the description when both are set.
                        String shareText = TextUtils.isEmpty(info.getTitle()) ? info.getDescription() : info.getTitle();
                        Sharer.getInstance(context).shareText(3, shareText, null);
                    } else if (!TextUtils.isEmpty(info.getLocalImagePath())) {
                        Sharer.getInstance(context).shareLocalImage(3, info.getLocalImagePath(), null);
                    }
                } else {
                    // getImage is preferred here, and getImageUrl is used only when getImage is
                    // null.
                    String imgUrl = (info.getImage() == null) ? info.getImageUrl() : info.getImage();
                    Sharer.getInstance(context).shareImage(3, imgUrl, null);
                }
            }
        }
    }

    /**
     * Copies the shared image into a public images directory and asks the media scanner to index
     * the copy. Without storage permission it requests WRITE_EXTERNAL_STORAGE and returns false at
     * once, so saving needs another tap after the grant. getImage is treated as a local file path,
     * which it becomes once loadAndShareImage has stored the downloaded file there. A missing
     * source file or a failed copy returns false.
     */
    public boolean saveShareImage(ShareInfo info) {
        if (!PermissionUtils.checkStoragePermission()) {
            PermissionManager.getInstance().requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 2, null);
            return false;
        }
        if (info != null) {
            String shareUrl = info.getImage();
            String localUrl = info.getLocalImagePath();
            // There is nothing to save when neither a downloaded image nor a local path is
            // present.
            if (TextUtils.isEmpty(shareUrl) && TextUtils.isEmpty(localUrl)) {
                return false;
            }
            if (!TextUtils.isEmpty(shareUrl)) {
                if (!new File(shareUrl).exists()) { //当前没有这张图片
                    return false;
                }
                try {
                    String externalPath = FilesManager.getInstance().getDirPath("/images/");
                    // The destination is getDirPath("/images/") plus the cache key of the source
                    // path and the extension SkinPathUtil.exts[4].
                    String fileName = DiskCacheManager.DefaultCacheKeyGenerator.generateKey(shareUrl) + SkinPathUtil.exts[4];
                    String downloadedPath = externalPath + fileName;
                    // An existing copy counts as saved and returns immediately, so the local path
                    // below is then not processed.
                    if (new File(downloadedPath).exists()) {
                        return true;
                    } else {
                        FileUtils.copyFile(shareUrl, downloadedPath);
                        // Adds the copy to the media provider; no completion callback is awaited.
                        MediaScannerConnection.scanFile(Global.imeService, new String[]{downloadedPath}, null, null);
                    }
                } catch (StoragePermissionException e) {
                    return false;
                } catch (IOException e) {
                    return false;
                }
            }
            // A local image is saved too when both sources are set. Its name is the cache key plus
            // a dot and SkinPathUtil.exts[22], under getSdcardPath("/images/").
            if (!TextUtils.isEmpty(localUrl)) {
                if (!new File(localUrl).exists()) {
                    return false;
                }
                try {
                    String externalPath = FilesManager.getInstance().getSdcardPath("/images/");
                    String fileName = DiskCacheManager.DefaultCacheKeyGenerator.generateKey(localUrl) + "." + SkinPathUtil.exts[22];
                    String downloadedPath = externalPath + fileName;
                    if (new File(downloadedPath).exists()) {
                        return true;
                    } else {
                        FileUtils.copyFile(localUrl, downloadedPath);
                        MediaScannerConnection.scanFile(Global.imeService, new String[]{downloadedPath}, null, null);
                    }
                } catch (StoragePermissionException e) {
                    return false;
                } catch (IOException e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only when it has started an asynchronous download of an http or https image.
     * The share message is then posted from onDownloaded, after the local file path is stored
     * through info.setImage, so later share and save steps read a file path. It returns false with
     * no side effects for empty or non-http images, leaving the caller to dispatch. A failed
     * download shows a network error toast and shares nothing.
     */
    private boolean loadAndShareImage(final ShareInfo info, int type, Context context) {
        if (TextUtils.isEmpty(info.getImage()) && TextUtils.isEmpty(info.getImageUrl())) {
            return false;
        }
        // getImage wins unless it is null. So on a second tap, an image already downloaded to a
        // local path is not an http URL, and the method returns false, leading to a direct
        // dispatch.
        String imgUrl = (info.getImage() == null) ? info.getImageUrl() : info.getImage();
        if (Scheme.fromUri(imgUrl) == Scheme.HTTP ||
                Scheme.fromUri(imgUrl) == Scheme.HTTPS) {
            ImageOption imageOption;
            // URLs containing this image host get a Referer header on the request; all other URLs
            // use the default option.
            if (imgUrl.contains("tn.bdimg.com")) {
                imageOption = new ImageOption.Builder().addHeader("Referer", "baidu.com").build();
            } else {
                imageOption = ImageOption.defaultOption();
            }
            // Kept in a separate local because the listener's own onDownloaded parameter is also
            // named type.
            final int shareType = type;
            ImageLoader.with(context).load(imgUrl).option(imageOption).download(new ImageDownloadListener() {
                @Override
                public void onDownloaded(File file, ImageType type) {
                    info.setImage(file.getAbsolutePath());
                    sendShareMessage(SHARE_VIA_APP_MESSAGE, shareType, info);
                }

                @Override
                public void onFailed() {
                    KeyboardToastCompat.show(Global.imeService.getResources().getString(R.string.search_net_error), false);
                }
            });
            return true;
        } else {
            return false;
        }

    }

    /**
     * Posts to mHandler with a pooled Message; dispatchShareMessage reads arg1 as the dispatch
     * code and obj as the ShareInfo. It can be called from loader callbacks, since handling
     * happens on mHandler's looper.
     */
    private void sendShareMessage(int msgwhat, int dispatchCode, ShareInfo info) {
        Message msg = Message.obtain();
        msg.what = msgwhat;
        msg.arg1 = dispatchCode;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    /**
     * Downloads the video through ImeVideoProvider, copies it to the public videos directory under
     * the first six characters of its cache key plus .mp4, registers it in MediaStore, and posts a
     * result toast message. A null ShareInfo or video URL does nothing. An existing copy skips the
     * copy step but is still inserted into MediaStore again.
     */
    private void saveVideo(ShareInfo info) {
        if (info != null && info.getVideoUrl() != null) {
            ImeVideoProvider provider = new ImeVideoProvider(new File(FilesManager.getInstance().getDirPath("card_video")));
            provider.loadVideo(info.getVideoUrl(), new VideoSourceLoader.SourceCallback() {
                @Override
                public void onLoaded(String path) {
                    if (path == null) {
                        sendShareMessage(SAVE_PIC_FAIL_MESSAGE, 0, null);
                    } else {
                        try {
                            String externalPath = FilesManager.getInstance().getSdcardPath("/videos/");
                            String fileName = DiskCacheManager.DefaultCacheKeyGenerator.generateKey(path).substring(0, 6) + ".mp4";
                            String downloadedPath = externalPath + fileName;
                            if (!new File(downloadedPath).exists()) {
                                FileUtils.copyFile(path, downloadedPath);
                            }
                            insertVideoIntoMediaStore(downloadedPath);
                            sendShareMessage(SAVE_PIC_OK_MESSAGE, 0, null);
                        } catch (StoragePermissionException e) {
                            sendShareMessage(SAVE_PIC_FAIL_MESSAGE, 0, null);
                        } catch (IOException e) {
                            sendShareMessage(SAVE_PIC_FAIL_MESSAGE, 0, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on mHandler's looper for SHARE_VIA_APP_MESSAGE; arg1 selects the action and obj holds
     * the ShareInfo captured when the message was sent. Codes 0 to 3 also increment a statistics
     * counter chosen by searchMode and by whether the search type is 4. Code 4 records none, and
     * unknown codes are ignored.
     */
    private void dispatchShareMessage(Message msg) {
        int type = msg.arg1;
        ShareInfo info = (ShareInfo) msg.obj;
        switch (type) {
            case 0: {
                shareToWeixin(info);
                if (searchMode) {
                    if (GlobalSetting.getSearchType() == 4) {
                        StatisticsManager2.getInstance().addCount(50170, "Weixin");
                    } else {
                        StatisticsManager2.getInstance().addCount(50097, "Weixin");
                    }
                } else {
                    StatisticsManager2.getInstance().addCount(50094, "Weixin");
                }
                break;
            }
            case 1: {
                shareToQq(Global.imeService, info);
                if (searchMode) {
                    if (GlobalSetting.getSearchType() == 4) {
                        StatisticsManager2.getInstance().addCount(50170, "QQ");
                    } else {
                        StatisticsManager2.getInstance().addCount(50097, "QQ");
                    }
                } else {
                    StatisticsManager2.getInstance().addCount(50094, "QQ");
                }
                break;
            }
            case 2: {
                shareToWeixinCircle(info);
                if (searchMode) {
                    if (GlobalSetting.getSearchType() == 4) {
                        StatisticsManager2.getInstance().addCount(50170, "WeixinTimeline");
                    } else {
                        StatisticsManager2.getInstance().addCount(50097, "WeixinTimeline");
                    }
                } else {
                    StatisticsManager2.getInstance().addCount(50094, "WeixinTimeline");
                }
                break;
            }
            case 3: {
                // The video save is asynchronous and reports through the SAVE_PIC_OK and
                // SAVE_PIC_FAIL messages. The image save runs here synchronously and its result
                // picks the toast, so a missing storage permission shows the fail toast alongside
                // the permission request.
                if (GlobalSetting.getSearchType() == 4) {
                    KeyboardToastCompat.show(Global.imeService.getString(R.string.search_video_share), false);
                    saveVideo(info);
                } else {
                    String tip;
                    if (saveShareImage(info)) {
                        tip = Global.imeService.getResources().getString(R.string.search_image_save_ok);
                    } else {
                        tip = Global.imeService.getResources().getString(R.string.search_image_save_fail);
                    }
                    KeyboardToastCompat.show(tip, false);
                }
                if (searchMode) {
                    if (GlobalSetting.getSearchType() == 4) {
                        StatisticsManager2.getInstance().addCount(50170, "Save");
                    } else {
                        StatisticsManager2.getInstance().addCount(50097, "Save");
                    }
                } else {
                    StatisticsManager2.getInstance().addCount(50094, "Save");
                }
                break;
            }
            case 4: {
                shareMore(info);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Hides the keyboard first if its input view is shown, then shares with platform code 6 using
     * the same priority as shareToWeixinCircle: video through a ShareParam, then web page, remote
     * image, local image and finally description text.
     */
    public void shareMore(ShareInfo info) {
        if (info != null) {
            if (Global.imeService != null && Global.imeService.isInputViewShown()) {
                Global.imeService.hideSoft(true);
            }
            if (!TextUtils.isEmpty(info.getVideoUrl())) {
                ShareParam param = info.toShareParam().setPlatform(6).setType(3);
                Sharer.getInstance(Global.imeService).share(param);
            }  else if (!TextUtils.isEmpty(info.getTitle()) &&
                    (!TextUtils.isEmpty(info.getUrl()) || !TextUtils.isEmpty(info.getVideoUrl()))) {
                String imgUrl = !TextUtils.isEmpty(info.getImageUrl()) ? info.getImageUrl() : info.getImage();
                String linkOrVideoUrl = !TextUtils.isEmpty(info.getVideoUrl()) ? info.getVideoUrl() : info.getUrl();
                Sharer.getInstance(Global.imeService).shareWebPage(6, info.getTitle(), info.getDescription(),
                        imgUrl, linkOrVideoUrl, null);
            } else {
                if (TextUtils.isEmpty(info.getImageUrl()) && TextUtils.isEmpty(info.getImage())) {
                    if (!TextUtils.isEmpty(info.getLocalImagePath())) {
                        String localPicUrl = info.getLocalImagePath();
                        Sharer.getInstance(Global.imeService).shareLocalImage(6, localPicUrl, null);
                    } else if (!TextUtils.isEmpty(info.getDescription())) {
                        Sharer.getInstance(Global.imeService).shareText(6, info.getDescription(), null);
                    }
                } else {
                    String imgUrl = !TextUtils.isEmpty(info.getImageUrl()) ? info.getImageUrl() : info.getImage();
                    Sharer.getInstance(Global.imeService).shareImage(6, imgUrl, null);
                }
            }
        }
    }

    /**
     * Inserts a row for the file with every timestamp set to the current time, then scans the path
     * with MIME type video/mp4. The insert result is not checked.
     */
    private void insertVideoIntoMediaStore(String path) {
        File file = new File(path);
        long modifyTime = System.currentTimeMillis();
        ContentResolver contentResolver = Global.imeService.getContentResolver();
        ContentValues contentValues = buildVideoContentValues(file, modifyTime);
        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        MediaScannerConnection.scanFile(Global.imeService , new String[]{path}, new String[]{"video/mp4"}, null);
    }

    /**
     * Title and display name are both the file name. The size is read from the file at this point,
     * so the copy must already be complete.
     */
    private ContentValues buildVideoContentValues(File file, long modifyTime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME , file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, modifyTime);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, modifyTime);
        values.put(MediaStore.Video.Media.DATE_ADDED, modifyTime);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
        return values;
    }

    //出现分享转场界面
    public View createSharePopup(boolean needMoreActions,
                                 View shareView, OnShareViewCancelListener cancelListener) {
        // Builds the popup with the full or compact type list. Its click handler mirrors
        // defaultClickListener, but first converts the popup type through mapShareType and
        // downloads with Global.imeService as the context. cancelListener must be non-null, since
        // onCancel calls it without a check. Example: popup type 7 maps to code 3, which saves the
        // video when the search type is 4 and the image otherwise.
        int[] shareTypes = needMoreActions ? fullShareTypes : compactShareTypes;
        CommonPopupShareView.ClickShareViewListener listener = new CommonPopupShareView.ClickShareViewListener() {
           @Override
           public void onShareClick(int type, ShareParam shareParam) {
               if (shareInfo != null) {
                int shareType = mapShareType(type);
                   if (GlobalSetting.getSearchType() == 4) {
                       KeyboardToastCompat.show(Global.imeService.getString(R.string.search_video_share), false);
                       if (shareType == 2 || shareType == 3) {
                           sendShareMessage(SHARE_VIA_APP_MESSAGE, shareType, shareInfo);
                       } else {
                           shareVideo(shareType);
                       }
                   } else {
                       if (!loadAndShareImage(shareInfo, shareType, Global.imeService)) {
                           sendShareMessage(SHARE_VIA_APP_MESSAGE, shareType, shareInfo);
                       }
                   }
               }
           }

           @Override
           public void onCancel() {
               cancelListener.onShareCancelled();
           }
        };
        return new CommonPopupShareView(shareView, shareTypes, null, listener);
    }

    //传出的分享type是CommonPopupShareView里的type, 但策略中关于分享type是与分享平台一一对应的, 所以需要进行转换
    private int mapShareType(int shareType) {
        // Popup types 1, 3 and 2 become codes 0, 1 and 2, and type 7 becomes save code 3. Every
        // other type, including 6 from the type lists, falls to code 4 and so to shareMore.
        switch (shareType) {
            case 1 : return 0;
            case 2 : return 2;
            case 3 : return 1;
            case 7 : return 3;
            default : return 4;
        }
    }
}
