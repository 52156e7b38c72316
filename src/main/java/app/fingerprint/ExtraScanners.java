package app.fingerprint;

import android.content.Context;

import java.util.List;

/**
 * Readers beyond the Bluetooth and USB ones: the image file reader.
 */
public final class ExtraScanners {

  private static Context context;

  public static void init(Context appContext) {
    context = appContext;
  }

  public static List<? extends FingerprintScanner> findScanners() {
    return ImageFileScanner.findScanners(context);
  }
}
