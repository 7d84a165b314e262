package com.lornelia.tcpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.RadioGroup;

import com.lornelia.tcpx.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The start: launcher, H5 pages, page stack and the bridge's page jobs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsBundledOrNewerDownloadedHomeAndItsTabs() throws Exception {
        App app = new App();
        // The launcher loads the bundled index.html from the assets. Checking the navigation_five
        // tab loads page/five.html.
        assertEquals("file:///android_asset/html/index.html", shadowOf(app.web()).getLastLoadedUrl());
        ((RadioGroup) app.top().findViewById(R.id.navigation)).check(R.id.navigation_five);
        assertEquals("file:///android_asset/html/page/five.html", shadowOf(app.web()).getLastLoadedUrl());

        app.call("set_info", "h5url", "1");//not newer than the bundled H5
        app.call("go_page", "tcpx://page/a", "page");
        assertEquals("file:///android_asset/html/page/a.html", shadowOf(app.web()).getLastLoadedUrl());
        app.call("set_info", "h5url", "2");
        app.call("go_page", "tcpx://page/a", "page");
        assertEquals("file://" + AppConstants.settings.space_path + "/gytc/html/2/page/a.html", shadowOf(app.web()).getLastLoadedUrl());
    }

    @Test
    public void pageOpensWithParametersAndLoginOpensOnceUntilLoginClosesIt() throws Exception {
        App app = new App();
        // The underscore in user_info becomes a folder, user/info.html. The remaining segments
        // pair up as query parameters, each ending in &, which gives ?id=5&t=x&.
        app.call("go_page", "tcpx://page/user_info/id/5/t/x", "page");
        assertEquals("file:///android_asset/html/page/user/info.html?id=5&t=x&", shadowOf(app.web()).getLastLoadedUrl());
        // The second login call starts nothing while a Login page is open. Storing a Login
        // finishes that page and leaves Page on top, and after that login opens again.
        app.call("go_page", "tcpx://page/login", "login");
        app.call("go_page", "tcpx://page/login", "login");
        assertEquals(Arrays.asList("start .page.Page", "start .page.Login"), app.events);

        app.call("set_info", "Login", "{\"id\":\"7\",\"token\":\"t1\"}");
        assertEquals("finish page.Login", app.events.get(2));
        assertEquals("page.Page", app.top().getLocalClassName());
        app.call("go_page", "tcpx://page/login", "login");
        assertEquals("start .page.Login", app.events.get(3));
    }

    @Test
    public void finishAfinishAllfinishAndUseroutCloseTheirPages() throws Exception {
        App app = new App();
        // The launcher plus p0 to p3 makes five screens. finish takes it to four and afinish to
        // two. After one more page, allfinish leaves the launcher alone.
        for (int i = 0; i < 4; i++) {
            app.call("go_page", "tcpx://page/p" + i, "page");
        }
        app.call("go_page", "tcpx://finish", "");
        assertEquals(4, app.screens.size());
        app.call("go_page", "tcpx://afinish", "");
        assertEquals(2, app.screens.size());
        app.call("go_page", "tcpx://page/p4", "page");
        app.call("go_page", "tcpx://allfinish", "");
        assertEquals(1, app.screens.size());

        // userout also closes every page down to the launcher, and it removes KEY_DATA from
        // USER_info.
        app.call("set_info", "Login", "{\"id\":\"7\",\"token\":\"t1\"}");
        app.call("go_page", "tcpx://page/p5", "page");
        app.call("go_page", "tcpx://page/p6", "page");
        app.call("go_page", "tcpx://userout", "");
        assertEquals(1, app.screens.size());
        assertFalse(app.top().getSharedPreferences("USER_info", Context.MODE_PRIVATE).contains("KEY_DATA"));
    }

    @Test
    public void mainClosesThePagesAndShowsTheTabItNames() throws Exception {
        App app = new App();
        app.call("go_page", "tcpx://page/p1", "page");
        app.call("go_page", "tcpx://page/p2", "page");
        // main/five closes both pages, checks navigation_five and loads five.html. main/one loads
        // index.html.
        app.call("go_page", "tcpx://main/five", "");
        assertEquals(1, app.screens.size());
        assertEquals(R.id.navigation_five, ((RadioGroup) app.top().findViewById(R.id.navigation)).getCheckedRadioButtonId());
        assertEquals("file:///android_asset/html/page/five.html", shadowOf(app.web()).getLastLoadedUrl());
        app.call("go_page", "tcpx://page/p1", "page");
        app.call("go_page", "tcpx://main/one", "");
        assertEquals("file:///android_asset/html/index.html", shadowOf(app.web()).getLastLoadedUrl());
    }

    @Test
    public void webpageTelAndClearCache() throws Exception {
        App app = new App();
        // webpage hands the URL to an ACTION_VIEW intent and tel/10086 becomes ACTION_DIAL with
        // tel:10086. web_clearCache logs no event but clears the WebView's history.
        app.call("go_page", "https://example.org/a", "webpage");
        app.call("go_page", "tcpx://tel/10086", "");
        app.call("set_info", "web_clearCache", "");
        assertEquals(Arrays.asList("start android.intent.action.VIEW https://example.org/a",
                "start android.intent.action.DIAL tel:10086"), app.events);
        assertTrue(shadowOf(app.web()).wasClearHistoryCalled());
    }

    @Test
    public void setQxAsksForMissingPermissionsOnly() throws Exception {
        App app = new App();
        // With allow set, each ask is granted. set_qx asks for four permissions and set_qx2 adds
        // RECORD_AUDIO and CAMERA. The repeated set_qx2 then finds nothing to ask for and adds no
        // event.
        app.allow = true;
        app.call("set_info", "set_qx", "");
        app.call("set_info", "set_qx2", "");//location is allowed, the camera and microphone are not yet
        app.call("set_info", "set_qx2", "");
        assertEquals(Arrays.asList("ask ACCESS_COARSE_LOCATION,ACCESS_FINE_LOCATION,READ_PHONE_STATE,WRITE_EXTERNAL_STORAGE",
                "ask ACCESS_COARSE_LOCATION,ACCESS_FINE_LOCATION,RECORD_AUDIO,CAMERA,READ_PHONE_STATE,WRITE_EXTERNAL_STORAGE"), app.events);
    }
}
