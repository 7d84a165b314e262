/*
 * Records a video in landscape with the device camera and microphone, driving one record button
 * through a cycle kept in its label: start, stop (a pause on API 24 and up) and retake. The
 * SurfaceHolder callback opens the camera and picks a preview size in surfaceChanged. Later,
 * initRecord hands that unlocked camera and size to a MediaRecorder, which writes an .mp4 named
 * from the shared settings string. A Timer ticks once a second off the UI thread, updating the
 * elapsed-time label and stopping the take at the maximum, while the click handler refuses a stop
 * before the minimum. Saving tears down the recorder and camera, sets pageResume to "vstop",
 * clears ossSts_name and finishes.
 */
package com.lornelia.tcpx.page;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Size;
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
import android.view.View.OnClickListener;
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

/**
 * Implements SurfaceHolder.Callback so the camera is opened only once the preview surface has a
 * size, and registers itself as the recorder's error listener in initRecord.
 */
public class VideoRecord extends Activity implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener {

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private MediaRecorder mMediaRecorder;
    private File mVecordFile = null;// 视频文件
    private Camera mCamera;
    private Size optimalSize;
    /**
     * Pipe-separated segments of AppConstants.settings.ossSts_name, split in onCreate: index 1
     * holds the time limits and index 2 the output file name.
     */
    String[] ossStr;
    private int mRecordMaxTime;// 一次拍摄最长时间

    private int mRecordMinTime;// 一次拍摄最短时间
    /**
     * The timer thread raises this count, and the click handler reads it to enforce the minimum.
     * stopRecord sets it to 0, and so does each branch of avideo before it starts a new timer.
     */
    private int mTimeCount;// 时间计数

    private TextView textView2;
    private Timer mTimer;
    private Button recordButton;
    private Button submitButton;
    private Button outbut;
    /**
     * Set to this in avideo, so the anonymous TimerTask bodies can post work to the UI thread.
     */
    private Activity that;


    private static final int RESULT_CODE_STARTCAMERA = 100;

    TimerTask timerTask;

    /**
     * These defaults are replaced by onCreate from the settings string before any take can start.
     */
    public VideoRecord() {
        mRecordMaxTime = 180;
        mRecordMinTime = 120;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_videorecord);

        mSurfaceView = findViewById(R.id.gyvideo);
        textView2 = findViewById(R.id.textView2);
        mSurfaceHolder = mSurfaceView.getHolder();// 获取SurfaceHolder对象
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setKeepScreenOn(true);

        recordButton = findViewById(R.id.but);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recordButton.setBackground(getDrawable(R.drawable.btn));
        }
        recordButton.setTextColor(Color.WHITE);
        Activity activity = this;
        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Without both permissions the click only triggers the request and is dropped; the
                // user has to tap again once access is granted. The other two buttons follow the
                // same rule.
                if (!voicePermission()) {
                    return;
                }
                // A count of 0 means no timer has counted yet, or a stop before API 24 has reset
                // it, so only a running take shorter than the minimum is refused. For example,
                // with a minimum of 120, a tap at 45 seconds shows the toast and recording
                // continues.
                if (mTimeCount < mRecordMinTime && mTimeCount != 0) {
                    Toast.makeText(activity, "现场考级视频录制时间不得少于" + mRecordMinTime + "秒，大于" + mRecordMaxTime + "秒系统将自动停止，可直接提交！", Toast.LENGTH_SHORT).show();
                } else {
                    // The exit button disappears once any record action runs; initRecord's failure
                    // path shows it again for a first take.
                    outbut.setVisibility(View.GONE);
                    avideo();
                }

            }


        });
        submitButton = findViewById(R.id.button);
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!voicePermission()) {
                    return;
                }
                // Saving needs confirmation first; only the dialog's positive button ends the
                // activity.
                out();

            }
        });
        outbut = findViewById(R.id.outbut);
        outbut.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!voicePermission()) {
                    return;
                }
                // Exiting this way skips out2, so pageResume and ossSts_name are left as they
                // were.
                activity.finish();
            }
        });
        if (stopCount == 0) {
            submitButton.setVisibility(View.GONE);
        }

        // Parsing needs at least three segments and a numeric "max,min" pair. For example, a
        // second segment of "180,120" gives a 180-second maximum and a 120-second minimum. A
        // shorter string or a non-number throws out of onCreate uncaught.
        ossStr = AppConstants.settings.ossSts_name.split("\\|");

        Log.e("aaa", ossStr[1] + "");
        // 第二段为 "最长时间,最短时间"
        String[] timeLimits = ossStr[1].split("\\,");

        mRecordMaxTime = Integer.parseInt(timeLimits[0]);

        mRecordMinTime = Integer.parseInt(timeLimits[1]);
        textView2.setText(secondConvertHourMinSecond(0L));

        // Recording is set up for landscape (display orientation and orientation hint are both 0),
        // so a portrait start requests landscape; onDestroy sets the request back to unspecified.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


    }

    private void out() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable and its neutral button does nothing, so it closes only
        // through one of its two buttons, and 取消 leaves the recording state as it was.
        builder.setTitle("操作提示").setMessage("确定保存退出").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                out2();
            }

        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * The recorder and camera are torn down before the shared settings are changed and the
     * activity finishes.
     */
    private void out2() {

        stop();
        AppConstants.settings.pageResume = "vstop";
        AppConstants.settings.ossSts_name = null;
        finish();
    }

    /**
     * Builds and starts a take on the camera opened by surfaceChanged, reusing a recorder that
     * stopRecord left reset. MediaRecorder needs this order: sources, then the profile (which sets
     * format, encoders and size), then the output file, prepare and start. Setting a source after
     * setProfile throws IllegalStateException.
     */
    private void initRecord() {

        try {
            if (null == mMediaRecorder) {
                mMediaRecorder = new MediaRecorder();// 创建mediarecorder对象
            }

            // The camera must be unlocked before MediaRecorder can use it; freeCameraResource
            // locks it again before releasing it.
            if (mCamera != null) {
                mCamera.unlock();
                mMediaRecorder.setCamera(mCamera);
            }
            mMediaRecorder.setOnErrorListener(this);
            // 设置音频和视频来源
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Takes the first profile the device has among 480p, CIF and QVGA, and falls back to
            // the low-quality profile when none exists.
            CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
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
            // optimalSize is set only in surfaceChanged. If recording starts before that, the
            // NullPointerException lands in the catch, which releases the recorder, resets the
            // buttons, tells the user and throws on, so the caller starts no timer.
            mProfile.videoFrameWidth = optimalSize.width;
            mProfile.videoFrameHeight = optimalSize.height;
            // setProfile applies the profile's frame size, which is the optimal camera size copied
            // in above. The setVideoSize call after it replaces that with 640x480, the size that
            // takes effect.
            mMediaRecorder.setProfile(mProfile);
            // 设置视频方向
            mMediaRecorder.setOrientationHint(0);

            // 设置视频的宽度和高度
            mMediaRecorder.setVideoSize(640, 480);

            // 设置保存视频的路径
            String path = AppConstants.settings.space_path + "/gytc/videoRecord/";

            File file1 = new File(path);
            if (!file1.exists()) {
                file1.mkdirs();
            }

            // Every take writes to the same path, space_path/gytc/videoRecord/ plus ossStr[2] plus
            // ".mp4", so a retake replaces the file of the previous take.
            String fileName = ossStr[2];
            path = path + fileName + ".mp4";
            File videoFile = new File(path);

            // 设置视频输出路径
            mMediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            // 准备录制
            mMediaRecorder.prepare();
            // 开始录制
            mMediaRecorder.start();
        } catch (Exception e) {
            // On any failure the recorder is dropped and the button returns to its idle label. A
            // first take gets 录制 with the exit button; a take after an earlier stop gets 重新录制 with
            // the save button.
            e.printStackTrace();
            releaseRecord();
            recordButton.setText(stopCount == 0 ? "录制" : "重新录制");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recordButton.setBackground(getDrawable(R.drawable.btn));
            }
            (stopCount == 0 ? outbut : submitButton).setVisibility(View.VISIBLE);
            Toast.makeText(this, "录制失败，请重试", Toast.LENGTH_SHORT).show();
            throw new IllegalStateException(e);
        }


    }

    /**
     * 释放MediaRecorder资源
     */
    private void releaseRecord() {
        // The preview display and error listener are cleared before release. Release errors are
        // only logged, and the field is nulled either way, so initRecord builds a new recorder
        // next time.
        if (null != mMediaRecorder) {
            mMediaRecorder.setPreviewDisplay(null);
            mMediaRecorder.setOnErrorListener(null);
            try {
                mMediaRecorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMediaRecorder = null;

    }

    /**
     * 释放Camera资源
     */
    private void freeCameraResource() {
        // Stops the preview and calls lock() to take the camera back from MediaRecorder after
        // initRecord's unlock, then releases it. The null check makes a repeat call do nothing.
        if (null != mCamera) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Dispatches on the record button's current label, which doubles as the state. 录制 starts a
     * take, or resumes one after a stop. 停止 pauses through stopRecords. 重新录制 finishes the paused
     * take and records a new one over the same file. Each branch sets the label before acting, so
     * a failure relies on initRecord's catch to restore it.
     */
    private void avideo() {


        that = this;

        String txt = recordButton.getText().toString();// 获取按钮的文字内容
        if (txt.equals("录制")) {// 启动视频录制
            recordButton.setText("停止");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recordButton.setBackground(getDrawable(R.drawable.btn_red));
            }
            recordButton.setTextColor(Color.WHITE);
            try {


                if (stopCount == 0) {
                    initRecord();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mMediaRecorder.resume();
                    }
                }

                // 初始化录制时间
                mTimeCount = 0;
                // The period is 1000 ms with no delay, so the first tick runs at once and shows
                // 00:00:01. With a maximum of 180, the count reaches 180 about 179 seconds later.
                mTimer = new Timer();
                timerTask = new TimerTask() {
                    public void run() {
                        mTimeCount++;
                        // The equality test fires once per run, since the count keeps rising past
                        // the limit. stopRecords is posted to the UI thread, so it never runs
                        // beside the buttons' handlers.
                        if (mTimeCount == mRecordMaxTime) {
                            // 录像时间满，则自动停止，直接提交
                            that.runOnUiThread(() -> stopRecords());
                        }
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


        } else if (txt.equals("重新录制")) {

            // The submit button is hidden for the new take; stopRecords shows it again when this
            // take stops.
            VideoRecord.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitButton.setVisibility(View.GONE);
                }
            });
            recordButton.setText("停止");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recordButton.setBackground(getDrawable(R.drawable.btn_red));
            }
            recordButton.setTextColor(Color.WHITE);
            try {
                // The paused take is stopped first, so the recorder can be set up anew.
                stopRecord();
                initRecord();
                // 初始化录制时间
                mTimeCount = 0;
                // Any task still scheduled and the old Timer thread are cancelled before new ones
                // are made, so the new take counts from zero on a single task.
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = new Timer();

                timerTask = new TimerTask() {
                    public void run() {
                        mTimeCount++;
                        if (mTimeCount == mRecordMaxTime) {
                            // 录像时间满，则自动停止，直接提交
                            that.runOnUiThread(() -> stopRecords());
                        }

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


            return;
        } else {// 停止视频录制

            // This branch runs only while the label reads 停止, after the click handler has already
            // checked the minimum.
            stopRecords();
            return;
        }


    }

    // 获取文件大小

    private static long getFileSize(File file) {
        // The size is the available() count of a fresh stream, an int, so it is the file length
        // only for files that fit in an int. A missing file is created empty and 0 is returned;
        // any exception also gives 0.
        long size = 0;
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                return fis.available();

            } else {
                file.createNewFile();
                Log.e("获取文件大小", "文件不存在!");
                return size;
            }

        } catch (Exception e) {
            e.printStackTrace();

            return size;
        }
    }

    // 将获得的文件大小(size),单位Byte转换成适合人看的一定格式；
    public String getFormatSize(double size) {
        // Below 1024 bytes the raw double is returned, so 512 gives "512.0B". Sizes from 1 KB up
        // to under 1 GB are all shown in MB, so 512000 bytes gives 500 KB, then 0.48828 MB, then
        // "0.49MB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }
        double megaByte = kiloByte / 1024;

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(megaByte));
            // For example, 1572864 bytes gives 1536 KB, then 1.5 MB, which is returned as "1.50MB".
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
     * 停止录制视频文件停止重置，释放资源
     */
    public void stop() {
        // The recorder is stopped and released before the camera is locked and released, because
        // the recorder holds the unlocked camera. Each step checks for null, so a second call
        // (out2 then onDestroy) does nothing more.
        stopRecord();
        releaseRecord();
        freeCameraResource();

    }

    int stopCount = 0;

    // 停止录制视频文件停止重置
    public void stopRecord() {
        // Before API 24, stopRecords ends a take through here, and the zeroed count lets the next
        // tap pass the minimum check.
        mTimeCount = 0;
        if (null != mMediaRecorder) {
            try {
                // stop() throws a RuntimeException when no valid data was recorded; the exception
                // is only logged, and reset() is skipped in that case.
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

    // 停止录制视频
    public void stopRecords() {

        // Both callers, the click handler and the timer's posted runnable, are already on the UI
        // thread, so runOnUiThread runs this block at once.
        VideoRecord.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordButton.setText("重新录制");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    recordButton.setBackground(getDrawable(R.drawable.btn));
                }
                recordButton.setTextColor(Color.WHITE);
            }
        });
        // stopCount counts completed stops. While it is 0, the save button stays hidden (see
        // onCreate), and the first "录制" goes through initRecord rather than resume.
        stopCount++;
        if (stopCount > 0) {
            VideoRecord.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitButton.setVisibility(View.VISIBLE);
                }
            });
        }


        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (mMediaRecorder != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // MediaRecorder.pause() exists only from API 24; below it the take is
                    // stopped. Only the task is cancelled here, so the label keeps its last value.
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

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    Camera.Parameters parameters;
    List<int[]> mFpsRange;


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {


        // This runs on each size change of the surface, so a camera from a previous call is
        // released before reopening.
        if (null != mCamera) {
            freeCameraResource();
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none, which leaves the preview and optimalSize unset.
            mCamera = Camera.open();
            if (null == mCamera) {
                return;
            }
            // 横屏录制，正向显示
            mCamera.setDisplayOrientation(0);
            // 控制拍的照屏幕内容是什么画面
            mCamera.setPreviewDisplay(mSurfaceHolder);
            parameters = mCamera.getParameters();
            List<Size> previewSizes = parameters.getSupportedPreviewSizes();
            List<Size> videoSizes = parameters.getSupportedVideoSizes();
            // The chosen size drives both the preview size here and the profile frame size in
            // initRecord.
            optimalSize = CameraHelper.getOptimalVideoSize(videoSizes, previewSizes, width, height);

            parameters.setPreviewSize(optimalSize.width, optimalSize.height);
            parameters.set("orientation", "portrait");
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous video focus is set only when the camera lists it; otherwise the default
            // focus mode stays.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            mFpsRange = parameters.getSupportedPreviewFpsRange();
            mCamera.setParameters(parameters);
            mCamera.startPreview();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }

    /**
     * The two check results are OR-ed. PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the
     * result is 0 only when both microphone and camera are granted.
     */
    private boolean voicePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(VideoRecord.this, Manifest.permission.RECORD_AUDIO)
                    | ContextCompat.checkSelfPermission(VideoRecord.this, Manifest.permission.CAMERA);
            if (result != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(VideoRecord.this, new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,}, RESULT_CODE_STARTCAMERA);
                return false;
            } else {
                return true;
            }
        }
        // 低于 API 23 时权限在安装时已授予
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results follow the request order, microphone at index 0 and camera at index 1. A grant
        // shows no toast and starts nothing, so the user has to tap the button again.
        if (requestCode == RESULT_CODE_STARTCAMERA && grantResults.length > 1) {
            boolean b = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (!b) {
                Toast.makeText(VideoRecord.this, "请开启麦克风权限", Toast.LENGTH_SHORT).show();
            }
            b = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
            if (!b) {
                Toast.makeText(VideoRecord.this, "请开启相机权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds HH:MM:SS from whole seconds; null or negative input gives "00:00:00". For 3725: 3725
     * % 60 = 5 gives "05", (3725 % 3600) / 60 = 2 gives "02:05", and 3725 / 3600 = 1 gives
     * "01:02:05". Hours above 99 print in full, so 360000 gives "100:00:00".
     */
    public String secondConvertHourMinSecond(Long incomingTime) {

        String result = "00:00:00";

        if (incomingTime != null && incomingTime >= 0) {

            long seconds = incomingTime;
            // 取模以60 （60秒 = 1分）
            result = (seconds % 60) < 10 ? "0" + (seconds % 60) + "" : seconds % 60 + "";
            result = (result.length() > 2 ? result.substring(result.length() - 2) : result);

            long minutes = (seconds % 3600) / 60;

            if (minutes > 0)
                result = (minutes < 10 ? "0" + minutes : minutes) + ":" + result;
            else
                result = "00:" + result;

            long hours = seconds / 3600;
            if (hours > 0)
                result = (hours < 10 ? "0" + hours : hours) + ":" + result;
            else
                result = "00:" + result;
        }
        return result;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the landscape request made in onCreate before the activity goes away.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Leaving without saving (exit button or back) releases the timer, recorder and camera too.
        if (mTimer != null) {
            mTimer.cancel();
        }
        stop();
    }
}
