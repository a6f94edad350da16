package com.pritetec.access_computech_fm220_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/** The scanner's USB side on Robolectric: the app's UsbManager and an FM220 plugged into it. */
final class FM220Usb {

    /** The SDK releases the interface before claiming it, which Robolectric's own shadow throws on. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        @Implementation
        protected boolean releaseInterface(UsbInterface usbInterface) {
            // Reports success without touching the interface, so the SDK's release-then-claim
            // sequence gets through.
            return true;
        }
    }

    static UsbManager usb() {
        return RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
    }

    /** Plugs in (or replaces) the one FM220, with the given interface count and permission. */
    static UsbDevice plugIn(int interfaces, boolean permission) {
        UsbConfiguration config = new UsbConfiguration(1, "FM220", 0, 0);
        UsbInterface[] list = new UsbInterface[interfaces];
        // Class 0xff is the USB vendor-specific class.
        for (int i = 0; i < interfaces; i++) list[i] = new UsbInterface(i, 0, "FM220", 0xff, 0, 0);
        config.setInterfaces(list);
        // The fixed device name means a second plugIn replaces the device rather than adding
        // another.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0bca, 0x8220, 0, 0, 0, "Startek", "FM220",
                "1.0", new UsbConfiguration[] {config}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        // permission decides what UsbManager.hasPermission reports for this device.
        shadowOf(usb()).addOrUpdateUsbDevice(device, permission);
        return device;
    }
}
