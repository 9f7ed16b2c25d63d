/*
 * Callback interface for reporting an HTTP authentication request and its dismissal.
 */
package com.baidu;

public interface AuthRequestListener {
    void onAuthRequest(String username, String password, String host, String realm);

    void onDismiss();
}
