// Stand-in for the browser kernel SDK (Sailor/Zeus web view); pages are handed on to android.webkit.
package com.baidu.browser.core.async;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
