package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.yzq.zxinglibrary.common.Constant;

/**
 * Stand-in for the scanner library's CaptureActivity (no registry serves the library, and its
 * camera is a device): the code is typed in place of the camera's frame, and the Done key returns
 * it to the caller as the library's result (Constant.CODED_CONTENT).
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText code = new EditText(this);
        code.setSingleLine();
        code.setHint("输入扫码内容");
        code.setImeOptions(EditorInfo.IME_ACTION_DONE);
        code.setOnEditorActionListener((view, actionId, event) -> {
            setResult(RESULT_OK, new Intent().putExtra(Constant.CODED_CONTENT, view.getText().toString()));
            finish();
            return true;
        });
        setContentView(code);
    }
}
