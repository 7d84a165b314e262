/*
 * Routes navigation requests from web content. Type webpage hands the URL to whatever app can view
 * it. Otherwise the URL's host picks an action and its path segments carry the arguments. Hosts
 * dial a number, set the main screen's tab id, finish the current or cached activities, log out by
 * clearing USER_info, or open a bundled page by setting settings.url before starting Page or
 * Login. getParam turns the segments after the first into a query string for the page host.
 */
package com.lornelia.tcpx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.lornelia.tcpx.R;
import com.lornelia.tcpx.page.Login;
import com.lornelia.tcpx.page.Page;

import java.util.List;

public class page_href {
  /**
   * type is compared with equals, so a null type throws. A URL without a host throws
   * NullPointerException at the switch.
   */
  public static  void go_page (Activity activity, String url, String type){
      Log.e("url",url+"|"+type);
     if(type.equals("webpage")){
         try {
             // Failures, such as no app being able to view the URL, are only printed.
             activity.startActivity( new Intent(Intent.ACTION_VIEW   ,Uri.parse(url)));
         }catch (Exception e){
             e.printStackTrace();
         }
     }else{
         Uri uri = Uri.parse(url);
         List<String> segments = uri.getPathSegments();
         String strhost = uri.getHost();

         String param=getParam(segments);

         Log.e("host",strhost);

         switch (strhost){
              case "tel":
                  String TEL=segments.get(0);
                  activity.startActivity(new Intent(Intent.ACTION_DIAL , Uri.parse( "tel:"+TEL)));
                  break;
              case "main":
                  CacheActivity.finishActivity();
                  // navid is set only for "one" and "five"; any other value only finishes the
                  // cached activities.
                  if(segments.get(0).equals("one")){
                      AppConstants.settings.navid= R.id.navigation_one;
                  }else  if(segments.get(0).equals("five")){
                      AppConstants.settings.navid= R.id.navigation_five;
                  }
                  break;
             case "finish":
                 activity.finish();
                 break;
             case "allfinish":
                 CacheActivity.finishActivity();
                  break;
             case "afinish":
                  CacheActivity.afinishActivity();
                  break;
             case "userout":
                 CacheActivity.afinishActivity();
                 SharedPreferences sp=activity.getSharedPreferences("USER_info", Context.MODE_PRIVATE);
                 // clear() wipes every USER_info entry, including the stored user data and the
                 // h5url version, and commit writes synchronously.
                 sp.edit().clear().commit();
                 activity.finish();
                  break;
             case "orderconfirm_finish":
                 CacheActivity.lcfinishSingleActivity("Play");
                 break;

             case "page":
                 String page=segments.get(0).replace("_","/");

                 if(param.length()>0){
                     AppConstants.settings.url="/page/"+page+".html?"+param;
                 }else{
                     AppConstants.settings.url="/page/"+page+".html" ;
                 }
                 if(AppConstants.settings.url != null && AppConstants.settings.url.length() > 0){
                     if(type.equals("page")){
                         activity.startActivity(new Intent(activity, Page.class));
                         activity.overridePendingTransition(R.anim.ani_right_get_into, 0);
                     }else if(type.equals("login") && AppConstants.settings.login_status == 0){
                         AppConstants.settings.login_status = 1;
                         activity.startActivity(new Intent(activity, Login.class));
                         activity.overridePendingTransition(R.anim.ani_right_get_into, 0);
                     }
                 }

                 break;
             default:
                 break;
         }
     }
    }

    /**
     * Skips the first segment and reads the rest as name/value pairs, writing name=value& for
     * each. A trailing name without a value gives name=, so [a, k1, v1, k2] gives k1=v1&k2=.
     * Segments arrive decoded from Uri and are joined without re-encoding.
     */
    private static String getParam(List<String> segments) {
        String param="";
        int i=0;
        for (String segment:segments){

            if(i ==1 ){
                param=param+segment+"=";
            }else if( i == 2 ){
                param=param+segment+"&";
                i=0;
            }
            i++;
        }
        return param;
    }
}
