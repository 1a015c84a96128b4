/*
 * Uncaught-exception handler that saves each crash's stack trace to a .stacktrace file in the
 * app's files directory. It then passes the crash to the handler that was installed before it, so
 * the usual crash handling still runs.
 */
package com.fenrotix.common.exception;

import com.fenrotix.smartrculibrary.common.Debug;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Random;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
  private static final String TAG = "DefaultExceptionHandler";
  /**
   * The handler that was the default before this one; every crash is forwarded to it after the
   * file is written.
   */
  private Thread.UncaughtExceptionHandler defaultExceptionHandler;

  // constructor
  public DefaultExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
    defaultExceptionHandler = pDefaultExceptionHandler;
  }

  // writes the stack trace to a file, then calls the previous handler
  public void uncaughtException(Thread t, Throwable e) {
    Writer result = new StringWriter();
    PrintWriter printWriter = new PrintWriter(result);
    e.printStackTrace(printWriter);

    try {
      // A random number below 99999 names the file, e.g. crash-4821.stacktrace, so several crashes
      // can leave separate files.
      int random = new Random().nextInt(99999);
      String filename = "crash-" + Integer.toString(random);

      Debug.d(TAG,"Writing unhandled exception to: " + ExceptionHandler.mFilesPath + "/" + filename + ".stacktrace");

      BufferedWriter bos = new BufferedWriter(new FileWriter(ExceptionHandler.mFilesPath + "/" + filename + ".stacktrace"));
      // These three header lines must stay in this order, because submitStackTraces reads them
      // back as Android version, model and app version.
      bos.write(ExceptionHandler.mAndroidVersion + "\n");
      bos.write(ExceptionHandler.mModel + "\n");
      bos.write(ExceptionHandler.mAppVersion + "\n");
      bos.write(result.toString());
      bos.flush();
      bos.close();
    } catch (Exception ebos) {
      Debug.e(TAG, "Exception:", ebos);
    }

    Debug.d(TAG, result.toString());

    defaultExceptionHandler.uncaughtException(t, e);
  }
}
