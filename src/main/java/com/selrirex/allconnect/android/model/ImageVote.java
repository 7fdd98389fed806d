/*
 * Result of the vote and unvote calls; votes stays null when the response omits that key.
 */
package com.selrirex.allconnect.android.model;

import com.google.gson.annotations.SerializedName;

public class ImageVote
{
    @SerializedName("votes")
    private Integer votes = null;

    public Integer getVotes() {
        return votes;
    }

    public void setVotes(Integer votes) {
        this.votes = votes;
    }
}
