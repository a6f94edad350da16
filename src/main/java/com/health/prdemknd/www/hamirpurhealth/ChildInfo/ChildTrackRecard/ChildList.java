/*
 * Gson model of one entry of ChildTrack's child_list. The childrenId and childrenName fields come
 * from the children_id and children_name keys, and each stays null when its key is absent.
 */
package com.health.prdemknd.www.hamirpurhealth.ChildInfo.ChildTrackRecard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One child: its id and name.
 */
public class ChildList {

    @SerializedName("children_id")
    @Expose
    private String childrenId;
    @SerializedName("children_name")
    @Expose
    private String childrenName;

    public String getChildrenId() {
        return childrenId;
    }

    public String getChildrenName() {
        return childrenName;
    }

}
