/*
 * Patch rule aimed at keys: field 161 sets a checker that decides which BasicKeyParam the rule
 * matches, and the other fields become edits applied to a matching key. Checker text has the form
 * TYPE:value, where RANGE names a key class or a start-end code span and CENTER names one code.
 * Edits to the normal, pressed and disabled style lists (keys 7, 24 and 104) work on ten-slot
 * arrays created on demand, and relative positions are resolved against the last filled slot. A
 * normal-slot edit runs first and pins pressed and disabled edits that share its position to the
 * same resolved slot, restoring their positions afterwards.
 */
package com.baidu.input.ime.params.patch;

import android.util.Pair;

import com.baidu.input.ime.params.BasicKeyParam;
import com.baidu.input.ime.params.IParameterConstant;
import com.baidu.input.ime.params.IniParam;
import com.baidu.input.ime.params.KeymapLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyRule extends PatchRule<AbsPatchableIniParam> implements IParameterConstant {
  /**
   * Turns the bytes of a key selector into a checker; class checkers are built once and kept in a
   * static array shared by every KeyRule.
   */
  static class KeyCheckerParser {
    private static final String[] rangeNames = {"RANGE", "CENTER"};

    private static final String[] classNames = {"Alphabet", "Number", "Function"};

    private static IParamChecker classCheckers[] = new IParamChecker[classNames.length];

    /**
     * Splits at the first ':' within size bytes, and both halves must be non-empty, so no ':' or a
     * leading or trailing one gives null. Example: "CENTER:65" gives type "CENTER" and value "65".
     * An unknown type maps to -1, for which createChecker returns null.
     */
    public static IParamChecker<BasicKeyParam> parse(byte[] buff, int size) {
      int separatorPos = -1;
      for (int i = 0; i < size; ++i) {
        if (buff[i] == ':') {
          separatorPos = i;
          break;
        }
      }

      IParamChecker<BasicKeyParam> checker = null;
      if (separatorPos > 0 && separatorPos != size - 1) {
        String rangeTypeStr = null;
        String rangeValueStr = null;
        try {
          rangeTypeStr = new String(buff, 0, separatorPos, "UTF-8");
          rangeValueStr = new String(buff, separatorPos + 1, size - separatorPos - 1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        checker = createChecker(indexOfRange(rangeTypeStr), rangeValueStr);
      }
      return checker;
    }

    /**
     * RANGE (0) tries the class names first, then a "start-end" span inclusive at both ends;
     * CENTER (1) tests a single code. Null comes back for a null value, an unknown type, or a
     * RANGE value with no '-' or nothing after it.
     */
    private static IParamChecker<BasicKeyParam> createChecker(int rangeType, String value) {
      IParamChecker<BasicKeyParam> result = null;
      if (value == null) {
        return result;
      }
      switch (rangeType) {
        case 0: {
          boolean matched = false;
          for (int i = 0; i < classNames.length; ++i) {
            if (classNames[i].equals(value)) {
              matched = true;
              result = getClassChecker(i);
              break;
            }
          }
          if (!matched) {
            // "start-end" range of key codes
            byte[] valueStr = value.getBytes();
            int sep = 0;
            for (; sep < valueStr.length && valueStr[sep] != '-'; ++sep) {
            }
            if (sep != valueStr.length) {
              int startPos = sep + 1;
              if (startPos < valueStr.length) {
                // The first sep bytes are parsed as the start code, then the bytes after '-' are
                // shifted to the front so the same parser reads the end code from index 0.
                // Example: "65-90" has sep 2 and startPos 3, and the two bytes "90" move to index
                // 0 before being parsed with length 2.
                final int startKey = IniParam.parseCharCode(valueStr, sep);
                for (int i = 0; i < valueStr.length - startPos; ++i) {
                  valueStr[i] = valueStr[i + startPos];
                }
                final int endKey = IniParam.parseCharCode(valueStr, valueStr.length - startPos);
                result = new IParamChecker<BasicKeyParam>() {
                  @Override
                  public boolean check(BasicKeyParam target) {
                    return target.textValueId >= startKey && target.textValueId <= endKey;
                  }
                };
              }
            }
          }
        }
        break;
        case 1: {
          byte[] vBuff = value.getBytes();
          final int targetKey = IniParam.parseCharCode(vBuff, vBuff.length);
          // For these two parsed codes the checker also needs textValueId to be two higher and the
          // key's text at index 2 to equal the value string. If that string cannot be built, the
          // plain equality checker below is used instead.
          if (targetKey == 65536 || targetKey == 131072) {
            String tmp = null;
            try {
              tmp = new String(vBuff, 0, vBuff.length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            if (tmp != null) {
              final int tmpTargetKey = targetKey + 2;
              final String targetValue = tmp;
              result = new IParamChecker<BasicKeyParam>() {
                @Override
                public boolean check(BasicKeyParam target) {
                  return target.textValueId == tmpTargetKey
                        && targetValue.equals(target.getText(2));
                }
              };
              // Leaves the switch so the plain equality checker below is not built.
              break;
            }
          }
          result = new IParamChecker<BasicKeyParam>() {
            @Override
            public boolean check(BasicKeyParam target) {
              return target.textValueId == targetKey;
            }
          };
        }
        break;
        default:
      }
      return result;
    }

    /**
     * Exact, case-sensitive lookup in rangeNames; null or an unknown name gives -1.
     */
    private static int indexOfRange(String keyStr) {
      if (keyStr != null) {
        for (int i = 0; i < rangeNames.length; ++i) {
          if (rangeNames[i].equals(keyStr)) {
            return i;
          }
        }
        return -1;
      }
      return -1;
    }

    /**
     * Builds the checker for class 0 (ASCII letters), 1 (ASCII digits) or 2 (codes with bits 16 to
     * 19 all set) and caches it, so later rules reuse one instance.
     */
    private static IParamChecker getClassChecker(final int type) {
      IParamChecker result;
      if (classCheckers[type] != null) {
        return classCheckers[type];
      }
      switch (type) {
        case 0:
          result = new IParamChecker<BasicKeyParam>() {
            @Override
            public boolean check(BasicKeyParam target) {
              return (target.textValueId >= 'A' && target.textValueId <= 'Z')
                    || (target.textValueId >= 'a' && target.textValueId <= 'z');
            }
          };
          break;
        case 1:
          result = new IParamChecker<BasicKeyParam>() {
            @Override
            public boolean check(BasicKeyParam target) {
              return (target.textValueId >= '0' && target.textValueId <= '9');
            }
          };
          break;
        case 2:
          result = new IParamChecker<BasicKeyParam>() {
            @Override
            public boolean check(BasicKeyParam target) {
              // 983040 equals 0xf0000, so the mask keeps bits 16-19 and the test passes only when
              // all four are set; 0xf0041 passes, 0x10041 fails.
              return (target.textValueId & 0xf0000) == 983040;
            }
          };
          break;
        default:
          return null;
      }

      classCheckers[type] = result;
      return result;
    }
  }

  /**
   * Set from field 161 in parseModifyData; while it is null the rule matches no key.
   */
  private IParamChecker checker;

  public KeyRule(int paramTarget) {
    super(paramTarget);
    checker = null;
  }

  @Override
  public void applyModifications(AbsPatchableIniParam param, IResFetcher fetcher) {
    applyModifications((BasicKeyParam) param, fetcher);
  }

  @Override
  public boolean matches(AbsPatchableIniParam param) {
    return matches((BasicKeyParam) param);
  }

  public boolean matches(BasicKeyParam key) {
    return (checker == null ? false : checker.check(key));
  }

  /**
   * Works on a copy of modifyDataList so handled entries can be removed without changing the
   * rule's own list, which is reused for every matching key.
   */
  public void applyModifications(BasicKeyParam basicKey, IResFetcher fetcher) {
    if (modifyDataList == null) {
      return;
    }
    List<Pair<StyleModifyData, ModifyPos>> styleModifyMap = null;
    List<StyleModifyData> tmpList = new ArrayList<StyleModifyData>();
    tmpList.addAll(modifyDataList);
    // First pass: normal-style edits not flagged at-start are applied now, because their resolved
    // slot is needed to place the matching pressed and disabled edits.
    Iterator<StyleModifyData> iter = tmpList.iterator();
    while (iter.hasNext()) {
      StyleModifyData modifyData = iter.next();
      final int key = modifyData.getKey();
      if (key != 7 || modifyData.isAtStart()) {
        continue;
      }
      ModifyPos pos = modifyData.getModifyPos();
      if (pos == null) {
        continue;
      }
      StyleIndex value = (StyleIndex) modifyData.getValue();
      int stylePos = applyToNormal(basicKey, modifyData.getModifyType(), pos, value);
      if (styleModifyMap == null) {
        styleModifyMap = new ArrayList<Pair<StyleModifyData, ModifyPos>>();
      }
      // Only a slot inside the array can anchor other edits. Example: a relative INSERT at index 0
      // with all ten slots filled resolves to 10, inserts nothing, and pins nothing.
      if (stylePos >= 0 && stylePos < 10) {
        // pin the matching disabled/pressed entries to the resolved slot
        collectPairs(styleModifyMap, tmpList, 104, pos, stylePos);
        collectPairs(styleModifyMap, tmpList, 24, pos, stylePos);
      }
      // Removing the entry keeps the second pass from applying it again.
      iter.remove();
    }

    // Second pass applies the rest in list order, including at-start normal edits and pressed or
    // disabled edits now pinned to absolute slots.
    for (StyleModifyData modifyData : tmpList) {
      final int key = modifyData.getKey();
      ModifyPos pos = modifyData.getModifyPos();
      if (pos == null) {
        // An entry without a position triggers the base PatchRule handling for this key, once for
        // each such entry.
        super.applyModifications(basicKey, fetcher);
        continue;
      }
      switch (key) {
        case 7:
          applyToNormal(basicKey, modifyData.getModifyType(), pos,
              (StyleIndex) modifyData.getValue());
          break;
        case 24:
          applyToPressed(basicKey, modifyData.getModifyType(), pos,
              (StyleIndex) modifyData.getValue());
          break;
        case 104:
          applyToDisabled(basicKey, modifyData.getModifyType(), pos,
              (StyleIndex) modifyData.getValue());
          break;
      }
    }
    tmpList.clear();

    // Puts back the positions collectPairs replaced, so the shared entries keep their parsed
    // positions when the rule is applied to the next key.
    if (styleModifyMap != null) {
      for (Pair<StyleModifyData, ModifyPos> pair : styleModifyMap) {
        pair.first.setModifyPos(pair.second);
      }
    }
  }

  /**
   * Keys 161 and the style keys 7, 24 and 104 are handled here; other keys go to PatchRule's
   * parser.
   */
  @Override
  protected void parseModifyData(IResFetcher fetcher, int key, byte[] buff, int size) {
    boolean useShortModifyData = false;
    switch (key) {
      case 7:
      case 24:
      case 104:
        for (int i = 0; i < size; ++i) {
          if (StyleModifyData.isSpecialChar(buff[i])) {
            useShortModifyData = true;
            break;
          }
        }
        // Without a special char, control falls through into default and the base parser handles
        // the field.
        if (useShortModifyData) {
          StyleModifyData modifyData = StyleModifyData.parse(fetcher, key, buff, size);
          if (modifyData != null) {
            modifyDataList.add(modifyData);
          }
          break;
        }
      default:
        super.parseModifyData(fetcher, key, buff, size);
        break;
      // Field 161 only sets the checker and is never stored as modify data.
      case 161:
        checker = KeyCheckerParser.parse(buff, size);
    }
  }

  @Override
  public String toString() {
    StringBuilder value = new StringBuilder();
    value.append("KeyRule:{" + (modifyType == null ? "null" : modifyType) + ",");

    if (modifyDataList != null) {
      for (StyleModifyData modifyData : modifyDataList) {
        value.append(modifyData.toString() + ",");
      }
    }
    value.append("}");
    return value.toString();
  }

  /**
   * For each entry with subKey whose position equals modifyPos (same mode and index), records the
   * entry with its old position and swaps in an absolute position at stylePos. Example: a pressed
   * edit at relative 0, next to a normal insert resolved to slot 4, becomes absolute slot 4.
   */
  private void collectPairs(List<Pair<StyleModifyData, ModifyPos>> modifyDataCol,
      List<StyleModifyData> paramModifyDataList, int subKey, ModifyPos modifyPos, int stylePos) {
    if (paramModifyDataList != null) {
      for (int i = 0; i < paramModifyDataList.size(); ++i) {
        StyleModifyData dataModify = paramModifyDataList.get(i);

        if (dataModify.getKey() != subKey || !modifyPos.equals(dataModify.getModifyPos())) {
          continue;
        }
        modifyDataCol.add(new Pair<StyleModifyData, ModifyPos>(dataModify, dataModify
            .getModifyPos()));
        dataModify.setModifyPos(new ModifyPos((byte) 0, stylePos));
      }
    }
  }

  /**
   * Resolves pos to a slot and applies the edit, returning the slot even when it lies outside 0 to
   * 9 and nothing changed. With slots 0 to 3 filled, relative 0 means slot 3 for MODIFY or DELETE
   * and slot 4 for INSERT. With every slot empty, last is -1, and only INSERT at relative 0 lands,
   * on slot 0.
   */
  private int applyToSlots(PatchModifyType type, ModifyPos pos, StyleIndex value,
      StyleIndex[] slots) {
    int modifyPos;
    if (pos.mode == 1) {
      // relative positions count back from the last non-empty slot
      int last = 9;
      for (; last >= 0 && slots[last].getIndex() == 0; --last) {
      }
      modifyPos = last - pos.index;
      if (type == PatchModifyType.INSERT) {
        modifyPos += 1;
      }
    } else {
      modifyPos = pos.index;
    }
    switch (type) {
      case INSERT:
        if (modifyPos >= 0 && modifyPos < 10) {
          // INSERT moves slots modifyPos through 8 up by one, so whatever was in slot 9 is
          // dropped.
          for (int i = 10 - 2; i >= modifyPos; --i) {
            slots[i + 1] = slots[i];
          }
          slots[modifyPos] = value;
        }
        break;
      case DELETE:
        if (modifyPos >= 0 && modifyPos < 10 && slots != null) {
          // DELETE empties the existing slot object in place rather than replacing it.
          slots[modifyPos].setEmpty();
        }
        break;
      case MODIFY:
        if (modifyPos >= 0 && modifyPos < 10 && slots != null) {
          slots[modifyPos] = value;
        }
        break;
    }
    return modifyPos;
  }

  /**
   * On first use creates ten normal slots, each an index-0 StyleIndex that applyToSlots counts as
   * empty; the disabled and pressed lists below follow the same pattern.
   */
  private int applyToNormal(BasicKeyParam key, PatchModifyType type, ModifyPos modifyPos,
      StyleIndex value) {
    if (key.normalStyles == null) {
      key.normalStyles = new StyleIndex[10];
      for (int i = 0; i < 10; ++i) {
        key.normalStyles[i] = new StyleIndex(KeymapLoader.resFetcher, 0);
      }
    }
    return applyToSlots(type, modifyPos, value, key.normalStyles);
  }

  private int applyToDisabled(BasicKeyParam key, PatchModifyType type, ModifyPos modifyPos,
      StyleIndex value) {
    if (key.disabledStyles == null) {
      key.disabledStyles = new StyleIndex[10];
      for (int i = 0; i < 10; ++i) {
        key.disabledStyles[i] = new StyleIndex(KeymapLoader.resFetcher, 0);
      }
    }
    return applyToSlots(type, modifyPos, value, key.disabledStyles);
  }

  private int applyToPressed(BasicKeyParam key, PatchModifyType type, ModifyPos modifyPos,
      StyleIndex value) {
    if (key.pressedStyles == null) {
      key.pressedStyles = new StyleIndex[10];
      for (int i = 0; i < 10; ++i) {
        key.pressedStyles[i] = new StyleIndex(KeymapLoader.resFetcher, 0);
      }
    }
    return applyToSlots(type, modifyPos, value, key.pressedStyles);
  }
}
