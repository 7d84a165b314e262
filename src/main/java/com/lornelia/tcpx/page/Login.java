/*
 * Login screen whose destruction resets login_status to 0 before the usual Page cleanup.
 */
package com.lornelia.tcpx.page;

import com.lornelia.tcpx.util.AppConstants;

/**
 * 登录页：set_info Login 按类名关闭它
 */
public class Login extends Page {

    @Override
    protected void onDestroy() {
        AppConstants.settings.login_status = 0;
        super.onDestroy();
    }
}
