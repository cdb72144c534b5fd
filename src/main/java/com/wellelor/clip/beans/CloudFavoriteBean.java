/*
 * Cloud favorite record with an int id, an int mode, content text and a creation-time string. The
 * interface methods forward to the bean getters, while the mode stays reachable only through
 * getMode.
 */
package com.wellelor.clip.beans;

public class CloudFavoriteBean implements ClipRecordInterface {
    private int Id;
    private int Mode;
    private String Content;
    private String CreateTime;

    public void setId(int Id) {
        this.Id = Id;
    }

    /**
     * Widens the stored int id to long, as the interface requires.
     */
    @Override
    public long getId() {
        return Id;
    }

    public void setMode(int Mode) {
        this.Mode = Mode;
    }

    public int getMode() {
        return Mode;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getContent() {
        return Content;
    }

    @Override
    public String getText() {
        return getContent();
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
