/*
 * Maps an input-mode pair to a newly created input handler. Each create call replaces that handler
 * class's static instance. The two braille types are matched by type alone, and any unmatched pair
 * falls back to the English full-keyboard handler.
 */
package com.wellelor.input;

import com.wellelor.superime.SuperIMEService;
import com.sohu.inputmethod.engine.IMEInterface;

public class InputHandlerFactory {

    private SuperIMEService service;

    public InputHandlerFactory(SuperIMEService service) {
        this.service = service;
    }

    /**
     * Pairs are checked in order; for example, English with PHONE gets the multi-tap
     * PhoneInputHandler, and English with QWERTY gets EnglishInputHandler.
     */
    public BaseInputHandler createHandler(int imeType,int imeBoard){
        if(imeType==IMEInterface.IME_TYPE_ENGLISH && imeBoard==IMEInterface.IME_KEYBOARD_PHONE){//英文9宫格
            return PhoneInputHandler.create(service);
        }else if(imeType==IMEInterface.IME_TYPE_ENGLISH && imeBoard==IMEInterface.IME_KEYBOARD_QWERTY){
            return  EnglishInputHandler.create(service);
        }else if(imeType==IMEInterface.IME_TYPE_PINYIN && imeBoard==IMEInterface.IME_KEYBOARD_QWERTY){
            return  QwertyInputHandler.create(service);
        }else if(imeType==IMEInterface.IME_TYPE_PINYIN && imeBoard==IMEInterface.IME_KEYBOARD_PHONE){
            return  PinyinInputHandler.create(service);
        }else  if(imeType==IMEInterface.IME_TYPE_BIHUA && imeBoard==IMEInterface.IME_KEYBOARD_PHONE){
           // The only BIHUA pair handled is the phone board; BIHUA on QWERTY reaches the fallback
           // below.
           return  ClearInputHandler.create(service);
        }
        else if(imeType == IMEInterface.IME_TYPE_QWERTY_BRAILE){
        	return BrailleInputHandler.create(service);
        }
        else if(imeType == IMEInterface.IME_TYPE_HALF_BRAILE){
        	return HalfBrailleInputHandler.create(service);
        }
        // Also used for numberPadMode or any other unknown type.
        return  EnglishInputHandler.create(service);
    }
}
