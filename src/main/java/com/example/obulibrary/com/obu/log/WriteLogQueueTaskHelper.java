package com.example.obulibrary.com.obu.log;

/**
 * 日志打印队列任务help类, Generic type is the log data to be written.
 */

public class WriteLogQueueTaskHelper extends AbsQueueTaskHelper<String> {
  /**
   * Private, so the class is reached only through getInstance().
   */
  private WriteLogQueueTaskHelper() {
  }
}
