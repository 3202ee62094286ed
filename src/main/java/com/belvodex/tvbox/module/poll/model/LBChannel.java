/*
 * Holds one carousel channel and its neighbours by id; equality and hash use tagid alone, so a
 * channel can serve as a set member or map key whatever its title and links.
 */
package com.belvodex.tvbox.module.poll.model;

/**
 * One carousel channel. prevId and nextId link the stored channels in a ring. Two channels are
 * equal when their tag ids are, since each one is parsed afresh from the database.
 */
public class LBChannel {
    private String tagid;
    private String title;
    private String prevId;
    private String nextId;

    public String getTagid() {
        return tagid;
    }

    public String getTitle() {
        return title;
    }

    public String getPrevId() {
        return prevId;
    }

    public void setPrevId(String prevId) {
        this.prevId = prevId;
    }

    public String getNextId() {
        return nextId;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof LBChannel)) {
            return false;
        }
        String other = ((LBChannel) o).tagid;
        // Null-safe: two channels with null tag ids count as equal, and channels with matching tag
        // ids are equal even when their titles or links differ.
        return tagid == null ? other == null : tagid.equals(other);
    }

    @Override
    public int hashCode() {
        // A null tagid hashes to 0, in step with equals, which treats two null ids as equal.
        return tagid == null ? 0 : tagid.hashCode();
    }
}
