/*
 * Holds one employee entry as Gson reads it from JSON: each private String field is filled from
 * the snake_case key named in its @SerializedName, and the plain getters and setters read or
 * replace it.
 */
package com.health.prdemknd.www.hamirpurhealth.signup.Beo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Employee {

    @SerializedName("login_type")
    @Expose
    private String loginType;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("head_name")
    @Expose
    private String headName;
    /**
     * Kept as text, not a boolean; a missing registered key leaves it null, so any check on it
     * must allow null.
     */
    @SerializedName("registered")
    @Expose
    private String registered;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadName() {
        return headName;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public String getRegistered() {
        return registered;
    }

    public void setRegistered(String registered) {
        this.registered = registered;
    }

}
