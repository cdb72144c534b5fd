/*
 * Holds one menu entry's title and checked state; it is Serializable, and checked is read through
 * getChecked rather than isChecked.
 */
package com.wellelor.lib.model;

import java.io.Serializable;

public class MenuItem implements Serializable {
	
	private String title;
	private boolean checked;
	private int width = -1;
	private int height = -1;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(final String title) {
		this.title = title;
	}
	
	public boolean getChecked() {
		return checked;
	}
	
	public void setChecked(final boolean checked) {
		this.checked = checked;
	}
}
