/*
 * Sends a spoken or typed query to the instruction service and turns the reply into an executable
 * instruction. Each request carries three form fields and a ukey header. The query is wrapped in
 * JSON with the app name and punctuation mode, then Base64-encoded. An optional access-point
 * location blob is also Base64-encoded, and the bot session is sent as plain text. The ukey header
 * holds the encrypted account id as bytes. queryInstruction hands the raw reply to its caller,
 * while queryAndInterpretInstruction first saves the returned bot session and then walks the
 * factory table in order until one yields an interpreter.
 */
package com.baidu.input.ai.presenter;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.ApInfoCollector;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.ai.instructions.CommandShowCardInstructionInterpreter;
import com.baidu.input.ai.instructions.CommonInterpreterFactory;
import com.baidu.input.ai.instructions.ContactsInstructionInterpreter;
import com.baidu.input.ai.instructions.DuChatPicInstructionInterpreter;
import com.baidu.input.ai.instructions.DuChatTextInstructionInterpreter;
import com.baidu.input.ai.instructions.GreetingsInstructionInterpreter;
import com.baidu.input.ai.instructions.IInstructionInterpreter;
import com.baidu.input.ai.instructions.OpenClipboardInstructionInterpreter;
import com.baidu.input.ai.instructions.OpenSkyHandwritingInterpreter;
import com.baidu.input.ai.instructions.ShowEmotionInterpreter;
import com.baidu.input.ai.instructions.ShowFilesInstructionInterpreter;
import com.baidu.input.ai.instructions.ShowPhotosInstructionInterpreter;
import com.baidu.input.ai.instructions.StartWithInterpreterFactory;
import com.baidu.input.ai.instructions.StockInstructionInterpreter;
import com.baidu.input.ai.instructions.SwitchARInstructionInterpreter;
import com.baidu.input.ai.instructions.SwitchCloseInstructionInterpreter;
import com.baidu.input.ai.instructions.SwitchDoutuInstructionInterpreter;
import com.baidu.input.ai.instructions.SwitchEmojiInstructionInterpreter;
import com.baidu.input.ai.instructions.SwitchKeyboardInstructionInterpreter;
import com.baidu.input.ai.instructions.SwitchKeyboardLayoutInstructionInterpreter;
import com.baidu.input.ai.instructions.SwitchOcrInstructionInterpreter;
import com.baidu.input.ai.instructions.SwitchSettingInstructionInterpreter;
import com.baidu.input.ai.instructions.SwitchVoiceInstructionInterpreter;
import com.baidu.input.ai.instructions.TranslateInstructionInterpreter;
import com.baidu.input.ai.instructions.VoiceMemoInstructionInterpreter;
import com.baidu.input.ai.instructions.VoiceMemoSendInterpreter;
import com.baidu.input.ai.instructions.VoiceMemoShowInterpreter;
import com.baidu.input.ai.instructions.WebInstructionInterpreter;
import com.baidu.input.ai.record.TimeRecords;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.emotion.base.BasePresenter;
import com.baidu.input.ime.voicerecognize.controller.BasicVoiceLogicController;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.Global;
import com.baidu.util.Base64Encoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the factory table, so one instance can serve repeated queries; start()
 * has nothing to set up.
 */
public class InstructionPresenter implements BasePresenter {

    /**
     * Ordered lookup table: interpretInstruction asks each factory in turn and stops at the first
     * that returns an interpreter, so an earlier entry takes precedence over any later one that
     * would also accept the same reply. Each CommonInterpreterFactory pairs an instruction key
     * with an interpreter constructor and a numeric argument. Several keys share one constructor,
     * such as the two keyboard layout keys, the five OCR keys and the eleven voice keys. The
     * StartWithInterpreterFactory given "CLOSE_" sits last, so it is only consulted when no
     * earlier entry produced an interpreter.
     */
    private IInstructionInterpreter.Factory[] interpreterFactories = new IInstructionInterpreter.Factory[]{
            // 查询天气
            new CommonInterpreterFactory("SEARCH_WEATHER",
                    CommandShowCardInstructionInterpreter::new, 1),
            // 查找文档
            new CommonInterpreterFactory("FIND_FILE",
                    ShowFilesInstructionInterpreter::new, 1),
            // 查找图片
            new CommonInterpreterFactory("FIND_PHOTOS",
                    ShowPhotosInstructionInterpreter::new, 1),
            // 打开剪贴板
            new CommonInterpreterFactory("OPEN_CLIPBOARD",
                    OpenClipboardInstructionInterpreter::new, 1),

            // 打开设置
            new CommonInterpreterFactory("OPEN_SETTINGS",
                    SwitchSettingInstructionInterpreter::new, 4),
            // 打开键盘
            new CommonInterpreterFactory("OPEN_KEYBOARD",
                    SwitchKeyboardInstructionInterpreter::new, 4),
            // 打开9键
            new CommonInterpreterFactory("OPEN_9_KEY",
                    SwitchKeyboardLayoutInstructionInterpreter::new, 4),
            // 打开26键
            new CommonInterpreterFactory("OPEN_26_KEY",
                    SwitchKeyboardLayoutInstructionInterpreter::new, 4),
            // 打开表情键盘
            new CommonInterpreterFactory("OPEN_EXPRESSION",
                    SwitchEmojiInstructionInterpreter::new, 4),
            // OCR
            new CommonInterpreterFactory("OPEN_OCR",
                    SwitchOcrInstructionInterpreter::new, 4),
            new CommonInterpreterFactory("OPEN_OCRY",
                    SwitchOcrInstructionInterpreter::new, 4),
            new CommonInterpreterFactory("OPEN_OCRB",
                    SwitchOcrInstructionInterpreter::new, 4),
            new CommonInterpreterFactory("OPEN_OCRS",
                    SwitchOcrInstructionInterpreter::new, 4),
            new CommonInterpreterFactory("OPEN_OCRM",
                    SwitchOcrInstructionInterpreter::new, 4),
            // AR表情
            new CommonInterpreterFactory("OPEN_AR_EMOJI",
                    SwitchARInstructionInterpreter::new, 4),
            // 开启语音输入（中）
            new CommonInterpreterFactory("OPEN_CHINESE_UP",
                    SwitchVoiceInstructionInterpreter::new, 4),
            // 开启语音输入（粤语）
            new CommonInterpreterFactory("OPEN_CANTONESE_UP",
                    SwitchVoiceInstructionInterpreter::new, 4),
            // 开启语音输入（英语）
            new CommonInterpreterFactory("OPEN_ENGLISH_UP",
                    SwitchVoiceInstructionInterpreter::new, 4),
            // 开启语音翻译（中译英）
            new CommonInterpreterFactory("OPEN_CHINESE_TO_ENGLISH",
                    SwitchVoiceInstructionInterpreter::new, 4),
            // 开启语音翻译（中译日）
            new CommonInterpreterFactory("OPEN_CHINESE_TO_JANPANESE",
                    SwitchVoiceInstructionInterpreter::new, 4),
            // 开启语音翻译（中译韩）
            new CommonInterpreterFactory("OPEN_CHINESE_TO_KOREAN",
                    SwitchVoiceInstructionInterpreter::new, 4),
            // 开启语音翻译（英译中）
            new CommonInterpreterFactory("OPEN_ENGLISH_TO_CHINESE",
                    SwitchVoiceInstructionInterpreter::new, 4),
            // 开启语音翻译（日译中）
            new CommonInterpreterFactory("OPEN_JAPANESE_TO_CHINESE",
                    SwitchVoiceInstructionInterpreter::new, 4),
            // 开启语音翻译（韩译中）
            new CommonInterpreterFactory("OPEN_KOREAN_TO_CHINESE",
                    SwitchVoiceInstructionInterpreter::new, 4),
            // 开启中英语音
            new CommonInterpreterFactory("OPEN_ENCN",
                    SwitchVoiceInstructionInterpreter::new, 4),
            // 开启地方话模式
            new CommonInterpreterFactory("OPEN_DIALECT",
                    SwitchVoiceInstructionInterpreter::new, 4),
            // 打开斗图模式
            new CommonInterpreterFactory("OPEN_DOUTU",
                    SwitchDoutuInstructionInterpreter::new, 4),

            // 对话斗图，针对文本
            new CommonInterpreterFactory("DU_CHAT",
                    DuChatTextInstructionInterpreter::new, 2),
            new CommonInterpreterFactory("DU_CHAT_REPEAT",
                    DuChatTextInstructionInterpreter::new, 2),
            // 对话斗图，图片
            new CommonInterpreterFactory("DU_CHAT_PIC",
                    DuChatPicInstructionInterpreter::new, 2),

            // 查找联系人
            new CommonInterpreterFactory("FIND_NUMBER",
                    ContactsInstructionInterpreter::new, 1),
            // 语音速记
            new CommonInterpreterFactory("CREATE_MEMO",
                    VoiceMemoInstructionInterpreter::new, 4),
            // 翻译
            new CommonInterpreterFactory("TRANSLATION",
                    TranslateInstructionInterpreter::new, 1),
            // 查看祝福语
            new CommonInterpreterFactory("SEARCH_GREETINGS",
                    GreetingsInstructionInterpreter::new, 1),
            // 速记列表
            new CommonInterpreterFactory("OPEN_MEMO",
                    VoiceMemoShowInterpreter::new, 1),
            // 股票
            new CommonInterpreterFactory("SEARCH_STOCK",
                    StockInstructionInterpreter::new, 1),
            // 发送速记内容
            new CommonInterpreterFactory("SEND_MEMO",
                    VoiceMemoSendInterpreter::new, 2),
            // 网页搜索
            new CommonInterpreterFactory("SEARCH_WEB",
                    WebInstructionInterpreter::new, 1),
            // 搜索表情
            new CommonInterpreterFactory("SEARCH_EXPRESSION",
                    ShowEmotionInterpreter::new, 1),
            // 手写输入
            new CommonInterpreterFactory("OPEN_HANDWRITE",
                    OpenSkyHandwritingInterpreter::new, 4),

            // 关闭
            new StartWithInterpreterFactory("CLOSE_",
                    SwitchCloseInstructionInterpreter::new, 4)
    };

    @Override
    public void start() {

    }

    /**
     * 处理指令
     */
    private IInstructionInterpreter.Instruction interpretInstruction(String query, InstructionBean bean) {
        // Returns null when no factory produces an interpreter; once one does, its getInstruction
        // result is returned as is, even if null, and later factories are not tried.
        IInstructionInterpreter.Instruction instruction = null;
        for (IInstructionInterpreter.Factory factory : interpreterFactories) {
            IInstructionInterpreter interpreter = factory.create(query, bean);
            if (interpreter != null) {
                instruction = interpreter.getInstruction();
                break;
            }
        }
        return instruction;
    }

    /**
     * 上下文
     */
    private Context getContext() {
        // The application context, rather than a window's, is what getLocation uses to build
        // ApInfoCollector.
        return Global.getContext().getApplicationContext();
    }

    /**
     * Builds the same request as queryAndInterpretInstruction, but neither stores the bot session
     * nor interprets the reply; success and failure from the transport go straight to the caller's
     * callback.
     */
    public ISubscription queryInstruction(String query, String appName, String botSession,
                                          Callback<BaseBean<InstructionBean>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("ai_query", encodeQueryParams(query, appName));
        params.put("ai_position", getLocation(getContext()));
        // A null session is sent as an empty field rather than omitted, so the request always
        // contains bot_session.
        params.put("bot_session", botSession != null ? botSession : "");

        // The name and value arrays line up index by index with headerBytes; the byte payload is
        // null when getAccountKeyBytes failed.
        String[] headerNames = new String[]{"ukey"};
        String[] headerValues = new String[]{"ukey"};
        byte[][] headerBytes = new byte[][]{getAccountKeyBytes()};
        return APIWrapper.postInstruction(params, headerNames, headerValues, headerBytes).subscribe(callback);
    }

    /**
     * Full round trip: request, then on success interpret the reply locally and report one
     * Instruction. Failures reach callback from three sources: the transport's own error code, -1
     * when the reply or its data is null, and -2 when the factory walk returned no instruction.
     */
    public ISubscription queryAndInterpretInstruction(final String query, String appName, String botSession, final Callback<IInstructionInterpreter.Instruction> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("ai_query", encodeQueryParams(query, appName));
        params.put("ai_position", getLocation(getContext()));
        params.put("bot_session", botSession != null ? botSession : "");

        String[] headerNames = new String[]{"ukey"};
        String[] headerValues = new String[]{"ukey"};
        byte[][] headerBytes = new byte[][]{getAccountKeyBytes()};
        return APIWrapper.postInstruction(params, headerNames, headerValues, headerBytes).subscribe(new Callback<BaseBean<InstructionBean>>() {
            @Override
            public void onSuc(BaseBean<InstructionBean> t) {
                handleResponse(t);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                callback.onFail(errorCode, msg);
            }

            public void handleResponse(BaseBean<InstructionBean> t) {
                // Two timing marks bracket interpretation, one when the reply arrives and one
                // after the factory walk.
                TimeRecords.appendTimeLog("返回指令");

                if (t != null && t.data != null) {
                    // The session returned by the server is saved into Global.emptyString before
                    // interpreting, so it is kept even when interpretation then fails with -2.
                    Global.emptyString = t.data.getBotSession();
                    // The caller's original query string, not anything echoed by the server, is
                    // what the factories receive alongside the reply data.
                    IInstructionInterpreter.Instruction instruction = interpretInstruction(query, t.data);
                    TimeRecords.appendTimeLog("解析结束");

                    if (instruction == null) {
                        callback.onFail(-2, "interpret error");
                    } else {
                        callback.onSuc(instruction);
                    }
                } else {
                    callback.onFail(-1, "network error");
                }
            }
        });
    }

    /**
     * Yields an empty string unless a context, Global.geoInforManager and coarse-location
     * permission are all present. The payload is encoded twice. The collector's text is
     * Base64-encoded and placed under the key apinfo in a JSON object, and that JSON text is
     * Base64-encoded again. A null collector result becomes an empty apinfo value.
     */
    private String getLocation(Context context) {
        String location = "";
        if (context != null && Global.geoInforManager != null
                && PermissionUtils.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            String apinfo = "";
            // Any exception while collecting or encoding leaves location empty, because location
            // is assigned only as the last step.
            try {
                apinfo = new ApInfoCollector(context).getApInfo();
                if (apinfo != null) {
                    apinfo = Base64Encoder.B64Encode(apinfo, "UTF-8");
                } else {
                    apinfo = "";
                }
                JSONObject json = new JSONObject();
                json.put("apinfo", apinfo);
                String encodedStr = json.toString();
                if (encodedStr != null) {
                    location = Base64Encoder.B64Encode(encodedStr, "UTF-8");
                } else {
                    location = "";
                }
            } catch (Exception e) {
            }
        }
        return location;
    }

    /**
     * Returns an empty string for a null or empty query; otherwise returns the Base64 of a JSON
     * object holding app_name, query and the current punctuation mode under voice_mode.
     */
    private String encodeQueryParams(String query, String appName) {
        String data = "";
        if (!TextUtils.isEmpty(query)) {
            String encodeStr = null;
            try {
                JSONObject params = new JSONObject();
                params.put("app_name", appName);
                params.put("query", query);
                params.put("voice_mode", BasicVoiceLogicController.getPunctuationMode());
                encodeStr = params.toString();
            } catch (JSONException e) {
            }
            // A JSONException leaves encodeStr null, so the field falls back to the empty string
            // instead of failing the request.
            if (encodeStr != null) {
                data = Base64Encoder.B64Encode(encodeStr, "UTF-8");
            }
        }
        return data;
    }

    /**
     * Returns the encrypted uid as bytes in the platform default charset. Any exception during the
     * lookup, including a null manager or uid, yields null instead.
     */
    protected byte[] getAccountKeyBytes() {
        byte[] ukeyBytes = null;
        try {
            ukeyBytes = AccountManagerFactory.getManager().getEncryptedUid().getBytes();
        } catch (Exception e) {
        }
        return ukeyBytes;
    }
}
