/*
 * Handles keys at once on both down and up, bypassing the base class's long-press timer and press
 * tracking, since both overrides call handleKey directly. handleKey refreshes candidates and, for
 * a down event on a digit key, tries commitCandidate with the current mode name. It returns true
 * in every path, so every event is reported handled.
 */
package com.wellelor.keyhandling;

import android.view.KeyEvent;

import com.wellelor.candidate.CandidateView;
import com.wellelor.input.BaseInputHandler;
import com.wellelor.input.ImeModeManager;
import com.wellelor.keyboard.KeyboardLayout;
import com.wellelor.superime.SuperIMEService;

public final class DirectKeyHandler extends BaseKeyHandler {

    public DirectKeyHandler(SuperIMEService service) {
        super(service);
    }

    private boolean handledLast = false;

    @Override
    protected boolean handleKey(int keyCode, KeyEvent evt) {
        final BaseInputHandler inputHandler = service.keyboardView.mHandleInput;
        KeyboardLayout candidateLayout = service.keyboardView.keyboard;

        // With no layout loaded, the current type and board are applied again; candidateLayout
        // stays null for this event, so the lookup in commitCandidate finds no key.
        if (candidateLayout == null) {
            service.imeTypeManager.setMode(ImeModeManager.imeType, ImeModeManager.imeBoard);
        }

        CandidateView candidateView = service.candidatesView;
        if (candidateView.hasCandidates()) {
            candidateView.refresh();
        }
        // Up events and non-digit keys skip to the final return without acting.
        if (evt.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode >= KeyEvent.KEYCODE_0
                    && keyCode <= KeyEvent.KEYCODE_9) {
                String modeName = getInputModeName();
                if (commitCandidate(keyCode, inputHandler, candidateLayout, modeName)) {
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        handledLast = handleKey(keyCode, evt);

        if (handledLast) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent evt) {
        if (handleKey(keyCode, evt)) {
            return true;
        } else {
            return false;
        }
    }
}
