/*
 * Starts OCR capture on success: editor info is captured first, then OCR starts on the IME service
 * with the mode from getType, and finally the scroll guide is reset.
 */
package com.baidu.input.ai.instructions;

import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.ime.ocr.OcrHelper;
import com.baidu.input.ime.voicerecognize.ScrollGuideManager;
import com.baidu.input.pub.Global;

public class SwitchOcrInstructionInterpreter extends BaseInstructionInterpreter {

    public SwitchOcrInstructionInterpreter(String intent, InstructionBean instSpec, int position) {
        super(intent, instSpec, position);
    }

    @Override
    protected void doDefault(InsCallback callback) {
        super.doDefault(callback);
        onSuccess2(callback, () -> {
            OcrHelper.captureEditorInfo();
            // 开始OCR摄像
            OcrHelper.startOcrWithSize(Global.imeService, true, 0, getType());
            // 重置滚动引导
            ScrollGuideManager.reset();
        });
    }

    @Override
    protected int getType() {
        int ret = -1;
        // Maps the intent to an OCR mode: OPEN_OCRY gives 1, OPEN_OCRS 0, OPEN_OCRM 5, OPEN_OCRB
        // 6, and plain OPEN_OCR or any other intent -1. The intent must not be null, since a
        // switch on a null String throws NullPointerException.
        switch (instructionBean.getIntent()) {
            case "OPEN_OCR":
                break;
            case "OPEN_OCRY":
                ret = 1;
                break;
            case "OPEN_OCRS":
                ret = 0;
                break;
            case "OPEN_OCRM":
                ret = 5;
                break;
            case "OPEN_OCRB":
                ret = 6;
                break;
        }
        return ret;
    }
}
