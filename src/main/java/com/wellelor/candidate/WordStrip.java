/*
 * Lays out, draws and scrolls a horizontal row of candidate words and turns touches into word
 * indices. setWords builds one Rect per word through layoutWords, packing words into pages one
 * keyboard width wide; scrolling shifts every Rect sideways in shiftRects, driven by delayed
 * Handler messages, so the Rects hold both layout and scroll position. selectedIndex and highlight
 * track the word picked by nextWord, previousWord and selectItem. When the last word is already on
 * screen, nextPage asks the input handler for more words and feeds them back through
 * CandidateView.setCandidates, which calls setWords again.
 */
package com.wellelor.candidate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;

import com.wellelor.input.BaseInputHandler;
import com.wellelor.keyboard.KeyboardState;
import com.wellelor.keyboard2.DisplayUtils;
import com.wellelor.keyboard2.WordSpeaker;
import com.wellelor.superime.MyApplication;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WordStrip {

	private List<CharSequence> words = new ArrayList<CharSequence>();
	private List<Map<CharSequence, Rect>> wordMaps = new ArrayList<Map<CharSequence, Rect>>();
	private LinkedList<Rect> wordBounds = new LinkedList<Rect>();
	/**
	 * Minimum horizontal travel in pixels between down and up for a gesture to count as a swipe.
	 */
	private final int swipeThreshold = 70;
	/**
	 * Pixels each scroll message moves the Rects; on a 1080 px strip a page scroll is 1080 / 20 =
	 * 54 messages, exactly one strip width.
	 */
	private final int scrollStep = 20;
	private final int maxOverflow = 5;

	private int stripWidth, scrollOffset, scrollSteps, wordPadding;
	private Rect highlight;
	private MotionEvent downEvent;
	private int selectedIndex = 0;
	public String preedit;

	private SuperIMEService service;

	private SharedPreferences prefs;
	public boolean active = false;
	private boolean swiping = false;

	private Paint paint;
	private int textSize;

	private final int msgScrollRight = 0;
	private final int msgScrollLeft = 1;
	private final int msgReset = 3;
	public Rect bounds;

	private boolean atStart = true;

	public WordStrip(SuperIMEService service) {
		super();

		this.service = service;
		prefs = PreferenceManager.getDefaultSharedPreferences(service);

		wordPadding = 4 * DisplayUtils.dpToPx(this.service,
				this.service.getResources().getDimension(R.dimen.candvive_margen));
		// pixels the strip has scrolled
		this.scrollOffset = 0;
		// pixels of width available for the word strip
		this.stripWidth = DisplayUtils.getScreenWidth(this.service);

		// number of scroll steps sent for one page
		this.scrollSteps = this.stripWidth / scrollStep;

		paint = new Paint();
		// textSize is read only here, so this strip keeps the shared size it had at construction.
		textSize = MyApplication.textSizeBig;
		paint.setTextSize(textSize);

	}

	public List<CharSequence> getWords() {
		return words;
	}

	public void setWords(List<CharSequence> words) {
		this.words = words;
		// Layout runs before resetPosition because resetPosition highlights the freshly built
		// Rects.
		wordBounds = layoutWords(paint, 0);

		// fromStart keeps atStart as it was before resetPosition sets it back to true, and picks
		// whether the first or the last word is spoken.
		boolean fromStart = atStart;

		resetPosition();

		boolean mulExplan = prefs.getBoolean("mul_explan", false);
		// With the mul_explan preference on, the word is spoken at once and the method returns, so
		// it is not also queued.
		if (mulExplan) {
			if (words.size() > 0) {
				if (fromStart)// 是否从头开始看候选词
					WordSpeaker.getInstance(service).speak(words.get(0).toString());
				else
					WordSpeaker.getInstance(service).speak(
							words.get(words.size() - 1).toString());
			}
			return;
		}

		// 朗读候选词
		if (words.size() > 0) {
			if (fromStart)
				WordSpeaker.getInstance(service).queueWord(words.get(0).toString());
			else
				WordSpeaker.getInstance(service).queueWord(
						words.get(words.size() - 1).toString());
		}

	}

	// called in OnDraw
	public void draw(Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setColor(Color.DKGRAY);
		paint.setStyle(Paint.Style.STROKE);

		// setColor also resets alpha, so the 200 alpha has to follow it.
		paint.setAlpha(200);

		for (int i = 0; i < words.size(); i++) {// 画候选词框
			int width = (int) paint.measureText(words.get(i).toString());
			// 测量画笔settextSize下 字符串的像素宽度
			Rect bounds = wordBounds.get(i);
			canvas.drawRect(bounds, paint);
			
			canvas.drawText(words.get(i).toString(), bounds.left
					+ bounds.width() / 2 - width / 2, bounds.top
					+ bounds.height() / 2 + textSize / 2, paint);
		}
		// bounds is the top third of the view, created in layoutWords, so the preedit appears
		// above the word boxes.
		if (preedit != null && bounds != null)// draw composing text 画拼音字串在候选区最左边
			canvas.drawText(
					preedit,
					0,// 以坐屏为x坐标0点
					bounds.top + bounds.height() / 2 + textSize / 2, paint);
		// highlight
		paint.setAlpha(100);
		paint.setStyle(Paint.Style.FILL);
		if (highlight != null)
			canvas.drawRect(highlight, paint);
	}

	/**
	 * Returns an index only on ACTION_UP when the gesture was not a swipe; down, move, other
	 * actions and swipes all give -1.
	 */
	public int findTouchedWord(MotionEvent event) {
		if (event == null)
			return -1;
		int eventaction = event.getAction();

		int touchX = (int) event.getX();
		int touchY = (int) event.getY();

		switch (eventaction) {

		case MotionEvent.ACTION_DOWN:
			swiping = false;
			// A copy is kept because the framework may reuse the event object; the up event
			// measures the swipe distance from it.
			downEvent = MotionEvent.obtain(event);
			for (int i = 0; i < wordBounds.size(); i++) {
				Rect bounds = wordBounds.get(i);
				if (bounds.contains(touchX, touchY)) {

					highlight = bounds;
				}

			}// for

			break;
		case MotionEvent.ACTION_MOVE:
			swiping = true;
			break;
		case MotionEvent.ACTION_UP:
			highlight = null;
			// deltaX is down x minus up x, so a leftward swipe is positive: down at 500 and up at
			// 400 gives 100, past the 70 threshold, and pages forward.
			int deltaX = (int) downEvent.getX() - touchX;
			if (swiping == true && Math.abs(deltaX) >= swipeThreshold) {
				// Pending scroll messages are dropped first so a new page scroll does not add to
				// one still running.
				handler.removeMessages(msgScrollLeft);
				handler.removeMessages(msgScrollRight);
				if (deltaX > 0) {
					nextPage();
				}
				if (deltaX < 0) {
					previousPage();
				}

			}
			// not a swipe: find the tapped word
			else {
				// Any move event sets swiping, yet a gesture shorter than 70 px still falls
				// through to this tap lookup.
				for (int i = 0; i < wordBounds.size(); i++) {
					Rect bounds = wordBounds.get(i);
					if (bounds.contains(touchX, touchY))
						return i;
				}
			}

		}

		return -1;
	}

	/**
	 * Each message moves all Rects by one scrollStep and redraws; a page scroll is a burst of such
	 * messages spaced 5 ms apart.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case msgScrollRight:
				shiftRects(scrollStep);

				break;
			case msgScrollLeft:
				shiftRects(-scrollStep);

				break;

			case msgReset:
				swiping = false;
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	private LinkedList<Rect> layoutWords(Paint paint, int startOffset) {
		// Words occupy the lower two thirds of the view: with a 150 px view and text size 30,
		// wordTop is 50, wordYoffset 50, and each box spans y 70 to 130.
		int wordHeight = service.candidatesView.getHeight() / 3 * 2;
		int wordTop = service.candidatesView.getHeight() / 3;
		int wordYoffset = wordHeight / 2;
		if (bounds == null) {
			bounds = new Rect(0, 0, service.candidatesView.getWidth(),
					wordTop);
		}

		LinkedList<Rect> boundsList = new LinkedList<Rect>();
		if (words.size() == 0)
			return boundsList;

		int offset = startOffset;

		for (int i = 0; i < words.size(); i++) {
			int width = (int) (paint.measureText(words.get(i).toString()) + wordPadding);
			// A word at least one keyboard width wide gets a full page of its own, clipped to that
			// width.
			if (width >= KeyboardState.keyboardWidth) {
				boundsList.add(new Rect(offset, wordYoffset - textSize
						+ wordTop, offset
						+ KeyboardState.keyboardWidth, wordYoffset + textSize
						+ wordTop));
				offset += KeyboardState.keyboardWidth;

			} else {
				// a word that doesn't fit into the current page starts on the next one
				if (KeyboardState.keyboardWidth -Math.abs(offset) % KeyboardState.keyboardWidth - width < 0) {
					if (offset >= 0) {
						offset += KeyboardState.keyboardWidth - offset
								% KeyboardState.keyboardWidth;
					}
					if (offset < 0) {
						offset -= KeyboardState.keyboardWidth - offset
								% KeyboardState.keyboardWidth;
					}
				}
				boundsList.add(new Rect(offset, wordYoffset - textSize
						+ wordTop, offset + width,
						wordYoffset + textSize + wordTop));
				offset += width;
			}
		}

		return boundsList;
	}

	private void previousPage() {
		Log.i("imedev", "previousPage");
		// This checks that the first box is at x >= 0, meaning the strip is already at its start.
		if (isFirstWordVisible())
		{
			return;
		}
		for (int i = 0; i < scrollSteps; i++) {
			handler.sendEmptyMessageDelayed(msgScrollRight, i * 5);
		}
		if (service.candidatesView != null)
			service.candidatesView.invalidate();
	}

	private void nextPage() {

		if (isLastWordVisible()) {
			BaseInputHandler inputHandler = service.keyboardView.mHandleInput;
			// Fetching more words is skipped while BaseInputHandler.selecting is set, and the
			// strip then scrolls instead.
			if (!BaseInputHandler.selecting ) {
				// Set so that the incoming list is highlighted from its first word.
				atStart = true;
				inputHandler.candidateView.loadNextPage();
				service.candidatesView.setCandidates(inputHandler.candidateView.visibleWords, inputHandler.getComposingText().toString());
				return;
			} 
		}

		for (int i = 0; i < scrollSteps; i++) {
			handler.sendEmptyMessageDelayed(msgScrollLeft, i * 5);
		}
		if (service.candidatesView != null)
			service.candidatesView.invalidate();

	}

	/**
	 * Returns the selection to the first word and highlights its box, or clears the highlight when
	 * there are no boxes; it ends with an invalidate, so candidatesView has to exist.
	 */
	public void resetPosition() {
		scrollOffset = 0;
		selectedIndex = 0;

		if (atStart) {
			selectedIndex = 0;
			if (wordBounds.size() != 0)
				highlight = wordBounds.get(0);

			else {
				highlight = null;
			}

		} else {
			if (wordBounds.size() != 0) {
				selectedIndex = wordBounds.size() - 1;
				int firstX = wordBounds.get(selectedIndex).left;
				for (int i = wordBounds.size() - 1; i >= 0; i--) {
					Rect bounds = wordBounds.get(i);
					int tempFirst = bounds.left;
					if (tempFirst / stripWidth == firstX / stripWidth) {
						firstX = tempFirst;
					} else {
						break;
					}
				}
				shiftRects(-firstX);
				highlight = wordBounds.get(selectedIndex);
			} else {

				highlight = null;
			}
		}
		atStart = true;
		service.candidatesView.invalidate();
	}

	public void resetScroll() {
		scrollOffset = 0;
	}

	private boolean isLastWordVisible() {
		// LinkedList.getLast and getFirst throw on an empty list, so both checks need at least one
		// word.
		return wordBounds.getLast().right <= stripWidth;
	}

	private boolean isFirstWordVisible() {
		return wordBounds.getFirst().left >= 0;
	}

	public CharSequence nextWord() {
		// At the last word the strip pages forward, which may load new words, and null is
		// returned.
		if (selectedIndex == words.size() - 1) {
			nextPage();
			return null;
		} else if (selectedIndex < words.size() - 1) {
			selectedIndex++;
			Log.i("imedev", "nextWord = " + selectedIndex);
			Rect r = wordBounds.get(selectedIndex);
			// A word whose right edge passes the strip edge makes the strip scroll a page before
			// it is highlighted.
			if (r.right > stripWidth) {
				nextPage();
			}
			highlight = wordBounds.get(selectedIndex);
			if (service.candidatesView != null)
				service.candidatesView.invalidate();
			return words.get(selectedIndex);
		} else
			return null;

	}

	public CharSequence previousWord() {
		// At the first word the selection stays put and that word is returned, or null when there
		// are none.
		if (selectedIndex == 0) {
			if (words != null && words.size() > 0)
				return words.get(0);
			else
				return null;
		} else if (selectedIndex > 0) {
			selectedIndex--;

			// Scrolls back only if the newly selected box starts left of the screen and the strip
			// is not already at its start.
			if (wordBounds.get(selectedIndex).left < 0 && !isFirstWordVisible()) {
				previousPage();
			}
			highlight = wordBounds.get(selectedIndex);
			if (service.candidatesView != null)
				service.candidatesView.invalidate();

			return words.get(selectedIndex);
		} else
			return null;
	}

	/**
	 * Boxes are moved in place; highlight points at one of these same Rect objects, so it moves
	 * with them.
	 */
	private void shiftRects(int offset) {

		for (Rect bounds : wordBounds) {
			bounds.left += offset;
			bounds.right += offset;
		}

		service.candidatesView.invalidate();
	}

	public boolean hasWords() {
		return words.size() > 0;
	}

	public void clearWords() {
		words.clear();
	}

	// returns -1 if no word is selected
	public int getSelectedIndex() {
		if (selectedIndex >= 0 && selectedIndex < words.size())
			return selectedIndex;
		else
			return -1;
	}

	public void setPreedit(String preedit) {
		this.preedit = preedit;

	}

	/**
	 * The voice-input and emoji buttons at the right end of the composing line, in candidate
	 * bar coordinates (the bar is as wide as the screen).
	 */
	public RectF voiceRect = new RectF(KeyboardState.keyboardWidth * 5 / 6f, 0,
			KeyboardState.keyboardWidth, KeyboardState.candidateViewHeight / 3f);
	/**
	 * Both buttons are sized once at construction: with keyboard width 1080 and bar height 150,
	 * emoji spans x 720 to 900 and voice 900 to 1080, both y 0 to 50.
	 */
	public RectF emojiRect = new RectF(KeyboardState.keyboardWidth * 4 / 6f, 0,
			KeyboardState.keyboardWidth * 5 / 6f, KeyboardState.candidateViewHeight / 3f);

	/** The word under a touch in strip coordinates, or null. */
	public String touchedText(MotionEvent event) {
		for (int i = 0; i < wordBounds.size() && i < words.size(); i++) {
			if (wordBounds.get(i).contains((int) event.getX(), (int) event.getY()))
				return words.get(i).toString();
		}
		return null;
	}

	/** Highlights word i; 100 commits the highlighted word. */
	public void selectItem(int i) {
		// Committing goes through the input handler with the current selection, then the strip
		// returns to its start; indices outside the boxes are ignored.
		if (i == 100) {
			int index = getSelectedIndex();
			if (index != -1) {
				service.keyboardView.getmHandleInput().selectCandidate(index);
				resetPosition();
			}
		} else if (i >= 0 && i < wordBounds.size()) {
			selectedIndex = i;
			highlight = wordBounds.get(i);
			service.candidatesView.invalidate();
		}
	}

	/** Edits on the whole field: 102 paste, 103 delete all, 104 select all, 105 copy all. */
	public void performAction(int action) {
		InputConnection ic = service.getCurrentInputConnection();
		ExtractedText et = service.getExtractedText();
		// Without extracted text the text is empty, so delete all and select all then select only
		// the range 0 to 0.
		String text = et == null || et.text == null ? "" : et.text.toString();
		ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
		switch (action) {
		case 102:
			if (clipboard.hasPrimaryClip())
				ic.commitText(clipboard.getPrimaryClip().getItemAt(0).coerceToText(service), 1);
			break;
		case 103:
			ic.setSelection(0, text.length());
			ic.commitText("", 1);
			break;
		case 104:
			ic.setSelection(0, text.length());
			break;
		case 105:
			clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
			break;
		}
	}

}
