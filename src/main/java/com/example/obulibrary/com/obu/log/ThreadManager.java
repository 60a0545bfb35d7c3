/*
 * Eagerly created singleton wrapping one single-thread executor, so tasks run one after another,
 * in submission order, on a background thread.
 */
package com.example.obulibrary.com.obu.log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadManager {
  private static final ThreadManager instance = new ThreadManager();
  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  public static ThreadManager getInstance() {
    return instance;
  }

  /**
   * 执行任务，任务中的异常只打印不抛出
   */
  public void executeTaskWithoutException(final Runnable runnable) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          runnable.run();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }
}
