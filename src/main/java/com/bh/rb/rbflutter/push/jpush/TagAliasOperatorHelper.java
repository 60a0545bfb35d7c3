/*
 * Lazily created singleton whose four result callbacks all go through logResult and differ only in
 * the action label; the alias callback adds the alias itself to the label. Error code 0 logs at
 * info level, and any other code logs at error level together with the code. The context argument
 * is not read.
 */
package com.bh.rb.rbflutter.push.jpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

/**
 * 处理tag/alias/手机号操作的结果: each result is logged with its sequence and error code.
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "TagAliasOperatorHelper";

    private static TagAliasOperatorHelper single = null;

    private TagAliasOperatorHelper() {}

    /**
     * synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized TagAliasOperatorHelper getInstance() {
        if (single == null) {
            single = new TagAliasOperatorHelper();
        }
        return single;
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        logResult("tag", jPushMessage);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        logResult("check tag", jPushMessage);
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        logResult("alias " + jPushMessage.getAlias(), jPushMessage);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        logResult("mobile number", jPushMessage);
    }

    private void logResult(String action, JPushMessage jPushMessage) {
        if (jPushMessage.getErrorCode() == 0) {
            Log.i(TAG, action + " success, sequence:" + jPushMessage.getSequence());
        } else {
            Log.e(TAG, action + " failed, sequence:" + jPushMessage.getSequence() + ", errorCode:" + jPushMessage.getErrorCode());
        }
    }
}
