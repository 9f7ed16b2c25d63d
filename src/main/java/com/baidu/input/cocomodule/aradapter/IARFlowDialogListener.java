/*
 * Empty type taken by startUserExperience as its listener argument.
 */
package com.baidu.input.cocomodule.aradapter;

public interface IARFlowDialogListener {
}
