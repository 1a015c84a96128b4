/*
 * Runs messages on whichever Looper the caller supplies and hands each one to a callback
 * interface, so the owner can process messages without subclassing Handler.
 */
package com.fenrotix.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class InDependentHandler extends Handler {

  public interface OnDependentHandleMessage {
    public void onProcessIndependentMessage(Message msg);
  }

  private OnDependentHandleMessage m_OnDependentHandleMessage;

  public InDependentHandler(Looper looper, OnDependentHandleMessage callback) {
    super(looper);
    m_OnDependentHandleMessage = callback;
  }

  @Override
  public void handleMessage(Message msg) {
    // With a null callback, messages are taken off the queue and ignored.
    if (m_OnDependentHandleMessage != null) {
      m_OnDependentHandleMessage.onProcessIndependentMessage(msg);
    }
  }
}
