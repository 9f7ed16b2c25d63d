/*
 * Matches instructions whose intent starts with this factory's intent, ignoring case, so one
 * factory covers a family of intents; everything else is inherited from CommonInterpreterFactory.
 */
package com.baidu.input.ai.instructions;

import com.baidu.input.ai.bean.InstructionBean;

/**
 * 专门用来处理 前缀 匹配的指令解析工厂
 */
public class StartWithInterpreterFactory extends CommonInterpreterFactory {

    public StartWithInterpreterFactory(String intent, Supplier supplier, int type) {
        super(intent, supplier, type);
    }

    @Override
    protected boolean matches(InstructionBean instructionBean) {
        String intent = instructionBean.getIntent();
        // A null intent never matches. Example: factory intent "open_ocr" matches "OPEN_OCRY".
        return intent != null && intent.toUpperCase().startsWith(getIntent().toUpperCase());
    }

}
