package com.baidu;

/**
 * Provider interface that returns string values
 */
public interface StringValueProvider {
    String getValue();
}
