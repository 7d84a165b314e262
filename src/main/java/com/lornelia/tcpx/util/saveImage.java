/*
 * Fetches an image with OkHttp, decodes it and inserts it into the device's image store under the
 * URL's last path segment, then toasts the outcome on the UI thread.
 */
package com.lornelia.tcpx.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 保存网络图片到相册
 */
public class saveImage {

    public void save(final Activity activity, final String url) {
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                saved(activity, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A failed status, or bytes that do not decode as an image, give a null bitmap and
                // are reported as failure.
                Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                response.close();
                // insertImage returns null when the store rejects the image; for example,
                // .../img/pic.png is titled pic.png.
                saved(activity, bitmap != null && MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, url.substring(url.lastIndexOf("/") + 1), null) != null);
            }
        });
    }

    private void saved(final Activity activity, final boolean ok) {
        activity.runOnUiThread(() -> fun.ShowToast(activity, ok ? "图片已保存到相册" : "图片保存失败"));
    }
}
