/*
 * join queues items and starts one only when idle. running stays true while the listener holds an
 * item, so the listener must call next when it is done or later items wait.
 */
package com.example.obulibrary.com.obu.log;

import java.util.LinkedList;

/**
 * 队列任务help类：join的数据依次交给监听者处理，监听者处理完一条后调用next()取下一条
 */
public abstract class AbsQueueTaskHelper<T> {
  private final LinkedList<T> queue = new LinkedList<>();
  private OnTaskActivateListener onTaskActivateListener;
  private boolean running = false;

  /**
   * Drops pending items and marks the queue idle, so the next join starts at once.
   */
  public synchronized void init() {
    queue.clear();
    running = false;
  }

  public void setOnTaskActivateListener(OnTaskActivateListener listener) {
    this.onTaskActivateListener = listener;
  }

  /**
   * 加入队列，空闲时立即处理
   */
  public synchronized void join(T data) {
    queue.add(data);
    if (!running) {
      next();
    }
  }

  /**
   * 处理下一条，队列为空时转为空闲
   */
  public synchronized void next() {
    T data = queue.poll();
    running = data != null;
    if (running && onTaskActivateListener != null) {
      onTaskActivateListener.onTaskActivate(data);
    }
  }

  public interface OnTaskActivateListener {
    void onTaskActivate(Object data);
  }
}
