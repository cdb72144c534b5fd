/*
 * Runs an accessibility exploration mode for the input method service. It shows a full-screen
 * popup with a transparent background over the keyboard and routes that popup's touches to a
 * gesture handler and a rotor menu. A shake opens a voice recognition session, and committed text
 * and characters are spoken aloud. Delayed work goes through one Handler keyed by message code:
 * setExploring and startExploration post to it, and onHidden cancels what is pending. overlayView,
 * hoverPopup and hoverListening are kept in step by setExploring, dismissHoverPopup and an
 * accessibility-settings observer. Broadcast intents report the exploration and voice-input state
 * to other apps.
 */
package com.wellelor.explore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;

import com.wellelor.candidate.FixedSizeView;
import com.wellelor.candidate.SizedPopupWindow;
import com.wellelor.ifly.IFlyRecognitionView;
import com.wellelor.ifly.SensorShakeDetector;
import com.wellelor.keyboard.KeyboardState;
import com.wellelor.keyboard2.DisplayUtils;
import com.wellelor.keyboard2.SoundFeedback;
import com.wellelor.keyboard2.SpeechHelper;
import com.wellelor.keyboard2.WindowSizeUtils;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 探索功能控制类
 * <p>管理探索弹窗、触摸委托、摇一摇检测、无障碍状态监听、</p>
 * <p>语音识别、字符朗读等功能</p>
 */
public class ExplorationController {

    public SuperIMEService service;
    public SharedPreferences preferences;
    public Handler handler;

    public TouchGestureHandler gestureHandler;

    /**
     * Square of the scaled double-tap slop, or 0 when no service is given; a slop of 100 px gives
     * 10000.
     */
    public int slopSquared;

    /**
     * Created lazily by setExploring at full screen size and set to null again by
     * dismissHoverPopup.
     */
    public FixedSizeView overlayView;
    /**
     * While this is non-null and showing, isPopupShowing reports exploration as active; message 5
     * is what actually shows it.
     */
    public SizedPopupWindow hoverPopup;

    public SensorShakeDetector shakeDetector;

    /**
     * Non-null while a recognition session is open; showVoiceInput returns early while it is set,
     * so only one session runs at a time.
     */
    public IFlyRecognitionView voiceRecognizer;
    public SizedPopupWindow voicePopup;

    public HoverListener hoverListener;
    /**
     * Records whether hoverListener is attached to overlayView, so setExploring and the settings
     * observer attach or detach it only once.
     */
    public boolean hoverListening = false;

    public TouchBase touchHandler;
    public SoundFeedback feedbackPlayer;

    public int screenWidth;
    public int screenHeight;
    public int usableHeight;
    public int bottomOffset;
    public int statusBarHeight;

    /**
     * Result of getVoiceBackStatus, re-read on every accessibility settings change and on each
     * setExploring call; only the value 1 lets setExploring act.
     */
    private int accessibilityState;
    /**
     * -1 means no rotor item is selected; moveRotor keeps any other value within 0 to count-1.
     */
    public int rotorIndex = -1;
    public boolean symbolPanelShown;
    /**
     * Read by messages 2 and 3, which speak it.
     */
    public String lastCommittedText;
    public String pendingText;
    /**
     * Static, so it is shared by all instances; it is set by startExploration and never cleared
     * here.
     */
    public static boolean startRequested = false;
    /** Set before a hide that should not announce the keyboard closing; cleared by the hide. */
    public static boolean silentHide = false;
    /** A floating window the service hides with the keyboard; none is open unless set. */
    public Dialog floatingPanel;

    /**
     * 构造函数：初始化探索控制器
     * @param service 输入法服务实例
     */
    @SuppressLint("HandlerLeak")
    public ExplorationController(SuperIMEService service) {
        // Messages: 2 and 3 speak lastCommittedText, 4 speaks msg.obj, 5 shows hoverPopup, 6 shows
        // the rotor popup, 7 opens voice input. Cases 2 and 3 assume lastCommittedText is
        // non-null; only case 3 catches the resulting exception.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        // Space and newline are spoken as words rather than as raw whitespace,
                        // which speech would otherwise skip.
                        if (lastCommittedText.equals(" ")) {
                            SpeechHelper.speakText(service, "空格", TextToSpeech.QUEUE_FLUSH);
                        } else if (lastCommittedText.equals("\n")) {
                            SpeechHelper.speakText(service, "换行", TextToSpeech.QUEUE_FLUSH);
                        } else {
                            SpeechHelper.speakText(service, lastCommittedText, TextToSpeech.QUEUE_FLUSH);
                        }
                        break;
                    case 3:
                        try {
                            if (lastCommittedText.equals(" ")) {
                                SpeechHelper.speakText(service, "空格", TextToSpeech.QUEUE_FLUSH);
                            } else if (lastCommittedText.equals("\n")) {
                                SpeechHelper.speakText(service, "换行", TextToSpeech.QUEUE_FLUSH);
                            } else {
                                // Text holding any punctuation or listed symbol, or made only of
                                // digits, flushes the speech queue so it is heard at once. Other
                                // text is queued after current speech: "," or "42" flushes, while
                                // "你好" is added to the queue.
                                Pattern pattern = Pattern.compile("[\\p{P}+~$`^=|<>～｀＄＾＋＝｜＜＞￥×]");
                                Matcher matcher = pattern.matcher(lastCommittedText);
                                if (matcher.find() || isDigits(lastCommittedText)) {
                                    SpeechHelper.speakText(service, lastCommittedText, TextToSpeech.QUEUE_FLUSH);
                                } else {
                                    SpeechHelper.speakText(service, lastCommittedText, TextToSpeech.QUEUE_ADD);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        String text = (String) msg.obj;
                        if (!TextUtils.isEmpty(text)) {
                            SpeechHelper.speakText(service, text, TextToSpeech.QUEUE_FLUSH);
                        }
                        break;
                    case 5:
                        try {
                            // Shows only once, and only while the keyboard view is visible.
                            if (hoverPopup != null && !hoverPopup.isShowing()
                                    && service.keyboardView != null && service.keyboardView.isShown()) {
                                // With no window token the view is not attached and the popup
                                // cannot be shown yet. The listener shows it on attach, then
                                // removes itself so it fires just once.
                                if (service.keyboardView.getWindowToken() != null) {
                                    // Placement depends on the API level: up to 22 it uses top
                                    // gravity with a negative y of the keyboard plus candidate
                                    // heights, on 23 it uses bottom gravity, and later levels drop
                                    // it down from keyboardView.
                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                        hoverPopup.showAtLocation(service.keyboardView, Gravity.TOP, 0, -KeyboardState.keyboardViewHeight - KeyboardState.candidateViewHeight);
                                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                        hoverPopup.showAtLocation(service.keyboardView, Gravity.BOTTOM, 0, 0);
                                    } else {
                                        hoverPopup.showAsDropDown(service.keyboardView);
                                    }
                                } else {
                                    service.keyboardView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                                        @Override
                                        public void onViewAttachedToWindow(View v) {
                                            if (v.getWindowToken() != null) {
                                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                    hoverPopup.showAtLocation(service.keyboardView, Gravity.TOP, 0, -KeyboardState.keyboardViewHeight - KeyboardState.candidateViewHeight);
                                                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                                                    hoverPopup.showAtLocation(service.keyboardView, Gravity.BOTTOM, 0, 0);
                                                } else {
                                                    hoverPopup.showAsDropDown(service.keyboardView);
                                                }
                                                v.removeOnAttachStateChangeListener(this);
                                            }
                                        }

                                        @Override
                                        public void onViewDetachedFromWindow(View v) {
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 6:
                        // Same placement rule as message 5, except bottom gravity is used up to
                        // API 28. There is no window-token check here.
                        if (gestureHandler.popupWindow != null && !gestureHandler.popupWindow.isShowing()) {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                gestureHandler.popupWindow.showAtLocation(service.keyboardView, Gravity.TOP, 0, -KeyboardState.keyboardViewHeight - KeyboardState.candidateViewHeight);
                            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                                gestureHandler.popupWindow.showAtLocation(service.keyboardView, Gravity.BOTTOM, 0, 0);
                            } else {
                                gestureHandler.popupWindow.showAsDropDown(service.keyboardView);
                            }
                        }
                        break;
                    case 7:
                        showVoiceInput();
                        break;
                }
            }
        };

        this.service = service;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(service);

        this.feedbackPlayer = new SoundFeedback(service);

        // Each detected shake calls startExploration through ExplorationStarter.
        this.shakeDetector = new SensorShakeDetector(service);

        this.shakeDetector.setShakeListener(new ExplorationStarter());

        this.initialize();

        // Read twice from ViewConfiguration and multiplied; a slop of 24 px gives 576.
        this.slopSquared = service != null ? ViewConfiguration.get(service).getScaledDoubleTapSlop()
                * ViewConfiguration.get(service).getScaledDoubleTapSlop() : 0;
        this.accessibilityState = AccessibilityUtils.getVoiceBackStatus(service);

        this.hoverListener = new HoverListener(this.service, this.gestureHandler);

        // Watches the list of enabled accessibility services and its descendants. The Handler
        // created here delivers onChange on the constructing thread.
        this.service.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES),
                true, new ContentObserver(new Handler()) {

                    @Override
                    public boolean deliverSelfNotifications() {
                        return super.deliverSelfNotifications();
                    }

                    @Override
                    public void onChange(boolean selfChange) {
                        // Refreshed here so setExploring and other readers see the new status
                        // without another query.
                        accessibilityState = AccessibilityUtils.getVoiceBackStatus(service);
                        if (AccessibilityUtils.isTouchExplorationEnabled(service)) {
                            // Attaches or detaches the listener only while the popup is showing;
                            // otherwise setExploring decides when it next creates the popup.
                            if (isPopupShowing() && !hoverListening) {
                                if (overlayView != null) {
                                    overlayView.setOnHoverListener(hoverListener);
                                }
                                hoverListening = true;
                            }
                        } else {
                            if (isPopupShowing() && hoverListening) {
                                if (overlayView != null) {
                                    overlayView.setOnHoverListener(null);
                                }
                                hoverListening = false;
                            }
                        }

                        super.onChange(selfChange);
                    }

                });

    }

    /**
     * 初始化控制器：创建触摸处理器和屏幕尺寸
     */
    public void initialize() {
        // touchHandler wraps gestureHandler, so gestureHandler must be created first.
        this.gestureHandler = new TouchGestureHandler(service, this);
        this.touchHandler = new TouchBase(service, gestureHandler, false);

        screenHeight = DisplayUtils.getScreenHeight(service);
        screenWidth = DisplayUtils.getScreenWidth(service);
        // Subtracts keyboardViewHeight from the height as the fields stand; for example a height of
        // 1920 with a keyboardViewHeight of 120 and a candidateViewHeight of 200 gives usableHeight
        // 1800 and bottomOffset 1600.
        usableHeight = screenHeight - KeyboardState.keyboardViewHeight;
        bottomOffset = usableHeight - KeyboardState.candidateViewHeight;
        // Copied once here; updateScreenSize does not refresh it.
        statusBarHeight = KeyboardState.statusBarHeight;
    }

    /**
     * 显示语音输入弹窗
     */
    public void showVoicePopup() {
        // The popup gets the same size and flags as the exploration popup.
        voicePopup = createPopup(voiceRecognizer);
        // Replaces the interceptor set by createPopup, so touches go to the recognizer's own
        // handler instead of the exploration gestures.
        voicePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return voiceRecognizer.touchHandler.onTouchEvent(event);
            }
        });
        // Up to API 23 it uses bottom gravity; later levels drop the popup down from keyboardView.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            voicePopup.showAtLocation(service.keyboardView, Gravity.BOTTOM, 0, 0);
        } else {
            voicePopup.showAsDropDown(service.keyboardView);
        }
    }

    /**
     * 加载区块选择偏好设置
     */
    public void loadSelectionPrefs() {
        // -1 on both ends means no selection range is active.
        gestureHandler.selectionAnchor = -1;
        gestureHandler.selectionCursor = -1;

        // Selection mode comes from the key "select_index" and is off when that key is absent.
        SharedPreferences sharedPrefs = service.getSharedPreferences("com.wellelor.superime_preferences", Context.MODE_PRIVATE);
        gestureHandler.selecting = sharedPrefs.getBoolean("select_index", false);
    }

    public void startExploration() {
        // Tells the service exploration is on before voice input opens; message 7 then calls
        // showVoiceInput after 600 or 1000 ms, and onHidden cancels it if the keyboard hides
        // first.
        service.sendTouchExplorationState(true);
        startRequested = true;
        // 该标志置位时，延长打开语音输入前的等待时间
        int delayTime = (SuperIMEService.delayVoiceStart) ? 1000 : 600;
        handler.sendEmptyMessageDelayed(7, delayTime);
    }

    /**
     * 显示讯飞语音输入界面
     */
    public void showVoiceInput() {
        if (voiceRecognizer != null) {
            return;
        }
        // A 300 ms vibration marks the start of a session.
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300L);

        voiceRecognizer = new IFlyRecognitionView(service);
        voiceRecognizer.setIFlyListener(new IFlyRecognitionView.IFlyListener() {
            @Override
            public void onStopped(boolean stopped) {
                // Tears down only when the recognizer reports a real stop and both references
                // exist. Clearing voiceRecognizer lets the next showVoiceInput start a new
                // session, and the broadcast reports the view closed.
                if (stopped && voicePopup != null && voiceRecognizer != null) {
                    voicePopup.dismiss();
                    voicePopup = null;
                    voiceRecognizer = null;

                    sendVoiceInputState(service, false);
                }
            }

            @Override
            public void onFinalResult(String result) {
                String spokenText = result;
                SharedPreferences sharedPrefs = service.getSharedPreferences("voice_guide", Context.MODE_PRIVATE);
                // On the first final result, when "ifly_alert" is still 0, a hint string is
                // appended to the spoken text only. The committed text stays the raw result, and
                // the flag is written with commit so the hint is not spoken again.
                int iflyAlertShown = sharedPrefs.getInt("ifly_alert", 0);
                if (iflyAlertShown == 0) {
                    spokenText = result + service.getString(R.string.text_2);
                    sharedPrefs.edit().putInt("ifly_alert", 1).commit();
                }
                InputConnection connection = service.getCurrentInputConnection();
                // A cursor position of 1 places the cursor right after the inserted text.
                connection.commitText(result, 1);

                // Speech is sent as message 4 after 300 ms; that handler skips empty text.
                Message message = new Message();
                message.obj = spokenText;
                message.what = 4;

                handler.sendMessageDelayed(message, 300L);
            }

            @Override
            public void onTextCommitted(String text) {
                // Sends one delete key event per UTF-16 unit of the text, so "你好" sends two, then
                // speaks a deletion notice.
                if (text.isEmpty()) {
                    return;
                }

                for (int i = 0; i < text.length(); i++) {
                    service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                }

                SpeechHelper.speakText(service, "已删除", TextToSpeech.QUEUE_FLUSH);
            }
        });

        // Recognition starts before the popup is shown; the broadcast then reports the voice view
        // as open.
        voiceRecognizer.startRecognition();
        showVoicePopup();
        sendVoiceInputState(service, true);
    }

    /** Called when an input view starts: selection mode from the preferences, current sizes. */
    public void reset() {
        // Clears any selection range and reloads the mode, then refreshes the screen and keyboard
        // dimensions.
        loadSelectionPrefs();
        updateScreenSize();
    }

    /** The keyboard window is hidden: the rotor closes and pending popups are not shown. */
    public void onHidden() {
        // Closes the rotor and sets its index back to -1 before the pending popup and voice-input
        // messages are dropped.
        resetRotor();
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(7);
    }

    /** The input is unbound: rotor, overlay and shake detection stop. */
    public void onUnbind() {
        onHidden();
        // Runs only when the hover popup is showing: the shake sensor stops and the overlay and
        // popup are released.
        if (isPopupShowing()) {
            shakeDetector.unregisterSensor();
            dismissHoverPopup();
        }
    }

    /** Forgets the last key and word spoken, so the first one under the finger is spoken again. */
    public void clearState() {
        gestureHandler.clearState();
        // Also drops pendingText along with the gesture handler's state.
        pendingText = null;
    }

    public void setSymbolPanelShown(boolean shown) {
        symbolPanelShown = shown;
    }

    /**
     * 更新屏幕尺寸
     */
    public void updateScreenSize() {
        // Uses the same arithmetic as initialize, for example 1920 - 120 - 200 gives a
        // bottomOffset of 1600, and does nothing without a service.
        if (service != null) {
            screenHeight = DisplayUtils.getScreenHeight(service);
            screenWidth = DisplayUtils.getScreenWidth(service);
            usableHeight = screenHeight - KeyboardState.keyboardViewHeight;
            bottomOffset = usableHeight - KeyboardState.candidateViewHeight;
        }
    }

    /**
     * 创建悬浮窗口（PopupWindow）
     * @param contentView 窗口内容视图
     * @return 创建的PopupWindow实例
     */
    public SizedPopupWindow createPopup(View contentView) {
        // Sized from WindowSizeUtils rather than from the content view.
        SizedPopupWindow popup = new SizedPopupWindow(contentView, WindowSizeUtils.getWindowWidth(service), WindowSizeUtils.getWindowHeight(service));
        // Not focusable, so key input stays with the field being edited, while touches still reach
        // the popup.
        popup.setFocusable(false);
        popup.setTouchable(true);
        // With clipping off the popup may be placed past the screen edges, as the negative-y
        // placement in messages 5 and 6 does.
        popup.setClippingEnabled(false);
        popup.setOutsideTouchable(false);
        // A transparent background drawable, since the popup is not meant to paint over the
        // keyboard.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An ACTION_UP while the rotor is active is given to the rotor and consumed; every
                // other event goes to touchHandler.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(gestureHandler.rotorView != null && gestureHandler.rotorView.isActive()){
                        gestureHandler.rotorView.onTouchEvent(event);
                        return true;
                    }
                }
                return touchHandler.onTouchEvent(event);
            }
        });

        // The popup is laid out without regard to the input method window.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        return popup;
    }

    public void setExploring(boolean exploring) {

        this.accessibilityState = AccessibilityUtils.getVoiceBackStatus(service);

        // Unless the status is 1, the call returns before any popup change, sound or broadcast.
        if (accessibilityState != 1) {
            return;
        }

        // The popup is created only if it is not already showing.
        if (exploring && !isPopupShowing()) {
            // An existing overlay is reused; a new one is sized to the full screen.
            if (overlayView == null) {
                overlayView = new FixedSizeView(service);

                int screenWidth = DisplayUtils.getScreenWidth(service);
                int screenHeight = DisplayUtils.getScreenHeight(service);

                overlayView.setSize(screenWidth, screenHeight);
                overlayView.refresh();
            }

            hoverPopup = createPopup(overlayView);

            // The hover listener is kept in line with the current touch-exploration setting before
            // the popup is shown.
            if (AccessibilityUtils.isTouchExplorationEnabled(service)) {
                if (!hoverListening) {
                    overlayView.setOnHoverListener(hoverListener);
                    hoverListening = true;
                }
            } else {
                if (hoverListening) {
                    overlayView.setOnHoverListener(null);
                    hoverListening = false;
                }
            }

            // Any pending show is dropped so that only one message 5 is queued, 200 ms out.
            if (handler.hasMessages(5)) {
                handler.removeMessages(5);
            }
            handler.sendEmptyMessageDelayed(5, 200L);

            shakeDetector.registerSensor();

        } else if (hoverPopup != null && !exploring) {
            shakeDetector.unregisterSensor();

            dismissHoverPopup();
        }

        if (exploring) {
            // Plays on every enabling call that passes the status check, even if the popup was
            // already showing.
            feedbackPlayer.playDoubleClick();
        }

        Intent intent = new Intent();
        intent.setAction("com.wellelor.action.TOUCH_EXPLORATION");
        // The extra carries the inverse of exploring. FLAG_INCLUDE_STOPPED_PACKAGES lets receivers
        // in stopped apps also get it.
        intent.putExtra("exploration_state", !exploring);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Sent on every call that passes the status check, whether or not the popup changed.
        service.sendBroadcast(intent);

    }


    public boolean isPopupShowing() {
        // Having a popup object is not enough; it must also be showing.
        return (hoverPopup != null && hoverPopup.isShowing());
    }

    public void dismissHoverPopup() {
        // The overlay is dropped too, so the next setExploring(true) creates a fresh overlay and
        // sets the hover listener on it again.
        this.overlayView = null;
        // Cleared with the overlay, so the listener is attached again to the next overlay.
        this.hoverListening = false;

        if (hoverPopup != null) {
            hoverPopup.dismiss();
            hoverPopup = null;
        }
    }

    private boolean isDigits(String input) {
        // \d* also matches the empty string, so "" returns true; by default \d covers only the
        // ASCII digits 0 to 9.
        if (input.matches("\\d*")) {
            return true;
        }
        return false;
    }

    /**
     * 语音朗读字符（大写前缀+朗读）
     * @param text 要朗读的文字（单个字符）
     * @return true表示成功处理，false表示不应处理
     */
    boolean speakCharacter(String text) {
        // Accepts one UTF-16 unit in the printable ASCII range 32 to 126. "A" (65) is spoken with
        // the capital prefix, "a" plainly, and "é" or a surrogate pair returns false so the caller
        // handles it.
        if (text != null && text.length() == 1) {
            int codePoint = text.codePointAt(0);
            if (codePoint >= 32 && codePoint <= 126) {
                String character = String.valueOf((char) codePoint);
                if (codePoint >= 65 && codePoint <= 90) {
                    String spokenText = service.getResources().getString(R.string.capital_prefix) + character;
                    SpeechHelper.speakText(service, spokenText, TextToSpeech.QUEUE_FLUSH);
                } else {
                    SpeechHelper.speakText(service, character, TextToSpeech.QUEUE_FLUSH);
                }
                return true;
            }
        }
        return false;
    }

    public void sendVoiceInputState(Context context, boolean open) {
        // Sent to stopped packages too; the extra tells whether the voice view is open.
        Intent intent = new Intent("com.wellelor.action.KEY_VOICE_INPUT_VIEW_STATE");
        intent.putExtra("voice_input_view_is_open", open);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    /**
     * 转发悬浮事件到TouchGestureHandler
     * @param event 悬浮事件
     */
    public void forwardHover(MotionEvent event) {
        // Hover events go straight to the gesture handler's popup logic.
        gestureHandler.showPopup(event);
    }

    /**
     * 获取指环视图实例
     * @return 指环视图
     */
    public View getRotorView() {
        return gestureHandler.rotorView;
    }

    /**
     * 移动指环选择
     * @param next true=下一个，false=上一个
     */
    public void moveRotor(boolean next) {
        // Wraps both ways. With 4 items, next from 3 gives 0, previous from the reset value -1
        // gives -2 and then 3, and next from -1 gives 0.
        if (next) {
            rotorIndex++;
        } else {
            rotorIndex--;
        }

        if (rotorIndex > gestureHandler.rotorView.getRotorCount() -1) {
            rotorIndex = 0;
        } else if (rotorIndex < 0) {
            rotorIndex = gestureHandler.rotorView.getRotorCount() -1;
        }
        gestureHandler.rotorView.setSelectedIndex(rotorIndex);
    }

    /**
     * 重新选中当前指环项
     */
    public void reselectRotor() {
        // Passes -1 if the rotor has not moved since the last reset.
        selectItem(rotorIndex);
    }

    /**
     * 选择指环指定项（执行菜单操作）
     * @param index 指环项索引
     */
    public void selectItem(int index) {
        // Runs the action for the index, then closes the rotor and clears the index.
        gestureHandler.performMenuAction(index);
        resetRotor();
    }

    /**
     * 重置指环状态（关闭指环、重置索引）
     */
    public void resetRotor() {
        gestureHandler.dismissRotor();
        rotorIndex = -1;
    }

    /**
     * 刷新指环（仅在微信/QQ输入模式下刷新表情）
     */
    public void refreshRotor() {
        // The emoji input opens only in the WeChat or QQ input modes.
        if (service.isWechatInput || service.isQqInput) {
            gestureHandler.openEmojiInput();
        }
    }

    /**
     * Links the shake detector to startExploration.
     */
    class ExplorationStarter implements SensorShakeDetector.ShakeListener {

        @Override
        public void onShake() {
            startExploration();
        }

    }

}
