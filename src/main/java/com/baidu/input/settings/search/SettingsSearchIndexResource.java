/*
 * Builds a settings search index by walking a fixed list of preference XML resources, turning each
 * searchable preference element into a SearchItem, and writing the items as rows of the
 * "search_index" table in one transaction. parseResource drives an XmlResourceParser and keeps
 * three pieces of state while it walks: stacks of enclosing group keys, a level counter that rises
 * inside nested PreferenceScreen tags, and ranks drawn from the static rankByLevel map. Attribute
 * values are read through styled attributes, with the framework styleable arrays and indices
 * looked up by reflection. Custom tag names are classified by building an instance of that class
 * by reflection and testing its type.
 */
package com.baidu.input.settings.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.util.Xml;

import com.baidu.input.R;
import com.baidu.input.db.SettingsSearchTablesHelperImpl;
import com.baidu.input.pref.PreferenceHandler;
import com.baidu.input.pub.Global;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParserException;

public class SettingsSearchIndexResource {
  // next rank to hand out, per preference level
  public static SparseArray<Integer> rankByLevel = new SparseArray<>();
  /**
   * parseResource skips any seed whose xmlResId equals this value.
   */
  public static int noResId = 0;

  public void buildSearchIndex(SQLiteDatabase database) {
    boolean began = false;
    try {
      // One seed per XML resource; parseResource reads only xmlResId and level from each seed, and
      // level sets the starting level for that resource's elements.
      ArrayList<SearchItem> list = new ArrayList<>();
      SearchItem uiItem = new SearchItem();
      uiItem.level = 1;
      uiItem.xmlResId = R.xml.pref_root;
      list.add(uiItem);
      uiItem = new SearchItem();
      uiItem.prefType = 1;
      uiItem.level = 2;
      uiItem.xmlResId = R.xml.pref_general;
      list.add(uiItem);
      uiItem = new SearchItem();
      uiItem.prefType = 2;
      uiItem.level = 2;
      uiItem.xmlResId = R.xml.pref_virtual;
      list.add(uiItem);
      uiItem = new SearchItem();
      uiItem.prefType = 3;
      uiItem.level = 2;
      uiItem.xmlResId = R.xml.pref_hard;
      list.add(uiItem);
      uiItem = new SearchItem();
      uiItem.prefType = 5;
      uiItem.level = 2;
      uiItem.xmlResId = R.xml.pref_ciku;
      list.add(uiItem);
      uiItem = new SearchItem();
      uiItem.prefType = 7;
      uiItem.level = 2;
      uiItem.xmlResId = R.xml.pref_advance;
      list.add(uiItem);
      uiItem = new SearchItem();
      uiItem.prefType = 16;
      uiItem.level = 2;
      uiItem.xmlResId = R.xml.pref_cloud;
      list.add(uiItem);
      uiItem = new SearchItem();
      uiItem.prefType = 9;
      uiItem.level = 2;
      uiItem.xmlResId = R.xml.pref_help;
      list.add(uiItem);
      uiItem = new SearchItem();
      uiItem.prefType = 12;
      uiItem.level = 3;
      uiItem.xmlResId = R.xml.pref_local_ciku;
      list.add(uiItem);
      uiItem = new SearchItem();
      uiItem.prefType = 11;
      uiItem.level = 3;
      uiItem.xmlResId = R.xml.pref_phrase;
      list.add(uiItem);
      uiItem = new SearchItem();
      uiItem.prefType = 15;
      uiItem.level = 3;
      uiItem.xmlResId = R.xml.pref_float;
      list.add(uiItem);
      uiItem = new SearchItem();
      uiItem.prefType = 20;
      uiItem.level = 3;
      uiItem.xmlResId = R.xml.pref_game_board;
      list.add(uiItem);
      // All resources are parsed before the transaction opens, so a malformed XML throws into the
      // catch with began still false and nothing is written.
      ArrayList<SearchItem> arrayList = new ArrayList<>();
      for (SearchItem item : list) {
        parseResource(Global.getAppContext(), item, arrayList);
      }

      // With a null database the items are still parsed and post-processed, but insertItem writes
      // nothing.
      if (database != null) {
        database.beginTransaction();
        began = true;
      }

      for (SearchItem item : arrayList) {
        // Fills in missing entries from summaries, e.g. summaryOn "On text" with a null summaryOff
        // gives entries "On text<--#->" and entryValues "1<--#->0".
        if (item.needsEntries() && item.entries == null) {
          if (!TextUtils.isEmpty(item.summaryOn) || !TextUtils.isEmpty(item.summaryOff)) {
            // check boxes: on/off summaries map to the values 1/0
            String splitString = "<--#->";
            item.entries = (item.summaryOn == null ? "" : item.summaryOn) + splitString
                + (item.summaryOff == null ? "" : item.summaryOff);
            item.entryValues = "1" + splitString + "0";
          } else if (!TextUtils.isEmpty(item.summary)) {
            item.entries = item.summary;
          }
        }

        // Each title/keyword pair writes one row from the same item object, overwriting title and
        // keyword each time; searchKeywords must be non-null and at least as long, or the
        // exception ends the whole build through the catch below.
        if (item.searchTitles != null) {
          for (int j = 0; j < item.searchTitles.length; ++j) {
            item.title = item.searchTitles[j];
            item.keyword = item.searchKeywords[j];
            insertItem(database, item);
          }
        } else {
          insertItem(database, item);
        }
      }

      if (database != null) {
        database.setTransactionSuccessful();
        // Cleared before endTransaction so the catch does not end the transaction a second time if
        // endTransaction throws.
        began = false;
        database.endTransaction();
      }
    } catch (Exception exception) {
      // Ends the transaction with the rows written so far; a failed one would also undo the
      // tables that SQLiteOpenHelper.onCreate made around this call.
      if (began) {
        database.setTransactionSuccessful();
        database.endTransaction();
      }
    }
  }

  /**
   * Uses SQLite REPLACE, so a row that conflicts with an existing one under the table's
   * constraints replaces it; a failure on one row is dropped so the loop keeps going.
   */
  public void insertItem(SQLiteDatabase database, SearchItem item) {
    if (database != null) {
      try {
        database.replaceOrThrow("search_index", null, SettingsSearchTablesHelperImpl.toContentValues(item));
      } catch (Exception ex) {

      }
    }
  }

  private void parseResource(Context context, SearchItem item, List<SearchItem> list) {
    if (item.xmlResId != noResId) {
      XmlResourceParser xrp = null;
      try {
        xrp = context.getResources().getXml(item.xmlResId);
        int event;
        // Skips to the first START_TAG (2) or END_DOCUMENT (1); at END_DOCUMENT getName is null,
        // so the check below throws.
        do {
          event = xrp.next();
        } while (event != 1 && event != 2);
        String eventName = xrp.getName();
        if (!"PreferenceScreen".equals(eventName)) {
          throw new RuntimeException(
              "XML document must start with <PreferenceScreen> tag; found" + eventName + " at " +
                  xrp.getPositionDescription());
        } else {
          // Depth of the root tag; the loop ends at the END_TAG that closes it.
          int depth = xrp.getDepth();
          AttributeSet xmlSet = Xml.asAttributeSet(xrp);
          int level = item.level;
          // The root item gets only type, title, key and summary, so its level and rank keep
          // SearchItem's defaults.
          item = new SearchItem();
          item.preferenceType = eventName;
          item.title = this.getTitle(context, xmlSet);
          item.key = this.getKey(context, xmlSet);
          if (!item.isEmpty() && this.isSearchable(context, xmlSet)) {
            item.summary = this.getSummary(context, xmlSet);
            list.add(item);
          }

          // The root key is the parent key of top-level children; a null key is stored as "".
          String currentParentKey = item.key;
          if (currentParentKey == null) {
            currentParentKey = "";
          }

          // ";"-separated chain of the enclosing group keys
          StringBuilder currentParentKeysBuilder = new StringBuilder(currentParentKey);
          Stack<String> parentKeyStack = new Stack<>();
          Stack<StringBuilder> parentKeysStack = new Stack<>();

          // The bottom entry holds the root key; each group end tag pops only what its start tag
          // pushed.
          parentKeyStack.push(currentParentKey);
          while (true) {
            event = xrp.next();
            // && binds tighter than ||, so this means END_DOCUMENT, or an END_TAG at or above the
            // root depth.
            if (event == 1 || event == 3 && xrp.getDepth() <= depth) {
              return;
            }

            // END_TAG (3) and TEXT (4) make no item; for TEXT getName is null, so neither check
            // below matches.
            if (event == 3 || event == 4) {
              // leaving a group restores the parent keys of the enclosing one
              if ("PreferenceScreen".equals(xrp.getName())) {
                // Undoes the level increment made when this nested screen's start tag was read.
                level -= 1;
              }

              if (isPreferenceGroup(xrp.getName())) {
                if (!parentKeyStack.isEmpty()) {
                  currentParentKey = parentKeyStack.pop();
                }
                if (!parentKeysStack.isEmpty()) {
                  currentParentKeysBuilder = parentKeysStack.pop();
                } else {
                  currentParentKeysBuilder = new StringBuilder();
                }
              }
              continue;
            }

            String preferenceName = xrp.getName();
            // An intent child fills the intent fields of the most recent item, its enclosing
            // preference; a parse error is dropped and leaves those fields partly set.
            if ("intent".equals(preferenceName)) {

              try {
                Intent intent = Intent
                              .parseIntent(Global.getAppContext().getResources(), xrp,
                              xmlSet);
                item.intentAction = intent.getAction();
                if (intent.getComponent() != null) {
                  item.intentTargetClass = intent.getComponent().getClassName();
                  item.intentTargetPackage = intent.getComponent().getPackageName();
                }

                item.intentData = intent.getDataString();
                item.intentDataType = intent.getType();
              } catch (Exception ex) {
                ;
              }
              continue;
            }

            item = new SearchItem();
            item.level = level;
            // Example: the first item seen at level 2 gets rank 0 and the next gets 10, counting
            // across all resources, so within a level rank follows parse order.
            Integer rank = rankByLevel.get(level);
            if (rank == null) {
              rank = 0;
            }

            item.rank = rank;
            rankByLevel.put(level, item.rank + 10);
            item.key = this.getKey(context, xmlSet);
            // Captured before the group push below, so a group's own row records its enclosing
            // group, not itself.
            item.parentKey = currentParentKey;
            item.parentKeys = currentParentKeysBuilder.toString();
            // Example: with root key "root" and a category keyed "cat", the category's children
            // get parentKey "cat" and parentKeys "root;cat".
            if (isPreferenceGroup(preferenceName)) {
              parentKeyStack.push(currentParentKey);
              parentKeysStack.push(currentParentKeysBuilder);
              // Copies the builder so the pushed one stays unchanged for the restore at the
              // group's end tag.
              currentParentKeysBuilder = new StringBuilder(currentParentKeysBuilder.toString());
              currentParentKey = item.key;
              // A null key appends the text ";null".
              currentParentKeysBuilder.append(";" + currentParentKey);
            }

            // Raised after this item's level is set, so the screen sits at the outer level and its
            // children one level deeper.
            if (preferenceName.equals("PreferenceScreen")) {
              level += 1;
            }

            item.preferenceType = preferenceName;
            item.prefType = PreferenceHandler
                            .keyToType(item.key);
            item.title = this.getTitle(context, xmlSet);
            item.rawData = this.getDefaultValue(context, xmlSet);
            // A default of "true" becomes "1" and any other non-empty default becomes "0"; dotted
            // names are tested by building the class.
            if (!TextUtils.isEmpty(item.rawData) && isCheckBoxPreference(preferenceName)) {
              item.rawData = item.rawData.equals("true") ? "1" : "0";
            }

            item.dependency = this.getDependency(context, xmlSet);

            // Exact-name test, so a custom CheckBoxPreference subclass takes the first branch even
            // though the check above treated it as a check box.
            if (!preferenceName.equals("CheckBoxPreference")) {
              item.summary = this.getSummary(context, xmlSet);
              if (isListPreference(preferenceName)) {
                item.entries = this.getListEntries(context, xmlSet);
                item.entryValues = this.getListEntryValues(context, xmlSet);
              }
            } else {
              item.summaryOn = this.getSummaryOn(context, xmlSet);
              item.summaryOff = this.getSummaryOff(context, xmlSet);
              item.summary = this.getSummary(context, xmlSet);
            }

            // Index 0 of SettingsSearch holds the search title array; when it is present, both the
            // title and keyword arrays are read.
            if (this.hasAttribute(context, xmlSet, R.styleable.SettingsSearch, 0)) {
              item.searchTitles = this.getTitleArray(context, xmlSet);
              item.searchKeywords = this.getKeyArray(context, xmlSet);
            }

            // Search entries at index 2 override any list entries read above.
            if (this.hasAttribute(context, xmlSet, R.styleable.SettingsSearch, 2)) {
              item.entries = this.getSearchEntries(context, xmlSet);
              item.entryValues = this.getSearchEntryValues(context, xmlSet);
            }

            // A non-searchable element is left out, but it has still consumed a rank and may have
            // pushed parent keys or raised the level.
            if (this.isSearchable(context, xmlSet)) {
              list.add(item);
            }
          }
        }
      } catch (XmlPullParserException ex) {
        // Parse errors become RuntimeException, which buildSearchIndex catches.
        throw new RuntimeException("Error parsing PreferenceScreen", ex);
      } catch (IOException ex) {
        throw new RuntimeException("Error parsing PreferenceScreen", ex);
      } finally {
        if (xrp != null) {
          xrp.close();
        }
      }
    }
  }

  /**
   * Undotted names other than PreferenceScreen and PreferenceCategory return false without
   * reflection; dotted names are built and tested against PreferenceGroup.
   */
  public static boolean isPreferenceGroup(String preferenceName) {
    boolean flag = false;
    if (!TextUtils.isEmpty(preferenceName)) {
      if (!"PreferenceScreen".equals(preferenceName) &&
              !"PreferenceCategory".equals(preferenceName)) {
        if (preferenceName.indexOf(".") != -1) {
          Object object = createPreference(preferenceName);
          if (object != null) {
            flag = object instanceof PreferenceGroup;
          }
        }
      } else {
        flag = true;
      }
    }
    return flag;
  }

  public static boolean isCategory(String preferenceName) {
    boolean flag = false;
    if (!TextUtils.isEmpty(preferenceName)) {
      if ("PreferenceCategory".equals(preferenceName)) {
        flag = true;
      } else if (preferenceName.indexOf(".") != -1) {
        Object object  = createPreference(preferenceName);
        if (object != null) {
          // Equivalent to being a PreferenceCategory and not a PreferenceScreen.
          flag = !(object instanceof PreferenceCategory) ||
                 object instanceof PreferenceScreen ?
                  false : true;
        }
      }
    }
    return flag;
  }

  public static boolean isCheckBoxPreference(String preferenceName) {
    boolean flag = false;
    if (!TextUtils.isEmpty(preferenceName)) {
      if ("CheckBoxPreference".equals(preferenceName)) {
        flag = true;
      } else if (preferenceName.indexOf(".") != -1) {
        Object object = createPreference(preferenceName);
        if (object != null) {
          flag = object instanceof CheckBoxPreference;
        }
      }
    }
    return flag;
  }

  /**
   * Unlike the checks above, undotted names also go through reflection, e.g. "EditTextPreference"
   * resolves to android.preference.EditTextPreference.
   */
  public static boolean isListPreference(String preferenceName) {
    boolean flag = false;
    if (!TextUtils.isEmpty(preferenceName)) {
      if (preferenceName.equals("ListPreference")) {
        flag = true;
      } else {
        Object object = createPreference(preferenceName);
        if (object != null) {
          flag = object instanceof ListPreference;
        }
      }
    }
    return flag;
  }

  /**
   * Needs a public (Context, AttributeSet) constructor; each call builds a new instance with null
   * attributes, and any failure returns null.
   */
  public static Object createPreference(String preferenceName) {
    Object object = null;
    String className = preferenceName;
    if (className.indexOf(".") == -1) {
      className = "android.preference." + preferenceName;
    }

    try {
      object = Class
               .forName(className)
               .getConstructor(Context.class, AttributeSet.class)
               .newInstance(Global.getAppContext(), null);
    } catch (Exception ex) {
      ;
    }

    return object;
  }

  /**
   * True when the attribute is present in the XML, whatever its type.
   */
  private boolean hasAttribute(Context context, AttributeSet attributeSet, int[] set, int index) {
    return context
           .obtainStyledAttributes(attributeSet, set)
           .peekValue(index) != null;
  }

  /**
   * Converts TYPE_STRING (3) to text, TYPE_INT_BOOLEAN (18) to "true" or "false", and decimal or
   * hex ints (16, 17) to decimal text, e.g. hex 0x10 gives "16"; any other type gives null.
   */
  private String getStringAttribute(Context context, AttributeSet attributeSet, int[] set, int index) {
    TypedArray typedArray = context.obtainStyledAttributes(attributeSet, set);
    TypedValue typedValue = typedArray.peekValue(index);
    String result = null;

    CharSequence charSequence;
    if (typedValue != null && typedValue.type == 3) {
      // A non-zero resourceId means the string came from a resource, so it is loaded with getText.
      if (typedValue.resourceId != 0) {
        charSequence = context.getText(typedValue.resourceId);
      } else {
        charSequence = typedValue.string;
      }
    } else if (typedValue != null && typedValue.type == 18) {
      result = typedValue.data == 0 ? "false" : "true";
      return result;
    } else if (typedValue != null &&
               (typedValue.type == 16 || typedValue.type == 17)) {
      result = "" + typedValue.data;
      return result;
    } else {
      charSequence = null;
    }

    if (charSequence != null) {
      result = charSequence.toString();
    }

    return result;
  }

  private boolean isSearchable(Context context, AttributeSet set) {
    String result = getStringAttribute(context, set, R.styleable.SettingsSearch, 4);
    // A missing or empty value counts as searchable; otherwise only the exact text "true" does, so
    // "false" and "yes" both give false.
    return TextUtils.isEmpty(result) ? true : result.equals("true");
  }

  private String[] getTitleArray(Context context, AttributeSet set) {
    return getStringArray2(context, set, R.styleable.SettingsSearch, 0);
  }

  private String[] getKeyArray(Context context, AttributeSet set) {
    return getStringArray2(context, set, R.styleable.SettingsSearch, 1);
  }

  private String getSearchEntries(Context context, AttributeSet set) {
    return getJoinedString(context, set, R.styleable.SettingsSearch, 2);
  }

  private String getSearchEntryValues(Context context, AttributeSet set) {
    return getJoinedString(context, set, R.styleable.SettingsSearch, 3);
  }

  private String getKey(Context context, AttributeSet set) {
    // If the reflected lookup fails, getStyleableValue returns null and the (Integer) unboxing
    // throws NullPointerException; the same holds for each getter below.
    int[] stylebale = (int[])getStyleableValue("Preference");
    int id = (Integer) getStyleableValue("Preference_key");
    return getStringAttribute(context, set, stylebale, id);
  }

  private String getTitle(Context context, AttributeSet set) {
    int[] stylebale = (int[])getStyleableValue("Preference");
    int id = (Integer) getStyleableValue("Preference_title");
    return getStringAttribute(context, set, stylebale, id);
  }

  private String getSummary(Context context, AttributeSet set) {
    int[] stylebale = (int[])getStyleableValue("Preference");
    int id = (Integer) getStyleableValue("Preference_summary");
    return getStringAttribute(context, set, stylebale, id);
  }

  private String getDefaultValue(Context context, AttributeSet set) {
    int[] stylebale = (int[])getStyleableValue("Preference");
    int id = (Integer) getStyleableValue("Preference_defaultValue");
    return getStringAttribute(context, set, stylebale, id);
  }

  private String getDependency(Context context, AttributeSet set) {
    int[] stylebale = (int[])getStyleableValue("Preference");
    int id = (Integer) getStyleableValue("Preference_dependency");
    return getStringAttribute(context, set, stylebale, id);
  }

  private String getSummaryOn(Context context, AttributeSet set) {
    int[] stylebale = (int[])getStyleableValue("CheckBoxPreference");
    int id = (Integer) getStyleableValue("CheckBoxPreference_summaryOn");
    return getStringAttribute(context, set, stylebale, id);
  }

  private String getSummaryOff(Context context, AttributeSet set) {
    int[] stylebale = (int[])getStyleableValue("CheckBoxPreference");
    int id = (Integer) getStyleableValue("CheckBoxPreference_summaryOff");
    return getStringAttribute(context, set, stylebale, id);
  }

  private String getListEntries(Context context, AttributeSet set) {
    int[] stylebale = (int[])getStyleableValue("ListPreference");
    int id = (Integer) getStyleableValue("ListPreference_entries");
    return getJoinedString(context, set, stylebale, id);
  }

  private String getListEntryValues(Context context, AttributeSet set) {
    int[] stylebale = (int[])getStyleableValue("ListPreference");
    int id = (Integer) getStyleableValue("ListPreference_entryValues");
    return getJoinedString(context, set, stylebale, id);
  }

  private String[] getStringArray2(Context context, AttributeSet set, int[] styleable, int index) {
    TypedArray a = context.obtainStyledAttributes(set, styleable);
    TypedValue v = a.peekValue(index);
    // Only a TYPE_REFERENCE (1) to a string-array resource is read; inline values give null.
    if (v != null && v.type == 1 && v.resourceId != 0) {
      return context.getResources().getStringArray(v.resourceId);
    } else {
      return null;
    }
  }

  // joins the string array with the "<--#->" separator
  private String getJoinedString(Context context, AttributeSet set, int[] styleable, int index) {
    // A null or empty array gives null rather than "".
    String[] strings = getStringArray2(context, set, styleable, index);
    int size = strings == null ? 0 : strings.length;
    if (size == 0) {
      return null;
    } else {
      StringBuilder builder = new StringBuilder();

      for (int i = 0; i < size; ++i) {
        builder.append(strings[i]);
        builder.append("<--#->");
      }

      // Removes the trailing separator, e.g. {"A","B"} gives "A<--#->B".
      int last = builder.lastIndexOf("<--#->");
      if (last != -1) {
        builder.replace(last, builder.length(), "");
      }

      return builder.toString();
    }
  }

  // reads a field of the framework's internal R.styleable by reflection
  private Object getStyleableValue(String preferenceName) {
    Object object = null;
    try {
      // getField finds only public fields of the nested class; any lookup failure returns null.
      Field field = Class.forName("com.android.internal.R$styleable").getField(preferenceName);
      field.setAccessible(true);
      object = field.get(null);
    } catch (Exception ex) {
      ;
    }
    return object;
  }
}
