package com.baidu.input.network.task;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;

/**
 * 请求命令生产工厂类。
 *
 * @see com.baidu.input.network.task.IRequestCommand
 */
public class RequestCommandFactory {

    /**
     * 生产请求命令。
     *
     * @param call     链式模型调用
     * @param callback 数据回调
     * @return 代理模式，可开始调用请求的命令模型
     */
    public static IRequestCommand create(IReactiveCall<String[]> call, Callback<String[]> callback) {
        // Each call wraps the reactive call in a new RetrofitRequestCommand; nothing is requested
        // until its start is called.
        return new RetrofitRequestCommand(call, callback);
    }
}
