/*
 * Holds push-service and messaging app identifiers as public static final string constants grouped
 * by vendor. Being compile-time constants, they are inlined into each referencing class, so
 * changing a value means recompiling those classes too.
 */
package com.bh.rb.rbflutter;

public class PushConfig {

    //meizu 配置
    public static final String MEIZU_APP_ID = "${MEIZU_APPID}";
    public static final String MEIZU_APP_KEY = "${MEIZU_APP_KEY}";


    //oppo 配置
    public static final String OPPO_APP_KEY = "${Push_APPKEY}";
    public static final String OPPO_APP_SECRET = "${Push_APPSECRET}";


    //xiaomi 配置
    public static final String MI_APP_ID = "${XIAOMI_APPID}";
    public static final String MI_APP_KEY = "${XIAOMI_APPKEY}";

    // 公众号信息
    public static final String WEIXIN_MP_APP_KEY = "";
    // 开放平台appkey
    public static final String WEIXIN_OPWEB_APP_KEY = "";
    //移动应用appid
    public static final String WEIXIN_OPAPP_APP_KEY = "${WX_OPAPP_APP_KEY}";
    //小程序id
    public static final String WEIXIN_MINIAPP_ID = "${WX_MiniApp_Id}";
}
