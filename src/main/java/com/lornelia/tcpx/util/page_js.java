/*
 * Exposes three methods to page script as window.android. Script calls them on a WebView
 * background thread, so each one only posts its work to the UI thread and returns at once.
 */
package com.lornelia.tcpx.util;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * H5 页面调用的原生接口（window.android），在 UI 线程上交给 page_get、page_set、page_href
 */
public class page_js {

    private final Activity activity;
    private final WebView webView;

    public page_js(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * From API 17 on, only methods with this annotation can be seen by script.
     */
    @JavascriptInterface
    public void get_info(final String key, final String callback) {
        activity.runOnUiThread(() -> page_get.get_info(activity, webView, key, callback));
    }

    @JavascriptInterface
    public void set_info(final String keys, final String values) {
        activity.runOnUiThread(() -> new page_set().set_info(activity, webView, keys, values));
    }

    @JavascriptInterface
    public void go_page(final String url, final String type) {
        activity.runOnUiThread(() -> page_href.go_page(activity, url, type));
    }
}
