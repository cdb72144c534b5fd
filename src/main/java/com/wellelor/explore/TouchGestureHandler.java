/*
 * Routes touch-exploration gestures for the input method to the keyboard, the candidate bar or the
 * symbol panel, and voices what is under the finger. onDown keeps a copy of the first event and
 * resets step counting. onScroll and onUp send copies of events through dispatchToTarget, which
 * shifts them into the chosen view's coordinates; performKeyAction then speaks a label only when
 * the touched key or candidate has changed. A long press above the bottom offset opens a rotor
 * popup, and performMenuAction runs the item chosen there. selectionAnchor and selectionCursor
 * hold a text selection that scrolls and flings extend, and rotor items 9, 10 and 11 start, copy
 * or delete it.
 */
package com.wellelor.explore;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.RectF;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;

import com.wellelor.candidate.CandidatePanel;
import com.wellelor.candidate.RotorView;
import com.wellelor.candidate.WordStrip;
import com.wellelor.clip.ClipActivity;
import com.wellelor.emoji.BoyExpressActivity;
import com.wellelor.ifly.BoyIFlySetting;
import com.wellelor.input.ImeModeManager;
import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard.KeyboardState;
import com.wellelor.keyboard2.DisplayUtils;
import com.wellelor.keyboard2.SoundFeedback;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.keyboard2.WordSpeaker;
import com.wellelor.network.client.ResponseCallback;
import com.wellelor.network.crypto.ApiRequests;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;
import com.wellelor.user.UserSettings;
import com.wellelor.user.bean.UserDetailsBean;

import java.util.HashMap;

public class TouchGestureHandler extends TouchBase.TouchListener implements android.gesture.GestureOverlayView.OnGesturePerformedListener {
    /**
     * isDoubleTapCandidate accepts at most half of this timeout between the two events.
     */
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private SuperIMEService service;
    private ExplorationController controller;
    public RotorView rotorView;
    public PopupWindow popupWindow;
    /**
     * Copy of the latest down event, owned here and recycled at the next onDown; onScroll measures
     * drift from it.
     */
    private MotionEvent downEvent;
    /**
     * Stays true until the finger drifts more than 20 pixels (the square root of moveSlopSquared)
     * from downEvent; isDoubleTapCandidate requires it.
     */
    private boolean tapCandidate;
    /**
     * Sums of scroll distances. Once a sum passes swipeDistance in either direction, onScroll
     * takes one cursor step and resets that axis to zero.
     */
    private int accumX;
    private int accumY;
    /**
     * Counts scroll callbacks since onDown. Cursor steps start only after 20 callbacks, and
     * vertical steps move selectionCursor by this value.
     */
    private int stepCount;
    /**
     * The key reported by the last performKeyAction call; the next key is compared with it, so
     * holding one key does not repeat speech. clearState resets it.
     */
    private KeyData lastKeyData;
    /**
     * Minimum fling travel in pixels along the dominant axis before onFling acts.
     */
    private final int swipeThreshold = 60;
    /**
     * Scroll distance in pixels that one cursor step in onScroll needs.
     */
    private final int swipeDistance = 50;
    /**
     * Holds the result of the latest updateKeyData, updateKeyDataTracked or updateCandidate call.
     */
    public boolean keyChanged;
    public SoundFeedback feedback;
    /**
     * Read once from the "mul_explan" preference; it selects speak over queueWord for side bar
     * items.
     */
    private boolean multiExplain;
    /**
     * Whether the target view consumed the last dispatched event. onUp plays the key sound only
     * when this is true and the touch is below the bottom offset.
     */
    private boolean handled = false;
    public boolean selecting = false;
    /**
     * These two flags stop the voice or emoji prompt from repeating while a scroll stays inside
     * that rect. They are re-armed once the touch leaves it.
     */
    private boolean inputNotified = true;
    private boolean emojiNotified = true;
    /**
     * -1 means no selection. Rotor item 9 sets it from the field's selectionStart, and items 10
     * and 11 set it back to -1.
     */
    public int selectionAnchor = -1;
    /**
     * The moving end of the selection. The checks in onScroll and onFling keep it within 0 and the
     * text length before each step.
     */
    public int selectionCursor = -1;
    private int moveSlopSquared = 400;

    /**
     * Takes the feedback player and the multi-explain preference from the controller once, then
     * builds the rotor so that showPopup has one ready.
     */
    public TouchGestureHandler(SuperIMEService service, ExplorationController controller) {
        this.service = service;
        this.controller = controller;
        this.feedback = controller.feedbackPlayer;
        this.multiExplain = controller.preferences.getBoolean("mul_explan", false);
        initRotor();
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        Log.i("TouchGesture", "onLongPress");
        // A long press above the bottom offset opens the rotor. With hover listening on, any
        // action except ACTION_HOVER_ENTER stops here, so the base long press does not run as
        // well.
        if (!isInBottomArea(motionEvent)) {
            showPopup(motionEvent);
            if (this.controller.hoverListening && motionEvent.getAction() != MotionEvent.ACTION_HOVER_ENTER) {
                return;
            }
        }
        // Touches in the bottom area skip the rotor and go straight to the base long press.
        super.onLongPress(motionEvent);
    }

    /**
     * Gestures from the overlay are accepted and ignored.
     */
    @Override

    public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
    }

    /**
     * When the rotor is active, every move goes to it. Otherwise the move clears tapCandidate,
     * announces the voice or emoji hot spot, and is relayed to the target view. When selecting
     * above the keyboard, accumulated distance becomes cursor steps. Returns true on every path.
     */
    @Override

    public boolean onScroll(MotionEvent from, MotionEvent to, float distanceX, float distanceY) {
        if (this.rotorView == null || !this.rotorView.isActive()) {
            float toY = to.getY();
            int deltaX = (int) (to.getX() - this.downEvent.getX());
            int deltaY = (int) (toY - this.downEvent.getY());
            // After the finger moves more than 20 pixels from the down point, the touch is no
            // longer a tap, so onTouchRouted cannot treat the lift as a double tap.
            if (deltaX * deltaX + deltaY * deltaY > this.moveSlopSquared) {
                this.tapCandidate = false;
            }

            WordStrip wordStrip = this.service.candidatesView.wordStrip;
            CandidatePanel candidatePanel = this.service.candidatesView.sideBar;
            // Hot spots are tested only when neither the symbol panel nor the side bar is showing;
            // isInsideRect measures y from bottomOffset.
            if (!this.service.keyboardView.symbolPanel.isShowing() && !this.service.candidatesView.isSideBarShown()) {
                if (isInsideRect(to, wordStrip.voiceRect)) {
                    if (this.inputNotified) {
                        SpeechHelper.speakText(this.service, "语音输入", TextToSpeech.QUEUE_FLUSH);
                        this.inputNotified = false;
                    }

                    // Returning here keeps the move from being dispatched while the finger rests
                    // on the voice rect.
                    return true;
                }

                this.inputNotified = true;
                // The emoji rect counts only when the service flags isWechatInput or isQqInput.
                if ((this.service.isWechatInput || this.service.isQqInput) && isInsideRect(to, wordStrip.emojiRect)) {
                    if (this.emojiNotified) {
                        SpeechHelper.speakText(this.service, this.service.getString(R.string.emoji_input), TextToSpeech.QUEUE_FLUSH);
                        this.emojiNotified = false;
                    }

                    return true;
                }

                this.emojiNotified = true;
            }

            // Away from both hot spots, both prompts are re-armed so the next entry announces
            // again.
            this.emojiNotified = true;
            this.inputNotified = true;
            this.dispatchToTarget(to);

            // dispatchToTarget has moved `to` into view coordinates, so the area test below reads
            // `from`, which is unshifted.
            InputConnection ic = this.service.getCurrentInputConnection();
            // Scrolling above the candidate area moves the cursor or extends the selection
            if (DisplayUtils.getScreenHeight(this.service) - KeyboardState.keyboardViewHeight > from.getY() && !candidatePanel.showing && wordStrip.active && this.selecting) {
                // The first 20 callbacks after onDown only add up distance, so a short drag does
                // not move the cursor.
                ++this.stepCount;
                // distanceX and distanceY are the previous position minus the current one, so
                // dragging left makes accumX positive and dragging up makes accumY positive.
                this.accumX = (int) (this.accumX + distanceX);
                this.accumY = (int) (this.accumY + distanceY);
                if (this.stepCount > 20) {
                    ExtractedText extractedText;
                    // Drag left: for example, accumX 55 passes 50, resets to 0 and moves one
                    // character left.
                    if (this.accumX > swipeDistance && this.accumX > 0) {
                        this.accumX = 0;
                        extractedText = this.getExtractedText();

                        // With an active selection (anchor set, cursor not negative, text
                        // non-empty), setSelection follows the DPAD press so the range tracks
                        // selectionCursor. A cursor already at 0 stops here.
                        if (this.selectionCursor >= 0 && this.selectionAnchor != -1 && extractedText != null && extractedText.text.toString().length() > 0) {
                            if (this.selectionCursor == 0) {
                                return true;
                            }

                            this.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                            // Example: anchor 5, cursor 8. Since 5 < 7 the else branch runs, the
                            // cursor becomes 7, the selection is (5,7), and
                            // updateSelectionText(true) speaks text[6].
                            if (this.selectionAnchor >= this.selectionCursor - 1) {
                                --this.selectionCursor;
                                ic.setSelection(this.selectionCursor, this.selectionAnchor);
                                this.updateSelectionText(false, extractedText.text.toString());
                            } else if (this.selectionAnchor < this.selectionCursor) {
                                --this.selectionCursor;
                                ic.setSelection(this.selectionAnchor, this.selectionCursor);
                                this.updateSelectionText(true, extractedText.text.toString());
                            }
                        } else {
                            // Without a selection, only the key is sent and the service schedules
                            // message 11.
                            this.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                            this.service.scheduleDelayedMessage(11);
                        }
                    } else if (this.accumX < -swipeDistance && this.accumX < 0) {
                        this.accumX = 0;
                        extractedText = this.getExtractedText();

                        if (this.selectionCursor < 0 || this.selectionAnchor == -1 || extractedText == null || extractedText.text == null || extractedText.text.toString().length() <= 0) {
                            this.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                            this.service.scheduleDelayedMessage(11);
                            return true;
                        }

                        if (this.selectionCursor == extractedText.text.toString().length()) {
                            return true;
                        }

                        this.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                        // Example: anchor 5, cursor 3. Since 5 > 4 the second branch runs, the
                        // cursor becomes 4, the selection is (4,5), and the character at index 4
                        // is spoken.
                        if (this.selectionAnchor <= this.selectionCursor + 1) {
                            ++this.selectionCursor;
                            ic.setSelection(this.selectionAnchor, this.selectionCursor);
                            this.updateSelectionText(true, extractedText.text.toString());
                        } else if (this.selectionAnchor > this.selectionCursor) {
                            ++this.selectionCursor;
                            ic.setSelection(this.selectionCursor, this.selectionAnchor);
                            this.updateSelectionText(false, extractedText.text.toString());
                        }
                    } else if (this.accumY < -swipeDistance && this.accumY < 0) {
                        this.accumY = 0;
                        this.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
                        extractedText = this.getExtractedText();
                        if (this.stepCount == -1 && extractedText != null) {
                            this.stepCount = Math.abs(extractedText.selectionStart - this.selectionCursor);
                        }

                        if (this.selectionCursor >= 0 && this.selectionAnchor != -1 && extractedText != null && this.selectionCursor < extractedText.text.length() - this.stepCount) {
                            this.selectionCursor += this.stepCount;
                            if (this.selectionAnchor <= this.selectionCursor) {
                                ic.setSelection(this.selectionAnchor, this.selectionCursor);
                                this.updateSelectionText(true, extractedText.text.toString());
                            } else if (this.selectionAnchor > this.selectionCursor) {
                                ic.setSelection(this.selectionCursor, this.selectionAnchor);
                                this.updateSelectionText(false, extractedText.text.toString());
                            }
                        } else {
                            this.service.scheduleDelayedMessage(11);
                        }
                    } else if (this.accumY > swipeDistance && this.accumY > 0) {
                        this.accumY = 0;
                        this.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
                        extractedText = this.getExtractedText();
                        if (this.stepCount == -1 && extractedText != null) {
                            this.stepCount = Math.abs(extractedText.selectionStart - this.selectionCursor);
                        }

                        if (this.selectionCursor > 0 && this.selectionAnchor != -1 && extractedText != null && this.selectionCursor > this.stepCount) {
                            this.selectionCursor -= this.stepCount;
                            if (this.selectionAnchor >= this.selectionCursor) {
                                ic.setSelection(this.selectionCursor, this.selectionAnchor);
                                this.updateSelectionText(false, extractedText.text.toString());
                            } else if (this.selectionAnchor < this.selectionCursor) {
                                ic.setSelection(this.selectionAnchor, this.selectionCursor);
                                this.updateSelectionText(true, extractedText.text.toString());
                            }
                        } else {
                            this.service.scheduleDelayedMessage(11);
                        }
                    }
                }
            }
            return true;
        } else {

            // While the rotor is active it takes every move, and nothing is dispatched to the
            // keyboard views.
            this.rotorView.onTouchEvent(to);
            return true;
        }
    }

    /**
     * Delegates to the service and may return null; each caller checks for null before reading the
     * text.
     */
    private ExtractedText getExtractedText() {
        return service.getExtractedText();
    }

    /**
     * Vertical flings step through the word strip and speak the new word. Horizontal flings move
     * through the side bar, or move the cursor or selection by one character. Returns false when
     * no branch handles the fling.
     */
    @Override

    public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY, int count) {
        float toX = to.getX();
        float toY = to.getY();
        float fromX = from.getX();
        float fromY = from.getY();
        // dx and dy are start minus end, so an upward fling gives a positive dy and a leftward
        // fling gives a positive dx.
        float dx = fromX - toX;
        float dy = fromY - toY;

        // The dominant axis decides the branch. When |dx| equals |dy|, neither branch runs and the
        // method returns false.
        if (Math.abs(dy) > Math.abs(dx)) {
            CharSequence word = null;
            // An upward fling of more than 60 pixels moves the strip to the previous word; a
            // downward one moves it to the next.
            if (dy > swipeThreshold && service.candidatesView.wordStrip.active) {
                word = service.candidatesView.wordStrip.previousWord();

                feedback.playVertical();

                // Re-selects the strip's current index after the move, when one is selected.
                int selectedIndex = service.candidatesView.wordStrip.getSelectedIndex();
                if (selectedIndex != -1) {
                    service.candidatesView.wordStrip.selectItem(selectedIndex);
                }
            }

            if (dy < -swipeThreshold && service.candidatesView.wordStrip.active) {
                feedback.playVertical();
                word = service.candidatesView.wordStrip.nextWord();

                int selectedIndex = service.candidatesView.wordStrip.getSelectedIndex();
                if (selectedIndex != -1) {
                    service.candidatesView.wordStrip.selectItem(selectedIndex);
                }
            }

            // A vertical fling that yields no word falls through. The horizontal test then fails
            // because dy dominates, so the method returns false.
            if (word != null && !TextUtils.isEmpty(word)) {
                SpeechHelper.speakText(service, word.toString(), TextToSpeech.QUEUE_FLUSH);
                return true;
            }
        }

        if (Math.abs(dx) > Math.abs(dy)) {
            // A leftward fling moves the side bar to its next item if the side bar is showing;
            // otherwise, with the word strip active, it moves the cursor left.
            if (dx > swipeThreshold) {
                if (service.candidatesView.sideBar.showing) {
                    CharSequence item = this.service.candidatesView.sideBar.moveNext();
                    feedback.playHorizontal();
                    if (item != null && !TextUtils.isEmpty(item)) {

                        // With multiExplain the item is spoken at once; otherwise it is queued in
                        // WordSpeaker.
                        if (multiExplain){
                            WordSpeaker.getInstance(service).speak(item == null ? "" : item.toString());
                        }else{
                            WordSpeaker.getInstance(service).queueWord(item == null ? "" : item.toString());
                        }
                    }

                    return true;
                }

                if (service.candidatesView.wordStrip.active) {
                    ExtractedText extractedText = this.getExtractedText();
                    // Same one-character selection step as in onScroll, triggered by a single
                    // fling.
                    if (this.selectionCursor >= 0 && this.selectionAnchor != -1 && extractedText != null && extractedText.text.toString().length() > 0) {
                        if (this.selectionCursor == 0) {
                            return true;
                        }

                        service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                        if (this.selectionAnchor >= this.selectionCursor - 1) {
                            --this.selectionCursor;
                            service.getCurrentInputConnection().setSelection(this.selectionCursor, this.selectionAnchor);
                            this.updateSelectionText(false, extractedText.text.toString());
                        } else if (this.selectionAnchor < this.selectionCursor) {
                            --this.selectionCursor;
                            service.getCurrentInputConnection().setSelection(this.selectionAnchor, this.selectionCursor);
                            this.updateSelectionText(true, extractedText.text.toString());
                        }

                        return true;
                    }

                    // Without a selection, DPAD_LEFT is skipped when getTextCursorState returns
                    // -1, -2 or 2. Message 11 and the sound follow either way.
                    int cursorState = service.getTextCursorState();
                    if (cursorState != -1 && cursorState != -2 && cursorState != 2) {
                        service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                    }

                    service.scheduleDelayedMessage(11);
                    feedback.playHorizontal();

                    return true;
                }
            }

            // A rightward fling mirrors the leftward one. In the side bar case a null item is
            // passed on as an empty string.
            if (dx < -swipeThreshold) {
                if (service.candidatesView.sideBar.showing) {
                    CharSequence item = this.service.candidatesView.sideBar.movePrevious();

                    feedback.playHorizontal();

                    if (multiExplain){
                        WordSpeaker.getInstance(service).speak(item == null ? "" : item.toString());
                    }else{
                        WordSpeaker.getInstance(service).queueWord(item == null ? "" : item.toString());
                    }
                    return true;
                }

                if (service.candidatesView.wordStrip.active) {
                    ExtractedText extractedText = this.getExtractedText();
                    // length stays 0 when no text is extracted, which keeps the selection path
                    // from running.
                    int length = 0;
                    if (extractedText != null) {
                        length = extractedText.text.toString().length();
                    }

                    if (this.selectionCursor >= 0 && this.selectionAnchor != -1 && extractedText != null && length > 0) {
                        if (this.selectionCursor == length) {
                            return true;
                        }

                        service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                        if (this.selectionAnchor <= this.selectionCursor + 1) {
                            ++this.selectionCursor;
                            service.getCurrentInputConnection().setSelection(this.selectionAnchor, this.selectionCursor);
                            this.updateSelectionText(true, extractedText.text.toString());
                        } else if (this.selectionAnchor > this.selectionCursor) {
                            ++this.selectionCursor;
                            service.getCurrentInputConnection().setSelection(this.selectionCursor, this.selectionAnchor);
                            this.updateSelectionText(false, extractedText.text.toString());
                        }

                        return true;
                    }

                    int cursorState = service.getTextCursorState();
                    // DPAD_RIGHT is skipped for cursor states 1, -2 and 2.
                    if (cursorState != 1 && cursorState != -2 && cursorState != 2) {
                        service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                    }

                    service.scheduleDelayedMessage(11);
                    feedback.playHorizontal();

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Runs first on each touch. It resets step counting, stores a fresh downEvent and routes a
     * separate copy, so the stored copy keeps its original coordinates after dispatch shifts the
     * other one.
     */
    @Override

    public boolean onDown(MotionEvent event) {
        WordSpeaker.getInstance(service).speakImmediately("");
        if (this.isInBottomArea(event)) {
            // The controller's touch handler is off for touches in the bottom area and on
            // elsewhere; onUp always turns it back on.
            this.controller.touchHandler.setActive(false);
        } else {
            this.controller.touchHandler.setActive(true);
        }

        this.stepCount = 0;
        // The previous copy is recycled before it is replaced, so only one obtained copy is held
        // at a time.
        if (this.downEvent != null) {
            this.downEvent.recycle();
        }

        this.tapCandidate = true;
        this.downEvent = MotionEvent.obtain(event);
        MotionEvent copy = MotionEvent.obtain(event);
        WordStrip wordStrip = this.service.candidatesView.wordStrip;
        // The symbol panel and the side bar take precedence over the voice and emoji hot spots.
        if (this.service.keyboardView.symbolPanel.isShowing()) {

            this.dispatchToTarget(copy);
            return super.onDown(copy);
        } else if (this.service.candidatesView.isSideBarShown()) {
            this.dispatchToTarget(copy);
            return super.onDown(copy);
        } else if (this.isInsideRect(copy, wordStrip.voiceRect)) {
            // Clearing inputNotified keeps the scroll that follows from repeating the prompt just
            // spoken.
            this.inputNotified = false;
            SpeechHelper.speakText(this.service, "语音输入", TextToSpeech.QUEUE_FLUSH);
            return true;
        } else if ((this.service.isWechatInput || this.service.isQqInput) && this.isInsideRect(copy, wordStrip.emojiRect)) {
            SpeechHelper.speakText(this.service, this.service.getString(R.string.emoji_input), TextToSpeech.QUEUE_FLUSH);
            return true;
        } else {

            this.dispatchToTarget(copy);
            return super.onDown(copy);
        }
    }

    /**
     * Returns true on every path. The key sound test reads event, whose y is unshifted, because
     * dispatchToTarget has moved copy into view coordinates.
     */
    @Override

    public boolean onUp(MotionEvent event) {
        Log.i("TouchGesture", "onUp");
        this.controller.touchHandler.setActive(true);

        if (this.rotorView != null && this.rotorView.isActive()) {
            this.rotorView.onTouchEvent(event);
            return true;
        } else {
            MotionEvent copy = MotionEvent.obtain(event);
            WordStrip wordStrip = this.service.candidatesView.wordStrip;
            if (this.service.keyboardView.symbolPanel.isShowing()) {
                this.dispatchToTarget(copy);
                if (event.getY() > this.controller.bottomOffset && this.handled) {
                    feedback.playKey();
                }

                return true;
            } else if (this.service.candidatesView.isSideBarShown()) {
                this.dispatchToTarget(copy);
                if (event.getY() > this.controller.bottomOffset && this.handled) {
                    feedback.playKey();
                }

                return true;
            } else if (this.isInsideRect(copy, wordStrip.voiceRect)) {
                SpeechHelper.speakText(this.service, "语音输入", TextToSpeech.QUEUE_FLUSH);
                if (SuperIMEService.screenReaderEnabled) {
                    this.service.sendTouchExplorationState(true);
                }

                this.controller.startExploration();
                return true;
            } else if ((this.service.isWechatInput || this.service.isQqInput) && this.isInsideRect(copy, wordStrip.emojiRect)) {
                this.openEmojiInput();
                return true;
            } else {

                this.dispatchToTarget(copy);
                if (event.getY() > this.controller.bottomOffset && this.handled) {
                    feedback.playKey();
                }

                return true;
            }
        }
    }

    /**
     * A two-pointer double tap above the bottom area with no side bar sets
     * fullscreenRestorePending, announces, and stops exploring. A single-pointer double tap
     * selects from the word strip and the side bar and plays a sound, but still returns false.
     */
    @Override

    public boolean onDoubleTap(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            if (!this.isInBottomArea(event) && !this.service.candidatesView.isSideBarShown()) {
                this.service.fullscreenRestorePending = true;
                SpeechHelper.speakText(this.service, "已关闭全屏窗口", TextToSpeech.QUEUE_FLUSH);
                this.controller.setExploring(false);
                return true;
            } else {
                return false;
            }
        } else {
            boolean selected = false;
            if (!this.isInBottomArea(event) && this.service.candidatesView.wordStrip.active) {
                // Selects item 100 on the word strip, the same call openEmojiInput makes.
                this.service.candidatesView.wordStrip.selectItem(100);
                selected = true;
            }

            if (this.service.candidatesView.sideBar.showing) {
                int selectedIndex = this.service.candidatesView.sideBar.getSelectedIndex();
                // A negative index means no side bar item is selected, so nothing is chosen there.
                if (selectedIndex >= 0) {
                    this.service.keyboardView.getmHandleInput().selectCandidate(selectedIndex);
                    selected = true;
                }
            }

            if (selected) {
                feedback.playDoubleClick();
            }

            return false;
        }
    }

    @Override
    public boolean dispatchTouchAction(MotionEvent event, int touchTarget) {
        return super.dispatchTouchAction(event, touchTarget);
    }

    @Override
    public void onShowPress(MotionEvent event) {
        super.onShowPress(event);
    }

    @Override
    public boolean onTouchRouted(MotionEvent event, int touchTarget) {
        // With hover listening, a lift that qualifies as a double tap against
        // hoverListener.lastDownEvent runs onDoubleTap; every other routed event runs onUp.
        return this.controller.hoverListening && this.isDoubleTapCandidate(this.controller.hoverListener.lastDownEvent, event) ? this.onDoubleTap(event) : this.onUp(event);
    }

    @Override

    public boolean onSingleTapUp(MotionEvent e, int count) {
        // Taps in the bottom area are finished through onUp; taps elsewhere go to the base class.
        return this.isInBottomArea(e) ? this.onUp(e) : super.onSingleTapUp(e, count);
    }

    /**
     * Rects are held in coordinates measured from bottomOffset, so y is shifted before the test.
     * For example, with bottomOffset 1000, a touch at y 1040 is tested as 40. x is truncated to an
     * int.
     */
    private boolean isInsideRect(MotionEvent event, RectF rectF) {
        int y = (int) event.getY() - this.controller.bottomOffset;
        if (rectF.contains((int) event.getX(), y)) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * Picks the target from y, moves the event into that view's coordinates in place, and sends
     * it. It stores the view's result in handled, then announces through performKeyAction using
     * the shifted event.
     */
    private void dispatchToTarget(MotionEvent event) {
        boolean consumed = false;
        float x = event.getX();
        float y = event.getY();
        int touchTarget = this.getTouchTarget(y);
        switch (touchTarget) {
            case 1:
                // The keyboard starts at usableHeight; the candidate bar above it and the symbol
                // panel over both start at bottomOffset.
                event.setLocation(x, y - this.controller.usableHeight);
                consumed = this.service.keyboardView.onTouchEvent(event);
                break;
            case 2:
                // Example: with bottomOffset 1000, a candidate bar touch at y 1030 reaches the
                // view as y 30.
                event.setLocation(x, y - this.controller.bottomOffset);
                consumed = this.service.candidatesView.onTouchEvent(event);
                break;
            case 3:
                event.setLocation(x, y - this.controller.bottomOffset);
                consumed = this.service.keyboardView.symbolPanel.onTouchEvent(event);
        }

        // handled is overwritten on every dispatch, so onUp sees the result of its own dispatch.
        this.handled = consumed;
        this.performKeyAction(touchTarget, event);
    }

    /**
     * With lastKeyData cleared, the next key touched counts as changed and is spoken.
     */
    void clearState() {
        this.lastKeyData = null;
    }

    /**
     * Finds the touched key or candidate for the target and speaks it only if it differs from the
     * last one. Two keys of type 103 in a row are compared by text; other keyboard keys are
     * compared by key code.
     */
    private void performKeyAction(int touchTarget, MotionEvent event) {
        String label = null;
        boolean changed = false;
        KeyData keyData = null;
        switch (touchTarget) {
            case 1:
                keyData = this.service.keyboardView.getKeyData();
                label = KeyData.keyLabel(this.service, keyData);
                if (keyData != null && this.lastKeyData != null && keyData.getType() == 103 && this.lastKeyData.getType() == 103) {
                    changed = this.updateKeyDataTracked(keyData, true);
                } else {
                    changed = this.updateKeyData(keyData);
                }
                break;
            case 2:
                label = this.service.candidatesView.wordStrip.touchedText(event);
                // Candidate bar text is compared with controller.pendingText, which
                // updateCandidate then replaces.
                changed = this.updateCandidate(label);
                break;
            case 3:
                keyData = this.service.keyboardView.symbolPanel.getPressedKey();
                label = KeyData.keyLabel(this.service, keyData);
                // Symbol panel keys are always compared by text.
                changed = this.updateKeyDataTracked(keyData, true);
        }

        if (changed) {

            // Type 103 keys are queued character by character; all other labels flush the speech
            // queue.
            if (keyData != null && keyData.getType() == 103) {
                WordSpeaker.getInstance(service).queueCharacter(label);
            } else {
                // When the symbol panel is locked, a prefix is added to this one label before it
                // is spoken.
                if (label != null && label.equals("锁定") && this.service.keyboardView.symbolPanel.isLocked()) {
                    label = "取消" + label;
                }

                SpeechHelper.speakText(service, label, TextToSpeech.QUEUE_FLUSH);
            }
            // The key sound plays only when the label changed, together with the speech.
            feedback.playKey();
        }
    }

    /**
     * Both events must be present, the second must be above the bottom area, and the touch must
     * still be a tap. The two events must also be no more than half the double-tap timeout apart
     * and closer than the controller's double-tap slop.
     */
    private boolean isDoubleTapCandidate(MotionEvent first, MotionEvent second) {
        if (first == null || second == null) {
            return false;
        }

        if (isInBottomArea(second)) {
            return false;
        }


        if (!tapCandidate) {
            return false;
        }

        // Example: if the timeout were 300 ms, a second event more than 150 ms after the first
        // would be rejected.
        if (second.getEventTime() - first.getEventTime() > doubleTapTimeout / 2) {
            return false;
        }

        // Coordinates are truncated to ints, and the squared distance is compared with
        // controller.slopSquared, so no square root is needed.
        int deltaX = (int) first.getX() - (int) second.getX();
        int deltaY = (int) first.getY() - (int) second.getY();
        return deltaX * deltaX + deltaY * deltaY < controller.slopSquared;
    }

    /**
     * The comparison is strict, so a touch exactly at bottomOffset counts as above the bottom
     * area.
     */
    private boolean isInBottomArea(MotionEvent event) {
        return event.getY() > this.controller.bottomOffset;

    }

    /**
     * 3 is the symbol panel whenever it is showing, 2 is the candidate bar when the touch is on
     * it, and 1 is the keyboard.
     */
    private int getTouchTarget(float y) {
        // isStripTouched receives y measured from bottomOffset, the same convention isInsideRect
        // uses.
        return this.service.keyboardView.symbolPanel.isShowing() ? 3 :
                this.service.candidatesView.isStripTouched(y - this.controller.bottomOffset) ? 2 : 1;

    }

    /**
     * Reports a change when the key code differs from the last key's, or when the first non-null
     * key follows a null one. A null key never counts as a change but still replaces lastKeyData.
     * Example: code 29 then 29 gives false; null then 29 gives true.
     */
    private boolean updateKeyData(KeyData keyData) {
        this.keyChanged = false;
        if (this.lastKeyData != null) {
            if (keyData != null && this.lastKeyData.getKeyCode() != keyData.getKeyCode()) {
                this.keyChanged = true;
            }
        } else if (keyData != null) {
            this.keyChanged = true;
        }
        this.lastKeyData = keyData;
        return this.keyChanged;
    }

    /**
     * With isText, a change means the last key's text does not end with the new key's text. For
     * example, "ab" then "b" is no change, but "ab" then "c" is. Without isText, key codes are
     * compared as in updateKeyData.
     */
    private boolean updateKeyDataTracked(KeyData keyData, boolean isText) {
        this.keyChanged = false;
        if (this.lastKeyData != null) {
            if (keyData != null) {
                if (isText) {
                    if (!this.lastKeyData.getOneText().endsWith(keyData.getOneText())) {
                        this.keyChanged = true;
                    }
                } else if (this.lastKeyData.getKeyCode() != keyData.getKeyCode()) {
                    this.keyChanged = true;
                }
            }
        } else if (keyData != null) {
            this.keyChanged = true;
        }

        this.lastKeyData = keyData;
        return this.keyChanged;
    }

    /**
     * Same pattern as updateKeyData, but compares text with controller.pendingText and always
     * overwrites it, even with null.
     */
    private boolean updateCandidate(String cand) {
        this.keyChanged = false;
        if (this.controller.pendingText != null) {
            if (cand != null && !this.controller.pendingText.equals(cand)) {
                this.keyChanged = true;
            }
        } else if (cand != null) {
            this.keyChanged = true;
        }

        this.controller.pendingText = cand;
        return this.keyChanged;
    }

    /**
     * Builds a fresh rotor. Cancel dismisses the popup only if the rotor is shown. Select runs
     * performMenuAction before dismissing and then drops both references, so showPopup builds a
     * new rotor next time. Both paths play the exit sound.
     */
    protected void initRotor() {
        this.rotorView = new RotorView(this.service);
        this.rotorView.setOnRotorUpListener(new RotorView.RotorListener() {
            @Override
            public void onRotorCancel() {
                if (TouchGestureHandler.this.rotorView != null && TouchGestureHandler.this.popupWindow != null && TouchGestureHandler.this.rotorView.isShown()) {
                    TouchGestureHandler.this.dismissRotor();
                }

                if (TouchGestureHandler.this.feedback != null) {
                    TouchGestureHandler.this.feedback.playExitRotor();
                }
            }

            @Override
            public void onRotorSelect(int result) {
                if (TouchGestureHandler.this.rotorView != null && TouchGestureHandler.this.popupWindow != null) {
                    TouchGestureHandler.this.performMenuAction(result);
                    TouchGestureHandler.this.popupWindow.dismiss();
                    TouchGestureHandler.this.popupWindow = null;
                    TouchGestureHandler.this.rotorView = null;
                }

                if (TouchGestureHandler.this.feedback != null) {
                    TouchGestureHandler.this.feedback.playExitRotor();
                }
            }
        });
    }

    /**
     * Acts only when both the popup and the rotor exist and the rotor is shown. Clearing both
     * references makes showPopup call initRotor again.
     */
    public void dismissRotor() {
        if (this.popupWindow != null && this.rotorView != null && this.rotorView.isShown()) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
            this.rotorView = null;
        }
    }

    /**
     * Runs the rotor item with the given index; unknown indexes do nothing. The extracted text is
     * read once at the start and reused by items 7, 9, 10, 11 and 13.
     */
    public void performMenuAction(int item) {
        ExtractedText extractedText = this.getExtractedText();
        String text;
        switch (item) {
            case 0:
                // Item 0 requires a logged-in user. Without one, getLoggedInUser opens the login
                // screen and nothing else happens.
                UserDetailsBean userDetailsBean = getLoggedInUser(service, true);
                if (userDetailsBean != null) {
                    Intent intent = new Intent();
                    intent.setClass(service, ClipActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("type", 1);
                    service.startActivity(intent);
                }
                break;
            case 1:
                this.service.candidatesView.wordStrip.performAction(104);
                break;
            case 2:
            case 8:
                // Items 2 and 8 both require login. Item 8 fetches stored text from the cloud
                // endpoint and commits it at the cursor; item 2 uploads text.
                if (item == 8) {
                    UserDetailsBean pasteUser = getLoggedInUser(service, true);
                    if (pasteUser != null) {
                        ApiRequests.request(service, "https://user.cloudsync.example/UserStorage/Api/GetCloudTxtTransmit",
                                new ResponseCallback<String>(service) {
                                    @Override
                                    public void onSuccess(String cloudText, int code, String message) {
                                        // Empty cloud text is announced. Otherwise success is
                                        // announced only when commitText returns true.
                                        if (TextUtils.isEmpty(cloudText)) {
                                            SpeechHelper.speakText(TouchGestureHandler.this.service, "无云快传记录", TextToSpeech.QUEUE_FLUSH);
                                        } else if (TouchGestureHandler.this.service.getCurrentInputConnection().commitText(cloudText, 1)) {
                                            SpeechHelper.speakText(TouchGestureHandler.this.service, "已粘贴", TextToSpeech.QUEUE_FLUSH);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable, int code, String message) {
                                        // Request errors are spoken using the message the callback
                                        // receives.
                                        SpeechHelper.speakText(TouchGestureHandler.this.service, message, TextToSpeech.QUEUE_FLUSH);
                                    }
                                });
                    }
                    break;
                }


                UserDetailsBean copyUser = getLoggedInUser(service, true);
                if (copyUser != null) {
                    // Without extracted text, the failure is announced and the method returns
                    // early.
                    if (service.getExtractedText() == null) {
                        SpeechHelper.speakText(service, "云复制失败", TextToSpeech.QUEUE_FLUSH);
                        return;
                    } else {

                        HashMap params = new HashMap<>();
                        // The whole text of the field is sent with Mode 2, not only the current
                        // selection.
                        params.put("Mode", 2);
                        params.put("Content", service.getExtractedText().text.toString());
                        ApiRequests.request(service, "https://user.cloudsync.example/UserStorage/Api/SetCloudTxtTransmit", params,
                                new ResponseCallback<Object>(service) {
                                    @Override
                                    public void onSuccess(Object obj, int code, String message) {
                                        SpeechHelper.speakText(TouchGestureHandler.this.service, "云复制成功", TextToSpeech.QUEUE_FLUSH);
                                    }

                                    @Override
                                    public void onError(Throwable e, int code, String message) {
                                        SpeechHelper.speakText(TouchGestureHandler.this.service, message, TextToSpeech.QUEUE_FLUSH);
                                    }
                                });
                    }
                }

                break;
            // Items 3, 4 and 5 pass action codes to the word strip and announce the result without
            // checking it.
            case 3:
                this.service.candidatesView.wordStrip.performAction(105);
                SpeechHelper.speakText(this.service, "已复制", TextToSpeech.QUEUE_FLUSH);
                break;
            case 4:
                this.service.candidatesView.wordStrip.performAction(103);
                SpeechHelper.speakText(this.service, "已删除", TextToSpeech.QUEUE_FLUSH);
                break;
            case 5:
                this.service.candidatesView.wordStrip.performAction(102);
                SpeechHelper.speakText(this.service, "已粘贴", TextToSpeech.QUEUE_FLUSH);
                break;
            case 6:
                Intent settingsIntent = new Intent();
                settingsIntent.setClass(this.service, BoyIFlySetting.class);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.service.startActivity(settingsIntent);
                ImeModeManager.imeType = 1;
                break;
            // Items 7 and 13 move the cursor to the start or end of the extracted text. Nothing
            // happens for missing or empty text.
            case 7:
            case 13:
                if (extractedText != null) {
                    text = extractedText.text.toString();
                    if (text.length() > 0) {
                        if (item == 7) {
                            this.service.getCurrentInputConnection().setSelection(0, 0);
                            SpeechHelper.speakText(this.service, "行首", TextToSpeech.QUEUE_FLUSH);
                        } else {
                            try {
                                this.service.textCommitPending = true;
                                this.service.getCurrentInputConnection().setSelection(text.length(), text.length());
                                SpeechHelper.speakText(this.service, "行尾", TextToSpeech.QUEUE_FLUSH);
                            } catch (Exception e) {
                                // If setting the end position throws, the cursor is placed one
                                // character before the end.
                                this.service.getCurrentInputConnection().setSelection(text.length() - 1, text.length() - 1);
                            }
                        }
                    }
                }
                break;
            case 9:
                // Item 9 toggles selection. With a selection already present, or no extracted
                // text, it collapses the selection to the anchor, announces and reloads the
                // selection preferences; otherwise it anchors both ends at selectionStart. It
                // returns directly.
                if (extractedText == null || this.selectionAnchor != -1) {
                    this.service.getCurrentInputConnection().setSelection(this.selectionAnchor, this.selectionAnchor);
                    SpeechHelper.speakText(this.service, "结束选字", TextToSpeech.QUEUE_FLUSH);
                    this.controller.loadSelectionPrefs();
                } else {
                    this.selectionAnchor = extractedText.selectionStart;
                    this.selectionCursor = this.selectionAnchor;
                    SpeechHelper.speakText(this.service, "开始选字", TextToSpeech.QUEUE_FLUSH);
                }

                return;
            case 10:
                // Item 10 copies the selected text, collapses the selection to the anchor, and
                // clears the anchor even when nothing was copied.
                if (extractedText != null && this.selectionAnchor != -1) {
                    CharSequence selectedText = this.service.getCurrentInputConnection().getSelectedText(0);
                    if (selectedText != null) {
                        this.copyToClipboard(selectedText.toString(), this.service);
                        this.service.getCurrentInputConnection().setSelection(this.selectionAnchor, this.selectionAnchor);
                        SpeechHelper.speakText(this.service, "已复制", TextToSpeech.QUEUE_FLUSH);
                    }
                }

                this.selectionAnchor = -1;
                break;
            case 11:
                // Item 11 collapses to the anchor, then deletes the characters between anchor and
                // cursor on the cursor's side in one batch edit. For example, anchor 5 and cursor
                // 2 delete the 3 characters before 5; anchor 2 and cursor 5 delete 3 after 2.
                if (extractedText != null && this.selectionAnchor != -1) {
                    text = extractedText.text.toString();
                    int cursor = this.selectionCursor;
                    int anchor = this.selectionAnchor;
                    this.service.getCurrentInputConnection().setSelection(anchor, anchor);

                    try {
                        this.service.getCurrentInputConnection().beginBatchEdit();
                        if (anchor > cursor && text.length() > 0) {
                            this.service.getCurrentInputConnection().deleteSurroundingText(anchor - cursor, 0);
                        } else if (anchor <= cursor && text.length() > 0) {
                            this.service.getCurrentInputConnection().deleteSurroundingText(0, cursor - anchor);
                        }

                        this.service.getCurrentInputConnection().endBatchEdit();
                        SpeechHelper.speakText(this.service, "已删除", TextToSpeech.QUEUE_FLUSH);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                this.selectionAnchor = -1;
                break;
            // Item 12 asks the service to read a verification SMS.
            case 12:
                this.service.readVerificationSms();
        }

    }

    /**
     * Resets rotorIndex and rebuilds the rotor if it was dismissed, then shows it only if it is
     * not already shown. The rotor sound plays in both cases.
     */
    public void showPopup(MotionEvent event) {
        this.service.inputViewController.rotorIndex = -1;
        if (this.rotorView == null) {
            this.initRotor();
        }

        if (!this.rotorView.isShown()) {
            SpeechHelper.speakText(service, "转子", TextToSpeech.QUEUE_FLUSH);
            this.popupWindow = this.controller.createPopup(this.rotorView);
            // On Android 9 the popup uses the application overlay window type.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                popupWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }

            this.popupWindow.setTouchInterceptor(null);
            // Pending message 6 is removed before it is re-sent, so only one is queued, due 100 ms
            // later.
            if (this.controller.handler.hasMessages(6)) {
                this.controller.handler.removeMessages(6);
            }

            this.controller.handler.sendEmptyMessageDelayed(6, 100L);
            if (event != null) {
                // setAction changes the caller's event, so the long-press event reaches the rotor
                // as a fresh down.
                event.setAction(MotionEvent.ACTION_DOWN);
                this.rotorView.onTouchEvent(event);
            } else {
                this.rotorView.reset();
            }
        }

        if (feedback != null) {
            feedback.playAddRotor();
        }

    }

    /**
     * Before API 11 the older text clipboard service is used; later versions set a plain-text
     * ClipData.
     */
    public void copyToClipboard(String text, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }

    }

    /**
     * isRight reads the character just left of selectionCursor; otherwise it reads the one at
     * selectionCursor. For "hello" with cursor 3, isRight gives index 2 and the other case gives
     * index 3. An index out of range is caught and nothing is spoken. Empty or null text sets
     * selectionCursor to -1.
     */
    public void updateSelectionText(boolean isRight, String fullText) {
        if (fullText != null && fullText.length() != 0) {
            String character = null;
            try {
                if (isRight) {
                    character = fullText.substring(this.selectionCursor - 1, this.selectionCursor);
                } else {
                    character = fullText.substring(this.selectionCursor, this.selectionCursor + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (character != null) {
                this.controller.lastCommittedText = character;
                // If speakCharacter returns false, message 2 is sent now and message 3 after one
                // second. Each is removed first, so at most one of each is pending.
                if (!this.controller.speakCharacter(this.controller.lastCommittedText)) {
                    if (this.controller.handler.hasMessages(2)) {
                        this.controller.handler.removeMessages(2);
                    }

                    if (this.controller.handler.hasMessages(3)) {
                        this.controller.handler.removeMessages(3);
                    }

                    this.controller.handler.sendEmptyMessage(2);
                    this.controller.handler.sendEmptyMessageDelayed(3, 1000L);
                }
            }

        } else {
            this.selectionCursor = -1;
        }
    }


    /**
     * Selects item 100 on the strip, announces, and starts the emoji activity in a new task, as
     * starting from a service requires.
     */
    public void openEmojiInput() {
        this.service.candidatesView.wordStrip.selectItem(100);
        SpeechHelper.speakText(this.service, this.service.getString(R.string.emoji_input), TextToSpeech.QUEUE_FLUSH);
        Intent intent = new Intent(this.service, BoyExpressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.service.startActivity(intent);
    }

    /**
     * Returns the stored user only when its token is non-empty. Otherwise it returns null after
     * opening the login screen or speaking a prompt, as chosen by openLoginUi. Every caller here
     * passes true.
     */
    public UserDetailsBean getLoggedInUser(SuperIMEService service, boolean openLoginUi) {
        UserDetailsBean userDetailsBean = UserSettings.getUserDetails(service);
        if (userDetailsBean != null && !TextUtils.isEmpty(userDetailsBean.getToken())) {
            return userDetailsBean;
        } else {
            if (openLoginUi) {
                openLoginActivity(service);
            } else {
                SpeechHelper.speakText(service, "请前往星河读屏登录账号", TextToSpeech.QUEUE_FLUSH);
            }
            return null;
        }
    }

    /**
     * Targets an explicit component in another package. If startActivity throws, for example
     * because that component does not exist, the catch speaks a message that the feature needs an
     * update instead of crashing.
     */
    private static void openLoginActivity(SuperIMEService service) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.wellelor.voiceback", "com.wellelor.voiceback.user.UserLoginActivity"));
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            service.startActivity(intent);
        } catch (Exception e) {
            SpeechHelper.speakText(service, "此功能需要最新版星河读屏支持，请更新星河读屏后重试。", TextToSpeech.QUEUE_FLUSH);
        }
    }

}
