/*
 * Draws a key layout and turns touches into key presses for the input method service. Down and
 * move events pick the key whose rect overlaps a small square around the finger the most, and that
 * key is drawn with a translucent overlay. The up event then sends that key to the current input
 * handler: standard delete, space and enter keys are handled here, and every other key goes to the
 * handler. A mode change from the mode manager swaps both the layout and the handler and resets
 * the shared input state. setCandidates rewrites the keys after the first 16 to show candidates or
 * punctuation.
 */
package com.wellelor.candidate;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.wellelor.candidate.SymbolPanel.SymbolPanelListener;
import com.wellelor.input.BaseInputHandler;
import com.wellelor.input.ImeModeManager;
import com.wellelor.input.ImeModeManager.ModeListener;
import com.wellelor.input.InputHandlerFactory;
import com.wellelor.input.InputState;
import com.wellelor.input.PinyinInputHandler;
import com.wellelor.input.QwertyInputHandler;
import com.wellelor.input.ShotDictHandler;
import com.wellelor.keyboard.KeyData;
import com.wellelor.keyboard.KeyboardLayout;
import com.wellelor.keyboard.KeyboardState;
import com.wellelor.keyboard2.DisplayUtils;
import com.wellelor.keyboard2.KeyCodeUtils;
import com.wellelor.keyboard2.KeyboardLayouts;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.g.log.AppLogger;
import com.wellelor.superime.SuperIMEService;
import com.sohu.inputmethod.engine.IMEInterface;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a keyboard of keys.
 */
public class KeyboardView extends View implements ModeListener,
        SymbolPanelListener {
	
	/**
	 * Key under the finger, set on down and move by selectKeyAt and sent to the handler on up;
	 * null when the touch hits no key.
	 */
	private KeyData selectedKey = null;
	private int touchedIndex = -1;
	private SuperIMEService service;
	private Paint paint;
	private PaintFlagsDrawFilter drawFilter;
	/**
	 * Rect of the selected key, drawn as an overlay by drawHighlight and always cleared together
	 * with selectedKey.
	 */
	private Rect highlightRect = null;
	public KeyboardLayout keyboard;
	public ShotDictHandler composeHandler;
	private InputHandlerFactory handlerFactory;
	/**
	 * Handler that receives the key presses; replaced on every mode change to match the new input
	 * type and board.
	 */
	public BaseInputHandler mHandleInput;
	/**
	 * Half the side of the square hit area around a touch, in pixels: a touch at (100, 50) tests
	 * the square from (95, 45) to (105, 55).
	 */
	private int touchSlop = 5;
	public SymbolPanel symbolPanel;

	/**
	 * Builds the first handler from the mode manager's current type and board, then registers this
	 * view for mode changes, so later changes replace the layout and handler through
	 * onModeChanged. Until keyboard is set, drawing and touches skip the keys.
	 */
	public KeyboardView(SuperIMEService context) {
		super(context);
		this.service = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(255);
		drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		handlerFactory = new InputHandlerFactory(context);
		mHandleInput = handlerFactory.createHandler(ImeModeManager.imeType,
				ImeModeManager.imeBoard);
		service.imeTypeManager.setListener(this);
		composeHandler = new ShotDictHandler(service);
		symbolPanel = new SymbolPanel(context);
		symbolPanel.setOnSymbolPanelChange(this);
	}

	public KeyData getKeyData() {
		return selectedKey;
	}

	public void setKeyData(KeyData keyData) {
		this.selectedKey = keyData;
	}

	/**
	 * Fills the full screen width with dark gray, then draws the keys and the highlight above
	 * them, so the overlay darkens the selected key.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		paint.setColor(Color.DKGRAY);
		canvas.setDrawFilter(drawFilter);
		canvas.drawRect(0f, 0f,
				DisplayUtils.getScreenWidth(service),
				KeyboardState.keyboardViewHeight, paint);
		if (keyboard != null) {
			keyboard.drawKeys(service, canvas, paint);
			drawHighlight(canvas);
		}
	}

	/**
	 * Ignores the parent's measure specs and always takes the size kept in KeyboardState.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(KeyboardState.keyboardViewWidth,
				KeyboardState.keyboardViewHeight);
	}

    /**
     * Returns true when a key was hit on down or move, or when an up event had a selected key and
     * a handler to process it; every event ends in a redraw so the highlight follows the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        boolean result = false;
        int action = me.getAction();
        int x = (int) me.getX();
        int y = (int) me.getY();
        AppLogger.error(this, "" + y);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (keyboard != null) {
                    result = selectKeyAt(x, y);
                }
                break;
            }
            // Moving re-runs the hit test, so the key that counts is the one under the finger when
            // it lifts, not the one first touched.
            case MotionEvent.ACTION_MOVE: {
                if (keyboard != null) {
                    result = selectKeyAt(x, y);
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (keyboard == null) {
                    return false;
                }
                if (service.candidatesView.hasCandidates()) {
                    service.candidatesView.refresh();
                }

                if (mHandleInput != null && selectedKey != null) {
                    result = true;
                    int keyCode = selectedKey.getKeyCode();

                    // keys that are not of the standard type fall through to the default handling
                    switch (keyCode) {
                        // A standard delete key is passed to handleSpace with its key code while a
                        // candidates view exists; without one the touch is reported unhandled.
                        case KeyEvent.KEYCODE_DEL: {
                            if (selectedKey.isStandardType()) {
                                if (service.candidatesView != null) {
                                    mHandleInput.handleSpace(keyCode);
                                } else {
                                    result = false;
                                }
                                break;
                            }
                        }
                        // A standard space clears the candidates and the handler's composition
                        // before the space key code is sent, so no composition is left pending; a
                        // fixed label is then spoken.
                        case KeyEvent.KEYCODE_SPACE: {
                            if (selectedKey.isStandardType()) {
                                if (service.candidatesView != null) {
                                	service.candidatesView.reset();
                                    mHandleInput.resetAll();
                                }
                                mHandleInput.sendKeyCode(keyCode);
                                mHandleInput.notifyCandidates();
                                SpeechHelper.speakText(service, "空格", TextToSpeech.QUEUE_FLUSH);
                                break;
                            }
                        }
                        case KeyEvent.KEYCODE_ENTER: {
                            if (selectedKey.isStandardType()) {
                                String enterText = null;
                                // With the Qwerty or Pinyin handler and candidates showing, enter
                                // commits the composing text instead of acting on the editor; in
                                // every other case the editor action runs.
                                if (mHandleInput instanceof QwertyInputHandler || mHandleInput instanceof PinyinInputHandler ) {
                                    if(service.candidatesView.hasCandidates()){
                                        enterText = mHandleInput.commitComposing();
                                    }else{
                                        performEnterAction();
                                    }
                                } else {
                                    performEnterAction();
                                }
                                if(service.candidatesView != null){
                                	service.candidatesView.reset();
                                }
                                mHandleInput.resetAll();
                                mHandleInput.notifyCandidates();
                                // Speaks the committed text, or the enter key's label when nothing
                                // was committed, as happens when the editor action ran.
                                if(TextUtils.isEmpty(enterText)){
                                	enterText = KeyData.enterKeyLabel(service,
                                			selectedKey);
                                	SpeechHelper.speakText(service, enterText,
                                            TextToSpeech.QUEUE_FLUSH);
                                }else{
                                	SpeechHelper.speakText(service, enterText,
                                            TextToSpeech.QUEUE_FLUSH);
                                }
                                break;
                            }
                        }
                        // Custom key codes are run as handler actions followed by a candidate
                        // refresh; all other keys are passed whole to processKey.
                        default: {
                            if (KeyCodeUtils.isCustomKeyCode(keyCode)) {
                                mHandleInput.handleAction(keyCode);
                                mHandleInput.notifyCandidates();
                            } else {
                                mHandleInput.processKey(selectedKey);
                            }
                            break;
                        }
                    }

                }
                // The selection is cleared after every up, whether or not a key was sent, so the
                // next touch starts fresh.
                clearSelection();
                break;
            }
            default:
                break;
        }
        invalidate();
        return result;
    }

	/**
	 * Uses only the action bits of the editor's options: IME_ACTION_SEARCH combined with flag bits
	 * still masks to IME_ACTION_SEARCH and runs the search action. Editors with none of the listed
	 * actions, such as IME_ACTION_NONE, get a plain enter key event instead.
	 */
	public void performEnterAction() {
		int imeOptions = service.imeOptions & EditorInfo.IME_MASK_ACTION;
		switch (imeOptions) {
		case EditorInfo.IME_ACTION_SEARCH:
		case EditorInfo.IME_ACTION_SEND:
		case EditorInfo.IME_ACTION_DONE:
		case EditorInfo.IME_ACTION_NEXT:
		case EditorInfo.IME_ACTION_GO:
			InputConnection inputConnection = service.getCurrentInputConnection();
			inputConnection.performEditorAction(imeOptions);
			break;
		default:
			mHandleInput.sendKeyCode(KeyEvent.KEYCODE_ENTER);
		}
	}

	/**
	 * Tests every key rect against the touch square and keeps the key with the largest overlap; on
	 * a tie the earlier key wins because the area must be strictly larger. Example: with a touch
	 * square spanning x 95 to 105, key A ending at x 98 overlaps 3 by 10 = 30 and key B starting
	 * at x 98 overlaps 7 by 10 = 70, so B is chosen. Rects and key data are matched by index, so
	 * both lists must keep the same length and order.
	 */
	private boolean selectKeyAt(int x, int y) {
		LinkedList<Rect> curKeyRects = keyboard.getRects();
		LinkedList<KeyData> curKeyDatas = keyboard.getKeys();
		// Check whether any key was touched
		Rect touchRect = new Rect();
		touchRect.left = x - touchSlop;
		touchRect.top = y - touchSlop;
		touchRect.right = x + touchSlop;
		touchRect.bottom = y + touchSlop;
		Rect intersection = new Rect();
		int largestArea = 0;
		int index = -1;
		int area = 0;
		for (int i = 0; i < curKeyRects.size(); i++) {
			Rect keyrect = curKeyRects.get(i);
			intersection.set(keyrect);
			if (intersection.intersect(touchRect)) {
				area = intersection.width() * intersection.height();
				if (area > largestArea) {
					index = curKeyRects.indexOf(keyrect);
					largestArea = area;
				}
			}
		}
		// With no hit, both the selection and the highlight are cleared and false is returned.
		if (area == 0 || index == -1) {
			selectedKey = null;
			highlightRect = null;
			return false;
		}
		selectedKey = curKeyDatas.get(index);
		highlightRect = curKeyRects.get(index);
		return true;
	}

	/**
	 * Uses a fresh paint with alpha 200 of 255, so the dark overlay is partly transparent over the
	 * key.
	 */
	private void drawHighlight(Canvas canvas) {
		if (highlightRect != null) {
			Paint keyHighlight = new Paint();
			keyHighlight.setColor(Color.DKGRAY);
			keyHighlight.setAlpha(200);
			canvas.drawRect(highlightRect, keyHighlight);
		}
	}

	private void clearSelection() {
		highlightRect = null;
		touchedIndex = -1;
		selectedKey = null;
	}

	/**
	 * Order matters: the shared InputState is reset before onKeyEvent reads its shift state, so a
	 * new English QWERTY layout starts with the keys for the reset state.
	 */
	@Override
	public void onModeChanged(KeyboardLayout nextKeyboard, int imeType, int imeBoard) {
		keyboard = nextKeyboard;
		mHandleInput = handlerFactory.createHandler(imeType, imeBoard);
		InputState.getInstance().reset();
		onKeyEvent(InputState.getInstance().state, imeType, imeBoard);
		invalidate();
	}

	public BaseInputHandler getmHandleInput() {
		return mHandleInput;
	}

	/**
	 * Clears the handler's composition and hides the symbol panel; the layout and the key
	 * selection are left as they are.
	 */
	public void resetState() {
		if (mHandleInput != null) {
			mHandleInput.resetAll();
		}
		if (symbolPanel != null) {
			symbolPanel.setPanelVisible(false);
		}
	}

	/**
	 * Only English QWERTY swaps its keys for the shift state, and keyboard must be set when that
	 * mode is active; other modes keep their layout.
	 */
	public void onKeyEvent(int shiftState, int imeType, int imeBoard) {
		if (imeType == IMEInterface.IME_TYPE_ENGLISH && imeBoard == IMEInterface.IME_KEYBOARD_QWERTY) {
			keyboard.setKeys(KeyboardLayouts.getInstance(service)
					.getQwertyKeysByCase(shiftState));
		}
	}

	public void onKeyEventRedraw(int shiftState, boolean redraw, int imeType,
			int imeBoard) {
		onKeyEvent(shiftState, imeType, imeBoard);
		if (redraw) {
			invalidate();
		}

	}

	/**
	 * Keeps the first 16 keys and rebuilds everything after them. A non-empty list always yields
	 * exactly five text keys: with three candidates, the first three keys get their texts and
	 * icons 0, 1 and 2, and two blank keys pad the row. An empty or null list puts five
	 * punctuation keys there instead.
	 */
	public void setCandidates(List<CharSequence> list) {
		if (keyboard != null) {
			LinkedList<KeyData> keys = keyboard.getKeys();
			int size = keys.size();
			// Removing at index 16 repeatedly drops the tail one key at a time; a layout with 16
			// or fewer keys is left whole.
			for (int i = 16; i < size; i++) {
				keys.remove(16);
			}
			if (list != null && list.size() >= 1) {
				for (int i = 0; i < 5; i++) {
					KeyData keyData;
					if (i >= list.size()) {
						keyData = KeyData.keyForTextType("", 0, 103);
					} else {
						keyData = KeyData.keyForTextType(list.get(i).toString(), 0, 103);
						keyData.setIcon(i);
					}
					keys.add(keyData);
				}
			} else {
				keys.add(KeyData.keyForText("，", (int) '，'));
				keys.add(KeyData.keyForText("。", (int) '。'));
				keys.add(KeyData.keyForText("？", (int) '？'));
				keys.add(KeyData.keyForText("！", (int) '！'));
				keys.add(KeyData.keyForText("~",(int) '~'));
			}
			keyboard.setKeys(keys);
		}
		invalidate();

	}

	/**
	 * Replaces only the layout; the handler from the last mode change stays in use.
	 */
	public void showHalfLayout(boolean isLeftHalf) {
		keyboard = KeyboardLayouts.getInstance(service).buildHalfLayout(isLeftHalf);
		invalidate();
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onRowsChanged(KeyboardLayout nextKeyboard) {
	}
	
}
