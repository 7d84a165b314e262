/*
 * Starts an Alipay app payment on a worker thread and reports the outcome with a toast posted back
 * to the UI thread.
 */
package com.lornelia.tcpx.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lornelia.tcpx.util.fun;

import java.util.Map;

/**
 * 支付宝 App 支付
 */
public class AlipayApp {

    public void payV2(final Activity activity, final String orderInfo) {
        new Thread(() -> {
            // An empty order skips the SDK and leaves result null, which ends in the bare failure
            // toast with no memo.
            final Map<String, String> result = TextUtils.isEmpty(orderInfo) ? null : new PayTask(activity).payV2(orderInfo, true);
            activity.runOnUiThread(() -> {
                if (result != null && "9000".equals(result.get("resultStatus"))) {
                    fun.ShowToast(activity, "支付成功");
                } else {
                    fun.ShowToast(activity, "支付失败" + (result == null ? "" : "：" + result.get("memo")));
                }
            });
        }).start();
    }
}
