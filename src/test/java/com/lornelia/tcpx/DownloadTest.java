/*
 * Tests the download and save_img jobs of set_info against files a local HTTP server serves from a
 * temporary directory. They check the events the page would see, the saved bytes, the installer
 * intent and the appUpdataBl flag.
 */
package com.lornelia.tcpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lornelia.tcpx.util.AppConstants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** download and save_img against files served by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private HttpServer server;
    private String url;

    /**
     * Each test gets a fresh App and server; the served png is a real drawable, so it decodes as a
     * bitmap.
     */
    private App start() throws Exception {
        App app = new App();
        File served = Files.createTempDirectory("www").toFile();
        Files.write(new File(served, "notes.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(served, "app.apk").toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(served, "pic.png").toPath(), Files.readAllBytes(new File("src/main/res/drawable/btn.png").toPath()));
        server = app.serve(served);
        url = AppConstants.settings.api_url;
        return app;
    }

    @After
    public void stop() {
        // Frees the server's port and threads after each test.
        server.stop(0);
    }

    @Test
    public void downloadSavesTheFileTellsThePageAndOnlyOneRunsAtATime() throws Exception {
        App app = start();
        // With the flag already set, the request is ignored: after a pause long enough for a local
        // download, no event has arrived.
        AppConstants.settings.appUpdataBl = true;//one runs
        app.call("set_info", "download", url + "/notes.txt");
        Thread.sleep(300);
        app.settle();
        assertEquals(0, app.events.size());
        AppConstants.settings.appUpdataBl = false;
        app.call("set_info", "download", url + "/notes.txt");
        // Polls because OkHttp answers on its own thread and the result reaches the page only
        // through the UI thread.
        assertTrue(app.await("download_back"));
        File saved = new File(AppConstants.settings.space_path, "notes.txt");
        // The file is saved as space_path plus the name taken from the URL.
        assertEquals(Arrays.asList("javascript:download_back('1','" + saved + "')"), app.events);
        assertEquals("hello", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertFalse(AppConstants.settings.appUpdataBl);
    }

    @Test
    public void anApkIsHandedToTheInstaller() throws Exception {
        App app = start();
        app.call("set_info", "download", url + "/app.apk");
        assertTrue(app.await("start"));
        Intent install = app.started.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The URI's space segment is the FileProvider path name that covers space_path.
        assertEquals("content://com.lornelia.tcpx.fileprovider/space/app.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aFailedDownloadIsReportedAndClearsTheFlag() throws Exception {
        App app = start();
        app.call("set_info", "download", url + "/missing.zip");
        assertTrue(app.await("download_back"));
        // A missing file, and later a connection to the stopped server, both end in '0' with an
        // empty path and leave the flag cleared.
        assertEquals(Arrays.asList("javascript:download_back('0','')"), app.events);
        assertFalse(AppConstants.settings.appUpdataBl);
        server.stop(0);
        app.events.clear();
        app.call("set_info", "download", url + "/notes.txt");
        assertTrue(app.await("download_back"));
        assertEquals(Arrays.asList("javascript:download_back('0','')"), app.events);
        assertFalse(AppConstants.settings.appUpdataBl);
    }

    @Test
    public void saveImgSavesAnImageToPicturesOrSaysItFailed() throws Exception {
        App app = start();
        // Storage permission is granted up front, so no ask event appears in the expected list.
        shadowOf(app.top().getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        app.call("set_info", "save_img", url + "/pic.png");
        assertTrue(app.await("toast"));
        app.call("set_info", "save_img", url + "/missing.png");
        // Waits for the failure text, because awaiting "toast" again would match the first toast
        // at once.
        assertTrue(app.await("失败"));
        assertEquals(Arrays.asList("toast 图片已保存到相册", "toast 图片保存失败"), app.events);
    }
}
