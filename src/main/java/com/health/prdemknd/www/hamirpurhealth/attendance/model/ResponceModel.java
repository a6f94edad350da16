package com.health.prdemknd.www.hamirpurhealth.attendance.model;

import com.google.gson.annotations.SerializedName;

/**
 * One object of the upload reply: the record's timestamp and whether the server accepted it (1).
 */
public class ResponceModel {

    /**
     * Gson leaves id and status at 0 when the reply omits them, and 0 reads as not accepted.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("status")
    private int status;

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
