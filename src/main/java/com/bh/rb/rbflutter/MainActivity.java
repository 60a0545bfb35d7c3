/*
 * Hosts the Flutter UI and bridges it to native Android features: permissions, app updates, phone
 * and SMS intents, push setup, location and three ETC/OBU device tools. Flutter calls arrive on
 * the device channel and go to one dispatcher in configureFlutterEngine. That dispatcher replies
 * through the call's Result, either at once or later from a permission, device-tool, location or
 * background-thread callback. Native events go back to Flutter over the second channel: download
 * progress, download prompts, deep-link launch data, push navigation and "don't ask again"
 * notices. Launch data flows from the intent through readArguments into launchParams and
 * extraData, which configureFlutterEngine and runExtra later forward. App updates chain
 * checkVersion, a storage permission request, its result callback and downloadApk, with
 * globalDownUrl and needGoDownLoad holding the pending download between those steps.
 */
package com.bh.rb.rbflutter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welrelin.newapi.ArtcCallBack.ArtcInitCallback;
import com.welrelin.newapi.invoke.ArtcObuManger;
import com.bh.rb.rbflutter.download.DownloadTask;
import com.bh.rb.rbflutter.fragment.DownloadCircleDialog;
import com.bh.rb.rbflutter.model.MenuItemInfo;
import com.bh.rb.rbflutter.model.MsgPushInBean;
import com.bh.rb.rbflutter.push.PushInit;
import com.bh.rb.rbflutter.utils.AppUtils;
import com.bh.rb.rbflutter.utils.MobileUtils;
import com.bh.rb.rbflutter.utils.PushFlutterTool;
import com.bh.rb.rbflutter.utils.PushUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.rong.pushperm.ResultCallback;
import io.rong.pushperm.RongPushPremissionsCheckHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the FindObjectInterFace for the ATS tool, handing it this activity as its Context
 * and a lazily created ArtcObuManger.
 */
public class MainActivity extends FlutterFragmentActivity implements FindObjectInterFace {
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * One request code for both storage paths. It is used for the runtime permission dialog below
     * Android R, answered in onRequestPermissionsResult, and for the all-files-access settings
     * screen on R and later, answered in onActivityResult.
     */
    private static final int REQUEST_STORAGE_CODE = 1024;
    private static final int REQUEST_BLUE_CODE = 1025;

    /**
     * Extra key read from the launching intent or from the saved state bundle. Its value is a JSON
     * string that MobileUtils.parseExtraJson turns into extraData.
     */
    public static final String EXTRA_JSON = "extra_json";
    /**
     * Channel for calls from Flutter to native; every method name is dispatched by the handler set
     * in configureFlutterEngine.
     */
    private static final String CHANNEL = "com.bh.rb.rbflutter/device";
    /**
     * Channel for events from native to Flutter. It carries downApkStatusChange,
     * showDownLoadDialog, launchFlutterHome, pushCall and the doNotAskAgain notices. It stays null
     * until configureFlutterEngine runs.
     */
    private static final String CHANNEL_FLUTTER = "com.bh.rb.rbflutter/flutter";

    private MethodChannel.Result currentResult;
    private MethodChannel methodChannel;
    private MethodChannel methodChannelFlutter;
    /**
     * Kept so onStart can report the resumed state on the engine's lifecycle channel; it stays
     * null until configureFlutterEngine has run.
     */
    private FlutterEngine flutterEngineGlobal = null;
    // for common
    private JSONObject extraData;
    /**
     * Serves the "requestLocation" channel call. It is created in onCreate, so channel calls that
     * arrive afterwards find it non-null.
     */
    private RbLocationManager rbLocationManager;

    private boolean needGoDownLoad = false; //用于标记当前是否需要去下载
    private String globalDownUrl; //用来暂存需要下载的地址

    //EtcTools
    private AldariaTool aldariaTool = new AldariaTool();  //万集
    private JuliToolV2 juliTool = new JuliToolV2();
    private ATSTool atsTool = new ATSTool();//埃特斯
    private DownloadCircleDialog dialogProgress; //版本升级时候的显示
    private DownloadTask mTask; //升级下载任务
    /**
     * Created on first use by findArtObuManager and reused after that.
     */
    private ArtcObuManger mArtcBleInterface;//埃特斯蓝牙也那就接口提供层

    private String currentDeviceId;
    private String currentDeviceName;
    private BluetoothDevice currentDevice;
    private TencentLocationManager mLocationManager;
    TencentLocationListener alistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in this order. The ATS tool gets its lookup interface first, then the intent
        // is read, and the location manager is created last. Any failure while reading the intent
        // is only printed, so the activity still starts.
        super.onCreate(savedInstanceState);
        /*设置处理页面跳转数据*/
        atsTool.findObjectInterFace = this;//在埃特斯创建之前就设置
        //初始化推送指示器
        PushFlutterTool.shareInstance();

        try {
            readArguments(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created here rather than as a field initializer; the "requestLocation" channel branch
        // depends on it being set.
        rbLocationManager = new RbLocationManager();
    }

    /**
     * Reached through the "initSDK" channel call; it only starts the ATS SDK setup.
     */
    public void initSDK() {
        initAtcSDK();
    }

    /**
     * Called lazily from requestLocation the first time a location is needed.
     */
    public void initTencentMapSDK() {
        mLocationManager = TencentLocationManager.getInstance(this);
    }

    public void initAtcSDK() {
        // The init callbacks only print their outcome. Callers such as the "initSDK" channel
        // branch therefore learn nothing about success or failure, and the status listener below
        // is attached without waiting for onSuccess.
        ArtcObuManger.InitSDK(MainApplication.getContext(), false, "ArtcBLE", 5000L, 10000L, new ArtcInitCallback() {
            @Override
            public void onSuccess() {
                System.out.println("埃特斯蓝牙SDK初始化成功");
            }

            @Override
            public void onFail(int status, String err) {
                System.out.println("失败码："+status + "========" + err);
            }
        });
        //添加全局广播监听
        atsTool.statusListener();
    }

    /**
     * Asks the Tencent SDK for one fresh fix, preferring GPS, and delivers it to the given
     * listener on the main looper. The listener is also stored in alistener. The "requestLocation"
     * channel call does not use this method; it goes through rbLocationManager instead.
     */
    public void requestLocation(TencentLocationListener alistener) {
        this.alistener = alistener;
        // The privacy-agreement flag is set on every request, before the manager is obtained or
        // the request is made.
        TencentLocationManager.setUserAgreePrivacy(true);
        if (mLocationManager == null) {
            initTencentMapSDK();
        }
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setGpsFirst(true);  // 已作为参数设置到对象
        // mLocationManager is guaranteed non-null here because the branch above creates it on
        // first use.
        mLocationManager.requestSingleFreshLocation(request, this.alistener, Looper.getMainLooper());
    }

    /**
     * 返回当前的版本号
     */
    public String loadAppVersionCode() {

        // AppUtils reads the version from a static application reference, so that reference is set
        // before each read. The int is returned as a string for the channel reply.
        AppUtils.sApplication = this.getApplication();
        return "" + AppUtils.getVersionCode();
    }

    /**
     * 升级版本
     */
    public void checkVersion(String down_url, String versionCode) {


        // An empty or null server version ends the check with no download. The channel caller
        // still receives "1".
        if (StringUtils.isEmpty(versionCode)) return;

        AppUtils.sApplication = this.getApplication();


        //开始比较
        if (Integer.parseInt(versionCode) > AppUtils.getVersionCode()) {
            //去下载并安装
            globalDownUrl = down_url;

            // When storage access is still missing, the download is parked in globalDownUrl and
            // needGoDownLoad. It resumes from onRequestPermissionsResult below Android R, or from
            // onActivityResult on R and later, once access is granted.
            if (needCheckExternalStoragePermission()) {
                needGoDownLoad = true;
                requestExternalStoragePermission();
                return;
            }
            downloadApk(globalDownUrl);
            return;
        }


    }

    //权限执行回到
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult:requestCode = " + requestCode);
        // Only the storage request code is handled. Other request codes, such as those used by the
        // permission library, fall through after the super call.
        switch (requestCode) {

            case REQUEST_STORAGE_CODE:
                // Scans the returned pairs by name, not by position, so the order of the two
                // permissions in the result does not matter.
                int ret = 0;
                int read = 0;
                int write = 0;
                if (permissions != null && permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int results = grantResults[i];
                        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) && results == PackageManager.PERMISSION_GRANTED)
                            read = 1;
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && results == PackageManager.PERMISSION_GRANTED)
                            write = 1;
                    }
                }
                // Both permissions must be granted. For example, read granted and write denied
                // gives 0, so no download starts and needGoDownLoad stays true until a later
                // grant.
                ret = write == 1 && read == 1 ? 1 : 0;

                // The pending flag is cleared before downloading so a repeated callback cannot
                // start a second download for the same request.
                if (ret == 1) {
                    //如果有下载任务的话 需要重新执行
                    if (needGoDownLoad) {
                        needGoDownLoad = false;
                        downloadApk(globalDownUrl);
                    }
                }
                break;
        }
    }


    private void updateProgress(Map<String, String> map) {

        // Flutter channel methods must be invoked on the platform (main) thread. Progress can
        // arrive from other threads, so off-main calls are posted to the main looper, and
        // main-thread calls go through directly.
        if (!isMainThread()) {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                methodChannelFlutter.invokeMethod("downApkStatusChange", map);
            });
        } else {
            methodChannelFlutter.invokeMethod("downApkStatusChange", map);
        }
    }

    private void showDownLoadDialog() {

        // Same main-thread rule as updateProgress. It fires the showDownLoadDialog event with an
        // empty string argument.
        if (!isMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                methodChannelFlutter.invokeMethod("showDownLoadDialog", "");
            });
        } else {
            methodChannelFlutter.invokeMethod("showDownLoadDialog", "");
        }
    }

    /**
     * Creates a new DownloadTask on every call and replaces mTask. Progress messages come back
     * through the progress handler.
     */
    public void systemDownLoadApp(String down_url) {
        //去执行下载&通知逻辑
        mTask = new DownloadTask(down_url, "蓝鲸出行", progress, true, MainApplication.getContext());
        mTask.start();
    }

    /**
     * 下载apk并是支持进度条
     */
    public void downloadApk(String down_url) {
        //去执行下载&通知逻辑
        systemDownLoadApp(down_url);
        //显示apk是否需要重新下载
        if (mTask.checkNeedReDownLoadApk()) {
            // mTask must already be assigned by systemDownLoadApp before this check runs. When the
            // task reports that a re-download is needed, Flutter is asked to show its download
            // dialog.
            showDownLoadDialog();
        }
    }

    /**
     * Created during field initialization with no explicit looper, so it runs on the thread that
     * builds the activity. Only MSG_PROGRESS messages are forwarded to Flutter. Returning true
     * marks every message as handled, including ones it ignores.
     */
    private Handler progress = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == DownloadTask.MSG_PROGRESS) {
                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) msg.obj;
                //把事件告诉flutter
                updateProgress(map);
            }
            return true;
        }
    });

    //监听app安装页面返回来的操作
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Two paths are handled here. For request code 10086 with RESULT_OK on Android O or later,
        // the download resumes only if the app may request package installs. The storage settings
        // screen is handled by the branch below, whatever its result code.
        if (resultCode == RESULT_OK && requestCode == 10086) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    downloadApk(globalDownUrl);
                    return;
                }

            }
        } else if (requestCode == REQUEST_STORAGE_CODE) {
            // Only R and later reach this screen, because requestExternalStoragePermission opens
            // it only there. Older versions get their answer through onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //设置页返回时通常是取消的结果码, 以是否已授权为准
                if (Environment.isExternalStorageManager()) {
                    if (StringUtils.isEmpty(globalDownUrl)) return;

                    //如果有下载任务的话 需要重新执行
                    if (needGoDownLoad) {
                        needGoDownLoad = false;
                        downloadApk(globalDownUrl);
                    }

                } else {
                    // When access was not granted, the parked URL is dropped. needGoDownLoad stays
                    // set, but it has no URL to use.
                    globalDownUrl = null;//清空全局下载链接
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tells the Flutter engine the app is resumed each time the activity becomes visible. The
        // check skips this before configureFlutterEngine has stored an engine.
        if (flutterEngineGlobal != null && flutterEngineGlobal.getLifecycleChannel() != null) {
            flutterEngineGlobal.getLifecycleChannel().appIsResumed();
        }
        // Any navigation parsed from push extras in onCreate is sent to Flutter here, once the
        // activity is starting.
        try {
            runExtra();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readArguments(Bundle savedInstanceState) throws JSONException {
        //用来打开APP之后直接跳转的界面
        //检查URL是否可跳转

        try {
            // 获取跳转的URL
            Uri data = getIntent().getData();

            // A deep link counts only when the scheme is "rongsuda", the host is "home" and a
            // query is present; the whole URI string is kept in launchParams. A URI missing its
            // scheme or host throws inside this try and is dropped by the empty catch, and the
            // extras are still read below.
            if (data != null) {
                String scheme = data.getScheme();
                String host = data.getHost();
                String query = data.getQuery();
                if (scheme.equals("rongsuda") && host.equals("home") && query != null) {
                    launchParams = data.toString();
                    //冷启动时flutter通道还未创建, 由configureFlutterEngine补发
                    if (methodChannelFlutter != null) {
                        methodChannelFlutter.invokeMethod("launchFlutterHome", data.toString());
                    }
                }
            }

        } catch (Exception ex) {

        }


        // Prefers the current intent's extras when they contain EXTRA_JSON, and otherwise falls
        // back to the saved instance state. onNewIntent passes null, so in that path only the new
        // intent is read.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null || !bundle.containsKey(EXTRA_JSON)) bundle = savedInstanceState;
        if (bundle == null) return;
        String extraJson = bundle.getString(EXTRA_JSON, null);
        // extraData is replaced only when a non-empty JSON string is found. Otherwise the previous
        // value, if any, is kept until runExtra clears it.
        if (!StringUtils.isEmpty(extraJson)) {
            extraData = MobileUtils.parseExtraJson(extraJson);
        }
    }

    /**
     * Turns the parsed push extras into a MenuItemInfo and sends it to Flutter. "web" gets type
     * "1" with the title shown, and "local" gets type "3". Any other pushtype sends nothing.
     * getString throws JSONException when pushtype is missing, which the callers catch.
     */
    private void runExtra() throws JSONException {
        if (extraData == null) return;
        Log.d(TAG, "runExtra： " + extraData.toString());
        String type = extraData.getString("pushtype");
        if ("web".equals(type)) {
            MenuItemInfo menu = new MenuItemInfo();
            MobileUtils.parseMenuInfo(menu, extraData);
            menu.setType("1");
            menu.setIsShowTitle("1");

            navigate(menu);
        } else if ("local".equals(type)) {
            MenuItemInfo menu = new MenuItemInfo();
            MobileUtils.parseMenuInfo(menu, extraData);
            menu.setType("3");

            navigate(menu);
        }
        // Clearing the data after a successful dispatch stops a later onStart from sending the
        // same navigation again.
        extraData = null;
    }


    /**
     * 重写onNewIntent方法
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first because readArguments reads getIntent(). Unlike onCreate, the
        // extras are dispatched at once instead of waiting for onStart.
        super.onNewIntent(intent);
        //需要把 intent设置为最新的
        setIntent(intent);

        try {
            readArguments(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            runExtra();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void navigate(MenuItemInfo fm) {
        // The menu object goes to Flutter as a JSON string under "pushJson" in the pushCall event.
        // This needs methodChannelFlutter to be set, which happens in configureFlutterEngine.
        Gson gson = new Gson();
        String pushJson = gson.toJson(fm);
        Map<String, Object> info = new HashMap<>();
        info.put("pushJson", pushJson);
        methodChannelFlutter.invokeMethod("pushCall", info);
    }


    /**
     * 判断定位是否开启
     *
     * @return true:已开启   false:未开启
     */
    public boolean isLocationEnabled(Context context) {
        // Up to Android S this reports whether the GPS provider is on. Newer versions always
        // report true without checking.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            return true;
        }
    }

    /**
     * 重定向去系统设置页面
     */
    public boolean setLocationEnabled() {

        // Opens the system location settings only below Android S. It returns true in every case,
        // so callers cannot tell whether a screen was shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
        return true;
    }



    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Keeps the engine for onStart and hands it to PushFlutterTool before the plugins and both
        // channels are set up.
        this.flutterEngineGlobal = flutterEngine;
        PushFlutterTool.setFlutterEngine(flutterEngine);
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        methodChannel.setMethodCallHandler((call, result) -> {

            // Each branch must reply exactly once, either immediately or from a later callback.
            // The try covers only exceptions thrown while this handler runs. Those become
            // result.error("100", message); exceptions thrown later inside callbacks or threads
            // happen outside it.
            try {

                if (call.method.equals("startAliMiniProgram")) {
                    String appId = call.argument("appId");
                    String page = call.argument("page");
                    String query = call.argument("query");
                    // The reply "1" means the intent was started, not that the target app handled
                    // it. A missing app or a null query throws, and the catch below reports error
                    // "100".
                    MainActivity.startMiniProgram(this, appId, page, query);
                    result.success("1");
                } else if (call.method.equals("LocationSet")) {
                    // Below Android S, a disabled GPS provider opens the settings screen and
                    // replies "0". Enabled GPS, or any version from S on, replies "1".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        if (!isLocationEnabled(this)) {
                            setLocationEnabled();
                            result.success("0");
                            return;
                        }
                    }
                    result.success("1");

                } else if (call.method.equals("albumPermissions")) {
                    result.success(albumPermissions() ? "1" : "0");
                } else if (call.method.equals("openSettingBlueTooth")) {
                    // From Android 13 (TIRAMISU) the user is sent to the Bluetooth settings
                    // screen. Older versions ask the default adapter to enable Bluetooth directly.
                    // Both paths reply "1" right away.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Intent enableBtIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        this.startActivity(enableBtIntent);
                    } else {
                        //直接去开启蓝牙
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
                        mBluetoothAdapter.enable();
                    }

                    result.success("1");

                } else if (call.method.equals("callPhone")) {
                    String phone = call.argument("phoneNo");
                    // The reply is "1" even when callPhone skips the dialer because the number
                    // contains non-digits.
                    callPhone(phone);
                    result.success("1");
                } else if (call.method.equals("sendSms")) {
                    String phone = call.argument("phoneNo");
                    String sms = call.argument("content");
                    sendSms(phone, sms);
                    result.success("1");
                } else if (call.method.equals("notification")) {
                    requestNotification();
                    result.success("1");

                } else if (call.method.equals("bindJPushAlias")) {
                    String alias = call.argument("alias");
                    bindJPushAlias(alias);
                    result.success("1");
                } else if (call.method.equals("unBindJPushAlias")) {
                    unBindJPushAlias();
                    result.success("1");
                } else if (call.method.equals("appType")) {
                    result.success("android");
                } else if (call.method.equals("pushDeviceInfo")) {
                    Log.e(TAG, "进入Flutter 获取token");
                    // Replies with the JSON string built by loadPushDeviceInfo, not with a map.
                    result.success(loadPushDeviceInfo());
                } else if (call.method.equals("appVersionCode")) {
                    result.success(loadAppVersionCode());
                } else if (call.method.equals("downloadApk")) {
                    //参数:url:服务器下载地址数据 versionCode:服务下载的数据版本号
                    String url = call.argument("url");
                    String versionCode = call.argument("versionCode");
                    // Replies "1" as soon as the version check has run. Download progress and
                    // dialog prompts arrive later as separate events on the Flutter channel.
                    checkVersion(url, versionCode);
                    result.success("1");
                } else if (call.method.equals("requestExternalStoragePermission")) {
                    requestExternalStoragePermission();
                    result.success("1");
                } else if (call.method.equals("needCheckExternalStoragePermission")) {
                    // Replies "1" when storage access still needs to be requested and "0" when it
                    // does not, based on the version rules in needCheckExternalStoragePermission.
                    if (needCheckExternalStoragePermission()) {
                        result.success("1");
                    } else {
                        result.success("0");
                    }
                } else if (call.method.equals("iccid")) {
                    // Both identifiers come back as an empty string when the phone-state
                    // permission check fails.
                    String iccid = getIccid();
                    result.success(iccid);
                } else if (call.method.equals("deviceID")) {
                    String imeId = loadImeiNo();
                    result.success(imeId);
                } else if (call.method.equals("deviceName")) {
                    result.success(Build.MANUFACTURER);
                } else if (call.method.equals("startActivityThird")) {
                    String packageName = call.argument("packageName");
                    String className = call.argument("className");
                    String json = call.argument("json");
                    // An unknown package or class throws ActivityNotFoundException here. The catch
                    // turns it into error "100" instead of "1".
                    startActivityThird(packageName, className, json);
                    result.success("1");
                } else if (call.method.equals("requestCamaraPermission")) {
                    //请求相机权限
                    requestCamaraPermission(result);
                } else if (call.method.equals("checkBlueToothPermission")) {
                    //检查蓝牙权限
                    Boolean blueGranted = checkBlueToothPermission();
                    // The Boolean from XXPermissions is unboxed here; "1" means the whole
                    // Bluetooth group is granted.
                    if (blueGranted) {
                        result.success("1");
                    } else {
                        result.success("0");
                    }
                } else if (call.method.equals("bluePermission")) {
                    requestBluePermission(result);
                } else if (call.method.equals("etcDeviceJuliInit")) {  //处理聚利的初始化
                    // The Juli tool needs the application context set before it connects. Each
                    // Juli branch replies from the tool's JuLiCallBack with the map it returns,
                    // passed straight to Flutter.
                    juliTool.context = getApplicationContext();
                    String deviceName = call.argument("deviceName");
                    String deviceId = call.argument("deviceId");
                    juliTool.etcDeviceJuliInit(deviceName, deviceId, new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });

                } else if (call.method.equals("ESAMResetJuli")) {
                    juliTool.ESAMResetJuli(new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });
                } else if (call.method.equals("resetICCJuli")) {
                    juliTool.resetICCJuli(new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });

                } else if (call.method.equals("readSysInfoJuli")) {
                    juliTool.readSysInfoJuli(new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });

                } else if (call.method.equals("readCarInfoJuli")) {
                    String randomNumber = call.argument("randNumber");
                    juliTool.readCarInfoJuli(randomNumber, new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });
                } else if (call.method.equals("writeSysInfoJuli")) {
                    String cmd = call.argument("cmd");
                    juliTool.writeSysInfoJuli(cmd, new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });
                } else if (call.method.equals("writeCarInfoJuli")) {
                    String cmd = call.argument("cmd");
                    juliTool.writeCarInfoJuli(cmd, new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });

                } else if (call.method.equals("readCardInformation0015Juli")) {
                    juliTool.readCardInformation0015Juli(new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });
                } else if (call.method.equals("readCardOwnerRecord0016Juli")) {
                    juliTool.readCardOwnerRecord0016Juli(new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });
                } else if (call.method.equals("write15InfoJuli")) {
                    String cmd = call.argument("cmd");

                    juliTool.write15InfoJuli(cmd, new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });
                } else if (call.method.equals("write16InfoJuli")) {
                    String cmd = call.argument("cmd");
                    juliTool.write16InfoJuli(cmd, new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });
                } else if (call.method.equals("readObuRandomJuli")) {

                    // The "type" argument is passed through as an Integer, possibly null; what it
                    // selects is up to the Juli tool.
                    Integer typeObj = call.argument("type");
                    juliTool.readObuRandomJuli(typeObj, new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });

                } else if (call.method.equals("readCardRandomJuli")) {
                    Integer typeObj = call.argument("type");
                    juliTool.readCardRandomJuli(typeObj, new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });

                } else if (call.method.equals("endConectonJuli")) {
                    juliTool.endConectonJuli(new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });
                } else if (call.method.equals("deviceInfoJuli")) {
                    juliTool.deviceInfoJuli(new JuLiCallBack() {
                        @Override
                        public void juLiResultCall(Map<String, Object> map) {
                            result.success(map);
                        }
                    });

                } else if (call.method.equals("etcDeviceAldariaInit")) {//处理万集的初始化
                    // The Aldaria tool calls block and return a String, so each one runs on its
                    // own new thread. The reply is posted back with runOnUiThread because a
                    // MethodChannel Result must be answered on the main thread.
                    new Thread(()->{
                        aldariaTool.context = getApplicationContext();
                        //连接设备
                        String deviceName = call.argument("deviceName");
                        String deviceId = call.argument("deviceId");
                        Log.d("aldaria","deviceId:" + deviceId);
                        Log.d("aldaria","deviceName:" + deviceName);
                        // The context is assigned inside the worker thread just before init, so it
                        // is set by the time etcDeviceAldariaInit uses it.
                        String initResult = aldariaTool.etcDeviceAldariaInit(deviceName,deviceId);
                        //结果要在主线程回复给flutter
                        runOnUiThread(() -> result.success(initResult));
                    }).start();
                } else if (call.method.equals("endConectonAldaria")) {//关闭万集设备
                    new Thread(()->{
                        String endResult = aldariaTool.endConectonAldaria();
                        runOnUiThread(() -> result.success(endResult));
                    }).start();
                } else if (call.method.equals("readSysInfoAldaria")) {//获取系统信息（设备信息）
                    new Thread(()->{
                        String sysInfoResult = aldariaTool.readSysInfoAldaria();
                        runOnUiThread(() -> result.success(sysInfoResult));
                    }).start();
                } else if (call.method.equals("readCarInfoAldaria")) {
                    new Thread(()->{
                        //获取到结果了
                        String randNumber = call.argument("randNumber");
                        String carInfoResult = aldariaTool.readCarInfoAldaria(randNumber);
                        runOnUiThread(() -> result.success(carInfoResult));
                    }).start();
                } else if (call.method.equals("readCarInfoSingleAldaria")) {
                    new Thread(()->{
                        //获取到结果了
                        String randNumber = call.argument("randNumber");
                        String carInfoResult = aldariaTool.readCarInfoSingleAldaria(randNumber);
                        runOnUiThread(() -> result.success(carInfoResult));
                    }).start();
                } else if (call.method.equals("writeSysInfoAldaria")) {
                    new Thread(()->{
                        String cmd = call.argument("cmd");
                        String writeResult = aldariaTool.writeSysInfoAldaria(cmd);
                        runOnUiThread(() -> result.success(writeResult));
                    }).start();
                } else if (call.method.equals("writeCarInfoAldaria")) {
                    new Thread(()->{
                        //获取到结果了
                        String cmd = call.argument("cmd");
                        String carInfoResult = aldariaTool.writeCarInfoAldaria(cmd);
                        runOnUiThread(() -> result.success(carInfoResult));
                    }).start();
                } else if (call.method.equals("write15InfoWanji")) {
                    new Thread(()->{
                        String cmd = call.argument("cmd");
                        String write15Result = aldariaTool.write15InfoAldaria(cmd);
                        runOnUiThread(() -> result.success(write15Result));
                    }).start();
                } else if (call.method.equals("write16InfoWanji")) {
                    new Thread(()->{
                        String cmd = call.argument("cmd");
                        String write16Result= aldariaTool.write16InfoAldaria(cmd);
                        runOnUiThread(() -> result.success(write16Result));
                    }).start();
                } else if (call.method.equals("readCardInformation0015Wanji")) {
                    new Thread(()->{
                        String readCardInfo = aldariaTool.read15InfoAldaria();
                        runOnUiThread(() -> result.success(readCardInfo));
                    }).start();
                } else if (call.method.equals("readObuRandomAldaria")) {
                    new Thread(()->{
                        Integer typeObj = call.argument("type");
                        String readObuRandomResult = aldariaTool.readObuRandomAldaria(typeObj);
                        runOnUiThread(() -> result.success(readObuRandomResult));
                    }).start();
                } else if (call.method.equals("readCardRandomAldaria")) {
                    new Thread(()->{
                        Integer typeObj = call.argument("type");
                        String readCardRandomResult = aldariaTool.readCardRandomAldaria(typeObj);
                        runOnUiThread(() -> result.success(readCardRandomResult));
                    }).start();
                } else if (call.method.equals("etcDeviceATSInit")) {
                    String deviceName = call.argument("deviceName");
                    String deviceId = call.argument("deviceId");
                    System.out.println("需要连接的deviceName=："+deviceName+"需要连接的设备deviceId = "+deviceId);
                    // The ATS init reply is posted to the main thread, as the inline comment
                    // explains, because the callback may run on a timer thread.
                    atsTool.initDevice(deviceName, deviceId, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            //扫描超时在计时线程回调, 回复要回到主线程
                            runOnUiThread(() -> result.success(resultData));
                        }
                    });

                } else if (call.method.equals("endConectonATS")) {
                    atsTool.endConectonATS(new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            //断开结果在计时线程回调, 回复要回到主线程
                            runOnUiThread(() -> result.success(resultData));
                        }
                    });

                } else if (call.method.equals("writeSysInfoATS")) {
                    // Each ATS write wraps the single "cmd" argument in a one-element array.
                    // writeSysInfoATS and writeCarInfoATS send it to atsTool.ESAME, while the
                    // 15/16 writes below send it to atsTool.IC.
                    String cmdArr[] = new String[1];
                    cmdArr[0] = call.argument("cmd");
                    atsTool.transCommandCmds(atsTool.ESAME, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });
                } else if (call.method.equals("writeCarInfoATS")) {
                    String cmdArr[] = new String[1];
                    cmdArr[0] = call.argument("cmd");
                    atsTool.transCommandCmds(atsTool.ESAME, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });

                } else if (call.method.equals("write15InfoATS")) {
                    String cmdArr[] = new String[1];
                    cmdArr[0] = call.argument("cmd");
                    atsTool.transCommandCmds(atsTool.IC, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });
                } else if (call.method.equals("write16InfoATS")) {
                    String cmdArr[] = new String[1];
                    cmdArr[0] = call.argument("cmd");
                    atsTool.transCommandCmds(atsTool.IC, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });

                } else if (call.method.equals("readObuRandomATS")) {
                    String cmdArr[];
                    Integer type = call.argument("type");
                    // "type" is unboxed here. A missing argument throws NullPointerException,
                    // which the catch reports as error "100". 0 picks one fixed first command, and
                    // any other value picks the other; the second command is the same for both.
                    if (type == 0) {
                        cmdArr = new String[2];
                        cmdArr[0] = "00A40000023F00";
                        cmdArr[1] = "0084000004";
                    } else {
                        cmdArr = new String[2];
                        cmdArr[0] = "00A4000002DF01";
                        cmdArr[1] = "0084000004";
                    }
                    atsTool.readTransCommandCmds(atsTool.ESAME, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });

                } else if (call.method.equals("readCardRandomATS")) {
                    String cmdArr[];
                    Integer type = call.argument("type");
                    // Same selection pattern as readObuRandomATS, but sent to atsTool.IC, and with
                    // the two first commands differing from those used for the OBU random.
                    if (type == 0) {
                        cmdArr = new String[2];
                        cmdArr[0] = "00A40000021001";
                        cmdArr[1] = "0084000004";
                    } else {
                        cmdArr = new String[2];
                        cmdArr[0] = "00A40000023F00";
                        cmdArr[1] = "0084000004";
                    }
                    atsTool.readTransCommandCmds(atsTool.IC, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });

                } else if (call.method.equals("readCardNoATS")) {
                    // Fixed two-command sequence sent to the IC target; no arguments from Flutter
                    // are used.
                    String cmdArr[] = new String[2];
                    cmdArr[0] = "00A40000021001";
                    cmdArr[1] = "00B0950A0A";

                    atsTool.readTransCommandCmds(atsTool.IC, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });

                } else if (call.method.equals("readObuNoATS")) {
                    atsTool.readObuNoATS(new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });

                } else if (call.method.equals("signedDateATS")) {
                    // signedDateATS, expiredDateATS, contractVersionATS and disassemblyStateATS
                    // share one pattern. The same first command goes to atsTool.ESAME, and only
                    // the second fixed command differs.
                    String cmdArr[] = new String[2];
                    cmdArr[0] = "00A40000023F00";
                    cmdArr[1] = "00B0811204";
                    atsTool.readTransCommandCmds(atsTool.ESAME, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });
                } else if (call.method.equals("expiredDateATS")) {
                    String cmdArr[] = new String[2];
                    cmdArr[0] = "00A40000023F00";
                    cmdArr[1] = "00B0811604";
                    atsTool.readTransCommandCmds(atsTool.ESAME, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });

                } else if (call.method.equals("contractVersionATS")) {
                    String cmdArr[] = new String[2];
                    cmdArr[0] = "00A40000023F00";
                    cmdArr[1] = "00B0810901";
                    atsTool.readTransCommandCmds(atsTool.ESAME, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });
                } else if (call.method.equals("disassemblyStateATS")) {
                    String cmdArr[] = new String[2];
                    cmdArr[0] = "00A40000023F00";
                    cmdArr[1] = "00B0811A01";
                    atsTool.readTransCommandCmds(atsTool.ESAME, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });

                } else if (call.method.equals("getDeviceInfoATS")) {//获取系统信息（设备信息）
                    String type = call.argument("infoType");
                    atsTool.getDeviceInfoATS(type, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });

                } else if (call.method.equals("readCarInfoATS")) {
                    String cmdArr[] = new String[2];
                    //无分段读取
                    String randNumber = call.argument("randNumber");
                    cmdArr[0] = "00A4000002DF01";
                    // The Flutter "randNumber" string is spliced between a fixed prefix and the
                    // suffix "4F00". Java string concatenation turns a missing argument into the
                    // text "null" inside the command.
                    cmdArr[1] = "00B400000A" + randNumber + "4F00";

                    atsTool.readCarInfoTransCommandCmds(atsTool.ESAME, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });
                } else if (call.method.equals("readCarInfoV2ATS")) {
                    String cmdArr[] = new String[2];
                    //无分段读取
                    String randNumber = call.argument("randNumber");
                    cmdArr[0] = "00A4000002DF01";
                    // Builds the same command pair as readCarInfoSingleATS, with suffix "4F40",
                    // and uses the same single-read tool method.
                    cmdArr[1] = "00B400000A" + randNumber + "4F40";
                    atsTool.readCarInfoSingleTransCommandCmds(atsTool.ESAME, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });
                } else if (call.method.equals("readCarInfoSingleATS")) {
                    String cmdArr[] = new String[2];
                    String randNumber = call.argument("randNumber");
                    cmdArr[0] = "00A4000002DF01";
                    cmdArr[1] = "00B400000A" + randNumber + "4F40";
                    //读取无线分段读取
                    atsTool.readCarInfoSingleTransCommandCmds(atsTool.ESAME, cmdArr, new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });
                } else if (call.method.equals("readBatteryATS")) {
                    //读取电量
                    atsTool.readBattery(new ATSCallBack() {
                        @Override
                        public void resultCall(Map<String, String> resultData) {
                            result.success(resultData);
                        }
                    });
                } else if (call.method.equals("closeDeviceATS")) {
                    // Replies "success" at once, without waiting for any result from the tool.
                    atsTool.closeDeviceATS();
                    result.success("success");
                } else if (call.method.equals("initSDK")) {
                    // Replies "1" immediately; the SDK's own success or failure is only printed by
                    // initAtcSDK.
                    initSDK();
                    result.success("1");
                } else if (call.method.equals("requestLocation")) {
                    //定位是否开启,已开启传回信息
                    //初始化定位
                    Log.d("requestLocation","requestLocation:启动");
                    // If fine location is already granted, the location starts at once. Otherwise
                    // it is requested first, and the reply comes from the permission callback.
                    if (checkLocationPermission()){
                        Log.d("requestLocation","requestLocation:通过权限");
                        rbLocationManager.startLocation(this, new RbLocationInterface() {
                            @Override
                            public void onLocationResult(Map<String, String> data) {
                                result.success(data);
                            }
                        });
                    }else{
                        Log.d("requestLocation","requestLocation:请求权限");
                        //开始权限请求
                        XXPermissions.with(this)
                                .permission(Permission.ACCESS_FINE_LOCATION)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // all is false when only part of the requested permissions
                                        // was granted. In that case the reply is a map with code
                                        // "fail" instead of a location map, so Flutter always gets
                                        // exactly one reply.
                                        if (all){
                                            rbLocationManager.startLocation(MainActivity.this, new RbLocationInterface() {
                                                @Override
                                                public void onLocationResult(Map<String, String> data) {
                                                    result.success(data);
                                                }
                                            });
                                        }else{
                                            Log.e(TAG, "定位权限被拒绝");
                                            Map<String,String> errMap = new HashMap<>();
                                            errMap.put("code","fail");
                                            errMap.put("reason","定位权限被拒绝");

                                            result.success(errMap);
                                            return;
                                        }
                                    }

                                    // Routing a denial through onGranted(…, false) means a full
                                    // denial gives the same "fail" map as a partial grant.
                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {
                                        //被拒绝时不会回调onGranted, 同样回复定位失败
                                        onGranted(permissions, false);
                                    }
                                });
                    }
                }else {
                    // Names not matched above get notImplemented, which Flutter reports as a
                    // missing-plugin error to the caller.
                    result.notImplemented();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.error("100", e.getMessage(), null);
                return;
            }
        });


        // Created after the device channel. The launchParams kept by readArguments is sent now,
        // because on a cold start readArguments ran before this channel existed.
        methodChannelFlutter = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL_FLUTTER);
        // launchParams is never cleared, so every later configureFlutterEngine call resends the
        // same launch link.
        if (launchParams != null) {
            methodChannelFlutter.invokeMethod("launchFlutterHome", launchParams);
        }

    }

    private Boolean checkBlueToothPermission() {
        // True only when every permission in the library's Bluetooth group is granted.
        return XXPermissions.isGranted(this, Permission.Group.BLUETOOTH);
    }

    private Boolean checkLocationPermission(){
        return XXPermissions.isGranted(this, Permission.ACCESS_FINE_LOCATION);
    }

    private void requestBluePermission(MethodChannel.Result result) {

        // Replies "1" only when the whole Bluetooth group is granted. A partial grant replies "0"
        // from onGranted, and a full denial replies "0" from onDenied.
        XXPermissions.with(this)
                .permission(Permission.Group.BLUETOOTH)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            result.success("1");
                        } else {
                            result.success("0");
                            return;
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        OnPermissionCallback.super.onDenied(permissions, never);
                        // never being true means the system will no longer show the prompt.
                        // Flutter is told through doNotAskAgainBlueTooth so it can send the user
                        // to settings.
                        if (never) {
                            methodChannelFlutter.invokeMethod("doNotAskAgainBlueTooth", null);
                        }
                        //全部被拒绝时不会回调onGranted, 在这里回复(部分被拒绝时onGranted已回复"0")
                        if (permissions.size() == Permission.Group.BLUETOOTH.length) {
                            result.success("0");
                        }
                    }

                });
    }

    public static void startMiniProgram(Context context, String appId, String page, String query) {
        try {
            StringBuffer sb = new StringBuffer("alipays://platformapi/startapp?");
            sb.append("appId=").append(appId).append("&").append("page=").append(page).append("&");

            // URLEncoder throws NullPointerException on a null query; that escapes this method,
            // because only the encoding exception is caught here.
            String encodeQuery = URLEncoder.encode(query, "UTF-8");
            sb.append("query=").append(encodeQuery);

            Uri uri = Uri.parse(sb.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Uses the caller's context so it can be reached statically; with the activity as
            // context no new-task flag is needed.
            context.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //请求相机权限
    private void requestCamaraPermission(MethodChannel.Result result) {

        // Camera is a single permission, so a grant replies "1". Any denial replies "0" from
        // onDenied and also fires doNotAskAgainCamara when the prompt is permanently blocked.
        XXPermissions.with(this).permission(Permission.CAMERA).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    result.success("1");
                } else {
                    result.success("0");
                    return;
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                OnPermissionCallback.super.onDenied(permissions, never);
                if (never) {
                    methodChannelFlutter.invokeMethod("doNotAskAgainCamara", null);
                }
                //被拒绝时不会回调onGranted, 在这里回复
                result.success("0");
            }

        });
    }


    private boolean isMainThread() {
        // True when the calling thread is the main looper's thread; the Flutter event senders use
        // this to decide whether to post.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    //启动第三方APP
    private void startActivityThird(String packName, String clsName, String params) {

        // Builds an explicit intent for the given package and class. The class name is also parsed
        // as the intent's data URI, and the params string goes in the "result" extra.
        Intent intent = new Intent();
        // 包名 包名+类名（全路径）
        intent.setComponent(new ComponentName(packName, clsName));
        //设置data
        intent.setData(Uri.parse(clsName));
        intent.putExtra("result", params);
        startActivity(intent);

    }

    /**
     * Deep-link URI string stored by readArguments and replayed by configureFlutterEngine; it
     * stays null when no matching link opened the activity.
     */
    private String launchParams;

    /**
     * 请求当前应用的文件权限
     */
    private void requestExternalStoragePermission() {
        //需要授权app安装
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // On R and later, the settings screen opens only when all-files access is missing. Its
            // answer comes back in onActivityResult under REQUEST_STORAGE_CODE. When access is
            // already granted, nothing happens and no callback follows.
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + MainActivity.this.getPackageName()));
                startActivityForResult(intent, REQUEST_STORAGE_CODE);
            }
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M up to Q, the runtime dialog is shown if either permission is missing.
            // Both permissions are always requested together, matching the both-granted rule in
            // onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_CODE);
            }
        }
    }


    /**
     * 是否需要检测文件读写权限
     */
    private boolean needCheckExternalStoragePermission() {
        //需要授权app安装
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On R and later, only all-files access counts, so this returns true whenever it is
            // not granted.
            return !Environment.isExternalStorageManager();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            // Below R, this is reached from Android M on and returns true if either read or write
            // storage is not granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        // Versions below M have no runtime permissions, so nothing needs to be requested.
        return false;
    }


    private void initHuaweiPush() {

    }

    public String loadImeiNo() {
        // When the MobileUtils permission check fails, this returns an empty string instead of
        // reading the identifier. Flutter therefore never receives null from this path.
        if (!MobileUtils.checkActivityReadPhoneStatePermissions(this)) return "";

        return MobileUtils.loadImeiNo(this);
    }

    public String getIccid() {
        if (!MobileUtils.checkActivityReadPhoneStatePermissions(this)) return "";

        return MobileUtils.getIccid(this);
    }

    private String loadPushDeviceInfo() {

        Log.e(TAG, ": loadPushDeviceInfo");

        // The same push token fills both the client id and the main device id. The manufacturer
        // becomes pushdevicetype, and Gson turns the bean into the JSON string replied to Flutter.
        PushUtils.PushDeviceInfo info = PushUtils.getDeviceInfo(this.getApplication());
        MsgPushInBean bean = new MsgPushInBean();
        bean.setJgclientid(info.getJpushToken());
        bean.setMaindeviceid(info.getJpushToken());
        bean.setPushdevicetype(info.getManufacturer().toString());
        bean.setDevicetype("android");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(bean);
        Log.d("PushDeviceInfo", "jsonStr：" + jsonStr);

        Log.e(TAG, ": loadPushDeviceInfo:" + jsonStr);


        return jsonStr;
    }

    //处理通知
    private void requestNotification() {

        try {
            // A push init failure is only printed, so the permission check below still runs.
            new PushInit().initPush(this.getApplication());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The helper reports each checked action through these callbacks. Opened actions, and
        // actions whose dialog is allowed to show, are collected in perms; cancelled ones go to
        // cancel.
        RongPushPremissionsCheckHelper.checkPermissionsAndShowDialog(this, new ResultCallback() {
            // The sets belong to this callback object, so they build up across callbacks of one
            // check and start empty on each requestNotification call.
            Set<String> perms = new HashSet<>();
            Set<String> cancel = new HashSet<>();

            @Override
            public void onAreadlyOpened(String action) {
                perms.add(action);
                shouldRedirect(perms, cancel);
            }

            @Override
            public boolean onBeforeShowDialog(String action) {

                // Only the "auto_start" and "no_clean" actions get true and are recorded; every
                // other action gets false and is not recorded here.
                if ("auto_start".equals(action)) {
                    perms.add("auto_start");
                    return true;
                }
                if ("no_clean".equals(action)) {
                    perms.add("no_clean");
                    return true;
                }
                return false;
            }

            @Override
            public void onFailed(String action, FailedType type) {
                // An unsupported action counts with the opened ones in perms, and a cancelled one
                // goes to cancel; other failure types are not recorded.
                if (type == FailedType.NO_SUPPORT) {
                    perms.add(action);
                }

                if (type == FailedType.CANNEL) {
                    cancel.add(action);
                }

                shouldRedirect(perms, cancel);
            }

            @Override
            public void onGoToSetting(String action) {
            }
        });
    }

    private void bindJPushAlias(String alias) {
        try {
            new PushInit().bindJPushAlias(this.getApplication(), alias);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unBindJPushAlias() {
        try {
            new PushInit().unBindJPushAlias(this.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shouldRedirect(Set<String> perms, Set<String> cancel) {

        int permcount = perms.size();
        int cancelcount = cancel.size();

    }

    private void callPhone(String phoneNo) {
        //判断号码是否有效
        String pattern = "\\d+?";
        // matches() requires the whole string to be one or more digits. "12345" opens the dialer,
        // while "123-45", "+12345" or "" do nothing, and a null number throws.
        if (Pattern.compile(pattern).matcher(phoneNo).matches()) {
            // ACTION_DIAL only fills the number into the dialer; the user still has to place the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
            startActivity(intent);
        }
    }

    private void sendSms(String address, String body) {

        // A null address becomes "" so Uri.fromParts gets a non-null part; the address extra is
        // then added only for a non-empty address.
        if (address == null) address = "";
        Uri smsToUri = Uri.fromParts("smsto", address, null);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        smsIntent.setData(smsToUri);
        if (address != null && address.length() > 0) {
            smsIntent.putExtra("address", address);
        }
        // The body goes in the "sms_body" extra only when non-empty, so an empty message opens the
        // composer with no text.
        if (body != null && body.length() > 0) {
            smsIntent.putExtra("sms_body", body);

        }
        // Request code 1002 has no branch in onActivityResult, so whatever the SMS screen returns
        // is not acted on.
        startActivityForResult(smsIntent, 1002);
    }

    @Override
    public ArtcObuManger findArtObuManager() {
        // Created on first request through findContext, which returns this activity, and the same
        // instance is returned after that.
        if (mArtcBleInterface == null) {
            mArtcBleInterface = ArtcObuManger.getInstance(this.findContext());
        }
        return mArtcBleInterface;
    }

    /**
     * 判断相册读取的权限
     */
    private boolean albumPermissions() {
        // From Android 13 (TIRAMISU) image access is READ_MEDIA_IMAGES. From M up to S it is
        // READ_EXTERNAL_STORAGE. Below M it is granted at install, so this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return hasPermission(Manifest.permission.READ_MEDIA_IMAGES);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return true;
    }

    private boolean hasPermission(String permission) {
        // A single permission check against this activity.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public Context findContext() {
        // Gives the ATS tool and findArtObuManager this activity as their Context.
        return this;
    }
}
