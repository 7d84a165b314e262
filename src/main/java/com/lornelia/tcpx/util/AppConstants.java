package com.lornelia.tcpx.util;

import android.webkit.WebView;

import com.lornelia.tcpx.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * 全局设置：服务器地址与 OSS 账号可由系统属性 tcpx.* 改写（见 README）。
 */
public class AppConstants {

    public static final AppConstants settings = new AppConstants();

    public int navid = R.id.navigation_one;//首页底部栏选中项
    public String url;//Page 打开的 H5 页面
    public int login_status = 0;//登录页是否已打开
    public String ass_url = "file:///android_asset/html/";//内置 H5 目录
    public String app_scheme = "index.html";//H5 首页
    public int ass_version = 1;//内置 H5 版本
    public String space_path;//应用存储目录
    public String api_url = System.getProperty("tcpx.api_url", "http://localhost:8090");
    public Map<String, String> url_map = new TreeMap<>();
    public String sweep;//扫一扫回调
    public int CAMERA_status = 0;//相机权限是否已申请
    public String ys_status;
    public boolean appUpdataBl = false;//下载中
    public String ossSts_name;
    public int ossType;
    public int ossStatus;//1 上传中
    public String ossBucketName = System.getProperty("tcpx.oss_bucket", "tcpx");
    public String ossEndpoint = System.getProperty("tcpx.oss_endpoint", "http://localhost:8090");
    public String ossAccessKeyId = System.getProperty("tcpx.oss_key_id", "");
    public String ossAccessKeySecret = System.getProperty("tcpx.oss_key_secret", "");
    public WebView vu_mWebView;//上传结果回传的页面
    public String pageResume;//录制页返回标记
}
