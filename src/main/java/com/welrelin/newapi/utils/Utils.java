/*
 * Declares the Utils class, which has no members.
 */
package com.welrelin.newapi.utils;

public class Utils {
}
