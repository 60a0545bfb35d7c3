package com.bh.rb.rbflutter.delegate;

/**
 * What the screen holding a web page does for JsCore.
 */
public interface WebActivityDelegate {

    /** 返回并刷新 */
    void appBackRefresh();

    /** 关闭当前页面 */
    void finishActivity();
}
