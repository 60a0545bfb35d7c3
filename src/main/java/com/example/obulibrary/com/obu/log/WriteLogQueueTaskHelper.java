package com.example.obulibrary.com.obu.log;

/**
 * 日志打印队列任务help类, Generic type is the log data to be written.
 */

public class WriteLogQueueTaskHelper extends AbsQueueTaskHelper<String> {
  private static final WriteLogQueueTaskHelper instance = new WriteLogQueueTaskHelper();

  public static WriteLogQueueTaskHelper getInstance() {
    return instance;
  }

  /**
   * Private, so the class is reached only through getInstance().
   */
  private WriteLogQueueTaskHelper() {
  }
}
