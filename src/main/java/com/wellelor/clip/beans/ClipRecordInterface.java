/*
 * Common read view of cloud and local clip records: id, text, creation time.
 */
package com.wellelor.clip.beans;

public interface ClipRecordInterface {
    /**
     * 云端记录id为int，本地记录id为long；此处使用long，以便同时容纳两者。
     *
     * @return id
     */
    long getId();

    String getText();

    String getCreatedTime();
}
