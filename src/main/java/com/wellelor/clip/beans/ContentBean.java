/*
 * Plain holder pairing an int mode with text content; unlike the record beans it does not
 * implement ClipRecordInterface.
 */
package com.wellelor.clip.beans;

/**
 * Description:通用的云记录云收藏内容包装对象
 */
public class ContentBean {
    private int Mode;
    private String Content;
    public int getMode() {
        return Mode;
    }
    public void setMode(int mode) {
        Mode = mode;
    }
    public void setContent(String content) {
        Content = content;
    }
    public String getContent() {
        return Content;
    }
}
