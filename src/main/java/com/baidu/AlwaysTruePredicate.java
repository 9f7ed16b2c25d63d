/*
 * Predicate that accepts every WebViewCallback, including null, without inspecting it.
 */
package com.baidu;

import java.util.function.Predicate;

final class AlwaysTruePredicate implements Predicate<WebViewCallback> {

    @Override
    public boolean test(WebViewCallback t) {
        return true;
    }
}
