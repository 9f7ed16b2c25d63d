/*
 * Builds share-target buttons from a fixed table of apps and styles their icons. A share intent
 * for JPEG images is resolved through the package manager, and each table entry that matches a
 * resolved activity becomes a text view with a circular icon; createShareViews also places these
 * views in the anchor's share list. The icon helpers draw the icon onto a colored or translucent
 * circle and add a pressed state made by redrawing the bitmap through GRAYSCALE_MATRIX.
 * getMimeType reads a media file's MIME type through MediaMetadataRetriever.
 */
package com.baidu.input.layout.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsStoreShareUtils {

    /**
     * Label color for views from createShareViews; buildShareViews uses white instead.
     */
    public static final int TEXT_COLOR = Color.rgb(0x6d, 0x6e, 0x6e);

    /**
     * Fill of the circle behind icons from buildShareIconDrawable: white at alpha 0x33, about 20%
     * opacity.
     */
    public static final int OVERLAY_COLOR = Color.argb(0x33, 0xff, 0xff, 0xff);

    /**
     * Color matrix that keeps the colors and scales alpha to 0.4.
     */
    public static final float[] GRAYSCALE_MATRIX = { //
            1.0f, 0, 0, 0, 0, //
            0, 1.0f, 0, 0, 0, //
            0, 0, 1.0f, 0, 0, //
            0, 0, 0, 0.4f, 0 //
    };

    /**
     * Labels for specific share targets, including the Share Targets' ClassName, Label Text, Icon
     * Resource Name and background color.
     */
    private static final String[] SHARE_TARGETS = {
        "com.tencent.mm.ui.tools.ShareImgUI 微信好友 skin_detail_share_weixin #6BD32D",
        "com.tencent.mm.ui.tools.ShareToTimeLineUI 朋友圈 skin_detail_share_weixincircle #02BB84",
        "com.sina.weibo 微博 skin_detail_share_weibo #ED4026",
        "com.tencent.mobileqq.activity.JumpActivity QQ好友 skin_detail_share_qq #2793E6",
        "com.qzone QQ空间 skin_detail_share_qzone #EFCF3A" //
    };

    /**
     * Build state drawable with the given res drawn on a circle of the given color;
     * the pressed state is drawn with reduced alpha.
     */
    public static Drawable buildIconStateDrawable(Context context, int res, int overlap) {
        // If the drawable is null, this list is returned with no states.
        StateListDrawable states = new StateListDrawable();

        Resources resources = context.getResources();
        // res must resolve to a BitmapDrawable, because makeCircleBackground casts it to read its
        // Bitmap.
        Drawable base = resources.getDrawable(res);
        if (base != null) {
            Drawable circleBase = makeCircleBackground(context, base, overlap);
            Paint paint = new ImeBasePaint();
            Bitmap bitmap = ((BitmapDrawable) circleBase).getBitmap();

            // The pressed copy has the circle's size and is drawn once through the alpha-scaling
            // filter, so a fully opaque pixel ends at alpha 0.4 × 255 = 102.
            Bitmap pressedBitmap = Bitmap
                    .createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
            ColorFilter colorFilter = new ColorMatrixColorFilter(GRAYSCALE_MATRIX);
            paint.setColorFilter(colorFilter);
            Canvas clickedCanvas = new Canvas(pressedBitmap);
            clickedCanvas.drawBitmap(bitmap, 0, 0, paint);
            Drawable pressedDrawable = new BitmapDrawable(pressedBitmap);
            // The pressed state is added before the empty state set because StateListDrawable
            // picks the first entry that matches, and the empty set matches every state.
            states.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);

            states.addState(new int[] {}, circleBase);
        }

        return states;
    }

    /**
     * Build state drawable with the given baseDrawable; the pressed state is scaled
     * and drawn with reduced alpha.
     */
    public static Drawable buildScaledIconDrawable(Context context, int baseDrawable) {
        StateListDrawable ret = new StateListDrawable();

        Resources res = context.getResources();
        Drawable base = res.getDrawable(baseDrawable);
        if (base != null) {
            Paint paint = new ImeBasePaint();
            // The cast requires a bitmap resource. The scaled bitmap feeds only the pressed image,
            // while the default state keeps base at its own size.
            Bitmap bitmap = ((BitmapDrawable) base).getBitmap();
            bitmap = scaleBitmap(bitmap);

            Bitmap pressedBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Config.ARGB_8888);
            ColorFilter colorFilter = new ColorMatrixColorFilter(GRAYSCALE_MATRIX);
            paint.setColorFilter(colorFilter);
            Canvas clickedCanvas = new Canvas(pressedBitmap);
            clickedCanvas.drawBitmap(bitmap, 0, 0, paint);
            Drawable pressedDrawable = new BitmapDrawable(pressedBitmap);
            ret.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
            ret.addState(new int[] {}, base);
        }
        return ret;
    }

    /**
     * Resize a share icon so that its width becomes 37.8 times the display density.
     *
     * @param sourceBitmap share icon bitmap.
     * @return resized share icon.
     */
    private static Bitmap scaleBitmap(Bitmap sourceBitmap) {
        Matrix matrix = new Matrix();
        // Example: at density 2.0 the target width is 75.6, so a 100-pixel-wide source gets scale
        // 0.756 on both axes, which keeps its aspect ratio.
        float scale = (37.8f * Global.density) / sourceBitmap.getWidth();
        matrix.postScale(scale, scale);
        sourceBitmap = Bitmap.createBitmap(
                sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        return sourceBitmap;
    }

    private static Drawable makeCircleBackground(Context context, Drawable base, int overlap) {
        Bitmap bitmap = ((BitmapDrawable) base).getBitmap();

        Paint paint = new ImeBasePaint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The circle color's alpha also applies when the icon is drawn with this same paint.
        // Colors parsed by Color.parseColor from six hex digits are opaque, so the table's icons
        // are drawn fully opaque.
        paint.setColor(overlap);

        // At density 3.0 this gives (int)113.4 = 113. When Global.density is 0, the density
        // is read from the app context's display metrics instead.
        int diameter = (int) (37.8 * Global.density);
        if (diameter == 0) {
            DisplayMetrics metrics = Global.getAppContext().getResources().getDisplayMetrics();
            diameter = (int) (metrics.density * 37.8);
        }
        Bitmap circleBitmap = Bitmap.createBitmap(diameter, diameter, Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        // Shifting right by one halves the diameter: 113 gives center and radius 56, so the circle
        // spans 112 pixels inside the 113-pixel bitmap.
        canvas.drawCircle(diameter >> 1, diameter >> 1, diameter >> 1, paint);
        // Centers the icon. An icon larger than the circle gets a negative offset and is cropped
        // at the bitmap edges.
        canvas.drawBitmap(bitmap, (diameter - bitmap.getWidth()) >> 1,
                (diameter - bitmap.getHeight()) >> 1, paint);
        Resources res = context.getResources();
        return new BitmapDrawable(res, circleBitmap);
    }

    /**
     * Create share views for some specific targets.
     *
     * @param context Context
     * @param clickListener share item click listener
     * @param anchor view holding the share list
     * @param targets specific share targets to create
     * @return created share views
     */
    public static List<View> createShareViews(
            Context context,
            OnClickListener clickListener,
            View anchor,
            String[] targets
    ) {
        // Always returns a list, possibly empty. It is non-empty only when at least one target
        // matched and the anchor contains a share_list view.
        List<View> shareViews = new ArrayList<>();
        if (targets != null && targets.length > 0) {
            Resources res = context.getResources();

            // Only activities that accept an image/jpeg ACTION_SEND are candidates, so a target
            // whose app is missing or cannot take a JPEG produces no view.
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("image/jpeg");

            List<ResolveInfo> resolveInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, 0);

            for (int i = 0; i < targets.length; i++) {
                final String share_targets = targets[i];
                // Each entry splits on single spaces into a match key, a label, a drawable name
                // and a color; the third built-in entry, for example, gives a package name, a
                // label, a drawable name and #ED4026. An entry with any other field count, such as
                // one whose label contains a space, is skipped.
                String[] shareTarget = share_targets.split(" ");
                if (shareTarget != null && shareTarget.length == 4) {
                    for (ResolveInfo res_shares : resolveInfoList) {
                        String packageName = res_shares.activityInfo.packageName;
                        String className = res_shares.activityInfo.name;
                        // The key matches either a package name or an activity class name. break
                        // stops at the first matching activity, so each target yields at most one
                        // view even when an app offers several share activities.
                        if (packageName.equals(shareTarget[0]) ||
                                className.equals(shareTarget[0])) {

                            ImeTextView item = new ImeTextView(context);
                            item.setTextColor(TEXT_COLOR);
                            item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                            item.setGravity(Gravity.CENTER_HORIZONTAL);
                            item.setSingleLine();
                            item.setEllipsize(TextUtils.TruncateAt.END);
                            item.setText(shareTarget[1]);
                            item.setCompoundDrawablePadding((int) (7 * Global.screenScale));
                            item.setOnClickListener(clickListener);
                            // The icon resource is looked up by name in this app's package.
                            // Color.parseColor throws IllegalArgumentException for a malformed
                            // color field.
                            item.setCompoundDrawablesWithIntrinsicBounds(
                                    null, buildIconStateDrawable(context,
                                            res.getIdentifier(
                                                    shareTarget[2], "drawable", context.getPackageName()),
                                            Color.parseColor(shareTarget[3].trim())),
                                    null, null);
                            // The id is the entry's index in targets, so the click listener can
                            // tell targets apart with getId. Skipped entries leave gaps: if entry
                            // 0 has no match, the first view gets id 1.
                            item.setId(i);

                            shareViews.add(item);
                            break;
                        }
                    }
                }
            }
        }

        if (!shareViews.isEmpty()) {
            // Views are attached only when anchor contains share_list, and each is added with
            // weight 1.
            LinearLayout shareList = (LinearLayout) anchor.findViewById(R.id.share_list);
            if (shareList == null) {
                // The caller receives an empty list when nothing could be placed.
                shareViews.clear();
            } else {
                for (View v : shareViews) {
                    shareList.addView(v,
                            new LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT, 1));
                }
            }
        }

        return shareViews;
    }

    /**
     * Create share views for the builtin share targets.
     *
     * @param context Context
     * @param clickListener share item click listener
     * @return created share views
     */
    public static List<View> createShareViews(
            Context context,
            OnClickListener clickListener,
            View anchor
    ) {
        return createShareViews(context, clickListener, anchor, SHARE_TARGETS);
    }

    /**
     * Build share views for the builtin share targets.
     *
     * @param context Context
     * @return the built share views
     */
    public static List<View> buildShareViews(Context context) {
        // Parses and matches entries the same way createShareViews does, but makes white 10.5dip
        // labels with buildShareIconDrawable icons. It sets no click listener and attaches the
        // views nowhere, so the caller must place them and add listeners.
        List<View> shareViews = new ArrayList<>();

        String[] shareTargets = AbsStoreShareUtils.SHARE_TARGETS;
        if (shareTargets != null && shareTargets.length > 0) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("image/jpeg");
            List<ResolveInfo> resolveInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, 0);

            for (int i = 0; i < shareTargets.length; i++) {
                final String share_targets = shareTargets[i];
                String[] shareTarget = share_targets.split(" ");
                if (shareTarget != null && shareTarget.length == 4) {
                    for (ResolveInfo res_shares : resolveInfoList) {
                        String packageName = res_shares.activityInfo.packageName;
                        String className = res_shares.activityInfo.name;
                        if (packageName.equals(shareTarget[0]) ||
                                className.equals(shareTarget[0])) {
                            ImeTextView item = new ImeTextView(context);
                            item.setTextColor(Color.WHITE);
                            item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.5f);
                            item.setGravity(Gravity.CENTER_HORIZONTAL);
                            item.setSingleLine();
                            item.setEllipsize(TextUtils.TruncateAt.END);
                            item.setText(shareTarget[1]);
                            item.setCompoundDrawablePadding((int) (7 * Global.screenScale));
                            int drawable = context.getResources().getIdentifier(
                                    shareTarget[2], "drawable", context.getPackageName());
                            item.setCompoundDrawablesWithIntrinsicBounds(
                                    null, buildShareIconDrawable(context, drawable),
                                    null, null);
                            // As in createShareViews, the id is the table index of the matched
                            // entry.
                            item.setId(i);

                            shareViews.add(item);
                            break;
                        }
                    }
                }
            }
        }

        return shareViews;
    }

    /**
     * Build share icon state drawable with the given res.
     */
    public static Drawable buildShareIconDrawable(Context context, int baseDrawable) {
        StateListDrawable ret = new StateListDrawable();
        Resources res = context.getResources();
        Drawable base = res.getDrawable(baseDrawable);
        if (base != null) {
            Bitmap bitmap = ((BitmapDrawable) base).getBitmap();
            Paint paint = new ImeBasePaint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColor(OVERLAY_COLOR);

            // Global.density must be nonzero here, because Bitmap.createBitmap rejects a
            // size of 0.
            int diameter = (int) (39.2 * Global.density);
            Bitmap circleBitmap = Bitmap.createBitmap(diameter, diameter, Config.ARGB_8888);
            Canvas canvas = new Canvas(circleBitmap);
            canvas.drawCircle(diameter >> 1, diameter >> 1, diameter >> 1, paint);
            // The circle was drawn at OVERLAY_COLOR's alpha of 0x33. Resetting the alpha to 255
            // keeps the icon itself fully opaque, since drawBitmap applies the paint's alpha.
            paint.setAlpha(255);
            // Subtraction binds tighter than >>, so these offsets are (diameter - size) / 2, which
            // centers the icon.
            canvas.drawBitmap(bitmap,
                    diameter - bitmap.getWidth() >> 1,
                    diameter - bitmap.getHeight() >> 1, paint);

            //pressed state: same icon with reduced alpha
            Bitmap pressedBitmap = Bitmap.createBitmap(circleBitmap.getWidth(),
                    circleBitmap.getHeight(), Config.ARGB_8888);
            // The same paint now carries the filter, so in the pressed copy both the translucent
            // circle and the icon are scaled to 0.4 alpha; the circle's 0x33 becomes about 0x14.
            paint.setColorFilter(new ColorMatrixColorFilter(GRAYSCALE_MATRIX));
            Canvas clickedCanvas = new Canvas(pressedBitmap);
            clickedCanvas.drawBitmap(circleBitmap, 0, 0, paint);
            BitmapDrawable pressedDrawable = new BitmapDrawable(context.getResources(),
                    pressedBitmap);
            BitmapDrawable normalDrawable = new BitmapDrawable(context.getResources(),
                    circleBitmap);

            ret.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            ret.addState(new int[]{}, normalDrawable);
        }
        return ret;
    }

    public static String getMimeType(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String type = "*/*";
        if (url != null) {
            try {
                retriever.setDataSource(url);
                type = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (IllegalStateException ex) {
            } catch (IllegalArgumentException ex) {
            } catch (RuntimeException ex) {
            }
        }

        // release runs on every path, including a null url, and any exception it throws is
        // swallowed.
        try {
            retriever.release();
        } catch (Exception ex) {
        }

        return type;
    }

    public interface OnShareListener {
        void onShareStart();

        void onShareComplete(String[] urls);
    }

}
