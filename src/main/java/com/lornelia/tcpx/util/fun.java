/*
 * Static helpers shared by the app's screens and its web-page bridge. They cover reading and
 * writing whole files as strings, MD5 hex digests and a JSON signature check built on them, and
 * URL, JavaScript, Unicode and HTML-entity string conversions. They also cover version and
 * preference lookups and a status report sent over HTTP. Most helpers stand alone: sign relies on
 * MD5, getAss_url relies on getH5url and AppConstants.settings, and the OkHttp callback in
 * oss_video_up_request checks isInsideDir before deleting a file. Most failures are swallowed,
 * with the exception printed and an empty string, null or false returned instead.
 */
package com.lornelia.tcpx.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class fun {

    /**
     * Replaces the whole system UI visibility mask rather than adding to it. dark=true asks for
     * dark status-bar icons over a layout drawn under the status bar. dark=false drops the
     * light-bar flag and keeps the layout full-screen and stable.
     */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        if (dark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    //写入SDCard
    public static void writeFileSdcardFile(String fileName,String write_str){
        try{
            // Overwrites the file at the given path with the string's bytes in the platform
            // default charset. Any error, such as a missing parent directory, is only printed.
            FileOutputStream fout = new FileOutputStream(fileName);
            byte [] bytes = write_str.getBytes();
            fout.write(bytes);
            fout.close();

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    //读取SD卡中文件
    public static String readFileSdcardFile(String fileName){
        // Stays empty when the file is missing or unreadable, so callers cannot tell an empty file
        // from an error.
        String res="";
        try{
            FileInputStream fin = new FileInputStream(fileName);
            byte [] buffer = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually
            // read in each pass.
            while (true) {
                int length = fin.read(buffer);
                if (length == -1) break;

                out.write(buffer, 0, length);
            }
            // Decodes with the platform default charset, the same one writeFileSdcardFile encodes
            // with, so the pair round-trips text.
            res = out.toString();

            fin.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }



    /**
     * @Description:MD5加密
     */
    public static String MD5(String str) {
        // Hashes the UTF-8 bytes and renders each of the 16 digest bytes as two lowercase hex
        // digits, giving 32 characters. A null input throws inside the try and comes back as null.
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes("UTF-8"));
            StringBuffer strBuf = new StringBuffer();
            byte[] bs = messageDigest.digest();
            for (byte b : bs) {
                // The mask lifts a negative byte into 0..255 before formatting; for example, -1
                // becomes 255 and prints as ff.
                strBuf.append(String.format("%02x", (0x000000ff & b)));
            }
            return strBuf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @Description:验签
     */
    public static boolean sign(String jsonRequest){
        // The request passes when its token field equals the MD5 of the same JSON re-serialized by
        // Gson without token. The hash therefore covers Gson's output rather than the original
        // text: numbers come back as doubles, so {"a":1,"token":t} is checked against MD5 of
        // {"a":1.0}.
        boolean status=false;
        if(jsonRequest==null){return status;}
        String token="";
        Gson gson = new Gson();
        Map map = gson.fromJson(jsonRequest, Map.class);
        if (map!=null ){
            // A missing token leaves null, and the final equals then returns false. A non-string
            // token throws ClassCastException.
            token= (String) map.get("token");
            map.remove("token");
            String json=gson.toJson(map);

            if(MD5(json).equals(token))
                status=true;
        }
        return status;
    }




    /**
     * js中引号的转义 utf8转码
     */
    public static String toURLEncoded(String paramString) {
        // Null, empty input and any encoding failure all yield an empty string.
        if (paramString == null || paramString.equals("")) {
            return "";
        }
        try {
            String str=new String(paramString.getBytes(),"UTF-8");
            // Form encoding: a space becomes + and a single quote becomes %27.
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
            return "";
        }
    }


    /**
     * 放进 javascript:回调('...') 单引号字符串的值：转义反斜杠、单引号与换行，页面收到原值
     */
    public static String toJsString(String str) {
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again; for example, a'b\ becomes a\'b\\.
        return str.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    //utf8解码
    public static String toURLDecoded(String paramString) {
        // Mirrors toURLEncoded. Null, empty or malformed input such as a stray % gives an empty
        // string, and + decodes to a space.
        if (paramString == null || paramString.equals("")) {
            return "";
        }
        try {
            String str=new String(paramString.getBytes(),"UTF-8");
            str = URLDecoder.decode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
            return "";
        }
    }

    /****************************
     * 判断文件是否存在
     *****************************/
    public static boolean fileIsExists(String strFile) {
        // Only existence is tested, so a directory counts too. A null path makes the File
        // constructor throw, which is caught and reported as false.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }




    /**
     * 获取当前应用程序的版本号
     */
    public static String getAppVersionName(Context context) {
        // Reads the versionName of this app's own package. If the package lookup fails, it logs
        // the error and returns an empty string.
        String versionName= "";
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
            versionName = "";
        }
        return versionName;
    }


    /**
     * Unicode转化成中文
     */
    public static String  decode(String utfString){
        if(utfString==null)
            return null;
        StringBuffer sb = new StringBuffer();
        int length = utfString.length();

        for(int i=0;i<length;i++){
            char c = utfString.charAt(i);
            // i < length-5 guarantees four characters after the u, so the substring never runs
            // past the end; an escape ending exactly at the end of the string still fits.
            if(c=='\\' && i<length-5 && (utfString.charAt(i+1)=='u' || utfString.charAt(i+1)=='U')){
                try{
                    sb.append((char)Integer.parseInt(utfString.substring(i+2, i+6), 16));
                    // Skips the u and the four digits; the loop's own i++ then steps past the last
                    // digit.
                    i+=5;
                }
                catch(NumberFormatException e) {
                    // On bad hex, only the backslash is copied and scanning resumes at the u, so
                    // the rest stays as plain text.
                    sb.append(c);
                }
            }
            else{
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 中文转化成Unicode
     */
    public static String stringToUnicode(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            sb.append("\\u" + Integer.toHexString(str.charAt(i)));
        }
        return sb.toString();

    }
    /**
     * &#xx;转中文
     */
    public static String  decode2(String utfString){
        // Turns decimal references such as &#65; into the char with that code, here 'A'. All other
        // text is copied unchanged, including hex forms such as &#x41;, which fail decimal
        // parsing.
        if(utfString==null)
            return null;
        StringBuffer sb = new StringBuffer();
        int i = -1;

        int pos = 0;

        for(int j=0;j<utfString.length();j++){
            if((utfString.charAt(j)=='&')&&(j+1<utfString.length())&&(utfString.charAt(j+1)=='#')){
                i=j;
                pos=-1;
                // The ';' must fall within the eight characters after "&#", which allows at most
                // seven digits; a longer run is left as text.
                for(int k=j+2;k<i+10&&k<utfString.length();k++){
                    if(utfString.charAt(k)==';'){
                        pos=k;
                        break;
                    }
                }
                if(pos!=-1){
                    try{
                        // An empty number, as in &#;, fails parsing and falls through to be copied
                        // as text.
                        sb.append((char)Integer.parseInt(utfString.substring(i+2, pos), 10));
                        // Jumps to the ';'; the loop increment then moves past it.
                        j=pos;
                        continue;
                    }
                    catch(NumberFormatException e) {
                        //不是十进制实体，按原字符输出
                    }
                }
            }
            // Reached for ordinary chars and for any '&' that did not start a valid reference.
            sb.append(utfString.charAt(j));
        }
        return sb.toString();
    }


    /**
     * 检验字符串是否包含汉字
     */
    public static boolean isChinese(String text) {
        // Returns true as soon as any char passes the char overload. Null and empty strings give
        // false.
        if (text == null) {
            return false;
        }
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (isChinese(c[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChinese(char charObj) {
        // Covers only U+4E00 to U+9FA5, so CJK punctuation, extension blocks and characters
        // outside the BMP are not counted.
        if (charObj >= '\u4e00' && charObj <= '\u9fa5') return true;
        return false;
    }

    /**
     * @return the file name of the URL in the parameter
     * 获取url链接里的文件名
     */
    public static String getFileName(String url) {
        // Opens a connection to the URL, scans the response header values for the text "filename",
        // and takes what follows its first '=' with all double quotes removed. For example,
        // attachment; filename="a.txt" gives a.txt. This performs network I/O, so on Android it
        // must run off the main thread.
        String filedName = "";
        try {
            // 打开所给Url的网络连接
            URL u = new URL(url);
            URLConnection conn = u.openConnection();
            if (conn == null) {
                return null;
            }

            Map<String, List<String>> headerFields = conn.getHeaderFields();
            if (headerFields == null) {
                // 从服务器获取的Http头部信息为空
                return null;
            }

            Set<String> keys = headerFields.keySet();
            if (keys == null) {
                return null;
            }
            Iterator<String> it = keys.iterator();
            boolean found = false;
            // The outer loop stops after the header that held a match, but later values of that
            // same header are still scanned and can overwrite the name.
            while (!found && it.hasNext()) {
                String key = it.next();
                List<String> values = headerFields.get(key);

                Iterator<String> it2 = values.iterator();
                while (it2.hasNext()) {
                    String value = it2.next();
                    // 遍历所有的value
                    try {
                        // 头部按ISO-8859-1存放，按GBK重新解码
                        value = new String(value.getBytes("ISO-8859-1"), "GBK");
                        int location = value.indexOf("filename");
                        if (location >= 0) {
                            // Adding 8 skips the word filename itself. If no '=' follows, indexOf
                            // gives -1 and the whole remainder is kept.
                            filedName = value.substring(location + 8);// 获取文件名.
                            filedName = filedName.substring(filedName.indexOf("=") + 1).replace("\"", "");
                            found = true;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 没有从返回头解析到文件名时，使用url的最后位置当做文件名
        if (filedName == null || "".equals(filedName)) {
            filedName = url.substring(url.lastIndexOf("/") + 1);
        }
        return filedName;
    }


    /**
     * 获取目录下所有文件的绝对路径
     * @param dir 路径
     * @return 目录下所有文件
     */
    public static List<String> getFilesAllName(File dir){
        // listFiles returns null when dir is not a readable directory, and that null is passed on.
        // An empty directory gives an empty list. Only direct children are listed, in file-system
        // order.
        File[] files=dir.listFiles();
        if (files==null){
            Log.e("error","空目录");
            return null;
        }
        List<String> ff=new ArrayList<String>();
        for(int i=0;i<files.length;i++){
            ff.add(files[i].getAbsolutePath());
        }
        return ff;
    }





    /**
     * 获取列表里的最后一项
     * @param list 列表数据
     * @param <T> 任意类型
     * @return 返回列表的最后一项
     */
    public static <T> T getLastElement(List<T> list) {
        // An empty list throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }



    /**
     * Shows the text for the long duration. Must be called on a thread with a Looper, normally the
     * UI thread.
     */
    public static void ShowToast(Context mContext, String text) {
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        toast.setText(text);
        toast.show();
    }

    /**
     * Returns the h5url string from the USER_info preferences, or an empty string when unset.
     * getAss_url treats it as an integer version.
     */
    public static String getH5url(Activity mContext) {
        SharedPreferences sp =mContext.getSharedPreferences("USER_info", Context.MODE_PRIVATE);
        String h5url=sp.getString("h5url","");
        return h5url;
    }

    public static String getAss_url(Activity mContext) {
        String url=AppConstants.settings.ass_url + AppConstants.settings.app_scheme;
        if(!getH5url(mContext).isEmpty()){
            Log.e("kkk",getH5url(mContext)+"|"+ AppConstants.settings.ass_version);
            // A non-numeric stored value throws NumberFormatException, which is not caught here.
            if(Integer.parseInt(getH5url(mContext))>AppConstants.settings.ass_version){
                Log.e("kkk",getH5url(mContext)+"|"+ AppConstants.settings.ass_version);
                url="file://"+AppConstants.settings.space_path+"/gytc/html/"+getH5url(mContext) + "/" + AppConstants.settings.app_scheme;

            }else{
                url=AppConstants.settings.ass_url + AppConstants.settings.app_scheme;
            }
        }


        return url;
    }



    // 删除逗号分隔字符串中第index项
    public String strs_del(String strs, int index) {
        String result ="";
        String[] items=strs.split(",");
        for (int i = 0; i < items.length; i++) {
            if(i != index){
                result=result+(TextUtils.isEmpty(result)?"":",")+items[i];
            }
        }
        return result;
    }



    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
     * Appending a separator to the base keeps a sibling such as /data/app2 from matching the base
     * /data/app.
     */
    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Sends a GET to set_status with exam_no and status as path segments. When the JSON reply's
     * code is "0003", the delfile path under space_path is deleted only if it is not a directory
     * and lies inside space_path, and then mCallBack.execute() runs. Network failures and other
     * codes produce no callback.
     */
    static void oss_video_up_request(String exam_no,String status,final CallBack mCallBack) {
        String url = AppConstants.settings.api_url+"/xcvideos/set_status/exam_no/"+exam_no+"/status/"+status+"/ss/1";

        Log.e("url",url);
        OkHttpClient mClient=new OkHttpClient();

        Request mRequest=new Request.Builder()
                .url(url)
                .build();


        // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the UI
        // thread.
        mClient.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()) {

                    // The body can be read only once and is consumed here.
                    String str = response.body().string();
                    Log.e("Q","response.code()=="+str);


                    Gson gson = new Gson();
                    Map map = gson.fromJson(str, Map.class);
                    if(((String)map.get("code")).equals("0003")){
                        String delfile = AppConstants.settings.space_path+(String)map.get("delfile");
                        Log.e("delfile",delfile);
                        File delfs=new File(delfile);
                        if (!delfs.isDirectory() && isInsideDir(new File(AppConstants.settings.space_path), delfs))
                            delfs.delete();

                        // Runs whether or not the delete happened or succeeded.
                        mCallBack.execute();

                    }
                }
                // Closes the response for both successful and unsuccessful status codes.
                response.close();
            }
        });


    }




}
