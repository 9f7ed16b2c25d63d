/*
 * Operations SymFilterHelper needs: commit a code point, end composition, detect URL-scheme input.
 */
package com.baidu.input.ime;

public interface SymFilter {
    void commitChar(int codePoint);
    void finishComposition();
    boolean isUrlContext();
}
