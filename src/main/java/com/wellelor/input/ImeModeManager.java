/*
 * Switches the engine and the keyboard between input modes, each made of a type and a board.
 * setMode saves the pair to preferences, speaks the mode name and posts a message 300 ms later;
 * the Handler then runs applyMode. applyMode resets and configures IMEInterface, builds the
 * matching layout, notifies the ModeListener, remembers per-language boards and the last
 * non-English mode, then updates the static imeType and imeBoard and the mode bar. The static
 * fields are shared state that the input handlers read, and restoreLast and switchBoard use the
 * remembered values to move between English and the other modes.
 */
package com.wellelor.input;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import com.wellelor.keyboard.KeyboardLayout;
import com.wellelor.keyboard2.KeyboardLayouts;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;
import com.sohu.inputmethod.engine.IMEInterface;

public class ImeModeManager {
    /**
     * create always replaces this instance, while getOrCreate builds one only when none exists
     * yet.
     */
    private static ImeModeManager instance;
    public static int numberPadMode = 1000;
    /**
     * imeType and imeBoard change only inside applyMode, so for 300 ms after setMode they still
     * hold the previous mode.
     */
    public static int imeType = 0;
    public static int imeBoard = 0;

    /**
     * Written only by applyMode for non-English types, so restoreLast from English returns to the
     * last of those types.
     */
    public static int savedType = IMEInterface.IME_TYPE_PINYIN;//上次的非英文输入类型
    public static int savedBoard = IMEInterface.IME_KEYBOARD_QWERTY;//2全键,1九宫格
    
    /**
     * chineseBoard and englishBoard remember the last board used per language, for switchBoard and
     * restoreLast.
     */
    public static int chineseBoard = IMEInterface.IME_KEYBOARD_QWERTY;
    public static int englishBoard = IMEInterface.IME_KEYBOARD_QWERTY;

    public static boolean savedEnglishAssociation = false;
    public static boolean savedChineseAssociation = false;

    /**
     * True after toggleNumberMode(true), and reset to false by setMode or by
     * toggleNumberMode(false).
     */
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

    public void setMode(int imeType, int imeBoard) {
    	
    	// The keyboard view becomes the listener lazily, the first time a mode is set while no
    	// listener is attached.
    	if(service.keyboardView != null && listener == null){
    		setListener(service.keyboardView);
    	}
        SharedPreferences.Editor edit = service.preferences.edit();
        edit.putInt("ime_type", imeType);
        edit.putInt("ime_board", imeBoard);
        // commit writes the preferences synchronously before the announcement.
        edit.commit();
        switching = false;

        // Pairs not listed, such as BIHUA with QWERTY, are applied silently; both braille types
        // are announced whatever the board.
        if (imeType == IMEInterface.IME_TYPE_ENGLISH && imeBoard == IMEInterface.IME_KEYBOARD_PHONE) {
            if(SuperIMEService.chineseMode){
                SpeechHelper.speakText(service, "英文小写", TextToSpeech.QUEUE_FLUSH);
            }else {
                SpeechHelper.speakText(service, service.getString(R.string.english_phone), TextToSpeech.QUEUE_FLUSH);
            }
        } else if (imeType == IMEInterface.IME_TYPE_ENGLISH && imeBoard == IMEInterface.IME_KEYBOARD_QWERTY) {
            SpeechHelper.speakText(service, service.getString(R.string.english_qwe), TextToSpeech.QUEUE_FLUSH);
        } else if (imeType == IMEInterface.IME_TYPE_PINYIN && imeBoard == IMEInterface.IME_KEYBOARD_PHONE) {
            SpeechHelper.speakText(service, service.getString(R.string.chinese_phone), TextToSpeech.QUEUE_FLUSH);
        } else if (imeType == IMEInterface.IME_TYPE_PINYIN && imeBoard == IMEInterface.IME_KEYBOARD_QWERTY) {
            SpeechHelper.speakText(service, service.getString(R.string.chinese_qwe), TextToSpeech.QUEUE_FLUSH);
        } else if (imeType == IMEInterface.IME_TYPE_BIHUA && imeBoard == IMEInterface.IME_KEYBOARD_PHONE) {
            SpeechHelper.speakText(service, service.getString(R.string.bihua), TextToSpeech.QUEUE_FLUSH);
        }
        else if(imeType == IMEInterface.IME_TYPE_QWERTY_BRAILE) {
            SpeechHelper.speakText(service, service.getString(R.string.qwerty_braile), TextToSpeech.QUEUE_FLUSH);
        }
        else if(imeType == IMEInterface.IME_TYPE_HALF_BRAILE){
            SpeechHelper.speakText(service, service.getString(R.string.half_braile), TextToSpeech.QUEUE_FLUSH);
        }

        // Cancelling a pending switch makes rapid calls apply only the last one: two setMode calls
        // within 300 ms run applyMode once, with the second pair.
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
            // arg1 carries the type and arg2 the board, as packed by setMode.
            applyMode(message.arg1, message.arg2);
            super.handleMessage(message);
        }
    };

    private void applyMode(int imeType, int imeBoard) {
        IMEInterface instance = IMEInterface.getInstance(service);
        instance.reset();
        instance.setHardHBEnable(false);
        // The engine is never given a braille type; it is set to pinyin QWERTY here, and
        // applyHardware below then switches it to the SP QWERTY mode.
        if(imeType != IMEInterface.IME_TYPE_QWERTY_BRAILE && imeType != IMEInterface.IME_TYPE_HALF_BRAILE){
        	instance.setMode(IMEInterface.makeIMEMode(imeBoard, imeType));
        }
        else{
        	instance.setMode(IMEInterface.makeIMEMode(IMEInterface.IME_KEYBOARD_QWERTY, IMEInterface.IME_TYPE_PINYIN));
        }
        instance.saveUserDict();
        KeyboardLayout keyboard = null;
        if (imeType == IMEInterface.IME_TYPE_ENGLISH && imeBoard == IMEInterface.IME_KEYBOARD_PHONE) {
            instance.setParameter(IMEInterface.IME_PARAM_PREDICTION, IMEInterface.IME_PREDICTION_UNLIMITED);
            instance.setParameter(8, 0);//关闭联想
            keyboard = KeyboardLayouts.getInstance(service).
                    buildAlphabetLayout();
            englishBoard = IMEInterface.IME_KEYBOARD_PHONE;
        } else if (imeType == IMEInterface.IME_TYPE_ENGLISH && imeBoard == IMEInterface.IME_KEYBOARD_QWERTY) {
            instance.setParameter(8, 0);//关闭联想
            keyboard = KeyboardLayouts.getInstance(service).buildQwertyLayout();
            englishBoard = IMEInterface.IME_KEYBOARD_QWERTY;
        } else if (imeType == IMEInterface.IME_TYPE_PINYIN && imeBoard == IMEInterface.IME_KEYBOARD_PHONE) {
            keyboard = KeyboardLayouts.getInstance(service).buildEmojiLayout();
            chineseBoard = IMEInterface.IME_KEYBOARD_PHONE;
            
            // With two-pinyin enabled, applyHardware runs a second reset and setMode, so the SP
            // board replaces the mode set above.
            if(service.twoPinyinEnabled){
                applyHardware(IMEInterface.IME_KEYBOARD_PHONE);
            }
        } else if (imeType == IMEInterface.IME_TYPE_PINYIN && imeBoard == IMEInterface.IME_KEYBOARD_QWERTY) {
        	keyboard = KeyboardLayouts.getInstance(service).buildQwertyPunctLayout();
        	chineseBoard = IMEInterface.IME_KEYBOARD_QWERTY;
            if(service.twoPinyinEnabled){
            	applyHardware(IMEInterface.IME_KEYBOARD_QWERTY);
            }

        } else if(imeType == IMEInterface.IME_TYPE_BIHUA && imeBoard == IMEInterface.IME_KEYBOARD_PHONE){
            keyboard = KeyboardLayouts.getInstance(service).buildStrokeLayout();

        }
        else if(imeType == IMEInterface.IME_TYPE_QWERTY_BRAILE ){
        	keyboard = KeyboardLayouts.getInstance(service).buildSplitLayout();
            applyHardware(IMEInterface.IME_KEYBOARD_QWERTY);
        }
        else if(imeType == IMEInterface.IME_TYPE_HALF_BRAILE ){
        	keyboard = KeyboardLayouts.getInstance(service).buildHalfLayout(true);
            applyHardware(IMEInterface.IME_KEYBOARD_QWERTY);
        }
        // For unmatched pairs keyboard stays null and no listener is told, yet the pair is still
        // saved below.
        if (listener != null && keyboard != null) {
            listener.onModeChanged(keyboard, imeType, imeBoard);
        }
        if (imeType != IMEInterface.IME_TYPE_ENGLISH) {//英文模式不记录为上次的模式
            savedType = imeType;
            savedBoard = imeBoard;
        }
        // The listener runs before these are updated, so inside onModeChanged the static fields
        // still hold the previous mode.
        this.imeType = imeType;
        this.imeBoard = imeBoard;


        refreshView();
    }

    public void refreshView() {
        // Requires candidatesView to be non-null; the mode-bar entry matching the current type and
        // board is selected.
        int index = service.candidatesView.modeBar.indexOf(imeType, imeBoard);
        service.candidatesView.modeBar.select(index);
        service.candidatesView.invalidate();
    }

    public void toggleNumberMode(boolean showNumbers) {

    	if(service.keyboardView != null && listener == null){
    		setListener(service.keyboardView);
    	}

        if (showNumbers) {
            SpeechHelper.speakText(service, service.getString(R.string.number), TextToSpeech.QUEUE_FLUSH);
            // Any shown candidates are cleared so they do not remain over the number pad.
            if (service.candidatesView.hasCandidates()) {
                service.candidatesView.setCandidates(null, "");
            }
            KeyboardLayout keyboard = KeyboardLayouts.getInstance(service).buildNumpadLayout();

            if (listener != null && keyboard != null) {
                // numberPadMode is passed as both type and board of the number pad.
                listener.onModeChanged(keyboard, numberPadMode, numberPadMode);
            }

            // Both association flags are saved and then turned off while numbers are shown; the
            // else branch restores them.
            savedEnglishAssociation = service.englishAssociation;
            if(service.englishAssociation){
                service.englishAssociation = !service.englishAssociation;
            }

            savedChineseAssociation = service.chineseAssociation;
            if(service.chineseAssociation){
                service.chineseAssociation = !service.chineseAssociation;
            }

        } else {
            service.englishAssociation = savedEnglishAssociation;
            service.chineseAssociation = savedChineseAssociation;
            // The current pair is reapplied, so the mode is announced again and its layout rebuilt
            // after the usual 300 ms.
            setMode(imeType, imeBoard);
        }
        switching = showNumbers;

    }


    public void setBoard(int board) {
        // The type stays the same; only the board changes.
        setMode(imeType, board);
    }

    /**
     * @param type 1 英文，2 中文
     */
    public void switchBoard(int type) {
        // Types other than English and pinyin are ignored.
        if (type == IMEInterface.IME_TYPE_ENGLISH) {
            setMode(type, englishBoard);
        } else if (type == IMEInterface.IME_TYPE_PINYIN) {
            setMode(type, chineseBoard);
        }
    }

    public void restoreLast() {
        // English returns to the saved non-English mode; pinyin and BIHUA go to English on its
        // last board; both braille types go to English QWERTY; any other type does nothing.
        if (imeType == IMEInterface.IME_TYPE_ENGLISH) {
            setMode(savedType, savedBoard);
        } else if (imeType == IMEInterface.IME_TYPE_PINYIN
                || imeType == IMEInterface.IME_TYPE_BIHUA) {
            setMode(IMEInterface.IME_TYPE_ENGLISH, englishBoard);
        }
        else if(imeType == IMEInterface.IME_TYPE_QWERTY_BRAILE){
            setMode(IMEInterface.IME_TYPE_ENGLISH, IMEInterface.IME_KEYBOARD_QWERTY);
        }
        else if(imeType == IMEInterface.IME_TYPE_HALF_BRAILE){
        	setMode(IMEInterface.IME_TYPE_ENGLISH, IMEInterface.IME_KEYBOARD_QWERTY);
        }
    }

    public void setListener(ModeListener listener) {
        this.listener = listener;
    }
    /**
     * 切换引擎的组字方式
     */
    private void applyHardware(int board){
        IMEInterface instance = IMEInterface.getInstance(service);
        instance.reset();
        instance.setHardHBEnable(false);
        // QWERTY maps to the SP QWERTY pinyin mode, PHONE to the SP phone pinyin mode, and any
        // other board to mode 0.
        int fullMode = board == IMEInterface.IME_KEYBOARD_QWERTY ? IMEInterface.makeIMEMode(IMEInterface.IME_KEYBOARD_SP_QWERTY, IMEInterface.IME_TYPE_PINYIN) : 0;
        instance.setMode(board == IMEInterface.IME_KEYBOARD_PHONE ? IMEInterface.makeIMEMode(IMEInterface.IME_KEYBOARD_SP_PHONE, IMEInterface.IME_TYPE_PINYIN) : fullMode);
        instance.saveUserDict();
        // Called after setMode, and again after any reset the engine receives.
        instance.setDoubleInputScheme(2);
    }

    public interface ModeListener {
        void onModeChanged(KeyboardLayout keyboard, int type, int board);
    }


}
