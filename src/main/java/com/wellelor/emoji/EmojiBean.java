/*
 * Holds one emoji pairing: the code text that is typed, as the key, and the emoji text it is
 * converted into, as the value.
 */
package com.wellelor.emoji;

public class EmojiBean {

	/** 表情文字 */
	private String emojiValue;
	/** 表情组合KEY */
	private String emojiKey;

	public void setEmojiValue(String emojiValue) {
		this.emojiValue = emojiValue;
	}

	public String getEmojiValue() {
		return emojiValue;
	}

	public String getEmojiKey() {
		return emojiKey;
	}

	public void setEmojiKey(String emojiKey) {
		this.emojiKey = emojiKey;
	}

	@Override
	public String toString() {
		return "EmojiBean [emojiKey=" + emojiKey + ", emojiValue=" + emojiValue
				+ "]";
	}

}
