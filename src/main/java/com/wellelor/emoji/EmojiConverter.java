/*
 * Converts emoji codes in the service's full text into emoji strings, in either QQ or WeChat mode
 * as chosen by the service's flags. The constructor loads that mode's tables from raw resources:
 * one SparseArray keyed by code character for QQ, or two pairs of parallel key/value lists for
 * WeChat. It then runs one conversion, and each match found is recorded as an EmojiBean in emojis.
 * The recorded beans are sorted by key length so that minKeyLength and maxKeyLength can be read
 * from the two ends. Later calls to convertInputText or replaceQqCodes add further beans to the
 * same list.
 */
package com.wellelor.emoji;

import android.text.TextUtils;
import android.util.SparseArray;

import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EmojiConverter {

	private SuperIMEService service;
	/**
	 * Tables are keyed by the marker character that comes before a code. replaceQqCodes looks up
	 * marker 0x14, which is 20, the key under which the constructor stores the standard table.
	 */
	private SparseArray<SparseArray<String>> emojiTables = new SparseArray<SparseArray<String>>();

	public EmojiConverter(SuperIMEService service) {
		this.service = service;

		if (this.service.isQqInput) {
			SparseArray<String> stdEmojiTable = loadQqTable(R.raw.qq_std);
			if (stdEmojiTable != null) {
				emojiTables.put(20, stdEmojiTable);
			}
		} else if (this.service.isWechatInput) {
			// Each call clears and refills the lists passed to it, so the primary and alternate
			// WeChat tables stay apart.
			loadWechatTable(R.raw.wechat_1, wechatKeys, wechatValues);
			loadWechatTable(R.raw.wechat_2, wechatAltKeys, wechatAltValues);
		}

		// 根据输入的文字返回新的文本对象
		convertInputText();
		// Only the side effect of filling emojis is used here. With no matches, both key lengths
		// keep their default of 0.
		if (this.emojis.size() > 0) {
			EmojiBeanComparator cmp = new EmojiBeanComparator();
			// Sorting by ascending key length puts a shortest key at index 0 and a longest key at
			// the last index.
			Collections.sort(this.emojis, cmp);
			minKeyLength = this.emojis.get(0).getEmojiKey().length();
			maxKeyLength = this.emojis.get(this.emojis.size() - 1)
					.getEmojiKey().length();
		}
	}

	public EmojiBean createBean(String key, String emoji) {
		EmojiBean bean = new EmojiBean();
		// Spaces are removed from the key, so a key written "/: )" is recorded as "/:)".
		bean.setEmojiKey(key.replace(" ", ""));
		bean.setEmojiValue(emoji);
		return bean;
	}

	// Records the emoji occurrences found while converting the text
	public ArrayList<EmojiBean> emojis = new ArrayList<EmojiBean>();
	/**
	 * These are the key lengths of the shortest and longest recorded occurrences; only the
	 * constructor sets them, and nothing in this class clears emojis.
	 */
	public int minKeyLength;
	public int maxKeyLength;

	public String convertInputText() {
		String displayedText = service.getFullText();
		if (TextUtils.isEmpty(displayedText)) {
			return "";
		}

		String convertedText = "";
		if (this.service.isQqInput) {
			convertedText = convertForQq(displayedText);
		} else if (this.service.isWechatInput) {
			convertedText = convertForWechat(displayedText);
		}

		return convertedText;
	}

	/**
	 * Finds each "/:" prefix and examines a window of at most 10 characters starting there, cut
	 * short at the next "/:". A window longer than 3 whose third character is ':' is matched
	 * against the primary keys; any other window is matched against the alternate keys. The first
	 * key in table order found anywhere in the window wins, so file order decides between
	 * overlapping keys.
	 */
	private String convertForWechat(String src) {
		boolean found = true;
		boolean prefixFound = false;
		int currentPos = 0;
		int nextPos = 0;
		String nextPosText = "";
		StringBuilder convertedText = new StringBuilder();

		while (nextPos != -1 && currentPos < src.length()) {
			nextPos = src.indexOf("/:", currentPos);
			if (nextPos != -1) {
				found = false;
				// Plain text before the prefix is copied, and currentPos moves to the prefix so
				// that the no-match branch skips exactly its two characters.
				if (nextPos - currentPos > 0) {
					String text = src.substring(currentPos, nextPos);
					convertedText.append(text);
					currentPos = nextPos;
				}
				nextPosText = src.substring(nextPos,
						nextPos
								+ (nextPos + 10 <= src.length() ? 10 : src
										.length() - nextPos));
				// The search starts at 1 so that the window's own prefix is not found again.
				int nextPrefix = nextPosText.indexOf("/:", 1);
				if (nextPrefix != -1)
					nextPosText = nextPosText.substring(0, nextPrefix);
				if (nextPosText.length() > 3 && nextPosText.charAt(2) == ':') {
					for (int i = 0; i < wechatKeys.size(); i++) {
						int currentStart = nextPosText.indexOf(wechatKeys
								.get(i));
						if (currentStart >= 0) {
							String subStr = null;
							// Characters between the prefix and a key found later in the window
							// are copied unchanged.
							if (currentStart > 0) {
								subStr = nextPosText.substring(0, currentStart);
								convertedText.append(subStr);
							}
							// Example with "hi/::)x" and a primary key "/::)": nextPos is 2 and
							// "hi" is copied; the window is "/::)x" and the key is found at 0, so
							// currentPos becomes 2+0+4=6 and its value is appended. The next
							// search finds no "/:", and "x" is appended after the loop.
							currentPos = nextPos + currentStart
									+ wechatKeys.get(i).length();
							convertedText.append(wechatValues.get(i));

							emojis.add(createBean(wechatKeys.get(i),
									wechatValues.get(i)));

							found = true;
							break;
						}
					}
				} else {
					for (int i = 0; i < wechatAltKeys.size(); i++) {
						int currentStart = nextPosText.indexOf(wechatAltKeys.get(i));
						if (currentStart >= 0) {
							String subStr = null;
							if (currentStart > 0) {
								subStr = nextPosText.substring(0, currentStart);
								convertedText.append(subStr);
							}
							currentPos = currentStart
									+ nextPos
									+ wechatAltKeys.get(i).length();
							convertedText.append(wechatAltValues.get(i));

							emojis.add(createBean(wechatAltKeys.get(i),
									wechatAltValues.get(i)));

							found = true;
							break;
						}
					}
				}
				// With no match, the "/:" is kept as text and scanning resumes just past it.
				if (!found) {
					convertedText.append("/:");
					currentPos += 2;
				} else {
					prefixFound = true;
				}
			}
		}// while
		// Text after the last consumed position is appended, whether or not a match occurred.
		if (currentPos < src.length())
			convertedText.append(src.substring(currentPos));

		return convertedText.toString();
	}

	/**
	 * Delegates to replaceQqCodes and keeps the source text if that returns null.
	 */
	private String convertForQq(String src) {
		StringBuilder result = new StringBuilder();
		String converted = replaceQqCodes(src.toString());

		if (converted != null) {
			result.append(converted);
		} else {
			result.append(src);
		}

		return result.toString();
	}

	/**
	 * Copies every character except the 0x14 marker. A marker and the code character after it
	 * become the emoji from the marker's table, and a bean keyed by marker plus code is recorded.
	 * If there is no table or no entry for the code, only the marker is dropped, and the code
	 * character is copied on the next pass.
	 */
	public String replaceQqCodes(String srcText) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < srcText.length(); i++) {
			char table = srcText.charAt(i);
			if (table != 0x14) {
				sb.append(srcText.charAt(i));
				continue;
			}
			// A 0x14 marker is expected to be followed by its code character; a last one is dropped.
			if (i + 1 == srcText.length())
				break;
			char gbcode = srcText.charAt(i + 1);
			SparseArray<String> emojies = emojiTables.get(table);
			if (emojies != null) {
				String emoji = emojies.get(gbcode);
				if (emoji != null) {
					sb.append(emoji);
					emojis.add(createBean("\u0014" + (char) gbcode, emoji));
					// the code character was consumed together with the marker
					i++;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Reads GBK lines of the form "hexcode,text": the first field is parsed as hexadecimal into
	 * the key, and lines with fewer than two fields are skipped. Any exception, including a
	 * malformed hex field, returns null for the whole table, and the constructor then stores
	 * nothing.
	 */
	private SparseArray<String> loadQqTable(int tableId) {
		try {
			SparseArray<String> table = new SparseArray<String>();
			InputStream istream = service.getResources().openRawResource(
					tableId);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					istream, "gbk"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] records = line.split(",");
				if (records.length > 1) {
					table.put(Integer.parseInt(records[0], 16), records[1]);
				}
			}
			istream.close();
			return table;
		} catch (Exception exception){
			return null;
		}
	}

	/**
	 * Reads GBK lines that hold a key, a tab and a value, and adds them to the two lists at
	 * matching indices. Exceptions are swallowed, so a failed read keeps whatever lines were added
	 * before the failure.
	 */
	private void loadWechatTable(int tableId, ArrayList<String> keys,
			ArrayList<String> values) {

		try{
		keys.clear();
		values.clear();

		InputStream istream = service.getResources().openRawResource(tableId);
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				istream, "gbk"));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] records = line.split("\t");
			if (records.length > 1) {
				keys.add(records[0]);
				values.add(records[1]);
			}
		}
		istream.close();
		}catch(Exception exception){}
	}

	/** Every emoji of the loaded tables: the code to type as key, its name as value. */
	public ArrayList<EmojiBean> getEmojiList() {
		ArrayList<EmojiBean> list = new ArrayList<EmojiBean>();
		SparseArray<String> std = emojiTables.get(20);
		// Standard-table entries come first, in ascending code order because SparseArray keeps its
		// keys sorted. Primary and then alternate WeChat entries follow in file order.
		for (int i = 0; std != null && i < std.size(); i++) {
			list.add(createBean("\u0014" + (char) std.keyAt(i), std.valueAt(i)));
		}
		for (int i = 0; i < wechatKeys.size(); i++) {
			list.add(createBean(wechatKeys.get(i), wechatValues.get(i)));
		}
		for (int i = 0; i < wechatAltKeys.size(); i++) {
			list.add(createBean(wechatAltKeys.get(i), wechatAltValues.get(i)));
		}
		return list;
	}

	private ArrayList<String> wechatKeys = new ArrayList<String>();
	private ArrayList<String> wechatValues = new ArrayList<String>();

	private ArrayList<String> wechatAltKeys = new ArrayList<String>();
	private ArrayList<String> wechatAltValues = new ArrayList<String>();

	/**
	 * Orders beans by ascending key length only. Equal lengths compare as 0, and because
	 * Collections.sort is stable, such beans keep their insertion order.
	 */
	public class EmojiBeanComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareByLength((EmojiBean) o1, (EmojiBean) o2);
		}

		public int compareByLength(EmojiBean a, EmojiBean b) {
			if (a.getEmojiKey().length() > b.getEmojiKey().length())
				return 1;
			else if (a.getEmojiKey().length() < b.getEmojiKey().length())
				return -1;
			else
				return 0;
		}
	}

}
