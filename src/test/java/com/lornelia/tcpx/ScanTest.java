package com.lornelia.tcpx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** get_info sweep: the scanner and its result. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void withoutTheCameraTheDialogAsksOnceThenOpensSettings() throws Exception {
        App app = new App();
        // The camera stays denied over two rounds. The first press of the positive button asks for
        // CAMERA, and the second opens the app's details settings instead.
        for (int i = 0; i < 2; i++) {
            app.call("get_info", "sweep", "cb");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            app.settle();
        }
        assertEquals(Arrays.asList("dialog 扫一扫需要【相机】权限，请开启!", "ask CAMERA", "dialog 扫一扫需要【相机】权限，请开启!",
                "start android.settings.APPLICATION_DETAILS_SETTINGS package:com.lornelia.tcpx"), app.events);
    }

    @Test
    public void theScannedTextReachesThePageCallbackAndNoResultSendsNothing() throws Exception {
        App app = new App();
        shadowOf(app.top().getApplication()).grantPermissions("android.permission.CAMERA");
        // The scan is started from a Page, and the typed T-1 comes back to that page as
        // javascript:onScan('T-1').
        app.call("go_page", "tcpx://page/scan", "page");
        app.call("get_info", "sweep", "onScan");
        EditText code = (EditText) ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0);
        code.setText("T-1");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.settle();
        app.call("get_info", "sweep", "onScan");
        // Leaving the scanner without a result sends no callback, so the event list ends with the
        // scanner's finish.
        app.top().finish();//left without a result
        app.settle();
        assertEquals(Arrays.asList("start .page.Page", "start com.yzq.zxinglibrary.android.CaptureActivity",
                "finish com.yzq.zxinglibrary.android.CaptureActivity", "javascript:onScan('T-1')",
                "start com.yzq.zxinglibrary.android.CaptureActivity", "finish com.yzq.zxinglibrary.android.CaptureActivity"), app.events);
    }
}
