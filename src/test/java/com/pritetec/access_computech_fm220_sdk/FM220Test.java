/*
 * Tests acpl_FM220_SDK against tstlib and the USB device FM220Usb plugs into Robolectric's
 * UsbManager. It covers init results and their error codes, how telecom mode binds a device key,
 * and capture results, which arrive on another thread through the callback into a future. Before
 * each test the stored key and serial are cleared so no test sees a device set up by another.
 */
package com.pritetec.access_computech_fm220_sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;

import com.startek.fm210.tstlib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FM220Usb.Connection.class)
public class FM220Test {

    /**
     * JUnit makes a new test object per test, so each test gets a fresh future; ScanCompleteFM220
     * completes it, and get(10, SECONDS) bounds the wait.
     */
    private final CompletableFuture<fm220_Capture_Result> scan = new CompletableFuture<>();
    private final FM220_Scanner_Interface callback = new FM220_Scanner_Interface() {
        public void ScanCompleteFM220(fm220_Capture_Result result) { scan.complete(result); }
        public void ScannerProgressFM220(boolean preview, Bitmap image, boolean text, String message) { }
    };

    @Before
    public void blankDevice() {
        // tstlib state outlives the instance that set it, since the telecom test reads back
        // through a new instance the key an init stored, so it is reset here.
        new tstlib().FP_UpdatePAK(0, null, new byte[8]);
        new tstlib().FP_SetSerialNumber(new byte[16]);
    }

    private acpl_FM220_SDK sdk(boolean telecom) {
        return new acpl_FM220_SDK(RuntimeEnvironment.getApplication(), callback, telecom);
    }

    /**
     * Each init plugs in a fresh device with one interface and permission granted.
     */
    private static fm220_Init_Result init(acpl_FM220_SDK sdk, String keys) {
        return sdk.InitScannerFM220(FM220Usb.usb(), FM220Usb.plugIn(1, true), keys);
    }

    private static void assertFails(String error, fm220_Init_Result result) {
        assertFalse(result.getResult());
        assertEquals(error, result.getError());
    }

    @Test
    public void initGivesTheDeviceSerial() {
        new tstlib().FP_SetSerialNumber("FM220SN01".getBytes(UTF_8));
        fm220_Init_Result result = init(sdk(false), "KEY00001");
        assertTrue(result.getResult());
        assertEquals("FM220SN01", result.getSerialNo());
    }

    @Test
    public void initNamesTheMissingPart() {
        acpl_FM220_SDK sdk = sdk(false);
        UsbManager usb = FM220Usb.usb();
        // Each call leaves exactly one part wrong: no device, no manager, permission refused, then
        // a device with zero interfaces, giving codes 100, 101, 102 and 201.
        assertFails("100 :- Usb Device connection not completed.", sdk.InitScannerFM220(usb, null, "K"));
        assertFails("101 :- Usb Manager not configured.", sdk.InitScannerFM220(null, FM220Usb.plugIn(1, true), "K"));
        assertFails("102 :- Usb permission not granted.", sdk.InitScannerFM220(usb, FM220Usb.plugIn(1, false), "K"));
        assertFails("201 :- USB Interface failed.", sdk.InitScannerFM220(usb, FM220Usb.plugIn(0, true), "K"));
    }

    @Test
    public void telecomBlankDeviceTakesTheFirstKeyAndThenRefusesAnother() {
        // The key list is comma-separated; a device without a key takes the first entry, KEY00001,
        // as the readback shows, then accepts that key again and answers 104 for KEY00002.
        assertTrue(init(sdk(true), "KEY00001, KEY00002").getResult());
        byte[] key = new byte[8];
        new tstlib().FP_GetPreAllocatedKey(key);
        assertEquals("KEY00001", new String(key, UTF_8));
        assertTrue(init(sdk(true), "KEY00001").getResult());
        assertFails("104 :- DeviceKey does not match!!", init(sdk(true), "KEY00002"));
    }

    @Test
    public void captureGivesTemplateOfItsStatedLengthAndNfiq() throws Exception {
        acpl_FM220_SDK sdk = sdk(false);
        assertTrue(init(sdk, "KEY00001").getResult());
        sdk.CaptureFM220(3);
        fm220_Capture_Result result = scan.get(10, SECONDS);
        assertTrue(result.getResult());
        byte[] template = result.getISO_Template();
        // Bytes 10 and 11 of the ISO template hold its length high byte first; for example 0x01
        // and 0x2C give 256 + 44 = 300, which must equal the array length.
        assertEquals((template[10] & 0xff) << 8 | template[11] & 0xff, template.length);
        // The NFIQ in the result must be the one tstlib reports for the capture.
        assertEquals(new tstlib().FP_GetNFIQ(), result.getNFIQ());
    }

    @Test
    public void captureWhoseQualityNeverMeetsTheLimitTimesOutWithoutTemplate() throws Exception {
        acpl_FM220_SDK sdk = sdk(false);
        assertTrue(init(sdk, "KEY00001").getResult());
        sdk.CaptureFM220(1);   // the stand-in's frames are all NFIQ 2, so none is good enough
        fm220_Capture_Result result = scan.get(10, SECONDS);
        // A quality limit no frame meets ends in the timeout error with a false result and no
        // template.
        assertEquals("500 :- Capture fail or Timeout.", result.getError());
        assertFalse(result.getResult());
        assertEquals(null, result.getISO_Template());
    }

    @Test
    public void captureBeforeInitEnds501() throws Exception {
        // Capturing before init does not throw; the 501 error comes back through the callback like
        // any other result.
        sdk(false).CaptureFM220(3);
        assertEquals("501 :- FM220 not initialised!", scan.get(10, SECONDS).getError());
    }
}
