// Stand-in for the download manager SDK.
package com.baidu.down.request.taskmanager;

public class TaskObserver {
}
