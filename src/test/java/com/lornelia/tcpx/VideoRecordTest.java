/*
 * Checks the VideoRecord and VideoRecordTY pages. open fakes a back camera and a camcorder
 * profile, opens a Page, grants camera, storage and microphone, starts the recording page through
 * set_info, and fires surfaceChanged at 640x480. click presses a view, runs the looper and returns
 * the record button's label. recordingTo reads the recorder's output path through the page's
 * mMediaRecorder field. save presses the save button and confirms its dialog. Real sleeps stand
 * for the time between presses.
 */
package com.lornelia.tcpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lornelia.tcpx.page.CameraHelper;
import com.lornelia.tcpx.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The video recording pages, opened from a page with the permissions granted. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest {

    private static App open(String key, String values) throws Exception {
        App app = new App();
        // The page finds camera 0 with a default CameraInfo and a QUALITY_LOW profile at 320x240
        // and 30 fps.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());//the phone's back camera
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_LOW, 2, 2, 1000000, 30, 320, 240, 3, 96000, 44100, 1));
        app.call("go_page", "tcpx://page/exam", "page");
        shadowOf(app.top().getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        app.call("set_info", key, values);
        SurfaceView surface = app.top().findViewById(R.id.gyvideo);
        // Calling each callback by hand stands for the surface becoming ready.
        // aTakeThatCannotStart shows that without this step optimalSize stays null and a take
        // fails.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(surface.getHolder(), 0, 640, 480);
        }
        return app;
    }

    private static String click(App app, int id) {
        app.top().findViewById(id).performClick();
        app.settle();
        return ((Button) app.top().findViewById(R.id.but)).getText().toString();
    }

    private static String recordingTo(App app) {
        // The recorder is read from the page's private field, and its shadow keeps the output
        // path.
        MediaRecorder recorder = ReflectionHelpers.getField(app.top(), "mMediaRecorder");
        return shadowOf(recorder).getOutputPath();
    }

    private static void save(App app) {
        app.top().findViewById(R.id.button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    @Test
    public void videoRecordRefusesAShortTakeStopsAtMaxRecordsAgainAndSaves() throws Exception {
        // Opened with k|2,2|E1, the page records to gytc/videoRecord/E1.mp4. As the toast says, it
        // refuses to stop before 2 seconds and stops by itself at 2. The save button stays hidden
        // until a take ends.
        App app = open("videoRecord", "k|2,2|E1");
        View saveButton = app.top().findViewById(R.id.button);
        assertEquals(View.GONE, saveButton.getVisibility());
        assertEquals("停止", click(app, R.id.but));
        assertEquals(AppConstants.settings.space_path + "/gytc/videoRecord/E1.mp4", recordingTo(app));
        // At 0.3 s the stop press is refused. The label stays 停止, and the toast is the third
        // event, after the two page starts.
        Thread.sleep(300);
        assertEquals("停止", click(app, R.id.but));
        assertEquals("toast 现场考级视频录制时间不得少于2秒，大于2秒系统将自动停止，可直接提交！", app.events.get(2));
        // By about 1.8 s the page has stopped by itself: it shows 00:00:02, the retake label 重新录制
        // and the save button.
        Thread.sleep(1500);
        app.settle();
        assertEquals("重新录制", ((Button) app.top().findViewById(R.id.but)).getText().toString());
        assertEquals("00:00:02", ((TextView) app.top().findViewById(R.id.textView2)).getText().toString());
        assertEquals(View.VISIBLE, saveButton.getVisibility());

        // A retake writes to the same E1.mp4 and hides the save button again.
        assertEquals("停止", click(app, R.id.but));
        assertEquals(View.GONE, saveButton.getVisibility());
        assertEquals(AppConstants.settings.space_path + "/gytc/videoRecord/E1.mp4", recordingTo(app));
        Thread.sleep(1500);
        // Saving finishes the page first, then the page beneath gets javascript:vstop(), and
        // pageResume is left null.
        save(app);
        assertEquals(Arrays.asList("finish page.VideoRecord", "javascript:vstop()"), app.events.subList(3, 5));
        assertEquals(null, AppConstants.settings.pageResume);
    }

    @Test
    public void videoRecordTyRecordsPausesTakesAgainAndSubmits() throws Exception {
        // The TY page takes only the file name and writes to gytc/videoRecordty. Here a press
        // stops the take at once, with no minimum length: at 1.5 s it shows 00:00:02, and later
        // right after a restart.
        App app = open("videoRecordTY", "E2.mp4");
        assertEquals("停止", click(app, R.id.but));
        assertEquals(AppConstants.settings.space_path + "/gytc/videoRecordty/E2.mp4", recordingTo(app));
        Thread.sleep(1500);
        assertEquals("重新录制", click(app, R.id.but));
        assertEquals("00:00:02", ((TextView) app.top().findViewById(R.id.textView2)).getText().toString());
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.button).getVisibility());
        assertEquals("停止", click(app, R.id.but));
        assertEquals(View.GONE, app.top().findViewById(R.id.button).getVisibility());
        assertEquals("重新录制", click(app, R.id.but));
        save(app);
        assertEquals(Arrays.asList("start .page.VideoRecordTY", "finish page.VideoRecordTY", "javascript:vstop()"), app.events.subList(1, 4));
    }

    @Test
    public void aTakeThatCannotStartIsToldAndLeavingWithoutSavingReleasesTheCamera() throws Exception {
        for (String page : new String[]{"videoRecord", "videoRecordTY"}) {
            App app = open(page, "k|2,2|E1");
            Camera camera = ReflectionHelpers.getField(app.top(), "mCamera");
            // A null optimalSize makes the start fail. The label stays 录制 and the failure toast is
            // the last event. The exit button must then release the camera fetched before the
            // click.
            ReflectionHelpers.setField(app.top(), "optimalSize", null);//as before the surface is ready
            assertEquals("录制", click(app, R.id.but));
            assertEquals("toast 录制失败，请重试", app.events.get(app.events.size() - 1));
            app.top().findViewById(R.id.outbut).performClick();
            app.settle();
            assertTrue(page, shadowOf(camera).isReleased());
        }
    }

    @Test
    public void eachMissingPermissionShowsItsDialogInTurn() throws Exception {
        App app = new App();
        // Each call checks camera, storage and microphone in that order and shows the dialog for
        // the first one missing. Granting one between calls moves the next call on to the next
        // dialog. The last dialog's positive button opens the app's details settings.
        app.call("set_info", "videoRecord", "k|2,2|E1");
        shadowOf(app.top().getApplication()).grantPermissions("android.permission.CAMERA");
        app.call("set_info", "videoRecordTY", "E2.mp4");
        shadowOf(app.top().getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        app.call("set_info", "videoRecord", "k|2,2|E1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(Arrays.asList("dialog 录制视频需要【相机】权限，请开启!", "dialog 录制视频、视频图片上传等需要【照片、媒体和文件】权限，请开启!",
                "dialog 录制需要【麦克风】权限，请开启!", "start android.settings.APPLICATION_DETAILS_SETTINGS package:com.lornelia.tcpx"), app.events);
    }

    @Test
    public void optimalSizeHasTheNearestRatioThenTheNearestHeight() {
        // For 1000x750, a ratio of 1.33, both 1440x1080 and 320x240 match the ratio. 1080 is 330
        // away from 750 and 240 is 510 away, so big wins. For 400x300, 240 is nearer, so small
        // wins. With a null first list the second is searched, and 1920x1080 at 1.78 matches
        // 1280x720.
        Camera camera = Camera.open();
        Camera.Size wide = camera.new Size(1280, 720), big = camera.new Size(1440, 1080), small = camera.new Size(320, 240);
        assertEquals(big, CameraHelper.getOptimalVideoSize(Arrays.asList(small, wide, big), null, 1000, 750));
        assertEquals(small, CameraHelper.getOptimalVideoSize(Arrays.asList(big, wide, small), null, 400, 300));
        assertEquals(wide, CameraHelper.getOptimalVideoSize(null, Arrays.asList(small, wide), 1920, 1080));
    }
}
