/*
 * Models one JSON record that Gson fills by the keys in @SerializedName: a login type, a nested
 * Employee object and a list of NyayPanchayat entries, each read and replaced through plain
 * accessors.
 */
package com.health.prdemknd.www.hamirpurhealth.signup.Beo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Record {

    @SerializedName("login_type")
    @Expose
    private String loginType;
    @SerializedName("employee")
    @Expose
    private Employee employee;
    /**
     * Starts as null and stays null unless the JSON carries a nyay_panchayats array, so callers
     * must check before iterating.
     */
    @SerializedName("nyay_panchayats")
    @Expose
    private List<NyayPanchayat> nyayPanchayats = null;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public List<NyayPanchayat> getNyayPanchayats() {
        return nyayPanchayats;
    }

    public void setNyayPanchayats(List<NyayPanchayat> nyayPanchayats) {
        this.nyayPanchayats = nyayPanchayats;
    }

}
