/*
 * Android view for the candidate bar that shows either the strip of candidate words or, when the
 * strip is empty, the side panel, and sends touches to whichever is shown. drawWord records which
 * one that is; setCandidates updates it and onDraw recomputes it from wordStrip.hasWords() on
 * every frame. sideBar and modeBar refer to the same CandidatePanel object.
 */
package com.wellelor.candidate;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;
import android.view.View;

import com.wellelor.input.BaseInputHandler;
import com.wellelor.input.PinyinInputHandler;
import com.wellelor.input.QwertyInputHandler;
import com.wellelor.keyboard.KeyboardState;
import com.wellelor.keyboard2.DisplayUtils;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;

import java.util.List;

// 候选区view
public class CandidateView extends View {
	private int itemMargin;
	private boolean drawWord = false;

	public CandidatePanel sideBar; // 右边的菜单
	public CandidatePanel modeBar; // the same panel, as the mode list
	public WordStrip wordStrip; // 候选词
	private SuperIMEService service;

	public CandidateView(SuperIMEService ime) {
		super(ime);
		this.service = ime;
		itemMargin = DisplayUtils.dpToPx(service, service.getResources()
				.getDimension(R.dimen.candvive_margen));
		sideBar = new CandidatePanel(ime);
		modeBar = sideBar;
		wordStrip = new WordStrip(ime);
		setBackgroundColor(Color.WHITE);
	}
	
	public boolean getDrawWord() {
		return drawWord;
	}
	

	public void setDrawWord(boolean b) {
		drawWord = b;

	}

	@Override
	protected final void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		// setColor also sets alpha, so the translucency of 130 has to come after it.
		paint.setAlpha(130);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawRect(0, 0, DisplayUtils.getScreenWidth(service),
				this.getMeasuredHeight(), paint); //画出候选区一整块背景
		// Drawing the strip also hides the side panel and marks the strip active, and the empty
		// case hands both flags back, so these flags follow whatever was last painted.
		if (wordStrip.hasWords()) {
			drawWord = true;
			sideBar.visible = false;
			wordStrip.active = true;
			wordStrip.draw(canvas);

		} else {
			drawWord = false;
		}

		if (!drawWord) {
			sideBar.draw(canvas);
			sideBar.visible = true;
			wordStrip.active = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes from KeyboardState.keyboardWidth and the parent's measure specs are
		// ignored.
		this.setMeasuredDimension(KeyboardState.keyboardWidth,
				KeyboardState.candidateViewHeight);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		System.out.println("" + x + y);// 坐标位置 x y
		// Every touch event is consumed; with words showing, a completed tap on a word commits
		// that index through the input handler and returns the strip to its start, and the view
		// redraws after any strip event.
		if (drawWord == true && wordStrip != null) {
			int result = wordStrip.findTouchedWord(event);
			if (result != -1) {
				service.keyboardView.getmHandleInput().selectCandidate(result);
				wordStrip.resetPosition();
			}
			this.invalidate();
		}
		if (drawWord == false && sideBar != null) {
			sideBar.onTouch(event);
		}

		return true;
	}

	/*
	 * 输入显示候选词
	 */
	public void setCandidates(List<CharSequence> words, String preedit) {
		// A null list clears the words and preedit but leaves drawWord alone; the next onDraw sets
		// it to false because the strip is then empty.
		if (words == null) {
			wordStrip.clearWords();
			wordStrip.setPreedit(null);
			this.invalidate();
			return;
		}
		wordStrip.setWords(words);
		wordStrip.setPreedit(preedit);
		if (words.size() > 0) {
			drawWord = true;
		} else {
			drawWord = false;
		}
		this.invalidate();
	}

	public boolean hasCandidates()
	{	
         if(wordStrip.hasWords())
		{	
		  return true; 
		}
         else
         {
        	 return false;
         }
	}	
	
	public void reset() {
		if (sideBar != null) {
			sideBar.clear();
		}
		setCandidates(null, null);
	}

	/**
	 * Clears everything through reset, then returns the side panel to its restored state and
	 * deactivates the strip if it was showing words.
	 */
	public void hide() {
		reset();
		if (sideBar != null) {
			sideBar.restore();
		}
		if (drawWord == true)
			wordStrip.active = false;
	}

	public void refresh() {

		wordStrip.resetScroll();
		this.invalidate();
	}

	/** Pinyin/qwerty letters are being composed: Enter commits them. */
	public boolean isEnglishComposing() {
		BaseInputHandler handler = service.keyboardView.mHandleInput;
		return hasCandidates() && (handler instanceof QwertyInputHandler || handler instanceof PinyinInputHandler);
	}

	/** Whether a touch this far below the bar's top falls on the bar. */
	public boolean isStripTouched(float y) {
		// With a bar 150 px tall, y from 0 up to 149.9 counts as on the bar and y 150 does not.
		return y >= 0 && y < KeyboardState.candidateViewHeight;
	}

	public boolean isSideBarShown() {
		return sideBar == null ? (false) : sideBar.isActive();
	}
}
