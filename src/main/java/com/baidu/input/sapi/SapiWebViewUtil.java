/*
 * Static helpers that prepare a SapiWebView before it loads. setupWebView attaches a thin
 * horizontal progress bar, then a no-network page, then a timeout page. The two pages are inflated
 * from layouts and handed to the web view, which decides when to show them. Their buttons either
 * close the hosting activity or reload the page.
 */
package com.baidu.input.sapi;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ProgressBar;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.widget.ErrorHintView;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.utils.SapiUtils;

public class SapiWebViewUtil {
    public static void setupWebView(final Context context, final SapiWebView webView){
        setupProgressBar(context, webView);
        setupNoNetworkView(context, webView);
        setupTimeoutView(context, webView);
    }
    public static void setupNoNetworkView(final Context context, final SapiWebView webView){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout root's own layout params are not applied, and
        // gravity is set by hand to center the content.
        final ErrorHintView noNetworkView = (ErrorHintView) inflater.inflate(R.layout.error_view, null);
        noNetworkView.setGravity(Gravity.CENTER);

        ImeTextView textView = (ImeTextView) noNetworkView.findViewById(R.id.hintText);
        textView.setText(R.string.net_error);

        Button button = (Button) noNetworkView.findViewById(R.id.btn);
        button.setText(R.string.bt_back);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only works when the context is an Activity; with any other context the
                // click does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        webView.setNoNetworkView(noNetworkView);
    }
    public static void setupTimeoutView(final Context context, final SapiWebView webView){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View timeoutView = inflater.inflate(R.layout.layout_sapi_loading_timeout, null);
        timeoutView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting queues the work on the web view's thread after the click returns, and
                // hides the timeout page before the reload starts.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        timeoutView.setVisibility(View.INVISIBLE);
                        webView.reload();
                    }
                });
            }
        });
        webView.setTimeoutView(timeoutView);
    }
    public static void setupProgressBar(final Context context, final SapiWebView webView){
        // Any failure here is swallowed, which leaves the web view without a progress bar rather
        // than breaking the rest of setupWebView.
        try {
            ProgressBar progressBar = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleHorizontal);
            // Width fills the parent, height is 2 dp converted to pixels, and the bar sits at x 0,
            // y 0; at a density of 3.0 it is about 6 px tall.
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, SapiUtils.dip2px(context, 2.0F), 0, 0);
            progressBar.setLayoutParams(layoutParams);
            webView.setProgressBar(progressBar);
        } catch (Throwable e) {
            // ignore
        }
    }
}
