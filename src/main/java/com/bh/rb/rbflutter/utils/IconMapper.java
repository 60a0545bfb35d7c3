/*
 * Looks up a mipmap id for a function code in MAP and returns the launcher icon for null or
 * unknown codes.
 */
package com.bh.rb.rbflutter.utils;

import com.bh.rb.rbflutter.R;

import java.util.HashMap;
import java.util.Map;

public class IconMapper {

    private static Map<String, Integer> MAP = new HashMap<>();


    public static int get(String functionCode) {
        Integer icon = MAP.get(functionCode);
        if (icon != null) return icon;
        return R.mipmap.ic_launcher;
    }


}
