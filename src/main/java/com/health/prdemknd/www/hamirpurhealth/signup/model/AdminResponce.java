/*
 * Gson model of the admin reply's top level: only its "record" object is read, into this package's
 * Record.
 */
package com.health.prdemknd.www.hamirpurhealth.signup.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The admin sign-up reply: one record.
 */
public class AdminResponce {

    @SerializedName("record")
    @Expose
    private Record record;

    public Record getRecord() {
        return record;
    }

}
