/*
 * Receives each ATSTool result as a string map, usually with ServiceCode and ServiceInfo keys.
 */
package com.bh.rb.rbflutter;

import java.util.Map;

public interface ATSCallBack {
    void resultCall(Map<String, String> resultInfo);
}
