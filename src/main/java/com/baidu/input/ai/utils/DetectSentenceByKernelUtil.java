/*
 * Runs the input core's extraction call over a recognized sentence once for each kernel id in a
 * fixed list. Each match becomes a VoiceMemoBean tagged with its position in that list and given a
 * localized category name. The names are loaded once, in a static initializer, from the app
 * context's resources.
 */
package com.baidu.input.ai.utils;

import android.util.SparseArray;

import com.baidu.input.R;
import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 语义识别工具类
 *
 */
public class DetectSentenceByKernelUtil {
  /**
   * Keys 1 to 5 match the tag numbers given to beans, which are array positions plus one, not the
   * kernel ids sent to the core.
   */
  private static final SparseArray<String> kernelNames = new SparseArray<>();

  static {
    kernelNames.put(1, Global.getAppContext().getString(R.string.voice_memo_kernel_mobile));
    kernelNames.put(2, Global.getAppContext().getString(R.string.voice_memo_kernel_id_card));
    kernelNames.put(3, Global.getAppContext().getString(R.string.voice_memo_kernel_address));
    kernelNames.put(4, Global.getAppContext().getString(R.string.voice_memo_kernel_email));
    kernelNames.put(5, Global.getAppContext().getString(R.string.voice_memo_kernel_company_tax));
  }

  /**
   * Beans come out in kernelId order, so the first bean is the earliest listed kernel that
   * matched; recognizeRawResult must be non-null because its length is read.
   */
  public static List<VoiceMemoBean> detectKernelSentences(String recognizeRawResult) {
    // Position i gets tag i + 1, so kernel id 7 at index 1 is tagged 2 and named with the
    // voice_memo_kernel_id_card string.
    int[] kernelId = {2, 7, 10, 8, 9};
    List<VoiceMemoBean> memoBeans = new ArrayList<>();

    for (int i = 0, size = kernelId.length; i < size; i++) {
      char[] src;
      // Calls into the shared core are serialized on Global.imeCore; a null result means that
      // kernel found nothing and adds no bean.
      synchronized (Global.imeCore) {
        src = Global.imeCore.PlAutoreplyInfExtract(recognizeRawResult, recognizeRawResult.length(), kernelId[i]);
      }
      if (src != null) {
        VoiceMemoBean bean = new VoiceMemoBean();
        bean.setTagNum(i + 1);
        bean.setReplacePhrase(kernelNames.get(i + 1));
        bean.setRealSentence(new String(src));
        memoBeans.add(bean);
      }
    }

    return memoBeans;
  }

}
