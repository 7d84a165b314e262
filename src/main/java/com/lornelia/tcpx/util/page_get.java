/*
 * Answers requests from a WebView page. get_info takes a key and a JavaScript function name. It
 * gathers a value from the USER_info preferences, the per-user dtkl preferences, device and window
 * metrics, or AppConstants.settings. It returns the value by loading javascript:callback('...')
 * with the payload escaped by fun.toJsString. The sweep key instead checks the camera permission
 * and starts the QR scanner, keeping the callback name in settings.sweep. pInfo and the small
 * device getters build the phone_info payload, and toApplicationInfo opens this app's system
 * settings page.
 */
package com.lornelia.tcpx.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.lornelia.tcpx.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

public class page_get {


    String effDirs[] = null;

    // 获取app版本名称
    public static String getAppVersionName(Context context) {
        String versionName = "";
        String packageName = "com.lornelia.tcpx";
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            Log.e("Exception", "Exception", e);
        }
        return versionName;
    }

    /**
     * Most branches call webView.loadUrl inside runOnUiThread because WebView methods must run on
     * the UI thread; version and url read preferences on the calling thread first. h5url and
     * videos_up do nothing. Any other key returns the USER_info string stored under that key and
     * skips the callback when it is empty. phone_info, get_dtkl and the default pass a second
     * empty argument, while version and url pass one.
     */
    public static void get_info(final Activity context,final WebView webView,String key,final String callback) {

        Log.e("get_info",key+"|"+callback);
        switch (key){
            case "phone_info":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();

                        SharedPreferences sp =context.getSharedPreferences("USER_info", Context.MODE_PRIVATE);
                        String str = sp.getString("KEY_DATA","");
                        Map map=new HashMap<>();
                        String uid="";

                        if(!TextUtils.isEmpty(str)) {
                            // The lazily parsed number policy writes numbers back as they were
                            // read, so an id of 5 stays 5 instead of becoming 5.0.
                            map = gson.fromJson(str, Map.class);
                            map.put("info",pInfo(context));
                            uid=map.get("id").toString();
                        }else {
                            map.put("info",pInfo(context));

                        }
                        // Without stored user data, uid stays empty and the flag is read from
                        // USER_info_dtkl_ with no suffix.
                        SharedPreferences dtkl_sp =context.getSharedPreferences("USER_info_dtkl_"+uid, Context.MODE_PRIVATE);
                        String dtkl = dtkl_sp.getString("KEY_DATA","");
                        int dtkl_status=0;
                        if(!TextUtils.isEmpty(dtkl))
                            dtkl_status=1;

                        // 1 when that user's dtkl data is non-empty, otherwise 0.
                        map.put("dtkl_status", dtkl_status);

                        String json = gson.toJson(map);

                        webView.loadUrl("javascript:" + callback + "('" + fun.toJsString(json) + "','')");
                    }
                });

                break;
            case "version":
                String version = fun.getAppVersionName(context);

                SharedPreferences sp =context.getSharedPreferences("USER_info", Context.MODE_PRIVATE);
                // Reads the marker for this version before writing it. The first call for a given
                // version therefore returns an empty zcys, and every later call returns "zcys".
                String zcys = sp.getString("KEY_zcys"+version,"");
                SharedPreferences.Editor editor =sp.edit();
                editor.putString("KEY_zcys"+version, "zcys");
                editor.commit();

                // Built by hand: version is the app version name, a '.', then the stored h5url,
                // for example 1.2.0.12. With no h5url it ends in a bare '.'.
                final String result = "{\"zcys\":\""+zcys+"\",\"version\":\""+version+"."+fun.getH5url(context)+"\"}";

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + callback + "('" + fun.toJsString(result) + "')");
                    }
                });

                break;
            case "h5url":
                break;
            case "url":

                Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();

                SharedPreferences usp =context.getSharedPreferences("USER_info", Context.MODE_PRIVATE);
                String str = usp.getString("KEY_DATA","");
                // The stored user's id and token overwrite uid and token in the shared
                // settings.url_map, or become null when no user is stored. Gson leaves null
                // entries out of the JSON by default.
                Map map =new TreeMap<>();
                if(!TextUtils.isEmpty(str))
                    map = gson.fromJson(str, Map.class);
                AppConstants.settings.url_map.put("uid", Objects.toString(map.get("id"), null));
                AppConstants.settings.url_map.put("token", Objects.toString(map.get("token"), null));
                final String urlMapJson =  gson.toJson(AppConstants.settings.url_map);

                Log.e("urlMapJson",urlMapJson);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                                webView.loadUrl("javascript:" + callback + "('" + fun.toJsString(urlMapJson) + "')");

                            }
                        });
                break;
            case "sweep":
                // Keeps the callback name in shared settings; this branch sends nothing back to
                // the page itself.
                AppConstants.settings.sweep=callback;
                Log.e("sweep",callback);

                if (!PermissionUtils.isPermissionGranted(context, Manifest.permission.CAMERA)) {//如果没有此权限

                    String[] mPermissionList = new String[]{Manifest.permission.CAMERA};

                    new AlertDialog.Builder(context)
                            .setTitle("操作提示")
                            .setMessage("扫一扫需要【相机】权限，请开启!")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // While CAMERA_status is 0, a tap requests the permission, and
                                    // only on Android 6.0 and later. Once the status is 1, taps
                                    // open the app settings page instead.
                                    if (AppConstants.settings.CAMERA_status == 0) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            AppConstants.settings.CAMERA_status=1;
                                            //申请权限
                                            context.requestPermissions(mPermissionList, 0);
                                        }
                                    } else {
                                        //权限申请失败跳转设置界面
                                        page_get.toApplicationInfo(context);
                                    }

                                }
                            })
                            .setCancelable(false).create().show();
                } else {
                    // With the permission granted, opens the scanner for a result with request
                    // code 111, which the calling activity's onActivityResult receives.
                    Intent intent = new Intent(context, CaptureActivity.class);
                    ZxingConfig config = new ZxingConfig();
                    config.setPlayBeep(true);//是否播放扫描声音
                    config.setShake(true);//是否震动
                    config.setReactColor(R.color.tab_checked);//设置扫描框四个角的颜色
                    config.setScanLineColor(R.color.tab_checked);//设置扫描线的颜色
                    intent.putExtra("zxingConfig", config);
                    context.startActivityForResult(intent, 111);
                }
                break;
            case "get_dtkl":
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The callback argument may carry uid,functionName. With no comma, the uid
                        // is empty and the whole string is the function name. For example,
                        // "42,onDtkl" reads USER_info_dtkl_42 and calls onDtkl.
                        String callback_back=callback;
                        String arr[] = callback_back.split(",");
                        String uid="";
                        if(arr.length>1){
                            uid=arr[0];
                            callback_back =arr[1];
                        }
                        SharedPreferences sp =context.getSharedPreferences("USER_info_dtkl_"+uid, Context.MODE_PRIVATE);
                        String str = sp.getString("KEY_DATA","");


                        webView.loadUrl("javascript:" + callback_back + "('" + fun.toJsString(str) + "','')");

                    }
                });

                break;
            case "videos_up":

                break;
            default:
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences sp =context.getSharedPreferences("USER_info", Context.MODE_PRIVATE);
                        String str = sp.getString(key,"");

                        if(!TextUtils.isEmpty(str)) {
                            Log.e("default",callback+"|"+str);
                            webView.loadUrl("javascript:" + callback + "('" + fun.toJsString(str) + "','')");
                        }


                    }
                });
                break;
        }

    }

    /**
     * Builds a key-sorted TreeMap of strings: status-bar height, the content view's top offset,
     * display width and height, os and version. uuid, model, brand and systemVersion are added
     * only when settings.ys_status is non-empty. version gains '.' plus h5url when one is stored.
     */
    private static Map pInfo(Activity context) {


        Map info=new TreeMap<>();

        String statusBarFrame_height=getStatusBarHeight(context)+"";
        info.put("statusBarFrame_height",statusBarFrame_height);

        // getTop is in pixels and is 0 until the content view has been laid out.
        String navigationBar_height=context.getWindow().findViewById(android.R.id.content).getTop()+"";
        info.put("navigationBar_height",navigationBar_height);

        WindowManager wm = context.getWindowManager();
        Display mDisplay = wm.getDefaultDisplay();

        int bounds_width=mDisplay.getWidth();
        int bounds_height=mDisplay.getHeight();

        info.put("bounds_width",bounds_width+"");
        info.put("bounds_height",bounds_height+"");

        if(!TextUtils.isEmpty(AppConstants.settings.ys_status)) {
            String uuid=getUniqueID(context)+"";
            info.put("uuid",uuid);
            info.put("model",getSystemModel());
            info.put("brand",getDeviceBrand());
            info.put("systemVersion",getSystemVersion());
        }

        info.put("os","android");
       if(!fun.getH5url(context).isEmpty()) {
            String version = getAppVersionName(context) + "." + fun.getH5url(context);
            info.put("version", version);
        }else{
            info.put("version", getAppVersionName(context));
        }
        Log.e("info",info+"");
        return info;
    }

    /********************************
     * 获取手机厂商
     ***********************************/
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /********************************
     * 获取手机型号
     **********************************/
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    /********************************
     * 获取手机系统版本
     ***********************************/
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Reads the framework's status_bar_height dimension in pixels and returns what
     * DensityUtil.px2dip makes of it. If the identifier is not found (0), getDimensionPixelSize
     * throws Resources.NotFoundException.
     */
    public static int getStatusBarHeight(Activity mActivity) {
        int result = 0;
        //获取资源ID
        Resources resources = mActivity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        result = resources.getDimensionPixelSize(resourceId);

        //密度单元转换
        return DensityUtil.px2dip(mActivity, result);
    }

    /**
     * 获取设备唯一标识码
     */
    public static String getUniqueID(Context context) {
        // Builds a UUID whose upper 64 bits are the hash of ANDROID_ID and whose lower bits
        // combine the device-id hash shifted left 32 with the SIM serial hash. Any exception, such
        // as a SecurityException when phone-state access is denied, yields an empty string.
        TelephonyManager tm = null;
        ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = "";
            // Concatenating with "" turns a null result into the text "null", so hashCode never
            // sees null.
            deviceId += "" + tm.getDeviceId();
            String simSerialNumber = "";
            simSerialNumber += "" + tm.getSimSerialNumber();

            Log.e("id", "idididididi");
            String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            // 由androidId、设备标识和SIM卡序列号组合生成UUID
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) deviceId.hashCode() << 32) | simSerialNumber.hashCode());
            String uniqueId = deviceUuid.toString();
            return uniqueId;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }



    /**
     * 跳转到设置界面
     */
    public static void toApplicationInfo(Activity context) {
        // Opens the system app-details screen for this package, where the user can grant
        // permissions by hand.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

}
