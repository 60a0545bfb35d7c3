/*
 * Static Android helpers for dialog sizing, camera and phone-state permissions, toasts that also
 * work off the main thread, the soft keyboard, Uri-to-file-path resolution, copying menu JSON into
 * MenuItemInfo, and reading device and SIM identifiers. Path resolution runs from
 * getRealPathFromUri into a resolver chosen by API level, then into getDataColumn. getDataColumn
 * queries the _data column and falls back to the Uri's own path. Each permission helper returns
 * the current state and starts a request when it is missing. The camera request uses code 1, the
 * only code parsePermissionsResult accepts, so the Activity's callback can be passed there.
 */
package com.bh.rb.rbflutter.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bh.rb.rbflutter.R;
import com.bh.rb.rbflutter.model.MenuItemInfo;
import com.blankj.utilcode.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileUtils {

    /**
     * Malformed JSON is logged and turned into a null result instead of an exception, so callers
     * must null-check.
     */
    public static JSONObject parseExtraJson(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Sets the dialog to 95% of the display width and centres it; a 1080 px wide display gives
     * (int)(1080 * 0.95) = 1026 px. Any exception is ignored and the dialog keeps its default
     * layout.
     */
    public static void alertDialogCenter(Activity activity, AlertDialog dlg) {
        try {
            Window dlgWindow = dlg.getWindow();
            Display display = activity.getWindowManager().getDefaultDisplay();

            WindowManager.LayoutParams lp = dlgWindow.getAttributes();
            lp.width = (int) (display.getWidth() * 0.95);
            lp.gravity = Gravity.CENTER;
            dlgWindow.setAttributes(lp);
        }
        catch (Exception e) {

        }
    }

    /**
     * Same sizing and centring as above, for the AppCompat dialog type.
     */
    public static void alertDialogCenter(Activity activity, androidx.appcompat.app.AlertDialog dlg) {
        try {
            Window dlgWindow = dlg.getWindow();
            Display display = activity.getWindowManager().getDefaultDisplay();

            WindowManager.LayoutParams lp = dlgWindow.getAttributes();
            lp.width = (int) (display.getWidth() * 0.95);
            lp.gravity = Gravity.CENTER;
            dlgWindow.setAttributes(lp);
        }
        catch (Exception e) {

        }
    }

    /*****************相机部分*******************/
    public static boolean parsePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 counts, and only the first permission's result is checked; an empty
        // result array, as for a cancelled request, gives false.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private static boolean checkCameraPermissions(Activity activity) {
        if (activity == null) return false;
        // Before API 23 permissions are granted at install time, so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static boolean checkActivityCameraPermissions(final Activity activity) {
        if (activity == null) return false;
        boolean isGranted = checkCameraPermissions(activity);
        // When not granted, the request is started and false is returned at once; the user's
        // answer arrives later in the Activity's permission callback.
        if (!isGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                makeTextLong(activity, "请授予应用相机权限后，再使用扫一扫功能");
            }
        }
        return isGranted;
    }

    /* *****读取设备信息部分****/
    private static boolean checkReadPhoneStatePermissions(Activity activity) {
        if (activity == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPhoneStatePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            if (readPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static boolean checkActivityReadPhoneStatePermissions(final Activity activity) {
        if (activity == null) return false;
        boolean isGranted = checkReadPhoneStatePermissions(activity);
        if (!isGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Uses request code 20702, not the 1 that parsePermissionsResult accepts.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 20702);
            } else {
                makeTextLong(activity, "请授予获取设备信息权限后，再继续操作");
            }
        }
        return isGranted;
    }

    /**
     * Each array entry is "key,value", split at the first comma: "A01,Home,Page" gives key "A01"
     * and value "Home,Page". The value of the first matching key is returned, or "" when none
     * matches. An entry with no comma makes indexOf return -1 and substring throw.
     */
    public static String parseShowTextFromConfig(Context context, int resourceid, String code) {
        String showtext = "";
        String [] items = context.getResources().getStringArray(resourceid);
        for(String item : items) {
            String key = item.substring(0, item.indexOf(","));
            String value = item.substring(item.indexOf(",") + 1);
            if(key.equals(code)) {
                showtext = value;
                break;
            }
        }

        return showtext;
    }


    /**
     * Shows a short toast tinted with colorAccent. If creating or showing it throws, as on a
     * thread without a Looper, the catch block prepares a Looper on this thread and shows the
     * toast there. It then runs that loop for about two seconds, blocking the calling thread.
     */
    public static void makeText(Context context, String message) {
        try {
            Toast toastMessage = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            try {
                // getView() can be null for plain text toasts on newer platforms, so the tint is
                // skipped there; tinting errors are logged and the toast is still shown.
                if(toastMessage.getView() != null) {
                    TextView messageTextView = toastMessage.getView().findViewById(android.R.id.message);
                    //设置字体颜色
                    messageTextView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            toastMessage.setText(message);
            toastMessage.show();
        }
        catch (Exception e) {
            try {
                // prepare() throws if this thread already has a Looper, and the outer catch then
                // drops the toast silently.
                Looper.prepare();
                Toast toastMessage = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                try {
                    if(toastMessage.getView() != null) {
                        TextView messageTextView = toastMessage.getView().findViewById(android.R.id.message);
                        //设置字体颜色
                        messageTextView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    }
                }
                catch (Exception innerException) {
                    innerException.printStackTrace();
                }

                toastMessage.setText(message);
                toastMessage.show();
                //提示显示完后结束这个消息循环, 调用的线程才能继续
                new Handler(Looper.myLooper()).postDelayed(() -> Looper.myLooper().quitSafely(), 2000);
                Looper.loop();
            }
            catch (Exception ie) {
            }
        }
    }

    /**
     * The long-duration version of makeText; its fallback loop runs 3.5 seconds to match how long
     * LENGTH_LONG stays on screen.
     */
    public static void makeTextLong(Context context, String message) {
        try {
            Toast toastMessage = Toast.makeText(context, message, Toast.LENGTH_LONG);
            try {
                if(toastMessage.getView() != null) {
                    TextView messageTextView = toastMessage.getView().findViewById(android.R.id.message);
                    //设置字体颜色
                    messageTextView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                }
            }
            catch (Exception ie) {
                ie.printStackTrace();
            }
            toastMessage.setText(message);
            toastMessage.show();
        }
        catch (Exception e) {
            try {
                Looper.prepare();
                Toast toastMessage = Toast.makeText(context, message, Toast.LENGTH_LONG);
                try {
                    if(toastMessage.getView() != null) {
                        TextView messageTextView = toastMessage.getView().findViewById(android.R.id.message);
                        //设置字体颜色
                        messageTextView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    }
                }
                catch (Exception ie) {
                    ie.printStackTrace();
                }

                toastMessage.setText(message);
                toastMessage.show();
                //提示显示完后结束这个消息循环, 调用的线程才能继续
                new Handler(Looper.myLooper()).postDelayed(() -> Looper.myLooper().quitSafely(), 3500);
                Looper.loop();
            }
            catch (Exception ie) {

            }
        }
    }

    public static void showInputWindow(Context context, EditText editText) {

        // showSoftInput has no effect unless editText currently holds input focus in an attached
        // window.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    public static void hideInputWindow(androidx.appcompat.app.AlertDialog dlg) {
        try {
            // Nothing is hidden unless a focused view with a window token exists; errors are
            // logged, not thrown.
            if(dlg.getCurrentFocus() != null && dlg.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputManager = (InputMethodManager) dlg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideInputWindow(View v) {

        // Unlike the other overloads, this one catches nothing, so an exception here reaches the
        // caller.
        InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void hideInputWindow(Activity activity) {
        try {
            if(activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //针对path不正确，需要获取系统处理方案，然后在获取真实路径
    public static String getRealPathFromUri(Context context, Uri uri) {
        // API 19 introduced document Uris from the storage access framework; their ids must be
        // decoded, so the resolver is chosen by platform level.
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) { // api >= 19
            return getRealPathFromUriAboveApi19(context, uri);
        } else { // api < 19
            return getRealPathFromUriBelowAPI19(context, uri);
        }
    }

    /**
     * 适配api19以下(不包括api19),根据uri获取图片的绝对路径
     * @param context 上下文对象
     * @param uri 图片的Uri
     * @return 图片的绝对路径
     */
    private static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        String filePath = null;
        String uriScheme = uri.getScheme();
        // A Uri with no scheme or a file: scheme already carries the path, content: is looked up
        // through the _data column, and any other scheme gives null.
        if (uriScheme == null)
            filePath = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(uriScheme)) {
            filePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uriScheme)) {
            filePath = getDataColumn(context, uri, null, null);
        }
        return filePath;
    }


    /**
     * 适配api19及以上,根据uri获取图片的绝对路径
     * @param context 上下文对象
     * @param uri 图片的Uri
     * @return 图片的绝对路径, 无法识别时返回null
     */
    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        String filePath = null;
        String wholeID;
        // Document Uris are decoded only for the media, downloads and external storage providers
        // checked below; documents from any other provider fall through and give null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的 uri, 则通过document id来进行处理
            wholeID = DocumentsContract.getDocumentId(uri);

            // A media document id such as "image:42" is split at the colon: "image" selects the
            // images table and "42" is matched against its _id column; any other prefix returns
            // null.
            if(isMediaDocument(uri)) {
                // 根据document id来进行字符串分割
                String[] ids = wholeID.split(":");
                // 获取图片的type
                String type = ids[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                // 取分割后的第二个字符串,代表图片的编号
                String id = ids[1];
                // MediaStore.Images.Media._ID is the shared "_id" column name, so this selection
                // also works against the video and audio tables.
                filePath = getDataColumn(context, contentUri, MediaStore.Images.Media._ID + "=?", new String[]{id});
            }
            else if(isDownloadsDocument(uri)) {
                // 新版本的id带前缀: raw:后是文件路径, msf:后是媒体库的编号
                if (wholeID.startsWith("raw:")) {
                    // For "raw:/storage/emulated/0/Download/a.pdf" this returns
                    // "/storage/emulated/0/Download/a.pdf".
                    return wholeID.substring(4);
                } else if (wholeID.startsWith("msf:")) {
                    return getDataColumn(context, MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns._ID + "=?", new String[]{wholeID.substring(4)});
                }
                Uri contentUriPrefixesToTry = Uri.parse("content://downloads/public_downloads");
                Uri contentUri = ContentUris.withAppendedId(contentUriPrefixesToTry, Long.valueOf(wholeID));
                filePath = getDataColumn(context, contentUri, null, null);
            }
            else if(isExternalStorageDocument(uri)) {
                // An id like "primary:DCIM/a.jpg" becomes the primary external storage root plus
                // "/DCIM/a.jpg"; ids for other volumes, or ids without a colon, leave the result
                // null.
                final String[] split = wholeID.split(":");
                if (split.length >= 2) {
                    String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // For this photos provider the last path segment is returned as is, with no query.
        if(isGooglePhotosUri(uri)) {
            return uri.getLastPathSegment();
        }
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        String keyFilePath = null;
        try {
            // Only the _data column is requested, and the first row's value is taken; any query
            // error is swallowed so that the fallback below applies.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,null);
            if(cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                keyFilePath = cursor.getString(index);
            }
        }
        catch (Exception ex) {
        }
        finally {
            // The cursor is closed on every path, including after a swallowed exception.
            if(cursor != null) {
                cursor.close();
            }
        }

        // 查询不到路径时退回到uri自身的路径
        if(StringUtils.isEmpty(keyFilePath)) {
            keyFilePath = uri.getPath();
        }
        return keyFilePath;
    }

    /**
     * Matches on the Uri authority alone; the three checks below do the same for their providers.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

    /*****************相机部分 end*******************/

    public static void parseMenuInfo(MenuItemInfo menuItemInfo, JSONObject params){
        // optString returns "" for absent keys, so every MenuItemInfo field is overwritten, with
        // "" where the JSON lacks the key.
        String url = params.optString("url");
        String code = params.optString("code");
        String title = params.optString("title");
        String showTitle = params.optString("isshowtitle");
        String authen = params.optString("isauthen");
        String fundomain = params.optString("fundomain");
        String template = params.optString("template");
        String category = params.optString("category");
        String realName = params.optString("needrealname");
        String share =  params.optString("isshare");
        String isshowrtbtn = params.optString("isshowrtbtn");
        String linkid = params.optString("linkid");
        String linkname = params.optString("linkname");
        String extrajson = params.optString("extrajson");
        String classname = params.optString("classname");

        menuItemInfo.setCode(code);
        menuItemInfo.setUrl(url);
        menuItemInfo.setTitle(title);
        menuItemInfo.setIsShowTitle(showTitle);
        menuItemInfo.setIsAuthen(authen);
        menuItemInfo.setFunDomain(fundomain);
        menuItemInfo.setTemplate(template);
        menuItemInfo.setCategory(category);
        menuItemInfo.setNeedRealname(realName);
        menuItemInfo.setCanShare(share);
        menuItemInfo.setIsshowrtbtn(isshowrtbtn);
        menuItemInfo.setLinkid(linkid);
        menuItemInfo.setLinkname(linkname);
        menuItemInfo.setExtrajson(extrajson);
        menuItemInfo.setClassname(classname);
    }

    /**
     * Description:获得手机设备标识(MEID/IMEI, 取不到时使用ANDROID_ID或DeviceId)
     * @param mContext 调用本方法的上下文
     */
    public static String loadImeiNo(Context mContext) {

        String sImeiNo = null;

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // On API 28 and newer the MEID is tried first and a SecurityException is ignored, with
        // ANDROID_ID filling a null or empty result. API 26 and 27 try the IMEI and then
        // getDeviceId. Older levels use getDeviceId alone, so the result there can still be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                sImeiNo = tm.getMeid();
            }
            catch (SecurityException e) {
                //Android 10起普通应用无权读取MEID, 使用ANDROID_ID
            }
            if(sImeiNo == null || sImeiNo.isEmpty()) {
                sImeiNo = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sImeiNo = tm.getImei();

            if(sImeiNo == null || sImeiNo.isEmpty()) {
                sImeiNo = tm.getDeviceId();
            }
        }
        else{
            sImeiNo = tm.getDeviceId();
        }

        return sImeiNo;
    }

    /**
     * 描述：通过TelephonyManager获取手机SIM卡iccid
     * @param context
     */
    public static String getIccid(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever the platform reports, which can be null when no SIM is present; reading
        // it needs phone-state permission.
        return telephonyManager.getSimSerialNumber();
    }

}
