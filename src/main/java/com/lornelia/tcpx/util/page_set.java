/*
 * Runs string commands sent as a key plus a value against an Android activity and its WebView. The
 * commands store values in SharedPreferences, keep a comma-joined list for each id, request
 * runtime permissions, start a download, delete files, launch the recording screens, start video
 * picking or upload, save images, and start payments. Many branches read or write fields of
 * AppConstants.settings, which is state shared with the code they hand work to. Branches that need
 * a permission check it first. If it is missing, they show a dialog that cannot be dismissed,
 * whose button calls toApplicationInfo, and they stop. Keys that match no case are stored under
 * their own name.
 */
package com.lornelia.tcpx.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.lornelia.tcpx.alipay.AlipayApp;
import com.lornelia.tcpx.page.VideoRecord;
import com.lornelia.tcpx.page.VideoRecordTY;
import com.lornelia.tcpx.wxpay.Wxpay;

import java.io.File;
import java.io.IOException;

/**
 * Holds no fields, so each instance only carries set_info and the two static helpers.
 */
public class page_set {

    /**
     * A Java string switch matches keys exactly and is case-sensitive, and a null keys throws
     * NullPointerException. Each case either breaks or returns, and nothing follows the switch, so
     * the two exits have the same effect.
     */
    public void set_info(final Activity activity, WebView mWebView, String keys, final String values)
    {
        Log.e("set_info",keys+"|"+values);
        switch (keys) {
            case "Login": {
                // commit writes synchronously, so the login value is saved before the Login
                // activity is finished by the next call.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("USER_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("KEY_DATA", values);
                editor.commit();
                CacheActivity.lcfinishSingleActivity("Login");
                break;
            }
            case "zcys": {
                SharedPreferences sharedPreferences = activity.getSharedPreferences("USER_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("KEY_zcys", values);
                editor.commit();
                break;
            }
            case "dtkl_set": {
                // The value must look like "<id>,<entry>". The id picks a separate preference file
                // per id, and only the text between the first and second comma becomes the entry.
                // A value with no comma throws ArrayIndexOutOfBoundsException.
                String[] str = values.split(",");
                SharedPreferences sharedPreferences = activity.getSharedPreferences("USER_info_dtkl_"+str[0], Context.MODE_PRIVATE);
                String data = sharedPreferences.getString("KEY_DATA", "");
                String entry = str[1];
                // The regex "@\\|" matches the two literal characters "@|". The entry must contain
                // at least one "@|", or entryFields[1] throws.
                String[] entryFields = entry.split("@\\|");
                if(!TextUtils.isEmpty(data))
                {
                    // The duplicate key is the first two fields joined again, so the entry
                    // "a@|b@|c" is checked as "a@|b".
                    String entryKey = entryFields[0]+"@|"+entryFields[1];
                    if(data.indexOf(entryKey) != -1)
                    {
                        Toast.makeText(activity, "已添加，无需重复添加！", Toast.LENGTH_SHORT).show();
                        // This break leaves the switch before the commit below, so a duplicate
                        // leaves the stored list unchanged.
                        break;
                    }
                    else{
                        // Entries are kept as one comma-joined string. Storing "a@|b" and then
                        // "c@|d" gives "a@|b,c@|d".
                        data = data+","+entry;
                    }
                }else{
                    // A missing or empty stored list starts with the entry alone, which avoids a
                    // leading comma.
                    data = entry;
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("KEY_DATA", data);
                editor.commit();
                break;
            }
            case "dtkl_del": {
                // The value must look like "<id>,<index>". The index goes through Integer.valueOf,
                // so non-numeric text throws NumberFormatException, and the edited list is written
                // back to the same per-id file.
                String[] str = values.split(",");
                SharedPreferences sharedPreferences = activity.getSharedPreferences("USER_info_dtkl_"+str[0], Context.MODE_PRIVATE);
                String data = sharedPreferences.getString("KEY_DATA", "");
                Integer ins = Integer.valueOf(str[1]);
                fun funUtil = new fun();
                data = funUtil.strs_del(data,ins);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("KEY_DATA", data);
                editor.commit();
                break;
            }
            case "ys_status": {
                // Kept only in the shared in-memory settings, not in SharedPreferences, so it is
                // lost when the process ends.
                AppConstants.settings.ys_status = values;
                break;
            }
            case "web_clearCache": {
                // clearCache(true) also removes the WebView's files on disk, and clearHistory
                // empties its back/forward list.
                mWebView.clearCache(true);
                mWebView.clearHistory();
                break;
            }
            case "set_qx2": {//申请权限
                // Runtime permission requests exist only from API 23 (M), so on older versions
                // nothing is requested here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] mPermissList = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA,Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // The loop only looks for the first denied permission. At that point it
                    // requests the whole list once with request code 0, and the break stops
                    // repeated requests.
                    for (String permission : mPermissList) {
                        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                            activity.requestPermissions(mPermissList, 0);
                            break;
                        }
                    }
                }
                break;
            }
            case "set_qx": {//申请权限
                // Same flow as set_qx2, but the list leaves out RECORD_AUDIO and CAMERA.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] mPermissList = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    for (String permission : mPermissList) {
                        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                            activity.requestPermissions(mPermissList, 0);
                            break;
                        }
                    }
                }
                break;
            }
            case "download": {//下载文件
                // appUpdataBl is set before down is called, so a second download command is
                // ignored while the flag stays true.
                if(!AppConstants.settings.appUpdataBl)
                {
                    AppConstants.settings.appUpdataBl = true;
                    app_updata pd = new app_updata();
                    pd.down(activity, mWebView, values);
                }
                break;
            }
            case "file_del": {//删除空间下文件夹或文件
                Log.e("data",AppConstants.settings.space_path+values);
                // values is appended to space_path, and the joined path must resolve inside
                // space_path. For example, "../x" resolves outside it and is refused.
                if (!isInSpacePath(AppConstants.settings.space_path+values)) {
                    break;
                }
                boolean isDeleteFolder = true; //是否删除文件夹本身
                StorageCleanUtils.deleteFolderFile(AppConstants.settings.space_path+values, isDeleteFolder);
                break;
            }
            case "videoRecord": {//唤起网页拍摄录制
                // Camera, storage and microphone are checked in that order. Each later check is
                // skipped once one is missing, so at most one dialog appears per call. With both
                // camera and microphone missing, only the camera dialog shows.
                boolean permissionMissing = false;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { //相机
                    new AlertDialog.Builder(activity).setTitle("操作提示").setMessage("录制视频需要【相机】权限，请开启!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog offers no way to grant the permission in place, so its
                            // only button sends the user to the app's system settings page.
                            toApplicationInfo(activity);
                        }
                    }).setCancelable(false).create().show();
                    permissionMissing = true;
                }
                if (!permissionMissing && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //录制、存储、上传 照片、媒体和文件
                    new AlertDialog.Builder(activity).setTitle("操作提示").setMessage("录制视频、视频图片上传等需要【照片、媒体和文件】权限，请开启!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toApplicationInfo(activity);
                        }
                    }).setCancelable(false).create().show();
                    permissionMissing = true;
                }
                if (!permissionMissing && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) { //录制需要麦克风权限  麦克风
                    new AlertDialog.Builder(activity).setTitle("操作提示").setMessage("录制需要【麦克风】权限，请开启!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toApplicationInfo(activity);
                        }
                    }).setCancelable(false).create().show();
                    permissionMissing = true;
                }

                if (permissionMissing)//权限缺少申请权限后这里直接停止运行以免触发后续程序
                {
                    // return rather than break; both leave set_info, so the recording screen is
                    // never started without all three permissions.
                    return;
                }

                // ossSts_name is stored in the shared settings only after every check passes, and
                // before VideoRecord starts.
                AppConstants.settings.ossSts_name = values;
                Intent newActivity= new Intent(activity, VideoRecord.class);
                activity.startActivity(newActivity);
                break;
            }
            case "videoRecordTY": {//唤起网页拍摄录制
                // Same checks as videoRecord. When they pass, the value is stored the same way and
                // VideoRecordTY is launched instead.
                boolean permissionMissing = false;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { //相机
                    new AlertDialog.Builder(activity).setTitle("操作提示").setMessage("录制视频需要【相机】权限，请开启!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toApplicationInfo(activity);
                        }
                    }).setCancelable(false).create().show();
                    permissionMissing = true;
                }
                if (!permissionMissing && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //录制、存储、上传 照片、媒体和文件
                    new AlertDialog.Builder(activity).setTitle("操作提示").setMessage("录制视频、视频图片上传等需要【照片、媒体和文件】权限，请开启!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toApplicationInfo(activity);
                        }
                    }).setCancelable(false).create().show();
                    permissionMissing = true;
                }
                if (!permissionMissing && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) { //录制需要麦克风权限  麦克风
                    new AlertDialog.Builder(activity).setTitle("操作提示").setMessage("录制需要【麦克风】权限，请开启!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toApplicationInfo(activity);
                        }
                    }).setCancelable(false).create().show();
                    permissionMissing = true;
                }

                if (permissionMissing)//权限缺少申请权限后这里直接停止运行以免触发后续程序
                {
                    return;
                }

                AppConstants.settings.ossSts_name = values;
                Intent newActivity= new Intent(activity, VideoRecordTY.class);
                activity.startActivity(newActivity);
                break;
            }

            case "video_up": {//选择本地视频上传
                boolean permissionMissing = false;
                // Only the storage permission is checked here, because picking an existing video
                // needs no camera or microphone.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //录制、存储、上传 照片、媒体和文件
                    new AlertDialog.Builder(activity).setTitle("操作提示").setMessage("录制视频、视频图片上传等需要【照片、媒体和文件】权限，请开启!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toApplicationInfo(activity);
                        }
                    }).setCancelable(false).create().show();
                    permissionMissing = true;
                }
                if (permissionMissing)//权限缺少申请权限后这里直接停止运行以免触发后续程序
                {
                    return;
                }

                // ossType is reset to 0 on every call and becomes 1 only when values contains
                // "xcvideo" anywhere.
                AppConstants.settings.ossType = 0;
                if(values.contains("xcvideo"))
                {
                    AppConstants.settings.ossType = 1;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*"); // 指定上传类型为视频
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The picker result comes back later through the activity's onActivityResult with
                // request code 100. That happens after this method returns, so the ossSts_name set
                // on the next line is already in place.
                activity.startActivityForResult(intent, 100);
                AppConstants.settings.ossSts_name = values;
                break;
            }
            case "video_oss_up": {//上传录制视频 oss
                // ossType is set before the permission check, so it stays 1 even when the call
                // returns for a missing permission.
                AppConstants.settings.ossType = 1;
                boolean permissionMissing = false;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //录制、存储、上传 照片、媒体和文件
                    new AlertDialog.Builder(activity).setTitle("操作提示").setMessage("录制视频、视频图片上传等需要【照片、媒体和文件】权限，请开启!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toApplicationInfo(activity);
                        }
                    }).setCancelable(false).create().show();
                    permissionMissing = true;
                }
                if (permissionMissing)//权限缺少申请权限后这里直接停止运行以免触发后续程序
                {
                    return;
                }

                // The value must look like "<name>|<dir>|<base>", split on a literal "|". With
                // fewer than three fields, the strs[1] or strs[2] reads throw
                // ArrayIndexOutOfBoundsException.
                String[] strs = values.split("\\|");
                Log.e("video_oss_up",values+"@"+AppConstants.settings.space_path + strs[1]);
                // While ossStatus is 1, the new request is dropped, and only a log line records
                // it.
                if(AppConstants.settings.ossStatus == 1)
                {
                    Log.e("error", "有数据在上传，请求中止");
                    break;
                }
                // No separator is added between the parts. A dir of "rec/" and a base of "v1" give
                // space_path + "rec/v1.mp4".
                String file_pach = AppConstants.settings.space_path + strs[1] + strs[2]+".mp4";
                Log.e("video_oss_up",values+"@"+file_pach);
                File file = new File(file_pach);
                // The file must exist and also resolve inside space_path. Otherwise ossStatus is
                // reset to 0 and the user is told to record again.
                if (file.exists() && isInSpacePath(file_pach)) {
                    String file_name = strs[0];
                    AppConstants.settings.ossSts_name = values;
                    // The WebView and the raw value are placed in the shared settings before
                    // xcv_up starts, so they are set when the upload begins.
                    AppConstants.settings.vu_mWebView = mWebView;
                    alioss ali = new alioss();
                    ali.xcv_up(activity, file_pach, AppConstants.settings.ossBucketName, file_name);
                } else {
                    AppConstants.settings.ossStatus = 0;
                    Log.e("error", "录制文件不存在，请重新录制！");
                    Toast.makeText(activity, "录制文件不存在，请重新录制！", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case "video_oss_up_ty": {//上传录制视频 oss
                AppConstants.settings.ossType = 1;
                boolean permissionMissing = false;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //录制、存储、上传 照片、媒体和文件
                    new AlertDialog.Builder(activity).setTitle("操作提示").setMessage("录制视频、视频图片上传等需要【照片、媒体和文件】权限，请开启!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toApplicationInfo(activity);
                        }
                    }).setCancelable(false).create().show();
                    permissionMissing = true;
                }
                if (permissionMissing)//权限缺少申请权限后这里直接停止运行以免触发后续程序
                {
                    return;
                }

                String[] strs = values.split("\\|");
                Log.e("video_oss_up_ty",values+"@"+AppConstants.settings.space_path + strs[1]);
                if(AppConstants.settings.ossStatus == 1)
                {
                    Log.e("error", "有数据在上传，请求中止");
                    break;
                }
                // Unlike video_oss_up, no ".mp4" is added, so strs[2] must already hold the full
                // file name with its extension.
                String file_pach = AppConstants.settings.space_path + strs[1] + strs[2];
                Log.e("video_oss_up_ty",values+"@"+file_pach);
                File file = new File(file_pach);
                if (file.exists() && isInSpacePath(file_pach)) {
                    String file_name = strs[0];
                    AppConstants.settings.ossSts_name = values;
                    AppConstants.settings.vu_mWebView = mWebView;
                    alioss ali = new alioss();
                    // Same checks and shared settings as video_oss_up, but the upload goes through
                    // tycv_up.
                    ali.tycv_up(activity, file_pach, AppConstants.settings.ossBucketName, file_name);
                } else {
                    AppConstants.settings.ossStatus = 0;
                    Log.e("error", "录制文件不存在，请重新录制！");
                    Toast.makeText(activity, "录制文件不存在，请重新录制！", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case "save_img": {//保存图片到本地
                boolean permissionMissing = false;
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) { //存储 照片、媒体和文件
                    new AlertDialog.Builder(activity).setTitle("操作提示").setMessage("录制视频储存等需要【照片、媒体和文件】权限，请开启!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toApplicationInfo(activity);
                        }
                    }).setCancelable(false).create().show();
                    permissionMissing = true;
                }
                if (permissionMissing)//权限缺少申请权限后这里直接停止运行以免触发后续程序
                {
                    return;
                }
                saveImage si = new saveImage();
                // The value is passed to saveImage unchanged, and only after the storage
                // permission is confirmed.
                si.save(activity,values);
                break;
            }
            case "alipay_app": {//唤起支付宝支付
                AlipayApp pay = new AlipayApp();
                // The payment value is passed through unchanged, with no permission check.
                pay.payV2(activity,values);
                break;
            }
            case "wx_app": {//唤起微信支付
                Wxpay wxpay = new Wxpay();
                // The payment value is likewise passed through unchanged to Wxpay.
                wxpay.pay(activity,values);
                break;
            }
            default: {//其余键值直接保存
                // Any key without its own case becomes its own preference key in USER_info. For
                // example, key "theme" with value "dark" is stored as theme=dark, alongside
                // KEY_DATA and KEY_zcys.
                SharedPreferences sharedPreferences = activity.getSharedPreferences("USER_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(keys, values);
                editor.commit();
            }
        }
    }

    /**
     * Returns true only when path resolves to space_path or something under it. Returns false for
     * a null input or when canonicalizing throws IOException.
     */
    private static boolean isInSpacePath(String path) {
        if (AppConstants.settings.space_path == null || path == null) {
            return false;
        }
        try {
            // getCanonicalPath resolves ".." and symbolic links, so a path can't escape the base
            // through those.
            String base = new File(AppConstants.settings.space_path).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops sibling names from passing. With a base of
            // "/data/space", "/data/space2/x" fails, while "/data/space/x" passes.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 跳转到本应用的系统设置详情页
     * @param activity 本应用的上下文
     */
    public static void toApplicationInfo(Activity activity){
        Intent localIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK opens the settings page in its own task, apart from the app's
        // back stack.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A "package:" URI built from this app's package name makes the settings screen show this
        // app's details page.
        localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(localIntent);
    }
}
