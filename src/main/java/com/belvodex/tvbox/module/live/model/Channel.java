/*
 * A channel record that keeps identity fields (id, name, previous and next channel ids, category,
 * EPG name) and an ordered list of playback sources, with a cursor that picks the source being
 * played. getUrl() returns the URL at the cursor, or DEFAULT_URL when there are no sources.
 * getUrl(int) and getNextUrl() move the cursor. hasNextSource() walks the sources as a ring and
 * stops after one full cycle; resetLoop() clears that walk. Equality and hashing use only id, and
 * the source list and cursor fields are transient, so serializers that honour that keyword skip
 * them.
 */
package com.belvodex.tvbox.module.live.model;

import java.util.ArrayList;
import java.util.List;

/*
    * 频道对象
 */
public class Channel {
    /**
     * Fallback URL that getUrl() returns while the channel has no sources.
     */
    public static final String DEFAULT_URL = "http://127.0.0.1/belvodex.m3u8";
    private String id;
    private String name;
    private String nextId;
    private String preId;
    private String xstm;
    private String epgName;
    private String categoryId;
    private transient List<Source> sources;
    /**
     * Index into sources for the source being played; startIndex and loop below hold the state of
     * the ring walk done by hasNextSource().
     */
    private transient int currentIndex = 0;
    private transient int startIndex = 0;
    private transient boolean loop = false;


    /**
     * The list is created on first use, so this works on a fresh channel; a repeated URL is
     * appended again rather than merged.
     */
    public void addSource(String url, String name, String site) {
        if (sources == null) {
            sources = new ArrayList<>();
        }
        Source s = new Source();
        s.setSite(site);
        s.setUrl(url);
        s.setName(name);
        sources.add(s);
    }
    public void setSources(List<Source> sources) {
        this.sources = sources;
        // Re-clamps the existing cursor against the new list, so an index of 3 becomes 0 when the
        // new list holds 2 sources; a null or empty list leaves the cursor as it was.
        setCurrentIndex(this.currentIndex);
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getEpgName() {
        return epgName;
    }
    public void setEpgName(String epgName) {
        this.epgName = epgName;
    }
    public String getId() { return id;}
    public void setId(String id) {
        this.id = id;
    }

    public String getPreId() {
        return preId;
    }

    public void setPreId(String preId) {
        this.preId = preId;
    }

    public String getNextId() {
        return nextId;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getXstm() {
        return xstm;
    }

    public void setXstm(String xstm) {
        this.xstm = xstm;
    }
    public String getUrl() {
        return hasSource()?sources.get(currentIndex).getUrl():DEFAULT_URL;
    }
    public List<Source> getSources() {
        // When no list exists, a new empty list is returned on each call, so adding to it does not
        // attach sources to the channel.
        return null == sources ? new ArrayList<Source>() : sources;
    }
    public boolean hasSource() {
        return this.sources != null && this.sources.size() > 0;
    }

    public String getNextUrl() {
        if (hasSource()) {
            int size = sources.size();
            int nextIndex = currentIndex + 1;
            // Wraps around the ring: with 3 sources and cursor 2 the next index is 0, otherwise it
            // is cursor + 1; getUrl(int) also moves the cursor there.
            return getUrl((currentIndex == size - 1) ? 0 : nextIndex);
        }
        // Returns null here, unlike getUrl(), which falls back to DEFAULT_URL.
        return null;
    }
    /**
     * 通过线路索引选择线路
     */
    public String getUrl(int index) {
        // The cursor is set before the lookup; the index must be between 0 and size - 1 and
        // sources must be non-null, or the list access throws.
        currentIndex = index;
        return sources.get(currentIndex).getUrl();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getSourceSize() {
        return getSources().size();
    }

    public void setCurrentIndex(int index) {
        if (hasSource()) {
            // An index at or past the end resets to 0, so 5 on 3 sources becomes 0; with no
            // sources the call is ignored.
            this.currentIndex = index >= sources.size() ? 0 : index;
        }
    }

    public Source getCurrentSource() {
        return hasSource() ? sources.get(currentIndex) : null;
    }

    /**
     * Advances the cursor to the next source and returns true until the walk would come back to
     * where it began. Example with 3 sources and cursor 1: the first call records start 1 and
     * moves to 2, the second moves to 0, and the third sees next index 1 equal to start and
     * returns false with the cursor left at 0.
     */
    public boolean hasNextSource() {
        boolean result = false;
        if (hasSource()) {
            int size = sources.size();
            // A single source gives nothing to switch to, so no state changes.
            if (size == 1)
                return false;
            int nextIndex = currentIndex + 1;
            if (currentIndex == size - 1) {
                nextIndex = 0;
            }
            if (loop) {
                if (startIndex == nextIndex) {
                    return false;
                }
            } else {
                loop = true;
                startIndex = currentIndex;
            }
            currentIndex = nextIndex;
            return true;
        }
        return result;
    }

    /**
     * Needed before a new walk; otherwise the start point kept from the earlier walk ends the new
     * one early.
     */
    public void resetLoop() {
        startIndex = 0;
        loop = false;
    }

    @Override
    public int hashCode() {
        // The hash uses only id, matching equals(), so channels with the same id but different
        // sources are equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Channel other = (Channel) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
