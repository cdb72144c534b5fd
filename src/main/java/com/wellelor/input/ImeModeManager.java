package com.wellelor.input;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.wellelor.keyboard.KeyboardLayout;
import com.wellelor.keyboard2.KeyboardLayouts;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;
import com.sohu.inputmethod.engine.IMEInterface;

public class ImeModeManager {
    private static ImeModeManager instance;
    public static int delayMs = 1000;
    /**
     * Current type and board, set only when applyMode runs after the delay.
     */
    public static int imeType = 0;
    public static int imeBoard = 0;

    /**
     * Type and board to return to from English; English modes never overwrite them.
     */
    public static int savedType = 2;//上次的非英文输入类型
    public static int savedBoard = 2;//2全键,1九宫格
    
    /**
     * Last board used for Chinese and for English, taken back by switchBoard.
     */
    public static int chineseBoard = 2;
    public static int englishBoard = 2;

    /**
     * Association flags saved when the number pad opens, restored when it closes.
     */
    public static boolean savedFlagH = false;
    public static boolean savedFlagG = false;

    public static boolean switching = false;

    public SuperIMEService service;
    
    private ModeListener listener;


    private ImeModeManager(SuperIMEService service) {
        this.service = service;
    }

    public static ImeModeManager create(SuperIMEService service) {
        instance = new ImeModeManager(service);
        return instance;
    }
    public static ImeModeManager getOrCreate(SuperIMEService service) {
    	if(instance == null)
        	instance = new ImeModeManager(service);
        return instance;
    }

    /**
     * Saves the mode, speaks its name, then applies it after 300 ms; a newer call within that time
     * cancels the pending one, so only the last takes effect.
     */
    public void setMode(int imeType, int imeBoard) {
    	
    	if(service.keyboardView != null && listener == null){
    		setListener(service.keyboardView);
    	}
        SharedPreferences.Editor edit = service.preferences.edit();
        edit.putInt("ime_type", imeType);
        edit.putInt("ime_board", imeBoard);
        edit.commit();
        switching = false;

        if (imeType == 1 && imeBoard == 1) {
            if(SuperIMEService.chineseMode){
                SpeechHelper.speakText(service, "英文小写", 0);
            }else {
                SpeechHelper.speakText(service, service.getString(R.string.english_phone), 0);
            }
        } else if (imeType == 1 && imeBoard == 2) {
            SpeechHelper.speakText(service, service.getString(R.string.english_qwe), 0);
        } else if (imeType == 2 && imeBoard == 1) {
            SpeechHelper.speakText(service, service.getString(R.string.chinese_phone), 0);
        } else if (imeType == 2 && imeBoard == 2) {
            SpeechHelper.speakText(service, service.getString(R.string.chinese_qwe), 0);
        } else if (imeType == 3 && imeBoard == 1) {
            SpeechHelper.speakText(service, service.getString(R.string.bihua), 0);
        }
        else if(imeType == 107) {
            SpeechHelper.speakText(service, service.getString(R.string.qwerty_braile), 0);
        }
        else if(imeType == 108){
            SpeechHelper.speakText(service, service.getString(R.string.half_braile), 0);
        }

        // Only one delayed apply may be pending.
        if (handler.hasMessages(0)) handler.removeMessages(0);
        Message msg = new Message();
        msg.arg1 = imeType;
        msg.arg2 = imeBoard;
        msg.what = 0;
        handler.sendMessageDelayed(msg, 300);


    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            applyMode(message.arg1, message.arg2);
            super.handleMessage(message);
        }
    };

    /**
     * Resets the engine and sets its mode, builds the keyboard, notifies the listener, then
     * records the current type and board.
     */
    private void applyMode(int imeType, int imeBoard) {
        IMEInterface instance = IMEInterface.getInstance(service);
        instance.reset();
        instance.setHardHBEnable(false);
        // Braille types 107 and 108 have no engine mode of their own and use mode (2, 2).
        if(imeType != 107 && imeType != 108){
        	instance.setMode(IMEInterface.makeIMEMode(imeBoard, imeType));
        }
        else{
        	instance.setMode(IMEInterface.makeIMEMode(2, 2));
        }
        instance.saveUserDict();
        KeyboardLayout keyboard = null;
        if (imeType == 1 && imeBoard == 1) {
            instance.setParameter(3, -1);
            instance.setParameter(8, 0);//关闭联想
            keyboard = KeyboardLayouts.getInstance(service).
                    buildAlphabetLayout();
            englishBoard = 1;
        } else if (imeType == 1 && imeBoard == 2) {
            instance.setParameter(8, 0);//关闭联想
            keyboard = KeyboardLayouts.getInstance(service).buildQwertyLayout();
            englishBoard = 2;
        } else if (imeType == 2 && imeBoard == 1) {
            keyboard = KeyboardLayouts.getInstance(service).buildEmojiLayout();
            chineseBoard = 1;
            
            if(service.twoPinyinEnabled){
                applyHardware(1);
            }
        } else if (imeType == 2 && imeBoard == 2) {
        	keyboard = KeyboardLayouts.getInstance(service).buildQwertyPunctLayout();
        	chineseBoard = 2;
            if(service.twoPinyinEnabled){
            	applyHardware(2);
            }

        } else if(imeType == 3 && imeBoard == 1){
            keyboard = KeyboardLayouts.getInstance(service).buildStrokeLayout();

        }
        else if(imeType == 107 ){
        	keyboard = KeyboardLayouts.getInstance(service).buildSplitLayout();
            applyHardware(2);
        }
        else if(imeType == 108 ){
        	keyboard = KeyboardLayouts.getInstance(service).buildHalfLayout(true);
            applyHardware(2);
        }
        if (listener != null && keyboard != null) {
            listener.onModeChanged(keyboard, imeType, imeBoard);
        }
        if (imeType != 1) {//英文模式不记录为上次的模式
            savedType = imeType;
            savedBoard = imeBoard;
        }
        // The static fields are assigned only after the keyboard change, so setMode calls up to
        // this point still see the old mode.
        this.imeType = imeType;
        this.imeBoard = imeBoard;


        refreshView();
    }

    public void refreshView() {
        int index = service.candidatesView.modeBar.indexOf(imeType, imeBoard);
        service.candidatesView.modeBar.select(index);
        service.candidatesView.invalidate();
    }

    /**
     * true shows the number pad and turns associations off, keeping their old values; false
     * restores them and reapplies the current mode.
     */
    public void toggleNumberMode(boolean isWasc) {

    	if(service.keyboardView != null && listener == null){
    		setListener(service.keyboardView);
    	}

        if (isWasc) {
            SpeechHelper.speakText(service, service.getString(R.string.number), 0);
            if (service.candidatesView.hasCandidates()) {
                service.candidatesView.setCandidates(null, "");
            }
            KeyboardLayout keyboard = KeyboardLayouts.getInstance(service).buildNumpadLayout();

            if (listener != null && keyboard != null) {
                // delayMs is passed as both type and board of the number pad.
                listener.onModeChanged(keyboard, delayMs, delayMs);
            }

            savedFlagH = service.englishAssociation;
            if(service.englishAssociation){
                service.englishAssociation = !service.englishAssociation;
            }

            savedFlagG = service.chineseAssociation;
            if(service.chineseAssociation){
                service.chineseAssociation = !service.chineseAssociation;
            }

        } else {
            service.englishAssociation = savedFlagH;
            service.chineseAssociation = savedFlagG;
            setMode(imeType, imeBoard);
        }
        switching = isWasc;

    }


    public void setBoard(int board) {
        setMode(imeType, board);
    }

    /**
     * @param type 1 英文，2 中文
     */
    public void switchBoard(int type) {
        if (type == 1) {
            setMode(type, englishBoard);
        } else if (type == 2) {
            setMode(type, chineseBoard);
        }
    }

    /**
     * Toggles English and the saved non-English mode; both braille types go to English full
     * keyboard.
     */
    public void restoreLast() {
        if (imeType == 1) {
            setMode(savedType, savedBoard);
        } else if (imeType == 2
                || imeType == 3) {
            setMode(1, englishBoard);
        }
        else if(imeType == 107){
            setMode(1, 2);
        }
        else if(imeType == 108){
        	setMode(1, 2);
        }
    }

    public void setListener(ModeListener listener) {
        this.listener = listener;
    }
    /**
     * 切换引擎的组字方式
     */
    private void applyHardware(int type){
        IMEInterface instance = IMEInterface.getInstance(service);
        instance.reset();
        instance.setHardHBEnable(false);
        int fullMode = type == 2 ? IMEInterface.makeIMEMode(4, 2) : 0;
        instance.setMode(type == 1 ? IMEInterface.makeIMEMode(5, 2) : fullMode);
        instance.saveUserDict();
        instance.setDoubleInputScheme(2);
    }

    public interface ModeListener {
        void onModeChanged(KeyboardLayout keyboard, int type, int board);
    }


}
