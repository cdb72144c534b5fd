/*
 * An input-method overlay view that runs cloud speech dictation, draws a translucent prompt box
 * with a microphone icon, and maps swipes to actions on the recognized text. The constructor sets
 * up the speech utility and the recognizer, and routes touch and hover input to the inner
 * SwipeGestureListener. startRecognition applies the accent saved by the settings screen and
 * starts listening, with this view as the RecognizerListener. Partial results build up in
 * resultBuffer until the last one arrives; that text goes to the listener and is kept in result
 * for speaking or committing. setIFlyListener must be called before results arrive or the view is
 * closed, because onResult and destroyRecognizer use listener without a null check.
 */
package com.wellelor.ifly;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.wellelor.explore.HoverListener;
import com.wellelor.explore.TouchBase;
import com.wellelor.keyboard.KeyboardState;
import com.wellelor.keyboard2.SoundFeedback;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

public class IFlyRecognitionView extends View implements RecognizerListener {
	private int screenWidth;
	private int screenHeight;
	private IFlyListener listener;
	/**
	 * Joins the partial texts of one session; it is cleared when a session starts and after the
	 * last result.
	 */
	private StringBuffer resultBuffer;
	private SpeechRecognizer recognizer;
	private Paint paint;
	private Bitmap micIcon;
	private SuperIMEService service;
	/**
	 * Full text of the last finished session; it is emptied on start and after a commit.
	 */
	public String result;
	private int textSize = 0;
	private SoundFeedback feedbackPlayer;
	/**
	 * Set through SwipeGestureListener.setCallback, which setIFlyListener calls with the same
	 * object it stores in listener.
	 */
	private IFlyListener callback;
	public HoverListener hoverListener;
	public TouchBase touchHandler;
	public SwipeGestureListener gestureListener;

	private InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// A nonzero code means initialization failed, and the failure is spoken aloud.
			if (code != 0) {
				SpeechHelper.speakText(service, "讯飞语音初始化失败", TextToSpeech.QUEUE_FLUSH);
			}

		}
	};

	public IFlyRecognitionView(SuperIMEService service) {
		super(service);
		this.service = service;
		this.paint = new Paint();
		resultBuffer = new StringBuffer();
		screenWidth = getScreenWidth(service);
		screenHeight = getScreenHeight(service);
		// Screens at most 800 pixels high get text size 30, taller ones get 40.
		if (screenHeight <= 800) {
			textSize = 30;
		} else {
			textSize = 40;
		}
		micIcon = BitmapFactory.decodeResource(service.getResources(),
				R.drawable.a);
		SpeechUtility.createUtility(service, "appid=YOUR_APP_ID");
		recognizer = SpeechRecognizer.createRecognizer(service, initListener);
		gestureListener = new SwipeGestureListener();
		touchHandler = new TouchBase(service, gestureListener, false);
		hoverListener = new HoverListener(service, gestureListener);
		this.setOnHoverListener(hoverListener);
		// Sound player used for the feedback of every swipe action.
		feedbackPlayer = service.inputViewController.feedbackPlayer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.BLACK);
		paint.setAlpha(50);
		// For a 1080x1920 screen the box runs from (135, 960) to (945, 1440), using integer
		// division.
		canvas.drawRect(new Rect(getPointX(), getPointY(), (screenWidth / 8 * 7),
				(screenHeight / 4 * 3)), paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		// Centers the text by treating each character as one text size wide: with 1080 and size 40
		// it starts at 540 - 4*40/2 = 460, and its baseline sits one text size above the box
		// bottom.
		canvas.drawText("请您说话", (screenWidth / 2) - "请您说话".length() * paint.getTextSize() / 2, (screenHeight / 4 * 3) - paint.getTextSize(), paint);
		// The icon's bottom edge sits two text sizes plus 10 pixels above the box bottom: 1440 -
		// 80 - 10 = 1350 at size 40.
		canvas.drawBitmap(micIcon, (screenWidth / 2) - (micIcon.getWidth() / 2),
				(screenHeight / 4 * 3) - paint.getTextSize() * 2 - 10 - micIcon.getHeight(), paint);
	}

	public int getPointX() {
		return screenWidth / 8;
	}

	public int getPointY() {
		return screenHeight / 2;
	}

	/**
	 * Matches the drawn box: 945 - 135 = 810 wide and 1440 - 960 = 480 high on a 1080x1920 screen.
	 */
	public int getViewWidth() {
		return (screenWidth / 8 * 7) - getPointX();
	}

	public int getViewHeight() {
		return (screenHeight / 4 * 3) - getPointY();
	}

	/**
	 * Reads the default display size through the window manager; the constructor calls it once.
	 */
	public int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return manager.getDefaultDisplay().getWidth();
	}

	public int getScreenHeight(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return manager.getDefaultDisplay().getHeight();
	}

	/**
	 * Start and end of speech need no action here; the text arrives through onResult.
	 */
	@Override
	public void onBeginOfSpeech() {

	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onResult(RecognizerResult recognizerResult, boolean isLast) {
		// Each chunk is turned into text and appended. Only when isLast is true is the joined text
		// delivered, stored in result, and the buffer reset for the next session.
		String text = ResultParser.parseResult(recognizerResult.getResultString());
		resultBuffer.append(text);
		if (isLast) {
			listener.onFinalResult(resultBuffer.toString());
			result = resultBuffer.toString();
			resultBuffer.setLength(0);
		}
	}

	@Override
	public void onError(SpeechError error) {
		// Checks the record-audio permission to choose which message is spoken.
		int perm = ContextCompat.checkSelfPermission(service, Manifest.permission.RECORD_AUDIO);
		if (perm == PackageManager.PERMISSION_DENIED) {
			SpeechHelper.speakText(service, "识别失败，请授予示例输入法录音权限。", TextToSpeech.QUEUE_FLUSH);
		} else {
			SpeechHelper.speakText(service, "语音异常", TextToSpeech.QUEUE_FLUSH);
		}
	}

	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle data) {

	}

	/**
	 * onFinalResult gets each finished session's text, onStopped runs when the recognizer is torn
	 * down, and onTextCommitted receives text committed by a swipe.
	 */
	public interface IFlyListener {
		void onFinalResult(String result);

		void onStopped(boolean isValid);

		void onTextCommitted(String result);
	}

	class SwipeGestureListener extends TouchBase.TouchListener implements
			GestureOverlayView.OnGesturePerformedListener {
		@Override
		public void onGesturePerformed(GestureOverlayView gestureOverlay,
				Gesture gesture) {
			
		}

		// Horizontal swipes read or commit the result, vertical swipes close or restart recognition.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY, int fingerCount) {

			// Movement of 60 pixels or less along the dominant axis triggers nothing.
			float minDistance = 60;

			float dX = Math.abs(e1.getX() - e2.getX());
			float dY = Math.abs(e1.getY() - e2.getY());

			// Ties go horizontal. For example, a swipe from (100,100) to (200,130) gives dX 100
			// and dY 30; e1.x - e2.x = -100 < -60, so the rightward swipe calls showResult. A
			// downward swipe closes the window and an upward one restarts.
			if (dX >= dY) {
				if (e1.getX() - e2.getX() < -minDistance) {
					showResult();
				} else if (e1.getX() - e2.getX() > minDistance) {
					commitResult();
				}
			} else {
				if (e1.getY() - e2.getY() < -minDistance) {
					closeVoiceWindow();
				} else if (e1.getY() - e2.getY() > minDistance) {
					restartRecognition();
				}
			}
			// The base handling runs whether or not an action fired.
			return super.onFling(e1, e2, velocityX, velocityY, fingerCount);
		}

		public void setCallback(IFlyListener callback) {
			IFlyRecognitionView.this.callback = callback;

		}

	}

	/**
	 * The same object receives results and serves as the callback for commit and close.
	 */
	public void setIFlyListener(IFlyListener listener) {
		this.listener = listener;
		gestureListener.setCallback(listener);

	}

	public void stopRecognition() {
		if (recognizer != null) {
			recognizer.stopListening();
		}
	}

	public void destroyRecognizer() {
		// Notifies the listener first, whether or not a recognizer exists.
		this.listener.onStopped(true);
		if (recognizer != null) {
			recognizer.cancel();
			recognizer.destroy();
		}

		// Touch exploration is turned off only when a screen reader is on and the keyboard state
		// does not ask to keep it.
		if (SuperIMEService.screenReaderEnabled
				&& !KeyboardState.keepTouchExploration) {
			service.sendTouchExplorationState(false);
		}

	}

	public void startRecognition() {
		// Clearing here means a restart discards any text not yet committed.
		this.result = "";
		resultBuffer.setLength(0);
		recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		SharedPreferences prefs = service.getSharedPreferences(IFlyPrefs.prefsName,Context.MODE_PRIVATE);
		// 1 selects cantonese; 0 or any other value selects mandarin.
		int type = prefs.getInt("type", 0);
		switch (type) {
		case 0:
			recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
			break;
		case 1:
			recognizer.setParameter(SpeechConstant.ACCENT, "cantonese");
			break;
		default:
			recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
			break;
		}

		recognizer.setParameter(SpeechConstant.DOMAIN, "iat");
		if (recognizer != null) {
			int ret = recognizer.startListening(this);
			// A nonzero return means listening did not start.
			if (ret != 0) {
				Toast.makeText(service, "听写失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void commitResult() {
		feedbackPlayer.playHorizontal();
		// Nothing is committed without a callback or with empty text. Clearing result afterwards
		// makes a second left swipe commit nothing.
		if (callback != null && !this.result.equals("")) {
			callback.onTextCommitted(IFlyRecognitionView.this.result);
			this.result = "";
		}
	}

	public void showResult() {
		feedbackPlayer.playHorizontal();
		// Speaks the empty string when nothing has been recognized yet.
		SpeechHelper.speakText(service, this.result, TextToSpeech.QUEUE_FLUSH);
	}

	public void restartRecognition() {
		feedbackPlayer.playVertical();
		startRecognition();
	}

	public void closeVoiceWindow() {
		// Without a callback nothing happens, not even the sound. destroyRecognizer already calls
		// onStopped on listener, and callback is then notified again.
		if (callback != null) {
			feedbackPlayer.playVertical();
			stopRecognition();
			destroyRecognizer();
			callback.onStopped(true);
			SpeechHelper.speakText(service,
					service.getString(R.string.colse_voice_window), TextToSpeech.QUEUE_FLUSH);
		}
	}

	@Override
	public void onVolumeChanged(int volume, byte[] data) {

	}
}
