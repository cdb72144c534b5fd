package com.sohu.inputmethod.shotdict;

import java.util.ArrayList;

/**
 * Snapshot of composing and committed text plus cursor positions, pulled from a CompositionSource.
 */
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
	private int visibleCount;
	private int totalCount;
	private CompositionSource cache;

	/**
	 * Returns 0 when nothing is composing before or after the update, or no source is set; 1 when
	 * composing text was cleared; 2 when it appeared; 3 when it is still present.
	 */
	public int update() {
		int update = 0;
		if(cache != null) {
			visibleCount = cache.getSourceLength();
			totalCount = cache.getSourceCursor();
			int composingLen = composing.length();
			cache.fillComposing(composing, committed);
			positions.clear();
			extraPositions.clear();
			candidateCount = cache.fillPositions(positions, extraPositions);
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
