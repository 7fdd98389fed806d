package com.selrirex.allconnect.android.model;

import unnamed.JsonField;

public class ImageVote
{
    /**
     * Boxed Integer, so a missing "votes" key reads as null rather than 0.
     */
    @JsonField("votes")
    private Integer votes = null;

    public Integer getVotes() {
        return votes;
    }

    public void setVotes(Integer votes) {
        this.votes = votes;
    }
}
