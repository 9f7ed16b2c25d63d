/*
 * Marker interface with no methods; CoreStringVisitor implements it for CoreString.
 */
package com.baidu.input.ime.cand.slide;

public interface IDataVisitor<T> {

}
