/*
 * Declares one callback that receives a location result as a map of string keys to string values.
 */
package com.bh.rb.rbflutter;

import java.util.Map;

public interface RbLocationInterface {

    public void onLocationResult(Map<String, String> params);

}
