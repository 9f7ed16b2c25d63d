/*
 * Builds the share strategy that a share screen lists targets from and then shares through.
 * createStrategy picks an AbsShareStrategy subclass from a caller code. canHandle then runs
 * acceptIntent, buildTargetMap and buildShareItems in that order, and those steps fill the
 * strategy's fields. Those fields are the share payload, the chooser and "more" titles, and a
 * sorted list of ShareItems matched against installed ACTION_SEND activities. shareTo takes the
 * item the user picked and hands it to Sharer or to an explicit or chooser Intent. It always
 * reports the result to an IShareListener.
 */
package com.baidu.input.layout.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.input.R;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.pub.IntentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 互动分享策略工厂类
 *
 */

public class ShareStrategyFactory {

    private Context context;


    public ShareStrategyFactory(Context context) {
        this.context = context;
    }

    /**
     * Codes 1, 2, 7 and 8 each map to one class, and 5 and 6 share EventShareStrategy. Any other
     * code, including 0, falls back to DeprecatedShareStrategy.
     */
    public IShareStrategy createStrategy(int caller) {
        IShareStrategy strategy = null;
        switch (caller) {
            case 1:
                strategy = new WiseSmsShareStrategy(context, caller);
                break;
            case 2:
                strategy = new WiseEmojiShareStrategy(context, caller);
                break;
            case 5:
            case 6:
                strategy = new EventShareStrategy(context, caller);
                break;
            case 7:
                strategy = new QuickInputShareStrategy(context, caller);
                break;
            case 8:
                strategy = new ComShareStrategy(context, caller);
                break;
            default:
                strategy = new DeprecatedShareStrategy(context, caller);
                break;
        }
        return strategy;
    }

    /**
     * old share strategy
     *
     */
    @Deprecated
    static class DeprecatedShareStrategy extends AbsShareStrategy {

        /**
         * Holds the payload Intent set by acceptIntent. shareToTarget and copyShareText change it
         * in place, so a later share reuses those changes.
         */
        protected Intent shareIntent;

        DeprecatedShareStrategy(Context context, int caller) {
            super(context, caller);
        }

        /**
         * Each entry must be a space-separated "key label" pair. The key is matched against both
         * package names and activity names in buildShareItems.
         */
        protected String[] getTargetSpecs() {
            return IShareConstant.sharePackageEntries;
        }

        /*
         * 将消息内容，写入短信内容中
         */
        private static void copyShareText(Intent sms, String packageName) {
            // emojiExtraKey always returns a key, so the text under that key replaces EXTRA_TEXT
            // and sms_body whenever it is present.
            String key = emojiExtraKey(packageName);
            if (null != key) {
                String text = sms.getStringExtra(key);
                if (null != text && null != sms) {
                    sms.putExtra(Intent.EXTRA_TEXT, text);
                    sms.putExtra("sms_body", text);
                }
            }
        }

        private static String emojiExtraKey(String packageName) {
            if (packageName.equals("com.tencent.mobileqq")) {
                return "emojiQQ";
            } else if (packageName.equals("com.tencent.mm")) {
                return "emojiWeixin";
            } else {
                return "emojiSms";
            }
        }

        @Override
        protected boolean acceptIntent(Intent intent) {
            this.shareIntent = intent;
            return this.shareIntent != null;
        }

        @Override
        public Map<String, Pair<String, ShareInfo>> buildTargetMap() {
            // The value of each entry is "position label", where position is the index in the spec
            // array. Skipped malformed entries still use up their index. Example: for ["a A",
            // "bad", "c C"] the result is a→"0 A" and c→"2 C".
            Map<String, Pair<String, ShareInfo>> map = null;

            String[] sharePackages = getTargetSpecs();
            final int max = sharePackages.length - 1;
            // An array of zero or one entries returns null before the titles are set. canHandle
            // then goes straight to shareViaChooser.
            if (max <= 0) {
                return null;
            }

            // These titles are set here, so buildShareItems always appends the "more" item for
            // these strategies, with a null moreShareInfo.
            this.moreTitle = context.getString(R.string.share_to_more);
            this.chooserTitle = context.getString(R.string.str_share);

            map = new HashMap<>();
            for (int i = 0; i <= max; ++i) {
                String[] temp = sharePackages[i].split(" ");
                if (temp != null && temp.length == 2) {
                    String val = (i - 0) + " " + temp[1];
                    Pair<String, ShareInfo> pair = new Pair<>(val, null);
                    map.put(temp[0], pair);
                }
            }

            return map;
        }

        @Override
        public void shareTo(ShareItem item, IShareListener listener) {
            boolean r = false;
            String packageName = item.getPackageName();
            String activityName = item.getActivityName();
            try {
                // The "more" item has no package or activity, so it takes the chooser branch.
                if (packageName != null && activityName != null) {
                    // Only caller type 2 swaps in the per-target emoji text before sharing.
                    if (this.callerType == 2) {
                        copyShareText(shareIntent, packageName);

                    }
                    r = shareToTarget(context, shareIntent, packageName,
                            activityName, this.callerType);
                } else {
                    r = shareViaChooser();
                }
            } finally {
                notifyListener(listener, item, r);
            }
        }

        /*
         * 1: 微信的 ShareImgUI 页面, 2: 微信的其他页面, 3: QQ, 0: 其他
         */
        private static int resolveShareKind(String packageName, String activityName) {
            final int kind;
            if ("com.tencent.mm".equals(packageName)) {
                if ("com.tencent.mm.ui.tools.ShareImgUI".equals(activityName)) {
                    kind = 1;
                } else {
                    kind = 2;
                }
            } else if ("com.tencent.mobileqq".equals(packageName)) {
                kind = 3;
            } else {
                kind = 0;
            }

            return kind;
        }

        /**
         * Returns true only if a Sharer call or the activity launch reports success. Kinds 1 and 2
         * go through Sharer with platform 1 or 2, and kinds 3 and 0 launch srcIntent directly
         * against the chosen activity.
         */
        private static boolean shareToTarget(Context context, Intent srcIntent,
                                             String packageName, String activityName, int callerType) {
            boolean r = false;
            final int kind = resolveShareKind(packageName, activityName);
            switch (kind) {
                case 1:
                case 2:
                    final int weixin = kind == 1 ? 1 : 2;
                    // An animated share needs caller type 3 and kind 1. If either the animation or
                    // the thumbnail extra is missing, r stays false and nothing is shared. There
                    // is no fallback to image or text in that case.
                    if (callerType == 3 && kind == 1) {
                        would:
                        {
                            String animation = srcIntent.getStringExtra("animationPath");
                            String thumb = srcIntent.getStringExtra("gifThumbPath");

                            if (animation != null && thumb != null) {
                                ShareParam param = new ShareParam().setPlatform(weixin).setShareType(
                                        5).setGifPath(animation).setThumbPath(thumb);
                                r = Sharer.getInstance(context).share(param);
                                break would;
                            }
                        }
                    } else if (callerType == 6 &&
                            srcIntent.getStringExtra("title") != null &&
                            srcIntent.getStringExtra("webUrl") != null &&
                            srcIntent.getStringExtra("description") != null) {
                        would:{
                            String iconPath = "";
                            // The icon comes from the "thumbPath" extra, or else from the path of
                            // the EXTRA_STREAM Uri. It stays "" when there are no extras.
                            Bundle bundle = srcIntent.getExtras();
                            if(bundle != null){
                                iconPath = bundle.getString("thumbPath");
                                if(TextUtils.isEmpty(iconPath)){
                                    Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
                                    if (uri != null) {
                                        iconPath = uri.getPath();
                                    }
                                }
                            }

                            Sharer sharer = Sharer.getInstance(context);
                            String title = srcIntent.getStringExtra("title");
                            String description = srcIntent.getStringExtra("description");
                            String webUrl = srcIntent.getStringExtra("webUrl");
                            r = sharer.shareWebPage(weixin, title, description, iconPath, webUrl, null);
                            break would;
                        }
                    } else {
                        // A stream Uri wins over text. The text comes from EXTRA_TEXT, or else
                        // from sms_body, and empty text gives false.
                        Uri uri = srcIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            r = Sharer.getInstance(context).shareImage(weixin, uri.getPath(), null);
                        } else {
                            String text = srcIntent.getStringExtra(Intent.EXTRA_TEXT);
                            if (TextUtils.isEmpty(text)) {
                                text = srcIntent.getStringExtra("sms_body");
                            }
                            if (!TextUtils.isEmpty(text)) {
                                r = Sharer.getInstance(context).shareText(weixin, text, null);
                            } else {
                                r = false;
                            }
                        }
                    }
                    break;
                case 3:
                    if (3 == callerType) {
                        String animation = srcIntent.getStringExtra("animationPath");
                        if (null != animation) {
                            srcIntent.setType("image/*");
                            srcIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(Scheme.FILE
                                    .wrap(animation)));
                        }
                    }
                default:
                    // Turning srcIntent into an explicit Intent aimed at the picked activity
                    // changes the shared payload Intent itself.
                    srcIntent.setClassName(packageName, activityName);
                    r = startShareActivity(context, srcIntent);
                    break;
            }
            return r;
        }


        /**
         * This expects acceptIntent to have stored a non-null shareIntent. The action, type and
         * extras are copied into a fresh Intent so the chooser does not carry the target class set
         * by earlier shares.
         */
        @Override
        public boolean shareViaChooser() {
            Intent chooser = new Intent();
            chooser.setAction(shareIntent.getAction());
            chooser.setType(shareIntent.getType());
            chooser.putExtras(shareIntent);

            chooser = Intent.createChooser(chooser, chooserTitle);
            return startShareActivity(context, chooser);

        }
    }

    @Deprecated
    final static class QuickInputShareStrategy extends DeprecatedShareStrategy {

        QuickInputShareStrategy(Context context, int caller) {
            super(context, caller);
        }

        protected String[] getTargetSpecs() {
            return IShareConstant.sharePackageEntries;
        }
    }

    @Deprecated
    final static class EventShareStrategy extends DeprecatedShareStrategy {

        EventShareStrategy(Context context, int caller) {
            super(context, caller);
        }

        protected String[] getTargetSpecs() {
            return IShareConstant.microblogSharePackages;
        }
    }

    @Deprecated
    final static class WiseEmojiShareStrategy extends DeprecatedShareStrategy {

        WiseEmojiShareStrategy(Context context, int caller) {
            super(context, caller);
        }

        /**
         * This subclass and the other three below differ only in which target spec list they read
         * and, for two of them, how they build the payload Intent.
         */
        protected String[] getTargetSpecs() {
            return IShareConstant.minimalSharePackages;
        }


        @Override
        protected boolean acceptIntent(Intent intent) {
            this.shareIntent = buildEmojiIntent(intent);
            return this.shareIntent != null;
        }

        /*
         * 对 emoji 表情进行分享的intent构造
         *
         * @param intent 			原始的intent
         * @return Intent 对emoji 表情进行分享的intent
         */
        private Intent buildEmojiIntent(Intent intent) {
            String content = intent.getStringExtra("content");
            String emojiQQ = intent.getStringExtra("emojiQQ");
            String emojiWeixin = intent.getStringExtra("emojiWeixin");
            String emojiSms = intent.getStringExtra("emojiSms");
            Intent emojiIntent = new Intent();
            emojiIntent.setAction(Intent.ACTION_SEND);
            emojiIntent.setType("text/plain");
            if (null != emojiWeixin && null != emojiQQ && null != emojiSms) {
                emojiIntent.putExtra("emojiQQ", emojiQQ);
                emojiIntent.putExtra("emojiWeixin", emojiWeixin);
                emojiIntent.putExtra("emojiSms", emojiSms);
            }
            if (content != null) {
                emojiIntent.putExtra(Intent.EXTRA_TEXT, content);
                emojiIntent.putExtra("sms_body", content);
            }
            return emojiIntent;
        }
    }

    @Deprecated
    final static class WiseSmsShareStrategy extends DeprecatedShareStrategy {

        WiseSmsShareStrategy(Context context, int caller) {
            super(context, caller);
        }

        protected String[] getTargetSpecs() {
            return IShareConstant.quickSharePackages;
        }

        @Override
        protected boolean acceptIntent(Intent intent) {
            this.shareIntent = buildSmsIntent(intent);
            return this.shareIntent != null;
        }

        /**
         * 对短信进行分享的intent构造
         *
         * @param intent 原始的intent
         * @return Intent 对短信进行分享的intent
         */
        private Intent buildSmsIntent(Intent intent) {
            String content = intent.getStringExtra("content");
            Intent smsIntent = new Intent();
            smsIntent.setAction(Intent.ACTION_SEND);
            smsIntent.setType("text/plain");
            if (content != null) {
                smsIntent.putExtra(Intent.EXTRA_TEXT, content);
                smsIntent.putExtra("sms_body", content);
            }
            return smsIntent;
        }
    }


    /**
     * 新版本的分享
     *
     */
    final static class ComShareStrategy extends AbsShareStrategy {


        /**
         * Filled by acceptIntent and used up by buildTargetMap, which clears it and sets it to
         * null. buildTargetMap therefore works only once after each acceptIntent.
         */
        private List<ShareInfo> shareInfos;

        ComShareStrategy(Context context, int caller) {
            super(context, caller);
        }

        @Override
        protected Map<String, Pair<String, ShareInfo>> buildTargetMap() {
            String[] sharePackages = IShareConstant.shareTargetSpecs;
            Map<String, Pair<String, String>> temp = new HashMap<String, Pair<String, String>>();
            Map<String, Pair<String, ShareInfo>> map = null;
            final int max = sharePackages.length - 1;
            if (max <= 0) {
                return null;
            }
            for (int i = 0; i <= max; ++i) {
                String[] strStatic = sharePackages[i].split(" ");
                if (strStatic != null && strStatic.length == 3) {
                    Pair<String, String> pair = new Pair<String, String>(strStatic[1], strStatic[2]);
                    temp.put(strStatic[0], pair);
                }
            }
            // iType counts only matched entries that are not "more", in Intent order. Example:
            // with specs ["k1 pkgA A", "more M C"] and infos [more, k1], the titles become M and
            // C, and the map is pkgA→("0 A", info).
            int iType = 0;
            map = new HashMap<String, Pair<String, ShareInfo>>();
            for (ShareInfo share : shareInfos) {
                if (null == share)
                    continue;
                String pkgName = share.getTargetKey();
                if (TextUtils.isEmpty(pkgName))
                    continue;
                Pair<String, String> pair = temp.get(pkgName);
                if (null == pair)
                    continue;
                if ("more".equals(pkgName)) {
                    this.moreTitle = pair.first;
                    this.chooserTitle = pair.second;
                    this.moreShareInfo = share;
                } else {
                    Pair<String, ShareInfo> packageNamePair = new Pair<String, ShareInfo>((iType++)
                            + " " + pair.second, share);
                    // When two entries share a match key, the later one replaces the earlier. An
                    // input holding only "more" returns an empty map, and buildShareItems then
                    // opens the chooser.
                    map.put(pair.first, packageNamePair);
                }
            }

            shareInfos.clear();
            shareInfos = null;
            return map;
        }

        @Override
        protected boolean acceptIntent(Intent intent) {
            shareInfos = new ArrayList<ShareInfo>();
            Parcelable[] pairs = intent.getParcelableArrayExtra("common_share_param");
            // Array elements that are null or not ShareInfo are skipped. The Intent is accepted
            // only if at least one ShareInfo remains.
            for (Parcelable o : pairs) {
                if (o == null || !(o instanceof ShareInfo)) {
                    continue;
                }
                ShareInfo share = (ShareInfo) o;
                shareInfos.add(share);
            }
            return !shareInfos.isEmpty();
        }

        @Override
        public void shareTo(ShareItem item, IShareListener listener) {
            boolean r = false;
            String packageName = item.getPackageName();
            String activityName = item.getActivityName();
            ShareInfo shareInfo = item.getShareInfo();
            // Items built by buildShareItems carry the map's ShareInfo, or moreShareInfo for the
            // "more" item. A null one is reported as a failure without sharing.
            if (shareInfo == null) {
                notifyListener(listener, item, false);
                return;
            }
            try {

                if (packageName != null && activityName != null) {

                    boolean isWeixin = packageName.equals("com.tencent.mm");
                    boolean isWeixinImgUI = isWeixin
                            && activityName.equals("com.tencent.mm.ui.tools.ShareImgUI");
                    boolean isQQ = packageName.equals("com.tencent.mobileqq");
                    // Sharer is tried in this order: a web page (title, description and a URL),
                    // then an animation (ShareImgUI only), then an image, then plain text. The
                    // ShareImgUI activity uses platform 1 and other activities in the package use
                    // platform 2.
                    if (isWeixin) {
                        if (!TextUtils.isEmpty(shareInfo.getTitle())
                                && !TextUtils.isEmpty(shareInfo.getDescription())
                                && (!TextUtils.isEmpty(shareInfo.getUrl()) || !TextUtils
                                .isEmpty(shareInfo.getLinkUrl()))) {
                            // The thumbnail falls back to the image path, and the link prefers
                            // linkUrl over url.
                            String thumbPath = !TextUtils.isEmpty(shareInfo.getThumbPath()) ? shareInfo.getThumbPath()
                                    : shareInfo.getImage();
                            String linkUrl = !TextUtils.isEmpty(shareInfo.getLinkUrl()) ? shareInfo.getLinkUrl()
                                    : shareInfo.getUrl();
                            r = Sharer.getInstance(context)
                                    .shareWebPage(isWeixinImgUI ? 1 : 2,
                                    shareInfo.getTitle(), shareInfo.getDescription(),
                                    thumbPath, linkUrl,
                                    null);
                        } else if (isWeixinImgUI && !TextUtils.isEmpty(shareInfo.getThumbPath())
                                && !TextUtils.isEmpty(shareInfo.getAnimationPath())) {
                            ShareParam param = new ShareParam()
                                    .setPlatform(isWeixinImgUI ? 1 : 2)
                                    .setShareType(5)
                                    .setThumbPath(shareInfo.getThumbPath())
                                    .setGifPath(shareInfo.getAnimationPath());
                            r = Sharer.getInstance(context).share(param);
                        } else if (!TextUtils.isEmpty(shareInfo.getImage())) {
                            ShareParam param = new ShareParam()
                                    .setPlatform(isWeixinImgUI ? 1 : 2)
                                    .setShareType(2)
                                    .setImagePath(shareInfo.getImage())
                                    .setThumbPath(shareInfo.getThumbPath());
                            r = Sharer.getInstance(context).share(param);

                        } else if (!TextUtils.isEmpty(shareInfo.getDescription())) {
                            r = Sharer.getInstance(context).shareText(
                                    isWeixinImgUI ? 1 : 2, shareInfo.getDescription(),
                                    null);

                        } else {
                            r = false;
                        }
                    } else {
                        Intent chooser = new Intent();
                        chooser.setAction(Intent.ACTION_SEND);
                        chooser.addCategory(Intent.CATEGORY_DEFAULT);

                        // The text extras stay in place even after a later setType switches the
                        // MIME type to an image.
                        if (!TextUtils.isEmpty(shareInfo.getDescription())) {
                            chooser.setType("text/plain");
                            chooser.putExtra("sms_body", shareInfo.getDescription());
                            chooser.putExtra(Intent.EXTRA_TEXT, shareInfo.getDescription());
                        }

                        // An animation for the kind-3 package wins. Otherwise a kind-3 share with
                        // a description sends text only, for example description plus image gives
                        // text only. Any target without an image may attach the thumbnail. Every
                        // other case attaches the image.
                        if (isQQ && !TextUtils.isEmpty(shareInfo.getAnimationPath())) {
                            chooser.setType("image/*");
                            chooser.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse(Scheme.FILE.wrap(shareInfo
                                            .getAnimationPath())));
                        } else if ((isQQ && !TextUtils.isEmpty(shareInfo.getDescription())) ||
                                TextUtils.isEmpty(shareInfo.getImage())) {
                            if ((!isQQ || TextUtils.isEmpty(shareInfo.getDescription())) &&
                                    !TextUtils.isEmpty(shareInfo.getThumbPath())) {
                                chooser.setType("image/jpeg");
                                chooser.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse(Scheme.FILE.wrap(shareInfo.getThumbPath())));
                            }
                        } else {
                            chooser.setType("image/jpeg");
                            chooser.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse(Scheme.FILE.wrap(shareInfo
                                            .getImage())));
                        }
                        chooser.setClassName(packageName, activityName);
                        r = startShareActivity(context, chooser);

                    }
                } else {
                    // This is the "more" item path, with no component set. The image type
                    // overrides text/plain when both are present.
                    Intent chooser = new Intent();
                    chooser.setAction(Intent.ACTION_SEND);
                    chooser.addCategory(Intent.CATEGORY_DEFAULT);
                    if (!TextUtils.isEmpty(shareInfo.getDescription())) {
                        chooser.setType("text/plain");
                        chooser.putExtra("sms_body", shareInfo.getDescription());
                        chooser.putExtra(Intent.EXTRA_TEXT, shareInfo.getDescription());
                    }
                    if (!TextUtils.isEmpty(shareInfo.getImage())) {
                        chooser.setType("image/jpeg");
                        chooser.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse(Scheme.FILE.wrap(shareInfo
                                        .getImage())));
                    }

                    chooser = Intent.createChooser(chooser, chooserTitle);
                    r = startShareActivity(context, chooser);
                }
            } finally {
                notifyListener(listener, item, r);
            }
        }

        @Override
        public boolean shareViaChooser() {
            // Returns false without launching anything if the input had no "more" entry.
            if (this.moreShareInfo == null) {
                return false;
            }
            Intent chooser = new Intent();
            chooser.setAction(Intent.ACTION_SEND);
            chooser.addCategory(Intent.CATEGORY_DEFAULT);
            if (!TextUtils.isEmpty(moreShareInfo.getDescription())) {
                chooser.setType("text/plain");
                chooser.putExtra("sms_body", moreShareInfo.getDescription());
                chooser.putExtra(Intent.EXTRA_TEXT, moreShareInfo.getDescription());
            }
            if (!TextUtils.isEmpty(moreShareInfo.getImage())) {
                chooser.setType("image/jpeg");
                chooser.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse(Scheme.FILE.wrap(moreShareInfo
                                .getImage())));
            }
            chooser = Intent.createChooser(chooser, chooserTitle);
            return startShareActivity(context, chooser);
        }
    }

    abstract static class AbsShareStrategy implements IShareStrategy {
        /**
         * Except for context and shareType, these fields are written during canHandle and read by
         * later shareTo and shareViaChooser calls on the same instance.
         */
        protected Context context;
        protected List<ShareItem> shareItems;
        /**
         * The constructor value is replaced by the Intent's "caller" byte when canHandle runs.
         */
        protected int callerType;
        protected String chooserTitle;
        protected String moreTitle;
        protected int shareType;
        protected ShareInfo moreShareInfo;


        AbsShareStrategy(Context context, int caller) {
            this.context = context;
            this.callerType = caller;
        }

        @Override
        public final boolean canHandle(Intent intent) {
            boolean r = false;
            this.callerType = intent.getByteExtra("caller", (byte) 0);

            if (acceptIntent(intent)) {
                Map<String, Pair<String, ShareInfo>> map = buildTargetMap();
                if (map == null) {
                    shareViaChooser();
                } else {
                    r = buildShareItems(map);
                }
            }

            return r;
        }

        @Override
        public final int getSupportedCount() {
            // Returns shareType, not the item count. The listener branches on this value.
            return shareType;
        }

        @Override
        public final int getCount() {
            return shareItems == null ? 0 : shareItems.size();
        }

        @Override
        public final ShareItem getItem(int position) {
            // A position outside the list, or a call before items exist, gives null.
            ShareItem item = null;
            if (shareItems != null && position >= 0 && position < shareItems.size()) {
                item = shareItems.get(position);
            }
            return item;
        }

        /**
         * Only activities that accept ACTION_SEND with image/jpeg in the DEFAULT category are
         * considered. A package-name match is tried before an activity-name match.
         */
        public boolean buildShareItems(Map<String, Pair<String, ShareInfo>> map) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
            shareIntent.setType("image/jpeg");
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> rList = pm.queryIntentActivities(shareIntent, 0);

            shareItems = new ArrayList<ShareItem>();

            for (ResolveInfo ri : rList) {
                String packageName = ri.activityInfo.packageName;
                String activityName = ri.activityInfo.name;
                if (map.containsKey(ri.activityInfo.packageName)
                        || map.containsKey(ri.activityInfo.name)) {
                    Pair<String, ShareInfo> pair = map.get(packageName);
                    if (pair == null) {
                        pair = map.get(activityName);
                    }

                    String[] values = pair.first.split(" ");
                    // The number before the space becomes the item's sort type. Values above 127
                    // wrap to negative bytes, for example 130 becomes -126.
                    byte type = Integer.valueOf(values[0]).byteValue();

                    String description;
                    // For the system messaging app, the installed activity's own label is used
                    // when it has one.
                    if ("com.android.mms".equals(packageName)) {
                        CharSequence cs = ri.loadLabel(pm);
                        if (!TextUtils.isEmpty(cs)) {
                            description = cs.toString();
                        } else {
                            description = values[1];
                        }
                    } else {
                        description = values[1];
                    }

                    // Items are kept sorted by type. A new item goes after existing items of the
                    // same type, so equal types keep their discovery order.
                    int index = findInsertIndex(type);
                    ShareItem item = new ShareItem.Builder(description, ri.loadIcon(pm))
                            .setPackageName(packageName)
                            .setActivityName(activityName)
                            .setType(type)
                            .setShareInfo(pair.second)
                            .build();

                    if (shareItems.size() == 0) {
                        shareItems.add(item);
                    } else {
                        shareItems.add(index, item);
                    }
                }
            }
            // When nothing installed matches, the chooser is launched and false is returned.
            if (shareItems.size() == 0) {
                shareViaChooser();
                return false;
            } else {
                if (!TextUtils.isEmpty(moreTitle) && !TextUtils.isEmpty(chooserTitle)) {
                    // The "more" item is always last, whatever its type 6 is. It has no package or
                    // activity, so shareTo sends it to the chooser.
                    ShareItem item = new ShareItem.Builder(moreTitle,
                            context.getResources().getDrawable(R.drawable.share_more))
                            .setType((byte) 6)
                            .setShareInfo(moreShareInfo)
                            .build();
                    shareItems.add(item);
                }
                return true;
            }
        }

        /**
         * Returns the first index whose type is greater than itemType, or the list size if there
         * is none. Example: types [0, 2] and itemType 1 give 1.
         */
        private int findInsertIndex(byte itemType) {
            int index = 0;
            for (; index < shareItems.size(); ++index) {
                byte type = shareItems.get(index).getType();
                if (type > itemType)
                    break;
            }
            return index;
        }

        protected void notifyListener(
                IShareListener shareListener, ShareItem target, boolean shared) {
            if (shareListener != null) {
                shareListener.onItemSelected(this, target, shared);
            }
        }

        protected static boolean startShareActivity(Context context, Intent intent) {
            // setFlags replaces any flags the Intent already had. A NEW_TASK flag is needed
            // because context need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            return IntentManager.startIntent(context, intent, (byte) 78);
        }

        protected abstract Map<String, Pair<String, ShareInfo>> buildTargetMap();

        protected abstract boolean shareViaChooser();

        protected abstract boolean acceptIntent(Intent intent);

    }


}
