package com.baidu.input.ime.hardkey;

/**
 * An edit that DocInvoker applies to its Document.
 */
public interface ICommand {
}
