/*
 * Reuses StringBuilder instances: obtain takes one from the pool or allocates it, and the recycle
 * methods return builders from candidate lists while removing the entries.
 */
package com.sohu.inputmethod.shotdict;

import com.sohu.inputmethod.core.Counters;

import java.util.ArrayList;
import java.util.List;

public class StringBuilderPool {
	
	private List<CharSequence> pool = new ArrayList<CharSequence>();
	private int createdCount = 0;
	
	public StringBuilder obtain() {
		StringBuilder sb;
		final int count = pool.size();
		if(count > 0) {
			sb = (StringBuilder) pool.remove(count - 1);
		} else {
			sb = new StringBuilder(32);
			createdCount++;
		}
		sb.setLength(0);
		return sb;
	}
	
	/**
	 * Reads a length-prefixed run where buffer[start] holds the char count, so {3,'a','b','c'} at
	 * 0 yields "abc".
	 */
	public StringBuilder obtainAt(final char[] buffer, final int start) {
		return obtainFrom(buffer, start + 1, buffer[start]);
	}
	
	public StringBuilder obtainFrom(final char[] buffer, final int start, final int count) {
		StringBuilder sb = null;
		// A count of zero or less returns null without taking a builder.
		if(count > 0) {
			sb = obtain();
			sb.append(buffer, start, count);
		}
		return sb;
	}
	
	public void onRecycled() {
		
	}
	
	public int recycleAll(List<CharSequence> list, List<Counters> extraInfos) {
		final int total = list.size();
		int remain = total;
		for(; remain > 0; remain--) {
			CharSequence cs = list.get(remain - 1);
			if(cs != null && cs instanceof StringBuilder) {
				pool.add(cs);
			}
		}
		list.clear();
		if(extraInfos != null)
			extraInfos.clear();
		onRecycled();
		// remain always ends at 0, so this is the whole list size, including entries that were not
		// pooled.
		return total - remain;
	}
	
	public int recycleRange(List<CharSequence> list, List<Counters> extraInfos, int start, int end) {
		final int listSize = list.size();
		if(start < 0 || start >= end || end > listSize)
			return 0;
		int recycledCnt = 0;
		for(int index = start; index < end; index++) {
			// Always reads index start because each removal shifts the next entry down, so start 2
			// and end 5 remove the three entries first found at 2, 3 and 4.
			CharSequence cs = list.get(start);
			if(cs != null && cs instanceof StringBuilder) {
				pool.add(cs);
				recycledCnt++;
			}
			list.remove(start);
			if(extraInfos != null && start < extraInfos.size())
				extraInfos.remove(start);
		}
		onRecycled();
		return recycledCnt;
	}
	
	
}
