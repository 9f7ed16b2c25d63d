// Stand-in for the handwriting view library.
package com.carelife.handwriter.task;

public enum HandWriteTaskType {
}
