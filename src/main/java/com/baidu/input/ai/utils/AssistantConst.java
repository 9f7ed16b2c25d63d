/*
 * Maps an integer message type to a localized string read from the application context's
 * resources. The strings are status text for listening, recognizing, canceling, errors, network
 * problems and voice memos.
 */
package com.baidu.input.ai.utils;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

public class AssistantConst {
    /**
     * Each call looks the string up again through Global.getAppContext(), so the app context must
     * be set up before the first call. A type with no case, such as 5 or any negative value,
     * leaves the result as the empty string it starts with. Case 10 falls into default, which only
     * breaks, so its string is kept.
     */
    public static String getMessage(int type) {
        String result = "";
        switch (type) {
            case 0:
                result = Global.getAppContext().getString(R.string.ai_voice_listening);
                break;
            case 1:
                result = Global.getAppContext().getString(R.string.ast_listening_recognizing);
                break;
            case 2:
                result = Global.getAppContext().getString(R.string.ast_listening_click);
                break;
            case 3:
                result = Global.getAppContext().getString(R.string.ast_listening_canceling);
                break;
            case 4:
                result = Global.getAppContext().getString(R.string.ast_listening_error_content);
                break;
            case 6:
                result = Global.getAppContext().getString(R.string.voice_memo_prepare_create_memo);
                break;
            case 7:
                result = Global.getAppContext().getString(R.string.search_interpreter_right_no_result);
                break;
            case 8:
                result = Global.getAppContext().getString(R.string.ast_network_error);
                break;
            case 9:
                result = Global.getAppContext().getString(R.string.msg_no_voice_memo);
                break;
            case 10:
                result = Global.getAppContext().getString(R.string.ai_voice_press_listening);
            default:
                break;
        }

        return result;
    }
}
