/*
 * Writes timestamped log lines to a file in a configurable directory and manages the files there.
 * writeLog and forceWriteLog join text to the shared WriteLogQueueTaskHelper. The listener
 * registered in the constructor writes each item on a ThreadManager worker, then posts next() to
 * the main handler to advance the queue. The current Config sets the directory, whether file names
 * carry the creation date, how many days files are kept and the size limit. init replaces that
 * Config and starts refreshLogFile, which deletes expired or oversized files; the other methods
 * list, read, clear or delete files in the directory.
 */
package com.example.obulibrary.com.obu.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CZLocalLogPrinter {
  private static final String TAG = "CZLocalLogPrinter";
  private Context mContext;
  private Config config;
  /**
   * Off by default, so writeLog, clearLog and clearFileAll do nothing until setDebug(true) is
   * called; the force variants ignore it.
   */
  private boolean isDebug = false;
  /**
   * One formatter both names files inside Config and parses their date prefixes in refreshLogFile,
   * so the two always use the same pattern.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

  /**
   * 获取日志模块信息Log
   */
  public static CZLocalLogPrinter getInstance() {
    return ourInstance;
  }

  /**
   * Runs once, when ourInstance is created during class initialization; the default Config means
   * writes made before init go to the default path.
   */
  private CZLocalLogPrinter() {
    this.config = getDefaultConfig();
    WriteLogQueueTaskHelper.getInstance()
        .init();
    WriteLogQueueTaskHelper.getInstance()
            .setOnTaskActivateListener(new AbsQueueTaskHelper.OnTaskActivateListener() {
              @Override
              public void onTaskActivate(final Object data) {
                ThreadManager.getInstance()
                        .executeTaskWithoutException(new Runnable() {
                          @Override
                          public void run() {
                            if (config.isSafeSaveLog()) {
                              String content = config.getHead() + data;
                              CZFileUtil.write(config.getLogFileParentPath() + File.separator + config.getFileName(), "TODO", false);
                            } else {
                              // Each entry is the head plus the data, e.g. "yyyy/MM/dd HH:mm:ss#"
                              // followed by the message, appended to the path built from the
                              // current config.
                              CZFileUtil.write(config.getLogFileParentPath() + File.separator + config.getFileName(), config.getHead() + data);
                            }
                            // next() is called only after this write has returned, and from the
                            // main thread 10 ms later, so entries are written one after another.
                            MainHandler.getInstance().postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                WriteLogQueueTaskHelper.getInstance()
                                        .next();
                              }
                            }, 10);
                          }
                        });
              }
            });
  }

  /**
   * Declared after dateFormat, and static fields initialize in textual order, so dateFormat is
   * already set when this constructor builds its Config.
   */
  private static final CZLocalLogPrinter ourInstance = new CZLocalLogPrinter();

  /**
   * 设置是否可以打印日志
   */
  public void setDebug(boolean debug) {
    isDebug = debug;
  }

  /**
   * 初始化配置信息
   *
   * @param context 上下文
   * @param config  日志配置信息，可以用来配置文件的名字
   */
  public void init(Context context, Config config) {
    // A null config keeps the one already held, which is the default unless init was called
    // before.
    if (null != config) {
      this.config = config;
    }
    this.mContext = context;
    // Cleanup runs on a worker thread, so files may still be being deleted when init returns.
    refreshLogFile();
  }

  /**
   * 写日志
   *
   * @param data 需要写入的数据
   */
  public void writeLog(String data) {
    // While debug is off the data is discarded, not queued for later.
    if (!isDebug) {
      return;
    }
    WriteLogQueueTaskHelper.getInstance()
            .join(data);
  }


  /**
   * 写日志
   *
   * @param tag  日志tag
   * @param data 需要写入的数据
   */
  public void writeLog(String tag, String data) {
    if (!isDebug) {
      return;
    }
    // For example tag "BLE" and data "up" are queued as "BLE:up".
    WriteLogQueueTaskHelper.getInstance()
            .join(tag +":"+ data);
  }

  /**
   * 写日志
   *
   * @param data 需要写入的数据
   */
  public void forceWriteLog(String data) {
    // Queues even when debug is off, for entries that must be kept.
    WriteLogQueueTaskHelper.getInstance()
            .join(data);
  }


  /**
   * 写日志
   *
   * @param tag  日志tag
   * @param data 需要写入的数据
   */
  public void forceWriteLog(String tag, String data) {
    WriteLogQueueTaskHelper.getInstance()
            .join(tag +":"+ data);
  }

  /**
   * 读取日志内容
   */
  public StringBuilder readLog() {
    // Reads the file the writer uses: the parent path and the (dated) name.
    return CZFileUtil.read(config.getLogFileParentPath() + File.separator + config.getFileName());
  }

  /**
   * 刷新日志文件,将日志文件大小控制在合理范围
   */
  public void refreshLogFile() {
    ThreadManager.getInstance()
            .executeTaskWithoutException(new Runnable() {
              @Override
              public void run() {
                File logDir = new File(config.getLogFileParentPath());
                // 删除超过缓存天数的日志
                File[] files = logDir.listFiles();
                // Age-based deletion applies only to date-named files; listFiles returns null when
                // the directory is missing, which skips this pass.
                if (config.createFileNameByDate && files != null && files.length > 0) {
                  String timeStr;
                  int index;
                  for (File file : files) {
                    Log.e(TAG, "file name = " + file.getName());
                    // With fileName "JLRecordLog.txt", a name of the form yyyy-MM-dd plus that
                    // suffix gives index 10, and the text before it is the date. A name without
                    // the suffix gives -1 and is skipped.
                    index = file.getName()
                            .indexOf(config.getShortFileName());
                    if (index >= 0) {
                      timeStr = file.getName()
                              .substring(0, index);
                      try {
                        AndroidConsoleLogPrinter.e(TAG, "index = " + index + ",timeStr: " + timeStr);
                        // A prefix that does not fit yyyy-MM-dd throws ParseException, so that
                        // file is left in place.
                        Date date = dateFormat.parse(timeStr);
                        // The age is measured from midnight of the parsed date. With cachedDays 3
                        // the limit is 3 × 86,400,000 = 259,200,000 ms, computed as long because
                        // of the 24L.
                        if (System.currentTimeMillis() - date.getTime() > (config.cachedDays * 24L * 60 * 60 * 1000)) {
                          file.delete();
                          // This message goes through the queue like any other entry, so it is
                          // written only when debug is on.
                          writeLog("删除过期日志文件：" + file.getAbsolutePath());
                        }
                      } catch (ParseException e) {
                        e.printStackTrace();
                      }
                    }
                  }
                }
                // The directory is listed again because the first pass may have deleted entries.
                files = logDir.listFiles();
                if (null != files && files.length > 0) {
                  for (File file : files) {
                    // The size check covers every file in the directory, date-named or not; with
                    // maxFileSize 3 the limit is 3 × 1024 × 1024 = 3,145,728 bytes.
                    if (file.length() > config.maxFileSize * 1024 * 1024) {
                      file.delete();
                      writeLog("删除超大日志文件：" + file.getAbsolutePath());
                    }
                  }
                }
                CZFileUtil.refreshDir(config.getLogFileParentPath(), mContext);
              }
            });
  }

  /**
   * 清除日志
   */
  public void clearLog() {
    if (!isDebug) {
      return;
    }
    File logDir = new File(config.getLogFileParentPath());
    File[] files = logDir.listFiles();
    if (null != files && files.length > 0) {
      for (File file : files) {
        // Each file is passed to CZFileUtil.clear by absolute path; the files themselves are not
        // deleted here.
        CZFileUtil.clear(file.getAbsolutePath());
      }
    }
  }

  /**
   * 清除日志文件
   */
  public void clearFileAll() {
    try {
      if (!isDebug) return;
      File logDir = new File (config.getLogFileParentPath());
      File[] files = logDir.listFiles();
      if (null != files && files.length > 0) {
        for (File file : files) {
          // Deletes every entry in the directory, not only files matching the configured name.
          file.delete();
        }
      }
    } catch (Exception e) {
      AndroidConsoleLogPrinter.e(TAG, "" + e);
    }

  }

  public void clearFile(String fileName) {
    try {
      if (TextUtils.isEmpty(fileName)) {
        return;
      }
      // The caller passes the name without its extension; "abc" matches only a file named exactly
      // "abc.log".
      String finalFileName = fileName + ".log";
      File logDir = new File(config.getLogFileParentPath());
      File[] files = logDir.listFiles();
      // If the directory is missing, files is null and the loop throws NullPointerException, which
      // the catch below only logs.
      for (File file : files) {
        if (finalFileName.equals(file.getName())) {
          file.delete();
        }
      }
    } catch (Exception e) {
      AndroidConsoleLogPrinter.e(TAG, "" + e);
    }

  }

  /**
   * 获取日志文件绝对路径
   */
  public String getLogFilePath(String fileName) {
    String logFilePath = "";
    try {
      if (TextUtils.isEmpty(fileName)) {
        return "";
      }
      String finalFileName = fileName + ".log";
      File logDir = new File (config.getLogFileParentPath());
      File[] files = logDir.listFiles();
      for (File file : files) {
        if (finalFileName.equals(file.getName())) {
          logFilePath = config.getLogFileParentPath()+ "/" + file.getName();
        }
      }
    } catch (Exception e) {
      AndroidConsoleLogPrinter.e(TAG, "" + e);
    } finally {
      AndroidConsoleLogPrinter.e(TAG, "getLogFilePath  finally");
      // Returning from finally hands back whatever was found so far, "" when nothing matched, and
      // also discards any exception.
      return logFilePath;
    }
  }

  /**
   * 获取日志文件绝对路径
   */
  public ArrayList<String> getLogFilePaths(ArrayList<String> listNames) {
    ArrayList<String> listFile = new ArrayList<>();
    try {
      if (listNames.size() == 0) {
        return listFile;
      }
      File logDir = new File(config.getLogFileParentPath());
      File[] files = logDir.listFiles();
      for (File file : files) {
        AndroidConsoleLogPrinter.e(TAG,file.getName());
        // Names must match in full, extension included; a null listNames throws in size() and an
        // empty list is returned.
        if (listNames.contains(file.getName())) {
          listFile.add(config.getLogFileParentPath()+ "/" + file.getName());
        }
      }
    } catch (Exception e) {
      AndroidConsoleLogPrinter.e(TAG, "" + e);
    } finally {
      AndroidConsoleLogPrinter.e(TAG, "getLogFilePath  finally");
      return listFile;
    }
  }

  /**
   * 获取日志文件绝对路径
   */
  public ArrayList<String> getLogFilePathAll() {
    ArrayList<String> listFile = new ArrayList<>();
    try {
      File logDir = new File (config.getLogFileParentPath());
      File[] files = logDir.listFiles();
      for (File file : files) {
        AndroidConsoleLogPrinter.e(TAG,file.getName());
        // Paths are joined with "/" rather than File.separator, the same as the two lookups above.
        listFile.add(config.getLogFileParentPath()+ "/" + file.getName());
      }
    } catch (Exception e) {
      AndroidConsoleLogPrinter.e(TAG, "" + e);
    } finally {
      AndroidConsoleLogPrinter.e(TAG, "getLogFilePathAll  finally");
      return listFile;
    }
  }


  /**
   * 获取默认配置信息
   *
   * @return 配置信息
   */
  private Config getDefaultConfig() {
    // Used until init supplies a Config: the file "JLRecordLog.txt" under xjLog on external
    // storage, prefixed with today's date.
    return new Config()
            .setFileName("JLRecordLog.txt")
            .setLogFileParentPath(Environment.getExternalStorageDirectory() + "/xjLog")
            .setSafeSaveLog(false)
            .setCreateFileNameByDate(true);
  }

  /**
   * 配置文件信息
   */
  public static class Config {
    /**
     * The default name ".log" serves as the suffix after the date prefix when date naming is on.
     */
    private String fileName = ".log";
    private String logFileParentPath = Environment.getExternalStorageDirectory()
        .getAbsolutePath();
    private boolean createFileNameByDate = false;
    private String fileNameDate;
    private boolean safeSaveLog = false;
    /**
     * Files whose date prefix is more than this many days old are deleted by refreshLogFile.
     */
    private int cachedDays = 3;
    private int maxFileSize = 3; // M为单位

    public Config setFileName(String fileName) {
      this.fileName = fileName;
      return this;
    }

    public Config setCreateFileNameByDate(boolean createFileNameByDate) {
      this.createFileNameByDate = createFileNameByDate;
      return this;
    }

    public Config setLogFileParentPath(String logFileParentPath) {
      this.logFileParentPath = logFileParentPath;
      return this;
    }

    public Config setSafeSaveLog(boolean safeSaveLog) {
      this.safeSaveLog = safeSaveLog;
      return this;
    }

    public Config setMaxFileSize(int maxFileSize) {
      this.maxFileSize = maxFileSize;
      return this;
    }

    public String getHead() {
      Date currentDate = new Date();
      // The trailing "#" separates the timestamp from the message in every written entry.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss#");
      return dateFormat.format(currentDate);
    }

    /**
     * With date naming on, the name is the creation date followed by fileName, which
     * refreshLogFile also matches as the suffix.
     */
    public String getFileName() {
      if (!createFileNameByDate) {
        return this.fileName;
      }
      return this.fileNameDate + this.fileName;
    }

    /**
     * Returns the name without the date prefix; refreshLogFile searches for it to find where the
     * date ends.
     */
    public String getShortFileName() {
      return this.fileName;
    }

    public String getLogFileParentPath() {
      return this.logFileParentPath;
    }

    public boolean isSafeSaveLog() {
      return safeSaveLog;
    }

    public Config() {
      Date currentDate = new Date();
      if (null == dateFormat) {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      }
      // Only the date is fixed here, so a later setFileName still applies; the date does not roll
      // over while this Config lives.
      this.fileNameDate = dateFormat.format(currentDate);
    }

    public Config setCachedDays(int cachedDays) {
      this.cachedDays = cachedDays;
      return this;
    }
  }
}
