package com.baidu.input.runner;

/**
 * Hears the end of a runner's job: the runner's code and its result (1 success, 0 failure).
 */
public interface IRunListener {

    void toUI(int code, int result);
}
