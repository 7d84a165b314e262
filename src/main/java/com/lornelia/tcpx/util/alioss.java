/*
 * Uploads a local video to an OSS bucket asynchronously and reports to the page held in
 * settings.vu_mWebView through video_oss_back, passing '1' or '0' and the object key. Both public
 * entry points go through up. up sets ossStatus to 1 while the upload runs and clears it on either
 * outcome. The entry points differ only in the success step: xcv_up first notifies the server with
 * the exam number and reports from that request's callback.
 */
package com.lornelia.tcpx.util;

import android.app.Activity;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 视频上传到阿里云 OSS，结果通过 javascript:video_oss_back('1|0','objectKey') 回传页面
 */
public class alioss {

    //现场考级视频：上传后通知服务器考级状态，服务器回复后删除本地文件
    public void xcv_up(final Activity activity, String file, String bucket, final String objectKey) {
        // ossSts_name must hold at least three |-separated parts, and the third is the exam
        // number.
        final String exam_no = AppConstants.settings.ossSts_name.split("\\|")[2];
        up(activity, file, bucket, objectKey, () -> fun.oss_video_up_request(exam_no, "1", () -> back(activity, "1", objectKey)));
    }

    public void tycv_up(final Activity activity, String file, String bucket, final String objectKey) {
        up(activity, file, bucket, objectKey, () -> back(activity, "1", objectKey));
    }

    private void up(final Activity activity, String file, String bucket, final String objectKey, final CallBack uploaded) {
        AppConstants.settings.ossStatus = 1;
        // A new client is built for each upload from the endpoint and key pair currently in
        // settings, so changes there apply to the next upload.
        OSSClient oss = new OSSClient(activity.getApplicationContext(), AppConstants.settings.ossEndpoint,
                new OSSPlainTextAKSKCredentialProvider(AppConstants.settings.ossAccessKeyId, AppConstants.settings.ossAccessKeySecret));
        oss.asyncPutObject(new PutObjectRequest(bucket, objectKey, file), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                AppConstants.settings.ossStatus = 0;
                uploaded.execute();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                AppConstants.settings.ossStatus = 0;
                back(activity, "0", objectKey);
            }
        });
    }

    /**
     * OSS callbacks may arrive on a worker thread, so the WebView call is posted to the UI thread,
     * and vu_mWebView must be set before the upload starts.
     */
    private static void back(Activity activity, final String status, final String objectKey) {
        activity.runOnUiThread(() -> AppConstants.settings.vu_mWebView.loadUrl("javascript:video_oss_back('" + status + "','" + objectKey + "')"));
    }
}
