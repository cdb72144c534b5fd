/*
 * Braille input: dot keys append the digits of raised dots to brailleBuffer, with ';' as an
 * explicit cell separator. After every change, the whole buffer is split into cells and each cell
 * is looked up in BrailleTable. convertToKeys then turns the cells into engine key codes, which
 * replace pendingKeys and are fed to the engine, and candidates are shown as in the base class.
 * Space deletes the last dot while the buffer is not empty. The buffer is emptied when a selection
 * leaves nothing composed, on clear, and whenever resetAll runs.
 */
package com.wellelor.input;

import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.wellelor.g.log.AppLogger;
import com.wellelor.keyboard.BrailleCode;
import com.wellelor.keyboard.BrailleTable;
import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BrailleInputHandler extends BaseInputHandler {

    /**
     * Holds the handler made by the latest create call.
     */
    public static BrailleInputHandler instance = null;

    public BrailleInputHandler(SuperIMEService service) {
        super(service);
    }

    public static BrailleInputHandler create(SuperIMEService service) {
        instance = new BrailleInputHandler(service);
        return instance;
    }

    /**
     * Dot digits and ';' separators typed so far; candidates are always rebuilt from this whole
     * buffer.
     */
    protected StringBuffer brailleBuffer = new StringBuffer();

    private BrailleTable brailleTable = BrailleTable.createTable();

    @Override
    public void processKey(KeyData data) {
        // Key codes 49 to 54 are the ASCII codes of '1' to '6', the six dots of a cell; the key's
        // text is appended and candidates are rebuilt.
        if (data.getKeyCode() >= 49 && data.getKeyCode() <= 54) {
            AppLogger.debug(this, "handleInput 1 " + data.getKeyCode());
            brailleBuffer.append(data.getOneText());
            refreshBrailleCandidates();

        } else if (data.getKeyCode() == 2000) {
            // Here 2000 is a cell separator, so it never reaches the base hand-flip action.
            brailleBuffer.append(';');
            refreshBrailleCandidates();
            SpeechHelper.speakText(service, service.getResources()
                    .getString(R.string.sperate), TextToSpeech.QUEUE_FLUSH);
        } else if (data.getKeyCode() == 1007) {
            handleAction(1007);
        } else {
            // Any other key commits its own text straight to the field and speaks it, bypassing
            // the engine.
            String text = data.getOneText();
            if (text != null && !TextUtils.isEmpty(text)) {
                service.getCurrentInputConnection().commitText(text, 1);
                SpeechHelper.speakText(service, text, TextToSpeech.QUEUE_FLUSH);
            }
        }

    }

    @Override
    public void handleSpace(int keyCode) {

        // Space is a delete key while dots are pending.
        if (brailleBuffer != null && brailleBuffer.length() > 0) {
            deleteChar();
        } else {
            sendKeyCode(keyCode);
            service.scheduleDelayedMessage(10);
        }
    }

    @Override
    public void deleteChar() {
        if (brailleBuffer != null && brailleBuffer.length() != 0) {
            // Removing the last remaining dot clears the view directly, because rebuilding from an
            // empty buffer finds no cells and would leave the old candidates on screen.
            if (brailleBuffer.length() == 1) {
                brailleBuffer.deleteCharAt(brailleBuffer.length() - 1);
                if (null != service.candidatesView) {
                    service.candidatesView.setCandidates(null, getComposingText().toString());
                }
            } else {
                brailleBuffer.deleteCharAt(brailleBuffer.length() - 1);
                refreshBrailleCandidates();
            }
        } else {
            if (null != service.candidatesView) {
                service.candidatesView.setCandidates(null, getComposingText().toString());
            }
        }
    }

    @Override
    public void selectCandidate(int index) {

        super.selectCandidate(index);

        // After the base commit, an empty composition or an empty visible list means nothing is
        // left to compose, so the buffer is cleared and the next dots start fresh.
        if (getComposingText() == null || TextUtils.isEmpty(getComposingText())) {
            brailleBuffer.setLength(0);
        }

        if (candidateView.visibleWords == null || candidateView.visibleWords.size() == 0) {
            brailleBuffer.setLength(0);
        }

    }

    @Override
    public void handleAction(int keyCode) {
        switch (keyCode) {
            case 1007:
                // Clear also empties the dot buffer so the next dot is not appended to old cells;
                // unlike the base action, it does not select and delete the field's text.
                SpeechHelper.speakText(service, service.getResources()
                        .getString(R.string.clear), TextToSpeech.QUEUE_FLUSH);
                brailleBuffer.setLength(0);
                super.pendingKeys.clear();
                super.resetComposing();
                if (null != service.candidatesView) {
                    service.candidatesView.setCandidates(null, null);
                }
                break;
            default:
                // The base handler ends in resetAll, which dispatches to the override here and
                // empties the buffer too.
                super.handleAction(keyCode);
        }
    }

    @Override
    public void resetAll() {
        brailleBuffer.setLength(0);
        super.resetAll();
    }

    protected void refreshBrailleCandidates() {
        // The engine is reset and the whole buffer is converted again on each change, rather than
        // one key at a time.
        super.resetComposing();
        String brailleText = brailleBuffer.toString();
        LinkedList<KeyData> keyList = convertToKeys(parseCells(brailleBuffer));
        AppLogger.error(this, "mBraileText " + brailleText);
        if (keyList != null) {
            for (KeyData data : keyList) {
                AppLogger.error(this, "code " + data.getKeyCode());
            }
        }
        showBrailleCandidates(keyList);
    }

    private void showBrailleCandidates(List<KeyData> keyList) {
        // pendingKeys is replaced, not appended to; if conversion gave null, the keys stay cleared
        // and the view is left unchanged.
        pendingKeys.clear();
        if (keyList != null) {
            composingText = null;
            for (KeyData data : keyList) {
                // Null keys are skipped.
                if (data != null) {
                    pendingKeys.add(data);
                    imeInterface.handleInput(data.getKeyCode(), 0);
                }
            }

            candidates.setProvider(imeInterface.mCodeSource);
            candidates.ensureCandidateAt(0);

            candidateView.loadFirstPage();
            System.out.println(candidates.candidates.toString());
            composingText = candidateView.visibleWords.toString();

            if (null != service.candidatesView) {
                service.candidatesView.setCandidates(candidateView.visibleWords,
                        getComposingText().toString());
            }
        }
    }

    /**
     * Returns null for a null or empty list, or when any cell is null, so one unknown cell drops
     * the whole input. A cell normally gives two keys, its left and right codes. An initial cell,
     * or any cell after an initial one without tag 2, gives one simple code. For example, two
     * non-initial cells outside every special table give four keys: left, right, left, right.
     */
    public static LinkedList<KeyData> convertToKeys(List<BrailleCode> codes) {
        LinkedList<KeyData> keys = new LinkedList<KeyData>();
        if (codes == null)
            return null;
        int count = codes.size();
        if (count == 0)
            return null;
        //如果有为null的code，就直接放弃
        for (BrailleCode code : codes) {
            if (code == null)
                return null;
        }

        AppLogger.debug("BraileHuaHandleInput", codes.toString());
        BrailleCode previousCode = null;

        for (int i = 0; i < count; i++) {
            BrailleCode code = codes.get(i);

            if (i == 0) {
                addCellKeys(keys, code, false);
            }
            if (i > 0) {
                if (previousCode != null && code != null) {
                    // These checks run before the current cell's keys are added, so they overwrite
                    // the last key of the previous cell when it is 125, 1245 or 13 and the current
                    // cell is in dotCodesB.
                    if (previousCode.text.equals("125") && cellMatches(code, BrailleTable.dotCodesB))
                        keys.getLast().setKeyCode(104);

                    if (previousCode.text.equals("1245") && cellMatches(code, BrailleTable.dotCodesB))
                        keys.getLast().setKeyCode(103);

                    if (previousCode.text.equals("13") && cellMatches(code, BrailleTable.dotCodesB))
                        keys.getLast().setKeyCode(107);

                    // The extra 105 key of a previous dotCodesC cell was its last key. It is
                    // removed when the current cell is not initial, unless the previous cell
                    // carries tag 2 from a ':' marker.
                    if (!code.isInitial() && cellMatches(previousCode, BrailleTable.dotCodesC)) {
                        if (previousCode.tag != 2) {
                            keys.removeLast();
                        }
                    }
                }

                //如果前面个字符是可以单独成立的，这个字符就调用双字符
                if (previousCode.isInitial() && previousCode.tag != 2) {
                    addCellKeys(keys, code, true);

                    if (previousCode != null && code != null) {
                        if (code.text.equals("26") && cellMatches(previousCode, BrailleTable.dotCodesD))
                            keys.getLast().setKeyCode(111);
                    }
                } else
                    addCellKeys(keys, code, false);
            }
            if (code != null && cellMatches(code, BrailleTable.dotCodesC)) {   //添加一个转韵的单独字符

                // The extra key has code 105 and empty text; the next cell may remove it.
                KeyData keyData = KeyData.keyForText("", 105);
                keys.add(keyData);

                System.out.println("----------------------------" + code);
            }
            previousCode = code;
        }

        return keys;
    }

    /**
     * Case-insensitive membership test of a string in a code table.
     */
    public static boolean stringMatches(String s, String[] codeList) {
        for (String code : codeList) {
            if (code.equalsIgnoreCase(s))
                return true;
        }
        return false;
    }

    /**
     * The same test applied to the text of a cell.
     */
    public static boolean cellMatches(BrailleCode s, String[] codeList) {
        String text = s.text;
        for (String code : codeList) {
            if (code.equalsIgnoreCase(text))
                return true;
        }
        return false;
    }

    /**
     * 把盲文码转换成键码加入列表
     *
     * @param keys 键码列表
     * @param code 盲文码
     * @param isInitialCode 为true时只加入单个键码
     */
    private static void addCellKeys(LinkedList<KeyData> keys, BrailleCode code, boolean isInitialCode) {
        // An initial cell always gives one key, whatever the flag; a non-initial one gives two
        // only when the flag is false.
        if (!code.isInitial() && !isInitialCode) {
            KeyData key;
            // left
            key = KeyData.keyForText("", code.getLeftCode());

            keys.add(key);
            // right
            key = KeyData.keyForText("", code.getRightCode());

            keys.add(key);
        } else {
            KeyData key = KeyData.keyForText("", code.getSimpleCode());
            keys.add(key);
        }

    }

    /**
     * 解析输入的字符串，解析成BrailleCode列表
     *
     * @param brailleText 输入的盲文字串
     * @return BrailleCode列表，无法拆分时为null
     */
    private List<BrailleCode> parseCells(StringBuffer brailleText) {
        List<BrailleCode> codes = new ArrayList<BrailleCode>();
        String[] cells = splitBrailleText(brailleText);
        if (cells != null)
            AppLogger.debug(this, "after split braileTextClone" + cells.toString());
        if (cells == null)
            return null;
        BrailleCode code;
        for (int i = 0; i < cells.length; i++) {
            String strCode = cells[i];
            // Empty pieces, such as the one before a leading ';', are skipped.
            if (strCode == null || TextUtils.isEmpty(strCode))
                continue;
            // insertSeparators only puts ':' at a cell's end, so dropping the last character
            // removes it; the cell gets tag 2 only when the rest is a dotCodesC code.
            boolean secondFlag = strCode.contains(":");
            if (secondFlag)
                strCode = strCode.substring(0, (strCode.length() - 1));
            code = brailleTable.getCode(strCode);
            if (code != null) {
                // The tag is set on the result of copy(), not on the object the table returned.
                code = code.copy();
                if (secondFlag && stringMatches(strCode, BrailleTable.dotCodesC))
                    code.tag = 2;
            }
            // An unknown cell is added as null, which later makes convertToKeys reject the whole
            // input.
            codes.add(code);
        }
        return codes;
    }

    /***
     * 截取输入字符串为每一组盲文，作为分词的依据，去掉重复的转韵规则，加入加入转韵分隔符 ':'
     */
    private String[] splitBrailleText(StringBuffer brailleText) {

        // Works on a copy so brailleBuffer keeps what the user typed. A single character is its
        // own cell, except a lone ';', which gives null.
        StringBuffer braileTextClone = new StringBuffer(brailleText.toString());
        if (braileTextClone == null || TextUtils.isEmpty(braileTextClone))
            return null;
        if (braileTextClone.length() == 1) {
            if (braileTextClone.charAt(0) == ';')
                return null;
            return new String[]{braileTextClone.toString()};
        }
        removeDuplicateSeparators(braileTextClone);
        insertSeparators(braileTextClone);
        char forwardChar = braileTextClone.charAt(braileTextClone.length() - 1);
        char next = 0;
        // Dots within a cell are written in ascending order, so scanning right to left, a ';' is
        // inserted after any character not smaller than the one after it. For "1525" with no ':'
        // added, the '5' before '2' gets a separator, giving "15;25" and the cells "15" and "25".
        // ':' and ';' have higher codes than the digits, so a digit before them never triggers a
        // split.
        for (int i = braileTextClone.length() - 2; i >= 0; i--) {
            next = braileTextClone.charAt(i);
            if (next < forwardChar)
                forwardChar = next;
            else {
                if (next != ';')//不是分隔符的话就插入分隔符
                    braileTextClone.insert(i + 1, ';');
                forwardChar = braileTextClone.charAt(i);
            }
        }
        if (braileTextClone == null || TextUtils.isEmpty(braileTextClone))
            return null;
        if (braileTextClone.length() == 1 && braileTextClone.charAt(0) == ';')
            return null;
        AppLogger.error(this, "before split braileTextClone " + braileTextClone.toString());
        return braileTextClone.toString().split(";");
    }

    /**
     * 删除盲文字串中重复的分隔符
     *
     * @param braileTextClone
     */
    private void removeDuplicateSeparators(StringBuffer braileTextClone) {
        // Scans right to left and deletes each ';' whose right neighbour is also ';', so "1;;;2"
        // becomes "1;2". Deleting at i only shifts characters already scanned, so the index stays
        // valid.
        char forwardChar = braileTextClone.charAt(braileTextClone.length() - 1);
        char next;
        for (int i = braileTextClone.length() - 2; i >= 0; i--) {
            next = braileTextClone.charAt(i);

            if (forwardChar == ';' && next == ';')
                braileTextClone.deleteCharAt(i);
            else
                forwardChar = braileTextClone.charAt(i);

        }
    }

    /**
     * 插入转音分隔符
     *
     * @param braileTextClone
     */
    private void insertSeparators(StringBuffer braileTextClone) {
        // For each segment that ends at a ';' or at the text end, looks back for points where a
        // digit is smaller than the one before it, or for the text start. It appends ':' at the
        // segment end when the run from that point is a dotCodesC code; for "3125", the run
        // checked from the '1' is "125".
        int len = braileTextClone.length();
        char forwardChar;
        int end = 0;

        for (int i = len - 1; i > 0; i--) {
            forwardChar = braileTextClone.charAt(i);
            if (forwardChar == ';' || (forwardChar != ';' && i == len - 1)) {
                if (forwardChar == ';')
                    end = i;
                else
                    end = len;

                for (int j = i; j > -1; j--) {
                    if (j > 0) {
                        char first = braileTextClone.charAt(j - 1);
                        char second = braileTextClone.charAt(j);
                        if (first > second) {
                            if (stringMatches(braileTextClone.substring(j, end), BrailleTable.dotCodesC))
                                braileTextClone.insert(end, ':');
                        }
                    } else {
                        if (stringMatches(braileTextClone.substring(j, end), BrailleTable.dotCodesC))
                            braileTextClone.insert(end, ':');
                    }
                }
            }
        }
        AppLogger.debug(this, "add end braileTextClone " + braileTextClone);
    }
}
