package com.wellelor.input;

import com.wellelor.superime.SuperIMEService;

public class InputHandlerFactory {

    private SuperIMEService service;

    public InputHandlerFactory(SuperIMEService service) {
        this.service = service;
    }

    /**
     * Maps type and board to a handler; each call builds a new instance. 107 and 108 ignore the
     * board, and any other pair falls back to the English handler.
     */
    public BaseInputHandler createHandler(int imeType,int imeBoard){
        if(imeType==1 && imeBoard==1){//英文9宫格
            return PhoneInputHandler.create(service);
        }else if(imeType==1 && imeBoard==2){
            return  EnglishInputHandler.create(service);
        }else if(imeType==2 && imeBoard==2){
            return  QwertyInputHandler.create(service);
        }else if(imeType==2 && imeBoard==1){
            return  PinyinInputHandler.create(service);
        }else  if(imeType==3 && imeBoard==1){
           return  ClearInputHandler.create(service);
        }
        else if(imeType == 107){
        	return BrailleInputHandler.create(service);
        }
        else if(imeType == 108){
        	return HalfBrailleInputHandler.create(service);
        }
        return  EnglishInputHandler.create(service);
    }
}
