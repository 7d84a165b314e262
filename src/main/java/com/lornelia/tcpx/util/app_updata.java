/*
 * Downloads a URL with OkHttp into settings.space_path, under the name fun.getFileName gives.
 * Then, on the UI thread, it clears appUpdataBl, tells the page through download_back, and hands
 * an .apk to the package installer. down only enqueues the request; both OkHttp callbacks end in
 * done, where a null file means failure.
 */
package com.lornelia.tcpx.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 下载文件到应用空间，结果通过 javascript:download_back('1|0','文件路径') 回传页面，apk 下载后安装
 */
public class app_updata {

    public void down(final Activity activity, final WebView webView, final String url) {
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done(activity, webView, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = null;
                try {
                    // A response that is not 2xx writes nothing and leaves file null, which is
                    // reported as failure.
                    if (response.isSuccessful()) {
                        file = new File(AppConstants.settings.space_path, fun.getFileName(url));
                        BufferedSink sink = Okio.buffer(Okio.sink(file));
                        sink.writeAll(response.body().source());
                        sink.close();
                    }
                } catch (IOException e) {
                    file = null;
                }
                response.close();
                done(activity, webView, file);
            }
        });
    }

    private void done(final Activity activity, final WebView webView, final File file) {
        activity.runOnUiThread(() -> {
            AppConstants.settings.appUpdataBl = false;
            // Success gives, for example, download_back('1','/.../notes.txt'), and failure gives
            // download_back('0','').
            webView.loadUrl("javascript:download_back('" + (file == null ? "0','" : "1','" + file.getAbsolutePath()) + "')");
            if (file != null && file.getName().endsWith(".apk")) {//安装
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus .fileprovider and must match a provider
                // the app declares; the read grant lets the installer open the content URI.
                intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
            }
        });
    }
}
