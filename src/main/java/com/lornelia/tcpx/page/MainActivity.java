/*
 * Home screen that shows the bottom tab bar and loads either the fifth-tab page or the H5 home
 * whenever a tab is checked.
 */
package com.lornelia.tcpx.page;

import android.view.View;
import android.widget.RadioGroup;

import com.lornelia.tcpx.R;
import com.lornelia.tcpx.util.AppConstants;
import com.lornelia.tcpx.util.fun;

/**
 * 启动页：H5 首页与底部栏
 */
public class MainActivity extends Page {

    private RadioGroup navigation;

    /**
     * Replaces Page.open, so this screen never joins CacheActivity's list and never loads
     * settings.url.
     */
    @Override
    void open() {
        AppConstants.settings.space_path = getExternalFilesDir(null).getAbsolutePath();
        navigation = findViewById(R.id.navigation);
        navigation.setVisibility(View.VISIBLE);
        navigation.setOnCheckedChangeListener((group, checkedId) ->
                webView.loadUrl(checkedId == R.id.navigation_five ? h5("/page/five.html") : fun.getAss_url(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigation.check(AppConstants.settings.navid);
    }
}
