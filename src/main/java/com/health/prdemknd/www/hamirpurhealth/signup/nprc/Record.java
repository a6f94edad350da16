package com.health.prdemknd.www.hamirpurhealth.signup.nprc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The nprc's record: the nprc and the schools of its nyay panchayat.
 */
public class Record {

    @SerializedName("employee")
    @Expose
    private Employee employee;
    /**
     * Schools come straight under the record, with no block or nyay panchayat level between.
     */
    @SerializedName("schools")
    @Expose
    private List<School> schools = null;

    public Employee getEmployee() {
        return employee;
    }

    public List<School> getSchools() {
        return schools;
    }

}
