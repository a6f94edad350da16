/*
 * Gson model of one nyay panchayat entry: its name comes from nyay_panchayat and its School
 * entries from schools. getSchools returns that list itself, or null when the key is absent.
 */
package com.health.prdemknd.www.hamirpurhealth.signup.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One nyay panchayat with its schools.
 */
public class NyayPanchayat {

    @SerializedName("nyay_panchayat")
    @Expose
    private String nyayPanchayat;
    @SerializedName("schools")
    @Expose
    private List<School> schools = null;

    public String getNyayPanchayat() {
        return nyayPanchayat;
    }

    public List<School> getSchools() {
        return schools;
    }

}
