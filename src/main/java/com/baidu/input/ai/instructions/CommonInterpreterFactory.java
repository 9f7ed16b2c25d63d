/*
 * Generic factory holding an intent string, a Supplier and a fixed actionType. Once the base class
 * matches the bean's intent, it asks the supplier for the interpreter and passes that actionType
 * along. This lets a single class register any interpreter constructor.
 */
package com.baidu.input.ai.instructions;

import com.baidu.input.ai.bean.InstructionBean;

public class CommonInterpreterFactory extends BaseInterpreterFactory {

    public interface Supplier {
        /**
         * 创建Interpreter
         *
         * @param result AI返回结果
         * @param bean   指令实体
         */
        IInstructionInterpreter create(String result, InstructionBean bean, int actionType);
    }

    private final String intent;
    private final Supplier supplier;
    private final int actionType;

    public CommonInterpreterFactory(String intent, Supplier supplier, int actionType) {
        this.intent = intent;
        this.supplier = supplier;
        this.actionType = actionType;
    }

    @Override
    protected String getIntent() {
        return intent;
    }

    @Override
    protected IInstructionInterpreter createInterpreter(String result, InstructionBean bean) {
        return supplier.create(result, bean, actionType);
    }
}
