/*
 * Loads a panel's patch rule file and turns its sections into PatchRule and KeyRule objects,
 * keeping offset entries on the side. getRules drives parseIni, which calls onSectionBegin for
 * each section and onIntValue for each field, and currentIndex tracks the rule receiving fields.
 * Key rule counts and the offset count are read from the rules section, so key and offset sections
 * only count once those fields have been read. Panel 0 rules are cached and its offset params are
 * handed to resFetcher; other panels are reparsed on every call.
 */
package com.baidu.input.ime.params.patch;

import com.baidu.input.ime.params.AbsIniLoader;
import com.baidu.input.ime.params.IParameterConstant;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.OffsetParam;
import com.baidu.input.ime.params.RelativeOffsetParam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeymapRuleLoader extends AbsIniLoader implements IParameterConstant {
  private final String basePath;
  private final ResFetcherImpl resFetcher;

  /**
   * Set once panel 0 has been parsed; after that getRules(0) returns the cached list without
   * reading the file.
   */
  private boolean mInitialized;
  private List<PatchRule> rules;
  /**
   * Index in rules of the rule receiving fields; -1 until a rule section begins.
   */
  private int currentIndex;
  /**
   * Key rule sections still accepted; -1 once exhausted, so the fields of extra sections are
   * dropped.
   */
  private int keyRuleCount;
  private int altKeyRuleCount;
  private int offsetCount;
  private OffsetParam[] offsetParams;
  private byte panelType;

  public KeymapRuleLoader(String basePath, ResFetcherImpl resFetcher) {
    mInitialized = false;
    currentIndex = -1;
    skinType = getSkinType();
    this.basePath = basePath;
    this.resFetcher = resFetcher;
  }

  public List<PatchRule> getRules(byte panelType) {
    if (mInitialized && panelType == 0) {
      return rules;
    }
    this.panelType = panelType;
    String path = KeymapLoader.resolveSkinPath(skinType, basePath, panelType);
    fileData = loadFile(skinType, path, (byte) 3);
    if (fileData == null) {
      return null;
    }
    List<PatchRule> cachedRules = rules;
    // Cleared so parseIni builds a fresh list rather than appending to the cached one.
    rules = null;
    parseIni(fileData, true);
    if (rules != null) {
      Iterator<PatchRule> iter = rules.iterator();
      while (iter.hasNext()) {
        PatchRule rule = iter.next();
        // Rules whose modify type is still null after parsing are removed.
        if (rule.getModifyType() == null) {
          iter.remove();
        }
      }
    }
    fileData = null;
    List<PatchRule> result = rules;
    if (this.panelType == 0) {
      resFetcher.setOffsetParams(offsetParams);
      mInitialized = true;
    } else {
      // Non-zero panels keep no rules; any cached panel-0 rules are put back.
      rules = cachedRules;
    }
    return result;
  }

  @Override
  protected void onSectionBegin(int target) {
    switch (target) {
      case 5259598: // rules section
        if (rules == null) {
          rules = new ArrayList<PatchRule>();
        }

        rules.add(new PatchRule(target));
        currentIndex = rules.size() - 1;
        break;
      case 4932953: // key rule section
        if (rules == null) {
          rules = new ArrayList<PatchRule>();
        }

        // With no count left, -1 marks the section as ignored: no rule is added and currentIndex
        // still points at the previous rule, which is why onIntValue checks the sign. Example: a
        // count of 2 accepts two sections and the third sets -1.
        if (keyRuleCount <= 0) {
          keyRuleCount = -1;
          return;
        }
        rules.add(new KeyRule(target));
        currentIndex = rules.size() - 1;
        keyRuleCount -= 1;
        break;
      case 5523792: // alternative key rule section
        if (rules == null) {
          rules = new ArrayList<PatchRule>();
        }
        if (altKeyRuleCount <= 0) {
          altKeyRuleCount = -1;
          return;
        }
        rules.add(new KeyRule(target));
        currentIndex = rules.size() - 1;
        altKeyRuleCount -= 1;
        break;
    }
  }

  @Override
  protected void onIntValue(int target, int field, int fieldValue) {
    switch (target) {
      case 5259598:
        switch (field) {
          case 44:
            altKeyRuleCount = parseIntValue(fieldValue);
            break;
          case 12:
            keyRuleCount = parseIntValue(fieldValue);
            break;
          case 40:
            if (panelType != 0) {
              return;
            }
            offsetCount = parseIntValue(fieldValue);
            // One extra entry is allocated because offsets are stored at sectionIndex, which may
            // equal offsetCount; a count of 3 gives length 4, indexes 0 to 3.
            if (offsetCount > 0) {
              offsetParams = new OffsetParam[offsetCount + 1];
            }
            break;
          default:
            // Any other field of the rules section goes to the rule being filled.
            rules.get(currentIndex).parseModifyData(resFetcher, field, valueBuffer, fieldValue);
        }
        break;
      case 5523792:
        if (altKeyRuleCount < 0) {
          return;
        }
        rules.get(currentIndex).parseModifyData(resFetcher, field, valueBuffer, fieldValue);
        break;
      case 4932953:
        if (keyRuleCount < 0) {
          return;
        }
        rules.get(currentIndex).parseModifyData(resFetcher, field, valueBuffer, fieldValue);
        break;
      case 5195334: // offset section
        if (panelType != 0) {
          return;
        }
        applyOffsetField(field, valueBuffer, fieldValue);
        break;
    }
  }

  /**
   * Field 159 reads two ints into a RelativeOffsetParam at the current sectionIndex. It is skipped
   * when no count was set or the index exceeds the count.
   */
  private void applyOffsetField(int field, byte[] buff, int fieldOffset) {
    int[] value = null;
    switch (field) {
      case 159:
        if (offsetParams != null && sectionIndex <= offsetCount) {
          value = readInts(fieldOffset, 2);
          offsetParams[sectionIndex] = new RelativeOffsetParam(value[0],
              value[1]);
        }
        break;
    }
  }
}
