/*
 * Builds one batch of smart-reply suggestions for a request and keeps it with the request id and
 * the message it answers. The batch comes either from plain text strings or from cloud service
 * responses. The static factories fill contents in order, then copy each content whose isVisible()
 * is true into visibleContents, so the visible list is an ordered subset built once at creation.
 * Cloud responses are parsed by service type, and JSON entries are passed by their domain to the
 * matching content parser. The nested DateTime and DateTimeRange types turn JSON date and time
 * fields into epoch milliseconds and reject incomplete or unparseable input with
 * IllegalArgumentException.
 */
package com.baidu.input.ime.smartreply;

import android.text.TextUtils;

import com.baidu.input.ime.cloudinput.CloudOutputService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartReplyResult {

    private int requestId;
    private String message;
    /**
     * Every parsed content, visible or not; release() resets all of these.
     */
    private List<ISmartReplyContent> contents = new ArrayList<>();
    /**
     * Subset of contents whose isVisible() was true at creation time; it is not recomputed if
     * visibility changes later.
     */
    private List<ISmartReplyContent> visibleContents = new ArrayList<>();
    /**
     * Non-empty expression keys from the cloud services, in service order; stays empty for results
     * built from texts.
     */
    private List<String> expressionKeys = new ArrayList<>();

    /**
     * Private so instances only come from the factories, which fill both content lists together.
     */
    private SmartReplyResult() {
    }

    /*
     * 返回表情key
     */
    public List<String> getExpressionKeys() {
        return expressionKeys;
    }

    boolean isContentsEmpty() {
        return contents.isEmpty();
    }

    boolean isVisibleContentsEmpty() {
        return visibleContents.isEmpty();
    }

    List<ISmartReplyContent> getVisibleContents() {
        return visibleContents;
    }

    List<ISmartReplyContent> getContents() {
        return contents;
    }

    /**
     * Resets every content, including ones left out of visibleContents.
     */
    public void release() {
        for (ISmartReplyContent content : contents) {
            content.reset();
        }
    }

    /**
     * Returns null for a null or empty array. Otherwise each text becomes a normal content tagged
     * with the given domain, in array order.
     */
    static SmartReplyResult fromTexts(int requestId, String[] texts, String domain, String message) {
        if (texts == null || texts.length == 0) {
            return null;
        }
        SmartReplyResult result = new SmartReplyResult();
        result.requestId = requestId;
        result.message = message;
        for (String word : texts) {
            SmartReplyNormalContent content = new SmartReplyNormalContent(word, domain);
            result.contents.add(content);
        }
        for (ISmartReplyContent content : result.contents) {
            if (content.isVisible()) {
                result.visibleContents.add(content);
            }
        }
        return result;
    }

    /**
     * Returns null for null or empty input. Contents from all services are joined in service
     * order, e.g. two services yielding 1 and 3 contents give 4 contents, with the first service's
     * content first.
     */
    static SmartReplyResult fromCloudServices(
            int requestId, CloudOutputService[] cloudServices, String message) {
        if (cloudServices == null || cloudServices.length == 0) {
            return null;
        }
        SmartReplyResult result = new SmartReplyResult();
        result.requestId = requestId;
        result.message = message;
        for (CloudOutputService service : cloudServices) {
            result.contents.addAll(parseContents(service));
            if (!TextUtils.isEmpty(service.expressionKey)) {
                result.expressionKeys.add(service.expressionKey);
            }
        }
        for (ISmartReplyContent content : result.contents) {
            if (content.isVisible()) {
                result.visibleContents.add(content);
            }
        }
        return result;
    }

    /**
     * Never returns null: a type not handled below gives an empty list.
     */
    private static List<ISmartReplyContent> parseContents(CloudOutputService service) {
        List<ISmartReplyContent> contents = new ArrayList<>();
        // Type 101 wraps service.word as a normal content with the domain "normal".
        if (service.type == 101) {
            contents.add(new SmartReplyNormalContent(service.word, "normal"));
        } else if (service.type == 103) {
            // A null from the emoji factory drops the entry.
            SmartReplyEmojiContent emojiContent = SmartReplyEmojiContent.fromEmojiKey(service.word);
            if (emojiContent != null) {
                contents.add(emojiContent);
            }
        } else if (service.type == 102) {
            // Type 102 holds a JSON object whose "result" array lists entries, each sent by its
            // "domain" string to a parser. Any exception, such as malformed JSON or a null array
            // element, ends parsing but keeps the entries already added.
            try {
                JSONObject dataObject = new JSONObject(service.data);
                JSONArray entryArray = dataObject.optJSONArray("result");
                for (int i = 0; entryArray != null && i < entryArray.length(); i++) {
                    JSONObject entryObject = entryArray.optJSONObject(i);
                    String domain = entryObject.optString("domain");
                    if (TextUtils.isEmpty(domain)) {
                        continue;
                    }
                    List<ISmartReplyContent> contentList = null;
                    switch (domain) {
                        case "contacts":
                            contentList = SmartReplyContactContent.parseContacts(entryObject);
                            break;
                        case "calendar":
                            contentList = SmartReplyCalendarContent.parseCalendar(entryObject);
                            break;
                        case "album":
                            contentList = SmartReplyImageContent.parseImageEntries(entryObject);
                            break;
                        case "email":
                            contentList = SmartReplyEmailContent.parseEmailEntries(entryObject);
                            break;
                        case "information":
                            contentList = SmartReplyInformationContent
                                    .parseInformationEntries(entryObject);
                            break;
                        case "map":
                            contentList = SmartReplyLBSContent.parseFromJson(entryObject);
                            break;
                        case "weather":
                            contentList = SmartReplyWeatherContent.parseWeatherContents(entryObject);
                            break;
                    }
                    // contentList stays null for an empty or unlisted domain, or when a parser
                    // returns null, and then adds nothing.
                    if (contentList != null) {
                        contents.addAll(contentList);
                    }
                }
            } catch (Exception ignore) {
            }
        }
        return contents;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Pair of DateTimes read from the "begin" and "end" objects; both must be present and valid or
     * construction fails.
     */
    public static class DateTimeRange {
        private DateTime start;
        private DateTime end;

        public DateTimeRange(JSONObject object) throws IllegalArgumentException {
            JSONObject startObject = object.optJSONObject("begin");
            JSONObject endObject = object.optJSONObject("end");
            if (startObject == null || endObject == null) {
                throw new IllegalArgumentException(
                        "dateTimeRange should contain tag "
                                + "'start' and 'end'");
            }
            // A failure in either half is rethrown with a range-level message, so both kinds of
            // failure surface as one IllegalArgumentException.
            try {
                start = new DateTime(startObject);
                end = new DateTime(endObject);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(
                        "dateTimeRange should contain validate "
                                + "'start' and 'end'");
            }
        }

        public DateTime getStart() {
            return start;
        }

        public DateTime getEnd() {
            return end;
        }
    }

    /**
     * Single moment read from the "date" and "time" strings; construction fails unless both are
     * non-empty and parse to a non-negative epoch time.
     */
    static class DateTime {
        /**
         * Date and time are parsed as one string joined with no separator, so the day digits run
         * straight into the hour.
         */
        private static String DATE_FORMAT = "yyyy-MM-ddHH:mm:ss";
        private String date;
        private String time;
        private long timeMillis;

        public DateTime(JSONObject object) throws IllegalArgumentException {
            date = object.optString("date");
            time = object.optString("time");
            if (TextUtils.isEmpty(date) || TextUtils.isEmpty(time)) {
                throw new IllegalArgumentException(
                        "dataTime should contain tag " + "'date' and 'time'");
            }
            timeMillis = parseMillis();
            if (timeMillis < 0) {
                throw new IllegalArgumentException(
                        "dataTime should contain validate " + "'date' and 'time'");
            }
        }

        /**
         * Returns -1 on a ParseException, which the constructor rejects along with any other
         * negative value. A new SimpleDateFormat is made on each call, so no formatter is shared
         * between instances.
         */
        private long parseMillis() {
            long timeMillis = -1;
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            // The strings are read as GMT+8 wall-clock time, so the result does not depend on the
            // device time zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            try {
                Date dateObject = dateFormat.parse(date + time);
                return dateObject.getTime();
            } catch (ParseException ignore) {
            }
            return timeMillis;
        }

        public long getTime() {
            return timeMillis;
        }
    }

    /**
     * Holds the repeat text exactly as given, with no parsing.
     */
    public static class RepeatTime {
        private String repeatText;

        public RepeatTime(String text) {
            this.repeatText = text;
        }

        public String getRepeatText() {
            return repeatText;
        }
    }

}
