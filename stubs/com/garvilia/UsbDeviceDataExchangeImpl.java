// Stand-in for the Futronic USB reader SDK's UsbDeviceDataExchangeImpl (vendor code, not served).
// There is no vendor native library here, so no device can be opened: OpenDevice answers false and
// the reader shows as not connected. IsFutronicDevice tells Futronic's USB vendor id.
package com.garvilia;

import android.content.Context;
import android.os.Handler;

public class UsbDeviceDataExchangeImpl {
	private static final int FUTRONIC_VENDOR_ID = 0x1491;

	public UsbDeviceDataExchangeImpl(Context context, Handler handler) {
	}

	public static boolean IsFutronicDevice(int vendorId, int productId) {
		return vendorId == FUTRONIC_VENDOR_ID;
	}

	public static void GetInterfaces(Context context, byte[] interfaces) {
	}

	public boolean OpenDevice(int instance, boolean load) {
		return false;
	}

	public void CloseDevice() {
	}

	public void Destroy() {
	}
}
