/*
 * Copies a composition source's text and position lists into public fields on each update and
 * reports how the composing text changed.
 */
package com.sohu.inputmethod.shotdict;

import java.util.ArrayList;

public class InputBuffer {
	public interface CompositionSource {
		public int getSourceLength();
		public int getSourceCursor();
		public void fillComposing(StringBuilder composing, StringBuilder committed);
		public int fillPositions(ArrayList<Integer> positions, ArrayList<Integer> extraPositions);
	}
	public StringBuilder composing = new StringBuilder();
	public StringBuilder committed = new StringBuilder();
	public ArrayList<Integer> positions = new ArrayList<Integer>();
	public ArrayList<Integer> extraPositions = new ArrayList<Integer>();
	public int candidateCount;
	private int sourceLength;
	private int sourceCursor;
	private CompositionSource source;

	/**
	 * Returns 0 with no source or when composing stays empty, 1 when it becomes empty, 2 when it
	 * becomes non-empty, and 3 when it is non-empty before and after. The builders are passed to
	 * the source without being cleared first.
	 */
	public int update() {
		int update = 0;
		if(source != null) {
			sourceLength = source.getSourceLength();
			sourceCursor = source.getSourceCursor();
			int composingLen = composing.length();
			source.fillComposing(composing, committed);
			positions.clear();
			extraPositions.clear();
			candidateCount = source.fillPositions(positions, extraPositions);
			if(composing.length() > 0) {
				if(composingLen > 0) {
					update = 3;
				} else {
					update = 2;
				}
			} else if(composingLen > 0) {
				update = 1;
			}
		}
		return update;
	}
}
