/*
 * Runs one remote call and keeps the string array it returns. setCall wraps the call in a request
 * command bound to this task's callback, and start launches it and reports started at progress 0.
 * The callback stores a copy of the result and finishes the task, which succeeds only on a
 * non-empty array. stop discards the command, after which the task is no longer valid.
 */
package com.baidu.input.network.task;

import com.baidu.input.common.function.Function;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.network.INetListener;

/**
 * 远程调用任务类封装，通过请求命令执行调用并保存返回的字符串数据。
 */
public class WrapLinkerTask extends AbsReqTask {

    private String[] values;

    private IRequestCommand command;

    private INetListener netListener = new INetListener() {
        @Override
        public void toUI(int type, String[] ret) {
            // Same handling as the callback's success path: a copy is kept so later changes to ret
            // do not alter values, and type is not used.
            values = ret == null ? null : ret.clone();
            boolean success = ret != null && ret.length > 0;
            if (success) {
                notifyProgress(100);
            }
            finish(success);
        }
    };

    private Callback<String[]> callback = new Callback<String[]>() {
        @Override
        public void onSuc(String[] object) {
            handleSuccess(object);
        }

        @Override
        public void onFail(int errcode, String errmsg) {
            finish(false);
        }

        public void handleSuccess(String[] srcs) {
            values = srcs == null ? null : srcs.clone();
            // Only a non-null, non-empty array counts as success; an empty array finishes as a
            // failure, with values set to an empty copy. Progress jumps to 100 only on success.
            boolean success = srcs != null && srcs.length > 0;
            if (success) {
                notifyProgress(100);
            }
            finish(success);
        }
    };

    /**
     * 为请求准备的远程调用安排回调
     *
     * @param call     Retrofit的响应接口实现
     * @param function 回调后，请求数据源获取转化为可使用的字符串数据的函数
     */
    public <T> void setCall(IReactiveCall<T> call, Function<T, String[]> function) {
        if (call != null && function != null) {
            // The function converts the call's raw result to strings; if either argument is null,
            // no command is set and start does nothing.
            setCall(call.map(function));
        }
    }

    /**
     * @param call 返回字符串的调用接口实现
     */
    public void setCall(IReactiveCall<String[]> call) {
        if (call != null) {
            this.command = RequestCommandFactory.create(call, callback);
        }
    }

    /**
     * 开始调用远程接口
     */
    @Override
    public void start() {
        if (command != null) {
            command.start();
            notifyStarted();
            notifyProgress(0);
        }
    }

    /**
     * @return 远程调用成功，返回可使用的字符串数据
     */
    public String[] getValues() {
        return values;
    }

    @Override
    public boolean isValid() {
        return command != null;
    }

    @Override
    public void stop() {
        if (command != null) {
            command.stop();
            // Dropping the command makes isValid false and makes getFailCode return 0, so the fail
            // reason is lost after stop.
            command = null;
        }
    }

    /**
     * @return 远程调用的失败原因，执行开始前为0
     */
    @Override
    public int getFailCode() {
        IRequestCommand command = this.command;
        return command == null ? 0 : command.getFailCode();
    }
}
