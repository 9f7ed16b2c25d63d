/*
 * Decides which editor type from an app's whitelist applies to the current input field.
 * matchWhiteList splits the packed editor value into a low-nibble action and an input class, and
 * stops early when isExcludedType rejects that combination. Otherwise matchFirstCandidate walks
 * the whitelist in array order and asks matchType whether each entry fits, and the first entry
 * that matchType returns unchanged wins. Entries 3 and 4 also need the field text to contain one
 * of four localized strings, which are read from the service resources on every call.
 */
package com.baidu.input.ime.cloudinput.whitelist;

import android.text.SpannableString;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

/**
 * 白名单  一些共同的方法
 */
public class AbsWhiteList {

    /**
     * 按输入框类型和客户端类型在白名单中查找第一个匹配的类型，无匹配返回 -1
     */
    public static int matchWhiteList(int[] whiteList, int imeType, int cloudType, CharSequence data) {
        // The four keywords are resolved on each call, so they follow whatever string resources
        // the service currently uses.
        String keyBtnSearch = Global.imeService.getString(R.string.bt_search);
        String keyBtnKeypoint = Global.imeService.getString(R.string.keypoint);
        String keyBtnInput = Global.imeService.getString(R.string.input);
        String keyWebSearch = Global.imeService.getString(R.string.front_type_weburl);

        String[] keyList = {keyBtnSearch, keyBtnKeypoint, keyBtnInput, keyWebSearch};

        int result = -1;
        // Bits 0–3 carry the action value and bits 4–11 the input class; for example 0x000000a3
        // gives type 3 and inputType 160, and isExcludedType then rejects it because type is 3.
        int type = imeType & 0x0000000f;
        int inputType = imeType & 0x00000ff0;
        if (isExcludedType(inputType, type)) {
            return result;
        }

        // Only the low byte of the cloud value is kept; matchType compares it against the client
        // codes 2, 3 and 6.
        int clientType = cloudType & 0x000000ff;
        result = matchFirstCandidate(whiteList, clientType, inputType, data, keyList);
        return result;
    }
    
    public static int matchFirstCandidate(int[] whiteList, int clientType, 
            int inputType, CharSequence data, String[] keyList) {
        int result = -1;
        // Order matters: with whitelist {1,2}, clientType 3 and inputType 160, entry 1 fails on
        // inputType 160 and entry 2 is returned. An empty whitelist returns -1.
        for (int i = 0; i < whiteList.length; i++) {
            result = matchType(whiteList[i], clientType, inputType, data, keyList);
            if (result == whiteList[i]) {
                return result;
            }
        }
        return -1;
    }

    public static int matchType(int type, int clientType, int inputType, 
            CharSequence data, String[] keyList) {
        // Entries 1 and 2 also depend on clientType. The pairs 3/4, 5/6 and 7/8 return the even
        // value only for inputType 160 and the odd value otherwise. Any unlisted type value falls
        // through to -1.
        switch (type) {
            case 1:
                if ((clientType == 3 || inputType == 16) && inputType != 160) {
                    return type;
                }
                break;
            case 2:
                if (clientType == 3 && inputType == 160) {
                    return type;
                }
                break;
            case 3:
            case 4:
                String inputText = null;
                boolean containsKey = false;
                // Text held in any other CharSequence, such as a SpannableStringBuilder, leaves
                // inputText null, so entries 3 and 4 cannot match.
                if (data != null) {
                    if (data instanceof String) {
                        inputText = (String) data;
                    } else if (data instanceof SpannableString) {
                        inputText = ((SpannableString) data).toString();
                    }
                }

                // 文本中包含任一关键字时才匹配
                if (inputText != null && keyList != null) {
                    for (String key : keyList) {
                        if (inputText.contains(key)) {
                            containsKey = true;
                            break;
                        }
                    }
                }

                if (containsKey) {
                    if (inputType == 160) {
                        if (type == 4) {
                            return type;
                        }
                    } else if (type == 3) {
                        return type;
                    }
                }
                break;

            case 5:
            case 6:
                // Entries 5 and 6 match only for client codes 6 or 2, with no text check.
                if (clientType == 6 || clientType == 2) {
                    if (inputType == 160) {
                        if (type == 6) {
                            return type;
                        }
                    } else if (type == 5) {
                        return type;
                    }
                }
                break;
            case 7:
            case 8:
                if (inputType == 160) {
                    if (type == 8) {
                        return type;
                    }
                } else if (type == 7) {
                    return type;
                }
                break;
        }
        return -1;
    }

    /**
     * 判断输入框类型或动作类型是否不参与白名单匹配
     */
    protected static boolean isExcludedType(int inputType, int imeOptions) {
        // The caller passes the masked action value as imeOptions. Action 2, 3 or 4, or any of the
        // six listed input classes, ends matching before the whitelist is consulted.
        if (imeOptions == 4
                || imeOptions == 2
                || imeOptions == 3
                || inputType == 208
                || inputType == 224
                || inputType == 32
                || inputType == 128
                || inputType == 112
                || inputType == 144) {
            return true;
        }
        return false;
    }

}
