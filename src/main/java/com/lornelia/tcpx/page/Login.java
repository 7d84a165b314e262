package com.lornelia.tcpx.page;

import com.lornelia.tcpx.util.Q;

/**
 * 登录页：set_info Login 按类名关闭它
 */
public class Login extends Page {

    @Override
    protected void onDestroy() {
        Q.h.login_status = 0;
        super.onDestroy();
    }
}
