/*
 * Base for factories that create an interpreter only when the bean's intent equals the factory's
 * intent, ignoring case. Otherwise create returns null, and a bean with a null intent never
 * matches.
 */
package com.baidu.input.ai.instructions;

import com.baidu.input.ai.bean.InstructionBean;

abstract class BaseInterpreterFactory implements IInstructionInterpreter.Factory {
    @Override
    public final IInstructionInterpreter create(String result,
                                                InstructionBean bean) {
        return !matches(bean) ? null : createInterpreter(result, bean);
    }

    protected boolean matches(InstructionBean bean) {
        String intent = bean.getIntent();
        return intent != null &&
                intent.equalsIgnoreCase(getIntent());
    }

    protected abstract String getIntent();

    protected abstract IInstructionInterpreter createInterpreter(String result, InstructionBean bean);
}
