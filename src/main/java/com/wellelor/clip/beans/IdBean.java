/*
 * Wraps one long id; cloud list deletes submit lists of these.
 */
package com.wellelor.clip.beans;

public class IdBean {
    private long Id;

    public void setId(long Id) {
        this.Id = Id;
    }

    public long getId() {
        return Id;
    }
}
