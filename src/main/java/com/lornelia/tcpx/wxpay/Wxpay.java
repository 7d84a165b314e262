/*
 * Builds a WeChat Pay request from an order in JSON and hands it to the WeChat app, with a toast
 * when the request cannot be sent.
 */
package com.lornelia.tcpx.wxpay;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornelia.tcpx.util.fun;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信 App 支付
 */
public class Wxpay {

    public void pay(Activity activity, String json) {
        // Every key read below must be present, or get() returns null and getAsString throws;
        // numeric values such as timestamp are read as their text.
        JsonObject order = JsonParser.parseString(json).getAsJsonObject();
        PayReq req = new PayReq();
        req.appId = order.get("appid").getAsString();
        req.partnerId = order.get("partnerid").getAsString();
        req.prepayId = order.get("prepayid").getAsString();
        req.packageValue = order.get("package").getAsString();
        req.nonceStr = order.get("noncestr").getAsString();
        req.timeStamp = order.get("timestamp").getAsString();
        req.sign = order.get("sign").getAsString();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
        api.registerApp(req.appId);
        // sendReq returns false when the request cannot reach WeChat, for example when WeChat is
        // not installed.
        if (!api.sendReq(req)) {
            fun.ShowToast(activity, "无法唤起微信支付，请确认已安装微信");
        }
    }
}
