/*
 * Holds NO_LISTENER, an INetListener that discards every toUI call, for callers that need a
 * non-null listener.
 */
package com.baidu.input.network.task;

import com.baidu.input.network.INetListener;

public interface IReqConsts {

    INetListener NO_LISTENER = new INetListener() {
        @Override
        public void toUI(int reqid, String[] args) {
            // 空实现
        }
    };
}
