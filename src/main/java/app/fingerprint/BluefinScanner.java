/*
 * Wraps a bonded Bluetooth device as a FingerprintScanner, opening a BluefinSession lazily on the
 * first status poll or capture and dropping it again after an I/O error. findBondedScanners builds
 * the wrapper list once and keeps it in a static cache until clearCache resets it. getStatus polls
 * the session for finger state, readiness and a quality value, and feeds each reading into a
 * rolling average of up to six that is reported as the battery level. capture polls once a second
 * until a finger is reported, then reads the image, while cancel sets a volatile flag that the
 * loop checks between polls. close, getStatus and capture are synchronized on the instance, so a
 * running capture blocks status polling.
 */
package app.fingerprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import app.server.ResultHolder;

import com.fenritix.anid.app.common.EncodedImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A class representing a Bluefin Bluetooth fingerprint scanner. */
public class BluefinScanner extends FingerprintScanner {

  private static final String TAG = BluefinScanner.class.getSimpleName();

  /**
   * Shared by all callers, with null meaning no scan has been made yet. Once it is filled, every
   * call returns this same list, even if bondings change, until clearCache sets it back to null.
   */
  private static List<BluefinScanner> cachedDevices = null;

  public static List<BluefinScanner> findBondedScanners() {
    if (cachedDevices == null) {
      List<BluefinScanner> result = new ArrayList<BluefinScanner>();
      BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
      // With no adapter or with Bluetooth off, an empty list is cached, so later calls also return
      // empty until the cache is cleared.
      if (mBTAdapter != null && mBTAdapter.isEnabled()) {
        for (BluetoothDevice device : mBTAdapter.getBondedDevices()) {
          String deviceName = device.getName();
          if (deviceName != null && deviceName.contains("")) {
            result.add(new BluefinScanner(device));
          }
        }
      }
      cachedDevices = result;
    }

    return cachedDevices;
  }

  public static void clearCache() {
    cachedDevices = null;
  }

  private BluetoothDevice device;
  private BluefinSession connection;
  private int batteryLevel;
  /**
   * queryStatus fills this holder in place. It starts at -1, which updateBatteryAverage treats as
   * no reading.
   */
  private ResultHolder<Integer> quality = new ResultHolder<Integer>(-1);
  private int sampleCount = 0;
  private boolean readingsFull = false;
  /**
   * Ring of the last six positive quality readings. sampleCount is the next write index, and
   * readingsFull is set once the index has wrapped.
   */
  private int[] samples = new int[6];

  private volatile boolean cancelled = false;

  public BluefinScanner(BluetoothDevice device) {
    super(device.getName());
    this.device = device;
  }

  /**
   * A non-positive reading empties the ring but leaves batteryLevel as it was. For example,
   * readings 40 then 50 give sampleCount 2 and a level of 45. The sixth reading wraps the index to
   * 0, and from then on all six slots are averaged.
   */
  private void updateBatteryAverage() {
    if (quality.value <= 0) {
      resetSamples();
      return;
    }
    samples[sampleCount++] = quality.value;
    if (sampleCount == 6) {
      sampleCount = 0;
      readingsFull = true;
    }
    int average = 0;
    if (readingsFull) {
      for (int i = 0; i < 6; i++) average += samples[i];
    } else {
      for (int i = 0; i < sampleCount; i++) average += samples[i];
    }
    if (readingsFull) batteryLevel = average / 6;
    else if (sampleCount > 0) batteryLevel = average / sampleCount;
    else batteryLevel = 0;
  }

  @Override
  public synchronized void close() {
    if (connection != null) {
      // The field is cleared before disconnecting, so the next ensureConnection builds a fresh
      // session.
      BluefinSession temp = connection;
      connection = null;
      temp.disconnect();
    }
  }

  @Override
  public Integer getBatteryStatus() {
    return batteryLevel;
  }

  @Override
  public int getSecondsWaitOnScanError() {
    return 10;
  }

  @Override
  public synchronized void open() {}

  @Override
  public synchronized ScannerStatus getStatus() {
    try {
      ensureConnection();
      if (connection == null) {
        resetSamples();
        return ScannerStatus.DISCONNECTED;
      }
      @SuppressWarnings("unchecked")
      ResultHolder<Integer> finger = new ResultHolder(null);

      @SuppressWarnings("unchecked")
      ResultHolder<Boolean> scannerReady = new ResultHolder(null);

      connection.queryStatus(finger, scannerReady, quality);
      updateBatteryAverage();
      if (!scannerReady.value) {
        return ScannerStatus.SCANNING_DISABLED;
      }
      // finger state 2: a finger is on the scanner
      if (finger.value == 2) {
        return ScannerStatus.FINGERPRINT_PRESENT;
      }
      return ScannerStatus.ALIVE;
    } catch (IOException ex) {
      resetSamples();
      close();
      // An I/O error whose message is exactly "Device or resource busy" maps to ERROR. Any other
      // I/O error maps to DISCONNECTED. In both cases the session is closed first.
      return ex.getMessage().equals("Device or resource busy")
          ? ScannerStatus.ERROR
          : ScannerStatus.DISCONNECTED;
    }
  }

  @Override
  public boolean isBluetooth() {
    return true;
  }

  @Override
  public boolean isDynamicOpenClose() {
    return false;
  }

  @Override
  public boolean isPollToKeepAliveNeeded() {
    return true;
  }

  @Override
  public synchronized CaptureResult capture(CaptureCallback callback) {
    callback.onStatus(new CaptureResult("Initializing BlueFIN..."));
    byte[] image = null;
    String message = null;

    try {
      // Resetting here means an earlier cancel does not abort this capture.
      cancelled = false;
      ensureConnection();
      while (true) {
        if (connection == null || cancelled) break;
        @SuppressWarnings("unchecked")
        ResultHolder<Integer> fingerprintState = new ResultHolder(null);
        // Passing null for readiness updates only finger state and quality. The battery average is
        // not recomputed during a capture.
        connection.queryStatus(fingerprintState, null, quality);
        if (fingerprintState.value != 2) {
          callback.onStatus(new CaptureResult("Please put finger on scanner"));
          try {
            // Interrupts are ignored, so the loop ends only on a finger, a cancel, a null
            // connection or an I/O error.
            Thread.sleep(1000);
          } catch (InterruptedException e) {
          }
          continue;
        }
        callback.onStatus(new CaptureResult("Receiving..."));
        image = connection.readImage();
        break;
      }
    } catch (IOException ex) {
      Log.w(TAG, ex.getMessage(), ex);
      message = ex.getMessage();
      callback.onStatus(new CaptureResult("ERROR: " + ex.getMessage()));
      close();
    }

    // A cancel that lands after the image was read still discards it.
    if (cancelled) {
      image = null;
    }

    CaptureResult captureResult;
    if (image != null) {
      captureResult =
          new CaptureResult(
              new EncodedImage(image, 256, 360, 508.0F, 508.0F),
              "Capture finished");
    } else {
      // The message is the I/O error text if there was one. Otherwise it is "Capture failed",
      // which covers cancellation.
      if (message == null) message = "Capture failed";
      captureResult = new CaptureResult(message);
    }
    return captureResult;
  }

  @Override
  public void cancel() {
    cancelled = true;
  }

  @Override
  public boolean isTheSameDevice(Object other) {
    // This matches against a raw BluetoothDevice by address, not against another scanner. Any
    // other type yields false.
    return BluetoothDevice.class.isInstance(other)
        && ((BluetoothDevice) other).getAddress().equals(device.getAddress());
  }

  private void ensureConnection() throws IOException {
    if (connection == null) {
      connection = new BluefinSession(device);
    }
  }

  private void resetSamples() {
    sampleCount = 0;
    readingsFull = false;
  }
}
