package com.pritetec.access_computech_fm220_sdk;

import static java.util.concurrent.TimeUnit.SECONDS;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.startek.fm210.tstlib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CompletableFuture;

/**
 * The FM220 library as a caller uses it, on the tstlib stand-in: init, one capture, uninit.
 * Run with `mvn -q test -Dtest=FM220Example`; the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FM220Usb.Connection.class)
public class FM220Example {

    @Test
    public void initCaptureUninit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usb = FM220Usb.usb();
        UsbDevice scanner = FM220Usb.plugIn(1, true);              // plugged in, permission granted
        new tstlib().FP_SetSerialNumber("FM220A01".getBytes());   // the stand-in's factory serial

        // Completed by ScanCompleteFM220. The timed get turns a capture that never reports into a
        // failure after 10 seconds, not a hung test.
        CompletableFuture<fm220_Capture_Result> done = new CompletableFuture<>();
        acpl_FM220_SDK fm220 = acpl_FM220_SDK.getInstance(context, new FM220_Scanner_Interface() {
            public void ScanCompleteFM220(fm220_Capture_Result result) { done.complete(result); }
            public void ScannerProgressFM220(boolean preview, Bitmap image, boolean text, String message) { }
        }, true);

        // Telecom (true above): the device must hold one of these 8-char keys; a blank one gets the first.
        fm220_Init_Result init = fm220.InitScannerFM220(usb, scanner, "ACPLKEY1");
        // A failed init stops here with the SDK's own error text, before any capture starts.
        if (!init.getResult()) throw new IllegalStateException(init.getError());
        fm220.CaptureFM220(3);   // accept NFIQ 1 (best) to 3; the result comes on the capture thread
        fm220_Capture_Result scan = done.get(10, SECONDS);
        // Uninit runs before the result is checked, so a failed capture still releases the
        // scanner.
        fm220.unInitFM220();
        if (!scan.getResult()) throw new IllegalStateException(scan.getError());

        System.out.println("serial:   " + init.getSerialNo());
        System.out.println("NFIQ:     " + scan.getNFIQ());
        System.out.println("template: " + scan.getISO_Template().length + " bytes");
    }
}
