/*
 * Gson adapter that writes dates as text in a US-locale DateFormat and reads text back through
 * three parsers in turn. Reading rejects non-primitive JSON, then tries the default-locale format,
 * then the US format, then ISO 8601, and converts the result to java.util.Date, java.sql.Timestamp
 * or java.sql.Date according to the requested type. Both DateFormat instances are kept for the
 * adapter's life and used inside a lock on localFormat.
 */
package com.baidu;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class DateTypeAdapter implements JsonDeserializer, JsonSerializer<Date> {
  private final DateFormat enUsFormat;
  private final DateFormat localFormat;

  /**
   * Raw JsonDeserializer entry point; it delegates to toDate, so the value returned is still one
   * of the three Date types.
   */
  @Override public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    return toDate(json, typeOfT, context);
  }

  /**
   * Default-style date-time formats; the second one uses the JVM's default locale.
   */
  DateTypeAdapter() {
    this(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US),
        DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT));
  }

  /**
   * The pattern should follow {@link SimpleDateFormat} and {@link DateFormat}
   */
  DateTypeAdapter(String pattern) {
    this(new SimpleDateFormat(pattern, Locale.US), new SimpleDateFormat(pattern));
  }

  public DateTypeAdapter(int dateStyle, int timeStyle) {
    this(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US),
        DateFormat.getDateTimeInstance(dateStyle, timeStyle));
  }

  /**
   * Every constructor ends here; the two formats are then shared by all later calls.
   */
  DateTypeAdapter(DateFormat enUsFormat, DateFormat localFormat) {
    this.enUsFormat = enUsFormat;
    this.localFormat = localFormat;
  }

  public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
    synchronized (localFormat) {
      String dateFormatAsString = enUsFormat.format(src);
      return new JsonPrimitive(dateFormatAsString);
    }
  }

  public Date toDate(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    // Anything but a JsonPrimitive is rejected before parsing.
    if (!(json instanceof JsonPrimitive)) {
      throw new JsonParseException("The date should be a string value");
    }
    // parseDate either returns a Date or throws, so the conversions below can call getTime without
    // a null check.
    Date date = parseDate(json);
    if (typeOfT == Date.class) {
      return date;
    } else if (typeOfT == Timestamp.class) {
      return new Timestamp(date.getTime());
    } else if (typeOfT == java.sql.Date.class) {
      return new java.sql.Date(date.getTime());
    } else {
      // Only these three exact classes are matched by identity, so any other type, including other
      // subclasses of Date, ends up here.
      throw new IllegalArgumentException(getClass() + " cannot deserialize to " + typeOfT);
    }
  }

  private Date parseDate(JsonElement json) {
    // Order matters: text the local format accepts is never tried against the US format, and only
    // text that both reject reaches the ISO 8601 parser, whose failure becomes a
    // JsonSyntaxException carrying the raw text.
    synchronized (localFormat) {
      try {
        return localFormat.parse(json.getAsString());
      } catch (ParseException ignored) {}
      try {
        return enUsFormat.parse(json.getAsString());
      } catch (ParseException ignored) {}
      try {
        return ISO8601Utils.parse(json.getAsString(), new ParsePosition(0));
      } catch (ParseException e) {
        throw new JsonSyntaxException(json.getAsString(), e);
      }
    }
  }

  /**
   * Shows the class of the local format, e.g. DateTypeAdapter(SimpleDateFormat) when built from a
   * pattern.
   */
  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(DateTypeAdapter.class.getSimpleName());
    sb.append('(').append(localFormat.getClass().getSimpleName()).append(')');
    return sb.toString();
  }
}
