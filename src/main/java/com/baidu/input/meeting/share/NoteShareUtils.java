/*
 * Builds the icon-and-label views for the share dialog's target row. Each spec string is matched
 * against the activities that accept a JPEG send intent. A view is produced only for specs found
 * installed, in spec order, and carries its spec index as its id so the dialog can map it to a
 * share type. The email entry is built separately with the same styling and no id.
 */
package com.baidu.input.meeting.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

public class NoteShareUtils {
    //串为 ComponentName(包含包名和Activity名) 空格 文本 空格 图标资源名字 空格 文本颜色
    private static final String[] platformSpecs = {
        "com.tencent.mm.ui.tools.ShareImgUI 微信好友 skin_detail_share_weixin #6BD32D",
        "com.tencent.mm.ui.tools.ShareToTimeLineUI 朋友圈 skin_detail_share_weixincircle #02BB84",
        "com.sina.weibo 微博 skin_detail_share_weibo #ED4026",
        "com.tencent.mobileqq.activity.JumpActivity QQ好友 skin_detail_share_qq #2793E6"
    };

    /**
     * Returns an empty list, not null, when no spec matches.
     */
    public static  List<View> getSharePlatformViews(Context context) {
        ArrayList<View> views = new ArrayList<>();
        if (platformSpecs != null && platformSpecs.length > 0) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            //设置分享内容的类型
            intent.setType("image/jpeg");
            PackageManager pm = context.getPackageManager();
            // Queried once and reused for every spec.
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            for (int i = 0; i < platformSpecs.length; i++) {
                // Fields are split on single spaces, so no field of a spec may contain a space; a
                // spec that does not give exactly four tokens is skipped.
                String[] infoArray = platformSpecs[i].split(" ");
                if (infoArray != null && infoArray.length == 4) {
                    for (ResolveInfo resolveInfo : infos) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        String className = resolveInfo.activityInfo.name;
                        // The first token may name either a package or an activity class, so
                        // either match counts. The break keeps at most one view per spec even if
                        // several activities match.
                        if (packageName.equals(infoArray[0]) || className.equals(infoArray[0])) {
                            //分享项
                            ImeTextView textView = new ImeTextView(context);
                            textView.setTextColor(Color.parseColor("#212121"));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 10.5f);
                            textView.setGravity(Gravity.CENTER_HORIZONTAL);
                            textView.setSingleLine();
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            textView.setText(infoArray[1]);
                            // 7 dp converted to pixels; for example, density 3 gives 21 px between
                            // icon and label.
                            textView.setCompoundDrawablePadding((int) (7 * Global.density));
                            Drawable drawable = AbsStoreShareUtils.buildIconStateDrawable(
                                    context, context.getResources().getIdentifier(infoArray[2],"drawable",context.getPackageName()),
                                    Color.parseColor(infoArray[3].trim()));
                            textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                            // Ids follow spec positions, not list positions. If only specs 0 and 2
                            // are installed, the views carry ids 0 and 2, which the dialog turns
                            // into share types 1 and 5.
                            textView.setId(i);
                            views.add(textView);
                            break;
                        }
                    }
                }
            }
        }
        return views;
    }

    /**
     * Uses the same text size, color and padding as the platform views but leaves the id unset, so
     * the dialog's click handler falls to its default email type. color must be a string that
     * Color.parseColor accepts.
     */
    public static ImeTextView createEmailView(Context context, String text , int resId , String color) {
        ImeTextView textView = new ImeTextView(context);
        textView.setTextColor(Color.parseColor("#212121"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 10.5f);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(text);
        textView.setCompoundDrawablePadding((int) (7 * Global.density));
        Drawable drawable = AbsStoreShareUtils.buildIconStateDrawable(context,resId,Color.parseColor(color));
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        return textView;
    }
}
