package com.lornelia.tcpx;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Robolectric keeps only a WebView's last URL: this shadow keeps every javascript: call, in order. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url.startsWith("javascript:")) {
            calls.add(url);
        }
        super.loadUrl(url, additionalHttpHeaders);
    }
}
