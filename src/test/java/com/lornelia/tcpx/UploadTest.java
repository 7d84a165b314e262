/*
 * Checks video uploads against StandInServer, which plays both the OSS bucket and the API server.
 * It writes uploaded objects under a temporary folder and records each exam's last status. start
 * makes the App, starts the server on that folder through app.serve and grants storage. recorded
 * writes a five-byte file under space_path, and stored reads an object back from the tcpx bucket.
 * Each test waits on app.await for the callback, because the upload answers later than the call
 * returns.
 */
package com.lornelia.tcpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lornelia.tcpx.util.AppConstants;
import stubs.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Video uploads to the stand-in OSS and API server. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * stop closes the server after each test. aFailedUploadTellsThePageAndEnds closes it before
     * the upload.
     */
    private HttpServer server;
    private File served;

    private App start() throws Exception {
        App app = new App();
        served = Files.createTempDirectory("oss").toFile();
        server = app.serve(served);
        shadowOf(app.top().getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        return app;
    }

    private static File recorded(String path) throws Exception {
        // The path starts with a slash and is appended straight to space_path. Missing folders are
        // made first.
        File file = new File(AppConstants.settings.space_path + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "video".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String stored(String key) throws Exception {
        // The server keeps a PUT to /bucket/key as the file bucket/key in this folder, and the
        // bucket here is tcpx.
        return new String(Files.readAllBytes(new File(served, "tcpx/" + key).toPath()), StandardCharsets.UTF_8);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void videoOssUpUploadsSendsTheStatusDeletesTheRecordingAndTellsThePage() throws Exception {
        App app = start();
        File recording = recorded("/gytc/videoRecord/E1.mp4");
        // The value is key|folder|exam number. The E9 call arrives while E1 is still uploading and
        // is refused, so only E1's callback appears. The API's delfile answer names
        // /gytc/videoRecord/E1.mp4, and that recording is deleted. ossStatus ends at 0.
        app.call("set_info", "video_oss_up", "exam/E1.mp4|/gytc/videoRecord/|E1");
        app.call("set_info", "video_oss_up", "exam/E9.mp4|/gytc/videoRecord/|E9");//refused while the first runs
        assertTrue(app.await("video_oss_back"));
        assertEquals(Arrays.asList("javascript:video_oss_back('1','exam/E1.mp4')"), app.events);
        assertEquals("video", stored("exam/E1.mp4"));
        assertEquals("1", StandInServer.statuses.get("E1"));
        assertFalse(recording.exists());
        assertEquals(0, AppConstants.settings.ossStatus);
    }

    @Test
    public void tyUploadKeepsTheRecordingAndAMissingRecordingIsToasted() throws Exception {
        App app = start();
        File recording = recorded("/gytc/videoRecordty/E2.mp4");
        // The _ty variant takes a file name with its extension as the last part. It uploads and
        // calls back but keeps the recording. The video_oss_up for E3, which has no recording
        // file, is only toasted.
        app.call("set_info", "video_oss_up_ty", "ty/E2.mp4|/gytc/videoRecordty/|E2.mp4");
        assertTrue(app.await("video_oss_back"));
        app.call("set_info", "video_oss_up", "exam/E3.mp4|/gytc/videoRecord/|E3");
        assertEquals(Arrays.asList("javascript:video_oss_back('1','ty/E2.mp4')", "toast 录制文件不存在，请重新录制！"), app.events);
        assertEquals("video", stored("ty/E2.mp4"));
        assertTrue(recording.exists());
    }

    @Test
    public void videoUpUploadsThePickedVideoByItsType() throws Exception {
        App app = start();
        File picked = recorded("/picked.mp4");
        // video_up first starts an ACTION_GET_CONTENT picker, and receiveResult hands it the
        // picked file. A bare key uploads to ty/P1.mp4. The xcvideo key with folder and exam
        // number also sends E4's status 1 to the API.
        app.call("set_info", "video_up", "ty/P1.mp4");
        Intent picker = app.started.get(0);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(app.top()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(app.await("video_oss_back"));
        app.call("set_info", "video_up", "xcvideo/E4.mp4|/gytc/videoRecord/|E4");
        shadowOf(app.top()).receiveResult(app.started.get(1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(app.await("xcvideo"));
        assertEquals(Arrays.asList("start android.intent.action.GET_CONTENT null", "javascript:video_oss_back('1','ty/P1.mp4')",
                "start android.intent.action.GET_CONTENT null", "javascript:video_oss_back('1','xcvideo/E4.mp4')"), app.events);
        assertEquals("video", stored("xcvideo/E4.mp4"));
        assertEquals("1", StandInServer.statuses.get("E4"));
    }

    @Test
    public void aFailedUploadTellsThePageAndEnds() throws Exception {
        App app = start();
        recorded("/gytc/videoRecord/E5.mp4");
        // With the server down the upload fails, the page gets status 0, and ossStatus still
        // returns to 0.
        server.stop(0);
        app.call("set_info", "video_oss_up", "exam/E5.mp4|/gytc/videoRecord/|E5");
        assertTrue(app.await("video_oss_back"));
        assertEquals(Arrays.asList("javascript:video_oss_back('0','exam/E5.mp4')"), app.events);
        assertEquals(0, AppConstants.settings.ossStatus);
    }
}
