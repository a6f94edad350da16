// Plain-Java stand-in for the FM220 scanner's native device library, written from the calls in
// acpl_FM220_SDK so the app builds and runs without the scanner or its .so files. It is not the
// vendor library. It acts as one blank device until written: serial number and pre-allocated key
// are zero bytes at first, and every capture is a good frame of the same drawn image.
package com.startek.fm210;

import java.util.Arrays;

public class tstlib {

    // One physical device, so its stored values are shared by every tstlib instance.
    private static final byte[] serialNumber = new byte[16];
    private static final byte[] preAllocatedKey = new byte[8];

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static final int PIXEL_OFFSET = 14 + 40 + 256 * 4;
    private static final byte[] IMAGE = drawImage();
    private static final int TEMPLATE_LENGTH = 300;

    private String libraryPath = "";
    private volatile boolean connected = false;

    public void SetFPLibraryPath(String path) {
        this.libraryPath = path;
    }

    /** Nothing to load. */
    public void InitialSDK() {
    }

    /** 0 when connected; -1 when fd is -1. */
    public int FP_ConnectCaptureDriver(int fd) {
        connected = fd != -1;
        return connected ? 0 : -1;
    }

    /** Same as FP_ConnectCaptureDriver. */
    public int FP_ConnectCaptureDriver2(int fd) {
        return FP_ConnectCaptureDriver(fd);
    }

    public void FP_DisconnectCaptureDriver() {
        connected = false;
    }

    public void FP_SetLowSpeed() {
    }

    /** Copies the 8-byte key into key. */
    public void FP_GetPreAllocatedKey(byte[] key) {
        System.arraycopy(preAllocatedKey, 0, key, 0, Math.min(key.length, preAllocatedKey.length));
    }

    /** Stores newKey, cut or zero-padded to 8 bytes; oldKey is not checked. */
    public void FP_UpdatePAK(int fd, byte[] oldKey, byte[] newKey) {
        store(newKey, preAllocatedKey);
    }

    /** Copies the 16-byte serial into sn; the rest of a longer buffer is left as it is. */
    public void FP_GetSerialNumber(byte[] sn) {
        System.arraycopy(serialNumber, 0, sn, 0, Math.min(sn.length, serialNumber.length));
    }

    /** Stores sn, cut or zero-padded to 16 bytes. */
    public void FP_SetSerialNumber(byte[] sn) {
        store(sn, serialNumber);
    }

    /** 0 (a good frame) while connected; -2 (device gone) otherwise. */
    public int FP_Capture() {
        return connected ? 0 : -2;
    }

    /** Always 2, a good quality (1 is best, 5 worst). */
    public int FP_GetNFIQ() {
        return 2;
    }

    /** Fills buffer with the 308278-byte 8-bit greyscale BMP, 640x480. */
    public void FP_GetImageBuffer(byte[] buffer) {
        System.arraycopy(IMAGE, 0, buffer, 0, Math.min(buffer.length, IMAGE.length));
    }

    /**
     * Writes a 300-byte template: "FMR\0", " 20\0", two zero bytes, the length big-endian in
     * bytes 10-11, then byte i (12..299) is the low byte of the pixel sum of stored image row
     * 96 + i.
     */
    public void FP_GetTemplate(byte[] template) {
        Arrays.fill(template, (byte) 0);
        byte[] header = {'F', 'M', 'R', 0, ' ', '2', '0', 0, 0, 0,
                (byte) (TEMPLATE_LENGTH >> 8), (byte) TEMPLATE_LENGTH};
        System.arraycopy(header, 0, template, 0, header.length);
        for (int i = header.length; i < TEMPLATE_LENGTH; i++) {
            int rowStart = PIXEL_OFFSET + (96 + i) * WIDTH;
            int sum = 0;
            for (int x = 0; x < WIDTH; x++) {
                sum += IMAGE[rowStart + x] & 0xFF;
            }
            template[i] = (byte) sum;
        }
    }

    private static void store(byte[] from, byte[] to) {
        Arrays.fill(to, (byte) 0);
        System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
    }

    /** A dark-ridged oval "fingerprint" of rings on white, as a bottom-up 8-bit BMP. */
    private static byte[] drawImage() {
        int size = PIXEL_OFFSET + WIDTH * HEIGHT;
        byte[] bmp = new byte[size];
        // file header
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, size);
        putInt(bmp, 10, PIXEL_OFFSET);
        // info header
        putInt(bmp, 14, 40);
        putInt(bmp, 18, WIDTH);
        putInt(bmp, 22, HEIGHT);
        bmp[26] = 1;   // planes
        bmp[28] = 8;   // bits per pixel
        putInt(bmp, 34, WIDTH * HEIGHT);
        putInt(bmp, 46, 256);
        // grey palette: blue, green, red, 0
        for (int i = 0; i < 256; i++) {
            bmp[54 + i * 4] = (byte) i;
            bmp[55 + i * 4] = (byte) i;
            bmp[56 + i * 4] = (byte) i;
        }
        for (int y = 0; y < HEIGHT; y++) {
            int row = PIXEL_OFFSET + (HEIGHT - 1 - y) * WIDTH;
            for (int x = 0; x < WIDTH; x++) {
                double dx = (x - WIDTH / 2) / 180.0;
                double dy = (y - HEIGHT / 2) / 220.0;
                double r = Math.sqrt(dx * dx + dy * dy);
                int grey = r > 1 ? 255 : ((int) (r * 40) % 2 == 0 ? 40 : 200);
                bmp[row + x] = (byte) grey;
            }
        }
        return bmp;
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
