package com.baidu.input.ime.front.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.baidu.input.R;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * A single utils class for use in Front.
 */
public class FrontUtils {
    /**
     * -1 means not computed yet. A failed lookup caches 0, so the reflection is not retried.
     */
    private static int statusBarHeight = -1;
    /**
     * Loaded once from the first context passed in and reused afterwards. Indexes 0 to 3 are read
     * below.
     */
    private static String[] previousTimeLabels = null;

    /**
     * Public and mutable, and limitLength reads it on every call.
     */
    public static int maxTextLength = 1000;
    private static String processName = null;

    private FrontUtils() {
        // we do not want you to instantiate this class.
    }

    /**
     * Get the status bar height on specific context.
     *
     * @param context Activity or service.
     * @return The status bar height in px.
     */
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight == -1) {
            try {
                // The internal dimension id is read by reflection. Any failure gives a height of
                // 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(obj);
                statusBarHeight = (int) context.getResources().getDimension(x);
            } catch (Exception ex) {
                statusBarHeight = 0;
            }
        }
        return statusBarHeight;
    }

    /**
     * Create a dialog using resource ids.
     *
     * @param context             Context of the view.
     * @param window              The window token of the view.
     * @param icon                Icon of the dialog.
     * @param title               Resource id of the title text.
     * @param msg                 Resource id of the message text.
     * @param view                Custom view to be shown.
     * @param positive            Resource id of the positive button text.
     * @param positiveClick       Callback for the positive button.
     * @param negative            Resource id of the negative button text.
     * @param negativeClick       Callback for the negative button.
     * @return Alert dialog with specific options.
     */
    public static AlertDialog createDialogWithResIds(Context context,
                                                     IBinder window, int icon, int title, int msg, View view,
                                                     int positive, DialogInterface.OnClickListener positiveClick, int negative,
                                                     DialogInterface.OnClickListener negativeClick) {
        // -1 for title or msg means no text. Icon and button ids pass through unchanged, and there
        // -1 also means omitted.
        return createDialog(
                context, 
                window,
                icon, 
                -1 != title ? context.getString(title) : null, 
                -1 != msg ? context.getString(msg) : null, 
                view,
                positive, 
                positiveClick, 
                negative, 
                negativeClick);
    }

    /**
     * Create a dialog using parameters.
     *
     * @param context             Context of the view.
     * @param window              The window token of the view.
     * @param icon                Icon of the dialog.
     * @param title               String of the title.
     * @param msg                 String of the message.
     * @param view                Custom view to be shown.
     * @param positive            Resource id of the positive button text.
     * @param positiveClick       Callback for the positive button.
     * @param negative            Resource id of the negative button text.
     * @param negativeClick       Callback for the negative button.
     * @return Alert dialog with specific options.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog createDialog(Context context, IBinder window,
                                           int icon, CharSequence title, CharSequence msg, View view,
                                           int positive, DialogInterface.OnClickListener positiveClick, int negative,
                                           DialogInterface.OnClickListener negativeClick) {
        InputAlertDialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog = new InputAlertDialog(context,
                    InputAlertDialog.THEME_HOLO_LIGHT);
        } else {
            dialog = new InputAlertDialog(context);
        }

        if (-1 != icon) {
            dialog.setIcon(icon);
        }
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            dialog.setMessage(msg);
        }
        if (-1 != positive) {
            dialog.setPositiveButton(positive, positiveClick);
        }
        if (-1 != negative) {
            dialog.setNegativeButton(negative, negativeClick);
        }
        if (view != null) {
            dialog.setView(view);
        }
        // With a token, the dialog is attached over that window as an attached dialog. Without
        // one, the default window type is kept.
        if (null != window) {
            Window win = dialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.token = window;
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            win.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * Show a dialog that guides MIUI users to change their app settings.
     * @param context           Context of the view.
     * @param window            The window token of the view.
     * @param closeOnCancel     When true, the caller Activity is finished when
     *                          the dialog is dismissed.
     * @param isNotiGuide       Whether to show the notification guide message.
     */
    public static void showMiuiGuide(final Context context, IBinder window,
                                                          final boolean closeOnCancel, boolean isNotiGuide) {
        if (!MiuiUtils.isMiui()) {
            return;
        }

        int msg = isNotiGuide ? R.string.front_miui_guide_noti
                : R.string.front_miui_guide_other;

        DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                IntentManager.startTarget(context, (byte) 61, null);
            }
        };

        DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        if (-1 != msg) {
            AlertDialog dlg = FrontUtils.createDialogWithResIds(context, window,
                    R.drawable.icon, R.string.front_miui_title, msg, null, R.string.bt_open_now, confirm,
                    R.string.bt_open_later, dismiss);

            // The dismiss listener fires for both buttons and for cancel. With closeOnCancel set,
            // the activity finishes even after the confirm button.
            if (context instanceof Activity) {
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (closeOnCancel) {
                            ((Activity) context).finish();
                        }
                    }
                });
            }
            dlg.show();
        }
    }

    /**
     * Format a timestamp to a string relative to {@code now}. For example,
     *
     * <ul>
     * <li>Within 10 minutes: The latest 10 minutes</li>
     * <li>Within 1 hour: X mins ago</li>
     * <li>Earlier the same day: X hours ago</li>
     * <li>Yesterday: Yesterday X:XX</li>
     * <li>Earlier the same year: mm-dd X:XX</li>
     * <li>Another year or a future time: yy-mm-dd X:XX</li>
     * </ul>
     *
     * @param context Context of the view.
     * @param time    Time in milliseconds.
     * @param now     Current time in milliseconds.
     * @return A formated time string.
     */
    public static String formatRelativeTime(Context context, long time, long now) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat yearFormat = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());

        if (previousTimeLabels == null) {
            previousTimeLabels = context.getResources().getStringArray(R.array.front_list_previous_time_list);
        }
        Calendar timeNow = Calendar.getInstance();
        timeNow.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        long span = now - time;
        // A negative span means a future time, which is shown in the full year form.
        if (span < 0) {
            return yearFormat.format(timeNow.getTime());
        } else if (isSameDay(timeNow, today)) {
            // Minutes and hours are truncated: a span of 25 min 59 s gives 25, and 3 h 50 min
            // gives 3.
            if (span < 10 * 60 * 1000) {
                return previousTimeLabels[0];
            } else if (span < 60 * 60 * 1000) {
                return String.format(previousTimeLabels[1], span / (60 * 1000));
            } else {
                return String.format(previousTimeLabels[2], span / (60 * 60 * 1000));
            }
        } else {
            // Reached for any earlier calendar day. A time of 23:55 seen at 00:02 is labelled
            // yesterday, not minutes ago.
            Calendar yesterday = Calendar.getInstance();
            yesterday.setTimeInMillis(now);
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            if (isSameDay(timeNow, yesterday)) {
                // Label 3 takes the HH:mm time as its argument.
                return String.format(previousTimeLabels[3], timeFormat.format(timeNow.getTime()));
            } else if (today.get(Calendar.ERA) == timeNow.get(Calendar.ERA)
                    && today.get(Calendar.YEAR) == timeNow.get(Calendar.YEAR)) {
                return dateFormat.format(timeNow.getTime());
            } else {
                return yearFormat.format(timeNow.getTime());
            }
        }
    }

    /**
     * Tell whether two calendars represent the same date.
     *
     * @param calendar1   The first calendar.
     * @param calendar2   The second calendar.
     * @return True if the two calendars represent the same date.
     *         False otherwise.
     */
    private static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        // Compares calendar dates in the default time zone, not 24-hour spans.
        return calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA)
                && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Hides the soft keyboard. Call it somewhere in the view hierarchy that
     * belongs to the input method.
     */
    public static void hideSoft() {
        if (Global.imeService != null) {
            Global.imeService.hideSoft(true);
        }
    }

    /**
     * Whether this IME input view is shown.
     * @return true if the IME input view is shown; false otherwise.
     */
    public static boolean isInputViewShown() {
        return Global.imeService != null && Global.imeService.softKeyboardView != null
                && Global.imeService.softKeyboardView.isShown();
    }

    /**
     * Replace line breaks in the passed content with spaces.
     *
     * @param content A string.
     * @return The string after replacement. The same as the input {@code content} if no replacement
     *     is applied. The input content is returned if it is empty.
     */
    public static String filterNewline(String content) {
        // "\r\n" is replaced before "\n" so a Windows line break becomes one space, not two:
        // "a\r\nb" gives "a b". A lone "\r" is kept.
        if (!TextUtils.isEmpty(content)) {
            String replacement = " ";
            String newline = "\r\n";
            if (content.contains(newline)) {
                content = content.replace(newline, replacement);
            }
            newline = "\n";
            if (content.contains(newline)) {
                content = content.replace(newline, replacement);
            }
        }

        return content;
    }

    /**
     * Returns the parameter cut to {@link #maxTextLength} characters, or an empty string for null.
     *
     * @param content String content to check for null and length.
     * @return {@code ""} if null, otherwise {@code content} limited to {@link #maxTextLength}.
     */
    public static String limitLength(String content) {
        // Length counts UTF-16 chars. With maxTextLength at 1000, a 1500-char string keeps its
        // first 1000.
        if (content == null) {
            return "";
        } else if (content.length() > maxTextLength) {
            return content.substring(0, maxTextLength);
        }

        return content;
    }

    /**
     * Transforms Dp to Px.
     * @param value    The dp value to transform.
     * @return Px transformed from the {@code value}.
     */
    public static int dpToPx(float value) {
        // The product is truncated: 1.5 dp at density 3.0 is 4.5, giving 4 px.
        return (int) (Global.density * value);
    }

    public static void commitText(String str) {
        if (Global.imeService != null && Global.imeService.inputEventHandler != null) {
            Global.imeService.inputEventHandler.commitText(str);
        }
    }

    /**
     * Get the name of a contact specified by the phone number.
     * @param context Context of the resolver.
     * @param phoneNum The phone number of the contact account.
     * @return Contact name if found, null for miss.
     */
    @SuppressWarnings("deprecation")
    public static String getContactName(Context context, String phoneNum) {
        String contactName = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNum));
        String[] projection = new String[] {
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME
        };
        Cursor cursor = null;
        try {
            // Only the first matching row is read. The cursor is closed even if the query or read
            // throws.
            cursor = resolver.query(uri, projection, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                contactName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactName;
    }

    /**
     * Whether the device brand is Google.
     *
     * @return true if the device brand is Google.
     */
    public static boolean isGoogleBrand() {
        // Compared case-insensitively.
        return "google".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Transform Json to Map.
     * @param json The Json object.
     * @return A Map.
     */
    public static Map<String, String> jsonToMap(JSONObject json) {
        // Values are stored via toString, so nested objects become JSON text and JSONObject.NULL
        // becomes "null".
        Map<String, String> map = new HashMap<String, String>();
        Iterator<?> it = json.keys();
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            map.put(key, json.opt(key).toString());
        }
        return map;
    }

    /**
     * Transform a simple to String, with key and value and ";" as separator.
     * @param map The Map to transform.
     * @return String The transformed String.
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        // True only before the first entry, so ";" goes between pairs, never in front of the
        // first. Pair order follows the map's iteration order.
        boolean won = true;
        for (String string : map.keySet()) {
            if (!won) {
                stringBuilder.append(";");
            }
            won = false;
            stringBuilder.append(string).append(":").append(map.get(string));
        }
        return stringBuilder.toString();
    }

    /**
     * Transform a String to Map.
     * @param str The String to transform.
     * @return Map The transformed Map.
     */
    public static Map<String, String> stringToMap(String str) {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(str)) {
            // This is the inverse of mapToString only when keys and values contain no ";" or ":".
            // "a:1;b:2" gives {a=1, b=2}. "c:x:y" and "d:" are dropped because they do not split
            // into exactly two parts.
            String[] arrayStr = str.split(";");
            if (arrayStr != null) {
                for (String string : arrayStr) {
                    String[] pair= string.split(":");
                    if (2 == pair.length) {
                        map.put(pair[0], pair[1]);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Set the background of {@code view} to {@code drawable}.
     *
     * @param view      View to change background.
     * @param drawable  The new background.
     */
    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Computes the color that results from it's original alpha being scaled
     * by applying the specified scaling factor.
     *
     * @param originColor The original color with alpha.
     * @param alphaScale The scale factor to apply to the alpha.
     * @return The new color with it's alpha scaled.
     */
    public static int scaleAlpha(int originColor, float alphaScale) {
        // The mask removes sign extension from the shift. 0x80FF0000 has alpha 128, and a scale of
        // 0.5 gives 64, so 0x40FF0000. The scaled alpha is truncated.
        int alpha = (originColor >> 24) & 0xff;
        float newAlpha = alpha * alphaScale;
        return applyAlpha(originColor, (int) newAlpha);
    }

    /**
     * Sets the color opacity to the specified alpha (0-255).
     *
     * @param originColor Color to which the alpha will be applied to.
     * @param alpha The alpha to apply to the color.
     * @return Color with the alpha set to the specified value.
     */
    public static int applyAlpha(int originColor, int alpha) {
        // Only the low 8 bits of alpha are kept, so 256 becomes 0.
        return (originColor & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /**
     * Show soft input device for {@code view}.
     * @param context   Context of the caller.
     * @param view  The view which receives input.
     */
    public static void showSoftInput(Context context, View view) {
        // The keyboard is requested only if the view accepted focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hide soft input from the window {@code view} is currently in.
     *
     * @param context   Context of the caller.
     * @param view      View that receives input.
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Whether there is an activity within {@code intent}'s target package.
     * @param context The context used to get package manager.
     * @param intent  Intent that may contain class info.
     * @param pkgName The target package.
     * @return True if there is a target activity within the intent.
     */
    public static boolean hasActivityForPackage(Context context, Intent intent, String pkgName) {
        // A null context or intent, or an empty package name, gives false.
        if (intent == null || context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> li = pm.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        // Returns true only when some resolved activity belongs to pkgName.
        if (li != null && li.size() > 0) {
            for (ResolveInfo resolve : li) {
                if (null != resolve && null != resolve.activityInfo) {
                    if (pkgName.equals(resolve.activityInfo.packageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Whether there is an activity able to run the intent.
     * @param context The context used to get package manager.
     * @param intent The Intent to be checked.
     * @return Whether there is an activity able to run the intent.
     */
    public static boolean hasActivity(Context context, Intent intent) {
        boolean isInstalled = false;
        if (intent != null) {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent,
                    PackageManager.GET_ACTIVITIES);
            if (list.size() > 0) {
                isInstalled = true;
            }
        }
        return isInstalled;
    }

    /**
     * Whether the process appointed by process name is in the foreground .
     * @param context   The context to get Running Apps for query.
     * @param procName  The process name going to be checked.
     * @return true if the process is in the foreground , otherwise false .
     */
    public static boolean isAppForeground(Context context, String procName) {
        // The first process with the given name decides the result. Only IMPORTANCE_FOREGROUND
        // counts.
        ActivityManager.RunningAppProcessInfo appProcess = findProcess(context, procName);
        return appProcess != null
                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isProcessRunning(Context context, String procName) {
        return findProcess(context, procName) != null;
    }

    private static ActivityManager.RunningAppProcessInfo findProcess(Context context, String procName) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (CollectionUtil.isEmpty(appProcesses) || TextUtils.isEmpty(procName)) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (procName.equals(appProcess.processName)) {
                return appProcess;
            }
        }
        return null;
    }
}
