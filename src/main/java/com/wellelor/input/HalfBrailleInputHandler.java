/*
 * Handles braille input on a half keyboard that alternates between its left and right halves. Dot
 * keys '1'..'7' append their text to the inherited brailleBuffer, refresh the candidates and flip
 * the half. Key 2000 appends a ';' cell boundary when the right half is shown, or refreshes the
 * candidates on the left half, and then also flips. Space and candidate selection bring the layout
 * back to the left half. deleteChar removes the last braille cell, and any other key commits its
 * text and speaks it.
 */
package com.wellelor.input;

import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.wellelor.g.log.AppLogger;
import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.SuperIMEService;

public class HalfBrailleInputHandler extends BrailleInputHandler {
	public static HalfBrailleInputHandler instance;
	/**
	 * Static, so every instance and the keyboard view share a single half setting; it is changed
	 * only through setLeftHalf.
	 */
	public static Boolean isLeft = true;
	KeyData lastEvent = null;
	public HalfBrailleInputHandler(SuperIMEService service) {
		super(service);
	}
	
	public static BrailleInputHandler create(SuperIMEService service) {
		instance = new HalfBrailleInputHandler(service);
		return instance;
	}
	
	
	
	@Override
	public void processKey(KeyData data) {
		if(data.getKeyCode() >= '1' && data.getKeyCode() <= '7'){
			AppLogger.debug(this, "handleInput 1 " + data.getKeyCode()+" isLeftBoolean = "+isLeft);
			brailleBuffer.append(data.getOneText());
			if(isLeft){
				lastEvent = data;
			}
			refreshBrailleCandidates();
        	// Passing the current value flips it, because setLeftHalf stores the negation; for
        	// example, true becomes false and the right-half layout is shown.
        	setLeftHalf(isLeft);
		} else if( data.getKeyCode() == 2000 ) {
			// 2000：组合键
			if(!isLeft){
				// The ';' marks the end of a cell, and deleteChar treats it as a boundary.
				brailleBuffer.append(';');
			} else {
				refreshBrailleCandidates();
			}
			setLeftHalf(isLeft);
		}
		else {
			String text = data.getOneText();
			if (text != null && !TextUtils.isEmpty(text)) {
				service.getCurrentInputConnection().commitText(text, 1);
				SpeechHelper.speakText(service, text, TextToSpeech.QUEUE_FLUSH);
			}
		}	
	}

	@Override
    public void handleSpace(int keyCode) {
    	// On the right half, setLeftHalf(false) makes isLeft true again, so space always leaves
    	// the left half showing.
    	if (!isLeft) {
    		setLeftHalf(isLeft);
		}
    	super.handleSpace(keyCode);
    }
	
	@Override
	public void deleteChar() {
		// With nothing to delete, the pending keys are cleared and the candidate list is emptied
		// instead.
		if(brailleBuffer == null || brailleBuffer.length() == 0){
			if (service.candidatesView != null) {
				pendingKeys.clear();
				service.candidatesView.setCandidates(null, getComposingText().toString());
			}
			return;
		}
		// The scan walks back while the dots keep rising. For "1214" it stops at index 2, because
		// '2' > '1', and deletes "14", leaving "12". For "12;" the trailing ';' is skipped, since
		// it is the last character, and the scan reaches index 0, so the whole buffer is deleted.
		int len = brailleBuffer.length();
		int index = len - 1;
		int cellStart = 0;
		// 向前查找最后一个点字单元的起始位置（点序递增）
		while(index > -1){
			if(index != 0){
				char ch = brailleBuffer.charAt(index);
				char prevChar = brailleBuffer.charAt(index - 1);
				if(ch == ';' && index != (len - 1)){
					cellStart = index + 1;
					break;
				}
				if(prevChar <= ch){
					index--;
					continue;
				}
			}
			cellStart = index;
			break;
		}
		if(cellStart < len)
			brailleBuffer.delete(cellStart, len);
		AppLogger.error(this, "after delete "+brailleBuffer);
		// An emptied buffer gets the same reset as the empty case above; otherwise the candidates
		// are rebuilt from what remains.
		if(brailleBuffer.length() == 0){
			if (service.candidatesView != null) {
				pendingKeys.clear();
				service.candidatesView.setCandidates(null, getComposingText().toString());
			}
		} else{
			refreshBrailleCandidates();
		}
	}

	@Override
	public void selectCandidate(int index) {
		super.selectCandidate(index);
		 // After a pick made on the right half, the layout flips back to the left half.
		 if (!isLeft) {
	        	setLeftHalf(isLeft);
			}

	}
	
	public void setLeftHalf(Boolean isLeftHalf){
    	AppLogger.error(this, "isLeftHalf "+isLeftHalf);
		// The parameter is negated: setLeftHalf(x) sets isLeft to !x.
		isLeft = !isLeftHalf;
		service.keyboardView.showHalfLayout(isLeft);
	}
	
	
}
