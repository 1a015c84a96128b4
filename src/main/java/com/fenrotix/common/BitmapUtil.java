package com.fenrotix.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files scaled down toward a requested size, to keep large photos out of memory.
 */
public class BitmapUtil {

  /**
   * Reads only the bounds first, then decodes with the largest power-of-two sample size that keeps
   * both sides at or above reqWidth by reqHeight. Returns null when the file cannot be decoded.
   */
  public static Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    if (options.outWidth <= 0 || options.outHeight <= 0) {
      return null;
    }

    int inSampleSize = 1;
    while ((options.outWidth / (inSampleSize * 2)) >= reqWidth
        && (options.outHeight / (inSampleSize * 2)) >= reqHeight) {
      inSampleSize *= 2;
    }

    options.inSampleSize = inSampleSize;
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(path, options);
  }
}
