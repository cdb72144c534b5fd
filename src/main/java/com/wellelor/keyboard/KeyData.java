/*
 * Describes a single soft-keyboard key: its type number decides how createDrawable paints it and
 * which branch of keyLabel names it, while keyCode identifies the key. The static factories set
 * the type and key code together, using the constructor that fills the matching text or icon
 * fields. Types 0, 100 and 103 use oneText, types 1, 3 and 101 use the upText/downText pair, and
 * types 2 and 102 use an icon. keyLabel and enterActionLabel read global state from InputState,
 * ImeModeManager, HalfBrailleInputHandler and the service, so their results depend on the current
 * input mode.
 */
package com.wellelor.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.wellelor.candidate.CandidateItem;
import com.wellelor.candidate.KeyLabelPainter;
import com.wellelor.candidate.Renderable;
import com.wellelor.input.HalfBrailleInputHandler;
import com.wellelor.input.ImeModeManager;
import com.wellelor.input.InputState;
import com.wellelor.superime.MyApplication;
import com.wellelor.superime.SuperIMEService;
import com.sohu.inputmethod.engine.IMEInterface;

public class KeyData {
	private int type;
	private int keyCode;
	private int icon;
	private String upText;
	private String downText;
	private String oneText;
	/**
	 * Text size for the single-text items built by createDrawable.
	 */
	private final int textSize = 25;
	private final int smallTextSize = 22;
	private final int iconSize = 30;
	/**
	 * Position of the next character nextChar returns within downText followed by upText;
	 * resetCharIndex moves it back to the start.
	 */
	private int charIndex=0;
	public String label; 
	
	public KeyData() {
		super();
	}

	public KeyData(int type, int icon) {

		this.icon = icon;
		this.type = type;

	}

	private KeyData(int type, String text) {

		this.type = type;
		this.oneText = text;
	}

	public KeyData(int type, String upText, String downText) {
		this.upText = upText;
		this.downText = downText;
		this.type = type;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getUpText() {
		return upText;
	}

	public String getDownText() {
		return downText;
	}

	public String getOneText() {
		return oneText;
	}

	public void setOneText(String oneText) {
		this.oneText = oneText;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Renderable createDrawable(Context ctx,Rect rect) {
		Renderable cd = null;
		// Any type outside the listed ones leaves cd null, so the method returns null.
		if (type == 2||type == 102)
			cd = CandidateItem.createImageItem(ctx, icon, rect.left, rect.top,
					rect.right, rect.bottom);
		else if (type == 100||type == 0 || type == 103)
			cd = CandidateItem.createTextItem(ctx, oneText, rect.left,
					rect.top, rect.right, rect.bottom,
					textSize);
		else if (type == 1||type == 3||type==101)
			cd = new KeyLabelPainter(upText, downText, rect.left, rect.top,
					rect.right, rect.bottom,
					 MyApplication.textSizeBig,
					 MyApplication.textSizeBig);
		return cd;
	}
	/**
	 * Cycles through downText followed by upText. Null parts are joined as the string "null", and
	 * an empty result throws. In non-Chinese mode, 'a' to 'z' are shifted down by 32, so 'a' (97)
	 * becomes 'A' (65) and other characters stay unchanged.
	 */
	public char nextChar(boolean isChinese) {
		String textToLoop = downText + upText;
		int ch = textToLoop.charAt(charIndex);
		// Example: downText "ab" and upText "c" give "abc", so successive calls return a, b, c and
		// then a again as the index runs 0, 1, 2, 0.
		charIndex = (charIndex + 1) % textToLoop.length();
		if (!isChinese && (ch >= 'a' && ch <= 'z'))
			return (char) (ch - ('a' - 'A'));
		return (char)ch;
	}
	public void resetCharIndex(){
		charIndex = 0;
	}
	/**
	 * 该text作为输入和标注
	 */
	public static	KeyData	keyForText(String text, int code) {
		// Type 0 renders oneText as a text item, and keyLabel reads that same text.
		KeyData kd = new KeyData(0, text);
		kd.setKeyCode(code);
		return kd;
	}
	public static	KeyData	keyForTextType(String text, int code, int type) {
		KeyData kd = new KeyData(type, text);
		kd.setKeyCode(code);
		return kd;
	}
	public static	KeyData	keyForTextLabel(String text, int code,  int type,String label) {
		KeyData keyData = keyForTextType(text, code, type);
		keyData.setLabel(label );
		return keyData;
	}
	/**
	 * 以标注形式显示
	 */
	public static	KeyData	keyForUpDown(String up, String down, int code) {
		// Type 1 renders both texts, but keyLabel reports only downText for it.
		KeyData kd = new KeyData(1, up, down);
		kd.setKeyCode(code);
		return kd;
	}
	public static	KeyData	keyForUpDownType(String up, String down, int code,  int type) {
		KeyData kd = new KeyData(type, up, down);
		kd.setKeyCode(code);
		return kd;
	} 

	public static	KeyData	keyForCode(int icon, int code) {
		// Type 2 renders the icon resource as an image item.
		KeyData kd = new KeyData(2, icon);
		kd.setKeyCode(code);
		return kd;
	}
	public static	KeyData	keyForCodeType(int icon, int code,  int type) {
		KeyData kd = new KeyData(type, icon);
		kd.setKeyCode(code);
		return kd;
	}
	public static	KeyData	keyForCodeLabel(int icon, int code,  int type,String label) {
		KeyData keyData = keyForCodeType(icon, code, type);
		keyData.setLabel(label);
		return keyData;
	}
	@Override
	public String toString() {
		return "KeyData [type=" + type + ", keyCode=" + keyCode + ", icon="
				+ icon + ", upText=" + upText + ", downText=" + downText
				+ ", oneText=" + oneText + "]";
	}
	public boolean isStandardType() {
		// True only for types 100, 101 and 102.
		return type < 103
				&& type >= 100;
		
	}
	public static	String	enterKeyLabel(SuperIMEService superIMEService, KeyData kd) {
		// Only the enter key code gets an action-based label; every other key, including null, is
		// labelled "回车".
		return (kd!=null && kd.getKeyCode()==KeyEvent.KEYCODE_ENTER) ? enterActionLabel(superIMEService) : "回车";
	}
	public static	String	enterActionLabel(SuperIMEService service) {
		String label = "回车";
		// English composing is checked first, so it overrides any editor action.
		if(service.candidatesView.isEnglishComposing()){
			return "提交英文";
		}
		// Masking with IME_MASK_ACTION removes the flag bits in imeOptions so only the action
		// value is compared; actions without a case, such as IME_ACTION_NONE, keep "回车".
		switch(service.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION){
			case EditorInfo.IME_ACTION_GO: 
				label = "前往"; 
				break;
			case EditorInfo.IME_ACTION_SEARCH: 
				label = "搜索";
				break;
			case EditorInfo.IME_ACTION_SEND: 
				label = "发送";
				break;
			case EditorInfo.IME_ACTION_NEXT:
				label = "下一项"; 				
				break;
			case EditorInfo.IME_ACTION_DONE:
				label = "完成"; 				
				break;
			default : 
				break;
		}
		return label;
	}
	/**
	 * 获取按键标注
	 */
	public static String	keyLabel(SuperIMEService service, KeyData kd) {
		String label = "";
		// The checks run in order: an explicit label wins over everything, then specific key
		// codes, then the key type, and "未定义" is the fallback for any unlisted type.
		if (kd == null) {
			return null;
		} else if (!TextUtils.isEmpty(kd.label)) {
			return kd.label;
		} else if (kd.getKeyCode() == 1003) {
			
			// Capitalisation state from InputState: 1 gives "大写锁定", 0 gives "大写", 2 gives "小写",
			// and any other value returns the empty label.
			int s = InputState.getInstance().state;
			if(s == 1)
				label = "大写锁定";
			else if(s == 0){
				label =  "大写";
			}
			else if(s==2)
				label = "小写";
			return label;
		} else if (kd.getKeyCode() == 1001) {
			return "数字键盘";
		} else if (kd.getKeyCode() == 1006) {
			return "英文联想";
		} else if (kd.getKeyCode() == 1004) {
			return "表情";
		} else if (kd.getKeyCode() == KeyEvent.KEYCODE_DEL&&kd.getType()==102) {
			return "删除";
		} else if (kd.getKeyCode() == KeyEvent.KEYCODE_ENTER&&kd.getType()==102) {
			return enterKeyLabel(service,kd);
		} else if (kd.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
			return "空格";
		} else if (kd.getKeyCode() == 1002) {

			// The 1002 key is named after the mode it switches to: English mode gives "中文", the
			// listed Chinese and braille modes give "英文", and other modes return an empty string.
			switch (ImeModeManager.imeType) {
				case IMEInterface.IME_TYPE_ENGLISH:
					return "中文";
				case IMEInterface.IME_TYPE_PINYIN:
				case IMEInterface.IME_TYPE_BIHUA:
				case IMEInterface.IME_TYPE_QWERTY_BRAILE:
				case IMEInterface.IME_TYPE_HALF_BRAILE:
					return "英文";
				default:
					return label;
			}
		} else if (kd.getKeyCode() == 1000) {
			return "符号";
		}
		// Type 3 reports upText, unlike type 1, which reports downText.
		if (kd.type == 3) {
			return	kd.getUpText();
		} else if (kd.type == 0) {
			StringBuffer sb;
			String result = kd.getOneText();
			// Type 0 keys need a non-null oneText, because equals is called on it. The three
			// punctuation names return before any mode-specific dot naming.
			if (kd.getOneText().equals("-")) {
				return "减号";
			} else if (kd.getOneText().equals("[")) {
				return "左中括号";
			}
			else if (kd.getOneText().equals("]")) {
				return "右中括号";
			}
			// Mode 108 names dots 1 to 3 or 4 to 6 according to which side
			// HalfBrailleInputHandler.isLeft says is active. Key codes 49 to 55 map to single dots
			// and dot combinations; other codes keep their text.
			if (ImeModeManager.imeType == IMEInterface.IME_TYPE_HALF_BRAILE &&ImeModeManager.switching ==false) {
				sb = new StringBuffer();
				if (HalfBrailleInputHandler.isLeft) {
					if (kd.getKeyCode() == 49)
						sb.append("一点");
					else if (kd.getKeyCode() == 50)
						sb.append("二点");
					else if (kd.getKeyCode() == 51)
						sb.append("三点");
					else if (kd.getKeyCode() == 52)
						sb.append("一二点");
					else if (kd.getKeyCode() == 53)
						sb.append("一三点");
					else if (kd.getKeyCode() == 54)
						sb.append("二三点");
					else if (kd.getKeyCode() == 55)
						sb.append("一二三点");
					else
						sb.append(result);
				} else {
					if (kd.getKeyCode() == 49)
						sb.append("四点");
					else if (kd.getKeyCode() == 50)
						sb.append("五点");
					else if (kd.getKeyCode() == 51)
						sb.append("六点");
					else if (kd.getKeyCode() == 52)
						sb.append("四五点");
					else if (kd.getKeyCode() == 53)
						sb.append("四六点");
					else if (kd.getKeyCode() == 54)
						sb.append("五六点");
					else if (kd.getKeyCode() == 55)
						sb.append("四五六点");
					else
						sb.append(result);
				}
				result = sb.toString();
			}
			// In QWERTY braille mode, codes 49 to 54 each name one dot, one through six, on either
			// side; 55 and other codes keep their text. Both mode branches replace result only
			// while ImeModeManager.switching is false.
			if (ImeModeManager.imeType == IMEInterface.IME_TYPE_QWERTY_BRAILE &&ImeModeManager.switching ==false) {
				sb = new StringBuffer();
				if (kd.getKeyCode() == 49)
					sb.append("一点");
				else if (kd.getKeyCode() == 50)
					sb.append("二点");
				else if (kd.getKeyCode() == 51)
					sb.append("三点");
				else if (kd.getKeyCode() == 52)
					sb.append("四点");
				else if (kd.getKeyCode() == 53)
					sb.append("五点");
				else if (kd.getKeyCode() == 54)
					sb.append("六点");
				else
					sb.append(result);
				result = sb.toString();
			}
			return result;
		} else if (kd.type == 1) {
			return kd.getDownText();
		} else if (kd.type == 103) {
			return kd.getOneText();
		}
		return "未定义";
	}
}
