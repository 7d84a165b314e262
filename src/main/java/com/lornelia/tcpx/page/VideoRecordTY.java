/*
 * Shows a landscape camera preview on a SurfaceView, records video with MediaRecorder into a file
 * whose name comes from the shared settings, and lets the user pause, restart, exit or submit the
 * take. surfaceChanged opens the camera and picks optimalSize, which initRecord needs before it
 * can unlock the camera into the recorder. The record button's label selects what a click does:
 * "录制" starts a take, "停止" pauses it through stopRecords, and "重新录制" stops the paused take and
 * records again. A Timer counts seconds into mTimeCount and posts the formatted time to textView2
 * on the UI thread. Submitting stops and releases the recorder and camera, marks the shared
 * settings and finishes; onDestroy releases the same resources.
 */
package com.lornelia.tcpx.page;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lornelia.tcpx.R;
import com.lornelia.tcpx.util.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/****
 * 视频录制页面：横屏预览、录制、暂停与提交视频
 */
public class VideoRecordTY extends Activity implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener {

    /**
     * Created lazily by initRecord and set to null by releaseRecord, so a later initRecord builds
     * a fresh one.
     */
    private MediaRecorder mMediaRecorder;


    private SurfaceView mSurfaceView;        //显示视频的控件


    private SurfaceHolder mSurfaceHolder;


    private File mVecordFile = null;//视频文件

    private Button submitButton;
    private Button outbut;
    private Button recordButton;

    /**
     * The timer and its task are replaced for each take; cancelling the task alone stops the count
     * while the Timer object remains.
     */
    private Timer mTimer;
    TimerTask timerTask;
    /**
     * Seconds in the current take, raised on the timer thread and shown on the UI thread.
     */
    private int mTimeCount;//时间计数
    private int mRecordMaxTime = 180; // 最长录制时间，单位秒
    private int mRecordMinTime = 120; // 最短录制时间，单位秒

    /**
     * Opened in surfaceChanged and set to null by freeCameraResource, which lets stop and
     * surfaceChanged skip a camera already released.
     */
    private Camera mCamera;
    Camera.Parameters parameters;
    /**
     * Preview and recording frame size chosen in surfaceChanged; initRecord copies it into the
     * profile.
     */
    private Camera.Size optimalSize;
    private static final int RESULT_CODE_STARTCAMERA = 100;

    private TextView textView2;
    /**
     * Set in avideo so the timer task, which runs off the UI thread, can post text updates.
     */
    private Activity that;
    List<int[]> mFpsRange;
    /**
     * Number of pauses in this activity; zero means no take has been paused yet, which keeps
     * submit hidden and makes failed starts restore the "录制" label.
     */
    int stopCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_videorecord);
        mSurfaceView = findViewById(R.id.gyvideo);
        textView2 = findViewById(R.id.textView2);

        mSurfaceHolder = mSurfaceView.getHolder();
        // Registering the callback is what makes surfaceChanged open the camera once the surface
        // has a size.
        mSurfaceHolder.addCallback(VideoRecordTY.this);
        mSurfaceHolder.setKeepScreenOn(true);

        //开始录制
        recordButton = findViewById(R.id.but);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recordButton.setBackground(getDrawable(R.drawable.btn));
        }
        recordButton.setTextColor(Color.WHITE);
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All three buttons act only when both permissions are already granted; otherwise
                // the click only triggers the request.
                if (voicePermission()) {
                    // The exit button stays hidden while a take runs and comes back on pause or on
                    // a failed start.
                    outbut.setVisibility(View.GONE);
                    avideo();
                }
            }
        });

        submitButton = findViewById(R.id.button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voicePermission()) {
                 out();
                }
            }
        });

        final Activity activity = this;
        outbut = findViewById(R.id.outbut);
        outbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voicePermission()) {
                    activity.finish();
                }
            }
        });
        // A new instance always has stopCount 0 here, so submit stays hidden until the first
        // pause.
        if (stopCount == 0) {
            submitButton.setVisibility(View.GONE);
        }

        // Shows 00:00:00 before any take starts.
        textView2.setText(secondConvertHourMinSecond(0L));

        // Landscape matches the zero display orientation and zero orientation hint used for
        // preview and recording.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void out() {
        // Only the positive button submits; cancel closes the dialog, and setCancelable(false)
        // stops back or an outside tap from dismissing it.
        new AlertDialog.Builder(this)
                .setTitle("操作提示")
                .setMessage("确定提交视频")
                .setPositiveButton("确定", (dialog, whichButton) -> {
                    out2();
                })
                .setNeutralButton("取消", (dialog, which) -> {

                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void out2() {
        //保存
        stop();
        // The shared settings are updated after stop() so the file is closed before the activity
        // reports it.
        AppConstants.settings.pageResume = "vstop";
        AppConstants.settings.ossSts_name = null;
        finish();
    }

    //初始化视频录制
    private void initRecord() {
        try {

            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }

            // The camera must be unlocked before setCamera so the recorder can take it over;
            // freeCameraResource locks it again before releasing it.
            if (mCamera != null) {

                mCamera.unlock();
                mMediaRecorder.setCamera(mCamera);
            }
            //视频源

            mMediaRecorder.setOnErrorListener(this);
            // Audio and video sources have to be set before setProfile, which applies output
            // format, encoders, frame rate and bit rates.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            CamcorderProfile mProfile;
            // QUALITY_LOW is the fallback; the first supported profile among 480P, CIF and QVGA,
            // checked in that order, replaces it.
            mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                Log.e("480", "480");
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
                mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF);
                Log.e("480", "QUALITY_CIF");
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)) {
                mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
                Log.e("480", "QUALITY_CIF");
            }

            // optimalSize is only set in surfaceChanged; if no surface has been set up yet this
            // throws, and the catch below releases the recorder, resets the buttons, tells the
            // user and throws on, so the caller starts no timer.
            mProfile.videoFrameWidth = optimalSize.width;
            mProfile.videoFrameHeight = optimalSize.height;

            mMediaRecorder.setProfile(mProfile);

            // A hint of 0 asks players not to rotate the video, matching the fixed landscape
            // preview.
            mMediaRecorder.setOrientationHint(0);

            // Called after setProfile, so 640 by 480 is the last video size set before prepare.
            mMediaRecorder.setVideoSize(640, 480);

            //指定录制的输出文件
            String path = AppConstants.settings.space_path + "/gytc/videoRecordty/";
            File dir = new File(path);
            if(!dir.exists()){
                dir.mkdirs();
            }

            // Every take in this activity uses the same name under space_path/gytc/videoRecordty/,
            // with the directory created if absent.
            String fileName = AppConstants.settings.ossSts_name;
            File outputFile = new File(path + fileName);
            mMediaRecorder.setOutputFile(outputFile.getAbsolutePath());
            //准备、开始
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecord();
            recordButton.setText(stopCount == 0 ? "录制" : "重新录制");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recordButton.setBackground(getDrawable(R.drawable.btn));
            }
            outbut.setVisibility(View.VISIBLE);
            if (stopCount > 0) {
                submitButton.setVisibility(View.VISIBLE);
            }
            Toast.makeText(this, "录制失败，请重试", Toast.LENGTH_SHORT).show();
            throw new IllegalStateException(e);
        }
    }

    //释放资源
    private void releaseRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.setPreviewDisplay(null);
            mMediaRecorder.setOnErrorListener(null);
            try {
                mMediaRecorder.release();
            } catch (IllegalStateException localIllegalStateException) {
                localIllegalStateException.printStackTrace();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        mMediaRecorder = null;
    }

    private void freeCameraResource() {

        if (mCamera != null) {

            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.lock();
            mCamera.release();
            mCamera = null;

        }

    }

    private void avideo() {

        // Saved for the timer task's runOnUiThread call.
        that = this;

        // The label set by earlier clicks picks the branch: "录制", "重新录制", or anything else, which
        // pauses.
        String type = recordButton.getText().toString();
        if (type.equals("录制")) {
            recordButton.setText("停止");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recordButton.setBackground(getDrawable(R.drawable.btn_red));
            }
            recordButton.setTextColor(Color.WHITE);


            try {
                // The first take builds and starts the recorder; with stopCount above zero it
                // resumes the paused recorder on API 24 and above.
                if (stopCount == 0) {
                    initRecord();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mMediaRecorder.resume();
                    }
                }

                mTimeCount = 0;//时间计数器重新赋值
                mTimer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mTimeCount++;
                        that.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textView2.setText(secondConvertHourMinSecond((long) mTimeCount));
                            }
                        });

                    }
                };
                // Zero delay and a 1000 ms period make the first tick run at once, so the display
                // reads 00:00:01 immediately and, for example, 00:01:05 after 65 ticks.
                mTimer.schedule(timerTask, 0, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equals("重新录制")) {

            runOnUiThread(() -> submitButton.setVisibility(View.GONE));

            recordButton.setText("停止");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recordButton.setBackground(getDrawable(R.drawable.btn_red));
            }
            recordButton.setTextColor(Color.WHITE);

            try {

                // The paused take is stopped first, so the recorder can be set up anew.
                stopRecord();
                initRecord();

                mTimeCount = 0;//时间计数器重新赋值
                // The old task and timer are cancelled before new ones are made, so only one task
                // raises mTimeCount.
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                if (mTimer != null) {
                    mTimer.cancel();
                }

                mTimer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mTimeCount++;
                        that.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textView2.setText(secondConvertHourMinSecond((long) mTimeCount));
                            }
                        });

                    }
                };
                mTimer.schedule(timerTask, 0, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached when the label reads "停止", so this pause ends the running take.
            stopRecords();
        }


    }

    /**
     * Returns the byte count that available() reports for the file; a missing file is created
     * empty and gives 0, and any exception also gives 0.
     */
    private static long getFileSize(File f) {
        long size = 0;
        try {
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                size = fis.available();
            } else {
                f.createNewFile();
                Log.e("获取文件大小", "文件不存在!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Sizes under 1024 bytes come back as the raw double, such as 512.0B; anything else is shown
     * in MB, GB or TB with two decimals rounded half up, so 1536 bytes gives 0.00MB and 5242880
     * gives 5.00MB.
     */
    public String getFormatSize(double size) {
        double kiloByte = size / 1024d;
        if (kiloByte < 1) {
            return size + "B";
        }

        double megaByte = kiloByte / 1024;
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            // Going through Double.toString gives BigDecimal the short decimal form of the double
            // rather than its full binary expansion.
            BigDecimal result1 = new BigDecimal(Double.toString(megaByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(gigaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * The recorder is stopped and released before the camera is locked and released; each step
     * checks for null, so a second call after out2 does nothing.
     */
    public void stop() {
        stopRecord();
        releaseRecord();
        freeCameraResource();
    }

    /**
     * reset returns the recorder to its idle state so initRecord can configure it again; stop can
     * throw when the take has no valid data or was never started, and that is only printed.
     */
    public void stopRecord() {
        mTimeCount = 0;//时间计数器重新赋值
        if (mMediaRecorder != null) {

            try {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The recorder is paused, not stopped (below API 24, which has no pause, the take is stopped);
     * stopCount grows by one on every pause, and submit becomes visible after the first one.
     */
    public void stopRecords() {
        // Called from a click, so this runs on the UI thread like the posted updates below.
        outbut.setVisibility(View.VISIBLE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordButton.setText("重新录制");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    recordButton.setBackground(getDrawable(R.drawable.btn));
                }
                recordButton.setTextColor(Color.WHITE);
            }
        });

        stopCount++;

        if (stopCount > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitButton.setVisibility(View.VISIBLE);
                }
            });
        }


        // Cancelling the task freezes mTimeCount, leaving the last shown time on screen while
        // paused.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (mMediaRecorder != null) {

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // pause keeps the take open for a later resume; below API 24 the take is
                    // stopped and reset instead.
                    mMediaRecorder.pause();
                } else {
                    stopRecord();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    //判斷錄音權限
    private boolean voicePermission() {
        // Returns true below API 23 (granted at install) or with both RECORD_AUDIO and CAMERA
        // granted; if either is missing, both are requested with RESULT_CODE_STARTCAMERA and the
        // click does nothing this time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    || PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
                }, RESULT_CODE_STARTCAMERA);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Index 0 is RECORD_AUDIO and index 1 is CAMERA, matching the order of the request; an
        // interrupted request can return empty arrays, hence the length check. Granting only shows
        // nothing, so the user taps again.
        if (requestCode == RESULT_CODE_STARTCAMERA && grantResults.length > 1) {//录音
            boolean grant = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!grant) {
                Toast.makeText(this, "请开启麦克风权限", Toast.LENGTH_SHORT).show();
            }

            boolean finalGrant = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (!finalGrant) {
                Toast.makeText(this, "请开启相机权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The camera is reopened on every surface change, and the preview size is picked from the
        // new width and height.
        if (null != mCamera) {
            // The old camera is released first so Camera.open can take it again.
            freeCameraResource();
        }
        try {

            // Camera.open() opens the first back-facing camera and returns null when there is
            // none.
            mCamera = Camera.open();
            if (null != mCamera) {
                mCamera.setDisplayOrientation(0);
                mCamera.setPreviewDisplay(mSurfaceHolder);
                parameters = mCamera.getParameters();
                List<Camera.Size> realSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
                List<Camera.Size> realSupportedVideoSizes = parameters.getSupportedVideoSizes();
                // The choice is made from the supported video and preview sizes and the new
                // surface width and height.
                optimalSize = CameraHelper.getOptimalVideoSize(realSupportedVideoSizes, realSupportedPreviewSizes, width, height);

                // Use the same size for recording profile.
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);

                parameters.set("orientation", "portrait");

                // 根据配置调节自动对焦模式
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                mFpsRange = parameters.getSupportedPreviewFpsRange();
                // Preview size, focus mode and the orientation value take effect only when applied
                // here.
                mCamera.setParameters(parameters);

                mCamera.startPreview();
            }
        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits: 3725 gives
     * 01:02:05, and 360000 gives 100:00:00 since hours are not capped. Null or negative input
     * gives 00:00:00.
     */
    public String secondConvertHourMinSecond(Long second) {
        if (second == null || second < 0) {
            return "00:00:00";
        }
        long gapHour = second / 3600;
        long gapMin = (second % 3600) / 60;
        long gapS = (second % 3600) % 60;
        String strH;
        String strM;
        String strS;
        String result;
        if (gapHour > 0) {
            strH = gapHour < 10 ? "0" + gapHour : gapHour + "";
            strH += ":";
        } else {
            strH = "00:";
        }

        strM = gapMin < 10 ? "0" + gapMin : gapMin + "";
        strS = gapS < 10 ? "0" + gapS : gapS + "";
        result = strH + strM + ":" + strS;
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lifts the forced landscape set in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//解除强制横屏
        // Leaving without submitting (exit button or back) releases the timer, recorder and camera too.
        if (mTimer != null) {
            mTimer.cancel();
        }
        stop();
    }

}
