/*
 * Gson model of an admin record: login_type as a string, the employee object, and the Block
 * entries of blocks. Any key absent from the reply leaves its field null, and each getter returns
 * the field unchanged.
 */
package com.health.prdemknd.www.hamirpurhealth.signup.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The admin's record: the login type, the admin and every block.
 */
public class Record {

    @SerializedName("login_type")
    @Expose
    private String loginType;
    @SerializedName("employee")
    @Expose
    private Employee employee;
    @SerializedName("blocks")
    @Expose
    private List<Block> blocks = null;

    public String getLoginType() {
        return loginType;
    }

    public Employee getEmployee() {
        return employee;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

}
