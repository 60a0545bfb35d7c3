/*
 * Static logging front end whose level methods (w, i, d, e, v) send each message to the Android
 * log when isDebug is set and to CZLocalLogPrinter's writeLog when outPut2LocalFile is set, the
 * two checked independently. The tag is LogControllerTag followed by the caller's tag, or the
 * prefix alone in the one-argument forms. The switches and the prefix are static, so a change
 * applies to every caller in the process from the next call on.
 */
package com.example.obulibrary.com.obu.log;

import android.util.Log;

public class AndroidConsoleLogPrinter {
    /**
     * Prefix put before every tag; it starts empty, so tags pass through unchanged until
     * setLogControllerTag is called.
     */
    private static String LogControllerTag = "";
    /**
     * Both switches start as true and are public, so they can be set directly as well as through
     * the setters below.
     */
    public static boolean isDebug = true;
    public static boolean outPut2LocalFile = true;

    /**
     * @param tag
     *            日志开头
     */
    public static void setLogControllerTag(String tag) {
        LogControllerTag = tag;
    }

    /**
     * 是否进行日志打印
     * 
     * @param isDebug
     *            true 打印
     */
    public static void setDebug(boolean isDebug) {
        AndroidConsoleLogPrinter.isDebug = isDebug;
    }

    /**
     * 是否输出到本地文件
     * 
     * @param outPut2LocalFile
     */
    public static void setOutPut2LocalFile(boolean outPut2LocalFile) {
        AndroidConsoleLogPrinter.outPut2LocalFile = outPut2LocalFile;
    }

    /**
     * The two checks do not depend on each other: with isDebug false and outPut2LocalFile true,
     * the message still reaches the local file.
     */
    public static void w(String tag, String msg) { // 警告信息
        if (isDebug) {
            Log.w(LogControllerTag + tag, msg);
        }
        if (outPut2LocalFile) {
            // The same prefixed tag is sent to the file writer, so file and console entries can be
            // matched by tag.
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, msg);
        }
    }

    public static void i(String tag, String msg) { // 消息信息
        if (isDebug) {
            Log.i(LogControllerTag + tag, msg);
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, msg);
        }
    }

    public static void d(String tag, String msg) {// 调试信息
        if (isDebug) {
            Log.d(LogControllerTag + tag, msg);
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, msg);
        }
    }

    public static void e(String tag, String msg) {// 错误信息
        if (isDebug) {
            Log.e(LogControllerTag + tag, msg);
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, msg);
        }
    }

    public static void v(String tag, String msg) { // 详细信息
        if (isDebug) {
            Log.v(LogControllerTag + tag, msg);
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, msg);
        }
    }

    /**
     * Uses the prefix alone as the tag; with the prefix still empty, Log receives an empty tag.
     */
    public static void w(String msg) { // 警告信息
        if (isDebug) {
            Log.w(LogControllerTag, msg);
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag, msg);
        }
    }

    public static void i(String msg) { // 消息信息
        if (isDebug) {
            Log.i(LogControllerTag, msg);
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag, msg);
        }
    }

    public static void d(String msg) {// 调试信息
        if (isDebug) {
            Log.d(LogControllerTag, msg);
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag, msg);
        }
    }

    public static void e(String msg) {// 错误信息
        if (isDebug) {
            Log.e(LogControllerTag, msg);
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag, msg);
        }
    }

    public static void v(String msg) { // 详细信息
        if (isDebug) {
            Log.v(LogControllerTag, msg);
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag, msg);
        }
    }

    /**
     * Only ex.getMessage() is logged, without the stack trace; a null message is logged as "null".
     * ex itself must not be null.
     */
    public static void w(String tag, Throwable ex) { // 警告信息
        if (isDebug) {
            // Concatenating with "" turns a null message into "null" for the console, but the file
            // write below receives ex.getMessage() unchanged, which may be null.
            Log.w(LogControllerTag + tag, "" + ex.getMessage());
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, ex.getMessage());
        }
    }

    public static void i(String tag, Throwable ex) { // 消息信息
        if (isDebug) {
            Log.i(LogControllerTag + tag, "" + ex.getMessage());
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, ex.getMessage());
        }
    }

    public static void d(String tag, Throwable ex) {// 调试信息
        if (isDebug) {
            Log.d(LogControllerTag + tag, "" + ex.getMessage());
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, ex.getMessage());
        }
    }

    public static void e(String tag, Throwable ex) {// 错误信息
        if (isDebug) {
            Log.e(LogControllerTag + tag, "" + ex.getMessage());
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, ex.getMessage());
        }
    }

    public static void v(String tag, Throwable ex) { // 详细信息
        if (isDebug) {
            Log.v(LogControllerTag + tag, "" + ex.getMessage());
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, ex.getMessage());
        }
    }

    /**
     * The console gets msg immediately followed by the exception message, with no separator, while
     * the file gets only the exception message: msg "open failed: " and message "timeout" log
     * "open failed: timeout" to the console and "timeout" to the file.
     */
    public static void w(String tag, String msg, Throwable ex) { // 警告信息
        if (isDebug) {
            Log.w(LogControllerTag + tag, msg + ex.getMessage());
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, ex.getMessage());
        }
    }

    public static void i(String tag, String msg, Throwable ex) { // 消息信息
        if (isDebug) {
            Log.i(LogControllerTag + tag, msg + ex.getMessage());
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, ex.getMessage());
        }
    }

    public static void d(String tag, String msg, Throwable ex) {// 调试信息
        if (isDebug) {
            Log.d(LogControllerTag + tag, msg + ex.getMessage());
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, ex.getMessage());
        }
    }

    public static void e(String tag, String msg, Throwable ex) {// 错误信息
        if (isDebug) {
            Log.e(LogControllerTag + tag, msg + ex.getMessage());
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, ex.getMessage());
        }
    }

    public static void v(String tag, String msg, Throwable ex) { // 详细信息
        if (isDebug) {
            Log.v(LogControllerTag + tag, msg + ex.getMessage());
        }
        if (outPut2LocalFile) {
            CZLocalLogPrinter.getInstance().writeLog(LogControllerTag + tag, ex.getMessage());
        }
    }

}
