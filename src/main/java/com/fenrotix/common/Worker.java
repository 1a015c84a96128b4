package com.fenrotix.common;

import android.os.Looper;

/**
 * A background thread running its own looper. The constructor returns only once the looper
 * exists, so getLooper can be handed to a Handler straight away.
 */
public class Worker implements Runnable {
  private final Object mLock = new Object();
  private Looper mLooper;

  public Worker(String name) {
    Thread t = new Thread(null, this, name);
    t.start();
    synchronized (mLock) {
      while (mLooper == null) {
        try {
          mLock.wait();
        } catch (InterruptedException ex) {
        }
      }
    }
  }

  public Looper getLooper() {
    return mLooper;
  }

  @Override
  public void run() {
    synchronized (mLock) {
      Looper.prepare();
      mLooper = Looper.myLooper();
      mLock.notifyAll();
    }
    Looper.loop();
  }

  /**
   * Messages still queued are dropped.
   */
  public void quit() {
    mLooper.quit();
  }
}
