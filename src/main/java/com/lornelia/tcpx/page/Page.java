/*
 * Shows an H5 page in a WebView whose script calls native code through the page_js bridge
 * registered as android, and native results go back by loading javascript: URLs. onCreate sets up
 * the WebView and bridge and then calls open, which subclasses may replace. The base open joins
 * CacheActivity and loads settings.url. AppConstants.settings carries the shared state here:
 * pageResume, sweep, ossSts_name and ossType.
 */
package com.lornelia.tcpx.page;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.lornelia.tcpx.R;
import com.lornelia.tcpx.util.AppConstants;
import com.lornelia.tcpx.util.CacheActivity;
import com.lornelia.tcpx.util.alioss;
import com.lornelia.tcpx.util.fun;
import com.lornelia.tcpx.util.page_js;
import com.yzq.zxinglibrary.common.Constant;

/**
 * H5 页面：显示 AppConstants.settings.url，页面通过 window.android 调用原生接口
 */
public class Page extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is added before open loads anything, because a JavaScript interface only
        // reaches pages loaded after it is added.
        webView.addJavascriptInterface(new page_js(this, webView), "android");
        open();
    }

    void open() {
        CacheActivity.addActivity(this);
        webView.loadUrl(h5(AppConstants.settings.url));
    }

    //H5 根目录下的页面地址
    String h5(String page) {
        String home = fun.getAss_url(this);
        // Keeps the home URL up to its last slash and appends page, so a home of
        // .../html/index.html with /page/five.html gives .../html/page/five.html.
        return home.substring(0, home.lastIndexOf("/")) + page;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //录制页保存返回
        if ("vstop".equals(AppConstants.settings.pageResume)) {
            // The flag is cleared before the call, so vstop() runs for this one resume and not on
            // every later one.
            AppConstants.settings.pageResume = null;
            webView.loadUrl("javascript:vstop()");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 111) {//扫一扫结果
            webView.loadUrl("javascript:" + AppConstants.settings.sweep + "('" + data.getStringExtra(Constant.CODED_CONTENT) + "')");
        } else if (requestCode == 100) {//选择的视频上传
            // The URI path is the fallback when the media query returns no cursor or no row.
            String path = data.getData().getPath();
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            // Only the first |-separated part of ossSts_name is used, and it becomes the object
            // key.
            String file_name = AppConstants.settings.ossSts_name.split("\\|")[0];
            AppConstants.settings.vu_mWebView = webView;
            alioss ali = new alioss();
            if (AppConstants.settings.ossType == 1) {
                ali.xcv_up(this, path, AppConstants.settings.ossBucketName, file_name);
            } else {
                ali.tycv_up(this, path, AppConstants.settings.ossBucketName, file_name);
            }
        }
    }

    @Override
    protected void onDestroy() {
        CacheActivity.removeActivity(this);
        super.onDestroy();
    }
}
