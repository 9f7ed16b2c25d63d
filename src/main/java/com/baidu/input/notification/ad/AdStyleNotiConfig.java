/*
 * Describes one ad notification and renders it as an Android Notification made of RemoteViews.
 * Instances come only from Builder, which clamps theme and style. buildNotification picks a black
 * or white layout from the theme and the current night mode. It wires the optional action buttons
 * and the tap and delete events to ImeIntentService through PendingIntents, each tagged with an
 * action code and the notification id, and for style 2 it adds an expanded view. clearListener
 * releases the bitmap and drops the actions and the listener.
 */
package com.baidu.input.notification.ad;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.input.ImeIntentService;
import com.baidu.input.R;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.ime.front.note.NotificationStyleDiscover;
import com.baidu.input.notification.BaseNotiConfig;
import com.baidu.input.pub.Global;

public class AdStyleNotiConfig extends BaseNotiConfig {

    /**
     * Either 0 or 1, as clamped by Builder; a theme of 0 also makes the root container background
     * transparent.
     */
    private int theme;
    /**
     * Either 0, 1 or 2, selecting the icon, thumb or multi layouts in buildNotification.
     */
    private int style;

    /**
     * Name of the method that RemoteViews.setInt calls on the root container to set its
     * background.
     */
    private static String backgroundColorSetter = "setBackgroundColor";

    private Bitmap largeIcon;
    private AdNotificationAction action1;
    private AdNotificationAction action2;

    private AdNotificationListener listener;

    /**
     * A shown config is replaced only when this value is not above the priority of the incoming
     * ad.
     */
    private int priority;

    private AdInfo adInfo;

    private AdStyleNotiConfig(Builder builder) {
        this.theme = builder.theme;
        this.style = builder.style;
        this.title = builder.title;
        this.content = builder.content;
        this.ticker = builder.tickerText;
        this.largeIcon = builder.largeIcon;
        this.smallIcon = builder.smallIcon;
        this.action1 = builder.action1;
        this.action2 = builder.action2;
        this.listener = builder.listener;
        this.priority = builder.priority;
        this.adInfo = builder.adInfo;
    }

    public AdNotificationListener getListener() {
        return this.listener;
    }

    public int getPriority() {
        return this.priority;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Because & binds tighter than |, this keeps the low 24 bits of the id and ORs in the action
     * code held in the high byte. For example, id 5 with 0x02000000 gives 0x02000005, so each
     * event of one notification gets its own request code. Ids above 0xFFFFFF lose their high bits
     * and can share codes.
     */
    private static final int mergeRequestCode(int act, int id) {
        return 0x00ffffff & id | act;
    }

    @SuppressLint("NewApi")
    @Override
    protected Notification buildNotification(int notificationId) {

        Context context = Global.getAppContext();
        Notification notification = new Notification();
        notification.icon = smallIcon;
        notification.tickerText = ticker;
        final String pkgName = context.getPackageName();

        NotificationStyleDiscover inst = NotificationStyleDiscover.getInstance(context);
        // Gives this thread a Looper if it has none before isNightMode is queried.
        if (Looper.myLooper() == null)
            Looper.prepare();
        boolean isNight = inst.isNightMode();
        int style_temp = 0x00000000;
        int theme_temp = 0x00000000;
        int realLayout, expandedLayout;
        realLayout = expandedLayout = 0;
        // 0x10 位选择白色布局，低位为样式
        if (!(theme == 0 && isNight) && !(theme == 1 && !isNight)) {
            style_temp = style_temp | 0x00000010;
            theme_temp = 0x00000001;
        }
        style_temp = style_temp | style;
        // The style-2 cases set the expanded layout, using the _sp variant unless both actions
        // exist, then fall through so the collapsed view uses the style-1 thumbnail layout.
        switch (style_temp) {
            case 0x00000012:
                if (action2 != null && action1 != null)
                    expandedLayout = R.layout.noti_multi_white;
                else
                    expandedLayout = R.layout.noti_multi_white_sp;
            case 0x00000011:
                realLayout = R.layout.noti_thumb_white;
                break;
            case 0x00000010:
                realLayout = R.layout.noti_icon_white;
                break;
            case 0x00000002:
                if (action2 != null && action1 != null)
                    expandedLayout = R.layout.noti_multi_black;
                else
                    expandedLayout = R.layout.noti_multi_black_sp;
            case 0x00000001:
                realLayout = R.layout.noti_thumb_black;
                break;
            case 0x00000000:
                realLayout = R.layout.noti_icon_black;
                break;
        }

        // Indexes each action's iconIds pair: 0 picks the black icon and 1 the white one, matching
        // the chosen layout.
        int actionIndex = theme_temp;
        PendingIntent pActionIntent2 = null;
        PendingIntent pActionIntent1 = null;

        // A tap on the body sends action code 0; every intent carries the notification id under
        // "id" and the event code under "noti_action".
        Intent intent = new Intent(context, ImeIntentService.class);
        intent.setAction("com.baidu.input.notification.ad.ACTION_ADNOTIFICATION");
        intent.putExtra("noti_action", 0);
        intent.putExtra("id", notificationId);
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code, so
        // extras from an earlier build are not reused.
        notification.contentIntent = PendingIntent.getService(context,
                mergeRequestCode(0, notificationId), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        RemoteViews views = new RemoteViews(pkgName, realLayout);
        if (theme == 0) {
            views.setInt(R.id.noti_root_container, backgroundColorSetter, 0);
        }
        // A missing action hides its button container instead of leaving an empty slot.
        if (action2 != null) {
            views.setImageViewResource(R.id.iv_noti_action2, action2.iconIds[actionIndex]);
            views.setTextViewText(R.id.tv_noti_action2, context.getText(action2.text));

            intent = new Intent(context, ImeIntentService.class);
            intent.setAction("com.baidu.input.notification.ad.ACTION_ADNOTIFICATION");
            intent.putExtra("id", notificationId);
            intent.putExtra("noti_action", 0x02000000);
            pActionIntent2 = PendingIntent.getService(context,
                    mergeRequestCode(0x02000000, notificationId), intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(R.id.llyt_noti_action2, pActionIntent2);
        } else
            views.setViewVisibility(R.id.llyt_noti_action2, View.GONE);
        if (action1 != null) {
            views.setImageViewResource(R.id.iv_noti_action1, action1.iconIds[actionIndex]);
            views.setTextViewText(R.id.tv_noti_action1, context.getText(action1.text));

            intent = new Intent(context, ImeIntentService.class);
            intent.setAction("com.baidu.input.notification.ad.ACTION_ADNOTIFICATION");
            intent.putExtra("id", notificationId);
            intent.putExtra("noti_action", 0x01000000);
            pActionIntent1 = PendingIntent.getService(context,
                    mergeRequestCode(0x01000000, notificationId), intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(R.id.llyt_noti_action1, pActionIntent1);
        } else
            views.setViewVisibility(R.id.llyt_noti_action1, View.GONE);
        views.setImageViewBitmap(R.id.iv_noti_icon, largeIcon);
        views.setTextViewText(R.id.tv_noti_title, title);
        views.setTextViewText(R.id.tv_noti_content, content);
        notification.contentView = views;

        // The expanded view is added only from Jelly Bean onward and only when style 2 set
        // expandedLayout. It repeats the collapsed bindings and reuses the same action
        // PendingIntents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (expandedLayout != 0) {

                RemoteViews expandedView = new RemoteViews(pkgName, expandedLayout);
                if (theme == 0) {
                    expandedView.setInt(R.id.noti_root_container, backgroundColorSetter, 0);
                }
                if (action2 != null) {
                    expandedView.setImageViewResource(R.id.iv_noti_action2,
                            action2.iconIds[actionIndex]);
                    expandedView.setTextViewText(R.id.tv_noti_action2,
                            context.getText(action2.text));
                    expandedView.setOnClickPendingIntent(R.id.llyt_noti_action2, pActionIntent2);
                } else
                    expandedView.setViewVisibility(R.id.llyt_noti_action2, View.GONE);
                if (action1 != null) {
                    expandedView.setImageViewResource(R.id.iv_noti_action1,
                            action1.iconIds[actionIndex]);
                    expandedView.setTextViewText(R.id.tv_noti_action1,
                            context.getText(action1.text));
                    expandedView.setOnClickPendingIntent(R.id.llyt_noti_action1, pActionIntent1);
                } else
                    expandedView.setViewVisibility(R.id.llyt_noti_action1, View.GONE);
                expandedView.setImageViewBitmap(R.id.iv_noti_icon, largeIcon);
                expandedView.setTextViewText(R.id.tv_noti_title, title);
                expandedView.setTextViewText(R.id.tv_noti_content, content);
                notification.bigContentView = expandedView;
            }
        }
        // Auto-cancel removes the notification once its content is tapped.
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        // 创建广告通知栏删除事件
        intent = new Intent(context, ImeIntentService.class);
        intent.setAction("com.baidu.input.notification.ad.ACTION_ADNOTIFICATION");
        intent.putExtra("id", notificationId);
        intent.putExtra("noti_action", 0x03000000);
        // Dismissal reports code 0x03000000; FLAG_UPDATE_CURRENT keeps an existing PendingIntent
        // and only refreshes its extras.
        notification.deleteIntent = PendingIntent.getService(context,
                mergeRequestCode(0x03000000, notificationId), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return notification;
    }

    @Override
    protected void clearListener() {
        // Recycles the large icon, so a later buildNotification would bind a null bitmap; this
        // must come after the last build.
        if (largeIcon != null) {
            largeIcon.recycle();
            largeIcon = null;
        }
        action1 = null;
        action2 = null;
        listener = null;
    }

    /**
     * builder for AdStyleNotiConfig
     */
    public static class Builder {
        /**
         * Defaults are theme 0, style 1 thumbnail, empty texts, priority 0, no actions, no
         * listener and no ad info.
         */
        private int theme = 0;
        private int style = 1;
        private String title = "";
        private String content = "";
        private String tickerText = "";
        private Bitmap largeIcon;
        private int smallIcon;

        private AdNotificationAction action1;
        private AdNotificationAction action2;
        private AdNotificationListener listener;

        private int priority = 0;
        private AdInfo adInfo = null;

        /**
         * 需要提供largeIcon和smallIcon
         */
        public Builder(Bitmap b, int smalli) {
            this.largeIcon = b;
            this.smallIcon = smalli;
        }

        /**
         * @param theme
         *            0 | 1，其他值按0处理
         */
        public Builder setTheme(int theme) {
            if (theme == 0 || theme == 1)
                this.theme = theme;
            else
                this.theme = 0;
            return this;
        }

        /**
         * @param style
         *            0 | 1 | 2，其他值按0处理
         */
        public Builder setStyle(int style) {
            // An invalid style yields 0, not the Builder default of 1.
            if (style == 0 || style == 2 || style == 1)
                this.style = style;
            else
                this.style = 0;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setTickerText(String tickerText) {
            this.tickerText = tickerText;
            return this;
        }

        public Builder setAction1(AdNotificationAction action1) {
            this.action1 = action1;
            return this;
        }

        public Builder setAction2(AdNotificationAction action2) {
            this.action2 = action2;
            return this;
        }

        public Builder setListener(AdNotificationListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setAdInfo(AdInfo adInfo) {
            this.adInfo = adInfo;
            return this;
        }

        /**
         * The new config holds the same Bitmap, action and listener references as the builder, not
         * copies.
         */
        public AdStyleNotiConfig build() {
            return new AdStyleNotiConfig(this);
        }
    }

    /**
     * Action Class 其中的字段将被直接用于通知栏的显示
     */
    public static class AdNotificationAction {
        public int[] iconIds;
        public int text;

        /**
         * @param index
         *            动作类型，决定图标和文字
         */
        public AdNotificationAction(int index) {
            // Index 0 and any unknown index both give the details text and icons. Each iconIds
            // pair lists the black icon first and the white one second.
            int textid = R.string.ad_style_noti_details;
            switch (index) {
                case 0:
                    iconIds = new int[] {
                            R.drawable.ad_style_noti_black_detail, R.drawable.ad_style_noti_white_detail
                    };
                    break;
                case 1:
                    textid = R.string.ad_style_noti_download;
                    iconIds = new int[] {
                            R.drawable.ad_style_noti_black_download,
                            R.drawable.ad_style_noti_white_download
                    };
                    break;
                case 2:
                    textid = R.string.ad_style_noti_see;
                    iconIds = new int[] {
                            R.drawable.ad_style_noti_black_see, R.drawable.ad_style_noti_white_see
                    };
                    break;
                case 3:
                    textid = R.string.ad_style_noti_more;
                    iconIds = new int[] {
                            R.drawable.ad_style_noti_black_more, R.drawable.ad_style_noti_white_more
                    };
                    break;
                case 4:
                    textid = R.string.ad_style_noti_search;
                    iconIds = new int[] {
                            R.drawable.ad_style_noti_black_search,
                            R.drawable.ad_style_noti_white_search
                    };
                    break;
                default:
                    iconIds = new int[] {
                            R.drawable.ad_style_noti_black_detail, R.drawable.ad_style_noti_white_detail
                    };
                    break;
            }
            this.text = textid;
        }
    }

    /**
     * This class only stores and clears the listener; it never calls onAction itself.
     */
    public interface AdNotificationListener {
        public void onAction(int actionType);
    }

}
