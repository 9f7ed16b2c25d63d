/*
 * Base for records filled from ini sections: applyField receives each field's raw bytes, and
 * subclasses turn them into values with the static parsers here. The parsers read ASCII digits,
 * hex letters, minus signs, dots and commas straight from the byte slice, and skip or stop at
 * other bytes. The parent link only answers whether the owning element is active. releaseTargets
 * tears down animation targets that are paired with event configs.
 */
package com.baidu.input.ime.params;

import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.ime.params.anim.IAnimTarget;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.params.util.KeyValueList;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class IniParam
  implements IParameterConstant
{
  protected IIniParent parent;

  public void setParent(IIniParent parent)
  {
    this.parent = parent;
  }

  public boolean isParentActive() {
    // A missing parent counts as inactive.
    return parent != null ? parent.isActive() : false;
  }

  public abstract void applyField(int field, byte[] data, int len);

  /**
   * Stops the running targets and drops the event registrations of subscriber.
   */
  protected static void releaseTargets(KeyValueList<EventConfig, IAnimTarget> targets, IPostEvent subscriber) {
    if (targets == null) {
      return;
    }
    for (Iterator<KeyValueList<EventConfig, IAnimTarget>.Item> iterator = targets.iterator(); iterator.hasNext();) {
      KeyValueList<EventConfig, IAnimTarget>.Item item = iterator.next();
      EventConfig e = item.getKey();
      IAnimTarget t = item.getValue();
      // Each entry is handled on its own: a null or idle target is not stopped, and an event with
      // no class is not posted.
      if (t != null && t.isRunning()) {
        t.stop();
      }
      if (e != null && e.getEventClass() != null) {
        e.postSticky(subscriber);
      }
    }
  }

  /**
   * A space ends the current word only when the character before it was added to a word; a space
   * at the very start, or right after a word-ending space, is appended as a character instead. So
   * "a  b" gives {"a", " b"}, and an empty string gives null.
   */
  public String[] splitWords(String src) {
    char[] srcChars = src.toCharArray();
    int len = srcChars.length;
    String[] keywords = null;

    if (len > 0) {
      ArrayList splitList = new ArrayList();
      StringBuilder word = new StringBuilder();
      boolean blankMode = true;

      for (int i = 0; i < len; i++) {
        if ((srcChars[i] == ' ') && (!blankMode)) {
          splitList.add(word.toString());
          word = new StringBuilder();
          blankMode = true;
        }
        else {
          word.append(srcChars[i]);
          blankMode = false;
        }

      }

      if (word.length() > 0) {
        splitList.add(word.toString());
      }

      int count = splitList.size();
      if (count > 0) {
        keywords = new String[count];
        for (int i = 0; i < count; i++)
          keywords[i] = ((String)splitList.get(i));
      }
    }
    return keywords;
  }

  // Values of six digits or fewer get an opaque alpha channel.
  protected static final int parseHex(byte[] data, int len) {
    int result = 0;

    // Hex digits of either case add their value, e.g. "1A" gives 26; the first other byte stops
    // the scan, but len still decides the alpha below.
    for (byte i = 0; i < len; i = (byte)(i + 1)) {
      if ((data[i] >= 65) && (data[i] <= 70)) {
        result = (result << 4) + 9 + (data[i] & 0xF);
      } else if ((data[i] >= 97) && (data[i] <= 102)) {
        result = (result << 4) + 9 + (data[i] & 0xF);
      } else {
        if ((data[i] < 48) || (data[i] > 57)) {
          break;
        }
        result = (result << 4) + (data[i] & 0xF);
      }
    }

    // For example, "FF0000" gives 0xFFFF0000, while an eight-digit value keeps its own top byte.
    if (len <= 6) result |= 255 << 24;
    return result;
  }
  protected final int parseDecimal(byte[] data, int len) {
    int result = 0;

    // Non-digit bytes are skipped rather than ending the number, so "1-2" gives 12 and no sign is
    // kept.
    for (byte i = 0; i < len; i = (byte)(i + 1)) {
      if ((data[i] >= 48) && (data[i] <= 57)) {
        result = result * 10 + (data[i] & 0xF);
      }
    }
    return result;
  }
  public static final int parseCharCode(byte[] dataBuffer, int dataLength) {
    int result = 0;

    // A leading 'Z' in a slice longer than two bytes maps to one fixed code, a single byte is
    // returned as it is, and a digit second byte reads one or two decimal digits.
    if ((dataBuffer[0] == 90) && (dataLength > 2)) {
      result = 131072;
    } else if (dataLength == 1) {
      result = dataBuffer[0];
    } else if ((dataBuffer[1] >= 48) && (dataBuffer[1] <= 57)) {
      result = dataBuffer[1] & 0xF;
      if ((dataLength > 2) && (dataBuffer[2] >= 48) && (dataBuffer[2] <= 57)) {
        result = result * 10 + (dataBuffer[2] & 0xF);
      }

      // A leading 'B' replaces the digits with a fixed code ORed with the raw second byte, since &
      // binds tighter than |; a leading 'F' ORs a fixed code into the parsed number.
      switch (dataBuffer[0])
      {
      case 66:
        result = 720896 | dataBuffer[1] & 0xFF;
        break;
      case 70:
        result |= 983040;
      }

    }
    else {
      try
      {
        // Any other slice is decoded as UTF-8: a single character gives its code, a longer result
        // gives 65536, and a decoding failure gives 0.
        String cnChar = new String(dataBuffer, 0, dataLength, "UTF-8");

        result = cnChar.length() == 1 ? cnChar.charAt(0) : 65536;
      } catch (Exception ex) {
        result = 0;
      }
    }

    return result;
  }

  public static final int[] parseIntList(byte[] data, int length, int columnCount) {
    int index0 = 0;
    int result = 0;

    int[] values = new int[columnCount];

    // Only digits and commas count, and other bytes are ignored. With columnCount 2, "3,14,5"
    // gives {3, 14} and stops at the second comma; missing columns stay 0.
    for (int pos = 0; pos < length; pos++) {
      byte item = data[pos];

      if (((item >= 48) && (item <= 57)) || (item == 44)) {
        if (item == 44) {
          values[index0] = result;
          index0++;

          if (index0 >= columnCount) {
            return values;
          }

          result = 0; continue;
        }

        result = result * 10 + (item & 0xF);
      }

    }

    values[index0] = result;
    return values;
  }

  protected static final int[] parseSignedIntList(byte[] data, int len, int count) {
    int[] values = new int[count];
    int result = 0;
    int column = 0;
    boolean negative = false;

    for (int pos = 0; pos < len; pos++) {
      // A minus anywhere in a column negates it, before or after the digits: "-3,4" and "3-,4"
      // both give {-3, 4}.
      if (data[pos] == 45)
        negative = true;
      if (data[pos] == 44) {
        if (negative) {
          result = -result;
          negative = false;
        }
        values[column] = result;
        result = 0;
        column++;
        if (column >= count) {
          return values;
        }
      } else if ((48 <= data[pos]) && (data[pos] <= 57)) {
        result = result * 10 + data[pos] - 48;
      }
    }

    values[column] = (negative ? -result : result);
    return values;
  }

  protected static final float[] parseFloatList(byte[] data, int len, int count) {
    float[] values = new float[count];
    float raw = 0.0F;
    boolean negative = false;
    boolean hasDecimal = false;
    int decimalDigits = 0;
    int column = 0;

    for (int pos = 0; pos < len; pos++) {
      // A minus after digits in the same column, or a dot after decimal digits, ends the whole
      // scan; the column read so far is still stored.
      if (data[pos] == 45) {
        if (raw != 0.0F) {
          break;
        }
        negative = true;
      }
      if (data[pos] == 46) {
        if (decimalDigits != 0) {
          break;
        }
        hasDecimal = true;
      }
      if ((data[pos] >= 48) && (data[pos] <= 57)) {
        raw = raw * 10.0F + (data[pos] & 0xF);
        if (hasDecimal) {
          decimalDigits++;
        }
      }
      if (data[pos] == 44) {
        // Digits are gathered as one whole number and scaled down by the count of digits after the
        // dot, so "1.25,-2" gives {1.25, -2}.
        double divisor = Math.pow(10.0D, decimalDigits);
        float value = (float)(raw / divisor);
        values[column] = (negative ? 0.0F - value : value);
        column++;
        if (column >= count) {
          return values;
        }
        negative = false;
        hasDecimal = false;
        raw = 0.0F;
        decimalDigits = 0;
      }
    }

    double divisor = Math.pow(10.0D, decimalDigits);
    float value = (float)(raw / divisor);
    values[column] = (negative ? 0.0F - value : value);
    return values;
  }

  public void dispatchField(int sectionId, int index, byte[] data, int len)
  {
    // Forwards the section id as the field id.
    applyField(sectionId, data, len);
  }
}
