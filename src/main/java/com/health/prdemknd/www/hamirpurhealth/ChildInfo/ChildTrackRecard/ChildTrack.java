package com.health.prdemknd.www.hamirpurhealth.ChildInfo.ChildTrackRecard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The child list reply: the children of the teacher's school.
 */
public class ChildTrack {

    /**
     * Stays null, not empty, when the reply has no child_list key, so callers must check before
     * iterating.
     */
    @SerializedName("child_list")
    @Expose
    private List<ChildList> childList = null;

    public List<ChildList> getChildList() {
        return childList;
    }

}
