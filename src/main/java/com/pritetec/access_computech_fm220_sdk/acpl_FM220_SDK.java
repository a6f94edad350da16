/*
 * Drives a USB fingerprint scanner through the native tstlib library: a constructor or getInstance
 * loads the library, InitScannerFM220 opens the USB device and connects the capture driver,
 * CaptureFM220 runs one capture on a background thread, and unInitFM220 tears the link down.
 * Results and progress go back only through the FM220_Scanner_Interface callback given at
 * construction. The flags initSuccess, CaptureProgress and stopCapture are shared between the
 * caller's thread and the capture thread, and they are how stop and uninit requests reach a
 * running capture. A capture needs a successful InitScannerFM220 first; otherwise it reports error
 * 501.
 */
package com.pritetec.access_computech_fm220_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.startek.fm210.tstlib;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class acpl_FM220_SDK {


    private boolean initSuccess = false;
    private FM220_Scanner_Interface FM220_Interface;
    private static acpl_FM220_SDK mInstance = null;
    private boolean stopCapture = false;
    private String DeviceSerialNo = "";
    private boolean CaptureProgress = false;
    /**
     * Shared image buffer that FP_GetImageBuffer fills for both preview frames and the final
     * image. Each decode reads the whole array, and every frame overwrites its contents.
     */
    private byte[] bMapArray = new byte[308278];
    /**
     * Quality score of the last frame read. The capture thread writes it, and it is copied into
     * the result on success.
     */
    private int NFIQ;
    /**
     * Chooses between the key-checking connect path (true) and the plain connect path in
     * InitScannerFM220. It stays null when the constructor gets a null callback.
     */
    private Boolean TelecomDevice;


    private tstlib sdkLib;
    /**
     * Open USB connection whose file descriptor is handed to the native driver. Each
     * InitScannerFM220 replaces it, and unInitFM220 closes it.
     */
    private UsbDeviceConnection usbConn;

    /**
     * Uses the key-checking path by default. A null callback or a library load failure is only
     * printed, not thrown, so the object is still returned, with its native library possibly unset
     * or not initialised.
     */
    public acpl_FM220_SDK(Context m_Context, FM220_Scanner_Interface fm220CallBack) {
        try {
            if (fm220CallBack != null) {
                TelecomDevice = true;
                FM220_Interface = fm220CallBack;
                sdkLib = new tstlib();
                // The native library files are looked up in a lib folder inside the parent of
                // getFilesDir().
                sdkLib.SetFPLibraryPath(m_Context.getFilesDir().getParentFile().getPath() + "/lib/");

                sdkLib.InitialSDK();

            } else {
                throw new Exception("FM220 SDK init failed: Can not find handler!");
            }
        } catch (Exception e) {
            try {
                throw new Exception("Error initializing Native Libs. PL check SO files.");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
    /**
     * Same as the two-argument constructor, except that the caller picks the connect path through
     * Telecom.
     */
    public acpl_FM220_SDK(Context m_Context, FM220_Scanner_Interface fm220CallBack , Boolean Telecom) {
        try {
            if (fm220CallBack != null) {
                TelecomDevice = Telecom;
                FM220_Interface = fm220CallBack;
                sdkLib = new tstlib();
                sdkLib.SetFPLibraryPath(m_Context.getFilesDir().getParentFile().getPath() + "/lib/");
                sdkLib.InitialSDK();
            } else {
                throw new Exception("FM220 SDK init failed: Can not find handler!");
            }
        } catch (Exception e) {
            try {
                throw new Exception("Error initializing Native Libs. PL check SO files.");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Only the first call builds the instance. Later calls return that instance and ignore their
     * arguments, including a different callback or Telecom flag.
     */
    public static synchronized acpl_FM220_SDK getInstance(Context m_Context, FM220_Scanner_Interface callback,Boolean Telecom) throws Exception {

        if (mInstance == null) {
            mInstance = new acpl_FM220_SDK(m_Context, callback,Telecom);
        }
        return mInstance;
    }


    /**
     * Returns a result object rather than throwing: any exception becomes an "Exception:-" error.
     * On success the serial number is kept in DeviceSerialNo and initSuccess is set, which
     * CaptureFM220 requires.
     */
    public fm220_Init_Result InitScannerFM220(UsbManager manager, UsbDevice usb_Dev, String DeviceKey) {
        fm220_Init_Result res = new fm220_Init_Result();
        int FM220_Connect_Status;
        byte[] pak = new byte[8];
        try {

            // Earlier state is cleared first, so a failed init leaves the SDK marked as
            // uninitialised.
            res.setSerialNo("");
            this.DeviceSerialNo = "";
            this.initSuccess = false;


            // Checks run in this order, and the first one that fails sets the error. For example,
            // a device without permission yields 102 even while a capture is running.
            if (usb_Dev == null) {
                res.setResult(false);
                res.setError("100 :- Usb Device connection not completed.");
            } else if (manager == null) {
                res.setResult(false);
                res.setError("101 :- Usb Manager not configured.");
            } else if (!manager.hasPermission(usb_Dev)) {
                res.setResult(false);
                res.setError("102 :- Usb permission not granted.");
            } else if (usb_Dev.getInterfaceCount() <= 0) {
                res.setResult(false);
                res.setError("201 :- USB Interface failed.");
            } else if (this.CaptureProgress) {
                res.setResult(false);
                res.setError("103 :- Capturing in progress. This should not be called.");
            } else {

                // Any earlier driver link and USB connection are dropped before reopening, so
                // calling this again on a connected device starts fresh.
                sdkLib.FP_DisconnectCaptureDriver();

                if (this.usbConn != null) {
                    this.usbConn.close();
                }
                this.usbConn = null;
                UsbInterface usbIf = usb_Dev.getInterface(0);
                this.usbConn = manager.openDevice(usb_Dev);

                // A descriptor of -1 is treated as a failed open.
                if (this.usbConn.getFileDescriptor() == -1) {
                    res.setResult(false);
                    res.setError("202 :- USB Connection Failed.");
                } else {

                    // Interface 0 is released and then claimed again with force, which detaches
                    // any kernel driver holding it before the native driver uses it.
                    this.usbConn.releaseInterface(usbIf);
                    this.usbConn.claimInterface(usbIf, true);
                    byte[] srno;
                    String SrNoStr;
                    if(TelecomDevice) {
                        FM220_Connect_Status = sdkLib.FP_ConnectCaptureDriver2(this.usbConn.getFileDescriptor());
                        if (FM220_Connect_Status < 0) {
                            sdkLib.FP_DisconnectCaptureDriver();
                            res.setResult(false);
                            res.setError("203 :- Device connect failed. \nTry again and connect properly!!");
                            return res;
                        }
                        sdkLib.FP_SetLowSpeed();
                        // Reads the 8-byte pre-allocated key. If it does not match the pattern, it
                        // is read once more after 100 ms; a second mismatch marks the key as not
                        // valid instead of failing init.
                        sdkLib.FP_GetPreAllocatedKey(pak);
                        // ByteKey refers to the same array as pak, so it holds whichever key was
                        // read last. It keeps that array after pak is reassigned below, and
                        // FP_UpdatePAK receives it as the old key.
                        byte[] ByteKey = pak;
                        String KeyStr = new String(pak, "UTF-8");
                        boolean isKeyAlpha = true;
                        boolean isSerialAlpha = true;
                        if (!KeyStr.matches("^*[a-zA-Z0-9\\x20\\$\\!-_|{}`~]+$*")) {
                            Thread.sleep(100);
                            sdkLib.FP_GetPreAllocatedKey(pak);
                            KeyStr = new String(pak, "UTF-8");
                        }

                        if (KeyStr.matches("^*[a-zA-Z0-9\\x20\\$\\!-_|{}`~]+$*")) {
                            // DeviceKey is a comma-separated list: "AB12, CD34" splits into "AB12"
                            // and "CD34". The device key must equal one trimmed entry exactly. The
                            // device key itself is not trimmed, so all 8 decoded bytes take part
                            // in the comparison.
                            List<String> keys = Arrays.asList(DeviceKey.split("\\s*,\\s*"));
                            boolean match = false;
                            for(String DevKey : keys) {
                                if (DevKey.trim().equals(KeyStr)) {
                                    match = true;
                                    break;
                                }
                            }

                            if (!match) {
                                res.setResult(false);
                                res.setError("104 :- DeviceKey does not match!!");
                                return res;
                            }
                        } else {
                            isKeyAlpha = false;
                        }

                        // The serial is read into 32 bytes and trimmed. If it fails the pattern,
                        // it is replaced below.
                        srno = new byte[32];
                        sdkLib.FP_GetSerialNumber(srno);
                        SrNoStr = new String(srno, "UTF-8").trim();
                        if (!SrNoStr.matches("^*[a-zA-Z0-9]*")) {
                            isSerialAlpha = false;
                        }
                        // Runs only when the key or the serial failed its pattern. It writes a new
                        // serial and, if needed, a new key, then reconnects fully by repeating the
                        // close, open, claim, connect and low-speed steps.
                        if (!isKeyAlpha || !isSerialAlpha) {

                            if (!isSerialAlpha) {
                                // The substitute serial is "BK" followed by the two-digit month,
                                // day and hour, 8 characters in all, so it fits the 16-byte block
                                // with zero padding.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHH", Locale.UK);
                                final Date date = new Date();
                                SrNoStr = "BK" + dateFormat.format(date);
                                srno = SrNoStr.getBytes("UTF-8");
                            }
                            // serial number is written back as a 16-byte block
                            pak = new byte[16];
                            for (int i = 0; i < srno.length && i < 16; i++) {
                                pak[i] = srno[i];
                            }
                            sdkLib.FP_SetSerialNumber(pak);
                            // The first DeviceKey entry, cut to 8 bytes or zero-padded up to 8, is
                            // written as the new key. For example, "AB12" becomes A, B, 1, 2 and
                            // four zero bytes.
                            if (!isKeyAlpha) {
                                Thread.sleep(100);
                                List<String> keys = Arrays.asList(DeviceKey.split("\\s*,\\s*"));
                                String DevKey = keys.get(0).trim();
                                pak = new byte[8];
                                final byte[] TPAK = DevKey.getBytes("UTF-8");
                                for (int i = 0; i < TPAK.length && i < 8; i++) {
                                    pak[i] = TPAK[i];
                                }
                                sdkLib.FP_UpdatePAK(this.usbConn.getFileDescriptor(), ByteKey, pak);
                            }
                            sdkLib.FP_DisconnectCaptureDriver();
                            this.usbConn.close();
                            Thread.sleep(100);
                            this.usbConn = null;
                            usbIf = usb_Dev.getInterface(0);
                            this.usbConn = manager.openDevice(usb_Dev);
                            if (this.usbConn.getFileDescriptor() == -1) {
                                res.setResult(false);
                                res.setError("203 :- Device connect failed. \nTry again and connect properly!!");
                                return res;
                            }
                            this.usbConn.releaseInterface(usbIf);
                            this.usbConn.claimInterface(usbIf, true);
                            sdkLib.FP_DisconnectCaptureDriver();
                            FM220_Connect_Status = sdkLib.FP_ConnectCaptureDriver2(this.usbConn.getFileDescriptor());
                            if (FM220_Connect_Status < 0) {
                                sdkLib.FP_DisconnectCaptureDriver();
                                res.setResult(false);
                                res.setError("203 :- Device connect failed. \nTry again and connect properly!!");
                                return res;
                            }
                            sdkLib.FP_SetLowSpeed();


                        }

                    } else {
                        // Plain path: connects with the other driver call and reads the serial as
                        // it is, with no key or serial check.
                        FM220_Connect_Status = sdkLib.FP_ConnectCaptureDriver(this.usbConn.getFileDescriptor());

                        if (FM220_Connect_Status < 0) {
                            sdkLib.FP_DisconnectCaptureDriver();
                            res.setResult(false);
                            res.setError("203 :- Device connect failed. \nTry again and connect properly!!");
                            return res;

                        }
                        sdkLib.FP_SetLowSpeed();

                        srno = new byte[32];
                        sdkLib.FP_GetSerialNumber(srno);
                        SrNoStr = new String(srno, "UTF-8").trim();
                    }

                    // Set only after every connect step has passed. CaptureProgress and
                    // stopCapture are reset so that a new capture can start.
                    this.initSuccess = true;
                    this.CaptureProgress = false;
                    this.stopCapture = false;

                    this.DeviceSerialNo = SrNoStr;
                    res.setSerialNo(SrNoStr);
                    res.setResult(true);
                    res.setError("");
                }
            }
        } catch (Exception ex) {
            res.setResult(false);
            res.setError("Exception:-" + ex.getMessage());
        }
        return res;

    }

    /**
     * Only raises the flag. The capture loop checks it on each pass and then ends with
     * "Aborted..". CaptureFM220 clears the flag when a capture starts, so a stop sent before that
     * point has no effect.
     */
    public void stopCaptureFM220()
    {
        this.stopCapture = true;
    }

    public boolean FM220Initialized() {
        return this.initSuccess;
    }
    public boolean FM220isTelecom() {
        return this.TelecomDevice;
    }

    /**
     * Clearing initSuccess and raising stopCapture makes a running capture loop exit. The method
     * then waits, polling every 50 ms, until CaptureProgress drops before it disconnects the
     * driver; this wait has no time limit.
     */
    public void unInitFM220() {
        try {
            this.stopCapture = true;
            this.DeviceSerialNo = "";
            this.initSuccess = false;

            Thread.sleep(150);
            while (CaptureProgress) {
                Thread.sleep(50);
            }

            Thread.sleep(150);
            this.sdkLib.FP_DisconnectCaptureDriver();

        } catch (Exception e) {
            e.getMessage();
        }
        // Closed in its own try, so a failure above still lets the connection close. A null
        // connection throws here, and the exception is ignored.
        try {
            this.usbConn.close();
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Capture without progress callbacks; only ScanCompleteFM220 is called.
     */
    public void CaptureFM220(int setNFIQ) {
        CaptureFM220(setNFIQ, false, false);
    }

    /**
     * Returns at once. The work runs on a new thread, and every path ends in a ScanCompleteFM220
     * call from that thread. setNFIQ is the worst quality score accepted: a frame counts as good
     * only when its score is between 1 and setNFIQ. ScannerProgressFM220 is called only if preview
     * or textMessage is set.
     */
    public void CaptureFM220(final int setNFIQ, boolean textMessage, boolean preview) {

        Thread capture = new Thread() {
            public void run() {
                super.run();
                fm220_Capture_Result res = new fm220_Capture_Result();

                res.setResult(false);
                res.setSerialNo("");
                try {
                    // The check and the claim are made under the SDK's lock, so of two calls made
                    // close together only one passes this check.
                    synchronized (acpl_FM220_SDK.this) {
                        if (!initSuccess) {
                            res.setError("501 :- FM220 not initialised!");
                            FM220_Interface.ScanCompleteFM220(res);
                            return;
                        } else if (CaptureProgress) {
                            res.setError("502 :- Capturing Finger. This call is ignored!");
                            FM220_Interface.ScanCompleteFM220(res);
                            return;
                        }

                        CaptureProgress = true;
                    }
                    String CaptureResult = "Place Finger.";
                    if (preview || textMessage) {
                        FM220_Interface.ScannerProgressFM220(preview, null, textMessage, CaptureResult);
                    }
                    // Reset after the capture has been claimed, so a stop request left over from
                    // an earlier capture does not end this one.
                    stopCapture = false;

                    Bitmap ScanImage;
                    byte[] ISO_code = null;
                    int rtn = -1;
                    int CaptureOk = 0;
                    int TimeOut_Counter = 0;

                    System.gc();
                    Thread.sleep(50);
                    // Each pass reads one frame. The loop ends on a successful read once two
                    // frames have met the quality bound, on a -2 return (which clears
                    // initSuccess), on a stop request, or at the 42nd read, because the counter is
                    // checked before it is incremented from 0.
                    while (initSuccess && !stopCapture) {

                        rtn = sdkLib.FP_Capture();
                        if (rtn == 0 && CaptureOk >= 2) {
                            break;
                        }
                        if (rtn == -2 || !initSuccess) {
                            initSuccess = false;
                            break;
                        }

                        if (TimeOut_Counter > 40) {
                            rtn = -1;
                            break;
                        }
                        TimeOut_Counter += 1;

                        // Preview images are fetched only when asked for; otherwise a short sleep
                        // paces the loop.
                        if (initSuccess && !stopCapture && preview) {
                            sdkLib.FP_GetImageBuffer(bMapArray);
                            ScanImage = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);
                        } else {
                            ScanImage = null;
                            Thread.sleep(10);
                        }
                        CaptureResult = decodeCaptureResult(rtn);

                        if (initSuccess && !stopCapture && rtn == 0) {
                            NFIQ = sdkLib.FP_GetNFIQ();
                            // With setNFIQ 3, scores 1 to 3 count towards CaptureOk, while a score
                            // of 0 or 4 keeps the "Improving quality.." message.
                            if (NFIQ == 0 || NFIQ > setNFIQ) {
                                CaptureResult = "Improving quality..";
                            } else {
                                CaptureOk++;
                            }
                        }

                        if (preview || textMessage) {
                            FM220_Interface.ScannerProgressFM220(preview, ScanImage, textMessage, CaptureResult);
                        }
                        Thread.sleep(20);

                        // rtn is forced to -2 so that the code below does not treat an aborted
                        // pass as a success.
                        if (!initSuccess || stopCapture) {
                            rtn = -2;
                            break;
                        }
                    }

                    Bitmap SuccessImage;
                    byte minu_code[] = new byte[512];
                    // The final image comes from the last frame read, even after a timeout, as
                    // long as the scanner is still initialised and not stopped.
                    if (initSuccess && !stopCapture) {
                        sdkLib.FP_GetImageBuffer(bMapArray);
                        SuccessImage = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);
                    } else {
                        SuccessImage = null;
                    }

                    // Bytes 10 and 11 of the 512-byte template hold its length, high byte first.
                    // Bytes 0x01 and 0x20 give 256 + 32 = 288, so the first 288 bytes are
                    // returned. A length above 512 makes arraycopy throw, and the catch below
                    // handles it.
                    if (initSuccess && !stopCapture && rtn == 0) {
                        sdkLib.FP_GetTemplate(minu_code);
                        NFIQ = sdkLib.FP_GetNFIQ();
                        CaptureResult = "Success";
                        int un = minu_code[10];
                        int ln = minu_code[11];
                        if (ln < 0) {
                            ln = ln + 256;
                        }
                        if (un < 0) {
                            ln = ln + 256;
                        }
                        int sz = un * 256 + ln;
                        ISO_code = new byte[sz];
                        System.arraycopy(minu_code, 0, ISO_code, 0, sz);
                    } else {
                        ISO_code = null;
                        // The failure text depends on why the loop ended: still initialised and
                        // not stopped means timeout or a bad read, a stop request means abort, and
                        // anything else means the device was lost or uninitialised.
                        if (initSuccess && !stopCapture) {
                            CaptureResult = "Capture fail or Timeout.";
                        } else if (stopCapture) {
                            CaptureResult = "Aborted..";
                        } else {
                            CaptureResult = "Pl check device";
                        }
                    }

                    if (preview || textMessage) {
                        FM220_Interface.ScannerProgressFM220(preview, SuccessImage, textMessage, CaptureResult);

                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cleared before the completion callback, so the callback itself can start a
                    // new capture.
                    CaptureProgress = false;
                    // The serial is reported only while the scanner is still initialised.
                    if (initSuccess) {
                        res.setSerialNo(DeviceSerialNo);
                    } else {
                        res.setSerialNo("");
                    }
                    if (ISO_code == null) {
                        res.setNFIQ(0);
                        res.setScanImage(SuccessImage);
                        res.setISO_Template(null);
                        res.setResult(false);
                        res.setError("500 :- " + CaptureResult);
                        FM220_Interface.ScanCompleteFM220(res);
                    } else {
                        res.setNFIQ(NFIQ);
                        res.setScanImage(SuccessImage);
                        res.setISO_Template(ISO_code);
                        res.setResult(true);
                        res.setError("");
                        FM220_Interface.ScanCompleteFM220(res);
                    }

                } catch (Exception ex) {
                    // Any exception clears CaptureProgress so that later captures are not blocked.
                    // The error text here has no 500 prefix.
                    CaptureProgress = false;
                    res.setSerialNo("");
                    res.setNFIQ(0);
                    res.setScanImage(null);
                    res.setISO_Template(null);
                    res.setResult(false);
                    res.setError("Exception :- " + ex.getMessage());
                    FM220_Interface.ScanCompleteFM220(res);
                } finally {
                    System.gc();
                }

            }

        };
        capture.start();
    }

    /**
     * Builds a hint from the capture return code. Bits picked by 0x2f00 give a finger-position
     * message, and bits picked by 0xE0 add a pressure message on a new line. For 0x0420 this gives
     * "Move finger to Left" plus "Press Lightly or wipe finger". For -1, neither masked value
     * matches a case, so "Pl Wait.." is returned.
     */
    private String decodeCaptureResult(int result) {
        String HelpMessage = "";
        switch (result & 0x2f00) {

            case 0x0100:
                HelpMessage = "Move UP..  Too down";
                break;
            case 0x0200:
                HelpMessage = "Move down..  Too Up";
                break;
            case 0x0400:
                HelpMessage = "Move finger to Left";
                break;
            case 0x0500:
                HelpMessage = "Move finger to Top-Left";
                break;
            case 0x0600:
                HelpMessage = "Move finger to Bottom-Left";
                break;
            case 0x0800:
                HelpMessage = "Move Finger to Right";
                break;
            case 0x0900:
                HelpMessage = "Move Finger to Top-Right";
                break;
            case 0x0A00:
                HelpMessage = "Move Finger to Bottom-Right";
                break;
            case 0x2000:
                HelpMessage = "Pl place Finger";
                break;

        }

        // A pressure hint without a position hint starts with a space and a newline; for example,
        // 0x80 gives " \n Clean Finger ".
        switch (result & 0xE0) {
            case 0x20:
                HelpMessage = HelpMessage + " \n Press Lightly or wipe finger";
                break;
            case 0x40:
                HelpMessage = HelpMessage + " \n Press Hard or Moist finger";
                break;
            case 0x60:
                HelpMessage = HelpMessage + " \n Press Hard ";
                break;
            case 0x80:
                HelpMessage = HelpMessage + " \n Clean Finger ";
                break;
        }
        if (HelpMessage.length() == 0)
            HelpMessage = "Pl Wait..";
        return HelpMessage;
    }
}
