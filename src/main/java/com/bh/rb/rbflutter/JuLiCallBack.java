/*
 * Single-method callback whose result map may hold values of any type.
 */
package com.bh.rb.rbflutter;

import java.util.Map;

public interface JuLiCallBack {
    void juLiResultCall(Map<String,Object> resultInfo);
}
