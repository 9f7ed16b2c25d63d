package com.baidu.input.pub;

/**
 * An entry of the core's id map cell.
 */
public class IdmapCellInfo {
    public String data;
}
