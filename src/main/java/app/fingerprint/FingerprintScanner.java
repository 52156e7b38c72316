package app.fingerprint;

import com.fenritix.anid.app.common.EncodedImage;

/**
 * A class representing a fingerprint scanner, which can be attached either through USB or through
 * Bluetooth.
 */
public abstract class FingerprintScanner {

  private static final int DEFAULT_WAIT_AFTER_SCAN_ERROR = 0;

  /** Enum with the possible states of the scanner. */
  public enum ScannerStatus {
    /** The scanner is disconnected. */
    DISCONNECTED,

    /** The scanner is alive and ready, but without any fingerprint on it. */
    ALIVE,

    /** The scanner is busy. */
    BUSY,

    /** An error occurred on the scanner. */
    ERROR,

    /** The scanner is ready and has a fingerprint placed on it. */
    FINGERPRINT_PRESENT,

    /**
     * The scanner is supposed to be ready but has a fingerprint placed on it, probably the one
     * placed on it during the previous scan.
     */
    PREVIOUS_FINGERPRINT_PRESENT,

    /** The scanner is alive, but does not allow capturing of fingerprints. */
    SCANNING_DISABLED,
  }

  /** The result of a capture operation. */
  public class CaptureResult {
    private EncodedImage image;
    private String message;

    /**
     * Creates a CaptureResult with all attributes.
     *
     * @param image The image, or null if the capture has finished NOT successfully.
     * @param message The message.
     */
    public CaptureResult(EncodedImage image, String message) {
      this.image = image;
      this.message = message;
    }

    /**
     * Creates a CaptureResult with only the "message" attribute, for signaling an error or
     * cancellation.
     *
     * @param message The message.
     */
    public CaptureResult(String message) {
      this.image = null;
      this.message = message;
    }

    /**
     * Gets the image of the fingerprint, or null if the capture was unsuccessful.
     *
     * @return The EncodedImage containing that image, or null.
     */
    public EncodedImage getImage() {
      return image;
    }

    /**
     * Gets the message returned by the scanner.
     *
     * @return The message.
     */
    public String getMessage() {
      return message;
    }
  }

  public interface CaptureCallback {
    public void onStatus(CaptureResult status);
  }

  private String mName;

  protected FingerprintScanner(String name) {
    mName = name;
  }

  /**
   * Does this scanner represent the same exact device as "otherObject"?
   *
   * @param otherObject The other object, supposedly a scanner.
   * @return True if both are the exact same physical device. False otherwise.
   */
  public abstract boolean isTheSameDevice(Object otherObject);

  /**
   * Gets the user-friendly name of this scanner.
   *
   * @return The name.
   */
  public String getName() {
    return mName;
  }

  /**
   * Sets the user-friendly name of this scanner.
   *
   * @param name The new name.
   */
  protected void setName(String name) {
    mName = name;
  }

  @Override
  public String toString() {
    return mName;
  }

  /**
   * Finds out if this scanner is connected through Bluetooth.
   *
   * @return True connected through Bluetooth; false otherwise.
   */
  public boolean isBluetooth() {
    return false;
  }

  /**
   * Returns the number of seconds to wait before another operation that relies on this scanner can
   * be initiated.
   *
   * @return The number of seconds.
   */
  public int getSecondsWaitOnScanError() {
    return DEFAULT_WAIT_AFTER_SCAN_ERROR;
  }

  /**
   * Whether this scanner permits opening only once and leaving open, or it needs to be dynamically
   * opened when needed and closed when idle
   */
  public boolean isDynamicOpenClose() {
    return true;
  }

  public abstract void open();

  public abstract void close();

  public abstract Integer getBatteryStatus();

  public abstract ScannerStatus getStatus();

  public abstract CaptureResult capture(CaptureCallback callback);

  public abstract void cancel();

  public boolean isStatusWithoutFingerNeededBeforeNextCapture() {
    return false;
  }

  public void resetPreviousFingerStatus() {}

  public boolean isPollToKeepAliveNeeded() {
    return false;
  }
}
