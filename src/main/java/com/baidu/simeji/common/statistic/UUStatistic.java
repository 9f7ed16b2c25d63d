/*
 * Builds a JSON report of configuration fields, stored referrer values and device details,
 * encrypts it and posts it to the configured URL. A caller either passes an extra string to
 * send(context, extra) or calls send(context), which reuses the extra saved in StatisticManager.
 * The work runs on CONFIG.executor, and a successful post clears the saved extra, so the
 * no-argument send has nothing to resend until a new one is stored.
 */
package com.baidu.simeji.common.statistic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.common.util.EncryptUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class UUStatistic {

    private static final String TAG_STATISTIC = "Statistic";

    private static final String KEY_TIME = "Tm";
    private static final String KEY_REFERRER = "Referrer";
    private static final String KEY_GUID = "GUID";
    private static final String KEY_GAID = "Gaid";
    private static final String KEY_PRODUCTION = "ProName";
    private static final String KEY_PACKET = "Packet";
    private static final String KEY_VERSION = "Ver";
    private static final String KEY_CHANNEL = "Cha";
    private static final String KEY_OS_VERSION = "OsVersion";
    private static final String KEY_SDK_VERSION = "SDKVersion";
    private static final String KEY_BRAND = "Brand";
    private static final String KEY_MODEL = "Model";
    private static final String KEY_LOCALE = "Locale";
    private static final String KEY_APPSFLYER_REFERRER = "AppsflyerReferrer";
    private static final String KEY_APPSFLYER_CAMPAIGN = "AppsflyerCampaign";
    private static final String KEY_PTOKEN = "ptoken";
    private static final String KEY_SCREEN = "Screen";
    private static final String KEY_Extra = "Extra";

    /**
     * Does nothing when the saved extra is empty, which is the state after a successful upload or
     * before any extra was saved.
     */
    public static void send(Context context) {
        String uuExtra = StatisticManager.getLastUuExtra(context);
        if (!TextUtils.isEmpty(uuExtra)) {
            send(context, uuExtra);
        }
    }

    /**
     * Uploads the device/user report on the configured executor.
     */
    public static boolean send(final Context context, final String extra) {
        // Throws here, before anything is queued, if StatisticManager.init was not called; the
        // true returned below only means the task was handed to the executor, not that the upload
        // worked.
        StatisticManager.checkConfig();
        StatisticManager.CONFIG.executor.execute(new Runnable() {
            @Override
            public void run() {
                sendAsync(context, extra);
            }
        });
        return true;
    }

    private static void sendAsync(final Context context, final String extra) {
        final StatisticConfig config = StatisticManager.CONFIG;
        JSONObject jsonObject = new JSONObject();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy_MM_dd_HH_mm_ss", Locale.US);
            // The time is formatted in the Asia/Shanghai zone with US digits as
            // year_month_day_hour_minute_second joined by underscores, whatever the device zone
            // is.
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            jsonObject.putOpt(KEY_TIME, dateFormat.format(new Date()));
            jsonObject.putOpt(KEY_REFERRER, StatisticManager.getReferrer(context));
            // putOpt skips a null value, so any config field left null is simply absent from the
            // report.
            jsonObject.putOpt(KEY_GUID, config.uuid);
            jsonObject.putOpt(KEY_GAID, config.gaid);
            jsonObject.putOpt(KEY_PRODUCTION, config.product);
            jsonObject.putOpt(KEY_PACKET, config.packageName);
            jsonObject.putOpt(KEY_VERSION, config.version);
            jsonObject.putOpt(KEY_CHANNEL, config.channel);
            jsonObject.putOpt(KEY_OS_VERSION, Build.VERSION.RELEASE);
            jsonObject.putOpt(KEY_SDK_VERSION, String.valueOf(Build.VERSION.SDK_INT));
            jsonObject.putOpt(KEY_BRAND, Build.BRAND);
            jsonObject.putOpt(KEY_MODEL, Build.MODEL);
            jsonObject.putOpt(KEY_LOCALE, Locale.getDefault().toString());
            jsonObject.putOpt(KEY_APPSFLYER_REFERRER, StatisticManager.getAppsflyerReferrer(context));
            jsonObject.putOpt(KEY_APPSFLYER_CAMPAIGN, StatisticManager.getAppsflyerCampaign(context));
            jsonObject.putOpt(KEY_PTOKEN, config.ptoken);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Height comes first: a portrait screen 1080 wide and 1920 high reports "1920*1080".
            jsonObject.putOpt(KEY_SCREEN, metrics.heightPixels + "*" + metrics.widthPixels);
            // An empty extra is left out of the report rather than sent as an empty field.
            if (!TextUtils.isEmpty(extra))
                jsonObject.putOpt(KEY_Extra, extra);

        } catch (JSONException e) {
            // On a JSONException the fields added before it stay in the object, and that partial
            // report is still encrypted and posted.
            e.printStackTrace();
        }

        if (config.debug) Log.d(TAG_STATISTIC, "UU string : " + jsonObject.toString());

        byte[] bytes = EncryptUtils.encryptAes(jsonObject.toString());
        // A null result from encryption means nothing is posted and the saved extra is kept.
        if (bytes != null) {
            if (NetworkUtils.postGzip(config.uuUrl, bytes)) {
                if (config.debug) Log.d(TAG_STATISTIC, "upload uu success.");
                StatisticManager.saveLastUuExtra(context, "");
            } else {
                // On a failed post the saved extra is kept, so a later send(context) retries it.
                if (config.debug) Log.d(TAG_STATISTIC, "upload uu failed.");
            }
        }
    }
}
