/*
 * Deprecated marker interface with no methods, used as a handle type.
 */
package com.baidu;

@Deprecated
public interface Cancellable {
}
