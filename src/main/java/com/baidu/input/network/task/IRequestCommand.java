/*
 * Contract for a request: start begins work, stop halts it, and getFailCode reports failure.
 */
package com.baidu.input.network.task;

public interface IRequestCommand {

    void start();

    void stop();

    int getFailCode();
}
