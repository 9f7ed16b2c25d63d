/*
 * Turns the calendar part of a smart-reply JSON result into at most one tappable entry. The entry
 * either opens a calendar app at a time or opens the event editor prefilled with title, times and
 * repeat rule. parseCalendar reads "intent" and "object", fills the content, and keeps it only if
 * some activity resolves the intent its onClick would launch. A "view" intent or an unknown one
 * gives an empty list.
 */
package com.baidu.input.ime.smartreply;

import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SmartReplyCalendarContent extends SmartReplyIntentContent {

    private String eventTitle;
    private SmartReplyResult.DateTimeRange dateRange;
    private SmartReplyResult.DateTime dateTime;
    private SmartReplyResult.RepeatTime repeatRule;

    private static String[] EVENT_PROJECTION = new String[]{"event_id"};
    private static String[] CALENDAR_PERMISSIONS = PermissionManager.getInstance().getPermissionsForCode(32);

    /**
     * Private, so instances come only from parseCalendar.
     */
    private SmartReplyCalendarContent() {
        // no op
    }

    @Override
    public String getType() {
        // Combines domain and intent, e.g. "calendar_show_entrance".
        return "calendar_" + intent;
    }

    /**
     * Builds the calendar content URI with "time" and the millis appended. Without a parsed time
     * it uses the current time.
     */
    private Intent buildViewIntent() {
        long millis = (dateTime == null ? System.currentTimeMillis() : dateTime.getTime());

        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, millis);
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setData(builder.build());
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return view;
    }

    /**
     * A range supplies both start and end, a single time supplies start with end 0, and neither
     * leaves both at 0. The title doubles as the description, and the RRULE extra is added only
     * when repeat text exists.
     */
    private Intent buildInsertIntent() {
        long start = 0;
        long end = 0;
        if (dateRange != null) {
            start = dateRange.getStart().getTime();
            end = dateRange.getEnd().getTime();
        } else if (dateTime != null) {
            start = dateTime.getTime();
            end = 0;
        }
        Intent insert = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        if (eventTitle != null) {
            insert.putExtra(CalendarContract.Events.TITLE, eventTitle)
                    .putExtra(CalendarContract.Events.DESCRIPTION, eventTitle);
        }
        if (repeatRule != null && repeatRule.getRepeatText() != null) {
            insert.putExtra(CalendarContract.Events.RRULE, repeatRule.getRepeatText());
        }
        return insert;
    }

    private void launchInsert() {
        Intent insert = buildInsertIntent();
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        insert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Global.getAppContext().startActivity(insert);
    }

    private void launchView() {
        Intent view = buildViewIntent();
        Global.getAppContext().startActivity(view);
    }

    // parse
    static List<ISmartReplyContent> parseCalendar(JSONObject root) {
        // Returns null when intent is empty or object is missing; otherwise it returns a list with
        // zero or one entry.
        List<ISmartReplyContent> ret = null;
        String intent = root.optString("intent");
        if (TextUtils.isEmpty(intent)) {
            return null;
        }
        JSONObject object = root.optJSONObject("object");
        if (object == null) {
            return null;
        }
        SmartReplyCalendarContent content = new SmartReplyCalendarContent();
        content.domain = "calendar";
        content.intent = intent;
        // optString gives "" for a missing event, so after parsing eventTitle is non-null.
        content.eventTitle = object.optString("event");
        // A range or time that its constructor rejects with IllegalArgumentException is dropped
        // rather than failing the whole parse.
        if (object.has("range")) {
            try {
                content.dateRange = new SmartReplyResult.DateTimeRange(object.optJSONObject("range"));
            } catch (IllegalArgumentException e) {
                content.dateRange = null;
            }
        }
        if (object.has("time")) {
            try {
                content.dateTime = new SmartReplyResult.DateTime(object.optJSONObject("time"));
            } catch (IllegalArgumentException e) {
                content.dateTime = null;
            }
        }
        if (object.has("repeat")) {
            content.repeatRule = new SmartReplyResult.RepeatTime(object.optString("repeat"));
        }

        Resources resources = Global.getAppContext().getResources();
        ret = new ArrayList<>();
        // Only the two entrance intents produce an entry. canView and canInsert build the same
        // intents that onClick launches.
        switch (intent) {
            case "view":
                break;
            case "show_entrance":
                if (canView(content)) {
                    applyShowEntrance(resources, content);
                    ret.add(content);
                }
                break;
            case "show_create_entrance":
                if (canInsert(content)) {
                    applyCreateEntrance(resources, content);
                    ret.add(content);
                }
                break;
            default:
                break;
        }
        return ret;
    }

    private static void applyShowEntrance(Resources resources, SmartReplyCalendarContent content) {
        content.label = Global.getAppContext()
                .getString(R.string.smart_reply_calendar_show_calendar);
        content.icon = BitmapFactory.decodeResource(resources,
                R.drawable.smart_reply_show_entrance);
    }

    private static void applyCreateEntrance(Resources resources, SmartReplyCalendarContent content) {
        content.label = Global.getAppContext()
                .getString(R.string.smart_reply_calendar_create_calendar);
        content.icon = BitmapFactory.decodeResource(resources,
                R.drawable.smart_reply_show_create_entrance);
    }

    /**
     * resolveActivity returns null when no installed activity matches the intent.
     */
    private static boolean canInsert(SmartReplyCalendarContent content) {
        return content.buildInsertIntent().resolveActivity(Global.getAppContext().getPackageManager()) != null;
    }

    private static boolean canView(SmartReplyCalendarContent content) {
        return content.buildViewIntent().resolveActivity(Global.getAppContext().getPackageManager()) != null;
    }

    /**
     * Launches the view or insert intent for the entrance intents; "view" and anything else do
     * nothing.
     */
    @Override
    public void onClick() {
        switch (intent) {
            case "show_entrance":
                launchView();
                break;
            case "show_create_entrance":
                launchInsert();
                break;
            case "view":
                break;
            default:
                break;
        }
    }
}
