/*
 * Turns keyboard keys into input for the native IMEInterface engine and shows the resulting
 * candidates. Keys collect in pendingKeys and are fed to the engine. The shared CandidateCache is
 * filled from the engine's code or word source, and the CandidatePager pages it into visibleWords,
 * which go to the service's candidates view. Selecting a candidate commits it to the current
 * InputConnection, speaks it, and rebuilds the list from the engine's new state. Handler-specific
 * behaviour in getComposingText and notifyCandidates is chosen by instanceof checks, and the
 * static selecting flag is shared by every handler.
 */
package com.wellelor.input;

import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.wellelor.candidate.CandidatePager;
import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard2.KeyboardLayouts;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.SuperIMEService;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.shotdict.CandidateCache;
import com.sohu.inputmethod.shotdict.InputBuffer;
import com.sohu.inputmethod.shotdict.StringBuilderPool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BaseInputHandler {

    /**
     * Set by action 1008 once the layout's full candidate list is shown. While it is true,
     * selectCandidate takes the word from the view's word strip instead of the engine, and then
     * clears the flag.
     */
    public static boolean selecting = false;

    protected SuperIMEService service;
    protected IMEInterface imeInterface;
    /**
     * Shared with candidateView; its provider is switched between the engine's code source and
     * word source before each refill.
     */
    public CandidateCache candidates = new CandidateCache(32);
    /**
     * Keys typed since the last reset, in order. refreshComposing replays all of them into the
     * engine, so deleteChar can undo one key by dropping the last and replaying the rest.
     */
    public LinkedList<KeyData> pendingKeys = new LinkedList();

    private char[] composeBuffer = new char[2048];

    /**
     * Null while the engine is being fed keys, then the string form of the visible word page.
     */
    public String composingText;
    private StringBuilderPool candidatePool;

    private InputBuffer wordLookup = new InputBuffer();

    public CandidatePager candidateView;


    /**
     * The string pool is given to the engine before the pager is built on the same candidates
     * cache.
     */
    public BaseInputHandler(SuperIMEService service) {
        this.service = service;
        imeInterface = IMEInterface.getInstance(service);
        candidatePool = new StringBuilderPool();
        imeInterface.setPool(candidatePool);
        candidateView = new CandidatePager(service, candidates);
    }

    /**
     * A null key is ignored. Otherwise the key is queued and sent to the engine, candidates are
     * reloaded, and the first page goes to the candidates view together with the engine's
     * composing text.
     */
    public void processKey(KeyData data) {
        if (data == null)
            return;
        composingText = null;
        pendingKeys.add(data);
        imeInterface.handleInput(data.getKeyCode(), 0);

        // provide candidates
        candidates.setProvider(imeInterface.mCodeSource);
        candidates.ensureCandidateAt(0);
        candidateView.loadFirstPage();

        composingText = candidateView.visibleWords.toString();
        //刷新PopWord
        if(null != service.candidatesView){
            service.candidatesView.setCandidates(candidateView.visibleWords, getComposingText().toString());
        }
    }


    public void handleAction(int keyCode) {
        // Cases 1001, 2000 and 1009 return early and keep the current composition and pending
        // keys. Every other code, unknown ones included, reaches resetAll at the end; for example,
        // 1002 restores the last input type and also drops any half-typed input.
        switch (keyCode) {
            case 1000:
                service.keyboardView.symbolPanel.setPanelVisible(true);
                break;
            case 1004:
                service.keyboardView.symbolPanel.show();
                break;
            case 1006:
                service.englishAssociation = !service.englishAssociation;
                break;
            case 1002:
                service.imeTypeManager.restoreLast();
                break;
            case 1001:
                service.imeTypeManager.toggleNumberMode(true);
                return;
            case 1005:
                service.imeTypeManager.toggleNumberMode(false);
                break;
            case 1007:
                InputConnection ic = service.getCurrentInputConnection();
                if (ic == null)
                    break;
                ic.beginBatchEdit();
                /* Powerful gesture to select all */
                ic.performContextMenuAction(android.R.id.selectAll);
                // After select-all, delete erases the whole field, and the batch edit makes both
                // steps one change.
                service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                ic.endBatchEdit();
                break;
            case 2000:
                //左右手翻转
                if (HalfBrailleInputHandler.isLeft) {
                    HalfBrailleInputHandler.isLeft = false;
                } else {
                    HalfBrailleInputHandler.isLeft = true;
                }
                return;
            case 1009:
                // Types a space into the field and speaks a fixed announcement, without resetting
                // the composition.
                sendKeyCode(KeyEvent.KEYCODE_SPACE);
                SpeechHelper.speakText(service, "\u7a7a\u683c", TextToSpeech.QUEUE_FLUSH);
                return;
            case 1008:
                List<CharSequence> candidateList = KeyboardLayouts
                        .getInstance(service).getAllCandidates();
                // selecting is only set when there is a view to choose from, so otherwise
                // selectCandidate keeps using the engine.
                if (null != service.candidatesView) {
                    service.candidatesView.setCandidates(candidateList, null);
                    selecting = true;
                }
                break;
            default:
                break;
        }

        resetAll();
    }

    /**
     * Clears the engine's composition and the visible page but leaves pendingKeys; resetAll clears
     * both.
     */
    public void resetComposing() {
        imeInterface.reset();

        if (candidateView.visibleWords != null)
            candidateView.visibleWords.clear();
    }

    /**
     * Does nothing without an input connection; a down event followed by an up event makes one
     * full key press.
     */
    public void sendKeyCode(int keyCode) {
        InputConnection ic = service.getCurrentInputConnection();
        if (ic == null)
            return;

        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * 提交选中的候选词
     *
     * @param index 候选词位置
     */
    public void selectCandidate(int index) {
        // Index -1 is ignored in both modes: in selecting mode it falls through to the else branch
        // and returns there. Otherwise the index is a position on the current visible page.
        if (selecting && index != -1) {
            CharSequence word = service.candidatesView.wordStrip.getWords().get(index);
            // The word is spoken only when the editor accepted the commit.
            if (service.getCurrentInputConnection().commitText(word, 1)) {
                SpeechHelper.speakText(service, word.toString(), TextToSpeech.QUEUE_FLUSH);
            }
            selecting = false;
            resetComposing();
            service.candidatesView.setCandidates(null, null);
        } else {
            if (index == -1) {
                return;
            }
            List<CharSequence> candidateList;
            // The selected word consumes the typed keys, so they are not replayed later.
            pendingKeys.clear();
            if (service.chineseAssociation) {
                imeInterface.setParameter(IMEInterface.IME_PARAM_PREDICTION, IMEInterface.IME_PREDICTION_UNLIMITED);
                // Packs the index into the high 16 bits and 1 into the low bits, so index 3 gives
                // 0x30001 (196609). The next native call sends 65536 | index, which is 65539 for
                // index 3.
                imeInterface.handleInputNativePublic(-254, index << 16 | 1);
                imeInterface.getCandidateInfo(index, 1);
                imeInterface.handleInputNativePublic(-255, 65536 | index);
                candidateList = createCandidateList();
                // The word comes from visibleWords, which still holds the page the user picked
                // from; it is replaced by the new list only after both branches.
                if (service.getCurrentInputConnection().commitText(
                        candidateView.visibleWords.get(index), 1)) {
                    SpeechHelper.speakText(service,
                            candidateView.visibleWords.get(index).toString(), TextToSpeech.QUEUE_FLUSH);
                }
                if (null != service.candidatesView) {
                    service.candidatesView.setCandidates(candidateList,
                            getComposingText().toString());
                    notifyCandidates();
                }
            } else {
                // Commits the word and returns the engine's new candidates.
                candidateList = commitCandidateAt(index);
                String composing = getComposingText().toString();
                // When the engine has nothing left to compose, the word strip and composition are
                // cleared and the view is emptied. Otherwise the new candidates are shown with the
                // remaining composing text.
                if (composing == null || TextUtils.isEmpty(composing)) {
                    service.candidatesView.wordStrip.clearWords();
                    resetComposing();
                    if (null != service.candidatesView) {
                        service.candidatesView.setCandidates(null, getComposingText().toString());
                        notifyCandidates();
                    }
                } else {
                    if (null != service.candidatesView) {
                        service.candidatesView.setCandidates(candidateList, composing);
                        notifyCandidates();
                    }
                }
            }
            // From here on, indexes passed to selectCandidate refer to the new list.
            candidateView.visibleWords = candidateList;
        }
    }

    public void handleSpace(int keyCode) {
        // While candidates are showing, space acts as a one-key delete. Otherwise a real space key
        // is sent and a delayed message with value 10 is scheduled on the service.
        if (service.candidatesView.hasCandidates()) {
            deleteChar();
            notifyCandidates();
        } else {
            sendKeyCode(keyCode);
            service.scheduleDelayedMessage(10);
        }
    }

    public void deleteChar() {
        // The engine is reset first because refreshComposing rebuilds the composition by replaying
        // every remaining key from scratch. With no pending keys, the candidates view is emptied
        // instead.
        resetComposing();

        if (pendingKeys.size() != 0) {
            pendingKeys.removeLast();

            refreshComposing();
        } else {
            if (null != service.candidatesView) {
                service.candidatesView.setCandidates(null, getComposingText().toString());
            }
        }
    }

    /**
     * 刷新键盘上的候选提示
     */
    public void notifyCandidates() {
        // Only the pinyin handler mirrors the cache's candidates onto the keyboard view.
        if (this instanceof PinyinInputHandler) {
            service.keyboardView.setCandidates(candidates.candidates);
        }
    }

    protected void refreshComposing() {
        // Expects the engine to have been reset already, as deleteChar does, because every pending
        // key is fed again.
        if (pendingKeys != null && pendingKeys.size() != 0) {
            composingText = null;

            for (KeyData data : pendingKeys) {
                imeInterface.handleInput(data.getKeyCode(), 0);
            }
            candidates.setProvider(imeInterface.mCodeSource);
            candidates.ensureCandidateAt(0);
            candidateView.loadFirstPage();

            composingText = candidateView.visibleWords.toString();
            //刷新PopWord
            if (null != service.candidatesView) {
                service.candidatesView.setCandidates(candidateView.visibleWords,
                        getComposingText().toString());
            }
        } else {
            // With no keys left, the view is emptied and the cache is refilled from the code
            // source without loading a page.
            service.candidatesView.setCandidates(null, getComposingText().toString());
            candidates.setProvider(imeInterface.mCodeSource);
            candidates.ensureCandidateAt(0);
        }
    }

    protected List<CharSequence> createCandidateList() {
        // The engine's words after a selection (the association words once the keys are used
        // up), copied so the visible page stays until the selected word is committed.
        List<CharSequence> words = new ArrayList<CharSequence>(), list = new LinkedList<CharSequence>();
        imeInterface.appendCandidateWords(words, candidates.extraInfos, 32);
        candidateView.copyRange(words, list, 0, words.size());
        return list;
    }

    private List<CharSequence> commitCandidateAt(int index) {
        // The engine indexes candidates across all pages of 32, so page 2, position 5 becomes 2 *
        // 32 + 5 = 69, which is sent below as 65536 | 69 = 65605.
        int candidatesIndex = (candidateView.getPageIndex() * 32) + index;
        if (candidateView != null) {
            String s = candidateView.visibleWords.get(index).toString();
            if (service.getCurrentInputConnection().commitText(s, 1)) {
                SpeechHelper.speakText(service, s, TextToSpeech.QUEUE_FLUSH);
            }
            Log.d("maoqis", "getTopPinyin: " + getComposingText());
            imeInterface.handleInput(-255, 0, 65536 | candidatesIndex);

            Log.d("maoqis", "getTopPinyin: " + getComposingText());
            // Refills the cache from the engine's state after the selection; the pager then takes
            // all the new words and goes back to its first page.
            updateCandidates();
            // Returns the cache's own list object, not a copy.
            List<CharSequence> ret = candidates.candidates;

            candidateView.allWords.clear();
            candidateView.allWords.addAll(ret);
            candidateView.setPageIndex(0);
            return ret;
        }
        return null;
    }

    public void updateCandidates() {
        // Order matters: the code source fills first, then the word source, so the cache is left
        // with the word source as its provider. The word lookup buffer is updated last.
        updateCodeCandidates();

        updateWordCandidates(true);

        refreshWordCache();
    }

    public void refreshWordCache() {
        wordLookup.update();
    }

    public void updateCodeCandidates() {
        Log.d("liyue", "updateCandidateCodes1");
        candidates.clearState();
        if (candidates != null) {
            Log.d("liyue", "updateCandidateCodes2");
            candidates.setProvider(imeInterface.mCodeSource);
            Log.d("liyue", "updateCandidateCodes3");
            candidates.ensureCandidateAt(0);
        }
    }

    public void updateWordCandidates(boolean ensureCount) {
        // With ensureCount false the provider is not changed; only the cache positions are reset.
        if (ensureCount) {
            if (candidateView != null) {
                Log.d("liyue", "updateCandidateWords1");
                candidates.setProvider(imeInterface.mWordSource);
                candidates.ensureCandidateAt(0);
            }
        } else {
            Log.d("liyue", "updateCandidateWords2");
            candidates.resetPositions();
        }
    }

    /**
     * @return The letters that the user has typed, without apostrophes
     * 所有的键都已经输入完成后，通过此方法去提交，并执行清屏
     */
    public String commitComposing() {
        // Commits the current composing letters as final text, then resets the engine and pending
        // keys, and returns the committed string.
        StringBuffer letters = getComposingLetters();
        for (int i = 0; i < letters.length(); i++) {
            if (letters.charAt(i) == '\'')
                letters.deleteCharAt(i);

        }
        service.getCurrentInputConnection().commitText(letters, 1);

        resetAll();

        return letters.toString();
    }

    public StringBuffer getComposingLetters() {
        StringBuffer buffer = new StringBuffer();
        char[] composingChars = new char[100];
        // The engine is told the array's length; the loop below stops at the first NUL.
        imeInterface.getComposingTextNativePublic(composingChars, 100);
        boolean hasLetter = false;
        // Only a to z are kept, so an engine text of "ni'hao" gives "nihao"; text without any such
        // letter yields an empty buffer.
        for (char c : composingChars) {
            if (c == '\0')
                break;
            //匹配字母[a-z]
            if (c <= 'z' && c >= 'a') {
                buffer.append(c);
                hasLetter = true;
            }

        }
        if (!hasLetter)
            buffer.setLength(0);
        return buffer;
    }

    /**
     * @return 当前的组合文本，不符合当前输入法时为空
     */
    public StringBuffer getComposingText() {
        // Returns the engine's full composing text for the five handler types tested below and an
        // empty buffer for any other handler. The text is kept, every character included, only if
        // it passes that handler's test: pinyin, braille, half braille and qwerty need at least
        // one a to z letter, and the clear handler needs at least one of the six stroke
        // characters.
        StringBuffer buffer = new StringBuffer();

        if (this instanceof HalfBrailleInputHandler || this instanceof BrailleInputHandler
                || this instanceof PinyinInputHandler || this instanceof ClearInputHandler
                || this instanceof QwertyInputHandler) {
            char[] composingChars = new char[100];
            imeInterface.getComposingTextNativePublic(composingChars, 100);
            char[] strokes = new char[]{'一', '丨', '丿', '丶', 'ㄥ', '*'};
            boolean hasLetter = false;
            boolean hasStroke = false;
            for (char c : composingChars) {
                if (c == '\0')
                    break;
                //匹配字母[a-z]
                if (c <= 'z' && c >= 'a') {
                    hasLetter = true;
                }
                for (char stroke : strokes) {
                    if (stroke == c) {
                        hasStroke = true;
                    }
                }
                buffer.append(c);
            }
            if (!hasLetter && (this instanceof PinyinInputHandler || this
                    instanceof BrailleInputHandler || this instanceof HalfBrailleInputHandler)) {
                buffer.setLength(0);
                return buffer;
            }
            if (!hasLetter && (this instanceof QwertyInputHandler)) {
                buffer.setLength(0);
                return buffer;
            }
            // For the clear handler, "ab" yields an empty result, while text containing a stroke
            // character is returned whole.
            if (!hasStroke && (this instanceof ClearInputHandler)) {
                buffer.setLength(0);
                return buffer;
            }
        }

        return buffer;
    }

    /**
     * BrailleInputHandler overrides this to empty its dot buffer as well; because handleAction
     * ends here, that override runs after most actions.
     */
    public void resetAll() {
        resetComposing();
        pendingKeys.clear();
    }
}
