package com.baidu.input.ime.params.patch;

/**
 * How a patch changes a list of the skin: insert at, delete at, modify at or replace the whole.
 */
public enum PatchModifyType {
    INSERT,
    DELETE,
    MODIFY,
    REPLACE
}
