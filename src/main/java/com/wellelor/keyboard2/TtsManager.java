/*
 * Wraps one speech engine from com.wellelor.speech behind a process-wide instance. init reads the
 * engine settings from BaoyiSettings, builds the engine, and loads its lookup data from two asset
 * files and two replacement string arrays. speak passes text on only after all of that succeeds.
 * updateSettings pushes later provider changes into the existing engine, and release shuts the
 * engine down and drops the instance.
 */
package com.wellelor.keyboard2;

import android.content.Context;
import android.content.res.AssetManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import com.wellelor.superime.R;

import java.io.InputStream;

public class TtsManager {
    public Context context;
    private com.wellelor.speech.TtsManager engine;
    private static TtsManager instance;
    private Object lock = new Object();
    /**
     * speak reads this without the lock as a quick check, so it is volatile; writes happen under
     * the lock.
     */
    private volatile boolean initialized = false;

    public TtsManager() {
        engine = null;
    }

    public static TtsManager getInstance() {
        if (null == instance) {
            instance = new TtsManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        boolean thirdTTS = BaoyiSettings.isOtherTtsEngine(context);
        boolean ttsAccessibilityStreamEnabled = BaoyiSettings.isAccessibilityStreamEnabled(context);
        // 语速倍率
        float ratio = BaoyiSettings.getSpeedRatio(context);
        // 第三方语速除以100换算为比例
        float thirdScale = BaoyiSettings.getThirdTtsSpeed(context) / 100.0f;
        // 创建引擎
        engine = new com.wellelor.speech.TtsManager(context, thirdTTS, ttsAccessibilityStreamEnabled, ratio, thirdScale);
        // loadData reads the index and value files together; if either open or load throws,
        // initialized stays false and speak keeps returning false.
        AssetManager assetManager = this.context.getAssets();
        try {
            InputStream indexIns = assetManager.open("expindex.txt");
            InputStream dataIns = assetManager.open("expvalue.txt");
            engine.loadData(indexIns, dataIns);
            engine.loadReplacements(R.array.symbol_array, R.array.symbol_readable_array);
            indexIns.close();
            dataIns.close();
            synchronized (lock) {
                initialized = true;
            }
        } catch (Exception ex) {
            synchronized (lock) {
                initialized = false;
            }
            ex.printStackTrace();
        }
    }

    /**
     * Returns false only before a successful init; afterwards it returns true even for empty text,
     * which is not sent to the engine.
     */
    public boolean speak(String text, int queueMode) {
        if (!initialized) {
            return false;
        }
        synchronized (lock) {
            if (!TextUtils.isEmpty(text)) {
                // Queued text (QUEUE_ADD) takes the related-text lookup (type 1); the caller's queue
                // mode reaches the engine.
                engine.speak(text, queueMode == TextToSpeech.QUEUE_ADD ? 1 : 0, queueMode);
            }
            return true;
        }
    }

    public void stop() {
        // Does nothing before init creates the engine.
        if (null != engine) {
            engine.stop();
        }
    }

    public void release() {
        // Call only after init, which creates the engine; clearing instance makes the next
        // getInstance build a new manager that needs its own init.
        engine.shutdown();
        synchronized (lock) {
            initialized = false;
        }
        instance = null;
    }

    /**
     * 配置项值在provider中发生变化时，此处更新配置项值。
     */
    public void updateSettings(Context context) {
        // Before init there is no engine, and the call does nothing.
        if (null != engine) {
            // 是否使用其他已安装的ＴＴＳ引擎
            boolean thirdTTS = BaoyiSettings.isOtherTtsEngine(context);
            // 是否使用无障碍通道通讯
            boolean ttsAccessibilityStreamEnabled = BaoyiSettings.isAccessibilityStreamEnabled(context);
            // 语速倍率
            float ratio = BaoyiSettings.getSpeedRatio(context);
            // 第三方语速除以100换算为比例
            float thirdScale = BaoyiSettings.getThirdTtsSpeed(context) / 100.0f;
            // 更新配置项
            engine.setRatioScale(thirdScale);
            engine.configureEngine(thirdTTS);
            engine.configureEngine(thirdTTS);
            engine.setAudioUsage(ttsAccessibilityStreamEnabled);
            engine.setSpeedRatio(ratio);
        }
    }
}
