/*
 * Drives the bridge's get_info and set_info jobs through App.call and checks the javascript:
 * callbacks gathered in app.events, the USER_info shared preferences and files under space_path.
 * Each test uses a fresh App. Values are stored with set_info before get_info reads them back, so
 * the order of calls matters. The expected strings fix the JSON key order and the escaping the
 * callbacks use.
 */
package com.lornelia.tcpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lornelia.tcpx.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/** Bridge jobs on the phone's own data. */
@RunWith(RobolectricTestRunner.class)
public class PhoneDataTest {

    /**
     * The xhdpi qualifier fixes the screen density, and the expected statusBarFrame_height of 24
     * depends on it.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void phoneInfoGivesTheUserScreenAppAndDeviceFieldsOnceAllowed() throws Exception {
        App app = new App();
        // Before any set_info the answer has no uuid, and dtkl_status is 0.
        app.call("get_info", "phone_info", "cb");
        String info = app.events.get(0);
        assertTrue(info, info.startsWith("javascript:cb('{") && info.contains("\"statusBarFrame_height\":\"24\"") && info.contains("\"version\":\"1.0.0\"") && info.contains("\"dtkl_status\":0"));
        assertFalse(info.contains("uuid"));

        app.call("set_info", "Login", "{\"id\":\"7\",\"token\":\"t1\"}");
        app.call("set_info", "ys_status", "1");
        app.call("set_info", "h5url", "3");
        app.call("set_info", "dtkl_set", "7,a@|b@|c");
        app.call("get_info", "phone_info", "cb");
        info = app.events.get(1);
        assertTrue(info, info.startsWith("javascript:cb('{\"id\":\"7\",\"token\":\"t1\",\"info\":{") && info.contains("\"uuid\":")
                && info.contains("\"model\":") && info.contains("\"version\":\"1.0.0.3\"") && info.contains("\"dtkl_status\":1"));
    }

    @Test
    public void storedValuesAndVersionWithItsFirstRunFlagComeBack() throws Exception {
        App app = new App();
        // With no h5url the version ends in a bare dot, 1.0.0. The first read gives zcys as empty
        // and the second as zcys, so that flag flips after one read.
        app.call("get_info", "version", "v");
        app.call("get_info", "version", "v");
        // The apostrophe and newline must come back as \' and \n so the single-quoted callback
        // argument stays one JavaScript string. The get_info on the unset key adds no event, which
        // is why only three events are expected.
        app.call("set_info", "city", "Xi'an\n西安");
        app.call("get_info", "city", "c");
        app.call("get_info", "unset", "c");
        app.call("set_info", "zcys", "1");
        assertEquals(Arrays.asList("javascript:v('{\"zcys\":\"\",\"version\":\"1.0.0.\"}')",
                "javascript:v('{\"zcys\":\"zcys\",\"version\":\"1.0.0.\"}')", "javascript:c('Xi\\'an\\n西安','')"), app.events);
        // set_info zcys is stored under KEY_zcys.
        assertEquals("1", app.top().getSharedPreferences("USER_info", 0).getString("KEY_zcys", ""));
    }

    @Test
    public void dynamicPasswordsAreAddedOnceListedAndDeleted() throws Exception {
        App app = new App();
        app.call("set_info", "dtkl_set", "7,a@|b@|c");
        app.call("set_info", "dtkl_set", "7,d@|e@|f");
        // This third set is toasted as already added even though its last part differs from
        // a@|b@|c, and the list does not grow. Index 0 for dtkl_del then removes the first entry,
        // a@|b@|c.
        app.call("set_info", "dtkl_set", "7,a@|b@|x");
        app.call("get_info", "get_dtkl", "7,list");
        app.call("set_info", "dtkl_del", "7,0");
        app.call("get_info", "get_dtkl", "7,list");
        assertEquals(Arrays.asList("toast 已添加，无需重复添加！", "javascript:list('a@|b@|c,d@|e@|f','')",
                "javascript:list('d@|e@|f','')"), app.events);
    }

    @Test
    public void urlGivesTheUrlMapWithTheStoredUser() throws Exception {
        App app = new App();
        AppConstants.settings.url_map.put("api", "http://localhost");
        // Without a Login the answer is url_map alone. Each Login adds its token and id as uid,
        // the numeric id 8 comes back as the string "8", and a second Login replaces the first.
        app.call("get_info", "url", "u");//no user yet
        app.call("set_info", "Login", "{\"id\":\"7\",\"token\":\"t1\"}");
        app.call("get_info", "url", "u");
        app.call("set_info", "Login", "{\"id\":8,\"token\":\"t2\"}");
        app.call("get_info", "url", "u");
        assertEquals(Arrays.asList("javascript:u('{\"api\":\"http://localhost\"}')",
                "javascript:u('{\"api\":\"http://localhost\",\"token\":\"t1\",\"uid\":\"7\"}')",
                "javascript:u('{\"api\":\"http://localhost\",\"token\":\"t2\",\"uid\":\"8\"}')"), app.events);
    }

    @Test
    public void fileDelDeletesFilesAndFoldersInTheSpaceOnly() throws Exception {
        // file_del paths are taken relative to space_path. Deleting /gytc removes a folder that
        // still holds videoRecord/E1.mp4. The /../keep.txt call resolves to the sibling file
        // outside the space, which must survive.
        App app = new App();
        File space = new File(AppConstants.settings.space_path);
        File outside = new File(space.getParentFile(), "keep.txt");
        File folder = new File(space, "gytc/videoRecord");
        folder.mkdirs();
        assertTrue(new File(folder, "E1.mp4").createNewFile() && new File(space, "a.txt").createNewFile() && outside.createNewFile());
        app.call("set_info", "file_del", "/a.txt");
        app.call("set_info", "file_del", "/gytc");
        app.call("set_info", "file_del", "/../keep.txt");
        assertFalse(new File(space, "a.txt").exists() || new File(space, "gytc").exists());
        assertTrue(outside.exists());
    }
}
