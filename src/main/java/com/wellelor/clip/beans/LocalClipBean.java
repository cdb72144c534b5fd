package com.wellelor.clip.beans;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Represents a clip history store record.
 */
public class LocalClipBean implements ClipRecordInterface {
    /**
     * Used only by toString.
     */
    private static final String DEBUG_FORMAT_STRING = "%s[id=%d, text=%s, timestamp=%d]";

    /**
     * Identifier of a record that has no ID assigned yet.
     */
    public static final long NO_ID = -1;

    /**
     * NO_ID until the store assigns an id.
     */
    private long mId;

    private String mText;
    private long mTimestampMillis;

    public LocalClipBean(long id, String text, long timestamp) {
        mId = id;
        mText = text;
        mTimestampMillis = timestamp;
    }

    public LocalClipBean(String text, long timestamp) {
        this(NO_ID, text, timestamp);
    }

    /**
     * Copies an unsaved record and gives it the store-assigned id. It throws if the source already
     * has an id.
     */
    public LocalClipBean(LocalClipBean record, long newId) {
        if (record.getId() != NO_ID) {
            throw new IllegalArgumentException("Record to copy cannot have an ID already assigned.");
        }
        mId = newId;
        mText = record.mText;
        mTimestampMillis = record.mTimestampMillis;
    }

    /**
     * @return The ID of the record.
     */
    @Override
    public long getId() {
        return mId;
    }

    /**
     * @return The text of the record.
     */
    @Override
    public String getText() {
        return mText;
    }

    /**
     * @param text The new text of the record.
     */
    public void setText(String text) {
        mText = text;
    }

    /**
     * @return The time of the record in milliseconds.
     */
    public long getTimestamp() {
        return mTimestampMillis;
    }

    @Override
    public String getCreatedTime() {
        // Formats in the device's default time zone and locale. A new formatter is made on each
        // call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(getTimestamp()));
    }

    public void setTimestamp(long timestampMillis) {
        mTimestampMillis = timestampMillis;
    }

    /**
     * Equality compares only text and timestamp, never the id. A saved record therefore equals its
     * unsaved original.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        if (object == null)
            return false;

        if (getClass() != object.getClass())
            return false;

        LocalClipBean other = (LocalClipBean) object;

        // Two null texts count as equal.
        if (mText == null) {
            if (other.mText != null)
                return false;
        } else if (!mText.equals(other.mText))
            return false;

        if (mTimestampMillis != other.mTimestampMillis) {
            return false;
        }

        return true;
    }

    /**
     * Hashes the same text and timestamp that equals compares.
     */
    @Override
    public int hashCode() {
        return 31 * (mText == null ? 0 : mText.hashCode()) + (int) (mTimestampMillis ^ (mTimestampMillis >>> 32));
    }

    @Override
    public String toString() {
        return String.format(DEBUG_FORMAT_STRING, getClass().getSimpleName(), mId, mText,
                mTimestampMillis);
    }
}
