package com.baidu.input.ime.searchservice.task;

public abstract class CommonTask implements Runnable {

    public abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
