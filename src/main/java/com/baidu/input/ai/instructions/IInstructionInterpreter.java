/*
 * Declares the contracts that link a parsed instruction to its execution: a Factory builds an
 * interpreter from a query string and an InstructionBean, the interpreter yields an Instruction,
 * and an Instruction reports back through InsCallback.
 */
package com.baidu.input.ai.instructions;

import com.baidu.input.ai.bean.InstructionBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IInstructionInterpreter {
    Instruction getInstruction();


    /**
     * 指令工厂
     */
    interface Factory {
        IInstructionInterpreter create(String wenwen, InstructionBean instructionBean);
    }

    /**
     * 操作已经触发失败等回调
     */
    interface InsCallback {
        void onStart();

        /**
         * Takes a failure code plus a Runnable holding alternative handling, such as showing an
         * explanatory text.
         */
        void fallback(int code, Runnable fallback);
    }

    /**
     * 指令
     */
    interface Instruction {
        @Retention(RetentionPolicy.SOURCE)
        @interface TYPE {
        }

        void interpret(InsCallback callback);

        void execute();

        void release();

        @TYPE
        int getType();

    }

    /**
     * 支持的动作类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SUPPORT_ACTION {
    }
}
