package com.baidu.facemoji.subtype;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;

/**
 * Reads the subtypes that the input method declares (res/xml/method.xml), each under its locale.
 */
class SubtypeParser {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context mContext;

    SubtypeParser(Context context) {
        mContext = context;
    }

    void parseSubtypeProfile(Map<String, Subtype> localeSubtypeMap) {
        int resId = mContext.getResources().getIdentifier("method", "xml", mContext.getPackageName());
        try (XmlResourceParser parser = mContext.getResources().getXml(resId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"subtype".equals(parser.getName())) {
                    continue;
                }
                String locale = parser.getAttributeValue(ANDROID_NS, "imeSubtypeLocale");
                Subtype subtype = new Subtype(locale,
                        parser.getAttributeValue(ANDROID_NS, "imeSubtypeMode"),
                        parser.getAttributeValue(ANDROID_NS, "imeSubtypeExtraValue"),
                        parser.getAttributeBooleanValue(ANDROID_NS, "isAuxiliary", false),
                        parser.getAttributeBooleanValue(ANDROID_NS, "overridesImplicitlyEnabledSubtype", false),
                        parser.getAttributeIntValue(ANDROID_NS, "subtypeId", 0));
                localeSubtypeMap.put(locale, subtype);
            }
        } catch (Exception e) {
            throw new IllegalStateException("input method subtypes", e);
        }
    }
}
