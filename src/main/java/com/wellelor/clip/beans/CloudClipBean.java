/*
 * Cloud clipboard record holding an int id, content text and a creation-time string, exposed to
 * the list screens through ClipRecordInterface.
 */
package com.wellelor.clip.beans;

public class CloudClipBean implements ClipRecordInterface {
    private int Id;
    private String Contents;
    private String CreateTime;

    public void setId(int Id) {
        this.Id = Id;
    }

    /**
     * The int id widens to long with no loss, e.g. 42 comes back as 42L.
     */
    @Override
    public long getId() {
        return Id;
    }

    public void setContents(String Contents) {
        this.Contents = Contents;
    }

    public String getContents() {
        return Contents;
    }

    /**
     * Interface alias for getContents; both read the same field.
     */
    @Override
    public String getText() {
        return getContents();
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    @Override
    public String getCreatedTime() {
        return getCreateTime();
    }

}
