/*
 * Holds candidate strings and parallel extra-info entries, filled a page at a time from a
 * pluggable provider. ensureCandidateAt compares a page's start with the held count. When less
 * than a page remains, it fetches more, trims any trailing null end marker and notifies the
 * listener. Resetting hands every held candidate back to the provider and detaches it.
 */
package com.sohu.inputmethod.shotdict;

import android.util.Log;

import com.sohu.inputmethod.core.Counters;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CandidateCache {
	private int totalNum = Integer.MAX_VALUE;
	public int offset;
	public int pageSize;
	public List<CharSequence> candidates;
	public List<Counters> extraInfos;
	//id在页中的位置 加速取候选位置
	public Vector<Integer> positions = new Vector<Integer>();
	//候选词对应的评分等信息
	public Vector<Float> scores = new Vector<Float>();
	//是否已经到最后
	public boolean endReached = false;
	private CandidateProvider provider;

	public interface CandidateProvider {
		int fetchCandidates(List<CharSequence> candidates, List<Counters> extraInfos, int count, int targetCount);
		int recycleCandidates(List<CharSequence> candidates, List<Counters> extraInfos, int start, int end);
	}

	public interface CandidateListener {
		void onCandidatesChanged(List<CharSequence> candidates, List<Counters> extraInfos);
	}

	private boolean lastIsPending = false;
	public boolean modeFlag = false;
	public boolean statusFlag = false;
	public boolean optionFlag = false;
	public int resetCount = 0;
	private CandidateListener listener;

	public CandidateCache() {
		this(32);
	}

	public CandidateCache(int pageSize) {
		this.pageSize = pageSize;
		candidates = new ArrayList<CharSequence>();
		extraInfos = new ArrayList<Counters>();
		reset();
	}

	/**
	 * reset must come first because it recycles through the current provider and then nulls it, so
	 * the reverse order would drop the new provider.
	 */
	public void setProvider(CandidateProvider cp) {
		reset();
		provider = cp;
	}

	public void reset() {
		clearState();
	}

	public void clearState() {
		if(provider != null) {
			provider.recycleCandidates(candidates, extraInfos, 0, candidates.size());
			provider = null;
		}
		candidates.clear();
		extraInfos.clear();
		totalNum = Integer.MAX_VALUE;
		lastIsPending = false;
		statusFlag = false;
		modeFlag = false;
		optionFlag = false;
		endReached = false;
		resetCount = 0;
		resetPositions();
	}
	
	public void resetPositions() {
		offset = 0;
		positions.clear();
		positions.add(0);
		//Vector对象第一个元素对应的是第零页，下标为0
		scores.clear();
	}

	public int getTotalNum() {
		return candidates.size() + offset;
	}

	/**
	 * A trailing null is the provider's end marker. It is removed along with its extra info, and
	 * either it or an empty list sets lastIsPending.
	 */
	private void checkTotalNum() {
		int end = candidates.size() - 1;
		Log.d("hetian", "checkTotalNum, lastIndex=" + end);
		if(end >= 0 && candidates.get(end) != null) {
			lastIsPending = false;
		} else {
			lastIsPending = true;
		}
		if(end >= 0 && candidates.get(end) == null) {
			candidates.remove(end);
			if(end < extraInfos.size())
				extraInfos.remove(end);
			totalNum = getTotalNum();
		}
		Log.d("hetian", "totalCandsNum = " + totalNum);
	}

	//下方的编写根据抽取动态候选个数为pagesize的策略
	private void fetchCandidates() {
		Log.d("hetian", "getCandidatesForCacheeeeeeeeeeeeeee");
		if (provider != null) {
			// Starting at the current size makes the provider append up to pageSize more after
			// what is already held.
			provider.fetchCandidates(candidates, extraInfos, candidates.size(), pageSize);
			Log.d("hetian", "insert:mCandidatesList.size =" + candidates.size() + 
					";mCandidatesExtraInfoList.size=" + extraInfos.size());
			checkTotalNum();
			if (getTotalNum() < pageSize)
				lastIsPending = true;
			if (listener != null) {
				listener.onCandidatesChanged(candidates, extraInfos);
			}
		}
	}

	/**
	 * Returns false for a negative page or one whose start is not in positions, and true at once
	 * if a later page start exists. Example: with pageSize 32, positions [0] and 20 held, 20 - 0 <
	 * 32 triggers a fetch, and the result is false only if the total is still 0 afterwards.
	 */
	public boolean ensureCandidateAt(int page) {
		if (page < 0)
			return false;
		if (positions.size() <= page)
			return false;
		if (positions.size() > page + 1)
			return true;
		if (getTotalNum() - positions.elementAt(page).intValue() < pageSize) {
			fetchCandidates();
			if (positions.elementAt(page).intValue() >= getTotalNum())
				return false;
			if (lastIsPending)
				return true;
			else
				return true;
		} else {
			return true;
		}
	}
}
