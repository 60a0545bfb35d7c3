package com.bh.rb.rbflutter.push.jpush;

import android.annotation.SuppressLint;

import cn.jpush.android.service.JCommonService;

/**
 * <p>
 * Class  : PushService
 * </p>
 */
@SuppressLint("Registered")
public class PushService extends JCommonService {

}
