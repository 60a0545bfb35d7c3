/*
 * Exposes Java methods to page script in a WebView through @JavascriptInterface. Through it the
 * page can close the hosting Activity, fire its own window lifecycle handlers, keep strings in the
 * "userinfo" preferences and read the id stored in "pushdatatag". It can also open SMS and browser
 * intents and forward appBackRefresh and finishActivity to a WebActivityDelegate. setClientValue
 * keeps one string in memory, which native code reads later through getAppclientvalue.
 */
package com.bh.rb.rbflutter.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bh.rb.rbflutter.delegate.WebActivityDelegate;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;

public class JsCore {
    private Gson gson = new Gson();
    private WebView webView;
    private WebActivityDelegate delegate;
    private String appclientvalue = null;

    public JsCore(WebView webView, WebActivityDelegate delegate) {
        this.webView = webView;
        this.delegate = delegate;
    }

    @JavascriptInterface
    public void appclosewindow() {
        if (webView == null) {
            return;
        }
        // Only an Activity context can be finished; for any other context the call does nothing.
        Context ctx = webView.getContext();
        if (ctx instanceof Activity) {
            final Activity activityDo = (Activity) ctx;
            activityDo.finish();
        }
    }


    // 页面脚本在JavaBridge线程调用这些方法, WebView只能在主线程使用
    @JavascriptInterface
    public void onWindowDestroy(){
        // The guard inside the script makes this a no-op when the page defines no
        // window.onWindowDestroy, and the same pattern covers the pause and resume handlers below.
        webView.post(() -> webView.loadUrl("javascript:if(window.onWindowDestroy){onWindowDestroy();}"));
    }

    @JavascriptInterface
    public void onWindowPause(){
        webView.post(() -> webView.loadUrl("javascript:if(window.onWindowPause){onWindowPause();}"));
    }

    @JavascriptInterface
    public void onWindowResume(){
        webView.post(() -> webView.loadUrl("javascript:if(window.onWindowResume){onWindowResume();}"));
    }

    /****导航***/
    private void runMapNavDo(String responseType, String business) {
        if (webView == null) {
            return;
        }

        // Assumes the WebView was built with an Activity context; any other context makes this
        // cast throw ClassCastException.
        final Activity activityDo = (Activity) webView.getContext();

        // Only "001" and "002" open a map intent, and any other code does nothing; business is
        // concatenated into the URI exactly as given.
        if ("001".equals(responseType)) // 高德地图
        {
            String mapuri = "amapuri://route/plan/?sname=我的位置&dname=" + business + "&dev=0&t=0";
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapuri));
            // With the package set, the intent resolves only when that one app is installed.
            mapIntent.setPackage("com.autonavi.minimap");
            activityDo.startActivity(mapIntent);
        } else if ("002".equals(responseType))  // 百度地图
        {
            Intent mapIntent = new Intent();
            mapIntent.setData(Uri.parse("baidumap://map/direction?" + "destination=" + business + "&mode=driving" + "&src=" + activityDo.getPackageName()));
            activityDo.startActivity(mapIntent);
        }
    }

    @JavascriptInterface
    public void setkeyvalue(String strkey,String strvalue)
    {
        // Pairs persist in "userinfo" across launches; commit() writes synchronously on the
        // calling thread before returning.
        SharedPreferences sharedPreferences = webView.getContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取Editor
        //得到Editor后，写入需要保存的数据
        editor.putString(strkey, strvalue);
        editor.commit();//提交修改
    }

    @JavascriptInterface
    public String getkeyvalue(String strkey)
    {
        SharedPreferences sharedPreferences = webView.getContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // An unknown key gives "" rather than null, so script always receives a string.
        return sharedPreferences.getString(strkey,"");
    }

    /***
     * 保存网页传入的客户端数据
     *
     * @param payload Json值 客户端生成相关数据
     */
    @JavascriptInterface
    public void setClientValue(String payload)
    {
        // Held only in memory by this JsCore instance; each call replaces the previous value.
        appclientvalue = payload;
    }

    /**
     * 获取推送Token
     */
    @JavascriptInterface
    public String getpushtoken(){

        SharedPreferences sharedPreferences = webView.getContext().getSharedPreferences("pushdatatag", Context.MODE_PRIVATE);
        // Gives "" until some other part of the app has stored a value under this key.
        return sharedPreferences.getString("aliyundeviceid","");
    }

    @JavascriptInterface
    public void sendsms(String phonestr,String message)
    {
        if (phonestr == null) {
            phonestr = "";
        }

        // A null number becomes "", which yields an smsto: URI with no recipient, so the user
        // picks one in the messaging app.
        Uri smsUri = Uri.fromParts("smsto", phonestr, null);
        Intent intentText = new Intent(Intent.ACTION_VIEW, smsUri);
        intentText.setData(smsUri);

        // Extras are added only when non-empty, so an empty message leaves the compose text blank.
        if(phonestr != null && phonestr.length() > 0) {
            intentText.putExtra("address", phonestr);
        }
        if(message != null && message.length() > 0) {
            intentText.putExtra("sms_body", message);
        }

        Context ctx = webView.getContext();
        if(ctx instanceof Activity){
            final Activity mainactivity = (Activity) ctx;
            // Request code 1002 lets the Activity's onActivityResult recognise this result; for a
            // non-Activity context nothing is started.
            mainactivity.startActivityForResult(intentText,1002);
        }
    }

    @JavascriptInterface
    public void opensystembrowser(String url)
    {
        // A null or empty URL is ignored.
        if(StringUtils.isEmpty(url)) return;

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        try {
            // When no app can open the URL, the exception is logged and swallowed, so script sees
            // no error.
            webView.getContext().startActivity(intent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void appBackRefresh(){
        // Both delegate calls are dropped silently when the bridge was built with a null delegate.
        if(delegate != null) {
            delegate.appBackRefresh();
        }
    }

    @JavascriptInterface
    public void finishActivity(){
        if(delegate != null) {
            delegate.finishActivity();
        }
    }


    /**
     * Returns the version name of the running app, read through AppUtils.
     */
    @JavascriptInterface
    public String appversion(){
        //版本号
        return AppUtils.getAppVersionName();
    }

    public String getAppclientvalue() {
        return appclientvalue;
    }

    /**
     * Marked for the bridge, so script calling toString() on this object gets "JsWebCore".
     */
    @Override
    @JavascriptInterface
    public String toString() {
        return "JsWebCore";
    }

    /**
     * Returns a fixed marker string that page script can read.
     */
    @JavascriptInterface
    public String webcore(){ return "frxandroid"; }

}
