/*
 * Runs a reactive call that yields string arrays and records why it failed. start subscribes an
 * internal callback. On an error that callback stores a fail code mapped from the error code, and
 * on success it resets the code to 0, before passing the event on to the caller's callback. stop
 * unsubscribes.
 */
package com.baidu.input.network.task;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.ISubscription;

/**
 * 基于Retrofit链式Rx调用的请求命令代理模式实现类。
 */
public class RetrofitRequestCommand implements IReqConsts, IRequestCommand {

    private ISubscription subscription;

    private int fail = 0;

    private final IReactiveCall<String[]> call;

    private final Callback<String[]> callback;

    private final Callback<String[]> internalCallback;

    public RetrofitRequestCommand(IReactiveCall<String[]> call, Callback<String[]> callback) {
        this.call = call;
        this.callback = callback;
        this.internalCallback = new Callback<String[]>() {
            @Override
            public void onSuc(String[] object) {
                handleSuccess(object);
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                // The fail code is stored before the caller's callback runs, so getFailCode called
                // inside onFail already reflects this error.
                fail = mapFailCode(errcode);
                callback.onFail(errcode, errmsg);
            }

            public void handleSuccess(String[] srcs) {
                fail = 0;
                callback.onSuc(srcs);
            }
        };
    }

    /**
     * 从HTTP状态码转化为请求执行阶段，执行命令可能的失败原因码。
     *
     * @param errcode HTTP状态码，有可能是受控的成功状态码。
     * @return 失败原因码
     */
    public static int mapFailCode(int errcode) {
        // Codes 40705, 40706 and 40708 give 2, while 40707, 40709 and 40710 give 1. 40711, 200 and
        // 206 give 0, and 404 gives 4. Any other code, such as 500, keeps the default 3.
        int fail = 3;
        if (errcode >= 40705 && errcode <= 40710) {
            fail = 40705 == errcode
                    || 40706 == errcode
                    || 40708 == errcode
                    ? 2 : 1;
        } else {
            switch (errcode) {
                case 40711:
                case 200:
                case 206:
                    fail = 0;
                    break;
                case 404:
                    fail = 4;
                    break;
                default:
            }
        }
        return fail;
    }

    /**
     * 请求远程调用命令立即执行
     */
    @Override
    public void start() {
        // Subscribes at most once: the subscription is kept after stop, so calling start again
        // does nothing.
        if (subscription == null) {
            subscription = call.subscribe(internalCallback);
        }
    }

    /**
     * 请求远程调用中止
     */
    @Override
    public void stop() {
        ISubscription s = subscription;
        if (s != null) {
            s.unsubscribe();
        }
    }

    /**
     * 请求远程调用失败原因码
     *
     * @return 失败原因码，执行开始前为0
     * @see RetrofitRequestCommand#mapFailCode(int)
     */
    @Override
    public int getFailCode() {
        return fail;
    }
}
