/*
 * URL helpers. appendToken replaces or adds an apptoken query parameter. buildShowUrl turns a
 * relative path into an absolute one under a fixed root. openInSystemBrowser hands a URI to
 * whatever activity handles ACTION_VIEW.
 */
package com.bh.rb.rbflutter.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.StringUtils;

public class UrlUtils {
    public static String appendToken(String url, String token) {
        if (StringUtils.isEmpty(url))
            return "";
        // A null token still appends the key, so the result ends with "apptoken=".
        if (token == null)
            token = "";
        // Drop any existing apptoken parameter before appending the new one
        if (url.contains("apptoken="))
            url = url.replaceFirst("apptoken=.*?&", "&").replaceFirst("apptoken=.*?$", "");
        String appendToken = "apptoken=" + token;
        // With a query present, an ampersand joins the new parameter. For example,
        // "a?apptoken=x&b=1" with token "t" becomes "a?&b=1&apptoken=t", while "a" becomes
        // "a?apptoken=t".
        if (url.indexOf("?") >= 0) {
            if (!url.endsWith("&"))
                url += "&";
            url += appendToken;
        } else {
            url += "?" + appendToken;
        }
        return url;
    }

    public static String buildShowUrl(String showUrl) {
        if (StringUtils.isEmpty(showUrl))
            return showUrl;
        // Both http and https values pass through unchanged, and null or empty input is returned
        // as given; anything else, such as "page/1", is appended to the root.
        if (showUrl.startsWith("http"))
            return showUrl;
        String rootForShowUrl = "https://api.app.example/erp-app/";
        showUrl = rootForShowUrl + showUrl;
        return showUrl;
    }

    public static void openInSystemBrowser(Context context, final Uri uri, int flags){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Passing -1 keeps the intent's default flags.
        if (flags!=-1){
            intent.setFlags(flags);
        }
        // If no activity can show the URI, the exception is only printed and the caller gets no
        // signal.
        try {
            context.startActivity(intent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }
    }
}
