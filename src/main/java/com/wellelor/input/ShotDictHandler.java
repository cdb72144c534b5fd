/*
 * An Android Handler that feeds arg1 of each message with what 0 to the engine as a key code. Any
 * other message only reaches the default dispatch. It also builds a CandidateCache of size 16
 * whose provider is the engine's word source.
 */
package com.wellelor.input;

import android.os.Handler;
import android.os.Message;

import com.wellelor.superime.SuperIMEService;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.shotdict.CandidateCache;

public class ShotDictHandler extends Handler{
    private SuperIMEService service;
    private IMEInterface imeInterface;
    private CandidateCache shotDict = new CandidateCache(16);
    private final int msgCommit = 0;
    private final int msgClear = 1;

    public ShotDictHandler(SuperIMEService service) {
        this.service = service;
        imeInterface = IMEInterface.getInstance(this.service);
        shotDict.setProvider(imeInterface.mWordSource);
        // The cache is given one position of 16 besides its constructor size.
        shotDict.positions.add(16);//按标准长度16设置速查表
    }

    @Override
    public void dispatchMessage(Message msg) {
        int what = msg.what;
        int keyCode = msg.arg1;
        switch (what){
            case msgCommit:
                // The message's arg1 goes to the engine as the key, with 0 as the second argument.
                imeInterface.handleInput(keyCode,0);
                break;
        }
        super.dispatchMessage(msg);
    }
}
