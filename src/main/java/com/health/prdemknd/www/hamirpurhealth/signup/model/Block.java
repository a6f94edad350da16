/*
 * Gson target for a JSON object that pairs a block name with its array of NyayPanchayat entries,
 * read and replaced through plain getters and setters.
 */
package com.health.prdemknd.www.hamirpurhealth.signup.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Block {

    @SerializedName("block")
    @Expose
    private String block;
    /**
     * Null until Gson finds a nyay_panchayats key; an empty JSON array gives an empty list
     * instead.
     */
    @SerializedName("nyay_panchayats")
    @Expose
    private List<NyayPanchayat> nyayPanchayats = null;

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public List<NyayPanchayat> getNyayPanchayats() {
        return nyayPanchayats;
    }

    public void setNyayPanchayats(List<NyayPanchayat> nyayPanchayats) {
        this.nyayPanchayats = nyayPanchayats;
    }

}
