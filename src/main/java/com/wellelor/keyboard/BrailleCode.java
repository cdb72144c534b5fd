/*
 * Holds one entry of a braille lookup: either an initial, which carries only simpleCode, or a
 * pair, which carries leftCode and rightCode and gets its simpleCode afterwards through the
 * setter. The two static factories pick the mode, and callers fill in the public text and tag
 * fields. Equality and hashing cover all six fields, so changing text, tag or simpleCode on an
 * entry held in a hash-based collection changes its hash.
 */
package com.wellelor.keyboard;

public class BrailleCode implements Cloneable{
	private boolean initial = false;
	private int simpleCode;
	private int leftCode;
	private int rightCode;
	public int tag = 0;
	public String text;
	
	/**
	 * Delegates to copy, so both return the same field-by-field copy.
	 */
	public Object clone() {return this.copy();};

	private BrailleCode(boolean initial, int simple, int left, int right) {
		this.initial = initial;
		this.simpleCode = simple;
		this.leftCode = left;
		this.rightCode = right;

	}

	public int getSimpleCode() {
		return simpleCode;
	}

	public void setSimpleCode(int simpleCode) {
		this.simpleCode = simpleCode;
	}

	public int getLeftCode() {
		return leftCode;
	}

	public int getRightCode() {
		return rightCode;
	}

	public boolean isInitial() {
		return initial;
	}


/**
 * Left and right codes are fixed at 0 for initials.
 */
static public BrailleCode createInitial(int simple) {
	final boolean initialMode = true;
	return new BrailleCode(initialMode, simple, 0, 0);
}
/**
 * Pairs start with simpleCode 0 until setSimpleCode is called.
 */
static public BrailleCode createPair(int l, int r) {
	final boolean pairMode = false;
	return new BrailleCode(pairMode, 0, l, r);
}
@Override
public String toString() {
	return "BraileDoubleData [mIsInital=" + initial + ", simpleCode=" +
			simpleCode + ", leftCode=" + leftCode + ", rightCode=" + rightCode + "]";
		
	}

public BrailleCode copy() {
	BrailleCode result = null;
	try {
		// Object.clone copies every field directly, and because the class implements Cloneable it
		// does not throw here.
		result = (BrailleCode) super.clone();
	} catch (CloneNotSupportedException e) {
		e.printStackTrace();
	}
	return result;
}


@Override
public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((text == null) ? 0 : text.hashCode());
	result = prime * result + leftCode;
	// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
	result = prime * result + (initial ? 1231 : 1237);
	result = prime * result + rightCode;
	result = prime * result + simpleCode;
	result = prime * result + tag;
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
	BrailleCode other = (BrailleCode) obj;
	if (text == null) {
		if (other.text != null)
			return false;
	} else if (!text.equals(other.text))
		return false;
	if (leftCode != other.leftCode)
		return false;
	if (initial != other.initial)
		return false;
	if (rightCode != other.rightCode)
		return false;
	if (simpleCode != other.simpleCode)
		return false;
	if (tag != other.tag)
		return false;
	return true;
}
}
