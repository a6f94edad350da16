package com.pritetec.access_computech_fm220_sdk;

/**
 * Holds the outcome of InitScannerFM220; result false means ErrorDtl holds the numbered error and
 * SerialNo is empty.
 */
public class fm220_Init_Result {
    /**
     * Until the setters run, this reads as a failed init with no error text.
     */
    private boolean res = false;
    private String ErrorDtl = "";
    private String SerialNo = "";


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

    /**
     * On success, the device serial read at init, trimmed; otherwise "".
     */
    public String getSerialNo() {
        return this.SerialNo;
    }

    public void setSerialNo(String val) {
        this.SerialNo = val;
    }
}
