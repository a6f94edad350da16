/*
 * Holds the outcome of one capture as passed to ScanCompleteFM220: success flag, error text,
 * serial number, ISO template, final image and quality score, each with a plain getter and setter.
 */
package com.pritetec.access_computech_fm220_sdk;

import android.graphics.Bitmap;

public class fm220_Capture_Result {
    /**
     * The defaults describe a failed capture with no data, so a result that is never filled in
     * reads as a failure with an empty error.
     */
    private boolean res = false;
    private String ErrorDtl = "";
    private String SerialNo = "";
    private byte[] Template = null;
    private Bitmap ScanImg = null;
    private int NFIQ = 0;


    public void setResult(boolean val) {
        this.res = val;
    }

    public boolean getResult() {
        return this.res;
    }

    public void setError(String val) {
        this.ErrorDtl = val;
    }

    public String getError() {
        return this.ErrorDtl;
    }

    public String getSerialNo() {
        return this.SerialNo;
    }

    public void setSerialNo(String val) {
        this.SerialNo = val;
    }

    public byte[] getISO_Template() {
        return this.Template;
    }

    public void setISO_Template(byte[] val) {
        this.Template = val;
    }

    public Bitmap getScanImage() {
        return this.ScanImg;
    }

    public void setScanImage(Bitmap val) {
        this.ScanImg = val;
    }


    public void setNFIQ(int val) {
        this.NFIQ = val;
    }

    public int getNFIQ() {
        return this.NFIQ;
    }
}
