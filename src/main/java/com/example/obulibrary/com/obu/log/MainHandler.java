/*
 * Lazily created singleton Handler bound to the main looper, so posted work runs on the main
 * thread whichever thread posts it.
 */
package com.example.obulibrary.com.obu.log;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler
 */
public class MainHandler extends Handler {
  private static MainHandler instance;

  private MainHandler() {
    super(Looper.getMainLooper());
  }

  public static synchronized MainHandler getInstance() {
    if (instance == null) {
      instance = new MainHandler();
    }
    return instance;
  }
}
