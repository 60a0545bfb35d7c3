package com.welrelin.newapi.utils;

/**
 * Declares no members; instances hold no state and offer no methods.
 */
public class ByteUtils {
}
