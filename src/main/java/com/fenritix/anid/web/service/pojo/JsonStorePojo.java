package com.fenritix.anid.web.service.pojo;

import java.util.Date;

/**
 * One stored JSON blob with an id, a dirty flag, the save time and an optional content hash.
 */
public class JsonStorePojo {
    /**
     * False until setDirty is called.
     */
    private boolean dirty;
    
    private String id;
    
    private String jsonData;
    
    private Date savedAt;
    
    /**
     * Boxed so it can be null. Unboxing a null value into an int throws NullPointerException.
     */
    private Integer contentHash;

    /**
     * @return the contentHash
     */
    public Integer getContentHash() {
        return contentHash;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the jsonData
     */
    public String getJsonData() {
        return jsonData;
    }

    /**
     * @return the savedAt
     */
    public Date getSavedAt() {
        return savedAt;
    }

    /**
     * @return the dirty
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * @param contentHash
     *                        the contentHash to set
     */
    public void setContentHash(Integer contentHash) {
        this.contentHash = contentHash;
    }

    /**
     * @param dirty
     *                  the dirty to set
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * @param id
     *               the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param jsonData
     *                     the jsonData to set
     */
    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * @param savedAt
     *                    the savedAt to set
     */
    public void setSavedAt(Date savedAt) {
        this.savedAt = savedAt;
    }
}
