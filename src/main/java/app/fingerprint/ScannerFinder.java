/*
 * Gathers every visible scanner into one list in a fixed order: cached bonded Bluetooth scanners,
 * then ExtraScanners, then Scanner.getDevices. clearBluetoothCache forces a fresh Bluetooth scan
 * on the next listing.
 */
package app.fingerprint;

import android.content.Context;

import com.garvilia.Scanner;

import java.util.ArrayList;
import java.util.List;

public final class ScannerFinder {

  public static List<FingerprintScanner> listScanners(Context context) {
    List<FingerprintScanner> result = new ArrayList<FingerprintScanner>();

    // First, bonded BlueFin Bluetooth scanners
    result.addAll(BluefinScanner.findBondedScanners());

    // Second, extra scanners
    result.addAll(ExtraScanners.findScanners());

    // Third, Futronic scanners
    result.addAll(Scanner.getDevices(context));

    return result;
  }

  public static void clearBluetoothCache() {
    BluefinScanner.clearCache();
  }
}
