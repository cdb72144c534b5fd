package com.wellelor.candidate;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import com.wellelor.input.ImeModeManager;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;

import java.util.ArrayList;
import java.util.List;

/**
 * The candidate bar's side panel, drawn while the word strip is empty: the current mode's icon
 * and, for QQ/WeChat, the emoji entry. A tap opens it (showing): its items are the enabled input
 * modes plus the emoji entry, stepped through by flings or taps; choosing one applies it.
 */
public class CandidatePanel {
	// type and board of each entry of SuperIMEService.importTypeLabels, and its icon
	private static final int[][] MODES = {{1, 2}, {1, 1}, {2, 2}, {2, 1}, {107, 1}, {108, 1}, {3, 1}};
	/**
	 * Same order as MODES: ICONS[i] is the icon of mode i.
	 */
	private static final int[] ICONS = {R.drawable.mode_en_full, R.drawable.mode_en_keypad,
			R.drawable.mode_py_full, R.drawable.mode_py_keypad, R.drawable.mode_braille,
			R.drawable.mode_half_braille, R.drawable.mode_stroke};
	/**
	 * Not a mode index, so it never clashes with positions in MODES.
	 */
	private static final int EMOJI = -1;
	private static final String EMOJI_LABEL = "表情";

	public boolean visible;
	public boolean focused;
	public boolean showing;

	private SuperIMEService service;
	private int modeIcon = ICONS[2];
	private boolean emojiEnabled;
	private List<Integer> items = new ArrayList<Integer>(); // mode index, or EMOJI
	private int selectedIndex = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Runs on the thread that made the panel. A message closes the list and reselects the current
	 * mode.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showing = false;
			select(indexOf(ImeModeManager.imeType, ImeModeManager.imeBoard));
			service.candidatesView.invalidate();
		}
	};

	public CandidatePanel(SuperIMEService service) {
		this.service = service;
		refresh();
	}

	/** Rebuilds the items from the enabled input types and the emoji entry. */
	public void refresh() {
		items.clear();
		for (int i = 0; i < MODES.length; i++) {
			// importTypeEnabled is indexed like MODES.
			if (SuperIMEService.importTypeEnabled[i]) {
				items.add(i);
			}
		}
		// The emoji entry always comes last.
		if (emojiEnabled) {
			items.add(EMOJI);
		}
		// -1 when the current mode is not among the enabled items.
		select(indexOf(ImeModeManager.imeType, ImeModeManager.imeBoard));
	}

	public int getModeIcon(int imeType, int imeBoard) {
		int m = modeOf(imeType, imeBoard);
		// A mode missing from MODES falls back to the icon last set.
		return m < 0 ? modeIcon : ICONS[m];
	}

	public void setModeIcon(int resId) {
		modeIcon = resId;
		service.candidatesView.invalidate();
	}

	public void setEmojiEnabled(boolean enabled) {
		emojiEnabled = enabled;
		refresh();
	}

	/** Position of the mode among the items, or -1. */
	public int indexOf(int imeType, int imeBoard) {
		// A mode missing from MODES gives -1, which matches the emoji entry when it is present.
		return items.indexOf(modeOf(imeType, imeBoard));
	}

	public void select(int index) {
		selectedIndex = index;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public CharSequence moveNext() {
		return move(1);
	}

	public CharSequence movePrevious() {
		return move(-1);
	}

	private CharSequence move(int step) {
		if (items.isEmpty()) {
			return null;
		}
		// Wraps around: with 4 items, stepping back from 0 gives 3 and forward from 3 gives 0. No
		// selection (-1) counts as 0.
		selectedIndex = (Math.max(selectedIndex, 0) + step + items.size()) % items.size();
		service.candidatesView.invalidate();
		return label(selectedIndex);
	}

	public boolean isActive() {
		return visible && showing;
	}

	/** Closes the list. */
	public void clear() {
		showing = false;
	}

	/** Back to the default state: closed, unfocused, the current mode selected. */
	public void restore() {
		focused = false;
		handler.handleMessage(null);
	}

	/** Rolls back to the closed list with the current mode selected, after ms. */
	public void rollBackDelayed(int ms) {
		// A new roll-back replaces the pending one, so only the last delay counts.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, ms);
	}

	public void onTouch(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return;
		}
		focused = true;
		// The first tap opens the list and speaks the selected item. QUEUE_FLUSH drops any speech
		// still pending.
		if (!showing) {
			showing = true;
			CharSequence text = label(selectedIndex);
			SpeechHelper.speakText(service, text == null ? "" : text.toString(), TextToSpeech.QUEUE_FLUSH);
		} else {
			int width = service.candidatesView.getWidth();
			// Later taps pick the cell under the finger: x 150 on a 600 px bar with 4 items gives
			// 1. Before layout (width 0) the selection is kept.
			int i = width <= 0 ? selectedIndex : (int) (event.getX() * items.size() / width);
			// Clamped into the items. With no items this gives -1, and apply only closes the list.
			apply(Math.min(Math.max(i, 0), items.size() - 1));
		}
		service.candidatesView.invalidate();
	}

	/** Applies the item: switches to its mode, or opens the emoji input. */
	private void apply(int index) {
		showing = false;
		if (index < 0 || index >= items.size()) {
			return;
		}
		int m = items.get(index);
		if (m == EMOJI) {
			service.inputViewController.refreshRotor();
		} else {
			service.imeTypeManager.setMode(MODES[m][0], MODES[m][1]);
			setModeIcon(ICONS[m]);
		}
	}

	public void draw(Canvas canvas) {
		int w = service.candidatesView.getWidth();
		int h = service.candidatesView.getHeight();
		// The text size is a third of the bar height and the baseline sits at two thirds: h 90
		// gives size 30 and baseline 60.
		paint.setTextSize(h / 3f);
		paint.setTextAlign(Paint.Align.CENTER);
		if (showing && !items.isEmpty()) {
			// Equal cells with a 2 px gap. What is left over from the integer division stays blank
			// at the right.
			int cell = w / items.size();
			for (int i = 0; i < items.size(); i++) {
				paint.setColor(i == selectedIndex ? Color.DKGRAY : Color.LTGRAY);
				canvas.drawRect(i * cell, 0, (i + 1) * cell - 2, h, paint);
				paint.setColor(i == selectedIndex ? Color.WHITE : Color.BLACK);
				canvas.drawText(label(i).toString(), i * cell + cell / 2f, h / 2f + h / 6f, paint);
			}
			return;
		}
		// With no valid selection, or with the emoji entry selected, the icon last set is drawn.
		int m = label(selectedIndex) == null ? EMOJI : items.get(selectedIndex);
		Drawable icon = service.getResources().getDrawable(m == EMOJI ? modeIcon : ICONS[m]);
		// A square icon as tall as the bar, at the right edge.
		icon.setBounds(w - h, 0, w, h);
		icon.draw(canvas);
		if (emojiEnabled) {
			paint.setColor(Color.BLACK);
			canvas.drawText(EMOJI_LABEL, h * 1.5f, h / 2f + h / 6f, paint);
		}
	}

	private CharSequence label(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		int m = items.get(index);
		return m == EMOJI ? EMOJI_LABEL : SuperIMEService.importTypeLabels[m];
	}

	private static int modeOf(int imeType, int imeBoard) {
		for (int i = 0; i < MODES.length; i++) {
			// Above 100 only the type is compared, and any board matches.
			if (MODES[i][0] == imeType && (imeType > 100 || MODES[i][1] == imeBoard)) {
				return i;
			}
		}
		return -1;
	}
}
