/*
 * Drives the Alipay and WeChat jobs of set_info through App and checks the toasts the user sees.
 */
package com.lornelia.tcpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** alipay_app through the stand-in PayTask, wx_app through the WeChat SDK with no WeChat installed. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void alipayShowsPaidOnlyFor9000AndAnEmptyOrderIsNotPaid() throws Exception {
        App app = new App();
        app.call("set_info", "alipay_app", "app_id=1&biz_content=x&sign=s");
        assertTrue(app.await("toast"));
        // Per the events asserted below, PayTask returns a cancelled result with a memo until
        // setPaid(true), and after that a 9000 success.
        PayTask.setPaid(true);
        app.call("set_info", "alipay_app", "app_id=1&biz_content=x&sign=s");
        assertTrue(app.await("成功"));
        assertEquals(Arrays.asList("toast 支付失败：用户取消", "toast 支付成功"), app.events);
        app.events.clear();
        // An empty order never reaches PayTask, so the failure toast has no memo.
        app.call("set_info", "alipay_app", "");
        assertTrue(app.await("toast"));
        assertEquals(Arrays.asList("toast 支付失败"), app.events);
    }

    @Test
    public void wxPayTellsTheUserWhenTheOrderCannotBeSent() throws Exception {
        App app = new App();
        app.call("set_info", "wx_app", "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"wx2\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":1700000000,\"sign\":\"s\"}");
        // No await is needed, since sendReq answers synchronously and the toast has been shown by
        // the time call settles.
        assertEquals(Arrays.asList("toast 无法唤起微信支付，请确认已安装微信"), app.events);
    }
}
