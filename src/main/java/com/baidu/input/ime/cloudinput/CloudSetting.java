/*
 * Gathers the parameters of one cloud request. Callers set the mode, associate text, check id and
 * trigger level, and the get_ methods turn these into request fields. Several getters also read
 * the current keyboard type from Global.imeService, treating any failure there as keyboard 0. The
 * mode decides first: sug, search, card and AI reply modes fix the input type whatever the
 * keyboard.
 */
package com.baidu.input.ime.cloudinput;

import com.baidu.input.ime.ImePref;
import com.baidu.input.pub.Global;

public class CloudSetting {

  public static final byte START_TYPE_NORMAL = 0;//通用请求
  public static final byte START_TYPE_SHOW_KEYBOARD = 1;//显示键盘强请求
  public static final byte START_TYPE_SUBMIT_WORD = 2;//上屏请求
  public static final byte START_TYPE_DELETE = 4;//删除请求
  public static final byte START_TYPE_HW = 3;

  public static final byte NET_TYPE_NORMAL = 1;
  public static final byte NET_TYPE_SUG = 2;
  public static final byte NET_TYPE_CARD = 3;
  public static final byte NET_TYPE_SEARCH = 4;
  public static final byte NET_TYPE_AI_REPLY = 5;

  public static final int TRIGGER_LEVEL_NORMAL = 1;// 普通触发标识
  public static final int TRIGGER_LEVEL_FORCE = 2;// 强制触发标识

  public static final byte BEFORE_CURSOR_TEXT_COUNT = 15;// 光标前发送的字符数

  /**
   * Changes the sug input type in getRequestInputType; every value except normal gives 0x000a.
   */
  public int requsetType = START_TYPE_NORMAL;

  private final int typeZero = 0;
  private final int typeOne = 1;
  private final int typeTwo = 2;
  private final int typeZeroAlt = 0;
  private final int typeOneAlt = 1;
  private int mode;
  private int checkId;
  private String unicode;
  private int triggerLevel;
  private int cloudDelay = 0;

  public CloudSetting() {
    cloudDelay = 0;
    triggerLevel = TRIGGER_LEVEL_NORMAL;

  }

  public void setCloudDelay(int delay) {
    this.cloudDelay = delay;
  }

  /**
   * Example: a normal request on keyboard 33 with Cangjie off and layoutType 1 gives 0x0008,
   * layoutType 0 gives 0x0009, and Cangjie on gives 0x000b.
   */
  private char getRequestInputType(int keyboardId) {

    // 生成请求中的keyboardType
    char inputType = (requsetType == START_TYPE_NORMAL && keyboardId == 33)
        ? (ImePref.isCangjie ? (char) 0x000b
            : (Global.imeService.inputStat.layoutType == 1 ? (char) 0x0008 : (char) 0x0009))
        : (char) 0x000a;
    return inputType;
  }

  public char get_input_type() {   
    int keyboardType = 0;
    try {
      keyboardType = Global.imeService.inputStat.getCurrentType();
    } catch (Exception ex) {
      keyboardType = 0;
    }
    char inputType = 0;
    if (mode == CloudSetting.NET_TYPE_SUG) {
      inputType = getRequestInputType(keyboardType);
    } else if (mode == CloudSetting.NET_TYPE_SEARCH) {
      inputType = 0x66;
    } else if (mode == CloudSetting.NET_TYPE_CARD) {
      inputType = 0x07;
    } else if (mode == CloudSetting.NET_TYPE_AI_REPLY) {
      inputType = 0xca;
    } else if ((keyboardType == 36) || (keyboardType == 37)) {
      inputType = 0x0004;
    } else if (keyboardType == 33) {
      if (ImePref.isCangjie)
        inputType = 0x0003;
      else if (Global.imeService.inputStat.layoutType == 1) {
        inputType = 0x0002;
      }
    }
    return inputType;

  }

  public char get_ret_cnt() {
    // Asks for at most five results on every request.
    char maxItem = 0x0005;
    return maxItem;
  }

  public byte get_req_compress_type() {// 压缩算法
    int keyboardType = 0;
    try {
      keyboardType = Global.imeService.inputStat.getCurrentType();
    } catch (Exception ex) {
      keyboardType = 0;
    }
    // Keyboards 36 and 37 send the request uncompressed (0); every other keyboard sends 1.
    byte reqCompressType = (keyboardType == 36) || (keyboardType == 37) ? (byte) typeZeroAlt : (byte) typeOneAlt;
    return reqCompressType;
  }

  public byte get_req_encry_type() {// 加密算法
    byte reqEncryType = typeOneAlt;
    return reqEncryType;
  }

  public byte get_ret_compress_type() {// 压缩算法
    byte retCompressType = typeOneAlt;
    return retCompressType;
  }

  public byte get_ret_encry_type() {// 加密算法
    byte retEncryType = typeOneAlt;
    return retEncryType;
  }

  public byte get_hw_block_compress_type() {// 压缩算法
    int keyboardType = 0;
    try {
      keyboardType = Global.imeService.inputStat.getCurrentType();
    } catch (Exception ex) {
      keyboardType = 0;
    }
    // Block compression is 2 for keyboards 36 and 37 and 0 for the rest, the reverse pattern of
    // get_req_compress_type.
    byte reqCompressType = (keyboardType == 36) || (keyboardType == 37) ? (byte) typeTwo : (byte) typeZero;
    return reqCompressType;
  }

  public char get_input_id() {
    int editorId = 0;
    if (mode == NET_TYPE_SUG) {
      // Sug requests use the id from CloudInfo, other modes the editor's field id. It is 0 when
      // the service is absent.
      editorId = CloudInfo.getEditorId();
    } else {
      if (Global.imeService != null) {
        editorId = Global.imeService.fieldId;
      }
    }
    // The id is cut to 16 bits by the char cast.
    return (char) editorId;
  }

  public void setTriggerLevel(int level) {
    triggerLevel = level;
  }



  public int get_trigger_level() {
    return triggerLevel;
  }


  /**
   * Returns the text set by setUnicode, or null if it was never set.
   */
  public String get_lian_uni() {
    String uniWord = unicode;
    return uniWord;
  }

  public void setCheckId(int id) {
    checkId = id;

  }

  public int get_yun_input_id() {
    int inputId = 0;

    // Always sends 0.
    return inputId;
  }


  public void setCloudMode(int cloudMode) {
    mode = cloudMode;
  }

  public void setUnicode(String unicode) {
    this.unicode = unicode;
  }

  public String getUnicode() {
    return unicode;
  }

  public int get_sug_source_id() {
    // Only card mode sends an id; it reads the static SugAction.sourceId, so it reflects the most
    // recent set_int on any SugAction.
    return mode == NET_TYPE_CARD ? SugAction.sourceId : 0;

  }

  public int get_check_id() {
    return checkId;

  }

  public int getCloudMode() {
    return mode;
  }

}
