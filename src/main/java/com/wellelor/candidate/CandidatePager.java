/*
 * Pulls candidate words from the IME engine page by page: allWords collects what the engine
 * appends and visibleWords receives the slice shown to the user. loadFirstPage resets the list and
 * the page index before fetching. loadNextPage asks the engine to extend allWords and expects
 * visibleWords to already hold a word from an earlier load.
 */
package com.wellelor.candidate;

import com.wellelor.superime.SuperIMEService;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.shotdict.CandidateCache;

import java.util.ArrayList;
import java.util.List;

public class CandidatePager {
	int pageIndex = 0;
	public List<CharSequence> visibleWords = new ArrayList<CharSequence>();
	public List<CharSequence> allWords = new ArrayList<CharSequence>();
	SuperIMEService service;
	IMEInterface imeInterface;
	int pageSize = 32;
	public CandidateCache dictionary;

	public CandidatePager(SuperIMEService service, CandidateCache candidates) {
		this.service = service;
		this.imeInterface = IMEInterface.getInstance(service);
		dictionary = candidates;
	}

	/**
	 * Loads the first page of candidate words.
	 */
	public List<CharSequence> loadFirstPage() {
		allWords.clear();
		pageIndex = 0;
		imeInterface.handleInput(-221, 0);
		imeInterface.appendCandidateWords(allWords, dictionary.extraInfos,
				pageSize);
		copyRange(allWords, visibleWords, 0, allWords.size());
		return visibleWords;
	}

	/**
	 * Loads the next page of candidate words.
	 */
	public List<CharSequence> loadNextPage() {
		imeInterface.handlePageDown(allWords, dictionary.extraInfos, pageSize);
		if (allWords == null) {
			return null;
		}
		// With 32 or fewer words gathered, nothing new is shown; otherwise the words from index 32
		// on are copied, unless the first shown word no longer matches the first gathered one, in
		// which case the first pageSize words are shown.
		if (allWords.size() <= 32) {
			return visibleWords;
		}
		int start = 32;
		int end = allWords.size();
		if (visibleWords != null && allWords != null
				&& !visibleWords.get(0).toString()
						.equals(allWords.get(0).toString())) {
			start = 0;
			end = pageSize;
		}
		copyRange(allWords, visibleWords, start, end);
		pageIndex++;
		return visibleWords;
	}

	/**
	 * Copies the words of source in [start, end) into target.
	 */
	public void copyRange(List<CharSequence> source,
			List<CharSequence> target, int start, int end) {

		if (source == null || target == null) {
			return;
		}
		if (source.size() <= 0) {
			return;
		}
		// An empty range leaves target untouched rather than clearing it.
		if (start >= end) {
			return;
		}
		target.clear();
		for (int i = start; i < end; i++) {
			if (source.get(i) != null) {
				target.add(source.get(i).toString());
			}
		}

	}

	public void setPageIndex(int i) {
		pageIndex = i;
	}

	public int getPageIndex() {
		return pageIndex;
	}
}
