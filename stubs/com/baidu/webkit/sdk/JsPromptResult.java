// Stand-in for the browser kernel's web view SDK; it hands on to android.webkit.
package com.baidu.webkit.sdk;

public class JsPromptResult {

    private final android.webkit.JsPromptResult result;

    public JsPromptResult(android.webkit.JsPromptResult result) {
        this.result = result;
    }

    public void confirm() {
        result.confirm();
    }

    public void confirm(String value) {
        result.confirm(value);
    }
}
