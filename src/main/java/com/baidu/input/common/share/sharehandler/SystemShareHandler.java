/*
 * Builds an ACTION_SEND intent for each content kind and starts it either toward one platform's
 * package or through the system chooser. Each public method first checks that the param's type
 * code matches the method (1 text, 2 image, 3 video, 4 link, 5 audio, 6 file), then fills in the
 * extras and MIME type and hands off to launchShare. File-backed kinds turn their path into a
 * content URI through Sharer's IUriProvider when one is registered, or through FileProvider with
 * Sharer's authority otherwise, and use an intent that grants read permission on that URI.
 * launchShare picks between a platform-specific launch and the general chooser based on the
 * param's platform.
 */
package com.baidu.input.common.share.sharehandler;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.baidu.input.common.R;
import com.baidu.input.common.share.IUriProvider;
import com.baidu.input.common.share.ShareListener;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.SharePlatform;
import com.baidu.input.common.share.ShareType;
import com.baidu.input.common.share.ShareUtils;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.common.utils.Scheme;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用的系统分享处理策略
 * 目标平台由分享参数决定，通用平台时弹出系统选择器
 */
public class SystemShareHandler implements IShareHandler {

    /**
     * Packages to hide from the general chooser; consulted only when the platform is 6 and the
     * array is non-empty.
     */
    private String[] excludedPackages;

    @Override
    public boolean shareText(Context context, ShareParam share,
            ShareListener listener) {
        // A null param or any type other than 1 reports failure code 1 and returns false.
        if (share == null || share.getType() != 1) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        // Plain text carries no URI, so the intent without the read grant is enough.
        Intent intent = createSendIntent(context);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, share.getText());
        launchShare(context, intent, share);
        return true;
    }

    @Override
    public boolean shareImage(Context context, ShareParam share,
            ShareListener listener) {
        if (share == null || share.getType() != 2) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        Intent intent = createGrantedSendIntent(context);
        // The title wins over the description as the caption; when both are empty, no EXTRA_TEXT
        // is set.
        if (!TextUtils.isEmpty(share.getTitle())) {
            intent.putExtra(Intent.EXTRA_TEXT, share.getTitle());
        } else if (!TextUtils.isEmpty(share.getDescription())) {
            intent.putExtra(Intent.EXTRA_TEXT, share.getDescription());
        }
        // The full image path is preferred; the thumbnail path is used only when getImage returns
        // null, not when it returns an empty string.
        String filePath = share.getImage() == null ? share.getThumbPath()
                : share.getImage();
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // A registered IUriProvider takes precedence and is passed the same file twice;
            // otherwise FileProvider builds a content URI under Sharer's authority, which the
            // target can read because of the grant flag.
            IUriProvider provider = Sharer.getInstance().getUriProvider();
            Uri imgUri = provider != null ? provider.getUriForFiles(context,
                    Sharer.getInstance().getFileProviderAuthority(), file, file)
                    : FileProvider.getUriForFile(context, Sharer.getInstance().getFileProviderAuthority(),
                            file);
            intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            intent.setType("image/*");
        } else {
            // With no path, the intent carries only the caption, so it is typed as text.
            intent.setType("text/*");
        }
        launchShare(context, intent, share);
        return true;
    }

    @Override
    public boolean shareVideo(Context context, ShareParam share,
            ShareListener listener) {
        if (share == null || share.getType() != 3) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        String path = share.getVideoPath();
        // Videos must be local: an empty path, an http or https URL, or a path under the app's
        // external files directory each report failure code 3.
        if (!isLocalFilePath(context, path)) {
            if (listener != null) {
                listener.onShareFailed(3);
            }
            return false;
        }
        Intent intent = createGrantedSendIntent(context);
        if (!TextUtils.isEmpty(share.getTitle())) {
            intent.putExtra(Intent.EXTRA_TEXT, share.getTitle());
        } else if (!TextUtils.isEmpty(share.getDescription())) {
            intent.putExtra(Intent.EXTRA_TEXT, share.getDescription());
        }
        // Re-reads the path that was already validated above as non-empty.
        String filePath = share.getVideoPath();
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            IUriProvider provider = Sharer.getInstance().getUriProvider();
            Uri videoUri = provider != null ? provider.getUriForFiles(context,
                    Sharer.getInstance().getFileProviderAuthority(), file, file)
                    : FileProvider.getUriForFile(context, Sharer.getInstance().getFileProviderAuthority(),
                            file);
            intent.putExtra(Intent.EXTRA_STREAM, videoUri);
            intent.setType("video/*");
        } else {
            intent.setType("text/*");
        }
        launchShare(context, intent, share);
        return true;
    }

    @Override
    public boolean shareLink(Context context, ShareParam share,
            ShareListener listener) {
        if (share == null || share.getType() != 4) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        Intent intent = createSendIntent(context);
        intent.setType("text/plain");
        // Joins title, description and URL with newlines; a null field appears as the text null,
        // so title A, no description and URL u yield the three lines A, null and u.
        intent.putExtra(Intent.EXTRA_TEXT,
                share.getTitle() + '\n' + share.getDescription() + '\n'
                        + share.getUrl());
        launchShare(context, intent, share);
        return true;
    }

    @Override
    public boolean shareAudio(Context context, ShareParam share,
            ShareListener listener) {
        if (share == null || share.getType() != 5) {
            if (listener != null) {
                listener.onShareFailed(1);
            }
            return false;
        }
        Intent intent = createGrantedSendIntent(context);
        if (!TextUtils.isEmpty(share.getTitle())) {
            intent.putExtra(Intent.EXTRA_TEXT, share.getTitle());
        } else if (!TextUtils.isEmpty(share.getDescription())) {
            intent.putExtra(Intent.EXTRA_TEXT, share.getDescription());
        }
        // Audio sends the emoji path as an image stream; with an empty path, only the caption is
        // sent, typed as text.
        String filePath = share.getEmojiPath();
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            IUriProvider provider = Sharer.getInstance().getUriProvider();
            Uri imgUri = provider != null ? provider.getUriForFiles(context,
                    Sharer.getInstance().getFileProviderAuthority(), file, file)
                    : FileProvider.getUriForFile(context, Sharer.getInstance().getFileProviderAuthority(),
                            file);
            intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            intent.setType("image/*");
        } else {
            intent.setType("text/*");
        }
        launchShare(context, intent, share);
        return true;
    }

    @Override
    public boolean shareFile(Context context, ShareParam share,
            ShareListener listener) {
        // Unlike the other methods, a null or mismatched param returns false without calling the
        // listener.
        if (share == null || share.getType() != 6) {
            return false;
        }
        Intent intent = createGrantedSendIntent(context);
        String filePath = share.getFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            IUriProvider provider = Sharer.getInstance().getUriProvider();
            Uri fileUri = provider != null ? provider.getUriForFiles(context,
                    Sharer.getInstance().getFileProviderAuthority(), file, file)
                    : FileProvider.getUriForFile(context, Sharer.getInstance().getFileProviderAuthority(),
                            file);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // The MIME type is derived from the file path by ShareType rather than fixed to a
            // wildcard.
            intent.setType(ShareType.getMimeType(filePath));
            launchShare(context, intent, share);
        } else {
            // An empty file path reports failure code 3 and starts nothing.
            if (listener != null) {
                listener.onShareFailed(3);
            }
            return false;
        }
        return true;
    }

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or Android
     * rejects the launch.
     */
    private Intent createSendIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Use {@link FileProvider#getUriForFile(Context, String, File)} to get file
     * uri. <br> Should add {@link Intent#FLAG_GRANT_READ_URI_PERMISSION} in
     * this share intent to grant read file uri permission.
     */
    private Intent createGrantedSendIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Lets the receiving app read the content URI placed in EXTRA_STREAM; text and link shares
        // use createSendIntent, which lacks this flag.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Any platform value other than 6 goes to launchPlatform, which targets a single package.
     */
    private void launchShare(Context context, Intent intent, ShareParam share) {
        // 平台 6 表示不限定平台，弹出系统选择器
        if (share.getPlatform() == 6) {
            if (excludedPackages != null && excludedPackages.length != 0) {
                startChooserExcludingPackages(context, intent);
            } else {
                startChooser(context, intent);
            }
        } else {
            launchPlatform(context, intent, share.getPlatform());
        }
    }

    /**
     * The chooser is a separate intent, so it needs its own new-task flag; the flag on the wrapped
     * intent does not cover launching the chooser.
     */
    private void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent,
                context.getString(R.string.share_chooser_title));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private void launchPlatform(Context context, Intent intent,
            int platform) {
        // SharePlatform maps the platform code to a package name, and ShareUtils looks up the
        // activity in that package that handles this intent.
        String pkg = SharePlatform.getPackageName(platform);

        String activityName = ShareUtils.findActivityName(context, intent, pkg);
        // When no matching activity is found, nothing starts and no listener is told; the public
        // method still returns true.
        if (activityName != null) {
            intent.setClassName(pkg, activityName);
            // Even with an explicit class set, the intent is wrapped in a chooser with the shared
            // title.
            Intent chooser = Intent.createChooser(intent,
                    context.getString(R.string.share_chooser_title));
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        }
    }

    /**
     * Builds one explicit LabeledIntent for each resolved activity whose package is not excluded,
     * keeping that activity's label and icon.
     */
    private void startChooserExcludingPackages(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveList = pm.queryIntentActivities(intent, 0);

        List<Intent> intentList = new ArrayList<>();

        for (int i = 0; i < resolveList.size(); i++) {
            ResolveInfo info = resolveList.get(i);
            String pName = info.activityInfo.packageName;

            if (!Arrays.asList(excludedPackages).contains(pName)) {
                // Each target gets its own clone, so setting the component does not alter the
                // template or the entries already added.
                Intent targetIntent = (Intent) intent.clone();

                ComponentName name = new ComponentName(pName,
                        info.activityInfo.name);
                targetIntent.setComponent(name);
                LabeledIntent labeledIntent = new LabeledIntent(targetIntent, pName,
                        info.loadLabel(pm), info.icon);
                intentList.add(labeledIntent);
            }
        }

        // The first allowed target becomes the chooser's base intent and the rest go into
        // EXTRA_INITIAL_INTENTS; for example, three allowed targets give one base intent plus two
        // initial intents.
        Intent chooser = Intent.createChooser(intentList.remove(0),
                context.getString(R.string.share_chooser_title));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                intentList.toArray(new LabeledIntent[intentList.size()]));
        context.startActivity(chooser);
    }

    /**
     * True only for a non-empty path that is neither an http nor an https URI and does not start
     * with the app's external files directory path; an https URL, for example, gives false.
     */
    private static boolean isLocalFilePath(Context context, String path) {
        return !TextUtils.isEmpty(path) && !(Scheme.fromUri(path) == Scheme.HTTP
                || Scheme.fromUri(path) == Scheme.HTTPS) && !path.startsWith(
                context.getExternalFilesDir(null).getAbsolutePath());
    }
}
