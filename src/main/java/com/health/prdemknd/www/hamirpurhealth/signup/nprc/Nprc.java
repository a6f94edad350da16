/*
 * Gson model whose only field, record, is read from the reply's "record" key; getRecord returns
 * null without that key.
 */
package com.health.prdemknd.www.hamirpurhealth.signup.nprc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The nprc sign-up reply: one record.
 */
public class Nprc {

    @SerializedName("record")
    @Expose
    private Record record;

    public Record getRecord() {
        return record;
    }

}
