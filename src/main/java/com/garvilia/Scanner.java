/*
 * Drives a USB fingerprint reader through a native scanning library as a FingerprintScanner.
 * getDevices builds one instance per matching attached device, and each constructor opens it once
 * to read a version string for its name. capture, getStatus and open all go through
 * openDeviceUsbHost, which builds a USB context only when none is held, so a successful capture
 * leaves the device open for later status polls. Failures show up as false returns, and
 * getErrorMessage turns m_ErrorCode into user text.
 */
package com.garvilia;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import app.fingerprint.FingerprintScanner;

import com.fenritix.anid.app.R;
import com.fenritix.anid.app.common.EncodedImage;
import com.fenritix.anid.util.AppDirectory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Scanner extends FingerprintScanner {
    public static final byte FTRSCAN_INTERFACE_STATUS_CONNECTED = 0;
    public static final byte FTRSCAN_INTERFACE_STATUS_DISCONNECTED = 1;
    public static final int FTR_MAX_INTERFACE_NUMBER = 128;
    private static final String TAG = Scanner.class.getSimpleName();
    static {
        try
        {
		    System.loadLibrary("usb-1.0");
            System.loadLibrary("ftrScanAPI");
            System.loadLibrary("ftrScanApiAndroidJni");
        }
        catch (Throwable e)
        {
        }
    }
    /**
     * Volatile because cancel is not synchronized and may run on another thread while capture
     * holds the lock.
     */
    private volatile boolean cancelRequested = false;

    private Context mContext;
    private UsbDevice device;
    private long m_hDevice;
    /**
     * Last failure code; set in Java by failed opens and the buffer-size check, and read by
     * getErrorMessage and the frame checks in capture.
     */
    private int m_ErrorCode;
    private int m_ImageWidth;
    private int m_ImageHeight;
    /**
     * A non-null value means openDeviceUsbHost treats the device as open, so every failed open is
     * followed by closeDeviceUsbHost to clear it.
     */
    private UsbDeviceDataExchangeImpl usb_host_ctx=null;
    private String infDeviceCompatibility;
    private String infModel;
    private String infHardwareVersion;
    private String infFirmwareVersion;
    private String infScanApiVersion;
    /**
     * Set by a capture and cleared when no finger is seen, letting getStatus tell a resting finger
     * from a new one.
     */
    private boolean previousFingerPresent =false;

    // Error codes
    public final int FTR_ERROR_NO_ERROR;

    // Options for method SetOptions
    public final int FTR_OPTIONS_CHECK_FAKE_REPLICA;
    public final int FTR_OPTIONS_DETECT_FAKE_FINGER;
    public final int FTR_OPTIONS_IMPROVE_IMAGE;
    public final int FTR_OPTIONS_INVERT_IMAGE;

    /**
     * Instance finals assigned in the constructor are not compile-time constants and cannot be
     * switch labels, so getErrorMessage uses literal numbers.
     */
    public final int FTR_ERROR_EMPTY_FRAME;
    public final int FTR_ERROR_MOVABLE_FINGER;
    public final int FTR_ERROR_NO_FRAME;
    public final int FTR_ERROR_HARDWARE_INCOMPATIBLE;
    public final int FTR_ERROR_FIRMWARE_INCOMPATIBLE;
    public final int FTR_ERROR_INVALID_AUTHORIZATION_CODE;
    public final int FTR_ERROR_LIBUSB_ERROR;
    public final int FTR_ERROR_WRITE_PROTECT;
    public final int FTR_ERROR_NOT_READY;
    public final int FTR_ERROR_NOT_ENOUGH_MEMORY;

    public static List<FingerprintScanner> getDevices(Context context) {
        List<FingerprintScanner> devices = new ArrayList<FingerprintScanner>();
        if (context == null) throw new NullPointerException("context");
        // When this version check fails, no USB lookup is done and the list stays empty.
        if (AppDirectory.isHoneycombMr1OrLater())
        {
            final UsbManager manager =
                    (UsbManager)context.getSystemService (Context.USB_SERVICE);
            HashMap<String,UsbDevice> deviceList;

            // A NullPointerException from the device lookup is logged and yields an empty list
            // instead of propagating.
            try
            {
                deviceList = manager.getDeviceList();
            }
            catch (NullPointerException ex)
            {
                Log.e(TAG, Log.getStackTraceString(ex));
                return devices;
            }
            for (UsbDevice device : deviceList.values())
            {
                if (UsbDeviceDataExchangeImpl.IsFutronicDevice(device.getVendorId(), device.getProductId()))
                {
                    devices.add(new Scanner(context, device));
                }
            }
        }
        return devices;
    }

    public Scanner(Context context, UsbDevice device_) {
        // Provisional name from the USB device id, ending in a space; it is replaced below only
        // when the device opens.
        super(String.format(Locale.US, "Futronic %d ", device_.getDeviceId()));

        FTR_ERROR_NO_ERROR= 0;
        FTR_OPTIONS_CHECK_FAKE_REPLICA= 1;
        FTR_OPTIONS_DETECT_FAKE_FINGER= 1;
        FTR_OPTIONS_IMPROVE_IMAGE= 0x00000020;
        FTR_OPTIONS_INVERT_IMAGE= 0x00000040;
        FTR_ERROR_EMPTY_FRAME= 4306;
        FTR_ERROR_MOVABLE_FINGER= 0x20000001;
        FTR_ERROR_NO_FRAME= 0x20000002;
        FTR_ERROR_HARDWARE_INCOMPATIBLE= 0x20000004;
        FTR_ERROR_FIRMWARE_INCOMPATIBLE= 0x20000005;
        FTR_ERROR_INVALID_AUTHORIZATION_CODE= 0x20000006;
        FTR_ERROR_LIBUSB_ERROR= 0x20000011;
        FTR_ERROR_WRITE_PROTECT= 19;
        FTR_ERROR_NOT_READY= 21;
        FTR_ERROR_NOT_ENOUGH_MEMORY= 8;

        mContext=context;
        device=device_;
        m_hDevice=0;
        m_ImageHeight=0;
        m_ImageWidth=0;
        // The context is closed even on failure so that it does not stay set and make later opens
        // report success.
        if(!openDeviceUsbHost(device, mContext,false)) {
            closeDeviceUsbHost();
            Log.e(TAG, "Cannot open device: Futronic " + device_.getDeviceId());
        }else
        {
            extractDeviceInfo();
            // E.g. model M, hardware H and firmware F give "M H/F"; if the version string did not
            // match, String.format prints each null as the word null.
            setName(String.format("%s %s/%s", infModel, infHardwareVersion, infFirmwareVersion));
            closeDeviceUsbHost();
        }
    }

    @Override
    public void cancel()
    {
        cancelRequested = true;
    }

    @Override
    public synchronized CaptureResult capture(CaptureCallback captureCallback)
    {
        if (!openDeviceUsbHost(device, mContext,false))
        {
            closeDeviceUsbHost();
            String message = getErrorMessage();
            return new CaptureResult(message);
        }

        if (!GetImageSize()) {
            closeDeviceUsbHost();
            String message = getErrorMessage();
            return new CaptureResult(message);
        }

        int w = getImageWidth();
        int h = getImageHeight();
        // One byte per pixel; e.g. a 320 by 480 image needs 153600 bytes.
        byte[] image = new byte[w * h];

        // With no finger the call returns a prompt without capturing, and the device stays open
        // for the next poll.
        if (!IsFingerPresent()) { return new CaptureResult(mContext.getString(R.string.futronic_put_finger_on_scanner)); }
        // Passes the invert option as both mask and flags before grabbing the frame; a failure
        // closes the device and returns the error text.
        if (!SetOptions(FTR_OPTIONS_INVERT_IMAGE,FTR_OPTIONS_INVERT_IMAGE )) {
            String message = getErrorMessage();
            closeDeviceUsbHost();
           return new CaptureResult(message);
        }

        String fingerprintWarning = null;
        if (!GetFrame(image)) {
            // Empty frame, movable finger and no frame are tolerated and the image is still
            // returned, with a null warning instead of "OK"; any other code closes the device and
            // returns its message.
            if (!(m_ErrorCode == FTR_ERROR_EMPTY_FRAME) &&
                    !(m_ErrorCode == FTR_ERROR_MOVABLE_FINGER) &&
                    !(m_ErrorCode == FTR_ERROR_NO_FRAME))
            {
                String message = getErrorMessage();
                closeDeviceUsbHost();
                return new CaptureResult(message);
            }
        }
        else fingerprintWarning = "OK";
        // Marks this finger as captured so getStatus reports PREVIOUS_FINGERPRINT_PRESENT until it
        // is lifted.
        previousFingerPresent =true;

        SetDiodesStatus(255,255);

        CaptureResult capture_result;
        capture_result= new CaptureResult(new EncodedImage(image, w, h,500.0f, 500.0f),fingerprintWarning);
        // The callback receives a result before capture returns a second result built from the
        // same image buffer.
        captureCallback.onStatus(capture_result);

        if (image != null) {
            capture_result = new CaptureResult(new EncodedImage(image, w, h,500.0f, 500.0f), fingerprintWarning);
        } else
        {
            capture_result = new CaptureResult(fingerprintWarning);
        }
        return capture_result;
    }

    /**
     * Ends the native session and releases the USB context; a later open, capture or status call
     * rebuilds it.
     */
    @Override
    public synchronized void close()
    {
        closeDeviceUsbHost();
    }

    private void closeDeviceUsbHost() {
        synchronized (this) {
            // Closes the native session first, then the USB context; clearing the field makes the
            // next openDeviceUsbHost build a fresh context.
            CloseDevice();
            if (this.usb_host_ctx!=null) {
                usb_host_ctx.CloseDevice();
                usb_host_ctx.Destroy();
            }
            usb_host_ctx = null;
        }
    }

    private void extractDeviceInfo()
    {
        String versionInfo	= this.GetVersionInfo();
        // DOTALL lets wildcards span newlines. E.g. "A:B,ScanAPI: 1.2 x Firmware: F, Hardware: H"
        // gives A, B, 1.2, F and H: group 1 runs to the last colon before ",ScanAPI:", and groups
        // 3 to 5 each start one character after their label.
        Pattern pattern = Pattern.compile("(.*):(.*),ScanAPI:.([0-9.]*).*Firmware:.(.*),.Hardware:.(.*)", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(versionInfo);
        if (matcher.find()) {
            infDeviceCompatibility = matcher.group(1);
            infModel = matcher.group(2);
            infScanApiVersion = matcher.group(3);
            infFirmwareVersion = matcher.group(4);
            infHardwareVersion = matcher.group(5);
        }
    }

    @Override
    public Integer getBatteryStatus() {
        return 0;
    }

    public int getErrorCode() {
        return m_ErrorCode;
    }

    public String getErrorMessage() {
        String msg;
        // Reads whatever code the last failing call left; e.g. code 21 has no case and yields
        // "Error code is 21".
        switch (m_ErrorCode) {
            case 0://FTR_ERROR_NO_ERROR:
                msg=mContext.getString(android.R.string.ok);
                break;
            case 4306://FTR_ERROR_EMPTY_FRAME:
            case 536870914://FTR_ERROR_NO_FRAME:
                msg=mContext.getString(R.string.futronic_empty_frame);
                break;
            case 536870913://FTR_ERROR_MOVABLE_FINGER:
                msg=mContext.getString(R.string.futronic_moveable_finger);
                break;
            case 19://FTR_ERROR_WRITE_PROTECT:
                msg=mContext.getString(R.string.futronic_write_protect);
                break;
            case 536870916://FTR_ERROR_HARDWARE_INCOMPATIBLE:
                msg=mContext.getString(R.string.futronic_hardware_incompatible);
                break;
            case 536870917://FTR_ERROR_FIRMWARE_INCOMPATIBLE:
                msg=mContext.getString(R.string.futronic_firmware_incompatible);
                break;
            case 536870918://FTR_ERROR_INVALID_AUTHORIZATION_CODE:
                msg=mContext.getString(R.string.futronic_invalid_authorization_code);
                break;
            case 536870929://FTR_ERROR_LIBUSB_ERROR
                msg="System libusb error!";
                break;
            default:
                msg=String.format(Locale.US, "Error code is %d", m_ErrorCode);
                break;
        }
        return msg;
    }

    public int getImageHeight() {
        return this.m_ImageHeight;
    }

    public int getImageWidth() {
        return this.m_ImageWidth;
    }

    private boolean getInterfacesUsbHost(Context context, byte[] ch) {
        // Buffers shorter than 128 bytes get the not-enough-memory code; otherwise the static
        // helper fills the buffer and true is returned.
        if (ch.length<FTR_MAX_INTERFACE_NUMBER) {
            m_ErrorCode = FTR_ERROR_NOT_ENOUGH_MEMORY;
            return false;
        }else {
            UsbDeviceDataExchangeImpl.GetInterfaces(context,ch);
        }

        return true;
    }

    @Override
    public synchronized ScannerStatus getStatus()
    {
        // A failed open reports the reader disconnected, clears the context and resets the
        // captured-finger flag.
        if (!openDeviceUsbHost(device, mContext,false))
        {
            closeDeviceUsbHost();
            resetPreviousFingerStatus();
            return ScannerStatus.DISCONNECTED;
        }

        if (IsFingerPresent())
        {
            // A newly placed finger gets diodes (0,10); one left from the last capture gets
            // (255,255), the pair capture sets on success.
            if(!previousFingerPresent){
                SetDiodesStatus(0,10);
            }else{
                SetDiodesStatus(255,255);
            }
            return previousFingerPresent? ScannerStatus.PREVIOUS_FINGERPRINT_PRESENT
                    :ScannerStatus.FINGERPRINT_PRESENT;
        } else {
            resetPreviousFingerStatus();
            SetDiodesStatus(0,10);
            return ScannerStatus.ALIVE;
        }
    }

    @Override
    public boolean isStatusWithoutFingerNeededBeforeNextCapture()
    {
        return true;
    }

    @Override
    public boolean isTheSameDevice(Object device_) {
        // Devices match by USB device name; anything that is not a UsbDevice gives false.
        return (UsbDevice.class.isInstance(device_) && ((UsbDevice) device_).getDeviceName().equals(device.getDeviceName()));
    }

    @Override
    public synchronized void open()
    {
        openDeviceUsbHost(device, mContext,false);
    }

    public boolean openDeviceUsbHost(UsbDevice mDevice_, Context mContext, boolean load)
    {
        // While a context is held, returns true at once without checking it.
        if (usb_host_ctx==null) {
            boolean res;
            synchronized (this) {
                // The no-argument Handler binds to the calling thread's Looper and throws if that
                // thread has none.
                usb_host_ctx = new UsbDeviceDataExchangeImpl(mContext, new Handler());
                if (usb_host_ctx.OpenDevice(0, load)) {
                    if (OpenDeviceCtx(usb_host_ctx)) {
                        res = true;
                    } else {
                        res = false;
                    }
                } else {
                    // A context that fails to open records the not-ready code and stays in the
                    // field until closeDeviceUsbHost clears it.
                    m_ErrorCode = Scanner.this.FTR_ERROR_NOT_READY;
                    res = false;
                }
            }
            return res;
        }return true;
    }

    @Override
    public void resetPreviousFingerStatus()
    {
        previousFingerPresent =false;
        SetDiodesStatus(0,0);
    }

    private native boolean CloseDevice();

    /**
     * The Java code treats a true return from these native calls as success.
     */
    private native boolean GetFrame(byte[] frame);

    private native boolean GetImage(int dose, byte[] image);

    private native boolean GetImage2(int dose, byte[] image);

    private native boolean GetImageByVariableDose(int dose, byte[] image);

    private native boolean GetImageSize();

    private native boolean GetInterfaces(byte[] interfaces);

    private native String GetVersionInfo();

    private native boolean IsFingerPresent();

    private native boolean OpenDevice();

    private native boolean OpenDeviceCtx(Object context);

    private native boolean OpenDeviceOnInterface(int interfaceNumber);

    public native boolean GetDiodesStatus(byte[] status);

    public native boolean Restore7Bytes(byte[] data);

    public native boolean RestoreSecret7Bytes(byte[] key, byte[] data);

    public native boolean Save7Bytes(byte[] data);

    public native boolean SaveSecret7Bytes(byte[] key, byte[] data);

    public native boolean SetDiodesStatus(int firstDiode, int secondDiode);

    public native boolean SetGlobalSyncDir(String dir);

    public native boolean SetNewAuthorizationCode(byte[] code);

    public native boolean SetOptions(int mask, int flags);
}
