/*
 * Collects crash reports. register records app and device details into static fields, installs
 * DefaultExceptionHandler as the process-wide handler, and starts a background thread that uploads
 * any saved .stacktrace files. Each crash file holds the Android version, model and app version on
 * its first three lines, followed by the trace. submitStackTraces parses that layout and posts the
 * fields as a URL-encoded form. The list of pending files is cached in a static field between the
 * search and the upload, and it is reset after each upload attempt.
 */
package com.fenrotix.common.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenrotix.common.HttpRequest;
import com.fenrotix.smartrculibrary.common.Debug;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class ExceptionHandler {
  private static final String TAG = "ExceptionHandler";
  public static final String mTraceVersion = "1.0.0";
  public static final String mURL = "https://pairing.example:50443/app/report.php";

  private static String[] mStackTraceFileList = null;
  /**
   * register fills these fields and DefaultExceptionHandler reads them when it writes a crash
   * file; the unknown defaults and a null files path remain if the package lookup fails.
   */
  public static String mFilesPath = null, mAppVersion = "unknown", mAppPackage = "unknown", mModel = "unknown", mAndroidVersion = "unknown";

  public static boolean register(final Context context) {
    Debug.i(TAG, "Registering default exceptions handler");

    PackageManager pm = context.getPackageManager();
    try {
      // If this lookup throws, every later assignment in this block is skipped, including the
      // files path.
      PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
      mAppVersion = pi.versionName;
      mAppPackage = pi.packageName;
      mFilesPath = context.getFilesDir().getAbsolutePath();
      mModel = Build.MODEL;
      mAndroidVersion = Build.VERSION.RELEASE;
    } catch (PackageManager.NameNotFoundException e) {
      Debug.e(TAG, "NameNotFoundException:", e);
    }

    Debug.i(TAG, "TRACE_VERSION: " +  mTraceVersion);
    Debug.d(TAG, "APP_VERSION: " + mAppVersion);
    Debug.d(TAG, "APP_PACKAGE: " + mAppPackage);
    Debug.d(TAG, "FILES_PATH: " + mFilesPath);
    Debug.d(TAG, "URL: " + ExceptionHandler.mURL);

    boolean stackTracesFound = false;
    // Look for old stack traces
    String[] list = searchForStackTraces();
    // The search just done fills the cached list that the upload thread reuses; any file found was
    // left by an earlier crash.
    if (list != null && list.length > 0) {
      stackTracesFound = true;
    }

    // Register the new handler to activity
    Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
    if (currentHandler != null) {
      Debug.d(TAG, "current handler class=" + currentHandler.getClass().getName());
    }

    // don't register again if already registered
    if (!(currentHandler instanceof DefaultExceptionHandler)) {
      // The new handler wraps the current one, so after saving the file it hands the crash on to
      // that handler.
      Thread.setDefaultUncaughtExceptionHandler(
        new DefaultExceptionHandler(currentHandler));
    }

    // The upload runs off the calling thread because it reads files and makes network requests.
    new Thread() {
      @Override
      public void run() {
        submitStackTraces();
      }
    }.start();

    // True only when crash files from an earlier run were found; their upload has only just
    // started at this point.
    return stackTracesFound;
  }

  private static String[] searchForStackTraces() {
    // A cached list is returned as is until submitStackTraces clears it.
    if (mStackTraceFileList != null) {
      return mStackTraceFileList;
    }

    File dir = new File(mFilesPath + "/");

    // Try to create the files folder
    // If it already exists, return silently
    dir.mkdir();

    FilenameFilter filter = new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.endsWith(".stacktrace");
      }
    };

    // Only file names are listed, not paths, so callers prefix mFilesPath; the result is null if
    // the directory cannot be read.
    mStackTraceFileList = dir.list(filter);

    return mStackTraceFileList;
  }

  public static void submitStackTraces() {
    Vector<String> successList = new Vector<String>();
    try {
      Debug.d(TAG, "Looking for exceptions in: " + mFilesPath);
      String[] list = searchForStackTraces();

      if (list != null && list.length > 0) {
        Debug.d(TAG, "Found " + list.length + " stacktrace(s)");

        for (int i = 0; i < list.length; i++) {
          String filePath = mFilesPath + "/" + list[i];
          Debug.d(TAG, "Stacktrace in file '" + filePath);

          StringBuilder contents = new StringBuilder();
          BufferedReader input = new BufferedReader(new FileReader(filePath));
          String line = null;
          String androidVersion = null;
          String phoneModel = null;
          String version = null;
          // The first three lines fill the header fields in order, and every later line goes into
          // the trace with the platform line separator.
          while ((line = input.readLine()) != null) {
            if (androidVersion == null) {
              androidVersion = line;
            } else if (phoneModel == null) {
              phoneModel = line;
            } else if (version == null) {
              version = line;
            } else {
              contents.append(line);
              contents.append(System.getProperty("line.separator"));
            }
          }
          input.close();

          String stacktrace = contents.toString();

          Debug.d(TAG, "Transmitting stack trace: " + stacktrace);

          HttpRequest request = HttpRequest.post(ExceptionHandler.mURL);

          List<NameValuePair> nvps = new ArrayList <NameValuePair>();
          nvps.add(new BasicNameValuePair("package_name", mAppPackage));
          nvps.add(new BasicNameValuePair("package_version", version));
          nvps.add(new BasicNameValuePair("phone_model", phoneModel));
          nvps.add(new BasicNameValuePair("android_version", androidVersion));
          nvps.add(new BasicNameValuePair("stacktrace", stacktrace));

          UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, "UTF-8");

          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          entity.writeTo(baos);
          String content = baos.toString("UTF-8");

          Debug.d(TAG, "entity:" + content);

          // The encoded form is sent as the request body. The response is only logged, and a file
          // counts as sent once this call returns without throwing.
          String response = request.send(content).body();

          Debug.d(TAG, "response:" + response);
          successList.add(list[i]);
        }
      }
    } catch (Exception e) {
      // Any exception ends the loop, so the failing file and those after it stay on disk for the
      // next register call.
      Debug.e(TAG, "Exception:", e);
    } finally {
      // delete the stack trace files that were transmitted
      try {
        for (String item : successList) {
          File file = new File(mFilesPath + "/" + item);
          file.delete();
        }
        // Clearing the cache makes the next search list the directory afresh.
        mStackTraceFileList = null;
      } catch (Exception e) {
        Debug.e(TAG, "Exception:", e);
      }
    }
  }

}
