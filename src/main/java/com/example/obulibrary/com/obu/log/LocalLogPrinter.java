/*
 * Sets up CZLocalLogPrinter with a fixed configuration: logs go under JLLog on external storage,
 * one file per creation date. Writing is switched on at init, and lookup, listing and deletion are
 * passed on to CZLocalLogPrinter.
 */
package com.example.obulibrary.com.obu.log;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;

public class LocalLogPrinter {

  private static LocalLogPrinter instance = new LocalLogPrinter();
  private String TAG = "LocalLogPrinter";
  private CZLocalLogPrinter.Config config;
  private int days = 3;

  public static LocalLogPrinter getInstance() {
    return instance;
  }

  /**
   * The retention days are read when the config is built here, so configJLLog must be called
   * before init to take effect; enabling debug lets writeLog and the clear methods act.
   */
  public void init(Context context) {
    config = getConfig();
    CZLocalLogPrinter.getInstance().init(context, config);
    CZLocalLogPrinter.getInstance().setDebug(true);
  }
  /**
   * Only changes the value that the next init will use.
   */
  public void configJLLog(int days) {
    this.days = days;
  }
  /**
   * 根据文件名获得文件路径
   */
  public String getLogFile(String fileName){
    return CZLocalLogPrinter.getInstance().getLogFilePath(fileName);
  }
  /**
   * 获取所有日志文件路径
   */
  public ArrayList<String> getAllLogs() {
    return CZLocalLogPrinter.getInstance().getLogFilePathAll();
  }
  /**
   * 删除所有的文件
   */
  public void clearLogFiles() {
    CZLocalLogPrinter.getInstance().clearFileAll();
  }

  /**
   * No file name is set, so it stays ".log" and files are named yyyy-MM-dd.log; getLogFile
   * therefore takes the date string, since it appends ".log".
   */
  private CZLocalLogPrinter.Config getConfig() {
    return new CZLocalLogPrinter.Config()
            .setLogFileParentPath(Environment.getExternalStorageDirectory() + "/JLLog")
            .setSafeSaveLog(false)
            .setCreateFileNameByDate(true)
            .setCachedDays(days);
  }

}
